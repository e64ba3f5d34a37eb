/*
 * Runs the game as one full-screen Activity. onCreate fills shared static settings, builds a root
 * FrameLayout that holds MainView, and sizes FrameLayoutMain, an array of screen slots. Static
 * helpers then inflate or remove screen layouts in those slots, indexed by the int constants below
 * and taken from layoutRfiles or layoutRfiles_en according to define.LANGUAGE_TYPE. Lifecycle
 * callbacks stop and restart BGM, video and the MainView thread through static flags shared with
 * ApiGameData, ApiMenuData and MainView. The same class also handles push registration, a
 * mail-address link, the back key, billing and handing off to a browser.
 */
package com.renralia.g.tohik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.gcm.GCMRegistrar;
import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiBroadcastReceiver;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.billing.BillingMain;
import com.renralia.debug.DebugChangeActualTest;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.SelectableButton;
import com.renralia.view.ViewDlChapter;
import com.renralia.view.ViewDlMailInfo;
import com.renralia.view.ViewDlMailInfoEn;
import com.renralia.view.ViewDlMailInfoOnce;
import com.renralia.view.ViewDlMailInfoOnceEn;
import com.renralia.view.ViewDlPaymentChoice;
import com.renralia.view.ViewDlPopUp;
import com.renralia.view.ViewDlSceneExtraWebView;
import com.renralia.view.ViewDlVideoView;
import com.renralia.view.ViewWebSite;
import com.renralia.view.upload;

/**
 * アプリのメインActivityです。
 */
public class AppKoiGame extends Activity {
	
	/*
	 * ハンドラ
	 */
	public final Handler mHandler = new Handler();
	
	/**
	 * 表示するレイアウトIDを格納
	 * */
	public static final int view_dl_snded_title 				= 0;
	
	//ゲーム画面
	public static final int gamePlayMain						= 1;
	public static final int gameGameMenu				        = 2;
	public static final int gameGameSettings								= 3;
	public static final int gameGameMailInfoOnce					= 4;//views/view_dl_mail_info_once_
	public static final int gameGameMailInfo					= 5;
	
	//メニュー関連
	public static final int MENU_OPTION				= 6;
	
	public static final int debugScenarioSelect         = 7;
	public static final int debugScenarioSkip            = 8;
	
	//ﾒﾆｭｰ
	public static final int dlprogressbar					= 9;
	/**
	 * These constants index both layout arrays and FrameLayoutMain one to one. For example,
	 * setInflater(VIEW_VIDEO) fills slot 10 from the entry at index 10,
	 * R.layout.view_dl_viewvideo. view_dl_snded_title (0) is also the only dialog id that
	 * onCreateDialog handles.
	 */
	public static final int VIEW_VIDEO                     = 10;
	public static final int TITLE_SCREEN                   = 11;
	public static final int INTERNAL_WEB_VIEW = 12;
	public static final int STORY_CHOICE              = 13;
	public static final int MENU_CHARA_CHOICE_FLICK = 14;
	public static final int MENU_SIGN_UP_PLAY_NAME	= 15;
	public static final int MENU_CHANGE_PLAY_NAME_FIRST = 16;
	public static final int MENU_CHANGE_PLAY_NAME_SECOND = 17;
	public static final int MENU_CHANGE_PLAY_NAME_THIRD = 18;
	public static final int MENU_CHARA_PROFILE		 = 19;
	public static final int chapter                 = 20;
	public static final int MENU_HELP               = 21;
	public static final int FAQ						= 22;
	public static final int EXTRA_STORY_CHOICE = 23;
	public static final int EXTRA_STORY_LIST = 24;
	public static final int EXTRA_STORY_INTRODUCTION = 25;
	public static final int SCENE_EXTRA_WEBVIEW = 26;
	public static final int STORY_INTRODUCTION = 27;
	//アプデ時広告ダイアログ
	public static final int VIEW_DL_SNDED_POPUP = 28;
	
	/**
	 * dlap_uidの文字列を格納
	 * */
	public static final String dlap_uid = "dlap_uid=";
	
	/**
	 * view_idの文字列を格納
	 * */
	public static final String view_id = "view_id=";
	
