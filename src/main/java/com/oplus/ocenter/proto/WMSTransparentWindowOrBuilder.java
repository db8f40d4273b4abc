/*
 * Read-only accessors for a transparent-window fault record: activity and package names, a
 * timestamp and event fields. Each text field has a String getter and a raw ByteString getter, and
 * each has* method reports whether that optional field was set.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface WMSTransparentWindowOrBuilder extends MessageOrBuilder {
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
