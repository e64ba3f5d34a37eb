/*
 * Builds highlighted button images by overlaying a translucent recolored copy of a bitmap's opaque
 * pixels. Parses server reply bytes into JSON, using the charset chosen by
 * ApiGameData.ConnectCodeFlg. Points ViewWebSite at a mail-check URL, and tests whether the
 * next-play time stored in ApiGameData has passed. The methods are static and read shared
 * ApiGameData fields; ApiCheckPlayLimit sets three of the next_play_time values that gameplaytime
 * parses.
 */
package com.renralia.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.ViewWebSite;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCreateWiget extends Activity {
	static {
		ApiCommonViewDialoga.a();
	}
	// ボタン画像読み込み時に色変更用定義
	private static final int COPY_BMP_ON_RED = 0x08;
	private static final int COPY_BMP_ON_GREEN = 0x08;
	private static final int COPY_BMP_ON_BLUE = 0x08;
	/**
	 * Pixels with alpha at or above 0x80 (128 of 255) are recolored; fainter ones keep their
	 * original value in the copy.
	 */
	private static final int COPY_BMP_ON_ALPHA = 0x80;

	// overlay a recolored copy of the opaque pixels onto the bitmap
	public static Bitmap getOnButton(Bitmap src) {
		int bmpColor = 0;
		Bitmap copybmp = src.copy(Bitmap.Config.ARGB_8888, true);
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];

		copybmp.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				bmpColor = pixels[i * width + j];
				if (Color.alpha(bmpColor) >= COPY_BMP_ON_ALPHA) {
					// A pixel of alpha 255 gets overlay alpha 51*255/255 = 51 with near-black 0x08
					// channels, and alpha 128 gives 51*128/255 = 25 after integer division.
					bmpColor = Color.argb(51
							* Color.alpha(bmpColor) / 255, COPY_BMP_ON_RED,
							COPY_BMP_ON_GREEN, COPY_BMP_ON_BLUE);
					pixels[i * width + j] = bmpColor;
				}
			}
		}
		copybmp.setPixels(pixels, 0, width, 0, 0, width, height);

		Bitmap retbmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(retbmp);
		canvas.drawBitmap(src, 0, 0, null);
		// Drawing src and then the copy puts the dark layer over opaque pixels, while pixels below
		// the threshold are composited twice with their own color.
		canvas.drawBitmap(copybmp, 0, 0, null);

		// Only the temporary copy is recycled; the returned bitmap and src stay usable by the
		// caller.
		copybmp.recycle();

		System.gc();
		return retbmp;
	}

	// overlay a tinted copy of the opaque pixels onto the bitmap
	public static Bitmap getExternalButton(Bitmap src) {
		int bmpColor = 0;
		Bitmap copybmp = src.copy(Bitmap.Config.ARGB_8888, true);
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];

		copybmp.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				bmpColor = pixels[i * width + j];
				if (Color.alpha(bmpColor) >= COPY_BMP_ON_ALPHA) {
					// Same overlay with a tint of red 0, green 255, blue 200; a fully opaque pixel
					// gets alpha 102*255/255 = 102, about 40%.
					bmpColor = Color.argb(
							102 * Color.alpha(bmpColor) / 255,
							0,
							255,
							200);
					pixels[i * width + j] = bmpColor;
				}
			}
		}
		copybmp.setPixels(pixels, 0, width, 0, 0, width, height);

		Bitmap retbmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(retbmp);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(copybmp, 0, 0, null);

		copybmp.recycle();

		System.gc();
		return retbmp;
	}

	/**
	 * Decodes the reply as Shift_JIS when ConnectCodeFlg is set, otherwise with the platform
	 * default charset, then parses it as one JSON object. Encoding and JSON errors are printed and
	 * rethrown. A null array raises NullPointerException from the String constructor, which
	 * propagates unchanged.
	 */
	public static JSONObject returnEncodingCode(byte[] b)
			throws Exception {
		JSONObject serverdata = null;
		ApiTraceLog.LogD("b : " + b);
		try {
			if (ApiGameData.ConnectCodeFlg) {
				serverdata = new JSONObject(new String(b, "SJIS"));
			} else {
				serverdata = new JSONObject(new String(b));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return serverdata;
	}

	/**
	 * Same decoding as returnEncodingCode, for replies whose top level is a JSON array.
	 */
	public static JSONArray returnEncodingCodeArrray(byte[] b)
			throws Exception {
		JSONArray serverdata = null;
		try {
			if (ApiGameData.ConnectCodeFlg) {
				serverdata = new JSONArray(new String(b, "SJIS"));
			} else {
				serverdata = new JSONArray(new String(b));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return serverdata;
	}

	/**
	 * メールチェック用フラグUri
	 *
	 * @param fromID
	 */
	public static void returnMailChechFlagUri(final int fromID) {
		JSONObject js = new JSONObject();
		try {
			js.put("from_id", fromID);
			js.put("dlap_uid", ApiGameData.account);
			// The JSON text, such as {"from_id":3,"dlap_uid":"..."}, is appended as-is after ada=
			// to the mail address URL.
			ViewWebSite.setUri(ApiDlConnectData.url_mail_address + "ada"
					+ "=" + js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 次のプレイ可能日時を過ぎているかのチェック
	 *
	 * @return true:過ぎている false:過ぎていない、または日時が不正
	 */
	public static boolean gameplaytime() {
		boolean isAheadReading = true;
		try {
			Calendar now = Calendar.getInstance(Locale.JAPAN);
			// Year, month, day, hour and minute are overwritten from ApiGameData strings. Months
			// are zero-based, so "4" becomes 3, and an hhmm of "09:30" splits at the colon into
			// hour 9 and minute 30. Seconds and milliseconds keep the current time's values.
			Calendar freeLimit = Calendar.getInstance(Locale.JAPAN);
			// 年設定
			freeLimit.set(Calendar.YEAR, Integer.parseInt(
					ApiGameData.next_play_time_YYYY));
			// 月設定
			freeLimit.set(Calendar.MONTH,
					Integer.parseInt(ApiGameData.next_play_time_MM) - 1);
			// 日設定
			freeLimit.set(Calendar.DATE, Integer.parseInt(
					ApiGameData.next_play_time_DD));
			// 時設定
			freeLimit.set(ApiCommonViewDialoga.e,
					Integer.parseInt(ApiGameData.next_play_time_hhmm
							.substring(0, ApiGameData.next_play_time_hhmm
									.indexOf(":"))));
			// 分設定
			freeLimit.set(ApiCommonViewDialoga.h,
					Integer.parseInt(ApiGameData.next_play_time_hhmm.substring(
							ApiGameData.next_play_time_hhmm.indexOf(":") + 1,
							ApiGameData.next_play_time_hhmm.length())));
			// The result is true only when that moment is strictly earlier than now.
			if(freeLimit.before(now)) {
				isAheadReading = true;
			}else {
				isAheadReading = false;
			}
		} catch (Exception e){
			// Any missing or malformed field makes the result false, such as a null or an hhmm
			// without a colon, where substring(0, -1) throws.
			isAheadReading = false;
		}
		return isAheadReading;
	}
}
