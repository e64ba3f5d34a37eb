/*
 * Clears the screen on each call where flashCount is a multiple of 3, decrementing the count every
 * call. The effect ends when the count is 0 or less.
 */
package com.renralia.effect;

import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.ViewGame;

/**
 * 画面をチカチカさせるエフェクトのロジック
 */
public class EffectFlash {

	/**
	 * 画面をチカチカさせる
	 *
	 */
	public static void drawFlash(ApiGraphics g) {
		ViewGame.setGameStatus(ApiScriptGameData.GAME_EFFIN_BIT);
		
		if (ApiScriptGameData.flashCount % 3 == 0) {
			g.clrea();
		}
		
		if (ApiScriptGameData.flashCount <= 0) {
			ViewGame.effectAllEnd(ApiCommonViewDialoga.j);
		}
		
		ApiScriptGameData.flashCount--;
	}
}
