/*
 * Immutable protobuf message with six fields, each tracked by a presence bit: an int app id, three
 * strings (log tag, event id, package name) and two longs (fault timestamp, transaction id), plus
 * its mutable Builder. Callers set values on the Builder, whose buildPartial creates a message and
 * copies in only the fields whose bits are set, using the static setters on the message class.
 * Every parse overload hands PARSER either to its own parseFrom or to a GeneratedMessageV3 helper.
 * PARSER merges the input into a fresh Builder and returns a partial build. The descriptor and
 * field accessor table come from AtomsProto and drive the inherited reflective merge and field
 * access.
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

/**
 * The message and the Builder both implement OplusTransactionTimeoutFaultOrBuilder, so code that
 * only reads can accept either and use the same getters and has-methods.
 */
public final class OplusTransactionTimeoutFault extends GeneratedMessageV3 implements OplusTransactionTimeoutFaultOrBuilder {
    /**
     * Shared empty message with every field at its default and bitField0_ zero. newBuilder and
     * getDefaultInstanceForType use it, and the Builder's string clear methods read their reset
     * value from it.
     */
    private static final OplusTransactionTimeoutFault DEFAULT_INSTANCE = new OplusTransactionTimeoutFault();
    /**
     * Wire field numbers do not follow the presence bit order of the declarations: field 1 uses
     * bit 1, field 2 (log tag) bit 2, field 3 (event id) bit 4, field 4 bit 8, field 5 bit 16 and
     * field 6 bit 32.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    /**
     * Public field kept but deprecated; parser() and getParserForType return this same instance.
     */
    @Deprecated
    public static final Parser<OplusTransactionTimeoutFault> PARSER = new AbstractParser<OplusTransactionTimeoutFault>() {
        @Override // com.google.protobuf.Parser
        public OplusTransactionTimeoutFault parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Each call gets its own builder from newBuilder, so the shared PARSER holds no state
            // between parses.
            Builder builder = OplusTransactionTimeoutFault.newBuilder();
            try {
                // The inherited mergeFrom reads tagged fields from input into the builder, setting
                // their presence bits.
                builder.mergeFrom(input, extensionRegistry);
                // buildPartial skips the initialization check that build performs, so a parsed
                // message is returned as read.
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // On malformed input the fields read so far are still built and attached to the
                // exception, so a caller can see what was parsed before the error.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                // An uninitialized-message failure is converted to InvalidProtocolBufferException,
                // again carrying the partial result.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                // Remaining I/O failures are wrapped, so this method only ever throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    public static final int PACKAGE_NAME_FIELD_NUMBER = 5;
    public static final int TRANSACTION_ID_FIELD_NUMBER = 6;
    private static final long serialVersionUID = 0;
    /**
     * Presence bits for the six fields, written only through setBitField0. A bit can be set while
     * its value equals the default, which is how the has-methods tell an explicit 0 or "" from an
     * unset field.
     */
    private int bitField0_;
    private int dcsAppId_;
    /**
     * Each string field holds either a String or a ByteString. The getters below swap the stored
     * form and cache it, and volatile makes that cached write visible to other threads reading the
     * same message.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private volatile Object packageName_;
    private long transactionId_;

    /**
     * Only sets defaults. The builder's values and bits are copied in afterwards by buildPartial0,
     * and only when at least one bit is set.
     */
    private OplusTransactionTimeoutFault(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0;
        this.packageName_ = "";
        this.transactionId_ = 0;
    }

    /**
     * Public overload that casts its argument to reach the private constructor;
     * Builder.buildPartial uses this one.
     */
    public OplusTransactionTimeoutFault(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and by newInstance. bitField0_ stays 0, so no has-method reports
     * true.
     */
    private OplusTransactionTimeoutFault() {
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0;
        this.packageName_ = "";
        this.transactionId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.packageName_ = "";
    }

    /**
     * These static accessors let Builder.buildPartial0 write the message's private fields. The
     * value setters write only the value; presence bits change only through setBitField0.
     */
    public static int getBitField0(OplusTransactionTimeoutFault fault) {
        return fault.bitField0_;
    }

    public static void setBitField0(OplusTransactionTimeoutFault fault, int bitField0) {
        fault.bitField0_ = bitField0;
    }

    public static void setDcsAppId(OplusTransactionTimeoutFault fault, int dcsAppId) {
        fault.dcsAppId_ = dcsAppId;
    }

    /**
     * Takes Object so the builder can pass on whichever String or ByteString it currently holds
     * without converting it.
     */
    public static void setDcsEventId(OplusTransactionTimeoutFault fault, Object dcsEventId) {
        fault.dcsEventId_ = dcsEventId;
    }

    public static void setDcsLogTag(OplusTransactionTimeoutFault fault, Object dcsLogTag) {
        fault.dcsLogTag_ = dcsLogTag;
    }

    public static void setFaultTimestampMs(OplusTransactionTimeoutFault fault, long faultTimestampMs) {
        fault.faultTimestampMs_ = faultTimestampMs;
    }

    public static void setPackageName(OplusTransactionTimeoutFault fault, Object packageName) {
        fault.packageName_ = packageName;
    }

    public static void setTransactionId(OplusTransactionTimeoutFault fault, long transactionId) {
        fault.transactionId_ = transactionId;
    }

    public static OplusTransactionTimeoutFault getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_OplusTransactionTimeoutFault_descriptor;
    }

    /**
     * toBuilder takes its shortcut for the default instance, so this returns an empty builder
     * without a merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's set fields into a fresh builder through the inherited
     * mergeFrom(Message).
     */
    public static Builder newBuilder(OplusTransactionTimeoutFault prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) prototype);
    }

