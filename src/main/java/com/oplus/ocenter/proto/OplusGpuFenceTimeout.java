/*
 * Defines an immutable protocol buffer message with seven fields that track presence (dcsAppId,
 * dcsLogTag, dcsEventId, faultTimestampMs, pidInfo, timeoutType, timeout), plus the mutable
 * Builder that produces it. Values are set on a Builder, whose bitField0_ records which fields
 * were explicitly set. buildPartial then copies only those fields and their presence bits into a
 * new message through the static assign helpers. Parsing goes through PARSER, which merges wire
 * data into a fresh Builder and builds a partial message, attaching it to any parse exception.
 * Each string field holds either a String or a ByteString and converts lazily in whichever
 * direction a getter asks for, caching the result.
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

/**
 * Once built, a message is only read. The has methods report presence from bitField0_, so a field
 * explicitly set to 0 or "" can be told apart from one never set.
 */
public final class OplusGpuFenceTimeout extends GeneratedMessageV3 implements OplusGpuFenceTimeoutOrBuilder {
    /**
     * Wire field numbers. Each field's presence bit in bitField0_ is 1 << (number - 1): for
     * example, DCS_LOG_TAG field 2 uses bit 2 and TIMEOUT field 7 uses bit 64, even though the
     * constants are not declared in number order.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int PID_INFO_FIELD_NUMBER = 5;
    public static final int TIMEOUT_FIELD_NUMBER = 7;
    public static final int TIMEOUT_TYPE_FIELD_NUMBER = 6;
    /**
     * Has every field at its default and no presence bits set. It is returned by
     * getDefaultInstance, used as the template in newBuilder, and supplies the default strings
     * used by the Builder's clear methods.
     */
    private static final OplusGpuFenceTimeout DEFAULT_INSTANCE = new OplusGpuFenceTimeout();
    @Deprecated
    public static final Parser<OplusGpuFenceTimeout> PARSER = new AbstractParser<OplusGpuFenceTimeout>() {
        @Override // com.google.protobuf.Parser
        public OplusGpuFenceTimeout parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // A fresh builder per call keeps concurrent parses from sharing state.
            Builder builder = OplusGpuFenceTimeout.newBuilder();
            try {
                // Uses the inherited Builder.mergeFrom to read tags from the stream until it ends.
                builder.mergeFrom(input, extensionRegistry);
                // Uses buildPartial rather than build, so no initialization check happens here;
                // AbstractParser's parseFrom methods perform that check after this returns.
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // Whatever was read before the failure is attached as the unfinished message, so
                // callers can inspect partial data.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                // Converts the uninitialized-message error into the parser's declared exception
                // type, keeping the partial result.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                // Any other I/O failure is wrapped so the method only ever throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    private static final long serialVersionUID = 0;
    /**
     * Presence bits for the built message. They are written only by the Builder's buildPartial0,
     * through assignBitField0.
     */
    private int bitField0_;
    private int dcsAppId_;
    /**
     * Holds either a String or a ByteString. It is volatile so a conversion cached by one getter
     * call is fully visible to other threads reading the same message.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private volatile Object pidInfo_;
    private int timeout_;
    private volatile Object timeoutType_;

    /**
     * The cast is required: passing builder as Builder would resolve to this same constructor,
     * whereas the cast selects the private GeneratedMessageV3.Builder overload.
     */
    public OplusGpuFenceTimeout(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    private OplusGpuFenceTimeout(GeneratedMessageV3.Builder<?> builder) {
        // The library superclass constructor takes over the builder's unknown fields.
        super(builder);
        // Every field starts at its default here; buildPartial0 then overwrites only the fields
        // whose bits are set in the builder.
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.pidInfo_ = "";
        this.timeoutType_ = "";
        this.timeout_ = 0;
    }

    /**
     * Used for DEFAULT_INSTANCE and by newInstance, so the result has no unknown fields and no
     * presence bits.
     */
    private OplusGpuFenceTimeout() {
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.pidInfo_ = "";
        this.timeoutType_ = "";
        this.timeout_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.pidInfo_ = "";
        this.timeoutType_ = "";
    }

    // Field accessors used by the builder when copying its state into a message.
    public static int readBitField0(OplusGpuFenceTimeout message) {
        return message.bitField0_;
    }

    /**
     * buildPartial0 calls this last, ORing the copied bits into whatever the result already holds
     * (0 right after construction).
     */
    public static void assignBitField0(OplusGpuFenceTimeout message, int bitField0) {
        message.bitField0_ = bitField0;
    }

    public static void assignDcsAppId(OplusGpuFenceTimeout message, int dcsAppId) {
        message.dcsAppId_ = dcsAppId;
    }

    /**
     * Takes Object so the builder's String or ByteString form is passed through unchanged, and the
     * lazy conversion state carries over into the message.
     */
    public static void assignDcsEventId(OplusGpuFenceTimeout message, Object dcsEventId) {
        message.dcsEventId_ = dcsEventId;
    }

    public static void assignDcsLogTag(OplusGpuFenceTimeout message, Object dcsLogTag) {
        message.dcsLogTag_ = dcsLogTag;
    }

    public static void assignFaultTimestampMs(OplusGpuFenceTimeout message, long faultTimestampMs) {
        message.faultTimestampMs_ = faultTimestampMs;
    }

    public static void assignPidInfo(OplusGpuFenceTimeout message, Object pidInfo) {
        message.pidInfo_ = pidInfo;
    }

    public static void assignTimeoutType(OplusGpuFenceTimeout message, Object timeoutType) {
        message.timeoutType_ = timeoutType;
    }

    public static void assignTimeout(OplusGpuFenceTimeout message, int timeout) {
        message.timeout_ = timeout;
    }

    /**
     * Descriptor for this message type, taken from AtomsProto; the Builder's getDescriptor and
     * getDescriptorForType return the same one.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_OplusGpuFenceTimeout_descriptor;
    }

    public static OplusGpuFenceTimeout getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through toBuilder on the default instance, which yields an empty Builder without
     * merging anything.
     */
    public static Builder newBuilder() {
        return getDefaultInstance().toBuilder();
    }

    /**
     * The cast selects the inherited mergeFrom(Message) overload, which copies the prototype's set
     * fields into the new builder.
     */
    public static Builder newBuilder(OplusGpuFenceTimeout prototype) {
        return getDefaultInstance().toBuilder().mergeFrom((Message) prototype);
    }

    public static Parser<OplusGpuFenceTimeout> parser() {
        return PARSER;
    }

    /**
     * Reads a varint length prefix, then exactly that many bytes of message; it returns null if
     * the stream is already at its end.
     */
    public static OplusGpuFenceTimeout parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static OplusGpuFenceTimeout parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * In-memory inputs go straight to PARSER, so malformed data surfaces as
     * InvalidProtocolBufferException.
     */
    public static OplusGpuFenceTimeout parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusGpuFenceTimeout parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusGpuFenceTimeout parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusGpuFenceTimeout parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream inputs go through the GeneratedMessageV3 helpers, which let the underlying
     * IOException reach the caller instead of wrapping it.
     */
    public static OplusGpuFenceTimeout parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OplusGpuFenceTimeout parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusGpuFenceTimeout parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OplusGpuFenceTimeout parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusGpuFenceTimeout parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusGpuFenceTimeout parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Lazily binds reflective field accessors for this class and Builder; reflective operations
     * such as mergeFrom(Message) depend on it.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_OplusGpuFenceTimeout_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusGpuFenceTimeout.class, Builder.class);
    }

    /**
     * Called by the library to make a fresh empty instance, distinct from DEFAULT_INSTANCE.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new OplusGpuFenceTimeout();
    }

    @Override
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    /**
     * After parsing, the field holds raw bytes. The first call decodes them and, if they are valid
     * UTF-8, caches the String so later calls return it directly. Invalid bytes are decoded again
     * on every call.
     */
    @Override
    public String getDcsEventId() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        // Caching only valid text keeps the original bytes in place for invalid input, so
        // re-serializing reproduces exactly what was read.
        if (bs.isValidUtf8()) {
            this.dcsEventId_ = s;
        }
        return s;
    }

