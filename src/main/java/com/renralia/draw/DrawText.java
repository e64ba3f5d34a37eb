/*
 * Draws the speaker's name and the scenario text in the dialogue box on each call. Each is drawn
 * twice: first with a black outline stroke, then with a plain fill on top. Layout values are
 * scaled by dSizeX/dSizeY and stored in shared ApiScriptGameData fields. The font is set to the
 * normal size for measuring, switched to EffectChangeTextSize's size for the body text, and set
 * back to normal at the end.
 */
package com.renralia.draw;

import com.renralia.api.ApiFont;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiScriptGameData;
import com.renralia.effect.EffectChangeTextSize;
import com.renralia.view.ViewGame;

/*
 * テキストや名前の描画
 */
public class DrawText {
	/**
	 * Outline width used for the first, stroked pass of both the name and the body text.
	 */
	private static float stroke_size = 5.0f;
	
	/**
	 * テキストを描画
	 *
	 */
	public static void drawText(ApiGraphics graphicsObj) {
		int text_y_pos = 0;
		// 画面サイズの調整
		text_y_pos = (int) ((442 * graphicsObj.dSizeY));
		
		
		// 名前の描画位置を指定
		ApiScriptGameData.nameYPos = (int) (graphicsObj.fontAscent() + 
				((7 * graphicsObj.dSizeY) - graphicsObj.fontHeight()) / 2);
		
		// ★描画位置
		ApiScriptGameData.nameXPos = (int) (67 * graphicsObj.dSizeX);
		// Left text margin, 105 + 21*2 = 147 base units. Each term is cast separately, so rounding
		// happens per term. With dSizeX 1.0 this is 147.
		final int plus_text_x = (int) (105 * graphicsObj.dSizeX)
		+ (int) (21 * graphicsObj.dSizeX) * 2;
		
		
		ApiScriptGameData.nowDrawYPos = (int) (text_y_pos + 22 * graphicsObj.dSizeY);
		// Usable row width. DrawTextWnd uses the same formula, so both agree on when the text
		// needs more than two rows.
		int text_area_x = ApiGameData.GAME_DRAW_AREA_X - (int) (plus_text_x * 1.7);
		
		
		/**
		 * 画面をブルブルさせる
		 */
		boolean flag = false;
		// Code 5 turns on the shake flag, which is passed to both drawText calls below.
		if (ApiScriptGameData.game_currentScenarioText.text_str_vive == 5) {
			flag = true;
		}
		
		// フォントサイズを一時変更
		int changeTextSize = ApiFont.getNormalTextSize();
		// Normal size is set before measuring, so fontAscent and the row length use normal metrics
		// even if the body text is later drawn big.
		graphicsObj.setFont(changeTextSize);
		
		// 1列でのテキストの文字数
		int row_str_length = Math.round((float)text_area_x / changeTextSize);
		
		// Text longer than two rows moves up to start at (464 - ascent) * dSizeY. For example, a
		// 600 width and size 30 give 20 characters per row, so a 41-character text moves up.
		// DrawTextWnd raises its backdrop in the same case.
		if (ApiScriptGameData.current_scenario_text.length() > row_str_length * 2) {
			ApiScriptGameData.nowDrawYPos = (int) ((464 
					- graphicsObj.fontAscent()) * graphicsObj.dSizeY);
		}
		
		graphicsObj.setStroke(stroke_size, 0xFF000000);
		graphicsObj.setColor(ApiGraphics.getColorOfName(0));
		// The speaker index comes from headers[sptTextLine]. The name is centred in a 50*dSizeX
		// box at nameXPos, and the offset turns negative when the name is wider than the box.
		graphicsObj.drawString(ApiScriptGameData.view_names[ApiScriptGameData.game_currentScenarioText.headers[ApiScriptGameData.sptTextLine]], 
				ApiScriptGameData.nameXPos + ((int) (50 * graphicsObj.dSizeX) - graphicsObj.fontstringWidth(ApiScriptGameData.view_names[ApiScriptGameData.game_currentScenarioText.headers[ApiScriptGameData.sptTextLine]])) / 2, ApiScriptGameData.nowDrawYPos);
		
		graphicsObj.setColor(ApiGraphics.getColorOfName(2));
		graphicsObj.setStroke(0.0f,  -1);
		graphicsObj.drawString(ApiScriptGameData.view_names[ApiScriptGameData.game_currentScenarioText.headers[ApiScriptGameData.sptTextLine]], 
				ApiScriptGameData.nameXPos + ((int) (50 * graphicsObj.dSizeX) - graphicsObj.fontstringWidth(ApiScriptGameData.view_names[ApiScriptGameData.game_currentScenarioText.headers[ApiScriptGameData.sptTextLine]])) / 2, ApiScriptGameData.nowDrawYPos);
		// Resets colour and stroke so the outline does not leak into the following drawing.
		graphicsObj.setColor(ApiGraphics.getColorOfName(0));
		graphicsObj.setStroke(0.0f, 0xFF000000);
		
		// 文字送り
		if (ViewGame.isGameStatus(ApiScriptGameData.GAME_STATUS_DISPTEXT_BIT) && 
				!ViewGame.isAboutGameStatus(ApiScriptGameData.GAME_DISPMENU_BIT | ApiScriptGameData.GAME_DISPHISTORY_BIT) && 
				ApiScriptGameData.textStrCnt < ApiScriptGameData.scenario_text_length && 
				!ApiScriptGameData.auto_skip_flag && 
				!ApiMenuData.setting_flag) {
			// 文字送りの設定値
			if (ApiGameData.ThrowTextFlg && 
					(ApiGameData.op_msg_speed == 0 || ApiGameData.op_msg_speed == 1 || 
							ApiGameData.op_msg_speed == 2)) {
				// Reveals one more character per call, under the gating above; the else branch
				// does the same.
				ApiScriptGameData.textStrCnt++;
			}
			else {
				ApiScriptGameData.textStrCnt++;
			}
		}
		// Advances on every call, even while text is paused, and is passed to drawText together
		// with the shake flag.
		ApiScriptGameData.eff_Counter++;
	
		// The body font may be the big size, while the positions above were computed with the
		// normal font.
		graphicsObj.setFont(EffectChangeTextSize.changeTextSize());
		// テキストを描画
		graphicsObj.setColor(ApiGraphics.getColorOfName(2));
		// 縁取りを描画してから本文を描画
		graphicsObj.setStroke(stroke_size, 0xFF000000);
		graphicsObj.setColor(ApiGraphics.getColorOfName(0));
		// The stroked pass runs first so the fill pass at the same position, with the same
		// character count and 10*dSizeY line spacing, covers its inner part. The second return
		// value overwrites this one.
		ApiScriptGameData.nowDrawYPosTemp = graphicsObj.drawText(ApiScriptGameData.current_scenario_text, 
				plus_text_x, ApiScriptGameData.nowDrawYPos, text_area_x, ApiScriptGameData.textStrCnt, (int)(10*(graphicsObj.dSizeY)), false, flag, ApiScriptGameData.eff_Counter);
		graphicsObj.setColor(ApiGraphics.getColorOfName(2));
		graphicsObj.setStroke(0.0f, -1);
		ApiScriptGameData.nowDrawYPosTemp = graphicsObj.drawText(ApiScriptGameData.current_scenario_text, 
				plus_text_x, ApiScriptGameData.nowDrawYPos, text_area_x, ApiScriptGameData.textStrCnt, (int)(10*(graphicsObj.dSizeY)), false, flag, ApiScriptGameData.eff_Counter);
		graphicsObj.setColor(ApiGraphics.getColorOfName(0));
		graphicsObj.setStroke(0.0f, 0xFF000000);
		graphicsObj.setShadowLayer("null");
		
		// Restores the normal font for whatever is drawn after this.
		graphicsObj.setFont(changeTextSize);
	}
}
