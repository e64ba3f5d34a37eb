/*
 * Each frame clears the screen to black and steps a blend value up or down by 10, counting frames.
 * Once the count passes LOGO_COUNT it sets menu mode 0 and passes ApiCommonViewDialoga.f to
 * setNextGameMode.
 */
package com.renralia.view;

import android.graphics.Color;

import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiPackageMgr;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.MainView;

public class ViewDlLogo {

	private final int LOGO_COUNT = 0;
	private int count;

	private final int BLEND = ApiCommonViewDialoga.b;
	private int blend;

    public ViewDlLogo() {
    }

    public void draw(ApiGraphics g){
    	g.setColor(Color.BLACK);
    	g.clrea();
    	countDrawLogo(g);
    }

    private void countDrawLogo(ApiGraphics g){
    	int lBlend = ApiCommonViewDialoga.m;

    	count++;
    	// With LOGO_COUNT 0 the bound is -30, and count is at least 1 after the increment, so this
    	// branch never runs and the else branch always does.
    	if (count < LOGO_COUNT - 30) {
    		if (blend < lBlend) {
    			blend += 10;
    			if (lBlend < blend) {
    				blend = lBlend;
    			}
    		}
    	} else {
    		if ((blend & 0xff) > 0) {
    			if (blend >= ApiCommonViewDialoga.b) {
    				blend -= 10;
    			} else {
    				blend = 0;
    			}
    		}
    	}
    	// With LOGO_COUNT 0, count is 1 on the first draw, so the hand-off happens on the first
    	// frame.
    	if (count > LOGO_COUNT) {

        	ViewDlLogo.this.destroy();

    		MainView.setMenuMode(0);
    		ApiPackageMgr.getMainView().setNextGameMode(ApiCommonViewDialoga.f);
    	}

    }

    private void destroy(){
    }

}
