package jp.melviria.tracking.android;

import jp.melviria.tracking.android.code.BrowserStatus;

/**
 * What the host application tells TrackVirgin.openBrowser about itself. With the "activity"
 * browser setting the browser is opened only when the status is BrowserStatus.active.
 *
 * Nothing in the library sets the status; the host application supplies it.
 */
public class Application {

	private final BrowserStatus browserStatus;

	/**
	 * @param browserStatus the application's browser status; null means not active
	 */
	public Application(BrowserStatus browserStatus) {
		this.browserStatus = browserStatus;
	}

	public BrowserStatus getBrowserStatus() {
		return browserStatus;
	}
}
