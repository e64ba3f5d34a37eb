/*
 * Opens the browser once for tracking and records that it did. Both public open methods return
 * false once the OpenedBrowser flag is set. The three-argument openBrowser also needs the blowser
 * setting or the application's browser status to allow it, while openBrowserByForce skips that
 * check.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melviria.tracking.android.code.BrowserStatus;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class TrackVirgin extends Virgin
{
	/**
	 * Without an interceptor the redirect URL goes into the request; with one, the tracking URL is
	 * opened without it and the interceptor then starts its own activity.
	 */
	private void openBrowser(Context context, BrowserInterceptor interceptor) {
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		if (interceptor == null) {
			super.openBrowserVirgin(context, MetaDataProxy.getString(context, MetaData.RedirectUrl));
		} else {
			super.openBrowserVirgin(context, null);
			interceptor.startActivity(context);
		}
		// Committed after opening, so later calls to either public method return false.
		preferences.edit().putBoolean(Virgin.OPEN_FLG, true).commit();
	}
	/**
	 * Virginのトラッキング用にブラウザで開くURLを取得します
	 * 
	 * @param context コンテキスト
	 * @return URL
	 */
	public final String getBrowserUrl(Context context, BrowserInterceptor interceptor) {
		// Mirrors the private openBrowser: the redirect URL is included only when there is no
		// interceptor.
		if (interceptor == null) {
			return super.createReference(context, MetaDataProxy.getString(context, MetaData.RedirectUrl)).getUrl();
		} else {
			return super.createReference(context, null).getUrl();
		}
		
	}
	/**
	 * 条件を満たす場合、Virginのトラッキング用にブラウザを開きます
	 * 
	 * @param context コンテキスト
	 * @return 処理を行ったか
	 */
	public final boolean openBrowser(Context context, BrowserInterceptor interceptor, Application application) {
		Logger.setup(context);
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		if (preferences.getBoolean(Virgin.OPEN_FLG, false)) {
			return false;
		} else if (equalsOfBlowser(context, Virgin.Browser.referrer)) {
			return false;
		} else {
			// Referrer mode has already returned false; opening needs activityAndForce or an
			// active browser status from the application.
			if (equalsOfBlowser(context, Virgin.Browser.activityAndForce) || BrowserStatus.active.equals(application.getBrowserStatus())) {
				openBrowser(context, interceptor);
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * まだ開いていなければ、Virginのトラッキング用にブラウザを開きます
	 * 
	 * @param context コンテキスト
	 * @return 処理を行ったか
	 */
	public final boolean openBrowserByForce(Context context, BrowserInterceptor interceptor) {
		Logger.setup(context);
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		if (preferences.getBoolean(Virgin.OPEN_FLG, false)) {
			return false;
		} else {
			openBrowser(context, interceptor);
			return true;
		}
	}
}
