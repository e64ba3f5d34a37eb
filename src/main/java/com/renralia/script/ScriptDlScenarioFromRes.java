package com.renralia.script;

import com.renralia.api.ApiBitmapByte;
import com.renralia.dialog.ApiErrorDialog;

public class ScriptDlScenarioFromRes {
	
	/**
	 * ローカルファイルからスクリプトデータを取得
	 * @param resstr
	 * @return
	 */
	public static byte[] convertGameData(String resstr) {
		byte[] data = null;
		
		// ローカルファイルからスクリプトデータを取得
		try {
			
			data = ApiBitmapByte.getResDataForByte(Integer.parseInt(resstr));
			
		} catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(1022);
		}
		
		// Null when resstr is not an integer or the resource cannot be read; the error dialog has
		// already been shown.
		return data;
	}
}
