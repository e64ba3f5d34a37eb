/*
 * Runs as an AsyncTask that fetches a JSON list of downloadable files for the current account. For
 * each image or audio entry whose server version is newer than the version stored in preferences,
 * it downloads the file, saves it and its new version, and drives a progress bar and percent text.
 * onPreExecute binds the widgets, choosing the update or normal layout by comparing the stored
 * update date with ApiGameData.updateDate. doInBackground publishes progress, which
 * onProgressUpdate shows only in the normal layout. On success onPostExecute switches menu and
 * game mode and releases the widgets. The widgets and the completion flag are static, so all
 * instances share them.
 */
package com.renralia.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

import org.json.JSONObject;

/**ダウンロードを表示するクラスです。*/
public class ViewDlGetDownloadList extends AsyncTask<String, Integer, String> {
    //ApiCommonViewDialogaの静的処理を呼び出します。
    static {
        // Runs once when the class is first loaded, before any task instance is created.
        ApiCommonViewDialoga.a();
    }

    /** プログレスバー */
    ProgressBar progressBar;

    /** ダウンロードリターンフラグ */
    private static boolean dldata_compleate_flg = false;

    /** ビューオブジェクト */
    private static TextView dlListText;
    /**
     * Set in onPreExecute and nulled by the cleanup methods; being static, these references are
     * shared by every instance.
     */
    private static TextView parsent = null;
    private static TextView updateText;
    /**
     * Loaded from preferences in onPreExecute; a value above -1 and below ApiGameData.updateDate
     * selects the update layout there, in onProgressUpdate and in onPostExecute.
     */
    private int updateDate;
	private static final String VER_KEY_TWO_FIGURES = "ver_key";
	/**
	 * Entries 1 to 9 get this prefix plus the index, so entry 3 gives ver_key03; entries from 10
	 * use ver_key plus the index, e.g. ver_key12.
	 */
	private static final String VER_KEY_ONE_FIGURE = "ver_key0";
	private static final String DATA_TWO_FIGURES = "data%2d";
	/**
	 * JSON keys follow the same split: entry 3 reads data03, and entry 12 reads data12 through
	 * %2d.
	 */
	private static final String DATA_ONE_FIGURE = "data0%d";


    /** 拡張子 */
    private final String EXTENSION_MP3 = ".mp3";
    /**
     * Matched with indexOf, so the suffix may appear anywhere in the name, not only at its end.
     */
    private final String EXTENSION_OGG = ".ogg";
    private final String EXTENSION_DAT = ".dat";
    private final String EXTENSION_JPG = ".jpg";
    private final String EXTENSION_PNG = ".png";
    private final String EXTENSION_BMP = ".bmp";

    /** パーセント変数 */
    private static final int maxPercentValue = 100;
    /**
     * Intermediate progress is capped at 99, so the bar shows 100 only for the final
     * publishProgress(100).
     */
    private static final int preMaxPercentValue = maxPercentValue - 1;
    /**
     * A full-width space separates the number from the percent sign.
     */
    private static final String MAX_PERCENT = "100" + "　" + "%";
	private static final String NOW_PERCENT = "　" + "%";
	private static final String PRE_MAX_PERCENT = "99" + NOW_PERCENT;

	/** ファイル名が保存先フォルダ内を指すかを判定します。 */
	private static boolean isRelativeFileName(String name){
		// Rejects null, empty and names starting with a slash or backslash, then splits on both
		// separators and rejects any whole ".." segment; img/a.png passes, ../a.png and img\..\a
		// fail, a..b passes.
		if (name == null || name.length() == 0 || name.startsWith("/") || name.startsWith("\\")){
			return false;
		}
		for (String part : name.split("[/\\\\]")){
			if (part.equals("..")){
				return false;
			}
		}
		return true;
	}

