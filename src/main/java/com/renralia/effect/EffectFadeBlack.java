/*
 * Steps the shared fadeColor by 15 per call. Fade-in raises it to the cap ApiCommonViewDialoga.m,
 * fade-out lowers it to 0, and both pause while the menu or history is open. The end check runs
 * before the step, so the call after the limit is reached ends the effect.
 */
package com.renralia.effect;

import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.ViewGame;

/*
 * 画面を黒くするエフェクト
 */
public class EffectFadeBlack {
	public static void EffectFadeBlackIn() {
		int fadeMax = ApiCommonViewDialoga.m;
		
		ViewGame.setGameStatus(ApiScriptGameData.GAME_EFFIN_BIT);
		
		if (ApiScriptGameData.fadeColor >= fadeMax) {
			ViewGame.effectAllEnd(ApiCommonViewDialoga.f);
		}
		
		if (ApiScriptGameData.fadeColor < fadeMax && 
				!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
			ApiScriptGameData.fadeColor += 15;
			
			if (ApiScriptGameData.fadeColor > fadeMax) {
				// Clamps the overshoot; for example, a cap of 255 reached from 240 goes to 255,
				// not 255 + 15 = 270.
				ApiScriptGameData.fadeColor = fadeMax;
			}
		}
	}
	
	public static void EffectFadeBlackOut() {
		if (ApiScriptGameData.fadeColor <= 0) {
			ViewGame.effectAllEnd(ApiCommonViewDialoga.c);
		}
		
		if (ApiScriptGameData.fadeColor > 0 && 
				!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
			ApiScriptGameData.fadeColor -= 15;
			
			if (ApiScriptGameData.fadeColor <= 0) {
				ApiScriptGameData.fadeColor = 0;
			}
		}
	}
}
