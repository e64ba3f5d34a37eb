/*
 * Shows a full-screen WebView for the URL stored by setUri, after tearing down the game's views
 * and making sure a carrier id is saved. Menu BGM follows ApiGameData.menuBGMFlag, which is read
 * from the launching intent and updated across the lifecycle callbacks. ExtWebViewClient shows a
 * progress dialog while pages load and routes each link to one of several targets: an image-save
 * prompt, a mail intent, uid capture, an external viewer, or an in-view load. The Back key walks
 * the WebView history and returns to AppKoiGame once no history is left. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS is registered in onCreate and unregistered in onDestroy.
 */
package com.renralia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.api.ApiBroadcastReceiver;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiSdCardMgr;
import com.renralia.define.define;
import com.renralia.dialog.ApiErrorDialog;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.R;

import java.util.regex.Pattern;

public class ViewWebSite extends Activity {
	
	/**
	 * Selects which page onCreate loads: TO_INDEX loads uri, TO_PLAY_CHECK builds a query URL.
	 */
	public static int to_website_id;
	public static final int TO_INDEX = 0;
	public static final int TO_PLAY_CHECK = 1;
	public static String uri;
	
	/**
	 * Static reference to the most recently created instance, returned by getWebSiteView and used
	 * as the WebView's context.
	 */
	private static ViewWebSite webSiteView;
	private static final String MENU_SELECT_RELOAD = "更新";
	private static final String MENU_SELECT_FINISH = "終了";
	private static final int RELOAD_MENU_ID = Menu.FIRST;
	private static final int CLOSE_MENU_ID = Menu.FIRST + 1;
	
	private Intent intent;
	private WebView webViewVol;
	private ProgressDialog progressDialog;
	/**
	 * Read from a string resource when the class initialises, so AppKoiGame must already be
	 * registered with ApiPackageMgr. It is matched as a plain prefix with startsWith, not as a
	 * regex.
	 */
	private static final String WEBVIEW_PERMIT_DOMAIN_LIST = ApiPackageMgr.getAppKoiGame().getString(R.string.contents_package);
	public static final String BROWSER_PERMIT_DOMAIN_LIST = "(http://" + define.CONTENTS_SUB_DOMAIN + "\\.mkt-mon.*)|(https://check.vendor.example/.*)";
	private static final String BGM_DATA = "bgm01.mp3";
	/**
	 * Links starting with this prefix have their old_uid value captured in
	 * shouldOverrideUrlLoading.
	 */
	private static final String URL_RE_REGISTRATION = define.URL_DOMAIN + "/cgi-bin/appli/user_transfer.cgi?transfer_uid=";
	//画像ダウンロード用のURL
	private static final String URL_DOWNLOAD_IMAGES = "(http://.*\\.mkt\\..*\\.com/src/android/img/download/.*)";
	public ApiBroadcastReceiver homeButtonReceive;
	  

