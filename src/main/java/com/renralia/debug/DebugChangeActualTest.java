/*
 * Chooses which server environment the app talks to, then runs the startup sequence that depends
 * on that choice. changeActualTest picks the index. In a debuggable build it shows a two-button
 * dialog while isActualTestChoiced is still -1; otherwise it uses the stored choice, or index 0 in
 * release builds. Every path ends in setConnectUrl. That method fills define's domain fields and
 * the ApiDlConnectData endpoints for the index, and reloads or creates the stored account. It then
 * starts a thread that builds the device key, and reads the launching intent's data to pick the
 * next menu and game mode. The static idx and isActualTestChoiced carry the choice across
 * instances, and getPosition reports idx.
 */
package com.renralia.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;
import com.renralia.view.ViewWebSite;
import com.renralia.view.upload;

/**
 * DebugChangeActualTest
 * デバックビルドの場合のみ接続先を選択して開始する為のクラス
 */

public class DebugChangeActualTest {
	/**
	 * アプリ起動時に選択された接続先
	 * -1の時はまだ未選択の状態
	 */
	public static int isActualTestChoiced = -1;
	
	/**
	 * 接続先選択画面を表示するアリートダイアログ
	 */
	private static AlertDialog alertDialog;

	/**
	 * 接続先選択画面を表示するアリートダイアログのビルダ
	 */
	private static AlertDialog.Builder alertDialogBuilder;

	/**
	 * ハンドラ
	 */
	private Handler handler = new Handler();

	/**
	 * 本番サーバ
	 */
	private static final int ACTUAL_INDEX = 0;
	
	/**
	 * テストサーバ1
	 */
	private static final int TEST_INDEX = 1;
	
	/**
	 * メッセージ
	 */
	private static final String MSG = "通信先を選択して下さい。";
	
	/**
	 * ボタン 本番サーバ
	 */
	private static final String POS_BTN = "本番環境";
	
	/**
	 * ボタン テストサーバ1
	 */
	private static final String NEG_BTN = "テスト環境";
	
	/**
	 * 選択されたポジション
	 */
	private static int idx = 0;

	/**
	 * コンストラクタ
	 */
	public DebugChangeActualTest() {
		// Resets the shared static state so a new instance starts at index 0 and changeActualTest
		// can build the dialog again; isActualTestChoiced is left as is, so a choice made earlier
		// in the process is kept.
		idx = 0;	
		alertDialogBuilder = null;
	}

