package jp.melviria.tracking.android.bland;

/**
 * Fixed names of the tracking library: its log tag and its preferences file.
 */
public enum Service {
	/** log tag */
	name("tracking"),
	/** SharedPreferences file name */
	preference("tracking_preference");

	private final String text;

	private Service(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
