/*
 * Lays out up to three choice windows centered on the draw area. When choices scroll, it draws
 * bobbing up and down arrows. It stores the computed geometry in ApiScriptGameData for key and
 * touch handling, then draws each visible choice, with an optional blink on the selected one. The
 * same pass also advances the slide-in offset noSelectCount and the blink and arrow frame
 * counters, so it expects to be called once per frame.
 */
package com.renralia.draw;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiScriptGameData;

public class DrawSelectStr {
	

	public static void drawSelectString ( ApiGraphics g ) {
		
		// select_h is the bitmap's scaled height, and all vertical layout below derives from it.
		int select_h = (int)(ApiScriptGameData.bmp_select.getHeight() * g.dSizeY );
		//フォントy軸
		int line1_y = ( select_h - g.fontHeight() ) / 2 + g.fontAscent();
		// The two-line baseline centers two text lines separated by 5 scaled units. For example,
		// with select_h 100, fontHeight 20 and dSizeY 1, line1_y = 40 + ascent and line2_y = 27 +
		// ascent.
		int line2_y = ( select_h - ( g.fontHeight() * 2 + (int)(5 * g.dSizeY) ) ) / 2 + g.fontAscent();
		int space_y = (int)( 22 * g.dSizeY );
		
		//選択肢左上X位置
		int select_x = (int)(ApiScriptGameData.bmp_select.getWidth() * g.dSizeX );
		int select_x_pos = (ApiGameData.GAME_DRAW_AREA_X - select_x) / 2;
		//選択肢左上Y位置
		int diff = (int)( 45 * g.dSizeY ) + (int)(ApiScriptGameData.bmp_select.getHeight() * g.dSizeY );
		// The block covers a 45-unit header plus one window height, then three windows and two
		// gaps. For example, with select_h 100, space 22 and area Y 800, the height is 489 and the
		// top is 155, which becomes 200 after the 45-unit shift below.
		int all_height = diff + (select_h * 3 + space_y * 2 );//画像三枚＋間隔２つ
		int select_y_pos = (ApiGameData.GAME_DRAW_AREA_Y  - all_height ) / 2 ;
		
		//選択肢テキスト位置
		int select_text_x = (int)(ApiScriptGameData.bmp_select.getWidth() * g.dSizeX ) - g.fontWidth() * 2;
		
		//h_count=横1行に表示できる文字数
		int h_count = Math.round((float)select_text_x / g.fontWidth() );

		int select_text_x_pos = ( select_x_pos + g.fontWidth() );
		
		//画像位置をずらす用
		select_text_x_pos -= ApiScriptGameData.noSelectCount;
		select_x_pos -= ApiScriptGameData.noSelectCount;
		
		select_y_pos += (int)( 45 * g.dSizeY );
		int preY = 0;
		int nextY = 0;

		//上下ボタン表示
		int updownAllowXpos = (int)(ApiGameData.GAME_DRAW_AREA_X - ApiScriptGameData.bmp_allow_up.getWidth() * g.dSizeX ) / 2;

		//上下ボタン表示
		//途切れる場合
		if ( ApiScriptGameData.select_ok == -1 && ApiScriptGameData.selectCount > 3 && ApiScriptGameData.noSelectCount == 0 ){
			
			ApiScriptGameData.allow_anime += 1;
			//上
			//表示されてない項目があれば表示
			if ( ApiScriptGameData.selectViewIdx > 0 ) {
				preY = select_y_pos - ApiScriptGameData.bmp_allow_up.getHeight();
				preY -= space_y;
				// (allow_anime >> 4) % 2 flips between 0 and 1 every 16 frames, moving each arrow
				// 5 px away from the list.
				preY -= 5 * ( (ApiScriptGameData.allow_anime >> 4 ) % 2 );
				g.drawImage( ApiScriptGameData.bmp_allow_up, updownAllowXpos, preY );
			}
			// The down arrow is hidden once the view shows the last three entries.
			if ( ApiScriptGameData.selectViewIdx != ApiScriptGameData.selectCount - 3 ) {
			//下
				nextY = select_y_pos;
				nextY += select_h * 3 + space_y * 3;
				nextY += 5 * ( (ApiScriptGameData.allow_anime >> 4 ) % 2 );
				g.drawImage( ApiScriptGameData.bmp_allow_down, updownAllowXpos, nextY );
			}
		} 

		//上下キー用
		ApiScriptGameData.select_xpos = select_x_pos;
		ApiScriptGameData.select_ypos = select_y_pos;
		ApiScriptGameData.select_bmp_x = select_x;
		ApiScriptGameData.select_bmp_y = select_h;
		ApiScriptGameData.select_yspace = space_y;
		ApiScriptGameData.updown_allow_xpos = updownAllowXpos;
		ApiScriptGameData.updown_allow_bmp_x = (int)(ApiScriptGameData.bmp_allow_up.getWidth() * g.dSizeX );
		ApiScriptGameData.updown_allow_bmp_y = (int)(ApiScriptGameData.bmp_allow_up.getHeight() * g.dSizeY );
		// The stored arrow positions match the drawn ones without the 5 px bob offset.
		ApiScriptGameData.up_allow_ypos = select_y_pos - ApiScriptGameData.bmp_allow_up.getHeight() - space_y;
		ApiScriptGameData.down_allow_ypos = select_y_pos + select_h * 3 + space_y * 3;

		// dispIdx caps each frame at three drawn windows.
		int dispIdx = 3;

		ApiScriptGameData.bring_isDraw++;
		//通常表示
		for ( int i = 0; i < ApiScriptGameData.selectCount; i++ ) {

			
			// The index wraps, so scrolling past the end shows the list from the start. For
			// example, with view index 4, count 5 and i 2, this gives index 1. A count of 0 skips
			// the loop.
			int temp_idx = ( ApiScriptGameData.selectViewIdx + i ) % ApiScriptGameData.selectCount;
			int y_line = select_y_pos + line1_y;

			// Full-width characters count as 2 units and half-width as 1. Text longer than
			// 2*h_count+1 units uses the two-line baseline; with h_count 15, sixteen full-width
			// characters (32 units) qualify.
			if ( h_count * 2 + 1 < 
					( ApiScriptGameData.game_currentGameText.getSelect()[ temp_idx ].length() - g.getHankakuCount( ApiScriptGameData.game_currentGameText.getSelect()[ temp_idx ] ) ) * 2 + g.getHankakuCount( ApiScriptGameData.game_currentGameText.getSelect()[ temp_idx ] ) ) {
				y_line = select_y_pos + line2_y;
			}
			 
			// In blink mode only the selected choice appears, on 16 frames out of every 32. The
			// return skips later entries, the y advance and the slide-in step.
			if( ApiScriptGameData.onSelectBlinkEffect ) {
				if( temp_idx == ApiScriptGameData.selectedIndex ) {
					g.setColor(ApiGraphics.getColorOfName(1));
					if( (( ApiScriptGameData.bring_isDraw >> 4 ) % 2) == 0) {
						//select画像表示
						drawSelectWindow ( g, select_x_pos, select_y_pos );
						g.drawText ( ApiScriptGameData.game_currentGameText.getSelect()[ temp_idx ], select_text_x_pos, y_line, select_text_x, ApiScriptGameData.game_currentGameText.getSelect()[ temp_idx ].length() , 5, false , false , 0 );
					}
					//選択されたブロック以外は描画しない
					return;
				}
			} else {
				g.setColor ( 0xFF000000 );
				//select画像表示
				drawSelectWindow ( g, select_x_pos, select_y_pos );
				g.drawText ( ApiScriptGameData.game_currentGameText.getSelect()[ temp_idx ], select_text_x_pos, y_line, select_text_x, ApiScriptGameData.game_currentGameText.getSelect()[ temp_idx ].length() , 5, false , false , 0 );
			}

			//y座標を加算
			select_y_pos += select_h + space_y;
			--dispIdx;
			if( dispIdx <= 0 ) {
				break;
			}
			
			//selectスクロールアニメ実装
			if ( ApiScriptGameData.noSelectCount > 0 ){
				ApiScriptGameData.noSelectCount -= 10;
				if ( ApiScriptGameData.noSelectCount <= 0 ){
					ApiScriptGameData.noSelectCount = 0;
					ApiScriptGameData.noSelect = true;
				}

			}
			
		}
	}

	private static void drawSelectWindow( ApiGraphics g, int x, int y ) {
		// Copies the full source rectangle of bmp_select to (x, y) through drawRop with a fixed
		// final argument.
		g.drawRop( ApiScriptGameData.bmp_select, x, y, 0, 0, ApiScriptGameData.bmp_select.getWidth(), ApiScriptGameData.bmp_select.getHeight(), (byte)0xC8 );
	}

}
