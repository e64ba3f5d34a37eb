/*
 * Fetches the ticket items available to the current account and unpacks them into parallel static
 * arrays. getDlAheadTicketList posts the account as dlap_uid, retries through the shared
 * connection error state until bytes arrive, then decodes the reply. Every array, and item_count,
 * is replaced together, so index i in display_flag, producId, imageUrl, ticketPrice and
 * ticketItemId describes the same item; readers must wait until the call returns.
 */
package com.renralia.api;

import com.renralia.dialog.ApiErrorDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiDlGetAheadTicketData 
{
	/**
	 * Raw reply entries, from which the per-field arrays below are filled.
	 */
	private static JSONObject[] ahead_ticket;			// パッケージ購入情報 
	
	public static int item_count;
	public static String[] display_flag;
	public static String[] producId;
	public static String[] imageUrl;
	private static String[] ticketPrice;
	public static int[] ticketItemId;
	
	/** 
	 * パッケージ購入リスト取得<br>
	 * パラメータ：ID<br>
	 */
	public static void getDlAheadTicketList() 
	{
		byte[]			b = null;
		JSONArray		jsonArray;
		JSONObject		strContext;
		JSONObject		strPostData;

		jsonArray		= new JSONArray();
		strContext		= new JSONObject();
		strPostData     = new JSONObject();
		
		// 送信パラメータ作成
        try
        {
        	// パラメータセット
            strContext.put("dlap_uid"       , ApiGameData.account );
            
            jsonArray.put(strContext);
            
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
            ApiErrorDialog.CreateDialog(1007);
        }
        
        while(3 != ApiGameData.connectErrorCount)
        {	
        	try
	        {
        		ApiTraceLog.LogD("b:" +strContext);
	            // 3007 travels with the request and is the same code handed to the reconnect
	            // dialog below.
	            b = ApiConnectMgr.httpPostData(ApiDlConnectData.url_ahead_ticket_list, ApiGameData.ConnectCodeFlg, 3007, strContext);
	            
	            if(b != null)
	            {
	                // A success resets the shared error count, so the next request starts fresh.
	                ApiGameData.connectErrorCount = 0;
	                break;
	            }
	            continue;
	            
	        }
	        catch(Exception e)
	        {
	            ApiTraceLog.LogV("getDlAheadTicketList：Retry");
	            // Only when the shared count has reached 3 does the method give up with dialog
	            // 2007 and return, leaving the arrays from any earlier call in place.
	            if(3 == ApiGameData.connectErrorCount)
	            {
	            	ApiTraceLog.LogV("getDlAheadTicketList：Max Connect Limit...");
	            	ApiGameData.connectErrorCount = 0;
	            	ApiErrorDialog.CreateDialog(2007);
	                e.printStackTrace();
	            	return;
	            }
	            ApiGameData.reconnectFlg = false;
	            // Shows the reconnect choice, then blocks this thread until other code sets
	            // reconnectFlg; connectErrorFlg then decides between returning and trying again.
	            ApiErrorDialog.CreateErrorDialog(2047, 3007);
	            e.printStackTrace();
	            // 再接続の選択を待つ
	            while(!ApiGameData.reconnectFlg)
                {
	            	
                }
                if(ApiGameData.connectErrorFlg)
                {
                    return;
                }
	        }
        }
        
        try
        {
        	strPostData         = ApiCreateWiget.returnEncodingCode(b);

        	if(strPostData!=null)
            {
                // All arrays take the reply's key count, so an empty reply gives zero-length
                // arrays and item_count 0.
                ahead_ticket         = new JSONObject[strPostData.length()];
                imageUrl       = new String[strPostData.length()];      
            	ticketPrice       = new String[strPostData.length()];
            	ticketItemId       = new int[strPostData.length()];
            	producId = new String[strPostData.length()];
            	display_flag = new String[strPostData.length()];
                
            	item_count = strPostData.length();
            	
                for(int i = 0; i < strPostData.length(); i++)
                { 
                    // Entries are looked up by the keys "0", "1" and so on; if a key is missing
                    // the entry is null and the next read throws, ending in dialog 1007 with the
                    // arrays only partly filled.
                    ahead_ticket[i]      = strPostData.optJSONObject(String.valueOf(i));
                    
                    //表示フラグ
                    display_flag[i]  = ahead_ticket[i].optString("display_flag");
                    //プロダクトID
                    producId[i]        = ahead_ticket[i].optString("product_id");
                    imageUrl[i]        = ahead_ticket[i].optString("image_url");
                    ticketPrice[i]        = ahead_ticket[i].optString("price");
                    // optString gives an empty string and optInt gives 0 when a field is missing.
                    ticketItemId[i]       = ahead_ticket[i].optInt("m_item_id");

                }
            }
        
			strPostData = null;		
			
        }
        catch (Exception e)
        {
            //Logにエラー出力
            StackTraceElement[] st;
            st = e.getStackTrace();
            for(int i=0; i < st.length; i++)
            {
                ApiTraceLog.LogE("StackTrace = " + st[i].toString());
            }
            //エラーパラメータをセット
            ApiErrorDialog.CreateDialog(1007);
        }
        
        System.gc();
	}

}
