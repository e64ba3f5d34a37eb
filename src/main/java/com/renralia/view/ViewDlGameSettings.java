/*
 * Runs the in-game settings panel. On the first init it inflates layout slot 3 on the app's
 * handler and binds five image buttons (close, off, slow, normal, fast-forward), two vibration
 * toggles and a slider for the text-background alpha. The touch listener swaps each button's
 * pressed and plain bitmaps. The click handlers post work to the handler, set the shared play and
 * menu flags in ApiScriptGameData, ApiMenuData and ApiGameData, then call destroy to unbind and
 * release the views. All state is static, so init's posted runnable must run before any listener
 * or destroy touches the views.
 */
package com.renralia.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.R;

public class ViewDlGameSettings {
	
  private static final int TEXT_BACKGROUND_ALPHA_SLIDER;//バックグランド透過率設定スライダー
    private static final int TEXT_BACKGROUND_ALPHA_LABEL;//バックグランド透過率ラベル
    private static final int TEXT_BACKGROUND_ALPHA_IMAGEVIEW;//バックグランド透過率　サンプル背景
    static {
        TEXT_BACKGROUND_ALPHA_SLIDER = R.id.AlphaSlider;
        TEXT_BACKGROUND_ALPHA_LABEL = R.id.AlphaLabel;
        TEXT_BACKGROUND_ALPHA_IMAGEVIEW = R.id.AlphaSamplleView;
    }
	
	private static ImageButton buttonReturn = null;
	private static ImageButton buttonOff = null;
	private static ImageButton buttonSlow = null;
	private static ImageButton buttonNormal = null;
	private static ImageButton buttonFastForward = null;
	/**
	 * Order must match Button_Drawable_Id and Image_Button, since one index links a view id, its
	 * bitmap and its slot; index 0 is the close button.
	 */
	static final int[] Button_View_Id = {
		R.id.GameSettingimageButton7, R.id.GameSettingimageButton1,R.id.GameSettingimageButton2, R.id.GameSettingimageButton3, R.id.GameSettingimageButton4,
	}; 
	private static final int[] Button_Drawable_Id = {
		R.drawable.button_close, R.drawable.button_off, R.drawable.button_slow,  R.drawable.button_normal , R.drawable.button_fastforward 
	};
	/**
	 * Built from the five fields while they are still null, so the array gets copies of null; init
	 * fills the array slots, and the fields stay separate from them.
	 */
	static ImageButton[] Image_Button = {
		buttonReturn, buttonOff, buttonSlow, buttonNormal, buttonFastForward
	};
	static ImageButton VibeOn;
	static ImageButton VibeOFF;
	
    static TextView alphaLabel;//バックグランド透過率ラベル
    static ImageView alphaSampleImageView;//バックグランド透過率サンプル背景
    static SeekBar alphaSlider;//バックグランド透過率設定スライダー
	
