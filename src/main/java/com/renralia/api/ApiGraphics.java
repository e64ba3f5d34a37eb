/*
 * Draws one frame onto a SurfaceHolder canvas. lock() takes the canvas and clips it to the draw
 * area, the draw calls paint on it, and unlock() posts the frame. Most draw calls offset
 * coordinates by the draw area's top-left corner and use the static current color. Images and
 * rectangles are scaled by dSizeX/dSizeY or by an explicit factor. drawText wraps a string into
 * rows, counting two half-width characters as one full-width one. isCalcScrollDrawText repeats
 * that wrapping without drawing so scroll arrows can be decided, and drawScroll draws them.
 */
package com.renralia.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.renralia.g.tohik.AppKoiGame;

import java.math.BigDecimal;

public class ApiGraphics
{
	
	//フォントサイズ
	public int fsize;
	//サーフェイスホルダ
	private SurfaceHolder holder;
	private Canvas canvas;
	private Rect rect;
	public Paint paint;
	/**
	 * Static, so one current color is shared by every instance; setColor writes it and clrea,
	 * drawRect, fillRect, fillRop and drawString read it.
	 */
	static int color;

	/**
	 * Indexed by the color IDs declared below, so the order of this array must match BLACK through
	 * CLEAR.
	 */
	private static final int[] colorList = new int[]{Color.BLACK, Color.RED, Color.WHITE, Color.GREEN, Color.BLUE, Color.TRANSPARENT};
	public static final int BLACK = 0;
	public static final int RED = 1;
	public static final int WHITE = 2;
	public static final int GREEN = 3;
	public static final int BLUE = 4;
	/** 消去用の色ID */
	public static final int CLEAR = 5;

	/**
	 * カラー名からARGBカラーを取得する。
	 * @param colorName カラー名
	 * @return ARGBカラーコード
	 */
	public static int getColorOfName(final int colorName) {
		// There is no range check: an ID outside 0..5 throws ArrayIndexOutOfBoundsException.
		return colorList[colorName];
	}
	/**
	 * RGBからARGBカラーを取得する。
	 * @param r red
	 * @param g green
	 * @param b blue
	 * @return ARGBカラーコード
	 */
	public static int getColorOfRGB(final int r, final int g, final int b) {
		// Alpha is forced to 0xff, and each channel is masked to its low 8 bits, so out-of-range
		// input wraps; for example r = 300 becomes 300 & 0xff = 44.
		return 0xff000000 |
				((r << 16) & 0x00ff0000) |
				((g << 8 ) & 0x0000ff00) |
				(b & 0x000000ff);
	}

	public static boolean drawON = false;

	public int scroll_count;	//実際に描画できる行数
	public int scroll_idx;		//描画の起点となるidxの数
	public int lock_break;		//スクロールロックを解除するか否か
	/**
	 * Scale factors used by the scaled drawImage overloads, drawRect, drawRop, fillRop and
	 * drawScroll; as float fields they start at 0, which gives zero-size destinations until they
	 * are set.
	 */
	public float dSizeX;
	public float dSizeY;

	private static final String BUTTON_UP
		= "button_up";

	private static final String BUTTON_DOWN
		= "button_down";

	private static final int BEGIN_SCROLL_COUNT = 4;			//スクロール開始行目数

	private static final int UP_ALLOW_X = 215;				//上矢印の位置
	private static final int UP_ALLOW_Y = 60;
	private static final int DOWN_ALLOW_X = 215;			//下矢印の位置
	private static final int DOWN_ALLOW_Y = 665;		

	/**
	 * Origin used only by fillRop, in place of the draw area's corner.
	 */
	public int dispbscx;
	public int dispbscy;
	public Bitmap bmp_allow_up;
	public Bitmap bmp_allow_down;
	/**
	 * Results of the last isCalcScrollDrawText call, read back through getNewLineCount and
	 * getStringCount.
	 */
	private int new_line = 0;
	private int str_length = 0;
	
