/*
 * Runs the game's screens on a SurfaceView: a drawing thread, started when the surface is created,
 * loops while the static thread flag is true. On each pass it locks the ApiGraphics surface, runs
 * the branch chosen by the static gameMode, and unlocks. For menu mode 4 and login mode 13, the
 * static menuMode picks the screen. Touch events arrive on the UI thread and reach the loop mainly
 * through the key array and static flags in ApiScriptGameData and ApiMenuData. Mode switches only
 * write gameMode and take effect on the next pass, while dialogs and the ViewGameProgress task are
 * posted to the activity's handler.
 */
package com.renralia.g.tohik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiCheckPlayLimit;
import com.renralia.api.ApiDispLayoutMgr;
import com.renralia.api.ApiDlForceUpdate;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMemoryCheck;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.debug.DebugChangeActualTest;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.script.ScriptConvertGameData;
import com.renralia.view.ViewDlChangePlayName;
import com.renralia.view.ViewDlChapter;
import com.renralia.view.ViewDlCharaChoice;
import com.renralia.view.ViewDlCharaProfile;
import com.renralia.view.ViewDlGame;
import com.renralia.view.ViewDlGameMenu;
import com.renralia.view.ViewDlGameSettings;
import com.renralia.view.ViewDlGetDownloadList;
import com.renralia.view.ViewDlInternalWebView;
import com.renralia.view.ViewDlLogin;
import com.renralia.view.ViewDlLogo;
import com.renralia.view.ViewDlMailInfo;
import com.renralia.view.ViewDlMailInfoEn;
import com.renralia.view.ViewDlMailInfoOnce;
import com.renralia.view.ViewDlMailInfoOnceEn;
import com.renralia.view.ViewDlMenuExtraStoryList;
import com.renralia.view.ViewDlMenuSettings;
import com.renralia.view.ViewDlMenuSignUpName;
import com.renralia.view.ViewDlMenuStoryChoice;
import com.renralia.view.ViewDlOptHistory;
import com.renralia.view.ViewDlPopUp;
import com.renralia.view.ViewDlSceneExtraWebView;
import com.renralia.view.ViewDlStoryIntroduction;
import com.renralia.view.ViewDlTitle;
import com.renralia.view.ViewDlTitleScreen;
import com.renralia.view.ViewDlVideoView;
import com.renralia.view.ViewGame;
import com.renralia.view.ViewGameProgress;
import com.renralia.view.ViewProgressBar;
import com.ralverix.view.ViewDlMenuHelp;
import com.ralverix.view.ViewDlMenuHelpFAQ;

public class MainView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener, Runnable{
    /**
     * Values stored in a key[] slot: KEY_PUSH marks a press still waiting to be handled, and
     * KEY_NOPUSH marks it handled or absent.
     */
    private static final int KEY_NOPUSH = 0;
    private static final int KEY_PUSH = 1;
    /**
     * Index into key[]; every read and write of the array in this class goes through this slot.
     */
    private static final int KEY_SELECT = 0;
    private static final int MAX_KEY = 10;
    /**
     * Minimum length in milliseconds of one pass in game mode 5; the busy wait at the end of that
     * case spins until more than this has passed since the previous pass.
     */
    private static final int SLEEP = 16;
    public AppKoiGame akg;
    public ApiGraphics gra;
    /**
     * Press buffer shared between the UI thread, which sets the slot in onTouchEvent, and the
     * drawing thread, which sets, reads and clears it in run and getKey.
     */
    public int[] key = new int[MAX_KEY];
    public int width;
    public int height;
    /**
     * Drawing thread created by setThread; a new one is assigned each time surfaceCreated runs.
     */
    public Thread th;
    /**
     * Touch position in app coordinates, that is the raw screen position minus the drawing offset
     * gra.dispbscx and gra.dispbscy.
     */
    private int px;
    private int py;
    /**
     * x position recorded at ACTION_DOWN, passed with px at ACTION_UP to the flick methods of the
     * character choice menu.
     */
    private int dpx;
    /**
     * Screen selector read by run on every pass and by onTouchEvent; volatile because both the UI
     * thread (dialog buttons, handlers) and the drawing thread write it.
     */
    public static volatile int gameMode;
    /**
     * Sub-screen selector used inside game modes 4 and 13, and read by onTouchEvent for flick
     * handling in menu mode 30.
     */
    public static volatile int menuMode;
    public static int getMenuMode() { return menuMode; }
    public static void setMenuMode(int setMode) { menuMode = setMode; }
    /**
     * Frame pacing for game mode 5: in_time marks the end of the previous paced pass, and out_time
     * is polled during the wait.
     */
    private long in_time;
    private long out_time;
    public static boolean resumeFlag;
    public int getNextGameMode() {return gameMode;}
    /**
     * Loop condition of run; once it is false, the drawing thread leaves the loop after finishing
     * its current pass.
     */
    public static volatile boolean thread;
    public ViewDlLogo logoViewObj;
    public ViewGame gameViewObj;
    public Matrix matrix;
    public ApiDispLayoutMgr dispLayoutMgrObj;
    public ApiGameData gameDataObj;
    public ScriptConvertGameData convertGameDataObj;
    public DebugChangeActualTest actualTestObj;
    public ViewDlTitle menuViewObj;
    public ViewGameProgress gameProgressObj;
    public ViewProgressBar ProgressBarObj;
    public ViewDlOptHistory historyObj;
    public ViewDlCharaChoice charaChoiceobj;
    public ViewDlCharaProfile charaProfileObj;
    public ViewDlInternalWebView internalWebViewObj;
    public ViewDlGetDownloadList downloadListObj;
    /**
     * Cleared on each ACTION_DOWN; while set, a mode-5 ACTION_UP skips choice and arrow hit
     * testing.
     */
    private boolean onFlickSelectFlag = false;