	/**
	 * Finds the touched view's index to choose its drawable: ACTION_DOWN shows the bitmap passed
	 * through getOnButton, ACTION_UP restores the plain one.
	 */
	public static OnTouchListener buttonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				for(int i=0;i< Image_Button.length;i++){
					if(view == Image_Button[i]){
						ImageView imageView = (ImageView)view;
						imageView.setImageBitmap(ApiCreateWiget.getOnButton(
						ApiBitmapByte.getBitmap(Button_Drawable_Id[i])));
					}
				}
        	}else if(event.getAction() == MotionEvent.ACTION_UP){
        		for(int i=0;i< Image_Button.length;i++){
        			if(view == Image_Button[i]){
        				ImageView imageView = (ImageView)view;
        				imageView.setImageBitmap(ApiBitmapByte.getBitmap(Button_Drawable_Id[i]));
        			}
        		}
        	}
        	// Returning false leaves the event unconsumed, so the click listener still fires.
        	return false;
		}
	};	

	/**
	 * The branch is chosen by view identity against Image_Button; the final else handles index 4
	 * and also any other view given this listener.
	 */
	public static OnClickListener buttonOnClickListener = new OnClickListener(){
		@Override
		public void onClick(final View view) {
			
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				
				public void run(){

					//戻る
					if(view == Image_Button[0]){
						// Close resumes play and clears the menu flags, but leaves the skip flag
						// and message speed as they were.
						ApiMediaMgr.startSoundEffect("se_02.ogg");
						ApiScriptGameData.is_play_flag = true;
						ApiMenuData.menu_setting_flag = false;
						ApiMenuData.setting_flag = false;
						ApiMenuData.history_flag = false;
						destroy();
					}
					//ＯＦＦ
					else if(view == Image_Button[1]){
						ApiMediaMgr.startSoundEffect("se_01.ogg");
						ApiScriptGameData.is_play_flag = true;
						ApiMenuData.setting_flag = false;
						ApiMenuData.menu_setting_flag = false;
						ApiMenuData.history_flag = false;
						// Off turns off both auto skip and ThrowTextFlg.
						ApiScriptGameData.auto_skip_flag = false;
						ApiGameData.ThrowTextFlg = false;
						destroy();	
					}
					//遅い
					else if(view == Image_Button[2]){
						ApiMediaMgr.startSoundEffect("se_01.ogg"); 
						// Slow stores message speed 0 and normal stores 1; both turn ThrowTextFlg
						// on through flagSetup.
						flagSetup(0);
	        			destroy();
					}
					//普通
					else if(view == Image_Button[3]){
						ApiMediaMgr.startSoundEffect("se_01.ogg");
						flagSetup(1);		
			    		destroy();
					}
					//早送り
					else{
						ApiMediaMgr.startSoundEffect("se_01.ogg");
						ApiScriptGameData.is_play_flag = true;
						ApiMenuData.setting_flag = false;
						ApiMenuData.menu_setting_flag = false;
						ApiMenuData.history_flag = false;
						// Fast-forward is the only branch that sets auto_skip_flag to true.
						ApiScriptGameData.auto_skip_flag = true;
						ApiGameData.ThrowTextFlg = false;
						destroy();
					}
									
				}
			});
		}
	};
	
	public static OnClickListener buttonVibeOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){

				@Override
				public void run() {
					// The sound plays only when the value really changes from off to on; a repeat
					// tap stays silent but still saves and redraws.
					if(ApiGameData.op_vibration == 0)ApiMediaMgr.startSoundEffect("se_01.ogg");

					ApiGameData.op_vibration = 1;
					ApiPreferences.saveSettingPrefer();
					
					// The selected toggle gets the getOnButton bitmap and the other gets its plain
					// bitmap, matching what init shows for the same value.
					VibeOn.setImageBitmap(ApiCreateWiget.getOnButton(
					ApiBitmapByte.getBitmap(R.drawable.button_on)));
					VibeOFF.setImageBitmap(
					ApiBitmapByte.getBitmap(R.drawable.button_off));
					
				}	
			});
		}
	};
	
	public static OnClickListener buttonVibeOFFClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){

				@Override
				public void run() {
					// Mirror of the on-handler: sound only on a change from 1, then the value is
					// saved and the highlight moves to the off button.
					if(ApiGameData.op_vibration == 1)ApiMediaMgr.startSoundEffect("se_01.ogg");
					
					ApiGameData.op_vibration = 0;
					ApiPreferences.saveSettingPrefer();
					
					VibeOn.setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_on));
					VibeOFF.setImageBitmap(ApiCreateWiget.getOnButton(
					ApiBitmapByte.getBitmap(R.drawable.button_off)));
				}	
			});
		}
	};
	
	/**
	 * Shared by the slow and normal choices: resumes play, closes the menus, turns off auto skip,
	 * turns on ThrowTextFlg and records the chosen speed.
	 */
	public static void flagSetup(int op_msg_speed){
		
		ApiScriptGameData.is_play_flag = true;
		ApiMenuData.setting_flag = false;
		ApiMenuData.menu_setting_flag= false;
		ApiMenuData.history_flag = false;
		ApiScriptGameData.auto_skip_flag = false;
		ApiGameData.ThrowTextFlg = true;
		ApiGameData.op_msg_speed = op_msg_speed;
	}

	public static void init(final ApiGraphics graphics) {
		
		// initFlg keeps repeated init calls from inflating the panel again; only the first call
		// until the flag is cleared posts the setup.
		if(!ApiMenuData.initFlg){
			ApiMenuData.initFlg= true;
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					// The inflater for slot 3 must be set before any findViewById on
					// FrameLayoutMain[3], or the lookups have no views to find.
					AppKoiGame.setInflater(3);
					for(int i=0;i< Image_Button.length;i++){
						Image_Button[i] = (ImageButton)AppKoiGame.FrameLayoutMain[3].findViewById(Button_View_Id[i]);
						Image_Button[i].setOnTouchListener(buttonOnTouchListener);
						Image_Button[i].setOnClickListener(buttonOnClickListener);
					}
					
					VibeOn = (ImageButton)AppKoiGame.FrameLayoutMain[3].findViewById(R.id.GameSettingimageButton5);
					VibeOn.setOnClickListener(buttonVibeOnClickListener);
					VibeOFF = (ImageButton)AppKoiGame.FrameLayoutMain[3].findViewById(R.id.GameSettingimageButton6);
					VibeOFF.setOnClickListener(buttonVibeOFFClickListener);
					
					// Preferences are loaded before op_vibration and op_text_bg_alpha are read, so
					// the first images, label and slider show the stored values.
					ApiPreferences.loadSettingPrefer();
					
					if(ApiGameData.op_vibration == 1){
						VibeOn.setImageBitmap(ApiCreateWiget.getOnButton(
						ApiBitmapByte.getBitmap(R.drawable.button_on)));
						VibeOFF.setImageBitmap(
						ApiBitmapByte.getBitmap(R.drawable.button_off));
					}else{
						VibeOn.setImageBitmap(
						ApiBitmapByte.getBitmap(R.drawable.button_on));
						VibeOFF.setImageBitmap(ApiCreateWiget.getOnButton(
						ApiBitmapByte.getBitmap(R.drawable.button_off)));
					}

					//バックグランド透過率設定
						//バックグランド透過率ラベル設定
						alphaLabel = (TextView)AppKoiGame.FrameLayoutMain[3].findViewById(TEXT_BACKGROUND_ALPHA_LABEL);
						// The label shows alpha as a percentage truncated to an int; for example,
						// 128 / 2.55 = 50.19, which displays as 50%.
						alphaLabel.setText((int)(ApiGameData.op_text_bg_alpha / 2.55F) + "%");

						//バックグランド透過率サンプル背景色設定
						alphaSampleImageView = (ImageView)AppKoiGame.FrameLayoutMain[3].findViewById(TEXT_BACKGROUND_ALPHA_IMAGEVIEW);
						// The preview is black, with the stored alpha as its opacity.
						alphaSampleImageView.setBackgroundColor(Color.argb(ApiGameData.op_text_bg_alpha, 0, 0, 0));

						//バックグランド透過率設定スライダー設定
						alphaSlider = (SeekBar)AppKoiGame.FrameLayoutMain[3].findViewById(TEXT_BACKGROUND_ALPHA_SLIDER);
						// The slider runs from 0 to ApiCommonViewDialoga.m, and its progress is
						// used directly as the alpha value.
						alphaSlider.setMax(ApiCommonViewDialoga.m);
						// The progress is set before the listener is attached, so this initial
						// value triggers no callback and no save.
						alphaSlider.setProgress(ApiGameData.op_text_bg_alpha);
						alphaSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

							@Override
							public void onProgressChanged(SeekBar seekbar, int progress, boolean flag) {
								// While dragging, the alpha, preview and label update on every
								// change, but the value is not saved here.
								ApiGameData.op_text_bg_alpha = seekbar.getProgress();
								alphaSampleImageView.setBackgroundColor(Color.argb(ApiGameData.op_text_bg_alpha, 0, 0, 0));
								alphaLabel.setText((int)(ApiGameData.op_text_bg_alpha / 2.55F) + "%");
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekbar) {
								ApiGameData.op_text_bg_alpha = seekbar.getProgress();
								alphaSampleImageView.setBackgroundColor(Color.argb(ApiGameData.op_text_bg_alpha, 0, 0, 0));
								alphaLabel.setText((int)(ApiGameData.op_text_bg_alpha / 2.55F) + "%");
								// The value is saved when tracking starts and again when it stops,
								// so the value at release is what persists.
								ApiPreferences.saveSettingPrefer();
								
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekbar) {
								ApiGameData.op_text_bg_alpha = seekbar.getProgress();
								alphaSampleImageView.setBackgroundColor(Color.argb(ApiGameData.op_text_bg_alpha, 0, 0, 0));
								alphaLabel.setText((int)(ApiGameData.op_text_bg_alpha / 2.55F) + "%");
								ApiPreferences.saveSettingPrefer();
							}
							
						});
				
				}
				
			});
		 }
	}
	
	/**
	 * Expects init's runnable to have filled Image_Button, VibeOn, VibeOFF and the alpha views. It
	 * is called on the handler thread from the click handlers, and it unbinds listeners before
	 * clearing each view.
	 */
	public static void destroy () {

		for (int i = 0; i < Image_Button.length; i++) {

			Image_Button[i].setOnClickListener(null);
			Image_Button[i].setOnTouchListener(null);
			AppKoiGame.cleanupView(Image_Button[i]);
			Image_Button[i] = null;
		}
		AppKoiGame.cleanupView(VibeOn);
		VibeOn = null;
		AppKoiGame.cleanupView(VibeOFF);
		VibeOFF = null;

		AppKoiGame.cleanupView(alphaSlider);
		alphaSlider = null;
		AppKoiGame.cleanupView(alphaLabel);
		alphaLabel = null;
		AppKoiGame.cleanupView(alphaSampleImageView);
		alphaSampleImageView = null;
		
		// These fields were never the array's slots, so nulling them is separate from the loop
		// above.
		buttonReturn = null;
		buttonOff = null;
		buttonSlow = null;
		buttonNormal = null;
		buttonFastForward = null;
		
		alphaSlider = null;
		alphaLabel = null;
		alphaSampleImageView = null;

		// The inflater is removed only after every view from slot 3 has been cleaned up and
		// released.
		AppKoiGame.removeInflater(3);

		AppKoiGame.resetInitdata();
	}

	/**
	 * Nothing is painted with ApiGraphics; the panel consists of the inflated views.
	 */
	public static void draw(ApiGraphics graphics) {
		
	}
 
}
