/*
 * All members are static and mutable. Each two-slot URL list is indexed by connection index and
 * most have a single field beside it that starts empty, while the message fields stay null until
 * init runs. LANGUAGE_TYPE must be set before init, because text reads it on each lookup and
 * nothing reads it again afterwards. Changing the language later therefore takes another init
 * call.
 */
package com.renralia.define;

import android.content.Context;

import com.renralia.g.tohik.R;

/**
 * Build settings, server addresses and the UI strings. init() loads the strings from R.string:
 * the plain names when LANGUAGE_TYPE is 0 (Japanese), their _en twins when it is 1 (English).
 */
public class define {

	/** 0: Japanese, 1: English. */
	public static int LANGUAGE_TYPE = 0;

	/** Set from R.string.contents_domain / contents_sub_domain at start. */
	public static String CONTENTS_DOMAIN = "";
	/**
	 * Starts empty, and no code in this class fills it or CONTENTS_DOMAIN, though URL_DOMAIN_LIST
	 * entries are formatted with both.
	 */
	public static String CONTENTS_SUB_DOMAIN = "";

	/**
	 * Game server per connection index (0 production, 1 test), formatted with the sub-domain and
	 * the domain. Both point at the server stand-in on this machine.
	 */
	public static String[] URL_DOMAIN_LIST = {
		"http://127.0.0.1:8765/%s/%s",
		"http://127.0.0.1:8765/test/%s/%s",
	};
	/**
	 * Starts empty and nothing in this class assigns it, so a URL built by appending a path to it
	 * before it is set is only that path.
	 */
	public static String URL_DOMAIN = "";
	/**
	 * Same two-slot layout as URL_DOMAIN_LIST, with the same two %s placeholders.
	 */
	public static String[] URL_NOMEMBER_DOMAIN_LIST = {
		"http://127.0.0.1:8765/nomember/%s/%s",
		"http://127.0.0.1:8765/test/nomember/%s/%s",
	};
	/**
	 * Starts empty; nothing in this class copies an entry of URL_NOMEMBER_DOMAIN_LIST into it.
	 */
	public static String URL_NOMEMBER_DOMAIN = "";
	/** Install-conversion server; the content path is appended. */
	public static String[] URL_ADV_LIST = {
		"http://127.0.0.1:8765/adv/",
		"http://127.0.0.1:8765/test/adv/",
	};
	/**
	 * Starts empty like the other single domain fields; nothing in this class assigns it.
	 */
	public static String URL_ADV_DOMAIN = "";
	/** Mail registration page, formatted with pass(account) and pass(mail address). */
	public static String[] URL_MAIL_REGIST = {
		"http://127.0.0.1:8765/tohik/renralia/mail_regist/?uid=%s&mail=%s",
		"http://127.0.0.1:8765/test/tohik/renralia/mail_regist/?uid=%s&mail=%s",
	};
	/** Address the registration mail is sent to. */
	public static String[] URL_MAIL_TO = {
		"mailto:regist@tohik.example",
		"mailto:regist-test@tohik.example",
	};
	/**
	 * A single address with no test twin, so it stays the same whichever connection index is in
	 * use.
	 */
	public static String jumpForceUpdateURL = "http://127.0.0.1:8765/update/";

	/** SharedPreferences key of the user id, one per connection index. */
	public static String[] PREF_USERID_LIST = { "PREF_USERID", "PREF_USERID_TEST" };
	/**
	 * Starts on the index-0 key; being non-final, it can be switched to the second key so that the
	 * two user ids stay under different preference keys.
	 */
	public static String PREF_USERID = PREF_USERID_LIST[0];

	/** Key of the force-update flag in the version check reply. */
	public static String UPDATEFLAG_PARAM = "update_flag";
	/** Prefix of the store item ids. */
	public static String AD_GGL_PARAM = "ggl.";
	/** Banner types asked for in get_status. */
	public static String[] LEAD_IMAGE_PATH_ARRAY_PARAM = { "2", "3", "4" };

