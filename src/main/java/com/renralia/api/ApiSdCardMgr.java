/*
 * Writes game images to external storage and adds them to the MediaStore image table.
 * saveSdCardFromServer fetches a bitmap by URL on a new thread and hands it to saveSdCard with a
 * name and extension cut from the URL. saveSdCard redraws the bitmap into a fresh ARGB_8888 bitmap
 * and writes it as PNG under the voltage folder in a subfolder named after the contents. It first
 * replaces any earlier file and MediaStore rows with the same title, then registers the new file.
 * Any exception is logged with its stack trace and reported through error dialog 1023.
 */
package com.renralia.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import com.renralia.dialog.ApiErrorDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/*******************************************************************************************************
【クラス】
外部ストレージ管理

【処理仕様】
画像をsdカードに保存します。
********************************************************************************************************/
public class ApiSdCardMgr {
	// 画像の保存フォルダのパス
	private static final String IMG_FOLDER_PATH = "/voltage";
	// 画像の保存フォルダ名
	private static final String IMG_FOLDER_NAME = "/"+ApiGameData.CONTENTS_NAME;
	// 画像のMIMEタイプ
	private static final String IMG_MIME_TYPE = "image/png";

	/**
	 * Fetches the image at url from the server and saves it with saveSdCard, on a thread of its
	 * own: the fetch's retry dialog needs the UI thread free to show and answer. The URL is split
	 * at its last '/' and last '.': ".../x01.jpg" is saved as name "x01" with extension ".jpg".
	 */
	public static void saveSdCardFromServer(final String url){
		new Thread(new Runnable() {
			public void run() {
				saveSdCard(ApiGetBitmapFromServer.getBitmapFromFullPath(url),
						url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")),
						url.substring(url.lastIndexOf("."), url.length()));
			}
		}).start();
	}

	public static void saveSdCard(Bitmap bitmap,String curTitle,String extension){
			FileOutputStream fos = null;
			try {
				// A null bitmap throws NullPointerException here; the catch below turns it into
				// the error dialog.
				Bitmap Textbitmap = Bitmap.createBitmap(bitmap.getWidth() ,
						bitmap.getHeight() , Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(Textbitmap);

				// Line（変数TextBitmapに入れる)
				Paint paint = new Paint();
			    paint.setTextSize(30);
			    paint.setAntiAlias(false);
			    paint.setColor(Color.WHITE);
			    // Imgのセット
			    mCanvas.drawBitmap(bitmap,0, 0, null);

				File extDir = new File(Environment.getExternalStorageDirectory(),"");
				File imgDir = new File(extDir.getPath() +IMG_FOLDER_PATH , "");
				// The parent folder is made before the child because mkdir does not create missing
				// parents; the return value is ignored, so an existing folder is fine.
				imgDir.mkdir();
				File imgCntDir = new File(extDir.getPath() +IMG_FOLDER_PATH + IMG_FOLDER_NAME , "");
				imgCntDir.mkdir();
				File file = new File(extDir.getPath()+IMG_FOLDER_PATH+IMG_FOLDER_NAME,curTitle+extension);
				// 同じインデックスのファイルを削除
				file.delete();
				ApiPackageMgr.getAppKoiGame().getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, "title = ?", new String[] { curTitle });
				// If createNewFile returns false, nothing is written and no error is raised.
				if(file.createNewFile()){
					fos = new FileOutputStream(file);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Android ignores the quality value for PNG, so 0 still gives lossless output;
					// the whole image is buffered in memory before it is written.
					Textbitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
					fos.write(baos.toByteArray());
					fos.flush();
					// The stream is closed before registering so that file.length() below reports
					// the full written size.
					fos.close();
					//Add File
				      ContentResolver cr = ApiActivityMgr.getActivity().getContentResolver();
				      // Seven columns are filled below, matching the initial capacity of 7.
				      ContentValues values = new ContentValues(7);

				      values.put(Images.Media.TITLE, curTitle);
				      values.put(Images.Media.DISPLAY_NAME, curTitle+extension);
				      values.put(Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
					  values.put(Images.Media.MIME_TYPE,IMG_MIME_TYPE);
					  values.put(Images.ImageColumns.ORIENTATION, 0);	// Portraitでの決め打ち
					  values.put(Images.ImageColumns.DATA, file.getPath());
				      values.put(Images.ImageColumns.SIZE, file.length());

				      cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				}
			} catch (Exception e) {
				// Closes the stream if the failure came after it was opened, ignoring errors on
				// close.
				try {
					if (null != fos) fos.close();
				} catch (Exception e1) {
				}
				StackTraceElement[] stackTrace = e.getStackTrace();		// コールトレースを取得
				for (StackTraceElement log : stackTrace){
					ApiTraceLog.LogE("StackTrace = "+log.toString());
				}
				// ダイアログ設定
				ApiErrorDialog.CreateDialog(1023);
			}
		}
} // クラス終り
