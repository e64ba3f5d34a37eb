/*
 * Shared static state for the menu screens. It holds integer codes for menu kinds, guide screens,
 * dialogs and scenario record fields, and string request parameters. It also keeps hashtables of
 * sorted scenario data, button image arrays and coordinates, bitmaps, and a set of screen flags.
 * Several groups of codes reuse the same numbers, so a value only has meaning when compared
 * against its own group.
 */
package com.renralia.api;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.renralia.view.TopView;

import java.util.Hashtable;

/*******************************************************************************************************
【クラス】
メニューのデータ

【処理仕様】
メニュー関連のデータを管理します。
********************************************************************************************************/
public class ApiMenuData {

	/** The menu screen being shown through a menu object (TopView). */
	public static TopView mMenu;

	// メニュー種類
	public static final int NONE = 0;
	/**
	 * Menu kind codes; TOP and FIRST_ON share 0 with NONE, so a 0 cannot tell these three apart.
	 */
	public static final int FIRST_ON = 0;
	public static final int FST_HIERARCHY = 1;
	public static final int SND_HIERARCHY = 2;
	public static final int THRD_HIERARCHY = 3;
	public static final int PERINFO = 8;
	public static final int LOGIN = 25;

	/**
	 * This group overlaps the others: CHARA_CHOICE and ID_PASS_REGIST_WEB are both 6, and
	 * LOGIN_WEB, TUTORIAL and PLAY_LIMIT_TIPS are all 9.
	 */
	public static final int TOP = 0;
	public static final int INTERRUPT = 4; // 中断
	public static final int CONT_HIERARCHY = 5;
	public static final int FAQ_HIERARCHY = 7;
	public static final int LOGIN_WEB = 9; // ログインが外部ブラウザ

	/**
	 * Also overlapping: RESTARTING, TUTORIAL_DETAIL and TITLE_TIPS are all 10, and PERINFO,
	 * IS_CACHE and CONT_SND_TIPS are all 8.
	 */
	public static final int ID_PASS_REGSTED = 3;
	public static final int ID_PASS_REGIST_WEB = 6; // IDパス登録が外部ブラウザ
	public static final int PRETICKET_FINISH = 21;
	public static final int SIGN_UP_PLAY_NAME = 31;
	public static final int REGIST_NAMEMAIL = 15;
	public static final int REGIST_MAIL = 16;
	public static final int REGIST_NAME = 17;
	public static final int MENU_HELP = 36;
	public static final int PROGRESSBAR = 27;
	public static final int RESTARTING = 10; // 再起動シーナリオ番号指定

	public static final int SAMFILE_NAME_DIVISION = 2;
	public static final int BANGAIHEN_TIPS = 5;// 番外編
	public static final int VIDEO_VIEW = 28;
	public static final int MAIL_INFO = 23;
	public static final int PERSONAL_INFO = 24;
	public static final int PLAY_LIMIT = 22;// 実は制限状態中
	public static final int OPTION = 14;
	public static final int NAMAID_Enter = 18;

	/**
	 * CHARA_INTRO (19) and CHARA_PROFILE (33) carry the same comment but are distinct codes, and
	 * code that compares against them tells them apart.
	 */
	public static final int CHARA_CHOICE = 6;
	public static final int CHARA_INTRO = 19; // キャラクター詳細表示メニュー
	public static final int CHARA_PROFILE = 33; // キャラクター詳細表示メニュー
	public static final int STORY_CHOICE = 29;// ストーリー選択
	public static final int CHAPTER = 35; // 章タイトル表示メニュー
	public static final int STORY_INTRODUCTION = 42; // ストーリー紹介表示メニュー
	public static final int SCENE_EXTRA = 41;// 回想モード
	public static final int EXTRA_STORY_LIST = 39;// 外伝ストーリー選択
	public static final int EXTRA_STORY_INTRODUCTION = 40; // 外伝ストーリー紹介表示メニュー
	public static final int CHARA_CHOICE_FLICK = 30;// フリックでキャラクター選択
	public static final int PURCHASE_PRETICKET = 20; // 前売りチケット購入
	public static final int CHANGE_PLAY_NAME = 32; // プレイヤー名の変更
	public static final int FAQ = 37; // ウルトラチャート画面
	public static final int PERSONAL_CORRLATION = 34; // 交友関係
	// ガイド画面
	public static final int TIPS = 26;
	/**
	 * Guide subtypes run from 1 to 10 with no gaps and are separate from the menu code TIPS (26),
	 * so they collide with menu codes of the same value.
	 */
	public static final int CONT_TIPS = 1;
	public static final int HONPEN_TIPS = 2;
	public static final int EPILOGUE_TIPS = 3;
	public static final int ZOKUHEN_TIPS = 4;
	public static final int PROLOGUE_TIPS = 6;
	public static final int TICKET_TIPS = 7;
	public static final int PLAY_LIMIT_TIPS = 9;
	public static final int TITLE_TIPS = 10;
	public static final int CONT_SND_TIPS = 8;

