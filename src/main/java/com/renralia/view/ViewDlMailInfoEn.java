/*
 * Shows a form for registering a mail address with a server, plus a panel that loads a
 * personal-information web page in a WebView. init posts a one-time setup runnable to the app
 * handler. The runnable takes every widget from the layout in slot 5 of the main frame array,
 * stores it in a static field and attaches listeners. Touch listeners swap each button between its
 * normal and pressed bitmap. The back and send click listeners set a menu mode and call destroy,
 * and send first calls mailRegist. backButtonPressed and the WebView client switch between the
 * form and the panel. All state is static, so init's runnable must have run before
 * backButtonPressed or any listener uses the fields.
 */
package com.renralia.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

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
import com.renralia.debug.DebugChangeActualTest;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialog;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlMailInfoEn {
	// 活動・キャンペーンお知らせメール登録 画面表示
	/**
	 * メール関連制御
	 */
	// 個人情報登録画面ID共通文字列
	private static final String PERSONAL_INFO_VIEW_ID = "view_id=4";

	// 入力画面 Widget
	static LinearLayout mailInfoView;
	/**
	 * Prefilled from preferences in init. At send time its text builds the request, and after a
	 * successful request the same text is saved again.
	 */
	static EditText mailAddressEditText;
	static ImageButton buttonBack;
	/**
	 * The pressed bitmap of each pair is derived from the normal one by
	 * ApiCreateWiget.getOnButton. The touch listeners switch between the two.
	 */
	static Bitmap buttonBackBmp;
	static Bitmap buttonBackOnBmp;
	static ImageButton buttonSendMail;
	static Bitmap buttonSendMailBmp;
	static Bitmap buttonSendMailOnBmp;

	// 個人情報 Widget
	static FrameLayout parsonalInfoView;
	/**
	 * Loaded only when the rule button is clicked. Its client hides it behind the mask view while
	 * a page loads.
	 */
	static WebView personalInfoWebView;

	/**
	 * Shown in place of the WebView from onPageStarted until onPageFinished.
	 */
	static FrameLayout personalInfoMaskView;

	// 個人情報をみる ボタン
	static ImageButton buttonRule;
	static Bitmap buttonRuleBmp;
	static Bitmap buttonRuleOnBmp;

	/**
	 * Does nothing, because the screen is made of Android views rather than graphics drawn through
	 * g.
	 */
	public static void draw(ApiGraphics g){
	}

	/**
	 * Returns true when the caller should leave to the menu. Returns false when it only closed the
	 * personal-information panel and showed the form again. parsonalInfoView is used without a
	 * null check, so init's runnable must already have run.
	 */
	public static boolean backButtonPressed()
	{
		boolean result = false;
		if(parsonalInfoView.getVisibility() == View.VISIBLE)
		{
			//個人情報画面を消す
			parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
			//メールアドレス登録画面を表示
			mailInfoView.setVisibility(View.VISIBLE);
		}
		else
		{
			//メニューに戻る
			result = true;
		}
		return result;
	}

	public static void destroy()
	{
		// The main frame and inflater are released before the bitmaps are recycled. The send and
		// rule bitmaps are copies of the buttons' drawables, whose bitmaps the resources share.
		AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[5]);
		// Slot 5 is the same slot that init's runnable inflates with setInflater.
		AppKoiGame.removeInflater(5);
		AppKoiGame.resetInitdata();

		// Bitmap, WebView, Widget解放処理
		if (buttonBackBmp != null) { buttonBackBmp.recycle(); buttonBackBmp = null; }
		if (buttonBackOnBmp != null) { buttonBackOnBmp.recycle(); buttonBackOnBmp = null; }

		if (buttonSendMailBmp != null) { buttonSendMailBmp.recycle(); buttonSendMailBmp = null; }
		if (buttonSendMailOnBmp != null) { buttonSendMailOnBmp.recycle(); buttonSendMailOnBmp = null; }

		// 個人情報表示用 WebView解放
		if (personalInfoWebView != null) {
			// Loading stops and both clients are detached before destroy. Once detached,
			// onPageFinished and the other callbacks no longer reach the client that uses the mask
			// and form fields nulled below.
			personalInfoWebView.stopLoading();
			personalInfoWebView.setWebChromeClient(null);
			personalInfoWebView.setWebViewClient(null);
			personalInfoWebView.destroy();
			personalInfoWebView = null;
		}

		if (mailInfoView != null) { AppKoiGame.cleanupView(mailInfoView); mailInfoView = null; }
		if (mailAddressEditText != null) { AppKoiGame.cleanupView(mailAddressEditText); mailAddressEditText = null; }

		if (buttonBack != null)	 { AppKoiGame.cleanupView(buttonBack); buttonBack = null; }
		if (buttonSendMail != null) { AppKoiGame.cleanupView(buttonSendMail); buttonSendMail = null;}

		if(parsonalInfoView != null){AppKoiGame.cleanupView(parsonalInfoView); parsonalInfoView = null;}
		if(personalInfoMaskView != null) {AppKoiGame.cleanupView(personalInfoMaskView);personalInfoMaskView = null;}
		if (buttonRuleBmp != null) { buttonRuleBmp.recycle(); buttonRuleBmp = null; }
		if (buttonRuleOnBmp != null) { buttonRuleOnBmp.recycle(); buttonRuleOnBmp = null; }
		if (buttonRule != null) { AppKoiGame.cleanupView(buttonRule);buttonRule = null;}
		System.gc();
	}

	/**
	 * 活動・キャンペーンお知らせメール関連初期化<br>
	 * - 画面に必要なデータ取得・表示<br>
	 * - メールアドレス入力・リスナ設定<br>
	 * - メール登録ボタン・リスナ設定<br>
	 * - 個人情報をみるボタン・リスナ設定<br>
	 * - 個人情報表示・リスナ設定<br>
	 */
	public static void init(ApiGraphics g)
	{
		// The flag is set before the runnable is posted. A repeated init call, even one made
		// before the runnable runs, therefore posts no second setup.
		if (!ApiMenuData.initFlg) {
			ApiMenuData.initFlg = true;
			// View Create
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					AppKoiGame.setInflater(5);

					mailInfoView = (LinearLayout)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.mailInfoView);

					//メールアドレス EditText初期化
					mailAddressEditText = (EditText)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.mailAddressEditText);
					//メールアドレスをApiPreferencesより読み込み
					mailAddressEditText.setText(ApiPreferences.loadMailAddress());

					// 戻るボタン
					buttonBack = (ImageButton)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.button_back);
					// The image shown first and buttonBackBmp come from two separate getBitmap
					// calls. After the first ACTION_UP the button displays buttonBackBmp.
					buttonBack.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_back));
					buttonBackBmp = ApiBitmapByte.getBitmap(R.drawable.button_back);
					buttonBackOnBmp = ApiCreateWiget.getOnButton(buttonBackBmp);

					// 戻るボタン押下処理
					buttonBack.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								@Override
								public void run() {

									//効果音再生
									ApiMediaMgr.startSoundEffect("se_02.ogg");

									// This runs in a runnable posted from the click, so destroy
									// happens after the listener returns rather than inside it.
									MainView.setMenuMode(ApiCommonViewDialoga.c);
									destroy();
								}
							});
						}
					});

					// 戻るボタン押下処理
					buttonBack.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							// Returning false leaves the event unconsumed, so the click listener
							// still fires after ACTION_UP.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								buttonBack.setImageBitmap(buttonBackOnBmp);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP) {
								buttonBack.setImageBitmap(buttonBackBmp);
							}
							return false;
						}
					});

					// メール登録ボタン
					buttonSendMail = (ImageButton)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.mailRegist);
					// The drawable's bitmap is copied as immutable ARGB_8888, and the pressed
					// variant is derived from that copy.
					buttonSendMailBmp = ((BitmapDrawable)buttonSendMail.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
					buttonSendMailOnBmp = ApiCreateWiget.getOnButton(buttonSendMailBmp);

					// メール登録ボタン押下処理
					buttonSendMail.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								@Override
								public void run() {

									//効果音再生
									ApiMediaMgr.startSoundEffect("se_01.ogg");

									MainView.thread = true;

									//サウンド再スタート
									ApiGameData.SoundFlg = true;

									//メール登録
									if(mailRegist(mailAddressEditText.getText().toString())){
										ApiTraceLog.LogD("Mail success");
										MainView.setMenuMode(0);
									} else{
										ApiTraceLog.LogD( "Mail failed" );
										MainView.setMenuMode(16);
									}
									destroy();
								}
							});
						}
					});

					// メール登録ボタン押下処理
					buttonSendMail.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								buttonSendMail.setImageBitmap(buttonSendMailOnBmp);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP) {
								buttonSendMail.setImageBitmap(buttonSendMailBmp);
							}
							return false;
						}
					});

					//個人情報 表示ボタン
					buttonRule = (ImageButton)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.privacyPolicy);
					buttonRuleBmp = ((BitmapDrawable)buttonRule.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
					buttonRuleOnBmp = ApiCreateWiget.getOnButton(buttonRuleBmp);

					// 個人情報ボタン押下処理
					buttonRule.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								@Override
								public void run() {

									//個人情報画面表示
									parsonalInfoView.setVisibility(View.VISIBLE);

									//url読み込み
									personalInfoWebView.loadUrl(ApiDlConnectData.url_personal_info);
									// The form is hidden and a loading indicator is shown. The
									// indicator is removed in onPageFinished.
									mailInfoView.setVisibility(ApiCommonViewDialoga.a);
									//ロード中画面を表示
									ViewDlIndicator.setIndicator();
								}
							});
						}
					});

					// 個人情報ボタン押下処理
					buttonRule.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								buttonRule.setImageBitmap(buttonRuleOnBmp);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP) {
								buttonRule.setImageBitmap(buttonRuleBmp);
							}
							return false;
						}
					});

					//個人情報表示領域初期化
					parsonalInfoView = (FrameLayout)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.parsonalInfoView);
					// The panel starts out hidden, so the mail form is what appears first.
					parsonalInfoView.setVisibility(View.GONE);

					//webViewのマスク
					personalInfoMaskView = (FrameLayout)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.personalInfoMaskView);

					//個人情報表示用 WebView
					personalInfoWebView = (WebView)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.personalInfoWebView);
					ApiCommonViewDialoga.a();
					// The client has to be set before the first loadUrl, which happens only on a
					// rule click.
					personalInfoWebView.setWebViewClient(new WebViewClient(){

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							boolean result = false;
							// A URL containing view_id=4, for example a link ending in ?view_id=4,
							// closes the panel and shows the form. Returning false still lets the
							// WebView load that URL. Any other URL returns true, so the WebView
							// does not navigate to it.
							if(url.indexOf(PERSONAL_INFO_VIEW_ID) != -1){
								parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
								mailInfoView.setVisibility(View.VISIBLE);
							} else{
								result = true;
							}
							return result;
						}
						@Override
						public void onPageStarted(WebView view, String url,
											  Bitmap favicon) {
							//webViewを非表示
							personalInfoMaskView.setVisibility(View.VISIBLE);
							// This pairs with onPageFinished: the mask covers the area while the
							// WebView is hidden, and the order reverses once loading finishes.
							view.setVisibility(ApiCommonViewDialoga.a);
						}
						@Override
						public void onPageFinished(WebView view, String url) {
							//webViewを表示
							ViewDlIndicator.removeIndicator();
							personalInfoMaskView.setVisibility(ApiCommonViewDialoga.a);
							view.setVisibility(View.VISIBLE);
						}
					});
					// JavaScript is enabled for every page loaded in this WebView, including pages
					// reached through links that the client lets through.
					personalInfoWebView.getSettings().setJavaScriptEnabled(true);
				}
			});
		}
	}

	/**
	 * メール登録
	 *
	 * @param mailAddress メールアドレス
	 * @return メール登録 成功 true
	 */
	public static boolean mailRegist(String mailAddress) {
		// The result is false only when the registration request or saving the address throws. In
		// that case an error dialog with id 2001 is shown.
		boolean result = true;
		// 送信パラメータ
		String accountParam = ApiConnectMgr.pass(ApiGameData.account);  // アカウント名
		// The account and the address each pass through ApiConnectMgr.pass before being placed
		// into the URL.
		String mailAddressParam = ApiConnectMgr.pass(mailAddress);  // メアド
		// Debuggable builds pick the URL template by the index
		// DebugChangeActualTest.isActualTestChoiced. Other builds always use index 0.
		String url = ApiTraceLog.isDebuggable() ? define.URL_MAIL_REGIST[DebugChangeActualTest.isActualTestChoiced] : define.URL_MAIL_REGIST[0];
		// The template's placeholders are filled in order, account first and address second. With
		// a template holding two %s, the account lands in the first and the address in the second.
		String urlToEncode = String.format(url, accountParam, mailAddressParam);

		try {
			// 2001 is also the dialog id used in the catch block. Any exception from the request
			// skips the save below.
			ApiConnectMgr.httpGetData(urlToEncode, ApiGameData.ConnectCodeFlg, 2001);
			//メールアドレスをApiPreferencesへ保存
			ApiPreferences.saveMailAddress(mailAddressEditText.getText().toString());
		} catch(Exception e){
			ApiTraceLog.LogE("Mail Registration Error: " + e.toString());
			ApiCommonViewDialog.showDialogNotitle(define.MAIL_ADDRESS_REGIST_ERROR, define.COMMON_YES, 2001);
			result = false;
		}
		return result;
	}
}
