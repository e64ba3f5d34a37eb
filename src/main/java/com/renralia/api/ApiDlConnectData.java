/*
 * Holds fixed codes and flag values compared against server replies, plus the request URLs used by
 * the download and connection classes. The URL fields are non-final statics, so each is null until
 * some code assigns it, and readers such as the version check, ticket list and download list
 * depend on that having happened first.
 */
package com.renralia.api;

/**
 * APIDLサーバ接続データ
 */

public class ApiDlConnectData {
    /**
     * Positions 0 and 1 index the first and second levels of the data catalogue;
     * FST_HIERARCHY_TARGET shares the value 0.
     */
    public static final int FST_HIERARCHY_POS = 0;	/// データカタログの登録階層<br>
    public static final int SND_HIERARCHY_POS = 1;  /// データカタログの登録階層<br>
    public static final int FST_HIERARCHY_TARGET = 0;
    public static final int CODE_IS_USER_MEMBER = 1;	/// 会員登録有り時のコード<br>
    /**
     * String codes are matched as exact text, so their spelling and case must stay as they are.
     */
    public static final String CODE_ERROR_SCENARIO = "NOT_FOUND";	/// シナリオデータが存在しない時のコード<br>

    /**
     * All three flag values equal 1.
     */
    public static final int APPFLAG_VALUE = 1;					/// アプリフラグ値<br>
    public static final int SETFLAG_VALUE = 1;					/// 設定フラグ値<br>
    public static final int WVFLAG_VALUE = 1;
    /**
     * Paired with the fixed story ID below when checking for a purchased ticket.
     */
    public static final String CODE_SCENARIO_TICKET = "TICKET_U";	/// 購入済みチケット所持判定<br>
    public static final String CODE_SCENARIO_TICKET_ID = "99999999";	/// 購入済みチケット所持判定時のストーリーID<br>
    /**
     * ID string that stands for no scenario ID being registered in preferences.
     */
    public static final String PREFERENCE_NO_SCENARIO_ID = "0";		/// プレファレンス未登録時のIDストリング<br>
    public static final String CODE_ERROR_TICKET = "TICKET_E";	/// チケットエラー<br>
    public static final String CODE_PLAY_LIMIT_OFF = "1";
    // アルバム
    public static final String CODE_SCENARIO_CLEAR = "CLEAR";		/// アルバムクリア確認コード<br>
    // サーバURL
    public static String url_request_params;	/// サーバのURL
    // APIURL定義
    public static String url_regist_entry_mail_input;	/// アカウント作成<br>
    public static String url_scene_extra;		/// 特別シーン<br>
    public static String url_edit_account;	/// アカウント編集<br>
    public static String url_user_check;		/// アカウントチェック<br>
    /**
     * url_ahead_ticket_list, url_download_list and url_appli_check_version are read by the ticket
     * list, download list and forced-update requests in this package.
     */
    public static String url_ahead_ticket_complete;
    public static String url_ahead_ticket_use;
    public static String url_ahead_ticket_list;
    public static String url_get_data;
    public static String url_identify_device;		 	/// デバイス認証
    public static String url_download_list;	 	/// ダウンロードリスト
    public static String url_buy_check; 				/// 対象ストーリーの購入確認
    public static String url_login_top;
    public static String url_album;
    public static String url_chapter;
    public static String url_genre_list_data;
    public static String url_get_status;
    public static String url_set_status;
    public static String url_question_top;
    public static String url_question_account;
    public static String url_mail_check;
    public static String url_mail_address;
    public static String url_mailmag_cancel;
    public static String url_get_story_list;
    public static String url_get_genre;
    public static String url_get_list;
    public static String url_get_scenario;
    public static String url_get_scenario_extra;
    public static String url_substory_scenario;
    public static String url_story_expression;
    public static String url_script_dl;
    public static String url_get_item_list;
    public static String url_get_user_payment;
    public static String url_get_userId;
    public static String url_image_dl;
    public static String url_appli_save_lead;
    public static String url_appli_check_version;			/// アプリバージョンチェック
    public static String url_appli_ios_review_check;
    public static String url_play_check;											/// プレイチェック
    public static String url_play_check_web;
    public static String url_personal_info;
    public static String url_play_history; 				/// プレイヒストリー
    public static String url_story_list; 		/// ストーリーリスト
    public static String url_news;
    public static String url_setting_top;
    public static String url_adv;          	/// 広告リンク先URL
    public static String url_rule_preca;
    public static String url_help;
    /**
     * Mutable int starting at 0, unlike the constants above.
     */
    public static int MailAdress = 0;

}
