/*
 * Read-only view of a message with eight fields: three long times, a long fault report time, an
 * int app id, two strings and a long fault timestamp. Each field pairs a presence test with a
 * getter, and the two strings also expose their raw bytes as ByteString.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface OplusRenderThreadBlockedEventOrBuilder extends MessageOrBuilder {

	boolean hasMonitorTime();

	long getMonitorTime();

	boolean hasLatestDestroyStartTime();

	long getLatestDestroyStartTime();

	boolean hasLatestDrawStartTime();

	long getLatestDrawStartTime();

	boolean hasFaultReportTime();

	long getFaultReportTime();

	boolean hasDcsAppId();

	int getDcsAppId();

	boolean hasDcsLogTag();

	String getDcsLogTag();

	ByteString getDcsLogTagBytes();

	boolean hasDcsEventId();

	String getDcsEventId();

	ByteString getDcsEventIdBytes();

	boolean hasFaultTimestampMs();

	long getFaultTimestampMs();
}
