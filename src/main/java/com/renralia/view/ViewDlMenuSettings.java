/*
 * Runs the download-menu settings screen: init posts a task to the app handler, and that task
 * inflates layout slot 6, looks up the four image buttons by the view-ID table and attaches the
 * shared touch and click listeners. The three tables are parallel, so index i links a button, its
 * view ID and its drawable. A click plays a sound, picks the next menu or game mode and calls
 * destroy. destroy cleans up the slot-6 views and inflater and clears the button array.
 */
package com.renralia.view;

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
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlMenuSettings{
	/*個別UI定数群set*/

	//ゲーム機能ボタンのインスタンス
	final static private ImageButton IMAGE_BUTTON[]  = {
			ViewDlMenuSettings.buttonTakeOverPlayData,	//データ引継ボタン
			ViewDlMenuSettings.buttonChangePlayName,	//プレイネーム変更ボタン
			ViewDlMenuSettings.buttonMailSetting,		//メール設定ボタン
			ViewDlMenuSettings.buttonToMenuTop,		//メニューTOPへボタン

	};

	/*個別UI定数群set_end*/

	private static ImageButton buttonTakeOverPlayData;	//データ引継ボタンのインスタンス
	/**
	 * The named button fields are only read while IMAGE_BUTTON is built at class load, before any
	 * of them is assigned, so the array starts out with four nulls and init fills its slots from
	 * the layout.
	 */
	private static ImageButton buttonChangePlayName;	//プレイネーム変更ボタンのインスタンス
	private static ImageButton buttonMailSetting;		//メール設定ボタンのインスタンス
	private static ImageButton buttonToMenuTop;			//メニューTOPへボタンのインスタンス


	/**
	 * Entry i must be the view ID of IMAGE_BUTTON[i], because init finds the button with it and
	 * destroy uses it again to find the view to clean up.
	 */
	final static private int IMAGE_BUTTON_VIEW_ID[] = {
			R.id.takeOverPlayData,	//データ引継ボタン
			R.id.changePlayName,	//プレイネーム変更ボタン
			R.id.mailSetting,		//メール設定ボタン
			R.id.buttonToMenuTop,	//メニューTOPへボタン
	};


	/**
	 * Entry i is the drawable for button i; the touch listener reloads it on release and wraps it
	 * with getOnButton on press, so reordering one table without the others pairs buttons with the
	 * wrong images.
	 */
	final static private int IMAGE_BUTTON_VIEW_DRAWABLE_ID[] = {
			R.drawable.button_setting_date,		//データ引継ボタン
			R.drawable.button_setting_name,		//プレイネーム変更ボタン
			R.drawable.button_setting_mail,		//メール設定ボタン
			R.drawable.button_top,				//メニューTOPへボタン

	};

	//データ引継ぎ用URL
	final static String userTransferUrl =
							define.URL_DOMAIN +
							"/cgi-bin/appli/user_transfer.cgi?dlap_uid=%s";

	/**
	 * 終了処理
	 *
	 */
	static public void destroy() {
		// Views are reached by ID inside FrameLayoutMain[6], and each array slot is then cleared,
		// so the listeners' identity checks no longer match the old buttons.
		for(int i=0;i<IMAGE_BUTTON.length;i++){
			//ImageButtonのcleanup
			AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[6].findViewById(IMAGE_BUTTON_VIEW_ID[i]));
			IMAGE_BUTTON[i] = null;
		}

		//Inflaterのcleanup
		AppKoiGame.removeInflater(6);

		//変数、クラス、リソースinstance_clean
		AppKoiGame.resetInitdata();
		System.gc();
	}

	/**
	 * 描画処理
	 *
	 * @param g
	 */
	static public void draw(ApiGraphics g) {
	}


	/**
	 * 初期化処理
	 *
	 */
	static public void init(ApiGraphics g) {
		// Later calls do nothing while ApiMenuData.initFlg stays true; this class never sets it
		// back to false.
		if(!ApiMenuData.initFlg){
			ApiMenuData.initFlg=true;

		// Lookups and listener wiring run later on the handler's thread, so the buttons are not
		// ready when init returns.
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			public void run() {
				//Inflaterの生成
				AppKoiGame.setInflater(6);

				//各ImageButtonのセットを始めとする初期化処理
				for(int i=0; i<IMAGE_BUTTON.length; i++){
					// findViewById can only find the buttons after setInflater(6) has filled
					// FrameLayoutMain[6].
					IMAGE_BUTTON[i] = (ImageButton)AppKoiGame.FrameLayoutMain[6].findViewById(IMAGE_BUTTON_VIEW_ID[i]);
					IMAGE_BUTTON[i].setOnTouchListener(buttonOnTouchListener);
					IMAGE_BUTTON[i].setOnClickListener(buttonOnClickListener);
				}
				System.gc();
			}
		});
		}
	}



	/**
	 * 各ImageButtonの押下状態を現すイベント
	 *
	 */
	static public View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press shows the highlighted bitmap and release restores the plain one; other actions
			// such as cancel leave the image as it is.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				// The touched view is matched by identity in IMAGE_BUTTON, so its index selects
				// the drawable.
				for(int i=0;i<IMAGE_BUTTON.length;i++){
					if(v == IMAGE_BUTTON[i]){
						((ImageButton)v).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(IMAGE_BUTTON_VIEW_DRAWABLE_ID[i])));
					}
				}
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				for(int i=0;i<IMAGE_BUTTON.length;i++){
					if(v == IMAGE_BUTTON[i]){
						((ImageButton)v).setImageBitmap(ApiBitmapByte.getBitmap(IMAGE_BUTTON_VIEW_DRAWABLE_ID[i]));
					}
				}
			}
			// Returning false leaves the event unconsumed, so the button's own handling still
			// produces the click.
			return false;
		}
	};


	/**
	 * 各ImageButtonの押下イベント
	 *
	 */
	static public View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The branch runs as a posted task after the current event has finished.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
				@Override
				public void run() {
					// An ID that matches no branch does nothing; the transfer branch also disables
					// the button first so a second tap cannot start it again.
					if(v.getId() == R.id.takeOverPlayData){
						/* <!--データ引継Btn処理 --> */
						v.setEnabled(false);
						ApiMediaMgr.startSoundEffect("se_01.ogg");
						// %s takes the account, e.g. account abc gives a URL ending
						// user_transfer.cgi?dlap_uid=abc, handed to ViewWebSite before mode 11 is
						// requested.
						ViewWebSite.setUri(String.format(userTransferUrl, ApiGameData.account));
						ApiPackageMgr.getMainView().setNextGameMode(11);
						// Each branch calls destroy last, after its next mode is set.
						destroy();
						/** データ引継Btn処理_end **/
					}else if(v.getId() == R.id.changePlayName){
						/* <!--プレイネーム変更Btn処理 --> */
						ApiTraceLog.LogD("changePlayName");
						ApiMediaMgr.startSoundEffect("se_01.ogg");
						MainView.setMenuMode(32);
						destroy();
						/** プレイネーム変更Btn処理_end **/
					}else if(v.getId() == R.id.mailSetting){
						/* <!--メール設定Btn処理 --> */
						ApiMediaMgr.startSoundEffect("se_01.ogg");
						MainView.setMenuMode(16);
						destroy();
						/** メール設定Btn処理_end **/
					}else if(v.getId() == R.id.buttonToMenuTop){
						/* <!--メニューTOPへBtn処理 --> */
						ApiTraceLog.LogD("buttonToMenuTop");
						ApiMediaMgr.startSoundEffect("se_02.ogg");
						MainView.setMenuMode(0);
						// Sets the same menu mode 0 and game mode 4 pair that the sign-up screen
						// uses after saving a name.
						ApiPackageMgr.getMainView().setNextGameMode(4);
						destroy();
						/** メニューTOPへBtn処理end **/
					}
				}
			});
		}
	};

}
