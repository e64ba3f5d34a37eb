package jp.melviria.tracking.android.code;

/**
 * Settings read through MetaDataProxy. The same key is used for the preferences entry and for the
 * manifest meta-data entry, and it is the constant's own name.
 */
public enum MetaData {
	blowser,
	RedirectUrl,
	AccessCode,
	EconomyMode,
	deviceId,
	hash;

	/**
	 * @return the preferences / meta-data key
	 */
	public String getText() {
		return name();
	}
}
