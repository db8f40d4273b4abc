/*
 * Read-only view shared by the message and its Builder. It gives a presence check and a getter for
 * each of the seven fields, plus a raw ByteString getter for each of the three text fields.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface SystemServerHalfWatchdogOrBuilder extends MessageOrBuilder {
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

    boolean hasLogType();

    String getLogType();

    ByteString getLogTypeBytes();

    boolean hasProcessPid();

    int getProcessPid();

    boolean hasProcessUid();

    int getProcessUid();
}
