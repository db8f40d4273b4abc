/*
 * Read-only view shared by the message and its Builder: each of the six fields has a getter and a
 * has-method for its presence bit, and each string field also has a ByteString getter.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface WMSNoFocusWindowOrBuilder extends MessageOrBuilder {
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
