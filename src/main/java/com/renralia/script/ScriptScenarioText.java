/*
 * One text line of a scenario, with its display settings and image names. splitText breaks
 * text_text at each "[NEXT]" marker, found regardless of case, and stores the pieces in texts.
 * Each piece is cut from its first "[" and trimmed. equals compares text_no only.
 */
package com.renralia.script;

import java.util.Vector;

public class ScriptScenarioText {
	
	public boolean isEnd;	// 現時点の画面でラストのテキストか
	
	// 現在のシナリオの登録情報
	public String text_no;			// 呼び込み用の登録ナンバー
	
	public int text_mode;			// テキストの表示モード
	
	public String text_text;			// 現在シンナリオの文字列情報
	public String text_backImg;		// 背景画像
	public String text_charImgR;		// 右表示用の立ち絵画像
	public String text_charImgL;		// 左表示用の立ち絵画像
	public String text_charImgRB;		// 右表示用の立ち絵画像の背景
	public String text_charImgLB;		// 左表示用の立ち絵画像の背景
	
	/**
	 * Each layer holds up to five image names, and ScriptGameText reads them in order up to the
	 * first null.
	 */
	public String[] text_accessory_1 = new String[5];//立絵等２(背景の前)
	public String[] text_charImgL30  = new String[5];//左側立絵なのだが最大５枚下に表現される
	public String[] text_charImgR30  = new String[5];//右側立絵なのだが最大５枚下に表現される
	public String[] text_accessory_2 = new String[5];//立絵等１(立絵の前)
	
	
	public String text_voice = "";		// ボイス処理用
	
	public int text_brind;			// 現在シナリオの輝度
	public int text_size;				// 現在シナリオのテキストサイズ
	public int text_char_vive;		// 現在シナリオの文字振動interval用
	public int text_str_vive;		// 現在シナリオのシナリオ振動interval用
	public int text_device_vive;	// 現在シナリオの端末振動用
	public int text_scroll;			// 現在シナリオのスクロール方向
	// 上記の他に、文字の点滅も処理する
	public int text_flush;			// 現在シナリオの文字点滅のスピード
	
	public String texts[] = null;
	
	public int headers[] = null;
	
	// コンストラクタ
	public ScriptScenarioText(String no) {
		// 番号初期化
		this.text_no = no;
	}
	
	public static void splitText(ScriptScenarioText obj){
		Vector<String> list = new Vector<String>();
		int start = 0;
		int end;
		do{
			end = obj.text_text.toUpperCase().indexOf("[NEXT]", start);
			if(end == -1){
				// A tail is added only if at least six characters remain. For example,
				// "[A]hi[NEXT][B]yes!" gives "[A]hi" and then "[B]yes!" from start 11 of 18
				// characters.
				if((start + "[NEXT]".length() -1) < obj.text_text.length())
				{
					String temp = obj.text_text.substring(start);
					// A piece without "[" makes indexOf return -1, and substring throws.
					list.addElement(temp.substring( temp.indexOf("[")).trim());
				}
				break;
			}
			String temp = obj.text_text.substring(start, end);
			list.addElement(temp.substring( temp.indexOf("[")).trim());
			// Moves start just past the six-character marker.
			start = end + "[NEXT]".length()-1 + 1;
		}while(true);
		
		// When nothing was split off, the whole untrimmed text becomes the single piece.
		if(list.size() == 0)
			list.addElement(obj.text_text);
		obj.texts = new String[list.size()];
		list.copyInto(obj.texts);
	}
	
	public boolean equals(Object object){
		if(object instanceof ScriptScenarioText)
			return ((ScriptScenarioText)object).text_no.equals(text_no);
		else
			return false;
	}
}
