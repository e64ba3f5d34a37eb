/*
 * Runs scenario preparation on a worker thread behind a non-cancelable spinner, then picks the
 * next menu and game mode on the main thread. params[3] selects the path: any value other than 5
 * stops the BGM, resets the download flag and play data from params[0] to params[2], and prepares
 * the scenario. 5 sets set_flag to 1 and may download the next scenario. onPostExecute saves the
 * latest scenario when flagged, then moves on by clear, character choice or neither, and dismisses
 * the shared dialog.
 */
package com.renralia.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiSetStatus;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.script.ScriptConvertGameData;

public class ViewGameProgress extends AsyncTask<String, Void, String> {

	/**
	 * Compared with ApiGameData.gstory_type_id to tell the prologue story apart after a character
	 * choice.
	 */
	private int PROLOGUE=99;

	
	@Override
	protected String doInBackground(String... params) {
		// params needs at least four entries, and params[3] must parse as an int or the task
		// throws NumberFormatException.
		if (Integer.parseInt(params[3]) != 5) {
			ApiMediaMgr.stopSoundBgm();
			// 通常の処理
			ApiGameData.download_scenario_flag = 0;
			// The zeroed download flag is written to preferences before the play data is rebuilt.
			ApiPreferences.saveDownloadScenarioFlag();
			ApiGameData.set_flag = 0;
			ApiSetStatus.getDlSetStatus();
			ApiPreferences.initPreferencePlayData(Integer.parseInt(params[0]),
					params[1], params[2]);
			ScriptConvertGameData.preparePlayGameScenario();
		}else {
			ApiMediaMgr.stopSoundBgm();
			ApiGameData.set_flag = 1;
			ApiSetStatus.getDlSetStatus();
			// The next scenario is downloaded only when no character choice is pending ("0").
			if (Integer.parseInt(ApiGameData.chara_choice_flag) == 0) {
				 ViewGame.downLoadNextScenario(ApiGameData.next_scenario_id);
			}
		}
		return params[3];
	}

	static {
		// Runs once, when the class is loaded.
		ApiCommonViewDialoga.a();
	}

	@Override
	protected void onPostExecute(String result) {
		// 親のクラスのpostExecuteを呼び出す
		super.onPostExecute(result);
		ApiGameData.SoundFlg = true;
		ApiMediaMgr.stopSoundBgm();

		// セーブデータ
		if (Integer.parseInt(ApiGameData.story_save_flag) == 1) {
			// 最新のシナリオを保存する。
	ApiPreferences.saveLatestScenario(ApiGameData.next_scenario_id,
					ApiGameData.gstory_type_id, ApiGameData.genre_id);
			// The latest scenario is saved only when story_save_flag is 1; resetting it to "0"
			// below keeps it from saving twice.
			AppKoiGame.resetInitdata();
			ApiGameData.story_save_flag = "0";
		}

		//クリアした場合かどうか.
		if (Integer.parseInt(ApiGameData.scenario_clear_flag) == 1) {
			// A clear is checked first, so a cleared scenario goes to menu 0 and game mode 4 even
			// if a character choice is pending.
			MainView.setMenuMode(0);
			ApiPackageMgr.getMainView().setNextGameMode(4);
			AppKoiGame.resetInitdata();
			ViewGame.relGame();
		} else if (Integer.parseInt(ApiGameData.chara_choice_flag) == 1) {
			// キャラ選択シーンの場合
			ApiGameData.chara_choice_flag = "0";
				// Story type 99 leads to menu 30 with genre 1; any other type leads to menu 35
				// with startrec "8". Both paths set game mode 4.
				if(ApiGameData.gstory_type_id == PROLOGUE){
					AppKoiGame.resetInitdata();
					ApiGameData.genre_id = 1;
					MainView.setMenuMode(30);
					ApiPackageMgr.getMainView().setNextGameMode(4);
					ViewGame.relGame();
					System.gc();
				} else{
					ApiGameData.startrec = "8";
					ApiGameData.mainStoryOrAnother = 1;

					ViewGame.relGame();
					AppKoiGame.resetInitdata();
					ApiPackageMgr.getMainView().setNextGameMode(4);
					MainView.setMenuMode(35);
				}
		} else {
				// With neither a clear nor a character choice, play goes on in game mode 5.
				ApiPackageMgr.getMainView().setNextGameMode(5);
		}

		// インジケータ解除
		if (AppKoiGame.progressDialog != null) {
			// Nulled after dismissing so the next onPreExecute builds a new dialog.
			AppKoiGame.progressDialog.dismiss();
			AppKoiGame.progressDialog = null;
		}
		System.gc();
	}
	
	// バックグラウンド処理の前に実行する
	@Override
	protected void onPreExecute() {
		// インジケータ表示
		super.onPreExecute();
		// A new dialog is built and shown only when none exists; an existing one is left as it is.
		if (AppKoiGame.progressDialog == null) {
			AppKoiGame.progressDialog = new ProgressDialog(ApiActivityMgr.getActivity());
			AppKoiGame.progressDialog.setMessage(define.PROGRESS_SCENARIO_MSG);
			AppKoiGame.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			AppKoiGame.progressDialog.setCancelable(false);
			if (!AppKoiGame.progressDialog.isShowing()) {
				AppKoiGame.progressDialog.show();
			}
		}
	}

}
