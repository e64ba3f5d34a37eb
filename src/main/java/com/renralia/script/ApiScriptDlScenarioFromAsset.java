package com.renralia.script;

import com.renralia.api.ApiBitmapByte;
import com.renralia.dialog.ApiErrorDialog;

public class ApiScriptDlScenarioFromAsset {
	
	/**
	 * ローカルファイルからスクリプトデータを取得
	 * @param resstr
	 * @return
	 */
	public static byte[] convertGameData(String resstr) {
	
		byte[] data = null;
		
		// ローカルファイルからスクリプトデータを取得
		try {
			
			data = ApiBitmapByte.getAssetDataForByte(resstr + ".dat");
			
		} catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(1021);
		}
		
		// Null when the asset "<resstr>.dat" cannot be read; the error dialog has already been
		// shown.
		return data;
	}
}
