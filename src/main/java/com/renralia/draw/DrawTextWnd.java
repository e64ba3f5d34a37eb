/*
 * Fills a translucent backdrop behind the dialogue text, and draws nothing while the choice window
 * is shown. It repeats DrawText's margin and row-length calculation, so text longer than two rows
 * gets a taller box that starts higher.
 */
package com.renralia.draw;

import com.renralia.api.ApiDispLayoutMgr;
import com.renralia.api.ApiFont;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;
import com.renralia.view.ViewGame;

/*
 * ウインドウの描画
 */
public class DrawTextWnd {
	/**
	 * 会話ウインドウを描画
	 *
	 */
	public static void drawTextWnd(ApiGraphics graphicsObj) {
		// 選択肢ウィンドウが表示されている場合描画しない
		if (ViewGame.isGameStatus(ApiScriptGameData.GAME_SELECT_BIT)) {
			return;
		}
		
		graphicsObj.setColor(0xFF000000);
		
		// フォントサイズを一時変更
		int changeTextSize = ApiFont.getNormalTextSize();
		graphicsObj.setFont(changeTextSize);

		// 1列でのテキストの文字数
		int plus_text_x = 
			((int)(105 * graphicsObj.dSizeX) + (int)(21 * graphicsObj.dSizeX) * 2);
		int row_str_length = 
			Math.round((float)(ApiGameData.GAME_DRAW_AREA_X - (int)(plus_text_x * 1.7)) / 
					changeTextSize);

		// 文字数が2列以下の場合
		if (ApiScriptGameData.current_scenario_text.length() <= row_str_length * 2) {
			// The top is (442 - 0.3*ascent) * dSizeY, with ascent taken from the normal font. For
			// ascent 30 and dSizeY 1.0 that is 433, while the long-text branch gives 442 - 39 =
			// 403. The 960 height runs to the bottom, using op_text_bg_alpha.
			graphicsObj.fillRop(	0, 
					(int)((442.0 - graphicsObj.fontAscent() * 0.3) * graphicsObj.dSizeY), 
					ApiDispLayoutMgr.BASE_DRAW_AREA_X, 960, 
					ApiGameData.op_text_bg_alpha);
		}
		// それ以外の場合
		else {
			graphicsObj.fillRop(	0, 
					(int)((442.0 - graphicsObj.fontAscent() * 1.3) * graphicsObj.dSizeY), 
					ApiDispLayoutMgr.BASE_DRAW_AREA_X, 960, 
					ApiGameData.op_text_bg_alpha);
			
		}
	}
}