	/**
	 * Each message field below stays null until init assigns it, and init is the only writer in
	 * this class. Each field is backed by a pair of resource ids, a plain one and an _en copy.
	 */
	public static String COMMON_YES;
	public static String COMMON_NO;
	public static String COMMON_OK;
	public static String COMMON_PURCHASE;
	public static String PURCHASE_MSG;
	public static String CONNECT_ERROR;
	public static String CONNECT_RETRY;
	public static String APPLI_ERROR;
	public static String CONNECT_MEMORY_CHECK;
	public static String UNEXPECTED_ERROR;
	public static String FORCEUPDATE_MSG;
	public static String NOTIFICATION_MESSAGE;
	public static String CONF_BROWSER;
	public static String CONF_PUSH;
	public static String CONF_DL;
	public static String CONF_RESTART;
	public static String MAIL_SUBJECT;
	public static String MAILER_ACTIVATE_MSG;
	public static String MAIL_ADDRESS_REGIST_ERROR;
	public static String NAME_CHARACTER_ERROR;
	public static String IMG_SAVE_TITLE;
	public static String EXPRESSION_WEBSITE_MSG;
	public static String PROGRESS_DLLIST_MSG;
	public static String PROGRESS_SCENARIO_MSG;
	public static String PROGRESS_SCREEN_MSG;
	public static String PROGRESS_WEB_MSG;
	public static String GameEnd_MSG;
	public static String GameConfirm_MSG;
	public static String GameCancel_MSG;
	public static String Dl_TITLE_STORY_BUTTON_EXPLANATION;
	public static String CATALOG_BUTTON_EXPLANATION;
	public static String HELP_BUTTON_EXPLANATION;
	public static String INFO_BUTTON_EXPLANATION;
	public static String SETTING_BUTTON_EXPLANATION;
	public static String Dl_CHARA_CHOICE_STORY_BUTTON_EXPLANATION;
	public static String Dl_CHARA_CHOICE_RELATION_BUTTON_EXPLANATION;
	public static String SEASON1_TAB_BUTTON_EXPLANATION;
	public static String SEASON2_TAB_BUTTON_EXPLANATION;
	public static String UNDELIVERED_TAB_BUTTON_EXPLANATION;
	public static String SUBSTORY_TAB_BUTTON_EXPLANATION;
	public static String CONTINUE_BUTTON_EXPLANATION;
	public static String CHARA_SELECT_BUTTON_EXPLANATION;
	public static String PROLOGUE_BUTTON_EXPLANATION;
	public static String STORY_LIST_BUTTON_EXPLANATION;
	public static String TUTO_PROLOGUE_BUTTON_EXPLANATION;
	public static String FLICK_BUTTON_EXPLANATION;
	public static String MAIN_STORY_BUY_BUTTON_EXPLANATION;
	public static String ANOTHER_STORY_BUY_BUTTON_EXPLANATION;
	public static String EPILOGUE_STORY_BUY_BUTTON_EXPLANATION;
	public static String ANOTHER_EPILOGUE_STORY_BUY_BUTTON_EXPLANATION;

