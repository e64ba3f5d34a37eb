/*
 * Loads scenario bytes from an asset, a raw resource or the saved download file, and then parses
 * them with ScriptWbxmlParser. In package mode it first indexes the resources packed into the
 * data. The position and size tables in ApiScriptGameData, and the recorded source, are what
 * ScriptGameText later uses to cut images out of the same bytes. preparePlayGameScenario runs the
 * whole chain: it downloads the scenario, converts it from the saved file in package mode, and
 * calls ViewGame.setupGame only on success.
 */
package com.renralia.script;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;
import com.renralia.view.ViewGame;

public class ScriptConvertGameData {

	/*
	 * ファイルサイズ格納の割り当て
	 */
	private static final int FILE_SIZE = 4;
	/*
	 * ファイル名格納の割り当て
	 */
	private static final int FILE_NAME = 10;
	
	@SuppressWarnings("unused")
	public static boolean convertGameData(int assets_or_file,int res_type, String resstr) {
		
		boolean flag = false;
		byte[] data = null;
		
		// リソースから呼ぶかファイルから呼ぶかで処理を変える
		try {
			
			// Source 0 is the asset "<resstr>.dat", 1 is the raw resource whose id is resstr
			// parsed as a decimal, and 2 is the saved file "SCENARIO_FILE". With any other value
			// data stays null, and the method returns false without a dialog.
			if(assets_or_file == 0){
				data = ApiBitmapByte.getAssetDataForByte(resstr + ".dat");
			}
			else if (assets_or_file == 1)
				data = ApiBitmapByte.getResDataForByte(Integer.parseInt(resstr));
			else if (assets_or_file == 2)
				data = ApiBitmapByte.loadFileData("SCENARIO_FILE");
		} catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(ApiCommonViewDialoga.C);
			return false;
		}

		//Resouseデータ用
		if(res_type == 1)
		{
			// The indexer clears the shared tables outside its own try, so they must already exist
			// (downloadScenarioFromSever creates them). Otherwise the exception lands in this
			// catch and the method returns false. If the indexer returns null, it has already
			// shown its own dialog, and the parse below is skipped.
			try {
				// リソース内容の取得
				data = ScriptConvertGameData.loadScenarioResouseData(data);
			} catch (Exception e) {
				e.printStackTrace();
				ApiErrorDialog.CreateDialog(ApiCommonViewDialoga.C);
				return false;
			}
		}

		// The source and mode are recorded even when loading failed, because ScriptGameText
		// reloads the image data from this same source.
		ApiScriptGameData.assets_or_file = assets_or_file;
		ApiScriptGameData.res_type = res_type;
		
		// WBXML用に修正
		if (data != null) {
			try {
				ScriptWbxmlParser swp = new ScriptWbxmlParser(data);
				swp.setScriptWbxmlPack(new ScriptWbxmlPack());
				swp.parse();
				System.gc();
				flag = true;
				
			} catch (Exception e) {
				StackTraceElement st[] = e.getStackTrace();
				ApiErrorDialog.CreateDialog(ApiCommonViewDialoga.C);
				for(StackTraceElement obj : st){
					ApiTraceLog.LogE("StackTrace = "+obj.toString());
				}
				return false;
			}
		}
		