	/*
	 * Layout R fileを格納
	 */
	public static final int[] layoutRfiles = {R.layout.view_dl_snded_title_bannersplit,
																			R.layout.view_dl_snded_game,
																			R.layout.view_dl_snded_game_menu,
																			R.layout.view_dl_snded_game_settings,
																			R.layout.view_dl_mail_info_once,
																			R.layout.view_dl_mail_info,
																			R.layout.view_dl_menu_setting,
																			R.layout.view_dl_snded_debug_scenario_select,
																			R.layout.view_dl_snded_debug_scenario_skip,
																			R.layout.view_dl_progressbar,
																			R.layout.view_dl_viewvideo,
																			R.layout.view_dl_snded_title_screen,
																			R.layout.internal_webview,
																			R.layout.view_dl_menu_story_choice,
																			R.layout.view_dl_menu_charachoice_flick,
																			R.layout.view_dl_sign_up_name,
																			R.layout.view_dl_change_name_first,
																			R.layout.view_dl_change_name_second,
																			R.layout.view_dl_change_name_third,
																			R.layout.view_dl_menu_chara_profile,
																			R.layout.view_dl_chapter,
																			R.layout.view_dl_menu_help,
																			R.layout.view_dl_menu_faq,
																			0,
																			R.layout.view_dl_menu_extra_story_list,
																			0,
																			R.layout.view_dl_scene_extra_webview,
																			R.layout.view_dl_story_introduction,
																			R.layout.view_dl_popup,
	};	
	
	/**
	 * This array holds the same 29 entries at the same indexes as layoutRfiles, with the English
	 * layouts; FrameLayoutMain is sized from whichever of the two arrays LANGUAGE_TYPE selects.
	 * Its 0 entries are at indexes 23 and 25.
	 */
	public static final int[] layoutRfiles_en = {R.layout.view_dl_snded_title_bannersplit,
																			R.layout.view_dl_snded_game,
																			R.layout.view_dl_snded_game_menu,
																			R.layout.view_dl_snded_game_settings,
																			R.layout.view_dl_mail_info_once_en,
																			R.layout.view_dl_mail_info_en,
																			R.layout.view_dl_menu_setting,
																			R.layout.view_dl_snded_debug_scenario_select,
																			R.layout.view_dl_snded_debug_scenario_skip,
																			R.layout.view_dl_progressbar,
																			R.layout.view_dl_viewvideo,
																			R.layout.view_dl_snded_title_screen,
																			R.layout.internal_webview,
																			R.layout.view_dl_menu_story_choice,
																			R.layout.view_dl_menu_charachoice_flick,
																			R.layout.view_dl_sign_up_name,
																			R.layout.view_dl_change_name_first,
																			R.layout.view_dl_change_name_second,
																			R.layout.view_dl_change_name_third,
																			R.layout.view_dl_menu_chara_profile,
																			R.layout.view_dl_chapter,
																			R.layout.view_dl_menu_help,
																			R.layout.view_dl_menu_faq,
																			0,
																			R.layout.view_dl_menu_extra_story_list,
																			0,
																			R.layout.view_dl_scene_extra_webview,
																			R.layout.view_dl_story_introduction,
																			R.layout.view_dl_popup,
	};

	/** フレームレイアウト */
	public static FrameLayout frameLayout;
	
	/** フレームレイアウト */
	public static FrameLayout frameLayoutBanner;
	 
	/** フレームレイアウト配列 */
	public static FrameLayout[] FrameLayoutMain;
	
	/**ダイアログ*/
	public AlertDialog alertDialog;
	
	/**
	 * Guards launchNativeBrowser so it starts only one browser intent. onCreate and onResume set
	 * it to true, and launchNativeBrowser clears it right after starting the intent.
	 */
	private static boolean isIntent;
	
	/**
	 * Set to null in onCreate; nothing in this class creates or shows it.
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * The single MainView made by setLayoutView and added as the first child of frameLayout.
	 * Layouts inflated later are added after it, so they draw on top.
	 */
	private static MainView mainViewObj;
	//banner
	public static FrameLayout banner_topObj = null;
	public static FrameLayout banner_saveObj = null;
	public static FrameLayout banner_saveCancelObj = null;
	public static FrameLayout progressBarObj = null;
	
	static {
		// Runs once when the class is loaded, before any instance or static helper of AppKoiGame
		// is used.
		ApiCommonViewDialoga.a();
	}
	//ホームボタンが押された場合音楽をとめる
	public ApiBroadcastReceiver homeButtonReceive;
	
	/**
	 * LayoutInflaterを保持
	 * */
	public static LayoutInflater inflater;
	
	  /** 参照渡し用 URIクラス */
	  public static Uri uri = null;
	  
	  /**
	   * 課金処理中フラグ(処理中 : true , それ以外 : false)
	   */
	  public static boolean billingFlg = false;
	  
	  /**
	   * ネイティブブラウザを閉じたかどうかのフラグ(閉じた : true , それ以外 : false)
	   */
	  public static boolean webviewFlag = false;
	
