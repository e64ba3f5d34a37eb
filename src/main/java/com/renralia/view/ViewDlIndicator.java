/*
 * Shows and hides one non-cancelable spinner ProgressDialog held in the static
 * AppKoiGame.progressDialog; setIndicator builds it only while the field is null, and
 * removeIndicator dismisses it and clears the field.
 */
package com.renralia.view;

import android.app.ProgressDialog;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.g.tohik.AppKoiGame;

/**ViewDlIndicatorクラスです。*/
public class ViewDlIndicator {

	/** プログレスダイアログを消します。 */
	public static void	removeIndicator(){

		//プログレスバーが表示中の場合のみに消します。
		if(AppKoiGame.progressDialog != null){
			ApiTraceLog.LogD("AppKoiGame.progressDialog" + AppKoiGame.progressDialog);
			AppKoiGame.progressDialog.dismiss();
			// Clearing the field lets the next setIndicator build a new dialog.
			AppKoiGame.progressDialog = null;
		}
	}

	/** インジケータを表示します */
	public static void	setIndicator(){
		//プログレスバー開始
		if(AppKoiGame.progressDialog == null){
			AppKoiGame.progressDialog = new ProgressDialog( ApiActivityMgr.getActivity() );
			AppKoiGame.progressDialog.setMessage( define.PROGRESS_SCREEN_MSG );
			AppKoiGame.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			AppKoiGame.progressDialog.setCancelable( false );
			if(!AppKoiGame.progressDialog.isShowing()){
				AppKoiGame.progressDialog.show();
			}
		}
	}
}
