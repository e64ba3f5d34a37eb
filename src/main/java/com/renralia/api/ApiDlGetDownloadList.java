/*
 * Refreshes locally stored images against the server's download list. getDlDownLoadList fetches
 * the list with the same shared retry state as the other requests and records each entry's file
 * name and version in ApiGameData. For image entries whose server version is newer than the one
 * saved in preferences, it downloads the bitmap, saves it as PNG bytes and stores the new version.
 */
package com.renralia.api;

import android.graphics.Bitmap;

import com.renralia.dialog.ApiErrorDialog;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ApiDlGetDownloadList 
{
	/** 
	 * ダウンロードデータ取得<br>
	 */
	public static void getDlDownLoadList() 
	{
		byte[]			b = null;
		JSONObject		jsonobj;	
		JSONObject		entry;
		int				savedVer;

		jsonobj = new JSONObject();
        
        while(3 != ApiGameData.connectErrorCount)
        {	
        	try
	        {
		        // Uses GET, unlike the ticket list's POST; after giving up it breaks out rather
		        // than returning, so the parsing below still runs.
		        b = ApiConnectMgr.httpGetData(ApiDlConnectData.url_download_list, ApiGameData.ConnectCodeFlg, 3008);
	            
	            if(b != null)
	            {
	                ApiGameData.connectErrorCount = 0;
	                break;
	            }
	            continue;
	        }
	        catch(Exception e) 
	    	//ダウンロード失敗
	        {
	        	ApiTraceLog.LogV("getDlDownLoadList:Retry");
	            if(3 == ApiGameData.connectErrorCount)
	            {
	            	ApiTraceLog.LogV("Max Connect Limit...");
	            	ApiGameData.connectErrorCount = 0;
	            	ApiErrorDialog.CreateDialog(2008);
	                e.printStackTrace();
	                break;
	            }
	            ApiGameData.reconnectFlg = false;
	            ApiErrorDialog.CreateErrorDialog(2047, 3008);
	            e.printStackTrace();
	            // 再接続の選択を待つ
	            while(!ApiGameData.reconnectFlg)
                {
                }
                if(ApiGameData.connectErrorFlg)
                {
                    break;
                }
	        }
        }
        
        try
        {
        	jsonobj 			= ApiCreateWiget.returnEncodingCode(b);
        	
            if(jsonobj != null)
            {
            	// Sized length+1 so entries can be indexed from 1; index 0 stays null. Slots 1 to
            	// 8 are filled, or fewer when the list is shorter.
            	ApiGameData.img_thum_story = new String[jsonobj.length()+1];
            	ApiGameData.ver = new String[jsonobj.length()+1];
            	
            	// Only entries 1 to 8 are read, however long the list.
            	for(int i = 1; i <= 8 && i <= jsonobj.length(); i++){
            		
                	// ver_key[i] names the preference slot for entry i, so it must cover every
                	// index read.
                	savedVer=ApiPreferences.loaddlDataVer(ApiGameData.ver_key[i]);
					
	            	if(i<10){
	            		// Keys are two-digit, so i = 3 reads data03.
	            		entry = jsonobj.optJSONObject(String.format("data0%d", i));
	            	}else{
	            		entry = jsonobj.optJSONObject(String.format("data%2d", i));
	            	}
	            	
	            	ApiGameData.img_thum_story[i] = entry.optString("file_name"); 
	                ApiGameData.ver[i] = entry.optString("ver");
	                

	                // 保存済みより新しい画像ファイル(.dat/.mp3以外)のみ取得して保存する
	                if(savedVer < Integer.parseInt(ApiGameData.ver[i])&&(ApiGameData.img_thum_story[i].indexOf(".dat")==-1)&&(ApiGameData.img_thum_story[i].indexOf(".mp3")==-1)){
						// Example: saved version 2 and server ver "3" for a .png name triggers a
						// fetch; a name containing .dat or .mp3 is never fetched and its version
						// never saved. A ver that is not an integer throws, skipping every later
						// entry and showing dialog 1008.
						ByteArrayOutputStream fileData = new ByteArrayOutputStream();
					
						Bitmap tempbp= null;
						tempbp = ApiGetBitmapFromServer.getBitmapFromImgName(ApiGameData.img_thum_story[i]);				
					
						// The bitmap is re-encoded as PNG at quality 100 and saved under the
						// server's file name.
						tempbp.compress(Bitmap.CompressFormat.PNG,100, fileData );				
						ApiBitmapByte.saveFileData(ApiGameData.img_thum_story[i], fileData.toByteArray());			
						// The version is stored only once the image is saved, so a failed fetch is
						// tried again next time.
						ApiPreferences.savedlDataVer(ApiGameData.ver_key[i], Integer.parseInt(ApiGameData.ver[i]));
		                
	                }
            	}
            }

			jsonobj = null;	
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
            ApiErrorDialog.CreateDialog(1008);
        }
        
        System.gc();
        
		return;
	}
}
