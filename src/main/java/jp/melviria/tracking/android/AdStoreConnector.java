package jp.melviria.tracking.android;

import android.content.Context;

import jp.melviria.tracking.android.utils.Logger;

/**
 * Entry point used by the app.
 */
public final class AdStoreConnector {

	private AdStoreConnector() { }

	/**
	 * The URL for the install-conversion browser visit: the Virgin tracking URL (built by
	 * TrackVirgin without an interceptor, so it carries the RedirectUrl setting when one is
	 * set). Only builds the URL; nothing is sent and no browser is opened.
	 *
	 * The caller runs on the render thread, so a failure is logged and "" returned instead of
	 * being thrown.
	 *
	 * @param context application context
	 * @return the URL, or "" if it could not be built
	 */
	public static String getBrowserUrl(Context context) {
		try {
			Logger.setup(context);
			String url = new TrackVirgin().getBrowserUrl(context, null);
			Logger.debug("Browser URL", url);
			return url;
		} catch (RuntimeException e) {
			Logger.error("Browser URL", "could not be built", e);
			return "";
		}
	}
}
