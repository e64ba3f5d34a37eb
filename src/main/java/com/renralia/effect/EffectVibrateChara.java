package com.renralia.effect;

import com.renralia.api.ApiScriptGameData;

public class EffectVibrateChara {
	/**
	 * The caller writes the results back into charRXpos/charLXpos, so odd counts shift by +1 and
	 * even counts above 0 shift back by -1: the sprites shake by 1 and end where they started. The
	 * count drops toward 0 and never goes below it.
	 */
	public int characterVibrator(int tmpVibeCount) {
		int ajustData = 0;
		
		//キャラをブルブル表現の分岐
		if (		ApiScriptGameData.game_currentScenarioText.text_char_vive == 5
				){
			
			// 描画座標を一定間隔毎に変更
			if (tmpVibeCount % 2 == 1) {
				ajustData = + 1;
				resultX = ApiScriptGameData.charRXpos + ajustData;
				resultY = ApiScriptGameData.charLXpos + ajustData;
			}
			else {
				ajustData = tmpVibeCount > 0 ? -1 : 0;
				resultX = ApiScriptGameData.charRXpos + ajustData;
				resultY = ApiScriptGameData.charLXpos + ajustData;
			}
			
			if (tmpVibeCount > 0) tmpVibeCount--;

		}
		else
	    {
			resultX = ApiScriptGameData.charRXpos;
	        resultY = ApiScriptGameData.charLXpos;
	    }
		// Callers must pass the returned count back on the next call for the shaking to wind down.
		return tmpVibeCount;
	}
	
	public int getResultX() {
		return resultX;
	}
	
	public int getResultY() {
		return resultY;
	}
	
	public void setResultX(int x) {
		resultX = x;
	}
	
	public void setResultY(int y) {
		resultY = y;
	}
	
	private int resultX = 0;
	private int resultY = 0;
}
