/*
 * Shows the download chapter page in a WebView inflated into layout slot 20 and turns taps on its
 * links into screen changes. init posts the setup to the app handler, configures the WebView,
 * attaches a client that intercepts every link, and loads ApiDlConnectData.url_chapter filled with
 * the account, story state and purchase flags. Each handled link changes the menu or game mode and
 * then calls destroy, which releases the WebView, clears double_flag, removes slot 20 and resets
 * init data. ApiMenuData.initFlg and double_flag together keep at most one setup pending until
 * destroy or the mode check clears them.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiSdCardMgr;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import java.util.regex.Pattern;

/**
 * ダウンロードチャプターViewクラス
 *
 */
public class ViewDlChapter {
	
	/** 時刻取得に使うタイムゾーン */
	private static final String AREA_AND_PLACE = "Asia/Tokyo";
	
	/** 二重初期化防止フラグ */
	private static boolean double_flag = false;
	
	/** view id:チャプター画面 */
	private static final String ACTIVATE_CHAPTER_VIEW_ID = "view_id=65";
	
	/** scenario id分割用文字列 */
	private static final String SCENARIO_ID_SPILIT_WORD = "scenario_id=";
	
	/** view id:アカウント管理画面 */
	private static final String PERSONAL_INFO_VIEW_ID = "view_id=4";
	
	/** キャラクタ選択画面のview id */
	private static final String SELECT_CHARACTER_VIEW_ID = "view_id=67";
	
	/** m_gstory_type_id分割用文字列 */
	private static final String GSTORY_TYPE_ID_SPILIT_WORD = "m_gstory_type_id=";
	
	/** キャラクタ詳細画面のview id */
	private static final String CHARA_PROFILE_VIEW_ID = "view_id=68";
	
	/** ダウンロード画像URLのパターン */
	private static final String URL_DOWNLOAD_IMAGES = "(http://.*\\.ggl\\..*\\.com/common/img/download/ggl/.*)";

	 /** webView */
	 static WebView webView=null;

