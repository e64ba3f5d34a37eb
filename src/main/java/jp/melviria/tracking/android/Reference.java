package jp.melviria.tracking.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.AdStoreDevice.DeviceId;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.Logger;

/**
 * A request URL: a base URL plus query parameters kept in the order they were added.
 *
 * Parameter values are used exactly as given: callers (Rest, Virgin) pass values that are
 * already URL-encoded where needed, so this class does not encode them again. A null value is
 * sent as an empty value ("key="). Keys are URL-encoded; the library's keys are plain names, so
 * this leaves them unchanged.
 */
public class Reference {

	/**
	 * Base URL of the tracking server. A Function name is appended to it to form the request
	 * path, so it ends with "/".
	 */
	public static String API_URL = "http://127.0.0.1:8765/track/";

	/** Device id used when the IMEI cannot be read; the same value AdStoreDevice uses. */
	private static final String IMEI_UNAVAILABLE = "000000000000000";

	private final String url;

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	/**
	 * A reference without a base URL, used only to build a query string.
	 */
	public Reference() {
		this(null);
	}

	/**
	 * @param url base URL without a query part
	 */
	public Reference(String url) {
		this.url = url;
	}

	/**
	 * Adds (or replaces) a parameter.
	 *
	 * @param key parameter name
	 * @param value value in the form it should appear in the query; null is sent as ""
	 */
	public void addQueryParameter(String key, String value) {
		parameters.put(key, value);
	}

	/**
	 * @return "k=v&k2=v2", or "" when there are no parameters
	 */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Encoder.encode(entry.getKey()));
			sb.append('=');
			if (entry.getValue() != null) {
				sb.append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * @return the base URL, followed by "?" and the query string when there are parameters
	 */
	public String getUrl() {
		String base = url == null ? "" : url;
		if (parameters.isEmpty()) {
			return base;
		}
		return base + "?" + getQueryString();
	}

	/**
	 * The device id of the configured type (meta-data deviceId, hashed unless meta-data hash is
	 * false), as chosen by AdStoreDevice.
	 *
	 * Reading the IMEI throws SecurityException when READ_PHONE_STATE is not granted, and always
	 * on Android 10 and later. In that case the IMEI is treated as unavailable, the same way
	 * AdStoreDevice treats a missing IMEI; for other types the result is null.
	 *
	 * @return the device id, possibly null
	 */
	public static String getDeviceId(Context context) {
		DeviceId type = AdStoreDevice.getDeviceIdType(context);
		try {
			return AdStoreDevice.getId(context, type);
		} catch (RuntimeException e) {
			Logger.error("DeviceId", "could not read " + type.getText(), e);
			if (DeviceId.imei.equals(type) || DeviceId.all.equals(type)) {
				return AdStoreDevice.isHash(context) ? Crypto.encryptMd5(IMEI_UNAVAILABLE) : IMEI_UNAVAILABLE;
			}
			return null;
		}
	}
}
