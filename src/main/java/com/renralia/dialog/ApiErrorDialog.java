/*
 * Turns numeric error codes into at most one visible dialog at a time. The Create methods post a
 * dialog through ApiCommonViewDialog, and the Exec callbacks run when the user answers it.
 */
package com.renralia.dialog;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPackageMgr;
import com.renralia.define.define;
import com.renralia.g.tohik.MainView;

public class ApiErrorDialog {
	
	/**
	 * Set after a dialog is posted and cleared by ExecButton, ExecErrorButton and
	 * ExecNGErrorButton. While it is true, further Create requests are dropped.
	 */
	public static boolean dialogFlg = false;
	public static boolean execFlg = false;
	
	public static void CreateDialog ( int errCode ){
		// The BGM stops even when the code is out of range or a dialog is already showing.
		ApiMediaMgr.stopMenuModeBGM();
		ApiMediaMgr.stopSoundBgm();

		// For example, 1500 shows APPLI_ERROR with OK, 2003 shows CONNECT_ERROR with Yes, and 2000
		// or 3000 shows nothing.
		if ( errCode >= 1001 && errCode <= 1999 ) {
			if ( dialogFlg == false ){
				ApiCommonViewDialog.showDialogConfirm( define.APPLI_ERROR, define.COMMON_OK, errCode);
				dialogFlg = true;
			}
		}else if ( errCode >= 2001 && errCode <= 2999 ){
			if ( dialogFlg == false ){
				ApiCommonViewDialog.showDialogNotitle( define.CONNECT_ERROR, define.COMMON_YES, errCode);
				dialogFlg = true;
			}
		}
	}

	public static void CreateErrorDialog ( int type, int errCode ) {
		if ( dialogFlg == false ){
			ApiCommonViewDialog.showDialogErrorNotitle( define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, errCode );
			dialogFlg = true;
		}
		
	}

	public static void ExecButton ( int errCode ){
		dialogFlg = false;

		if ( errCode >= 1001 && errCode <= 1999 ){
			ApiPackageMgr.getMainView().setNextGameMode ( 15 );			
		}else if ( errCode >= 2001 && errCode <= 2999 ){
			ApiPackageMgr.getMainView().setNextGameMode ( 15 );						
		}
	}
	
	public static void ExecErrorButton ( int errCode ){
		dialogFlg = false;
		ApiGameData.reconnectFlg = true;
		return;
	}
	
	public static void ExecNGButton( int errCode ) {

	}

	public static void ExecNGErrorButton( ) {
		dialogFlg = false;
		
		ApiGameData.connectErrorFlg = true;
		ApiGameData.reconnectFlg = true;

		// Menu mode is reset to 0 before scheduling game mode 15.
		MainView.setMenuMode( 0 );
		ApiPackageMgr.getMainView().setNextGameMode ( 15 );			

	}

}
