package jp.melviria.tracking.android.code;

/**
 * Server functions. The constant name is the last path segment appended to Reference.API_URL.
 */
public enum Function {
	track,
	virgin,
	referrer,
	course,
	event,
	order,
	status
}
