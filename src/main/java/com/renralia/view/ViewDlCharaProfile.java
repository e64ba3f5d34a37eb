/*
 * Builds and drives a story purchase screen that is inflated into frame slot 19. init first
 * fetches display, sort and payment flags for each scenario from the server into ApiGameData maps.
 * It then posts view work to the app handler, which loads a background image and four purchase
 * buttons whose image, enabled state and listener depend on those flags and on local purchase
 * records. The first tap on a displayed button selects it and scrolls its explanation across an
 * information bar; a second tap records the scenario type and calls buyButtonPressed, which either
 * opens a ticket dialog or, once paid, switches menu mode and calls destroy. All state is static
 * and shared through ApiMenuData.initFlg, which init sets and destroy checks.
 */
package com.renralia.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ViewDlCharaProfile {
    /**
     * JSON keys read from each scenario entry in getStoryDisplayFlag; CONF_STORY_DISPLAY_FLAG is a
     * format for the entry key itself, so index 0 gives "scenario00" and index 3 gives
     * "scenario03".
     */
    private static final String CONF_SCENARIO_TYPE = "scenario_type";
    private static final String CONF_DISPLAY_FLAG = "display_flag";
    private static final String CONF_SORT_NUMBER = "sort_number";
    private static final String CONF_STORY_DISPLAY_FLAG = "scenario%02d";
    private static final String CONF_PAYMENT_FLAG = "payment_flag";

    /**
     * Kept in a field so destroy can recycle the background bitmap after the view is cleaned up.
     */
    private static ImageView bgImageView;
    private static Bitmap bgBitmap;
    static ImageButton returnButton;
    private static SelectableButton mainBuyButton, anotherBuyButton, mainEpilogueBuyButton, anotherEpilogueBuyButton;
    /**
     * Filled when the class loads, while the four button fields are still null, so the array
     * starts as four nulls. init writes each looked-up button into its slot, clearButton sets the
     * slots back to null, and the rest of the code reaches the buttons only through this array.
     */
    private static final SelectableButton[] BUTTON_SELECTABLE = {
        mainBuyButton, anotherBuyButton, mainEpilogueBuyButton, anotherEpilogueBuyButton
    };
    /**
     * Parallel to BUTTON_SELECTABLE by index, and index i stands for scenario type i+1: button_buy
     * is 1, button_another_buy 2, button_epilogue_buy 3 and button_epilogue_another_buy 4, the
     * same mapping the selectable click listener uses.
     */
    private static final int[] BUTTON_SELECTABLE_ID = {
        R.id.button_buy, R.id.button_another_buy, R.id.button_epilogue_buy, R.id.button_epilogue_another_buy
    };
    /**
     * Explanation strings in the same index order, attached only to displayed buttons and shown in
     * the information bar when that button becomes selected.
     */
    private static final String[] STR_EXPRANATION = {
        define.MAIN_STORY_BUY_BUTTON_EXPLANATION, define.ANOTHER_STORY_BUY_BUTTON_EXPLANATION, 
        define.EPILOGUE_STORY_BUY_BUTTON_EXPLANATION, define.ANOTHER_EPILOGUE_STORY_BUY_BUTTON_EXPLANATION
    };
    //解説文
    private static final float explanationFontSize = 13.0f;    //フォントサイズ
    /**
     * Bar holding the scrolling explanation text; init shows it and destroy hides it and drops the
     * reference.
     */
    static LinearLayout infomationbar;
    private static final int infomationbarId = R.id.object_infobar;
    static TextView viewExplanationText;
    private static final int viewExplanationTextId = R.id.text_explanation;
    /**
     * The alpha and translate animations start each other from their listeners;
     * showExplanationText builds new instances each time a button is selected.
     */
    static AlphaAnimation exTextAlphaAnime;
    private static TranslateAnimation exTextTranslateAnime;
    /**
     * Filled with genre id and story type id, e.g. genre 1 and story 5 give
     * "bg_discrip_s1_05.png".
     */
    private static final String bgFileName = "bg_discrip_s%d_%02d.png";
    /**
     * Filled with genre id, scenario type and story type id, e.g. genre 1, type 2, story 5 give
     * "button_buy_s1_st02_05.png", and the off variant adds "_off". The paid name has only two
     * fields, so String.format ignores the third argument and gives "button_buy_s1_st02_paid.png".
     */
    private static final String buyButtonFileName = "button_buy_s%d_st%02d_%02d.png";
    private static final String offButtonFileName = "button_buy_s%d_st%02d_%02d_off.png";
    private static final String paidButtonFileName = "button_buy_s%d_st%02d_paid.png";
    
    /**
     * play_data holds the decoded server reply only while getStoryDisplayFlag runs and is nulled
     * on every exit; tp_scenario_list keeps the last scenario entry read.
     */
    public static JSONObject play_data = null;
    public static JSONObject tp_scenario_list = null;
    
    
    /**
     * Left empty because the screen is made of Android views rather than drawn through
     * ApiGraphics.
     */
    public static void draw(ApiGraphics g) {
    	
    }
/*********************************************************************
* 初期化
* 引数:g 描画対象インスタンス
* 返値:N/A
**********************************************************************/
    public static void init(ApiGraphics g) {
        // The body runs only while initFlg is false and sets it at once, so repeated init calls do
        // nothing; the flag stays set even if the network step below fails and nothing is
        // inflated.
        if (!ApiMenuData.initFlg) {
            //インフレート済みか否かのフラグをONにする
            ApiMenuData.initFlg = true;
            //ストーリーごとの表示状態リスト取得
            if(getStoryDisplayFlag( Integer.toString(ApiGameData.gstory_type_id) )){
                
                // All view lookups and changes happen in this Runnable, which runs on mHandler's
                // thread after init has returned.
                ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
                        // Runnable field reused by each loop pass to hold the 1-based scenario
                        // type of the current button.
                        int scenarioType = 0;
                        @Override
                        @SuppressLint("DefaultLocale")
                        public void run(){
                            //ビューをインフレート
                            AppKoiGame.setInflater(19);
                    
                        //戻るボタン
                        returnButton = (ImageButton)AppKoiGame.FrameLayoutMain[19].findViewById(R.id.button_back);
                        // The return button shares the touch listener that swaps its pressed image
                        // and the click listener that leaves the screen.
                        returnButton.setOnTouchListener(buttonOnTouchListener);
                        returnButton.setOnClickListener(buttonOnClickListener);
                        //背景
                        bgImageView = (ImageView)AppKoiGame.FrameLayoutMain[19].findViewById(R.id.bg_common);
                        byte[] readdata;
                        // Background image name from the format above; the bytes are read through
                        // ApiBitmapByte and decoded once.
                        String fileName = String.format(bgFileName, ApiGameData.genre_id, ApiGameData.gstory_type_id);
                        ApiTraceLog.LogD("CharaProfile bg fileName = " + fileName);
                        // If the file can't be read, the indicator is removed, error dialog 1031
                        // is shown and the runnable stops before any button is set up, so the
                        // array slots stay null.
                        try {
                            readdata = ApiBitmapByte.loadFileData(fileName);
                        } catch (Exception e) {
                            for (StackTraceElement st : e.getStackTrace()) {
                                ApiTraceLog.LogE("StackTrace = " + st.toString());
                            }
                            //インジケータ削除
                            ViewDlIndicator.removeIndicator();
                            ApiErrorDialog.CreateDialog(1031);
                            System.gc();
                            return;
                        }
                        // Stored in bgBitmap as well as shown, because destroy recycles it.
                        bgBitmap = ApiBitmapByte.getBitmapFromByte(readdata, 0, readdata.length);
                        bgImageView.setImageBitmap(bgBitmap);
                        
                        //セレクタブルボタンまわり
                        for(int i =0; i < BUTTON_SELECTABLE.length; i++){
                            scenarioType = i + 1;//Jsonの中身は0,1,2,3ではなく、1,2,3,4になっているので。
                            // Casting to SelectableButton lets the loop attach selection state,
                            // explanation text and the normal and selected bitmaps.
                            BUTTON_SELECTABLE[i] = (SelectableButton)AppKoiGame.FrameLayoutMain[19].findViewById(BUTTON_SELECTABLE_ID[i]);
                            String tmp = "";
                            // A button is displayed only when storyDisplayFlag maps its type to
                            // exactly "1"; a missing key or any other value goes to the else
                            // branch, which shows the off image and disables it.
                            if(ApiGameData.storyDisplayFlag.containsKey(Integer.toString(scenarioType)) &&  ApiGameData.storyDisplayFlag.get(Integer.toString(scenarioType)).equals("1")){
                                // 表示フラグが1なのでリスナ設定（表示）
                                BUTTON_SELECTABLE[i].setOnClickListener(buttonSelectableOnClickListener);
                                BUTTON_SELECTABLE[i].setExplanationText(STR_EXPRANATION[i]);

                                // A server payment flag of "1" selects the paid image, whatever
                                // the local purchase record says.
                                if(ApiGameData.storyPurchaseStatus.containsKey(Integer.toString(scenarioType)) && ApiGameData.storyPurchaseStatus.get(Integer.toString(scenarioType)).equals("1")){
                                    //表示フラグONかつ購入フラグONなので、「購入済み」の画像を設定
                                    tmp = String.format(paidButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                }else{
                                    //表示フラグONかつ購入フラグが0または未設定なので、
                                    //その中で購入する物が本編購入か追加購入かを判別
                                    if(scenarioType == 3){
                                        // Types 3 and 2 depend on whether type 1 is recorded as
                                        // bought locally, e.g. type 3 with type 1 unbought uses
                                        // "..._off.png" and is disabled; type 4 depends on type 2
                                        // instead, and type 1 always gets the normal image.
                                        if(ApiPreferences.loadStoryBuyData(ApiGameData.gstory_type_id, 1)){
                                             //対象の本編が購入済みなので、画像を通常の画像に（何もしない）
                                             tmp = String.format(buyButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                        }else{
                                             //対象の本編が未購入なので、画像を非活性時の画像に
                                             tmp = String.format(offButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                             // A disabled button keeps the click listener set
                                             // above, but Android does not deliver clicks to a
                                             // disabled view.
                                             BUTTON_SELECTABLE[i].setEnabled(false);
                                         }
                                    }else if(scenarioType == 2){
                                        if(ApiPreferences.loadStoryBuyData(ApiGameData.gstory_type_id, 1)){
                                             //対象の本編が購入済みなので、画像を通常の画像に（何もしない）
                                             tmp = String.format(buyButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                        }else{
                                             //対象の本編が未購入なので、画像を非活性時の画像に
                                             tmp = String.format(offButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                             BUTTON_SELECTABLE[i].setEnabled(false);
                                         }
                                    }else if(scenarioType == 4){
                                        // The type 4 button is enabled only when type 2 is
                                        // recorded as bought for this story.
                                        if(ApiPreferences.loadStoryBuyData(ApiGameData.gstory_type_id, 2)){
                                             //対象のアナザーストーリーが購入済みなので、画像を通常の画像に（何もしない）
                                             tmp = String.format(buyButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                        }else{
                                             //対象のアナザーストーリーが未購入なので、画像を非活性時の画像に
                                             tmp = String.format(offButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                             BUTTON_SELECTABLE[i].setEnabled(false);
                                         }
                                    }else{
                                        //片方のストーリーなら何もしなくていいや
                                        tmp = String.format(buyButtonFileName, ApiGameData.genre_id, scenarioType,ApiGameData.gstory_type_id);
                                    }
                                }
                            }else{
                                //マスター登録されていないか 表示フラグを持っていないか 表示フラグが０かのどれかなのにここを通るということは 表示フラグが ０ もしくは未設定 
                                //ってことはbuyButtonFileNameにはならない
                                tmp = String.format(offButtonFileName, ApiGameData.genre_id, scenarioType, ApiGameData.gstory_type_id);
                                // Hidden types get neither a click listener nor an explanation
                                // text, only the off image and the disabled state.
                                BUTTON_SELECTABLE[i].setEnabled(false);
                            }
                            byte[] buydata;
                            // A failed image read aborts the runnable partway through: earlier
                            // buttons are already set up, later slots stay null and the
                            // information bar is never shown.
                            try {
                                buydata = ApiBitmapByte.loadFileData(tmp);
                            } catch (Exception e) {
                                for (StackTraceElement st : e.getStackTrace()) {
                                    ApiTraceLog.LogE("StackTrace = " + st.toString());
                                }
                                //インジケータ削除
                                ViewDlIndicator.removeIndicator();
                                ApiErrorDialog.CreateDialog(1031);
                                System.gc();
                                return;
                            }
                            // The same bytes are decoded three times, once each for the shown
                            // image, the stored normal bitmap and the input to the selected
                            // bitmap; clearButton recycles the normal and selected ones.
                            BUTTON_SELECTABLE[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(buydata, 0, buydata.length));
                            BUTTON_SELECTABLE[i].setNormalBmp(ApiBitmapByte.getBitmapFromByte(buydata, 0, buydata.length));
                            BUTTON_SELECTABLE[i].setOnTouchListener(buttonOnTouchListener);
                            // The selected-state bitmap is derived from the normal image by
                            // ApiCreateWiget.getExternalButton and shown when the button is first
                            // tapped.
                            BUTTON_SELECTABLE[i].setSelectedBmp(ApiCreateWiget.getExternalButton(ApiBitmapByte.getBitmapFromByte(buydata, 0, buydata.length)));
                        }
                    
                        //解説文
                        //インフォメーションバー
                        infomationbar = (LinearLayout)AppKoiGame.FrameLayoutMain[19].findViewById(infomationbarId);
                        // The bar is visible from the start, but its text is set only when a
                        // button is selected.
                        infomationbar.setVisibility(View.VISIBLE);
                        viewExplanationText = (TextView)AppKoiGame.FrameLayoutMain[19].findViewById(viewExplanationTextId);
                        viewExplanationText.setTextSize(explanationFontSize);
                        // Text size and colour are fixed here once; setExplanationText later
                        // changes only the text and the width.
                        viewExplanationText.setTextColor(Color.parseColor("#eedbde"));
                        viewExplanationText.setVisibility(View.VISIBLE);

                        //インジケータ削除
                        ViewDlIndicator.removeIndicator();
                        System.gc();
                        }
                    });
            }
        }
    }

    /**
     * @return 成功 : True 、 失敗 : False
     * ストーリーの表示状態を取得し、リストに詰める
     */
    public static boolean getStoryDisplayFlag(String storyid){
        // Stays null when every attempt fails or the user cancels, and it is passed to
        // returnEncodingCode in that state.
        byte[] data = null;
        
        // Request body carries the account id and the requested story type id as a string.
        JSONObject objStory = new JSONObject();
        try{                  
            objStory.put("dlap_uid", ApiGameData.account);//ユーザID
            objStory.put("gstory_type_id", storyid);//ストーリーID
        }catch(Exception e){
            for (StackTraceElement st : e.getStackTrace()) {
                ApiTraceLog.LogE("StackTrace = " + st.toString());
            }
            ApiErrorDialog.CreateDialog(1005);
            play_data = null;
            System.gc();
            return false;
        }
        
        // The loop runs while ApiGameData.connectErrorCount is not 3; this method only resets the
        // count to 0 and never increments it. A non-null reply resets the count and leaves the
        // loop, while a null reply without an exception simply tries again.
        while(3 != ApiGameData.connectErrorCount ){
            try {
                ApiTraceLog.LogD("b:" + objStory);
                
                data = ApiConnectMgr.httpPostData(ApiDlConnectData.url_story_expression, ApiGameData.ConnectCodeFlg, 3031, objStory);
                if(data != null){
                    ApiGameData.connectErrorCount = 0;
                    break;
                }
            } catch (Exception e) {
                ApiTraceLog.LogV("getStoryDisplayFlag：Retry");
                //接続エラーダイアログ表示
                if(3 == ApiGameData.connectErrorCount){
                    ApiTraceLog.LogV("Max Connect Limit...");
                    ApiGameData.connectErrorCount = 0;
                    ApiErrorDialog.CreateDialog(2005);
                    e.printStackTrace();
                    break;
                }else{
                    // Otherwise reconnectFlg is cleared, dialog 2047/3005 is shown, and this
                    // thread spins until other code sets reconnectFlg; connectErrorFlg then
                    // chooses between retrying and cancelling.
                    ApiGameData.reconnectFlg = false;
                    ApiErrorDialog.CreateErrorDialog(2047, 3005);
                    e.printStackTrace();
                    //再接続フラグ待ち
                    while(!ApiGameData.reconnectFlg){}
                    if(!ApiGameData.connectErrorFlg){
                        //接続エラー無し
                        continue;
                    }else{
                        //接続キャンセル
                        break;
                    }
                }
            }
        }
        
        try {
            // The reply's entries are read by index from scenario00 up to length()-1, so the
            // top-level keys must be exactly these consecutive names. A missing one makes
            // getJSONObject throw JSONException, which leads to dialog 2031 and a false return.
            play_data = ApiCreateWiget.returnEncodingCode(data);
            if(play_data != null) {
                // Fresh maps replace the old ones on each successful decode, keyed by the
                // scenario_type string, so a later entry with a repeated type overwrites an
                // earlier one.
                ApiGameData.storyDisplayFlag = new LinkedHashMap<String, String>();
                ApiGameData.storySortNumber = new LinkedHashMap<String, String>();
                ApiGameData.storyPurchaseStatus = new LinkedHashMap<String, String>();
                for(int i = 0; i < play_data.length(); i++){
                    tp_scenario_list = play_data.getJSONObject(String.format(CONF_STORY_DISPLAY_FLAG,i));
                    ApiTraceLog.LogV("tp_scenario_list(" + i + "):" + tp_scenario_list);
                    String scenarioType = tp_scenario_list.getString(CONF_SCENARIO_TYPE);
                    ApiGameData.storyDisplayFlag.put(scenarioType, tp_scenario_list.getString(CONF_DISPLAY_FLAG));
                    ApiGameData.storySortNumber.put(scenarioType, tp_scenario_list.getString(CONF_SORT_NUMBER));
                    ApiGameData.storyPurchaseStatus.put(scenarioType, tp_scenario_list.getString(CONF_PAYMENT_FLAG));
                    // 購入ステータスを保存
                    ApiTraceLog.LogV("loadStoryBuyData(" + ApiGameData.gstory_type_id + ")(" + Integer.parseInt(scenarioType) + "):" + ApiPreferences.loadStoryBuyData(ApiGameData.gstory_type_id, Integer.parseInt(scenarioType)));
                    // A server payment flag of "1" is copied into the local purchase record only
                    // when it isn't already recorded; this method never clears a local record.
                    if(!ApiPreferences.loadStoryBuyData(ApiGameData.gstory_type_id, Integer.parseInt(scenarioType))){
                        ApiTraceLog.LogV("payment_flag:" + tp_scenario_list.getString(CONF_PAYMENT_FLAG));
                        if(tp_scenario_list.getString(CONF_PAYMENT_FLAG).equals("1")){
                            // 既に購入している場合のみこの中の処理を実行
                            ApiPreferences.saveStoryBuyData(ApiGameData.gstory_type_id, Integer.parseInt(scenarioType), true);
                            ApiTraceLog.LogV("saveStoryBuyData(" + ApiGameData.gstory_type_id + ")(" + Integer.parseInt(scenarioType) + ")");
                        }
                    }
                }
            }
            // Reached with play_data either parsed or null; when it was null, the maps keep their
            // previous contents and the method still returns true.
            play_data = null;
            System.gc();
        } catch (Exception e) {
            for (StackTraceElement st : e.getStackTrace()) {
                ApiTraceLog.LogE("StackTrace = " + st.toString());
            }
            ApiErrorDialog.CreateDialog(2031);
            play_data = null;
            System.gc();
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Expects returnButton, all four array slots and viewExplanationText to be non-null, i.e. that
     * init's runnable finished; destroy calls it before dropping the text view.
     */
    public static void clearButton() {
        returnButton.setOnTouchListener(null);
        returnButton.setOnClickListener(null);
        AppKoiGame.cleanupView(returnButton);

        for(int i =0; i < BUTTON_SELECTABLE.length; i++){
            BUTTON_SELECTABLE[i].setOnTouchListener(null);
            BUTTON_SELECTABLE[i].setOnClickListener(null);
            // The selected bitmap is recycled only when a normal bitmap exists, since init sets
            // both together for every button.
            if(BUTTON_SELECTABLE[i].getNormalBmp() != null){
                BUTTON_SELECTABLE[i].getNormalBmp().recycle();
                BUTTON_SELECTABLE[i].getSelectedBmp().recycle();
            }
            AppKoiGame.cleanupView(BUTTON_SELECTABLE[i]);
            // Slots go back to null, so the buttons must be looked up again by init before any
            // listener touches them.
            BUTTON_SELECTABLE[i] = null;
        }

        viewExplanationText.setVisibility(View.INVISIBLE);
        AppKoiGame.cleanupView(bgImageView);
    }
    
    /**
     * Does its work only when initFlg is set, the same flag init sets before it inflates anything.
     */
    public static void destroy() {
        if(ApiMenuData.initFlg){
            //背景画像のBitmapを破棄
            if(bgBitmap != null){
                bgBitmap.recycle();
                bgBitmap = null;
            }
            //アンチロールフラグオフ
            ApiMenuData.antiRollOpenFlag = false;
            //インフォメーションバー
            infomationbar.setVisibility(View.INVISIBLE);
            AppKoiGame.cleanupView(infomationbar);
            infomationbar = null;
            
            // clearButton uses viewExplanationText, so it must run before that field is set to
            // null below.
            clearButton();
            
            AppKoiGame.cleanupView(viewExplanationText);
            viewExplanationText = null;
            // Cleaning and removing inflater slot 19 undoes what init's runnable inflated;
            // resetInitdata then runs last.
            AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[19]);
            AppKoiGame.removeInflater(19);
            AppKoiGame.resetInitdata();
            System.gc();
        }
    }
    
    /**
     * Acts on ApiGameData.mainStoryOrAnother, set by the selectable listener just before this
     * call; isChargeItem may block on the network.
     */
    static void buyButtonPressed(){
        if(!isChargeItem()){
                                //チケット購入ダイアログを表示
                                String paymentId = ApiGameData.paymentIdJsonObject.optString(String.format("%d-%d", ApiGameData.gstory_type_id, ApiGameData.mainStoryOrAnother));
                                ViewDlPaymentChoice.setTicketIntroNumber(paymentId);
                                ViewDlPaymentChoice.buyTicketDialog();
        }
        else{
            // For a paid item, startrec is set to "0", the menu mode is switched and the screen is
            // torn down at once.
            ApiGameData.startrec = "0";
            MainView.setMenuMode(ApiCommonViewDialoga.s);
            destroy();
        }
    }
    
/*********************************************************************
* タッチリスナ
* 引数:v ビューインスタンス
* 引数:event イベント情報
* 返値:アクション中の可否
**********************************************************************/
    public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            // Only the return button reacts: the pressed image on ACTION_DOWN, the normal image on
            // ACTION_UP. Returning false lets the click listener still receive the tap.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(v == returnButton){
                    ((ImageView)v).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(R.drawable.button_back)));
                }
            }else if(event.getAction() == MotionEvent.ACTION_UP) {
                if(v == returnButton){
                    ((ImageView)v).setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_back));
                }
            }
            return false;
        }
    };

