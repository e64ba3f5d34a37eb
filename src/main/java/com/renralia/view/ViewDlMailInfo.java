/*
 * Builds and tears down a mail-settings screen made of Android views: a saved-address label, two
 * preference checkboxes, a send-mail button, a back button and a privacy-policy button that swaps
 * the panel for an embedded WebView. init posts the whole setup once to the game activity's
 * handler, guarded by ApiMenuData.initFlg. It stores widgets and button bitmaps in static fields
 * that the listeners, backButtonPressed and destroy all share. Sending mail goes through a yes/no
 * dialog to an ACTION_SENDTO intent, after which the activity finishes; destroy releases bitmaps,
 * the WebView and the views, then removes the screen at inflater index 5 that init set.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.renralia.debug.DebugChangeActualTest;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlMailInfo {
	
	/**
	 * The WebView client lets a link load only when its URL contains this fragment, and that same
	 * link also closes the policy pane.
	 */
	private static final String PERSONAL_INFO_VIEW_ID = "view_id=4";
	
	// 戻るボタン
	static ImageButton buttonBack;
	
	// 戻るボタン
	static Bitmap buttonBackBmp;
	/**
	 * Pressed-state image made from buttonBackBmp by ApiCreateWiget.getOnButton; the touch
	 * listener shows it on ACTION_DOWN and restores buttonBackBmp on ACTION_UP.
	 */
	static Bitmap buttonBackOnBmp;
	
	// メールを送るボタン
	static ImageButton buttonSendMail;
	
	// プライバシーポリシーを見るボタン
	static ImageButton buttonRule;
	// メールを送るボタン
	static Bitmap buttonSendMailBmp;
	/**
	 * Pressed-state image made from buttonSendMailBmp, swapped in and out by the send button's
	 * touch listener.
	 */
	static Bitmap buttonSendMailOnBmp;
	
	/**
	 * Container of the privacy-policy WebView; its visibility decides whether backButtonPressed
	 * consumes the back key.
	 */
	static FrameLayout parsonalInfoView;
	/**
	 * Covers the WebView while a page loads: shown in onPageStarted and reset in onPageFinished.
	 */
	static FrameLayout personalInfoMaskView;
	
	// WebView
	static WebView personalInfoWebView;

	// mail address
	static TextView mailAddressTextView;
	
	// メール解除プルダウン
	static CheckBox mailManagineCheckBox;

	// 提携会社からの情報をもらうプルダウン
	static CheckBox charaMailCheckBox;
		
	// mail info view
	static LinearLayout mailInfoView;

	//-------------------------------------------------------------------
	/**
	 * backButtonPressed
	 * 
	 * プライバシーポリシー表示中なら閉じてメール情報画面に戻る
	 *
	 * @return	プライバシーポリシー非表示時はtrue
	 */
	//-------------------------------------------------------------------
	public static boolean backButtonPressed() {
		// When the policy pane is visible, back only closes it and restores mailInfoView,
		// returning false; otherwise it returns true so the caller handles back. parsonalInfoView
		// must already have been set by init's posted runnable.
		boolean result = false;
		if (parsonalInfoView.getVisibility() == View.VISIBLE) {
			parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
			mailInfoView.setVisibility(View.VISIBLE);
		} else {
			result = true;
		}
		return result;
	}

	//-------------------------------------------------------------------
	/**
	 * draw
	 * 
	 * @param g		ApiGraphics
	 */
	//-------------------------------------------------------------------
	public static void draw(ApiGraphics g) {
	}

	//-------------------------------------------------------------------
	/**
	 * destroy
	 * 
	 * Android側Viewを終了後戻る
	 */
	//-------------------------------------------------------------------
	public static void destroy(){
		
		// 戻るボタン
		if (buttonBackBmp != null) {
			// Each bitmap is recycled and then nulled, so a second destroy skips it and the next
			// init creates fresh ones.
			buttonBackBmp.recycle();
			buttonBackBmp = null;
		}

		if (buttonBackOnBmp != null) {
			buttonBackOnBmp.recycle();
			buttonBackOnBmp = null;
		}

		// メールボタン
		if (buttonSendMailBmp != null) {
			buttonSendMailBmp.recycle();
			buttonSendMailBmp = null;
		}

		if (buttonSendMailOnBmp != null) {
			buttonSendMailOnBmp.recycle();
			buttonSendMailOnBmp = null;
		}

		if(personalInfoWebView != null){
			// Loading is stopped and both clients are detached before destroy(), so the
			// WebViewClient set in init, which uses personalInfoMaskView and parsonalInfoView, is
			// no longer attached once those fields are nulled below.
			personalInfoWebView.stopLoading();
			personalInfoWebView.setWebChromeClient(null);
			personalInfoWebView.setWebViewClient(null);
			personalInfoWebView.destroy();
			personalInfoWebView = null;
		}
		
		
		// Each view goes through AppKoiGame.cleanupView and its field is nulled; a field that init
		// never set is null and is skipped.
		if( mailManagineCheckBox != null){
			AppKoiGame.cleanupView(mailManagineCheckBox);
			mailManagineCheckBox = null;
		}
		
		if( charaMailCheckBox != null){
			AppKoiGame.cleanupView(charaMailCheckBox);
			charaMailCheckBox = null;
		}	
		
		
		if( mailInfoView != null){
			AppKoiGame.cleanupView(mailInfoView);
			mailInfoView = null;
		}
		
		if( mailAddressTextView != null){
			AppKoiGame.cleanupView(mailAddressTextView);
			mailAddressTextView = null;
		}
		
		if( buttonBack != null){
			AppKoiGame.cleanupView(buttonBack);
			buttonBack = null;
		}
		
		if( buttonSendMail != null){
			AppKoiGame.cleanupView(buttonSendMail);
			buttonSendMail = null;
		}
		
		if( buttonRule != null){
			AppKoiGame.cleanupView(buttonRule);
			buttonRule = null;
		}

		if( parsonalInfoView != null){
			AppKoiGame.cleanupView(parsonalInfoView);
			parsonalInfoView = null;
		}

		if( personalInfoMaskView != null){
			AppKoiGame.cleanupView(personalInfoMaskView);
			personalInfoMaskView = null;
		}
		
		
		
		// 画面消す
		AppKoiGame.removeInflater(5);
		// Runs after every view is released and after the screen at index 5, the same index init
		// passes to setInflater, is removed; a collection is then requested now that the bitmaps
		// and WebView are dropped.
		AppKoiGame.resetInitdata();
		
		System.gc();
	}

	//-------------------------------------------------------------------
	/**
	 * createDialog
	 * 
	 * @param 	なし
	 * @return	なし
	 */
	//-------------------------------------------------------------------
    public static void createDialog() {
    	// The dialog is built on the game activity. Yes calls showSendMailView; No has an empty
    	// listener and the dialog is cancelable, so both of those just dismiss it with nothing
    	// sent.
    	AlertDialog.Builder dialog = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
    	
    	dialog.setMessage(define.MAILER_ACTIVATE_MSG);
    	
    	dialog.setPositiveButton(define.COMMON_YES, new DialogInterface.OnClickListener()
      	{  
    		@Override  
    		public void onClick(DialogInterface dialog, int which)  
    		{   
    			showSendMailView();
    		}  
      	});
    	dialog.setNegativeButton(define.COMMON_NO , new DialogInterface.OnClickListener()
    	{  
    		@Override  
    		public void onClick(DialogInterface dialog, int which)  
    		{  
    		}  
    	});  
                     
    	dialog.setCancelable(true); 
    	
    	AlertDialog dlg = dialog.create();
    	dlg.show();
    }
	
    //-------------------------------------------------------------------
	/**
	 * showSendMailView
	 * @param 	なし
	 * @return	なし
	 */
	//-------------------------------------------------------------------
	public static void showSendMailView(){

		Uri uri;                                               
		                                                       
		String account;
		
		
		// account
		account  = ApiConnectMgr.pass(ApiGameData.account);
		
		if (ApiTraceLog.isDebuggable()) {
			// Debug builds pick the mailto entry indexed by
			// DebugChangeActualTest.isActualTestChoiced; otherwise entry 0 is used.
			uri = Uri.parse(define.URL_MAIL_TO[DebugChangeActualTest.isActualTestChoiced]);
		}
		else{
			uri = Uri.parse(define.URL_MAIL_TO[0]);
		}
		
		// BGMを停止
	    ApiMediaMgr.stopMenuModeBGM();
		    
	    // The mailto URI supplies the recipient, define.MAIL_SUBJECT supplies the subject, and the
	    // account string returned by ApiConnectMgr.pass is put in the body.
	    Intent send = new Intent(Intent.ACTION_SENDTO, uri);
		    
	    send.putExtra(Intent.EXTRA_SUBJECT, define.MAIL_SUBJECT);
	    send.putExtra(Intent.EXTRA_TEXT, account);   
				
		// NEW_TASK starts the mail app in its own task; the game activity is finished right after,
		// so on success the game closes and the BGM stopped above does not resume here.
		send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);           
		// If no app handles ACTION_SENDTO, startActivity throws ActivityNotFoundException and
		// the game stays on this screen.
		try {
			ApiPackageMgr.getAppKoiGame().startActivity(send);    
			ApiPackageMgr.getAppKoiGame().finish();	
		} catch (ActivityNotFoundException e) {
		}
	}
	
	//-------------------------------------------------------------------
	/**
	 * init
	 * 
	 * Android側Activity構築
	 *
	 * @param	g	ApiGraphics
	 * @return	なし
	 */
	//-------------------------------------------------------------------
	public static void init(ApiGraphics g){

		// The flag is set before posting, so repeated calls to init post the setup only once until
		// the flag is cleared.
		if( !ApiMenuData.initFlg){
			
			ApiMenuData.initFlg = true;

			// All lookups and listeners run inside this runnable on the activity's handler, after
			// setInflater(5), because every findViewById below searches FrameLayoutMain[5].
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
				public void run(){
					
					AppKoiGame.setInflater(5);
					
			    	mailInfoView = (LinearLayout) AppKoiGame.FrameLayoutMain[5].findViewById(R.id.mailInfoView);
					
					mailAddressTextView = (TextView)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.mailAddressTextView);
					// Shows the address stored in ApiPreferences; this screen only displays it and
					// never saves it.
					mailAddressTextView.setText(ApiPreferences.loadMailAddress());
					
					
			    	// set button
			    	buttonBack = (ImageButton) AppKoiGame.FrameLayoutMain[5].findViewById(R.id.button_back);
			    	buttonBack.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_back));

			    	buttonBackBmp   = ApiBitmapByte.getBitmap(R.drawable.button_back);
			    	buttonBackOnBmp = ApiCreateWiget.getOnButton(buttonBackBmp);
			    	
			    	// A back click plays se_02, sets the menu mode to ApiCommonViewDialoga.c and
			    	// only then calls destroy, all inside a runnable posted to the handler.
			    	buttonBack.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
					    	ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								public void run() {
									// SE
									ApiMediaMgr.startSoundEffect("se_02.ogg");
									MainView.setMenuMode(ApiCommonViewDialoga.c);	
									
									destroy();
								}
					    	});
			    	    }
					});
			    	
					// Returns false so the touch is not consumed and the click listener still
					// fires; only the image changes.
					buttonBack.setOnTouchListener(new View.OnTouchListener() {
		                @Override
		                public boolean onTouch(View v, MotionEvent event) {
		                    if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
		                    	buttonBack.setImageBitmap(buttonBackOnBmp);
		                    } 
		                    else if(event.getAction() == MotionEvent.ACTION_UP) {
		                    	buttonBack.setImageBitmap(buttonBackBmp);
		                    } 
		                    return false;
		                }
					});
					
					
					// メールを送る
			    	buttonSendMail = (ImageButton) AppKoiGame.FrameLayoutMain[5].findViewById(R.id.mailRegist);

			    	// The layout must give this button a BitmapDrawable, or this cast throws
			    	// ClassCastException. The drawable's bitmap is shared through the resources, so
			    	// destroy recycles a copy of it.
			    	buttonSendMailBmp   = ((BitmapDrawable) buttonSendMail.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			    	buttonSendMailOnBmp = ApiCreateWiget.getOnButton(buttonSendMailBmp);
			    	
			    	// A send click plays se_01, sets MainView.thread and ApiGameData.SoundFlg to
			    	// true, then asks for confirmation through createDialog before any intent is
			    	// built.
			    	buttonSendMail.setOnClickListener(new View.OnClickListener() {
			    		
			    		public void onClick(View v) {
				    		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								public void run() {
									// SE
									ApiMediaMgr.startSoundEffect("se_01.ogg");
									// スレッド実行
									MainView.thread = true;
									ApiGameData.SoundFlg = true;
									
									createDialog();
								}
				    	    });
			    	    }
					});
			    	
					buttonSendMail.setOnTouchListener(new View.OnTouchListener() {
		                @Override
		                public boolean onTouch(View v, MotionEvent event) {
		                    if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
		                    	buttonSendMail.setImageBitmap(buttonSendMailOnBmp);
		                    } 
		                    else if(event.getAction() == MotionEvent.ACTION_UP) {
		                    	buttonSendMail.setImageBitmap(buttonSendMailBmp);
		                    } 
		                    return false;
		                }
					});

	
					// メール解除プルダウン
					mailManagineCheckBox = (CheckBox)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.mailMagagineCheckBox);
					// The box starts from the stored flag, and each click writes the new checked
					// state straight back, so destroy has nothing to save.
					mailManagineCheckBox.setChecked(ApiPreferences.loadMailMagagineFlag());
					
					mailManagineCheckBox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							boolean on = ((CheckBox) v).isChecked();
							ApiPreferences.saveMailMagagineFlag(on);
			    	    }
					});
										
					
					
					// 提携会社からの情報もらうプルダウン
					charaMailCheckBox = (CheckBox)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.charaMailCheckBox);
					charaMailCheckBox.setChecked(ApiPreferences.loadCharaMailFlag());
					
					// Same load-then-save-on-click pattern as the mail-magazine box, using its own
					// preference flag.
					charaMailCheckBox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							boolean on = ((CheckBox) v).isChecked();
							ApiPreferences.saveCharaMailFlag(on);
			    	    }
					});

					// プライバシーポリシーボタン
			    	buttonRule = (ImageButton) AppKoiGame.FrameLayoutMain[5].findViewById(R.id.privacyButton);

			    	// The click uses parsonalInfoView, personalInfoWebView and mailInfoView, which
			    	// are assigned further down this same runnable; that works because a click can
			    	// only be handled after the runnable finishes. The indicator it shows is
			    	// removed in onPageFinished.
			    	buttonRule.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								public void run() {
									
									// ローカルレイアウトを表示
							    	parsonalInfoView.setVisibility(View.VISIBLE);							    	
							    	personalInfoWebView.loadUrl(ApiDlConnectData.url_personal_info);							    	
							    	mailInfoView.setVisibility(ApiCommonViewDialoga.a);	
							    	
							    	// インジケータ表示
									ViewDlIndicator.setIndicator();							    	
								}
					    	});
			    	    }
					});				

					buttonRule.setOnTouchListener(new View.OnTouchListener() {
		                @Override
		                public boolean onTouch(View v, MotionEvent event) {
		                    if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
		                    	buttonRule.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(R.drawable.button_privacy)));
		                    } 
		                    else if(event.getAction() == MotionEvent.ACTION_UP) {
		                    	buttonRule.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_privacy));
		                    } 
		                    return false;
		                }
					});
					
					// WebBrowser
					parsonalInfoView = (FrameLayout)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.parsonalInfoView);
					// The policy pane starts hidden, so backButtonPressed returns true until the
					// privacy button is pressed.
					parsonalInfoView.setVisibility(View.GONE);
					
					personalInfoMaskView = (FrameLayout)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.personalInfoMaskView);
					personalInfoWebView = (WebView)AppKoiGame.FrameLayoutMain[5].findViewById(R.id.personalInfoWebView);					
					// WebViewClient生成前の初期化
					ApiCommonViewDialoga.a();
					personalInfoWebView.setWebViewClient(new WebViewClient(){

						@Override
						public void onPageStarted(WebView view, String url,Bitmap favicon) {
							// While a page loads, the mask is shown and the WebView's visibility
							// is set to ApiCommonViewDialoga.a; onPageFinished shows the WebView
							// again.
							personalInfoMaskView.setVisibility(View.VISIBLE);
							view.setVisibility(ApiCommonViewDialoga.a);
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
						    // Example: a link whose URL contains "view_id=4" closes the policy
						    // pane, restores mailInfoView and returns false, so the WebView also
						    // loads it; any other link returns true and is not loaded, keeping the
						    // policy page in place.
						    if(url.indexOf(PERSONAL_INFO_VIEW_ID) != -1){
									parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
							    	mailInfoView.setVisibility(View.VISIBLE);	
						    }else{
						    	return true;
						    }
						    return false;
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
							ViewDlIndicator.removeIndicator();
							personalInfoMaskView.setVisibility(ApiCommonViewDialoga.a);
							view.setVisibility(View.VISIBLE);
						}
					});
					// JavaScript is enabled after the client is installed; the first loadUrl
					// happens only later, from the privacy button's click.
					personalInfoWebView.getSettings().setJavaScriptEnabled(true);														
				}
			});
		}
	}
}
