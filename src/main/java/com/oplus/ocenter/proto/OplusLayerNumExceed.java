/*
 * Holds one record of seven fields as an immutable protobuf message with a mutable Builder: an int
 * dcsAppId, two strings dcsLogTag and dcsEventId, a long faultTimestampMs, and three ints
 * totalLayerNum, topPid and topLayerNum. Every parseFrom and parseDelimitedFrom overload decodes
 * through PARSER, which fills a Builder with mergeFrom and returns its buildPartial result.
 * Whether each field was set is one bit in bitField0_. Builder setters raise that bit, and
 * buildPartial0 copies the values and bits into the message through the static setters at the end
 * of the class. Each string field is held as either a String or a ByteString, and it is converted
 * to the other form only when that form is first requested.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class OplusLayerNumExceed extends GeneratedMessageV3 implements OplusLayerNumExceedOrBuilder {
    /**
     * Shared message with every field at its default; newBuilder starts from it, and toBuilder on
     * it returns an empty Builder instead of merging.
     */
    private static final OplusLayerNumExceed DEFAULT_INSTANCE = new OplusLayerNumExceed();
    @Deprecated
    public static final Parser<OplusLayerNumExceed> PARSER = new AbstractParser<OplusLayerNumExceed>() {
        public OplusLayerNumExceed parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = OplusLayerNumExceed.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
                // buildPartial skips the isInitialized check that build performs, so a parse never
                // fails on that check.
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    /**
     * Wire numbers do not follow declaration order here, but the presence bits follow them: field
     * number n uses bit 1 << (n - 1), so TOP_LAYER_NUM (7) is bit 64 and DCS_LOG_TAG (2) is bit 2.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int TOP_LAYER_NUM_FIELD_NUMBER = 7;
    public static final int TOP_PID_FIELD_NUMBER = 6;
    public static final int TOTAL_LAYER_NUM_FIELD_NUMBER = 5;
    private static final long serialVersionUID = 0;
    /**
     * Presence mask read by the has methods. A getter still returns 0 or an empty string when its
     * bit is clear, so the has method is the only way to tell an unset field from one set to its
     * default.
     */
    private int bitField0_;
    private int dcsAppId_;
    /**
     * Holds a String or a ByteString. Because the field is volatile, a conversion cached by one
     * getter is visible to other threads.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private int topLayerNum_;
    private int topPid_;
    private int totalLayerNum_;

    /**
     * The cast selects the private constructor below, so this call does not recurse into itself.
     */
    public OplusLayerNumExceed(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    /**
     * These values are only defaults; buildPartial0 overwrites each field whose bit is set in the
     * builder.
     */
    private OplusLayerNumExceed(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0;
        this.totalLayerNum_ = 0;
        this.topPid_ = 0;
        this.topLayerNum_ = 0;
    }

    /**
     * Builds the empty instance used for DEFAULT_INSTANCE and for newInstance.
     */
    private OplusLayerNumExceed() {
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0;
        this.totalLayerNum_ = 0;
        this.topPid_ = 0;
        this.topLayerNum_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
    }

    public static Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_OplusLayerNumExceed_descriptor;
    }

    /**
     * toBuilder on the default instance yields a fresh empty Builder without a merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Returns a new builder filled with the given message's fields, merged through the
     * mergeFrom(Message) that the Builder inherits.
     */
    public static Builder newBuilder(OplusLayerNumExceed oplusLayerNumExceed) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) oplusLayerNumExceed);
    }

    /**
     * Reads a varint length prefix and then that many bytes, so several messages can follow one
     * another in one stream.
     */
    public static OplusLayerNumExceed parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static OplusLayerNumExceed parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * These overloads differ only in the type of input they take; all of them decode through
     * PARSER.
     */
    public static OplusLayerNumExceed parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusLayerNumExceed parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusLayerNumExceed parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusLayerNumExceed parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusLayerNumExceed parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OplusLayerNumExceed parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusLayerNumExceed parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OplusLayerNumExceed parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusLayerNumExceed parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusLayerNumExceed parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<OplusLayerNumExceed> parser() {
        return PARSER;
    }

    public static OplusLayerNumExceed getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reflection access table for this class and its Builder, set up on first use.
     */
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_OplusLayerNumExceed_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusLayerNumExceed.class, Builder.class);
    }

    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    /**
     * When the field holds bytes, decodes them as UTF-8 and caches the String only if the bytes
     * are valid UTF-8. Invalid bytes are decoded again on every call and never replace the stored
     * ByteString.
     */
    public String getDcsEventId() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.dcsEventId_ = s;
        }
        return s;
    }

    /**
     * Works the other way round: a held String is encoded once and replaced by its ByteString. The
     * stored form therefore depends on which getter ran last.
     */
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dcsEventId_ = b;
        return b;
    }

    /**
     * Uses the same lazy String and ByteString caching as getDcsEventId.
     */
    public String getDcsLogTag() {
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.dcsLogTag_ = s;
        }
        return s;
    }

    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dcsLogTag_ = b;
        return b;
    }

    public OplusLayerNumExceed getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    public Parser<OplusLayerNumExceed> getParserForType() {
        return PARSER;
    }

    public int getTopLayerNum() {
        return this.topLayerNum_;
    }

    public int getTopPid() {
        return this.topPid_;
    }

    public int getTotalLayerNum() {
        return this.totalLayerNum_;
    }

    /**
     * Presence is tracked apart from the value, so a field set explicitly to 0 still reports true.
     */
    public boolean hasDcsAppId() {
        return (this.bitField0_ & 1) != 0;
    }

    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    public boolean hasFaultTimestampMs() {
        return (this.bitField0_ & 8) != 0;
    }

    public boolean hasTopLayerNum() {
        return (this.bitField0_ & 64) != 0;
    }

    public boolean hasTopPid() {
        return (this.bitField0_ & 32) != 0;
    }

    public boolean hasTotalLayerNum() {
        return (this.bitField0_ & 16) != 0;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Builder attached to a parent builder, which its onChanged calls notify.
     */
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent, 0);
    }

    /**
     * Returns a new empty message on each call, unlike getDefaultInstance, which always returns
     * the shared instance.
     */
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new OplusLayerNumExceed();
    }

    /**
     * Merging the default instance would add nothing, so an empty Builder is returned directly in
     * that case.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder(0) : (Builder) new Builder(0).mergeFrom((Message) this);
    }

    /**
     * Mutable counterpart with the same fields and its own presence mask. Setters store a value,
     * raise its bit and call onChanged; clear methods restore the default and drop the bit;
     * buildPartial copies the set fields into a new message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements OplusLayerNumExceedOrBuilder {
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private int topLayerNum_;
        private int topPid_;
        private int totalLayerNum_;

        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
        }

        // The int argument only selects this overload; its value is ignored.
        public Builder(int ignored) {
            this();
        }

        public Builder(GeneratedMessageV3.BuilderParent parent, int ignored) {
            this(parent);
        }

        /**
         * Copies only the fields whose bit is set, and ORs the collected bits into the result's
         * mask. For example, with bits 1 and 16 set, only dcsAppId_ and totalLayerNum_ are copied,
         * and the result's mask becomes 17.
         */
        private void buildPartial0(OplusLayerNumExceed result) {
            int to_bitField0_ = 0;
            int from_bitField0_ = this.bitField0_;
            if ((from_bitField0_ & 1) != 0) {
                OplusLayerNumExceed.setDcsAppIdField(result, this.dcsAppId_);
                // 0 | 1 is simply 1; this first check starts the collected mask.
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                OplusLayerNumExceed.setDcsLogTagField(result, this.dcsLogTag_);
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                OplusLayerNumExceed.setDcsEventIdField(result, this.dcsEventId_);
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                OplusLayerNumExceed.setFaultTimestampMsField(result, this.faultTimestampMs_);
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                OplusLayerNumExceed.setTotalLayerNumField(result, this.totalLayerNum_);
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                OplusLayerNumExceed.setTopPidField(result, this.topPid_);
                to_bitField0_ |= 32;
            }
            if ((from_bitField0_ & 64) != 0) {
                OplusLayerNumExceed.setTopLayerNumField(result, this.topLayerNum_);
                to_bitField0_ |= 64;
            }
            // The OR keeps any bits the result already has, because setBitField0 replaces the
            // whole mask.
            OplusLayerNumExceed.setBitField0(result, OplusLayerNumExceed.getBitField0(result) | to_bitField0_);
        }

        public static Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_OplusLayerNumExceed_descriptor;
        }

        /**
         * Resets every field value and the whole presence mask at once.
         */
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.totalLayerNum_ = 0;
            this.topPid_ = 0;
            this.topLayerNum_ = 0;
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1 in two's complement, so only bit 1 is cleared. The other clear methods use
            // -3, -5, -9, -17, -33 and -65 the same way for bits 2, 4, 8, 16, 32 and 64.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            // Takes the empty default from the default instance, so the field holds a String
            // afterward.
            this.dcsEventId_ = OplusLayerNumExceed.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            this.dcsLogTag_ = OplusLayerNumExceed.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        public Builder clearTopLayerNum() {
            this.bitField0_ &= -65;
            this.topLayerNum_ = 0;
            onChanged();
            return this;
        }

        public Builder clearTopPid() {
            this.bitField0_ &= -33;
            this.topPid_ = 0;
            onChanged();
            return this;
        }

        public Builder clearTotalLayerNum() {
            this.bitField0_ &= -17;
            this.totalLayerNum_ = 0;
            onChanged();
            return this;
        }

        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        public String getDcsEventId() {
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.dcsEventId_ = s;
            }
            return s;
        }

        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = b;
            return b;
        }

        public String getDcsLogTag() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.dcsLogTag_ = s;
            }
            return s;
        }

        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = b;
            return b;
        }

        public OplusLayerNumExceed getDefaultInstanceForType() {
            return OplusLayerNumExceed.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_OplusLayerNumExceed_descriptor;
        }

        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public int getTopLayerNum() {
            return this.topLayerNum_;
        }

        public int getTopPid() {
            return this.topPid_;
        }

        public int getTotalLayerNum() {
            return this.totalLayerNum_;
        }

        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        public boolean hasTopLayerNum() {
            return (this.bitField0_ & 64) != 0;
        }

        public boolean hasTopPid() {
            return (this.bitField0_ & 32) != 0;
        }

        public boolean hasTotalLayerNum() {
            return (this.bitField0_ & 16) != 0;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_OplusLayerNumExceed_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusLayerNumExceed.class, Builder.class);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * Any value, including 0, marks the field as present.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        /**
         * A null value throws NullPointerException before any state changes.
         */
        public Builder setDcsEventId(String value) {
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        /**
         * The bytes are stored as given without a UTF-8 check; getDcsEventId decodes them later.
         */
        public Builder setDcsEventIdBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        /**
         * A null value throws NullPointerException, leaving the current tag and its presence bit
         * unchanged.
         */
        public Builder setDcsLogTag(String value) {
            Objects.requireNonNull(value);
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder setDcsLogTagBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder setTopLayerNum(int value) {
            this.topLayerNum_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder setTopPid(int value) {
            this.topPid_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        public Builder setTotalLayerNum(int value) {
            this.totalLayerNum_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        /**
         * When no bit is set, buildPartial0 is skipped and the message keeps all defaults. onBuilt
         * is called in both cases.
         */
        public OplusLayerNumExceed buildPartial() {
            OplusLayerNumExceed result = new OplusLayerNumExceed(this);
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        /**
         * Works like buildPartial, but throws an UninitializedMessageException when isInitialized
         * reports false.
         */
        public OplusLayerNumExceed build() {
            OplusLayerNumExceed result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }
    }

    /**
     * These static accessors let the nested Builder read and write message state. setBitField0
     * replaces the mask as a whole, so buildPartial0 passes in the OR of the old and new bits.
     */
    public static int getBitField0(OplusLayerNumExceed message) {
        return message.bitField0_;
    }

    public static void setBitField0(OplusLayerNumExceed message, int value) {
        message.bitField0_ = value;
    }

    /**
     * Each field setter writes only the value; presence comes from the mask, which is set
     * separately.
     */
    public static void setDcsAppIdField(OplusLayerNumExceed message, int value) {
        message.dcsAppId_ = value;
    }

    /**
     * Takes Object because the string fields may hold either a String or a ByteString.
     */
    public static void setDcsEventIdField(OplusLayerNumExceed message, Object value) {
        message.dcsEventId_ = value;
    }

    public static void setDcsLogTagField(OplusLayerNumExceed message, Object value) {
        message.dcsLogTag_ = value;
    }

    public static void setFaultTimestampMsField(OplusLayerNumExceed message, long value) {
        message.faultTimestampMs_ = value;
    }

    public static void setTopLayerNumField(OplusLayerNumExceed message, int value) {
        message.topLayerNum_ = value;
    }

    public static void setTopPidField(OplusLayerNumExceed message, int value) {
        message.topPid_ = value;
    }

    public static void setTotalLayerNumField(OplusLayerNumExceed message, int value) {
        message.totalLayerNum_ = value;
    }
}
