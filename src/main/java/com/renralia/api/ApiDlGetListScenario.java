/*
 * Fetches genre, story, character and menu lists from the server and copies the parsed values into
 * static fields here and in ApiGameData. Each fetch method builds a JSON request from
 * ApiGameData.account, sends it through ApiConnectMgr inside a retry loop driven by
 * ApiGameData.connectErrorCount, reconnectFlg and connectErrorFlg, decodes the reply with
 * ApiCreateWiget and reads fixed keys. getDlGenreList fills play_data_genre, which setDlGenreData
 * and setDlsetButton read, and setDlGenreData writes the ApiGameData.genre_id that getDlStoryList,
 * getHierarchicalSndList and getDlReadLatestStory send. Static scratch fields such as play_data
 * are shared by all methods and nulled after use, so overlapping calls would read each other's
 * data.
 */
package com.renralia.api;

import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 各種リストを取得するクラス
public class ApiDlGetListScenario {

	/**
	 * Keys looked up directly on the decoded genre-list reply in getDlGenreList.
	 */
	public static final String KEY_GENRE              = "genre" ;
	public static final String KEY_PAYMENT_ID         = "item"  ;
	public static final String KEY_ITEM_ID            = "item_id";

	/**
	 * Keys read inside scenario, genre and prologue entries of the various replies.
	 */
	private static final String CONF_NAME_ID            = "name";
	private static final String CONF_GSTORY_TYPE_ID     = "gstory_type_id";
	private static final String CONF_CONTINUE           = "continue";
	private static final String CONF_PROLOGUE           = "prologue";
	private static final String CONF_SCENARIO_NAME      = "scenario_name";
	private static final String CONF_SCENARIO_ID        = "scenario_id";
	private static final String CONF_PAYMENT_FLAG       = "payment_flag";

	private static final String CONF_GENRE_ID           = "m_genre_id";
	private static final String CONF_DISPLAY_FLAG       = "display_flag";
	private static final String CONF_DISPLAY_NEW_FLAG   = "new_flag";
	private static final String CONF_DISPLAY_GSTORY     = "m_gstory_type_id";

	/**
	 * Format for per-character entry keys: index 3 gives "scenario03", index 12 gives
	 * "scenario12".
	 */
	private static final String CONF_CHARA_DISPLAY_FLAG = "scenario%02d";
	/**
	 * Same key text as CONF_DISPLAY_GSTORY; here it yields the character id used as the map key.
	 */
	private static final String CONF_CHARA_ID           = "m_gstory_type_id";
	private static final String CONF_SORT_NUMBER        = "sort_number";

	/**
	 * Results of the hierarchical list fetches, kept in static fields for other classes to read.
	 */
	public static JSONArray  tpa_genre_list;
	public static JSONObject tp_genre_list;
	public static JSONObject tp_genre_sub_list;
	public static JSONObject tpa_genre_sub_list;
	public static JSONObject tp_scenario_list;
	public static JSONArray  tpa_scenario_list;

	/**
	 * Scratch holders reused by several methods for a decoded reply and set back to null by the
	 * methods that fill them once parsing ends.
	 */
	public static JSONObject play_data             ;
	public static JSONObject getdata               ;
	/**
	 * Genre object of the last getDlGenreList reply; setDlGenreData and setDlsetButton look genres
	 * up in it by key, so getDlGenreList must have succeeded first.
	 */
	private static JSONObject play_data_genre      ;
	/**
	 * Filled by getHierarchicalFstList; genre_id and genre_name share its indexes.
	 */
	public static JSONObject[] genre_list          ;
	/**
	 * One entry per genre from getDlGenreList, indexed in genre00, genre01, ... key order.
	 */
	public static JSONObject[] AppliListStory      ;
	public static String[] genre_id                ;
	public static String[] genre_name              ;

	public static int[] GENRE_DISPLAY_FLAG         ;

	/**
	 * Story key format used for indexes below 10: 4 gives "story04".
	 */
	public static final String snded_story_name    = "story%02d"     ;
	/**
	 * Genre keys read by position in getDlGenreList; only four exist, so a reply with more genres
	 * indexes past this array and ends in that method's outer catch.
	 */
	public static final String[] snded_genre_name  = {
		"genre00",
		"genre01",
		"genre02",
		"genre03"
		};