    /**
     * Posts to the activity handler because it builds an AlertDialog, which must be shown on the
     * UI thread. The version lookup runs first; the dialog appears only when force_update_flag is
     * 1 and update_double_flag is still false. Setting update_double_flag before show() keeps
     * repeated calls from stacking dialogs.
     */
    public static void forceUpdate(){
        ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
           @Override
            public void run() {
                ApiDlForceUpdate.getForceUpdateVersion();
                if(!ApiMenuData.update_double_flag && ApiMenuData.force_update_flag == 1) {
                    ApiMenuData.update_double_flag = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
                    builder.setMessage(define.FORCEUPDATE_MSG);
                    builder.setNeutralButton(define.COMMON_YES,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Stores the update link, then switches the drawing loop to
                                    // mode 10, where akg.launchNativeBrowser is called.
                                    AppKoiGame.setUri(define.jumpForceUpdateURL);
                                    ApiPackageMgr.getMainView().setNextGameMode(10);

                                    System.gc();
                                    ApiMenuData.update_double_flag = true;

                                }
                            });
                    // Back and outside touches cannot dismiss the dialog, so its single button is
                    // the only way out.
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

    }

    /**
     * Uses the activity from ApiActivityMgr as the view's context, not the akg argument.
     * Registering this view as holder callback is what later makes surfaceCreated start the
     * drawing thread. gra is created here, so it exists before startThread hands it to ViewGame.
     */
    public MainView(AppKoiGame akg){
        super(ApiActivityMgr.getActivity());
        this.akg = akg;

        getHolder().addCallback(this);
        getHolder().setFixedSize(this.getWidth(), this.getHeight());
        this.gra = new ApiGraphics(this.getHolder());

    }

    /**
     * Consumes a pending select press on the drawing thread; it is called once per mode-5 pass.
     * The slot is cleared in both branches, so one press acts only once. While choices are on
     * screen, a press commits the choice already picked by touch (select_ok not -1) through
     * decideSelectStr. Because noSelect is cleared first, that commit happens only once. Otherwise
     * the press advances the script via controlGameKeyEvent, unless the history screen is open.
     */
    private void getKey(){

        if(key[KEY_SELECT] == KEY_PUSH){
            if(ViewGame.isGameStatus(ApiScriptGameData.GAME_SELECT_BIT)){
                key[KEY_SELECT] = KEY_NOPUSH;
                if(ApiScriptGameData.noSelect &&  ApiScriptGameData.select_ok != -1){
                    ApiScriptGameData.noSelect = false;
                    ApiScriptGameData.selectedIndex = ApiScriptGameData.select_ok;
                    ApiTraceLog.LogV("【SELECT Skip】 selectedIndex = " + ApiScriptGameData.selectedIndex);
                    gameViewObj.decideSelectStr();
                }
            }else{
                key[KEY_SELECT] = KEY_NOPUSH;
                if(!ApiMenuData.history_flag){
                    gameViewObj.controlGameKeyEvent();
                }
            }
        }
    }

