/*
 * Runs the blind wipe transitions. Each call draws horizontal bars over the screen, offset by the
 * shared game_brindPos, then moves that position 60 pixels unless the menu or history is shown.
 * Bars start every 10 pixels and alternate direction row by row. Once the position reaches the
 * width, the effect is ended through ViewGame.effectAllEnd, and blind-out fills the whole screen.
 */
package com.renralia.effect;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.ViewGame;

/*
 * 
 * ブラインのロジック
 *
 */
public class EffectBrind {
	
	/**
	 * 
	 * ブラインのロジック
	 *
	 */
	public static void EffectBrindIn(ApiGraphics g) {
		int brindType = ApiCommonViewDialoga.b;
		ViewGame.setGameStatus(ApiScriptGameData.GAME_EFFIN_BIT);
		
		g.setColor(ApiGraphics.getColorOfName(0));
		
		drawBrind(g,
				0, 0, 
				ApiGameData.DISP_SIZE_X, ApiGameData.DISP_SIZE_Y, ApiScriptGameData.game_brindPos, brindType);
		
		if (!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
			// Starting from 0 with width 960, the 17th call sees pos 960 and ends the effect.
			ApiScriptGameData.game_brindPos = ApiScriptGameData.game_brindPos + 60;
		}	
	}
	
	/**
	 * ブラインアウトのロジック
	 */
	public static void EffectBrindOut(ApiGraphics g) {
		// Unlike blind-in, this path does not set GAME_EFFIN_BIT.
		int brindType = ApiCommonViewDialoga.e;
		
		drawBrind(g, 
				0, 0, 
				ApiGameData.DISP_SIZE_X, ApiGameData.DISP_SIZE_Y, ApiScriptGameData.game_brindPos, brindType);
		if (!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
			ApiScriptGameData.game_brindPos = ApiScriptGameData.game_brindPos + 60;
		}
		
	}
	
	/**
	 * 各バーを描画
	 *
	 */
	private static void drawBrind(ApiGraphics g, int x, int y, int width, int height, int pos, int brindType) {
		// ブラインの幅などを設定
		final int brindOut = ApiCommonViewDialoga.e;
		final int brindIn = ApiCommonViewDialoga.b;
		// Spacing between bar rows. Each bar's height is the brindIn value, not this step.
		final int brindHigh = 10;
		int paintY = y;
		boolean current_brind_type = true;			// 交互に描画するための設定
		
		// まず全体のブラインを描画しきったかチェック
		if (width - pos <= 0) {
			ViewGame.effectAllEnd(brindType);
			// ブラインアウトの場合残りは黒画面に
			if (brindType == brindOut) {
				// Uses whatever colour is current, so the screen stays covered after closing.
				g.fillRect(x, y, width, height);
			}
			return;
		}
		//ブラインを描画		
		while (paintY < y + height) {
			
			// For blind-in, first-type rows cover [pos, width] and second-type rows cover [0,
			// width-pos], so both shrink from opposite sides. For blind-out, they cover
			// [width-pos, ...] and [0, pos], which grow toward each other.
			if (current_brind_type) {
				if (brindType == brindIn) {	// ブラインインの場合は右方向からの引き
					g.fillRect(x + pos, paintY, width, brindIn);
				}
				else if (brindType == brindOut) { // ブラインアウトの場合は左方向から閉じる
					g.fillRect(x + width - pos, paintY, width, brindIn);
				}
			}
			else {
				if (brindType == brindIn) {	// ブラインインの場合は左方向からの引き
					g.fillRect(x, paintY, width - pos, brindIn);
				}
				else if (brindType == brindOut) { // ブラインアウトの場合は右方向から閉じる
					g.fillRect(x, paintY, x + pos, brindIn);
				}
			}
			paintY = paintY + brindHigh;
			if (current_brind_type) {
				current_brind_type = false;
			}
			else {
				current_brind_type = true;
			}
		}
	}
}