	/**
	 * STILL_CHARASELECT, STILL_SCENARIOSELECT and STILL_VIEWER are consecutive codes 11 to 13.
	 */
	public static final int STILL_CHARASELECT = 11;
	public static final int STILL_SCENARIOSELECT = 12;
	public static final int STILL_VIEWER = 13;

	public static final int TUTORIAL = 9;// ゲーム案内
	public static final int TUTORIAL_DETAIL = 10;

	public static final int IS_CACHE = 8;

	public static final int TRANS_NEXT_SCENARIO = 5;

	/**
	 * The three FROM_ codes 0 to 2 are distinct from one another only; they share numbers with
	 * NONE, FST_HIERARCHY and SND_HIERARCHY.
	 */
	public static final int FROM_FST_HIERARCHY = 0;
	public static final int FROM_SND_HIERARCHY = 1;
	public static final int FROM_TOP_HIERARCHY = 2;

	// snd_cur
	public static String snd_cur = null;

	/**
	 * A plain, non-volatile flag, so it is only dependable when set and read on the same thread.
	 */
	public static boolean btn_double_flag = false;// ボタン押した判断用

	/**
	 * Together with SAMFILE_NAME_DIVISION (2), these give the distinct indices 0, 1, 2 and 3 for
	 * the parts of a scenario record.
	 */
	public static final int SCENARIO_NAME_DIVISION = 0; // シナリオ名
	public static final int SCENARIO_ID_DIVISION = 1; // シナリオID
	public static final int DATA_SEP_DIVISION = 3; // データ種類

	/**
	 * Dialog codes 1, 2, 4, 5, 7 and 11; BROWSER_OK and BROWSER_OK_DIALOG are different values.
	 */
	public static final int PUSH_INFOMATION_DIALOG = 1;
	public static final int DATA_DL_DIALOG = 5;
	public static final int BROWSER_OK_DIALOG = 2;
	public static final int BROWSER_OK = 7;
	public static final int DATA_DOWNLOADED = 4;
	public static final int DATA_DL = 11;

	// シナリオ用
	public static Hashtable<Integer, Integer> sort_menu_id = new Hashtable<Integer, Integer>();
	/**
	 * These are Hashtables, so each call is synchronized and a null key or value throws
	 * NullPointerException; a missing name must be skipped or replaced before it is put.
	 */
	public static Hashtable<Integer, Integer> sort_genre_id = new Hashtable<Integer, Integer>();
	public static Hashtable<Integer, Integer> sort_number = new Hashtable<Integer, Integer>();
	public static Hashtable<Integer, String> sort_scenario_id = new Hashtable<Integer, String>();
	public static Hashtable<Integer, String> sort_scenario_name = new Hashtable<Integer, String>();
	public static Hashtable<Integer, String> sort_samfile_name = new Hashtable<Integer, String>();
	public static Hashtable<Integer, String> sort_category_id = new Hashtable<Integer, String>();
	public static Hashtable<Integer, String> sort_category_name = new Hashtable<Integer, String>();
	/**
	 * The tmp tables have the same key and value types as sort_scenario_id, sort_scenario_name and
	 * sort_samfile_name.
	 */
	public static Hashtable<Integer, String> sort_tmp_scenario_id = new Hashtable<Integer, String>();
	public static Hashtable<Integer, String> sort_tmp_scenario_name = new Hashtable<Integer, String>();
	public static Hashtable<Integer, String> sort_tmp_samfile_name = new Hashtable<Integer, String>();

