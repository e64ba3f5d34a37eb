/*
 * Controls audio through static MediaPlayer instances. mp carries game background music and the
 * resource-based sounds, menuModeBGMPlayer plays menu music, and soundplayer plays one-shot
 * effects. Background tracks are read from app-private files through openFileInput and loop.
 * Starting the name already recorded does nothing, and a null or empty name stops playback. Each
 * stop method releases its player and clears the recorded name, so the next start builds a fresh
 * player.
 */
package com.renralia.api;

import android.media.MediaPlayer;

import com.renralia.dialog.ApiErrorDialog;

import java.io.FileInputStream;
import java.io.IOException;

public class ApiMediaMgr implements MediaPlayer.OnCompletionListener {
	private static MediaPlayer mp;
	private static MediaPlayer soundplayer;
	/** 現在再生中のBGMのfile名 */
	private static String bgm = "";

	/** メニュー画面で再生中のBGMのfile名 */
	private static String menuBGM = "";

	/** メニュー画面でのBGMMediaPlayer */
	private static MediaPlayer menuModeBGMPlayer;
	public static MediaPlayer getMenuModeBGMPlayer() {
		return menuModeBGMPlayer;
	}
	
	public static String getPlayBGMName() {
		return bgm;
	}
	
	/**
	 * getIdentifier returns 0 when no resource of that name and folder type exists.
	 */
	public static int getResIdFromFileName(String folder, String fName) {
		return ApiActivityMgr.getContext().getResources()
				.getIdentifier(fName, folder,
						ApiActivityMgr.getActivity().getPackageName());
	}

	public static void pauseSound() {

		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}

	}

	public static void playSound() {
		// start() is skipped while playing, so repeated calls don't restart the track.
		if (mp != null && mp.isPlaying() == false) {
			mp.start();
		}
	}
	
	public static void setApiMediaMgr(int resid) {
		mp = MediaPlayer.create(ApiActivityMgr.getActivity(), resid);
	}
	public static void setApiMediaMgr(String folder, String fName) {

		final int id = getResIdFromFileName(folder, fName);
		mp = MediaPlayer.create(ApiActivityMgr.getActivity(), id);
	}

	public static void setIsLooping(boolean isLooping) {
		mp.setLooping(isLooping);
	}

	public static void setMenuModeBGMPlayer(MediaPlayer mediaPlayer) {
		menuModeBGMPlayer = mediaPlayer;
	}
	
	public static void startMenuModeBGM(String file_name) {
		
		if (file_name != null && file_name.equals("") == false) {
			if (menuBGM.equals(file_name) == false) {

				stopMenuModeBGM();
				
				if (getMenuModeBGMPlayer() == null) {
					setMenuModeBGMPlayer(new MediaPlayer());
				}
				// The descriptor is handed over before closing; MediaPlayer permits closing it
				// once setDataSource returns.
				try {
					final FileInputStream fis = ApiPackageMgr.getAppKoiGame().openFileInput(file_name);
					getMenuModeBGMPlayer().setDataSource(fis.getFD());
					fis.close();
					getMenuModeBGMPlayer().prepare();
					getMenuModeBGMPlayer().setLooping(true);
					getMenuModeBGMPlayer().start();
				} catch (Exception e) {
					e.printStackTrace();
					stopMenuModeBGM();
				}

				// The name is recorded even when playback failed, so a retry with the same name is
				// a no-op until stopMenuModeBGM clears it.
				menuBGM = file_name;
				System.gc();
			}
		} 
		else {
			stopMenuModeBGM();
		}
		
	}
	
	public static void startSoundBgm(String file_name) {
		
		if (file_name != null && file_name.equals("") == false) {
			if (bgm.equals(file_name) == false) {

				stopSoundBgm();				
				try {
					if (mp == null) {
						mp = new MediaPlayer();
					}

					final FileInputStream fis = ApiPackageMgr.getAppKoiGame().openFileInput(file_name);
					mp.setDataSource(fis.getFD());
					fis.close();
					mp.prepare();
					mp.setLooping(true);
					mp.start();
				} catch (Exception e) {
					e.printStackTrace();
					mp.release();
					mp = null;
				}

				// As with the menu player, bgm is set even after a failed start, which blocks
				// retrying the same file.
				bgm = file_name;
			}
		} 
		else {
			stopSoundBgm();
			System.gc();
		}
		
	}
	
	public static void startSoundEffect(int resid) {
		

		try {
			// A new player is made on each call; the field keeps only the latest, and each one
			// releases itself on completion.
			soundplayer = MediaPlayer.create(ApiActivityMgr.getActivity(),
					resid);
			soundplayer.start();
			soundplayer
					.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							mp.stop();
							mp.reset();
							mp.release();

						}
					});
		} catch (Exception e) {
		}
		
	}
	public static void startSoundEffect(String file_name) {
		
		try {
			soundplayer = new MediaPlayer();
			final FileInputStream fis = ApiPackageMgr.getAppKoiGame().openFileInput(file_name);
			soundplayer.setDataSource(fis.getFD());
			fis.close();
			soundplayer.prepare();
			soundplayer.start();
			
			soundplayer
					.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							mp.stop();
							mp.reset();
							mp.release();

						}
					});
		} catch (Exception e) {
			soundplayer.release();
		}
		
		
	}
	
	public static void stopMenuModeBGM() {
		try {
			
			if (getMenuModeBGMPlayer() != null) {
				getMenuModeBGMPlayer().setLooping(false);
				getMenuModeBGMPlayer().setOnCompletionListener(null);
				// Teardown runs pause, stop, reset and release in order; any exception is logged
				// and shows an error dialog with code 1020.
				getMenuModeBGMPlayer().pause();
				getMenuModeBGMPlayer().stop();
				getMenuModeBGMPlayer().reset();
				getMenuModeBGMPlayer().release();
				setMenuModeBGMPlayer(null);
				menuBGM = "";
				System.gc();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			ApiErrorDialog.CreateDialog(1020);
		}
	}

	public static void stopSound() {
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			try {
				// A stopped MediaPlayer must be prepared again before playSound can start it.
				mp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	
	public static void stopSoundBgm() {
		try {
			
			if (mp != null) {
		
				
				mp.setLooping(false);
				mp.setOnCompletionListener(null);
				mp.pause();
				mp.stop();
				mp.reset();
				mp.release();
				mp = null;
				bgm = "";
				System.gc();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			ApiErrorDialog.CreateDialog(1020);
		}
	}
	
	

	public static void updateSoundData(int resid) {

		// Stops and releases the current player before a new one is created from the resource and
		// started at once.
		stopSound();
		if (mp != null) mp.release();
		mp = null;

		mp = MediaPlayer.create(ApiActivityMgr.getContext(), resid);
		playSound();

	}

	public void updateSoundData(String fileName, String path) {

		stopSound();
		if (mp != null) mp.release();
		mp = null;

		final int id = getResIdFromFileName(fileName, path);
		mp = MediaPlayer.create(ApiActivityMgr.getContext(), id);
		playSound();
	}
	
	public boolean isLooping() {
		return mp.isLooping();
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {

		if (mp.equals(soundplayer)) {

		} else if (mp.equals(bgm)) {

		}

	}
	
	

}
