/*
 * Draws character sprites onto g from ApiScriptGameData in one of two modes. With nonzero
 * scriptAppFlag, it layers up to five entries each of back accessories, left characters, right
 * characters and front accessories, in that order. Otherwise it draws one right and one left
 * sprite, and the header of the current text line chooses between each plain image and its B
 * variant.
 */
package com.renralia.draw;

import android.graphics.Bitmap;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;

public class DrawChara
{
	public static void drawCharacter(ApiGraphics g)
	{
		// This evaluates to 0, so every sprite shares the top edge.
		int y = (int)(0.0F * g.dSizeY);

		if (ApiScriptGameData.scriptAppFlag != 0)
		{
			int i;
			int x;
			// Each array is scanned in index order and the loop stops at the first null, so slots
			// after a null are never drawn.
			for (i = 0; i < 5; i++)
			{
				if (ApiScriptGameData.cg_accessory1Img[i] == null) {
					break;
				}

				g.drawImage(ApiScriptGameData.cg_accessory1Img[i], 0, y);
			}

			for (i = 0; i < 5; i++)
			{
				if (ApiScriptGameData.cg_charImgL30[i] == null) {
					break;
				}

				if (ApiScriptGameData.cg_charImgR30[i] == null)
				{
					// If no right image shares the index, the left one is centered. For example,
					// with area 480, width 200 and dSizeX 1.5, x = 240 - 150 = 90.
					x = (int)(ApiGameData.GAME_DRAW_AREA_X / 2 - ApiScriptGameData.cg_charImgL30[i].getWidth() * g.dSizeX / 2.0F);

					g.drawImage(ApiScriptGameData.cg_charImgL30[i], x, y);
				}
				else
				{
					g.drawImage(ApiScriptGameData.cg_charImgL30[i], (int)(ApiScriptGameData.charLXpos * g.dSizeX), y);
				}
			}

			for (i = 0; i < 5; i++)
			{
				if (ApiScriptGameData.cg_charImgR30[i] == null) {
					break;
				}

				g.drawImage(ApiScriptGameData.cg_charImgR30[i], (int)(ApiScriptGameData.charRXpos * g.dSizeX), y);
			}

			// Front accessories are drawn last, so they sit above both character layers.
			for (i = 0; i < 5; i++)
			{
				if (ApiScriptGameData.cg_accessory2Img[i] == null) {
					break;
				}

				g.drawImage(ApiScriptGameData.cg_accessory2Img[i], 0, y);
			}

			return;
		}

		if (ApiScriptGameData.cg_charImgR != null)
		{
			Bitmap drawImgR = null;

			// A header that is nonzero and differs from ApiCommonViewDialoga.y picks cg_charImgR,
			// and anything else picks cg_charImgRB. A null RB means no right sprite is drawn.
			if ((ApiScriptGameData.game_currentScenarioText.headers[ApiScriptGameData.sptTextLine] != 0) && (ApiScriptGameData.game_currentScenarioText.headers[ApiScriptGameData.sptTextLine] != ApiCommonViewDialoga.y)) {
				drawImgR = ApiScriptGameData.cg_charImgR;
			} else {
				drawImgR = ApiScriptGameData.cg_charImgRB;
			}

			if (drawImgR != null) {
				g.drawImage(drawImgR, (int)(ApiScriptGameData.charRXpos * g.dSizeX), y);
			}
		}

		if (ApiScriptGameData.cg_charImgL != null)
		{
			Bitmap drawImgL = null;

			// A header of 0 picks the plain left image, and any other value picks the B variant.
			if (ApiScriptGameData.game_currentScenarioText.headers[ApiScriptGameData.sptTextLine] == 0) {
				drawImgL = ApiScriptGameData.cg_charImgL;
			} else {
				drawImgL = ApiScriptGameData.cg_charImgLB;
			}

			if (drawImgL != null)
			{
				if (ApiScriptGameData.cg_charImgR == null)
				{
					// The centering uses cg_charImgL's width even when drawImgL is the B variant.
					int x = (int)(ApiGameData.GAME_DRAW_AREA_X / 2 - ApiScriptGameData.cg_charImgL.getWidth() * g.dSizeX / 2.0F);
					g.drawImage(drawImgL, x, y);
				}
				else
				{
					g.drawImage(drawImgL, (int)(ApiScriptGameData.charLXpos * g.dSizeX), y);
				}
			}
		}
	}
}
