package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;

/**
 * Static helpers only. Which identifier is returned, and whether it is MD5-hashed, both come from
 * MetaDataProxy settings, where preferences override manifest meta-data.
 */
public final class AdStoreDevice {

	/**
	 * デバイスID取得方法
	 */
	public enum DeviceId {
		all("All"),
		/** IMEI */
	    imei("IMEI"),
		/** UUID */
	    uuid("UUID"),
	    /** AndroidID */
	    androidId("AndroidID"),
	    /** MACアドレス */
	    macAddress("MacAddress"),
	    /** ODIN */
	    odin("ODIN");

	    private String text = null;

	    private DeviceId(String text) {
	        this.text = text;
	    }

	    public String getText() {
	        return text;
	    }
	}

	private AdStoreDevice() { }

    /**
     * AndroidIDを取得する
     * @param context {@link Context}
     * @return AndroidID
     */
	private static String getAndroidId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (isHash(context)) {
			deviceId = Crypto.encryptMd5(deviceId);
        }
		return deviceId;
	}

	/**
	 * デバイスID取得方法取得
	 * @param context {@link Context}
	 * @return {@link DeviceId}
	 */
	public static DeviceId getDeviceIdType(Context context) {

		// Null, an unknown value and "imei" itself all fall back to IMEI. Matching uses enum names
		// ignoring case, so "AndroidID" and "androidid" both select androidId.
		DeviceId deviceId = DeviceId.imei;
		String code = MetaDataProxy.getString(context, MetaData.deviceId);
		if (code == null) {
			return deviceId;
		}
		else if (DeviceId.uuid.name().equalsIgnoreCase(code)) {
    		deviceId = DeviceId.uuid;
    	} else if (DeviceId.androidId.name().equalsIgnoreCase(code)) {
    		deviceId = DeviceId.androidId;
    	} else if (DeviceId.macAddress.name().equalsIgnoreCase(code)) {
    		deviceId = DeviceId.macAddress;
    	} else if (DeviceId.odin.name().equalsIgnoreCase(code)) {
    		deviceId = DeviceId.odin;
    	} else if (DeviceId.all.name().equalsIgnoreCase(code)) {
    		deviceId = DeviceId.all;
    	}
		return deviceId;
	}

	/**
     * デバイスIDを取得する
     * @param context {@link Context}
     * @return デバイスID
     */
    public static String getId(Context context) {
    	DeviceId type = AdStoreDevice.getDeviceIdType(context);
    	return AdStoreDevice.getId(context, type);
	}

    /**
     * デバイスIDを取得する
     * @param context {@link Context}
     * @param type {@link DeviceId}
     * @return デバイスID
     */
	public static String getId(Context context, DeviceId type) {
		String id = null;
		// A null type matches no branch and ends in the IMEI fallback.
		if (DeviceId.imei.equals(type)) {

			id = getImei(context);

		} else if (DeviceId.all.equals(type)) {

			// allの場合はIMEIでチェックする
			id = getImei(context);

		} else if (DeviceId.uuid.equals(type)) {

			id = getUuid(context);

		} else if (DeviceId.androidId.equals(type)) {

			id = getAndroidId(context);

		} else if (DeviceId.macAddress.equals(type)) {

			id = getMacAddress(context, isHash(context));

		} else if (DeviceId.odin.equals(type)) {

			id = getOdin(context);

		} else {

			id = getImei(context);

        }
		return id;
	}

	/**
     * IMEIを取得する
     * @param context {@link Context}
     * @return IMEI
     */
	private static String getImei(Context context) {

		// IMEIの取得
        TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (teleManager != null) {
        	imei = teleManager.getDeviceId();
        }
        // Any missing or all-zero IMEI becomes fifteen zeros, so this method never returns null,
        // even after hashing.
        if (imei == null || imei.length() == 0
            	|| imei.equals("000000000000000") || imei.equals("0")) {
        	// IMEIが取得できなかった場合は0埋めの値にする
        	imei = "000000000000000";
        }
        // ハッシュ化するか取得
        if (isHash(context)) {
			imei = Crypto.encryptMd5(imei);
		}
        return imei;
    }

	/**
     * MACアドレスを取得する
     * @param context {@link Context}
     * @param hash MD5でハッシュ化するか
     * @return MACアドレス
     */
    private static String getMacAddress(Context context, boolean hash) {
    	String macAddress = null;
    	try {
    		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    	// MacAddressの取得
	    	macAddress = wifiManager.getConnectionInfo().getMacAddress();
	    	// When no address is read at first, this can block the caller for up to about 30
	    	// seconds: ten reads with 2-second sleeps each, plus 10 seconds before Wi-Fi is turned
	    	// back off.
	    	if (macAddress == null) {
		    	// Wifiの有効状態の確認
				boolean isWifiEnabled = wifiManager.isWifiEnabled();
				if (!isWifiEnabled) {
					// Wifiが無効の場合は一時的に有効にする
					wifiManager.setWifiEnabled(true);
				}
				// The null check comes before the read, so after a successful read the 2-second
				// sleep still runs once before the loop exits.
				for (int i = 0; i < 10; i++) {
					if (macAddress != null) { break; }
					// MacAddressの取得
			    	macAddress = wifiManager.getConnectionInfo().getMacAddress();
			    	// Wifiの接続を待つ(2秒)
					Thread.sleep(2000);
				}
				// Wi-Fi is switched off again only if this method switched it on.
				if (!isWifiEnabled) {
	    			Thread.sleep(10000);//10秒待ってから無効に戻す
		    		wifiManager.setWifiEnabled(false);
	    		}
	    	}
	    	//ハッシュ化
	    	if (hash) {
	    		macAddress = Crypto.encryptMd5(macAddress);
	    	}
    	} catch (InterruptedException e) {
			Logger.error(Service.name.getText(), "\u5272\u308a\u8fbc\u307f\u304c\u767a\u751f\u3057\u307e\u3057\u305f", e);
			// On interruption the result is null and no hashing is applied.
			macAddress = null;
		}

        return macAddress;
    }

	/**
     * ODINを取得する
     * @param context {@link Context}
     * @return ODIN
     */
     private static String getOdin(Context context) {
    	 // SHA-1 of the raw MAC address is applied first, then MD5. A null MAC address yields null
    	 // here, because both hash helpers return null for null input.
    	 if (isHash(context)) { // ハッシュ化する場合はSHA1の後にMD5で2重にハッシュ化する
    		 return Crypto.encryptMd5(Crypto.encryptSha(getMacAddress(context, false)));
    	 } else{
    		 return Crypto.encryptSha(getMacAddress(context, false));
    	 }
     }

    /**
     * UUIDを取得する
     * @param context {@link Context}
     * @return UUID
     */
    private static String getUuid(Context context) {
    	// プリファレンスの取得
    	SharedPreferences preferences = MetaDataProxy.getPreferences(context);
        // The UUID is generated once and stored raw under the key "uuid". Hashing happens on every
        // read, so changing the hash setting changes the returned value but not the stored one.
        String identifier = preferences.getString(DeviceId.uuid.name(), null);
        // UUIDの取得チャック
        if (identifier == null) {
            // 取得出来ない場合はUUIDの生成
        	identifier = UUID.randomUUID().toString();
            // プリファレンスへの書き込み
        	preferences.edit().putString(DeviceId.uuid.name(), identifier).commit();
        }
        // ハッシュ化するか取得
        if (isHash(context)) {
			identifier = Crypto.encryptMd5(identifier);
		}
        // IDの取得
        return identifier;
    }

    /**
     * ハッシュ化を行うかどうかを返す
     * @param context {@link Context}
     * @return ハッシュ化の可否
     */
    public static boolean isHash(Context context) {
		// Hashing stays on unless preferences or manifest meta-data set it to false.
		return MetaDataProxy.getBoolean(context, MetaData.hash, true);
	}
}
