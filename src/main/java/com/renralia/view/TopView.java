package com.renralia.view;

import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPackageMgr;
import com.renralia.g.tohik.MainView;

/**
 * Leaves the one-time mail registration screen for the top menu (menuMode 0 in gameMode 4).
 * Runs on the UI thread.
 */
public class TopView {
	private ApiGraphics gra;

	public void init(ApiGraphics mGraphics) {
		gra = mGraphics;
	}

	public void showView() {
		ApiMediaMgr.startSoundEffect("se_02.ogg");
		MainView.setMenuMode(0);
		ApiPackageMgr.getMainView().setNextGameMode(4);
		ViewDlMailInfoOnce.destroy();
	}
}
