/*
 * Read-only view of a protobuf message's fields, shared by the built message and its builder; each
 * optional field pairs a presence check with a getter, and string fields also return raw bytes.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TheiaResolverFrameworkBlockOrBuilder extends MessageOrBuilder {

    /**
     * The has-check tells an unset field from one set to its default, because the getter returns
     * zero or empty when the field is unset.
     */
    boolean hasFaultTimestampMs();

    long getFaultTimestampMs();

    boolean hasDcsAppId();

    int getDcsAppId();

    boolean hasLogId();

    int getLogId();

    boolean hasLogType();

    String getLogType();

    ByteString getLogTypeBytes();

    boolean hasResolverLink();

    String getResolverLink();

    ByteString getResolverLinkBytes();

    boolean hasDcsEventId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    boolean hasDcsLogTag();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();
}