	public static String getUri() {
		return uri;
	}
	public static ViewWebSite getWebSiteView() {
		return webSiteView;
	}
	public static void setUri(String newUri) {	uri = newUri;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		webSiteView = ViewWebSite.this;
		// The MUSIC_FLAG extra defaults to false, which keeps menu BGM off unless the caller asks
		// for it.
		ApiGameData.menuBGMFlag = this.getIntent().getBooleanExtra("MUSIC_FLAG", false);
		
		if(ApiGameData.menuBGMFlag){
			ApiMediaMgr.startMenuModeBGM(BGM_DATA);
			
		}
		
		Window window = getWindow();

        //ステータスバー非表示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //ハードウェアアクセラレーション有効
        if (Build.VERSION.SDK_INT > 10 ){
            // FLAG_HARDWARE_ACCELERATED exists only from API 11, hence the SDK check.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        
        // タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //プログレス
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// 画面常時点灯
        						
		// The window features above are requested before setContentView runs later in this method,
		// as Android requires.
		webViewVol = new WebView(webSiteView);
		
		// The cache is cleared and disabled, so every page is fetched again from the network.
		webViewVol.clearCache(true);
		webViewVol.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewVol.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // WebViewのスクロールバー設定
		webViewVol.getSettings().setJavaScriptEnabled(true);			  // JS有効設定
		webViewVol.getSettings().setPluginsEnabled(true);				  // プラグイン有効設定
		
		webViewVol.setWebViewClient(new ExtWebViewClient(this));
		to_website_id = TO_INDEX;
		
		if(to_website_id == TO_INDEX){
			// A running game is released; otherwise the main view's views and images are cleared.
			if(ApiScriptGameData.is_game_flag){
				ViewGame.relGame();
			}
			else{
				ApiPackageMgr.getMainView().gra.removeAllViews();
				ApiPackageMgr.getMainView().gra.removeAllImages();
			}
			
			// A failure to load or save the carrier id shows error dialog 1041, but the page still
			// loads.
			try{
			ApiPreferences.loadCarrierId();
			}catch(Exception e){
				e.printStackTrace();
				ApiErrorDialog.CreateDialog(1041);
			}
			// If the id is still 0 after loading, it is saved.
			if(ApiGameData.carrier_id == 0){
				try{
					ApiPreferences.saveCarrierId();
				}catch(Exception e){
					e.printStackTrace();
					ApiErrorDialog.CreateDialog(1041);
				}
			}
			// setUri must have been called before this activity starts.
			webViewVol.loadUrl(getUri());
		}
		else if(to_website_id == TO_PLAY_CHECK){
			ViewGame.relGame();
			String url = ApiDlConnectData.url_play_check_web + "suid" + "=" + ApiGameData.suid + "&" + "sc_id" + "="
			+ ApiGameData.subScriberId + "&" + "limit_type_id" + "=" + ApiGameData.play_check_type + "&" 
			+ "play_check_group_id" + "=" + ApiGameData.play_check_group_type + "&" 
			+ "genre_id" + "=" + ApiGameData.genre_id + "&" +  "wv_flag" + "=" + 1;
			
			webViewVol.loadUrl(url);
		}
		setContentView(webViewVol);
		
		// Paired with unregisterReceiver in onDestroy.
		homeButtonReceive = new ApiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeButtonReceive, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

		// These ids are matched in onMenuItemSelected.
		menu.add(0, RELOAD_MENU_ID, Menu.NONE, MENU_SELECT_RELOAD).setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, CLOSE_MENU_ID, Menu.NONE, MENU_SELECT_FINISH).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		return true;
	}
	
