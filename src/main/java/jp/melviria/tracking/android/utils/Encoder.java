package jp.melviria.tracking.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes query values as UTF-8.
 */
public final class Encoder {

	private static final String CHARSET = "UTF-8";

	private Encoder() { }

	/**
	 * Percent-encodes a value for use in a query string. Spaces become "%20" (not "+"), and
	 * only the unreserved characters A-Z a-z 0-9 - _ . ~ stay as they are.
	 *
	 * @param value the value, may be null
	 * @return the encoded value, or "" for null
	 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, CHARSET)
					.replace("+", "%20")
					.replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