    /**
     * Runs on the UI thread and converts the touch to app coordinates; for example, a touch at
     * x=100 with dispbscx=40 gives px=60. On ACTION_DOWN in mode 5 it mostly sets flags and
     * key[KEY_SELECT] for the loop to act on. On ACTION_UP it does history clicks and choice and
     * arrow hit tests. Returning false leaves the gesture unconsumed, so Android delivers no
     * further events of it, including ACTION_UP, to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        //座標の設定
        px = (int)(me.getX() - gra.dispbscx);
        py = (int)(me.getY() - gra.dispbscy);

        boolean result = false;

        ApiTraceLog.LogV("TouchAction = " + me.getAction());

        ApiTraceLog.LogV("DisplayPoint x = " + me.getX() + " , y = " + me.getY() );
        ApiTraceLog.LogV("AppliPoint px = " + px + " , py = " + py);

        //ACTION_DOWN
        if(me.getAction() == MotionEvent.ACTION_DOWN){

            // Remembers where the gesture started so ACTION_UP can compare the horizontal travel.
            dpx = px;
            onFlickSelectFlag = false;

            // Inclusive bounds of the app drawing area; touches outside it still end with result
            // true, so the gesture is consumed even though nothing is triggered.
            if(0<=px && px<=ApiGameData.DISP_SIZE_X && 0<=py && py<=ApiGameData.DISP_SIZE_Y)
            {

            switch (gameMode)
            {
                case 4:

                    // Any touch inside the icon-bar row of the menu returns false, whichever icon
                    // band x falls in. The gesture is then not consumed, and its ACTION_UP is not
                    // delivered here.
                    if( ApiScriptGameData.icon_menu_start_y < py  && py < ApiScriptGameData.icon_menu_end_y){
                        //戻る
                        if(ApiScriptGameData.icon_back_start_x < px && px < ApiScriptGameData.icon_back_end_x){
                            if(ApiMenuData.is_menu_flag){
                                ApiTraceLog.LogD("Back = OK");
                                if(ApiMenuData.key_double_flag){

                                }
                            }
                            return result;
                        }

                        //ホームに戻る
                        if(ApiScriptGameData.icon_home_start_x < px && px < ApiScriptGameData.icon_home_end_x){
                            if(!ApiMenuData.btn_double_flag){
                                if(!ApiMenuData.interrupt_flag){
                                    if(ApiMenuData.is_menu_flag){
                                        ApiTraceLog.LogD("Home = OK");
                                        if(ApiMenuData.key_double_flag){

                                        }
                                    }
                                    return result;
                                }
                            }
                            return result;
                        }

                        //設定
                        if(ApiScriptGameData.icon_setting_start_x < px && px < ApiScriptGameData.icon_setting_end_x){
                            if(!ApiMenuData.btn_double_flag){
                                 if(!ApiMenuData.setting_flag){
                                     if(ApiMenuData.is_menu_flag){
                                         ApiTraceLog.LogD("Setting = OK");
                                         if(ApiMenuData.key_double_flag){

                                         }
                                    }
                                     return result;
                                 }
                            }
                            return result;
                        }

                        //スキップ
                        if(ApiScriptGameData.icon_skip_start_x < px && px < ApiScriptGameData.icon_skip_end_x){
                            return result;
                        }

                        //回想
                        if(ApiScriptGameData.icon_history_start_x < px && px < ApiScriptGameData.icon_history_end_x){
                            return result;
                        }
                        return result;
                    }

                    break;

                case 5:

                    //回想モード
                    if(ApiScriptGameData.icon_modechg_y < py && py < ApiScriptGameData.icon_modechg_y + ApiScriptGameData.icon_bmp_modechg_y){

                        ApiTraceLog.LogD("History = 1");
                        // Inside the mode-change row, the history icon band points hist_vector_idx
                        // at the current hist_pager_count.
                        if(ApiScriptGameData.icon_history_start_x < px && px < ApiScriptGameData.icon_history_end_x) {
                            ApiTraceLog.LogD("History = 2");
                            ApiMenuData.hist_vector_idx = ApiMenuData.hist_pager_count;
                            ApiTraceLog.LogV("hist_vector_idx = " + ApiMenuData.hist_vector_idx);
                            ApiTraceLog.LogD("History = 3");
                        }
                    }

                    // While the script is playing, a tap stops auto/skip and the timed text
                    // advance, then queues a press that getKey handles on the next pass.
                    if (ApiScriptGameData.is_play_flag) {
                        ApiScriptGameData.auto_skip_flag = false;
                        ApiGameData.ThrowTextFlg = false;

                        //【SELECT】処理
                        if (!ViewGame.isGameStatus(ApiScriptGameData.GAME_SELECT_BIT)) {
                            // During a selection a tap leaves noStopFlag unchanged, so the
                            // noStopFlag 2 auto-pick in run still applies.
                            ApiGameData.noStopFlag = 0;
                        }

                        key[KEY_SELECT] = KEY_PUSH;
                    }
                    break;

                default:
                    break;
            }
                // Down events that reach here are consumed, so the matching ACTION_UP will follow.
                result = true;

            }else{
                    result = true;
            }

        //ACTION_UP
        }else if(me.getAction() == MotionEvent.ACTION_UP){

                // ACTION_UP does not check the drawing-area bounds, so px and py may be negative
                // or beyond DISP_SIZE here.
                switch (gameMode)
                {
                    case 4:

                        // In menu mode 30 both flick methods receive the start and end x; which
                        // direction applies, if any, is decided inside them.
                        if (getMenuMode() == 30)
                        {
                            // 右フリック
                            ViewDlCharaChoice.flickRight(dpx, px);

                            // 左フリック
                            ViewDlCharaChoice.flickLeft(dpx, px);
                        }

                        break;
                    case 5:

                        // While history is open, the release goes only to the history screen. This
                        // break also skips the hist_animesion_px reset below.
                        if(ApiMenuData.history_flag){
                            ApiTraceLog.LogD("gra Px = " + px + " Py = " + py);

                            // 回想画面のタッチ処理
                            ViewDlOptHistory.contolHistoryClick(gra, px, py);
                            break;
                        }
                        if (ViewGame.isGameStatus(ApiScriptGameData.GAME_SELECT_BIT) && ApiScriptGameData.is_play_flag &&
                                ApiScriptGameData.noSelect && !onFlickSelectFlag){

                            // Pitch between stacked choice rows is the image height plus the gap.
                            // At most three rows are visible, so only three are hit tested even
                            // when more choices exist.
                            int selectHeight = ApiScriptGameData.select_bmp_y + ApiScriptGameData.select_yspace;
                            int selectCount = ApiScriptGameData.selectCount;

                            if(selectCount > 3)selectCount = 3;

                            // Only the first choice touched is recorded; while select_ok is not
                            // -1, later taps skip this loop.
                            if(ApiScriptGameData.select_ok == -1){
                                //選択肢タッチ範囲内か判定
                                for(int i = 0; i < selectCount; i++){
                                    // Hit box of visible row i, narrowed by 36 scaled units on
                                    // each side and by 3 at top and bottom, so taps near a row's
                                    // edges do not register.
                                    if( ApiScriptGameData.select_xpos + (int)(gra.dSizeX * 36) <= px && px <=
                                            ApiScriptGameData.select_xpos + ApiScriptGameData.select_bmp_x - (int)(gra.dSizeX * 36) &&
                                            ApiScriptGameData.select_ypos + (selectHeight * i) + (int)(gra.dSizeY * 3) <= py && py <=
                                                ApiScriptGameData.select_ypos + ApiScriptGameData.select_bmp_y + (selectHeight * i) - (int)(gra.dSizeY * 3)){
                                        // Maps the visible row to a choice index: with selectCount
                                        // 5 and selectViewIdx 2, a tap on row i=1 gives 3. The
                                        // modulo keeps the result in 0..selectCount-1.
                                        ApiScriptGameData.select_ok = ApiScriptGameData.selectViewIdx + i;
                                        ApiScriptGameData.select_ok = ApiScriptGameData.select_ok % ApiScriptGameData.selectCount;

                                        ApiScriptGameData.selectedIndex = ApiScriptGameData.select_ok;

                                        // The press is handled by getKey on the drawing thread,
                                        // which commits select_ok through decideSelectStr.
                                        key[KEY_SELECT] = KEY_PUSH;

                                        ApiMediaMgr.startSoundEffect("se_03.ogg");

                                        ApiTraceLog.LogV("【SELECT NO】 select_ok = " + ApiScriptGameData.select_ok);
                                    }
                                }
                            }

                            // 上下矢印のタッチ
                            if( ApiScriptGameData.updown_allow_xpos - (int)(gra.dSizeX * 3) <= px
                                    && px <= ApiScriptGameData.updown_allow_xpos + ApiScriptGameData.updown_allow_bmp_x + (int)(gra.dSizeX * 3)){

                                //↑
                                if(ApiScriptGameData.up_allow_ypos - (int)(gra.dSizeY * 3) <= py
                                        && py <= ApiScriptGameData.up_allow_ypos + ApiScriptGameData.updown_allow_bmp_y + (int)(gra.dSizeY * 3)){
                                    // Up arrow moves the visible window back by one choice, never
                                    // below index 0.
                                    if(ApiScriptGameData.selectViewIdx > 0) ApiScriptGameData.selectViewIdx--;
                                }

                                //↓
                                if( ApiScriptGameData.down_allow_ypos - (int)(gra.dSizeY * 3) <= py
                                        && py <= ApiScriptGameData.down_allow_ypos + ApiScriptGameData.updown_allow_bmp_y + (int)(gra.dSizeY * 3)){
                                    // Down arrow stops at selectCount-3 so all three visible rows
                                    // stay in range; with 5 choices the window can start at 0, 1
                                    // or 2.
                                    if(ApiScriptGameData.selectViewIdx < (ApiScriptGameData.selectCount - 3)) ApiScriptGameData.selectViewIdx++;
                                }
                            }
                        }

                        // Reset on every mode-5 release not taken by the history branch.
                        ApiMenuData.hist_animesion_px = 0;
                        break;
                    default:
                        break;
                }
                result = true;
        }else{
            result = true;
        }

        return result;
    }

    /**
     * Only records the new size; nothing is redrawn or reallocated here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ApiTraceLog.LogD("surfaceChanged");
        this.width = width;
        this.height = height;
    }

    /**
     * The surface now exists, so drawing can begin. The layout manager receives the holder,
     * missing helpers are created and a new drawing thread starts. key_double_flag and
     * btn_double_flag are set true after that.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ApiTraceLog.LogD("surfaceCreated");
        this.width = this.getWidth();
        this.height = this.getHeight();
        ApiDispLayoutMgr.surfaceCreated(holder);
        startThread();

        ApiMenuData.key_double_flag = true;
        ApiMenuData.btn_double_flag = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void onClick(View v) {}

    /**
     * Drawing loop on its own thread: each pass locks the surface, runs the branch for gameMode,
     * then unlocks. Only mode 5 paces itself, so other modes run passes back to back. Branches
     * that switch modes call setNextGameMode, which takes effect on the next pass.
     */
    @Override
    public void run() {

        try{
            while(thread){
                gra.lock();

                switch(gameMode){
                    // Video screen: init and draw both run on every pass while this mode holds.
                    case 17:
                        ViewDlVideoView.init(gra);
                        ViewDlVideoView.draw(gra);
                        break;
                    case 1:
                        logoViewObj.draw(gra);
                        break;
                    // Mode 2 only forwards to mode 6.
                    case 2:
                        setNextGameMode(6);
                        break;
                    case 6:
                        // ViewGameProgress is created and executed on the UI thread through the
                        // handler, with the story type id, game name, app name and "0" as its
                        // string arguments.
                        ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ApiPackageMgr.getMainView().gameProgressObj = new ViewGameProgress();
                                ApiPackageMgr.getMainView().gameProgressObj.execute(new String[]{
                                        String.valueOf(ApiGameData.gstory_type_id),
                                        ApiGameData.game_name,
                                        ApiGameData.app_name,
                                        String.valueOf(0)});
                            }
                        });
                        // Switching to mode 7 right after posting keeps the task from being posted
                        // again on the next pass; mode 7 only clears the screen to black.
                        ApiPackageMgr.getMainView().setNextGameMode(7);
                        break;
                    case 7:
                        gra.setColor(Color.BLACK);
                        gra.clrea();
                        break;
                    case 13:
                        // Login flow: each menuMode from 0 to 12 maps to one ViewDlLogin step,
                        // called on every pass while menuMode holds that value; other values only
                        // log.
                        switch(getMenuMode()){
                            case 0:
                                ViewDlLogin.getFirstStart();
                                break;
                            case 1:
                                ViewDlLogin.confirmPushInfoDialog();
                                break;
                            case 2:
                                ViewDlLogin.confirmBrowserOKDialog();
                                break;
                            case 3:
                                ViewDlLogin.isIDPASSRegisted();
                                break;
                            case 4:
                                ViewDlLogin.isDownloaded();
                                break;
                            case 5:
                                ViewDlLogin.dataDLDialog();
                                break;
                            case 6:
                                ViewDlLogin.IDPASSRegistWeb();
                                break;
                            case 7:
                                ViewDlLogin.isDlAccept();
                                break;
                            case 8:
                                ViewDlLogin.isCache();
                                break;
                            case 9:
                                ViewDlLogin.LoginWeb();
                                break;
                            case 10:
                                ViewDlLogin.restartDialog();
                                break;
                            case 11:
                                ViewDlLogin.dataDL();
                                break;
                            case 12:
                                ViewDlLogin.forceUpdateCheck();
                                break;
                            default:
                                ApiTraceLog.LogD("LOGIN ERROR");
                                break;
                        }
                        break;
                    case 9:
                        // billingFlg makes appBilling start only once, even though this branch
                        // runs on every pass.
                        if(!AppKoiGame.billingFlg){
                            AppKoiGame.billingFlg = true;
                            akg.appBilling();
                        }
                        break;
                    // Modes 10 and 14 call launchNativeBrowser on every pass while they hold.
                    case 10:
                        akg.launchNativeBrowser();
                        break;
                    case 11:
                        akg.launchWebViewBrowser();
                        // After the in-app browser is launched, the mode drops to 7, so the next
                        // pass does not launch it again.
                        ApiPackageMgr.getMainView().setNextGameMode(7);
                        break;
                    case 14:
                        akg.launchNativeBrowser();
                        break;
                    case 15:
                        // Exit mode: stops the loop, releases the graphics helper, finishes the
                        // activity and kills the process.
                        thread = false;
                        gra.kill();
                        gra.killThread();
                        akg.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        ApiTraceLog.LogD("Application Error finish");
                        break;
                    case 12:
                        // Scenario loading screen draws the bar at 30 before the work and at 90
                        // after it. When not resuming mid-scenario, the play-limit check is called
                        // and this branch leaves the mode unchanged. When resuming, the scenario
                        // and history are loaded and play starts in mode 5.
                        ViewProgressBar.drawProg(gra, 30, true);
                        if(!ApiGameData.scenario_mid_flag){
                            ApiCheckPlayLimit.getDlisPlayLimitCheck(ApiGameData.app_name, 3003);
                            ApiTraceLog.LogV("MainViewでプレイ制限かけたよ");
                            ApiTraceLog.LogV("MainViewでかかってないよ");
                        }else{
                            ApiTraceLog.LogV("シナリオ途中だよ");
                            ScriptConvertGameData.preparePlayGameScenario();
                            ViewDlOptHistory.loadHistory();// 回想データロード
                            ApiPackageMgr.getMainView().setNextGameMode(5);
                        }
                        ViewProgressBar.drawProg(gra, 90, true);
                        break;
                    case 4:
                        // Menu mode clears to black on each pass, stops the game BGM and starts
                        // the menu BGM.
                        gra.setColor(Color.BLACK);
                        gra.clrea();
                        ApiMediaMgr.stopSoundBgm();
                        ApiMediaMgr.startMenuModeBGM("bgm01.mp3");
                        // The menu screens below are separate if tests on menuMode, not an else
                        // chain. Each screen's init runs only while ApiMenuData.is_menu_flag is
                        // true, and its draw, where present, runs on every pass.
                        if(getMenuMode() == 31){
                            if(ApiMenuData.is_menu_flag) ViewDlMenuSignUpName.init(gra);
                            ViewDlMenuSignUpName.draw(gra);
                        }
                        if(getMenuMode() == 0){
                            if(ApiMenuData.is_menu_flag) ViewDlTitle.init(gra);
                            ViewDlTitle.draw(gra);
                        }
                        // The banner and update notice are checked on every menu pass, whatever
                        // menuMode is. They need update info on, no tutorial, the notice not yet
                        // shown, title init finished, and either no banner shown yet or the banner
                        // closed. The banner goes first and clears isDispPopUpFlag, so a later
                        // pass falls through to the update notice.
                        if(ApiGameData.updateInformationFlag == 1 && ApiGameData.tutorialFlg == 0 && (!ApiGameData.showedUpdateInfo) && ViewDlTitle.endInitFlag
                                && (!ApiGameData.showedPopUpBanner || ViewDlPopUp.popUpEndFlag)){
                            // ポップアップ
                            if(ViewDlTitle.isDispPopUpFlag){
                                ApiGameData.showedPopUpBanner = true;
                                ViewDlTitle.isDispPopUpFlag = false;

                                ViewDlPopUp.init(gra);
                                ViewDlPopUp.draw(gra);
                            }
                            // アップデート通知
                            else{
                                // Any existing internal web view is destroyed before a new one is
                                // set up. showedUpdateInfo is set together with that init, so the
                                // enclosing condition fails on later passes.
                                ApiMenuData.initFlg = false;
                                if(ApiMenuData.is_menu_flag){
                                    if(ViewDlInternalWebView.internalWebView != null) ViewDlInternalWebView.destroy();
                                    ApiGameData.showedUpdateInfo = true;
                                    ViewDlInternalWebView.init(gra);
                                }
                                ViewDlInternalWebView.draw(gra);
                            }
                        }
                        if(getMenuMode() == 36){
                            if(ApiMenuData.is_menu_flag) ViewDlMenuHelp.init(gra);
                            ViewDlMenuHelp.draw(gra);
                        }
                        if(getMenuMode() == 37){
                            if(ApiMenuData.is_menu_flag) ViewDlMenuHelpFAQ.init(gra);
                            ViewDlMenuHelpFAQ.draw(gra);
                        }
                        if(getMenuMode() == 29){
                            if(ApiMenuData.is_menu_flag) ViewDlMenuStoryChoice.init(gra);
                            ViewDlMenuStoryChoice.draw(gra);
                        }
                        if(getMenuMode() == 39){
                            if(ApiMenuData.is_menu_flag) ViewDlMenuExtraStoryList.init(gra);
                            ViewDlMenuExtraStoryList.draw(gra);
                        }
                        if(getMenuMode() == 42){
                            if(ApiMenuData.is_menu_flag) ViewDlStoryIntroduction.init(gra);
                            ViewDlStoryIntroduction.draw(gra);
                        }

                        if(getMenuMode() == 41){
                            if(ApiMenuData.is_menu_flag) {
                                ViewDlSceneExtraWebView.init(gra);
                            }
                        }

                        if(getMenuMode() == 33){
                            if(ApiMenuData.is_menu_flag) ViewDlCharaProfile.init(gra);
                            ViewDlCharaProfile.draw(gra);
                        }
                        if(getMenuMode() == 5){
                            if(ApiMenuData.is_menu_flag) {
                            }
                        }
                        if(getMenuMode() == 30){
                            if(ApiMenuData.is_menu_flag) ViewDlCharaChoice.init(gra);
                            // Character choice is updated and drawn only when no progress dialog
                            // exists and initFlg is true.
                            if(AppKoiGame.progressDialog == null && ApiMenuData.initFlg){
                                ViewDlCharaChoice.update();
                                ViewDlCharaChoice.draw(gra);
                            }
                        }else if(getMenuMode() == 35){
                            if(ApiMenuData.is_menu_flag) ViewDlChapter.init(gra);
                        }
                        if(getMenuMode() == 7){
                            if(ApiMenuData.is_menu_flag){
                            }
                        }
                        if(getMenuMode() == 8){
                            if(ApiMenuData.is_menu_flag){
                            }
                        }
                        if(getMenuMode() == 9){
                            if(ApiMenuData.is_menu_flag){
                            }
                        }
                        if(getMenuMode() == 10){
                            if(ApiMenuData.is_menu_flag){
                            }
                        }
                        if(getMenuMode() == 11){
                            if(ApiMenuData.is_menu_flag){
                            }
                        }
                        if(getMenuMode() == 12){
                            if(ApiMenuData.is_menu_flag){
                            }
                        }
                        if(getMenuMode() == 13){
                            if(ApiMenuData.is_menu_flag){
                            }
                        }
                        if(getMenuMode() == 15){
                            if(ApiMenuData.is_menu_flag){
                                // Language type 1 selects the English variant; 0 and any other
                                // value use the default variant.
                                switch(define.LANGUAGE_TYPE){
                                    case 0:
                                        ViewDlMailInfoOnce.init(gra);
                                        break;
                                    case 1:
                                        ViewDlMailInfoOnceEn.init(gra);
                                        break;
                                    default:
                                        ViewDlMailInfoOnce.init(gra);
                                        break;
                                }
                            }

                        }
                        if(getMenuMode() == 16){
                            if(ApiMenuData.is_menu_flag){
                                // Same language rule as menu mode 15: type 1 selects English,
                                // every other value uses the default.
                                switch(define.LANGUAGE_TYPE){
                                    case 0:
                                        ViewDlMailInfo.init(gra);
                                        break;
                                    case 1:
                                        ViewDlMailInfoEn.init(gra);
                                        break;
                                    default:
                                        ViewDlMailInfo.init(gra);
                                        break;
                                }
                            }
                        }
                        if(getMenuMode() == 17){
                            if(ApiMenuData.is_menu_flag) {
                            }
                        }
                        if(getMenuMode() == 18){
                            if(ApiMenuData.is_menu_flag) {
                            }
                        }
                        if(getMenuMode() == 22){
                            if(ApiMenuData.is_menu_flag) {
                            }
                        }
                        if(getMenuMode() == 14){
                            if(ApiMenuData.is_menu_flag) ViewDlMenuSettings.init(gra);
                            ViewDlMenuSettings.draw(gra);
                        }
                        // 名前を入力
                        if(getMenuMode() == 32){
                            if(ApiMenuData.is_menu_flag) ViewDlChangePlayName.init(gra);
                            ViewDlChangePlayName.draw(gra);
                        }
                        if(getMenuMode() == 34){
                            if(ApiMenuData.is_menu_flag) {
                            }
                        }
                        break;
                    case 5:

                        // Game mode stops the menu BGM on every pass. The auto-advance block below
                        // runs only while no choice, menu or history overlay is up, and a nonzero
                        // noStopFlag forces auto/skip on.
                        ApiMediaMgr.stopMenuModeBGM();

                        //タイプライター処理
                        if(!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_SELECT_BIT | ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)){

                            //オート・スキップ動作
                            if(ApiGameData.noStopFlag != 0) ApiScriptGameData.auto_skip_flag = true;

                            // Auto/skip queues a press on every pass, so the script advances once
                            // per frame.
                            if(ApiScriptGameData.auto_skip_flag){
                                    ApiTraceLog.LogD("skip2");
                                    key[KEY_SELECT]= KEY_PUSH;
                            }else if(ApiGameData.ThrowTextFlg && (ApiGameData.op_msg_speed == 0 || ApiGameData.op_msg_speed == 1 || ApiGameData.op_msg_speed == 2) && ApiScriptGameData.is_play_flag){
                                // Timed advance for speeds 0 to 2: msg_next_time counts passes
                                // down to 0, then one press is queued and the counter is reloaded
                                // from MsgTime for the current speed. With a table value of 60 and
                                // more than 16 ms per pass, text advances about once a second or
                                // slower.
                                if(ApiGameData.msg_next_time > 0){
                                    ApiGameData.msg_next_time--;
                                    ApiTraceLog.LogD("ApiGameData.msg_next_time" + ApiGameData.msg_next_time);
                                }else if(ApiGameData.msg_next_time <= 0){
                                    key[KEY_SELECT]= KEY_PUSH;
                                    ApiGameData.msg_next_time = ApiGameData.MsgTime[ApiGameData.op_msg_speed];
                                }
                            }
                        }else{
                            //選択肢表示中は先頭の選択肢を自動で選ぶ
                            if(ViewGame.isGameStatus(ApiScriptGameData.GAME_SELECT_BIT) && ApiGameData.noStopFlag == 2){
                                // During a choice with noStopFlag 2, any pending press is dropped
                                // and the first choice is committed. This happens once, because
                                // noSelect is cleared before decideSelectStr.
                                key[KEY_SELECT]= KEY_NOPUSH;

                                if(ApiScriptGameData.noSelect){
                                    ApiScriptGameData.noSelect = false;
                                    ApiScriptGameData.selectedIndex = 0;
                                    ApiTraceLog.LogV("【SELECT Skip】 selectedIndex = " + ApiScriptGameData.selectedIndex);
                                    gameViewObj.decideSelectStr();
                                }
                            }
                        }