	public ApiGraphics(SurfaceHolder holder)
	{
		this.holder = holder;
		paint = new Paint();
		paint.setAntiAlias(true);
		
		// lock() clips the canvas to this rectangle, so nothing is visible until setDrawArea gives
		// it a size.
		rect = new Rect(0,0,0,0);

		fsize = 27;
		paint.setTextSize(fsize);
		// Resets the shared static color, replacing whatever another instance had set.
		color = Color.BLACK;
	}

	public void clrea()
	{
		// canvas is only valid between a successful lock() and unlock().
		canvas.drawColor(color);
	}
	
	public void drawImage(Bitmap bmp, int x, int y) {
		// Bitmap size is scaled per axis and truncated; a 100x50 bitmap with dSizeX 1.5 and dSizeY
		// 2 fills 150x100 pixels.
		final int dstW = (int)(bmp.getWidth() * dSizeX);
		final int dstH = (int)(bmp.getHeight() * dSizeY);
		final int dst_x = rect.left + x;
		final int dst_y = rect.top + y;
		final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		final Rect dst = new Rect(dst_x, dst_y, dst_x + dstW, dst_y + dstH);
		canvas.drawBitmap(bmp, src, dst, null);
	}

	public void drawImage(Bitmap bmp, int x, int y, float size) {
		final int dstW = (int)(bmp.getWidth() * size);
		final int dstH = (int)(bmp.getHeight() * size);
		final int dst_x = rect.left + x;
		final int dst_y = rect.top + y;
		final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		final Rect dst = new Rect(dst_x, dst_y, dst_x + dstW, dst_y + dstH);
		canvas.drawBitmap(bmp, src, dst, null);
	}
	
	public void drawImage(Bitmap bmp, int x, int y, float size, int alpha) {
		final int dstW = (int)(bmp.getWidth() * size);
		final int dstH = (int)(bmp.getHeight() * size);
		final int dst_x = rect.left + x;
		final int dst_y = rect.top + y;
		final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		final Rect dst = new Rect(dst_x, dst_y, dst_x + dstW, dst_y + dstH);
		final Paint p = new Paint();
		// Alpha runs 0 (invisible) to 255 (opaque) and applies to the whole bitmap.
		p.setAlpha(alpha);
		canvas.drawBitmap(bmp, src, dst, p);
	}
	
	/**
	 * Stretches the whole bitmap to exactly w by h, with no dSize scaling.
	 */
	public void drawImage(Bitmap bmp, int x, int y, int w, int h) {
		final int dstW = w;
		final int dstH = h;
		final int dst_x = rect.left + x;
		final int dst_y = rect.top + y;
		final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		final Rect dst = new Rect(dst_x, dst_y, dst_x + dstW, dst_y + dstH);
		canvas.drawBitmap(bmp, src, dst, null);
	}
	
	public void drawImage(Bitmap bmp, int x, int y, int sx, int sy, int sw, int sh) {
		// sw and sh are the right and bottom edges of the source, not its size; sx 10, sw 50 and
		// dSizeX 2 give a destination 80 pixels wide.
		final int dstW = (int)((sw - sx) * dSizeX);
		final int dstH = (int)((sh - sy) * dSizeY);
		final int dst_x = rect.left + x;
		final int dst_y = rect.top + y;
		final Rect src = new Rect(sx, sy, sw, sh);
		final Rect dst = new Rect(dst_x, dst_y, dst_x + dstW, dst_y + dstH);
		canvas.drawBitmap(bmp, src, dst, null);
	}

	public void drawImage(Bitmap bmp, int x, int y, BigDecimal size) {
		final BigDecimal bsW = new BigDecimal(bmp.getWidth());
		final BigDecimal bsH = new BigDecimal(bmp.getHeight());
		// intValue() drops the fraction, so a 101-pixel bitmap at size 0.5 becomes 50 pixels.
		final int dstW = bsW.multiply(size).intValue();
		final int dstH = bsH.multiply(size).intValue();
		final int dst_x = rect.left + x;
		final int dst_y = rect.top + y;
		final Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		final Rect dst = new Rect(dst_x, dst_y, dst_x + dstW, dst_y + dstH);
		canvas.drawBitmap(bmp, src, dst, null);
	}
	