	/**
	 * Recursively strips images, drawables and listeners from a view tree so that detached screens
	 * do not keep bitmaps or callbacks alive. Only the first matching instanceof branch runs.
	 * ImageButton is tested before ImageView, so an ImageButton never reaches the plain ImageView
	 * branch. Every view gets its background cleared. A ViewGroup is then walked child by child.
	 */
	public static final void cleanupView(View v){
		if(v != null){
			if(v instanceof ImageButton){
				ApiTraceLog.LogD("解放1");
				ImageButton ib = ((ImageButton)v);
				ib.setImageDrawable(null);
				ib.setOnClickListener(null);
				ib.setOnTouchListener(null);
				ib.setImageBitmap(null);
			}else if(v instanceof ImageView){
				ApiTraceLog.LogD("解放2");
				ImageView iv = ((ImageView)v);
				iv.setImageDrawable(null);
				iv.setImageBitmap(null);
			}else if(v instanceof SeekBar){
				ApiTraceLog.LogD("解放3");
				SeekBar sb = ((SeekBar)v);
				sb.setProgressDrawable(null);
			}else if(v instanceof VideoView){
				ApiTraceLog.LogD("解放4");
				VideoView vv = ((VideoView)v);
				vv.clearFocus();
				vv.setVideoURI(null);
				vv.setOnCompletionListener(null);
				vv.setOnTouchListener(null);
				vv.setOnClickListener(null);
			}else if(v instanceof WebView){
				WebView wv = ((WebView)v);
				wv.setWebViewClient(null);
			}else if(v instanceof SelectableButton){
				ApiTraceLog.LogD("解放5");
				SelectableButton sb = ((SelectableButton)v);
				sb.setImageDrawable(null);
				sb.setExplanationText(null);
				sb.setNormalBmp(null);
				sb.setImageBitmap(null);
				sb.setOnClickListener(null);
				sb.setOnTouchListener(null);
				// The selected bitmap is replaced with whatever ApiCreateWiget.getExternalButton
				// returns for null, not simply set to null.
				sb.setSelectedBmp(ApiCreateWiget.getExternalButton(null));
			}
			v.setBackgroundDrawable(null);
			if(v instanceof ViewGroup){
				ApiTraceLog.LogD("解放4");
				ViewGroup vg = (ViewGroup) v;
				// The child count is read once before the loop. cleanupView only clears content
				// and never removes children, so the indexes stay valid.
				final int childCount = vg.getChildCount();
				for(int i=0; i < childCount; i++){
					cleanupView(vg.getChildAt(i));
				}
			}
			// Called for every visited view, including each child reached through recursion. A
			// tree of twenty views therefore requests garbage collection twenty times.
			System.gc();
		}
	}
	
  /**
   * Returns the static URI last parsed by setUri, or null if setUri has not run.
   * launchNativeBrowser opens this value.
   */
  public static Uri getUri() {
    return uri;
  }
  
	/**
	 * 現在のメニューモード以外でsetInflaterされている配列をすべてremoveします。
	 */
	public static void inflaterReset(){
		// Both layout arrays have 29 entries, so every branch of this switch yields 29. The switch
		// only keeps the count tied to the array that matches the language.
		int layoutCount = 0;
		switch (define.LANGUAGE_TYPE) {
		case 0:
			layoutCount = layoutRfiles.length;
			break;
		case 1:
			layoutCount = layoutRfiles_en.length;
			break;
		default:
			layoutCount = layoutRfiles.length;
			break;
		}
		for(int j = 0; j < layoutCount; j++){
			// The slot whose index equals the current menu mode is kept. For example, with menu
			// mode 13 every other filled slot is hidden, detached and set to null. Unlike
			// removeAllInflater, this method does not call cleanupView on the removed views.
			if(j != MainView.getMenuMode()){
				
				ApiTraceLog.LogV("i=" + j);
				
				if(FrameLayoutMain[j] != null){
					FrameLayoutMain[j].setVisibility(ApiCommonViewDialoga.a);
					frameLayout.removeView(FrameLayoutMain[j]);
					FrameLayoutMain[j] = null;
					ApiTraceLog.LogV("いんふれーた実行＠"+j);
				}
			}
		}
	}
	
	/*
	 * インデックス4以降でsetInflaterされている配列をすべてremoveします。
	 */
	public static void removeAllInflater(){
		int layoutCount = 0;
		switch (define.LANGUAGE_TYPE) {
		case 0:
			layoutCount = layoutRfiles.length;
			break;
		case 1:
			layoutCount = layoutRfiles_en.length;
			break;
		default:
			layoutCount = layoutRfiles.length;
			break;
		}
			// Starts at 4, so slots 0 to 3 (title, game, game menu, game settings) survive this
			// reset, and only slots 4 to 28 are cleared.
			for(int j = 4; j < layoutCount; j++){
					if(FrameLayoutMain[j] != null){
						FrameLayoutMain[j].setVisibility(ApiCommonViewDialoga.a);
						// This strips drawables and listeners from the removed slot's views only.
						cleanupView(FrameLayoutMain[j]);
						frameLayout.removeView(FrameLayoutMain[j]);
						// Nulling the slot lets setInflater and the null checks here treat the
						// screen as absent the next time around.
						FrameLayoutMain[j] = null;
						ApiTraceLog.LogV("リムーブインフレータ＠" + MainView.getMenuMode());
					}
				}
		// Requested once after all slots are handled, on top of the calls made inside cleanupView.
		System.gc();
	}
	
