/*
 * Runs a one-time mail registration screen built from Android views in
 * AppKoiGame.FrameLayoutMain[4], with a WebView page for the personal information terms layered
 * over the same slot. init posts all view lookups and listener wiring to the game's handler, so
 * the static fields stay null until that runnable has run. The rule button swaps the mail form for
 * the WebView page, and both the skip button and the back key swap it back. The send button
 * registers the address over HTTP, moves the game to mode 6 and calls destroy, which recycles the
 * button bitmaps and nulls most fields.
 */
package com.renralia.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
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

public class ViewDlMailInfoOnceEn {
	
	/**
	 * Static state shared by init, the listeners, backButtonPressed and destroy; there is one
	 * screen instance per process, and most fields are null before init's runnable and after
	 * destroy.
	 */
	static LinearLayout mailInfoView;
	static CheckBox mailManagineCheckBox;
	static ImageButton buttonRule;
	static Bitmap buttonRuleBmp;
	static Bitmap buttonRuleOnBmp;
	static ImageButton buttonSendMail; 
	static Bitmap buttonSendMailBmp;
	static Bitmap buttonSendMailOnBmp;
	static ImageButton buttonSkip;
	static Bitmap buttonSkipBmp;
	static Bitmap buttonSkipOnBmp;
	static EditText mailAddressEditText;
	static FrameLayout parsonalInfoView;
	static WebView personalInfoWebView;
	static FrameLayout personalInfoMaskView;
	
	/**
	 * Substring that shouldOverrideUrlLoading looks for in a requested URL to decide whether
	 * navigation may proceed.
	 */
	private final static String PERSONAL_INFO_VIEW_ID="view_id=4";
	
