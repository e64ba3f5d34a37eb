/*
 * Runs the player-name change dialog as up to three Android view screens, chosen by the static
 * stepChangePlayName: an input screen with two EditTexts, a confirmation screen showing the
 * pending names, and a result screen with a button back to the menu top. init builds the screen
 * for the current step, once per ApiMenuData.initFlg cycle, by posting the inflation to the app
 * handler. destroy tears down every inflated step layout and drops the static view references. The
 * click listeners also post their work to that handler, and a successful change writes
 * ApiGameData's name fields, saves them through ApiPreferences, sets the step to THIRD_STEP and
 * calls destroy.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ViewDlChangePlayName {
	private static  final int FIRST_STEP = 1;		// ディグローグ要素１段階目
	private static  final int SECOND_STEP = 2;		// ディグローグ要素２段階目
	private static  final int THIRD_STEP = 3;		// ディグローグ要素３段階目

	// １・２画面表示用
	private static  ImageButton buttonReturn;			// もどるボタン
	private static  ImageButton buttonChangePlayName;	// 変更ボタン

	// ３画面表示用
	private static  ImageButton buttonToMenuTop;		// TOPメニューに戻るボタン


    private static  TextView textViewFirstName;					// 入力文字テキスト（名）
    private static  TextView textViewLastName;					// 入力文字テキスト（姓）

    static EditText editTextFirstName;					// 入力文字テキスト（名）
    static EditText editTextLastName;					// 入力文字テキスト（姓）

	/**
	 * destroy never resets this, so it decides which layout the next init builds. The listeners
	 * move it to THIRD_STEP after a save and back to FIRST_STEP on leaving.
	 */
	static int stepChangePlayName = FIRST_STEP;	// ディグローグ要素段階指定
	
	/**
	 * These hold the last input with ASCII spaces stripped. The second step displays and commits
	 * these values instead of reading the EditTexts again.
	 */
	static String	temp_first_name;			// 一時名プレイヤーネーム保存用変数	
	static String	temp_last_name;				// 一時姓プレイヤーネーム保存用変数
	
	// ボタンのタッチ検知
	private static final ImageButton[] IMAGE_BUTTON = { buttonReturn, buttonChangePlayName,
			buttonToMenuTop };
	
	/**
	 * Gives press feedback: ACTION_DOWN shows the ApiCreateWiget.getOnButton version of the view's
	 * drawable, and ACTION_UP restores the plain bitmap. Views with any other id are left
	 * unchanged because responId stays 0.
	 */
	public static View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    for(int i = 0; i < IMAGE_BUTTON.length; i++){
					int responId = 0;
					// ボタンIDから、アセットのIDに変換
					switch(v.getId()){
						case R.id.button_back:
				    		responId = R.drawable.button_back;
				    		break;
						case R.id.buttonChangePlayName:
							responId = R.drawable.button_ok;
							break;
						case R.id.buttonToMenuTop:
				    		responId = R.drawable.button_top;
				    		break;
					}
					if(responId != 0){
						((ImageView) v).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(responId)));		
				    }
			    }
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				int responId = 0;
				// ボタンIDから、アセットのIDに変換
				switch(v.getId()){
					case R.id.button_back:
			    		responId = R.drawable.button_back;
			    		break;
					case R.id.buttonChangePlayName:
						responId = R.drawable.button_ok;
						break;
					case R.id.buttonToMenuTop:
			    		responId = R.drawable.button_top;
			    		break;
				}
				if(responId != 0){
					((ImageView) v).setImageBitmap(ApiBitmapByte.getBitmap(responId));		
			    }
			}
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires after ACTION_UP.
			return false;
		}
	};
	
    /**
     * Input screen. Back leaves without touching ApiGameData. Change saves only when both names
     * pass inputStringChecker; otherwise the name error is shown and the screen stays as it is.
     */
    public static View.OnClickListener firstOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
    		// The button handling runs later as a Runnable on AppKoiGame's handler, after this
    		// onClick has returned.
    		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
    			public void run() {
                    // 押されたボタンのIDを取得
                    int viewId = v.getId();
            		if(viewId == R.id.button_back) {
            			ApiTraceLog.LogD("buttonReturn");
		        		ApiMediaMgr.startSoundEffect("se_02.ogg");
            			MainView.setMenuMode(ApiCommonViewDialoga.c);
            			destroy();
            		}else if (viewId == R.id.buttonChangePlayName) {
            			ApiTraceLog.LogD("buttonChangePlayName");
            			
            			// Only U+0020 spaces are removed, so "山 田" becomes "山田". Other whitespace,
            			// such as a full-width space, stays and counts toward the length check.
            			temp_last_name	=	editTextLastName.getText().toString().replaceAll(" ", "");
            			temp_first_name	=	editTextFirstName.getText().toString().replaceAll(" ", "");

            			ApiTraceLog.LogD("temp_last_name = " + temp_last_name);
            			ApiTraceLog.LogD("temp_first_name = " + temp_first_name);
            			
            			// 入力文字のチェック
            			if (inputStringChecker(temp_last_name) && inputStringChecker(temp_first_name)){
            				
                			ApiMediaMgr.startSoundEffect("se_01.ogg");
            				// This is set before destroy so that when init next runs it builds the
            				// third-step result screen.
            				stepChangePlayName = THIRD_STEP;
            				
            				ApiGameData.last_name	=	temp_last_name;
            				ApiGameData.first_name	=	temp_first_name;
            				
            				ApiTraceLog.LogD("ApiGameData.last_name = " + ApiGameData.last_name);
            				ApiTraceLog.LogD("ApiGameData.first_name = " + ApiGameData.first_name);
            				
            				// Persists the ApiGameData fields assigned just above, so those
            				// assignments must come first.
            				ApiPreferences.savePlayName();
            				
            				destroy();
            			}else{
            				// On rejection nothing is saved and destroy is not called. The dialog
            				// offers only an OK button, which has no listener.
            				new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame()).setMessage(define.NAME_CHARACTER_ERROR)
            						.setPositiveButton(define.COMMON_OK, null).show();
            			}
            		}
	            }
			});
        }
    };

    /**
     * Confirmation screen handlers. Back returns the step to FIRST_STEP before destroy, so the
     * input screen is built next. Change commits temp_last_name and temp_first_name without
     * checking them again.
     */
    public static View.OnClickListener secondOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
    		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
    			public void run() {
                    // 押されたボタンのIDを取得
                    int viewId = v.getId();
            		if(viewId == R.id.button_back) {
            			ApiTraceLog.LogD("buttonReturn");
		        		ApiMediaMgr.startSoundEffect("se_02.ogg");
            			stepChangePlayName = FIRST_STEP;
            			destroy();
            		}else if (viewId == R.id.buttonChangePlayName) {
            			ApiTraceLog.LogD("buttonChangePlayName");
            			ApiMediaMgr.startSoundEffect("se_01.ogg");
        				ApiGameData.last_name	=	temp_last_name;
        				ApiGameData.first_name	=	temp_first_name;
        				
        				ApiTraceLog.LogD("ApiGameData.last_name = " + ApiGameData.last_name);
        				ApiTraceLog.LogD("ApiGameData.first_name = " + ApiGameData.first_name);
        				
        				ApiPreferences.savePlayName();

        				stepChangePlayName = THIRD_STEP;
        				destroy();
            		}
	            }
			});
        }
    };
    
	/**
	 * Accepts a name whose length is 1 to 5 inclusive: "" gives 0 and fails, "abcde" gives 5 and
	 * passes, "abcdef" gives 6 and fails. String.length counts UTF-16 units, so a character
	 * outside the BMP counts as 2.
	 */
	public static boolean inputStringChecker(String stringToCheck){
		boolean checkResult = true;
		
		int nameLength = stringToCheck.length();
		if (1 > nameLength || nameLength > 5){
			ApiTraceLog.LogD("文字の長さが不正です。");
			checkResult = false;
		}
		
		return checkResult;
	}	
    
    /**
     * Result screen handler. It resets the step to FIRST_STEP so the dialog opens at the input
     * screen next time, then passes 0 to setMenuMode and 4 to setNextGameMode before destroy.
     */
    public static View.OnClickListener thirdOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
    		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
    			public void run() {
           			ApiTraceLog.LogD("buttonToMenuTop");
           			ApiMediaMgr.startSoundEffect("se_01.ogg");
           			stepChangePlayName = FIRST_STEP;

       				MainView.setMenuMode(0);
               		ApiPackageMgr.getMainView().setNextGameMode(4);
           			destroy();
	            }
			});
        }
    };

    /**
     * Draws nothing, because every screen here is made of Android views built in init.
     */
    public static void draw(ApiGraphics g) {

    }
    
	public static void init(ApiGraphics g) {
		// initFlg makes init build the views only once. Further calls do nothing until the flag is
		// cleared again.
		if (!ApiMenuData.initFlg) {
			ApiMenuData.initFlg = true;
			

			// The names are loaded before the Runnable is posted, so ApiGameData holds the saved
			// names when the input fields are filled.
			ApiPreferences.loadPlayName();
			
			// Inflation runs later on the app handler, so the view fields are still unset when
			// init returns.
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					// These slot indexes come from ApiCommonViewDialoga and index
					// AppKoiGame.FrameLayoutMain. destroy uses the same three indexes.
					int thirdStepLayout = ApiCommonViewDialoga.k;
					int secondStepLayout = ApiCommonViewDialoga.j;
					int firstStepLayout = ApiCommonViewDialoga.g;
					switch(stepChangePlayName){
						case FIRST_STEP:
							
							AppKoiGame.setInflater(firstStepLayout);
							// 戻るボタン
							buttonReturn = (ImageButton) AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.button_back);
							buttonReturn.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_back));		
							buttonReturn.setOnClickListener(firstOnClickListener);					// ボタンリスナーを設定
							buttonReturn.setOnTouchListener(onTouchListener);
							
							editTextLastName = (EditText) AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.editTextLastName);
							editTextFirstName = (EditText) AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.editTextFirstName);
							
							// Prefills the inputs with the current names, so submitting without
							// edits saves the same names again.
							editTextFirstName.setText(ApiGameData.first_name);
							editTextLastName.setText(ApiGameData.last_name);
							
							buttonChangePlayName = (ImageButton) AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.buttonChangePlayName);
							buttonChangePlayName.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_ok));		
							buttonChangePlayName.setOnClickListener(firstOnClickListener);
							buttonChangePlayName.setOnTouchListener(onTouchListener);		
							break;
						case SECOND_STEP:
							
							AppKoiGame.setInflater(secondStepLayout);
							
							// 戻るボタン
							buttonReturn = (ImageButton) AppKoiGame.FrameLayoutMain[secondStepLayout].findViewById(R.id.button_back);
							buttonReturn.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_back));		
							buttonReturn.setOnClickListener(secondOnClickListener);					// ボタンリスナーを設定
							buttonReturn.setOnTouchListener(onTouchListener);
							
							textViewLastName = (TextView) AppKoiGame.FrameLayoutMain[secondStepLayout].findViewById(R.id.textViewLastName);
							// Shows the pending input rather than ApiGameData, since nothing has
							// been committed at this step.
							textViewLastName.setText(temp_last_name);

							textViewFirstName = (TextView) AppKoiGame.FrameLayoutMain[secondStepLayout].findViewById(R.id.textViewFirstName);
							textViewFirstName.setText(temp_first_name);
							
							buttonChangePlayName = (ImageButton) AppKoiGame.FrameLayoutMain[secondStepLayout].findViewById(R.id.buttonChangePlayName);
							buttonChangePlayName.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_ok));		
							buttonChangePlayName.setOnClickListener(secondOnClickListener);
							buttonChangePlayName.setOnTouchListener(onTouchListener);
							
							break;
						case THIRD_STEP:
							
							AppKoiGame.setInflater(thirdStepLayout);
							
							textViewLastName = (TextView) AppKoiGame.FrameLayoutMain[thirdStepLayout].findViewById(R.id.textViewLastName);
							// Shows ApiGameData because the save has already been made by the time
							// this step is built.
							textViewLastName.setText(ApiGameData.last_name);

							textViewFirstName = (TextView) AppKoiGame.FrameLayoutMain[thirdStepLayout].findViewById(R.id.textViewFirstName);
							textViewFirstName.setText(ApiGameData.first_name);

							buttonToMenuTop = (ImageButton) AppKoiGame.FrameLayoutMain[thirdStepLayout].findViewById(R.id.buttonToMenuTop);
							buttonToMenuTop.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_top));		
							buttonToMenuTop.setOnClickListener(thirdOnClickListener);
							buttonToMenuTop.setOnTouchListener(onTouchListener);			
							break;
					}

				}
			});
			

			System.gc();
		}
	}

    public static void destroy() {
    	// 画面破棄する。
    	int thirdStepLayout = ApiCommonViewDialoga.k;
		int secondStepLayout = ApiCommonViewDialoga.j;
		int firstStepLayout = ApiCommonViewDialoga.g;
    	// Does nothing unless init has run. Each of the three layout slots is cleaned only if it
    	// is non-null, since init inflates just one of them per build.
    	if (ApiMenuData.initFlg) {
    		
			if (AppKoiGame.FrameLayoutMain[thirdStepLayout] != null) {

				// Child views are cleaned through findViewById before removeInflater, while the
				// layout is still reachable from its slot.
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[thirdStepLayout].findViewById(R.id.textViewLastName));
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[thirdStepLayout].findViewById(R.id.textViewFirstName));
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[thirdStepLayout].findViewById(R.id.buttonToMenuTop));
				
				AppKoiGame.removeInflater(thirdStepLayout);
			}

			if (AppKoiGame.FrameLayoutMain[firstStepLayout] != null) {
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.button_back));
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.editTextLastName));
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.editTextFirstName));
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[firstStepLayout].findViewById(R.id.buttonChangePlayName));
				
				AppKoiGame.removeInflater(firstStepLayout);
			}
			if (AppKoiGame.FrameLayoutMain[secondStepLayout] != null) {
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[secondStepLayout].findViewById(R.id.textViewLastName));
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[secondStepLayout].findViewById(R.id.textViewFirstName));
				AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[secondStepLayout].findViewById(R.id.buttonChangePlayName));
				
				AppKoiGame.removeInflater(secondStepLayout);
			}
			for(int i = 0; i < IMAGE_BUTTON.length; i++){
				AppKoiGame.cleanupView(IMAGE_BUTTON[i]);
		    	IMAGE_BUTTON[i] = null;
			}
			
			// The static fields outlive the screen, so each one is cleaned and set to null to drop
			// its hold on the views. init looks them up again on the next build.
			AppKoiGame.cleanupView(buttonReturn);
			buttonReturn = null;

			AppKoiGame.cleanupView(buttonChangePlayName);
			buttonChangePlayName = null;

			AppKoiGame.cleanupView(buttonToMenuTop);
			buttonToMenuTop = null;

			AppKoiGame.cleanupView(textViewLastName);
			textViewLastName = null;

			AppKoiGame.cleanupView(textViewFirstName);
			textViewFirstName = null;

			AppKoiGame.cleanupView(editTextLastName);
			editTextLastName = null;

			AppKoiGame.cleanupView(editTextFirstName);
			editTextFirstName = null;

			// Called last, after every view reference has been released.
			AppKoiGame.resetInitdata();
			System.gc();
    	}
	}
    
}
