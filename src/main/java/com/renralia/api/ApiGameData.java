/*
 * Holds the application's shared state as public static fields. Fixed constants cover screen
 * modes, story and genre kinds, message speeds and flags. Alongside them sit mutable values that
 * other classes read and write directly, such as connection error counters, user and purchase
 * details, story and character lookup maps, and the current scenario position. No field is guarded
 * by a lock; only reconnectFlg and connectErrorFlg are volatile, so the download helpers' wait
 * loops see updates made on another thread. Fields without initializers start as null, 0 or false.
 */
package com.renralia.api;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ApiGameData {

	/**
	 * Screen-mode ids are not contiguous (3 and 16 are unused), so they do not form a dense
	 * 0-based range, and a new mode needs a value not already taken here.
	 */
	public static final int SETUP = 0;
	public static final int LOGO = 1;
	public static final int WEB = 2;
	public static final int MENU = 4;
	public static final int GAME = 5;
	public static final int LOADING = 6;
	public static final int GAME_LOADING = 7;
	public static final int DIALOG_WAIT = 8;
	public static final int BILLING = 9;
	public static final int CATALOG = 10;
	public static final int WEBVIEW = 11;
	public static final int CONTINUE = 12;
	public static final int LOGIN = 13;
	public static final int WEBNAIVEVIEW = 14;
	public static final int ERROR = 15;
	public static final int VIDEO = 17;
	public static final int TITLE_SCREEN = 18;
	public static final int MEMORY_CHECK = 19;
    /** ストーリー種別 */
    /** メインストーリー */
	public static final int MAIN_STORY = 1;
	
    /** アナザーストーリー */
	public static final int ANOTHER_STORY = 2;	
	
    /** メインエピローグ */
	public static final int MAIN_EPILOGUE_STORY = 3;	
	
    /** アナザーエピローグ */
	public static final int ANOTHER_EPILOGUE_STORY = 4;
	
	/**
	 * FLICK_FREE and NOTAP both equal 0, so an int holding 0 cannot tell these two meanings apart.
	 */
	public final static int	FLICK_FREE						= 0;
	public final static int 	NOTAP 	 						= 0;
	public final static int 	PLAY_LIMIT 						= 3;
	/**
	 * The screen size and drawing area fields are plain mutable ints that stay 0 until something
	 * assigns them, so any size derived from them before then comes out as 0.
	 */
	public static int	DISP_SIZE_X;
	public static int	DISP_SIZE_Y;
	// ゲーム中の描画領域
	public static int 	GAME_DRAW_AREA_X;
	public static int 	GAME_DRAW_AREA_Y;

	/**
	 * Genre ids run from 1 to 4 with no 0 entry; genre_id further down starts at 1, the value of
	 * GENRE_ID_SEASON1.
	 */
	public static final int GENRE_ID_SEASON1 = 1;
	public static final int GENRE_ID_SEASON2 = 2;
	public static final int GENRE_ID_SEASON3 = 3;
	public static final int GENRE_ID_EXTRASTORY = 4;

	/** 通信エラー時に再接続の判断が出るまで待つためのフラグ **/
 	public static volatile boolean reconnectFlg = false;
 	/** 通信エラーフラグ **/
	public static volatile boolean connectErrorFlg = false;
	/** コネクトエラー回数 **/
	public static int connectErrorCount	= 0;
	/** データアップデートエラー回数 **/
	public static int updateErrorCount	= 0;
	/**
	 * errorMode and the error counters above are shared without synchronization. The download
	 * helpers compare connectErrorCount with 3 and reset it to 0 on success or when they give up.
	 */
	public static int errorMode 		= 0;

	public static final String DEFAULT_SCENARIO_NAME	= "";
	
	public static boolean ThrowTextFlg = false;
	public static boolean ConnectCodeFlg = true;

	public static String 	CONTENTS_NAME;  // コンテンツ別文字
	public static int 		CONTENTS_COLOR;
	public static int 		HISTORY_HEROINE_COLOR;

	// キャラ選択チュートリアル用フラグ
	public static int 		charaChoiceTutoFlag;

	// チュートリアルを表示するためのチケットID
	public static final String TUTORIALTICKET = "0";

	// プリファレンスの既定値
	public static final boolean PREFERENCE_DEF_BOOLEAN = false;
	/**
	 * The preference id defaults to 0 while the tutorial flag defaults to 1; both boolean defaults
	 * are false.
	 */
	public static final int PREFERENCE_DEF_ID = 0;
	public static final int PREFERENCE_DEF_TUTORIALFLG = 1;
	public static final boolean PREFERENCE_isDEF_ID = false;

	// 仮保存ステータス
	public static String pw;
	public static String account;
	public static String mail;
	public static String subScriberId;
	public static String device; // 端末情報

	// ユーザー情報
	public static String name;
	public static String first_name;
	public static String last_name;
	public static int member;
	public static String udid;
	public static String suid;
	public static String push_token;
	public static int carrier_id;

	public final static int 	MAX_CHAR_NUM					= 100000;

	// ストーリー表示フラグ
	public static LinkedHashMap<String,String> storyDisplayFlag;

	/**
	 * The LinkedHashMap fields have no initializer and are null until assigned. Once filled, they
	 * iterate in insertion order rather than key order.
	 */
	public static LinkedHashMap<String,String> storyPurchaseStatus;

	//表示用のソート順
	public static LinkedHashMap<String, String> storySortNumber;

 	//gstoryタイプID格納用
	public static LinkedHashMap<String, String> mGstoryTypeId;

	//characterのIDを保持
	public static LinkedHashMap<String, String> characterId;
	//キャラタイプを保持
	public static LinkedHashMap<String, String> characterType;
	//ソート番号を保持
	public static LinkedHashMap<String, String> characterSortNumber;
	//画面表示用フラグを保持
	public static LinkedHashMap<String, String> characterDisplayFlag;
	//購入フラグを保持
	public static LinkedHashMap<String, String> paymentFlag;

	/**
	 * These JSON objects and paymentItemId are null until assigned.
	 */
	public static JSONObject itemIdJsonObject;
	public static JSONObject paymentIdJsonObject;
	public static String paymentItemId;

	public static int incentiveFlg;

	
	public static String sheet_number;
	public static String sample_file_name;
	public   static final int NO_STOP_FLAG_OFF	=	0;
	public	  static final int NO_STOP_FLAG_STOP	=	1;
	public	  static final int NO_STOP_FLAG_NO_STOP	=	2;
	/**
	 * noStopFlag holds one of the three NO_STOP_FLAG values above and starts at OFF (0).
	 */
	public   static int noStopFlag = NO_STOP_FLAG_OFF;
	
	public static String[] ver;

	public static String[] display_flag;

	// 購入状態
	public static String buy_flag;

	// 購入結果
	public static String result;

	public static String answer;
	
	// ゲーム画面用データ
	public static String game_name;
	/**
	 * ver_key starts as an empty array, so reading its length before assignment gives 0. ver,
	 * display_flag and the other array fields without initializers are null until set.
	 */
	public static String[] ver_key = new String[0];
	
	public static String[] img_thum_story;
	
	// メインストーリーかアナザーストーリーかどうかのフラグ
	public static int mainStoryOrAnother;
	
	
	// サムネイル画像ファイルネーム
	public static String img_thum;
	public static String thum_img_name;

	public static String[] story_name;
	
	public static int pro_gsotry_type_id;
	
	public static String pro_scenario_name;
	
	public static String pro_scenario_id;

	public static String SCENARIO_ID_PROLOGUE;
	public static String SCENARIO_NAME_PROLOGUE;
	
	// 選択番号
	public static int					select_selected[]		= new int[16];

	// ジャンル別の表示情報
	public static int[] genreDisplayFlag = new int[ApiDlGetListScenario.snded_genre_name.length];
	/**
	 * This array, the two below and genreDisplayFlag above are all sized once, when this class
	 * loads, from the length of ApiDlGetListScenario.snded_genre_name, and they start all zero.
	 * Reassigning that array later does not resize them, and every index must stay below that
	 * original length.
	 */
	public static int[] genreDisplayNewFlag = new int[ApiDlGetListScenario.snded_genre_name.length];
	public static int[] gstory_displayid = new int[ApiDlGetListScenario.snded_genre_name.length];
	public static int[] save_display_gstory_id = new int[ApiDlGetListScenario.snded_genre_name.length];
	/**
	 * Defaults to 1, the same value as GENRE_ID_SEASON1.
	 */
	public static int genre_id = 1;
	
	// ローディング用データ
	public static LinkedHashMap<Integer, String> lead_img_path_map =  new LinkedHashMap<Integer, String>();
	//ローディング画像のURL
	public static LinkedHashMap<Integer, String> lead_img_url_map =  new LinkedHashMap<Integer, String>();
	/**
	 * The two lead image maps above start empty but non-null, are keyed by int and keep insertion
	 * order.
	 */
	public static String lead_url;

	public static String last_scenario_name;

	public static int pop_disp_span = 0;
	
	public static String send_web_data = "";

	public static boolean scenario_mid_flag = false;

	public static int msg_next_time = 0;

	public static int tap_flag = 0;
	
	//次シナリオID
	public static String next_scenario;
	public static String next_scenario_id;
	
	//メッセージ送り時間
	public static int MsgTime[] = {90, 75, 15};

    //オートプレイ送り時間
	public static int autoPlaySleepTime[] = {500, 300, 100};

	public static int[] TextView = {1, 3, 6};

	public static boolean	menuBGMFlag 			= false;				// メニューBGMを鳴らすかどうか

	public static String					cont_scenario_id, cont_scenario_name;
	public static int						cont_gsotry_type_id;

	public static int		play_check_type;

	public static int						play_check_group_type;

	public static String last_play_scenario_id,last_play_scenario_name;
	public static int set_flag = 0;
	
	public static int play_scenario_text_id;
	public static int play_text_line_id;
	public static int play_game_text_id;
	
	// ウェブ用フラグ
	public static String wv_flag = "wv_flag";

	
	/**
	 * Speed values 0 to 2 match the valid indices of the three-element MsgTime, autoPlaySleepTime
	 * and TextView arrays. For example, index 2 (FAST) picks 15, 100 and 6, and index 0 (SLOW)
	 * picks 90, 500 and 1.
	 */
	public final static int		SETTING_MSGSPEED_FAST		= 2;
	public final static int		SETTING_MSGSPEED_NORMAL	= 1;
	public final static int		SETTING_MSGSPEED_SLOW		= 0;
	/**
	 * op_vibration below has no initializer, so it starts at 0, the OFF value.
	 */
	public static final int	SETTING_VIVE_OFF			= 0;				// 設定メニューVive OFF.
	public static final int	SETTING_VIVE_ON				= 1;				// 設定メニューVive ON.
	

	/**
	 * Several flags here are Strings holding "0" rather than booleans, so they must be compared by
	 * content with equals, not with ==.
	 */
	public static String chara_choice_flag = "0";
	
	//シナリオクリアフラグ
	public static String scenario_clear_flag = "0";

	//ストーリーセーブフラグ
	public static String story_save_flag = "0";


	public static int tutorialFlg;

	public static int updateInformationFlag;

	public static int op_msg_speed;
	public static int op_text_bg_alpha;
	public static int op_vibration;


	public static boolean	showedPopUpBanner;					// 起動時のポップアップが表示済みか否か.

	public static String startrec= "0";


	/**
	 * Starts at -1 instead of the default 0, so an unset value can be told apart from 0.
	 */
	public static int updateDate=-1;

	//ニュース表示するかフラグtrue＝表示する
	public static boolean showNewsFlag= false;

	/**
	 * Kept as the text "1", not as an int.
	 */
	public static String scenario_type_id	= "1";

	//DLリスト保持フラグ
	public static boolean downloadListUpdateFlag = false;

	//DL管理簿フラグ
	public static int download_scenario_flag;
	public static String download_file_name;

	public static int speedDisplayX = 1;
	public static float speedDisplayY = 19;
	
	public static String product_id;

	public static int qHD  = 0;
	public static int QVGA = 0;

	public static String view_id;
	public static boolean SoundFlg;
	public static boolean limit_flag;
	public static int limit_type_id;
	public static String limit_str;

	public static int sort_number;
	public static int displaySortNumber;
	
	
	public  static int mItem;
	
	
	public static final String SCENARIO_EXTENSION 	= ".dat";	// シナリオの拡張子

	public static int gstory_type_id;

	public static int app_scenario_id;
	
	//DL時取得情報
	public static String app_name;
	public static String img_intro;
	
	//表示開始日時
	public static String next_play_time_YYYY;
	/**
	 * The next play time is held as four separate Strings (year, month, day and hour-minute)
	 * rather than as one date value.
	 */
	public static String next_play_time_MM;
	public static String next_play_time_DD;
	public static String next_play_time_hhmm;
	
	
	public static boolean showedUpdateInfo;				// 起動時のバージョン・アップデートが表示されたか否か.
	
	
	public static int item_id;			//購入アイテムID
	public static int buy_price;		//購入アイテム値段

	public static String ahead_ticket_count;
	public static String temp_tickets;

	//DL時ゲームID保持
	public static int game_id;
	
	public final static String SAVE_SCENARIO_FILE_NAME = "SCENARIO_FILE";

	public static boolean dl_execute_flag;
	public static String displayUrl;
	
	public static String pos;
}
