/*
 * Steps fadeColor by 15 per call in the opposite direction to EffectFadeBlack. White-in lowers it
 * to 0, white-out raises it to the cap ApiCommonViewDialoga.m, and both pause while the menu or
 * history is shown. Because the end check comes before the step, the effect ends on the call after
 * the limit is hit.
 */
package com.renralia.effect;

import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.ViewGame;

/*
 * 画面を白くするエフェクト
 */
public class EffectFadeWhite {
	public static void EffectFadeWhiteIn() {
		ViewGame.setGameStatus(ApiScriptGameData.GAME_EFFIN_BIT);
		if (ApiScriptGameData.fadeColor <= 0) {
			ViewGame.effectAllEnd(ApiCommonViewDialoga.i);
		}
		
		if (ApiScriptGameData.fadeColor > 0 && 
				!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
			ApiScriptGameData.fadeColor -= 15;
			
			if (ApiScriptGameData.fadeColor < 0) {
				// Clamps the undershoot; for example, 10 - 15 becomes 0 rather than -5.
				ApiScriptGameData.fadeColor = 0;
			}
		}
	}
	
	public static void EffectFadeWhiteOut() {
		int fadeMax = ApiCommonViewDialoga.m;
		
		if (ApiScriptGameData.fadeColor >= fadeMax) {
			ViewGame.effectAllEnd(ApiCommonViewDialoga.g);
		}
		
		if (ApiScriptGameData.fadeColor < fadeMax && 
				!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
			ApiScriptGameData.fadeColor += 15;
			
			if (ApiScriptGameData.fadeColor > fadeMax) {
				ApiScriptGameData.fadeColor = fadeMax;
			}
		}
	}
}
