/*
 * Read view shared by the message and its Builder: a getter per field, a ByteString form of each
 * of the three strings, and a has-method per field that reports its presence bit.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface OplusTransactionTimeoutFaultOrBuilder extends MessageOrBuilder {
    int getDcsAppId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();

    long getFaultTimestampMs();

    String getPackageName();

    ByteString getPackageNameBytes();

    long getTransactionId();

    boolean hasDcsAppId();

    boolean hasDcsEventId();

    boolean hasDcsLogTag();

    boolean hasFaultTimestampMs();

    boolean hasPackageName();

    boolean hasTransactionId();
}
