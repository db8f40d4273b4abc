/*
 * Read-only view of a message with six optional fields: an int app id, a long fault timestamp and
 * four strings. Each string can be read as a String or as UTF-8 bytes, and each field has a
 * has-method that reports whether it was set.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface WMSSurfaceNotDrawnOrBuilder extends MessageOrBuilder {
    String getActivityName();

    ByteString getActivityNameBytes();

    int getDcsAppId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();

    long getFaultTimestampMs();

    String getPackageName();

    ByteString getPackageNameBytes();

    boolean hasActivityName();

    boolean hasDcsAppId();

    boolean hasDcsEventId();

    boolean hasDcsLogTag();

    boolean hasFaultTimestampMs();

    boolean hasPackageName();
}
