/*
 * Holds one render-thread-blocked event as an immutable protobuf message with eight optional
 * fields: an int32 app id, two strings and five int64 time values. Instances come from the nested
 * Builder, which keeps its own mutable copy of each field plus a presence bit mask, or from
 * PARSER, which fills a fresh Builder from encoded bytes and returns its partial build. The
 * message and the Builder use the same bit layout in bitField0_, and buildPartial0 copies only the
 * fields whose bit is set. String fields are stored as either a String or a ByteString, and each
 * getter converts and caches the other form on first use.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Immutable once built. Each has-method reads one bit of bitField0_, so a field explicitly set to
 * its default (0 or "") still reports as present. An unset field returns the same default value
 * but false from its has-method.
 */
public final class OplusRenderThreadBlockedEvent extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:android.os.statsd.OplusRenderThreadBlockedEvent)
        OplusRenderThreadBlockedEventOrBuilder {
    /**
     * Java serialization version for this Serializable message class.
     */
    private static final long serialVersionUID = 0L;

    // Use OplusRenderThreadBlockedEvent.newBuilder() to construct.
    private OplusRenderThreadBlockedEvent(
            GeneratedMessageV3.Builder<?> builder) {
        // Field values start at their declared defaults, and buildPartial then copies in only the
        // fields the builder marked as set.
        super(builder);
    }

    /**
     * Used only by newInstance and the DEFAULT_INSTANCE initializer. The string fields start as
     * empty strings, so their getters return "" rather than null when unset.
     */
    private OplusRenderThreadBlockedEvent() {
        dcsLogTag_ = "";
        dcsEventId_ = "";
    }

    /**
     * Called by the protobuf runtime when it needs a blank message of this type. The parameter
     * exists only to give this overload a distinct signature.
     */
    @Override
    @SuppressWarnings({"unused"})
    public Object newInstance(
            UnusedPrivateParameter unused) {
        return new OplusRenderThreadBlockedEvent();
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor is held by AtomsProto. Reflection-based APIs use it to map field numbers
        // to names and types.
        return AtomsProto.internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds reflective accessors to this class and its Builder
        // on first use. Later calls get the already prepared table.
        return AtomsProto.internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        OplusRenderThreadBlockedEvent.class, OplusRenderThreadBlockedEvent.Builder.class);
    }

    /**
     * Presence mask with the same layout as Builder.bitField0_: 0x01 dcs_app_id, 0x02 dcs_log_tag,
     * 0x04 dcs_event_id, 0x08 fault_timestamp_ms, 0x10 latest_draw_start_time, 0x20
     * latest_destroy_start_time, 0x40 monitor_time, 0x80 fault_report_time. For example, a message
     * with only dcs_app_id and monitor_time set holds 0x41.
     */
    private int bitField0_;
    /**
     * Wire tag number of dcs_app_id, matching the schema. Changing it would make already encoded
     * data decode into the wrong field.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    private int dcsAppId_ = 0;

    /**
     * <code>optional int32 dcs_app_id = 1;</code>
     *
     * @return Whether the dcsAppId field is set.
     */
    @Override
    public boolean hasDcsAppId() {
        // Tests bit 0x01, because dcsAppId_ alone can't tell an explicit 0 from an unset field.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <code>optional int32 dcs_app_id = 1;</code>
     *
     * @return The dcsAppId.
     */
    @Override
    public int getDcsAppId() {
        return dcsAppId_;
    }

    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private volatile Object dcsLogTag_ = "";

    /**
     * <code>optional string dcs_log_tag = 2;</code>
     *
     * @return Whether the dcsLogTag field is set.
     */
    @Override
    public boolean hasDcsLogTag() {
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * <code>optional string dcs_log_tag = 2;</code>
     *
     * @return The dcsLogTag.
     */
    @Override
    public String getDcsLogTag() {
        // Decodes lazily: a ByteString left by parsing becomes a String on the first read.
        Object ref = dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // The String is cached only for valid UTF-8. Invalid bytes stay as the original
            // ByteString, so getDcsLogTagBytes still returns them unchanged instead of a
            // re-encoding of replacement characters.
            if (bs.isValidUtf8()) {
                dcsLogTag_ = s;
            }
            return s;
        }
    }

    /**
     * <code>optional string dcs_log_tag = 2;</code>
     *
     * @return The bytes for dcsLogTag.
     */
    @Override
    public ByteString
    getDcsLogTagBytes() {
        // Reverse of getDcsLogTag. A String is encoded to UTF-8 once, and the ByteString replaces
        // it in the field, so later calls return the cached bytes without encoding again.
        Object ref = dcsLogTag_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            dcsLogTag_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    @SuppressWarnings("serial")
    private volatile Object dcsEventId_ = "";

    /**
     * <code>optional string dcs_event_id = 3;</code>
     *
     * @return Whether the dcsEventId field is set.
     */
    @Override
    public boolean hasDcsEventId() {
        return ((bitField0_ & 0x00000004) != 0);
    }

    /**
     * <code>optional string dcs_event_id = 3;</code>
     *
     * @return The dcsEventId.
     */
    @Override
    public String getDcsEventId() {
        // Same lazy decode as getDcsLogTag. Only valid UTF-8 replaces the stored ByteString with
        // the decoded String.
        Object ref = dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                dcsEventId_ = s;
            }
            return s;
        }
    }

    /**
     * <code>optional string dcs_event_id = 3;</code>
     *
     * @return The bytes for dcsEventId.
     */
    @Override
    public ByteString
    getDcsEventIdBytes() {
        // Encodes and caches the String once. Alternating calls to the two getters can switch the
        // stored form back and forth, with one conversion at each switch.
        Object ref = dcsEventId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            dcsEventId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    /**
     * Defaults to 0L. hasFaultTimestampMs, through bit 0x08, separates an explicit 0 from an unset
     * field.
     */
    private long faultTimestampMs_ = 0L;

    /**
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     *
     * @return Whether the faultTimestampMs field is set.
     */
    @Override
    public boolean hasFaultTimestampMs() {
        return ((bitField0_ & 0x00000008) != 0);
    }

    /**
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     *
     * @return The faultTimestampMs.
     */
    @Override
    public long getFaultTimestampMs() {
        return faultTimestampMs_;
    }

    public static final int LATEST_DRAW_START_TIME_FIELD_NUMBER = 5;
    /**
     * Defaults to 0L, with presence kept in bit 0x10.
     */
    private long latestDrawStartTime_ = 0L;

    /**
     * <code>optional int64 latest_draw_start_time = 5;</code>
     *
     * @return Whether the latestDrawStartTime field is set.
     */
    @Override
    public boolean hasLatestDrawStartTime() {
        return ((bitField0_ & 0x00000010) != 0);
    }

    /**
     * <code>optional int64 latest_draw_start_time = 5;</code>
     *
     * @return The latestDrawStartTime.
     */
    @Override
    public long getLatestDrawStartTime() {
        return latestDrawStartTime_;
    }

    public static final int LATEST_DESTROY_START_TIME_FIELD_NUMBER = 6;
    /**
     * Defaults to 0L, with presence kept in bit 0x20.
     */
    private long latestDestroyStartTime_ = 0L;

    /**
     * <code>optional int64 latest_destroy_start_time = 6;</code>
     *
     * @return Whether the latestDestroyStartTime field is set.
     */
    @Override
    public boolean hasLatestDestroyStartTime() {
        return ((bitField0_ & 0x00000020) != 0);
    }

    /**
     * <code>optional int64 latest_destroy_start_time = 6;</code>
     *
     * @return The latestDestroyStartTime.
     */
    @Override
    public long getLatestDestroyStartTime() {
        return latestDestroyStartTime_;
    }

    public static final int MONITOR_TIME_FIELD_NUMBER = 7;
    /**
     * Defaults to 0L, with presence kept in bit 0x40.
     */
    private long monitorTime_ = 0L;

    /**
     * <code>optional int64 monitor_time = 7;</code>
     *
     * @return Whether the monitorTime field is set.
     */
    @Override
    public boolean hasMonitorTime() {
        return ((bitField0_ & 0x00000040) != 0);
    }

    /**
     * <code>optional int64 monitor_time = 7;</code>
     *
     * @return The monitorTime.
     */
    @Override
    public long getMonitorTime() {
        return monitorTime_;
    }

    public static final int FAULT_REPORT_TIME_FIELD_NUMBER = 8;
    /**
     * Defaults to 0L. Bit 0x80 is the last of the eight presence bits used in bitField0_.
     */
    private long faultReportTime_ = 0L;

    /**
     * <code>optional int64 fault_report_time = 8;</code>
     *
     * @return Whether the faultReportTime field is set.
     */
    @Override
    public boolean hasFaultReportTime() {
        return ((bitField0_ & 0x00000080) != 0);
    }

    /**
     * <code>optional int64 fault_report_time = 8;</code>
     *
     * @return The faultReportTime.
     */
    @Override
    public long getFaultReportTime() {
        return faultReportTime_;
    }

    /**
     * Every parseFrom overload delegates to PARSER. Malformed input raises
     * InvalidProtocolBufferException carrying whatever fields were read before the failure.
     */
    public static OplusRenderThreadBlockedEvent parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * extensionRegistry is forwarded to the builder's merge, which uses it to resolve extension
     * fields.
     */
    public static OplusRenderThreadBlockedEvent parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(InputStream input)
            throws IOException {
        // parseWithIOException unwraps an I/O failure from the stream, so callers see the
        // underlying IOException rather than a protobuf wrapper.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusRenderThreadBlockedEvent parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix, then exactly that many bytes, so several messages can be
        // read back to back from one stream. If the stream ends before the first byte, it returns
        // null.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static OplusRenderThreadBlockedEvent parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(
            CodedInputStream input)
            throws IOException {
        // Reads from the caller's CodedInputStream, starting at its current position and
        // continuing to its end or current limit.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static OplusRenderThreadBlockedEvent parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Returns a fresh, empty builder, not a copy of this message; toBuilder is the copying
        // path.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Goes through DEFAULT_INSTANCE.toBuilder, which takes the no-merge branch, so the result
        // has every field unset.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(OplusRenderThreadBlockedEvent prototype) {
        // Starts empty and merges prototype, so only the fields set in prototype become set in the
        // builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance because it has no set fields. Any other message
        // is merged into a new builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
            BuilderParent parent) {
        // Creates a builder attached to a parent builder, used when this message is edited as a
        // nested field. Its onChanged calls then notify that parent.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code android.os.statsd.OplusRenderThreadBlockedEvent}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:android.os.statsd.OplusRenderThreadBlockedEvent)
            OplusRenderThreadBlockedEventOrBuilder {
        /**
         * The Builder keeps its own field copies and a bitField0_ in the same layout as the
         * message. Setters raise bits, clear methods lower them, and buildPartial0 transfers only
         * the raised ones. It returns the same descriptor as the message class.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            OplusRenderThreadBlockedEvent.class, OplusRenderThreadBlockedEvent.Builder.class);
        }

        // Construct using OplusRenderThreadBlockedEvent.newBuilder()
        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            // The parent receives change notifications through onChanged.
            super(parent);

        }

        @Override
        public Builder clear() {
            // super.clear drops the unknown fields held by the base builder. The lines below reset
            // every field and all presence bits to match an empty message.
            super.clear();
            bitField0_ = 0;
            dcsAppId_ = 0;
            dcsLogTag_ = "";
            dcsEventId_ = "";
            faultTimestampMs_ = 0L;
            latestDrawStartTime_ = 0L;
            latestDestroyStartTime_ = 0L;
            monitorTime_ = 0L;
            faultReportTime_ = 0L;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_OplusRenderThreadBlockedEvent_descriptor;
        }

        @Override
        public OplusRenderThreadBlockedEvent getDefaultInstanceForType() {
            // Returns the shared DEFAULT_INSTANCE, which has no fields set.
            return OplusRenderThreadBlockedEvent.getDefaultInstance();
        }

        @Override
        public OplusRenderThreadBlockedEvent build() {
            // build differs from buildPartial only by the isInitialized check. On failure,
            // newUninitializedMessageException reports the offending message.
            OplusRenderThreadBlockedEvent result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public OplusRenderThreadBlockedEvent buildPartial() {
            OplusRenderThreadBlockedEvent result = new OplusRenderThreadBlockedEvent(this);
            // With no bits set, the new message keeps the defaults from its field declarations, so
            // the copy is skipped.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // onBuilt lets the base builder mark itself clean, so later edits notify an attached
            // parent again.
            onBuilt();
            return result;
        }

        private void buildPartial0(OplusRenderThreadBlockedEvent result) {
            // Copies each field whose bit is set in the builder and collects the same bits. For a
            // builder bitField0_ of 0x05, it copies dcsAppId_ and dcsEventId_, and the result ends
            // with 0x05.
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.dcsAppId_ = dcsAppId_;
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                // Copies the reference as is, String or ByteString, because the message getters
                // handle either form.
                result.dcsLogTag_ = dcsLogTag_;
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.dcsEventId_ = dcsEventId_;
                to_bitField0_ |= 0x00000004;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.faultTimestampMs_ = faultTimestampMs_;
                to_bitField0_ |= 0x00000008;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.latestDrawStartTime_ = latestDrawStartTime_;
                to_bitField0_ |= 0x00000010;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.latestDestroyStartTime_ = latestDestroyStartTime_;
                to_bitField0_ |= 0x00000020;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.monitorTime_ = monitorTime_;
                to_bitField0_ |= 0x00000040;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.faultReportTime_ = faultReportTime_;
                to_bitField0_ |= 0x00000080;
            }
            // ORed rather than assigned, so any bits already in result are kept. The result from
            // buildPartial starts at 0, so the outcome equals the collected bits.
            result.bitField0_ |= to_bitField0_;
        }

        /**
         * Builder-side presence mask, with the same bit per field as the message's bitField0_.
         */
        private int bitField0_;

        /**
         * Reads return 0 until set. Bit 0x01, not this value, decides whether buildPartial0 copies
         * it.
         */
        private int dcsAppId_;

        /**
         * <code>optional int32 dcs_app_id = 1;</code>
         *
         * @return Whether the dcsAppId field is set.
         */
        @Override
        public boolean hasDcsAppId() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * <code>optional int32 dcs_app_id = 1;</code>
         *
         * @return The dcsAppId.
         */
        @Override
        public int getDcsAppId() {
            return dcsAppId_;
        }

        /**
         * <code>optional int32 dcs_app_id = 1;</code>
         *
         * @param value The dcsAppId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsAppId(int value) {

            // Any value, including 0, marks the field present. onChanged then notifies an attached
            // parent builder.
            dcsAppId_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <code>optional int32 dcs_app_id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDcsAppId() {
            // Clears bit 0x01 and restores 0, so buildPartial0 no longer copies the field and
            // hasDcsAppId turns false.
            bitField0_ = (bitField0_ & ~0x00000001);
            dcsAppId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Holds either a String or a ByteString, like the message field. setDcsLogTag stores a
         * String, and setDcsLogTagBytes stores bytes.
         */
        private Object dcsLogTag_ = "";

        /**
         * <code>optional string dcs_log_tag = 2;</code>
         *
         * @return Whether the dcsLogTag field is set.
         */
        @Override
        public boolean hasDcsLogTag() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        /**
         * <code>optional string dcs_log_tag = 2;</code>
         *
         * @return The dcsLogTag.
         */
        @Override
        public String getDcsLogTag() {
            // Same decode-and-cache rule as the message getter, with the branches in reverse
            // order.
            Object ref = dcsLogTag_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    dcsLogTag_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string dcs_log_tag = 2;</code>
         *
         * @return The bytes for dcsLogTag.
         */
        @Override
        public ByteString
        getDcsLogTagBytes() {
            // Encodes a String once and keeps the resulting ByteString in the builder field.
            Object ref = dcsLogTag_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8(
                        (String) ref);
                dcsLogTag_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string dcs_log_tag = 2;</code>
         *
         * @param value The dcsLogTag to set.
         * @return This builder for chaining.
         */
        public Builder setDcsLogTag(
                String value) {
            // Rejects null with NullPointerException before touching any state, so a failed call
            // leaves the field and its bit unchanged.
            if (value == null) {
                throw new NullPointerException();
            }
            dcsLogTag_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>optional string dcs_log_tag = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDcsLogTag() {
            // Takes the default instance's value, which is "" from the private constructor, and
            // lowers bit 0x02.
            dcsLogTag_ = getDefaultInstance().getDcsLogTag();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        /**
         * <code>optional string dcs_log_tag = 2;</code>
         *
         * @param value The bytes for dcsLogTag to set.
         * @return This builder for chaining.
         */
        public Builder setDcsLogTagBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Stores the bytes without any UTF-8 check. Invalid bytes read through getDcsLogTag
            // come back with replacement characters, while getDcsLogTagBytes returns them
            // unchanged.
            dcsLogTag_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * Same String-or-ByteString storage as dcsLogTag_, tracked by bit 0x04.
         */
        private Object dcsEventId_ = "";

        /**
         * <code>optional string dcs_event_id = 3;</code>
         *
         * @return Whether the dcsEventId field is set.
         */
        @Override
        public boolean hasDcsEventId() {
            return ((bitField0_ & 0x00000004) != 0);
        }

        /**
         * <code>optional string dcs_event_id = 3;</code>
         *
         * @return The dcsEventId.
         */
        @Override
        public String getDcsEventId() {
            Object ref = dcsEventId_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    dcsEventId_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string dcs_event_id = 3;</code>
         *
         * @return The bytes for dcsEventId.
         */
        @Override
        public ByteString
        getDcsEventIdBytes() {
            Object ref = dcsEventId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8(
                        (String) ref);
                dcsEventId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string dcs_event_id = 3;</code>
         *
         * @param value The dcsEventId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsEventId(
                String value) {
            // Null is rejected before any change, as in setDcsLogTag.
            if (value == null) {
                throw new NullPointerException();
            }
            dcsEventId_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <code>optional string dcs_event_id = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDcsEventId() {
            // Resets to "" from the default instance and lowers bit 0x04.
            dcsEventId_ = getDefaultInstance().getDcsEventId();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }

        /**
         * <code>optional string dcs_event_id = 3;</code>
         *
         * @param value The bytes for dcsEventId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsEventIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // No UTF-8 check is made here either, so getDcsEventId may decode these bytes with
            // replacement characters.
            dcsEventId_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Bit 0x08 tracks whether this field was set.
         */
        private long faultTimestampMs_;

        /**
         * <code>optional int64 fault_timestamp_ms = 4;</code>
         *
         * @return Whether the faultTimestampMs field is set.
         */
        @Override
        public boolean hasFaultTimestampMs() {
            return ((bitField0_ & 0x00000008) != 0);
        }

        /**
         * <code>optional int64 fault_timestamp_ms = 4;</code>
         *
         * @return The faultTimestampMs.
         */
        @Override
        public long getFaultTimestampMs() {
            return faultTimestampMs_;
        }

        /**
         * <code>optional int64 fault_timestamp_ms = 4;</code>
         *
         * @param value The faultTimestampMs to set.
         * @return This builder for chaining.
         */
        public Builder setFaultTimestampMs(long value) {

            // Marks presence even for 0L, so buildPartial0 keeps an explicit zero and
            // hasFaultTimestampMs reports it.
            faultTimestampMs_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>optional int64 fault_timestamp_ms = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFaultTimestampMs() {
            // Clearing the bit alone would leave the old value readable through
            // getFaultTimestampMs, so the value is also reset to 0L.
            bitField0_ = (bitField0_ & ~0x00000008);
            faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        private long latestDrawStartTime_;

        /**
         * <code>optional int64 latest_draw_start_time = 5;</code>
         *
         * @return Whether the latestDrawStartTime field is set.
         */
        @Override
        public boolean hasLatestDrawStartTime() {
            return ((bitField0_ & 0x00000010) != 0);
        }

        /**
         * <code>optional int64 latest_draw_start_time = 5;</code>
         *
         * @return The latestDrawStartTime.
         */
        @Override
        public long getLatestDrawStartTime() {
            return latestDrawStartTime_;
        }

        /**
         * <code>optional int64 latest_draw_start_time = 5;</code>
         *
         * @param value The latestDrawStartTime to set.
         * @return This builder for chaining.
         */
        public Builder setLatestDrawStartTime(long value) {

            // Raises bit 0x10, even for 0L.
            latestDrawStartTime_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * <code>optional int64 latest_draw_start_time = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearLatestDrawStartTime() {
            bitField0_ = (bitField0_ & ~0x00000010);
            latestDrawStartTime_ = 0L;
            onChanged();
            return this;
        }

        private long latestDestroyStartTime_;

        /**
         * <code>optional int64 latest_destroy_start_time = 6;</code>
         *
         * @return Whether the latestDestroyStartTime field is set.
         */
        @Override
        public boolean hasLatestDestroyStartTime() {
            return ((bitField0_ & 0x00000020) != 0);
        }

        /**
         * <code>optional int64 latest_destroy_start_time = 6;</code>
         *
         * @return The latestDestroyStartTime.
         */
        @Override
        public long getLatestDestroyStartTime() {
            return latestDestroyStartTime_;
        }

        /**
         * <code>optional int64 latest_destroy_start_time = 6;</code>
         *
         * @param value The latestDestroyStartTime to set.
         * @return This builder for chaining.
         */
        public Builder setLatestDestroyStartTime(long value) {

            // Raises bit 0x20, even for 0L.
            latestDestroyStartTime_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * <code>optional int64 latest_destroy_start_time = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearLatestDestroyStartTime() {
            bitField0_ = (bitField0_ & ~0x00000020);
            latestDestroyStartTime_ = 0L;
            onChanged();
            return this;
        }

        private long monitorTime_;

        /**
         * <code>optional int64 monitor_time = 7;</code>
         *
         * @return Whether the monitorTime field is set.
         */
        @Override
        public boolean hasMonitorTime() {
            return ((bitField0_ & 0x00000040) != 0);
        }

        /**
         * <code>optional int64 monitor_time = 7;</code>
         *
         * @return The monitorTime.
         */
        @Override
        public long getMonitorTime() {
            return monitorTime_;
        }

        /**
         * <code>optional int64 monitor_time = 7;</code>
         *
         * @param value The monitorTime to set.
         * @return This builder for chaining.
         */
        public Builder setMonitorTime(long value) {

            // Raises bit 0x40, even for 0L.
            monitorTime_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }

        /**
         * <code>optional int64 monitor_time = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMonitorTime() {
            bitField0_ = (bitField0_ & ~0x00000040);
            monitorTime_ = 0L;
            onChanged();
            return this;
        }

        private long faultReportTime_;

        /**
         * <code>optional int64 fault_report_time = 8;</code>
         *
         * @return Whether the faultReportTime field is set.
         */
        @Override
        public boolean hasFaultReportTime() {
            return ((bitField0_ & 0x00000080) != 0);
        }

        /**
         * <code>optional int64 fault_report_time = 8;</code>
         *
         * @return The faultReportTime.
         */
        @Override
        public long getFaultReportTime() {
            return faultReportTime_;
        }

        /**
         * <code>optional int64 fault_report_time = 8;</code>
         *
         * @param value The faultReportTime to set.
         * @return This builder for chaining.
         */
        public Builder setFaultReportTime(long value) {

            // Raises bit 0x80, even for 0L.
            faultReportTime_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * <code>optional int64 fault_report_time = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFaultReportTime() {
            // Lowers bit 0x80 and resets the value, so the builder reads the same as one that
            // never set it.
            bitField0_ = (bitField0_ & ~0x00000080);
            faultReportTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Overridden only to narrow the return type to Builder for chaining; the behavior is
            // the base class's.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Merges the given unknown fields into those already held, whereas setUnknownFields
            // replaces them.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:android.os.statsd.OplusRenderThreadBlockedEvent)
    }

    // @@protoc_insertion_point(class_scope:android.os.statsd.OplusRenderThreadBlockedEvent)
    private static final OplusRenderThreadBlockedEvent DEFAULT_INSTANCE;

    static {
        // Created once when the class loads, through the no-arg constructor, so it has no fields
        // set and empty strings. newBuilder and the parser start from it.
        DEFAULT_INSTANCE = new OplusRenderThreadBlockedEvent();
    }

    public static OplusRenderThreadBlockedEvent getDefaultInstance() {
        // Shared by all callers. Being immutable, it serves as the unset value for this type.
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses by merging the input into a fresh builder and returning buildPartial, so absent
     * fields stay unset rather than causing a failure.
     */
    @Deprecated
    public static final Parser<OplusRenderThreadBlockedEvent>
            PARSER = new AbstractParser<OplusRenderThreadBlockedEvent>() {
        @Override
        public OplusRenderThreadBlockedEvent parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                // mergeFrom reads tags until the end of input, filling builder fields and raising
                // their bits.
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches the fields read so far, so callers can inspect the partial message
                // through getUnfinishedMessage.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converted to InvalidProtocolBufferException, so callers see one exception type
                // for every parse failure.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Other I/O errors are wrapped the same way, with the original exception kept as
                // the cause.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check. The parseFrom paths of AbstractParser
            // run that check afterwards.
            return builder.buildPartial();
        }
    };

    /**
     * Accessor for PARSER, which stays public but is marked deprecated for direct use.
     */
    public static Parser<OplusRenderThreadBlockedEvent> parser() {
        return PARSER;
    }

    @Override
    public Parser<OplusRenderThreadBlockedEvent> getParserForType() {
        // Returns the same PARSER instance for every message of this type.
        return PARSER;
    }

    @Override
    public OplusRenderThreadBlockedEvent getDefaultInstanceForType() {
        // Returns the same DEFAULT_INSTANCE as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
