/*
 * Wraps android.util.Log so that messages at each level, and a comma-separated heap report, are
 * written only when the running app is built debuggable. Every call first runs isDebuggable, which
 * queries PackageManager through ApiActivityMgr.getActivity(). So logging needs that activity to
 * be available.
 */
package com.renralia.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.Log;

public class ApiTraceLog {

	/* Log API */
	/**
	 * ログレベル　ERROR　でロギングする
	 * 
	 * @param wMessage
	 *            ログ出力する文字列
	 */
	public static void LogE(String wMessage) {
		// リリース版では実行しない
		if (isDebuggable()) {
			// ログ出力
			Log.e("Voltage", wMessage);
		}
	}

	/**
	 * ログレベル　DEBUG　でロギングする
	 * 
	 * @param wMessage
	 *            ログ出力する文字列
	 */
	public static void LogD(String wMessage) {
		// リリース版では実行しない
		if (isDebuggable()) {
			// ログ出力
			Log.d("Voltage", wMessage);
		}
	}

	/**
	 * ログレベル　INFO　でロギングする
	 * 
	 * @param wMessage
	 *            ログ出力する文字列
	 */
	public static void LogI(String wMessage) {
		// リリース版では実行しない
		if (isDebuggable()) {
			// ログ出力
			Log.i("Voltage", wMessage);
		}
	}

	/**
	 * ログレベル　VERBOSE　でロギングする
	 * 
	 * @param wMessage
	 *            ログ出力する文字列
	 */
	public static void LogV(String wMessage) {
		// リリース版では実行しない
		if (isDebuggable()) {
			// ログ出力
			Log.v("Voltage", wMessage);
		}
	}

	/**
	 * ログレベル　WARNING　でロギングする
	 * 
	 * @param wMessage
	 *            ログ出力する文字列
	 */
	public static void LogW(String wMessage) {
		// リリース版では実行しない
		if (isDebuggable()) {
			// ログ出力
			Log.w("Voltage", wMessage);
		}
	}
	/**
	 * ヒープサイズをログ出力する
	 * 
	 * @param wMessage
	 *            ログ出力する文字列
	 */
	public static void heapSizeLog(String wMessage) {
		// リリース版では実行しない
		if (isDebuggable()) {
			// Builds one comma-separated line in kilobytes, using integer division by 1024. The
			// values are native heap free, allocated and size, then Java heap free, used and
			// total, their combined total, and the Java max. For example, a totalMemory of 8388608
			// and a freeMemory of 2097152 give a used value of 6144 and a total of 8192.
			Runtime r = Runtime.getRuntime();
			String wStringLog = "," + wMessage + ",";
			wStringLog = wStringLog
					+ Long.toString(Debug.getNativeHeapFreeSize() / 1024);
			wStringLog = wStringLog + ",";
			wStringLog = wStringLog
					+ Long.toString(Debug.getNativeHeapAllocatedSize() / 1024);
			wStringLog = wStringLog + ",";
			wStringLog = wStringLog
					+ Long.toString(Debug.getNativeHeapSize() / 1024);
			wStringLog = wStringLog + ",";
			wStringLog = wStringLog + Long.toString(r.freeMemory() / 1024);
			wStringLog = wStringLog + ",";
			wStringLog = wStringLog
					+ Long.toString((r.totalMemory() - r.freeMemory()) / 1024);
			wStringLog = wStringLog + ",";
			wStringLog = wStringLog + Long.toString(r.totalMemory() / 1024);
			wStringLog = wStringLog + ",";
			// Each heap is converted to kilobytes before the two are added, so the sum drops each
			// remainder on its own.
			wStringLog = wStringLog
					+ Long
							.toString((Debug.getNativeHeapSize() / 1024 + r.totalMemory() / 1024));
			wStringLog = wStringLog + ",";
			wStringLog = wStringLog + Long.toString(r.maxMemory() / 1024);
			Log.d("Voltage", wStringLog);
		}
	}
	
	/**
	 * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo on every call. If the package
	 * lookup fails, it reports false, and every log method then stays silent.
	 */
	public static boolean isDebuggable() {
 		boolean debuggable = false;
 		PackageManager pm = ApiActivityMgr.getActivity().getPackageManager();
 
 		try {
 			ApplicationInfo appinfo = pm.getApplicationInfo(ApiActivityMgr.getActivity().getPackageName(), 0);
 			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
 		} catch (PackageManager.NameNotFoundException e) {
 			// パッケージ情報が取得できない場合はデバッグ不可として扱う
 		}
 		return debuggable;
 	}
}
