/*
 * Asks the server whether a scenario may be played and copies the answer into shared ApiGameData
 * fields. The request sends the account and scenario ID as one JSON object to the play-check URL,
 * inside a retry loop governed by ApiGameData.connectErrorCount. ApiCreateWiget.returnEncodingCode
 * decodes the reply bytes. Keys missing from the reply become empty strings or 0 through optString
 * and optInt, and any decode failure shows error dialog 1003.
 */
package com.renralia.api;

import com.renralia.dialog.ApiErrorDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiCheckPlayLimit {

	/*
	 * プレイ制限チェック
	 */
	public static void getDlisPlayLimitCheck(String scenarioId, int mode) {
		byte[] bytes = null;
		JSONArray senddata = new JSONArray();

		JSONObject ada = new JSONObject();
		try {
			ada.put("dlap_uid", ApiGameData.account);
			ada.put("scenario_id", scenarioId);
			senddata.put(ada);
		} catch (Exception e) {
			StackTraceElement[] elements = e.getStackTrace();
			int length = elements.length;
			for (int i = 0; i < length; i++) {
				StackTraceElement element = elements[i];
				ApiTraceLog.LogE("StackTrace = " + element.toString());
			}
			ApiErrorDialog.CreateDialog(1003);
		}
		// The loop ends on a successful post, when connectErrorCount equals 3, or when
		// connectErrorFlg is set after a failure. A null reply goes straight back to the condition
		// without changing the counter here.
		while (3 != ApiGameData.connectErrorCount) {
			// 通信
			try {
				ApiTraceLog.LogD("b:"
						+ ApiDlConnectData.url_play_check + "ada=" + ada);
				bytes = ApiConnectMgr.httpPostData(
						ApiDlConnectData.url_play_check,
						ApiGameData.ConnectCodeFlg, mode, ada);
				if (null == bytes) {
					continue;
				}
				ApiGameData.connectErrorCount = 0;
				break;
			} catch (Exception e) {
				ApiTraceLog.LogV("getDlisPlayLimitCheck：Retry");
				// Once connectErrorCount has reached 3, the count is reset and dialog 2003 ends
				// the retries.
				if (3 == ApiGameData.connectErrorCount) {
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog(2003);
					e.printStackTrace();
					break;
				}
				// Otherwise the flag is cleared, dialog 2047 is shown, and the loop below spins
				// until another thread sets reconnectFlg. connectErrorFlg then decides between
				// giving up and retrying.
				ApiGameData.reconnectFlg = false;
				ApiErrorDialog.CreateErrorDialog(
						2047,
						mode);
				e.printStackTrace();
				while (false == ApiGameData.reconnectFlg) {
				}
				if (ApiGameData.connectErrorFlg) {
					break;
				}
			}
		}
		// If the loop gave up, bytes may still be null; decoding then throws, and the catch shows
		// dialog 1003.
		try {
			JSONObject serverdata = ApiCreateWiget.returnEncodingCode(bytes);
			if (null != serverdata) {
				// 制限種別ID
				ApiGameData.limit_type_id = serverdata.optInt("limit_type_id");

				// 制限用追加情報
				ApiGameData.limit_str = serverdata.optString("limit_str");

				// 案内URL
				ApiGameData.lead_url = serverdata.optString("lead_url");

				// プレイ制限用追加情報（次のプレイ可能日(月)）
				ApiGameData.next_play_time_MM = serverdata
						.optString("next_play_time_MM");

				// プレイ制限用追加情報（次のプレイ可能日(日)）
				ApiGameData.next_play_time_DD = serverdata
						.optString("next_play_time_DD");

				// プレイ制限用追加情報（次のプレイ可能時間 XX:XX形式）
				ApiGameData.next_play_time_hhmm = serverdata
						.optString("next_play_time_hhmm");

				// プレイ制限用追加情報（先読みチケット枚数）
				ApiGameData.ahead_ticket_count = serverdata
						.optString("ticket_count");
			}
		} catch (Exception e) {
			StackTraceElement[] elements = e.getStackTrace();
			int length = elements.length;
			for (int i = 0; i < length; i++) {
				StackTraceElement element = elements[i];
				ApiTraceLog.LogE("StackTrace = " + element.toString());
			}
			ApiErrorDialog.CreateDialog(1003);
		}
		System.gc();
	}
}
