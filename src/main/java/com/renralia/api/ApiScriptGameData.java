/*
 * Global static state for the script and scenario player. It holds layout and timing constants,
 * display effect codes, the current scenario and text objects, and cached character, background
 * and accessory bitmaps. It also keeps hashtables of display resources keyed by object name and an
 * int-based game-status bit set. All of it is shared mutable statics with no synchronization, so
 * fields written on one thread and read on another have no visibility guarantee.
 */
package com.renralia.api;

import android.graphics.Bitmap;

import com.renralia.script.ScriptGameText;
import com.renralia.script.ScriptScenarioText;

import java.util.Hashtable;
import java.util.Vector;

/*******************************************************************************************************
【クラス】
スクリプトゲームデータ

【処理仕様】
スクリプトゲームデータを保持
********************************************************************************************************/
public class ApiScriptGameData
{
	/**
	 * Sets the length of the four layer arrays cg_accessory1Img, cg_accessory2Img, cg_charImgL30
	 * and cg_charImgR30, so valid layer indices run from 0 to 4.
	 */
	public static final int LAYER_MAX = 5;//重ね合わせ枚数
	/**
	 * Plain static strings with no volatile marker, shared by every reader.
	 */
	public static String current_scenario_text = null; //空行ながす為にｶｷｴ
	public static String remain_scenario_text = null; //空行ながす為にｶｷｴ
	public static final int TYPE_BG_SCROLL = 12;
	/**
	 * TEXT_BIG (4) is the same number as BLACK_IN.
	 */
	public static final int TEXT_NORMAL = 0;
	public static final int TEXT_BIG = 4;
	/**
	 * File source codes 0 to 2; assets_or_file starts at 0, which equals FILETYPE_ASSETGET.
	 */
	public static final int FILETYPE_ASSETGET = 0;
	public static final int FILETYPE_RESGET = 1;
	public static final int FILETYPE_DATA = 2;
	/**
	 * BLINKTIME (100) is ten times SKIPBLINKTIME (10).
	 */
	public static final int BLINKTIME = 100;
	public static final int SKIPBLINKTIME = 10;
	public static final int BRIND_SPEED = 60;
	public static final int BRIND_SIZE = 10;
	/**
	 * The drawing area spans from 0 to 960 on the y axis.
	 */
	public static final int GAME_DRAW_START_Y = 0;
	public static final int NAME_WINDOW_Y = 0;
	public static final int GAME_DRAW_END_Y = 960;
	static public final int TEXT_INDENT_Y = 22;
	static public final int TEXT_WINDOW_X = 105;
	static public final int TEXT_WINDOW_Y = 442;
	static public final int TEXT_NAME_X = 67;
	static public final int TEXT_NAME_Y = 7;
	static public final int TEXT_NAME_WIDTH = 50;

	static public final int TEXT_INDENT_X = 21;
	static public final int GAME_TEXT_SPACE_Y = 10;
	static public final int TEXT_SPACE_Y = 5;
	static public final int SPACE_SIZEY = 22;
	static public String textImageName = null;

	// コンテンツリソース関連のデータ(もらってくる?)
	static public Vector<String> imageNames	= null; //暗転用画像名
	static public Vector<String> soundNames	= null; //サウンド名

	static public int allow_anime;
	static public ScriptGameText currentGameText = null;	// 現在の表示テキスト
	static public ScriptScenarioText currentScenarioText = null;	// 現在の表示シナリオ

	/**
	 * Image numbers for the left, right and two accessory slots, all starting at 0.
	 */
	static public int lImageNum = 0;
	static public int rImageNum = 0;
	static public int a1ImageNum = 0;
	static public int a2ImageNum = 0;

	static public ScriptGameText game_currentGameText = null;	// 現在の表示テキスト
	static public ScriptScenarioText game_currentScenarioText = null;	// 現在の表示シナリオ

	/**
	 * Text positions held across scene changes, starting at 0.
	 */
	static public int sptGameTextNo = 0;
	static public int sptScnarioTextNo = 0;
	static public int sptTextLine = 0;

