/*
 * Holds one scenario block: its number, the next block's number, the choice texts and targets, and
 * the list of text lines. For a chosen line, getScenarioText loads the images named by that line
 * into the static bitmap fields of ApiScriptGameData. In package mode (res_type 1) each image is
 * cut out of the whole scenario bytes at the offset and size that ScriptConvertGameData indexed.
 * Otherwise each image is read as a separate saved file named by the image's stem. Either way, the
 * whole source is read again on every call.
 */
package com.renralia.script;

import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;

import java.util.Vector;

public class ScriptGameText {
	
	public String scenario_no;				// 呼び込みナンバー
	public String[] select;					// 選択肢のテキスト
	public String next_no;					// 次のナンバー
	public int[] select_point;				// 選択肢の行き先
	public String[] select_id;				// 選択肢のジャンプするためのデータを特定するID
	public String[] select_next_no;		// 選択肢でジャンプしたあとに取得するデータの番号
	
	// 分岐用
	public String select_begin_id;				// 選択肢のジャンプ用データID
	
	public Vector<ScriptScenarioText> texts;		// テキスト情報の格納
	/**
	 * コンストラクタ
	 * @param no 呼び込みナンバー
	 */
	public ScriptGameText(String no) {
		// All four choice arrays share one length. The string arrays are filled with "" so callers
		// can compare them without null checks, while select_point stays all zeros.
		int select_length = ApiCommonViewDialoga.a;
		scenario_no = null;
		next_no = "";
		select = new String[select_length];
		select_point = new int[select_length];
		select_id = new String[select_length];
		select_next_no = new String[select_length];
		
		select_begin_id = "";
		
		texts = new Vector<ScriptScenarioText>();

		// 番号初期化
		this.scenario_no = no;

		// 分岐用
		for (int i = 0; i < select_length; i++) {
			getSelect()[i] = "";
			select_id[i] = "";
			select_next_no[i] = "";
		}
	}
	
	/**
	 * 対象の画像を開く
	 * @param res
	 * @param str
	 */
	private Bitmap getImg(byte[] res, String str) {
		Bitmap data = null;
		if (str != null && str.length() > 0) {
			// The name must contain a "." because indexOf returning -1 makes substring throw.
			// "bg01.png" becomes the key "bg01", matching how loadScenarioResouseData strips
			// extensions.
			str = str.substring(0, str.indexOf("."));
			// A stem that is missing from the tables makes get return null, and unboxing it throws
			// NullPointerException.
			int first = ApiScriptGameData.gameResPos.get(str);
			int last = ApiScriptGameData.gameResSize.get(str);
			
			// リソースから情報を取得
			data = ApiBitmapByte.getBitmapFromByte(res,first,last);
		}
		return data;
	}
	
	private Bitmap getImgFname(String str) {
		
		Bitmap data = null;
		if (str != null && str.length() > 0) {
			// The image file is loaded under its stem alone, so "chr1.png" reads the saved file
			// "chr1".
			str = str.substring(0, str.indexOf("."));
			
			// ファイルから情報を取得
			byte[] data_temp;
			try {
				data_temp = ApiBitmapByte.loadFileData(str);
			} catch (Exception e) {
				e.printStackTrace();
				ApiErrorDialog.CreateDialog(ApiCommonViewDialoga.D);
				return data;
			}
			int last = data_temp.length;
			data = ApiBitmapByte.getBitmapFromByte(data_temp,0,last);
		}
		return data;
	}
	
