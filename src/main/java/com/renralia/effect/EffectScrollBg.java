/*
 * Moves the background offsets backImgX/backImgY by 3 scaled pixels per call, as chosen by the
 * current text's text_scroll. It places backImgX2/backImgY2 one scaled image width or height away
 * for the adjoining copy. Movement pauses while the menu or history is shown, and finishing calls
 * effectAllEnd(nextsc). scriptAppFlag selects between an open-ended left scroll and four scrolls
 * that stop at offset 0.
 */
package com.renralia.effect;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.ViewGame;

public class EffectScrollBg {
	/**
	 * 
	 * スクロールBGのロジック
	 *
	 */
	public static void scrollBackground(ApiGraphics graphicsObj) {
		final int sc = ApiCommonViewDialoga.d;
		final int nextsc = ApiCommonViewDialoga.h;
		
		
		// In this mode only the left scroll is handled. It moves while a second image exists or
		// the first image is wider than half the draw area.
		if (ApiScriptGameData.scriptAppFlag == 0) {
			// 背景を制御
			if (ApiScriptGameData.game_currentScenarioText.text_scroll == sc) {
				ViewGame.setGameStatus(ApiScriptGameData.GAME_EFFIN_BIT);
				
				if ((!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) &&
						(ApiScriptGameData.cg_backImg2 != null ||
								ApiScriptGameData.cg_backImg1.getWidth() > ApiGameData.GAME_DRAW_AREA_X / 2)) {
					ApiScriptGameData.backImgX -= (int)(3 * graphicsObj.dSizeX);
				}
				
				// With a 960 draw area, the effect ends once backImgX drops below -960, meaning
				// the image has moved a full area width to the left.
				if (ApiScriptGameData.backImgX + ApiGameData.GAME_DRAW_AREA_X < 0) {
					ViewGame.effectAllEnd(nextsc);
				}
				
				// The companion copy sits one scaled width to the right, so it follows the first
				// image leftward.
				ApiScriptGameData.backImgX2 = ApiScriptGameData.backImgX + (int)(ApiScriptGameData.cg_backImg1.getWidth() * graphicsObj.dSizeX);	
			}
		}
		else {
			if (ApiScriptGameData.game_currentScenarioText.text_scroll != 0) {	//スクロールなし以外
				ViewGame.setGameStatus(ApiScriptGameData.GAME_EFFIN_BIT);
				
				if (ApiScriptGameData.game_currentScenarioText.text_scroll == sc) {
					if (!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
						ApiScriptGameData.backImgX -= (int)(3 * graphicsObj.dSizeX);
					}
					
					// The offset scrolls toward 0 and stops there. For example, starting at 9 with
					// dSizeX 1.0, it goes 6, 3, 0, then -3 is clamped to 0 and the effect ends.
					if (ApiScriptGameData.backImgX < 0) {
						ApiScriptGameData.backImgX = 0;
						ViewGame.effectAllEnd(nextsc);
					}
					
					// The companion copy sits one scaled width to the left, ready to enter from
					// that side.
					ApiScriptGameData.backImgX2 = ApiScriptGameData.backImgX - (int)(ApiScriptGameData.cg_backImg1.getWidth() * graphicsObj.dSizeX);
				}
				else if (ApiScriptGameData.game_currentScenarioText.text_scroll == ApiCommonViewDialoga.b) {
					if (!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
						ApiScriptGameData.backImgX += (int)(3 * graphicsObj.dSizeX);
					}
					
					if (ApiScriptGameData.backImgX > 0) {
						ApiScriptGameData.backImgX = 0;
						ViewGame.effectAllEnd(nextsc);
					}
					
					ApiScriptGameData.backImgX2 = ApiScriptGameData.backImgX + (int)(ApiScriptGameData.cg_backImg1.getWidth() * graphicsObj.dSizeX);
				}
				else if (ApiScriptGameData.game_currentScenarioText.text_scroll == ApiCommonViewDialoga.e) {
					if (!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
						ApiScriptGameData.backImgY -= (int)(3 * graphicsObj.dSizeY);
					}
					
					// The (int)(0 * dSizeY) terms evaluate to 0, so the vertical limit is 0, like
					// the horizontal ones.
					if (ApiScriptGameData.backImgY < 0 + (int)(0 * graphicsObj.dSizeY)) {
						ApiScriptGameData.backImgY = (int)(0 * graphicsObj.dSizeY);
						ViewGame.effectAllEnd(nextsc);
					}
					
					ApiScriptGameData.backImgY2 = ApiScriptGameData.backImgY - (int)(ApiScriptGameData.cg_backImg1.getHeight() * graphicsObj.dSizeY);
				}
				else if (ApiScriptGameData.game_currentScenarioText.text_scroll == nextsc) {
					if (!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT)) {
						ApiScriptGameData.backImgY += (int)(3 * graphicsObj.dSizeY);
					}
					
					if (ApiScriptGameData.backImgY > 0 + (int)(0 * graphicsObj.dSizeY)) {
						ApiScriptGameData.backImgY = (int)(0 * graphicsObj.dSizeY);
						ViewGame.effectAllEnd(nextsc);
					}
					
					ApiScriptGameData.backImgY2 = ApiScriptGameData.backImgY + (int)(ApiScriptGameData.cg_backImg1.getHeight() * graphicsObj.dSizeY);
				}
			}
		}
	}
}