	/**updateデータビューの破棄*/
	private	void cleanupUpdateImageDlViewObj(){
		
		//プログレスバービューを解放します。
		AppKoiGame.cleanupView( progressBar );
		// Releases the widgets of the update layout; the drawable and text are left alone because
		// setUpdateImageDlViewObject never set them.
		this.progressBar = null;
		//TXT
		AppKoiGame.cleanupView( parsent );
		parsent = null;
		AppKoiGame.cleanupView( dlListText );
		this.dlListText = null;
		AppKoiGame.cleanupView( updateText );
		this.updateText = null;
		
	}
	
	/**ビューデータの破棄*/
	private	void cleanupViewObj(){

		//プログレスドローアブルを開放します。
		progressBar.setProgressDrawable(null);
		//プログレスバービューを解放します。
		AppKoiGame.cleanupView( progressBar );
		this.progressBar = null;
		//TXT
		AppKoiGame.cleanupView( parsent );
		parsent = null;
		// Clears the message that setViewObject placed before the view is released.
		dlListText.setText(null);
		AppKoiGame.cleanupView( dlListText );
		this.dlListText = null;
		AppKoiGame.cleanupView( updateText );
	}	
	
	/**別クラスでのオブジェクト破棄*/
	private	void	destroy(){

		//インフレータの解放
		AppKoiGame.removeInflater( ApiCommonViewDialoga.d );
		//オブジェクトの開放
		AppKoiGame.resetInitdata();
		
		//強制リソース開放
		System.gc();
	}
	/**
	 * 更新時のビューオブジェクトを設定します。
	 */
	private	void setUpdateImageDlViewObject(){
		//ビューオブジェクト
		int	_visibility = ApiCommonViewDialoga.a;
		// The layout slot and the visibility both come from static fields of ApiCommonViewDialoga;
		// the bar, percent and list texts take that visibility, while the update text is always
		// made visible.
		int	_downloadViewID = ApiCommonViewDialoga.d;
		
        //プログレスバービューを取得します。
        progressBar = (ProgressBar) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.progressBar1 );
		// 表示状態を設定します。
		progressBar.setVisibility(_visibility);
		//TXT
		parsent = (TextView) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.parsent );
		// 表示状態を設定します。
		parsent.setVisibility(_visibility);
		//ダウンロードリスト
		dlListText = (TextView) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.dlListText );
		// 表示状態を設定します。
		dlListText.setVisibility(_visibility);
		//Update
		updateText = (TextView) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.update );
		// 更新表示を表示します。
		updateText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 通常時のビューオブジェクトを設定します。
	 */
	private	void setViewObject(){
		//ビューオブジェクト
		int	_downloadViewID = ApiCommonViewDialoga.d;
		
		//プログレスバービューを取得します。
        progressBar = (ProgressBar) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.progressBar1 );
		// プログレスバーの見た目を設定します。
        progressBar.setProgressDrawable( ApiPackageMgr.getAppKoiGame().getResources().getDrawable( R.drawable.progressbar ));
        // プログレスバーが達しうる最大値を設定します 
        progressBar.setMax( maxPercentValue );
        // プログレスバーの値を設定します。
        progressBar.setProgress(0);
		//TXT
		parsent = (TextView) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.parsent );
		//ダウンロードリストをセット
		dlListText = (TextView) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.dlListText );
		// The normal layout starts the bar at 0 of 100 with this message; onProgressUpdate then
		// advances it.
		dlListText.setText(define.PROGRESS_DLLIST_MSG);
		//Update
		updateText = (TextView) AppKoiGame.FrameLayoutMain[_downloadViewID].findViewById( R.id.update );
		// 更新表示を消します。
		updateText.setVisibility(View.INVISIBLE);
	}
	
	
    /**
     * スレッドで実行したい処理を記述する
     * @param			params 引数（4番目の値を戻り値とします）
     * @return 			params[3]
     */
    @Override
    protected String doInBackground(String... params) {
		/**データバイナリ取得*/
		byte[]	dataArray= null;
		/**JSON系データ*/
		JSONObject jsonData = null;
		JSONObject getData = null;
		// Cleared at the start of each run, so an aborted run makes onPostExecute skip the screen
		// transition.
		dldata_compleate_flg = false;

		//最大接続回数(3回)に達するまで繰り返します。
		while(ApiGameData.connectErrorCount != 3){
			// データ(バイナリ形式)を取得します。
			try{
					// Requests the list with the account as dlap_uid; a null result repeats the
					// request.
					dataArray= ApiConnectMgr.httpGetData(ApiDlConnectData.url_download_list + 
							"?dlap_uid=" + 
							ApiGameData.account, 
							ApiGameData.ConnectCodeFlg,
							3033);
					if(dataArray == null){
						continue;
					}
						/**リコネクト指定*/
						ApiGameData.connectErrorCount = 0;
								
					} catch (Exception e) {
						//コネクションエラーフラグON
						ApiTraceLog.LogV("doInBackground:Retry");
						// When the shared count equals 3, it is reset, a final dialog is shown and
						// the loop ends with dataArray still null. Otherwise the thread waits
						// until reconnectFlg is set elsewhere and retries only if connectErrorFlg
						// is false.
						if (ApiGameData.connectErrorCount == 3) {
		 					ApiTraceLog.LogV("Max Connect Limit...");
		 					ApiGameData.connectErrorCount = 0;
							ApiErrorDialog.CreateDialog(2033);
							e.printStackTrace();
		 	 			} else {
			 				ApiGameData.reconnectFlg = false;
		 					ApiErrorDialog.CreateErrorDialog(2047, 3033);
		 					e.printStackTrace();
		 					/**再接続の指示を待ちます*/
		 					while(ApiGameData.reconnectFlg == false){
		 					}
		 					if (ApiGameData.connectErrorFlg == false){
		 						continue;
		 					}
		 	 			}
					}
			// Reached after a successful fetch or a final failure; either way parsing below runs
			// once.
			break;
		}
		try {
			
			// JSONデータに変換します。
			jsonData = ApiCreateWiget.returnEncodingCode(dataArray);
			// A null conversion skips every download, so the flag stays false and no transition
			// happens.
			if(jsonData != null){
				//データ取得
				ApiGameData.img_thum_story = new String[jsonData.length() + 1]; 
				// Arrays hold length+1 slots so entries are addressed from 1, matching the data01
				// keys; slot 0 stays unused.
				ApiGameData.ver = new String[jsonData.length() + 1];
				//全データ件数分保存
				for(int i = 1; i <= jsonData.length(); i++){
					ApiGameData.ver_key = new String[jsonData.length() + 1];
					//2ケタ台と1ケタの場合でバージョンキーを変更
					if(i < 10){
						ApiGameData.ver_key[i] = VER_KEY_ONE_FIGURE + String.valueOf(i);
					}else{
						ApiGameData.ver_key[i] = VER_KEY_TWO_FIGURES + String.valueOf(i);
					}
					
					// Reads the locally saved version under the key built above.
					int tempVer = ApiPreferences.loaddlDataVer(ApiGameData.ver_key[i]);
					//２ケタ台と１ケタの場合でデータキーを変更
					if(i < 10){
						getData = jsonData.optJSONObject(String.format(DATA_ONE_FIGURE, i));
					}else{
						getData = jsonData.optJSONObject(String.format(DATA_TWO_FIGURES, i));
					}
					ApiTraceLog.LogD("getdata=" + getData);
					// getData is used without a null check, so a missing dataNN key throws and
					// lands in the outer catch.
					ApiGameData.img_thum_story[i] = getData.optString("file_name");
					ApiGameData.ver[i] = getData.optString("ver");
					ApiTraceLog.LogV("***********getDL**********************");
					ApiTraceLog.LogV("ApiGameData.img_thum_story[" + i + "]:" + ApiGameData.img_thum_story[i] );
					ApiTraceLog.LogV("iGameData.ver[" + i + "] :" + ApiGameData.ver[i] );
					ApiTraceLog.LogV("tempVer :" + tempVer );
					ApiTraceLog.LogV("*********************************");
					// ver must be numeric or parseInt throws into the outer catch; a larger server
					// version marks the entry for download.
					if(tempVer < Integer.parseInt(ApiGameData.ver[i])){
						// Each step publishes i/n*100 plus 100/n divided by 16, 15, then 11, so
						// the bar rises within an entry. With n=4, i=2: (int)(50+25/16)=51 up to
						// (int)(50+25/11)=52. For i=n values exceed 99 and onProgressUpdate shows
						// 99.
						ApiGameData.downloadListUpdateFlag = true;
						//進捗を通知します
						publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
								((1.0f / jsonData.length()) * maxPercentValue) / 16));
						
						//新規・更新データの生成
						ApiTraceLog.LogV("更新します");
						// Rejected names are skipped without saving a version, so they are tried
						// again on a later run.
						if (!isRelativeFileName(ApiGameData.img_thum_story[i])){
							continue;
						}
						if (	
							(ApiGameData.img_thum_story[i].indexOf(EXTENSION_JPG) != -1)
							|| (ApiGameData.img_thum_story[i].indexOf(EXTENSION_PNG) != -1)
							|| (ApiGameData.img_thum_story[i].indexOf(EXTENSION_BMP) != -1))
						{
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 15));
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 14));
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 13));
							//ダウンロード画像
							byte data[] = ApiGetBinaryFromServer.getBinaryFromImgName(ApiGameData.img_thum_story[i]);		//データをバイナリ形式で取得									
							// A failed download ends the whole run with null; versions saved for
							// earlier entries remain and the completion flag stays false.
							if (data == null){
								ApiTraceLog.LogV("データダウンロード失敗");
								return null;
							}
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 12));
							
							//バージョンを保存します
							ApiPreferences.savedlDataVer(ApiGameData.ver_key[i], Integer.parseInt(ApiGameData.ver[i]));
							
							//ファイルを保存します
							ApiBitmapByte.saveFileData( ApiGameData.img_thum_story[i] , data);

							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
									((1.0f / jsonData.length()) * maxPercentValue) / 11));
							
						}else if((ApiGameData.img_thum_story[i].indexOf(EXTENSION_MP3) != -1) || (ApiGameData.img_thum_story[i].indexOf(EXTENSION_OGG) != -1)){

							// Audio files go through the same steps as images.
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 15));
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 14));
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 13));
							//データをダウンロード
							byte data[] = ApiGetBinaryFromServer.getBinaryFromImgName(ApiGameData.img_thum_story[i]);		//データをバイナリ形式で取得									
							if (data == null){
								ApiTraceLog.LogV("データダウンロード失敗");
								return null;
							}
							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 12));
							
							//バージョンを保存します
							ApiPreferences.savedlDataVer(ApiGameData.ver_key[i], Integer.parseInt(ApiGameData.ver[i]));
							
							//ファイルを保存します
							ApiBitmapByte.saveFileData(ApiGameData.img_thum_story[i] , data);

							publishProgress((int)(((float)i / jsonData.length()) * maxPercentValue + 
											((1.0f / jsonData.length()) * maxPercentValue) / 11));
  
						}else{
							// Other extensions, .dat included, are skipped and their version is
							// not saved.
							if((ApiGameData.img_thum_story[i].indexOf(EXTENSION_DAT) != -1)){
							}
							//その他のデータは処理せず次へ
							continue;
						}
						
						System.gc();
					}
					//ここで初期化
					ApiGameData.img_thum_story[i] = null;
				}
				
				// Reached only when every entry finished without an exception or early return. The
				// flag is static, so it is shared by all instances; each run clears it first.
				dldata_compleate_flg = true;
				
				ApiTraceLog.LogV("データダウンロード成功");
				//進捗を通知します
				publishProgress( maxPercentValue );
				// 更新時間登録
				if(ApiGameData.updateDate > -1) {
					// The update date is stored only after the loop finishes every entry.
					ApiPreferences.saveUpdateDate(ApiGameData.updateDate);
				}
			}
		} catch (Exception e) {
			//原因追記
			StackTraceElement[] s = e.getStackTrace();
			for(int i = 0, size = s.length ;i < size ;i++){
				ApiTraceLog.LogE("StackTrace = " + s[i].toString());
			}
			// Every stack frame is logged before this error dialog is shown.
			ApiErrorDialog.CreateDialog(1033);
		}
		//強制リソース開放
		System.gc();
        // The fourth argument is returned whatever the outcome; fewer than four arguments make
        // this throw.
        return params[3];
    }

    /**
     * doInBackgroundメソッド後に呼ばれる
     * 
     * @param action アクション
     */
	@Override
    protected void onPostExecute(String action) {
        super.onPostExecute(action);

        // On success, a non-empty last_name selects menu mode 0 and shows the spinner, otherwise
        // mode 31; both request game mode 4 and clear ViewDlLogin.isProcess.
        if (dldata_compleate_flg == true){
			//メニューステータス
        	// 名前の登録状況で遷移先メニューを切り替えます
        	if (ApiGameData.last_name.length() > 0){
				MainView.setMenuMode(0);

				ViewDlIndicator.setIndicator();

        		ApiPackageMgr.getMainView().setNextGameMode(4);
				ViewDlLogin.isProcess = false;
        	}else{
				MainView.setMenuMode(31);
        		ApiPackageMgr.getMainView().setNextGameMode(4);
				ViewDlLogin.isProcess = false;
        	}
        	//データチェック
        	if( updateDate < ApiGameData.updateDate && updateDate > -1){
				//ビューを解放(更新時)
				cleanupUpdateImageDlViewObj();

        	}else{
				//ビューを解放(通常時)
				cleanupViewObj();
			}
        }else{
			// On failure the widgets stay bound; only destroy runs.
			ApiTraceLog.LogV("データダウンロード失敗のため次の画面に遷移しない");
        }
		//クリーンアップ
		destroy();

    }
    
    /**
     * スレッド処理前に呼ばれる
     */
    @Override
    protected void onPreExecute() {
    	// Only Error, such as OutOfMemoryError, is caught here; an Exception would propagate.
    	try{
	        super.onPreExecute();
			// Loaded first, since the layout choice below and in onProgressUpdate depends on it.
			updateDate = ApiPreferences.loadUpdateDate();

			// 現在表示しているインフレータの参照を確保
			AppKoiGame.setInflater( ApiCommonViewDialoga.d );
        	//データチェック
        	if( updateDate < ApiGameData.updateDate && updateDate > -1){
				//ビュー(更新時)
				setUpdateImageDlViewObject();

        	}else{
				//ビュー(通常時)
				setViewObject();
			}
			ApiPreferences.loadPlayName();
			//強制リソース開放
			System.gc();

    	}catch(Error e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * スレッド処理中に呼ばれる
     * 
     * @param progress 進捗を表す値
     */
    @Override
    protected  void onProgressUpdate(Integer... progress) {
    	//通常ダウンロード時
    	if( updateDate >= ApiGameData.updateDate || updateDate <= -1){
    		// プログレスバーの値を設定します。
            if(progress[0] == maxPercentValue){
            	// Only exactly 100 fills the bar; larger values, e.g. 101 from the last entry,
            	// show 99, and the update layout ignores progress entirely.
            	progressBar.setProgress( maxPercentValue );
            	parsent.setText(MAX_PERCENT);
            }else if(progress[0] > preMaxPercentValue){
            	progressBar.setProgress(preMaxPercentValue);
            	parsent.setText(PRE_MAX_PERCENT);
            }else{
            	progressBar.setProgress(progress[0]);
            	parsent.setText(progress[0] + NOW_PERCENT);
            }
    	}
        
    }
}
