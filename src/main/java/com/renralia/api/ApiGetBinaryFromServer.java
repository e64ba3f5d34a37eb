/*
 * Downloads raw bytes over HTTP, from the image base URL plus a name or from a full URL, using the
 * shared error state in ApiGameData. A non-null result resets connectErrorCount to 0. An exception
 * shows a dialog, then waits until reconnectFlg is set and retries unless connectErrorFlg is true.
 * Giving up returns null.
 */
package com.renralia.api;

import com.renralia.dialog.ApiErrorDialog;

/**
*サーバーからデータをバイナリ形式で取得する
*/
public class ApiGetBinaryFromServer{

	public static String reDownloadName;
	 
	public static String getRedownloadName() {
		return reDownloadName;
	}

	public static void setRedownloadName(String reDownloadName) {
		ApiGetBinaryFromServer.reDownloadName = reDownloadName;
	}
	
	
	public static byte[] getBinaryFromImgName(String img_name)
	{
		byte[] data = null;
		
		while(true)
		{
			// If the count is already 3 on entry, no request is sent and null is returned; this
			// method never increments the count itself.
			if(3 == ApiGameData.connectErrorCount)
			{
				break;
			}
			
			try
			{
				// A null result without an exception is not treated as an error: the loop sends
				// the request again at once.
				data = ApiConnectMgr.httpGetData( ApiDlConnectData.url_image_dl+img_name, false ,3015 );
				if(data != null){
					ApiGameData.connectErrorCount = 0;
					break;
				}
			}
			catch(Exception e)
			{
				ApiTraceLog.LogV("ApiGetBinaryFromServer:Retry");
				if(3 == ApiGameData.connectErrorCount)
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog(2015);
		    		
					e.printStackTrace();
					break;
				}
				else
				{
					// Clearing the flag first makes the empty loop below spin, tying up the
					// calling thread until another thread sets it true.
					ApiGameData.reconnectFlg = false;
			    	
					ApiErrorDialog.CreateErrorDialog( 2047, 3015 );
					e.printStackTrace();
					// 再接続の判断が出るまで待つ
					while(!ApiGameData.reconnectFlg)
					{
					}
					
					if( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else break;
				}
			}
		}
		return data;
	}
	
	/**
	 * Same retry flow as getBinaryFromImgName, but the caller supplies the whole URL.
	 */
	public static byte[] getBinaryFromFullPath(String full_path)
	{
		byte[] data = null;
		
		while(true)
		{
			if(3 == ApiGameData.connectErrorCount)
			{
				break;
			}
			
			try
			{
				data = ApiConnectMgr.httpGetData( full_path, false ,3015 );
				if(data != null){
					ApiGameData.connectErrorCount = 0;
					break;
				}
			}
			catch(Exception e)
			{
				ApiTraceLog.LogV("getBinaryFromFullPath:Retry");
				if(3 == ApiGameData.connectErrorCount)
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog(2015);
		    		
					e.printStackTrace();
					break;
				}
				else
				{
					ApiGameData.reconnectFlg = false;
					
					ApiErrorDialog.CreateErrorDialog( 2047, 3015 );
					e.printStackTrace();
					// 再接続の判断が出るまで待つ
					while(!ApiGameData.reconnectFlg)
					{
					}
					
					if( !ApiGameData.connectErrorFlg )
					{
						continue;
					}
					else break;
				}
			}
		}
		return data;
	}
	

	
}
