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
				resultRX = ApiScriptGameData.charRXpos + ajustData;
				resultLX = ApiScriptGameData.charLXpos + ajustData;
			}
			else {
				ajustData = tmpVibeCount > 0 ? -1 : 0;
				resultRX = ApiScriptGameData.charRXpos + ajustData;
				resultLX = ApiScriptGameData.charLXpos + ajustData;
			}
			
			if (tmpVibeCount > 0) tmpVibeCount--;

		}
		else
	    {
			resultRX = ApiScriptGameData.charRXpos;
	        resultLX = ApiScriptGameData.charLXpos;
	    }
		// Callers must pass the returned count back on the next call for the shaking to wind down.
		return tmpVibeCount;
	}
	
	public int getResultRX() {
		return resultRX;
	}
	
	public int getResultLX() {
		return resultLX;
	}
	
	public void setResultRX(int x) {
		resultRX = x;
	}
	
	public void setResultLX(int x) {
		resultLX = x;
	}
	
	private int resultRX = 0;
	private int resultLX = 0;
}
