/*
 * Checks through graphicsObj.isCalcScrollDrawText whether the scenario text overflows a row width.
 * If it does, it cuts the text at graphicsObj.getStringCount(), keeps the head as
 * current_scenario_text and the tail in remain_scenario_text, and shortens scenario_text_length to
 * match.
 */
package com.renralia.effect;

import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;

public class EffectScrollText {
	/**
	 * テキストエリアからはみ出した場合にスクロールをするロジック
	 *
	 */
	public static void effectScrollText(ApiGraphics graphicsObj) {
		// テキスト描画領域の幅
		final int plus_text_x = ((int)(105 * graphicsObj.dSizeX) + (int)(21 * graphicsObj.dSizeX) * 2);
  		// The window image's scaled width minus the margin on both sides; an 800-wide window at
  		// dSizeX 1.0 gives 800 - 294 = 506.
  		final int rowWidth = ((int) (ApiScriptGameData.bmp_textWndImg.getWidth() * graphicsObj.dSizeX)) - (plus_text_x * 2);
  		
		ApiScriptGameData.text_scroll_flag = graphicsObj.isCalcScrollDrawText(ApiScriptGameData.current_scenario_text, 
				ApiScriptGameData.scenario_text_length, rowWidth);
		
		
		if (ApiScriptGameData.text_scroll_flag) {
			
			// スクロールをする文字列を保持
			String str = ApiScriptGameData.current_scenario_text;
			
			// 1行分の文字列を抜き出す
			ApiScriptGameData.current_scenario_text = str.substring(0, graphicsObj.getStringCount());
			
			// 残りの文字列を保持
			ApiScriptGameData.remain_scenario_text = str.substring(graphicsObj.getStringCount(), str.length());
			
			// 表示文字数をセット
			ApiScriptGameData.scenario_text_length = ApiScriptGameData.current_scenario_text.length();
		}
	}
}
