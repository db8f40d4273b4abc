/*
 * Defines the read-only view shared by the message and its Builder, so callers can read the seven
 * fields and their presence from either one.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TheiaEventFrameworkBlockOrBuilder extends MessageOrBuilder {
    int getDcsAppId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();

    long getFaultTimestampMs();

    String getLogType();

    ByteString getLogTypeBytes();

    int getProcessPid();

    int getProcessUid();

    /**
     * The has methods report presence bits; when one is false, the matching getter returns the
     * field's default.
     */
    boolean hasDcsAppId();

    boolean hasDcsEventId();

    boolean hasDcsLogTag();

    boolean hasFaultTimestampMs();

    boolean hasLogType();

    boolean hasProcessPid();

    boolean hasProcessUid();
}