	public void drawRect(int x, int y, int width, int height) {
		final Paint paint2 = new Paint();  
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);  
		paint2.setColor(color);
		final int dstX = rect.left + x;
		final int dstY = rect.top + y;
		// dstW and dstH are the right and bottom coordinates: the size is scaled by dSize, but the
		// x/y offset is not.
		final float dstW = dstX + width * dSizeX;
		final float dstH = dstY + height * dSizeY;
		canvas.drawRect(dstX, dstY, dstW, dstH, paint2);
	}

	public void drawRop(Bitmap bmp, int x, int y, int sx, int sy, int sw, int sh, byte data)
	{
		final Paint p = new Paint();
		// Only the top byte of data survives the shift, so it becomes the paint's alpha; data 0x40
		// gives 0x40FFFFFF.
		p.setColor(0x00FFFFFF | data << 24);
		final int dstW = (int)((sw - sx) * dSizeX);
		final int dstH = (int)((sh - sy) * dSizeY);
		final int dst_x = rect.left + x;
		final int dst_y = rect.top + y;
		final Rect src = new Rect(sx, sy, sw, sh);
		final Rect dst = new Rect(dst_x, dst_y, dst_x + dstW, dst_y + dstH);
		canvas.drawBitmap(bmp, src, dst, p);
	}

	public void drawScroll()
	{
		// Shared counter advanced once per call; (allow_anime >> 4) % 2 flips every 16 calls, so
		// the arrows bob 4 pixels outward and back.
		ApiScriptGameData.allow_anime++;
		
		// The up arrow shows once scrolled past the first row; the down arrow shows until
		// scroll_idx reaches scroll_count.
		if (scroll_idx > 0)
		{
			// The position is scaled here, and drawImage scales the bitmap again by dSizeX/dSizeY.
			drawImage(bmp_allow_up, (int)(UP_ALLOW_X * dSizeX), (int)(UP_ALLOW_Y * dSizeY) - (((ApiScriptGameData.allow_anime >> 4) % 2) * 4));
		}
		if (scroll_idx != scroll_count)
		{
			drawImage(bmp_allow_down, (int)(DOWN_ALLOW_X * dSizeX), (int)(DOWN_ALLOW_Y * dSizeY) + (((ApiScriptGameData.allow_anime >> 4) % 2) * 4));
		}
	}
	
	public void drawString(String s, int x, int y) {
		// Overwrites any color set on the shared paint by setStroke.
		paint.setColor(color);
		// y is the text baseline, not its top.
		canvas.drawText(s, rect.left + x, rect.top + y, paint);
	}

	/**
	 * Wraps the first length characters of s into rows of width pixels and returns the y below the
	 * last row. A row starts as _len characters. Half-width characters in it extend the row by
	 * half their count, and this repeats until the weighted width reaches 2*_len or no more are
	 * found. Example with _len 10: the first 10 characters hold 4 half-width, so le3 = 12 + 4 =
	 * 16. The next 2 are full-width, so le3 = 20 and lineLen = 10 + 2 = 12.
	 */
	public int drawText(String s, int x, int y, int width, int length, int margin, boolean center, boolean blink, int ani)
	{
		final int font_w = width;
		// Number of full-width characters per row; width 270 with fsize 27 gives 10.
		int _len = Math.round((float)font_w / fsize);
		int ls = 0;
		int le = length;
		// spc holds half-width characters counted over the whole string, not only the first length
		// characters.
		final int hankakuCount = getHankakuCount(s);
		int spc = hankakuCount;
		s.trim();
		while (le > 0)
		{
			int le3 = 0;
			int lineLen;
			
			// If the rest minus half its half-width characters still exceeds one row, a wrap point
			// is searched; otherwise everything left becomes the final row.
			if (le - spc / 2 > _len)
			{
				int pos = ls;
				int le2 = _len;
				int spc_line = 0;
				for (;;)
				{
					int spc_tmp = 0;
					for (int i = pos;i < pos + le2;i++)
					{
						if (isHankaku(s.charAt(i)) == true)
						{
							spc_tmp++;
						}
						else
						{
							le3 += 2;
						}
					}
				
					pos += le2;
					// A lone half-width character is rounded up to 2, so it still extends the scan
					// by one character (le2 = 1) instead of stopping.
					if (spc_tmp == 1)
					{
						spc_tmp++;
					}
					le2 = spc_tmp >> 1;
					spc_line += spc_tmp;
					le3 += spc_tmp;
					
					// 2*_len is the row budget in half-width units; full-width characters add 2
					// and half-width ones add 1.
					if (le3 >= _len * 2 || spc_tmp <= 0)
					{
						lineLen = _len + (spc_line >> 1);
						spc = hankakuCount - spc_line;
						le -= lineLen;
						break;
					}
				}
			}
			else
			{
				lineLen = le;
				le = 0;
			}

			int x2 = x;
			// Blinking shifts the row 1 pixel right while (ani >> 2) is even, so the text jitters
			// every 4 ticks of ani.
			if ((blink == true) && (((ani >> 2) % 2) == 0))
			{
				x2 = x + 1;
			}

			// length must not exceed s.length(); otherwise charAt or substring throws
			// StringIndexOutOfBoundsException.
			String str = s.substring(ls, ls + lineLen); 
			// Only the first newline in a row splits it; the second part is drawn on the next
			// line, so the row uses two line heights.
			if (str.indexOf("\n") != -1)
			{
				int line = str.indexOf("\n");

				String beforeBreak = str.substring(0, line);
				String afterBreak = str.substring(line + 1, str.length());
				if (center == true)
				{
					// Centering uses each part's measured width, so each line is centered on its
					// own.
					drawString(beforeBreak, x2 + (font_w - fontstringWidth(beforeBreak)) / 2, y);
					y += fontHeight() + margin;
					drawString(afterBreak, x2 + (font_w - fontstringWidth(afterBreak)) / 2, y);

				}				
				else
				{
					drawString(beforeBreak, x2, y);
					y += fontHeight() + margin;
					drawString(afterBreak, x2, y);
				}
			}
			else
			{
				if (center == true)
				{
					drawString(str, x2 + (font_w - fontstringWidth(str)) / 2, y);
				}				
				else
				{
					drawString(str, x2, y);
				}
			}
			ls += lineLen;
			y += fontHeight() + margin;
		}
		return y;
	}
	
	public int fabs(int value) {
		return value < 0 ? -value : value;
	}

	public void fillRect(int x, int y, int width, int height) {
		final Paint paint2 = new Paint();  
		paint2.setStyle(Paint.Style.FILL);  
		paint2.setColor(color);
		canvas.drawRect(rect.left + x, rect.top + y, rect.left + x + width, rect.top + y + height, paint2);
	}

	public void fillRop(int x, int y, int width, int height, int data) {
		final int c1 = color & 0x00FFFFFF;
		final int c2 = (data & 0xFF) << 24;
		final int useColor = c1 | c2;
		final Paint paint = new Paint();
		paint.setColor(useColor);
		
		final int dstX = dispbscx + x;
		final int dstY = dispbscy + y;
		final float dstW = dstX + width * dSizeX;
		final float dstH = dstY + height * dSizeY;
		canvas.drawRect(dstX, dstY, dstW, dstH, paint);
	}

	/**
	 * フォントアセント
	 * @return アセント
	 */
	public int fontAscent()  {
		// Paint.ascent() is negative (above the baseline), so its absolute value is taken to get a
		// positive height.
		return fabs((int)paint.ascent());
	}

	/**
	 * フォントディセント
	 * @return ディセント
	 */
	public int fontDescent()  {
		return fabs((int)paint.descent());
	}


	/**
	 * フォント高さ
	 * @return 高さ
	 */
	public int fontHeight()  {
		return fontAscent() + fontDescent();
	}

	/**
	 * フォント1文字の幅
	 * @return 幅
	 */
	public int fontWidth()  {
		// A full-width hiragana serves as the reference width for one character cell.
		final String str = "あ";
		return (int)paint.measureText(str);
	}

	/**
	 * 文字列の幅
	 * @param str 文字列
	 * @return 幅
	 */
	public int fontstringWidth(String str) {
		return (int)paint.measureText(str);
	}
	
	public int getHankakuCount(String s) {
		int len = s.length();
		int cnt = 0;
		for (int i = 0; i < len; i++) {
			if (isHankaku(s.charAt(i)) == true) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * 改行情報の取得
	 * @return 改行数
	 */
	public int getNewLineCount() {
		return new_line;
	}

	/**
	 * 文字列のカウント数取得
	 * @return カウント数
	 */
	public int getStringCount() {
		return str_length;
	}
	
	/**
	 * Runs drawText's line-breaking pass without drawing. It returns true once BEGIN_SCROLL_COUNT (4) rows
	 * are reached; a line holding a newline counts as two rows. str_length sums the characters
	 * before that row. Both counters reset on each call.
	 */
	public boolean isCalcScrollDrawText(String s, int length, int width)
	{
		int ls = 0;
		final int font_w = width;
		int _len = Math.round((float)font_w / fsize);
		int le = length;
		final int hankakuCount = getHankakuCount(s);
		int spc = hankakuCount;
		boolean scroll_lock = false;
		
		new_line = 0;
		str_length = 0;
		
		while (le > 0)
		{
			int le3 = 0;
			int lineLen;
			if (le - spc / 2 > _len)
			{
				int pos = ls;
				int le2 = _len;
				int spc_line = 0;
				
				for (;;)
				{
					int spc_tmp = 0;
					for (int i = pos;i < pos + le2;i++)
					{
						if (isHankaku(s.charAt(i)) == true)
						{
							spc_tmp++;
						}
						else
						{
							le3 += 2;
						}
					}
					
					pos += le2;
					if (spc_tmp == 1)
					{
						spc_tmp++;
					}
					le2 = spc_tmp >> 1;
					spc_line += spc_tmp;
					le3 += spc_tmp;
					
					if (le3 >= _len * 2 || spc_tmp <= 0)
					{
						lineLen = _len + (spc_line >> 1);
						spc = hankakuCount - spc_line;
						le -= lineLen;
						break;
					}
				}
			}
			else
			{
				lineLen = le;
				le = 0;
			}

			String str = s.substring(ls, ls + lineLen); 

			if (str.indexOf("\n") != -1)
			{
				new_line++;
			}
			new_line++;

			// new_line only grows, so once it reaches 4 every later row sets the lock. The result
			// is true exactly when the text spans at least 4 rows. Example: rows of 12, 12, 12 and
			// 5 give true, with str_length 36.
			if (new_line < BEGIN_SCROLL_COUNT)
			{
				str_length += lineLen;
				scroll_lock = false;
			}
			else
			{
				scroll_lock = true;
			}
			ls += lineLen;
		}
		
		return scroll_lock;
	}

	public boolean isHankaku(char c) {
		// Half-width means code points up to 126 (including '\n'), the yen sign, the overline and
		// halfwidth katakana U+FF61 to U+FF9F. Uppercase A to Z is excluded, so 'a' gives true,
		// while 'A' and 'あ' give false.
		if ((c <= 126) || (c == '\u00A5') || (c == '\u203E') || ((c >= '\uFF61') && (c <= '\uFF9F'))) {
			if (String.valueOf(c).matches("[A-Z]+") == false) {
				return true;
			}
		}
		return false;
	}

	public void kill() {
		// After this, holder is null, so a later lock() throws inside its try and returns true.
		try {
			if (holder != null) {
				holder = null;
			}
			if (canvas != null) {
				canvas = null;
			}
		}
		catch (Exception ex) {
			if (holder != null) {
				holder = null;
			}
			if (canvas != null) {
				canvas = null;
			}
		}
	}
	
	public void killThread() {
		try {
			if (ApiPackageMgr.getMainView().th != null) {
				// The field is cleared only when the thread was still alive; a finished thread
				// object stays referenced.
				if (ApiPackageMgr.getMainView().th.isAlive()) {
					ApiPackageMgr.getMainView().th.interrupt();
					ApiPackageMgr.getMainView().th = null;
				}
			}
		}
		catch (SecurityException se)
		{
			StackTraceElement[] stackTraceElements = se.getStackTrace();
			for (StackTraceElement stackTrace : stackTraceElements) {
				ApiTraceLog.LogE("StackTrace = " + stackTrace.toString());
			}
		}
		
	}
	
	/**
	 * Returns true on failure, such as lockCanvas returning null so that clipRect throws; callers
	 * should draw and unlock only after false.
	 */
	public boolean lock() {
		boolean error = false;
		try {
			canvas = holder.lockCanvas();
			canvas.clipRect(rect);
		}
		catch (Exception ex) {
			error = true;
		}
		return error;
	}

	public void removeAllImages() {
		if (ApiMenuData.bg_img != null) {
			ApiMenuData.bg_img.recycle();
			ApiMenuData.bg_img = null;
		}
		if (ApiMenuData.bmp_category != null) {
			ApiMenuData.bmp_category.recycle();
			ApiMenuData.bmp_category = null;
		}
		if (ApiMenuData.icon_img != null) {
			// Each icon slot is recycled and nulled, but the array itself is kept.
			for (int i = 0; i < ApiMenuData.icon_img.length;i++) {
				if (ApiMenuData.icon_img[i] != null) {
					ApiMenuData.icon_img[i].recycle();
					ApiMenuData.icon_img[i] = null;
				}
			}
		}
		
		if (ApiMenuData.bg_home_img != null) {
			ApiMenuData.bg_home_img.recycle();
			ApiMenuData.bg_home_img = null;
		}
		if (ApiMenuData.bg_setting_img_vive != null) {
			ApiMenuData.bg_setting_img_vive.recycle();
			ApiMenuData.bg_setting_img_vive = null;
		}
		
		if (ApiMenuData.bg_setting_img_speed != null) {
			ApiMenuData.bg_setting_img_speed.recycle();
			ApiMenuData.bg_setting_img_speed = null;
		}
		
	}
	
	public void removeAllViews() {
		// Posted through the handler so the view removal runs on the UI thread, which owns
		// frameLayout.
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 先頭以外のビューをすべて取り除く
				while (AppKoiGame.frameLayout.getChildCount() > 1) {
					AppKoiGame.frameLayout.removeViewAt(1);
				}
			}
		});
	}	
	
	public void setColor(int color) {
		ApiGraphics.color = color;
	}
	
	public void setDrawArea(int x, int y, int width, int height) {
		// Width and height are turned into right and bottom edges for the clip and offset
		// rectangle.
		rect = new Rect(x, y, x + width, y + height);
	}

	public void setFont(int size) {
		fsize = size;
		paint.setTextSize(fsize);
	}
	
	/**
	 * Each arrow bitmap is loaded once and kept for later calls.
	 */
	public void setScrollImages() {
		if (bmp_allow_up == null) {
			bmp_allow_up = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(BUTTON_UP));
		}
		if (bmp_allow_down == null) {
			bmp_allow_down = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(BUTTON_DOWN));
		}
	}
	
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		paint.setShadowLayer(radius, dx, dy, color);
	}
	public void setShadowLayer(String func_name) {
		// Only the exact string "null" clears the shadow, by setting radius 0; any other name
		// leaves it unchanged.
		if (func_name.equals("null")) {
			paint.setShadowLayer(0, 0, 0, Color.BLACK);
		}
	}
	
	/**
	 * Changes the shared paint, so the stroke width and style also apply to later drawString
	 * calls.
	 */
	public void setStroke(float width, int color) {
		paint.setStrokeWidth(width);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public void unlock() {
		// Must follow a lock() that returned false, on the same canvas.
		holder.unlockCanvasAndPost(canvas);
	}

}