    @Override
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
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

    @Override
    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    @Override
    public String getPidInfo() {
        Object ref = this.pidInfo_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.pidInfo_ = s;
        }
        return s;
    }

    @Override
    public ByteString getPidInfoBytes() {
        Object ref = this.pidInfo_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.pidInfo_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public int getTimeout() {
        return this.timeout_;
    }

    @Override
    public String getTimeoutType() {
        Object ref = this.timeoutType_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.timeoutType_ = s;
        }
        return s;
    }

    @Override
    public ByteString getTimeoutTypeBytes() {
        Object ref = this.timeoutType_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.timeoutType_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasDcsAppId() {
        return (this.bitField0_ & 1) != 0;
    }

    @Override
    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override
    public boolean hasFaultTimestampMs() {
        return (this.bitField0_ & 8) != 0;
    }

    @Override
    public boolean hasPidInfo() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override
    public boolean hasTimeout() {
        return (this.bitField0_ & 64) != 0;
    }

    @Override
    public boolean hasTimeoutType() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent, 0);
    }

    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder(0) : new Builder(0).mergeFrom((Message) this);
    }

    @Override
    public Parser<OplusGpuFenceTimeout> getParserForType() {
        return PARSER;
    }

    @Override
    public OplusGpuFenceTimeout getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart of the message. Its fields are plain, not volatile, and setters and
     * clears keep each field's presence bit in step with its value.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements OplusGpuFenceTimeoutOrBuilder {
        /**
         * Same bit layout as the message: setters OR in a field's bit, and clear methods AND with
         * its complement.
         */
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private Object pidInfo_;
        private int timeout_;
        private Object timeoutType_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_OplusGpuFenceTimeout_descriptor;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_OplusGpuFenceTimeout_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusGpuFenceTimeout.class, Builder.class);
        }

        /**
         * Public entry point used by newBuilder and toBuilder, because the no-argument constructor
         * is private.
         */
        public Builder(int i) {
            this();
        }

        public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
            this(parent);
        }

        /**
         * String fields start as ""; numeric fields rely on Java's zero default.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.pidInfo_ = "";
            this.timeoutType_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.pidInfo_ = "";
            this.timeoutType_ = "";
        }

        @Override
        public Builder clear() {
            super.clear();
            this.dcsAppId_ = 0;
            this.bitField0_ &= -2;
            this.dcsLogTag_ = "";
            this.bitField0_ &= -3;
            this.dcsEventId_ = "";
            this.bitField0_ &= -5;
            this.faultTimestampMs_ = 0;
            this.bitField0_ &= -9;
            this.pidInfo_ = "";
            this.bitField0_ &= -17;
            this.timeoutType_ = "";
            this.bitField0_ &= -33;
            this.timeout_ = 0;
            this.bitField0_ &= -65;
            return this;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_OplusGpuFenceTimeout_descriptor;
        }

        @Override
        public OplusGpuFenceTimeout getDefaultInstanceForType() {
            return OplusGpuFenceTimeout.getDefaultInstance();
        }

        @Override
        public OplusGpuFenceTimeout build() {
            OplusGpuFenceTimeout result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException((Message) result);
        }

        @Override
        public OplusGpuFenceTimeout buildPartial() {
            OplusGpuFenceTimeout result = new OplusGpuFenceTimeout(this);
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        /**
         * Copies only the fields whose bits are set. For example, with setPidInfo and setTimeout
         * called, from_bitField0_ is 16 | 64 = 80; only those two values are copied, and the
         * result's bits become 80, so hasTimeout is true and hasDcsAppId is false.
         */
        private void buildPartial0(OplusGpuFenceTimeout result) {
            int to_bitField0_ = 0;
            int from_bitField0_ = this.bitField0_;
            if ((from_bitField0_ & 1) != 0) {
                OplusGpuFenceTimeout.assignDcsAppId(result, this.dcsAppId_);
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                OplusGpuFenceTimeout.assignDcsLogTag(result, this.dcsLogTag_);
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                OplusGpuFenceTimeout.assignDcsEventId(result, this.dcsEventId_);
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                OplusGpuFenceTimeout.assignFaultTimestampMs(result, this.faultTimestampMs_);
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                OplusGpuFenceTimeout.assignPidInfo(result, this.pidInfo_);
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                OplusGpuFenceTimeout.assignTimeoutType(result, this.timeoutType_);
                to_bitField0_ |= 32;
            }
            if ((from_bitField0_ & 64) != 0) {
                OplusGpuFenceTimeout.assignTimeout(result, this.timeout_);
                to_bitField0_ |= 64;
            }
            // ORs rather than overwrites, combining the copied bits with whatever the result
            // already holds.
            OplusGpuFenceTimeout.assignBitField0(result, OplusGpuFenceTimeout.readBitField0(result) | to_bitField0_);
        }

        @Override
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        /**
         * Any int, including 0 or a negative value, is stored and marked present.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // Clearing the bit makes hasDcsAppId false, and buildPartial0 then leaves the
            // message's value at 0.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override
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

        @Override
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.dcsLogTag_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * A null value throws NullPointerException and leaves the builder unchanged.
         */
        public Builder setDcsLogTag(String value) {
            if (value != null) {
                this.dcsLogTag_ = value;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDcsLogTag() {
            // Restores "" from the default instance's getter and drops presence, so the built
            // message reports hasDcsLogTag false.
            this.dcsLogTag_ = OplusGpuFenceTimeout.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * The bytes are stored as given; getDcsLogTag decodes them only when asked and caches the
         * result only if they are valid UTF-8.
         */
        public Builder setDcsLogTagBytes(ByteString value) {
            if (value != null) {
                this.dcsLogTag_ = value;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override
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

        @Override
        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.dcsEventId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Rejects null like setDcsLogTag; an empty string is accepted and still counts as present.
         */
        public Builder setDcsEventId(String value) {
            if (value != null) {
                this.dcsEventId_ = value;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDcsEventId() {
            // Resets dcsEventId to the default instance's value and clears bit 4.
            this.dcsEventId_ = OplusGpuFenceTimeout.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        /**
         * Stored as raw bytes, so getDcsEventIdBytes returns them without any encoding step.
         */
        public Builder setDcsEventIdBytes(ByteString value) {
            if (value != null) {
                this.dcsEventId_ = value;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        /**
         * Any long is accepted, including 0, which still sets bit 8 so hasFaultTimestampMs reports
         * true.
         */
        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasPidInfo() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override
        public String getPidInfo() {
            Object ref = this.pidInfo_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.pidInfo_ = s;
            }
            return s;
        }

        @Override
        public ByteString getPidInfoBytes() {
            Object ref = this.pidInfo_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.pidInfo_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Rejects null; otherwise stores the String and sets bit 16.
         */
        public Builder setPidInfo(String value) {
            if (value != null) {
                this.pidInfo_ = value;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Restores the default string and clears bit 16.
         */
        public Builder clearPidInfo() {
            this.pidInfo_ = OplusGpuFenceTimeout.getDefaultInstance().getPidInfo();
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        public Builder setPidInfoBytes(ByteString value) {
            if (value != null) {
                this.pidInfo_ = value;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public boolean hasTimeoutType() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
        public String getTimeoutType() {
            Object ref = this.timeoutType_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.timeoutType_ = s;
            }
            return s;
        }

        @Override
        public ByteString getTimeoutTypeBytes() {
            Object ref = this.timeoutType_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.timeoutType_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Stores the value and sets bit 32; null throws before any change.
         */
        public Builder setTimeoutType(String value) {
            if (value != null) {
                this.timeoutType_ = value;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearTimeoutType() {
            // Resets timeoutType to the default instance's value and clears bit 32.
            this.timeoutType_ = OplusGpuFenceTimeout.getDefaultInstance().getTimeoutType();
            this.bitField0_ &= -33;
            onChanged();
            return this;
        }

        public Builder setTimeoutTypeBytes(ByteString value) {
            if (value != null) {
                this.timeoutType_ = value;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public boolean hasTimeout() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override
        public int getTimeout() {
            return this.timeout_;
        }

        /**
         * Bit 64 marks timeout present even when the value is 0.
         */
        public Builder setTimeout(int value) {
            this.timeout_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder clearTimeout() {
            // Clears bit 64 and restores the int default, so the built message reports hasTimeout
            // false.
            this.bitField0_ &= -65;
            this.timeout_ = 0;
            onChanged();
            return this;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
