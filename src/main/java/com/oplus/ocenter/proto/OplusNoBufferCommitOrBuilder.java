/*
 * Read-only view shared by OplusNoBufferCommit and its Builder, so callers can read either one
 * without building. Each of the seven fields has a presence test and a getter, and the two string
 * fields also expose their raw UTF-8 bytes.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface OplusNoBufferCommitOrBuilder extends MessageOrBuilder {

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

	boolean hasOwnerPid();

	int getOwnerPid();

	boolean hasOwnerUid();

	int getOwnerUid();

	boolean hasLayerId();

	int getLayerId();
}
