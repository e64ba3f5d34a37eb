/*
 * Builds, drives and tears down the title menu screen: a row of five two-tap menu buttons, two
 * lead-link image buttons, an optional tutorial button with a guide image, and an information bar
 * whose explanation text scrolls in a loop. init runs once while ApiMenuData.initFlg is false,
 * checks the saved update date, and then either hands off to an update screen or calls
 * setViewObject, which inflates layout 0 on the UI thread and wires every listener. The listeners,
 * the animations and destroy all share the static view and bitmap fields filled by setViewObject.
 * Because of this, setViewObject must have run before any listener fires or destroy is called, and
 * destroy clears those fields again.
 */
package com.renralia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGetBitmapFromServer;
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

public class ViewDlTitle {
	
	/**
	 * Set to true when the news web view is opened, from setViewObject or the info button; destroy
	 * resets it to false.
	 */
	public static boolean endInitFlag = false;
	
	/**
	 * Information bar holding the explanation text; set by setViewObject, made visible again by
	 * the selectable-button listeners, and cleaned up and nulled by destroy.
	 */
	static LinearLayout infomationbar;
	private static final int infomationbarId = R.id.object_infobar;
	
	/**
	 * Null before setViewObject and after destroy, which is why the animation listeners and
	 * showExplanationText test it before use.
	 */
	static TextView viewExplanationText;
	private static final int viewExplanationTextId = R.id.text_explanation;
	/**
	 * Applied in dip units, so the pixel value returned by getTextSize scales with screen density.
	 */
	private static final float explanationFontSize = 16.0F;

	// タイトルのボタン
	private static SelectableButton buttonStory             = null;
	private static SelectableButton buttonCatalog           = null;
	private static SelectableButton buttonHelp              = null;
	private static SelectableButton buttonInfo              = null;
	private static SelectableButton buttonOption            = null;
	private static ImageButton buttonEachlink               = null;
	/**
	 * Two slots matched by index to Button_View_Id, so slot 0 is the eachlink_2 button and slot 1
	 * the eachlink_3 button; setViewObject fills them and destroy nulls them.
	 */
	private static ImageButton []Image_Button= { buttonEachlink, buttonEachlink };

	/**
	 * Also used by destroy to find and clean up the lead buttons, looping up to
	 * Image_Button.length, so both arrays must keep the same length.
	 */
	private static final int []Button_View_Id={
		R.id.button_top_eachlink_2,
		R.id.button_top_eachlink_3,
	};
	
	/** ボタン */
	private static final SelectableButton BUTTON_SELECTABLE[] = {
		/** ストーリーボタン */
		buttonStory,
		/** カタログボタン */
		buttonCatalog,
		/** ヘルプボタン */
		buttonHelp,
		/** インフォメーションボタン */
		buttonInfo,
		/** オプションボタン */
		buttonOption,
	};
	
	/** ボタンID */
	private static final int[] BUTTON_SELECTABLE_ID = {
		/** ストーリーボタンID */
		R.id.button_top_story,
		/**カタログボタン */
		R.id.button_top_catalog,
		/** ヘルプボタンID */
		R.id.button_top_help,
		/** インフォメーションボタンID */
		R.id.button_top_info,
		/** オプションボタンID */
		R.id.button_top_option,
	};
	
	/** 説明文 */
	private static final String[] STR_EXPRANATION = new String [] {
		/** ストーリーの説明文 */
		define.Dl_TITLE_STORY_BUTTON_EXPLANATION,
		/**カタログの説明文 */
		define.CATALOG_BUTTON_EXPLANATION,
		/** ヘルプの説明文 */
		define.HELP_BUTTON_EXPLANATION,
		/** インフォメーションの説明文 */
		define.INFO_BUTTON_EXPLANATION,
		/** オプションの説明文 */
		define.SETTING_BUTTON_EXPLANATION,
	};
	
	/** チュートリアル用ストーリーボタン */
	private static SelectableButton tutorialButtonStory = null;
	
	/** トップ下の感じタイトルガイドタイトル */
	private static ImageView topGuide1;
	
	/** ガイドボタン */
	static ImageView[] GUID_BUTTON = { topGuide1 };
	
	/**
	 * Index-matched with GUID_BUTTON.
	 */
	private static final int[] GUID_BUTTON_ID = {
		R.id.top_guide1,
	};
	/** ガイドボタン画像ID */
	static final int[] GUID_BUTTON_DRAWABLE_ID = {
		R.drawable.guide_a_top,
		R.drawable.guide_b_top,
	};
	
	// 各種ボタン
	private static SelectableButton Tutorial_Button[] = { tutorialButtonStory };
	
	/** チュートリアル各種ビューID */
	private static final int[] Tutorial_View_Id = {
		R.id.tuto_button_top_story,
	};
	
