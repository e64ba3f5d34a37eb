package jp.melviria.tracking.android.code;

/**
 * Browser status reported by the host application (see Application). Only active lets
 * TrackVirgin.openBrowser open the browser in the "activity" mode.
 */
public enum BrowserStatus {
	active
}
