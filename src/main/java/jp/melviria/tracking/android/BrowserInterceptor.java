package jp.melviria.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Used by TrackVirgin in place of a redirect URL: the tracking URL is opened in the browser
 * without a redirect, and then startActivity is called to show the given screen instead.
 *
 * Subclasses may override startActivity to do something else.
 */
public class BrowserInterceptor {

	private final Intent intent;

	/**
	 * @param intent the activity to start after the tracking browser visit
	 */
	public BrowserInterceptor(Intent intent) {
		this.intent = intent;
	}

	/**
	 * Starts the intent given to the constructor. From a non-Activity context the intent is
	 * started in a new task.
	 *
	 * @param context context to start from
	 */
	public void startActivity(Context context) {
		if (intent == null) {
			return;
		}
		Intent start = new Intent(intent);
		if (!(context instanceof Activity)) {
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(start);
	}
}
