/*
 * Runs a character selection screen: a carousel of up to four characters, two selectable action
 * buttons, a back button and a scrolling hint text. init passes two guards, then posts the view
 * lookups and character loading to the app handler. draw and update are then called repeatedly,
 * and update places each character at the slot matching its list index and rebuilds the draw
 * order. flickLeft and flickRight rotate charArray so a different character sits at index 0, the
 * front slot, which decides the name image and whether the buttons are enabled. Click handlers are
 * chosen by genre in init, and double_flag is only cleared by destroy, so init does nothing again
 * until destroy has run.
 */
package com.renralia.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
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
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * All fields and methods are static, so the screen keeps one shared state: init fills it, the
 * listeners and flick methods change it, and destroy empties it.
 */
public class ViewDlCharaChoice {
    // タイトルバーの画像
    private static final String BAR_SELECT_IMG_NAME = "bar_select_s%d";

    // 表示位置(見た目変更したい場合はここを変えればいい)(単位:ピクセル数)***********************************************************************************************
    static final int CHARA_LOCATION[][] = {{320, 20}, {160, 80}, {20, 100}, {640, 80}};
    // サイズ(単位:画像の本来持つサイズに対するスケールの倍率)********************************************************************************************
    static final float CHARA_SCALE[] = {1.00f, 0.70f, 0.50f, 0.65f};
    //****************************************************************************************************

    // キャラクターの画像
    private static final String CHARA_IMG_FILE_NAME_TOP = "button_select_chara%02d";//キャラクター画像ファイル名
    /**
     * Image used for every slot except the front one; the slot number is formatted with two
     * digits, so slot 1 gives button_select_chara01_off.
     */
    private static final String CHARA_IMG_FILE_NAME_BACK = "button_select_chara%02d_off";
    /**
     * Front image variant that init chooses when the character's display flag is not "1"; slot 2
     * gives button_select_chara02_cs.
     */
    private static final String CHARA_IMG_FILE_NAME_DISABLE = "button_select_chara%02d_cs";
    public static int pager_number;
    public static int charaIntroNumber;
    public ApiGraphics gra;

    /**
     * Per slot, index 0 holds the image shown at the front and index 1 the image for the other
     * slots. CHARA_LOCATION has four rows, so this is four by two, and updateCharStatus indexes it
     * by getSort() - 1, which must therefore be 1 to 4.
     */
    static final Bitmap charaImageBmp[][] = new Bitmap[CHARA_LOCATION.length][2];


    /**
     * changeVisibility fills this pattern with the front character's sort number, so sort 3 shows
     * object_select_chara03, and init starts with 01.
     */
    private static final String nameImageName = "object_select_chara%02d";

    static ImageView nameImageView;
    /**
     * Carousel order: index 0 is the front character, and index i is placed at CHARA_LOCATION[i]
     * with CHARA_SCALE[i]. The slots are front at x 320 at full size, then x 160 at 0.70, x 20 at
     * 0.50 and x 640 at 0.65. Flicks rotate this list.
     */
    static ArrayList<SelectCharacter> charArray = new ArrayList<SelectCharacter>();
    /**
     * Holds the same characters as charArray in back-to-front drawing order, rebuilt by
     * sortCharaDepth; draw walks it from index 0, so the last entry ends up on top.
     */
    private static ArrayList<SelectCharacter> charDepthArray = new ArrayList<SelectCharacter>();

    // 背景
    static Bitmap bmpBackgroundImage;

    /**
     * Bitmap taken from a selectable button's drawable in init. destroy only drops this reference
     * and does not recycle it, because it is the bitmap of the button's own drawable.
     */
    static Bitmap bmp;
    /**
     * Scratch references used while init loads each slot; they are cleared after every pass,
     * leaving charaImageBmp and the SelectCharacter objects as the holders of the bitmaps.
     */
    static Bitmap topBmp;
    static Bitmap backBmp;
    // ガイド表示用タグ
    private static int guide1Id = R.id.guide_charaselect;
    /**
     * Looked up only by setTutorialView. deleatTotorialView dereferences it, so that method must
     * only run after setTutorialView has.
     */
    private static ImageView Guide1;

    /**
     * Second one-shot guard for init, next to ApiMenuData.initFlg; only destroy clears it.
     */
    private static boolean double_flag = false;

