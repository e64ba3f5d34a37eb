/*
 * Runs the play-name entry screen: init posts a task that inflates layout slot 15, finds the
 * family-name field, the given-name field and the OK button, and wires the listeners. On OK, both
 * inputs lose their spaces and each must be 1 to 5 characters long. Valid names are stored in
 * ApiGameData and saved through ApiPreferences before the screen switches menus and calls destroy.
 * Invalid names raise an alert and the screen stays. destroy nulls the static view fields after
 * cleaning them up.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlMenuSignUpName{
	private static EditText editTextFirstName;
	private static final int editTextFirstNameID = R.id.editTextFirstName;

	private static EditText editTextLastName;
	private static final int editTextLastNameID = R.id.editTextLastName;

	private static ImageButton buttonOk;
	private static final int buttonOkId = R.id.buttonChangePlayName;
	private static final int buttonOkDrawableId = R.drawable.button_ok;

	//name入力許可文字数

	private static final int MIN_INPUT_WORD = 1;
	/**
	 * Both bounds are inclusive in inputStringChecker: 1 to 5 characters pass, 0 or 6 fail.
	 */
	private static final int MAX_INPUT_WORD = 5;


	/**
	 * 終了処理
	 *
	 */
	static public void destroy() {
		//EditTextのcleanup
		AppKoiGame.cleanupView(editTextFirstName);
		// After the fields are nulled, the static class keeps no views, and init must run again
		// before the listeners can read the fields.
		editTextFirstName = null;
		AppKoiGame.cleanupView(editTextLastName);
		editTextLastName = null;

		//ImageButtonのcleanup
		AppKoiGame.cleanupView(buttonOk);
		buttonOk = null;

		//Inflaterのcleanup
		AppKoiGame.removeInflater(ApiCommonViewDialoga.i);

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
		if(!ApiMenuData.initFlg){
			ApiMenuData.initFlg=true;
			// The lookups happen later on the handler's thread, so init returns before the fields
			// are set.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					//Inflaterの生成
					AppKoiGame.setInflater(15);

					//姓入力欄のセットを始めとする初期化処理
					editTextLastName = (EditText)AppKoiGame.FrameLayoutMain[15].findViewById(editTextLastNameID);
					// Being focusable in touch mode lets a tap put the cursor in the field for
					// typing.
					editTextLastName.setFocusable(true);
					editTextLastName.setFocusableInTouchMode(true);
					//名入力欄のセットを始めとする初期化処理
					editTextFirstName = (EditText)AppKoiGame.FrameLayoutMain[15].findViewById(editTextFirstNameID);
					editTextFirstName.setFocusable(true);
					editTextFirstName.setFocusableInTouchMode(true);
					//決定ボタンのセットを始めとする初期化処理
					buttonOk = (ImageButton)AppKoiGame.FrameLayoutMain[15].findViewById(buttonOkId);
					// The plain OK image is set here because the touch listener swaps between this
					// bitmap and its pressed version.
					buttonOk.setImageBitmap(ApiBitmapByte.getBitmap(buttonOkDrawableId));
					buttonOk.setOnClickListener(onClickListener);
					buttonOk.setOnTouchListener(onTouchListener);
				}
			});
			// This gc call runs on the caller's thread right after posting, not after the posted
			// setup.
			System.gc();
		}
	}

	static public View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// replaceAll treats " " as a regex matching only the ASCII space, so tabs or
			// full-width spaces stay and count toward the length; e.g. " ab c" becomes "abc",
			// length 3.
			String lastName = editTextLastName.getText().toString().replaceAll(" ","");
			String firstName = editTextFirstName.getText().toString().replaceAll(" ","");

			//入力チェック
			ApiTraceLog.LogD("LastName:" + lastName);
			ApiTraceLog.LogD("FirstName:" + firstName);
			// If either part fails the check, nothing is saved and the screen stays with the name
			// error shown.
			if(inputStringChecker(lastName)&&inputStringChecker(firstName)){
				//正常入力
				//ゲーム内でプレイネーム変更
				ApiMediaMgr.startSoundEffect("se_01.ogg");
				ApiGameData.last_name = lastName;
				ApiGameData.first_name = firstName;
				ApiPreferences.savePlayName();

				// Sets the same menu mode 0 and game mode 4 pair as the settings screen's top-menu
				// button.
				MainView.setMenuMode(0);
				ApiPackageMgr.getMainView().setNextGameMode(4);
				destroy();
			}else{
				// The alert's OK has no handler, so closing it returns to the inputs as they were
				// typed.
				new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame()).setMessage(define.NAME_CHARACTER_ERROR)
						.setPositiveButton(define.COMMON_OK, null).show();
			}
		}

	};
	static public View.OnTouchListener onTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press and release swap the OK image between getOnButton's pressed version and the
			// plain drawable.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				((ImageView)v).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(buttonOkDrawableId)));
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				((ImageView)v).setImageBitmap(ApiBitmapByte.getBitmap(buttonOkDrawableId));
			}
			// Returning false lets the click listener still fire.
			return false;
		}
	};

	/**
	 * 名前入力規制判定
	 *
	 * @param inputString 入力文字列
	 * @return resultCheck
	 */
	public static boolean inputStringChecker(String inputString){
		boolean resultCheck = true;

		// length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
		// as 2 toward the limit of 5.
		int len = inputString.length();

		// Length 0 fails the minimum and length 6 fails the maximum, while lengths 1 through 5
		// leave resultCheck true.
		if(MIN_INPUT_WORD > len || len > MAX_INPUT_WORD){
            ApiTraceLog.LogD("文字の長さが不正です。");
			resultCheck = false;
		}

		return resultCheck;
	}
}