	/** チュートリアル各種画像ID */
	private static final int[] Tutorial_Drawable_Id = {
		R.drawable.button_top_story,
	};
	
	/**
	 * Gate that lets one press open only one dialog: ACTION_DOWN on a lead button clears it, and
	 * ACTION_UP sets it again.
	 */
	private  static boolean isdialogDisplay=true;
	
	/**
	 * Written by the isDispPopUpFlag method (same name) and cleared by the info button.
	 */
	public static boolean isDispPopUpFlag=false;
	
	/** 各種ボタンイベント */
	// 各種ボタンイベント（押す）：リンク等のボタン
    public static View.OnTouchListener buttonOnTouchListener =new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {

			// Only DOWN and UP change state; other actions such as MOVE fall through to the
			// return.
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				ApiTraceLog.LogV("AAAAAAA "+v.getId());
				
				  // Keys 2 and 3 of lead_img_url_map belong to the eachlink_2 and eachlink_3
				  // buttons, and the chosen URI is stored before webDialog shows the confirmation.
				  // changeSelectable receives an ImageButton that matches no selectable button by
				  // reference, so all five selectable buttons are reset to unselected.
				  if((  v.getId()==R.id.button_top_eachlink_2) &&
						  isdialogDisplay)  {
					  isdialogDisplay=false;
					
					  ApiMediaMgr.startSoundEffect("se_04.ogg");	
					  
					    AppKoiGame.setUri(ApiGameData.lead_img_url_map.get(2)); 
					  
					    ViewDlTitle.webDialog(v);
					    ViewDlTitle.changeSelectable(v);
				 }  
				  else  if((  v.getId()==R.id.button_top_eachlink_3) &&
						  isdialogDisplay)  {
					  
					  isdialogDisplay=false;
					
					  ApiMediaMgr.startSoundEffect("se_04.ogg");	
					  
					    AppKoiGame.setUri(ApiGameData.lead_img_url_map.get(3)); 
					  
					    ViewDlTitle.webDialog(v);
					    ViewDlTitle.changeSelectable(v);
				 }  
				break;
			// Re-arms the gate, so the next press can open a dialog again.
			case MotionEvent.ACTION_UP:
				isdialogDisplay=true;
				break;
			}
			