    /**
     * Back button handler. Its work is posted to the app handler, so the menu switch and destroy
     * run after this click callback has returned.
     */
    static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // IMAGE_BUTTON holds only the back button, so this is the sole check.
                    if (view == IMAGE_BUTTON[0]) {
                        // サウンド
                        ApiMediaMgr.startSoundEffect("se_02.ogg");
                        // Switches MainView to menu mode ApiCommonViewDialoga.n and shows the
                        // indicator before destroy releases this screen.
                        MainView.setMenuMode(ApiCommonViewDialoga.n);
                        ViewDlIndicator.setIndicator();
                        ViewDlCharaChoice.destroy();
                    }
                }
            });

        }
    };

    /**
     * 説明文表示用メンバ
     **/
    private static final int viewExplanationTextId = R.id.text_explanation;    //説明文用ID
    /**
     * Scrolling hint text. destroy sets it to null, which is why showExplanationText and the
     * animation listeners test it first.
     */
    static TextView viewExplanationText;    //表示するテキストデータ
    private static final float explanationFontSize = 13F;//フォントサイズ
    /**
     * Goes from alpha 1.0 to 1.0, so it changes nothing visible and only serves as a 3000 ms pause
     * before the scroll starts.
     */
    private static AlphaAnimation exTextAlphaAnime;        //表示ロック解除アニメーション
    /**
     * Scrolls the text left by its estimated width. Each of the two animations starts the other
     * when it ends, so pause and scroll alternate while the text view exists.
     */
    private static TranslateAnimation exTextTranslateAnime;    //左へクルクル移動アニメーション

    /**
     * 情報表示用メンバ
     **/
    private final static int infomationbarId = R.id.object_infobar;
    /**
     * Container that the genre 1 handler makes visible when a selectable button is tapped while it
     * is hidden.
     */
    static LinearLayout infomationbar;

    /**
     * ID of the ImageView that shows the front character's name image.
     */
    private static final int imageViewId = R.id.imageCharaName1Charachoice;

    /**
     * Click handler for the two selectable buttons when genre_id is 1. The first tap on a button
     * selects it, deselects the other and sets its explanation. A tap on a button that is already
     * selected runs its action. The whole body is posted to the app handler.
     */
    public static View.OnClickListener buttonSelectableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (infomationbar.getVisibility() == View.GONE) {

                        infomationbar.setVisibility(View.VISIBLE);

                    }
                    // The explanation is stopped and hidden on every tap; the post at the end of
                    // this runnable starts it again.
                    viewExplanationText.clearAnimation();
                    viewExplanationText.setVisibility(View.GONE);

                    // Selection state lives in the SelectableButton. updateButtonStatus disables
                    // both buttons when the front character's flag is not "1", and a disabled view
                    // gets no clicks from touch.
                    if (((SelectableButton) view).getIsSelected()) {
                        // サウンド
                        ApiMediaMgr.startSoundEffect("se_01.ogg");
                        // ボタンが選択された状態ならば、アクションを実行
                        if (view.getId() == R.id.button_select_story) {
                            ApiTraceLog.LogD("ストーリーを読むボタン!");
                            // Passes the front character's tag and sort number through ApiGameData
                            // before switching to menu mode 33.
                            ApiGameData.gstory_type_id = charArray.get(0).getTag();
                            ApiGameData.sort_number = charArray.get(0).getSort();
                            ApiTraceLog.LogD("gstory_type_id = " + ApiGameData.gstory_type_id);
                            ApiTraceLog.LogD("sort_number = " + ApiGameData.sort_number);
                            MainView.setMenuMode(33);
                            ViewDlIndicator.setIndicator();
                            // destroy clears charArray and nulls the views, so it comes last in
                            // this branch.
                            ViewDlCharaChoice.destroy();
                        } else if (view.getId() == R.id.correlationDiagramButton) {
                            // Opens the relation chart in the internal web view with a URL ending
                            // in the front character's tag, so tag 5 gives
                            // tf=person_correlation_chart_5. This branch does not call destroy, so
                            // the screen keeps its state.
                            ApiTraceLog.LogD("人物相関図ボタン!");
                            // ウインドウを開く
                            ViewDlInternalWebView.setInternalWebViewURL(define.URL_DOMAIN + "/cgi-bin/appli/pg.cgi?tf=" + "person_correlation_chart_" + charArray.get(0).getTag());
                            ApiGameData.showedUpdateInfo = false;
                            // destroy clears this flag again.
                            ViewDlTitle.endInitFlag = true;
                        }
                    } else {
                        // サウンド
                        ApiMediaMgr.startSoundEffect("se_04.ogg");
                        // ボタンが非選択状態ならば、選択状態に変更（他のボタンの選択状態は解除）
                        ((SelectableButton) view).setIsSelected(true);
                        ((SelectableButton) view).setImageBitmap(((SelectableButton) view).getSelectedBmp());
                        // Deselects every other selectable button and restores its normal image,
                        // so at most one stays selected.
                        changeSelectable(view);

                        // Resizes the text view for the newly selected button's description before
                        // the posted showExplanationText starts it again.
                        setExplanationText(view);

                    }

                    // Posted rather than called directly, so it runs after the current runnable.
                    // After destroy the text view is null and showExplanationText does nothing.
                    ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showExplanationText();
                        }
                    });

                }
            });

        }
    };

    /**
     * Click handler for genre 2. It works like the genre 1 handler, but it leaves the info bar
     * alone and gives an action only to the story button. Which screen opens depends on the
     * purchase data for the front character's tag.
     */
    public static View.OnClickListener onClickListener_S2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                @Override
                public void run() {

                    viewExplanationText.clearAnimation();
                    viewExplanationText.setVisibility(View.GONE);

                    if (((SelectableButton) view).getIsSelected()) {
                        // サウンド
                        ApiMediaMgr.startSoundEffect("se_01.ogg");
                        // ボタンが選択された状態ならば、アクションを実行
                        if (view.getId() == R.id.button_select_story) {
                            ApiTraceLog.LogD("ストーリーを読むボタン!");
                            // When loadStoryBuyData(tag, 1) is false, menu mode 33 opens.
                            // Otherwise startrec is reset to "0" and menu mode 35 opens. Both
                            // branches first copy tag and sort into ApiGameData.
                            if (!ApiPreferences.loadStoryBuyData(charArray.get(0).getTag(), 1)) {
                                ApiGameData.gstory_type_id = charArray.get(0).getTag();
                                ApiGameData.sort_number = charArray.get(0).getSort();
                                ApiTraceLog.LogD("gstory_type_id　= " + ApiGameData.gstory_type_id);
                                ApiTraceLog.LogD("sort_number　= " + ApiGameData.sort_number);
                                ViewDlIndicator.setIndicator();
                                MainView.setMenuMode(33);
                                ViewDlIndicator.setIndicator();
                            } else {
                                ViewDlIndicator.setIndicator();
                                ApiGameData.gstory_type_id = charArray.get(0).getTag();
                                ApiGameData.sort_number = charArray.get(0).getSort();
                                ApiTraceLog.LogD("gstory_type_id = " + ApiGameData.gstory_type_id);
                                ApiTraceLog.LogD("sort_number = " + ApiGameData.sort_number);
                                charArray.get(0).getTag();
                                ApiGameData.startrec = "0";


                                MainView.setMenuMode(35);
                            }

                            // Runs for both story branches. A selected relation button in this
                            // genre only plays the sound and leaves the screen open.
                            ViewDlCharaChoice.destroy();
                        }

                    } else {
                        // サウンド
                        ApiMediaMgr.startSoundEffect("se_04.ogg");
                        // ボタンが非選択状態ならば、選択状態に変更（他のボタンの選択状態は解除）
                        ((SelectableButton) view).setIsSelected(true);
                        ((SelectableButton) view).setImageBitmap(((SelectableButton) view).getSelectedBmp());
                        changeSelectable(view);

                        setExplanationText(view);

                    }

                    ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showExplanationText();
                        }
                    });

                }
            });

        }
    };

    /**
     * Click handler for genre 3, with the same steps as onClickListener_S2.
     */
    public static View.OnClickListener onClickListener_S3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                @Override
                public void run() {

                    viewExplanationText.clearAnimation();
                    viewExplanationText.setVisibility(View.GONE);

                    if (((SelectableButton) view).getIsSelected()) {
                        // サウンド
                        ApiMediaMgr.startSoundEffect("se_01.ogg");
                        // ボタンが選択された状態ならば、アクションを実行
                        if (view.getId() == R.id.button_select_story) {
                            ApiTraceLog.LogD("ストーリーを読むボタン!");
                            if (!ApiPreferences.loadStoryBuyData(charArray.get(0).getTag(), 1)) {
                                ApiGameData.gstory_type_id = charArray.get(0).getTag();
                                ApiGameData.sort_number = charArray.get(0).getSort();
                                ApiTraceLog.LogD("gstory_type_id　= " + ApiGameData.gstory_type_id);
                                ApiTraceLog.LogD("sort_number　= " + ApiGameData.sort_number);
                                ViewDlIndicator.setIndicator();
                                MainView.setMenuMode(33);
                                ViewDlIndicator.setIndicator();
                            } else {
                                ViewDlIndicator.setIndicator();
                                ApiGameData.gstory_type_id = charArray.get(0).getTag();
                                ApiGameData.sort_number = charArray.get(0).getSort();
                                ApiTraceLog.LogD("gstory_type_id = " + ApiGameData.gstory_type_id);
                                ApiTraceLog.LogD("sort_number = " + ApiGameData.sort_number);
                                charArray.get(0).getTag();
                                ApiGameData.startrec = "0";


                                MainView.setMenuMode(35);
                            }

                            ViewDlCharaChoice.destroy();
                        }

                    } else {
                        // サウンド
                        ApiMediaMgr.startSoundEffect("se_04.ogg");
                        // ボタンが非選択状態ならば、選択状態に変更（他のボタンの選択状態は解除）
                        ((SelectableButton) view).setIsSelected(true);
                        ((SelectableButton) view).setImageBitmap(((SelectableButton) view).getSelectedBmp());
                        changeSelectable(view);

                        setExplanationText(view);

                    }

                    ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showExplanationText();
                        }
                    });

                }
            });

        }
    };

    /**
     * Gives the touched IMAGE_BUTTON entry a pressed image on down and its plain image on up,
     * taken from the resource at the same index of BUTTON_DRAWABLE_ID. Returning false lets the
     * click listener still receive the tap.
     */
    public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The touched view is matched by reference against each IMAGE_BUTTON entry, so the
            // entries must already be filled by init for any match.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                for (int i = 0; i < IMAGE_BUTTON.length; i++) {
                    if (view == IMAGE_BUTTON[i]) {
                        ((ImageView) view).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(BUTTON_DRAWABLE_ID[i])));
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                for (int i = 0; i < IMAGE_BUTTON.length; i++) {
                    if (view == IMAGE_BUTTON[i]) {
                        ((ImageView) view).setImageBitmap(ApiBitmapByte.getBitmap(BUTTON_DRAWABLE_ID[i]));
                    }
                }
            }

            return false;
        }
    };


    /*チュートリアル表示の終了処理*/
    public static void deleatTotorialView() {

        //チュートリアルガイドを見えなくする
        Guide1.setVisibility(View.GONE);
        //チュートリアルフラグを元に戻す
        ApiPreferences.saveCharaChoiceTutoFlg(0);
    }


    /**
     * Finds the guide in the inflated layout and shows it; init calls this only when the loaded
     * tutorial flag is 1.
     */
    static void setTutorialView() {
        Guide1 = (ImageView) AppKoiGame.FrameLayoutMain[ApiCommonViewDialoga.c].findViewById(guide1Id);
        Guide1.setVisibility(View.VISIBLE);
    }

    /**
     * 指定したボタン以外の選択状態を解除する
     *
     * @param view
     */
    public static void changeSelectable(View view) {

        // Compares by reference, so only the passed view keeps its state, and every other entry is
        // set unselected with its normal bitmap. The entries must be non-null, which holds between
        // init and destroy.
        for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
            if (view != BUTTON_SELECTABLE[i]) {
                BUTTON_SELECTABLE[i].setIsSelected(false);
                BUTTON_SELECTABLE[i].setImageBitmap(BUTTON_SELECTABLE[i].getNormalBmp());
            }
        }
    }

    /**
     * 拡張文字列の設定(selectableButton用)
     *
     * @param view
     */
    public static void setExplanationText(View view) {

        // The width estimate is text size times character count times 1.2, so a 10-character
        // string at a 26 px text size gives 312 px. The height stays at the view's current height.
        viewExplanationText.setText(((SelectableButton) view).getExplanationText());

        float textWidth = (float) (viewExplanationText.getTextSize() * viewExplanationText.getText().length() * 1.2);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) textWidth, viewExplanationText.getHeight());

        viewExplanationText.setLayoutParams(lp);
    }

    /**
     * 拡張文字列の設定
     *
     * @param str
     */
    public static void setExplanationText(String str) {
        // Same sizing as the View overload, but applied to the given string.
        viewExplanationText.setText(str);

        float textWidth = (float) (viewExplanationText.getTextSize() * viewExplanationText.getText().length() * 1.2);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) textWidth, viewExplanationText.getHeight());

        viewExplanationText.setLayoutParams(lp);
    }

    /**
     * 文字列から横サイズを取るメソッド.
     *
     * @param str ：テキスト
     * @return レイアウト用の横サイズ
     */
    public static int getFitTextWidth(String str) {
        // Estimate without the 1.2 margin that the setExplanationText overloads use: 10 characters
        // at 26 px give 260.
        return (int) (str.length() * viewExplanationText.getTextSize());
    }

    /**
     * 拡張文字列の表示とスクロールアニメーションの開始.
     */
    public static void showExplanationText() {
        // Builds both animations anew on every call. The scroll distance equals the width
        // estimate, and its duration is width / 0.1, which is 10 ms per pixel: 260 px scrolls over
        // 2600 ms.
        if (viewExplanationText != null) {
            float textWidth = viewExplanationText.getTextSize() * viewExplanationText.getText().length();

            viewExplanationText.setVisibility(View.VISIBLE);

            // 一定時間表示した後にスクロールを開始する
            exTextAlphaAnime = new AlphaAnimation(1.0f, 1.0f);
            exTextAlphaAnime.setDuration(3000L);
            exTextAlphaAnime.setAnimationListener(exTextAlphaAnimeListener);
            // Only the pause starts here. Its listener starts the scroll, which is why the scroll
            // animation is set up below but not started.
            viewExplanationText.startAnimation(exTextAlphaAnime);

            exTextTranslateAnime = new TranslateAnimation(0.0f, -1.0f * textWidth, 0.0f, 0.0f);
            exTextTranslateAnime.setDuration((int) (textWidth / 0.1f));
            exTextTranslateAnime.setInterpolator(new LinearInterpolator());
            exTextTranslateAnime.setAnimationListener(explanationTextListener);
        }
    }

    /**
     * 拡張文字列のスクロール用アニメーションリスナー.
     */
    public static Animation.AnimationListener explanationTextListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // When a scroll ends, the pause runs again. The translation is not kept after the end, so
        // the text returns to its start and waits 3000 ms before the next scroll.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (viewExplanationText != null) {
                viewExplanationText.startAnimation(exTextAlphaAnime);
            }
        }
    };

    /**
     * 拡張文字列のスクロール＆表示ロック解除用アニメーションリスナー.
     */
    public static Animation.AnimationListener exTextAlphaAnimeListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // When the pause ends, the scroll runs. Together with explanationTextListener this forms a
        // loop that stops when the animation is cleared or the view is set to null.
        @Override
        public void onAnimationEnd(Animation animation) {

            if (viewExplanationText != null) {
                viewExplanationText.startAnimation(exTextTranslateAnime);
            }
        }
    };

    // タイトルバー
    static ImageView titleBar = null;

    // ボタン--------------------------------------------------------------------
    private static ImageButton buttonReturn = null;

    // 選択肢ボタン
    private static SelectableButton buttonChapter = null;
    /**
     * Both selectable fields are still null when BUTTON_SELECTABLE is built from them, so that
     * array starts with null entries. init fills them by ID, and destroy sets them back to null.
     */
    private static SelectableButton buttonRelation = null;

    // ボタン配列
    static final ImageButton[] IMAGE_BUTTON = {buttonReturn};
    // ボタン配列の各要素に対応するID
    static final int[] BUTTON_VIEW_ID = {R.id.button_back};
    /**
     * Index-aligned with IMAGE_BUTTON and BUTTON_VIEW_ID; the single entry is the back button's
     * image, which the touch listeners reload on press and release. IMAGE_BUTTON starts with the
     * null value of buttonReturn, and init fills it.
     */
    static final int[] BUTTON_DRAWABLE_ID = {R.drawable.button_back};

    // 選択可能ボタン配列
    static final SelectableButton[] BUTTON_SELECTABLE = {buttonChapter, buttonRelation};
    // 選択可能ボタン配列の各要素に対応するID
    static final int BUTTON_SELECTABLE_ID[] = {R.id.button_select_story, R.id.correlationDiagramButton};

    // 各ボタンの拡張文字列構成
    static final String STR_EXPRANATION[] = {
            define.Dl_CHARA_CHOICE_STORY_BUTTON_EXPLANATION,
            define.Dl_CHARA_CHOICE_RELATION_BUTTON_EXPLANATION
    };

    /**
     * Draws the background stretched to the display size, then the characters in charDepthArray
     * order. Characters are drawn only when there are at least as many as CHARA_LOCATION has rows,
     * which is four.
     */
    public static void draw(ApiGraphics gr) {
        if (bmpBackgroundImage != null) {
            gr.drawImage(bmpBackgroundImage, 0, 0, ApiGameData.DISP_SIZE_X, ApiGameData.DISP_SIZE_Y);
        }

        if (charDepthArray != null && charDepthArray.size() >= CHARA_LOCATION.length) {
            for (int i = 0; i < charDepthArray.size(); i++) {
                if (charDepthArray.get(i).getImg() != null) {
                    if (charDepthArray.get(i).getImg() != null) {
                        charDepthArray.get(i).drawCharacter(gr);
                    }
                }
            }
        }
    }

    /**
     * A swipe counts only if its horizontal distance exceeds ApiCommonViewDialoga.l and x2 is
     * greater than x1; from 100 to 300 counts when the threshold is below 200. The list then
     * rotates so the old index 1 becomes the front, and the name image follows the new front's
     * sort number.
     */
    public static void flickRight(int x1, int x2) {
        if (charArray == null || charArray.size() <= 0) {
            return;
        }

        // Any flick, even one too short to rotate, hides the tutorial guide and stores 0 as the
        // flag.
        if (ApiGameData.charaChoiceTutoFlag == 1) {
            deleatTotorialView();
        }

        // An equal distance does not count; the swipe must exceed the threshold.
        if (Math.abs(x1 - x2) > ApiCommonViewDialoga.l && (x2 - x1) > 0) {
            shiftRightCharArray();
            changeVisibility(charArray.get(0).getSort());
        }
    }

    /**
     * Mirror of flickRight for x2 not greater than x1: the last character moves to the front, so
     * [A,B,C,D] becomes [D,A,B,C].
     */
    public static void flickLeft(int x1, int x2) {
        if (charArray == null || charArray.size() <= 0) {
            return;
        }
        if (ApiGameData.charaChoiceTutoFlag == 1) {
            deleatTotorialView();
        }

        if (Math.abs(x1 - x2) > ApiCommonViewDialoga.l && (x2 - x1) <= 0) {

            shiftLeftCharArray();
            changeVisibility(charArray.get(0).getSort());
        }
    }

    /**
     * Called every frame; it gives each character the target for its current index and rebuilds
     * the draw order.
     */
    public static void update() {
        updateCharStatus();
    }

    /**
     * True while any character still has its animation flag set; the shift methods use it to
     * ignore flicks until the previous rotation has settled.
     */
    private static boolean isAnimation() {
        boolean result = false;

        for (int i = 0; i < charArray.size(); i++) {
            if (charArray.get(i).isAnimation()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Called after the list has rotated. It marks every character as animating and records its
     * current position and scale as the start values; updateCharStatus then hands each character
     * its new slot target.
     */
    private static void startCharaAnimation() {
        for (int i = 0; i < charArray.size(); i++) {
            charArray.get(i).setAnimation(true);
            charArray.get(i).setStartAnimationPos(charArray.get(i).getPos());
            charArray.get(i).setStartAnimationScale(charArray.get(i).getScale());
        }
    }

    /**
     * 指定したキャラクターの名前画像に切り替える.
     */
    private static void changeVisibility(int n) {
        // すでに購入ストーリーをロードする
        boolean ret = ApiPreferences.loadStoryBuyData(n, 1) || ApiPreferences.loadStoryBuyData(n, 2);

        if (ret) {
            if (ApiPreferences.loadStoryBuyData(n, 1)) {
                ret = ApiPreferences.loadStoryBuyData(n, 2);
            }
        }

        // Only the sort number n decides the name image: n = 3 gives object_select_chara03.
        int resId = ApiBitmapByte.getDrawableIdFromActivity(String.format(nameImageName, n));
        nameImageView.setImageResource(resId);
    }

    /**
     * Moves the front character to the end. It does nothing while an animation runs, so rapid
     * flicks cannot rotate twice before the animation flags clear.
     */
    private static void shiftRightCharArray() {
        if (!isAnimation()) {
            charArray.add(charArray.get(0));
            charArray.remove(0);
            updateButtonStatus();
            startCharaAnimation();
        }
    }

    /**
     * Moves the last character to the front, with the same animation guard as shiftRightCharArray.
     */
    private static void shiftLeftCharArray() {
        if (!isAnimation()) {
            charArray.add(0, charArray.get(charArray.size() - 1));
            charArray.remove(charArray.size() - 1);
            updateButtonStatus();
            startCharaAnimation();
        }
    }

    /**
     * 選択中キャラクターのボタン対応状態を更新
     */
    private static void updateButtonStatus() {
        // Formats the front character's tag as a decimal string, because characterDisplayFlag is
        // looked up by string keys.
        String key = String.format("%d", charArray.get(0).getTag());
        // Flag "1" enables both buttons with their normal image. A missing key or any other value
        // disables them and shows the getOnButton variant of the normal image. Either way both end
        // up unselected, so after a rotation the first tap only selects.
        if ((ApiGameData.characterDisplayFlag.containsKey(key) && ApiGameData.characterDisplayFlag.get(key).equals("1"))) {
            // ボタンを有効にする
            for (SelectableButton btn : BUTTON_SELECTABLE) {
                btn.setEnabled(true);
                btn.setImageBitmap(btn.getNormalBmp());
                btn.setIsSelected(false);
            }
        } else {
            for (SelectableButton btn : BUTTON_SELECTABLE) {
                btn.setEnabled(false);
                btn.setImageBitmap(ApiCreateWiget.getOnButton(btn.getNormalBmp()));
                btn.setIsSelected(false);
            }
        }
    }

    /**
     * Builds charDepthArray from the last index down, so the front character is drawn last. Four
     * characters [A,B,C,D] give [C,D,B,A], which draws from the smallest scale (0.50) up to the
     * front (1.00). Three characters [A,B,C] give [C,B,A]. With more than four, entries from index
     * 3 on take charArray.get(i - 1).
     */
    static void sortCharaDepth() {
        if (charArray == null || charArray.size() <= 0) {
            return;
        }

        // Copying charArray first sizes the list, so every set() call has a valid index.
        charDepthArray = new ArrayList<SelectCharacter>(charArray);

        int num = charArray.size();
        switch (num) {
            case 3:
                for (int i = 0; i < charArray.size(); i++) {
                    switch (i) {
                        case 0:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(i));
                            break;
                        case 1:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(i));
                            break;
                        case 2:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(charArray.size() - 1));
                            break;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < charArray.size(); i++) {
                    switch (i) {
                        case 0:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(i));
                            break;
                        case 1:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(i));
                            break;
                        case 2:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(charArray.size() - 1));
                            break;
                        case 3:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(charArray.size() - 2));
                            break;
                    }
                }
                break;
            default://その他のキャラ数の場合
                for (int i = 0; i < charArray.size(); i++) {
                    switch (i) {
                        case 0:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(i));
                            break;
                        case 1:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(i));
                            break;
                        case 2:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(charArray.size() - 1));
                            break;
                        default:
                            charDepthArray.set(charDepthArray.size() - (i + 1), charArray.get(charArray.size() - (charArray.size() - (i - 1))));
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Does nothing unless charArray has at least CHARA_LOCATION.length (four) entries.
     */
    private static void updateCharStatus() {
        if (charArray == null || charArray.size() <= 0 || charArray.size() < CHARA_LOCATION.length) {
            return;
        }

        for (SelectCharacter character : charArray) {
            // indexOf gives the character's current slot; init creates a separate object per
            // character, so each one gets its own index.
            int index = charArray.indexOf(character);

            Point newPoint = new Point();
            newPoint.set(CHARA_LOCATION[index][0], CHARA_LOCATION[index][1]);
            // The front slot takes the row's front image and the other slots its back image;
            // getSort() - 1 must be a valid row of charaImageBmp.
            character.setImg(charaImageBmp[character.getSort() - 1][((index == 0) ? 0 : 1)]);
            // Hands over the target position and scale of the slot; the list index decides both.
            character.updateCharacter(newPoint, CHARA_SCALE[index]);
        }
        // Rebuilt every frame, so the draw order matches the latest rotation.
        sortCharaDepth();
    }

    /**
     * Tears the screen down. It empties the lists, recycles the bitmaps this class loaded, cleans
     * up and nulls the views and button references, and removes the inflated layout. It does
     * nothing unless ApiMenuData.initFlg is set.
     */
    public static void destroy() {
        // 初期化が済んでいなければ処理しない
        if (!ApiMenuData.initFlg) {
            return;
        }

        // 各メンバを削除
        charArray.clear();
        // Clearing the lists lets the next init load characters again, since init only loads them
        // into an empty charArray.
        charDepthArray.clear();
        double_flag = false;

        // Both animation references are dropped; showExplanationText creates new ones.
        exTextTranslateAnime = null;
        exTextAlphaAnime = null;

        // init reloads the background only when it is null, so it must be set to null after
        // recycling.
        if (bmpBackgroundImage != null) {
            bmpBackgroundImage.recycle();
            bmpBackgroundImage = null;
        }

        if (bmp != null) {
            bmp = null;
        }

        // These are normally already null, because init clears them after each slot; the slot
        // bitmaps themselves are recycled through charaImageBmp below.
        if (topBmp != null) {
            topBmp.recycle();
            topBmp = null;
        }

        if (backBmp != null) {
            backBmp.recycle();
            backBmp = null;
        }

        AppKoiGame.cleanupView(nameImageView);
        nameImageView = null;

        for (int i = 0; i < IMAGE_BUTTON.length; i++) {
            AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[14].findViewById(BUTTON_VIEW_ID[i]));
        }

        // Each selectable button is cleaned both through the layout lookup and through the stored
        // reference. Its listener and bitmaps are cleared before the array entry is nulled for
        // init to fill again.
        for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
            // View
            AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[14].findViewById(BUTTON_SELECTABLE_ID[i]));

            // Actual
            AppKoiGame.cleanupView(BUTTON_SELECTABLE[i]);

            BUTTON_SELECTABLE[i].setOnClickListener(null);
            BUTTON_SELECTABLE[i].setNormalBmp(null);
            BUTTON_SELECTABLE[i].setSelectedBmp(null);
            BUTTON_SELECTABLE[i].setNormalBmp(null);
            BUTTON_SELECTABLE[i].setSelectedBmp(null);
            BUTTON_SELECTABLE[i] = null;
        }

        // Nulls the back button entry, as it was before init; init looks it up again.
        for (int i = 0; i < IMAGE_BUTTON.length; i++) {
            AppKoiGame.cleanupView(IMAGE_BUTTON[i]);
            IMAGE_BUTTON[i] = null;
        }

        // Recycles each slot's front and back image; the SelectCharacter objects that shared them
        // were removed when charArray was cleared.
        for (int i = 0; i < charaImageBmp.length; i++) {
            for (int j = 0; j < charaImageBmp[i].length; j++) {
                if (charaImageBmp[i][j] != null) {
                    charaImageBmp[i][j].recycle();
                    charaImageBmp[i][j] = null;
                }
            }
        }

        if (titleBar != null) {
            titleBar = null;
        }

        AppKoiGame.cleanupView(infomationbar);
        infomationbar = null;

        AppKoiGame.cleanupView(viewExplanationText);
        viewExplanationText = null;

        AppKoiGame.cleanupView(Guide1);
        Guide1 = null;

        // Clears the flag that the genre 1 relation button sets.
        ViewDlTitle.endInitFlag = false;

        // Removes the inflated layout at index 14 and resets shared init data; the System.gc()
        // call after it only requests a collection.
        AppKoiGame.removeInflater(14);
        AppKoiGame.resetInitdata();

        System.gc();
    }

    /**
     * The synchronous part checks the guards and loads the display flags and the tutorial flag.
     * Everything that touches views is posted to the app handler.
     */
    public static void init(ApiGraphics gr) {
        // Sets initFlg on entry, so a second call returns here; destroy checks the same flag.
        if (!ApiMenuData.initFlg) {
            ApiMenuData.initFlg = true;
        } else {
            return;
        }

        if (!double_flag) {
            double_flag = true;
        } else {
            return;
        }

        // Called with the genre id as text before the posted setup reads
        // ApiGameData.characterDisplayFlag.
        ApiDlGetListScenario.getCharacterDisplayFlag(String.valueOf(ApiGameData.genre_id));

        // A value of 1 makes setup show the guide, which the first flick hides again.
        ApiGameData.charaChoiceTutoFlag = ApiPreferences.loadCharaChoiceTutoFlg();

        ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Inflates the layout at index ApiCommonViewDialoga.c; every findViewById below
                // searches that layout, so this must come first.
                AppKoiGame.setInflater(ApiCommonViewDialoga.c);

                if (ApiGameData.charaChoiceTutoFlag == 1) {
                    setTutorialView();
                }

                titleBar = (ImageView) AppKoiGame.FrameLayoutMain[ApiCommonViewDialoga.c].findViewById(R.id.bar_select);
                // タイトルバーイメージを設定する
                String name = String.format(BAR_SELECT_IMG_NAME, ApiGameData.genre_id);
                // The title bar image depends on the genre: genre 2 gives bar_select_s2.
                titleBar.setImageBitmap(ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(name)));

                // Replaces the null entry of IMAGE_BUTTON with the back button view and attaches
                // the back handler.
                for (int i = 0; i < IMAGE_BUTTON.length; i++) {
                    IMAGE_BUTTON[i] = (ImageButton) AppKoiGame.FrameLayoutMain[ApiCommonViewDialoga.c].findViewById(BUTTON_VIEW_ID[i]);
                    IMAGE_BUTTON[i].setOnClickListener(buttonOnClickListener);
                }

                // Pressed look of the back button: the getOnButton variant while the finger is
                // down, and the resource image after release. Returning false keeps the click
                // listener working.
                IMAGE_BUTTON[0].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            IMAGE_BUTTON[0].setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(BUTTON_DRAWABLE_ID[0])));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            IMAGE_BUTTON[0].setImageResource(BUTTON_DRAWABLE_ID[0]);
                        }
                        return false;
                    }
                });

                for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
                    BUTTON_SELECTABLE[i] = (SelectableButton) AppKoiGame.FrameLayoutMain[ApiCommonViewDialoga.c].findViewById(BUTTON_SELECTABLE_ID[i]);

                    // Genres 1, 2 and 3 each get their own click handler; any other genre leaves
                    // the selectable buttons without one.
                    switch (ApiGameData.genre_id) {
                        case 1:
                            BUTTON_SELECTABLE[i].setOnClickListener(buttonSelectableOnClickListener);
                            break;
                        case 2:
                            BUTTON_SELECTABLE[i].setOnClickListener(onClickListener_S2);
                            break;
                        case 3:
                            BUTTON_SELECTABLE[i].setOnClickListener(onClickListener_S3);
                            break;
                    }

                    // 変数設定
                    BUTTON_SELECTABLE[i].setExplanationText(STR_EXPRANATION[i]);

                    // The layout's image becomes the normal bitmap, and its getExternalButton
                    // variant becomes the selected bitmap. The drawable must be a BitmapDrawable,
                    // or the cast throws ClassCastException.
                    bmp = ((BitmapDrawable) BUTTON_SELECTABLE[i].getDrawable()).getBitmap();
                    BUTTON_SELECTABLE[i].setNormalBmp(bmp);
                    BUTTON_SELECTABLE[i].setSelectedBmp(ApiCreateWiget.getExternalButton(BUTTON_SELECTABLE[i].getNormalBmp()));
                }

                // 配信情報を取得
                Set<String> charaflag = new LinkedHashSet<String>(ApiGameData.characterDisplayFlag.keySet());

                // Shows the name image for sort number 1 until the first flick calls
                // changeVisibility.
                nameImageView = (ImageView) AppKoiGame.FrameLayoutMain[ApiCommonViewDialoga.c].findViewById(imageViewId);
                int drawableId = ApiBitmapByte.getDrawableIdFromActivity(String.format(nameImageName, 1));
                nameImageView.setImageResource(drawableId);

                /****************************************************************
                 *                 説明文表示用初期化
                 ****************************************************************/
                infomationbar = ((LinearLayout) AppKoiGame.FrameLayoutMain[
                        ApiCommonViewDialoga.c].findViewById(infomationbarId));

                viewExplanationText = (TextView) AppKoiGame.FrameLayoutMain[
                        ApiCommonViewDialoga.c].findViewById(viewExplanationTextId);
                // Shows the flick hint at size 13 in the TextView's default scaled-pixel unit, in
                // color #eedbde, until a button is selected.
                viewExplanationText.setText(define.FLICK_BUTTON_EXPLANATION);
                viewExplanationText.setTextSize(explanationFontSize);

                viewExplanationText.setTextColor(Color.parseColor("#eedbde"));

                viewExplanationText.setVisibility(View.VISIBLE);

                // Loaded only when absent, so a background kept from earlier is reused.
                if (bmpBackgroundImage == null) {
                    int resId = ApiBitmapByte.getDrawableIdFromActivity("bg_common");
                    bmpBackgroundImage = ApiBitmapByte.getBitmap(resId);
                }

                // Characters are loaded only into an empty list. Otherwise the runnable ends here
                // and also skips the button update and depth sort below.
                if (charArray == null || charArray.size() <= 0) {
                    // Ids come in the key order of characterDisplayFlag as copied into charaflag,
                    // and the first id becomes the front character.
                    Iterator<String> charaid = charaflag.iterator();

                    String id = null;
                    boolean displayFlag = false;
                    for (int i = 0; i < CHARA_LOCATION.length; i++) {
                        // When fewer ids exist than the four slots, setup stops here. draw and
                        // updateCharStatus need four characters, so none are shown.
                        if (charaid.hasNext()) {
                            id = charaid.next();
                        } else {
                            return;
                        }

                        // 表示対象の画像を習得するためにフラグチェック
                        if (ApiGameData.characterDisplayFlag.containsKey(id) &&
                                ApiGameData.characterDisplayFlag.get(id).equals("1")) {

                            displayFlag = true;
                        } else {
                            displayFlag = false;
                        }

                        // Image names use the slot number i + 1, not the id. Slot 1 with flag "1"
                        // loads button_select_chara01, otherwise button_select_chara01_cs. The
                        // back image is always the _off variant.
                        int resId = ApiBitmapByte.getDrawableIdFromActivity(
                                String.format(displayFlag ? CHARA_IMG_FILE_NAME_TOP : CHARA_IMG_FILE_NAME_DISABLE, i + 1)
                        );
                        topBmp = ApiBitmapByte.getBitmap(resId);

                        resId = ApiBitmapByte.getDrawableIdFromActivity(
                                String.format(CHARA_IMG_FILE_NAME_BACK, i + 1)
                        );
                        backBmp = ApiBitmapByte.getBitmap(resId);

                        // Kept per slot, so updateCharStatus can switch images when characters
                        // rotate and destroy can recycle them.
                        charaImageBmp[i][0] = topBmp;
                        charaImageBmp[i][1] = backBmp;

                        Point newPoint = new Point();
                        // The first position adds the graphics offsets dSizeX and dSizeY to the
                        // slot's location.
                        newPoint.x = (int) (CHARA_LOCATION[i][0] + gr.dSizeX);
                        newPoint.y = (int) (CHARA_LOCATION[i][1] + gr.dSizeY);

                        SelectCharacter tempCharacter;
                        // The first id starts at the front with its front image, and the others
                        // start with their back image. Each id must be a decimal string with a
                        // decimal entry in characterSortNumber; otherwise parseInt throws
                        // NumberFormatException.
                        if (i == 0) {
                            tempCharacter = new SelectCharacter
                                    (Integer.parseInt(id), newPoint, CHARA_SCALE[i], topBmp,
                                            Integer.parseInt(ApiGameData.characterSortNumber.get("" + id)));
                        } else {
                            tempCharacter = new SelectCharacter
                                    (Integer.parseInt(id), newPoint, CHARA_SCALE[i], backBmp,
                                            Integer.parseInt(ApiGameData.characterSortNumber.get("" + id)));
                        }

                        charArray.add(tempCharacter);

                        // The slot's bitmaps stay reachable through charaImageBmp and the new
                        // character.
                        topBmp = null;
                        backBmp = null;

                        System.gc();
                    }
                } else {
                    return;
                }

                // The front character's buttons follow its display flag from the start, as after a flick.
                updateButtonStatus();
                // Builds the first draw order; update rebuilds it every frame afterwards.
                sortCharaDepth();
            }
        });

        // Runs right after posting, so the indicator is removed without waiting for the posted
        // setup to finish.
        ViewDlIndicator.removeIndicator();
    }
}
