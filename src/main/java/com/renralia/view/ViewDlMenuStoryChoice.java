/*
 * Builds and runs the story choice menu: init fetches the genre list once, then posts a runnable
 * that inflates layout slot 13, sets the genre background and shows the active tab's genre buttons
 * with their New marks, or only the tutorial prologue button when tutorialFlg is 1. The static
 * view arrays are filled by init's runnable and emptied by destroy, and every listener reads them,
 * so the listeners depend on init having run. Selectable buttons work in two taps: the first
 * selects a button and starts the looping explanation scroll, and the second acts on it.
 * ApiMenuData.initFlg, antiRollOpenFlag and tips_opn_flag keep init and the click handlers from
 * running twice over.
 */
package com.renralia.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.renralia.api.ApiDlGetListScenario;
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

public class ViewDlMenuStoryChoice{
	private static ImageButton   				buttonReturn 			= null;
	private static SelectableButton		 		buttonCateNext 		 	= null;
	private static SelectableButton				buttonCateCharaChoice	= null;
	private static SelectableButton    		buttonCatePrologue 		= null;
	private static SelectableButton				buttonCateSeason1		= null;
	private static SelectableButton				buttonCateSeason2		= null;
	private static SelectableButton				buttonCateSeason3		= null;
	private static SelectableButton				buttonCateSubStory		= null;
	private static SelectableButton 			buttonRelation			= null;
	/**
	 * Starts as a one-element array holding null, because the referenced fields are still null
	 * when the class is initialised; init fills slot 0 from BUTTON_VIEW_ID and destroy sets it
	 * back to null, and the listeners find the back button by identity against slot 0.
	 */
	public static final ImageButton[] 			IMAGE_BUTTON = {
										buttonReturn,
	};
	
	/**
	 * Parallel to IMAGE_BUTTON: the view id and the plain image for each slot, which the touch
	 * listener reloads to swap between pressed and plain images.
	 */
	public static final int[] 					BUTTON_VIEW_ID = {
			R.id.buttonReturn,
	};
	public static final int[] 					BUTTON_DRAWABLE_ID = {
		R.drawable.button_back
	};
	
	
	/**
	 * Holds nulls until init; slots 0 to 3 are the genre tabs of the visible tab row and 4 to 7
	 * the action buttons (4 next, 5 character choice, 6 prologue, 7 relation). Init and the click
	 * listener refer to these slots by number, and BUTTON_SELECTABLE_GENRE_ID and STR_EXPRANATION
	 * are indexed the same way.
	 */
	public static final SelectableButton[]		BUTTON_SELECTABLE_GENRE = {
										buttonCateSeason1,			//0
										buttonCateSeason2,			//1
										buttonCateSeason3,			//2
										buttonCateSubStory,			//3
										buttonCateNext,				//4
										buttonCateCharaChoice,		//5
										buttonCatePrologue,			//6
										buttonRelation				//7
										};
	
	/**
	 * Init uses the ids for slots 4 to 7 as they are; for slots 0 to 3 it takes ids from the
	 * BUTTON_SELECTABLE_TUB_ID row at categorySelect instead.
	 */
	public static final int[] 					BUTTON_SELECTABLE_GENRE_ID = {
											R.id.season1_s1,
											R.id.season2_s1,
											R.id.season3_s1,
											R.id.substory_s1,
											R.id.button_storyselect_next,
											R.id.button_cate_charachoice,
											R.id.button_cate_prologue,
											R.id.correlationDiagramButton
	};
	
	/**
	 * Uses the same ids as genre slots 4 to 7, so after init both arrays reach those four views;
	 * index 1 is the character choice button and index 2 the prologue button.
	 */
	public static final SelectableButton[]		BUTTON_SELECTABLE_2_S1 = {
											buttonCateNext,
											buttonCateCharaChoice,
											buttonCatePrologue,
											buttonRelation
										};
	
	
	public static final int[] 					BUTTON_SELECTABLE_2_ID_S1 = {
											R.id.button_storyselect_next,
											R.id.button_cate_charachoice,
											R.id.button_cate_prologue,
											R.id.correlationDiagramButton
	};
	
	/**
	 * Indexed by genreId - 1 in setBg, so genre ids 1 to 4 map to entries 0 to 3 and any other
	 * genre id would index out of range.
	 */
	private static int[] 					backgroundImage = {
											R.drawable.bg_storyselect_s1,
											R.drawable.bg_storyselect_s2,
											R.drawable.bg_storyselect_s2,
											R.drawable.bg_storyselect_s4,
	};

	
	/**
	 * One text per BUTTON_SELECTABLE_GENRE slot, set on each button in init; for genre 4 init
	 * replaces the text of slot 5.
	 */
	private static final String[] STR_EXPRANATION ={
		define.SEASON1_TAB_BUTTON_EXPLANATION,
		define.SEASON2_TAB_BUTTON_EXPLANATION,
		define.UNDELIVERED_TAB_BUTTON_EXPLANATION,
		define.SUBSTORY_TAB_BUTTON_EXPLANATION,
		define.CONTINUE_BUTTON_EXPLANATION,
		define.CHARA_SELECT_BUTTON_EXPLANATION,
		define.PROLOGUE_BUTTON_EXPLANATION,
		define.Dl_CHARA_CHOICE_RELATION_BUTTON_EXPLANATION
	};
	/**
	 * Passed to TextView.setTextSize, which reads it as scaled pixels.
	 */
	private static final float explanationFontSize = 13.0f;
		
	
	
	//チュートリアル用のオブジェクト
	private static ImageView storyChoiceGuide1 			= null;
	private static SelectableButton tutorialButtonCatePrologue 			= null;
	/**
	 * Filled by setTutorialbutton only in tutorial mode and cleared by destroy; in normal mode it
	 * keeps its null entry, which destroy's null check skips.
	 */
	public static ImageView[] GUID_BUTTON = {
											storyChoiceGuide1
	};
	
