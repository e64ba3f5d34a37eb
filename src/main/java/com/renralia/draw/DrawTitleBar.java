/*
 * Title-bar hooks with empty bodies, so calling them draws nothing.
 */
package com.renralia.draw;

import com.renralia.api.ApiGraphics;

public class DrawTitleBar {
	public  static void setTitleBar(ApiGraphics graphicsObj)
	{
	}
	

	public static void drawTitleBar(String titleText, boolean drawMarkFlag, ApiGraphics graphicsObj) {
	}
}
