package jp.melviria.tracking.android.code;

/**
 * Event types, sent by name as eventType.
 */
public enum EventType {
	start,
	custom,
	courseAdd,
	courseChange,
	courseRemove,
	itemOrder
}