	/**
	 * Assigns every message field exactly once, each through text. No assignment depends on
	 * another, so a field can be added anywhere in the list as long as both of its resource ids
	 * exist.
	 */
	public static void init(Context context) {
		// With LANGUAGE_TYPE 1, COMMON_YES comes from common_yes_en; with any other value it comes
		// from common_yes.
		COMMON_YES = text(context, R.string.common_yes, R.string.common_yes_en);
		COMMON_NO = text(context, R.string.common_no, R.string.common_no_en);
		COMMON_OK = text(context, R.string.common_ok, R.string.common_ok_en);
		COMMON_PURCHASE = text(context, R.string.common_purchase, R.string.common_purchase_en);
		PURCHASE_MSG = text(context, R.string.purchase_msg, R.string.purchase_msg_en);
		// Like every field here, these error texts read as null if they are used before init has
		// returned.
		CONNECT_ERROR = text(context, R.string.connect_error, R.string.connect_error_en);
		CONNECT_RETRY = text(context, R.string.connect_retry, R.string.connect_retry_en);
		APPLI_ERROR = text(context, R.string.appli_error, R.string.appli_error_en);
		CONNECT_MEMORY_CHECK = text(context, R.string.connect_memory_check, R.string.connect_memory_check_en);
		UNEXPECTED_ERROR = text(context, R.string.unexpected_error, R.string.unexpected_error_en);
		FORCEUPDATE_MSG = text(context, R.string.forceupdate_msg, R.string.forceupdate_msg_en);
		NOTIFICATION_MESSAGE = text(context, R.string.notification_message, R.string.notification_message_en);
		CONF_BROWSER = text(context, R.string.conf_browser, R.string.conf_browser_en);
		CONF_PUSH = text(context, R.string.conf_push, R.string.conf_push_en);
		CONF_DL = text(context, R.string.conf_dl, R.string.conf_dl_en);
		CONF_RESTART = text(context, R.string.conf_restart, R.string.conf_restart_en);
		MAIL_SUBJECT = text(context, R.string.mail_subject, R.string.mail_subject_en);
		MAILER_ACTIVATE_MSG = text(context, R.string.mailer_activate_msg, R.string.mailer_activate_msg_en);
		MAIL_ADDRESS_REGIST_ERROR = text(context, R.string.mail_address_regist_error, R.string.mail_address_regist_error_en);
		NAME_CHARACTER_ERROR = text(context, R.string.name_character_error, R.string.name_character_error_en);
		IMG_SAVE_TITLE = text(context, R.string.img_save_title, R.string.img_save_title_en);
		EXPRESSION_WEBSITE_MSG = text(context, R.string.expression_website_msg, R.string.expression_website_msg_en);
		// Here the resource ids are the field name in lower case, e.g. PROGRESS_DLLIST_MSG reads
		// progress_dllist_msg or progress_dllist_msg_en.
		PROGRESS_DLLIST_MSG = text(context, R.string.progress_dllist_msg, R.string.progress_dllist_msg_en);
		PROGRESS_SCENARIO_MSG = text(context, R.string.progress_scenario_msg, R.string.progress_scenario_msg_en);
		PROGRESS_SCREEN_MSG = text(context, R.string.progress_screen_msg, R.string.progress_screen_msg_en);
		PROGRESS_WEB_MSG = text(context, R.string.progress_web_msg, R.string.progress_web_msg_en);
		// The mixed-case names still map to lower-case ids with underscores: GameEnd_MSG reads
		// game_end_msg or game_end_msg_en.
		GameEnd_MSG = text(context, R.string.game_end_msg, R.string.game_end_msg_en);
		GameConfirm_MSG = text(context, R.string.game_confirm_msg, R.string.game_confirm_msg_en);
		GameCancel_MSG = text(context, R.string.game_cancel_msg, R.string.game_cancel_msg_en);
		// The button explanations follow the same pairing through the end of init; fields starting
		// Dl_ read ids starting dl_.
		Dl_TITLE_STORY_BUTTON_EXPLANATION = text(context, R.string.dl_title_story_button_explanation, R.string.dl_title_story_button_explanation_en);
		CATALOG_BUTTON_EXPLANATION = text(context, R.string.catalog_button_explanation, R.string.catalog_button_explanation_en);
		HELP_BUTTON_EXPLANATION = text(context, R.string.help_button_explanation, R.string.help_button_explanation_en);
		INFO_BUTTON_EXPLANATION = text(context, R.string.info_button_explanation, R.string.info_button_explanation_en);
		SETTING_BUTTON_EXPLANATION = text(context, R.string.setting_button_explanation, R.string.setting_button_explanation_en);
		Dl_CHARA_CHOICE_STORY_BUTTON_EXPLANATION = text(context, R.string.dl_chara_choice_story_button_explanation, R.string.dl_chara_choice_story_button_explanation_en);
		Dl_CHARA_CHOICE_RELATION_BUTTON_EXPLANATION = text(context, R.string.dl_chara_choice_relation_button_explanation, R.string.dl_chara_choice_relation_button_explanation_en);
		SEASON1_TAB_BUTTON_EXPLANATION = text(context, R.string.season1_tab_button_explanation, R.string.season1_tab_button_explanation_en);
		SEASON2_TAB_BUTTON_EXPLANATION = text(context, R.string.season2_tab_button_explanation, R.string.season2_tab_button_explanation_en);
		UNDELIVERED_TAB_BUTTON_EXPLANATION = text(context, R.string.undelivered_tab_button_explanation, R.string.undelivered_tab_button_explanation_en);
		SUBSTORY_TAB_BUTTON_EXPLANATION = text(context, R.string.substory_tab_button_explanation, R.string.substory_tab_button_explanation_en);
		CONTINUE_BUTTON_EXPLANATION = text(context, R.string.continue_button_explanation, R.string.continue_button_explanation_en);
		CHARA_SELECT_BUTTON_EXPLANATION = text(context, R.string.chara_select_button_explanation, R.string.chara_select_button_explanation_en);
		PROLOGUE_BUTTON_EXPLANATION = text(context, R.string.prologue_button_explanation, R.string.prologue_button_explanation_en);
		STORY_LIST_BUTTON_EXPLANATION = text(context, R.string.story_list_button_explanation, R.string.story_list_button_explanation_en);
		TUTO_PROLOGUE_BUTTON_EXPLANATION = text(context, R.string.tuto_prologue_button_explanation, R.string.tuto_prologue_button_explanation_en);
		FLICK_BUTTON_EXPLANATION = text(context, R.string.flick_button_explanation, R.string.flick_button_explanation_en);
		MAIN_STORY_BUY_BUTTON_EXPLANATION = text(context, R.string.main_story_buy_button_explanation, R.string.main_story_buy_button_explanation_en);
		ANOTHER_STORY_BUY_BUTTON_EXPLANATION = text(context, R.string.another_story_buy_button_explanation, R.string.another_story_buy_button_explanation_en);
		EPILOGUE_STORY_BUY_BUTTON_EXPLANATION = text(context, R.string.epilogue_story_buy_button_explanation, R.string.epilogue_story_buy_button_explanation_en);
		ANOTHER_EPILOGUE_STORY_BUY_BUTTON_EXPLANATION = text(context, R.string.another_epilogue_story_buy_button_explanation, R.string.another_epilogue_story_buy_button_explanation_en);
	}

	/**
	 * Picks between the two ids on every call: LANGUAGE_TYPE 1 gives idEn, while 0 and any other
	 * value, say 2, fall back to id. The chosen string is then read from the given context's
	 * resources.
	 */
	private static String text(Context context, int id, int idEn) {
		return context.getString(LANGUAGE_TYPE == 1 ? idEn : id);
	}
}