	public static final int[] GUID_BUTTON_ID = {
		R.id.storychoice_guide1,
	};
	
	private static final int[] GUID_BUTTON_DRAWABLE_ID = {
		R.drawable.guide_a_storyselect
	};

	public static SelectableButton[]				Tutorial_Button = {
										tutorialButtonCatePrologue,
	};
	
	public static final int[]					Tutorial_View_Id = {
		R.id.tuto_button_cate_prologue,
	};
	
	private static final int[] 					Tutorial_Drawable_Id = {
		R.drawable.button_storyselect_read,
	};
	
	/**
	 * Index of the visible tab row, 0 to 3, which also selects the BUTTON_SELECTABLE_TUB_ID row.
	 * The click runnable writes it and init's runnable reads it; destroy leaves it unchanged, so
	 * reopening the screen keeps the last tab unless initCategorySelect is called.
	 */
	volatile static int categorySelect = 0;//ジャンルが変わったかどうかを判断するために必要な変数
	
	
	//タブごとのジャンルボタンIDのテーブルです
	private static final int[][] 			BUTTON_SELECTABLE_TUB_ID = {
		{
		R.id.season1_s1,
		R.id.season2_s1,
		R.id.season3_s1,
		R.id.substory_s1,
		},
		{
		R.id.season1_s2,
		R.id.season2_s2,
		R.id.season3_s2,
		R.id.substory_s2,	
		},
		{
		R.id.season1_s3,
		R.id.season2_s3,
		R.id.season3_s3,
		R.id.substory_s3,
		},
		{
		R.id.season1_s4,
		R.id.season2_s4,
		R.id.season3_s4,
		R.id.substory_s4,	
		},
		
		
	};
	
	/**
	 * Tab indexes, which are also the bounds of the tab slots in BUTTON_SELECTABLE_GENRE.
	 */
	private static final int TAB_SEASON1	= 0;
	private static final int TAB_SEASON2	= 1;
	private static final int TAB_SEASON3	= 2;
	private static final int TAB_SUBSTORY	= 3;
	
	
	
	/**
	 * Tab containers; init shows only the one at categorySelect.
	 */
	private static final int[] 			 		BUTTON_TAB_ID = {
													R.id.categoryButtonSetSeason1,
													R.id.categoryButtonSetSeason2,
													R.id.categoryButtonSetSeason3,
													R.id.categoryButtonSetSubstory,
	};
	
		
	private static ImageView DisplayNewSeason1			= null;
	private static ImageView DisplayNewSeason2			= null;
	private static ImageView DisplayNewSeason3			= null;
	private static ImageView DisplayNewSubstory			= null;
	
	/**
	 * New marks indexed like the tabs, so index i pairs with ApiGameData's per-genre arrays at i,
	 * that is genre_id - 1.
	 */
	private static ImageView[] NEW_IMAGE = {
											DisplayNewSeason1,
											DisplayNewSeason2,
											DisplayNewSeason3,
											DisplayNewSubstory
									
	};
	
	
		
	public static final int[] 			 	BUTTON_NEW_FLAG = {
												R.id.storyChoiceNew01,
												R.id.storyChoiceNew02,
												R.id.storyChoiceNew03,
												R.id.storyChoiceNew04
	};
	
	
	
	/**
	 * Assigned in init's runnable and nulled by destroy; showExplanationText and the animation
	 * listeners check viewExplanationText for null because posted work and animation callbacks can
	 * run after destroy.
	 */
	public static LinearLayout  	infomationbar 				= null;
	public static TextView				viewExplanationText			= null;
	private static final int	infomationbarId				= R.id.object_infobar;
	private static final int	viewExplanationTextId		= R.id.text_explanation;
	
	/** Translation animation to move the storychoice information from right to left */
	private static TranslateAnimation exTextTranslateAnime;
	/** Alpha values when moving the storychoice information from right to left */
	private static AlphaAnimation exTextAlphaAnime;
	
	/**
	 * Read with ApiBitmapByte.loadFileData in setBg for genre 4 only; a failed or empty load
	 * leaves the extra layer without a background.
	 */
	private static final String SUBSTORY_INNER_BACKGROUND  = "bg_storyselect_s4_new.png";
	
	/**ジャンル一覧を1回だけ取得するフラグ*/
	public static boolean INIT_DRAWABLE_FLAG = true;
	
