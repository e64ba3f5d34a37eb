/*
 * Keeps one Context and one Activity in static fields for the whole process: the setters write
 * them and any code can read them. The version getters go through the stored Context, so
 * setContext must run first; otherwise the lookup fails and they return 0 or "".
 */
package com.renralia.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

/*******************************************************************************************************
【クラス】
アクティビティ管理

【処理仕様】
アプリケーションコンテキストと実行中のアクティビティを保持し、バージョン情報を返します。
********************************************************************************************************/
public class ApiActivityMgr
{
	private static Context context = null;
	private static Activity activity = null;

	public static Context getContext()
	{
		return context;
	}

	public static void setContext(Context con)
	{
		context = con;
	}

	public static Activity getActivity()
	{
		return activity;
	}

	public static void setActivity(Activity act)
	{
		activity = act;
	}

	/** versionCode of the manifest, or 0 when it can't be read. */
	public static int getVersionCode()
	{
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** versionName of the manifest, or "" when it can't be read. */
	public static String getVersionName()
	{
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo()
	{
		try {
			// Any exception is turned into null, including a missing package or the
			// NullPointerException from a context that was never set.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
} // クラス終り