/*********************************************************************
* ボタンクリックリスナ
* 引数:v ビューインスタンス
* 返値:N/A
**********************************************************************/
    public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
            // The indicator is shown for every click on a view that uses this listener, while the
            // posted runnable acts only on the return button.
            public void onClick(final View v) {
                ViewDlIndicator.setIndicator();
                ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
                        public void run(){
                            if(v == returnButton) {
                                ApiMediaMgr.startSoundEffect("se_02.ogg");
                                //メニューモードを変更する
                                MainView.setMenuMode(ApiCommonViewDialoga.l);
                                destroy();
                            }
                        }
                    });
            }
    };
    
    
/*********************************************************************
* セレクタブルボタンクリックリスナ
* 引数:v ビューインスタンス
* 返値:N/A
**********************************************************************/
    public static View.OnClickListener buttonSelectableOnClickListener = new View.OnClickListener() {
            public void onClick(final View v) {
                    // Ignores taps while a purchase action is in progress; the flag is set on the
                    // second tap below and cleared only by destroy.
                    if(ApiMenuData.antiRollOpenFlag){
                        return;
                    }
                    
                    ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
                            public void run(){
                                if(infomationbar.getVisibility() == View.GONE){
                                    infomationbar.setVisibility(View.VISIBLE);
                                }
                                
                                // Any running scroll is stopped and the text hidden before the
                                // selection changes, so the old text never keeps moving.
                                viewExplanationText.clearAnimation();
                                viewExplanationText.setVisibility(View.GONE);
                                // Tapping a selected button buys, and tapping an unselected one
                                // only selects it, so every purchase needs two taps on the same
                                // button.
                                if(((SelectableButton)v).getIsSelected()) {
                                    //自分が選択状態だったらボタンのアクションへ
                                    //アンチロールフラグオン
                                    ApiMenuData.antiRollOpenFlag = true;
                                    ApiMediaMgr.startSoundEffect("se_01.ogg");
                                    // Maps the layout id back to scenario type 1–4, matching the
                                    // index order of BUTTON_SELECTABLE_ID.
                                    int id = v.getId();
                                    switch(id){
                                        case R.id.button_buy:
                                            ApiGameData.mainStoryOrAnother = 1;
                                            break;
                                        case R.id.button_epilogue_buy:
                                            ApiGameData.mainStoryOrAnother = 3;
                                            break;
                                        case R.id.button_another_buy:
                                            ApiGameData.mainStoryOrAnother = 2;
                                            break;
                                        case R.id.button_epilogue_another_buy:
                                            ApiGameData.mainStoryOrAnother = 4;
                                            break;
                                    }
                                    // May run a network check and call destroy from inside this
                                    // runnable.
                                    buyButtonPressed();
                                }else {
                                    ApiMediaMgr.startSoundEffect("se_04.ogg");
                                    ((SelectableButton)v).setIsSelected(true);
                                    ((SelectableButton)v).setImageBitmap(((SelectableButton)v).getSelectedBmp());
                                    // Every other button is deselected and the new explanation
                                    // text and width are set before the scroll starts.
                                    changeSelectable(v);
                                    setExplanationText(v);
                                }
                
                                // Posted again so it runs after the current handler work; if
                                // buyButtonPressed called destroy, the text view is null and no
                                // animation starts.
                                if(viewExplanationText != null){
                                    ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
                                            public void run(){
                                                showExplanationText();
                                            }
                                            });
                                }
                            }
                            });
                }
    };
    /**
     * The tapped view keeps its selection and selected image; every other slot is reset to
     * unselected with its normal bitmap, which requires all four slots to be non-null.
     */
    public static void changeSelectable(View v){
        for(int i =0; i < BUTTON_SELECTABLE.length; i++){
            if( v != BUTTON_SELECTABLE[i]){
                BUTTON_SELECTABLE[i].setIsSelected(false);
                BUTTON_SELECTABLE[i].setImageBitmap(BUTTON_SELECTABLE[i].getNormalBmp());
            }
        }
    }
    /**
     * Width is estimated as text size in pixels × character count × 1.2, e.g. 26 px and 20
     * characters give 624 px; the height reuses the view's current height.
     */
    public static void setExplanationText(View v){
        viewExplanationText.setText(((SelectableButton)v).getExplanationText());
        //文字列の長さに合わせて幅を設定する
        float pixel = (float)(viewExplanationText.getTextSize() * viewExplanationText.getText().length() * 1.2);
        int width = (int)pixel;
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(width, viewExplanationText.getHeight());
        viewExplanationText.setLayoutParams(params);
    }

    /**
     * Ending the hold animation starts the slide, and ending the slide (next listener) starts the
     * hold again, so the text loops until clearAnimation runs or the field becomes null.
     */
    public static Animation.AnimationListener exTextAlphaAnimeListener = new Animation.AnimationListener(){
            public void onAnimationEnd(Animation anim){
                if(viewExplanationText != null){
                    //文字移動アニメーションを設定する
                    viewExplanationText.startAnimation(exTextTranslateAnime);
                }
            }
            public void onAnimationRepeat(Animation anim){
            }
            public void onAnimationStart(Animation anim){
            }
        };

    /**
     * Second half of the loop: after each slide the text is held in place again by the current
     * alpha animation.
     */
    public static Animation.AnimationListener explanationTextListener = new Animation.AnimationListener(){
            public void onAnimationEnd(Animation anim){
                if(viewExplanationText != null){
                        //不透明度アニメーションを設定する
                        viewExplanationText.startAnimation(exTextAlphaAnime);
                }
            }
            public void onAnimationRepeat(Animation anim){
            }
            public void onAnimationStart(Animation anim){
            }
        };
    /**
     * Holds the text fully opaque for 2000 ms, then slides it left by text size × length pixels at
     * 0.1 px per ms, e.g. 26 px and 20 characters move 520 px over 5200 ms, then repeats.
     */
    public static void showExplanationText(){
        if(viewExplanationText != null){
            float textWidth = viewExplanationText.getTextSize() * viewExplanationText.getText().length();
                        
            //表示時間(ミリ秒)
            int ms = 2000;
                        
            //表示する
            viewExplanationText.setVisibility(View.VISIBLE);
                        
            //表示を保つ不透明度アニメーションを設定する
            exTextAlphaAnime=new AlphaAnimation(1.0f, 1.0f);
            exTextAlphaAnime.setDuration(ms);
            exTextAlphaAnime.setAnimationListener(exTextAlphaAnimeListener);
            viewExplanationText.startAnimation(exTextAlphaAnime);
            //文字移動アニメーションを設定する
            float pixelPerMillisec = 0.1f;
                        
            // Built after the hold animation starts but long before its 2000 ms end, so
            // exTextAlphaAnimeListener finds it ready.
            exTextTranslateAnime=new TranslateAnimation(0.0f, -1.0f * viewExplanationText.getTextSize() * viewExplanationText.getText().length(),
                                                        0.0f, 0.0f);
            // Duration is the slide distance divided by 0.1 px/ms, so longer texts slide for
            // longer at the same speed.
            exTextTranslateAnime.setDuration((int)(textWidth / pixelPerMillisec));
            exTextTranslateAnime.setInterpolator(new LinearInterpolator());
            exTextTranslateAnime.setAnimationListener(explanationTextListener);
        }
    }

    /**
     * @return 購入済み : True 、 未購入または失敗 : False
     * 引数で指定したストーリーの課金状態を判別する
     */
    public static boolean isChargeItem(int storyID,int storyType){
        byte[] data = null;
        if(!ApiPreferences.loadStoryBuyData(storyID, storyType)){
            String fileName = "";
            try{
                // opt returns an Object, so a non-string value makes the cast throw
                // ClassCastException, which leads to dialog 1031 and false.
                String paymentId = (String) ApiGameData.paymentIdJsonObject.opt(String.format("%d-%d", storyID, storyType));
                fileName = String.format(ApiDlConnectData.url_buy_check, ApiGameData.account, paymentId);
            }catch(Exception e){
                for (StackTraceElement st : e.getStackTrace()) 
                    { 
                        ApiTraceLog.LogE("StackTrace = " + st.toString());
                    } 
                
                ApiErrorDialog.CreateDialog(1031);
                return false;
            }
            // Same retry rule as getStoryDisplayFlag: it runs until connectErrorCount is 3, a
            // non-null reply arrives or the user cancels.
            while(3 != ApiGameData.connectErrorCount ){
                try {
                    data = ApiConnectMgr.httpGetData(fileName, false, 3031);
                    if(data != null){
                        ApiGameData.connectErrorCount = 0;
                        break;
                    }
                } catch (Exception e) {
                    ApiTraceLog.LogV("isChargeItem(引数有)：Retry");
                    //接続エラーダイアログ表示
                    if(3 == ApiGameData.connectErrorCount){
                        ApiTraceLog.LogV("Max Connect Limit...");
                        ApiGameData.connectErrorCount = 0;
                        ApiErrorDialog.CreateDialog(2031);
                        e.printStackTrace();
                        break;
                    }else{
                        ApiGameData.reconnectFlg = false;
                        ApiErrorDialog.CreateErrorDialog(2047, 3031);
                        e.printStackTrace();
                        //再接続フラグ待ち
                        while(!ApiGameData.reconnectFlg){}
                        if(!ApiGameData.connectErrorFlg){
                            //接続エラー無し
                            continue;
                        }else{
                            //接続キャンセル
                            break;
                        }
                    }
                }
            }
            //応答を取得できなかった場合は未購入扱い
            if(data == null){
                // No reply after the retries counts as not purchased, and nothing is saved.
                return false;
            }
            String str = new String(data);
            
            // The body must be the decimal text of an integer; 1 means paid and is stored so later
            // checks skip the network, and any other integer means not paid.
            if(Integer.parseInt(str) == 1){
                ApiPreferences.saveStoryBuyData(storyID, storyType, true);
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * @return 購入済み : True 、 未購入または失敗 : False
     * 選択中のストーリーの課金状態を判別する
     */
     private static boolean isChargeItem(){
        byte[] data = null;
        int storyId = ApiGameData.gstory_type_id;
        int buyFlag = ApiGameData.mainStoryOrAnother;
        // A locally recorded purchase skips the request entirely and goes to the final true
        // return.
        if(!ApiPreferences.loadStoryBuyData(storyId, buyFlag)){
            String fileName = "";
            try{
                String str = (String) ApiGameData.paymentIdJsonObject.opt(String.format("%d-%d", storyId, buyFlag));
                fileName = String.format(ApiDlConnectData.url_buy_check, ApiGameData.account, str);
            }catch(Exception e){
                for (StackTraceElement st : e.getStackTrace()) 
                    { 
                        ApiTraceLog.LogE("StackTrace = " + st.toString());
                    } 
                
                ApiErrorDialog.CreateDialog(1031);
                return false;
            }
            // Same retry rule: it leaves on a non-null reply, on a cancelled reconnect, or after
            // showing dialog 2031 when the count reads 3.
            while(3 != ApiGameData.connectErrorCount ){
                try {
                    data = ApiConnectMgr.httpGetData(fileName, false, 3031);
                    if(data != null){
                        ApiGameData.connectErrorCount = 0;
                        break;
                    }
                } catch (Exception e) {
                    ApiTraceLog.LogV("isChargeItem：Retry");
                    //接続エラーダイアログ表示
                    if(3 == ApiGameData.connectErrorCount){
                        ApiTraceLog.LogV("Max Connect Limit...");
                        ApiGameData.connectErrorCount = 0;
                        ApiErrorDialog.CreateDialog(2031);
                        e.printStackTrace();
                        break;
                    }else{
                        ApiGameData.reconnectFlg = false;
                        ApiErrorDialog.CreateErrorDialog(2047, 3031);
                        e.printStackTrace();
                        //再接続フラグ待ち
                        while(!ApiGameData.reconnectFlg){}
                        if(!ApiGameData.connectErrorFlg){
                            //接続エラー無し
                            continue;
                        }else{
                            //接続キャンセル
                            break;
                        }
                    }
                }
            }
            //応答を取得できなかった場合は未購入扱い
            if(data == null){
                return false;
            }
            String str = new String(data);
            
            if(Integer.parseInt(str) == 1){
                // Saving here makes the next buyButtonPressed for this story and type take the
                // paid path without a request.
                ApiPreferences.saveStoryBuyData(storyId, buyFlag, true);
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

}
