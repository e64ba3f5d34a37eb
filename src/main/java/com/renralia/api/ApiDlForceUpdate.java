/*
 * Asks the server whether a forced update is required. It sends the installed version code as
 * apl_ver and stores the flag from the decoded reply in ApiMenuData.force_update_flag.
 */
package com.renralia.api;

import com.renralia.define.define;
import com.renralia.dialog.ApiErrorDialog;

import org.json.JSONObject;

public class ApiDlForceUpdate {
    /**
     * 強制アップデート判定データ取得<br>
     */
    public static void getForceUpdateVersion()
    {
        byte[]			b;
        JSONObject		request;
        JSONObject		reply;

        // If adding apl_ver fails, dialog 1013 is shown but the post still goes out without it.
        request		= new JSONObject();
        reply     = new JSONObject();
        
        // 送信パラメータ作成
        try
        {
            // 自端末バージョンを取得
            request.put("apl_ver"       , ApiActivityMgr.getVersionCode() );
        }
        catch(Exception e)
        {
            //Logにエラー出力
            StackTraceElement[] st;
            st = e.getStackTrace();
            for(int i=0; i < st.length; i++)
            {
                ApiTraceLog.LogE("StackTrace = " + st[i].toString());
            }
            //エラーパラメータをセット
            ApiErrorDialog.CreateDialog(1013);
        }
        // A null reply leaves force_update_flag as it was.
        b = ApiConnectMgr.httpPostData(ApiDlConnectData.url_appli_check_version, ApiGameData.ConnectCodeFlg,null, request);
        
        if(b != null)
        {
            try
            {
                if(b != null)
                {
                    reply         = ApiCreateWiget.returnEncodingCode(b);
					
                    // optInt yields 0 when the key is missing or not numeric, so an incomplete
                    // reply reads as flag 0.
                    ApiMenuData.force_update_flag    = reply.optInt(define.UPDATEFLAG_PARAM);
                }
            }
            catch(Exception e)
            {
                //Logにエラー出力
                StackTraceElement[] st;
                st = e.getStackTrace();
                for(int i=0; i < st.length; i++)
                {
                    ApiTraceLog.LogE("StackTrace = " + st[i].toString());
                }
                //エラーパラメータをセット
                ApiErrorDialog.CreateDialog(1013);
            }            
            b = null;
            // Drops the reply buffer and requests a collection before returning.
            System.gc();
        }
        return;
    }
}
