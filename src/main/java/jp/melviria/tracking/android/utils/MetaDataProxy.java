package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;

/**
 * プリファレンス・メタ情報プロキシクラス
 */
public final class MetaDataProxy {

	private MetaDataProxy() { }

	/**
	 * 論理値の取得
	 * @param metaData {@link MetaData}
	 * @param defaultValue 初期値
	 * @return 論理値
	 */
	public static boolean getBoolean(Context context, MetaData metaData, boolean defaultValue) {
		// プリファレンスの取得
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		// プリファレンスにきが存在するのを確認する
		if (preferences.contains(metaData.getText())) {
			// プリファレンスに存在する場合は値を取得する
			defaultValue = preferences.getBoolean(metaData.getText(), defaultValue);
		} else {
			// プリファレンスに存在しない場合はメタ情報を取得する
			try {
				// This runs only when the key is absent from preferences, so a stored false
				// overrides a manifest true. If the lookup fails, the default survives.
				defaultValue = getBundle(context).getBoolean(metaData.getText(), defaultValue);
			} catch (PackageManager.NameNotFoundException e) { /* 取得できない場合は初期値のまま */ }
		}
		return defaultValue;
	}

	/**
	 * {@link Bundle}を取得する
	 * @param context {@link Context}
	 * @return {@link Bundle}
	 * @throws PackageManager.NameNotFoundException
	 */
	private static Bundle getBundle(Context context) throws PackageManager.NameNotFoundException {
		Bundle bundle = null;
		try {
			bundle = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("ApplicationInfo", "\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f", e);
			// The failure is logged and then rethrown. getBoolean and getString catch it and keep
			// their default or null.
			throw e;
		}
		// An application without meta-data has none: read it as empty.
		return bundle != null ? bundle : Bundle.EMPTY;
	}

	public static String getString(Context context, MetaData metaData) {
		// プリファレンスの取得
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		// プリファレンスにきが存在するのを確認する
		String value = null;
		if (preferences.contains(metaData.getText())) {
			// プリファレンスに存在する場合は値を取得する
			value = preferences.getString(metaData.getText(), null);
		} else {
			// プリファレンスに存在しない場合はメタ情報を取得する
			try {
				// This is the manifest fallback. The result is null when neither source has the
				// key.
				value = getBundle(context).getString(metaData.getText());
			} catch (PackageManager.NameNotFoundException e) { /* 取得できない場合はnullのまま */ }
		}
		return value;
	}

	/**
     * {@link SharedPreferences} を取得する
     * @param context {@link Context}
     * @return {@link SharedPreferences}
     */
	public static SharedPreferences getPreferences(Context context) {
		// One private file holds every setting written here plus the stored UUID, so keys must
		// stay distinct.
		return context.getSharedPreferences(Service.preference.getText(), Context.MODE_PRIVATE);
	}

	/**
	 * 論理値の設定
	 * @param metaData {@link MetaData}
	 * @param value 値
	 */
	public static void putBoolean(Context context, MetaData metaData, boolean value) {
		// commit writes synchronously and its success result is ignored. The written value then
		// takes precedence over manifest meta-data on later reads.
		getPreferences(context).edit().putBoolean(metaData.getText(), value).commit();
	}

	/**
	 * ストリングの設定
	 * @param metaData {@link MetaData}
	 * @param value 値
	 */
	public static void putString(Context context, MetaData metaData, String value) {
		getPreferences(context).edit().putString(metaData.getText(), value).commit();
	}
}