		// This is false only when data ended up null, since every path that throws has already
		// returned.
		return flag;
	}
	
	/**
	 * 指定したサイズ分だけbyte配列を切り取る
	 * @param data 呼び込み元のbyte配列
	 * @param offset 始点位置
	 * @param length 切り取る大きさ
	 * @return
	 */
	public static byte[] getByteLength(byte[] data, int offset, int length)
	{
		// Throws ArrayIndexOutOfBoundsException when offset + length passes the end of data. For
		// example, offset 5 with length 4 copies data[5] to data[8].
		byte[] newVal = new byte[length];
		for(int j = 0; j < length; j += 1)
		{
			newVal[j] = data[offset+j];
		}
		return newVal;
	}
	
	/**
	 * 指定したサイズ分だけbyte配列を切り取り整数に変換
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int getInt(byte[] data,int offset){
		// Reads four bytes as a big-endian int. The & 0xff keeps a byte such as 0x80 from
		// sign-extending to a negative value. For example, bytes 00 00 01 02 give 258.
		int dest = (data[offset] & 0xff) << 24;
		dest |= (data[offset+1] & 0xff) << 16;
		dest |= (data[offset+2] & 0xff) << 8;
		dest |= (data[offset+3] & 0xff);
		return dest;
	}
	
	/**
	 * シナリオDLしたResuse読み込み
	 * @param data
	 * @return
	 */
	public static final byte[] loadScenarioResouseData(byte[] data)
	{
		// Byte 0 is skipped, bytes 1 to 4 hold the length N of the leading section, and the first
		// entry starts at N + 5. Each entry is a 4-byte size, a 10-byte name and then size bytes
		// of data. For example, with N = 20 the first entry starts at 25, its name sits at 29 to
		// 38 and its data at 39, so with size 100 the next entry starts at 139.
		int fileLength = ScriptConvertGameData.getInt(data, 1) + 5;
		ApiScriptGameData.gameResTbl.clear();
		ApiScriptGameData.gameResPos.clear();
		ApiScriptGameData.gameResSize.clear();
		System.gc();
		try{
			// A truncated entry makes getInt or getByteLength throw. The catch then shows a dialog
			// and returns null.
			while(fileLength < data.length - 1)
			{
				// ファイルサイズ(size)を読む
				int size = ScriptConvertGameData.getInt(data, fileLength);
				fileLength += ScriptConvertGameData.FILE_SIZE;
				// ファイル名を読む
				String name = (new String(ScriptConvertGameData.getByteLength(data, fileLength,ScriptConvertGameData.FILE_NAME))).trim();
				fileLength += ScriptConvertGameData.FILE_NAME;
				// The extension is dropped so that image names are looked up by their stem,
				// "bg01.png" becoming "bg01". A name that appears twice keeps its last position.
				int index = name.indexOf(".");
				if(index != -1){
					name = name.substring(0, index);
				}
				// 当ハッシュに登録
				ApiScriptGameData.gameResPos.put(name,Integer.valueOf(fileLength));
				ApiScriptGameData.gameResSize.put(name,Integer.valueOf(size));
				// 次ファイルの読み出しへ
				fileLength += size;
			}
		}catch(Exception e){
			StackTraceElement st[] = e.getStackTrace();
			
			for(StackTraceElement obj : st){
				ApiTraceLog.LogE("StackTrace = "+obj.toString());
			}
			ApiErrorDialog.CreateDialog(ApiCommonViewDialoga.C);
			return null;
		}
		System.gc();
		// Returns the same array it was given. Only the tables change.
		return data;
	}

	public static void preparePlayGameScenario()
	{
		final int errCode = ApiCommonViewDialoga.C;

		boolean isSuccess = false;
		// For the app name "CLEAR_OTO" the download and conversion are skipped, and setupGame runs
		// directly.
		if (!ApiGameData.app_name.equals("CLEAR_OTO")){
			
			try {
				// シナリオデータをインターネット経由で取得
				isSuccess = ScriptDlScenarioFromServer.downloadScenarioFromSever();
			}
			catch(OutOfMemoryError e){
				System.gc();
				ApiErrorDialog.CreateDialog(2022);
			}				
			catch (Exception e) {
				StackTraceElement st[] = e.getStackTrace();
				for(StackTraceElement obj : st){
					ApiTraceLog.LogE("StackTrace = "+obj.toString());
				}
				e.printStackTrace();
				// エラーダイアログ
				ApiErrorDialog.CreateDialog(errCode);
			}
			// setupGame below runs only when the download and its parsing both succeeded.
			if(isSuccess)
				isSuccess = ScriptConvertGameData.convertGameData(2,1,ApiGameData.app_name);
			else
				ApiErrorDialog.CreateDialog(errCode);
		}

		if(isSuccess || ApiGameData.app_name.equals("CLEAR_OTO")){
			ViewGame.setupGame();
		}
	}
}
