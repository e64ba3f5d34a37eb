/*
 * Runs one HTTP request through ApiConnectMgr off the UI thread and leaves the outcome in fields
 * that the caller polls through getResult, isRetry and isFinish. The request is a GET when there
 * is no JSON body, a POST when there is one, and httpVoid when no response is wanted. On failure
 * with a null errorCode, doInBackground sets the retry or finish flag itself. Otherwise
 * onPostExecute shows a dialog: Yes sets retryFlag, while No or OK ends the process. The copy
 * constructor builds the next attempt with a higher retryCount.
 */
package com.renralia.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.renralia.define.define;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.MainView;

import org.json.JSONObject;

class AsyncConnect extends AsyncTask<Void, Void, Boolean>
{
	// リトライ回数
	private int retryCount;
	// リトライフラグ
	private boolean retryFlag;
	// 終了フラグ
	private boolean finishFlag;
	// レスポンスフラグ
	private boolean responseFlag;
	// URL
	private String path;
	// 認証
	private boolean auth;
	// エラーコード
	private Integer errorCode;
	// 送信データ
	private JSONObject Jsondata;
	// 受信データ
	private byte[] result;

	static
	{
		ApiCommonViewDialoga.a();
	}

	AsyncConnect(String url, boolean authFlag, Integer err, JSONObject data)
	{
		path = url;
		auth = authFlag;
		errorCode = err;
		Jsondata = data;
		result = null;
		retryCount = 0;
		retryFlag = false;
		finishFlag = false;
		responseFlag = true;
	}

	/**
	 * With response false the request goes through httpVoid and result stays null.
	 */
	AsyncConnect(String url, boolean authFlag, Integer err, JSONObject data, boolean response)
	{
		path = url;
		auth = authFlag;
		errorCode = err;
		Jsondata = data;
		result = null;
		retryCount = 0;
		retryFlag = false;
		finishFlag = false;
		responseFlag = response;
	}

	/**
	 * Copies the request and counts one more attempt. The first task has count 0 and its copies
	 * have 1, 2 and 3, so a failure at count 3 leads to finishing instead of retrying.
	 */
	AsyncConnect(AsyncConnect async)
	{
		path = async.path;
		auth = async.auth;
		errorCode = async.errorCode;
		Jsondata = async.Jsondata;
		result = null;
		retryCount = async.retryCount + 1;
		retryFlag = false;
		finishFlag = false;
		responseFlag = async.responseFlag;
	}

	public byte[] getResult()
	{
		return result;
	}

	public boolean isRetry()
	{
		return retryFlag;
	}

	public boolean isFinish()
	{
		return finishFlag;
	}

	/**
	 * Builds a dialog the user cannot cancel, so it closes only through Yes, which marks a retry,
	 * or No, which ends the app.
	 */
	private AlertDialog createRetryDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
		dialog.setMessage(define.CONNECT_RETRY + "(" + errorCode + ")");
		dialog.setPositiveButton(define.COMMON_YES, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				retryFlag = true;
			}
		});

		dialog.setNegativeButton(define.COMMON_NO, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				finishApplication();
			}
		});

		dialog.setCancelable(false);
		return dialog.create();
	}

	private AlertDialog createFinishDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(ApiPackageMgr.getAppKoiGame());
		dialog.setMessage(define.CONNECT_ERROR + "(" + errorCode + ")");
		dialog.setPositiveButton(define.COMMON_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				finishApplication();
			}
		});

		// Cancelling this dialog dismisses it without setting either flag or ending the app.
		dialog.setCancelable(true);
		return dialog.create();
	}

	/**
	 * Clears MainView.thread, finishes the activity and then kills this process.
	 */
	private void finishApplication()
	{
		MainView.thread = false;

		ApiActivityMgr.getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected Boolean doInBackground(Void... unused)
	{
		try
		{
			if (responseFlag)
			{
				if (Jsondata == null)
				{
					result = ApiConnectMgr.httpGet(path, auth);
				}
				else
				{
					result = ApiConnectMgr.httpPost(path, auth, Jsondata);
				}
			}
			else
			{
				ApiConnectMgr.httpVoid(path, auth, Jsondata);
			}
			// Also returns true in the httpVoid branch, where result stays null.
			return true;
		}
		catch (Exception e)
		{
			if (errorCode == null)
			{// エラーダイアログを作成しない場合はエラーダイアログを
				// 直ちに作成する為、処理中止リトライ回数一定数を超えたか否かをチェックする
				if (retryCount < 3)
				{
					// 接続回数が3回未満の場合（必ずリトライを行う）
					retryFlag = true;
				}
				else
				{
					// 接続回数が3回以上の場合（必ず処理を中断)
					finishFlag = true;
				}
			}
		}

		return false;
	}

	// 接続失敗時にリトライまたは終了のダイアログを表示する
	@Override
	protected void onPostExecute(Boolean result)
	{
		// Dialogs appear only when an errorCode was given. A null errorCode leaves the decision to
		// the flags that doInBackground already set.
		if (!result && errorCode != null)
		{
			if (retryCount < 3)
			{
				createRetryDialog().show();
			}
			else
			{
				createFinishDialog().show();
			}
		}
	}
}