	@Override
	public void onDestroy() {
		// The clients are detached before destroy, so callbacks from pending loads no longer reach
		// ExtWebViewClient.
		if (webViewVol != null)
		{
			webViewVol.stopLoading();
			webViewVol.setWebChromeClient(null);
			webViewVol.setWebViewClient(null);
			webViewVol.destroy();
			webViewVol	=	null;
		}
		super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // FullScreen解除
        unregisterReceiver(homeButtonReceive);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		
	    if (keyCode == KeyEvent.KEYCODE_BACK) {	//  Returnキーが押されたら
	    	// Back steps through the WebView history first. With no history left, it clears
	    	// menuBGMFlag so onPause stops the music, then returns to AppKoiGame with CLEAR_TOP.
	    	// Other keys return false and are not consumed.
	    	if (webViewVol.canGoBack() == true) {  
	    		//  WebViewに戻るページ（履歴）があるか判定
	    		bRet = true;
	    		webViewVol.goBack();    //  戻るページを表示
	    	}
	    	else {
	    		ApiGameData.menuBGMFlag = false;
	    		//メイン画面へ
	    		Intent intent = new Intent(getApplicationContext(),AppKoiGame.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    		finish();
	    		bRet	=	true;
	    	}
	    }
	    return bRet;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId()) {
			case RELOAD_MENU_ID:
				webViewVol.reload();
			break;
			
			case CLOSE_MENU_ID:
				// Unlike Back, closing leaves menuBGMFlag unchanged.
				webViewVol.clearHistory();
				finish();
				break;
			default:
				result = super.onMenuItemSelected(featureId, item);
				break;
		}
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Music keeps playing while paused only when menuBGMFlag is set; otherwise menu BGM and
		// sound BGM both stop.
		if(ApiGameData.menuBGMFlag){
			ApiMediaMgr.startMenuModeBGM(BGM_DATA);
		}
		else{
			ApiMediaMgr.stopMenuModeBGM();
			ApiMediaMgr.stopSoundBgm();
		}
	}
	@Override
	public void onRestart(){
		super.onRestart();
		// Setting the flag on restart lets onResume start BGM again when no game is running.
		ApiGameData.menuBGMFlag = true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(ApiScriptGameData.is_game_flag == false && ApiGameData.menuBGMFlag){
			ApiMediaMgr.startMenuModeBGM(BGM_DATA);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
		// The dialog is dismissed so it is not left attached to a stopped activity.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

    private class ExtWebViewClient extends WebViewClient {
    	
        /**
         * Dismisses any dialog left over from an earlier client, since progressDialog belongs to
         * the outer activity.
         */
        public ExtWebViewClient(Context context) {
        	if(progressDialog != null) {
        		progressDialog.dismiss();
        		progressDialog = null;
        	}
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the dialog that onPageStarted opened.
            if(progressDialog != null) {
            	progressDialog.dismiss();
            	progressDialog = null;
            }
            if(ApiGameData.menuBGMFlag){
            	ApiMediaMgr.startMenuModeBGM(BGM_DATA);
            }
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(ApiGameData.menuBGMFlag){
            	ApiMediaMgr.startMenuModeBGM(BGM_DATA);		//  bgmを鳴らす
            }
            // A new dialog is created only when none exists, so chained loads share one dialog.
            if(progressDialog == null) {
	            progressDialog = new ProgressDialog(view.getContext());
	            progressDialog.setMessage(define.PROGRESS_WEB_MSG);
				if (progressDialog.isShowing() == false) {
					progressDialog.show();
				}
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String aUrl) {
        	// Returning true stops the WebView from loading aUrl itself; false lets it proceed.
        	boolean bRet = true;
        	
        	// Pattern.matches needs the whole URL to match. The prompt is posted to AppKoiGame's
        	// handler and built with AppKoiGame as its context.
        	if(Pattern.matches(URL_DOWNLOAD_IMAGES,aUrl))
        	{
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder adb = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
				        adb.setMessage(define.IMG_SAVE_TITLE);
				        adb.setPositiveButton(define.COMMON_YES, new foregroundClickListener(aUrl));
				        adb.setNegativeButton(define.COMMON_NO, new foregroundCancelClickListener());
				        adb.setCancelable(false);
				        ApiPackageMgr.getAppKoiGame().alertDialog = adb.create();
				        // The token is borrowed from this activity's window, so a dialog built on
				        // AppKoiGame's context can appear over this activity.
				        ApiPackageMgr.getAppKoiGame().alertDialog.getWindow().getAttributes().token = getWindow().getAttributes().token;
				        ApiPackageMgr.getAppKoiGame().alertDialog.show();
					}
				});
        	}
        	else{
        		// mailto links open a send intent, then the current page reloads.
        		if(aUrl.startsWith("mailto:")){
        			Uri uri = Uri.parse(aUrl);
        			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        			ViewWebSite.this.startActivity(intent);
					webViewVol.reload();
					
        		}else{
        			if(aUrl.startsWith(URL_RE_REGISTRATION)){
        				// For example, "...?old_uid=abc&x=1" yields "abc". If old_uid= is absent,
        				// index [1] throws.
        				ApiGameData.account = aUrl.split("old_uid=")[1].split("&")[0];
        				ApiPreferences.saveAplUid();
        				bRet = false;
        			}
        			else{
        				// Prefix matches open in an external viewer with BGM kept on, and this
        				// activity finishes.
        				if(aUrl.startsWith(WEBVIEW_PERMIT_DOMAIN_LIST)){
        					ApiGameData.menuBGMFlag = true;
        					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
            				startActivity(intent);
            				finish();
        				}else{
        					// Every other URL stays in this WebView.
        					webViewVol.loadUrl(aUrl);
        					bRet = false;
        				}
        			}
        		}
        	}
        	return bRet;
        }

		/**
		 * Saves the image at aUrl to the SD card when Yes is pressed.
		 */
		class foregroundClickListener implements DialogInterface.OnClickListener{
			
			private String aUrl =  null;
			
			public foregroundClickListener(String aUrl){
				super();
				this.aUrl = aUrl;
			}
			public void onClick(DialogInterface dialog, int which) {
				ApiSdCardMgr.saveSdCardFromServer(aUrl);
			}
		}
		/**
		 * No only closes the dialog.
		 */
		class foregroundCancelClickListener implements DialogInterface.OnClickListener{
			public void onClick(DialogInterface dialog, int which) {
			}
		}
        
    }

}
