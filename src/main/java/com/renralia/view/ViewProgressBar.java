/*
 * Draws a centred loading screen: a background panel, an empty gauge, and a full gauge cropped to
 * the given percentage, with optional text lines above and below the bar. Bitmaps live in static
 * fields that setImagesProgess fills lazily before each draw, and setLoadMessage replaces both
 * text lines for later draws. drawProgDownload draws only inside the shared gra lock, adds the
 * percentage to the lower line, and advances a dot animation on each call through download_anime.
 */
package com.renralia.view;

import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiGraphics;
import com.renralia.g.tohik.R;

public class ViewProgressBar {

	public static ApiGraphics gra;
	/**
	 * Frame count of the dot animation; download_anime wraps modulo this, so it stays in 0..2 and
	 * always indexes the three-entry anime array.
	 */
	public static final int ALLOW_SP = 3;
	private static String loadMessageU = null;
	private static String loadMessageL = "ダウンロード中";
	public static int allow_anime = 0;
	public static int download_anime = 0;
	/**
	 * Logical screen size of 800x480 that the panel and text are centred in.
	 */
	private static final int DSPT_X = 800;
	private static final int DSPT_Y = 480;
	
	public static Bitmap bmp_menuBg = null;
	public static Bitmap bmp_progbar = null;
	public static Bitmap bmp_progmeter = null;

	public static void drawProg(ApiGraphics graphics, int percentage, boolean isRisizeBg) {

		setImagesProgess();
		// 背景イメージの描画位置
		int imageX = (int)(DSPT_X * graphics.dSizeX - bmp_menuBg.getWidth() * graphics.dSizeX ) / 2;
		int imageY = (int)(DSPT_Y * graphics.dSizeY - bmp_menuBg.getHeight() * graphics.dSizeY) / 2;
	
		// progbarX and progbarY are offsets inside the panel, so they are added to imageX and
		// imageY when drawing.
		int progbarY = (int)(bmp_menuBg.getHeight() * graphics.dSizeY - bmp_progbar.getHeight() * graphics.dSizeY) / 2;
		// Multiplying before dividing keeps integer precision. For example, a 400 px meter at 37%
		// gives 400*37/100 = 148 px.
		int progmeterWidth = bmp_progmeter.getWidth() * percentage / 100;
		int progbarX = (int)(bmp_menuBg.getWidth() * graphics.dSizeX - bmp_progbar.getWidth() * graphics.dSizeX) / 2;
		
		graphics.drawImage(bmp_menuBg, imageX, imageY);
		// バーの描画位置
		graphics.drawImage(bmp_progbar, progbarX + imageX, progbarY +imageY);
		// メーターの描画位置
		graphics.drawImage(bmp_progmeter, progbarX + imageX, progbarY + imageY, 0, 0, progmeterWidth, bmp_progmeter.getHeight());
		// 文字
		
		if(loadMessageU != null){
			// The text is centred on the unscaled 800-wide space, not on the panel.
			int posX = (DSPT_X - graphics.fontstringWidth(loadMessageU)) / 2;
			// Baseline at bar top + ascent - height puts this line one font height above the bar.
			graphics.drawString(loadMessageU, posX, imageY + progbarY + graphics.fontAscent()-graphics.fontHeight() );

		}
		if(loadMessageL != null){
			int posX = (DSPT_X - graphics.fontstringWidth(loadMessageL)) / 2;
			// Baseline at scaled bar bottom + ascent puts this line just under the bar.
			graphics.drawString(loadMessageL, posX, (int)(imageY + progbarY + graphics.fontAscent()+bmp_progbar.getHeight()*graphics.dSizeY) ); 
		}
	}
	
	public static void drawProgDownload(ApiGraphics graphics, int percentage)
	{
		// The frame is drawn, and gra unlocked, only when gra.lock() returns false; otherwise the
		// call draws nothing. gra must be assigned before this is called.
		if(! gra.lock())
		{
			setImagesProgess();
	
			// Here only the image sizes are scaled, not the 800x480 screen.
			int imageX = (int)(DSPT_X - bmp_menuBg.getWidth() * graphics.dSizeX ) / 2;
			int imageY = (int)(DSPT_Y - bmp_menuBg.getHeight() * graphics.dSizeY) / 2;
	
			// バーの中心から フォントサイズ分だけ上に
			int progbarY = (int)(bmp_menuBg.getHeight() * graphics.dSizeY - bmp_progbar.getHeight() * graphics.dSizeY) / 2 - graphics.fontHeight();
	
			int progmeterWidth = bmp_progmeter.getWidth() * percentage / 100;
			int progbarX = (int)(bmp_menuBg.getWidth() * graphics.dSizeX - bmp_progbar.getWidth() * graphics.dSizeX) / 2;
	
			graphics.drawImage(bmp_menuBg, imageX, imageY);
			graphics.drawImage(bmp_progbar, progbarX + imageX, progbarY + imageY);
			graphics.drawImage(bmp_progmeter, progbarX + imageX, progbarY + imageY, 0, 0, progmeterWidth, bmp_progmeter.getHeight());
	
			String[] anime = {"・","・・","・・・"};
			String progressstr = null;
	
			int posX = 0;
			if(loadMessageU != null){
				posX = (DSPT_X - graphics.fontstringWidth(loadMessageU)) / 2;
				graphics.drawString(loadMessageU, posX, imageY + progbarY + graphics.fontAscent()-graphics.fontHeight() );  
			}
			if(loadMessageL != null){
				// The trailing full-width spaces reserve room where the animated dots are drawn.
				progressstr = loadMessageL + " ( " + percentage + "% )　　　";
				posX = (DSPT_X - graphics.fontstringWidth(progressstr)) / 2;
				graphics.drawString(progressstr, posX, (int)(imageY + progbarY + graphics.fontAscent()+bmp_progbar.getHeight()*graphics.dSizeY) );  
			}
	
			// The dots start at the end of progressstr minus the width of the three full-width
			// spaces, so they fill the reserved gap on the same baseline.
			graphics.drawString(anime[download_anime], posX + graphics.fontstringWidth(progressstr) - graphics.fontstringWidth("　　　"), (int)(imageY + progbarY + graphics.fontAscent()+bmp_progbar.getHeight()*graphics.dSizeY) );		
			download_anime++;
			// The frame index cycles 0, 1, 2, 0 across calls.
			download_anime %= ALLOW_SP;
			
			gra.unlock();
		}
	}

	/**
	 * Each bitmap is loaded only when its field is null, so repeated draws reuse it. bmp_menuBg is
	 * never assigned here and must be set through its public field before drawing.
	 */
	public static void setImagesProgess(){
		if(bmp_menuBg == null && bmp_progbar == null){
			bmp_progbar = ApiBitmapByte.getBitmap(R.drawable.gage_no);
		}
		if(bmp_progmeter == null){
			bmp_progmeter = ApiBitmapByte.getBitmap(R.drawable.gage_full);
		}
	}

	/**
	 * Either argument may be null to hide that line.
	 */
	public static void setLoadMessage(String message, String download){
		loadMessageU = message;
		loadMessageL = download;
	}
	
}