	/**
	 * reMode must name a slot that setInflater has filled, because the slot is used here without a
	 * null check. The view is detached but not passed through cleanupView.
	 */
	public static void removeInflater(int reMode){
		FrameLayoutMain[reMode].setVisibility(ApiCommonViewDialoga.a);
		frameLayout.removeView(FrameLayoutMain[reMode]);
		FrameLayoutMain[reMode] = null;
		
		System.gc();
		
		ApiTraceLog.LogV("リムーブインフレータ＠" + MainView.getMenuMode());
		ApiTraceLog.LogV("リムーブインフレータ＠" + reMode);
	}
	
	/**
	 * Inflates the layout at index setMode with no parent and appends it to frameLayout above
	 * MainView and any earlier slots. setLayoutView must have created frameLayout and onCreate
	 * must have sized FrameLayoutMain before this runs. If the slot is already filled, call
	 * removeInflater first; otherwise the array loses its reference while the old view stays
	 * attached.
	 */
	public static void setInflater(int setMode){
		//フレームレイアウトの初期化
		switch (define.LANGUAGE_TYPE) {
		case 0:
			// The layout comes from the Activity registered with ApiActivityMgr, not from this
			// instance, so onCreate must call ApiActivityMgr.setActivity first.
			FrameLayoutMain[setMode] = (FrameLayout) LayoutInflater.from(ApiActivityMgr.getActivity()).inflate(ApiActivityMgr.getActivity().getResources().getLayout(layoutRfiles[setMode]), null);
			break;
		case 1:
			FrameLayoutMain[setMode] = (FrameLayout) LayoutInflater.from(ApiActivityMgr.getActivity()).inflate(ApiActivityMgr.getActivity().getResources().getLayout(layoutRfiles_en[setMode]), null);
			break;
		default:
			FrameLayoutMain[setMode] = (FrameLayout) LayoutInflater.from(ApiActivityMgr.getActivity()).inflate(ApiActivityMgr.getActivity().getResources().getLayout(layoutRfiles[setMode]), null);
			break;
		}
		
		// The view is made visible explicitly because the remove helpers hide views before
		// detaching them.
		frameLayout.addView(FrameLayoutMain[setMode]);
		FrameLayoutMain[setMode].setVisibility(View.VISIBLE);
		
		ApiTraceLog.LogV("セットインフレータ＠"+setMode);
	}

	/**
	 * Restores the same two ApiMenuData values that onCreate sets at startup.
	 */
	public static void resetInitdata(){
		//プロローグ・エピローグ終了後初期化
		ApiMenuData.initFlg = false;
		ApiMenuData.is_menu_flag = true;
	}
	
	/**
	 * Programの設定
	 * */
	private void setLayoutView() {
	//アプリケーション自身をパッケージマネージャへセットする。
		ApiPackageMgr.setAppKoiGame(this);
		
	//メインビュー作成	
		mainViewObj = new MainView(ApiPackageMgr.getAppKoiGame());
		
	//メインビューをパッケージマネージャへセットする。
		ApiPackageMgr.setMainView(mainViewObj);
		
		// Kept in a static field so other classes can inflate views. It comes from the application
		// context, not the Activity.
		inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	//フレームレイアウト初期化	
		frameLayout = new FrameLayout(ApiPackageMgr.getAppKoiGame());
	
		//メインビューセット
		frameLayout.addView(mainViewObj);
	
		//レイアウトビューセット。
		setContentView(frameLayout);
		// setContentView runs here. That is why onCreate has to make its requestWindowFeature
		// calls before it calls setLayoutView.
		ApiTraceLog.LogD("----out----");
	}
	
