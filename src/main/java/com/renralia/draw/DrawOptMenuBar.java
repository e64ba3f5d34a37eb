/*
 * Offers two static methods that take an ApiGraphics, and calling either leaves g unchanged.
 */
package com.renralia.draw;

import com.renralia.api.ApiGraphics;

public class DrawOptMenuBar
{
	public static void setOptionMenuBar(ApiGraphics g)
	{
	}

	public static void drawOptionMenuBar(int touchX, boolean touched, ApiGraphics g)
	{
	}
}