	/************
	 * image key
	 ************/
	public static ImageButton btn_img[] = null;
	/**
	 * These arrays start null until a screen assigns them; index them only after that.
	 */
	public static int btn_img_x[] = null;
	public static int btn_img_y[] = null;
	public static int btn_icon_drawable[];
	public static int btn_icon_drawable_on[];
	public static int btn_icon_id[];

	public static int bmp_category_x;
	public static int bmp_category_y;

	public static int text_x[] = null;
	public static int text_y[] = null;

	public static int category_xpos;
	public static int category_ypos;
	public static int category_yspace;

	public static int view_img_x[] = null;
	public static int view_img_y[] = null;

	public static int hist_scnarioText_no; // 現在表示中のテキストNo(文末)
	public static int hist_vector_idx; // ベクター保持変数index
	public static int hist_animesion_px = 0; // アニメーション(単)
	public static int hist_pager_count = 0; // カウンタ(CTRL用)

	/************
	 * flag
	 ************/
	public static boolean tips_mng_flag = false;
	/**
	 * Only is_menu_flag and initFlg are volatile, so of these flags only they are seen across
	 * threads without other synchronization.
	 */
	public static volatile boolean is_menu_flag = false;
	public static boolean setting_flag = false;
	public static boolean menu_setting_flag = false;
	public static boolean history_flag = false;
	public static boolean connectFlg = false;
	public static boolean interrupt_flag = false;// 中断
	public static volatile boolean initFlg = false;
	public static boolean key_double_flag = false;
	public static boolean tips_cls_flag = false;
	public static boolean tips_opn_flag = false;
	public static boolean PaymentDataTranferFlag = false;
	public static boolean game_main_menu = true;

	/**
	 * The largest number of categories, 5.
	 */
	public static final int MAX_CATEGORY_LENGTH = 5;

	// bitmap
	public static Bitmap title_history = null;
	/**
	 * Static bitmaps outlive any one screen and keep their pixel memory until they are set back to
	 * null or recycled.
	 */
	public static Bitmap bg_img = null;
	public static Bitmap bg_home_img = null;
	public static Bitmap bg_setting_img_vive = null;
	public static Bitmap bg_setting_img_speed = null;
	public static Bitmap bmp_btn[] = null;
	public static Bitmap icon_img[] = null;
	public static Bitmap bmp_btn_on[] = null;
	public static Bitmap bmp_category = null;

	public static boolean antiRollOpenFlag = false;
	public static boolean antiRollCloseFlag = false;

	// 再生回数リミット
	public final static String PRECA_PARAM = "26";
	// メール配信
	public final static String MAILMAG_PARAM = "40";
	// ログイン
	public final static String LOGIN_PARAM = "6";
	// メール配信許可
	public final static String MAILSKIP_PARAM = "12";
	// パネル広
	public final static String AD_RETURN_PARAM = "66";
	// シーン演出
	public final static String SCENE_PARAM = "4";
	// 支払終了後に飛ぶ為のパラメータ
	public final static String AFTER_CLEAR_PARAM = "20";
	// リダイレクトURLパラメータ
	public final static String REDIRECT_PARAM = "5";

	/**
	 * A plain boolean checked per press; like btn_double_flag, it is not volatile.
	 */
	public static boolean update_double_flag = false;// check double click

	/**
	 * An int, unlike the boolean flags, and it starts at 0; FORCE_UPDATE_CHECK gives the value 12
	 * named for forcing an update.
	 */
	public static int force_update_flag = 0; // 更新データの強制チェック用
	// Force the update
	public static final int FORCE_UPDATE_CHECK = 12;

	/**
	 * Stored as a decimal string like the other parameter codes, so it is "65", not the int 65.
	 */
	public final static String STORY_START_PARAM = "65";
} // クラス終り
