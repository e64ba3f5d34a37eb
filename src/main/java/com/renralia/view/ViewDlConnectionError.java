/*
 * Draws a full-width error background: init loads the bitmap once and computes a scale, draw
 * paints it at the origin, and destory recycles it. init must run before draw and after any
 * destory.
 */
package com.renralia.view;

import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;

import java.math.BigDecimal;

/**
 * ダウンロード通信エラー画面クラス
 *
 */
public class ViewDlConnectionError {
	/** エラー背景画像名 */
	private static final String BG_PAGE_ERROR = "bg_page_error";
	
    /** 画像スケール */
	private static BigDecimal scal;
	
     /** エラー背景画像 */
	private static Bitmap bg_error=null;
	
	/**
	 * 初期化
	 */
	public static void init() {

		if(bg_error == null)
		{
			bg_error = ApiBitmapByte.getBitmap(
					ApiBitmapByte.getDrawableIdFromActivity(BG_PAGE_ERROR));
	    }
		// 画像拡大率設定
		scal = new BigDecimal(ApiGameData.DISP_SIZE_X).divide(
				new BigDecimal(bg_error.getWidth()), 3, BigDecimal.ROUND_HALF_UP);
	}
	

	/**
	 * 解放
	 */
	public static void destory() {
		if(bg_error != null)
		{
			bg_error.recycle();
			bg_error = null;
		}
	}

	/**
	 * draw画面表示
	 * @param g 描画クラス
	 */
	public static void draw(ApiGraphics g) {
		// 画像表示
		g.drawImage(bg_error,0  , 0, scal);
		return;
	}
}