	/**
	 * Only reset of categorySelect shown, since destroy does not touch it.
	 */
	public static void initCategorySelect() {
		categorySelect = TAB_SEASON1;
	}
	
	
	/**
	 * Does its work only when ApiMenuData.initFlg is false and then sets it, so later frames skip
	 * it until a tab switch clears the flag again. The do-while(true) is a block that runs once
	 * and can be left with break. The genre list fetch, after a one second sleep, runs on init's
	 * own thread, while all view work is posted to the app handler and runs after init returns.
	 */
	public static void init(ApiGraphics g) {
		do {
			if (!ApiMenuData.initFlg) {
				ApiMenuData.initFlg = true;
			} else {
				break;
			}
			// A frame of the game loop that began before the story choice was left comes here after
			// destroy(): hand the init back to the next screen.
			if (MainView.gameMode != 4 || MainView.getMenuMode() != 29) {
				AppKoiGame.resetInitdata();
				break;
			}
				
			if (INIT_DRAWABLE_FLAG){
				/* ジャンル一覧を取得する */
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				ApiDlGetListScenario.getDlGenreList();
				INIT_DRAWABLE_FLAG = false;
			}
			
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Inflates slot 13 only when it is missing, so a tab switch reuses the layout
					// already inflated.
					if(null == AppKoiGame.FrameLayoutMain[13]){
						AppKoiGame.setInflater(13);
					}
					
					//背景の設定
					setBg(ApiGameData.genre_id);

					// A tutorialFlg of 1 shows only the tutorial prologue button; any other value
					// builds the normal screen.
					if(ApiGameData.tutorialFlg != 1){//通常時

						//タブ部分を有効化/無効化する
						for (int iLoop=0; iLoop < BUTTON_TAB_ID.length; iLoop++) {
							// Only the tab at categorySelect becomes visible; the others are
							// hidden, but their enabled state is left as it is.
							LinearLayout TabSetting = (LinearLayout)AppKoiGame.FrameLayoutMain[13].findViewById(BUTTON_TAB_ID[iLoop]);
							if (iLoop == categorySelect) {
								TabSetting.setVisibility(View.VISIBLE);
								TabSetting.setEnabled(true);
							} else {
								TabSetting.setVisibility(View.INVISIBLE);
							}
						}
						
						for(int iLoop=0; iLoop<IMAGE_BUTTON.length; iLoop++){
							IMAGE_BUTTON[iLoop] = (ImageButton) AppKoiGame.FrameLayoutMain[13].findViewById(BUTTON_VIEW_ID[iLoop]);
							if(0 == iLoop){
								// The touch listener returns false, so a tap both swaps the
								// pressed image and reaches the click listener.
								IMAGE_BUTTON[iLoop].setOnTouchListener(buttonOnTouchListener);
								IMAGE_BUTTON[iLoop].setOnClickListener(buttonOnClickListener);
							}
						}
						// Slots 0 to 3 come from the active tab row, so after a tab switch they
						// point at a different set of views. Every slot gets the shared click
						// listener and its explanation text.
						for(int iLoop=0; iLoop<BUTTON_SELECTABLE_GENRE.length; iLoop++){
							if (iLoop < TAB_SEASON1 || iLoop > TAB_SUBSTORY) {//ボタンが0~3以外にある時
								BUTTON_SELECTABLE_GENRE[iLoop] = (SelectableButton) AppKoiGame.FrameLayoutMain[13].findViewById(BUTTON_SELECTABLE_GENRE_ID[iLoop]);
							} else {
								BUTTON_SELECTABLE_GENRE[iLoop] = (SelectableButton) AppKoiGame.FrameLayoutMain[13].findViewById(BUTTON_SELECTABLE_TUB_ID[categorySelect][iLoop]);
								BUTTON_SELECTABLE_GENRE[iLoop].setEnabled(true);
							}
							BUTTON_SELECTABLE_GENRE[iLoop].setOnClickListener(buttonSelectableOnClickListener);
							BUTTON_SELECTABLE_GENRE[iLoop].setExplanationText(STR_EXPRANATION[iLoop]);

						}
						
						for(int iLoop=0; iLoop<BUTTON_SELECTABLE_2_S1.length; iLoop++){
							BUTTON_SELECTABLE_2_S1[iLoop] = (SelectableButton) AppKoiGame.FrameLayoutMain[13].findViewById(BUTTON_SELECTABLE_2_ID_S1[iLoop]);
						}
						
						/* シーズン１、２、３とサブストーリのボタンが異なる為をボタンを出しわけしています */
						Bitmap bmpImage = null;
						// Genre 4 gets its own image for the character choice button, and slot 5
						// gets the story list text; both branches hide slot 7.
						if(ApiGameData.genre_id == 4){
							ApiTraceLog.LogV("Substory:StorySelectButton:" + ApiGameData.genre_id);
							bmpImage = ApiBitmapByte.getBitmap(R.drawable.button_storyselect_s4);
							BUTTON_SELECTABLE_GENRE[BUTTON_SELECTABLE_GENRE.length-1].setEnabled(false);
							BUTTON_SELECTABLE_GENRE[BUTTON_SELECTABLE_GENRE.length-1].setVisibility(View.GONE);
							
							//ストーリ一覧ボタンの場合
							BUTTON_SELECTABLE_GENRE[BUTTON_SELECTABLE_GENRE.length-3].setExplanationText( define.STORY_LIST_BUTTON_EXPLANATION);
						}
						else{
							ApiTraceLog.LogV("Season1~Season3:CharaSelectButton:" + ApiGameData.genre_id);
							bmpImage = ApiBitmapByte.getBitmap(R.drawable.button_storyselect_charaselect);
							BUTTON_SELECTABLE_GENRE[BUTTON_SELECTABLE_GENRE.length-1].setEnabled(false);
							BUTTON_SELECTABLE_GENRE[BUTTON_SELECTABLE_GENRE.length-1].setVisibility(View.GONE);
						}
						
						
						// Index 1 here is the same view as genre slot 5, so this sets the image
						// the button shows and the one it returns to when deselected.
						BUTTON_SELECTABLE_2_S1[1].setImageBitmap(bmpImage);
						BUTTON_SELECTABLE_2_S1[1].setNormalBmp(bmpImage);
						BUTTON_SELECTABLE_2_S1[1].setSelectedBmp(ApiCreateWiget.getExternalButton(bmpImage));
						
						
						if(ApiGameData.genre_id == 1){//プロローグボタンはシーズン1のみ表示される
							BUTTON_SELECTABLE_2_S1[2].setEnabled(true);
							BUTTON_SELECTABLE_2_S1[2].setVisibility(View.VISIBLE);
						}else{
							BUTTON_SELECTABLE_2_S1[2].setEnabled(false);
							BUTTON_SELECTABLE_2_S1[2].setVisibility(View.GONE);
						}
						
					
						// Rebuilds the normal and selected bitmaps from whatever each button now
						// shows, which is how index 1 picks up bmpImage; a button with no drawable
						// is skipped.
						for(int iLoop=0;iLoop<BUTTON_SELECTABLE_2_S1.length; iLoop++){
							BitmapDrawable bmpDrawable = ((BitmapDrawable)BUTTON_SELECTABLE_2_S1[iLoop].getDrawable());
							if(bmpDrawable != null){
							BUTTON_SELECTABLE_2_S1[iLoop].setNormalBmp(bmpDrawable.getBitmap());
							BUTTON_SELECTABLE_2_S1[iLoop].setSelectedBmp(ApiCreateWiget.getExternalButton(BUTTON_SELECTABLE_2_S1[iLoop].getNormalBmp()));
							}
						}

						
						
						//New画像の確認
						for(int iLoop=0;iLoop<BUTTON_NEW_FLAG.length; iLoop++){
							NEW_IMAGE[iLoop] = (ImageView) AppKoiGame.FrameLayoutMain[13].findViewById(BUTTON_NEW_FLAG[iLoop]);
							
							// For tab i, the New mark shows only when genreDisplayNewFlag[i] is
							// positive and, after this load, gstory_displayid[i] differs from
							// save_display_gstory_id[i]; the character choice click stores the
							// shown id through saveGstoryTapFlag.
							ApiPreferences.loadGstoryTapFlag(iLoop);
							
							if(ApiGameData.genreDisplayNewFlag[iLoop] > 0){
								if(ApiGameData.gstory_displayid[iLoop] != ApiGameData.save_display_gstory_id[iLoop]){
									NEW_IMAGE[iLoop].setVisibility(View.VISIBLE);
								}else{
									NEW_IMAGE[iLoop].setVisibility(View.INVISIBLE);
								}
							}
							else{
								NEW_IMAGE[iLoop].setVisibility(View.INVISIBLE);
							}
							
						}
						
					}else{//チュートリアル時
						setTutorialbutton();
					}

					// Runs in both modes, so the tutorial screen gets the explanation text view as
					// well.
					infomationbar = (LinearLayout)AppKoiGame.FrameLayoutMain[13].findViewById(infomationbarId);
					viewExplanationText = (TextView)AppKoiGame.FrameLayoutMain[13].findViewById(viewExplanationTextId);
					viewExplanationText.setVisibility(View.VISIBLE);
					viewExplanationText.setTextSize(explanationFontSize);
					viewExplanationText.setTextColor(Color.parseColor("#eedbde"));
		 
					//インジケーターの削除
					ViewDlIndicator.removeIndicator();
					System.gc();
				}
			});

			// Leaves at once after posting; the view setup runs later on the handler.
			break;
		} while (true);
	}
	
	
	
	/**
	 * Draws nothing; the screen consists only of Android views set up in init.
	 */
	public static void draw(ApiGraphics graphics) {
	}
	
	/**
	 * Undoes init: it detaches listeners, recycles the selected bitmaps built by
	 * getExternalButton, nulls every static view slot and removes layout slot 13. The click
	 * runnables call it when leaving the screen, so any work posted after that finds null views.
	 */
	public static void destroy() {
		for(int iLoop=0; iLoop<IMAGE_BUTTON.length; iLoop++){
			if(null != IMAGE_BUTTON[iLoop]){
				IMAGE_BUTTON[iLoop].setOnTouchListener(null);
				IMAGE_BUTTON[iLoop].setOnClickListener(null);
				AppKoiGame.cleanupView(IMAGE_BUTTON[iLoop]);
				IMAGE_BUTTON[iLoop] = null;
			}
		}
		// Genre slots 4 to 7 are nulled here, but BUTTON_SELECTABLE_2_S1 still reaches the same
		// views, and the next loop recycles their selected bitmaps through it.
		for(int iLoop=0; iLoop<BUTTON_SELECTABLE_GENRE.length; iLoop++){
			if(null != BUTTON_SELECTABLE_GENRE[iLoop]){
				BUTTON_SELECTABLE_GENRE[iLoop].setOnClickListener(null);
				AppKoiGame.cleanupView(BUTTON_SELECTABLE_GENRE[iLoop]);
				BUTTON_SELECTABLE_GENRE[iLoop] = null;
			}
		}
		
		
		// The selected bitmaps of these buttons are recycled here. The normal ones are the layout's
		// cached resource bitmaps, which the next inflation shares, so they are left alone.
		for(int iLoop=0; iLoop<BUTTON_SELECTABLE_2_S1.length; iLoop++){
			if(null != BUTTON_SELECTABLE_2_S1[iLoop]){
				if(null != BUTTON_SELECTABLE_2_S1[iLoop].getSelectedBmp()){
					BUTTON_SELECTABLE_2_S1[iLoop].getSelectedBmp().recycle();
				}
				AppKoiGame.cleanupView(BUTTON_SELECTABLE_2_S1[iLoop]);
				BUTTON_SELECTABLE_2_S1[iLoop] = null;
			}
		}
		
		
		
	
		for(int iLoop=0;iLoop<GUID_BUTTON.length; iLoop++){
			if(null != GUID_BUTTON[iLoop]){
				GUID_BUTTON[iLoop].setOnClickListener(null);
				AppKoiGame.cleanupView(GUID_BUTTON[iLoop]);
				GUID_BUTTON[iLoop] = null;
			}
		}


		
		// Filled only in tutorial mode; otherwise the null check skips the entry.
		for(int iLoop=0;iLoop<Tutorial_Button.length; iLoop++){
			if(null != Tutorial_Button[iLoop]){
				
				if(null != Tutorial_Button[iLoop].getSelectedBmp()){
				Tutorial_Button[iLoop].getSelectedBmp().recycle();
				}
				
				/*
				 * 初期化するようにする
				 */
				AppKoiGame.cleanupView(Tutorial_Button[iLoop]);
				Tutorial_Button[iLoop] = null;
			}
		}
		

		/*
		 * 情報表示バー
		 */
		if(null != infomationbar){
			AppKoiGame.cleanupView(infomationbar);
			infomationbar = null;
		}
			
		
		//New画像を削除する
		for(int iLoop=0;iLoop<NEW_IMAGE.length;iLoop++){
			if(null != NEW_IMAGE[iLoop]){
				AppKoiGame.cleanupView(NEW_IMAGE[iLoop]);
				NEW_IMAGE[iLoop] = null;
			}
		}
		
		// Releases the click guard, since destroy can run from inside a click runnable that has
		// taken it.
		ApiMenuData.antiRollOpenFlag = false;
		/*
		 * 決定バーの解説バーの解放
		 */
		if(null != viewExplanationText){
			viewExplanationText.setText(null);
			AppKoiGame.cleanupView(viewExplanationText);
			viewExplanationText = null;
		}
		
		/*
		 * 決定バー解説流動バーの解放
		 */
		if(exTextTranslateAnime != null){
			// With the listeners detached, the end of the running animation can no longer start
			// the other one, so the hold-and-scroll loop stops.
			exTextTranslateAnime.setAnimationListener(null);
			exTextTranslateAnime = null;
		}
		
		if(exTextAlphaAnime != null){
			exTextAlphaAnime.setAnimationListener(null);
			exTextAlphaAnime = null;
		}
		
		/* ボタンの解放  */
		INIT_DRAWABLE_FLAG = true;
		// The layout is removed so the next visit inflates it anew, and the flag above makes that
		// visit fetch the genre list again.
		if(null != AppKoiGame.FrameLayoutMain[13]){
		    		AppKoiGame.removeInflater(13);
		    		AppKoiGame.resetInitdata();
		}
		System.gc();
	}
	
	
	
	/**
	 * On touch down it shows a pressed version built by getOnButton from the image at the same
	 * index; on touch up it reloads the plain image. Returning false lets the click listener run
	 * too.
	 */
	public static OnTouchListener buttonOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				for(int iLoop=0; iLoop<IMAGE_BUTTON.length; iLoop++){
					if (v == IMAGE_BUTTON[iLoop]) {
						((ImageView)v).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(BUTTON_DRAWABLE_ID[iLoop])));
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for(int iLoop=0; iLoop<IMAGE_BUTTON.length; iLoop++){
					if (v == IMAGE_BUTTON[iLoop]) {
						((ImageView)v).setImageBitmap(ApiBitmapByte.getBitmap(BUTTON_DRAWABLE_ID[iLoop]));
					}	
				}
			}
			return false;
		}
	};
	
	/**
	 * tips_opn_flag drops further clicks until the posted runnable has run and cleared it; a view
	 * other than slot 0 only plays a sound.
	 */
	public static OnClickListener buttonOnClickListener = new OnClickListener() {
		public void onClick(final View v) {
			if(!ApiMenuData.tips_opn_flag){//押下していなかった場合
				ApiMenuData.tips_opn_flag = true;//押下したことにする
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
					public void run(){
						if (v == IMAGE_BUTTON[0]) {//戻るボタン
							ApiMediaMgr.startSoundEffect("se_02.ogg");
							ApiTraceLog.LogD("buttonReturn");
							MainView.setMenuMode(0);
							ApiPackageMgr.getMainView().setNextGameMode(4);
							ViewDlIndicator.setIndicator();
							destroy();
						}else{
							ApiMediaMgr.startSoundEffect("se_01.ogg");//効果音
						}
						ApiMenuData.tips_opn_flag = false;//押下したフラグをおろす
					}
				});	
			}
		}
	};
	
	
	
	//チュートリアル時のプロローグボタンのタッチイベント
	public static OnTouchListener buttonTutoOnTouchListener = new OnTouchListener() {
		// Same pressed/plain swap as buttonOnTouchListener, but it always changes
		// Tutorial_Button[0], whichever view was touched.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Tutorial_Button[0].setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(Tutorial_Drawable_Id[0])));
			}else if(event.getAction() == MotionEvent.ACTION_UP ){
				Tutorial_Button[0].setImageBitmap(ApiBitmapByte.getBitmap(Tutorial_Drawable_Id[0]));
			}

			return false;
		}
	};
	
	//ジャンルタブと選択可能ボタンのクリック処理
	public static OnClickListener buttonSelectableOnClickListener = new OnClickListener() {
		// antiRollOpenFlag blocks other selectable clicks until the posted runnable finishes. The
		// view tag is parsed as a number, and tab tags 1 to 4 map to categorySelect 0 to 3, so
		// tapping the tab already shown just releases the flag.
		public void onClick(final View v) {
			if(ApiMenuData.antiRollOpenFlag == false){
				ApiMenuData.antiRollOpenFlag = true;
				
				
				//選択中のタブが押された場合は何もしない
				if (categorySelect == (Integer.parseInt(v.getTag().toString()) -1)) {
					ApiMenuData.antiRollOpenFlag = false;
				}else{
				
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
					// A tap on an unselected button selects it and shows its explanation; a tap on
					// a selected button runs that button's action.
					public void run(){
						viewExplanationText.clearAnimation();
						viewExplanationText.setVisibility(View.GONE);
						
						
						//押下または非選択時の処理を選択可能ボタンだったら、処理する
						if(((SelectableButton) v).getIsSelected()){//選択状態だった場合

							if (v == BUTTON_SELECTABLE_GENRE[4]) {//つづきからボタン　(全タブ共通）
								ApiMediaMgr.startSoundEffect("se_01.ogg");//よみのボタンの効果音
								ApiPreferences.loadLatestScenario(ApiGameData.genre_id);//最新話登録検索準備
							// With no app_name or a gstory_type_id of 0, it goes to the same menu
							// modes as the character choice button (39 for genre 4, 30 otherwise);
							// otherwise it sets set_flag to 0 and moves to game mode 6.
							if(ApiGameData.app_name == null || ApiGameData.app_name.equals("") || ApiGameData.gstory_type_id == 0){
								ApiTraceLog.LogD("buttonCateSeason1");

								if (ApiGameData.genre_id == 4) {
									MainView.setMenuMode(39);
								}else{
									MainView.setMenuMode(30);
								}

								
								ViewDlIndicator.setIndicator();
								destroy();

						}else{
							ApiGameData.set_flag = 0;
							ApiPackageMgr.getMainView().setNextGameMode(6);
							destroy();
							}
						}else if(v == BUTTON_SELECTABLE_GENRE[5]){	//キャラ選択ボタン (全タブ共通)
							
							ApiMediaMgr.startSoundEffect("se_01.ogg");
							ApiTraceLog.LogD("CharaSelect button Pressed!!!");
							ApiTraceLog.LogD("ApiGameData.genre_id;" + ApiGameData.genre_id);
							// Indexes with genre_id - 1, so genre_id must be 1 to 4 here; the
							// stored id is what init compares against gstory_displayid to decide
							// the New mark.
							ApiPreferences.saveGstoryTapFlag(ApiGameData.genre_id - 1 , ApiGameData.gstory_displayid[ApiGameData.genre_id - 1]);	
							if( ApiGameData.genre_id == 4 ){
								MainView.setMenuMode(39);
							}else{
								MainView.setMenuMode(30);
							}
							ViewDlIndicator.setIndicator();
							destroy();
							
							
						}else if(v == BUTTON_SELECTABLE_GENRE[6]){//プロローグ読むボタン(シーズン1のみ表示）
							ApiMediaMgr.startSoundEffect("se_01.ogg");//よみのボタンの効果音
							ApiTraceLog.LogD("プロローグを読むボタン！");
						    ApiTraceLog.LogD(ApiGameData.gstory_type_id + " : " + ApiGameData.app_name);
					
							ApiPackageMgr.getMainView().setNextGameMode(6);
							destroy();
							
							}
						}
						else{//選択解除状態
							// Tabs are not marked selected by any branch of this handler, so each
							// tab tap comes here and switches tabs instead of running an action.
							if((v == BUTTON_SELECTABLE_GENRE[0] && ApiGameData.genreDisplayFlag[0] == 1)
									|| (v == BUTTON_SELECTABLE_GENRE[1] && ApiGameData.genreDisplayFlag[1] == 1)
									|| (v == BUTTON_SELECTABLE_GENRE[2] && ApiGameData.genreDisplayFlag[2] == 1)
									|| (v == BUTTON_SELECTABLE_GENRE[3] && ApiGameData.genreDisplayFlag[3] == 1)){//ジャンルが表示されている
								switch (Integer.parseInt(v.getTag().toString())) {
								case 1:
								case 2:
								case 3:
								case 4:
									// Example: tag "3" sets categorySelect to 2 and genre_id to 3;
									// clearing initFlg makes the next init rebuild slots 0 to 3
									// from row 2 and load backgroundImage[2].
									categorySelect = Integer.parseInt(v.getTag().toString()) - 1;
									ApiTraceLog.LogD("released categorySelect = " + categorySelect);
									changeSelectable(v);//他のボタンの選択状態を解除する
									ApiGameData.genre_id = Integer.parseInt(v.getTag().toString());
									ApiMenuData.initFlg = false;//初期化を必要とするので、
									ApiMediaMgr.startSoundEffect("se_01.ogg");
									break;
									
								default:
									break;
								}
								
							} else if ((v == BUTTON_SELECTABLE_GENRE[0] && ApiGameData.genreDisplayFlag[0] == 0 )
									|| (v == BUTTON_SELECTABLE_GENRE[1] && ApiGameData.genreDisplayFlag[1] == 0 )
									|| (v == BUTTON_SELECTABLE_GENRE[2] && ApiGameData.genreDisplayFlag[2] == 0 )
									|| (v == BUTTON_SELECTABLE_GENRE[3] && ApiGameData.genreDisplayFlag[3] == 0 )) {//選択されてはならない、タブ状態
								// For a genre whose display flag is 0, categorySelect moves but
								// genre_id and initFlg are left unchanged, so no rebuild is
								// requested.
								switch (Integer.parseInt(v.getTag().toString())) {
								case 1:
								case 2:
								case 3:
								case 4:
									categorySelect = Integer.parseInt(v.getTag().toString()) - 1;
									ApiTraceLog.LogD("unreleased categorySelect = " + categorySelect);
									changeSelectable(v);
									ApiMediaMgr.startSoundEffect("se_04.ogg");//選択中の効果音を鳴らす
									break;
								default:
									break;
								}
							} else {
								// Action buttons 4 to 7 reach this branch on their first tap.
								ApiMediaMgr.startSoundEffect("se_04.ogg");//選択中の効果音を鳴らす
								((SelectableButton)v).setIsSelected(true);
								((SelectableButton)v).setImageBitmap(((SelectableButton)v).getSelectedBmp());//選択状態に変更する
								changeSelectable(v);//他のボタンの選択状態を解除する
							}
							// Also runs for tab taps, so the tab's own explanation text is shown.
							setExplanationText(v);
						}
						
						// The flag is released only here, after the work above. Once destroy has
						// nulled viewExplanationText, the else branch still releases it.
						// showExplanationText is posted so that it runs after this runnable
						// returns.
						if(viewExplanationText != null){
							ApiMenuData.antiRollOpenFlag = false;
							ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
								public void run(){
									showExplanationText();
								}
							});
						}else{
							ApiMenuData.antiRollOpenFlag = false;
						}
					}	
				});
				}
			}
		}
	};
	
	
	//チュートリアル時のボタンのオンクリックリスナー
	public static OnClickListener tutoButtonSelectableOnClickListener = new OnClickListener() {
		// Unlike the normal listener, this one does not take antiRollOpenFlag on the first tap; it
		// sets the flag only on the second tap, just before leaving the screen, and destroy clears
		// it again.
		public void onClick(final View v) {
			if(ApiMenuData.antiRollOpenFlag == false){
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
					public void run(){
						if(infomationbar.getVisibility() == View.GONE){
							infomationbar.setVisibility(View.VISIBLE);
						}
						viewExplanationText.clearAnimation();
						viewExplanationText.setVisibility(View.GONE);
						
						//押下または非選択時の処理を選択可能ボタンだったら、処理する
						if(((SelectableButton) v).getIsSelected()){//選択状態だった場合
							ApiMenuData.antiRollOpenFlag = true;//antiRollOpenFlagの切り替え
							ApiMediaMgr.startSoundEffect("se_01.ogg");//よみのボタンの効果音
							switch (v.getId()) {
							case R.id.tuto_button_cate_prologue://チュートリアル時のプロローグボタン
								ApiTraceLog.LogD("チュートリアル時のプロローブを読むボタンがクリックされました");
								ApiTraceLog.LogD(ApiGameData.gstory_type_id + " : " + ApiGameData.app_name);
									// Clearing and saving tutorialFlg makes init build the normal
									// screen on later visits.
									ApiGameData.tutorialFlg = 0;
									ApiPreferences.saveTutorialFlg();
								ApiPackageMgr.getMainView().setNextGameMode(6);
								destroy();
								break;

							default:
								break;
							}
							
						}else{
							ApiMediaMgr.startSoundEffect("se_04.ogg");//選択中の効果音
							((SelectableButton)v).setIsSelected(true);//SelectableButtonのcurrentStateをTRUEにする
							((SelectableButton)v).setImageBitmap(((SelectableButton)v).getSelectedBmp());//選択状態に変更する
							setExplanationText(v);
							if(viewExplanationText != null){
								ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
									public void run(){
										showExplanationText();
									}
								});
							}
						}
					}	
				});
			}
		}
	};
	
	
	/**
	 * Called from init's runnable in tutorial mode, it looks views up in FrameLayoutMain at
	 * ApiCommonViewDialoga.f. It shows the guide image with no click listener, hides the regular
	 * prologue button and sets up the tutorial prologue button with normal and selected bitmaps,
	 * in the same way as the normal buttons.
	 */
	public static void setTutorialbutton() {
		// チュートリアルのボタンの初期化をします
		final int layoutSlot = ApiCommonViewDialoga.f;
		GUID_BUTTON[0] = (ImageView) AppKoiGame.FrameLayoutMain[layoutSlot]
				.findViewById(GUID_BUTTON_ID[0]);
		GUID_BUTTON[0].setImageBitmap(ApiBitmapByte
				.getBitmap(GUID_BUTTON_DRAWABLE_ID[0]));
		GUID_BUTTON[0].setOnClickListener(null);
		GUID_BUTTON[0].setVisibility(View.VISIBLE);
		
		BUTTON_SELECTABLE_GENRE[6] = (SelectableButton) AppKoiGame.FrameLayoutMain[layoutSlot]
				.findViewById(BUTTON_SELECTABLE_GENRE_ID[6]);
		BUTTON_SELECTABLE_GENRE[6].setVisibility(View.INVISIBLE);

		Tutorial_Button[0] = (SelectableButton) AppKoiGame.FrameLayoutMain[layoutSlot]
				.findViewById(Tutorial_View_Id[0]);
		Tutorial_Button[0].setExplanationText(define.TUTO_PROLOGUE_BUTTON_EXPLANATION);
		// The cast needs the layout to give this button a bitmap image; the selected bitmap made
		// below is recycled by destroy.
		BitmapDrawable bmpDrawable = ((BitmapDrawable) Tutorial_Button[0]
				.getDrawable());
		Tutorial_Button[0].setNormalBmp(bmpDrawable.getBitmap());
		Tutorial_Button[0].setSelectedBmp(ApiCreateWiget
				.getExternalButton(Tutorial_Button[0].getNormalBmp()));
		Tutorial_Button[0].setOnClickListener(tutoButtonSelectableOnClickListener);
		Tutorial_Button[0].setVisibility(View.VISIBLE);

	}
	
	
	
	/**
	 * ジャンルの背景変更<br>
	 * @param genreId GenreId<br>
	 * @return void<br>
	 * @throws なし<br>
	 */
	private static void setBg(final int genreId){
		// Posted again even when called from a handler runnable, so the background is applied
		// after that runnable finishes. For genre 4 it also decodes SUBSTORY_INNER_BACKGROUND into
		// the extra layer; for other genres, or when the load fails, it clears that layer, so
		// switching away from genre 4 does not keep the extra background.
		ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable(){
			public void run(){
				final int layoutSlot = ApiCommonViewDialoga.f;
				ApiTraceLog.LogD("背景変更 " + genreId);
				//背景変更
				LinearLayout season1Layer = (LinearLayout)AppKoiGame.FrameLayoutMain[layoutSlot].findViewById(R.id.season1Layer);//背景を設定します。
				BitmapDrawable backImage = new BitmapDrawable(ApiBitmapByte.getBitmap(backgroundImage[genreId - 1]));//ジャンルに対応する背景画像を取り出してきます。
				season1Layer.setBackgroundDrawable(backImage);
				
				/* サブストーリのみ追加の背景を設定する */
				LinearLayout extraLayerView = null;
				extraLayerView =  (LinearLayout)AppKoiGame.FrameLayoutMain[layoutSlot].findViewById(R.id.extraBgImage);
				if( genreId == 4 ){//もしサブストーリーだったなら

					byte[] bitmapData = null;

					try {
						bitmapData = ApiBitmapByte.loadFileData(SUBSTORY_INNER_BACKGROUND);
					}catch (Exception error) {
						bitmapData = null;
					}

					if(bitmapData != null){
						BitmapDrawable bitmapImage = new BitmapDrawable(ApiBitmapByte.getBitmapFromByte(bitmapData, 0, bitmapData.length));//取り出してきたpngを設定します。
						extraLayerView.setBackgroundDrawable(bitmapImage);
					}
					else{
						extraLayerView.setBackgroundDrawable(null);
					}
				}
				else{
					extraLayerView.setBackgroundDrawable(null);
				}
				
			}	
		});
	}
	
	/**
	 * Sizes the text view to fit its text on one line: text size times character count, plus 20%.
	 * Example: 20 characters at a text size of 26 px give 520 px, widened to 624 px. The height is
	 * taken from the view's current height.
	 */
	public static void setExplanationText(View v){
		viewExplanationText.setText(((SelectableButton)v).getExplanationText());//ボタンが押下された際の説明文をセットする
		float exTextWidth = viewExplanationText.getTextSize() * viewExplanationText.getText().length();//表示するテキストの長さ
		exTextWidth = (float)(exTextWidth * 1.2);
			
		LinearLayout.LayoutParams exTextParams =  new LinearLayout.LayoutParams((int)exTextWidth, viewExplanationText.getHeight());
		viewExplanationText.setLayoutParams(exTextParams);
	}
	
	
	
	/**
	 * 選択されたボタン以外を非選択状態にする<br>
	 * @param charaChoice 選択されたボタン<br>
	 * @return void<br>
	 * @throws なし<br>
	 */
	public static void changeSelectable(View charaChoice){
		// Every slot other than the passed view goes back to unselected with its normal bitmap, so
		// only the passed view can still show a selected image. All eight slots must be filled, as
		// init's normal branch does.
		for(int iLoop=0; iLoop<BUTTON_SELECTABLE_GENRE.length; iLoop++){//選択可能ボタン分ループさせる
			if(charaChoice != BUTTON_SELECTABLE_GENRE[iLoop]){
				BUTTON_SELECTABLE_GENRE[iLoop].setIsSelected(false);//SelectableButtonのcurrentStateをFALSEにする
				BUTTON_SELECTABLE_GENRE[iLoop].setImageBitmap(BUTTON_SELECTABLE_GENRE[iLoop].getNormalBmp());//非選択状態に変更する
			}
		}
	}
	
	/**
	 * Same reset, with no slot left out.
	 */
	public static void changeSelectableAll(){
		for(int iLoop=0; iLoop<BUTTON_SELECTABLE_GENRE.length; iLoop++){//選択可能ボタン分ループさせる	
				BUTTON_SELECTABLE_GENRE[iLoop].setIsSelected(false);//SelectableButtonのcurrentStateをFALSEにする
				BUTTON_SELECTABLE_GENRE[iLoop].setImageBitmap(BUTTON_SELECTABLE_GENRE[iLoop].getNormalBmp());//非選択状態に変更する
		}
	}
	
	/**
	 * Starts a loop between two animations: a 1.0 to 1.0 alpha animation that holds the text still
	 * for 2 seconds, then a linear scroll to the left by the text's width without the 20% padding,
	 * whose end restarts the hold. The scroll takes width / 0.1 ms, so 10 characters at 26 px give
	 * 260 px and 2600 ms. Each call builds new animation objects and replaces the fields the
	 * listeners use.
	 */
	public static void showExplanationText(){
		if(null != viewExplanationText){
			float exTextWidth = viewExplanationText.getTextSize() * viewExplanationText.getText().length();//表示するテキストの長さ
			int exTransDuration = ApiCommonViewDialoga.t;
	
			viewExplanationText.setVisibility(View.VISIBLE);
			
			//アルファアニメーションの設定とオブジェクトへのセット
			exTextAlphaAnime = new AlphaAnimation(1.0f,1.0f);							// AlphaAnimationのコンストラクタへの引数　1.0f-1.0fでアニメーションなし
			exTextAlphaAnime.setDuration(2000);											// 表示される時間 -> 2秒
			exTextAlphaAnime.setAnimationListener(exTextAlphaAnimeListener);			// AlphaAnimation（Listener）の動きのリスナーのセット
			viewExplanationText.startAnimation(exTextAlphaAnime);						// AlphaAnimationの始動　Listenerで、スクロールアクションへと変更
	
			//スクロールのアニメーションの設定とオブジェクトへのセット
			exTextTranslateAnime = new TranslateAnimation(0,-1*exTextWidth, 0, 0);		// TranslateAnimationのコンストラクタへの引数　左へスクロール
			exTextTranslateAnime.setDuration((int)(exTextWidth/0.1f));					// 画面左方向にアニメーションが終了するまでの時間（テキストの長さ / 速度）でアニメーション実行
			exTextTranslateAnime.setInterpolator(new LinearInterpolator());				// 設定しないと途中から加速するので動きを線形に設定する
			exTextTranslateAnime.setAnimationListener(explanationTextListener);			// TranslateAnimation （Listener）の動きのリスナーのセット
		}
	}
	
	/**
	 *  アルファアニメーション終了の監視リスナー  選択されたボタンの解説・スクロールアニメーション<br>
	 */
	public static Animation.AnimationListener exTextAlphaAnimeListener = new Animation.AnimationListener() {
	    //アニメーション開始での処理
	    public void onAnimationStart(Animation animation) {
	    }
	 
	    //アニメーション終了での処理
	    public void onAnimationEnd(Animation animation) {
			// The null check ends the loop once destroy has cleared the view.
			if (viewExplanationText != null) {
				viewExplanationText.startAnimation(exTextTranslateAnime);// TranslateAnimationを最終的な位置まで実行 ->
																			// スクロールアクション
			}
	    }

	    public void onAnimationRepeat(Animation animation){}
	};

	/**
	 *  スクロールアニメーション 選択されたボタンの解説・スクロールアニメーション<br>
	 */
	public static Animation.AnimationListener explanationTextListener = new Animation.AnimationListener() {
		// Closes the loop by restarting the hold phase, using the animations from the latest
		// showExplanationText call.
		public void onAnimationEnd(Animation animation) {
			if(viewExplanationText != null){
				viewExplanationText.startAnimation(exTextAlphaAnime);//AlphaAnimationを再実行する
			}
		}
		
		public void onAnimationRepeat(Animation animation){}
		public void onAnimationStart(Animation animation){}
	};
	 
}
