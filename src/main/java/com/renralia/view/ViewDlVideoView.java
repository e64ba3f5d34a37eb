/*
 * Plays the bundled opening movie in a VideoView inflated into layout slot 10 and moves to game
 * mode ApiCommonViewDialoga.k when the movie ends or the screen is touched. init runs once per
 * ApiMenuData.initFlg cycle and posts its setup to the app's handler. If the game mode is no
 * longer 17 by the time that runs, it only resets init data. destroy unhooks the listeners, hides
 * and removes slot ApiCommonViewDialoga.b, and resets init data.
 */
package com.renralia.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlVideoView {

	/**
	 * Public and static, so the touch and completion listeners and destroy all share this one
	 * reference.
	 */
	public static VideoView videoView;
	public static final int OPENING = 0; // VideoViewのタイプ

	// 動画のリソースURI
	static final String FILE_PATH_VIDEO = "android.resource://" + ApiActivityMgr.getActivity().getPackageName()
			+ "/" + R.raw.tohik_op_01;

	public static void draw(ApiGraphics g) { }
	public static void init(ApiGraphics g) { 
		if ( ApiMenuData.initFlg == false)
		{
			ApiMenuData.initFlg = true;
			//videoViewが既に再生中であれば動画を続行するだけ（更新しない。）
			ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable() {
				public void run() {
					// A frame of the game loop that began before the movie was left runs init again:
					// the next screen's init must still run.
					if (MainView.gameMode != 17) {
						AppKoiGame.resetInitdata();
						return;
					}
					// Slot 10 is inflated here, and the view is looked up inside it.
					AppKoiGame.setInflater(10);
					videoView = (VideoView) AppKoiGame.FrameLayoutMain[10].findViewById(R.id.titlevideoView1);
					// VideoViewが現在再生中かどうかを判定.
					if (videoView.isPlaying() == false) {
						// 動画のアドレスをURI型に直す
						videoView.setVideoURI(Uri.parse(FILE_PATH_VIDEO));
							videoView.requestFocus();// フォーカスをリクエスト
							videoView.setZOrderOnTop(true);// サーフェスの前面に表示
							videoView.start();// 動画再生開始
					}
					// ビデオ再生中にタッチすれば次の画面へ
					videoView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							// Only the first touch-down acts; returning false leaves the event
							// unconsumed for other handlers.
							case MotionEvent.ACTION_DOWN:
								// Playback is stopped before the mode switch so the sound does not
								// carry into the next screen.
								videoView.stopPlayback();
								ApiPackageMgr.getMainView().setNextGameMode(ApiCommonViewDialoga.k);
								destroy();
								break;
							}
							return false;
						}
					});

					// 動画再生が終了したとき.次の画面へ.
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// Reaches the same next game mode as a touch, so ending and skipping lead
						// to the same place.
						public void onCompletion(MediaPlayer mp) {

							ApiPackageMgr.getMainView().setNextGameMode(ApiCommonViewDialoga.k);
							destroy();
						}
					});
				}
			});
		}
	}


	/**
	 * destroy
	 */
	static void destroy() {
		// Hiding and removal use slot ApiCommonViewDialoga.b, read once here.
		int layoutSlot = ApiCommonViewDialoga.b;
		// 解除
		videoView.setOnCompletionListener(null);
		videoView.setOnTouchListener(null);
		videoView.setOnClickListener(null);
		AppKoiGame.cleanupView(videoView);
		if (videoView != null) {
			videoView = null;
		}

		AppKoiGame.FrameLayoutMain[layoutSlot].setVisibility(ApiCommonViewDialoga.a);

		AppKoiGame.removeInflater(layoutSlot);	

		// Resetting init data lets the next screen's init run its setup.
		AppKoiGame.resetInitdata();
		
		System.gc(); // おまじない
	}
	
	
}