	/**
	 * 端末情報取得
	 * @return 番号
	 */
	public static String getTerminalKey() {
		// Joins subscriber ID, device ID, build serial and Android ID in that order, each earlier
		// part prefixed to the next with an underscore; it reads from the current activity, so
		// ApiActivityMgr.getActivity() must already be set.
		String terminal_id = "";
		TelephonyManager manager = (TelephonyManager) ApiActivityMgr.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String subscriber_id = manager.getSubscriberId();
		String device_id = manager.getDeviceId();
		String serial_id = android.os.Build.SERIAL;
		String android_id = Settings.Secure.getString(ApiActivityMgr.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Nulls become the empty string so the concatenation below never contains the text null.
		if(subscriber_id==null) subscriber_id="";
		if(device_id==null) device_id="";
		if(serial_id==null) serial_id="";
		if(android_id==null) android_id="";
		if(subscriber_id!=""){
			device_id=subscriber_id+"_"+device_id;
		}
		if(device_id!=""){
			serial_id=device_id+"_"+serial_id;
		}
		if(serial_id!=""){
			android_id=serial_id+"_"+android_id;
		}
		// With all four present, for example S, D, R and A, the result is S_D_R_A.
		terminal_id=android_id;
		return terminal_id;
	}
	
	/**
	 * 接続先のURL設定
	 * @param idx 接続先
	 */
	public static void setConnectUrl(int idx) {
		
		// リクエスト送信先(ドメインURL)
		define.URL_DOMAIN = String.format(define.URL_DOMAIN_LIST[idx], define.CONTENTS_SUB_DOMAIN ,define.CONTENTS_DOMAIN);
		//リクエスト送信先(ドメインURL(ログインしていない状態))
		define.URL_NOMEMBER_DOMAIN = String.format(define.URL_NOMEMBER_DOMAIN_LIST[idx], define.CONTENTS_SUB_DOMAIN ,define.CONTENTS_DOMAIN);

		//リクエスト用BasicAuth認証ID
		define.PREF_USERID = define.PREF_USERID_LIST[idx];
		
		//アドトラリクエスト送信先(ドメインURL)
		define.URL_ADV_DOMAIN = String.format(define.URL_ADV_LIST[idx]);

		// The advertising domain is the URL_ADV_LIST entry for idx with the fixed path tohik/v2
		// appended.
		define.URL_ADV_DOMAIN += "tohik" + "/" + "v2";
		
		// リクエスト送信先(URL)

		// --- ユーザ認証 ---
		ApiDlConnectData.url_user_check = define.URL_DOMAIN + "/appli/user_check/" + "?";
	
		// --- プレイ履歴 ---
		ApiDlConnectData.url_play_history = define.URL_DOMAIN + "/appli/get_play_history/" + "?";
	
		// --- ステータス取得 ---
		ApiDlConnectData.url_get_status = define.URL_DOMAIN + "/cgi-bin/appli/get_status.cgi" ;

		// --- 一覧取得 ---
		ApiDlConnectData.url_get_list = define.URL_DOMAIN + "/appli/get_list/" + "?";

		// --- アイテム一覧 ---
		ApiDlConnectData.url_get_item_list = define.URL_DOMAIN + "/appli/get_item_list/" + "?";	
		
		//--- ステータス更新 ---
		ApiDlConnectData.url_set_status = define.URL_DOMAIN + "/cgi-bin/appli/user_play_check.cgi";

		//--- シナリオ取得 ---
		ApiDlConnectData.url_get_scenario = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_scenario.cgi";
		
		//--- 後日談シナリオ取得 ---
		ApiDlConnectData.url_get_scenario_extra = define.URL_DOMAIN +  "/cgi-bin/appli/appli_get_scenario_substory.cgi";

		//--- ユーザID取得 ---
		ApiDlConnectData.url_get_userId = define.URL_DOMAIN + "/cgi-bin/appli/user_id_create.cgi";
		
		//--- プレイ残チェック ---
		ApiDlConnectData.url_play_check = define.URL_DOMAIN + "/appli/play_check/" + "?";
		
		//--- プレイ残チェック（Web） ---
		ApiDlConnectData.url_play_check_web = define.URL_DOMAIN + "/appli/web_play_check/" + "?";
		
		//--- リクエストキーの取得をする。 ---
		ApiDlConnectData.url_request_params = define.URL_DOMAIN + "/appli/get_request_params/" + "?";
		
		//--- スクリプトファイルDL ---
		ApiDlConnectData.url_script_dl = define.URL_DOMAIN + "/script/";
		
		//--- 画像ファイルDL ---
		ApiDlConnectData.url_image_dl = define.URL_DOMAIN + "/init/";
		
		// --- 機種IDチェック ---
		ApiDlConnectData.url_identify_device = define.URL_DOMAIN + "/cgi-bin/appli/identify_device.cgi";

		//--- アドトラリクエスト送信先(URL) ---
		ApiDlConnectData.url_adv = define.URL_ADV_DOMAIN + "/cgi-bin/ad_install_conversion/ad_install_conversion.cgi";
		
		//--- アップデートリスト---
		ApiDlConnectData.url_download_list = define.URL_DOMAIN + "/cgi-bin/appli/appli_download_list.cgi";
		
		//--- get_status.cgiの取得 ---
		ApiDlConnectData.url_get_data = define.URL_DOMAIN + "/cgi-bin/appli/get_status.cgi";
		
		//--- アカウント引継ぎ番号 ---
		ApiDlConnectData.url_edit_account = define.URL_DOMAIN + "/edit_account/?";
		
		//--- ログイン画面 ---
		ApiDlConnectData.url_login_top = define.URL_DOMAIN + "/login_top/?";
		
		//--- よくある質問 ---
		ApiDlConnectData.url_question_top = define.URL_DOMAIN + "/question_top/?";
		
		//--- 登録 ---
		ApiDlConnectData.url_regist_entry_mail_input = define.URL_DOMAIN + "/cgi-bin/appli/user_chapter.cgi";
		
		//--- ジャンル一覧 (雛形)---
		ApiDlConnectData.url_genre_list_data = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_genre.cgi";
		
		//--- チャプター一覧の取得(雛形) ---
		ApiDlConnectData.url_chapter = define.URL_DOMAIN
		+ "/cgi-bin/appli/user_chapter.cgi"
		+ "?dlap_uid=%s"
		+ "&gstory_id=%s"
		+ "&start_rec=%s"
		+ "&route=%s"
		+ "&main_flag=%s"
		+ "&another_flag=%s"
		+ "&main_epilogue_flag=%s"
		+ "&another_epilogue_flag=%s&dm=%s";
		
		//--- 課金確認 ---
		ApiDlConnectData.url_get_user_payment = "";
		
		//--- ストーリー一覧 ---
		ApiDlConnectData.url_story_list = define.URL_DOMAIN + "/appli/get_story_list/?";

		//--- 先読みチケット一覧 ---
		ApiDlConnectData.url_ahead_ticket_list = define.URL_DOMAIN + "/appli/item/ahead_ticket/list/?";

		//--- 先読みチケット購入完了 ---
		ApiDlConnectData.url_ahead_ticket_complete = define.URL_DOMAIN + "/php/billing/comfirm_ggl_receipt.php/?";

		//--- 先読み使用 ---
		ApiDlConnectData.url_ahead_ticket_use = define.URL_DOMAIN + "/appli/item/ahead_ticket/use/?";
		
		//--- リード登録 ---
		ApiDlConnectData.url_appli_save_lead = define.URL_DOMAIN + "/appli/save_lead/?";
		
		//--- ストーリー一覧の取得 ---
		ApiDlConnectData.url_get_story_list = define.URL_DOMAIN + "/appli/get_story_list/?";
		
		//---　メールアドレス登録 ---
		ApiDlConnectData.url_mail_address = define.URL_DOMAIN + "/regist/entrymail_input/?";
		
		//--- キャラアルバム ---
		ApiDlConnectData.url_album = define.URL_DOMAIN + "/still_chara_list/?";
		
		//---　メールチェック ---
		ApiDlConnectData.url_mail_check  = define.URL_DOMAIN + "/appli/check_mail/?";
		
		//--- 利用規約 ---
		ApiDlConnectData.url_rule_preca = define.URL_DOMAIN + "/rule_preca/?";
		
		//--- アカウント関連について ---
		ApiDlConnectData.url_question_account = define.URL_DOMAIN + "/question_account/?";
		
		//--- 設定画面 ---
		ApiDlConnectData.url_setting_top = define.URL_DOMAIN + "/setting_top/?";
		
		//--- ヘルプ ---
		ApiDlConnectData.url_help = define.URL_DOMAIN + "/cgi-bin/inquire/question.cgi?tf=question_1";
		
		//--- メルマガ解除 ---
		ApiDlConnectData.url_mailmag_cancel = define.URL_DOMAIN + "/mail_magazine/cancel_input/?";
		
		//--- iOS審査中のチェック ---
		ApiDlConnectData.url_appli_ios_review_check = define.URL_DOMAIN + "/appli/ios_review_check/?";
		
		//--- 購入のチェック ---
		ApiDlConnectData.url_buy_check = define.URL_DOMAIN + "/cgi-bin/item/item_buy_check.cgi?dlap_uid=%s&product_id=%s";
		
		// --- NEWS ---
		ApiDlConnectData.url_news = define.URL_DOMAIN + "/cgi-bin/appli/pg.cgi?tf=%s&dlap_uid=%s";
		
		// --- プライバシーポリシー ---
		ApiDlConnectData.url_personal_info = define.URL_DOMAIN + "/cgi-bin/inquire/question.cgi?tf=mailregist_privacy";
		
		//--- 後日談選択画面 ---
		ApiDlConnectData.url_scene_extra = define.URL_DOMAIN + "/cgi-bin/appli/user_scene_list.cgi?dlap_uid=%s&gstory_id=%s";
		
		//--- 後日談再生時に最初のシナリオのID取得 ---
		ApiDlConnectData.url_substory_scenario = define.URL_DOMAIN + "/cgi-bin/appli/get_first_scenario_id.cgi";
		
		//--- アプリバージョンチェック ---
		ApiDlConnectData.url_appli_check_version = define.URL_DOMAIN + "/cgi-bin/appli/appli_check_version.cgi";
		//--- シナリオ種別取得 ---
		ApiDlConnectData.url_story_expression = define.URL_DOMAIN + "/cgi-bin/appli/appli_get_scenario_type.cgi";
		
		// Logs the account held before it is cleared and reloaded below.
		ApiTraceLog.LogD("dlap_uid="+ApiGameData.account);
		
		// アップロード確認
		upload.uploadcheck();
		// メモリ消去
		if (alertDialogBuilder != null) {
			alertDialogBuilder = null;
		}
		
		// Clearing first makes the check below reflect only what loadAplUid restores from
		// preferences, not a value left in memory from an earlier run of this method.
		ApiGameData.account = null;
		ApiPreferences.loadAplUid();
		//アカウントの有無を確認
		if (ApiGameData.account == null || ApiGameData.account.length() <= 0) {
			//アカウントがまだない時は新規追加
			ApiDlGetStatus.getUserId();
			// With no stored account, getUserId is called to obtain one; the log shows whatever
			// ApiGameData.account holds once that call returns.
			ApiTraceLog.LogD("UserId new created!!! " + ApiGameData.account);
			
		}else {
			ApiTraceLog.LogD("UserId already exist!!! " + ApiGameData.account);
			
			// An existing account also has its stored play name loaded.
			ApiPreferences.loadPlayName();
			ApiTraceLog.LogE("アカウント"+ApiGameData.account);
		}
		
		// Androidの端末IDを取得する
		if (Build.VERSION.SDK_INT > 8) {

			// The terminal key is built on a separate thread and stored in ApiGameData.udid before
			// ApiDlGetStatus.getUdid runs, so that call sees the new value; the rest of this
			// method does not wait for the thread.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					String terminalKey = getTerminalKey();
					ApiGameData.udid = terminalKey;
			    	ApiTraceLog.LogD(" load uid 1 : "+ApiGameData.udid);
			    	ApiDlGetStatus.getUdid();
				}
			});
			thread.start();
		}
		
			// String.valueOf turns a null intent URI into the text null, so the comparisons below
			// need no null check.
			String _intentdata = String.valueOf(ApiPackageMgr.getAppKoiGame().getIntent().getData());
			AppKoiGame.billingFlg = false;
			
			// Data equal to CHARCTOR_SELECT_SKIP goes to menu 42 for genre 4; for any other genre
			// it loads the saved return-after-purchase data and uses menu 33. Either way game mode
			// 4 follows.
			if (_intentdata.equals("CHARCTOR_SELECT_SKIP")) {
				// スキップボタンから来た場合
				if (ApiGameData.genre_id == 4) {
					MainView.setMenuMode(42);
				} else {
					// 購入後の戻り先データを読み込む
					ApiPreferences.loadReturnAfterBuyData();
					MainView.setMenuMode(33);
				}
				
				ApiPackageMgr.getMainView().setNextGameMode(4);
				
			} else if (_intentdata.startsWith(ApiPackageMgr.getAppKoiGame().getString(R.string.contents_package))) {

				// お知らせフラグON
				ApiGameData.showNewsFlag = true;
				// アップデート情報は表示済みにする
				ApiGameData.showedUpdateInfo = true;
				// Deep links turn news on and mark update info as shown, with flag 0, before
				// view_id is read.
				ApiGameData.updateInformationFlag = 0;
				
				// インテントデータからview_idを取り出す
				if (_intentdata.indexOf("?") == -1) {
					// 引数が無い
					if (_intentdata.indexOf("&") == -1) {
						// Without ? or &, view_id is everything after view_id=; data ending in
						// view_id=4 gives 4.
						ApiGameData.view_id = _intentdata.substring(
								_intentdata.indexOf("view_id=")
										+ "view_id=".length(),
								_intentdata.length());
					}else{
						// With & but no ?, view_id stops at the first &. For data ending in
						// view_id=20&genre=3, view_id is 20, send_web is genre=3, send_key is
						// genre, and send_web_data becomes 3, the text after the key and its =.
						ApiGameData.view_id = _intentdata.substring(_intentdata.indexOf("view_id=")
								+ "view_id=".length(),
								_intentdata.indexOf("&"));
						String send_web = _intentdata.substring(
								_intentdata.indexOf("&")+1, _intentdata.length());
						String send_key = send_web.substring(0, send_web.indexOf("="));
						ApiGameData.send_web_data = send_web.substring(send_web.indexOf(send_key) + send_key.length()+1, send_web.length());
					}
				} else {
					// 引数がある
					ApiGameData.view_id = _intentdata.substring(
							_intentdata.indexOf("view_id=")
									+ "view_id=".length(),
							_intentdata.indexOf("?"));
					// With ?, view_id stops at the first ? and send_web is all text after it. When
					// & is also present, send_web_data keeps the key, so view_id=5?a=1&b=2 gives
					// a=1&b=2; without &, send_web_data keeps its previous value.
					String send_web = _intentdata.substring(
							_intentdata.indexOf("?")+1, _intentdata.length());
					if (_intentdata.indexOf("&") == -1) {
						
					}else{
						String send_key = send_web.substring(0, send_web.indexOf("="));
						ApiGameData.send_web_data = send_web.substring(send_web.indexOf(send_key), send_web.length());
					}
				}
				
				// ホームトップ
				if (ApiGameData.view_id.equals("4")) {
					// View 4 opens menu 0 with game mode 4, the same pair view 100 uses.
					MainView.setMenuMode(0);
					ApiPackageMgr.getMainView().setNextGameMode(4);
					
				// 各種登録や修正終了系
				}else if (ApiGameData.view_id.equals("5")) {
					// View 5 recomputes send_web_data from the text after ? even when no & is
					// present, as long as that text is not empty, so ?a=1 gives a=1; it then uses
					// menu 9 and game mode 13.
					if (_intentdata.indexOf("?") != -1) {
						String send_web = _intentdata.substring(
								_intentdata.indexOf("?")+1, _intentdata.length());
						if (send_web != null && !send_web.equals("")) {
							String send_key = send_web.substring(0, send_web.indexOf("="));
							ApiGameData.send_web_data = send_web.substring(send_web.indexOf(send_key), send_web.length());
						}
					}
					MainView.setMenuMode(9);
					ApiPackageMgr.getMainView().setNextGameMode(13);
					
				// アカウントIDの保存
				} else if (ApiGameData.view_id.equals("6")) {
					// View 6 takes the account as everything after dlap_uid= and persists it with
					// saveAplUid before switching to menu 4 and mode 13.
					ApiGameData.account = _intentdata.substring(_intentdata.indexOf("dlap_uid=")+ "dlap_uid=".length(), _intentdata.length());
					ApiPreferences.saveAplUid();
					MainView.setMenuMode(4);
					ApiPackageMgr.getMainView().setNextGameMode(13);
				}
				
				else if (ApiGameData.view_id.equals("12")) {
					// View 12 only sets menu 0 and leaves the next game mode unchanged.
					MainView.setMenuMode(0);
				}
				// ジャンル指定
				else if (ApiGameData.view_id.equals("20")) {
					// View 20 parses send_web_data as the genre number, so view_id=20&genre=3 sets
					// genre 3; Integer.valueOf throws NumberFormatException if the text is not a
					// decimal integer.
					ApiGameData.genre_id = Integer.valueOf(ApiGameData.send_web_data);
					MainView.setMenuMode(6);
					ApiPackageMgr.getMainView().setNextGameMode(4);
				}
				
				else if (ApiGameData.view_id.equals("26")) {
					MainView.setMenuMode(20);
					ApiPackageMgr.getMainView().setNextGameMode(4);
				}
				
				// メルマガ解除
				else if (ApiGameData.view_id.equals("40")) {
					// View 40 relies on url_mailmag_cancel, which this method has already filled
					// above, so that assignment must stay ahead of this branch.
					ViewWebSite.setUri(ApiDlConnectData.url_mailmag_cancel);
					ApiPackageMgr.getMainView().setNextGameMode(11);
				}
				
				// 各種メニュー
				else if (ApiGameData.view_id.equals("100")) {
					MainView.setMenuMode(0);
					ApiPackageMgr.getMainView().setNextGameMode(4);
				} 
				
				// 受け取ったデータをアプリ名に設定
				else if (ApiGameData.view_id.equals("65")) {
					// View 65 uses send_web_data as the app name, with an empty game name and
					// set_flag 0, then game mode 6.
					ApiGameData.game_name = "";
					ApiGameData.app_name = ApiGameData.send_web_data;
					ApiGameData.set_flag = 0;
					ApiPackageMgr.getMainView().setNextGameMode(6);
				} else if (ApiGameData.view_id.equals("66")){
					MainView.setMenuMode(0);
					ApiPackageMgr.getMainView().setNextGameMode(17);
				}
				
				// その他
				else {
					// Any other view_id goes to game mode 19, as a launch without matching data
					// does below.
					ApiPackageMgr.getMainView().setNextGameMode(19);
				}
				
				
			} else {
				
				// お知らせフラグが立っている場合は消しておく
				if (ApiGameData.showNewsFlag) {
					// A launch without deep-link data clears a news flag left over from an earlier
					// launch.
					ApiGameData.showNewsFlag = false;
				}
				
				ApiPackageMgr.getMainView().setNextGameMode(19);
			}
	}

	/**
	 * 接続先選択画面表示
	 */
	public void changeActualTest() {
		
		// isDebuggable separates debug builds, which may choose a server, from release builds,
		// which use index 0.
		if (ApiTraceLog.isDebuggable()) {
			// 接続先選択が未選択の場合のみダイアログ表示
			if (isActualTestChoiced == -1) {
				// 接続先選択画面
				handler.post(new Runnable() {
					
					// Runs on the looper of the thread that created this instance's handler, so
					// the dialog is built there rather than inside the caller.
					@Override
					public void run() {
						// The builder doubles as a guard: once it is set, further posts show no
						// second dialog until the constructor or setConnectUrl sets it back to
						// null.
						if (alertDialogBuilder == null) {
							alertDialogBuilder = new AlertDialog.Builder(ApiActivityMgr.getActivity());
							
							alertDialogBuilder.setMessage(MSG);
							
							// 1つ目のボタンイベントを設定
							alertDialogBuilder
									.setPositiveButton(POS_BTN,
											new DialogInterface.OnClickListener() {
			
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													
													// Stores the choice in the static field first so
													// later calls to changeActualTest skip the dialog,
													// then applies index 0, production, through
													// setConnectUrl, which rewrites URL_DOMAIN with its
													// formatted form.
													isActualTestChoiced = ACTUAL_INDEX;
													idx = ACTUAL_INDEX;
													define.URL_DOMAIN = define.URL_DOMAIN_LIST[idx];
													define.URL_NOMEMBER_DOMAIN = define.URL_NOMEMBER_DOMAIN_LIST[idx];
													setConnectUrl(idx);	
												}
											});
			
							// 2つ目のボタンイベントを設定
							alertDialogBuilder
									.setNegativeButton(NEG_BTN,
											new DialogInterface.OnClickListener() {
			
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													
													// Same as the first button, but with index 1, the
													// test environment.
													isActualTestChoiced = TEST_INDEX;
													idx = TEST_INDEX;
													define.URL_DOMAIN = define.URL_DOMAIN_LIST[idx];
													define.URL_NOMEMBER_DOMAIN = define.URL_NOMEMBER_DOMAIN_LIST[idx];
													setConnectUrl(idx);
												}
											});
							// Not cancelable, so the dialog stays open until one of the two
							// buttons is pressed.
							alertDialogBuilder.setCancelable(false);
							alertDialog = alertDialogBuilder.create();
							alertDialogBuilder.create();
							// Gives the dialog the activity window's token before it is shown.
							alertDialog.getWindow().getAttributes().token = ApiActivityMgr.getActivity().getWindow().getAttributes().token;
							alertDialog.show();
							// Game mode 8 is set while the dialog waits; a button then runs
							// setConnectUrl, whose intent branches pick the following mode.
							ApiPackageMgr.getMainView().setNextGameMode(8);
						}
					}
				});
			// 接続先選択済みの場合はそのまま接続先リスト設定
			} else {
				// A choice already made in this process is reapplied directly, without a dialog.
				idx = isActualTestChoiced;
				define.URL_DOMAIN = define.URL_DOMAIN_LIST[idx];
				define.URL_NOMEMBER_DOMAIN = define.URL_NOMEMBER_DOMAIN_LIST[idx];
				setConnectUrl(idx);
			}
			
		// リリースビルドの場合
		} else {
			
			// 本番環境
			idx = ACTUAL_INDEX;
			// Release builds always use the production entries of both domain lists.
			define.URL_DOMAIN = define.URL_DOMAIN_LIST[idx];
			define.URL_NOMEMBER_DOMAIN = define.URL_NOMEMBER_DOMAIN_LIST[idx];
			setConnectUrl(idx);
		}
	}
	
	/**
	 * どこに通信しているのか表示する為のポジション
	 * @return ポジション 0:本番環境  1:テスト環境
	 */
	public int getPosition() {
		// Returns the static idx, so after the constructor it is 0 until a choice is applied; 0
		// means production, 1 means test.
		return idx;	
	}
	
}
