/*
 * Declares the read-only accessors shared by a protobuf message and its builder, so the same code
 * can read these seven fields from either, whether or not building is finished.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TheiaResolverUiTimeOutOrBuilder extends MessageOrBuilder {
    boolean hasLogId();

    int getLogId();

    boolean hasResolverLink();

    String getResolverLink();

    ByteString getResolverLinkBytes();

    boolean hasDcsEventId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    boolean hasDcsLogTag();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();

    boolean hasDcsAppId();

    int getDcsAppId();

    boolean hasLogType();

    String getLogType();

    ByteString getLogTypeBytes();

    boolean hasFaultTimestampMs();

    /**
     * Returns the field's default when hasFaultTimestampMs is false, so check presence before
     * trusting the value.
     */
    long getFaultTimestampMs();
}