    /**
     * The delimited forms first read a length prefix and then that many bytes, so several messages
     * can follow one another in one stream.
     */
    public static OplusTransactionTimeoutFault parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static OplusTransactionTimeoutFault parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The in-memory overloads call PARSER directly and throw InvalidProtocolBufferException. The
     * stream overloads go through GeneratedMessageV3 helpers that declare IOException, so stream
     * read errors surface as such.
     */
    public static OplusTransactionTimeoutFault parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusTransactionTimeoutFault parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusTransactionTimeoutFault parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OplusTransactionTimeoutFault parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusTransactionTimeoutFault parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OplusTransactionTimeoutFault parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OplusTransactionTimeoutFault parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusTransactionTimeoutFault parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusTransactionTimeoutFault parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OplusTransactionTimeoutFault parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<OplusTransactionTimeoutFault> parser() {
        return PARSER;
    }

    public OplusTransactionTimeoutFault getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    /**
     * If a ByteString is stored, it is decoded as UTF-8, and the String is cached only when the
     * bytes are valid UTF-8. Invalid bytes stay stored, so they are decoded again on every call
     * and getDcsEventIdBytes still returns them unchanged.
     */
    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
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
     * The reverse swap: the String is encoded to UTF-8 once and the ByteString is stored. A later
     * getDcsEventId decodes it and caches the String again.
     */
    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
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
     * Same lazy conversion as getDcsEventId, applied to the log tag.
     */
    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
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

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dcsLogTag_ = b;
        return b;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    /**
     * Same lazy conversion as getDcsEventId, applied to the package name.
     */
    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public String getPackageName() {
        Object ref = this.packageName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.packageName_ = s;
        }
        return s;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public ByteString getPackageNameBytes() {
        Object ref = this.packageName_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.packageName_ = b;
        return b;
    }

    public Parser<OplusTransactionTimeoutFault> getParserForType() {
        return PARSER;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public long getTransactionId() {
        return this.transactionId_;
    }

    /**
     * Tests bit 1, which is set only after a value was explicitly given, even if that value was 0.
     */
    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public boolean hasDcsAppId() {
        return (this.bitField0_ & 1) != 0;
    }

    /**
     * The event id is field 3, so it uses the third bit, 4, not bit 2.
     */
    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public boolean hasFaultTimestampMs() {
        return (this.bitField0_ & 8) != 0;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public boolean hasPackageName() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
    public boolean hasTransactionId() {
        return (this.bitField0_ & 32) != 0;
    }

    /**
     * The accessor table is initialized on first use with both the message and builder classes.
     * Reflective get and set and the inherited merge depend on it.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_OplusTransactionTimeoutFault_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusTransactionTimeoutFault.class, Builder.class);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The base class calls this to create a new empty object reflectively; it does not return
     * DEFAULT_INSTANCE.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new OplusTransactionTimeoutFault();
    }

    /**
     * Builder attached to a parent builder, whose onChanged calls report changes back to that
     * parent.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent, 0);
    }

    /**
     * The default instance has nothing to copy, so it skips the merge. Any other message is merged
     * field by field into a fresh builder.
     */
    @Override // com.google.protobuf.Message
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder(0) : new Builder(0).mergeFrom((Message) this);
    }

    /**
     * Mutable counterpart of the message. Setters store a value and set its bit, clear methods
     * reset both, and build or buildPartial produce a new immutable message from the current
     * state.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements OplusTransactionTimeoutFaultOrBuilder {
        /**
         * Same bit layout as the message: 1 app id, 2 log tag, 4 event id, 8 timestamp, 16 package
         * name, 32 transaction id.
         */
        private int bitField0_;
        private int dcsAppId_;
        /**
         * Holds a String or a ByteString, depending on which setter or getter last touched it.
         */
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private Object packageName_;
        private long transactionId_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_OplusTransactionTimeoutFault_descriptor;
        }

