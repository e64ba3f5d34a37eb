/*
 * Builds and tears down the in-game menu overlay with four image buttons (close, log, settings,
 * end game) and turns their taps into flags in ApiMenuData and ApiScriptGameData. init inflates
 * layout slot 2 on the app handler and binds both listeners to each button; destroy cleans up
 * those views, nulls the button slots and removes the inflated slot. The touch listener swaps
 * bitmaps for press feedback, while the click listener posts the real work to the handler. The
 * end-game and save dialogs detach the button listeners while pending and use double_flag and
 * double_save_flag so a repeated tap acts only once.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlSaveLead;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

// ゲーム中、メニューのクラス
public class ViewDlGameMenu {

	/**
	 * Set when an end-game tap opens its dialog; while true, further end-game taps do nothing.
	 * init and both dialog answers clear it.
	 */
	static boolean double_flag = false;
	/**
	 * Set by the first Yes in saveConfirmDialog so later Yes taps skip the save; also set after
	 * ending the game and cleared by init.
	 */
	public static boolean double_save_flag;
	// 「×」ボタン
	private static ImageButton buttonReturn = null;
	// 「ログ」ボタン
	private static ImageButton buttonHistory = null;
	// 「設定」ボタン
	private static ImageButton buttonSetting = null;
	// 「ゲーム終了」ボタン
	private static ImageButton buttonGameEnd = null;

	// ボタン格納
	public static ImageButton[] Image_Button = { buttonReturn, buttonHistory,
			buttonSetting, buttonGameEnd };
	/**
	 * Parallel to Image_Button by index (0 close, 1 log, 2 settings, 3 end). Image_Button starts
	 * as four nulls because the button fields were null when it was built; init fills each slot by
	 * looking up Button_View_Id[i].
	 */
	private static final int[] Button_View_Id = { R.id.GameMenuimageButton5,
			R.id.GameMenuimageButton2, R.id.GameMenuimageButton3,
			R.id.GameMenuimageButton4 };
	/**
	 * Same indexing as Image_Button; slot i shows this bitmap normally and the getOnButton variant
	 * while pressed.
	 */
	private static final int[] Button_Drawable_Id = { R.drawable.button_close,
			R.drawable.button_log, R.drawable.button_setting,
			R.drawable.button_end_game };

	/**
	 * ボタン onTouch
	 */
	public static OnTouchListener buttonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The touched view is matched by identity against each slot, so a view not in
			// Image_Button keeps its image.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				for (int i = 0; i < Image_Button.length; i++) {
					if (v == Image_Button[i]) {
						((ImageView) v).setImageBitmap(ApiCreateWiget
								.getOnButton(ApiBitmapByte
										.getBitmap(Button_Drawable_Id[i])));
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for (int i = 0; i < Image_Button.length; i++) {
					if (v == Image_Button[i]) {
						((ImageView) v).setImageBitmap(ApiBitmapByte
								.getBitmap(Button_Drawable_Id[i]));
					}
				}
			}
			// Returning false leaves the event unconsumed, so the view still delivers the click to
			// buttonOnClickListener.
			return false;
		}
	};

	/**
	 * ボタン onClick
	 */
	public static OnClickListener buttonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// All button work runs later on the app handler; v is compared by identity with the
			// slots that init filled.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					// Close resumes play and clears the settings, menu-settings and history flags
					// before removing the menu.
					if (v == Image_Button[0]) {
						ApiMediaMgr.startSoundEffect("se_02.ogg");
						ApiTraceLog.LogD("=========2=======");
						ApiScriptGameData.is_play_flag = true;
						ApiMenuData.menu_setting_flag = false;
						ApiMenuData.setting_flag = false;
						ApiMenuData.history_flag = false;
						// 「×」ボタンの処理を行う
						ViewDlGameMenu.destroy();
					} else if (v == Image_Button[1]) {

						ApiMediaMgr.startSoundEffect("se_01.ogg");
						ApiTraceLog.LogD("=========2=======");
						// 「ログ」ボタンの処理を行う
						ApiMenuData.hist_vector_idx = ApiMenuData.hist_pager_count;
						ApiMenuData.setting_flag = false;
						ApiMenuData.menu_setting_flag = false;
						ViewDlGameMenu.destroy();
						// history_flag is raised only after destroy, so the menu teardown and
						// resetInitdata have already run when the log is requested.
						ApiMenuData.history_flag = true;
					} else if (v == Image_Button[2]) {

						ApiMediaMgr.startSoundEffect("se_01.ogg");
						ApiTraceLog.LogD("=========2=======");
						// 「設定」ボタンの処理を行う
						ApiMenuData.setting_flag = false;
						ApiMenuData.menu_setting_flag = true;
						ApiMenuData.history_flag = false;
						// Slot 1 is removed first when present, then the menu itself, leaving
						// menu_setting_flag to bring up settings.
						if (AppKoiGame.FrameLayoutMain[1] != null) {
							AppKoiGame.removeInflater(1);
						}
						ViewDlGameMenu.destroy();
					} else {
						// 「ゲーム終了」ボタンの処理を行う
						if (!double_flag) {
							// Guard against a second dialog: the flag stays set until Yes or No in
							// gameEndDialog clears it.
							double_flag = true;
							ApiMediaMgr.startSoundEffect("se_01.ogg");
							ApiTraceLog.LogD("=========2=======");
							gameEndDialog();
						}
					}
				}
			});
		}
	};

	/**
	 * 描画
	 */
	public static void draw(ApiGraphics g) {
	}

	/**
	 * メニュー初期化
	 */
	public static void init(ApiGraphics g) {

		// Builds only once per initFlg cycle; setting the flag at once stops repeated init calls
		// from posting another inflation.
		if (!ApiMenuData.initFlg) {
			ApiMenuData.initFlg = true;
			double_flag = false;
			double_save_flag = false;
			// 新しくウィンドウを描画
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					// Slot 2 must be inflated before the lookups, since each findViewById runs on
					// FrameLayoutMain[2].
					AppKoiGame.setInflater(2);
					for (int i = 0; i < Image_Button.length; i++) {
						// 各ボタンを取得してリスナーを設定
						Image_Button[i] = (ImageButton) AppKoiGame.FrameLayoutMain[2]
								.findViewById(Button_View_Id[i]);
						Image_Button[i]
								.setOnTouchListener(buttonOnTouchListener);
						Image_Button[i]
								.setOnClickListener(buttonOnClickListener);
					}
				}
			});
		}
	}

	/**
	 * 破棄する
	 */
	public static void destroy() {
		for (int i = 0; i < Image_Button.length; i++) {
			// Slots still null (menu never built, or resetGame cleared them) skip the per-view
			// cleanup.
			if (Image_Button[i] != null) {
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[2]
						.findViewById(Button_View_Id[i]));
			}
		}
		for (int i = 0; i < Image_Button.length; i++) {
			Image_Button[i] = null;
		}
		// Slot 2 is removed only if init has run.
		if (ApiMenuData.initFlg) {
			AppKoiGame.removeInflater(2);
		}
		buttonReturn = null;
		buttonHistory = null;
		buttonSetting = null;
		buttonGameEnd = null;
		AppKoiGame.resetInitdata();
	}

	/**
	 * ゲームを終了のダイアログ
	 */
	public static void gameEndDialog() {
		// Requires init to have filled every slot; detaching here means no tap reaches the menu
		// while the dialog is queued or open.
		for (int i = 0; i < Image_Button.length; i++) {
			Image_Button[i].setOnTouchListener(null);
			Image_Button[i].setOnClickListener(null);
		}
		// ゲーム終了
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApiPackageMgr.getAppKoiGame());
				builder.setMessage(define.GameEnd_MSG);
				builder.setPositiveButton(define.COMMON_YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Yes ends play: clears the game flag, stops BGM, releases the
								// game, removes the menu, sets menu mode 0 and next game mode 4.
								ApiScriptGameData.is_game_flag = false;
								ApiMenuData.setting_flag = false;
								ViewDlIndicator.setIndicator();
								ApiMediaMgr.stopSoundBgm();
								ViewGame.relGame();
								double_flag = false;
								ViewDlGameMenu.destroy();
								MainView.setMenuMode(0);
								ApiPackageMgr.getMainView().setNextGameMode(4);
								double_save_flag = true;
								System.gc();
							}
						});
				builder.setNegativeButton(define.COMMON_NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// No reopens the menu by clearing the guard and reattaching both
								// listeners to all four buttons.
								double_flag = false;
								for (int i = 0; i < Image_Button.length; i++) {
									Image_Button[i]
											.setOnTouchListener(buttonOnTouchListener);
									Image_Button[i]
											.setOnClickListener(buttonOnClickListener);
								}
							}
						});
				// Not cancelable, so back cannot dismiss it; one of the two handlers always runs
				// and either ends the game or restores the listeners.
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	}

	/**
	 * 確認のダイアログ
	 */
	public static void saveConfirmDialog() {
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApiPackageMgr.getAppKoiGame());
				builder.setMessage(define.GameConfirm_MSG);
				builder.setPositiveButton(define.COMMON_YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The first Yes marks a mid-scenario save, stores scenario status,
								// detaches the buttons and hands over to ApiDlSaveLead; later Yes
								// taps do nothing until init resets the flag.
								if (!double_save_flag) {
									double_save_flag = true;
									ApiGameData.scenario_mid_flag = true;
									ApiPreferences.saveScenarioStatus(false);
									for (int i = 0; i < Image_Button.length; i++) {
										Image_Button[i]
												.setOnTouchListener(null);
										Image_Button[i]
												.setOnClickListener(null);
									}
									double_flag = false;
									ApiDlSaveLead.getDlSaveLead();
								}
							}
						});
				builder.setNegativeButton(define.COMMON_NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// No clears the end-game guard and shows the cancel notice.
								double_flag = false;
								saveCancelDialog();
							}
						});
				// Cancelable: dismissing with back runs neither handler, so both flags keep their
				// values.
				builder.setCancelable(true);
				builder.create().show();
			}
		});
	}

	/**
	 * キャンセルのダイアログ
	 */
	public static void saveCancelDialog() {
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApiPackageMgr.getAppKoiGame());
				builder.setMessage(define.GameCancel_MSG);
				// The single Yes only dismisses; the dialog is purely informational.
				builder.setPositiveButton(define.COMMON_YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				builder.setCancelable(true);
				builder.create().show();
			}
		});
	}

	/**
	 * 次のゲームモードを4に設定して、メニューを破棄する。
	 */
	public static void resetGame() {
		// Same mode changes as the end-game Yes; nulling the slots first makes destroy skip the
		// per-button cleanup and only remove slot 2 and reset init data.
		MainView.setMenuMode(0);
		ApiPackageMgr.getMainView().setNextGameMode(4);
		for (int i = 0; i < Image_Button.length; i++) {
			Image_Button[i] = null;
		}
		ViewDlGameMenu.destroy();
	}
}
