package com.renralia.effect;

import com.renralia.api.ApiScriptGameData;

public class EffectVibrateChara {
	/**
	 * On odd counts both results shift by +1; otherwise they are unshifted. The count drops toward
	 * 0 and never goes below it. A negative count gives -1 % 2, so it never shifts.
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
				resultX = ApiScriptGameData.charRXpos;
				resultY = ApiScriptGameData.charLXpos;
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
