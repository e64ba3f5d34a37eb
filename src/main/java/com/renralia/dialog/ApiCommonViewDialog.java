/*
 * Shows modal alert dialogs for error and confirmation codes, always building them inside a
 * Runnable posted to the handler of the object returned by ApiPackageMgr.getAppKoiGame(). Each
 * dialog's text is the message with the code appended in parentheses. Every button and back-cancel
 * routes back into ApiErrorDialog. Those callbacks clear its dialogFlg and then either pick the
 * next game mode or set reconnect flags in ApiGameData.
 */
package com.renralia.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renralia.api.ApiPackageMgr;

public class ApiCommonViewDialog extends Activity {
	/**
	 * The static initializer runs ApiCommonViewDialoga.a() once, when the class is first
	 * initialized, before any show method here can run.
	 */
	static
	{
		ApiCommonViewDialoga.a();
	}
	
	public static void executeOnClick(int errCode){

	}

	public static void executeOKClick(int errCode){

	}

	public static void executeNGClick(int errCode){
		
	}
	
	public static void showDialogNotitle ( final String msg , final String btnYes , final int num){
		// The builder work happens inside the posted Runnable, so this method returns before the
		// dialog exists.
		ApiPackageMgr.getAppKoiGame().mHandler.post ( new Runnable(){

			public void run() {
				AlertDialog.Builder alertdialog = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
				// For example, msg "X" with num 2003 displays "X(2003)".
				alertdialog.setMessage( msg + "(" + num +")");
				alertdialog.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// ExecButton clears dialogFlg and sets next game mode 15 when num lies in
						// 1001–1999 or 2001–2999.
						ApiErrorDialog.ExecButton(num);
					}
				});
				// Cancelling with back acts as the button does, so it also clears dialogFlg.
				alertdialog.setCancelable(true);
				alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						ApiErrorDialog.ExecButton(num);
					}
				});
				alertdialog.create().show();

			}
		});
	}
	
	/**
	 * Yes requests a reconnect, and No or back takes the connection-error exit through ExecNGErrorButton.
	 */
	public static void showDialogErrorNotitle ( final String msg , final String btnYes , final String btnNo, final int num) {
		ApiPackageMgr.getAppKoiGame().mHandler.post ( new Runnable(){

			public void run() {
				AlertDialog.Builder alertdialog = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
				alertdialog.setMessage( msg + "(" + num +")");
				alertdialog.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The Yes path leaves the game mode alone and only clears dialogFlg and
						// sets reconnectFlg.
						ApiErrorDialog.ExecErrorButton(num);
					}
				});
				alertdialog.setNegativeButton(btnNo, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ApiErrorDialog.ExecNGErrorButton();
					}
				});
				alertdialog.setCancelable(true);
				alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						// Back-cancel is handled exactly like the No button.
						ApiErrorDialog.ExecNGErrorButton();
					}
				});
				alertdialog.create().show();

			}
		});
	}

	
	/**
	 * ApiErrorDialog.CreateDialog calls this for codes 1001–1999, and the No-title variant for
	 * 2001–2999.
	 */
	public static void showDialogConfirm ( final String msg , final String btnYes , final int num){
		ApiPackageMgr.getAppKoiGame().mHandler.post ( new Runnable(){

			public void run() {
				AlertDialog.Builder alertdialog = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
				alertdialog.setMessage( msg + "(" + num +")");
				alertdialog.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ApiErrorDialog.ExecButton(num);
					}
				});
				alertdialog.setCancelable(true);
				alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						ApiErrorDialog.ExecButton(num);
					}
				});
				alertdialog.create().show();

			}
		});
	}
}
