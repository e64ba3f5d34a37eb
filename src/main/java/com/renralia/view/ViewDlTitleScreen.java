/*
 * Shows the title screen in layout slot ApiCommonViewDialoga.e, with a title image that starts the
 * game when tapped and a start prompt that fades in repeatedly. init posts the inflation to the
 * app's handler once per ApiMenuData.initFlg cycle. Each time the fade ends, a 2000 ms pause
 * follows and then it restarts, while startImageView is non-null. destroy nulls that field, which
 * ends the loop. Tapping the title loads the login flag, picks the next menu and game modes and
 * calls destroy. The two city-light listeners swap fade-in and fade-out between two image views.
 */
package com.renralia.view;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlTitleScreen {
	/** タイトル画像ID */
	private static final int viewTitleId = R.id.title;

	/** タイトル画像 */
	static ImageView viewTitle;
	/** プレスタート */
	static ImageView startImageView;
	/** アニメーション */
	private static Animation fadeIn;
	private static Animation fadeOut;
	private static ImageView cityLight1;
	private static ImageView cityLight2;
	/** プレスタート表示遅延時間 */
	private static final int startImageViewDuration = 2000;

	/**
	 * インフレート済かチェック
	 */
	public static void init (ApiGraphics g) {
		// 画像のロードとか始める
		if ( ApiMenuData.initFlg == false)
		{
			ApiMenuData.initFlg = true;
			// 画像だしたり
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {

				public void run() {
					// The same slot number is read again in destroy, so both methods work on the
					// same layout.
					int layoutSlot = ApiCommonViewDialoga.e;
					AppKoiGame.setInflater(layoutSlot);
					viewTitle= (ImageView)AppKoiGame.FrameLayoutMain[layoutSlot].findViewById(viewTitleId);
					viewTitle.setOnClickListener(buttonOnClickListener);
					startImageView = (ImageView)AppKoiGame.FrameLayoutMain[layoutSlot].findViewById(R.id.startImageView);
					// Final so the end listener can restart this same animation object.
					final Animation animation = AnimationUtils.loadAnimation(ApiPackageMgr.getAppKoiGame(), R.anim.fade_in_fast_loop);
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation anim) {
						}

						public void onAnimationRepeat(Animation anim) {
						}

						// Restarts after a pause rather than repeating at once: the fade plays,
						// then 2000 ms pass, then it plays again. new Handler() binds to the
						// looper of the thread that delivers this callback.
						public void onAnimationEnd(Animation anim) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
							      public void run() {
							    	   // destroy nulls startImageView, so a restart already queued
							    	   // when the screen closes does nothing and the loop stops.
							    	   if(startImageView != null) startImageView.startAnimation(animation);
							      }	
							  }, startImageViewDuration);
						}
					});
					startImageView.startAnimation(animation);			
				}
			});
		}
	}

	/**
	 * destroy
	 */
	public static void draw(ApiGraphics g) {
	}

	/**
	 * Each view is cleaned up only if still set, so a second destroy call skips the parts already
	 * cleared.
	 */
	public static void destroy() {
		int layoutSlot = ApiCommonViewDialoga.e;
		// 画像を消す
		if (viewTitle != null) {
			viewTitle.setOnClickListener(null);
			AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[layoutSlot].
					findViewById(R.id.title));
			viewTitle = null;
		}

		if (startImageView != null) {
			startImageView.clearAnimation();
			AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[layoutSlot].
					findViewById(R.id.startImageView));
			startImageView = null;
		}

		// The slot is removed only when a layout exists for it.
		if (AppKoiGame.FrameLayoutMain[layoutSlot] != null) {
			AppKoiGame.removeInflater(layoutSlot);
		}
		
		// GC要請
		System.gc();
	}
	
	public static Animation.AnimationListener fadeInAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation anim) {
			// When both lights are set, each fade-in end starts the opposite pair, so the two
			// lights keep alternating between the two listeners.
			if(cityLight1 != null && cityLight2 != null){
				cityLight1.startAnimation(fadeOut);
				cityLight2.startAnimation(fadeIn);
			}
		}
		@Override
		public void onAnimationRepeat(Animation anim) {
		}
		@Override
		public void onAnimationStart(Animation anim) {
		}
	};
	
	public static Animation.AnimationListener fadeOutAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation anim) {
			if(cityLight1 != null && cityLight2 != null){
				cityLight1.startAnimation(fadeIn);
				cityLight2.startAnimation(fadeOut);
			}
		}
		@Override
		public void onAnimationRepeat(Animation anim) {
		}
		@Override
		public void onAnimationStart(Animation anim) {
		}
	};
	
	public static View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			  // The click work is posted to the app's handler rather than run inside onClick.
			  Handler mHandler = ApiPackageMgr.getAppKoiGame().mHandler;
			  mHandler.post(new Runnable() {
				  public void run() {
					  // 設定ファイル読み込み.
					  ApiPreferences.loadLoginFlag();					  

  			    		// Menu mode 12 with next game mode 13 is the move from the title to the
  			    		// next screen; destroy runs after the modes are set.
  			    		MainView.setMenuMode(12);
  			    		ApiPackageMgr.getMainView().setNextGameMode(13);
  			    		ApiMenuData.is_menu_flag = true;
  			    		destroy();
				  }
			  });
		}
	};



}
