package com.renralia.api;

import com.renralia.define.define;
import com.renralia.dialog.ApiErrorDialog;

import org.json.JSONObject;

/**
 * Asks the server whether a forced update is required.
 */
public class ApiDlForceUpdate {
    /**
     * 強制アップデート判定データ取得<br>
     */
    public static void getForceUpdateVersion()
    {
        byte[]			b;
        JSONObject		strContext;
        JSONObject		strPostData;

        strContext		= new JSONObject();
        strPostData     = new JSONObject();
        
        // 送信パラメータ作成
        try
        {
            // 自端末バージョンを取得
            strContext.put("apl_ver"       , ApiActivityMgr.getVersionCode() );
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
        // Sent even when building the parameters failed, in which case apl_ver is missing from the
        // body.
        b = ApiConnectMgr.httpPostData(ApiDlConnectData.url_appli_check_version, ApiGameData.ConnectCodeFlg,null, strContext);
        
        // On a null response force_update_flag keeps its old value and no dialog is shown.
        if(b != null)
        {
            try
            {
                if(b != null)
                {
                    strPostData         = ApiCreateWiget.returnEncodingCode(b);
					
                    // optInt yields 0 when the key is missing or not numeric.
                    ApiMenuData.force_update_flag    = strPostData.optInt(define.UPDATEFLAG_PARAM);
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
            System.gc();
        }
        return;
    }
}
