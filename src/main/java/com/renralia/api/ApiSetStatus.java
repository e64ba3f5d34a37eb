/*
 * Sends the player's choice answers to the set-status endpoint and copies the server's reply into
 * the shared ApiGameData fields. getDlSetStatus posts the answers as a JSON body and reads a JSON
 * reply holding the next scenario, its type and clear/save flags. getNextScenarioId sends the same
 * answers as query parameters with a GET and reads title, scenario id and genre from numbered
 * fields of the reply. Both retry until ApiGameData.connectErrorCount equals 3, and both end with
 * System.gc().
 */
package com.renralia.api;

import com.renralia.dialog.ApiErrorDialog;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSetStatus {

	/**
	 * Field positions passed to ApiConnectMgr.webDataGetString when reading the getNextScenarioId
	 * reply: 0 is the title, 1 the scenario id, 2 the genre id.
	 */
	private static final int SET_STATUS_SCENARIO_NAME_DIV = 0;
	private static final int SET_STATUS_SCENARIO_ID_DIV = 1;
	private static final int SET_STATUS_GENRE_ID_DIV = 2;

	/**
	 * ステータスDL
	 */
	public static void getDlSetStatus() {
		byte[] wWebData = null;
		JSONArray jsonarray = new JSONArray();
		JSONObject jsonobject = new JSONObject();
		JSONObject paramjson = new JSONObject();
		// select_selected holds pairs, a key at an even index and its answer at the next index.
		// For example {5,2,7,1,0,0} becomes {"5":"2","7":"1"}. The first pair whose answer is 0
		// ends the scan, and the length - 1 bound keeps p + 1 inside the array when the length is
		// odd.
		for (int p = 0; p < ApiGameData.select_selected.length - 1; p = p + 2) {
			// 選択肢情報がセットされていない場合Loopを抜ける
			if (ApiGameData.select_selected[p + 1] == 0) {
				break;
			}
			try {
				// A repeated key replaces the earlier answer, so the last pair for a key is the
				// one sent.
				paramjson.put(
						Integer.toString(ApiGameData.select_selected[p]),
						Integer.toString(ApiGameData.select_selected[p + 1]));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		try {
			jsonobject.put("dlap_uid", ApiGameData.account);
			jsonobject.put("gstory_type_id", ApiGameData.gstory_type_id);
			jsonobject.put("set_flag", ApiGameData.set_flag);
			jsonobject.put("scenario_id", ApiGameData.app_name);
			jsonobject.put("choice_answer", paramjson);

			jsonarray.put(jsonobject);
		} catch (Exception e) {
			for (StackTraceElement str : e.getStackTrace()) {
				ApiTraceLog.LogE("StackTrace = " + str.toString());
			}
			ApiErrorDialog.CreateDialog(1024);
		}

		// A non-null body resets the shared counter to 0 so that the next request starts with a
		// full allowance.
		while (3 != ApiGameData.connectErrorCount) {
			try {
				ApiTraceLog.LogD("b:" + jsonobject);
				wWebData = ApiConnectMgr.httpPostData(
						ApiDlConnectData.url_set_status,
						ApiGameData.ConnectCodeFlg,
						3024,
						jsonobject);
				if (wWebData != null) {
					ApiGameData.connectErrorCount = 0;
					break;
				}
				continue;
			} catch (Exception e) {
				ApiTraceLog.LogV("getDlSetStatus:Retry");
				if (3 == ApiGameData.connectErrorCount) {
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog
							.CreateDialog(2024);
					e.printStackTrace();
					break;
				} else {
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog(
							2047,
							3024);
					e.printStackTrace();
					// Blocks this thread until other code sets reconnectFlg back to true.
					// connectErrorFlg then decides whether to give up or to post the request
					// again.
					while (!ApiGameData.reconnectFlg) {
					}
					if (ApiGameData.connectErrorFlg) {
						break;
					}
				}
			}
		}

		try {
			JSONObject resultJson = ApiCreateWiget.returnEncodingCode(wWebData);
			if (resultJson != null) {
				ApiGameData.next_scenario_id = resultJson
						.optString("scenario_id");
				ApiGameData.scenario_type_id = resultJson
						.optString("m_scenario_type_id");
				// optString returns "" for a missing key, so a reply without m_gstory_type_id
				// makes parseInt throw. That raises error dialog 1024, and the two fields assigned
				// before this line keep their new values.
				ApiGameData.gstory_type_id = Integer.parseInt(resultJson
						.optString("m_gstory_type_id"));
				ApiGameData.chara_choice_flag = resultJson
						.optString("root_clear");
				ApiGameData.scenario_clear_flag = resultJson
						.optString("story_clear");
				ApiGameData.story_save_flag = resultJson
						.optString("save_flag");
			}
		} catch (Exception e) {
			for (StackTraceElement str : e.getStackTrace()) {
				ApiTraceLog.LogE("StackTrace = " + str.toString());
			}
			ApiErrorDialog.CreateDialog(1024);
		}
		System.gc();
	}

	public static void getNextScenarioId() {
		// 送信URLのコンストラクト変数
		int errorCode = 3024;
		byte[] wWebData = null;
		// A Hashtable keeps one value per key, the last one put. Its enumeration order is not
		// insertion order, so the query parameters may come out in a different order than in
		// select_selected.
		Hashtable<String, String> hash = new Hashtable<String, String>();
		StringBuffer sendString = new StringBuffer();
		try {
			// 選択肢情報
			for (int p = 0; p < ApiGameData.select_selected.length - 1; p = p + 2) {
				// 選択肢情報がセットされていない場合Loopを抜ける
				if (ApiGameData.select_selected[p + 1] == 0) {
					break;
				}
				hash.put(Integer.toString(ApiGameData.select_selected[p]),
						Integer.toString(ApiGameData.select_selected[p + 1]));
			}
			// コンストラクト
			Enumeration<String> keys = hash.keys();
			// suid, sc_id, scenario_id
			sendString.append("suid=" + ApiGameData.suid + "&");
			sendString.append("sc_id=" + ApiGameData.subScriberId + "&");
			sendString.append("scenario_id=" + ApiGameData.app_name + "&");

			// フラグ識別用に必要
			sendString.append("appflag=" + ApiDlConnectData.APPFLAG_VALUE + "&");

			// Joins the pairs with "&" and adds none after the last one. For example {5:2} ends
			// the query with "appflag=…&5=2". With no pairs the query ends in the "&" left by the
			// appflag line.
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = hash.get(key);
				sendString.append(key + "=" + value);
				if (keys.hasMoreElements()) {
					sendString.append("&");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(2024);
		}

		while (3 != ApiGameData.connectErrorCount) {
			try {
				wWebData = ApiConnectMgr.httpGetData(
						ApiDlConnectData.url_set_status + sendString.toString(),
						false, errorCode);
				if (wWebData != null) {
					ApiGameData.connectErrorCount = 0;
					break;
				}
				continue;
			} catch (Exception e) {
				ApiTraceLog.LogV("getNextScenarioId：Retry");
				if (3 == ApiGameData.connectErrorCount) {
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog
							.CreateDialog(2024);
					e.printStackTrace();
					break;
				} else {
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog(
							2047,
							errorCode);
					e.printStackTrace();
					while (!ApiGameData.reconnectFlg) {
					}
					if (ApiGameData.connectErrorFlg) {
						break;
					}
				}
			}
		}

		// シナリオタイトル読み込み
		try {
			ApiGameData.game_name = ApiConnectMgr.webDataGetString(wWebData,
					SET_STATUS_SCENARIO_NAME_DIV);
		} catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(2024);
		}
		// シナリオID読み込み
		try {
			// Overwrites app_name with the scenario id the server returned, so the next call sends
			// that id.
			ApiGameData.app_name = ApiConnectMgr.webDataGetString(wWebData,
					SET_STATUS_SCENARIO_ID_DIV);
		} catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(2024);
		}
		// シナリオジャンル読み込み
		try {
			String wStringGenre_id = ApiConnectMgr.webDataGetString(wWebData,
					SET_STATUS_GENRE_ID_DIV);
			// An empty genre field leaves the previous genre_id unchanged instead of failing in
			// parseInt.
			if (!wStringGenre_id.equals("")) {
				ApiGameData.genre_id = Integer.parseInt(wStringGenre_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(2024);
		}
		System.gc();
		return;
	}

}
