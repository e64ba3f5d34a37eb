/*
 * Sends the account's status, device and profile data to the server and copies reply fields into
 * the shared ApiGameData state. Every request uses the same retry scheme. ApiConnectMgr posts the
 * JSON, and on an exception the shared connectErrorCount, reconnectFlg and connectErrorFlg drive a
 * 2047 retry dialog until the request succeeds or is abandoned. getUserId writes
 * ApiGameData.account, and the other methods read that field as dlap_uid, so they send whatever
 * account it last stored. Replies are decoded by ApiCreateWiget.returnEncodingCode before any
 * field is read.
 */
package com.renralia.api;

import com.renralia.define.define;
import com.renralia.dialog.ApiErrorDialog;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiDlGetStatus {

    /**
     * ステータス情報取得URI呼び出し
     */
    public static void getStatus(){
        byte[] data = null;                                     //受信データ格納
        JSONObject b = new JSONObject();                        //POST用JSONデータ
        JSONObject resultObj = new JSONObject();
        JSONArray array = new JSONArray();

        //バナー種類の配列を作成
        for(int j = 0; j < define.LEAD_IMAGE_PATH_ARRAY_PARAM.length; j++){
        	// Copies the entries of define.LEAD_IMAGE_PATH_ARRAY_PARAM in order into the array
        	// that is sent as banner_pattern_type.
        	array.put(define.LEAD_IMAGE_PATH_ARRAY_PARAM[j]);
        }

        //POST用JSONデータ設定
        try{
        	String first = null;
        	String last = null;
        	// Both names are percent-encoded as UTF-8 before going into the JSON.
        	// URLEncoder.encode throws on a null name, and because no put has run yet at that
        	// point, the request then goes out with an empty body after dialog 1017.
        	first = URLEncoder.encode(ApiGameData.first_name, "utf-8");
        	last  = URLEncoder.encode(ApiGameData.last_name,  "utf-8");

            b.put("dlap_uid", ApiGameData.account);             //APL側UI
            b.put("push_token", ApiGameData.push_token);        //プッシュトークン
            // The preference flags are read from ApiPreferences as ints on each call, so a changed
            // setting is sent on the next getStatus.
            b.put("chara_mail_flag", ApiPreferences.loadCharaMailFlagInt());            //キャラメールフラグ

            b.put("user_lname", last);         //ユーザ名(姓)
            b.put("user_fname", first);        //ユーザ名(名)
            b.put("mag_flag", ApiPreferences.loadMailMagagineFlagInt());                //メルマガフラグ
            b.put("mag_flag", ApiPreferences.loadMailMagagineFlagInt());                //メールマガジンフラグ
            b.put("chara_mail_flag", ApiPreferences.loadCharaMailFlagInt());            //キャラメルマガジンフラグ
            //バナー種類
            b.put("banner_pattern_type", array);
        }catch(Exception e){
        	StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            // Only the stack frames are logged. The method still goes on to send the request.
            ApiErrorDialog.CreateDialog(1017);
        }


        // The error-location code 3017 goes to both the post and the 2047 retry dialog, and 2017
        // is the dialog shown once the counter reaches 3.
        while(3 != ApiGameData.connectErrorCount){
            try{
                ApiTraceLog.LogD("b:" + b);                     //デバッグログ出力
                data = ApiConnectMgr.httpPostData(
                        ApiDlConnectData.url_get_data,          //URL
                        ApiGameData.ConnectCodeFlg,             //エラーコード
                        3017,                                   //エラー発生場所
                        b);                                     //POST用データ
                //受信データなしの場合は再接続
                if(null == data){
                    // A null reply re-sends immediately, and the counter is not changed in this
                    // method.
                    continue;
                }
                //通信成功
                ApiGameData.connectErrorCount = 0;
                break;
            }catch(Exception e){
                //リトライ
                ApiTraceLog.LogV("getStatus:Retry");
                if(3 == ApiGameData.connectErrorCount){
                    //最大リトライ回数を超えたらエラー
                    ApiTraceLog.LogV("Max Connect Limit...");
                    ApiGameData.connectErrorCount = 0;
                    // The counter is reset before the final dialog so that the next request starts
                    // from zero.
                    ApiErrorDialog.CreateDialog(2017);
                    e.printStackTrace();
                    break;
                }else{
                    //最大リトライ数以下の場合はもう一度接続をする
                    ApiGameData.reconnectFlg = false;
                    ApiErrorDialog.CreateErrorDialog(2047, 3017);
                    e.printStackTrace();
                    // Blocks until another thread sets reconnectFlg to true. Afterwards
                    // connectErrorFlg chooses between a retry (false) and giving up (true).
                    while(!ApiGameData.reconnectFlg){
                    }
                    //接続OK
                    if(!ApiGameData.connectErrorFlg){
                        continue;
                    }
                    break;
                }
            }
        }
        try{
            //レスポンスを読み込み
            resultObj = ApiCreateWiget.returnEncodingCode(data);
            if(null != resultObj){
                //取得したデータをゲームデータに反映
                ApiGameData.lead_img_path_map.put(1,resultObj.optString("lead_img_path"));               //リードイメージパス
                ApiGameData.lead_img_path_map.put(2,resultObj.optString("lead_img_path_2"));             //リードイメージパス2
                ApiGameData.lead_img_path_map.put(3,resultObj.optString("lead_img_path_3"));             //リードイメージパス3
                ApiGameData.lead_img_url_map.put(1,resultObj.optString("lead_url"));                	//リードURL
                ApiGameData.lead_img_url_map.put(2,resultObj.optString("lead_url_2"));                	//リードURL2
                ApiGameData.lead_img_url_map.put(3,resultObj.optString("lead_url_3"));                	//リードURL3
                // optInt stores 0 for a missing or non-numeric field. For example, a reply without
                // next_gstory_type_id sets gstory_type_id to 0.
                ApiGameData.gstory_type_id = resultObj.optInt("next_gstory_type_id");                   //次シナリオ
                ApiGameData.last_scenario_name = resultObj.optString("last_scenario_name");             //最終シナリオ
                ApiGameData.displayUrl = resultObj.optString("news_filename");                         //案内表示するURL
                ApiGameData.updateInformationFlag = resultObj.optInt("news_flag");                     //案内が更新待機状態かどうか
                ApiGameData.incentiveFlg = resultObj.optInt("incentive_flag");                         //会員情報登録促進フラグ
                ApiGameData.updateDate = resultObj.optInt("last_update");                               //アップデートを促すバージョン
                //リードイメージ４のURLとイメージパス
                ApiGameData.lead_img_url_map.put(4,resultObj.optString("lead_url_4"));                	//リードURL
                ApiGameData.lead_img_path_map.put(4,resultObj.optString("lead_img_path_4"));               //リードイメージパス
                //ゲーム内のポップアップ表示間隔取得
                ApiGameData.pop_disp_span = resultObj.optInt("pop_disp_span");
            }
        }catch(Exception e){

        	StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiErrorDialog.CreateDialog(1017);
        }

        System.gc();
    }

    /**
     * デバイス情報の登録
     */
    public static void getUdid(){

    	// Registers ApiGameData.udid under the account. The reply is not read, so nothing is
    	// written back to ApiGameData.
    	JSONObject b = new JSONObject();                        //POST用JSONデータ

        //POST用JSONデータ設定
        try{
            b.put("dlap_uid", ApiGameData.account);             //APL側UID
            b.put("device_identifier_key", ApiGameData.udid);
        }catch(Exception e){

        	StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiErrorDialog.CreateDialog(1017);
        }

        while(3 != ApiGameData.connectErrorCount){
            try{
                ApiTraceLog.LogD("b:" + b);                     //デバッグログ出力
                // Passes a null location and false as its last argument. The retry dialog below is
                // still raised with 3017.
                ApiConnectMgr.httpPostVoid(
                        ApiDlConnectData.url_identify_device,  //URL
                        ApiGameData.ConnectCodeFlg,             //エラーコード
                        null,      //エラー発生場所
                        b,false);                                    //POST用データ
                //通信成功
                    ApiGameData.connectErrorCount = 0;
                break;
            }catch(Exception e){
                //リトライ
                ApiTraceLog.LogV("getStatus:Retry");
                if(3 == ApiGameData.connectErrorCount){
                    //最大リトライ回数を超えたらエラー
                    ApiTraceLog.LogV("Max Connect Limit...");
                    ApiGameData.connectErrorCount = 0;
                    ApiErrorDialog.CreateDialog(2017);
                    e.printStackTrace();
                    break;
                }else{
                    //最大リトライ数以下の場合はもう一度接続をする
                    ApiGameData.reconnectFlg = false;
                    // Uses the same codes as getStatus, so this retry dialog reports the same
                    // location as a getStatus failure.
                    ApiErrorDialog.CreateErrorDialog(2047, 3017);
                    e.printStackTrace();
                    while(!ApiGameData.reconnectFlg){
                    }
                    //接続OK
                    if(!ApiGameData.connectErrorFlg){
                        continue;
                    }
                    break;
                }
            }
        }

        //接続エラー回数をリセット
        ApiGameData.connectErrorCount = 0;
        System.gc();
    }

    /**
     * ニュース情報テンプレート呼び出し
     */
    public static void getNewsTemplate(){
        // Posts the account and push token to the same url_get_data address that getStatus uses.
        // The reply is held only in a loop-local variable, and no field from it is stored.
        JSONObject b = new JSONObject();                        //POST用JSONデータ
        //POST用JSONデータ設定
        try{
            b.put("dlap_uid", ApiGameData.account);             //APL側UI
            b.put("push_token", ApiGameData.push_token);        //プッシュトークン
        }catch(Exception e){
        	StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiErrorDialog.CreateDialog(1017);
        }

        while(3 != ApiGameData.connectErrorCount){
            try{
                ApiTraceLog.LogD("b:" + b);                     //デバッグログ出力
                // The bytes are checked only for null, which decides between re-sending and
                // leaving the loop.
                byte[] data = ApiConnectMgr.httpPostData(
                        ApiDlConnectData.url_get_data,          //URL
                        ApiGameData.ConnectCodeFlg,             //エラーコード
                        3017,                                   //エラー発生場所
                        b);                                     //POST用データ
                //受信データなしの場合は再接続
                if(null == data){
                    continue;
                }
                //通信成功
                ApiGameData.connectErrorCount = 0;
                break;
            }catch(Exception e){
                //リトライ
                ApiTraceLog.LogV("getNewsTemplate:Retry");
                if(3 == ApiGameData.connectErrorCount){
                    //最大リトライ回数を超えたらエラー
                    ApiTraceLog.LogV("Max Connect Limit...");
                    ApiGameData.connectErrorCount = 0;
                    ApiErrorDialog.CreateDialog(2017);
                    e.printStackTrace();
                    break;
                }else{
                    //最大リトライ数以下の場合はもう一度接続をする
                    ApiGameData.reconnectFlg = false;
                    ApiErrorDialog.CreateErrorDialog(2047, 3017);
                    e.printStackTrace();
                    while(!ApiGameData.reconnectFlg){
                    }
                    //接続OK
                    if(!ApiGameData.connectErrorFlg){
                        continue;
                    }
                    break;
                }
            }
        }

        System.gc();
    }

    /**
     * Requests a new dlap_uid from url_get_userId with no POST body, stores it in
     * ApiGameData.account and persists it through ApiPreferences.saveAplUid.
     */
    public static void getUserId(){
        byte[] data = null;                                     //受信データ格納
        JSONObject resultObj = new JSONObject();

        while(3 != ApiGameData.connectErrorCount){
            try{
                data = ApiConnectMgr.httpPostData(
                        ApiDlConnectData.url_get_userId,        //URL
                        ApiGameData.ConnectCodeFlg,             //エラーコード
                        3017,                                   //エラー発生場所
                        null);                                  //POST用データ
                //受信データなしの場合は再接続
                if(null == data){
                    // A null reply re-sends immediately, the same as in the other methods.
                    continue;
                }
                //通信成功
                ApiGameData.connectErrorCount = 0;
                break;
            }catch(Exception e){
                //リトライ
                ApiTraceLog.LogV("getUserId:Retry");
                if(3 == ApiGameData.connectErrorCount){
                    //最大リトライ回数を超えたらエラー
                    ApiTraceLog.LogV("Max Connect Limit...");
                    ApiGameData.connectErrorCount = 0;
                    ApiErrorDialog.CreateDialog(2017);
                    e.printStackTrace();
                    break;
                }else{
                    //最大リトライ数以下の場合はもう一度接続をする
                    ApiGameData.reconnectFlg = false;
                    ApiErrorDialog.CreateErrorDialog(2047, 3017);
                    e.printStackTrace();
                    while(!ApiGameData.reconnectFlg){
                    }
                    //接続OK
                    if(!ApiGameData.connectErrorFlg){
                        continue;
                    }
                    break;
                }
            }
        }
        try{
            //レスポンスを読み込み
            resultObj = ApiCreateWiget.returnEncodingCode(data);
            if(null != resultObj){
                //取得したデータをゲームデータに反映
                JSONObject jObj = resultObj.getJSONObject("data00");
                ApiGameData.account = jObj.getString("dlap_uid");
                // Saving comes after the in-memory assignment, so it persists the value just read.
                ApiPreferences.saveAplUid();
            }
        }catch(Exception e){

        	StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiErrorDialog.CreateDialog(1017);
        }finally{
            // The collection request is in finally, so it also runs when parsing fails.
            System.gc();
        }
    }
}
