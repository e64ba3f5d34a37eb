/*
 * Saves game settings, login flags, scenario progress and purchase markers to Android
 * SharedPreferences, and loads them back into static fields of ApiGameData, ApiScriptGameData,
 * ViewDlLogin and MainView. Most values go through ApiConnectMgr.pass before storage and come back
 * through ApiConnectMgr.decodeGetInt, decodeGetBoolean or decodeGetString. A few keys use putInt,
 * putLong, putBoolean or a raw putString instead. Two preference files are used, a settings file
 * and a scenario-status file, both named from define.CONTENTS_DOMAIN. Each load overwrites the
 * in-memory field it targets, and every method needs ApiActivityMgr.getActivity() to return a
 * non-null activity when called.
 */
package com.renralia.api;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renralia.define.define;
import com.renralia.g.tohik.MainView;
import com.renralia.view.ViewDlLogin;

/**
 * All members are static and hold no instance state. Each call opens the preference file again,
 * edits it and commits on its own, so separate save calls are not grouped into one write.
 */
public class ApiPreferences {
    /**
     * Resets the script reading position to the start of a story and records which story is being
     * played. The three ApiScriptGameData counters are zeroed first, so the play_* copies taken
     * from them are zero too. Nothing is written to preferences here; a later saveScenarioStatus
     * call persists the reset.
     */
    public static void initPreferencePlayData(int gstory_type_id, String game_name, String app_name) {
        ApiScriptGameData.sptGameTextNo = 0;
        ApiScriptGameData.sptScnarioTextNo = 0;
        ApiScriptGameData.sptTextLine = 0;
        ApiGameData.gstory_type_id = gstory_type_id;
        ApiGameData.game_name = game_name;
        ApiGameData.app_name = app_name;
        ApiGameData.play_game_text_id = ApiScriptGameData.sptGameTextNo;
        ApiGameData.play_scenario_text_id = ApiScriptGameData.sptScnarioTextNo;
        ApiGameData.play_text_line_id = ApiScriptGameData.sptTextLine;
        // Clears select_selected two entries per pass, which relies on the array having an even
        // length. For length 6 the passes run with i = 0, 2 and 4 and clear indices 0 through 5.
        int size = ApiGameData.select_selected.length;
        for (int i = 0; i < size; i += 2) {
            ApiGameData.select_selected[i] = 0;
            ApiGameData.select_selected[i + 1] = 0;
        }
    }

