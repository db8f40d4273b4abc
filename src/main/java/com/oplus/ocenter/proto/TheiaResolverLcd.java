/*
 * Holds one record of seven singular fields (an app id, log tag, event id, fault time in
 * milliseconds, log type, resolver link and log id) as a protobuf message, plus a mutable Builder
 * for composing one. Each field has a presence bit in bitField0_, and the bit for field number n
 * is 1 << (n - 1), so has-methods can tell a stored 0 or "" from an unset field. Values arrive
 * through Builder setters or through PARSER, which feeds wire bytes into a fresh Builder and takes
 * buildPartial(). In both paths Builder.buildPartial0 copies only the flagged values into the new
 * message through the static setters at the end. String fields hold either a String or a
 * ByteString and switch form lazily when read.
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

public final class TheiaResolverLcd extends GeneratedMessageV3 implements TheiaResolverLcdOrBuilder {
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int LOG_ID_FIELD_NUMBER = 7;
    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
    private static final long serialVersionUID = 0;
    /**
     * Shared empty message: every field is unset and every string is "". newBuilder(),
     * getDefaultInstance() and the clear methods for string fields all read from it, so it must
     * stay empty.
     */
    private static final TheiaResolverLcd DEFAULT_INSTANCE = new TheiaResolverLcd();
    /**
     * Deprecated as a public field; parser() and getParserForType() return this same object. The
     * parseFrom overloads on AbstractParser call parsePartialFrom and then reject a result whose
     * isInitialized() is false.
     */
    @Deprecated
    public static final Parser<TheiaResolverLcd> PARSER = new AbstractParser<TheiaResolverLcd>() {
        @Override // com.google.protobuf.Parser
        public TheiaResolverLcd parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = TheiaResolverLcd.newBuilder();
            try {
                // Decoding is done by the Builder's inherited mergeFrom. Fields already set on the
                // fresh builder are overwritten or merged by the stream contents.
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                // An uninitialized-message failure is turned into InvalidProtocolBufferException
                // so callers only have to catch one protobuf exception type.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                // A plain IOException from the stream is wrapped the same way. The method's
                // signature allows only InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    /**
     * Presence mask: 1 dcsAppId, 2 dcsLogTag, 4 dcsEventId, 8 faultTimestampMs, 16 logType, 32
     * resolverLink, 64 logId. For example, a value of 65 means only dcsAppId and logId were set.
     */
    private int bitField0_;
    private int dcsAppId_ = 0;
    /**
     * Holds a String or a ByteString, never anything else; the getters cast to one of the two. The
     * field is volatile so a converted form cached by one thread is seen whole by another.
     */
    private volatile Object dcsEventId_ = "";
    private volatile Object dcsLogTag_ = "";
    private long faultTimestampMs_ = 0;
    private int logId_ = 0;
    private volatile Object logType_ = "";
    private volatile Object resolverLink_ = "";

    /**
     * Passes the builder on as a raw GeneratedMessageV3.Builder so the private constructor runs.
     * That constructor only hands the builder to the superclass, which takes its unknown fields.
     * The field values are copied afterwards by buildPartial0.
     */
    public TheiaResolverLcd(Builder builder) {
        this((GeneratedMessageV3.Builder) builder);
    }

    private TheiaResolverLcd(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and newInstance: all numbers are 0, all strings "" and no presence
     * bit is set.
     */
    private TheiaResolverLcd() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.logType_ = "";
        this.resolverLink_ = "";
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverLcd_descriptor;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // The accessor table is initialized on first use against this class and its Builder.
        // Reflective get, set and has calls go through it.
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverLcd_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverLcd.class, Builder.class);
    }

    /**
     * True only if the field was set by a builder or read from the wire. getDcsAppId() returns 0
     * either way, so use this method to tell "set to 0" from "absent".
     */
    public boolean hasDcsAppId() {
        return (this.bitField0_ & 1) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public String getDcsLogTag() {
        // Lazy decode: a parsed field starts as a ByteString. The first read converts it to UTF-8
        // text, and later reads hit the String branch.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        // The String is cached only for valid UTF-8. Bytes that are not valid UTF-8 decode with
        // replacement characters, so keeping the ByteString lets getDcsLogTagBytes() still return
        // the exact original bytes.
        if (bs.isValidUtf8()) {
            this.dcsLogTag_ = s;
        }
        return s;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dcsLogTag_ = b;
        return b;
    }

    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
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

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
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
     * Presence of the millisecond timestamp. Unset reads as 0L from getFaultTimestampMs().
     */
    public boolean hasFaultTimestampMs() {
        return (this.bitField0_ & 8) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    public boolean hasLogType() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public String getLogType() {
        Object ref = this.logType_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.logType_ = s;
        }
        return s;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public ByteString getLogTypeBytes() {
        Object ref = this.logType_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.logType_ = b;
        return b;
    }

    public boolean hasResolverLink() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public String getResolverLink() {
        Object ref = this.resolverLink_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.resolverLink_ = s;
        }
        return s;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public ByteString getResolverLinkBytes() {
        Object ref = this.resolverLink_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.resolverLink_ = b;
        return b;
    }

    /**
     * Bit 64 belongs to field number 7 and is the highest bit in use, so bitField0_ never exceeds
     * 127.
     */
    public boolean hasLogId() {
        return (this.bitField0_ & 64) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
    public int getLogId() {
        return this.logId_;
    }

    /**
     * In-memory inputs throw InvalidProtocolBufferException both on malformed bytes and when the
     * result fails isInitialized().
     */
    public static TheiaResolverLcd parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverLcd parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TheiaResolverLcd parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverLcd parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TheiaResolverLcd parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverLcd parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants go through parseWithIOException, which unwraps a wrapped IOException so
     * stream failures reach the caller as IOException rather than as a protobuf exception.
     */
    public static TheiaResolverLcd parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TheiaResolverLcd parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read back to back from one stream. At end of stream the protobuf runtime returns null
     * instead of throwing.
     */
    public static TheiaResolverLcd parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static TheiaResolverLcd parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static TheiaResolverLcd parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TheiaResolverLcd parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Builders always start from the default instance, which toBuilder turns into a plain new
     * Builder with nothing merged.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's values into a new builder through the inherited mergeFrom. The
     * prototype itself is left untouched.
     */
    public static Builder newBuilder(TheiaResolverLcd prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it skips the merge. Any other message is
        // merged field by field into a new builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    public static TheiaResolverLcd getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<TheiaResolverLcd> parser() {
        return PARSER;
    }

    @Override
    public Parser<TheiaResolverLcd> getParserForType() {
        return PARSER;
    }

    @Override
    public TheiaResolverLcd getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new TheiaResolverLcd();
    }

    /**
     * Mutable counterpart of the message, with its own copy of each field and of the presence
     * mask. Setters mark the bit and call onChanged, clearers reset the value and drop the bit,
     * and build() or buildPartial() copy the flagged values into a new message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaResolverLcdOrBuilder {
        /**
         * Uses the same bit layout as the message's bitField0_. buildPartial0 reads it to decide
         * which fields to transfer.
         */
        private int bitField0_;
        private int dcsAppId_;
        /**
         * Like the message's string fields, these hold a String or a ByteString. Unlike them they
         * are not volatile, since a builder is not meant to be shared between threads.
         */
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private int logId_;
        private Object logType_;
        private Object resolverLink_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverLcd_descriptor;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverLcd_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverLcd.class, Builder.class);
        }

        /**
         * The int argument is ignored; the result is the same as the private no-argument
         * constructor.
         */
        public Builder(int i) {
            this();
        }

        /**
         * The int argument is ignored; only parent is kept.
         */
        public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
            this(parent);
        }

        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.logType_ = "";
            this.resolverLink_ = "";
            this.logId_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverLcd_descriptor;
        }

        @Override
        public TheiaResolverLcd getDefaultInstanceForType() {
            return TheiaResolverLcd.getDefaultInstance();
        }

        @Override
        public TheiaResolverLcd build() {
            TheiaResolverLcd result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException((Message) result);
        }

        @Override
        public TheiaResolverLcd buildPartial() {
            TheiaResolverLcd result = new TheiaResolverLcd(this);
            // When no bit is set, the new message already holds the defaults from its field
            // initializers, so there is nothing to copy.
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            // onBuilt lets the base builder react to having produced a message, for example when a
            // parent builder is attached.
            onBuilt();
            return result;
        }

        /**
         * Copies only the fields whose bits are set and collects those bits into to_bitField0_.
         * Example: a builder mask of 65 (1 | 64) copies dcsAppId and logId, so the result's mask
         * becomes 65. String fields are handed over as whichever String or ByteString object the
         * builder currently holds.
         */
        private void buildPartial0(TheiaResolverLcd result) {
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                TheiaResolverLcd.setDcsAppId(result, this.dcsAppId_);
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                TheiaResolverLcd.setDcsLogTag(result, this.dcsLogTag_);
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                TheiaResolverLcd.setDcsEventId(result, this.dcsEventId_);
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                TheiaResolverLcd.setFaultTimestampMs(result, this.faultTimestampMs_);
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                TheiaResolverLcd.setLogType(result, this.logType_);
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                TheiaResolverLcd.setResolverLink(result, this.resolverLink_);
                to_bitField0_ |= 32;
            }
            if ((from_bitField0_ & 64) != 0) {
                TheiaResolverLcd.setLogId(result, this.logId_);
                to_bitField0_ |= 64;
            }
            // ORs the copied bits into the result's existing mask instead of replacing it. For a
            // newly constructed result that mask is 0, so the outcome equals to_bitField0_.
            TheiaResolverLcd.setBitField0(result, TheiaResolverLcd.getBitField0(result) | to_bitField0_);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        /**
         * Any int is accepted, including 0. Setting 0 still sets bit 1, so hasDcsAppId() becomes
         * true.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is every bit except 1, so only dcsAppId's presence is dropped. Example: a mask of
            // 3 becomes 2, and hasDcsLogTag() stays true.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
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

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = b;
            return b;
        }

        /**
         * A null value throws NullPointerException before anything changes, so the field is never
         * null and the getters' casts hold.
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
            // Resets to the default instance's value, "", rather than to null. That keeps the
            // String-or-ByteString rule and makes the reset read back as an empty string.
            this.dcsLogTag_ = TheiaResolverLcd.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes as given with no UTF-8 check. getDcsLogTag() will decode them with
         * replacement characters if they are not valid UTF-8.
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

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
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

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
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
         * Same rules as setDcsLogTag, applied to bit 4. A null value throws and leaves the builder
         * unchanged.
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
            this.dcsEventId_ = TheiaResolverLcd.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder setDcsEventIdBytes(ByteString value) {
            if (value != null) {
                this.dcsEventId_ = value;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        /**
         * Any long is stored, negatives included. No unit or range check is made here.
         */
        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 clears bit 8 only; the other presence bits are unchanged.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public boolean hasLogType() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public String getLogType() {
            Object ref = this.logType_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.logType_ = s;
            }
            return s;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public ByteString getLogTypeBytes() {
            Object ref = this.logType_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.logType_ = b;
            return b;
        }

        public Builder setLogType(String value) {
            if (value != null) {
                this.logType_ = value;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearLogType() {
            this.logType_ = TheiaResolverLcd.getDefaultInstance().getLogType();
            // -17 clears bit 16, the logType flag. The value was reset from the default instance
            // the line before.
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        public Builder setLogTypeBytes(ByteString value) {
            if (value != null) {
                this.logType_ = value;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public boolean hasResolverLink() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public String getResolverLink() {
            Object ref = this.resolverLink_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.resolverLink_ = s;
            }
            return s;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public ByteString getResolverLinkBytes() {
            Object ref = this.resolverLink_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.resolverLink_ = b;
            return b;
        }

        public Builder setResolverLink(String value) {
            if (value != null) {
                this.resolverLink_ = value;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearResolverLink() {
            this.resolverLink_ = TheiaResolverLcd.getDefaultInstance().getResolverLink();
            // -33 clears bit 32, the resolverLink flag. Example: a mask of 48 (16 | 32) becomes
            // 16.
            this.bitField0_ &= -33;
            onChanged();
            return this;
        }

        public Builder setResolverLinkBytes(ByteString value) {
            if (value != null) {
                this.resolverLink_ = value;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public boolean hasLogId() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverLcdOrBuilder
        public int getLogId() {
            return this.logId_;
        }

        /**
         * Sets bit 64, which belongs to field number 7.
         */
        public Builder setLogId(int value) {
            this.logId_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder clearLogId() {
            // -65 clears bit 64 only. Example: a full mask of 127 becomes 63.
            this.bitField0_ &= -65;
            this.logId_ = 0;
            onChanged();
            return this;
        }
    }

    // Field accessors used by Builder.buildPartial0 to fill a new message.
    public static int getBitField0(TheiaResolverLcd lcd) {
        // Returns the raw presence mask, bits as listed on the message's bitField0_ field.
        return lcd.bitField0_;
    }

    /**
     * Replaces the whole mask. buildPartial0 passes the old mask ORed with the copied bits so no
     * flag is lost.
     */
    public static void setBitField0(TheiaResolverLcd lcd, int bitField0) {
        lcd.bitField0_ = bitField0;
    }

    public static void setDcsAppId(TheiaResolverLcd lcd, int dcsAppId) {
        lcd.dcsAppId_ = dcsAppId;
    }

    /**
     * The value must be a String or a ByteString, because the getters cast to one of the two.
     */
    public static void setDcsEventId(TheiaResolverLcd lcd, Object dcsEventId) {
        lcd.dcsEventId_ = dcsEventId;
    }

    public static void setDcsLogTag(TheiaResolverLcd lcd, Object dcsLogTag) {
        lcd.dcsLogTag_ = dcsLogTag;
    }

    public static void setFaultTimestampMs(TheiaResolverLcd lcd, long faultTimestampMs) {
        lcd.faultTimestampMs_ = faultTimestampMs;
    }

    public static void setLogId(TheiaResolverLcd lcd, int logId) {
        lcd.logId_ = logId;
    }

    public static void setLogType(TheiaResolverLcd lcd, Object logType) {
        lcd.logType_ = logType;
    }

    public static void setResolverLink(TheiaResolverLcd lcd, Object resolverLink) {
        lcd.resolverLink_ = resolverLink;
    }
}
