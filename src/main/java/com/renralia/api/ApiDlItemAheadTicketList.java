/*
 * Reads the ahead-ticket product id and thumbnail image name for the account and stores both in
 * ApiGameData. The account id is posted to url_ahead_ticket_list with location code 3011 through
 * the shared retry loop. That loop uses ApiGameData.connectErrorCount, reconnectFlg and
 * connectErrorFlg, and blocks while a 2047 retry dialog is waiting. Both fields are taken from the
 * decoded reply only when returnEncodingCode returns an object.
 */
package com.renralia.api;

import com.renralia.dialog.ApiErrorDialog;

import org.json.JSONObject;

public class ApiDlItemAheadTicketList {

	/**
	 * 先読みチケットステータス取得
	 */
	public static void getDlAheadTicketList(){
        byte[] data = null;                                     //受信データ格納
        JSONObject b = new JSONObject();                        //POST用JSONデータ
        JSONObject resultObj = new JSONObject();

        //POST用JSONデータ設定
        try{
            b.put("dlap_uid", ApiGameData.account);             //APL側UI
        }catch(Exception e){
            StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiTraceLog.LogE("getStatus Err\u3000= " + e.toString()); // デバッグログ出力
            // Both the stack frames and the exception text are logged, and execution then
            // continues to the request.
            ApiErrorDialog.CreateDialog(1011);
        }


        // A null reply re-sends at once, and the loop otherwise ends through a break or when the
        // shared counter reads 3 here.
        while(3 != ApiGameData.connectErrorCount){
            try{
                ApiTraceLog.LogD("b:" + b); // デバッグログ出力
                data = ApiConnectMgr.httpPostData(
                    ApiDlConnectData.url_ahead_ticket_list,        //URL
                    ApiGameData.ConnectCodeFlg,                    //エラーコード
                    3011,                                          //エラー発生場所
                    b);                                            //POST用データ
                //受信データなしの場合は再接続
                if(null == data){
                    continue;
                }
                //通信成功
                ApiGameData.connectErrorCount = 0;
                break;
            }catch(Exception e){
                //リトライ
                ApiTraceLog.LogV("getDlAheadTicketList:Retry");
                if(3 == ApiGameData.connectErrorCount){
                    //最大リトライ回数を超えたらエラー
                    ApiTraceLog.LogV("Max Connect Limit...");
                    ApiGameData.connectErrorCount = 0;
                    // The counter goes back to zero so that the next request starts fresh, and
                    // 2011 is the final error with data left null.
                    ApiErrorDialog.CreateDialog(2011);
                    e.printStackTrace();
                    break;
                }else{
                    //最大リトライ数以下の場合はもう一度接続をする
                    ApiGameData.reconnectFlg = false;
                    ApiErrorDialog.CreateErrorDialog(2047, 3011);
                    e.printStackTrace();
                    // The calling thread spins until reconnectFlg turns true. connectErrorFlg
                    // false then retries, and true abandons the request.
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
            // data is null here if the loop gave up.
            resultObj = ApiCreateWiget.returnEncodingCode(data);
            if(null != resultObj){
                // optString stores an empty string when product_id or img_thum is missing, so
                // neither keeps an earlier value.
                ApiGameData.product_id = resultObj.optString("product_id");
                ApiGameData.thum_img_name = resultObj.optString("img_thum");
            }
        }catch(Exception e){
            StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiTraceLog.LogE("getStatus Err\u3000= " + e.toString()); // デバッグログ出力
            ApiErrorDialog.CreateDialog(1011);
        }

        System.gc();
    }

}
