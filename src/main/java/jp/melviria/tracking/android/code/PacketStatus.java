package jp.melviria.tracking.android.code;

/**
 * Whether sending is allowed. Stored by name under Rest.PACKET_STATUS.
 */
public enum PacketStatus {
	active,
	stop
}
