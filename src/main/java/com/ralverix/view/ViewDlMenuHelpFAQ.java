/*
 * Runs an FAQ screen with a back button and a button that opens another FAQ page, in the same way
 * as the help menu. init posts a one-time task that inflates the layout and wires each button
 * found by id. The touch listener swaps pressed and plain bitmaps by array index, and the click
 * listener acts and then calls destroy. Unlike the help menu, clicks have no guard flag, and
 * destroy also removes the touch listeners and cleans up the stored button views themselves.
 */
package com.ralverix.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;
import com.renralia.view.ViewWebSite;

public class ViewDlMenuHelpFAQ{
	
	/**
	 * Both fields are null when IMAGE_BUTTON is built, so its entries stay null until init assigns
	 * them.
	 */
	private static ImageButton buttonReturn;
	private static ImageButton buttonOtherFAQ;
	
	//	URL
	static final String OTHER_FAQ_URL	= define.URL_DOMAIN + "/cgi-bin/inquire/question.cgi?tf=question_2&dlap_uid=%s";
	
	//	ボタン配列
	private static final ImageButton[] IMAGE_BUTTON = {
		buttonReturn,//戻るボタン
		buttonOtherFAQ,//その他FAQ
		};
	//	ボタン配列IDの配列
	private static final int[] IMAGE_BUTTON_VIEW_ID = {
		R.id.button_back,//戻るボタン
		R.id.otherFAQ,//その他FAQ
		};
	//	ボタン配列Drawable配列
	private static final int[] IMAGE_BUTTON_VIEW_DRAWABLE_ID = {
		R.drawable.button_back,//戻るボタン
		R.drawable.button_help_othersfaq,//その他FAQ
		};
	
	/**
	 * Buttons are matched by identity against IMAGE_BUTTON, and the matching index picks the
	 * drawable to show.
	 */
	public static View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				//ボタン
				for(int i = 0; i < IMAGE_BUTTON.length; i++){
					if(v == IMAGE_BUTTON[i]){
						((ImageButton) v).setImageBitmap(
								ApiCreateWiget.getOnButton(
										ApiBitmapByte.getBitmap(IMAGE_BUTTON_VIEW_DRAWABLE_ID[i])));
					}
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				//up時に戻る
				for(int i = 0; i < IMAGE_BUTTON.length; i++){
					if(v == IMAGE_BUTTON[i]){
						((ImageButton) v).setImageBitmap(
								ApiBitmapByte.getBitmap(IMAGE_BUTTON_VIEW_DRAWABLE_ID[i]));
					}
				}
			}
			// Not consuming the touch lets the view go on to report the click.
			return false;
			
		}
			
	};
	
	public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// No guard is checked here, so each click posts its own task.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(v.getId()==R.id.button_back){
						//	戻るをタップ
						ApiTraceLog.LogD("button_back");
						ApiMediaMgr.startSoundEffect("se_02.ogg");
						MainView.setMenuMode(36);
						ViewDlMenuHelpFAQ.destroy();
					}
					else if(v.getId()==R.id.otherFAQ){
						//	その他のよく聞かれる質問をタップ
						v.setEnabled(false);
						ApiMediaMgr.startSoundEffect("se_01.ogg");
						ViewWebSite.setUri(String.format(OTHER_FAQ_URL, ApiGameData.account));
						ApiPackageMgr.getMainView().setNextGameMode(11);
						ViewDlMenuHelpFAQ.destroy();
					}
				}
			});
		}
	};
	
	static public void draw(ApiGraphics pg) {

	}
	
	public static void init(ApiGraphics pg) {
		// initFlg keeps repeated calls from inflating the layout again until it is cleared.
		if(!ApiMenuData.initFlg){
			ApiMenuData.initFlg = true;
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
				@Override
				public void run(){
					//フレームレイアウトを表示
					int gamenum = 	ApiCommonViewDialoga.q;
					AppKoiGame.setInflater(gamenum);
					
					//各ボタンにリスナ登録
					for(int i = 0; i < IMAGE_BUTTON.length; i++){
						IMAGE_BUTTON[i] =
							(ImageButton)(AppKoiGame.FrameLayoutMain[gamenum].findViewById(IMAGE_BUTTON_VIEW_ID[i]));
						IMAGE_BUTTON[i].setOnTouchListener(buttonOnTouchListener);
						IMAGE_BUTTON[i].setOnClickListener(buttonOnClickListener);
					}
					System.gc();
				}
			});
		}
	}
	
	public static void destroy(){
		for(int i = 0; i < IMAGE_BUTTON.length; i++){
			IMAGE_BUTTON[i].setOnClickListener(null);
			// Touch listeners are removed as well, so released views no longer reach the shared
			// listener.
			IMAGE_BUTTON[i].setOnTouchListener(null);
			AppKoiGame.cleanupView(IMAGE_BUTTON[i]);
			IMAGE_BUTTON[i] = null;
		}
		// The same layout index that init read is used here, so it must not change between the two
		// calls.
		AppKoiGame.removeInflater(ApiCommonViewDialoga.q);
		AppKoiGame.resetInitdata();
		System.gc();
	}

}
