package jp.melviria.tracking.android.utils;

/**
 * Boolean to text conversions.
 */
public final class BooleanSupport {

	private BooleanSupport() { }

	/**
	 * @return "on" for true, "off" for false
	 */
	public static String toStringOnOff(boolean value) {
		return value ? "on" : "off";
	}
}
