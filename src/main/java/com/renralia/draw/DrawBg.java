/*
 * Paints the scenario background onto g from static state in ApiScriptGameData, and does nothing
 * while cg_backImg1 is null. scriptAppFlag selects one of two branches. Within each branch, the
 * current scenario text's text_scroll and the effect-end status bit decide whether one image or
 * both layered images are drawn, and at which offsets.
 */
package com.renralia.draw;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.view.ViewGame;

public class DrawBg
{
	public static void drawBg (ApiGraphics g) 
	{
		// The value is read once per call and compared with text_scroll in the scriptAppFlag == 0
		// branch.
		int scrollMode = ApiCommonViewDialoga.d;

		if (ApiScriptGameData.cg_backImg1 != null)
		{
			if (ApiScriptGameData.scriptAppFlag == 0)
			{
				if (ApiScriptGameData.game_currentScenarioText.text_scroll != scrollMode)
				{
					// (int)(g.dSizeY * 0.0F) is 0 for any finite dSizeY, so this image is pinned
					// to the top edge and shifted only horizontally by backImgX.
					g.drawImage(ApiScriptGameData.cg_backImg1, ApiScriptGameData.backImgX, (int)(g.dSizeY * 0.0F));
				}
				else if ((ApiScriptGameData.game_currentScenarioText.text_scroll == scrollMode) && (ViewGame.isGameStatus(ApiScriptGameData.GAME_EFFIN_END_BIT)))
				{
					// Once the effect-in end bit is set, only the second image is drawn, at the
					// origin.
					g.drawImage(ApiScriptGameData.cg_backImg2, 0, (int)(g.dSizeY * 0.0F));
				}
				else
				{
					// The second image is drawn after the first, so it overlaps it.
					g.drawImage(ApiScriptGameData.cg_backImg1, ApiScriptGameData.backImgX, ApiScriptGameData.backImgY);
					g.drawImage(ApiScriptGameData.cg_backImg2, ApiScriptGameData.backImgX2, ApiScriptGameData.backImgY2);
				}
			}
			else if (ApiScriptGameData.game_currentScenarioText.text_scroll == 0)
			{
				// With nonzero scriptAppFlag and text_scroll 0, only the first image is drawn, at
				// the origin.
				g.drawImage(ApiScriptGameData.cg_backImg1, 0, (int)(g.dSizeY * 0.0F));
			}
			else
			{
				g.drawImage(ApiScriptGameData.cg_backImg1, ApiScriptGameData.backImgX, ApiScriptGameData.backImgY);
				g.drawImage(ApiScriptGameData.cg_backImg2, ApiScriptGameData.backImgX2, ApiScriptGameData.backImgY2);

				if (!ApiScriptGameData.opt_visivle_flag)
				{
					g.setColor(ApiGraphics.getColorOfName(0));
					g.fillRect(0, 0, ApiGameData.GAME_DRAW_AREA_X, (int)(g.dSizeY * 0.0F));
				}  
			}
		}
	}
}