                        // Handles a press queued by onTouchEvent or by the auto-advance above in
                        // this same pass.
                        getKey();

                        // While playing, the game screen is redrawn on black with ViewDlGame over
                        // it, but only while game_main_menu is set. Otherwise a black band is
                        // filled and the in-game menu, settings or history is drawn; the first
                        // flag that is set wins.
                        if(ApiScriptGameData.is_play_flag){

                            //メインメニュー表示
                            if(ApiMenuData.game_main_menu){

                                if(ApiMenuData.is_menu_flag) ViewDlGame.init(gra);

                                gra.setColor(Color.BLACK);
                                gra.clrea();

                                // ゲーム画面の描画
                                gameViewObj.draw(gra);

                                ViewDlGame.draw(gra);
                            }
                        }else{
                            gra.setColor(Color.BLACK);
                            gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.BASE_DRAW_AREA_X, 960, 220);
                            boolean interruptFlag = ApiMenuData.interrupt_flag;

                            if(ApiMenuData.setting_flag){

                                if(ApiMenuData.is_menu_flag) ViewDlGameMenu.init(gra);

                                gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.BASE_DRAW_AREA_X, 960, 220);
                                ViewDlGameMenu.draw(gra);

                            }else if(ApiMenuData.menu_setting_flag){

                                if(ApiMenuData.is_menu_flag) ViewDlGameSettings.init(gra);

                                gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.BASE_DRAW_AREA_X, 960, 220);
                                ViewDlGameSettings.draw(gra);

                            }else if(ApiMenuData.history_flag){

                                gra.fillRop(0, (int)(gra.dSizeY * -200), ApiDispLayoutMgr.BASE_DRAW_AREA_X, 960, 220);
                                ViewDlOptHistory.drawHistory(gra);

                            }
                        }
                        // Busy-wait pacing spins until more than SLEEP ms have passed since
                        // in_time, then restarts the clock. A 5 ms pass spins about 12 ms more; a
                        // 20 ms pass does not wait. On the first pass in_time is 0, so there is no
                        // wait.
                        do{
                            out_time = System.currentTimeMillis();

                        }while(out_time - in_time <= SLEEP);

                        in_time = System.currentTimeMillis();
                        break;

                    case 0:
                        // Mode 0 delegates to actualTestObj, which startThread creates.
                        actualTestObj.changeActualTest();
                        break;
                    case 18:
                        ViewDlTitleScreen.init(gra);
                        ViewDlTitleScreen.draw(gra);
                        break;
                    case 19:
                        ApiMemoryCheck.remainingMemoryCheck();
                        break;
                    default:
                        break;
                    }

                gra.unlock();
                }
        }catch(Exception e){
            // Any Exception ends the loop: the flag is cleared and the stack is logged line by
            // line. The graphics helper is then released and the activity finished. Throwables
            // that are not Exceptions go to the default handler set in setThread.
            thread =false;

            StackTraceElement[] elements;
            elements = e.getStackTrace();

            int length = elements.length;
            for (int i = 0; i < length; i++) {
                ApiTraceLog.LogE("StackTrace = " + elements[i].toString());
            }

            ApiTraceLog.LogE("MainView Run Err = " + e.toString());
            gra.kill();
            gra.killThread();
            akg.finish();
            ApiTraceLog.LogD("MainView End");
        }
    }

    /**
     * Writes the shared static field; the parameter shadows it, hence the class-qualified write.
     * The drawing loop sees the new value on its next pass.
     */
    public void setNextGameMode(int gameMode){
        MainView.gameMode = gameMode;
    }

    /**
     * Static, so callers can get this layout id without a MainView instance.
     */
    public static int getRDlTop(){
         return R.layout.view_dl_snded_title;
    }

    /**
     * Creates each helper only when its field is null, so later surfaceCreated calls keep the
     * existing objects and their state. It then starts a new drawing thread. gameViewObj is built
     * with the current gra, which the constructor has already set.
     */
    public void startThread(){
        if(this.gameDataObj == null){
            this.gameDataObj = new ApiGameData();
        }

        if(this.logoViewObj == null){
            this.logoViewObj = new ViewDlLogo();
        }

        if(this.gameViewObj == null){
            this.gameViewObj = new ViewGame(gra);
        }

        if(this.actualTestObj == null){
            this.actualTestObj = new DebugChangeActualTest();
        }

        if(this.gameProgressObj == null){
            this.gameProgressObj = new ViewGameProgress();
        }

        if(this.ProgressBarObj == null){
            this.ProgressBarObj = new ViewProgressBar();
        }

        if(this.menuViewObj == null){
            this.menuViewObj = new ViewDlTitle();
        }
//      スレッド例外（アプリ内でエラー発生時にエラーダイアログを表示する）
        setThread();
    }

    /**
     * The thread runs the MainView registered with ApiPackageMgr, which need not be this instance.
     * The default uncaught-exception handler covers every thread without its own handler. It stops
     * both BGM tracks, logs the stack and posts akg.showDialog(0) to the UI thread.
     */
    private void setThread(){
        this.th = new Thread(ApiPackageMgr.getMainView());
        this.th.start();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        ApiMediaMgr.stopMenuModeBGM();
                        ApiMediaMgr.stopSoundBgm();
                        StackTraceElement[] elements = ex.getStackTrace();
                        for (int i=0,len=elements.length; i<len; i++) {
                            ApiTraceLog.LogE("StackTraceElement = " + elements[i].toString());
                        }

                        ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                akg.showDialog(0);

                            }
                        });
                    }
                });
    }

    static {
        // Runs once when the class is initialized, before the first MainView is constructed.
        ApiCommonViewDialoga.a();
    }

    public static boolean dialogFlg = false;
    public static boolean Loading_flag = false;
    public static boolean destroy = false;
    public static boolean double_flag = false;
}
