package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view of GeneralFault for both the message and its builder. Every field has a has
 * method, so a field left unset is distinct from one explicitly set to 0 or to an empty string.
 * The plain getters cannot show that difference: unset ints and longs read as 0, and unset strings
 * read as empty. Each String field also has a Bytes accessor that returns the UTF-8 encoded form.
 * Use it to pass the value on without decoding it. faultTimestampMs is a long, so keep epoch
 * milliseconds in a long and do not narrow it to int.
 */
public interface GeneralFaultOrBuilder extends
        MessageOrBuilder {

    /**
     * @return Whether the faultType field is set.
     */
    boolean hasFaultType();

    /**
     * @return The faultType.
     */
    int getFaultType();

    /**
     * @return Whether the faultName field is set.
     */
    boolean hasFaultName();

    /**
     * @return The faultName.
     */
    String getFaultName();

    /**
     * @return The bytes for faultName.
     */
    ByteString
    getFaultNameBytes();

    /**
     * @return Whether the faultTimestampMs field is set.
     */
    boolean hasFaultTimestampMs();

    /**
     * @return The faultTimestampMs.
     */
    long getFaultTimestampMs();

    /**
     * @return Whether the faultReason field is set.
     */
    boolean hasFaultReason();

    /**
     * @return The faultReason.
     */
    String getFaultReason();

    /**
     * @return The bytes for faultReason.
     */
    ByteString
    getFaultReasonBytes();

    /**
     * @return Whether the faultTrigger field is set.
     */
    boolean hasFaultTrigger();

    /**
     * @return The faultTrigger.
     */
    String getFaultTrigger();

    /**
     * @return The bytes for faultTrigger.
     */
    ByteString
    getFaultTriggerBytes();

    /**
     * @return Whether the dcsAppId field is set.
     */
    boolean hasDcsAppId();

    /**
     * @return The dcsAppId.
     */
    int getDcsAppId();

    /**
     * @return Whether the dcsEventId field is set.
     */
    boolean hasDcsEventId();

    /**
     * @return The dcsEventId.
     */
    String getDcsEventId();

    /**
     * @return The bytes for dcsEventId.
     */
    ByteString
    getDcsEventIdBytes();

    /**
     * @return Whether the dcsLogTag field is set.
     */
    boolean hasDcsLogTag();

    /**
     * @return The dcsLogTag.
     */
    String getDcsLogTag();

    /**
     * @return The bytes for dcsLogTag.
     */
    ByteString
    getDcsLogTagBytes();

    /**
     * @return Whether the extraInfo field is set.
     */
    boolean hasExtraInfo();

    /**
     * @return The extraInfo.
     */
    String getExtraInfo();

    /**
     * @return The bytes for extraInfo.
     */
    ByteString
    getExtraInfoBytes();
}
