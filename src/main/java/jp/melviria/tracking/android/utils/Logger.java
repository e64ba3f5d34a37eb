package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import jp.melviria.tracking.android.bland.Service;

/**
 * Log output of the tracking library, all under the Service.name tag. The first argument of each
 * method is a label that prefixes the message.
 *
 * Errors are always logged. Debug and verbose output appear only once setup has found a
 * debuggable application; before setup (or without a debuggable application) they are dropped,
 * and every method is safe to call at any time.
 */
public final class Logger {

	private static volatile boolean debuggable = false;

	private Logger() { }

	/**
	 * Turns debug and verbose output on when the application is debuggable.
	 *
	 * @param context any context of the application; null is ignored
	 */
	public static void setup(Context context) {
		if (context == null) {
			return;
		}
		try {
			ApplicationInfo info = context.getApplicationInfo();
			debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (RuntimeException e) {
			debuggable = false;
		}
	}

	public static void error(String label, String message, Throwable throwable) {
		Log.e(tag(), format(label, message), throwable);
	}

	public static void debug(String label, String message) {
		if (debuggable) {
			Log.d(tag(), format(label, message));
		}
	}

	public static void verbose(String label, String message) {
		if (debuggable) {
			Log.v(tag(), format(label, message));
		}
	}

	private static String tag() {
		return Service.name.getText();
	}

	private static String format(String label, String message) {
		return label + ": " + message;
	}
}