    /**
     * Stores the player's last and first name in the settings file under the two keys that
     * loadPlayName reads.
     */
    public static void savePlayName() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_NAME_LAST_NAME, ApiConnectMgr.pass(ApiGameData.last_name));
        editor.putString(KEY_NAME_FIRST_NAME, ApiConnectMgr.pass(ApiGameData.first_name));
        editor.commit();
    }

    /**
     * Reads both names from the settings file, with an empty string as the default when a key is
     * missing. Both branches assign the same decoded values, so the in-memory names are replaced
     * whether or not last_name was already set.
     */
    public static void loadPlayName() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        if (ApiGameData.last_name == null || ApiGameData.last_name.length() == 0) {
            ApiGameData.last_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_NAME_LAST_NAME, ""));
            ApiGameData.first_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_NAME_FIRST_NAME, ""));
            return;
        }
        // An in-memory last name already exists: the stored strings are decoded before use.
        ApiGameData.last_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_NAME_LAST_NAME, ""));
        ApiGameData.first_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_NAME_FIRST_NAME, ""));
    }

    /**
     * Restores the story and genre ids saved by saveReturnAfterBuyData. A key that was never
     * written is decoded from the default pass("0").
     */
    public static void loadReturnAfterBuyData() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ApiGameData.gstory_type_id = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_GSTORY_ID, ApiConnectMgr.pass("0")));
        ApiGameData.genre_id = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_GENRE_ID, ApiConnectMgr.pass("0")));
    }

    /**
     * Writes the two ids under GSTORY_TYPE_ID and GENRE_ID in the settings file. The
     * scenario-status file uses the same key names for its own copies, but the two files keep
     * separate values.
     */
    public static void saveReturnAfterBuyData(int gstory_type_id, int genre_id) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_NAME_GSTORY_ID, ApiConnectMgr.pass(gstory_type_id));
        editor.putString(KEY_NAME_GENRE_ID, ApiConnectMgr.pass(genre_id));
        editor.commit();
    }

    /**
     * Snapshots the current play position into the scenario-status file. setPreferencePlayData
     * runs first so that the three play_* fields hold the live script counters. Without that call,
     * the method would store whatever position was last copied.
     */
    public static void saveScenarioStatus(boolean recalcState) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SCENARIO, 0).edit();
        setPreferencePlayData();
        editor.putString("SCENARIO_MID", ApiConnectMgr.pass(ApiGameData.scenario_mid_flag));
        editor.putString(KEY_NAME_GSTORY_ID, ApiConnectMgr.pass(ApiGameData.gstory_type_id));
        editor.putString(KEY_NAME_GENRE_ID, ApiConnectMgr.pass(ApiGameData.genre_id));
        // game_name is written only when it is non-null, so a null name leaves the SCENARIO_NAME
        // value from an earlier save in place.
        if (ApiGameData.game_name != null) {
            editor.putString(KEY_NAME_SCENARIO_NAME, ApiConnectMgr.pass(ApiGameData.game_name));
        }
        // app_name is stored under SCENARIO_ID, and loadScenarioStatus reads it back into
        // app_name.
        editor.putString(KEY_NAME_SCENARIO_ID, ApiConnectMgr.pass(ApiGameData.app_name));
        editor.putString(KEY_NAME_GAME_TEXT_ID, ApiConnectMgr.pass(ApiGameData.play_game_text_id));
        editor.putString(KEY_NAME_SCENARIO_TEXT_ID, ApiConnectMgr.pass(ApiGameData.play_scenario_text_id));
        editor.putString(KEY_NAME_TEXT_LINE_ID, ApiConnectMgr.pass(ApiGameData.play_text_line_id));
        // With recalcState true, the choice history is left out of this commit, so the
        // SELECT_SELECTED_n entries from the last full save remain. Otherwise each entry is
        // written under the prefix plus its index; index 3, for example, goes to
        // SELECT_SELECTED_3.
        if (!recalcState) {
            int i = 0;
            while (true) {
                if (i >= ApiGameData.select_selected.length) {
                    break;
                }
                editor.putString(KEY_NAME_SELECT_SELECTED + i, ApiConnectMgr.pass(ApiGameData.select_selected[i]));
                i++;
            }
        }
        editor.commit();
    }

    /**
     * Restores everything that saveScenarioStatus writes. The keys are spelled as literals here
     * but equal the constants used for saving. If a constant is renamed without changing its
     * literal, that load falls back to its default.
     */
    public static void loadScenarioStatus() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SCENARIO, 0);
        ApiGameData.scenario_mid_flag = ApiConnectMgr.decodeGetBoolean(sp.getString("SCENARIO_MID", ApiConnectMgr.pass(false)));
        ApiGameData.gstory_type_id = ApiConnectMgr.decodeGetInt(sp.getString("GSTORY_TYPE_ID", ApiConnectMgr.pass(0)));
        ApiGameData.genre_id = ApiConnectMgr.decodeGetInt(sp.getString("GENRE_ID", ApiConnectMgr.pass(0)));
        ApiGameData.game_name = ApiConnectMgr.decodeGetString(sp.getString("SCENARIO_NAME", ""));
        // Unlike the integer fields, the default for SCENARIO_ID is the raw string "0" rather than
        // a passed value.
        ApiGameData.app_name = ApiConnectMgr.decodeGetString(sp.getString("SCENARIO_ID", "0"));
        ApiGameData.play_game_text_id = ApiConnectMgr.decodeGetInt(sp.getString("GAME_TEXT_ID", ApiConnectMgr.pass(0)));
        ApiGameData.play_scenario_text_id = ApiConnectMgr.decodeGetInt(sp.getString("SCENARIO_TEXT_ID", ApiConnectMgr.pass(0)));
        ApiGameData.play_text_line_id = ApiConnectMgr.decodeGetInt(sp.getString("TEXT_LINE_ID", ApiConnectMgr.pass(0)));
        // Reads as many SELECT_SELECTED_n entries as select_selected currently holds. An entry
        // that was never saved is decoded from the pass(0) default.
        for (int i = 0; i < ApiGameData.select_selected.length; i++) {
            ApiGameData.select_selected[i] = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_SELECT_SELECTED + i, ApiConnectMgr.pass(0)));
        }
    }

    /**
     * Copies the script engine's three counters into the play_* fields; saveScenarioStatus depends
     * on this copy being current before it writes.
     */
    public static void setPreferencePlayData() {
        ApiGameData.play_game_text_id = ApiScriptGameData.sptGameTextNo;
        ApiGameData.play_scenario_text_id = ApiScriptGameData.sptScnarioTextNo;
        ApiGameData.play_text_line_id = ApiScriptGameData.sptTextLine;
    }

    /**
     * Restores the three ViewDlLogin flags; each one defaults to false when its key has never been
     * written.
     */
    public static void loadLoginFlag() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ViewDlLogin.isfirstFlg = ApiConnectMgr.decodeGetBoolean(sp.getString(KEY_NAME_FIRST_FLAG, ApiConnectMgr.pass(false)));
        ViewDlLogin.isBrowserStartFlg = ApiConnectMgr.decodeGetBoolean(sp.getString(KEY_NAME_BROWSER_FLAG, ApiConnectMgr.pass(false)));
        ViewDlLogin.isDataDLFlg = ApiConnectMgr.decodeGetBoolean(sp.getString(KEY_NAME_DATA_DL_FLAG, ApiConnectMgr.pass(false)));
    }

    /**
     * Writes the three ViewDlLogin flags under the same keys that loadLoginFlag reads.
     */
    public static void saveLoginFlag() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_NAME_FIRST_FLAG, ApiConnectMgr.pass(ViewDlLogin.isfirstFlg));
        editor.putString(KEY_NAME_BROWSER_FLAG, ApiConnectMgr.pass(ViewDlLogin.isBrowserStartFlg));
        editor.putString(KEY_NAME_DATA_DL_FLAG, ApiConnectMgr.pass(ViewDlLogin.isDataDLFlg));
        editor.commit();
    }

    /**
     * Loads the account id from define.PREF_USERID, logging each step. Only a non-empty stored
     * value is passed through decodeGetString; an empty or missing value stays a raw string.
     */
    public static void loadAplUid() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ApiGameData.account = sp.getString(define.PREF_USERID, "");
        ApiTraceLog.LogD("[" + define.PREF_USERID + "] load uid 1 : " + ApiGameData.account);
        // When the first read yields "", a second read runs with the current account, now "", as
        // its default. Its result is the stored string or "", and it is not decoded.
        if (ApiGameData.account.equals("")) {
            ApiGameData.account = sp.getString(define.PREF_USERID, ApiGameData.account);
            ApiTraceLog.LogD("[" + define.PREF_USERID + "] else load uid : " + ApiGameData.account);
            return;
        }
        ApiGameData.account = ApiConnectMgr.decodeGetString(ApiGameData.account);
        ApiTraceLog.LogD("[" + define.PREF_USERID + "] load uid : " + ApiGameData.account);
    }

    public static void saveAplUid() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(define.PREF_USERID, ApiConnectMgr.pass(ApiGameData.account));
        ApiTraceLog.LogD("[" + define.PREF_USERID + "] save uid = " + ApiGameData.account);
        editor.commit();
    }

    /**
     * Returns the stored account string exactly as saved, without decoding. When the key is absent
     * it returns the in-memory ApiGameData.account instead.
     */
    public static String loadAplUid2() {
        return ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).getString(define.PREF_USERID, ApiGameData.account);
    }

    /**
     * Loads the three display options. Vibration defaults to 0 and message speed to 1. The text
     * background alpha defaults to the passed form of its current in-memory value, so a missing
     * key re-reads that value through decodeGetInt.
     */
    public static void loadSettingPrefer() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ApiGameData.op_vibration = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_VIBRATION, ApiConnectMgr.pass(0)));
        ApiGameData.op_msg_speed = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_MSGSPEED, ApiConnectMgr.pass(1)));
        ApiGameData.op_text_bg_alpha = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_BG_ALPHA_STATE, ApiConnectMgr.pass(ApiGameData.op_text_bg_alpha)));
    }

    /**
     * Writes the three display options and logs each saved value at verbose level.
     */
    public static void saveSettingPrefer() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_NAME_VIBRATION, ApiConnectMgr.pass(ApiGameData.op_vibration));
        ApiTraceLog.LogV("SAVE:" + "VIBRATION" + " = 【" + ApiGameData.op_vibration + "】");
        editor.putString(KEY_NAME_MSGSPEED, ApiConnectMgr.pass(ApiGameData.op_msg_speed));
        ApiTraceLog.LogV("SAVE:" + "MSG_SPEED" + " = 【" + ApiGameData.op_msg_speed + "】");
        editor.putString(KEY_NAME_BG_ALPHA_STATE, ApiConnectMgr.pass(ApiGameData.op_text_bg_alpha));
        ApiTraceLog.LogV("SAVE:" + KEY_NAME_BG_ALPHA_STATE + " = 【" + ApiGameData.op_text_bg_alpha + "】");
        editor.commit();
    }

    /**
     * Loads the download-scenario flag with a default of pass(0) and logs the result at verbose
     * level.
     */
    public static void loadDownloadScenarioFlag() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ApiGameData.download_scenario_flag = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_DOWNLOAD_SCENARIO_FLAG, ApiConnectMgr.pass(0)));
        ApiTraceLog.LogV("LOAD:" + KEY_NAME_DOWNLOAD_SCENARIO_FLAG + " = 【" + ApiGameData.download_scenario_flag + "】");
    }

    /**
     * Writes the download-scenario flag under the key that loadDownloadScenarioFlag reads, and
     * logs it.
     */
    public static void saveDownloadScenarioFlag() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_NAME_DOWNLOAD_SCENARIO_FLAG, ApiConnectMgr.pass(ApiGameData.download_scenario_flag));
        ApiTraceLog.LogV("SAVE:" + KEY_NAME_DOWNLOAD_SCENARIO_FLAG + " = 【" + ApiGameData.download_scenario_flag + "】");
        editor.commit();
    }

    /**
     * Reads only the SCENARIO_MID flag from the scenario-status file, defaulting to false.
     * loadScenarioStatus restores the same value along with the other fields.
     */
    public static void loadMidFlag() {
        ApiGameData.scenario_mid_flag = ApiConnectMgr.decodeGetBoolean(ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SCENARIO, 0).getString("SCENARIO_MID", ApiConnectMgr.pass(false)));
    }

    /**
     * Picks one of four key sets by layer. Layer 1 uses LATEST_SCENARIO, KEY_SCANRIO_TYPE_ID and
     * SEASON1_GSTORY_ID; layers 2 and 3 use the SEASON2_ and SEASON3_ keys; layer 4 uses the
     * SUBSTORY_ keys. For example, layer 3 sets app_name from SEASON3_LATEST_SCENARIO. Any other
     * layer leaves app_name, scenario_type_id and gstory_type_id unchanged.
     */
    public static void loadLatestScenario(int layer) {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        switch (layer)
        {
            case 1:
                ApiGameData.app_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_LATEST_SCENARIO, ""));
                ApiGameData.scenario_type_id = ApiConnectMgr.decodeGetString(sp.getString(KEY_NAME_SCENARIO_TYPE, ""));
                ApiGameData.gstory_type_id = ApiConnectMgr.decodeGetInt(sp.getString(KEY_SEASON1_GSTORY_ID, ApiConnectMgr.pass("0")));
                break;

            case 2:
                ApiGameData.app_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_SEASON2_LATEST_SCENARIO, ""));
                ApiGameData.scenario_type_id = ApiConnectMgr.decodeGetString(sp.getString(KEY_SEASON2_SCENARIO_TYPE_ID, ""));
                ApiGameData.gstory_type_id = ApiConnectMgr.decodeGetInt(sp.getString(KEY_SEASON2_GSTORY_ID, ApiConnectMgr.pass("0")));
                break;

            case 3:
                ApiGameData.app_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_SEASON3_LATEST_SCENARIO, ""));
                ApiGameData.scenario_type_id = ApiConnectMgr.decodeGetString(sp.getString(KEY_SEASON3_SCENARIO_TYPE_ID, ""));
                ApiGameData.gstory_type_id = ApiConnectMgr.decodeGetInt(sp.getString(KEY_SEASON3_GSTORY_ID, ApiConnectMgr.pass("0")));
                break;

            case 4:
                ApiGameData.app_name = ApiConnectMgr.decodeGetString(sp.getString(KEY_SUBSTORY_LATEST_SCENARIO, ""));
                ApiGameData.scenario_type_id = ApiConnectMgr.decodeGetString(sp.getString(KEY_SUBSTORY_SCENARIO_TYPE_ID, ""));
                ApiGameData.gstory_type_id = ApiConnectMgr.decodeGetInt(sp.getString(KEY_SUBSTORY_GSTORY_ID, ApiConnectMgr.pass("0")));
                break;
        }
    }

    /**
     * Mirrors loadLatestScenario. scenario_name goes into the layer's latest-scenario key, and the
     * current ApiGameData.scenario_type_id and gstory_type_id go into its other two keys, so those
     * fields must be set before the call. For a layer outside 1 to 4 no key is put, and the commit
     * adds nothing.
     */
    public static void saveLatestScenario(String scenario_name, int scenario_id, int layer) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        switch (layer) {
            case 1:
                editor.putString(KEY_LATEST_SCENARIO, ApiConnectMgr.pass(scenario_name));
                editor.putString(KEY_NAME_SCENARIO_TYPE, ApiConnectMgr.pass(ApiGameData.scenario_type_id));
                editor.putString(KEY_SEASON1_GSTORY_ID, ApiConnectMgr.pass(ApiGameData.gstory_type_id));
                break;

            case 2:
                editor.putString(KEY_SEASON2_LATEST_SCENARIO, ApiConnectMgr.pass(scenario_name));
                editor.putString(KEY_SEASON2_SCENARIO_TYPE_ID, ApiConnectMgr.pass(ApiGameData.scenario_type_id));
                editor.putString(KEY_SEASON2_GSTORY_ID, ApiConnectMgr.pass(ApiGameData.gstory_type_id));
                break;

            case 3:
                editor.putString(KEY_SEASON3_LATEST_SCENARIO, ApiConnectMgr.pass(scenario_name));
                editor.putString(KEY_SEASON3_SCENARIO_TYPE_ID, ApiConnectMgr.pass(ApiGameData.scenario_type_id));
                editor.putString(KEY_SEASON3_GSTORY_ID, ApiConnectMgr.pass(ApiGameData.gstory_type_id));
                break;

            case 4:
                editor.putString(KEY_SUBSTORY_LATEST_SCENARIO, ApiConnectMgr.pass(scenario_name));
                editor.putString(KEY_SUBSTORY_SCENARIO_TYPE_ID, ApiConnectMgr.pass(ApiGameData.scenario_type_id));
                editor.putString(KEY_SUBSTORY_GSTORY_ID, ApiConnectMgr.pass(ApiGameData.gstory_type_id));
                break;
        }
        editor.commit();
    }

    /**
     * Returns the character-mail flag, which defaults to true when it has never been saved.
     */
    public static boolean loadCharaMailFlag() {
        return ApiConnectMgr.decodeGetBoolean(ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).getString(KEY_CHARA_MAIL_FLAG, ApiConnectMgr.pass(true)));
    }

    /**
     * Performs the same read as loadCharaMailFlag but returns 1 for true and 0 for false.
     */
    public static int loadCharaMailFlagInt() {
        return ApiConnectMgr.decodeGetBoolean(ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).getString(KEY_CHARA_MAIL_FLAG, ApiConnectMgr.pass(true))) ? 1 : 0;
    }

    public static void saveCharaMailFlag(boolean flag) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_CHARA_MAIL_FLAG, ApiConnectMgr.pass(flag));
        editor.commit();
    }

    /**
     * Returns the stored update value. An absent key is decoded from pass("-1"), not from 0.
     */
    public static int loadUpdateDate() {
        return ApiConnectMgr.decodeGetInt(ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).getString(KEY_UPDATE_DATE, ApiConnectMgr.pass("-1")));
    }

    public static void saveUpdateDate(int updateDate) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_UPDATE_DATE, ApiConnectMgr.pass(updateDate));
        editor.commit();
    }

    /**
     * Returns the mail-magazine flag, which defaults to false when it has never been saved.
     */
    public static boolean loadMailMagagineFlag() {
        return ApiConnectMgr.decodeGetBoolean(ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).getString(KEY_MAIL_MAGAGINE_FLAG, ApiConnectMgr.pass(false)));
    }

    /**
     * Performs the same read as loadMailMagagineFlag but returns 1 for true and 0 for false.
     */
    public static int loadMailMagagineFlagInt() {
        return ApiConnectMgr.decodeGetBoolean(ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).getString(KEY_MAIL_MAGAGINE_FLAG, ApiConnectMgr.pass(false))) ? 1 : 0;
    }

    public static void saveMailMagagineFlag(boolean flag) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_MAIL_MAGAGINE_FLAG, ApiConnectMgr.pass(flag));
        editor.commit();
    }

    /**
     * Stores the agreement flag in the settings file through pass.
     */
    public static void setAgreementFlag(boolean flag) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_AGREEMENT_FLAG, ApiConnectMgr.pass(flag));
        editor.commit();
    }

    /**
     * Returns "" without decoding when nothing is stored, and the decoded address otherwise. Each
     * check reads the key again from the same SharedPreferences object.
     */
    public static String loadMailAddress() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0);
        if (sp.getString(KEY_MAIL_ADDRESS, "") == null || sp.getString(KEY_MAIL_ADDRESS, "").length() == 0) {
            return sp.getString(KEY_MAIL_ADDRESS, "");
        }
        return ApiConnectMgr.decodeGetString(sp.getString(KEY_MAIL_ADDRESS, ""));
    }

    public static void saveMailAddress(String mailAdress) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_MAIL_ADDRESS, ApiConnectMgr.pass(mailAdress));
        editor.commit();
    }

    /**
     * Reads an integer stored under a key chosen by the caller, defaulting to pass(0).
     * savedlDataVer writes under the same key, so both calls must use the identical key string.
     */
    public static int loaddlDataVer(String key) {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0);
        return ApiConnectMgr.decodeGetInt(sp.getString(key, ApiConnectMgr.pass(0)));
    }

    public static void savedlDataVer(String key, int value) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(key, ApiConnectMgr.pass(value));
        editor.commit();
    }

    /**
     * Marks completion with a plain int 1 through putInt rather than pass, so loadCompFlag reads
     * it with getInt. SharedPreferences throws ClassCastException when getInt meets a key that
     * holds a string, so this key must stay an int.
     */
    public static void saveCompFlag() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putInt(KEY_COMP_FLAG, 1);
        editor.commit();
    }

    /**
     * Returns 1 once saveCompFlag has run, and 0 before that.
     */
    public static int loadCompFlag() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0);
        return sp.getInt(KEY_COMP_FLAG, 0);
    }

    /**
     * Loads the carrier id, defaulting to pass(0) when it has never been stored.
     */
    public static void loadCarrierId() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0);
        ApiGameData.carrier_id = ApiConnectMgr.decodeGetInt(sp.getString(KEY_NAME_CARRIER_ID, ApiConnectMgr.pass(0)));
    }

    public static void saveCarrierId() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_NAME_CARRIER_ID, ApiConnectMgr.pass(ApiGameData.carrier_id));
        editor.commit();
    }

    /**
     * date must be non-null, because unboxing a null Long for putLong throws NullPointerException.
     */
    public static void saveDispPopUpDate(Long date) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0).edit();
        editor.putLong(POPUP_DISP_DATE, date);
        editor.commit();
    }

    /**
     * Returns 0 when no popup date has been saved.
     */
    public static long loadDispPopUpDate() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(PREFERENCE_NAME_SETTING, 0);
        return sp.getLong(POPUP_DISP_DATE, 0);
    }

    /**
     * Saves MainView's two mode fields and its resume flag as typed values, not through pass.
     * loadGameMenuData reads them back with the matching getInt and getBoolean calls.
     */
    public static void saveGameMenuData() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putInt(GAME_DATA_FLAG, MainView.gameMode);
        editor.putInt(MENU_DATA_FLAG, MainView.menuMode);
        editor.putBoolean(RESUME_FLAG, MainView.resumeFlag);
        editor.commit();
    }

    /**
     * Restores the MainView modes with defaults of 0 and 0, and the resume flag with a default of
     * false.
     */
    public static void loadGameMenuData() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        MainView.gameMode = sp.getInt(GAME_DATA_FLAG, 0);
        MainView.menuMode = sp.getInt(MENU_DATA_FLAG, 0);
        MainView.resumeFlag = sp.getBoolean(RESUME_FLAG, false);
    }

    /**
     * Writes tap_flag through pass under KEY_TAP.
     */
    public static void saveTapFlag() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(KEY_TAP_FLAG, ApiConnectMgr.pass(ApiGameData.tap_flag));
        editor.commit();
    }

    /**
     * The default is the passed form of the current tap_flag, so a missing key re-reads the
     * in-memory value through decodeGetInt.
     */
    public static void loadTapFlag() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ApiGameData.tap_flag = ApiConnectMgr.decodeGetInt(sp.getString(KEY_TAP_FLAG, ApiConnectMgr.pass(ApiGameData.tap_flag)));
    }

    /**
     * Stores ahead_ticket_count as it is, without pass, under TEMP_TICKETS.
     */
    public static void saveTempTickets() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(TEMPTICKET_FLAG, ApiGameData.ahead_ticket_count);
        editor.commit();
    }

    /**
     * Reads TEMP_TICKETS raw into temp_tickets, defaulting to the string "0". The stored text is
     * the ahead_ticket_count that saveTempTickets wrote.
     */
    public static void loadTempTicktes() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ApiGameData.temp_tickets = sp.getString(TEMPTICKET_FLAG, "0");
    }

    /**
     * Writes tutorialFlg through pass under TUTORIAL.
     */
    public static void saveTutorialFlg() {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(TUTORIAL_FLAG, ApiConnectMgr.pass(ApiGameData.tutorialFlg));
        editor.commit();
    }

    /**
     * Loads tutorialFlg with a default of 1 when the key has never been written.
     */
    public static void loadTutorialFlg() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        ApiGameData.tutorialFlg = ApiConnectMgr.decodeGetInt(sp.getString(TUTORIAL_FLAG, ApiConnectMgr.pass(1)));
    }

    /**
     * Builds a per-genre key from GSTORY_TAP_FLAG and stores value under it; genre_id 3, for
     * example, gives KEY_GENRE_ID3.
     */
    public static void saveGstoryTapFlag(int genre_id, int value) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        String genreIdStr = String.format(GSTORY_TAP_FLAG, new Object[]{Integer.valueOf(genre_id)});
        editor.putString(genreIdStr, ApiConnectMgr.pass(value));
        editor.commit();
    }

    /**
     * Reads the per-genre value into save_display_gstory_id[genre_id], so genre_id must be a valid
     * index of that array. A key that was never written is decoded from pass(0).
     */
    public static void loadGstoryTapFlag(int genre_id) {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        String genreIdStr = String.format(GSTORY_TAP_FLAG, new Object[]{Integer.valueOf(genre_id)});
        ApiGameData.save_display_gstory_id[genre_id] = ApiConnectMgr.decodeGetInt(sp.getString(genreIdStr, ApiConnectMgr.pass(0)));
    }

    /**
     * Keys purchase state by story and chapter, so each pair has its own entry; story 5 and
     * chapter 2, for example, give KEY_BUY_FLAG_5_2.
     */
    public static void saveStoryBuyData(int gstory_type_id, int chapter_no, boolean flag) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        String genreIdStr = String.format(KEY_STORY_BUY_FLAG, new Object[]{Integer.valueOf(gstory_type_id), Integer.valueOf(chapter_no)});
        editor.putString(genreIdStr, ApiConnectMgr.pass(flag));
        editor.commit();
    }

    /**
     * Returns false for any story and chapter pair that has never been saved.
     */
    public static boolean loadStoryBuyData(int gstory_type_id, int chapter_no) {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        String genreIdStr = String.format(KEY_STORY_BUY_FLAG, new Object[]{Integer.valueOf(gstory_type_id), Integer.valueOf(chapter_no)});

        return ApiConnectMgr.decodeGetBoolean(sp.getString(genreIdStr, ApiConnectMgr.pass(false)));
    }

    /**
     * Writes the character-choice tutorial value through pass.
     */
    public static void saveCharaChoiceTutoFlg(int value) {
        Editor editor = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0).edit();
        editor.putString(CHARA_CHOICE_TUTO_FLG, ApiConnectMgr.pass(value));
        editor.commit();
    }

    /**
     * Loads the character-choice tutorial value with a default of 1 when the key has never been
     * written.
     */
    public static int loadCharaChoiceTutoFlg() {
        SharedPreferences sp = ApiActivityMgr.getActivity().getSharedPreferences(ApiPreferences.PREFERENCE_NAME_SETTING, 0);
        return ApiConnectMgr.decodeGetInt(sp.getString(CHARA_CHOICE_TUTO_FLG, ApiConnectMgr.pass(1)));
    }


    /**
     * The settings file is named SETTINGS_ followed by CONTENTS_DOMAIN in upper case, so each
     * content domain has its own file. The mode 0 passed to getSharedPreferences throughout is
     * Context.MODE_PRIVATE.
     */
    final private static String PREFERENCE_NAME_SETTING = "SETTINGS_" + define.CONTENTS_DOMAIN.toUpperCase();

    /**
     * The scenario-status file is named the same way and is used only by saveScenarioStatus,
     * loadScenarioStatus and loadMidFlag.
     */
    final private static String PREFERENCE_NAME_SCENARIO = "USER_SCENARIO_STATUS_" + define.CONTENTS_DOMAIN.toUpperCase();

    final private static String KEY_NAME_FIRST_FLAG = "FIRST_FLAG";

    final private static String KEY_NAME_VIBRATION = "VIBRATION";

    final private static String KEY_NAME_MSGSPEED = "MSG_SPEED";

    final private static String KEY_NAME_DATA_DL_FLAG = "DATA_DL";

    final private static String KEY_NAME_BROWSER_FLAG = "BROWSER_FLAG";

    final private static String KEY_NAME_SCENARIO_NAME = "SCENARIO_NAME";

    final private static String KEY_NAME_SCENARIO_ID = "SCENARIO_ID";

    final private static String KEY_NAME_GAME_TEXT_ID = "GAME_TEXT_ID";

    final private static String KEY_NAME_LAST_NAME = "LAST_NAME";

    final private static String KEY_NAME_FIRST_NAME = "FIRST_NAME";

    final private static String KEY_NAME_SCENARIO_TEXT_ID = "SCENARIO_TEXT_ID";

    final private static String KEY_NAME_TEXT_LINE_ID = "TEXT_LINE_ID";

    /**
     * This is the prefix for numbered choice keys; the array index is appended to it.
     */
    final private static String KEY_NAME_SELECT_SELECTED = "SELECT_SELECTED_";

    final private static String KEY_NAME_DOWNLOAD_SCENARIO_FLAG = "DOWNLOAD_SCENARIO_FLAG";

    /**
     * This key name is used in both files: in the settings file by the return-after-buy methods,
     * and in the scenario-status file by saveScenarioStatus.
     */
    final private static String KEY_NAME_GSTORY_ID = "GSTORY_TYPE_ID";

    final private static String KEY_NAME_GENRE_ID = "GENRE_ID";

    /**
     * This equals the literal "SCENARIO_MID" that the scenario-status methods use directly.
     */
    final private static String KEY_SCENARIO_MID_FLAG = "SCENARIO_MID";

    final private static String KEY_CHARA_MAIL_FLAG = "KEY_CHARA_MAIL";

    final private static String KEY_MAIL_MAGAGINE_FLAG = "KEY_MAIL_MAGAGINE";

    final private static String KEY_AGREEMENT_FLAG = "KEY_AGREEMENT";

    final private static String KEY_MAIL_ADDRESS = "KEY_MAIL_ADDRESS";

    final private static String KEY_LATEST_SCENARIO = "LATEST_SCENARIO";

    final private static String KEY_UPDATE_DATE = "KEY_UPDATE_DATE";

    final private static String KEY_NAME_CARRIER_ID = "CARRIER_ID";

    final private static String KEY_COMP_FLAG = "KEY_COMP_FLAG";

    final private static String KEY_NAME_BG_ALPHA_STATE = "KEY_TEXT_BG_ALPHA_STATE";

    final private static String POPUP_DISP_DATE = "POP_UPDATE_DATE";

    final private static String GAME_DATA_FLAG = "GAME_DATA";

    final private static String MENU_DATA_FLAG = "MENU_DATA";

    final private static String RESUME_FLAG = "RESUME";

    final private static String KEY_TAP_FLAG = "KEY_TAP";

    final private static String TEMPTICKET_FLAG = "TEMP_TICKETS";

    /**
     * The %d is replaced by the genre id through String.format.
     */
    final private static String GSTORY_TAP_FLAG  = "KEY_GENRE_ID%d";

    /**
     * Layer 1 uses SEASON1_GSTORY_ID together with the unprefixed LATEST_SCENARIO and
     * KEY_SCANRIO_TYPE_ID keys. Changing any of these strings makes data saved under the old name
     * unreadable.
     */
    final private static String KEY_SEASON1_GSTORY_ID = "SEASON1_GSTORY_ID";
    final private static String KEY_SEASON2_GSTORY_ID = "SEASON2_GSTORY_ID";
    final private static String KEY_SEASON3_GSTORY_ID = "SEASON3_GSTORY_ID";
    final private static String KEY_NAME_SCENARIO_TYPE = "KEY_SCANRIO_TYPE_ID";
    final private static String KEY_SEASON2_SCENARIO_TYPE_ID = "KEY_SEASON2_SCENARIO_TYPE_ID";
    final private static String KEY_SEASON3_SCENARIO_TYPE_ID = "KEY_SEASON3_SCENARIO_TYPE_ID";
    final private static String KEY_SUBSTORY_GSTORY_ID = "SUBSTORY_GSTORY_ID";
    final private static String KEY_SUBSTORY_SCENARIO_TYPE_ID = "KEY_SUBSTORY_SCENARIO_TYPE_ID";

    /**
     * The two %d fields take the story id and then the chapter number, in that order.
     */
    final private static String KEY_STORY_BUY_FLAG = "KEY_BUY_FLAG_%d_%d";
    final private static String KEY_SEASON2_LATEST_SCENARIO = "SEASON2_LATEST_SCENARIO";
    final private static String KEY_SEASON3_LATEST_SCENARIO = "SEASON3_LATEST_SCENARIO";
    final private static String KEY_SUBSTORY_LATEST_SCENARIO = "SUBSTORY_LATEST_SCENARIO";

    /**
     * These are the keys for the two tutorial values; both default to 1 when read.
     */
    private static final String CHARA_CHOICE_TUTO_FLG = "CHARA_CHOICE_TUTORIAL";
    private static final String TUTORIAL_FLAG = "TUTORIAL";
}
