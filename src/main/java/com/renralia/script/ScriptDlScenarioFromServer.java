/*
 * Downloads the scenario package for the current story and scenario ids, saves it as
 * "SCENARIO_FILE", and persists download_scenario_flag as 1. Before the download it replaces the
 * three resource tables in ApiScriptGameData with empty ones, which ScriptConvertGameData then
 * fills. Failed requests are retried through a reconnect dialog, and the loop waits until
 * reconnectFlg is set. The method is synchronized, so callers on this class run one download at a
 * time.
 */
package com.renralia.script;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.dialog.ApiErrorDialog;

import java.io.InterruptedIOException;
import java.util.Hashtable;

public class ScriptDlScenarioFromServer {
	
	/**
	 * シナリオデータをインターネット経由で取得
	 * @return
	 * @throws Exception
	 */
	public static synchronized boolean downloadScenarioFromSever() throws Exception {
		final int errCode = 1027;
		
		boolean flag = false;
		// シナリオデータをダウンロード & ローカルへ保存
		String url = null;
		String scr = null;
		byte[] data = null;
		
		// The tables are set to null first and then created anew, so a failure in between leaves
		// no old index in place.
		ApiScriptGameData.gameResTbl = null;
		ApiScriptGameData.gameResPos = null;
		ApiScriptGameData.gameResSize = null;
		// If this flag is cleared while a request is running, the check after the request throws
		// InterruptedIOException, which goes to the retry handling below.
		ApiGameData.dl_execute_flag = true;
		
		try {
			
			ApiScriptGameData.gameResTbl  = new Hashtable<>();
			ApiScriptGameData.gameResPos  = new Hashtable<String, Integer>();
			ApiScriptGameData.gameResSize = new Hashtable<String, Integer>();
			
			System.gc();
			
			url = ApiDlConnectData.url_script_dl + ApiGameData.gstory_type_id + "/" + ApiGameData.scenario_type_id;
			scr = ApiGameData.app_name + ".dat";
			System.gc();
			
		} catch (Exception e) {
			ApiGameData.download_scenario_flag = 0;
			StackTraceElement st[] = e.getStackTrace();
			for(StackTraceElement obj : st){
				ApiTraceLog.LogE("StackTrace = "+obj.toString());
			}
			ApiErrorDialog.CreateDialog(errCode);
			ApiPreferences.saveDownloadScenarioFlag();
			System.gc();
			return false;
		}
		
		// This method only ever resets connectErrorCount to 0. Reaching 3 depends on changes made
		// to the count outside this method.
		while (3 != ApiGameData.connectErrorCount) {
			try {
				// サーバーからデータ取得
				data = ApiConnectMgr.httpGetData(url + "/" + scr, false, 3022);
				// DL処理強制停止チェック
				if(!ApiGameData.dl_execute_flag)
				{
					throw new InterruptedIOException();
				}
				// A null result without an exception retries at once, with no dialog.
				if(data == null)
					continue;
				
				ApiGameData.connectErrorCount = 0;
				break;
			} catch (Exception e) {
				
				ApiTraceLog.LogV("downloadScenarioFromSever：Retry");
				
				// At the limit, dialog 2022 is shown and the loop is left with data still null, so
				// the method returns false.
				if (3 == ApiGameData.connectErrorCount) {
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog(2022);
					e.printStackTrace();
					break;
				}
				
				// Clears reconnectFlg before showing the dialog, so that the wait that follows
				// blocks until reconnectFlg is set again. Afterwards, connectErrorFlg decides
				// whether the loop gives up or retries.
				ApiGameData.reconnectFlg = false;
				ApiErrorDialog.CreateErrorDialog(2047, 3022);
				e.printStackTrace();
				
				// 再接続の選択を待つ
				while (!ApiGameData.reconnectFlg);
				
				if (ApiGameData.connectErrorFlg)
					break;
				
			}
		}
		
		try {
			// データ取得の結果
			if (data != null) {
				// ローカルに保存
				ApiBitmapByte.saveFileData("SCENARIO_FILE", data);
				// The flag is set and saved only after the file write succeeded.
				ApiGameData.download_scenario_flag = 1;
				ApiPreferences.saveDownloadScenarioFlag();
				flag = true;
			}
			else {
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// エラーダイアログ
			ApiErrorDialog.CreateDialog(errCode);
		}
		
		return flag;
	}
}
