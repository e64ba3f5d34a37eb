/*
 * Builds tracking requests for app events (start, custom events, course changes, orders and
 * status) and sends them as HTTP GETs to the tracking API, returning the response body as text.
 * Each event method goes through the private createReference. It collects device, locale, app and
 * SDK values into a query, encrypts that whole query with Crypto, and attaches the result as the
 * single xa parameter of a Reference. That Reference's URL is the API base plus the function name.
 * send checks the stored packet status and the device clock before sendRequest opens the
 * connection. Shared state lives in the MetaDataProxy preferences: the packet status, the one-time
 * track flag and the stored referrer.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.melviria.tracking.android.code.EventType;
import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.code.PacketStatus;
import jp.melviria.tracking.android.entity.AdstoreOrderDetail;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.AdStoreDevice.DeviceId;
import jp.melviria.tracking.android.utils.BooleanSupport;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class Rest
{
	/**
	 * Preference key recording that the start tracking was already sent in economy mode; once
	 * true, track sends nothing again.
	 */
	protected static final String TRACK_FLG = "SendTrack";

	/**
	 * Year cut-off used by send: a device clock reading this year or earlier is treated as wrong
	 * and nothing is sent.
	 */
	private static final int THRESHOLD_SENDING_DATA = 2010;

	/**
	 * Milliseconds allowed to open the connection in sendRequest.
	 */
	private static final int CONNECTION_TIMEOUT = 1500;

	/**
	 * Milliseconds allowed to wait between reads of the response.
	 */
	private static final int DATA_GETTING_TIMEOUT = 3000;

	private static final String PARAM_TOTAL = "total";

	private static final String PARAM_MIN_ORDER_DETAIL = "od";

	private static final String PARAM_ACCESS_CODE = "accessCode";

	private static final String PARAM_EVENT_TYPE = "eventType";

	private static final String PARAM_EVENT_CODE = "eventCode";

	private static final String PARAM_UNIQUE_DEVICE_ID = "udid";

	private static final String PARAM_PUBLISHER_KEY = "publisherKey";

	/**
	 * Preference key holding a PacketStatus name; send treats a missing value as active and skips
	 * sending only when it equals stop.
	 */
	public static final String PACKET_STATUS = "packetStatus";

	private static final String PARAM_UDID_TYPE = "udidType";

	private static final String PARAM_UDID_HASH = "udidHash";

	private static final String PARAM_DEVICE_NAME = "deviceName";

	private static final String PARAM_DEVICE_TYPE = "deviceType";

	private static final String PARAM_OS_VERSION = "osVersion";

	private static final String PARAM_COUNTRY_CODE = "countryCode";

	private static final String PARAM_LANGUAGE_CODE = "languageCode";

	private static final String PARAM_APP_VERSION = "appVersion";

	private static final String PARAM_MEMBER_ID = "memberId";

	private static final String PARAM_SDK_VERSION = "sdkVersion";

	public static final String APP_VERSION = "appVersion";

	private static final String PARAM_SDK_VERSION_VALUE = "4.12.2";

	private static final String PARAM_DEVICE_ID_IMEI = "imei";

	private static final String PARAM_DEVICE_ID_UUID = "uuid";

	private static final String PARAM_DEVICE_ID_ANDROID_ID = "androidId";

	private static final String PARAM_DEVICE_ID_MAC_ADDRESS = "macAddress";

	private static final String PARAM_DEVICE_ID_ODIN = "odin";

	/**
	 * Name of the only query parameter createReference puts on the outgoing URL; its value is the
	 * inner query, encrypted, Base64-encoded and URL-encoded.
	 */
	public static final String PARAM_AES = "xa";

	private Context context = null;

	/**
	 * The context is used on every request for preferences, metadata, package info and device ids,
	 * so it must be non-null.
	 */
	public Rest(Context context) {
		this.context = context;
	}

	/**
	 * The three course methods differ only in EventType; the code goes out as eventCode and no
	 * extra parameters are added.
	 */
	public final String addCourse(String eventCode, String memberId) {
		return send(createReference(Function.course, EventType.courseAdd, eventCode, memberId, null));
	}

	public final String changeCourse(String eventCode, String memberId) {
		return send(createReference(Function.course, EventType.courseChange, eventCode, memberId, null));
	}

	/**
	 * イベントタイプ別の参照を作成
	 * @param function 対象機能
	 * @param eventType イベントタイプ
	 * @param param 追加パラメータ
	 * @return 参照情報
	 */
	public final Reference createReference(Function function, EventType eventType, Map<String, String> param) {
		// Used by Virgin for its virgin and referrer requests; event code and member id are passed
		// as null and only the map entries are added.
		return createReference(function, eventType, null, null, param);
	}

	public final String event(String eventCode, String memberId) {
		return send(createReference(Function.event, EventType.custom, eventCode, memberId, null));
	}

	/**
	 * 配信の停止、再開のステータスを取得します
	 * @return レスポンス値
	 */
	public final String getAppStatus() {
		// The status URL carries no encrypted query, but it still passes through send's stop and
		// clock checks.
		return send(new Reference(Reference.API_URL + Function.status));
	}

	public final String order(String orderCode, int total, String memberId, AdstoreOrderDetail orderDetail) {
		// The order code travels as eventCode; total and the detail string are added through
		// getOrderMap.
		return send(createReference(Function.order, EventType.itemOrder, orderCode, memberId, getOrderMap(total, orderDetail)));
	}

	public final String removeCourse(String eventCode, String memberId) {
		return send(createReference(Function.course, EventType.courseRemove, eventCode, memberId, null));
	}

	/**
	 * データの送信
	 * 配信停止中、または端末の時刻が不正な場合は送信しません
	 * @return レスポンス値(送信しない場合はnull)
	 */
	public final String send(Reference reference) {
		// Returns null when the stored status is stop or the year is at most
		// THRESHOLD_SENDING_DATA; for example, a clock reset to year 2010 gives null, and any
		// later year proceeds to sendRequest.
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		Time date = new Time();
		date.setToNow();
		if (PacketStatus.stop.name().equals(preferences.getString(PACKET_STATUS, PacketStatus.active.name())) || date.year <= THRESHOLD_SENDING_DATA) {
			return null;
		} else {
			return sendRequest(reference);
		}
	}

	/**
	 * 起動時のトラッキングを送信します。
	 * 節約モードの場合は一度だけ送信します。
	 * @return レスポンス値
	 */
	public final String track() {
		String response = null;
		// In economy mode the flag is committed before sending, so a send that throws or is
		// skipped is not repeated on later calls. Outside economy mode every call sends.
		if (MetaDataProxy.getBoolean(context, MetaData.EconomyMode, false)) {
			SharedPreferences preferences = MetaDataProxy.getPreferences(context);
			if (preferences.getBoolean(TRACK_FLG, false)) {
				response = null;
			} else {
				preferences.edit().putBoolean(TRACK_FLG, true).commit();
				response = send(createReference(Function.track, EventType.start, getReferrerMap()));
			}
		} else {
			// getReferrerMap may return null, in which case the start request carries no
			// publisherKey.
			response = send(createReference(Function.track, EventType.start, getReferrerMap()));
		}
		return response;
	}

	/**
	 * Builds the inner query from fixed device and app fields, a udidType chosen by AdStoreDevice,
	 * the hash setting as on/off text and any extra entries, then encrypts it. Entries from param
	 * are appended without further encoding here.
	 */
	private Reference createReference(Function function, EventType eventType, String code, String memberId, Map<String, String> param) {
		Reference reference = new Reference(Reference.API_URL + function.name());
		try {
			// A Reference with no URL, used only to gather the query string that gets encrypted.
			Reference query = new Reference();
			query.addQueryParameter(PARAM_ACCESS_CODE, Encoder.encode(MetaDataProxy.getString(context, MetaData.AccessCode)));
			query.addQueryParameter(PARAM_EVENT_TYPE, Encoder.encode(eventType.name()));
			query.addQueryParameter(PARAM_EVENT_CODE, Encoder.encode(code));

			query.addQueryParameter(PARAM_UNIQUE_DEVICE_ID, Encoder.encode(Reference.getDeviceId(context)));
			query.addQueryParameter(PARAM_DEVICE_NAME, Encoder.encode(Build.MODEL));
			query.addQueryParameter(PARAM_DEVICE_TYPE, Encoder.encode("android"));
			query.addQueryParameter(PARAM_OS_VERSION, Encoder.encode(Build.VERSION.RELEASE));
			query.addQueryParameter(PARAM_COUNTRY_CODE, Encoder.encode(Locale.getDefault().getCountry()));
			query.addQueryParameter(PARAM_LANGUAGE_CODE, Encoder.encode(Locale.getDefault().getLanguage()));
			// A NameNotFoundException from this lookup aborts the build through the catch below.
			query.addQueryParameter(PARAM_APP_VERSION,
					Encoder.encode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
			query.addQueryParameter(PARAM_MEMBER_ID, Encoder.encode(memberId));
			query.addQueryParameter(PARAM_SDK_VERSION, Encoder.encode(PARAM_SDK_VERSION_VALUE));

			// Each single id type sends its own name as udidType. The all type sends imei as
			// udidType plus every id in its own parameter, and any other value falls back to imei.
			DeviceId deviceId = AdStoreDevice.getDeviceIdType(context);
			if (DeviceId.imei.equals(deviceId)) {
				query.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.imei.getText()));
			} else if (DeviceId.uuid.equals(deviceId)) {
				query.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.uuid.getText()));
			} else if (DeviceId.androidId.equals(deviceId)) {
				query.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.androidId.getText()));
			} else if (DeviceId.macAddress.equals(deviceId)) {
				query.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.macAddress.getText()));
			} else if (DeviceId.odin.equals(deviceId)) {
				query.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.odin.getText()));
			} else if (DeviceId.all.equals(deviceId)) {
				query.addQueryParameter(PARAM_UDID_TYPE, Encoder.encode(DeviceId.imei.getText()));
				query.addQueryParameter(PARAM_DEVICE_ID_IMEI, Encoder.encode(AdStoreDevice.getId(context, DeviceId.imei)));
				query.addQueryParameter(PARAM_DEVICE_ID_UUID, Encoder.encode(AdStoreDevice.getId(context, DeviceId.uuid)));
				query.addQueryParameter(PARAM_DEVICE_ID_ANDROID_ID, Encoder.encode(AdStoreDevice.getId(context, DeviceId.androidId)));
				query.addQueryParameter(PARAM_DEVICE_ID_MAC_ADDRESS, Encoder.encode(AdStoreDevice.getId(context, DeviceId.macAddress)));
				query.addQueryParameter(PARAM_DEVICE_ID_ODIN, Encoder.encode(AdStoreDevice.getId(context, DeviceId.odin)));
			} else {
				query.addQueryParameter(PARAM_UDID_TYPE, DeviceId.imei.getText());
			}
			query.addQueryParameter(PARAM_UDID_HASH, Encoder.encode(BooleanSupport.toStringOnOff(AdStoreDevice.isHash(context))));
			// A null param, as getReferrerMap returns when no referrer is stored, adds nothing.
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					query.addQueryParameter(entry.getKey(), entry.getValue());
				}
			}

			// Encryption covers the query string as built up to this point, so a parameter added
			// to query afterwards would not be sent.
			reference.addQueryParameter(
					PARAM_AES,
					Encoder.encode(Crypto.encryptAesWithBase64(query.getQueryString())));
			return reference;

		} catch (PackageManager.NameNotFoundException ex) {
			// Rethrown unchecked, so callers of the public methods get a RuntimeException instead
			// of a checked exception.
			throw new RuntimeException("アプリのバージョン取得に失敗しました");
		}
	}

	/**
	 * Example: total 1500 yields total=1500 plus od taken from the detail's parameter string;
	 * orderDetail must be non-null.
	 */
	private Map<String, String> getOrderMap(int total, AdstoreOrderDetail orderDetail) {
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put(PARAM_TOTAL, String.valueOf(total));
		orderMap.put(PARAM_MIN_ORDER_DETAIL, orderDetail.getParameterValeu());
		return orderMap;
	}

	/**
	 * Returns null when no referrer is stored. Otherwise it returns one publisherKey entry whose
	 * value is the encoded text referrer= followed by the stored value.
	 */
	private Map<String, String> getReferrerMap() {
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		String storedReferrer = preferences.getString("Referrer", "");
		if (TextUtils.isEmpty(storedReferrer)) {
			return null;
		} else {
			String  referrer = preferences.getString("Referrer", "");
			return getTrackParameterMap(
					PARAM_PUBLISHER_KEY,
					"referrer=" + referrer);
		}
	}

	/**
	 * The value is URL-encoded once here, because createReference adds map entries unchanged.
	 */
	private Map<String, String> getTrackParameterMap(String key, String value) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(key, Encoder.encode(value));
		return parameterMap;
	}

	/**
	 * Opens the URL with the short timeouts and an auth header carrying the access code, then
	 * reads the whole body. Any failure, including a timeout or an error status whose input stream
	 * cannot be read, is rethrown as a RuntimeException.
	 */
	private String sendRequest(Reference reference) {
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
		try {
			Logger.debug("Request URL", reference.getUrl());
			URL url = new URL(reference.getUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(DATA_GETTING_TIMEOUT);
			conn.setRequestProperty("auth", MetaDataProxy.getString(context, MetaData.AccessCode));
			// Asking for the response message makes the connection send the request and read the
			// status line under the timeouts set above.
			conn.getResponseMessage();
			conn.connect();
			streamReader = new InputStreamReader(conn.getInputStream());
			bufferedReader = new BufferedReader(streamReader);

			StringBuilder sb = new StringBuilder();
			String responseLine;
			while ((responseLine = bufferedReader.readLine()) != null) {
				// Every line gets a newline appended, so a non-empty body always ends with one and
				// an empty body returns an empty string.
				sb.append(responseLine + "\n");
			}
			String response = sb.toString();
			Logger.debug("Http Status Code", String.valueOf(conn.getResponseCode()));
			Logger.debug("Http Response Size", String.valueOf(response.length()));
			Logger.verbose("Http Response Body", response);
			return response;

		} catch (Exception ex) {
			throw new RuntimeException(ex);
			
		} finally {
			// A close failure is only logged, so it cannot replace the returned body or the
			// exception already being thrown.
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (streamReader != null) {
					streamReader.close();
				}
			} catch (IOException ex) {
				Logger.error("Stream Close", "Fail", ex);
			}
		}
	}
}