        /**
         * The string fields start as "", so the string getters have a value to return before any
         * setter runs.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
        }

        /**
         * These public overloads ignore their int argument and only delegate, letting the message
         * class create builders from outside the private constructors.
         */
        public Builder(GeneratedMessageV3.BuilderParent parent, int unused) {
            this(parent);
        }

        public Builder(int unused) {
            this();
        }

        /**
         * Resets every value and clears all six presence bits. super.clear also resets inherited
         * builder state such as unknown fields.
         */
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.packageName_ = "";
            this.transactionId_ = 0;
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1, so this turns off only bit 1; for example, bits 35 (1|2|32) become 34.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            // Resets to the default instance's value, read through its getter, then clears bit 4
            // (-5 is ~4).
            this.dcsEventId_ = OplusTransactionTimeoutFault.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            this.dcsLogTag_ = OplusTransactionTimeoutFault.getDefaultInstance().getDcsLogTag();
            // -3 is ~2, which clears only the log tag bit.
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 is ~8; for example, 40 (8|32) becomes 32, leaving the transaction id present.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        public Builder clearPackageName() {
            this.packageName_ = OplusTransactionTimeoutFault.getDefaultInstance().getPackageName();
            // -17 is ~16, which clears only the package name bit.
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        public Builder clearTransactionId() {
            // -33 is ~32; for example, 34 (log tag plus transaction id) becomes 2.
            this.bitField0_ &= -33;
            this.transactionId_ = 0;
            onChanged();
            return this;
        }

        public OplusTransactionTimeoutFault getDefaultInstanceForType() {
            return OplusTransactionTimeoutFault.getDefaultInstance();
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        /**
         * Same lazy String and ByteString swap as in the message, but the cached write changes
         * only this builder.
         */
        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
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

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = b;
            return b;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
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

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = b;
            return b;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_OplusTransactionTimeoutFault_descriptor;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public String getPackageName() {
            Object ref = this.packageName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.packageName_ = s;
            }
            return s;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public ByteString getPackageNameBytes() {
            Object ref = this.packageName_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.packageName_ = b;
            return b;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public long getTransactionId() {
            return this.transactionId_;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public boolean hasPackageName() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override // com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder
        public boolean hasTransactionId() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_OplusTransactionTimeoutFault_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusTransactionTimeoutFault.class, Builder.class);
        }

        /**
         * Each setter stores the value, sets its bit even when the value equals the default, and
         * calls onChanged so a parent builder is notified. For example, setDcsAppId(0) still makes
         * hasDcsAppId true.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder setDcsEventId(String value) {
            // A null is rejected before any state changes, so a failed call leaves both the value
            // and the bit untouched.
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes without checking UTF-8. A later getDcsEventId decodes them and caches
         * the String only if they are valid.
         */
        public Builder setDcsEventIdBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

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

        public Builder setPackageName(String value) {
            Objects.requireNonNull(value);
            this.packageName_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder setPackageNameBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.packageName_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder setTransactionId(long value) {
            this.transactionId_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        /**
         * Throws UninitializedMessageException when isInitialized reports false. By then
         * buildPartial has already run, including its onBuilt call.
         */
        public OplusTransactionTimeoutFault build() {
            OplusTransactionTimeoutFault result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException((Message) result);
        }

        /**
         * With no bits set, the constructor's defaults already match the builder, so the copy step
         * is skipped. A fresh builder therefore yields a new object with the same field values as
         * the default instance.
         */
        public OplusTransactionTimeoutFault buildPartial() {
            OplusTransactionTimeoutFault result = new OplusTransactionTimeoutFault(this);
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        /**
         * This override only narrows the return type to Builder so calls can be chained.
         */
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        /**
         * Copies only the fields whose bits are set, collecting to_bitField0_ along the way. For
         * example, after setDcsLogTag and setTransactionId the builder holds 2|32 = 34. Only those
         * two values are copied, the result's bitField0_ becomes 34, and hasDcsEventId on it gives
         * 34 & 4 = 0, false.
         */
        private void buildPartial0(OplusTransactionTimeoutFault result) {
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                OplusTransactionTimeoutFault.setDcsAppId(result, this.dcsAppId_);
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                OplusTransactionTimeoutFault.setDcsLogTag(result, this.dcsLogTag_);
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                OplusTransactionTimeoutFault.setDcsEventId(result, this.dcsEventId_);
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                OplusTransactionTimeoutFault.setFaultTimestampMs(result, this.faultTimestampMs_);
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                OplusTransactionTimeoutFault.setPackageName(result, this.packageName_);
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                OplusTransactionTimeoutFault.setTransactionId(result, this.transactionId_);
                to_bitField0_ |= 32;
            }
            // ORs the bits in rather than assigning them, keeping any bits already on result; for
            // the freshly constructed result passed by buildPartial, that starting value is 0.
            OplusTransactionTimeoutFault.setBitField0(result, OplusTransactionTimeoutFault.getBitField0(result) | to_bitField0_);
        }
    }
}
