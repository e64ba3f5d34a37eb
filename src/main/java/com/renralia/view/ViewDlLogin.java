/*
 * Runs the login and first-run flow as static steps that pick the next menu mode
 * (MainView.setMenuMode) or game mode. Dialog steps post an AlertDialog to the game's UI handler
 * and choose the mode from the button pressed. Flags set here are stored with
 * ApiPreferences.saveLoginFlag and reloaded by getFirstStart. getFirstStart also builds the ad URL
 * on a first launch. Most steps share the isProcess guard, but isDownloaded, isDlAccept and
 * forceUpdateCheck set nothing on it.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.define.define;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import jp.melviria.tracking.android.AdStoreConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewDlLogin {

	/**
	 * False after loadLoginFlag marks a first launch in getFirstStart.
	 */
	public static boolean isfirstFlg = false;
	/**
	 * Set on a first launch or when the browser dialog is accepted; isDlAccept picks mode 8 over 2
	 * while it is true.
	 */
	public static boolean isBrowserStartFlg = false;
	public static boolean isIdPassFlg = true;
	/**
	 * Set when the download dialog is accepted; forceUpdateCheck picks mode 4 over 5 while it is
	 * true.
	 */
	public static boolean isDataDLFlg = false;
	public static boolean isCacheFlg = false;

	/**
	 * Guard shared by every entry point: while true each one does nothing. Dialog buttons, or
	 * backing out of a dialog, clear it.
	 */
	public static boolean isProcess = false;

	/** Backing out of a dialog clears isProcess, so the same step asks again on the next frame. */
	private static final DialogInterface.OnCancelListener askAgainOnBack = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			isProcess = false;
		}
	};

	/**
	 * Yes leads to mode 3 and records the browser start; No leads to mode 10; backing out asks
	 * again.
	 */
	public static void confirmBrowserOKDialog(){
		if(!isProcess){
			isProcess = true;

			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){ 

				public void run(){

					AlertDialog.Builder builder = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
					builder.setMessage(define.CONF_BROWSER);
					builder.setPositiveButton(define.COMMON_YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainView.setMenuMode(3);
									isBrowserStartFlg = true;
									ApiPreferences.saveLoginFlag();
									isProcess = false;
								}
							}
					);
					builder.setNegativeButton(define.COMMON_NO,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainView.setMenuMode(10);
									isProcess = false;
								}
							}
					);
					builder.setCancelable(true);
					builder.setOnCancelListener(askAgainOnBack);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
				}
			});

		}
	}

	/**
	 * Yes leads to mode 2, No to mode 10, and backing out asks again.
	 */
	public static void confirmPushInfoDialog(){
		
		if(!isProcess){
			isProcess = true;

			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){ 

				public void run(){

					AlertDialog.Builder builder = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
					builder.setMessage(define.CONF_PUSH);
					builder.setPositiveButton(define.COMMON_YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainView.setMenuMode(2);
									isProcess = false;
								}
							}
					);
					builder.setNegativeButton(define.COMMON_NO,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainView.setMenuMode(10);
									isProcess = false;
								}
							}
					);
					builder.setCancelable(true);
					builder.setOnCancelListener(askAgainOnBack);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});

		}

	}

	/**
	 * This method never clears isProcess after posting the download. The guarded steps stay
	 * blocked until isProcess is cleared again.
	 */
	public static void dataDL(){

		if(!isProcess){
			isProcess = true;
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){ 

				public void run(){

					ApiPackageMgr.getMainView().downloadListObj = new ViewDlGetDownloadList();
					ApiPackageMgr.getMainView().downloadListObj.execute(null,null,null,String.valueOf(5));

				}
			});
		}
	}

	public static void dataDLDialog(){

		if(!isProcess){
			isProcess = true;

			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){ 

				public void run(){

					AlertDialog.Builder builder = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
					builder.setMessage(define.CONF_DL);
					builder.setPositiveButton(define.COMMON_YES,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainView.setMenuMode(11);
							isDataDLFlg = true;
							ApiPreferences.saveLoginFlag();
							isProcess = false;
						}
					}
							);
					builder.setNegativeButton(define.COMMON_NO,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainView.setMenuMode(10);
							isProcess = false;
						}
					}
							);
					// Not cancelable, so the user must pick Yes or No, and no cancel listener is
					// set.
					builder.setCancelable(false);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});

		}
	}

	/**
	 * Runs on every call regardless of isProcess.
	 */
	public static void forceUpdateCheck(){
		MainView.forceUpdate();

		if(!isDataDLFlg){
			MainView.setMenuMode(5);
		}else{
			MainView.setMenuMode(4);
		}
	}

	/**
	 * On a first launch it saves isfirstFlg, builds the ad URL and moves to game mode 14.
	 * Otherwise it moves to game mode 17. Both paths leave isProcess false.
	 */
	public static void getFirstStart(){

		ApiPreferences.loadLoginFlag();

		if(!isfirstFlg){
			isBrowserStartFlg = true;

			isfirstFlg = true;
			ApiPreferences.saveLoginFlag();
			isProcess = false;

			JSONObject json = new JSONObject();
			String params = "";
			// The string resource is the default; it is replaced by the AdStoreConnector browser
			// URL only when LANGUAGE_TYPE is 0.
			String externalAdUrl = ApiPackageMgr.getAppKoiGame().getString(R.string.contents_package);
			if(define.LANGUAGE_TYPE == 0){
				externalAdUrl = AdStoreConnector.getBrowserUrl(ApiActivityMgr.getActivity().getApplicationContext());
			}

			try {
				json.put("appver",ApiActivityMgr.getVersionName());
				json.put("dlap_uid",ApiGameData.account);
				json.put("extarnalAdUrl",externalAdUrl);
				// Appending the JSONObject uses its text form, giving an object with keys appver,
				// dlap_uid and extarnalAdUrl. If a put throws, params stays empty and the URL ends
				// in "?ada=".
				params += json;
				params = ApiConnectMgr.pass(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppKoiGame.setUri(ApiDlConnectData.url_adv+"?ada="+params);

			ApiPackageMgr.getMainView().setNextGameMode(14);
		}else{
			ApiPackageMgr.getMainView().setNextGameMode(17);
			isProcess = false;
		}
		
	}

	/**
	 * Sets and clears isProcess in the same call. A non-null account leads to mode 9, otherwise
	 * mode 6. isIDPASSRegisted below has the same logic.
	 */
	public static void isCache(){
		if(!isProcess){
			isProcess = true;
			if(ApiGameData.account != null){
				MainView.setMenuMode(9);
				isProcess = false;
			}else{
				MainView.setMenuMode(6);
				isProcess = false;
			}
		}
		
	}

	public static void isIDPASSRegisted(){
		if(!isProcess){
			isProcess = true;
			if(ApiGameData.account != null){
				MainView.setMenuMode(9);
				isProcess = false;
			}else{
				MainView.setMenuMode(6);
				isProcess = false;
			}
		}
		
	}

	/**
	 * Does not set isProcess; it only moves to mode 11 while no other step holds the guard.
	 */
	public static void isDownloaded(){
		if(!isProcess){
			MainView.setMenuMode(11);
			isProcess = false;
		}
		
	}

	public static void isDlAccept(){
		if(!isProcess){
			if(isBrowserStartFlg){
				MainView.setMenuMode(8);
				isProcess = false;
			}else{
				MainView.setMenuMode(2);
				isProcess = false;
			}

		}
		
	}

	public static void IDPASSRegistWeb(){
		if(!isProcess){
			isProcess = true;
			
			// With version "1.0" the query reads "appver=1.0&" plus send_web_data plus
			// "&wv_flag=1", appended directly to url_edit_account.
			ViewWebSite.setUri(ApiDlConnectData.url_edit_account + "appver" + "=" +ApiActivityMgr.getVersionName()+"&"+ ApiGameData.send_web_data + "&" + "wv_flag" + "=1");
			ApiPackageMgr.getMainView().setNextGameMode(11);
			
			isProcess = false;
		}
		
	}

	public static void LoginWeb(){
		if(!isProcess){
			isProcess = true;

			// url_login_top is rebuilt from URL_DOMAIN on each call, overwriting any earlier
			// value, before the query is appended.
			ApiDlConnectData.url_login_top = define.URL_DOMAIN + "/login_top/" + "?";
			ViewWebSite.setUri(ApiDlConnectData.url_login_top + "appver" + "=" +ApiActivityMgr.getVersionName()+"&"+ ApiGameData.send_web_data);
			ApiPackageMgr.getMainView().setNextGameMode(11);
			
			isProcess = false;
		}

	}

	/**
	 * リスタートダイアログ表示
	 */
	public static void restartDialog() {
	
		if (!isProcess) {

			isProcess = true;

			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){ 
	
				public void run(){
					AlertDialog.Builder builder = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
					builder.setMessage(define.CONF_RESTART);
					builder.setPositiveButton(define.COMMON_YES, new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							isProcess = false;
							// Only a positive button exists. Backing out closes the dialog without
							// this handler; the cancel listener clears isProcess instead.
							ApiActivityMgr.getActivity().finish();
						}
					});
					// Unlike the download dialog, this one can be backed out of, which lets the
					// restart prompt appear again.
					builder.setCancelable(true);
					builder.setOnCancelListener(askAgainOnBack);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});

		}
	}

}
