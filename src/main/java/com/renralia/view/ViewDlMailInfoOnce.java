/*
 * Builds the mail registration screen once from inflater slot 4 and wires its controls: the policy
 * button swaps to a WebView panel with the personal-info page, the send button asks for
 * confirmation and then hands an encoded account value to a mail app, and the skip button saves
 * agreement and moves to TopView. The views and bitmaps live in package-static fields shared with
 * PersonalInfoWebViewClient, which toggles them during page loads. init only posts the build to
 * the UI handler, so the fields are filled after it returns. destroy recycles the bitmaps, tears
 * down the WebView and views and removes slot 4.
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
import android.widget.CheckBox;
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
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.R;

/**
 * メールアドレス登録画面の処理。
 */
public class ViewDlMailInfoOnce {
	//個人情報画面を閉じるURLの識別子
	private static final String PERSONAL_INFO_VIEW_ID = "view_id=4";
	/**
	 * These fields stay null until the runnable posted by init has run, and
	 * PersonalInfoWebViewClient and backButtonPressed read them without null checks.
	 */
	static LinearLayout mailInfoView;
	static CheckBox mailManagineCheckBox;
	static FrameLayout parsonalInfoView;
	static FrameLayout personalInfoMaskView;
	static WebView personalInfoWebView;
	static ImageButton buttonRule;
	static Bitmap buttonRuleBmp;
	static Bitmap buttonRuleOnBmp;
	static ImageButton buttonSendMail;
	static Bitmap buttonSendMailBmp;
	static Bitmap buttonSendMailOnBmp;
	static ImageButton buttonSkip;
	static Bitmap buttonSkipBmp;
	static Bitmap buttonSkipOnBmp;
	/**
	 * <p>
	 * 初期化処理
	 * </p>
	 * 一度のみ行う初期化。
	 *
	 */
	public static void init(ApiGraphics g){
		//Viewの初期化を一度のみ行う
		if(!ApiMenuData.initFlg){
				// The flag is set before posting, so a second call made before the runnable runs
				// still returns at once instead of queuing a second build.
				ApiMenuData.initFlg = true;
			//UIスレッドでビューを初期化
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			// Every lookup below searches FrameLayoutMain[4], the same slot number passed
	    			// here and later to removeInflater in destroy.
	    			AppKoiGame.setInflater(4);
	    			//LayoutInflaterマネージャからFrameLayoutを取得
	    			mailInfoView = (LinearLayout)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.mailInfoView);

	    			buttonRule = (ImageButton)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.privacyPolicy);
	                buttonRuleBmp = ((BitmapDrawable)buttonRule.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	                // Each button keeps its normal bitmap, a copy of the drawable's bitmap shared
	                // through the resources, and a pressed bitmap derived from it; the touch listener
	                // swaps between the two and destroy recycles both.
	                buttonRuleOnBmp = ApiCreateWiget.getOnButton(buttonRuleBmp);
	                buttonRule.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					    		@Override
					    		public void run() {
					    			// Shows the web panel, starts the load, hides the form and
					    			// sets the indicator that onPageFinished in
					    			// PersonalInfoWebViewClient removes; the back key or the close
					    			// URL reverses the swap.
					    			parsonalInfoView.setVisibility(View.VISIBLE);
					    			personalInfoWebView.loadUrl(ApiDlConnectData.url_personal_info);
					    			mailInfoView.setVisibility(ApiCommonViewDialoga.a);
					    			ViewDlIndicator.setIndicator();
					    		}
					    	});
						}
					});
	                buttonRule.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN){
	                    		buttonRule.setImageBitmap(buttonRuleOnBmp);
	                        }else if(event.getAction() == MotionEvent.ACTION_UP){
	                        	buttonRule.setImageBitmap(buttonRuleBmp);
	                        }
							// Returning false leaves the touch unconsumed, so the click listener
							// still runs after ACTION_UP; the listener only swaps the image.
							return false;
						}
					});
	                buttonSendMail = (ImageButton)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.mailRegist);
	                buttonSendMailBmp = ((BitmapDrawable)buttonSendMail.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	                buttonSendMailOnBmp = ApiCreateWiget.getOnButton(buttonSendMailBmp);
	                buttonSendMail.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only the confirmation appears here; the mail app opens only if Yes
							// is chosen in createDialog.
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					    		@Override
					    		public void run() {
					    			// 確認ダイアログを表示する
					    			createDialog();
					    		}
					    	});
						}
					});
	                buttonSendMail.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN){
	                    		buttonSendMail.setImageBitmap(buttonSendMailOnBmp);
	                        }else if(event.getAction() == MotionEvent.ACTION_UP){
	                        	buttonSendMail.setImageBitmap(buttonSendMailBmp);
	                        }
							return false;
						}
					});
	                buttonSkip = (ImageButton)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.notMailRegist);
	                buttonSkipBmp = ((BitmapDrawable)buttonSkip.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	                buttonSkipOnBmp = ApiCreateWiget.getOnButton(buttonSkipBmp);
	                buttonSkip.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					    		@Override
					    		public void run() {
					    			// 同意フラグを設定し、トップ画面へ遷移
					    			ApiPreferences.setAgreementFlag(true);
					    			// Agreement is saved before TopView is built, and mMenu holds
					    			// the new view just long enough for init and showView before
					    			// being cleared.
					    			ApiMenuData.mMenu = new TopView();
				    				ApiMenuData.mMenu.init(ApiPackageMgr.getViewGraphics());
				    				ApiMenuData.mMenu.showView();
				    				ApiMenuData.mMenu = null;
					    		}
					    	});
						}
					});
	               
	                buttonSkip.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_DOWN){
	                    		buttonSkip.setImageBitmap(buttonSkipOnBmp);
	                        }else if(event.getAction() == MotionEvent.ACTION_UP){
	                        	buttonSkip.setImageBitmap(buttonSkipBmp);
	                        }
							return false;
						}
					});
	                mailManagineCheckBox = (CheckBox)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.mailMagagineCheckBox);
	                mailManagineCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox checkBox = (CheckBox)v;
							Boolean checked = checkBox.isChecked();
							// isChecked already reports the toggled state when onClick runs, so
							// the saved flag matches what the box shows after each tap.
							ApiPreferences.saveMailMagagineFlag(checked);
						}
					});
	                parsonalInfoView = (FrameLayout)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.parsonalInfoView);
	                // The web panel starts gone, so the form is shown first; the policy button's
	                // listener refers to this field before it is assigned, which works because
	                // that listener only reads it on a later tap.
	                parsonalInfoView.setVisibility(View.GONE);
	                personalInfoMaskView = (FrameLayout)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.personalInfoMaskView);
	                // WebViewの設定
	                personalInfoWebView = (WebView)AppKoiGame.FrameLayoutMain[4].findViewById(R.id.personalInfoWebView);
	                // The client is attached before any loadUrl, which happens only from the
	                // policy button, so every page load passes through its visibility and link
	                // handling.
	                personalInfoWebView.setWebViewClient(new PersonalInfoWebViewClient());
	                personalInfoWebView.getSettings().setJavaScriptEnabled(true);
	    		}
	    	});
		}
	}
	/**
	 * ダイアログの作成
	 */
	public static void createDialog(){
		//ダイアログ表示
		AlertDialog.Builder builder = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
		// Yes calls showSendMailView, No only closes the dialog, and setCancelable(true) lets the
		// back key close it as well.
		builder.setMessage(define.MAILER_ACTIVATE_MSG);
		builder.setPositiveButton(define.COMMON_YES, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	showSendMailView();
		    }
		});
		builder.setNegativeButton(define.COMMON_NO, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        // 何もしない
		    }
		});
		builder.setCancelable(true);
		builder.create().show();		
	}
	/**
	 * メーラーの表示設定
	 */
	public static void showSendMailView(){
		String body;
		
		// アカウントNo.を引数に暗号化を行う。
		body = ApiConnectMgr.pass(ApiGameData.account);
		
		Uri uri;
		// In a debuggable build the mailto address index comes from
		// DebugChangeActualTest.isActualTestChoiced; otherwise entry 0 is used.
		if(ApiTraceLog.isDebuggable()){
			uri = Uri.parse(define.URL_MAIL_TO[DebugChangeActualTest.isActualTestChoiced]);
		}else{
			uri = Uri.parse(define.URL_MAIL_TO[0]);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, define.MAIL_SUBJECT);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // FLAG_ACTIVITY_NEW_TASK starts the mail app in a task of its own, apart from the game
        // activity that is finished next.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The game activity ends right after handing off to the mail app, so Yes in the dialog
        // leaves the game; with no app for ACTION_SENDTO the game stays on this screen.
        try {
            ApiPackageMgr.getAppKoiGame().startActivity(intent);
            ApiPackageMgr.getAppKoiGame().finish();
        } catch (ActivityNotFoundException e) {
        }
	}
	/**
	 * 戻るボタンが押されたときの処理
	 * @return 呼び出し元で戻る処理を行う場合true
	 */
	public static boolean backButtonPressed(){
		// Returns false after swapping from an open web panel back to the form, so the caller does
		// nothing more; on the policy page the first back returns to the form and the second
		// returns true. Requires init's runnable to have run.
		if(parsonalInfoView.getVisibility() == View.VISIBLE){
			parsonalInfoView.setVisibility(ApiCommonViewDialoga.a);
			mailInfoView.setVisibility(View.VISIBLE);
			return false;
		}else{
			return true;
		}
	}
	/**
	 * リソース解放
	 */
	public static void destroy(){
		//ボタン画像を解放
        if(buttonRuleBmp != null){buttonRuleBmp.recycle();buttonRuleBmp = null;}
        // Each bitmap field is nulled right after recycle, so calling destroy twice skips what is
        // already gone.
        if(buttonRuleOnBmp != null){buttonRuleOnBmp.recycle();buttonRuleOnBmp = null;}
        if(buttonSendMailBmp != null){buttonSendMailBmp.recycle();buttonSendMailBmp = null;}
        if(buttonSendMailOnBmp != null){buttonSendMailOnBmp.recycle();buttonSendMailOnBmp = null;}
        if(buttonSkipBmp != null){buttonSkipBmp.recycle();buttonSkipBmp = null;}
        if(buttonSkipOnBmp != null){buttonSkipOnBmp.recycle();buttonSkipOnBmp = null;}
//      WebViewのリソースを解放
    	if(personalInfoWebView != null){
    		// Loading is stopped and the clients detached before the WebView is destroyed, so no
    		// callback reaches the views cleaned up below.
    		personalInfoWebView.stopLoading();
    		personalInfoWebView.setWebChromeClient(null);
    		personalInfoWebView.setWebViewClient(null);
    		personalInfoWebView.destroy();
    		personalInfoWebView = null;
    	}
    	
		//描画部分のリソース解放
		if(mailManagineCheckBox != null){
			// Each view is cleaned up and then nulled, so a repeated destroy skips it.
			AppKoiGame.cleanupView(mailManagineCheckBox);
			mailManagineCheckBox = null;
		}
		if(mailInfoView != null){
			AppKoiGame.cleanupView(mailInfoView);
			mailInfoView = null;
		}
		if(buttonSendMail != null){
			AppKoiGame.cleanupView(buttonSendMail);
			buttonSendMail = null;
		}
		if(parsonalInfoView != null){
			AppKoiGame.cleanupView(parsonalInfoView);
			parsonalInfoView = null;
		
		
		}if(personalInfoMaskView != null){
			AppKoiGame.cleanupView(personalInfoMaskView);
			personalInfoMaskView = null;
		}
		// Slot 4 is removed only after the views taken from it have been cleaned up.
		AppKoiGame.removeInflater(4);
		//描画用変数の初期化
		AppKoiGame.resetInitdata();
		// The collection request comes after every bitmap and view reference above has been
		// dropped.
		System.gc();
	}
	
    /**
     * Draws nothing; the screen consists of the inflated Android views.
     */
    public static void draw(ApiGraphics g){
    }
}
