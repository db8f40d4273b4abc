/*
 * Declares the read-only view shared by the message and its Builder: has* reports whether a field
 * was set, and each text field can be read as a decoded String or as raw ByteString.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface PSensorScreenEventOrBuilder
        extends MessageOrBuilder {
    boolean hasDcsAppId();

    int getDcsAppId();

    boolean hasDcsLogTag();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();

    boolean hasDcsEventId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    boolean hasScreenState();

    String getScreenState();

    ByteString getScreenStateBytes();

    boolean hasFaultTimestampMs();

    long getFaultTimestampMs();
}
