package jp.melviria.tracking.android.utils;

/**
 * Standard Base64 (RFC 4648 alphabet with "+" and "/", "=" padding, no line breaks).
 */
public final class Base64 {

	private Base64() { }

	/**
	 * @param data bytes to encode, may be null
	 * @return the Base64 text, or null for null
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
