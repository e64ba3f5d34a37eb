/*
 * Runs the return-button layer of the downloaded game in layout slot 1, plus debug controls when
 * the app is debuggable. init posts the inflation and button wiring to the app handler once per
 * ApiMenuData.initFlg cycle. The return button's click switches the menu mode to 2, clears play,
 * skip and stop flags and calls destroy, which drops the static references, removes slot 1 and
 * resets init data. The debug listeners toggle the debug-window bit and open a scenario-skip panel
 * in slot 8 whose buttons set ApiGameData.noStopFlag and close the panel.
 */
package com.renralia.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

/**
 * ダウンロード用ゲーム画面クラス
 *
 */
public class ViewDlGame {

	/** コントロールボタン */
    private static final String ATTENTION = "attention";
    
    /** リソース/ボタン（close）名 */
	private static final String BUTTON_CLOSE = "button_close";
	
	/** ゲームメニューボタン */
	public static ImageButton buttonReturn = null;
	
	/** デバッグボタン */
	public static Button debugButton = null;
	
	/**
	 * タッチボタンリスナー
	 */
	public static OnTouchListener buttonOnTouchListener = new OnTouchListener() {
		// The pressed variant from ApiCreateWiget.getOnButton shows on down and the plain
		// attention bitmap on up; returning false leaves the event to the view, so the click
		// listener still fires.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				((ImageView) v).setImageBitmap(ApiCreateWiget.getOnButton(
						ApiBitmapByte.getBitmap(
								ApiBitmapByte.getDrawableIdFromActivity(ATTENTION))));
			else if (event.getAction() == MotionEvent.ACTION_UP)
				((ImageView) v).setImageBitmap(
						ApiBitmapByte.getBitmap(
								ApiBitmapByte.getDrawableIdFromActivity(ATTENTION)));
			return false;
		}
	};
	
	/**
	 * ゲームメニューボタン押したときリスナー
	 */
	public static OnClickListener buttonGameMenuOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {			
				@Override
				public void run() {
					ApiMediaMgr.startSoundEffect("se_01.ogg");
					// Hidden first, while the field still refers to the button; destroy below sets
					// it to null.
					buttonReturn.setVisibility(View.GONE);
					MainView.setMenuMode(2);
					// Play, auto-skip and the stop flag are reset so none of them carries over
					// into the menu.
					ApiScriptGameData.is_play_flag = false;
					ApiMenuData.setting_flag = true;
					ApiScriptGameData.auto_skip_flag = false;
					ApiGameData.noStopFlag = 0;
					destroy();
				}
			});
		}
	};

	/**
	 * 初期化
	 * @param g 描画クラス
	 */
	public static void init(final ApiGraphics g) {
		// 画像の一括初期化
		if (!ApiMenuData.initFlg) {
			// Set before posting, so repeated init calls do not queue a second setup.
			ApiMenuData.initFlg = true;
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {			
				@Override
				public void run() {
					//インジケータの表示を解除
					ViewDlIndicator.removeIndicator();
					AppKoiGame.setInflater(1);
					
					//デバックモードのときのみ通過
					if (ApiTraceLog.isDebuggable()) {
						//デバッグボタンの取得、設定
						debugButton = (Button)AppKoiGame.FrameLayoutMain[
								1].findViewById(R.id.MainGamebutton1);
						// Debug buttons are looked up and wired only in debuggable builds;
						// otherwise debugButton keeps its previous value.
						debugButton.setOnClickListener(debugOnClickListener);
						
						((Button)AppKoiGame.FrameLayoutMain[
								1].findViewById(R.id.ShowDebugScenarioSkipButton
								)).setOnClickListener(showDebugScenarioSkipButtonOnClickListener);
					}
					
					//ゲームボタン
					buttonReturn = (ImageButton)AppKoiGame.FrameLayoutMain[
							1].findViewById(R.id.MainGameimageButton1);
					// Starts plain with both listeners attached, the same state setSelectOffButton
					// restores.
					buttonReturn.setImageBitmap(ApiBitmapByte.getBitmap(
							ApiBitmapByte.getDrawableIdFromActivity(ATTENTION)));
					buttonReturn.setOnTouchListener(buttonOnTouchListener);
					buttonReturn.setOnClickListener(buttonGameMenuOnClickListener);
				}
			});
		}
	}
	
	/**
	 * draw
	 * @param g 描画クラス
	 */
	public static void draw(ApiGraphics g) {
	}
	
	/**
	 * ボタン状態設定（ＯＦＦ）
	 */
	public void setSelectOffButton() {
		// Looks the button up again in slot 1 and restores the plain image and both listeners,
		// making it usable again after setSelectOnbutton.
		if (ViewDlGame.buttonReturn != null)
			ViewDlGame.buttonReturn = null;
		
		//ゲームボタン
		ViewDlGame.buttonReturn = (ImageButton)AppKoiGame.FrameLayoutMain[
				1].findViewById(R.id.MainGameimageButton1);
		ViewDlGame.buttonReturn.setImageBitmap(ApiBitmapByte.getBitmap(
				ApiBitmapByte.getDrawableIdFromActivity(ATTENTION)));
		ViewDlGame.buttonReturn.setOnTouchListener(buttonOnTouchListener);
		ViewDlGame.buttonReturn.setOnClickListener(buttonGameMenuOnClickListener);
	}

	/**
	 * ボタン状態設定（ＯＮ）
	 */
	public void setSelectOnbutton() {
		// Shows the pressed image and removes both listeners, so the button stays lit and ignores
		// taps until setSelectOffButton runs.
		if (ViewDlGame.buttonReturn != null)
			ViewDlGame.buttonReturn = null;

		//ゲームボタン
		ViewDlGame.buttonReturn = (ImageButton)AppKoiGame.FrameLayoutMain[
				1].findViewById(R.id.MainGameimageButton1);
		ViewDlGame.buttonReturn.setImageBitmap(ApiCreateWiget.getOnButton(
				ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(ATTENTION))));
		ViewDlGame.buttonReturn.setOnTouchListener(null);
		ViewDlGame.buttonReturn.setOnClickListener(null);
	}
	
	/**
	 * destroy
	 */
	public static void destroy() {
		// Slot 1 is removed only when present, so destroy can run again after the layout is gone.
		buttonReturn = null;
		debugButton = null;
		
		//メイン画面の削除
		if(AppKoiGame.FrameLayoutMain[1] != null)
			AppKoiGame.removeInflater(1);
		
		AppKoiGame.resetInitdata();
	}

	/**
	 * デバック用
	 */
	public static OnClickListener debugOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles ApiScriptGameData.GAME_DEBUGWND_BIT through ViewGame: a set bit is cleared
			// with se_02, a clear bit is set with se_03.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {			
				@Override
				public void run() {
					//デバッグ用処理
					if (ViewGame.isAboutGameStatus(
							ApiScriptGameData.GAME_DEBUGWND_BIT)) {
						ApiMediaMgr.startSoundEffect("se_02.ogg");
						
						ViewGame.resetGameStatus(
								ApiScriptGameData.GAME_DEBUGWND_BIT);
					} else {
						ApiMediaMgr.startSoundEffect("se_03.ogg");
						
						ViewGame.setGameStatus(
								ApiScriptGameData.GAME_DEBUGWND_BIT);
					}
				}
			});
		}
	};
	
	/**
	 * デバッグ　シナリオスキップ選択肢ボタン表示
	 */
	public static OnClickListener showDebugScenarioSkipButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {			
				@Override
				public void run() {
					//デバッグ用処理
					if(AppKoiGame.FrameLayoutMain[8] == null)
					{
						// The panel is inflated only when slot 8 is empty, so repeated taps
						// neither stack copies nor rewire it.
						AppKoiGame.setInflater(8);
						
						final ImageButton debugScenarioSkipReturnButton = (ImageButton)AppKoiGame.FrameLayoutMain[
						    	8].findViewById(R.id.debugScenarioSkipReturnButton);
						// Return closes the panel without touching noStopFlag; stop and no-stop
						// set it to 1 or 2 before closing.
						debugScenarioSkipReturnButton.setOnClickListener(DebugScenarioSkipButtonOnClickListener);			
						
						//バックボタンタッチ処理
						debugScenarioSkipReturnButton.setOnTouchListener(closeButtonOnTouchListener);
						
						((Button)AppKoiGame.FrameLayoutMain[
								8].findViewById(R.id.debugScenarioSkipStopButton
										))
								.setOnClickListener(debugScenarioSkipStopButtonOnClickListener);
						((Button)AppKoiGame.FrameLayoutMain[
								8].findViewById(R.id.debugScenarioSkipNoStopButton
										))
								.setOnClickListener(debugScenarioSkipNoStopButtonOnClickListener);
												
						// Opening the panel turns auto-skip off and resets noStopFlag to 0, so a
						// choice from an earlier opening does not carry over.
						ApiScriptGameData.auto_skip_flag = false;
						ApiGameData.noStopFlag = 0;
					}
				}
			});
		}
	};
	
	/**
	 * バックボタンタッチイベント
	 */
	public static OnTouchListener closeButtonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
				((ImageView) v).setImageBitmap(ApiCreateWiget.getOnButton(
						ApiBitmapByte.getBitmap(
								ApiBitmapByte.getDrawableIdFromActivity(BUTTON_CLOSE))));
			else if (event.getAction() == android.view.MotionEvent.ACTION_UP)
				((ImageView) v).setImageBitmap(
						ApiBitmapByte.getBitmap(
								ApiBitmapByte.getDrawableIdFromActivity(BUTTON_CLOSE)));
			// Same down/up image swap as buttonOnTouchListener but with the close bitmap; false
			// keeps the click reaching the return listener.
			return false;
		}
	};
	
	/**
	 * 戻るボタンの押下処理
	 */
	public static OnClickListener DebugScenarioSkipButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {			
				@Override
				public void run() {
					// The slot to close is read from ApiCommonViewDialoga.a, not the literal 8
					// used when inflating; nothing happens if that slot is empty.
					int layoutSlot = ApiCommonViewDialoga.a;
					if(AppKoiGame.FrameLayoutMain[
							layoutSlot] != null)
					{
						AppKoiGame.removeInflater(layoutSlot);
					}
				}
			});
		}
	};
	
	/**
	 * シナリオスキップ停止ボタンの押下処理
	 */
	public static OnClickListener debugScenarioSkipStopButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {			
				@Override
				public void run() {
					int layoutSlot = ApiCommonViewDialoga.a;
					//シナリオスキップ停止フラグ設定
					ApiGameData.noStopFlag = 1;
					
					// The flag is written before the slot check, so it holds even when no panel is
					// open.
					if(AppKoiGame.FrameLayoutMain[
							layoutSlot] != null)
					{
						AppKoiGame.removeInflater(layoutSlot);
					}
				}
			});
		}
	};
	
	/**
	 * シナリオスキップ非停止ボタンの押下処理
	 */
	public static OnClickListener debugScenarioSkipNoStopButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {			
				@Override
				public void run() {
					int layoutSlot = ApiCommonViewDialoga.a;
					//シナリオスキップ停止フラグ設定
					ApiGameData.noStopFlag = 2;
					
					// As in the stop handler, 2 is stored whether or not the slot is still
					// inflated.
					if(AppKoiGame.FrameLayoutMain[
							layoutSlot] != null)
					{
						AppKoiGame.removeInflater(layoutSlot);
					}
				}
			});
		}
	};
}