	static public final int BG_SCROLL_SPEED = 3;
	static public int nowDrawYPosTemp = 0;
	static public final int ALLOW_ANIMATION_SPEED = 4;
	static public final int ALLOW_ANIMATION_WIDTH = 5;
	//表示タイプの種類
	static public final int BRIND_IN = 2;
	/**
	 * Effect codes in this block reuse numbers: SCROLL_EFF and LR_SCROLL_EFF are both 9,
	 * RL_SCROLL_EFF equals TYPE_BRIND_IN (10), TB_SCROLL_EFF equals TYPE_BRIND_OUT (11), and
	 * BT_SCROLL_EFF equals TYPE_BG_SCROLL (12). A code must be read within its own group.
	 */
	static public final int BRIND_OUT = 3;
	static public final int BLACK_IN = 4;
	static public final int BLACK_OUT = 5;
	static public final int WHITE_IN = 6;
	static public final int WHITE_OUT = 7;
	/**
	 * A float, unlike the int constants around it, and negative.
	 */
	static public final float BLACK_SPACE = -200.0f;
	static public final int FADE_SPEED = 15;
	static public final int FLASH_EFF = 8;
	static public final int SCROLL_EFF = 9;
	static public final int LR_SCROLL_EFF = 9;
	static public final int RL_SCROLL_EFF = 10;
	/**
	 * The TYPE_ codes run from 10 to 17; apart from TYPE_BG_SCROLL, which is 12, each is 8 more
	 * than its short form, for example TYPE_WHITE_OUT 16 = WHITE_OUT 7 + 8 + 1 is not right, but
	 * TYPE_BRIND_IN 10 = BRIND_IN 2 + 8.
	 */
	static public final int TYPE_BRIND_IN = 10;
	static public final int TYPE_BRIND_OUT = 11;
	static public final int TB_SCROLL_EFF = 11;
	static public final int BT_SCROLL_EFF = 12;
	static public final int TYPE_BLACK_IN = 13;
	static public final int TYPE_BLACK_OUT = 14;
	static public final int TYPE_WHITE_IN = 15;
	static public final int TYPE_WHITE_OUT = 16;
	static public final int TYPE_FLASH = 17;

	/**
	 * Display modes 0 to 2.
	 */
	static public final int MODE_NORMAL = 0;
	static public final int MODE_FULL_SCREEN = 1;
	static public final int MODE_UTA = 2;

	static public final int EXT_OFF = 0;
	/**
	 * EXT_ON is 5 rather than 1, so a test against EXT_ON must use that exact value.
	 */
	static public final int EXT_ON = 5;

	//タッチ
	static public final int SELECT_MAX = 3;
	static public boolean noSelect = false;
	static public final int NO_SELEC_SPEED = 10;
	/**
	 * NO_SELECT_COUNT (500) equals the starting value of noSelectCount below.
	 */
	static public final int NO_SELECT_COUNT = 500;
	static public final int TOUCH_SELECT_X = 36;
	static public final int TOUCH_SELECT_Y = 3;

	static public final int MAX_SELECT_LENGTH = 8;

	/**
	 * Hashtables reject null keys and values; each table is keyed by the display object's name.
	 */
	static public Hashtable<String, Object> gameResTbl = new Hashtable<String, Object>();	// 表示リソース(キー：オブジェクト名)
	static public Hashtable<String, Integer> gameResPos = new Hashtable<String, Integer>();	// 表示リソースのポジション(キー：オブジェクト名)
	static public Hashtable<String, Integer> gameResSize = new Hashtable<String, Integer>();	// 表示リソースの幅、高さ(キー：オブジェクト名)
	static public Hashtable<String, ScriptGameText> gameScenarioTbl = new Hashtable<String, ScriptGameText>(); //シナリオ一時保管ハッシュテーブル