	/***************************************************************************************
	 *
	 * 	キャラクター別の表示フラグ情報を取得します。
	 *
	 **************************************************************************************/
	public static void getCharacterDisplayFlag( String genreId )
	{
		// Posts the account and genreId, then rebuilds the ApiGameData character maps from the
		// reply; genreId "4" picks a separate URL and code and also records payment flags.
		JSONObject request = new JSONObject();

		byte[] data = null;
		try {
			// A failure while building the request shows dialog 1005 but does not return, so the
			// post below still runs with whatever fields were set.
			request.put( "dlap_uid", ApiGameData.account );
			request.put( "genre_id", genreId );
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}

		// Retry loop shared by every fetch here: it runs until data arrives or connectErrorCount
		// equals 3. A non-null reply resets the count and exits; a null reply loops again without
		// any dialog.
		while( 3 != ApiGameData.connectErrorCount )
		{
			try{
				ApiTraceLog.LogD( "b:" + request );
				// genreId is compared as text, so "4" selects url_get_scenario_extra with code 17
				// while every other value uses url_get_scenario with 3005; a null genreId throws
				// here and goes to the catch.
				if ( genreId.equals( String.valueOf( 4 ) ) )
					data = ApiConnectMgr.httpPostData( ApiDlConnectData.url_get_scenario_extra, ApiGameData.ConnectCodeFlg, 17, request );
				else
					data = ApiConnectMgr.httpPostData( ApiDlConnectData.url_get_scenario, ApiGameData.ConnectCodeFlg, 3005, request );

			} catch ( Exception e ) {
				ApiTraceLog.LogV("getCharacterDisplayFlag：Retry");
				// When the error count has reached 3 the count is reset so the next fetch starts
				// fresh, dialog 2005 is shown and the loop ends with data still null.
				if ( 3 == ApiGameData.connectErrorCount )
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog( 2005 );
					e.printStackTrace();
					break;
				}
				else{
					// Otherwise reconnectFlg is cleared before dialog 2047 opens; the loop below
					// spins until other code sets it back to true, and connectErrorFlg then
					// chooses between retrying and giving up.
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog( 2047, 3005 );
					e.printStackTrace();
					while( !ApiGameData.reconnectFlg ){}
					if ( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}

			// Reached only when the post returned without an exception.
			if ( null == data )
			{
				continue;
			}
			else
			{
				ApiGameData.connectErrorCount = 0;
				break;
			}
		}

		try {
			// A null decoded result skips the parsing and leaves the ApiGameData maps as they
			// were.
			play_data = ApiCreateWiget.returnEncodingCode( data );
			if ( null != play_data )
			{
				// Fresh LinkedHashMaps replace the old ones on each successful reply and keep
				// server order; paymentFlag stays empty for genres other than "4".
				ApiGameData.characterDisplayFlag = new  LinkedHashMap<String, String>();
				ApiGameData.characterSortNumber  = new  LinkedHashMap<String, String>();
				ApiGameData.paymentFlag          = new  LinkedHashMap<String, String>();
				ApiGameData.characterId          = new  LinkedHashMap<String, String>();

				// Uses the reply's key count as the entry count, so keys must run scenario00,
				// scenario01, ... with no gaps or other keys; a missing key throws JSONException
				// into the catch and leaves the maps partly filled.
				for( int c = 0; c < play_data.length(); c++  )
				{
					tp_scenario_list = play_data.getJSONObject( String.format( CONF_CHARA_DISPLAY_FLAG, c ) );
					ApiTraceLog.LogV("character_display_flag_list:" + tp_scenario_list );
					String tcharacter_id = tp_scenario_list.getString( CONF_CHARA_ID );
					// キャラクター別の選択ボタン
					ApiGameData.characterDisplayFlag.put( tcharacter_id, tp_scenario_list.getString( CONF_DISPLAY_FLAG ) );
					ApiGameData.characterSortNumber.put(  tcharacter_id, tp_scenario_list.getString( CONF_SORT_NUMBER ) );
					// Maps the position as a string, e.g. "0" to the first character id, so
					// callers can walk characters in reply order.
					ApiGameData.characterId.put( ""+c, tcharacter_id );
					if ( genreId.equals(String.valueOf( 4 ) ) )
					{
						// 追加シナリオの場合はpayment_flagを保持
						ApiGameData.paymentFlag.put( tcharacter_id, tp_scenario_list.getString( CONF_PAYMENT_FLAG ) );
					}
				}
			}
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		} finally {
			// Runs on success and on failure so the decoded reply is not kept in the shared field.
			play_data = null;
			System.gc();
		}
	}

	/***************************************************************************************
	 *
	 * 	ジャンルリスト情報を取得します。
	 *
	 **************************************************************************************/
	public static void getDlGenreList()
	{
		// Posts only the account, then stores per-genre flags into ApiGameData arrays, the
		// prologue type and id, and the payment and item objects.
		byte[] data = null;
		JSONObject request = new JSONObject();
		try {
			request.put( "dlap_uid", ApiGameData.account );
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}

		while( 3 != ApiGameData.connectErrorCount )
		{
			try{
				ApiTraceLog.LogD( "b:" + request );
				// Same retry loop as getCharacterDisplayFlag, posting to url_genre_list_data with
				// code 3005.
				data = ApiConnectMgr.httpPostData( ApiDlConnectData.url_genre_list_data, ApiGameData.ConnectCodeFlg, 3005, request );
			} catch ( Exception e ) {
				ApiTraceLog.LogV( "getDlGenreList:Retry" );
				if ( 3 == ApiGameData.connectErrorCount )
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog( 2005 );
					e.printStackTrace();
					break;
				}
				else
				{
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog( 2047, 3005 );
					e.printStackTrace();
					while( !ApiGameData.reconnectFlg ){}
					if ( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}
			if ( null == data )
			{
				continue;
			}
			else
			{
				ApiGameData.connectErrorCount = 0;
				break;
			}
		}

		try {
			JSONObject genreData = ApiCreateWiget.returnEncodingCode( data );
			if ( null != genreData )
			{
				// optJSONObject returns null for a missing genre key, so length() below throws and
				// the outer catch shows dialog 1005.
				play_data_genre = genreData.optJSONObject( KEY_GENRE );
				AppliListStory       = new JSONObject[play_data_genre.length()];
				GENRE_DISPLAY_FLAG   = new int[play_data_genre.length()];
				// Genre keys come from snded_genre_name by position: c=2 reads "genre02".
				for( int c = 0; c < play_data_genre.length(); c++ )
				{
					AppliListStory[c]     = play_data_genre.optJSONObject( snded_genre_name[c] );
					int tId;
					try {
						// m_genre_id is 1-based: an id of 3 writes slot 2 of each ApiGameData
						// array, which must already be allocated large enough.
						tId = AppliListStory[c].getInt( CONF_GENRE_ID );
						ApiGameData.genreDisplayFlag[tId-1] = AppliListStory[c].getInt( ApiDlGetListScenario.CONF_DISPLAY_FLAG );
						ApiGameData.genreDisplayNewFlag[tId-1]  = AppliListStory[c].getInt( ApiDlGetListScenario.CONF_DISPLAY_NEW_FLAG );
						ApiGameData.gstory_displayid[tId-1] = AppliListStory[c].getInt( ApiDlGetListScenario.CONF_DISPLAY_GSTORY );
					} catch ( JSONException e ) {
						StackTraceElement[] stactrace = e.getStackTrace();
						for ( StackTraceElement s : stactrace )
						{
							ApiTraceLog.LogE( "StackTrace = " + s.toString() );
						}
						ApiErrorDialog.CreateDialog( 1005 );
					}
				}

				JSONObject keyJsonObject;
				// Prologue "type" and "id" overwrite gstory_type_id and app_name; optInt gives 0
				// and optString an empty string for an absent key, but a missing prologue object
				// throws.
				keyJsonObject = genreData.optJSONObject( ApiDlGetListScenario.CONF_PROLOGUE );
				ApiGameData.gstory_type_id = keyJsonObject.optInt( "type" );
				ApiGameData.app_name       = keyJsonObject.optString( "id" );

				// Stored as whole objects; either is null when its key is absent.
				ApiGameData.paymentIdJsonObject = genreData.optJSONObject( KEY_PAYMENT_ID );
				ApiGameData.itemIdJsonObject = genreData.optJSONObject( KEY_ITEM_ID );
			}
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}
		System.gc();
	}

	/***************************************************************************************
	 *
	 * 	指定したジャンルのIDをセットします。
	 *
	 **************************************************************************************/
	public static void setDlGenreData( String st )
	{
		// st is a genre key such as "genre01" into the cached genre object; the prologue's
		// gstory_type_id becomes ApiGameData.genre_id, which later fetches send. Only
		// JSONException is caught, so an unknown key gives a NullPointerException to the caller.
		try {
			JSONObject tp_gstory = play_data_genre.optJSONObject( st );
			JSONObject prologue = tp_gstory.optJSONObject( CONF_PROLOGUE );
			ApiGameData.genre_id = prologue.getInt( CONF_GSTORY_TYPE_ID );
			// Clears the story scratch fields so a following story fetch starts from nothing.
			play_data = null;
			getdata = null;
			System.gc();
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}

	/***************************************************************************************
	 *
	 * 	公開ボタンの表示フラグを返します。
	 *
	 **************************************************************************************/
	public static int setDlsetButton( String st )
	{
		// Returned when display_flag is missing or not a number.
		int dispFlag = 0;
		try {
			System.gc();
			// Reads display_flag of the genre named by st from the cached genre object.
			JSONObject tp_gstory = play_data_genre.optJSONObject( st );
			dispFlag = tp_gstory.getInt( CONF_DISPLAY_FLAG );
		}
		catch ( JSONException e ) {
			e.printStackTrace();
			System.gc();
		}
		return dispFlag;
	}

	/***************************************************************************************
	 *
	 * 	スタンダードストーリーリスト情報を取得します。
	 *
	 **************************************************************************************/
	public static void getDlStoryList()
	{
		// Sends the account with ApiGameData.genre_id, so setDlGenreData should have run first.
		JSONObject request = new JSONObject();

		byte[] data = null;
		try {
			request.put( "dlap_uid", ApiGameData.account );
			request.put( "genre_id", ApiGameData.genre_id );
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}

		while( 3 != ApiGameData.connectErrorCount )
		{
			try{
				ApiTraceLog.LogD( "b:" + request );
				// Same retry loop as the other fetches, posting to url_get_story_list.
				data = ApiConnectMgr.httpPostData( ApiDlConnectData.url_get_story_list, ApiGameData.ConnectCodeFlg, 3005, request );
			} catch ( Exception e ) {
				ApiTraceLog.LogV( "getDlStoryList:Retry" );
				if ( 3 == ApiGameData.connectErrorCount )
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog( 2005 );
					e.printStackTrace();
					break;
				}
				else{
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog( 2047, 3005 );
					e.printStackTrace();
					while( !ApiGameData.reconnectFlg ){}
					if ( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}
			if ( null == data )
			{
				continue;
			}
			else
			{
				ApiGameData.connectErrorCount = 0;
				break;
			}
		}

		try {
			getdata = ApiCreateWiget.returnEncodingCode( data );
			if ( null != getdata )
			{
				// display_flag is sized to the story count, while img_thum_story is written by
				// index into an array allocated elsewhere that must hold as many entries.
				ApiGameData.display_flag = new String[getdata.length()];
				for( int c = 0; c < getdata.length(); c++ )
				{
					// Indexes under 10 use the zero-padded key, e.g. "story07"; 10 and up use
					// "%2d", which gives "story10" since the number already fills two places.
					if ( c < 10 )
					{
						// A missing key makes play_data null and the optString call throws, ending
						// the loop in the catch with the arrays partly filled.
						play_data = getdata.optJSONObject( String.format( snded_story_name, c ) );
						ApiGameData.display_flag[c]   = play_data.optString( "display_flag" );
						ApiGameData.img_thum_story[c] = play_data.optString( "img_thum" );
					}
					else
					{
						play_data = getdata.optJSONObject( String.format( "story%2d", c ) );
						ApiGameData.display_flag[c]   = play_data.optString( "display_flag" );
						ApiGameData.img_thum_story[c] = play_data.optString( "img_thum" );
					}
				}
			}
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}
		// getdata is cleared here as well, on success and failure alike.
		play_data = null;
		getdata = null;
		System.gc();
	}

	/***************************************************************************************
	 *
	 * 	指定したストーリーの情報をセットします。
	 *
	 **************************************************************************************/
	public static void setDlStoryData( int cnt )
	{
		// Builds the story key from cnt: below ApiCommonViewDialoga.b a literal 0 is prefixed, so
		// 5 gives "story05"; otherwise 12 gives "story12".
		String temp = null;
		if ( cnt < ApiCommonViewDialoga.b )
		{
			temp = String.format( "story0%d", cnt );
		}
		else
		{
			temp = String.format( "story%d", cnt );
		}
		// getdata must hold the decoded story list when this runs; there is no catch, so a null
		// getdata or unknown key throws to the caller.
		play_data = getdata.optJSONObject(temp);
		ApiGameData.img_thum = play_data.optString( "img_thum" );
		// scenario_id goes into app_name and scenario_name into game_name; absent keys give empty
		// strings or 0.
		ApiGameData.app_name = play_data.optString( CONF_SCENARIO_ID );
		ApiGameData.game_name = play_data.optString( CONF_SCENARIO_NAME );
		ApiGameData.sort_number = play_data.optInt( CONF_SORT_NUMBER );
		ApiGameData.img_intro = play_data.optString( "img_intro" );
		ApiGameData.gstory_type_id = play_data.optInt( CONF_GSTORY_TYPE_ID );
		System.gc();
		// Both caches are dropped, so selecting another story needs getdata set again.
		play_data = null;
		getdata = null;
		System.gc();
	}

	/***************************************************************************************
	 *
	 * 	階層構造目次フラグリストを取得します。
	 *
	 **************************************************************************************/
	public static void getHierarchicalFstList()
	{
		// Requests the top level with pos "0", parses genre_list into genre_list, genre_id and
		// genre_name, then reads each genre's prologue and continue entries from genre_sub_list.
		byte[] data = null;
		JSONObject request = new JSONObject();
		try {
			request.put( "dlap_uid", ApiGameData.account );
			request.put( "pos", "0" );
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}

		while( 3 != ApiGameData.connectErrorCount )
		{
			try{
				ApiTraceLog.LogD( "b:" + request );
				// Same retry loop as the other fetches, posting to url_get_list.
				data = ApiConnectMgr.httpPostData( ApiDlConnectData.url_get_list, ApiGameData.ConnectCodeFlg, 3005, request );
			} catch ( Exception e ) {
				ApiTraceLog.LogV( "getHierarchicalFstList：Retry" );
				if ( 3 == ApiGameData.connectErrorCount )
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog( 2005 );
					e.printStackTrace();
					break;
				}
				else{
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog( 2047, 3005 );
					e.printStackTrace();
					while( !ApiGameData.reconnectFlg ){}
					if ( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}
			if ( null == data )
			{
				continue;
			}
			else
			{
				ApiGameData.connectErrorCount = 0;
				break;
			}
		}

		try {
			play_data = ApiCreateWiget.returnEncodingCode( data );

			if ( null != play_data )
			{
				tpa_genre_list = play_data.getJSONArray( "genre_list" );
				genre_list = new JSONObject[tpa_genre_list.length()];
				genre_id   = new String[tpa_genre_list.length()];
				genre_name = new String[tpa_genre_list.length()];
				// genre_id and genre_name hold empty strings when an entry lacks m_genre_id or
				// name.
				for ( int c = 0; c < tpa_genre_list.length(); c++ )
				{
					genre_list[c] = tpa_genre_list.getJSONObject( c );
					genre_id[c]   = genre_list[c].optString( "m_genre_id" );
					genre_name[c] = genre_list[c].optString( "name" );
				}
				tpa_genre_sub_list = play_data.getJSONObject( "genre_sub_list" );

				JSONObject[] genrePrologue    = new JSONObject[tpa_genre_list.length()];
				JSONObject[] genreContinue    = new JSONObject[tpa_genre_list.length()];
				String[]     fstListPraName   = new String[tpa_genre_list.length()];
				String[]     fstListPraid     = new String[tpa_genre_list.length()];
				String[]     fstListPraTypeid = new String[tpa_genre_list.length()];
				String[]     fstListName      = new String[tpa_genre_list.length()];
				String[]     fstListid        = new String[tpa_genre_list.length()];
				String[]     fstListTypeid    = new String[tpa_genre_list.length()];
				// genre_sub_list is keyed by genre id, e.g. genre_id[0] "1" reads
				// genre_sub_list["1"]; that entry needs prologue and continue objects each with
				// scenario_name, scenario_id and gstory_type_id, else the lookups throw and the
				// catch shows dialog 1005.
				for ( int c = 0; c < tpa_genre_list.length(); c++ )
				{
					genrePrologue[c]    = tpa_genre_sub_list.optJSONObject( genre_id[c] );
					genrePrologue[c]    = genrePrologue[c].getJSONObject( ApiDlGetListScenario.CONF_PROLOGUE );
					fstListPraName[c]   = genrePrologue[c].getString( ApiDlGetListScenario.CONF_SCENARIO_NAME );
					fstListPraid[c]     = genrePrologue[c].getString( ApiDlGetListScenario.CONF_SCENARIO_ID );
					fstListPraTypeid[c] = genrePrologue[c].getString( ApiDlGetListScenario.CONF_GSTORY_TYPE_ID );
					genreContinue[c]    = tpa_genre_sub_list.optJSONObject( genre_id[c] );
					genreContinue[c]    = genreContinue[c].getJSONObject( ApiDlGetListScenario.CONF_CONTINUE );
					fstListName[c]      = genreContinue[c].getString( ApiDlGetListScenario.CONF_SCENARIO_NAME );
					fstListid[c]        = genreContinue[c].getString( ApiDlGetListScenario.CONF_SCENARIO_ID );
					fstListTypeid[c]    = genreContinue[c].getString( ApiDlGetListScenario.CONF_GSTORY_TYPE_ID );
				}
			}
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		} finally {
			// Clears both scratch fields whatever the outcome.
			play_data = null;
			getdata = null;
			System.gc();
		}
	}

	/***************************************************************************************
	 *
	 * 	階層構造目次のセカンドリストを取得します。
	 *
	 **************************************************************************************/
	public static void getHierarchicalSndList( String genreId )
	{
		// Sends ApiGameData.genre_id to url_get_list and keeps only the reply's genre_sub_list
		// object in tp_genre_sub_list; a reply without it throws and shows dialog 1005.
		JSONObject request = new JSONObject();

		byte[] data = null;
		try {
			request.put( "dlap_uid", ApiGameData.account );
			request.put( "genre_id", ApiGameData.genre_id );
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}

		while( 3 != ApiGameData.connectErrorCount )
		{
			try{
				ApiTraceLog.LogD( "b:" + request );
				data = ApiConnectMgr.httpPostData( ApiDlConnectData.url_get_list, ApiGameData.ConnectCodeFlg, 3005, request );
			} catch ( Exception e ) {
				ApiTraceLog.LogV("getHierarchicalSndList：Retry");
				if ( 3 == ApiGameData.connectErrorCount )
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog( 2005 );
					e.printStackTrace();
					break;
				}
				else{
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog( 2047, 3005 );
					e.printStackTrace();
					while( !ApiGameData.reconnectFlg ){}
					if ( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}
			if ( null == data )
			{
				continue;
			}
			else
			{
				ApiGameData.connectErrorCount = 0;
				break;
			}
		}

		try {
			play_data = ApiCreateWiget.returnEncodingCode( data );

			if ( null != play_data )
			{
				tp_genre_sub_list = play_data.getJSONObject( "genre_sub_list" );
				System.gc();
			}
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		} finally {
			play_data = null;
			System.gc();
		}
	}

	/***************************************************************************************
	 *
	 * 	階層構造目次のサードリストを取得します。
	 *
	 **************************************************************************************/
	public static void getHierarchicalTrdList( String genreId )
	{
		// Sends the genreId argument to url_get_list and keeps the reply's scenario_list object in
		// tp_scenario_list, the same field getCharacterDisplayFlag overwrites while it loops.
		JSONObject request = new JSONObject();

		byte[] data = null;
		try {
			request.put( "dlap_uid", ApiGameData.account );
			request.put( "genre_id", genreId );
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		}

		while( 3 != ApiGameData.connectErrorCount )
		{
			try{
				ApiTraceLog.LogD( "b:" + request );
				data = ApiConnectMgr.httpPostData( ApiDlConnectData.url_get_list, ApiGameData.ConnectCodeFlg, 3005, request );
			} catch ( Exception e ) {
				ApiTraceLog.LogV("getHierarchicalTrdList：Exception");
				if ( 3 == ApiGameData.connectErrorCount )
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog( 2005 );
					e.printStackTrace();
					break;
				}
				else{
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog( 2047, 3005 );
					e.printStackTrace();
					while( !ApiGameData.reconnectFlg ){}
					if ( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}
			if ( null == data )
			{
				continue;
			}
			else
			{
				ApiGameData.connectErrorCount = 0;
				break;
			}
		}
		try {
			play_data = ApiCreateWiget.returnEncodingCode( data );

			if ( null != play_data )
			{
				tp_scenario_list = play_data.getJSONObject( "scenario_list" );
			}
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		} finally {
			play_data = null;
			System.gc();
		}
	}

	/***************************************************************************************
	 *
	 * 	最新既読のシナリオ情報を取得します。
	 *
	 **************************************************************************************/
	public static void getDlReadLatestStory() {
		byte[] data = null;
		JSONObject request = new JSONObject();

		while( 3 != ApiGameData.connectErrorCount )
		{
			try {
				// Uses a GET instead of a post, appending dlap_uid and genre_id as query
				// parameters straight onto url_get_list, e.g. "dlap_uid=abc&genre_id=2".
				data = ApiConnectMgr.httpGetData( ApiDlConnectData.url_get_list + "dlap_uid" + "=" + ApiGameData.account + "&" + "genre_id" + "=" + ApiGameData.genre_id, ApiGameData.ConnectCodeFlg, 3005 );
			} catch ( Exception e ) {
				ApiTraceLog.LogV( "getDlReadLatestStory:Retry" );
				if ( 3 == ApiGameData.connectErrorCount )
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog( 2005 );
					e.printStackTrace();
					break;
				}
				else{
					ApiGameData.reconnectFlg = false;
					ApiErrorDialog.CreateErrorDialog( 2047, 3005 );
					e.printStackTrace();
					while( !ApiGameData.reconnectFlg ){}
					if ( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}
			if ( null == data )
			{
				continue;
			}
			else
			{
				ApiGameData.connectErrorCount = 0;
				break;
			}
		}

		try {
			// The reply is decoded as an array and only its first element is read; an empty array
			// throws JSONException and shows dialog 1005.
			final JSONArray readLatestStory = ApiCreateWiget.returnEncodingCodeArrray( data );
			if ( null != readLatestStory )
			{
				JSONObject readLatestStoryObj;
				readLatestStoryObj = readLatestStory.getJSONObject( 0 );
				// Missing keys leave empty strings in ApiGameData.
				ApiGameData.last_play_scenario_name = readLatestStoryObj.optString( "last_play_scenario_name" );
				ApiGameData.last_play_scenario_id = readLatestStoryObj.optString( "last_play_scenario_id" );
			}
		} catch ( Exception e ) {
			StackTraceElement[] stactrace = e.getStackTrace();
			for ( StackTraceElement s : stactrace )
			{
				ApiTraceLog.LogE( "StackTrace = " + s.toString() );
			}
			ApiErrorDialog.CreateDialog( 1005 );
		} finally {
			System.gc();
		}
	}
}