	/**
	 * init
	 * @param 
	 *            g 描画クラス
	 */
	public static void init(final ApiGraphics g) {
		// 画像の一括初期化
		if (!ApiMenuData.initFlg) {
			// Set before posting, so repeated calls skip this block while the setup runnable is
			// still queued.
			ApiMenuData.initFlg = true;
			// double_flag is cleared only by destroy or by the mode check inside the runnable, so
			// no second setup can be posted between those points.
			if(double_flag == false){
				double_flag = true;
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A frame of the game loop that began before the chapter was left runs init
						// again: hand the init back to the next screen.
						if (MainView.gameMode != 4 || MainView.getMenuMode() != 35) {
							// Clearing both the flag and the init data lets the next screen's own
							// init run as if this one had never started; no layout is inflated on
							// this path.
							double_flag = false;
							AppKoiGame.resetInitdata();
							return;
						}
						// Slot 20 must be inflated before the findViewById below; destroy removes
						// the same slot.
						AppKoiGame.setInflater(20);
						// inflaterからwebViewを取得
						webView = (WebView)AppKoiGame.FrameLayoutMain[
								20].findViewById(R.id.chapterWebView);
						// ScrollBarをコンテンツ内に重ねて表示する設定
						webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						// JavaScriptを実行可能にする
						webView.getSettings().setJavaScriptEnabled(true);
						// キャッシュを意図的にクリアする
						webView.clearCache(true);
						// キャッシュの保存を無効にする
						webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						// プラグインを有効にする
						webView.getSettings().setPluginsEnabled(true);
						// ApiCommonViewDialogaの初期化
						ApiCommonViewDialoga.a();
						// webViewのURLクリック時の処理実行
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								// Paired with removeIndicator in onPageFinished, so the indicator
								// shows for each page load, including those started by loadUrl in
								// this class.
								ViewDlIndicator.setIndicator();
							}
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                            	int menuMode;
								// アカウント管理画面を押した場合
								if (url.indexOf(PERSONAL_INFO_VIEW_ID) != -1) {
									menuMode = ApiCommonViewDialoga.r;	// 通信後の後片付けで使用するID
									ViewDlIndicator.setIndicator();
									MainView.setMenuMode(menuMode);
									destroy();
								// チャプター画面の場合
								} else if (url.indexOf(ACTIVATE_CHAPTER_VIEW_ID) != -1) {
									// Takes everything after the first "scenario_id=", e.g.
									// "...view_id=65&scenario_id=12" gives "12"; a URL without the
									// marker splits into one element, and indexing [1] throws.
									ApiGameData.app_name = url.split(SCENARIO_ID_SPILIT_WORD)[1];
									// A stored, non-empty mail address sends play straight to game
									// mode 6; otherwise only the menu mode changes. Both ways end
									// in destroy.
									if (ApiPreferences.loadMailAddress() != null
											&& ApiPreferences.loadMailAddress().length() > 0){
										ApiGameData.set_flag = 0;
										ApiPackageMgr.getMainView().setNextGameMode(6);
										destroy();
									} else {
										menuMode = ApiCommonViewDialoga.i;	// 通信後の後片付けで使用するID
										MainView.setMenuMode(menuMode);
										destroy();
									}
								// キャラクタ選択画面の場合
								} else if (url.indexOf(SELECT_CHARACTER_VIEW_ID) != -1) {
									menuMode = ApiCommonViewDialoga.l;	// 通信後の後片付けで使用するID
									MainView.setMenuMode(menuMode);
									ViewDlIndicator.setIndicator();
									destroy();
								// 別ストーリーでキャラクタクリック時
								} else if (url.indexOf(CHARA_PROFILE_VIEW_ID) != -1) {
									// The text after "m_gstory_type_id=" must be a plain integer,
									// e.g. "...&m_gstory_type_id=3" gives 3; any trailing
									// characters make parseInt throw NumberFormatException.
									ApiGameData.gstory_type_id = Integer.parseInt(
											url.split(GSTORY_TYPE_ID_SPILIT_WORD)[1]);
									menuMode = ApiCommonViewDialoga.r;	// 通信後の後片付けで使用するID
									MainView.setMenuMode(menuMode);
									ViewDlIndicator.setIndicator();
									destroy();
								} else if (Pattern.matches(URL_DOWNLOAD_IMAGES, url)) {
									// SDカードへの保存確認ポップアップを表示
									ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
										@Override
										public void run() {
											AlertDialog.Builder b = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
											b.setMessage(define.IMG_SAVE_TITLE);
											b.setPositiveButton(define.COMMON_YES,
													new AlertDialog.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															// SDカードに画像を保存
															ApiSdCardMgr.saveSdCardFromServer(url);
														}
											});
											b.setNegativeButton(define.COMMON_NO,
													new AlertDialog.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
														}
											});
											// Not cancelable, so the dialog closes only through
											// Yes, which saves the image from this URL, or No,
											// which does nothing.
											b.setCancelable(false);
											ApiPackageMgr.getAppKoiGame().alertDialog = b.create();
											ApiPackageMgr.getAppKoiGame().alertDialog.show();
										}
									});
								} else {
									// Links matching no marker are loaded into the same WebView by
									// hand, because returning true stops the WebView from
									// following any link itself.
									webView.loadUrl(url);
								}
								return true;
							}
							@Override
							public void onPageFinished(WebView view, String url) {
								ViewDlIndicator.removeIndicator();
							}
						});
						// JavaScriptを実行可能にする
						webView.getSettings().setJavaScriptEnabled(true);
						// html通信
						String gstory_type_id = "";
						// The four stored flags (kinds 1 to 4) for the current
						// ApiGameData.gstory_type_id are each sent as 1 or 0.
						int mainStory_open = ((ApiPreferences.loadStoryBuyData(
								ApiGameData.gstory_type_id,
								1))? 1 : 0);
						int mainStory_buy = ((ApiPreferences.loadStoryBuyData(
								ApiGameData.gstory_type_id,
								2))? 1 : 0);
						int sideStory_open = ((ApiPreferences.loadStoryBuyData(
								ApiGameData.gstory_type_id,
								3))? 1 : 0);
						int sideStory_buy = ((ApiPreferences.loadStoryBuyData(
								ApiGameData.gstory_type_id,
								4))? 1 : 0);
						
						/** 日本時間の取得 */
						Time t = new Time(AREA_AND_PLACE);
						t.setToNow();
						// The local named gstory_type_id holds the Tokyo time as HHmmss, e.g.
						// 9:05:07 becomes "090507"; it is the last format argument and is separate
						// from ApiGameData.gstory_type_id.
						gstory_type_id = String.format("%02d%02d%02d", t.hour, t.minute, t.second);
						
						// Argument order must match the placeholders in
						// ApiDlConnectData.url_chapter.
						String send = String.format(ApiDlConnectData.url_chapter, 
								ApiGameData.account,
								ApiGameData.gstory_type_id,
								ApiGameData.startrec,
								ApiGameData.mainStoryOrAnother,
								mainStory_open,
								mainStory_buy,
								sideStory_open,
								sideStory_buy,
								gstory_type_id);
						webView.loadUrl(send);
					}
				});
			}
		}
	}
	
	/**
	 * draw
	 * @param g 描画クラス
	 */
	public static void draw(ApiGraphics g) {
	}
	
	/**
	 * backButtonPressed
	 */
	public static void backButtonPressed() {
		// Leaves through the same steps as the account link: indicator on, menu mode from
		// ApiCommonViewDialoga.r, then destroy.
		ViewDlIndicator.setIndicator();
		MainView.setMenuMode(ApiCommonViewDialoga.r);
		destroy();
	}

	/**
	 * destroy
	 */
	public static void destroy() {
		// webViewの開放
		if (webView != null) {
			// Loading is stopped and both clients detached before destroy, so no callback from
			// this class runs on the released view.
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
		// Cleared even when webView is already null, so a later init can post a fresh setup.
		double_flag = false;
		// inflaterの削除
		AppKoiGame.removeInflater(20);
		// 変数の初期化
		AppKoiGame.resetInitdata();
	}	
}