	/**
	 * Clears the notification when the app was opened from one, then reads the stored push
	 * registration ID into ApiGameData.push_token. The aKoiGame parameter is not read; every call
	 * uses this instance.
	 */
	private void setAndroidGCM(AppKoiGame aKoiGame)
	{
		//clear notification
		if (getIntent().getBooleanExtra("notification", false))
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Cancels the notification posted under the R.string.app_name ID, matching the
			// "notification" extra in the launch intent.
			notificationManager.cancel(R.string.app_name);
			ApiTraceLog.LogD("notification cleared");
		}
		//GCM start
		ApiTraceLog.LogD("GCMSTART");
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// The value is stored before the empty check. On a first launch push_token therefore holds
		// the empty string, because GCMRegistrar.register completes asynchronously.
		ApiGameData.push_token = regId;
		ApiTraceLog.LogD("regId:" + regId);
		if (regId.equals(""))
		{
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			ApiTraceLog.LogD("registered now");
		}
		else
		{
			ApiTraceLog.LogD("Already registered");
		}
		ApiTraceLog.LogD("GCMEND" + regId);
	}

	/**
	 * Inflates a layout resource with no parent, using this Activity's own inflater rather than
	 * the static one.
	 */
	public View getViewFromLayout(int viewId){
		return (getLayoutInflater()).inflate(viewId, null);
	}
	
	public View getWidgetFromLayout(View view, int id){
		return view.findViewById(id);
	}
	
  /**
   * 参照渡し用 URI型の変数を設定します。
   */
  public static void setUri(String s) 
  {
    // Uri.parse does not validate the string; a malformed value still produces a Uri object.
    uri = Uri.parse(s);
  }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		try {
	      // Loads and initializes AsyncTask on the UI thread during startup. A
	      // ClassNotFoundException is ignored, so startup continues either way.
	      Class.forName("android.os.AsyncTask");
	      // AsyncTaskを利用
	    } catch (ClassNotFoundException e) {
	      // AsyncTaskを利用しない
	    }
	    
		//アプリケーションコンテキストをセット。
		ApiActivityMgr.setContext(this.getApplicationContext());
		//アクティビティをセット。
		ApiActivityMgr.setActivity(this);
		
		//defineの初期化
		define.init( this );
		
		// FrameLayoutMain is sized after define.init, so it uses the LANGUAGE_TYPE set by init.
		// Any value other than 1 falls back to the Japanese array.
		switch (define.LANGUAGE_TYPE) {
		case 0:
			FrameLayoutMain = new FrameLayout[layoutRfiles.length];
			break;
		case 1:
			FrameLayoutMain = new FrameLayout[layoutRfiles_en.length];
			break;
		default:
			FrameLayoutMain = new FrameLayout[layoutRfiles.length];
			break;
		}
		
		ApiTraceLog.LogD("onCreate");
		
		//featuresを設定。
		//画面をフルスクリーン表示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView. setLayoutView, called further
        // down, is what calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Requestfeatures
        requestWindowFeature(Window.FEATURE_PROGRESS);
        //FLAG_KEEP_SCREEN_ON	スクリーンをON状態を保持
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //端末機種の取得
        ApiGameData.device = Build.MODEL;
        ApiTraceLog.LogV("DEVICE \t= ["+ApiGameData.device+"]");
      	
		ApiGameData.CONTENTS_NAME = getString(R.string.app_name);//コンテンツ名の設定
		define.CONTENTS_SUB_DOMAIN = getString(R.string.contents_sub_domain);//コンテンツワンバイワン配信で使用するサブドメイン
		define.CONTENTS_DOMAIN = getString(R.string.contents_domain);//コンテンツドメイン
		ApiGameData.CONTENTS_COLOR = getResources().getColor(R.color.contents_color);//コンテンツ色の設定
		ApiGameData.HISTORY_HEROINE_COLOR = getResources().getColor(R.color.history_heroine_color);//ヒストリーアクセントカラー
		ApiGameData.SCENARIO_NAME_PROLOGUE = getString(R.string.scenario_name_prologue);
		ApiGameData.SCENARIO_ID_PROLOGUE = getString(R.string.scenario_id_prologue);
		// Runs before setLayoutView and before the flag resets below. Push registration does not
		// depend on the view tree.
		setAndroidGCM(this);
		
		setLayoutView();

		progressDialog = null;
		
		ApiTraceLog.LogD("StartAppli From Home");
		// Loads the stored account before it is logged next to the value from upload.judgeuid().
		ApiPreferences.loadAplUid();
		ApiTraceLog.LogD(dlap_uid + ApiGameData.account);
		ApiTraceLog.LogD(dlap_uid + upload.judgeuid());
		//ここからアプリ起動時に初期化するもの。
		ApiMenuData.interrupt_flag = false;
		//インターラプト
		ApiMenuData.setting_flag = false;
		//セッティング
		ApiMenuData.history_flag = false;
		//ヒストリー
		ApiMenuData.key_double_flag = false;
		//キーイベントの連打OK
		ApiMenuData.btn_double_flag = false;
		//選択肢の連打OK
		ApiMenuData.initFlg = false;//プロローグ・エピローグ終了後初期化
		ApiMenuData.connectFlg = true;//コネクトフラグ true
		ApiMenuData.is_menu_flag = true;//メニューディバイドをtrueに。
		
		//設定の初期化
		ApiScriptGameData.is_game_flag = false;
		ApiScriptGameData.is_play_flag = false;
		ApiScriptGameData.auto_skip_flag = false;
		ApiScriptGameData.opt_visivle_flag = false;
		ApiScriptGameData.text_scroll_flag = false;
		ApiGameData.SoundFlg = true;

		//テスト用変数設定
		DebugChangeActualTest.isActualTestChoiced = -1;
	    
	    //アップデート情報ダイアログ表示済みフラグ
	    ApiGameData.showedUpdateInfo = false;
	    //アップデート中のバナー表示フラグ
	    ApiGameData.showedPopUpBanner = false;
	    //ポップアップ終了フラグ
	    ViewDlPopUp.popUpEndFlag = false;
	    //データの動作を有効にするかしないかの設定を行う。
		MainView.thread = true;
		//ブラウザ起動中か否かのフラグをOFF
		ApiMenuData.update_double_flag = false;
		
		// Re-arms launchNativeBrowser for this instance. The flag is static, so it may still be
		// false from an earlier instance that opened the browser.
		isIntent = true;
		//ゲームモードを初期値(0)にセットする。(MainViewの初期化を行う。)
		mainViewObj.setNextGameMode(0);

		//ホームボタンが押された場合音楽をストップする
		//ApiBroadcastReceiverのインスタンス作成
        homeButtonReceive = new ApiBroadcastReceiver();
		//BroadcastReceiverに登録するIntentFilterを作成
		IntentFilter filter = new IntentFilter();
        //IntentFilterにシステムイベント「ACTION_CLOSE_SYSTEM_DIALOGS」を追加（ホームボタン・長押しのホームボタンで起きるイベント）
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //作成したhomeButtonReceiverとfilterを登録する。
        registerReceiver(homeButtonReceive,filter);
        //メーラーからのチェック
        Intent intent = getIntent();
        String action = intent.getAction();
        // This local String hides the static uri field inside onCreate, so the static field is not
        // changed here.
        String uri = "";
        String mailAddress = "";
        if(action != null && Intent.ACTION_VIEW.equals(action)){
    		uri = intent.getData().toString();
    		if(uri.startsWith(ApiPackageMgr.getAppKoiGame().getString(R.string.contents_package))){
    			// replaceAll treats its first argument as a regular expression built from the
    			// package string plus "://".
    			mailAddress = uri.replaceAll(ApiPackageMgr.getAppKoiGame().getString(R.string.contents_package) + "://", "");
    		}
    		ApiTraceLog.LogD("uri = " + uri);
    		ApiTraceLog.LogD("Mail Address = " + mailAddress);
    		// A link whose address has no "@", or whose data does not start with the package
    		// string, leaves mailAddress empty or unchanged, and nothing is saved.
    		if(mailAddress.indexOf("@") != -1){
    			//メールアドレスとして保存
    			ApiPreferences.saveMailAddress(mailAddress);
    			//ポップアップ表示
    			showSavedMailAddPopUp("メールアドレス登録完了", mailAddress);
    		}
    	}
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		super.onTrackballEvent(event);
		ApiTraceLog.LogD("TrackBall");
		// Always returns true, so every trackball event is reported as handled after super runs.
		return true;
	}
	
	//イベントメソッド追加///////////////////////////
	@Override
	public void onStart() {
		super.onStart();
		ApiTraceLog.LogD("onStart");
	}
	@Override
	public void onRestart() {
		super.onRestart();
		ApiTraceLog.LogD("onRestart");
		// Lets onResume restart the menu BGM after the app returns from the background. The back
		// key clears this flag so music does not come back.
		ApiGameData.menuBGMFlag = true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//キーダウンイベント
		ApiTraceLog.LogD("onKeyDown");
		boolean flag = false;
		
		// The return value reports whether the key was consumed. super.onKeyDown is never called,
		// so returning false does not trigger the Activity's default back handling here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ApiTraceLog.LogV("event4");
			ApiTraceLog.LogD("MainView End");
			ApiGameData.menuBGMFlag = false;//音楽は再開されないようにする
			//メールバックボタン処理 まずは必要な場合だけ処理をしてみる
			if(MainView.getMenuMode() == 16){
				switch (define.LANGUAGE_TYPE) {
				case 0:
					if(ViewDlMailInfo.backButtonPressed()){
						//バックボタンをおせるようにする。
						finish();
						flag = true;
					}
					else{
						// This break only leaves the switch early; flag is left false, with the
						// same result as the break below.
						break;
					}
					break;
				case 1:
					if(ViewDlMailInfoEn.backButtonPressed()){
						//バックボタンをおせるようにする。
						finish();
						flag = true;
					}
					else{
						break;
					}
					break;
				default:
					if(ViewDlMailInfo.backButtonPressed()){
						//バックボタンをおせるようにする。
						finish();
						flag = true;
					}
					else{
						break;
					}
					break;
				}
				
			}else if(MainView.getMenuMode() == 15){
				switch (define.LANGUAGE_TYPE) {
				case 0:
					if(ViewDlMailInfoOnce.backButtonPressed()){
						//バックボタンをおせるようにする。
						finish();
						flag = true;
					}
					else{
						break;
					}
					break;
				case 1:
					if(ViewDlMailInfoOnceEn.backButtonPressed()){
						//バックボタンをおせるようにする。
						finish();
						flag = true;
					}
					else{
						break;
					}
					break;
				default:
					if(ViewDlMailInfoOnce.backButtonPressed()){
						//バックボタンをおせるようにする。
						finish();
						flag = true;
					}
					else{
						break;
					}
					break;
				}
			}else if(MainView.getMenuMode() == 35){//メニューチャプター画面でバックキーを利用するとき
				// On the chapter screen (mode 35) and the scene list (mode 41), the back key is
				// passed to that screen and the Activity stays open.
				flag = false;
				ViewDlChapter.backButtonPressed();
			}else if(MainView.getMenuMode() == 41){//シーン一覧画面
				flag = false;
				ViewDlSceneExtraWebView.backButtonPressed();
			}else{
				finish();
				flag = true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_POWER){
			//電源キー
			ApiTraceLog.LogV("event26");
			// The power key is marked as consumed and nothing else is done.
			flag = true;
		}
		return flag;
	}
	
	public void appBilling() {
		
    // 課金システムを起動する。
    ApiPreferences.saveReturnAfterBuyData(ApiGameData.gstory_type_id, ApiGameData.genre_id);
    Intent billingMainIntent = new Intent( getApplicationContext(), BillingMain.class );
    billingMainIntent.putExtra( "CHARA_ID", ViewDlPaymentChoice.getTicketIntroNumber() );
    billingMainIntent.putExtra( "DOMAIN",  define.URL_DOMAIN );
    billingMainIntent.putExtra( "DLAP_UID",  ApiGameData.account );
    // The lookup key is "<gstory_type_id>-<mainStoryOrAnother>"; for 3 and 1 it is "3-1".
    // JSONObject.opt returns null for a missing key, so M_ITEM is then null.
    billingMainIntent.putExtra("M_ITEM", (String) ApiGameData.paymentIdJsonObject.opt(String.format("%d-%d", ApiGameData.gstory_type_id, ApiGameData.mainStoryOrAnother)));
    // ITEM_ID joins AD_GGL_PARAM, the sub domain and the item id found under the same "type-story"
    // key.
    billingMainIntent.putExtra("ITEM_ID", (define.AD_GGL_PARAM + define.CONTENTS_SUB_DOMAIN + (String) ApiGameData.itemIdJsonObject.opt(String.format("%d-%d", ApiGameData.gstory_type_id, ApiGameData.mainStoryOrAnother))));
    startActivity( billingMainIntent );
}
	
	/**
	 * ネイティブブラウザへ遷移
	 */
	public void launchNativeBrowser()
	{
		// isIntent lets only one call start the browser. onResume sets it back to true if this
		// Activity resumes again.
		if(isIntent){
			ApiGameData.menuBGMFlag = false;//BGMストップ
			Intent i = new Intent(Intent.ACTION_VIEW, getUri());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
			webviewFlag = false;
			isIntent = false;
			
			System.gc();
			
			// The game Activity finishes after handing over to the external browser. BGM was
			// disabled first so onResume will not restart music.
			finish();
			
		}
	}
	
	/**
	 * Opens the in-app ViewWebSite screen instead of an external browser. menuBGMFlag is set to
	 * true and passed along as MUSIC_FLAG, and then this Activity finishes.
	 */
	public void launchWebViewBrowser()
	{
				
		ApiGameData.menuBGMFlag = true;//BGMon
		
		Intent webIntent = new Intent(getApplicationContext(), ViewWebSite.class);
		webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		webIntent.putExtra("MUSIC_FLAG", ApiGameData.menuBGMFlag);
		ApiTraceLog.LogD("ViewWebSite.getUri() is :" + ViewWebSite.getUri());
		startActivity(webIntent);
		
		System.gc();

		finish();

	}

	/**
	 * Starts AppKoiGame with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities stacked above an
	 * existing AppKoiGame in the task.
	 */
	public void onTop(){
		Intent intent = new Intent( getApplication(), AppKoiGame.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( intent );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		ApiTraceLog.LogD("onPause");
		
		// Game mode 17 is the video screen. Its VideoView is paused here and resumed in
		// onWindowFocusChanged.
		if (MainView.gameMode == 17) {

			ApiTraceLog.LogD("ムービーを一時停止");
			ViewDlVideoView.videoView.pause();
		}
		
		ApiMediaMgr.stopSoundBgm();
		//Game用音楽
		ApiGameData.SoundFlg = false;

		//ブラウザ起動中か否かのフラグをOFF
		ApiMenuData.update_double_flag = false;
		// MainView.thread is false while paused. onResume and onWindowFocusChanged set it back to
		// true.
		MainView.thread = false;//データの動作を有効にするかしないかの設定を行う。 OFFにした場合は、連打等が出来ないようにできる。
		//menu
		ApiMediaMgr.stopMenuModeBGM();
		//game
		ApiMediaMgr.stopSoundBgm();
	}
	@Override
	public void onResume() {
		super.onResume();
		ApiGameData.SoundFlg = true;
		
		webviewFlag = true;//from webview
		isIntent = true;

			// The menu BGM restarts only in game mode 4 with both menu flags set. A back key or a
			// native browser launch clears menuBGMFlag, which keeps the music off.
			if(MainView.gameMode == 4 && ApiMenuData.is_menu_flag && ApiGameData.menuBGMFlag){
				ApiMediaMgr.startMenuModeBGM("bgm01.mp3");
			}
			// The MainView thread is started again only when the flag was off and the thread is
			// missing or has ended. Otherwise just the flag is set.
			if(!MainView.thread && ( ApiPackageMgr.getMainView().th == null || !ApiPackageMgr.getMainView().th.isAlive())){
				MainView.thread = true;
				ApiPackageMgr.getMainView().startThread();
			}
			else {
				MainView.thread = true;
			}
		
		//強制アップデート
		if(ApiDlConnectData.url_appli_check_version != null){
			MainView.forceUpdate();
			
		}
		
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		ApiTraceLog.LogD("onUserLeaveHint");
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		ApiTraceLog.LogD("onStop");
		ApiMediaMgr.stopMenuModeBGM();
		ApiMediaMgr.stopSoundBgm();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		ApiTraceLog.LogD("onDestroy");
		
		ApiMediaMgr.stopSoundBgm();
		ApiMediaMgr.stopSoundBgm();
		ApiMediaMgr.stopMenuModeBGM();
		// Clears the window flags given by ApiCommonViewDialoga.B before the receiver and push
		// registrar are released.
		getWindow().clearFlags(ApiCommonViewDialoga.B);
		
    //receiver登録解除
    unregisterReceiver(homeButtonReceive);
    // Undoes the registerReceiver call from onCreate. Each create therefore needs exactly one
    // matching destroy.
    GCMRegistrar.onDestroy(this);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ApiTraceLog.LogD("onWindowFocusChanged");
		// Work is done only when focus is gained; losing focus is just logged. The video restart
		// checks for null, unlike the pause in onPause.
		if(hasFocus){	
			MainView.thread = true;
			
			if(ApiDlConnectData.url_appli_check_version != null){
				MainView.forceUpdate();
			}
			//ムービー再生再開
	        if(MainView.gameMode == 17 && ViewDlVideoView.videoView != null){
		          ApiTraceLog.LogD("オープニングムービー再生再開");
		          ViewDlVideoView.videoView.start();
		        }
		}
		
	}
	
	/**
	 * ダイアログ生成
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		ApiTraceLog.LogD("onCreateDialog");
		// Only id 0 (view_dl_snded_title) gets the unexpected-error message and a Yes button that
		// finishes the Activity. Any other id produces a non-cancelable dialog with no message or
		// buttons.
		super.onCreateDialog(id);
		/** ダイアログインスタンスを生成 */
		Dialog dialog = null;
		/** ダイアログ:AlertDialog生成用Builder */
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		/** 予期せぬエラーが発生したことを通知するダイアログ **/
		if( id == view_dl_snded_title )
		{
			alertDialogBuilder.setMessage(define.UNEXPECTED_ERROR);	
			/** 「はい」ボタン */	
			alertDialogBuilder.setPositiveButton(define.COMMON_YES, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();	
				}
			});
		}
		
		alertDialogBuilder.setCancelable(false);
		
		/** ダイアログ インスタンス */
		dialog = alertDialogBuilder.create();
		
		/** ダイアログ インスタンスの WindowManag に設定する LayoutParam オブジェクトに,既存のウィンドウのトークンをセット */
		dialog.getWindow().getAttributes().token =  getWindow().getAttributes().token;		
		
		return dialog;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		ApiTraceLog.LogD("onLowMemory");
	}

	/* (non-Javadoc)
	 * メールで完了用ポップアップ
	 */
    public void showSavedMailAddPopUp(String title, String mailAddress){
    	// Shows the saved address with a cancelable OK dialog. OK has an empty handler because
    	// AlertDialog already dismisses itself when a button is pressed.
    	AlertDialog.Builder  ad = new AlertDialog.Builder(this);
    	ad.setTitle(title);
    	ad.setMessage(mailAddress);
    	ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	ad.setCancelable(true);
    	ad.create().show();
    }
	
}
