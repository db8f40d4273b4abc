package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view of MemoryLeakEvent for both the message and its builder. Every field has presence
 * tracking, so test the has method before trusting a value. Unset ints and longs read as 0, and
 * unset strings read as empty. The enum getters for leakType, action and eventType return the
 * enum's default value when the field is unset, which matches a real reported value. Check
 * hasLeakType(), hasAction() or hasEventType() first. abId and faultTimestampMs are longs, while
 * threshold and mem are ints. The Bytes accessors return the UTF-8 form of the matching String
 * field without decoding it.
 */
public interface MemoryLeakEventOrBuilder extends
        MessageOrBuilder {

    /**
     *
     * <pre>
     * leak type
     * </pre>
     *
     * @return Whether the leakType field is set.
     */
    boolean hasLeakType();

    /**
     *
     * <pre>
     * leak type
     * </pre>
     *
     * @return The leakType.
     */
    MemoryLeakEvent.LeakType getLeakType();

    /**
     *
     * <pre>
     * package name
     * </pre>
     *
     * @return Whether the pkgName field is set.
     */
    boolean hasPkgName();

    /**
     *
     * <pre>
     * package name
     * </pre>
     *
     * @return The pkgName.
     */
    String getPkgName();

    /**
     *
     * <pre>
     * package name
     * </pre>
     *
     * @return The bytes for pkgName.
     */
    ByteString
    getPkgNameBytes();

    /**
     *
     * <pre>
     * process name
     * </pre>
     *
     * @return Whether the procName field is set.
     */
    boolean hasProcName();

    /**
     *
     * <pre>
     * process name
     * </pre>
     *
     * @return The procName.
     */
    String getProcName();

    /**
     *
     * <pre>
     * process name
     * </pre>
     *
     * @return The bytes for procName.
     */
    ByteString
    getProcNameBytes();

    /**
     * @return Whether the threshold field is set.
     */
    boolean hasThreshold();

    /**
     * @return The threshold.
     */
    int getThreshold();

    /**
     * @return Whether the mem field is set.
     */
    boolean hasMem();

    /**
     * @return The mem.
     */
    int getMem();

    /**
     *
     * <pre>
     * ab id
     * </pre>
     *
     * @return Whether the abId field is set.
     */
    boolean hasAbId();

    /**
     *
     * <pre>
     * ab id
     * </pre>
     *
     * @return The abId.
     */
    long getAbId();

    /**
     * @return Whether the faultTimestampMs field is set.
     */
    boolean hasFaultTimestampMs();

    /**
     * @return The faultTimestampMs.
     */
    long getFaultTimestampMs();

    /**
     * @return Whether the action field is set.
     */
    boolean hasAction();

    /**
     * @return The action.
     */
    MemoryLeakEvent.Action getAction();

    /**
     * @return Whether the eventType field is set.
     */
    boolean hasEventType();

    /**
     * @return The eventType.
     */
    MemoryLeakEvent.EventType getEventType();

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