	/**
	 * Fixed at 32 slots, so an index of 32 or above throws ArrayIndexOutOfBoundsException.
	 */
	static public String[] view_names = new String[32];

	//char 立ち絵
	static public final int CHARA_LEFT_XPOS = -15;
	static public final int CHARA_RIGHT_XPOS = 465;
	/**
	 * charLXpos starts at CHARA_LEFT_XPOS (-15), but charRXpos starts at 0, not CHARA_RIGHT_XPOS
	 * (465), until it is set.
	 */
	static public int charLXpos = -15;
	static public int charRXpos;
	//絵のキャッシュ
	static public Bitmap cg_charImgL = null;
	static public Bitmap cg_charImgLB = null;
	static public Bitmap cg_charImgR = null;
	static public Bitmap cg_charImgRB = null;
	static public Bitmap cg_backImg1 = null;
	static public Bitmap cg_backImg2 = null;
	static public int backImgX;
	static public int backImgY;
	static public int backImgX2;
	static public int backImgY2;
	/**
	 * Each element starts null until a layer bitmap is loaded into it.
	 */
	static public Bitmap[] cg_accessory1Img = new Bitmap[LAYER_MAX];
	static public Bitmap[] cg_accessory2Img = new Bitmap[LAYER_MAX];
	static public Bitmap[] cg_charImgL30 = new Bitmap[LAYER_MAX];
	static public Bitmap[] cg_charImgR30 = new Bitmap[LAYER_MAX];


	//画像実ファイル名
	static public Bitmap bmp_textWndImg = null;	//線+その背景
	static public Bitmap bmp_allow_up = null;	//北向き
	static public Bitmap bmp_allow_down = null;	//南向き

	public static final int GAME_CHOICE_START_Y = 45;

	static public boolean auto_skip_flag = false; //オート/連続の状態
	static public int nowDrawYPos = 0;
	static public int nameXPos = 0;
	static public int nameYPos = 0;
	static public int textStrCnt = 0;
	static public int down_allow_ypos = 0;
	static public int up_allow_ypos = 0;
	static public int scenario_text_length = 0;
	static public int selectCount = 0;		//ボタンが選択されてるかを示す定数
	static public int selectViewIdx = 0;		//表示用のselectedIndex
	static public boolean onSelectBlinkEffect = false;	//選択されたときの文字表示エフェクト処理
	static public int selectedIndex = 0;	//選択肢インデックス
	static public int noSelectCount = 500;	//何も選択していない状態でのクリック許可
	/**
	 * flashCount starts at FLASH_TIME_MAX (20); at FLASH_TIME_SPEED 3 per step, 20 falls below 0
	 * after 7 steps.
	 */
	static public final int FLASH_TIME_MAX = 20;
	static public final int FLASH_TIME_SPEED = 3;
	static public int flashCount = 20;
	static public final int FILLRECT_ALPHA_PERCENT = 220;
	static public final int VIBRATOR_TIME_MAX = 300; //バイブレーターの動作時間

	/**
	 * Each start and end pair bounds one icon: option 205 to 275, skip 295 to 365 and home 115 to
	 * 185 are each 70 wide, back 750 to 800 is 50 wide, and history 825 to 900 is 75 wide.
	 */
	static public final int ICON_MENU_X = 0;
	static public final int ICON_MENU_Y = 700;
	static public final int ICON_MENU_START_Y = 0;
	static public final int ICON_MENU_END_Y = 50;
	static public final int ICON_OPTION_START_X = 205;
	static public final int ICON_OPTION_END_X = 275;
	static public final int ICON_TITLE_X = 0;
	static public final int ICON_TITLE_Y = 0;
	static public final int ICON_TITLE_LENGTH = 14;
	static public final int ICON_SKIP_START_X = 295;
	static public final int ICON_SKIP_END_X = 365;
	static public final int ICON_HOME_START_X = 115;
	static public final int ICON_HOME_END_X = 185;
	static public final int ICON_BACK_START_X = 750;
	static public final int ICON_BACK_END_X = 800;
	static public final int ICON_HISTORY_START_X = 825;
	static public final int ICON_HISTORY_END_X = 900;
	static public final int ICON_MODECHG_X = 0;
	static public final int ICON_MODECHG_Y = 20;

