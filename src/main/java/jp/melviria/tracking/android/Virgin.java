/*
 * Base for browser-based tracking: it builds a Rest reference for the virgin or referrer function
 * and can open that URL in an external browser. The blowser metadata string selects a Browser
 * mode, and a missing or unknown value is logged and treated as no match. OPEN_FLG is the
 * preference key subclasses use to remember that the browser was opened.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.melviria.tracking.android.code.EventType;
import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public abstract class Virgin
{
	protected static final String OPEN_FLG = "OpenedBrowser";

	/**
	 * Constant names must match the blowser metadata text exactly, since valueOf is
	 * case-sensitive.
	 */
	protected static enum Browser {
		referrer,
		activity,
		activityAndForce,
	}

	public static final boolean isOpenBlowserByFoce(Context context) {
		try {
			return Browser.valueOf(MetaDataProxy.getString(context, MetaData.blowser)).equals(Browser.activityAndForce);
		} catch (Exception ex) {
			Logger.error(MetaData.blowser.getText(), "値が設定されていないか不正な値です", ex);
			return false;
		}
	}

	private void openBrowser(Context context, String redirectUrl) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(redirectUrl));
		// NEW_TASK allows starting the activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	protected final Reference createReference(Context context, String redirectUrl) {
		Map<String, String> parameters = new HashMap<String, String>();
		// The u and a entries, plus r when given, are handed to Rest unencoded and become part of
		// the encrypted query.
		parameters.put("u", Reference.getDeviceId(context));
		parameters.put("a", MetaDataProxy.getString(context, MetaData.AccessCode));
		if (redirectUrl != null) {
			parameters.put("r", redirectUrl);
		}
		return new Rest(context).createReference(Function.virgin, EventType.start, parameters);
	}

	protected final Reference createReferenceForReferrer(Context context) {
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("u", Reference.getDeviceId(context));
		// mk carries the stored Mark preference and is empty when none was saved.
		parameters.put("mk", preferences.getString("Mark", ""));
		return new Rest(context).createReference(Function.referrer, EventType.start, parameters);
	}

	protected final boolean equalsOfBlowser(Context context, Browser browser) {
		try {
			return Browser.valueOf(MetaDataProxy.getString(context, MetaData.blowser)).equals(browser);
		} catch (Exception ex) {
			Logger.error(MetaData.blowser.getText(), "値が設定されていないか不正な値です", ex);
			return false;
		}
	}

	/**
	 * Always passes the RedirectUrl metadata, so r is included whenever that value is non-null.
	 */
	protected final void openBrowserVirgin(Context context) {
		openBrowserVirgin(context, MetaDataProxy.getString(context, MetaData.RedirectUrl));
	}
	
	protected final void openBrowserVirgin(Context context, String redirectUrl) {
		openBrowser(context, createReference(context, redirectUrl).getUrl());
	}
}
