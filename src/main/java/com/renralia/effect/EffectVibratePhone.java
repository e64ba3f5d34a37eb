/*
 * Vibrates the device for 300 ms when the vibration option is 1, the text's text_device_vive is 5
 * and the passed flag is false. The caller keeps the returned flag, so later calls skip vibrating.
 */
package com.renralia.effect;

import android.content.Context;
import android.os.Vibrator;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiScriptGameData;

public class EffectVibratePhone {
	// 振動済みフラグを受け取り、振動したらtrueを返す
	public static final boolean vibratePhone(boolean vibrator_Shake_Flag) {
		if (ApiGameData.op_vibration == 1 && ApiScriptGameData.game_currentScenarioText.text_device_vive == 5 && 
				!vibrator_Shake_Flag) {
			vibrator_Shake_Flag = true;
			Vibrator vibrator = (Vibrator)ApiActivityMgr.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		}
		return vibrator_Shake_Flag;
	}
}