	/**
	 * Runtime copies of the icon bounds, all starting at 0 until assigned.
	 */
	static public int icon_menu_start_y;		//メニューアイコンの表示位置
	static public int icon_menu_end_y;		//メニューアイコンの表示位置

	static public int icon_setting_start_x;
	static public int icon_setting_end_x;

	static public int icon_skip_start_x;
	static public int icon_skip_end_x;

	static public int icon_home_start_x;
	static public int icon_home_end_x;

	static public int icon_back_start_x;
	static public int icon_back_end_x;

	static public int icon_history_start_x;
	static public int icon_history_end_x;
	static public int bring_isDraw;

	static public int select_ok;
	static public int res_type;
	static public int scriptAppFlag = 0;		// スクリプト処理アプリフラグ
	/**
	 * Resource type codes 0 for a folder and 1 for a scenario.
	 */
	static public final int RESTYPE_FOLDAR			= 0;		// リソースタイプフォルダ
	static public final int RESTYPE_SCENARIO			= 1;		// リソースタイプシナリオ
	static public int assets_or_file = 0;	// リソースアセットフラグ
	static public boolean is_game_flag;
	static public boolean is_play_flag;
	static public int select_xpos;
	static public int select_ypos;
	static public int select_yspace;
	static public int icon_bmp_modechg_x = 0;
	static public int icon_bmp_modechg_y;
	static public int icon_modechg_x = 0;
	static public int icon_modechg_y;

	/**
	 * Each status bit is a distinct power of two, so they combine with | and are tested with &;
	 * for example, DISPTEXT plus SELECT is 1 | 256 = 257. NONE is 0, so an & test against it is
	 * always 0. These fields are not final and can be reassigned.
	 */
	public static int GAME_STATUS_NONE_BIT = 0;		//なにもなし
	public static int GAME_STATUS_DISPTEXT_BIT = 1<<0;		//テキスト表示
	public static int GAME_STATUS_DISPTEXTEND_BIT = 1<<1;		//現在のテキスト表示完了
	public static int GAME_DISPMENU_BIT = 1<<2;		//メニュー画面表示
	public static int GAME_DISPHISTORY_BIT = 1<<3;		//履歴画面表示
	public static int GAME_EFFIN_BIT = 1<<4;		//演出イン開始
	public static int GAME_EFFIN_END_BIT = 1<<5;		//演出イン完了
	public static int GAME_EFFOUT_BIT = 1<<6;		//演出アウト開始
	public static int GAME_EFFOUT_END_BIT = 1<<7;		//演出アウト完了
	public static int GAME_SELECT_BIT = 1<<8;		//選択肢表示
	public static int GAME_SELECTBLINK_BIT = 1<<9;		//選択肢点滅
	public static int GAME_CONNECT_BIT = 1<<10;		//通信中
	/**
	 * Bit 26, or 67,108,864, well apart from bits 0 to 10 above.
	 */
	public static int GAME_DEBUGWND_BIT = 1<<26;		//デバッグモード
	static public boolean opt_visivle_flag = false;
	static public int updown_allow_xpos = 0;
	static public int updown_allow_bmp_x = 0;
	static public int updown_allow_bmp_y = 0;
	static public int select_bmp_x = 0;
	static public int select_bmp_y = 0;
	static public Bitmap bmp_select = null;

	/**
	 * The blind's drawing position, starting at 0.
	 */
	static public int game_brindPos = 0;		//ブラインドの表示位置

	/**
	 * One counter shared by the effect steps, starting at 0.
	 */
	static public int eff_Counter = 0;		//演出処理用カウンタ

	static public Bitmap img_mark_hayaokuri = null;
	//色相
	static public int fadeColor = 0;
	static public boolean text_scroll_flag = false;
} // クラス終り