	static public void init(ApiGraphics g) {
		// Guard so a repeated init call does not inflate and wire the views a second time while
		// the flag stays set.
		if(!ApiMenuData.initFlg) {
			ApiMenuData.initFlg = true;

			// Everything below runs later on the handler's thread, so a caller cannot use the
			// fields right after init returns.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					
					AppKoiGame.setInflater(4);
					
					mailInfoView = (LinearLayout) AppKoiGame.FrameLayoutMain[4].findViewById(R.id.mailInfoView);
					mailAddressEditText = (EditText) AppKoiGame.FrameLayoutMain[4].findViewById(R.id.mailAddressEditText);			
					// Prefills the field with the address that mailRegist saved on an earlier
					// successful registration.
					mailAddressEditText.setText(ApiPreferences.loadMailAddress());

					buttonRule = (ImageButton) AppKoiGame.FrameLayoutMain[4].findViewById(R.id.privacyPolicy);
					// This assumes the button drawable is a BitmapDrawable. A copy of its bitmap,
					// which the resources share, and the pressed copy are recycled in destroy().
					buttonRuleBmp = ((BitmapDrawable)buttonRule.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
					buttonRuleOnBmp = ApiCreateWiget.getOnButton(buttonRuleBmp);
					buttonRule.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							//個人情報条項がWebViewで表示されている時にもバックキーに対応するために以下の処理を行っている。
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								public void run() {
									parsonalInfoView.setVisibility(View.VISIBLE);
									personalInfoWebView.loadUrl(ApiDlConnectData.url_personal_info);
									mailInfoView.setVisibility(ApiCommonViewDialoga.a);
									// The indicator shown here is removed in onPageFinished once
									// the terms page has loaded.
									ViewDlIndicator.setIndicator();
								}
							});
						}
					});
					// Shows the pressed bitmap on ACTION_DOWN and restores the normal one on
					// ACTION_UP; returning false leaves the event unconsumed, so the click
					// listener still fires.
					buttonRule.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								buttonRule.setImageBitmap(buttonRuleOnBmp);
							}else {
								if(event.getAction() == MotionEvent.ACTION_UP) {
									buttonRule.setImageBitmap(buttonRuleBmp);
								}
							}
							return false;
						}
					});

					buttonSendMail = (ImageButton) AppKoiGame.FrameLayoutMain[4].findViewById(R.id.mailRegist);			
					buttonSendMailBmp = ((BitmapDrawable)buttonSendMail.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
					buttonSendMailOnBmp = ApiCreateWiget.getOnButton(buttonSendMailBmp);
					buttonSendMail.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								// The flow goes on to game mode 6 whatever mailRegist returns;
								// destroy comes last because it nulls the fields used on the lines
								// before it.
								public void run() {
									//メール登録処理
									mailRegist(mailAddressEditText.getText().toString());
									ApiGameData.set_flag = 0;
									ApiPackageMgr.getMainView().setNextGameMode(6);
									MainView.setMenuMode(ApiCommonViewDialoga.s);
									destroy();
								}
							});

						}
					});
					buttonSendMail.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								buttonSendMail.setImageBitmap(buttonSendMailOnBmp);
							}else {
								if(event.getAction() == MotionEvent.ACTION_UP) {
									buttonSendMail.setImageBitmap(buttonSendMailBmp);
								}
							}
							return false;
						}
					});
					
					buttonSkip = (ImageButton) AppKoiGame.FrameLayoutMain[4].findViewById(R.id.notMailRegist);			
					buttonSkipBmp = ((BitmapDrawable)buttonSkip.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
					buttonSkipOnBmp = ApiCreateWiget.getOnButton(buttonSkipBmp);
					buttonSkip.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								public void run() {
									// Returns from the terms page to the mail form, the same
									// switch as the back key and the matching URL in the WebView.
									parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
									mailInfoView.setVisibility(View.VISIBLE);
								}
							});
						}
					});
					buttonSkip.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								buttonSkip.setImageBitmap(buttonSkipOnBmp);
							}else {
								if(event.getAction() == MotionEvent.ACTION_UP) {
									buttonSkip.setImageBitmap(buttonSkipBmp);
								}
							}
							return false;
						}
					});					
			
					mailManagineCheckBox = (CheckBox)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.mailMagagineCheckBox);

					mailManagineCheckBox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Saves the box's new checked state on every click, so no separate
							// save step is needed.
							ApiPreferences.saveMailMagagineFlag(((CheckBox)v).isChecked());
						}
					});
					
					//バックキー対応で個人情報条項をwebviewで表示する場合
					parsonalInfoView = (FrameLayout)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.parsonalInfoView);
					// The terms page starts hidden; backButtonPressed uses its visibility to tell
					// which page is on screen.
					parsonalInfoView.setVisibility(View.GONE);
					personalInfoMaskView = (FrameLayout)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.personalInfoMaskView);
					personalInfoWebView = (WebView)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.personalInfoWebView);
					ApiCommonViewDialoga.a();
					personalInfoWebView.setWebViewClient(new WebViewClient() {	
						
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url){
							boolean blockLoad=false;
							// For example, a URL containing "view_id=4" gives false, so the
							// WebView loads it and the mail form is shown again; any other URL
							// returns true and the navigation is blocked.
							if(url.indexOf(PERSONAL_INFO_VIEW_ID)!=-1){
								parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
								mailInfoView.setVisibility(View.VISIBLE);
							} else
								blockLoad=true;
							return blockLoad;
					    }
						
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon){
						//読み込み開始時にマスク画像を表示、webview非表示
							personalInfoMaskView.setVisibility(View.VISIBLE);
							view.setVisibility(ApiCommonViewDialoga.a);
						}
						
						@Override
						public void onPageFinished(WebView view, String url){                       
						//表示完了時にWebViewを表示、マスクを非表示
							ViewDlIndicator.removeIndicator();
							personalInfoMaskView.setVisibility(ApiCommonViewDialoga.a);
							view.setVisibility(View.VISIBLE);
						}
				    });

				    // JavaScript is enabled only after the client is set, before the first loadUrl
				    // from the rule button.
				    personalInfoWebView.getSettings().setJavaScriptEnabled(true);

				}
			});
		}
	}	
	
	//メールアドレスを登録する処理(return結果登録成功,登録失敗)
	public static boolean mailRegist(String mailAddress){
		// Builds a GET URL from the encoded account and address, sends it, and saves the address
		// only if the request does not throw. It reads mailAddressEditText rather than the
		// argument when saving, so init's runnable must have run first.
		String url = "";
		boolean ret = true;

		//ユーザID
		String accountId = ApiConnectMgr.pass(ApiGameData.account);
		//メールアドレス
		String mailAddressParam = ApiConnectMgr.pass(mailAddress);

		// A debuggable build picks the entry chosen by DebugChangeActualTest.isActualTestChoiced;
		// any other build always uses entry 0, and the two encoded values fill the format's
		// placeholders in order.
		url = String.format(ApiTraceLog.isDebuggable()?define.URL_MAIL_REGIST[DebugChangeActualTest.isActualTestChoiced]: define.URL_MAIL_REGIST[0],
				accountId, mailAddressParam);
		// The result is false only when the registration request or saving the address throws,
		// and dialog 2001 is shown in that case.
		try {
			// The address is saved only after this call returns, so a failed request leaves the
			// stored address unchanged.
			ApiConnectMgr.httpGetData(url, ApiGameData.ConnectCodeFlg, 2001);
			//SharedPreference書き込み(メールアドレス)
			ApiPreferences.saveMailAddress(mailAddressEditText.getText().toString());
		} catch (Exception e) {
			ApiTraceLog.LogE("Mail Registration Error: " + e.toString());
			//エラーメッセージ出力
			ApiCommonViewDialog.showDialogNotitle(
				define.MAIL_ADDRESS_REGIST_ERROR,
				define.COMMON_YES,
				2001
			);
			ret = false;
		}

		return ret;
	}

	/**
	 * Does nothing, because the screen is made of inflated Android views rather than drawn
	 * graphics.
	 */
	static public void draw(ApiGraphics g) {}

	//戻るキーの処理
	//	return 		戻る(true), 戻らない(false)
	static public boolean backButtonPressed(){
		// Returns false and goes back to the mail form when the terms page is showing; otherwise
		// true lets the caller handle the back key.
		boolean ret = true;

		// This dereference needs init's runnable to have run and destroy not yet to have nulled
		// the field.
		if(parsonalInfoView.getVisibility()==View.VISIBLE){
			//個人情報条項をwebviewで表示している時の処理
			parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
			mailInfoView.setVisibility(View.VISIBLE);
			ret = false;
		}

		return ret;
	}

	static public void destroy() {

		// Releases the whole screen; it is called from the send flow after registration, once the
		// posted runnable no longer needs any field.
		AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[4]);
		AppKoiGame.removeInflater(4);
		AppKoiGame.resetInitdata();
		
		ApiTraceLog.LogD( "----3----" );
		
		// Each bitmap is a copy made in init and is recycled, then nulled, so a second destroy
		// call skips it.
		if(buttonRuleBmp != null) {
			buttonRuleBmp.recycle();
			buttonRuleBmp=null;
		}

		if(buttonRuleOnBmp != null) {
			buttonRuleOnBmp.recycle();
			buttonRuleOnBmp=null;
		}

		if(buttonSendMailBmp != null) {
			buttonSendMailBmp.recycle();
			buttonSendMailBmp=null;
		}

		if(buttonSendMailOnBmp != null) {
			buttonSendMailOnBmp.recycle();
			buttonSendMailOnBmp=null;
		}

		if(buttonSkipBmp != null) {
			buttonSkipBmp.recycle();
			buttonSkipBmp=null;
		}

		if(buttonSkipOnBmp != null) {
			buttonSkipOnBmp.recycle();
			buttonSkipOnBmp=null;
		}
		ApiTraceLog.LogD( "----4----" );
		
		// Stopping the load and detaching the clients before destroy keeps a late page callback
		// from touching personalInfoMaskView or the other views nulled below.
		if(personalInfoWebView != null) {
			personalInfoWebView.stopLoading();
			personalInfoWebView.setWebChromeClient(null);
			personalInfoWebView.setWebViewClient(null);
			personalInfoWebView.destroy();
			personalInfoWebView = null;		
		}
		
		ApiTraceLog.LogD( "----5----" );
		
		// These null checks let cleanup skip views that are already cleared.
		if(mailManagineCheckBox!=null) {
			AppKoiGame.cleanupView(mailManagineCheckBox);
			mailManagineCheckBox=null;
		}

		if(mailInfoView!=null) {
			AppKoiGame.cleanupView(mailInfoView);
			mailInfoView=null;
		}

		if(buttonSendMail!=null) {
			AppKoiGame.cleanupView(buttonSendMail);
			buttonSendMail=null;
		}

		if(parsonalInfoView!=null) {
			AppKoiGame.cleanupView(parsonalInfoView);
			parsonalInfoView=null;
		}

		if(personalInfoMaskView!=null) {
			AppKoiGame.cleanupView(personalInfoMaskView);
			personalInfoMaskView=null;
		}
		
		ApiTraceLog.LogD( "----6----" );
		// Asks the VM to collect the bitmaps and views released above.
		System.gc();			
	}
}
