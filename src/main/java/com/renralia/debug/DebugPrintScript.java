/*
 * Draws a debug overlay in the top-left corner showing scenario, sheet, scene and text-line
 * positions, memory use and the account ID.
 */
package com.renralia.debug;

import com.renralia.api.ApiFont;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;

/**
 * DebugPrintScript
 * デバックテキスト描画クラス
 */

public class DebugPrintScript {

	/**
	 * デバック描画を行う
	 */
	public static void debugPrint(ApiGraphics g) {
		
		// debug print
				int fontsize = ApiFont.getNormalTextSize();
				int fontW = g.fontWidth();
				g.setFont(fontsize);
				g.setColor(ApiGraphics.getColorOfName(2));
				// The background width is twice the character width plus the width of the memory
				// label followed by app_name; its height covers six text rows plus half an ascent.
				g.fillRect(0, 0, 
						fontW*2 + g.fontstringWidth("freeMemory[KB] : "+ApiGameData.app_name)
						, g.fontHeight()*6 + g.fontAscent()/2
						);
				g.setColor(ApiGraphics.getColorOfName(0));
				g.drawString("シナリオID : "+ApiGameData.app_name,fontW, g.fontHeight()*1);
				g.drawString("シートNO   : "+ApiScriptGameData.sptGameTextNo,fontW, g.fontHeight()*2);
				// The scene number is shown one-based by adding 1 to the stored value.
				g.drawString("シーンNo    : "+(ApiScriptGameData.sptScnarioTextNo+1),fontW, g.fontHeight()*3);
				g.drawString("テキスト行 : "+ApiScriptGameData.sptTextLine, fontW, g.fontHeight()*4);
				// Shows used over total heap in KB, each divided by 1024; 8192 KB total with 2048
				// KB free prints 6144/8192.
				g.drawString("freeMemory[KB] : "
						+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024
						+"/"+Runtime.getRuntime().totalMemory()/1024,fontW, g.fontHeight()*5);
				
				g.drawString("dlap_uid : "+ApiGameData.account,fontW, g.fontHeight()*6);
	}

}
