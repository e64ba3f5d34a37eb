/*
 * Runs a help menu of four image buttons taken from an inflated layout. init posts a one-time task
 * to the game's handler that inflates the layout, looks up each button by the id at the same index
 * in IMAGE_BUTTON_VIEW_ID, and attaches the shared touch and click listeners. The touch listener
 * swaps each button between a pressed and a plain bitmap of the drawable at its index. The click
 * listener plays a sound, sets the next game mode, menu mode or web page, and then calls destroy,
 * which detaches the buttons, removes the layout and clears the click guard.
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

public class ViewDlMenuHelp{
	
	/**
	 * These four fields are still null when the array below is built, so every IMAGE_BUTTON entry
	 * stays null until init's posted task fills it.
	 */
	private static ImageButton buttonToMenuTop;
	private static ImageButton buttonHowTo;
	private static ImageButton buttonFAQ;
	private static ImageButton buttonInquire;
	
	//	URL
	static final String HOWTO_URL	= define.URL_DOMAIN + "/cgi-bin/inquire/question.cgi?tf=question_1";
	/**
	 * The account value is appended directly after dlap_uid= when the inquiry button is clicked.
	 */
	static final String INQUIRE_URL		= define.URL_DOMAIN + "/cgi-bin/inquire/inquire.cgi?tf=question_3&dlap_uid=";
	
	//	ボタン配列
	private static final ImageButton[] IMAGE_BUTTON = {
		buttonHowTo,
		buttonFAQ,
		buttonInquire,
		buttonToMenuTop,
		};
	//	ボタン配列IDの配列
	private static final int[] IMAGE_BUTTON_VIEW_ID = {
		R.id.helpHowTo,			//	遊び方
		R.id.helpFAQ,			//	よくある質問
		R.id.helpInqire,			//	お問い合わせ
		R.id.buttonToMenuTop,	//	トップへ戻る
		};
	//	ボタン配列Drawable配列
	private static final int[] IMAGE_BUTTON_VIEW_DRAWABLE_ID = {
		R.drawable.button_help_howto,
		R.drawable.button_help_faq,
		R.drawable.button_help_inq,
		R.drawable.button_top,
		};
	
	/**
	 * Index i links a button to its drawable, so the three arrays must keep the same order; a view
	 * not found in IMAGE_BUTTON is left unchanged.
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
			// Returning false leaves the event unconsumed, so the button's own handling still runs
			// and the click listener can fire.
			return false;
		}
		
	};
	
	public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Once a posted task has set this flag, later taps are ignored until destroy clears
			// it; the flag is set inside the task, not at the check.
			if(!ApiMenuData.antiRollOpenFlag){
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
					@Override
					public void run() {
						ApiMenuData.antiRollOpenFlag = true;
						// Only this branch disables its button, so it cannot take another tap
						// before the screen is torn down.
						if(v.getId()==R.id.helpHowTo){
							//	遊び方をタップ
							v.setEnabled(false);
							ApiMediaMgr.startSoundEffect("se_01.ogg");
							ViewWebSite.setUri(HOWTO_URL);
							ApiPackageMgr.getMainView().setNextGameMode(11);
							ViewDlMenuHelp.destroy();
						}
						else if(v.getId()==R.id.helpFAQ){
							//	よくある質問のタップ
							ApiMediaMgr.startSoundEffect("se_01.ogg");
							MainView.setMenuMode(37);
							ViewDlMenuHelp.destroy();
						}
						else if(v.getId()==R.id.helpInqire){
							//	お問い合わせをタップ
							ApiMediaMgr.startSoundEffect("se_01.ogg");
							ViewWebSite.setUri(INQUIRE_URL + ApiGameData.account);
							ApiPackageMgr.getMainView().setNextGameMode(11);
							ViewDlMenuHelp.destroy();
						}
						else if(v.getId()==R.id.buttonToMenuTop){
							//	TOPへ戻るをタップ
							ApiTraceLog.LogD("buttonToMenuTop");
							ApiMediaMgr.startSoundEffect("se_02.ogg");
							MainView.setMenuMode(0);
							ApiPackageMgr.getMainView().setNextGameMode(4);
							ViewDlMenuHelp.destroy();
						}
					}
				});
			}
		}
	};
	
	static public void draw(ApiGraphics pg) {

	}
	
	/**
	 * initFlg makes later calls do nothing until it is cleared, and the layout work is posted so
	 * it runs on the handler's thread.
	 */
	public static void init(ApiGraphics pg) {
		if(!ApiMenuData.initFlg){
			ApiMenuData.initFlg = true;
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
				@Override
				public void run(){
					//フレームレイアウトを表示
					int gamenum = 	ApiCommonViewDialoga.v;
					AppKoiGame.setInflater(gamenum);
					
					//各ボタンにリスナ登録
					for(int i = 0; i < IMAGE_BUTTON.length; i++){
						// Each entry is replaced by the view found under the matching id in the
						// layout that was just inflated.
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
	
	/**
	 * Expects init's posted task to have filled every entry, since each one is used and then
	 * nulled here.
	 */
	public static void destroy(){
		for(int i = 0; i < IMAGE_BUTTON.length; i++){
			IMAGE_BUTTON[i].setOnClickListener(null);
			AppKoiGame.cleanupView(
					AppKoiGame.FrameLayoutMain[21].findViewById(IMAGE_BUTTON_VIEW_ID[i]));
			IMAGE_BUTTON[i] = null;
		}
		// Clearing the flag lets taps act again the next time this menu is built.
		ApiMenuData.antiRollOpenFlag = false;
		AppKoiGame.removeInflater(21);
		AppKoiGame.resetInitdata();
		System.gc();
	}

}