			for (int i = 0; i < Image_Button.length; i++) {
				
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs after this listener.
			return false;
		}
	};
	
	// 各種ボタンイベント（クリック）：リンク等のボタン
    public static View.OnClickListener buttonOnClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if ( ApiMenuData.initFlg && ! ApiMenuData.tips_opn_flag && !ApiMenuData.tips_mng_flag ) {
				// ＵＩスレッドで動かす
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

		}
		
	};
	
	// 各種ボタンイベント：チュートリアルボタン
	// 各種ボタンイベント（押す）
    public static View.OnTouchListener buttonTutoOnTouchListener =new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {

			// Swaps between the pressed and normal bitmap of the single tutorial button; before
			// init has run, touches change nothing.
			if ( ApiMenuData.initFlg ) {
				switch (e.getAction()) {
				// 画像の変更
				case MotionEvent.ACTION_DOWN:
					// ApiCreateWiget.getOnButton derives the pressed look from the normal resource
					// bitmap.
					Tutorial_Button[0].setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(Tutorial_Drawable_Id[0])));
					break;
				// 画像を戻す
				case MotionEvent.ACTION_UP:
					Tutorial_Button[0].setImageBitmap(ApiBitmapByte.getBitmap(Tutorial_Drawable_Id[0]));
					break;
				}
			}
			return false;
		}
	};

	// 各種ボタンイベント（クリック）：チュートリアルボタン
    public static View.OnClickListener buttonTutoOnClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Posts through the game's handler so the mode change and destroy run on the handler's
			// thread.
			if ( ApiMenuData.initFlg ) {
				// ＵＩスレッドで動かす
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {

						// ボタン効果音
						ApiMediaMgr.startSoundEffect("se_04.ogg");

						// チュートリアル開始
						MainView.setMenuMode(ApiCommonViewDialoga.n);

						// Viewを解放
						ViewDlTitle.destroy();
					}
				});
			}
		}
	};
	
	/*================================================*/
	/*  関数定義                                      */
	/*================================================*/
	/**
	 * 選択以外のボタンを非選択状態にする。
	 *
	 * @param targetButton 選択されたボタン
	 */
	public static void changeSelectable(View targetButton) {
		// Compares by reference, so only the exact view passed in keeps its state; every other
		// button is set unselected and shown with its normal bitmap.
		for (int i = 0; i < BUTTON_SELECTABLE.length; i++){

			if (targetButton != BUTTON_SELECTABLE[i]) {
				BUTTON_SELECTABLE[i].setIsSelected(false);
				BUTTON_SELECTABLE[i].setImageBitmap(BUTTON_SELECTABLE[i].getNormalBmp());
			}
		}
	}
	
	// 各種ボタンイベント（クリック）：ストーリーカテゴリボタン
    public static View.OnClickListener buttonSelectableOnClickListener =new View.OnClickListener() {

		@Override
		public void onClick(final View selectedButton) {
			// antiRollOpenFlag blocks all menu taps once the info button has opened the news view,
			// until destroy clears it.
			if ( ApiMenuData.initFlg && ApiMenuData.antiRollOpenFlag==false ) {
				
				// ＵＩスレッドで動かす
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Stopping the running animation and hiding the text first means the
						// restarted scroll below always begins from the start of the new text.
						if (infomationbar.getVisibility() == View.GONE) {
							infomationbar.setVisibility(View.VISIBLE);
						}
						
						// アニメーション停止
						viewExplanationText.clearAnimation();
						viewExplanationText.setVisibility(View.GONE);
						
						// Two-tap scheme: the first tap on a button selects it and shows its
						// explanation (else branch), and a second tap on the already selected
						// button runs its action here.
						if (((SelectableButton)selectedButton).getIsSelected() == true) {

							ApiMediaMgr.startSoundEffect("se_01.ogg");
							// Story and catalog form one if/else chain and help, info and option a
							// second one; the ids are distinct, so at most one action runs per
							// tap.
							if (selectedButton.getId() == R.id.button_top_story) {
								ApiTraceLog.LogD("ストーリーを読むボタン！");
								ApiGameData.genre_id=1;
								MainView.setMenuMode(29);
								ViewDlMenuStoryChoice.initCategorySelect();
								ViewDlIndicator.setIndicator();
								ViewDlTitle.destroy();
							} else if (selectedButton.getId() == R.id.button_top_catalog) {
								ApiTraceLog.LogD("恋ゲームカタログボタン！");
								AppKoiGame.setUri("http://catalog.example/index/?from=tohik");
								ViewDlTitle.webDialog(selectedButton);
							}
							// Help and option switch the menu mode and destroy the screen, like
							// story; only the catalog and info actions keep the title views alive.
							if (selectedButton.getId() == R.id.button_top_help) {
								ApiTraceLog.LogD("buttonHelp!");
								MainView.setMenuMode(36);
								ViewDlTitle.destroy();
							} else if (selectedButton.getId() == R.id.button_top_info) {
								// Info stays on this screen: it opens the news web view, sets the
								// block flag checked at the top of this listener, and deselects
								// itself and clears the text, so the next tap on it selects it
								// again.
								ApiMenuData.antiRollOpenFlag = true;
								ApiTraceLog.LogD("buttonInfo!");
								ViewDlTitle.endInitFlag = true;
							    ViewDlInternalWebView.setInternalWebViewURL(String.format(ApiDlConnectData.url_news,ApiGameData.displayUrl,ApiGameData.account));
								ApiGameData.showedUpdateInfo = false;
								
								isDispPopUpFlag=false;
								
								((SelectableButton) selectedButton).setIsSelected(false);
								((SelectableButton) selectedButton).setImageBitmap(((SelectableButton) selectedButton).getNormalBmp());
								viewExplanationText.setText("");
							} else if (selectedButton.getId() == R.id.button_top_option) {
								MainView.setMenuMode(14);
								ViewDlTitle.destroy();
							}
						} else {
							// Selecting also deselects every other button through
							// changeSelectable, then sizes the explanation text view for the new
							// text.
							ApiMediaMgr.startSoundEffect("se_04.ogg");
							
							((SelectableButton) selectedButton).setIsSelected(true);
							
							((SelectableButton) selectedButton).setImageBitmap(((SelectableButton) selectedButton).getSelectedBmp());
							
							ViewDlTitle.changeSelectable(selectedButton); 
							ViewDlTitle.setExplanationText(selectedButton);
						}
						
						// Queued as a separate runnable so it runs after this one finishes. If an
						// action above called destroy, viewExplanationText is null by then and
						// showExplanationText does nothing.
						ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
							@Override
							public void run() {
								
								// アニメーション開始
								ViewDlTitle.showExplanationText();
							}
						});
					}
				});
			}
		}
	};
	
	// 各種ボタンイベント（クリック）：チュートリアル用ストーリーカテゴリボタン
    public static View.OnClickListener tutoButtonSelectableOnClickListener =new View.OnClickListener() {

		@Override
		public void onClick(final View selectedButton) {

			// Unlike the normal listener, the block flag is checked before posting and initFlg is
			// checked inside the posted runnable.
			if ( ApiMenuData.antiRollOpenFlag == false ) {
				// ＵＩスレッドで動かす
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {

						if ( ApiMenuData.initFlg ) {
							if (infomationbar.getVisibility() == View.GONE) {
								infomationbar.setVisibility(View.VISIBLE);
							}
							
							// アニメーション停止
							viewExplanationText.clearAnimation();
							viewExplanationText.setVisibility(View.GONE);
							
							// Same two-tap scheme as the normal buttons; the only action is for
							// the tutorial story button.
							if (((SelectableButton)selectedButton).getIsSelected() == true) {

								ApiMediaMgr.startSoundEffect("se_01.ogg");
								
								if (selectedButton.getId() == R.id.tuto_button_top_story) {
									ViewDlIndicator.setIndicator();
									MainView.setMenuMode(29);
									ViewDlTitle.destroy();
								}
								
							} else {
								ApiMediaMgr.startSoundEffect("se_04.ogg");
								
								((SelectableButton) selectedButton).setIsSelected(true);
								
								((SelectableButton) selectedButton).setImageBitmap(((SelectableButton) selectedButton).getSelectedBmp());
								
								// The second guide image replaces the first once the tutorial
								// button is selected.
								GUID_BUTTON[0].setImageBitmap(ApiBitmapByte.getBitmap(GUID_BUTTON_DRAWABLE_ID[1]));
								
								ViewDlTitle.setExplanationText(selectedButton);
							}
							
							// Restarts the explanation animation after this runnable, as in the
							// normal listener.
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
								@Override
								public void run() {
									
									// アニメーション開始
									ViewDlTitle.showExplanationText();
								}
							});
						}
					}
				});
			}
		}
	};
	
	/**
	 * Together these two animations form a loop: the alpha animation holds the text still, its end
	 * starts the translate, and the translate's end starts the alpha again. Both are rebuilt on
	 * every showExplanationText call and nulled by destroy.
	 */
	private static AlphaAnimation exTextAlphaAnime;
	private static TranslateAnimation exTextTranslateAnime;
	/**
	 * Only this bitmap is recycled in destroy; with two lead images it refers to whichever was
	 * loaded last.
	 */
	private static Bitmap bmp_lead_link;
	private static Bitmap buttonNormalBmp;
	private static Bitmap tutorialNormalBmp;
	
	// 説明文の表示待ち終了後にスクロールを開始するためのリスナー
	public static Animation.AnimationListener exTextAlphaAnimeListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
			// 特に何もしてない
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
			// 特に何もしてない
		}
		
		// Hold finished, so start scrolling the text.
		@Override
		public void onAnimationEnd(Animation animation) {
			
			// Guards the case where destroy has already nulled the view.
			if (viewExplanationText != null) {
				viewExplanationText.startAnimation(exTextTranslateAnime);
			}
		}
	};
	
	// 説明文をアニメーションさせるためのリスナー
	public static Animation.AnimationListener explanationTextListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
			// 特に何もしてない
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
			// 特に何もしてない
		}
		
		// Scroll finished, so go back to the hold animation, which repeats the cycle until destroy
		// removes both listeners.
		@Override
		public void onAnimationEnd(Animation animation) {
			
			if (viewExplanationText != null) {
				viewExplanationText.startAnimation(exTextAlphaAnime);
			}
		}
	};
	
	// 一回だけ呼ばれるもの
	// タイトルで共通して使うものはここで読み込む
	public static void init(ApiGraphics g) {
		
		// The flag makes repeat calls do nothing until it is cleared outside this class.
		if ( ApiMenuData.initFlg == false ) {
			
	    	ApiMenuData.initFlg    = true;
	    	
	    	//メモリ確保の始まり
	    	System.gc();
	    	
			// チュートリアルフラグの読み込み
			ApiPreferences.loadTutorialFlg();			
	    	// タップ周期の読み込み
	    	ApiPreferences.loadTapFlag();
			
			// ここでステータスをチェック
			ApiDlGetStatus.getStatus();
			
			// When the download list was just updated, saving the date first means the loaded date
			// below equals updateDate, which skips the update-screen branch.
			if ( ApiGameData.downloadListUpdateFlag) {
				ApiPreferences.saveUpdateDate(ApiGameData.updateDate);
				ApiGameData.downloadListUpdateFlag = false;
			}
			
			// 保存済みのアップデート日時を読み込む
			int savedDate = ApiPreferences.loadUpdateDate();
			// Update screen only when a date was saved earlier (-1 means none) and the server date
			// is newer. Example: saved 5, server 7 shows the update screen; saved -1, server 7
			// falls to the branch below, which saves 7 and builds the title views.
			if (savedDate < ApiGameData.updateDate && savedDate > -1) {
				// 更新の表示
				ApiGameData.updateInformationFlag = 1;
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
					@Override
					public void run() {
						MainView.setMenuMode(11);
						ApiPackageMgr.getMainView().setNextGameMode(13);
						ApiMenuData.is_menu_flag = true;
						ApiGameData.downloadListUpdateFlag = true;
						if ( ViewDlInternalWebView.internalWebView != null ) {
							ViewDlInternalWebView.destroy();
						}
						ViewDlTitle.destroy();
					}
				});
			} else if (ApiGameData.updateDate > -1) {
				// If updateDate is -1, neither branch runs and no title views are built.
				ApiPreferences.saveUpdateDate(ApiGameData.updateDate);
				setViewObject();
			}
		}
	}
	
	public static void draw(ApiGraphics g) {
	}
	
	/** 
	 * 前メニュー処理終了
	 */
	public static void destroy() {
	    
		// Does nothing unless init has run and the main frame layout exists. It also expects
		// setViewObject to have filled BUTTON_SELECTABLE, because each entry is dereferenced
		// before it is nulled.
		if (ApiMenuData.initFlg && AppKoiGame.FrameLayoutMain[0] != null) {
			
			//リードボタン削除
			for (int i = 0; i < Image_Button.length; i++) {
				// Views are looked up again by id in the inflated layout instead of through the
				// array fields, so cleanup works even for slots that were never assigned.
				AppKoiGame.cleanupView( AppKoiGame.FrameLayoutMain[0].findViewById( Button_View_Id[i] ) );
			}
			for (int i = 0; i < Image_Button.length; i++) {
				Image_Button[i] = null;
			}
			
			for (int i = 0; i < GUID_BUTTON_ID.length; i++) {
				AppKoiGame.cleanupView( AppKoiGame.FrameLayoutMain[0].findViewById( GUID_BUTTON_ID[i] ) );
			}
			// ガイドボタンの開放
			for (int i = 0; i < GUID_BUTTON.length; i++) {
				GUID_BUTTON[i] = null;
			}
			
			for (int i = 0; i < Tutorial_Button.length; i++) {
				AppKoiGame.cleanupView( AppKoiGame.FrameLayoutMain[0].findViewById( Tutorial_View_Id[i] ) );
			}
			// チュートリアル各ボタンの開放
			for (int i = 0; i < Tutorial_Button.length; i++) {
				Tutorial_Button[i] = null;
			}
			
			// ストーリーボタンの開放
			for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
				// The normal and selected bitmaps are only detached here, not recycled.
				AppKoiGame.cleanupView( AppKoiGame.FrameLayoutMain[0].findViewById( BUTTON_SELECTABLE_ID[i] ) );
				BUTTON_SELECTABLE[i].setNormalBmp(null);
				BUTTON_SELECTABLE[i].setSelectedBmp(null);
			}
			// Listeners are removed in a second pass, after every view has been cleaned up.
			for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
				BUTTON_SELECTABLE[i].setOnClickListener(null);
				BUTTON_SELECTABLE[i] = null;
			}
			
		    // The two button bitmaps below are only dropped, without recycle.
		    if (bmp_lead_link != null) {
				bmp_lead_link.recycle();
				bmp_lead_link = null; 
		    }
			
		    if (buttonNormalBmp != null) {
				buttonNormalBmp = null; 
		    }
			
		    if (tutorialNormalBmp != null) {
				tutorialNormalBmp = null; 
		    }
			
			if (exTextTranslateAnime != null) {
				exTextTranslateAnime.setAnimationListener(null);
				exTextTranslateAnime = null;
			}
			
			if (exTextAlphaAnime != null) {
				exTextAlphaAnime.setAnimationListener(null);
				exTextAlphaAnime = null;
			}
			
			// Clears the news and block flags, so a later rebuilt title screen accepts taps again.
			endInitFlag = false;
			
			// リクエスト制限解除
			ApiMenuData.antiRollOpenFlag = false;
			
			// レイアウトの解放
			AppKoiGame.cleanupView(infomationbar); infomationbar = null;
			AppKoiGame.cleanupView(viewExplanationText); viewExplanationText = null;
			// Removing the inflated layout and resetting the shared init data come after all view
			// fields are released.
			AppKoiGame.removeInflater(0);
			// データの初期化
			AppKoiGame.resetInitdata();
			//メモリ擦過回収
			System.gc();
		}
	}

	// チュートリアルフラグの確認
	private static void checkTutorialFlg() {
		// Only the value 1 selects the tutorial setup; any other value wires the normal buttons.
		// In tutorial mode the selectable buttons get no click listener, and the lead buttons keep
		// only the touch listener set in setViewObject.
		if (ApiGameData.tutorialFlg == 1) {
			// チュートリアルのボタンを設定
			setTutorialbutton();
		} else {
			// 通常のボタンを設定
			setDefaultButton();
		}
	}
	
	/**
	 * Leaves the image in place but makes the button ignore taps.
	 */
	private static void clearImageButtonListner(int i){
		Image_Button[i].setOnClickListener( null );
		Image_Button[i].setOnTouchListener( null );
	}
	
	// 通常のボタンをセット
	private static void setDefaultButton() {
		// 各ボタンリスナーセット
		for (int i = 0; i < Image_Button.length; i++) {
			// Both listeners are attached first and then removed again when the matching lead
			// image path (key 2 or 3) is empty. The net result is that a lead button responds only
			// when it has a non-empty path.
			Image_Button[i].setOnClickListener(buttonOnClickListener);
			Image_Button[i].setOnTouchListener(buttonOnTouchListener);
			
			if ( ( Image_Button[i].getId() == R.id.button_top_eachlink_2 ) && ApiGameData.lead_img_path_map.get(2).length() != 0) {
	    		try {
					if (ApiGameData.lead_img_path_map.get(2).length() == 0) {
						clearImageButtonListner(i);
					} 
	    		} catch (Exception e) {
					clearImageButtonListner(i);
				}
			} else if ( ( Image_Button[i].getId() == R.id.button_top_eachlink_3 ) && ApiGameData.lead_img_path_map.get(3).length() != 0) {
	    		try {
					if (ApiGameData.lead_img_path_map.get(3).length() == 0) {
						clearImageButtonListner(i);
					} 
	    		} catch (Exception e) {
					clearImageButtonListner(i);
				}
			}
			
			if ( ( Image_Button[i].getId() == R.id.button_top_eachlink_2 ) && ApiGameData.lead_img_path_map.get(2).length() == 0) {
				clearImageButtonListner(i);
			} else if ( ( Image_Button[i].getId() == R.id.button_top_eachlink_3 ) && ApiGameData.lead_img_path_map.get(3).length() == 0) {
				clearImageButtonListner(i);
			}
		}
		// テキストリスナーセット
		for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
			// Every selectable button shares one listener, which tells them apart by view id.
			BUTTON_SELECTABLE[i].setOnClickListener(buttonSelectableOnClickListener);
		}
	}
	
	// 選択された場所の表示部分
	public static void setExplanationText(View pressedButton) {
		
		// Width is estimated as text size times character count times 1.2. Example: 32 px text
		// with 10 characters gives 384 px, so one line can hold the whole string for the scroll.
		viewExplanationText.setText( ((SelectableButton)pressedButton).getExplanationText() );
		
		float viewWidth = (float) (viewExplanationText.getTextSize() * viewExplanationText.getText().length() * 1.2);
		
		viewExplanationText.setLayoutParams(new LinearLayout.LayoutParams((int)((viewWidth)), viewExplanationText.getHeight()));
	}
	
	// チュートリアルのボタンをセット
	public static void setTutorialbutton() {
		
		// The guide image starts with the first drawable; the tutorial click listener switches it
		// to the second one.
		GUID_BUTTON[0] = (ImageView) AppKoiGame.FrameLayoutMain[0].findViewById(GUID_BUTTON_ID[0]);
		GUID_BUTTON[0].setImageBitmap(ApiBitmapByte.getBitmap(GUID_BUTTON_DRAWABLE_ID[0]));
		GUID_BUTTON[0].setVisibility(View.VISIBLE);
		
		// INVISIBLE hides the normal story button but keeps its space in the layout, where the
		// tutorial button is shown instead.
		BUTTON_SELECTABLE[0].setVisibility(View.INVISIBLE);
		
		// ボタンのリスナーセット
		Tutorial_Button[0] = (SelectableButton) AppKoiGame.FrameLayoutMain[0].findViewById(Tutorial_View_Id[0]);
		// The selected bitmap is derived from the normal one by getExternalButton, as for the
		// normal buttons.
		Tutorial_Button[0].setExplanationText(define.Dl_TITLE_STORY_BUTTON_EXPLANATION);
		// tutorialNormalBmp is the layout's cached resource bitmap, shared by the next inflation.
		tutorialNormalBmp = ((BitmapDrawable)Tutorial_Button[0].getDrawable()).getBitmap();
		Tutorial_Button[0].setNormalBmp(tutorialNormalBmp);
		Tutorial_Button[0].setSelectedBmp(ApiCreateWiget.getExternalButton(Tutorial_Button[0].getNormalBmp()));
		Tutorial_Button[0].setOnClickListener(tutoButtonSelectableOnClickListener);
		Tutorial_Button[0].setVisibility(View.VISIBLE);
	}

	/**
	 * All view work runs in a posted runnable because it touches views; the gc call after the post
	 * runs right away on the calling thread and does not wait for it.
	 */
	public static void setViewObject() {
		// ＵＩスレッドで動かす
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				// ゲームモードの設定
				MainView.setMenuMode(0);
				// レイアウト作成
				AppKoiGame.setInflater(0);

				// For each lead button, a non-empty path loads the bitmap and enables touches. A
				// NullPointerException while loading or setting it blanks the button and removes
				// its listeners. An empty path keeps the layout image and the touch listener,
				// which setDefaultButton later removes.
				for (int i = 0; i < Image_Button.length; i++) {
					
					Image_Button[i] = (ImageButton) AppKoiGame.FrameLayoutMain[0].findViewById(Button_View_Id[i]);
					if ( ( Image_Button[i].getId() == R.id.button_top_eachlink_2 ) && ApiGameData.lead_img_path_map.get(2).length() != 0) {
			    		try {
							bmp_lead_link = ApiGetBitmapFromServer.getBitmapFromFullPath(ApiGameData.lead_img_path_map.get(2));
							Image_Button[i].setImageBitmap(bmp_lead_link);
							Image_Button[i].setOnTouchListener(buttonOnTouchListener);
			    		} catch (NullPointerException e) {
			    			Image_Button[i].setImageBitmap(null);
					    	Image_Button[i].setOnTouchListener(null);
					    	Image_Button[i].setOnClickListener(null);
						}
					} else if ( ( Image_Button[i].getId() == R.id.button_top_eachlink_3 ) && ApiGameData.lead_img_path_map.get(3).length() != 0) {
			    		try {
							bmp_lead_link = ApiGetBitmapFromServer.getBitmapFromFullPath(ApiGameData.lead_img_path_map.get(3));
							Image_Button[i].setImageBitmap(bmp_lead_link);
							Image_Button[i].setOnTouchListener(buttonOnTouchListener);
			    		} catch (NullPointerException e) {
			    			Image_Button[i].setImageBitmap(null);
							Image_Button[i].setOnTouchListener(null);
				    		Image_Button[i].setOnClickListener(null);
						}
					} else {
						Image_Button[i].setOnTouchListener(buttonOnTouchListener);
					    //メモリ擦過回収
					    System.gc();
					}
				}

				// 各ボタンの変数に設定
				
				for (int i = 0; i < BUTTON_SELECTABLE.length; i++) {
					
					ApiTraceLog.LogV("get lead ID : " + BUTTON_SELECTABLE_ID[i]);
					
					// BUTTON_SELECTABLE, BUTTON_SELECTABLE_ID and STR_EXPRANATION are matched by
					// index, so position i in each describes the same button.
					BUTTON_SELECTABLE[i] = (SelectableButton) AppKoiGame.FrameLayoutMain[0].findViewById(BUTTON_SELECTABLE_ID[i]);
					BUTTON_SELECTABLE[i].setExplanationText(STR_EXPRANATION[i]);
					// The drawable's bitmap is the layout's cached resource, shared by the next
					// inflation, so destroy must not recycle it.
					buttonNormalBmp = ((BitmapDrawable)BUTTON_SELECTABLE[i].getDrawable()).getBitmap();
					BUTTON_SELECTABLE[i].setNormalBmp(buttonNormalBmp);
					BUTTON_SELECTABLE[i].setSelectedBmp(ApiCreateWiget.getExternalButton(BUTTON_SELECTABLE[i].getNormalBmp()));
				}
				
				// checkTutorialFlg must run after both loops, because setDefaultButton and
				// setTutorialbutton dereference the array entries filled above.
				ApiTraceLog.LogV("get lead ID : -----------------------ok");
				
				// ボタンのリスナーセット
				checkTutorialFlg();
				
				// バナーセット
				if (ApiGameData.tutorialFlg == 0) {
					// Only the side effects are used here: the static flag and
					// ViewDlPopUp.lead_link; the returned value is ignored.
					isDispPopUpFlag();
				}

				// 情報画面
				infomationbar = (LinearLayout) AppKoiGame.FrameLayoutMain[0].findViewById(infomationbarId);
				infomationbar.setVisibility(View.VISIBLE);
				
				// 恋ゲームカタログの説明・選択されたエリアの表示部
				viewExplanationText = (TextView) AppKoiGame.FrameLayoutMain[0].findViewById(viewExplanationTextId);
				viewExplanationText.setVisibility(View.VISIBLE);
				viewExplanationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, explanationFontSize);
				viewExplanationText.setTextColor(Color.parseColor("#eedbde"));
				
				// showNewsFlag is never cleared here, so within this code the news view opens
				// automatically only on the first build; the info button can still open it later.
				if ( ApiGameData.showNewsFlag == false) {
					
					ApiGameData.showNewsFlag = true;
					
					ViewDlInternalWebView.setInternalWebViewURL(String.format(ApiDlConnectData.url_news,ApiGameData.displayUrl,ApiGameData.account));

					ViewDlTitle.endInitFlag = true;

				}
				
				// Hides the loading indicator once the title layout is ready; the story action
				// sets it again before leaving.
				ViewDlIndicator.removeIndicator();
			}
		});



		//メモリ擦過回収
		System.gc();
	}
	
	public static void showExplanationText() {
		
		// Does nothing after destroy, which nulls the view.
		if (viewExplanationText != null) {
			// Scroll distance in pixels: text size times character count, without the 1.2 margin
			// used for the view width.
			Float viewWidth = viewExplanationText.getTextSize() * viewExplanationText.getText().length();
			
			int duration = ApiCommonViewDialoga.t; // 文字数によって変更した方がよい
			
			viewExplanationText.setVisibility(View.VISIBLE);
	        // Alpha from 1.0 to 1.0 leaves the text unchanged, so this animation is only a 2000 ms
	        // pause before scrolling.
	        exTextAlphaAnime = new AlphaAnimation(1.0f, 1.0f);
	        exTextAlphaAnime.setDuration(2000);
	        exTextAlphaAnime.setAnimationListener(exTextAlphaAnimeListener);
	        viewExplanationText.startAnimation(exTextAlphaAnime);
	        
	    	// Moves the text left by its full estimated width. It is only created here;
	    	// exTextAlphaAnimeListener starts it when the pause ends.
	    	exTextTranslateAnime = new TranslateAnimation(0.0f, -1.0f * viewExplanationText.getTextSize() * viewExplanationText.getText().length(), 0.0f, 0.0f);
	    	// Dividing by 0.1 gives 10 ms per pixel: 32 px text with 10 characters is 320 px, so
	    	// the scroll lasts 3200 ms.
	    	exTextTranslateAnime.setDuration((int)(viewWidth / 0.1f));
	    	exTextTranslateAnime.setInterpolator(new LinearInterpolator());
	    	exTextTranslateAnime.setAnimationListener(explanationTextListener);
		}
		
	}
	
	/**
	 * The parameter is not used. The target URI is expected to be set through AppKoiGame.setUri
	 * before the call, and this method only asks for confirmation.
	 */
	public static void webDialog(View v) { 
		// ＵＩスレッドで動かす
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
			   @Override
				public void run() {
		           AlertDialog.Builder builder = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
		           builder.setMessage(define.EXPRESSION_WEBSITE_MSG);
	               builder.setPositiveButton(define.COMMON_YES,
		                       new DialogInterface.OnClickListener() {
		                                       // Yes sets the next game mode and destroys the title
		                                       // screen; No and back-cancel leave the screen
		                                       // untouched.
		                                       public void onClick(DialogInterface dialog, int id) {
	                                           // ブラウザ画面へ
	                                           ApiPackageMgr.getMainView().setNextGameMode(ApiCommonViewDialoga.b);
	                                           //メモリ擦過回収
	                                           System.gc();
	                                           // Viewを解放
	                                           ViewDlTitle.destroy();
		                                       }
		                       });
	               builder.setNegativeButton(define.COMMON_NO,
		                       new DialogInterface.OnClickListener() {
		                                       public void onClick(DialogInterface dialog, int id) {
		                                      	 //Nothing to do
		                                       }
		                   });
	               builder.setCancelable(true);
	               builder.create().show();		
			   }
		   });
	}

	/**
	 * 広告が表示されるべきかどうかを調べる
	 * @return　広告が表示されるべきかどうか
	 */
	public static boolean isDispPopUpFlag() {
		
    	// Logs the span in milliseconds next to the time elapsed since the saved popup date.
    	ApiTraceLog.LogV("get banaer time : " + (ApiGameData.pop_disp_span * 3600 * 1000) + " < " + (System.currentTimeMillis() - ApiPreferences.loadDispPopUpDate()));
    	
		// pop_disp_span is in hours: 24 gives 86,400,000 ms, so a popup last shown 25 hours ago
		// (90,000,000 ms) passes the test. This method reads the saved date but never writes it.
		if (ApiGameData.pop_disp_span * 3600 * 1000 < System.currentTimeMillis() - ApiPreferences.loadDispPopUpDate()) {
			// 広告の画像チェック
			if (ApiGameData.lead_img_path_map.get(4).length() == 0) {
				// Key 4 of lead_img_path_map holds the popup image; when its path is empty,
				// nothing is shown even if enough time has passed.
				isDispPopUpFlag = false;
				return false;
			} else {
	            // The image is loaded now and handed to ViewDlPopUp through its static field.
	            ViewDlPopUp.lead_link = ApiGetBitmapFromServer.getBitmapFromFullPath(ApiGameData.lead_img_path_map.get(4));
				isDispPopUpFlag = true;
				return true;
			}
		} else {
			isDispPopUpFlag = false;
			return false;
		}
	}
	
}
