/*
 * On any broadcast it receives, clears the menu BGM flag and stops both the menu-mode and sound
 * background music through ApiMediaMgr.
 */
package com.renralia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renralia.dialog.ApiCommonViewDialoga;

public class ApiBroadcastReceiver extends BroadcastReceiver {
	static {
		ApiCommonViewDialoga.a();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// BGMを停止する
		ApiGameData.menuBGMFlag = false;
		ApiMediaMgr.stopMenuModeBGM();
		ApiMediaMgr.stopSoundBgm();
	}

}
