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
 * Protobuf type {@code android.os.statsd.TheiaResolverGpu}
 */
public final class TheiaResolverGpu extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:android.os.statsd.TheiaResolverGpu)
        TheiaResolverGpuOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use TheiaResolverGpu.newBuilder() to construct.
    private TheiaResolverGpu(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used for the default instance and by newInstance. The string fields start as Strings, so the
     * getters take the String branch without decoding.
     */
    private TheiaResolverGpu() {
        dcsLogTag_ = "";
        dcsEventId_ = "";
        logType_ = "";
        resolverLink_ = "";
    }

    @Override
    @SuppressWarnings({"unused"})
    public Object newInstance(
            UnusedPrivateParameter unused) {
        return new TheiaResolverGpu();
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverGpu_descriptor;
    }

    @Override
    public FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Field accessors are set up on first use. Both the message and the Builder share this
        // table.
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverGpu_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        TheiaResolverGpu.class, TheiaResolverGpu.Builder.class);
    }

    /**
     * Presence bits, one per optional field. Bit 0x01 is dcsAppId and each later field number
     * takes the next bit, up to 0x40 for logId. A has-method reports its field's bit, not whether
     * the value differs from the default.
     */
    private int bitField0_;
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    private int dcsAppId_ = 0;
    /**
     * <code>optional int32 dcsAppId = 1;</code>
     * @return Whether the dcsAppId field is set.
     */
    @Override
    public boolean hasDcsAppId() {
        return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional int32 dcsAppId = 1;</code>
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
     * <pre>
     * dcslog日志key
     * </pre>
     *
     * <code>optional string dcsLogTag = 2;</code>
     * @return Whether the dcsLogTag field is set.
     */
    @Override
    public boolean hasDcsLogTag() {
        return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <pre>
     * dcslog日志key
     * </pre>
     *
     * <code>optional string dcsLogTag = 2;</code>
     * @return The dcsLogTag.
     */
    @Override
    public String getDcsLogTag() {
        Object ref = dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // The decoded String is cached only when the bytes are valid UTF-8. Invalid bytes stay
            // as the ByteString, so getDcsLogTagBytes still returns the exact bytes that were
            // received.
            if (bs.isValidUtf8()) {
                dcsLogTag_ = s;
            }
            return s;
        }
    }
    /**
     * <pre>
     * dcslog日志key
     * </pre>
     *
     * <code>optional string dcsLogTag = 2;</code>
     * @return The bytes for dcsLogTag.
     */
    @Override
    public ByteString
    getDcsLogTagBytes() {
        Object ref = dcsLogTag_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            // Caches the UTF-8 encoding in place of the String, so repeated calls do not
            // re-encode. getDcsLogTag can still decode it back.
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
     * <pre>
     * DcsLog事件定义ID
     * </pre>
     *
     * <code>optional string dcsEventId = 3;</code>
     * @return Whether the dcsEventId field is set.
     */
    @Override
    public boolean hasDcsEventId() {
        return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <pre>
     * DcsLog事件定义ID
     * </pre>
     *
     * <code>optional string dcsEventId = 3;</code>
     * @return The dcsEventId.
     */
    @Override
    public String getDcsEventId() {
        Object ref = dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // The String is cached only for valid UTF-8, so invalid input bytes are preserved for
            // getDcsEventIdBytes.
            if (bs.isValidUtf8()) {
                dcsEventId_ = s;
            }
            return s;
        }
    }
    /**
     * <pre>
     * DcsLog事件定义ID
     * </pre>
     *
     * <code>optional string dcsEventId = 3;</code>
     * @return The bytes for dcsEventId.
     */
    @Override
    public ByteString
    getDcsEventIdBytes() {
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
     * Holds the fault time in milliseconds, as the field comment states. Zero is also the unset
     * value, so use hasFaultTimestampMs to tell the two apart.
     */
    private long faultTimestampMs_ = 0L;
    /**
     * <pre>
     * 故障发生的时间戳，单位毫秒.
     * </pre>
     *
     * <code>optional int64 faultTimestampMs = 4;</code>
     * @return Whether the faultTimestampMs field is set.
     */
    @Override
    public boolean hasFaultTimestampMs() {
        return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <pre>
     * 故障发生的时间戳，单位毫秒.
     * </pre>
     *
     * <code>optional int64 faultTimestampMs = 4;</code>
     * @return The faultTimestampMs.
     */
    @Override
    public long getFaultTimestampMs() {
        return faultTimestampMs_;
    }

    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    @SuppressWarnings("serial")
    private volatile Object logType_ = "";
    /**
     * <pre>
     * 上传的日志类型
     * </pre>
     *
     * <code>optional string logType = 5;</code>
     * @return Whether the logType field is set.
     */
    @Override
    public boolean hasLogType() {
        return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <pre>
     * 上传的日志类型
     * </pre>
     *
     * <code>optional string logType = 5;</code>
     * @return The logType.
     */
    @Override
    public String getLogType() {
        Object ref = logType_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // The String is cached only for valid UTF-8, so invalid input bytes are preserved for
            // getLogTypeBytes.
            if (bs.isValidUtf8()) {
                logType_ = s;
            }
            return s;
        }
    }
    /**
     * <pre>
     * 上传的日志类型
     * </pre>
     *
     * <code>optional string logType = 5;</code>
     * @return The bytes for logType.
     */
    @Override
    public ByteString
    getLogTypeBytes() {
        Object ref = logType_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            logType_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
    @SuppressWarnings("serial")
    private volatile Object resolverLink_ = "";
    /**
     * <code>optional string resolverLink = 6;</code>
     * @return Whether the resolverLink field is set.
     */
    @Override
    public boolean hasResolverLink() {
        return ((bitField0_ & 0x00000020) != 0);
    }
    /**
     * <code>optional string resolverLink = 6;</code>
     * @return The resolverLink.
     */
    @Override
    public String getResolverLink() {
        Object ref = resolverLink_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // The String is cached only for valid UTF-8, so invalid input bytes are preserved for
            // getResolverLinkBytes.
            if (bs.isValidUtf8()) {
                resolverLink_ = s;
            }
            return s;
        }
    }
    /**
     * <code>optional string resolverLink = 6;</code>
     * @return The bytes for resolverLink.
     */
    @Override
    public ByteString
    getResolverLinkBytes() {
        Object ref = resolverLink_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            resolverLink_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int LOG_ID_FIELD_NUMBER = 7;
    private int logId_ = 0;
    /**
     * <pre>
     * 统计日志类型id
     * </pre>
     *
     * <code>optional int32 logId = 7;</code>
     * @return Whether the logId field is set.
     */
    @Override
    public boolean hasLogId() {
        return ((bitField0_ & 0x00000040) != 0);
    }
    /**
     * <pre>
     * 统计日志类型id
     * </pre>
     *
     * <code>optional int32 logId = 7;</code>
     * @return The logId.
     */
    @Override
    public int getLogId() {
        return logId_;
    }

    public static TheiaResolverGpu parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static TheiaResolverGpu parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TheiaResolverGpu parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static TheiaResolverGpu parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TheiaResolverGpu parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static TheiaResolverGpu parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TheiaResolverGpu parseFrom(InputStream input)
            throws IOException {
        // Unlike the byte-array and ByteBuffer overloads, this one can throw plain IOException
        // from the stream.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static TheiaResolverGpu parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static TheiaResolverGpu parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a length prefix first and then exactly that many bytes as one message, so several
        // messages can be stored back to back on one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static TheiaResolverGpu parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static TheiaResolverGpu parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static TheiaResolverGpu parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // Every new builder starts from the shared default instance, which takes the fresh-Builder
        // path in toBuilder.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(TheiaResolverGpu prototype) {
        // Starts from an empty builder and merges the prototype's fields into it.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance has nothing to merge, so a fresh Builder is enough. Any other
        // message is merged into a new Builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent reports its changes to that parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code android.os.statsd.TheiaResolverGpu}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:android.os.statsd.TheiaResolverGpu)
            TheiaResolverGpuOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverGpu_descriptor;
        }

        @Override
        public FieldAccessorTable
        internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverGpu_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            TheiaResolverGpu.class, TheiaResolverGpu.Builder.class);
        }

        // Construct using TheiaResolverGpu.newBuilder()
        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            super(parent);

        }
        @Override
        public Builder clear() {
            super.clear();
            // Resets every presence bit as well as every value, so all has-methods return false
            // after clear.
            bitField0_ = 0;
            dcsAppId_ = 0;
            dcsLogTag_ = "";
            dcsEventId_ = "";
            faultTimestampMs_ = 0L;
            logType_ = "";
            resolverLink_ = "";
            logId_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverGpu_descriptor;
        }

        @Override
        public TheiaResolverGpu getDefaultInstanceForType() {
            return TheiaResolverGpu.getDefaultInstance();
        }

        @Override
        public TheiaResolverGpu build() {
            // buildPartial never checks initialization, and build throws if isInitialized reports
            // false.
            TheiaResolverGpu result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public TheiaResolverGpu buildPartial() {
            TheiaResolverGpu result = new TheiaResolverGpu(this);
            // When no presence bit is set, the result keeps the defaults from its field
            // initializers and copying is skipped.
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * Copies only the fields whose presence bit is set in the builder and then ORs those bits
         * into the result. For example, builder bits 0x09 mean only dcsAppId and faultTimestampMs
         * are copied, and the result's bitField0_ becomes 0x09.
         */
        private void buildPartial0(TheiaResolverGpu result) {
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.dcsAppId_ = dcsAppId_;
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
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
                result.logType_ = logType_;
                to_bitField0_ |= 0x00000010;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.resolverLink_ = resolverLink_;
                to_bitField0_ |= 0x00000020;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.logId_ = logId_;
                to_bitField0_ |= 0x00000040;
            }
            // The bits are ORed into the result, not assigned, so any bits the result already has
            // are kept.
            result.bitField0_ |= to_bitField0_;
        }

        private int bitField0_;

        private int dcsAppId_ ;
        /**
         * <code>optional int32 dcsAppId = 1;</code>
         * @return Whether the dcsAppId field is set.
         */
        @Override
        public boolean hasDcsAppId() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>optional int32 dcsAppId = 1;</code>
         * @return The dcsAppId.
         */
        @Override
        public int getDcsAppId() {
            return dcsAppId_;
        }
        /**
         * <code>optional int32 dcsAppId = 1;</code>
         * @param value The dcsAppId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsAppId(int value) {

            dcsAppId_ = value;
            bitField0_ |= 0x00000001;
            // Notifies a parent builder, if there is one, that this builder changed.
            onChanged();
            return this;
        }
        /**
         * <code>optional int32 dcsAppId = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearDcsAppId() {
            // Clearing the bit is what makes hasDcsAppId false. Resetting the value alone would
            // keep the field present.
            bitField0_ = (bitField0_ & ~0x00000001);
            dcsAppId_ = 0;
            onChanged();
            return this;
        }

        private Object dcsLogTag_ = "";
        /**
         * <pre>
         * dcslog日志key
         * </pre>
         *
         * <code>optional string dcsLogTag = 2;</code>
         * @return Whether the dcsLogTag field is set.
         */
        public boolean hasDcsLogTag() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * <pre>
         * dcslog日志key
         * </pre>
         *
         * <code>optional string dcsLogTag = 2;</code>
         * @return The dcsLogTag.
         */
        public String getDcsLogTag() {
            Object ref = dcsLogTag_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                // Same lazy caching as the message getter: valid UTF-8 replaces the stored bytes
                // with the String, and invalid bytes are left untouched.
                if (bs.isValidUtf8()) {
                    dcsLogTag_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <pre>
         * dcslog日志key
         * </pre>
         *
         * <code>optional string dcsLogTag = 2;</code>
         * @return The bytes for dcsLogTag.
         */
        public ByteString
        getDcsLogTagBytes() {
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
         * <pre>
         * dcslog日志key
         * </pre>
         *
         * <code>optional string dcsLogTag = 2;</code>
         * @param value The dcsLogTag to set.
         * @return This builder for chaining.
         */
        public Builder setDcsLogTag(
                String value) {
            // Null is rejected before any state changes, so a failed set leaves the field and its
            // presence bit unchanged.
            if (value == null) { throw new NullPointerException(); }
            dcsLogTag_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * dcslog日志key
         * </pre>
         *
         * <code>optional string dcsLogTag = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearDcsLogTag() {
            // Restores the default instance's value and drops the presence bit. Both are needed,
            // since a set field that equals the default still counts as present.
            dcsLogTag_ = getDefaultInstance().getDcsLogTag();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }
        /**
         * <pre>
         * dcslog日志key
         * </pre>
         *
         * <code>optional string dcsLogTag = 2;</code>
         * @param value The bytes for dcsLogTag to set.
         * @return This builder for chaining.
         */
        public Builder setDcsLogTagBytes(
                ByteString value) {
            // The bytes are stored as given, without a UTF-8 check. getDcsLogTag decodes them
            // lazily and caches the String only if they are valid.
            if (value == null) { throw new NullPointerException(); }
            dcsLogTag_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        private Object dcsEventId_ = "";
        /**
         * <pre>
         * DcsLog事件定义ID
         * </pre>
         *
         * <code>optional string dcsEventId = 3;</code>
         * @return Whether the dcsEventId field is set.
         */
        public boolean hasDcsEventId() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <pre>
         * DcsLog事件定义ID
         * </pre>
         *
         * <code>optional string dcsEventId = 3;</code>
         * @return The dcsEventId.
         */
        public String getDcsEventId() {
            Object ref = dcsEventId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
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
         * <pre>
         * DcsLog事件定义ID
         * </pre>
         *
         * <code>optional string dcsEventId = 3;</code>
         * @return The bytes for dcsEventId.
         */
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
         * <pre>
         * DcsLog事件定义ID
         * </pre>
         *
         * <code>optional string dcsEventId = 3;</code>
         * @param value The dcsEventId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsEventId(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            dcsEventId_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * DcsLog事件定义ID
         * </pre>
         *
         * <code>optional string dcsEventId = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearDcsEventId() {
            // Restores the default instance's value and clears bit 0x04.
            dcsEventId_ = getDefaultInstance().getDcsEventId();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }
        /**
         * <pre>
         * DcsLog事件定义ID
         * </pre>
         *
         * <code>optional string dcsEventId = 3;</code>
         * @param value The bytes for dcsEventId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsEventIdBytes(
                ByteString value) {
            // Stored as given without a UTF-8 check, and decoded on first getDcsEventId call.
            if (value == null) { throw new NullPointerException(); }
            dcsEventId_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        private long faultTimestampMs_ ;
        /**
         * <pre>
         * 故障发生的时间戳，单位毫秒.
         * </pre>
         *
         * <code>optional int64 faultTimestampMs = 4;</code>
         * @return Whether the faultTimestampMs field is set.
         */
        @Override
        public boolean hasFaultTimestampMs() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <pre>
         * 故障发生的时间戳，单位毫秒.
         * </pre>
         *
         * <code>optional int64 faultTimestampMs = 4;</code>
         * @return The faultTimestampMs.
         */
        @Override
        public long getFaultTimestampMs() {
            return faultTimestampMs_;
        }
        /**
         * <pre>
         * 故障发生的时间戳，单位毫秒.
         * </pre>
         *
         * <code>optional int64 faultTimestampMs = 4;</code>
         * @param value The faultTimestampMs to set.
         * @return This builder for chaining.
         */
        public Builder setFaultTimestampMs(long value) {

            faultTimestampMs_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * 故障发生的时间戳，单位毫秒.
         * </pre>
         *
         * <code>optional int64 faultTimestampMs = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearFaultTimestampMs() {
            // Clears bit 0x08 so hasFaultTimestampMs returns false, then zeroes the value.
            bitField0_ = (bitField0_ & ~0x00000008);
            faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        private Object logType_ = "";
        /**
         * <pre>
         * 上传的日志类型
         * </pre>
         *
         * <code>optional string logType = 5;</code>
         * @return Whether the logType field is set.
         */
        public boolean hasLogType() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * <pre>
         * 上传的日志类型
         * </pre>
         *
         * <code>optional string logType = 5;</code>
         * @return The logType.
         */
        public String getLogType() {
            Object ref = logType_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    logType_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <pre>
         * 上传的日志类型
         * </pre>
         *
         * <code>optional string logType = 5;</code>
         * @return The bytes for logType.
         */
        public ByteString
        getLogTypeBytes() {
            Object ref = logType_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8(
                        (String) ref);
                logType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <pre>
         * 上传的日志类型
         * </pre>
         *
         * <code>optional string logType = 5;</code>
         * @param value The logType to set.
         * @return This builder for chaining.
         */
        public Builder setLogType(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            logType_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * 上传的日志类型
         * </pre>
         *
         * <code>optional string logType = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearLogType() {
            // Restores the default instance's value and clears bit 0x10.
            logType_ = getDefaultInstance().getLogType();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
            return this;
        }
        /**
         * <pre>
         * 上传的日志类型
         * </pre>
         *
         * <code>optional string logType = 5;</code>
         * @param value The bytes for logType to set.
         * @return This builder for chaining.
         */
        public Builder setLogTypeBytes(
                ByteString value) {
            // Stored as given without a UTF-8 check, and decoded on first getLogType call.
            if (value == null) { throw new NullPointerException(); }
            logType_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        private Object resolverLink_ = "";
        /**
         * <code>optional string resolverLink = 6;</code>
         * @return Whether the resolverLink field is set.
         */
        public boolean hasResolverLink() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        /**
         * <code>optional string resolverLink = 6;</code>
         * @return The resolverLink.
         */
        public String getResolverLink() {
            Object ref = resolverLink_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    resolverLink_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>optional string resolverLink = 6;</code>
         * @return The bytes for resolverLink.
         */
        public ByteString
        getResolverLinkBytes() {
            Object ref = resolverLink_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8(
                        (String) ref);
                resolverLink_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>optional string resolverLink = 6;</code>
         * @param value The resolverLink to set.
         * @return This builder for chaining.
         */
        public Builder setResolverLink(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            resolverLink_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }
        /**
         * <code>optional string resolverLink = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearResolverLink() {
            // Restores the default instance's value and clears bit 0x20.
            resolverLink_ = getDefaultInstance().getResolverLink();
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }
        /**
         * <code>optional string resolverLink = 6;</code>
         * @param value The bytes for resolverLink to set.
         * @return This builder for chaining.
         */
        public Builder setResolverLinkBytes(
                ByteString value) {
            // Stored as given without a UTF-8 check, and decoded on first getResolverLink call.
            if (value == null) { throw new NullPointerException(); }
            resolverLink_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        private int logId_ ;
        /**
         * <pre>
         * 统计日志类型id
         * </pre>
         *
         * <code>optional int32 logId = 7;</code>
         * @return Whether the logId field is set.
         */
        @Override
        public boolean hasLogId() {
            return ((bitField0_ & 0x00000040) != 0);
        }
        /**
         * <pre>
         * 统计日志类型id
         * </pre>
         *
         * <code>optional int32 logId = 7;</code>
         * @return The logId.
         */
        @Override
        public int getLogId() {
            return logId_;
        }
        /**
         * <pre>
         * 统计日志类型id
         * </pre>
         *
         * <code>optional int32 logId = 7;</code>
         * @param value The logId to set.
         * @return This builder for chaining.
         */
        public Builder setLogId(int value) {

            logId_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * 统计日志类型id
         * </pre>
         *
         * <code>optional int32 logId = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearLogId() {
            // Clears bit 0x40 so hasLogId returns false, then zeroes the value.
            bitField0_ = (bitField0_ & ~0x00000040);
            logId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:android.os.statsd.TheiaResolverGpu)
    }

    // @@protoc_insertion_point(class_scope:android.os.statsd.TheiaResolverGpu)
    private static final TheiaResolverGpu DEFAULT_INSTANCE;
    static {
        // Created in the static initializer so that newBuilder and getDefaultInstance always see a
        // non-null shared instance.
        DEFAULT_INSTANCE = new TheiaResolverGpu();
    }

    public static TheiaResolverGpu getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Kept public for existing callers. parser() returns the same object.
     */
    @Deprecated
    public static final Parser<TheiaResolverGpu>
            PARSER = new AbstractParser<TheiaResolverGpu>() {
        @Override
        public TheiaResolverGpu parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Parses by merging into a fresh builder. On every failure path the fields read so far
            // are attached to the exception as the unfinished message.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Reported to callers as an InvalidProtocolBufferException, so all parse failures
                // share one checked type.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Plain I/O failures are wrapped so parsePartialFrom only throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // Returns without an initialization check; the public parse methods go through PARSER.
            return builder.buildPartial();
        }
    };

    public static Parser<TheiaResolverGpu> parser() {
        return PARSER;
    }

    @Override
    public Parser<TheiaResolverGpu> getParserForType() {
        return PARSER;
    }

    @Override
    public TheiaResolverGpu getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