	/**
	 * シナリオ内の画像の取得
	 * @param str
	 * @return
	 */
	public Bitmap getScenarioBitmap(String str) {
		Bitmap data = null;
		// Reads the package from the same source that convertGameData recorded. Source 1 uses
		// app_scenario_id rather than the string that convertGameData parsed.
		if(ApiScriptGameData.res_type == 1){
			try {
				byte[] data_temp;
				if(ApiScriptGameData.assets_or_file == 0){
					data_temp = ApiBitmapByte.getAssetDataForByte(ApiGameData.app_name + ".dat");
				}
				else if(ApiScriptGameData.assets_or_file == 1)
					data_temp = ApiBitmapByte.getResDataForByte(ApiGameData.app_scenario_id);
				else
					data_temp = ApiBitmapByte.loadFileData("SCENARIO_FILE");
				if(data_temp != null){
					data = getImg(data_temp, str);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ApiErrorDialog.CreateDialog(ApiCommonViewDialoga.D);
			}
		}
		else{
			data = getImgFname(str);
		}
		return data;
	}
	
	/**
	 * テキスト情報の取得
	 * @param no
	 * @return
	 */
	public ScriptScenarioText getScenarioText(int no, int flag) {
		ScriptScenarioText obj = null;
		byte[] data_temp;
		// elementAt throws for an index outside the list. The null check only catches a null
		// element stored in it.
		obj = texts.elementAt(no);
		if (obj == null)
			return obj;
		
		if(ApiScriptGameData.res_type == 1){
			// 画像の取得
			try {
				if(ApiScriptGameData.assets_or_file == 0){
					data_temp = ApiBitmapByte.getAssetDataForByte(ApiGameData.app_name + ".dat");
				}
				else if(ApiScriptGameData.assets_or_file == 1)
					data_temp = ApiBitmapByte.getResDataForByte(ApiGameData.app_scenario_id);
				else
					data_temp = ApiBitmapByte.loadFileData("SCENARIO_FILE");
			} catch (Exception e) {
				e.printStackTrace();
				ApiErrorDialog.CreateDialog(ApiCommonViewDialoga.D);
				System.gc();
				return null;
			}
			
			// With scriptAppFlag 0, the fixed set of background and four character images is
			// loaded. Otherwise the background is loaded and then each five-slot layer in order,
			// up to its first null name. Slots after that first null keep the bitmaps from earlier
			// calls.
			if(ApiScriptGameData.scriptAppFlag == 0){
				// With flag 0 no image is loaded, but in package mode the whole package has
				// already been read.
				if (flag != 0) {
					// 背景
					ApiScriptGameData.cg_backImg1 = getImg(data_temp, obj.text_backImg);
					// 立ち絵
					ApiScriptGameData.cg_charImgR = getImg(data_temp, obj.text_charImgR);
					ApiScriptGameData.cg_charImgL = getImg(data_temp, obj.text_charImgL);
					ApiScriptGameData.cg_charImgRB= getImg(data_temp, obj.text_charImgRB);
					ApiScriptGameData.cg_charImgLB= getImg(data_temp, obj.text_charImgLB);
				}
			}else{
				if(flag != 0){
					// 背景
					ApiScriptGameData.cg_backImg1 = getImg(data_temp, obj.text_backImg);
					// 立ち絵等の画像
					for(int i=0;i<5;i++){
						if(obj.text_accessory_1[i] != null){
							ApiScriptGameData.cg_accessory1Img[i] = getImg(data_temp, obj.text_accessory_1[i]);
						}else{
							break;
						}
					}
					
					for(int i=0;i<5;i++){
						if(obj.text_charImgL30[i]!= null){
							ApiScriptGameData.cg_charImgL30[i] = getImg(data_temp, obj.text_charImgL30[i]);
						}else{
							break;
						}
					}
					
					for(int i=0;i<5;i++){
						if(obj.text_charImgR30[i]!= null){
							ApiScriptGameData.cg_charImgR30[i] = getImg(data_temp, obj.text_charImgR30[i]);
						}else{
							break;
						}
					}
					
					for(int i=0;i<5;i++){
						if(obj.text_accessory_2[i] != null){
							ApiScriptGameData.cg_accessory2Img[i] = getImg(data_temp, obj.text_accessory_2[i]);
						}else{
							break;
						}
					}
				}
			}
		}
		else{

			if(ApiScriptGameData.scriptAppFlag == 0){
				if (flag != 0) {
					// 背景
					ApiScriptGameData.cg_backImg1 = getImgFname(obj.text_backImg);
					// 立ち絵
					ApiScriptGameData.cg_charImgR = getImgFname(obj.text_charImgR);
					ApiScriptGameData.cg_charImgL = getImgFname(obj.text_charImgL);
					ApiScriptGameData.cg_charImgRB= getImgFname(obj.text_charImgRB);
					ApiScriptGameData.cg_charImgLB= getImgFname(obj.text_charImgLB);
				}
			}else{
				if(flag != 0){
					// 背景
					ApiScriptGameData.cg_backImg1 = getImgFname(obj.text_backImg);
					// 立ち絵等の画像
					for(int i=0;i<5;i++){
						if(obj.text_accessory_1[i] != null){
							ApiScriptGameData.cg_accessory1Img[i] = getImgFname(obj.text_accessory_1[i]);
						}else{
							break;
						}
					}
					
					for(int i=0;i<5;i++){
						if(obj.text_charImgL30[i]!= null){
							ApiScriptGameData.cg_charImgL30[i] = getImgFname(obj.text_charImgL30[i]);
						}else{
							break;
						}
					}
					
					for(int i=0;i<5;i++){
						if(obj.text_charImgR30[i]!= null){
							ApiScriptGameData.cg_charImgR30[i] = getImgFname(obj.text_charImgR30[i]);
						}else{
							break;
						}
					}
					
					for(int i=0;i<5;i++){
						if(obj.text_accessory_2[i] != null){
							ApiScriptGameData.cg_accessory2Img[i] = getImgFname(obj.text_accessory_2[i]);
						}else{
							break;
						}
					}
				}
			}
		}
		obj = null;
		data_temp = null;
		System.gc();
		// Returns the element again because obj was cleared just before.
		return( texts.elementAt(no) );
	}

	/**
	 * <p>Description: 選択肢の取得</p>
	 * @return
	 */
	public String[] getSelect() {
		return select;
	}

	/**
	 * <p>Description: 選択肢の設定</p>
	 * @param s
	 */
	public void setSelect(String[] s) {
		// Stores the given array itself, so later changes by the caller show up here.
		select = s;
	}
}
