/*
 * Shows a scene-extra web page in a WebView inflated into layout slot 26 and decides where each
 * tapped link goes. init does its work once per ApiMenuData.initFlg cycle: it posts the view setup
 * to the app's handler, then loads a URL built from the account and the story type. Every
 * navigation passes through the WebViewClient, which returns to the menu, offers to save an image,
 * or loads the page in place. destroy and backButtonPressed tear the view down, clear the setup
 * guard and remove slot 26.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiSdCardMgr;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import java.util.regex.Pattern;

public class ViewDlSceneExtraWebView {
	static WebView webView = null;
	/**
	 * Set once a setup has been posted and cleared only by destroy, so a second init cannot build
	 * a second WebView over the first.
	 */
	private static boolean double_flag = false;
	// 画像DLで使う正規表現
	private static final String URL_DOWNLOAD_IMAGES = "(http://.*\\.ggl\\..*\\.com/common/img/download/ggl/.*)";

	public static void draw(ApiGraphics g) { }
	public static void init(ApiGraphics g) { 
		// The body runs only while initFlg is false and sets it true first, so repeated init calls
		// do nothing until the flag is cleared again.
		if (ApiMenuData.initFlg == false) {
			ApiMenuData.initFlg = true;
			// 二重処理ガード
			if (double_flag)
				return;
			double_flag = true;
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					AppKoiGame.setInflater(26);
					webView = (WebView) AppKoiGame.FrameLayoutMain[26]
							.findViewById(R.id.csene_extra_webview);
					webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
					webView.getSettings().setJavaScriptEnabled(true);
					// Clearing the cache and using LOAD_NO_CACHE makes each visit fetch the page
					// fresh from the server.
					webView.clearCache(true);
					webView.getSettings().setCacheMode(
							WebSettings.LOAD_NO_CACHE);
					// プラグイン使用可能にする
					webView.getSettings().setPluginsEnabled(true);
					ApiCommonViewDialoga.a();
					webView.setWebViewClient(new WebViewClient() {
						// Because this returns true, the WebView never follows a link by itself
						// and one of the three branches handles each URL. A URL containing
						// "view_id=69" anywhere, including inside a query string, takes the menu
						// branch before the image pattern is tested.
						public boolean shouldOverrideUrlLoading(
								WebView view, String url) {
							// 遷移の処理
							if(url.indexOf("view_id=69") != -1){
								// TOPに戻るで指定URLが来た場合はメニューに戻る
								ViewDlIndicator.setIndicator();
								MainView.setMenuMode(ApiCommonViewDialoga.o);
								ViewDlSceneExtraWebView.destroy();
							}else if(Pattern.matches(URL_DOWNLOAD_IMAGES, url)){
								// 画像取得処理のURL時はアラートダイアログで保存確認 
								ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
									public void run(){
										// The dialog is built inside a posted runnable rather than
										// directly in the callback.
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
										alertDialog.setMessage(define.IMG_SAVE_TITLE);
										alertDialog.setPositiveButton(define.COMMON_YES,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Saves the same URL that was intercepted; choosing
													// No only closes the dialog.
													ApiSdCardMgr.saveSdCardFromServer(url);
									       		}
									        });
										alertDialog.setNegativeButton(define.COMMON_NO,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
										        }
										    });
										// Not cancelable, so the dialog closes only through Yes or
										// No.
										alertDialog.setCancelable(false);
										ApiPackageMgr.getAppKoiGame().alertDialog = alertDialog.create();
						 				ApiPackageMgr.getAppKoiGame().alertDialog.show();
						 			}
								});
							}else 
								webView.loadUrl(url);
		
							return true;
						}
		
						// Started and finished callbacks pair up, so the indicator shows for the
						// whole of each page load.
						public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
							ViewDlIndicator.setIndicator(); // インジケータ表示
						}
		
						public void onPageFinished(WebView view, String url) {
							ViewDlIndicator.removeIndicator(); // インジケータ解除
						}
					});
					webView.getSettings().setJavaScriptEnabled(true);
		
					// アカウントとストーリー種別から URL を構築する
					String url = String.format(ApiDlConnectData.url_scene_extra, ApiGameData.account, ApiGameData.gstory_type_id);
		
					// The format string takes the account first and the story type second.
					webView.loadUrl(url);

				}
			});
		}
	}
	public static void destroy() {
		if (webView != null) {
			// Loading is stopped and both clients are detached before destroy, so no callback
			// reaches a destroyed view.
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
		// Reset even when webView was already null, so the next init can set up again.
		double_flag = false;

		AppKoiGame.removeInflater(26);
		AppKoiGame.resetInitdata();		
	}
	/**
	 * Same sequence as the "view_id=69" link: show the indicator, switch menu mode, then tear
	 * down.
	 */
	public static void backButtonPressed() {
		ViewDlIndicator.setIndicator();
		MainView.setMenuMode(ApiCommonViewDialoga.o);
		destroy();

	}

}
