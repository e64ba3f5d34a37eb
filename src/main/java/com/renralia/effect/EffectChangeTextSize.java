/*
 * Picks the body-text font size: the big size when the current text's text_size is 4, otherwise
 * the normal size.
 */
package com.renralia.effect;

import com.renralia.api.ApiFont;
import com.renralia.api.ApiScriptGameData;

public class EffectChangeTextSize {
	//テキストに応じてサイズを変化させる演出
	public static int changeTextSize() {
		//フォントサイズを一時変更
		int textSize = ApiFont.getNormalTextSize();

		if (ApiScriptGameData.game_currentScenarioText.text_size == 4) { // 大きいテキストの指定の場合
			textSize = ApiFont.getBigTextSize();
		}

		return textSize;
	}


}
