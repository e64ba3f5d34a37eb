/*
 * Asks the server whether the current account has a mail address registered and stores the numeric
 * answer in ApiDlConnectData.MailAdress. The account id goes into a JSON body, which
 * ApiConnectMgr.httpPostData posts inside a retry loop. That loop shares
 * ApiGameData.connectErrorCount, reconnectFlg and connectErrorFlg with the error dialogs, and it
 * blocks the calling thread while a retry dialog waits for an answer.
 * ApiCreateWiget.returnEncodingCode turns the reply bytes into JSON before the result field is
 * read.
 */
package com.renralia.api;

import com.renralia.dialog.ApiErrorDialog;

import org.json.JSONObject;

public class ApiDlGetMailCheck {

    /**
     * メールアドレスの登録状況を取得する
     */
    public static void getMailCheck(int _runnableCode){
        byte[] data = null;                                 //受信データ格納
        JSONObject b = new JSONObject();                    //POST用JSONデータ
        JSONObject resultObj = new JSONObject();

        //POST用JSONデータ設定
        try{
            b.put("dlap_uid", ApiGameData.account);         //APL側UI
        }catch(Exception e){
            StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiTraceLog.LogE("getStatus Err\u3000= " + e.toString()); // デバッグログ出力
            // A failure while building the body is reported but does not stop the method, so the
            // request is still sent.
            ApiErrorDialog.CreateDialog(1009);
        }


        // A null reply re-sends at once without this method touching the counter. The loop
        // therefore ends through one of its breaks or when the shared counter reads 3 at this
        // check.
        while(3 != ApiGameData.connectErrorCount){
            try{
                ApiTraceLog.LogD("b:" + b); // デバッグログ出力
                data = ApiConnectMgr.httpPostData(
                    ApiDlConnectData.url_mail_check,               //URL
                    ApiGameData.ConnectCodeFlg,                    //エラーコード
                    _runnableCode,                                 //エラー発生場所(通信エラ)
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
                ApiTraceLog.LogV("getMailCheck:Retry");
                if(3 == ApiGameData.connectErrorCount){
                    //最大リトライ回数を超えたらエラー
                    ApiTraceLog.LogV("Max Connect Limit...");
                    ApiGameData.connectErrorCount = 0;
                    // At 3 the counter is reset so that later requests start from zero, and dialog
                    // 2009 ends the attempt with data still null.
                    ApiErrorDialog.CreateDialog(2009);
                    e.printStackTrace();
                    break;
                }else{
                    //最大リトライ数以下の場合はもう一度接続をする
                    ApiGameData.reconnectFlg = false;
                    ApiErrorDialog.CreateErrorDialog(2047, _runnableCode);
                    e.printStackTrace();
                    // Spins with an empty body until another thread sets reconnectFlg to true,
                    // which happens once the 2047 dialog, raised with _runnableCode as its
                    // location, is answered.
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
            // This step also runs after the loop gave up, so data can be null here.
            resultObj = ApiCreateWiget.returnEncodingCode(data);
            if(null != resultObj){
                // optInt gives 0 when result is missing or not a number, so such a reply stores 0.
                ApiDlConnectData.MailAdress = (resultObj.optInt("result"));
            }
        }catch(Exception e){
            StackTraceElement[] ste = e.getStackTrace();
            for (int i = 0, len = ste.length; i < len; i++) {
                ApiTraceLog.LogE("StackTrace = " + ste[i].toString()); // デバッグログ出力
            }
            ApiTraceLog.LogE("getStatus Err\u3000= " + e.toString()); // デバッグログ出力
            ApiErrorDialog.CreateDialog(1009);
        }

        System.gc();
    }

}
