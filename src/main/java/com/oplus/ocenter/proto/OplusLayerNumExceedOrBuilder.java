/*
 * Read-only view shared by the message and its Builder: a getter for each of the seven fields,
 * Bytes variants for both strings, and has methods that report each field's presence bit.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface OplusLayerNumExceedOrBuilder extends MessageOrBuilder {
    int getDcsAppId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();

    long getFaultTimestampMs();

    int getTopLayerNum();

    int getTopPid();

    int getTotalLayerNum();

    boolean hasDcsAppId();

    boolean hasDcsEventId();

    boolean hasDcsLogTag();

    boolean hasFaultTimestampMs();

    boolean hasTopLayerNum();

    boolean hasTopPid();

    boolean hasTotalLayerNum();
}
