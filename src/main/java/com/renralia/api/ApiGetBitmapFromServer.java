/*
 * Fetches image bytes over HTTP, from the image base URL plus a name or from a full URL, and
 * decodes the whole array into a Bitmap through ApiBitmapByte. Both methods repeat the retry loop
 * of ApiGetBinaryFromServer with codes 3044 and 2044. They reset connectErrorCount on success and
 * spin on reconnectFlg after a failure.
 */
package com.renralia.api;

import android.graphics.Bitmap;

import com.renralia.dialog.ApiErrorDialog;

/**
*サーバーから画像をBitmap形式で取得する
*/
public class ApiGetBitmapFromServer{

	public static String reDownloadName;

	public static String getRedownloadName() {
		return reDownloadName;

	}

	public static void setRedownloadName(String reDownloadName) {
		ApiGetBitmapFromServer.reDownloadName = reDownloadName;
	}

	/**
	 * イメージファイルの名前をもとに、Bitmapを取得する。
	 * @param img_name
	 * @return 取得したBitmap
	 */
	public static Bitmap getBitmapFromImgName(String img_name){

		byte[] data = null;

		while(true){
			// Returns null without sending a request when the shared count is already 3 on entry.
			if(3 == ApiGameData.connectErrorCount){
				break;
			}

			try{
				data = ApiConnectMgr.httpGetData(ApiDlConnectData.url_image_dl + img_name, false, 3044);
				if(data != null) {
					ApiGameData.connectErrorCount = 0;
					break;
				}
			} catch (Exception e) {

				ApiTraceLog.LogV("getBitmapFromImgName:Retry");

				// At 3 the count is reset to 0 before the dialog, so the next call can try again;
				// this call returns null.
				if(3 == ApiGameData.connectErrorCount){
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog(2044);

					e.printStackTrace();
					break;
				} else {
					ApiGameData.reconnectFlg = false;
					
					ApiErrorDialog.CreateErrorDialog( 2047, 3044 );

					e.printStackTrace();

					// 再接続の判断が出るまで待つ
					while(!ApiGameData.reconnectFlg){
					}

					if( !ApiGameData.connectErrorFlg ){
						continue;
					} else {
						break;
					}
				}
			}
		}

		// Returns null rather than decoding, so data.length below is only read when bytes arrived.
		if (data == null) {
			return null;
		}
		return ApiBitmapByte.getBitmapFromByte(data, 0, data.length);
	}

	/**
	 * FullのURLをもとに、Bitmapを取得する。
	 * @param full_path
	 * @return 取得したBitmap
	 */
	public static Bitmap getBitmapFromFullPath(String full_path){

		// Same flow as getBitmapFromImgName, with the caller giving the whole URL.
		byte[] data = null;

		while(true)
		{
			if (3 == ApiGameData.connectErrorCount)
			{
				break;
			}

			try

			{
				data = ApiConnectMgr.httpGetData(full_path, false, 3044);

				if (data != null) {
					ApiGameData.connectErrorCount = 0;
					break;
				}
			}
			catch (Exception e)
			{
				ApiTraceLog.LogV("getBitmapFromFullPath:Retry");

				if (3 == ApiGameData.connectErrorCount)
				{
					ApiTraceLog.LogV("Max Connect Limit...");
					ApiGameData.connectErrorCount = 0;
					ApiErrorDialog.CreateDialog(2044);

					e.printStackTrace();
					break;
				}
				else
				{
					ApiGameData.reconnectFlg = false;
					
					ApiErrorDialog.CreateErrorDialog( 2047, 3044 );

					e.printStackTrace();

					// 再接続の判断が出るまで待つ
					while (!ApiGameData.reconnectFlg);

					if( !ApiGameData.connectErrorFlg ){
						continue;
					} else {
						break;
					}
				}
			}
		}

		if (data == null) {
			return null;
		}
		return ApiBitmapByte.getBitmapFromByte(data, 0, data.length);

	}
}
