/*
 * Read-only accessors for a protobuf camera HAL exception record. Each optional field has a
 * has-method that tells whether it was set and a getter for its value. String fields also get a
 * ByteString getter that returns the raw encoded bytes.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface OplusCamHalExceptionOrBuilder extends MessageOrBuilder {

    boolean hasReverseDomainName();

    String getReverseDomainName();

    ByteString getReverseDomainNameBytes();

    boolean hasDcsAppId();

    int getDcsAppId();

    boolean hasDcsLogTag();

    String getDcsLogTag();

    ByteString getDcsLogTagBytes();

    boolean hasDcsEventId();

    String getDcsEventId();

    ByteString getDcsEventIdBytes();

    boolean hasCmaeraId();

    int getCmaeraId();

    boolean hasPackageName();

    String getPackageName();

    ByteString getPackageNameBytes();

    boolean hasOperationMode();

    int getOperationMode();

    boolean hasExtraInfo();

    String getExtraInfo();

    ByteString getExtraInfoBytes();
}
