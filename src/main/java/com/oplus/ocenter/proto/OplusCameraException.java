/*
 * Holds one camera-exception record as a protocol buffer message with nine optional fields: an int
 * app id, a long millisecond timestamp, two int reasons and five strings. Values enter through the
 * nested Builder, whose setters store a value and raise that field's bit in bitField0_.
 * buildPartial then copies only the flagged fields into a fresh message through the static
 * set...Field helpers and ORs the same bits into it, so has* answers agree on both sides. Every
 * parseFrom overload routes to PARSER, which fills a new Builder and builds a partial message from
 * it. String fields are kept as Object and swap lazily between String and ByteString as they are
 * read.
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

public final class OplusCameraException extends GeneratedMessageV3 implements OplusCameraExceptionOrBuilder {
    /**
     * Protocol buffer field numbers, which go into each field's wire tag as (number << 3) |
     * wireType; for the length-delimited string in field 9 that is (9 << 3) | 2 = 74. Each field's
     * presence bit in bitField0_ is 1 << (number - 1), so field 1 uses bit 1 and field 9 uses bit
     * 256.
     */
    public static final int APP_VERSION_FIELD_NUMBER = 9;
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int EXCEPTION_LEVEL_ONE_FIELD_NUMBER = 5;
    public static final int EXCEPTION_LEVEL_TWO_FIELD_NUMBER = 7;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int REASON_ONE_FIELD_NUMBER = 6;
    public static final int REASON_TWO_FIELD_NUMBER = 8;
    private static final long serialVersionUID = 0;
    /**
     * Shared empty message made by the private no-arg constructor: numbers are zero and no
     * presence bit is set. newBuilder, toBuilder and the builder's clear methods for string fields
     * all read from it.
     */
    private static final OplusCameraException DEFAULT_INSTANCE = new OplusCameraException();
    /**
     * Single parser behind every static parseFrom and parseDelimitedFrom. parsePartialFrom decodes
     * into a new Builder and returns buildPartial(), so no isInitialized check happens here. On
     * any failure it still builds whatever was merged so far and attaches it as the unfinished
     * message, so a caller catching InvalidProtocolBufferException can inspect the fields read
     * before the error.
     */
    @Deprecated
    public static final Parser<OplusCameraException> PARSER = new AbstractParser<OplusCameraException>() {
        public OplusCameraException parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            OplusCameraException.Builder newBuilder = OplusCameraException.newBuilder();
            try {
                newBuilder.mergeFrom(codedInputStream, extensionRegistryLite);
                return newBuilder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // Malformed input: the same exception is rethrown with the partly filled message
                // attached.
                throw e.setUnfinishedMessage(newBuilder.buildPartial());
            } catch (UninitializedMessageException e2) {
                // Converted so callers only ever see InvalidProtocolBufferException from this
                // parser.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(newBuilder.buildPartial());
            } catch (IOException e3) {
                // Stream read failures are wrapped the same way, keeping the original IOException
                // as the cause.
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(newBuilder.buildPartial());
            }
        }
    };
    /**
     * Presence bits, one per field, set by Builder.buildPartial0. has* methods test these and
     * never the values, so a field set to 0 or to the default string still counts as present.
     */
    private int bitField0_;
    /**
     * Each string field holds either a String or a ByteString. Volatile so that when a getter
     * swaps one form for the other as a cache, other threads see a fully formed object.
     */
    private volatile Object appVersion_ = "";
    private int dcsAppId_;
    private volatile Object dcsEventId_ = "";
    private volatile Object dcsLogTag_ = "";
    private volatile Object exceptionLevelOne_ = "";
    private volatile Object exceptionLevelTwo_ = "";
    private long faultTimestampMs_;
    private int reasonOne_;
    private int reasonTwo_;

    /**
     * The cast picks the private constructor; without it the call would resolve to this same
     * constructor and recurse.
     */
    public OplusCameraException(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    /**
     * These static accessors let the nested Builder read and write this message's private state.
     * The setters store the raw value only and leave bitField0_ untouched, so the matching bit
     * must also be raised with setBitField0, as buildPartial0 does in its last step, or has*
     * reports the field absent.
     */
    public static int getBitField0(OplusCameraException oplusCameraException) {
        return oplusCameraException.bitField0_;
    }

    public static void setAppVersionField(OplusCameraException oplusCameraException, Object value) {
        oplusCameraException.appVersion_ = value;
    }

    public static void setBitField0(OplusCameraException oplusCameraException, int value) {
        oplusCameraException.bitField0_ = value;
    }

    public static void setDcsAppIdField(OplusCameraException oplusCameraException, int value) {
        oplusCameraException.dcsAppId_ = value;
    }

    public static void setDcsEventIdField(OplusCameraException oplusCameraException, Object value) {
        oplusCameraException.dcsEventId_ = value;
    }

    public static void setDcsLogTagField(OplusCameraException oplusCameraException, Object value) {
        oplusCameraException.dcsLogTag_ = value;
    }

    public static void setExceptionLevelOneField(OplusCameraException oplusCameraException, Object value) {
        oplusCameraException.exceptionLevelOne_ = value;
    }

    public static void setExceptionLevelTwoField(OplusCameraException oplusCameraException, Object value) {
        oplusCameraException.exceptionLevelTwo_ = value;
    }

    public static void setFaultTimestampMsField(OplusCameraException oplusCameraException, long value) {
        oplusCameraException.faultTimestampMs_ = value;
    }

    public static void setReasonOneField(OplusCameraException oplusCameraException, int value) {
        oplusCameraException.reasonOne_ = value;
    }

    public static void setReasonTwoField(OplusCameraException oplusCameraException, int value) {
        oplusCameraException.reasonTwo_ = value;
    }

    public static OplusCameraException getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Descriptor held by AtomsProto, used by reflection-based access such as the field accessor
     * table and the builder's getDescriptorForType.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_OplusCameraException_descriptor;
    }

    /**
     * DEFAULT_INSTANCE.toBuilder() recognises itself as the default and returns an empty Builder
     * without any merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty builder and merges the given message in through the inherited Message
     * merge, which brings over its set fields.
     */
    public static Builder newBuilder(OplusCameraException oplusCameraException) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) oplusCameraException);
    }

    public static OplusCameraException parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static OplusCameraException parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * The ByteString, ByteBuffer and byte[] overloads throw only InvalidProtocolBufferException.
     * The stream overloads go through parseWithIOException, which unwraps an IOException that
     * parsePartialFrom had wrapped, so those callers see the stream's own error.
     */
    public static OplusCameraException parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static OplusCameraException parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static OplusCameraException parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static OplusCameraException parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static OplusCameraException parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static OplusCameraException parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static OplusCameraException parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static OplusCameraException parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static OplusCameraException parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr);
    }

    public static OplusCameraException parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    public static Parser<OplusCameraException> parser() {
        return PARSER;
    }

    /**
     * Hook the library calls to obtain a blank instance; it uses the same private no-arg
     * constructor as DEFAULT_INSTANCE.
     */
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unusedPrivateParameter) {
        return new OplusCameraException();
    }

    /**
     * Empty message: each string field gets the same initial value as its field initializer,
     * numbers stay zero and bitField0_ stays 0.
     */
    private OplusCameraException() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.exceptionLevelOne_ = "";
        this.exceptionLevelTwo_ = "";
        this.appVersion_ = "";
    }

    /**
     * super(builder) takes over the builder's unknown fields. The field initializers still run, so
     * every field starts at its default and buildPartial0 then copies in only the set ones.
     */
    private OplusCameraException(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    public OplusCameraException getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the field as a String, decoding a stored ByteString as UTF-8. The decoded String
     * replaces the ByteString only when the bytes are valid UTF-8, so for invalid input each call
     * decodes again and getAppVersionBytes still returns the exact bytes received.
     */
    public String getAppVersion() {
        Object ref = this.appVersion_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.appVersion_ = stringUtf8;
        }
        return stringUtf8;
    }

    /**
     * Inverse of getAppVersion: a stored String is encoded to UTF-8 and cached as a ByteString.
     * Alternating calls to the two getters therefore convert and re-cache the field each time.
     */
    public ByteString getAppVersionBytes() {
        Object ref = this.appVersion_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.appVersion_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    /**
     * Same String/ByteString caching as getAppVersion, applied to dcsEventId_.
     */
    public String getDcsEventId() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.dcsEventId_ = stringUtf8;
        }
        return stringUtf8;
    }

    /**
     * Same encode-and-cache step as getAppVersionBytes, applied to dcsEventId_.
     */
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    /**
     * Same lazy decoding as getAppVersion; the String is cached only for valid UTF-8.
     */
    public String getDcsLogTag() {
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.dcsLogTag_ = stringUtf8;
        }
        return stringUtf8;
    }

    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    /**
     * Same String/ByteString caching as getAppVersion, applied to exceptionLevelOne_.
     */
    public String getExceptionLevelOne() {
        Object ref = this.exceptionLevelOne_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.exceptionLevelOne_ = stringUtf8;
        }
        return stringUtf8;
    }

    public ByteString getExceptionLevelOneBytes() {
        Object ref = this.exceptionLevelOne_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.exceptionLevelOne_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    /**
     * Same String/ByteString caching as getAppVersion, applied to exceptionLevelTwo_.
     */
    public String getExceptionLevelTwo() {
        Object ref = this.exceptionLevelTwo_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.exceptionLevelTwo_ = stringUtf8;
        }
        return stringUtf8;
    }

    public ByteString getExceptionLevelTwoBytes() {
        Object ref = this.exceptionLevelTwo_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.exceptionLevelTwo_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    public Parser<OplusCameraException> getParserForType() {
        return PARSER;
    }

    public int getReasonOne() {
        return this.reasonOne_;
    }

    public int getReasonTwo() {
        return this.reasonTwo_;
    }

    /**
     * Presence comes from bitField0_ alone. Example: with bitField0_ = 261 (256 | 4 | 1),
     * hasAppVersion, hasDcsEventId and hasDcsAppId return true and the other six return false.
     */
    public boolean hasAppVersion() {
        return (this.bitField0_ & 256) != 0;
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

    public boolean hasExceptionLevelOne() {
        return (this.bitField0_ & 16) != 0;
    }

    public boolean hasExceptionLevelTwo() {
        return (this.bitField0_ & 64) != 0;
    }

    /**
     * Bit 8 follows field number 4, not the order in which the has* methods appear.
     */
    public boolean hasFaultTimestampMs() {
        return (this.bitField0_ & 8) != 0;
    }

    public boolean hasReasonOne() {
        return (this.bitField0_ & 32) != 0;
    }

    public boolean hasReasonTwo() {
        return (this.bitField0_ & 128) != 0;
    }

    /**
     * Binds the reflective accessors to this class and Builder on the first call; later calls get
     * the same table back.
     */
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_OplusCameraException_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusCameraException.class, Builder.class);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Builder tied to a parent builder, so its onChanged calls reach that parent when this message
     * is edited as a nested field.
     */
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent, 0);
    }

    /**
     * The default instance has nothing to copy, so it skips mergeFrom; any other message is merged
     * into a fresh Builder.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder(0) : new Builder(0).mergeFrom((Message) this);
    }

    /**
     * Mutable counterpart of the message, with the same fields and the same bit layout in its own
     * bitField0_. Setters store a value and raise its bit, clear methods lower the bit and restore
     * the default, and buildPartial turns the state into a new message while the builder stays
     * usable. Unlike the message's string fields, these fields are not volatile.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements OplusCameraExceptionOrBuilder {
        private int bitField0_;
        private int dcsAppId_;
        private long faultTimestampMs_;
        private int reasonOne_;
        private int reasonTwo_;
        private Object dcsLogTag_ = "";
        private Object dcsEventId_ = "";
        private Object exceptionLevelOne_ = "";
        private Object exceptionLevelTwo_ = "";
        private Object appVersion_ = "";

        /**
         * The int argument is not read; this only delegates to the private no-arg constructor.
         */
        public Builder(int i) {
            this();
        }

        /**
         * The int argument is not read; the parent is handed to the library builder so later
         * onChanged calls reach it.
         */
        public Builder(GeneratedMessageV3.BuilderParent builderParent, int i) {
            this(builderParent);
        }

        private Builder() {
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
        }

        // Copies every field whose bit is set into the message and merges the bits into its bitField0_.
        private void buildPartial0(OplusCameraException oplusCameraException) {
            // The builder's bitField0_ is read once into a local so every test below sees the same
            // snapshot. The local toBitField0 then collects only the bits that were actually copied.
            int bitField0 = this.bitField0_;
            int toBitField0;
            if ((bitField0 & 1) != 0) {
                OplusCameraException.setDcsAppIdField(oplusCameraException, this.dcsAppId_);
                // The first copied field starts toBitField0 at 1 instead of ORing into it. The else branch
                // starts it at 0, so toBitField0 is always defined before the later ORs.
                toBitField0 = 1;
            } else {
                toBitField0 = 0;
            }
            if ((bitField0 & 2) != 0) {
                // Strings are copied by reference, so builder and message share the same String or
                // ByteString object until one side swaps its cached form.
                OplusCameraException.setDcsLogTagField(oplusCameraException, this.dcsLogTag_);
                toBitField0 |= 2;
            }
            if ((bitField0 & 4) != 0) {
                OplusCameraException.setDcsEventIdField(oplusCameraException, this.dcsEventId_);
                toBitField0 |= 4;
            }
            if ((bitField0 & 8) != 0) {
                OplusCameraException.setFaultTimestampMsField(oplusCameraException, this.faultTimestampMs_);
                toBitField0 |= 8;
            }
            if ((bitField0 & 16) != 0) {
                OplusCameraException.setExceptionLevelOneField(oplusCameraException, this.exceptionLevelOne_);
                toBitField0 |= 16;
            }
            if ((bitField0 & 32) != 0) {
                OplusCameraException.setReasonOneField(oplusCameraException, this.reasonOne_);
                toBitField0 |= 32;
            }
            if ((bitField0 & 64) != 0) {
                OplusCameraException.setExceptionLevelTwoField(oplusCameraException, this.exceptionLevelTwo_);
                toBitField0 |= 64;
            }
            if ((bitField0 & 128) != 0) {
                OplusCameraException.setReasonTwoField(oplusCameraException, this.reasonTwo_);
                toBitField0 |= 128;
            }
            if ((bitField0 & 256) != 0) {
                OplusCameraException.setAppVersionField(oplusCameraException, this.appVersion_);
                toBitField0 |= 256;
            }
            // ORs instead of assigning, so bits already on the message are kept; a message fresh
            // from buildPartial starts at 0. Example: builder bits 261 copy dcsAppId_, dcsEventId_
            // and appVersion_, toBitField0 becomes 1 | 4 | 256 = 261, and the message ends with
            // bitField0_ 261.
            OplusCameraException.setBitField0(oplusCameraException, OplusCameraException.getBitField0(oplusCameraException) | toBitField0);
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_OplusCameraException_descriptor;
        }

        /**
         * Restores the default instance's value and lowers bit 256: -257 is ~256 in two's
         * complement, so the AND clears exactly that bit. Example: bitField0_ 261 becomes 5.
         */
        public Builder clearAppVersion() {
            this.appVersion_ = OplusCameraException.getDefaultInstance().getAppVersion();
            this.bitField0_ &= -257;
            onChanged();
            return this;
        }

        /**
         * -2 is ~1, clearing only bit 1; the value returns to 0 so getDcsAppId reads as it would
         * for a never-set field.
         */
        public Builder clearDcsAppId() {
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        /**
         * -5 is ~4, clearing only the dcsEventId bit; the value comes from the default instance.
         */
        public Builder clearDcsEventId() {
            this.dcsEventId_ = OplusCameraException.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        /**
         * -3 is ~2, clearing only the dcsLogTag bit.
         */
        public Builder clearDcsLogTag() {
            this.dcsLogTag_ = OplusCameraException.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * -17 is ~16, clearing only the exceptionLevelOne bit.
         */
        public Builder clearExceptionLevelOne() {
            this.exceptionLevelOne_ = OplusCameraException.getDefaultInstance().getExceptionLevelOne();
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        /**
         * -65 is ~64, clearing only the exceptionLevelTwo bit.
         */
        public Builder clearExceptionLevelTwo() {
            this.exceptionLevelTwo_ = OplusCameraException.getDefaultInstance().getExceptionLevelTwo();
            this.bitField0_ &= -65;
            onChanged();
            return this;
        }

        /**
         * -9 is ~8, clearing only the timestamp bit before the value goes back to 0.
         */
        public Builder clearFaultTimestampMs() {
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        /**
         * -33 is ~32, clearing only the reasonOne bit.
         */
        public Builder clearReasonOne() {
            this.bitField0_ &= -33;
            this.reasonOne_ = 0;
            onChanged();
            return this;
        }

        /**
         * -129 is ~128, clearing only the reasonTwo bit.
         */
        public Builder clearReasonTwo() {
            this.bitField0_ &= -129;
            this.reasonTwo_ = 0;
            onChanged();
            return this;
        }

        /**
         * Same lazy String/ByteString conversion as the message's getter, here on a field that is
         * not volatile.
         */
        public String getAppVersion() {
            Object ref = this.appVersion_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.appVersion_ = stringUtf8;
            }
            return stringUtf8;
        }

        /**
         * Encodes and caches a stored String as UTF-8 bytes, as the message's getAppVersionBytes
         * does.
         */
        public ByteString getAppVersionBytes() {
            Object ref = this.appVersion_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.appVersion_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        public String getDcsEventId() {
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.dcsEventId_ = stringUtf8;
            }
            return stringUtf8;
        }

        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.dcsEventId_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public String getDcsLogTag() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.dcsLogTag_ = stringUtf8;
            }
            return stringUtf8;
        }

        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.dcsLogTag_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        /**
         * Same descriptor as the static getDescriptor, returned through the instance method that
         * reflection calls.
         */
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_OplusCameraException_descriptor;
        }

        public String getExceptionLevelOne() {
            Object ref = this.exceptionLevelOne_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.exceptionLevelOne_ = stringUtf8;
            }
            return stringUtf8;
        }

        public ByteString getExceptionLevelOneBytes() {
            Object ref = this.exceptionLevelOne_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.exceptionLevelOne_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public String getExceptionLevelTwo() {
            Object ref = this.exceptionLevelTwo_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.exceptionLevelTwo_ = stringUtf8;
            }
            return stringUtf8;
        }

        public ByteString getExceptionLevelTwoBytes() {
            Object ref = this.exceptionLevelTwo_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.exceptionLevelTwo_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public int getReasonOne() {
            return this.reasonOne_;
        }

        public int getReasonTwo() {
            return this.reasonTwo_;
        }

        /**
         * Builder bits use the same values as the message's, which lets buildPartial0 copy them
         * across unchanged.
         */
        public boolean hasAppVersion() {
            return (this.bitField0_ & 256) != 0;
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

        public boolean hasExceptionLevelOne() {
            return (this.bitField0_ & 16) != 0;
        }

        public boolean hasExceptionLevelTwo() {
            return (this.bitField0_ & 64) != 0;
        }

        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        public boolean hasReasonOne() {
            return (this.bitField0_ & 32) != 0;
        }

        public boolean hasReasonTwo() {
            return (this.bitField0_ & 128) != 0;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_OplusCameraException_fieldAccessorTable.ensureFieldAccessorsInitialized(OplusCameraException.class, Builder.class);
        }

        /**
         * value.getClass() throws NullPointerException on null before any state changes, so a
         * failed call leaves the builder as it was. The String is stored as is; its UTF-8 bytes
         * are computed only when getAppVersionBytes asks for them.
         */
        public Builder setAppVersion(String value) {
            value.getClass();
            this.appVersion_ = value;
            this.bitField0_ |= 256;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes without checking UTF-8; getAppVersion later decodes them and keeps the
         * ByteString form if they are not valid UTF-8.
         */
        public Builder setAppVersionBytes(ByteString byteString) {
            byteString.getClass();
            this.appVersion_ = byteString;
            this.bitField0_ |= 256;
            onChanged();
            return this;
        }

        /**
         * Setting 0 still raises bit 1, so hasDcsAppId becomes true even though the value equals
         * the default.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        /**
         * Null is rejected by getClass() before the field or bit 4 changes.
         */
        public Builder setDcsEventId(String value) {
            value.getClass();
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        /**
         * Raw bytes are kept unchecked, as in setAppVersionBytes; bit 4 marks the field present.
         */
        public Builder setDcsEventIdBytes(ByteString byteString) {
            byteString.getClass();
            this.dcsEventId_ = byteString;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        /**
         * Null is rejected before the field or bit 2 changes.
         */
        public Builder setDcsLogTag(String value) {
            value.getClass();
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder setDcsLogTagBytes(ByteString byteString) {
            byteString.getClass();
            this.dcsLogTag_ = byteString;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        /**
         * Null is rejected before the field or bit 16 changes.
         */
        public Builder setExceptionLevelOne(String value) {
            value.getClass();
            this.exceptionLevelOne_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder setExceptionLevelOneBytes(ByteString byteString) {
            byteString.getClass();
            this.exceptionLevelOne_ = byteString;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        /**
         * Null is rejected before the field or bit 64 changes.
         */
        public Builder setExceptionLevelTwo(String value) {
            value.getClass();
            this.exceptionLevelTwo_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder setExceptionLevelTwoBytes(ByteString byteString) {
            byteString.getClass();
            this.exceptionLevelTwo_ = byteString;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        /**
         * Stored with bit 8 raised and no range check, so negative or zero timestamps are kept as
         * given and still count as present.
         */
        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        /**
         * Any int, including 0, is stored and raises bit 32.
         */
        public Builder setReasonOne(int value) {
            this.reasonOne_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        /**
         * Any int, including 0, is stored and raises bit 128.
         */
        public Builder setReasonTwo(int value) {
            this.reasonTwo_ = value;
            this.bitField0_ |= 128;
            onChanged();
            return this;
        }

        /**
         * Runs buildPartial first, then isInitialized; when that reports false it throws
         * UninitializedMessageException for the partial message instead of returning it.
         */
        public OplusCameraException build() {
            OplusCameraException buildPartial = buildPartial();
            if (!buildPartial.isInitialized()) {
                throw newUninitializedMessageException(buildPartial);
            }
            return buildPartial;
        }

        /**
         * When no bit is set the copy step is skipped and the message keeps every default. onBuilt
         * runs after each build; the builder keeps its own state and can be built again.
         */
        public OplusCameraException buildPartial() {
            OplusCameraException oplusCameraException = new OplusCameraException(this);
            if (this.bitField0_ != 0) {
                buildPartial0(oplusCameraException);
            }
            onBuilt();
            return oplusCameraException;
        }

        public OplusCameraException getDefaultInstanceForType() {
            return OplusCameraException.getDefaultInstance();
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.setUnknownFields(unknownFieldSet);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }

        /**
         * super.clear() resets the inherited builder state such as unknown fields; then every
         * presence bit is dropped and each field gets the same initial value as its declaration,
         * matching a freshly constructed Builder.
         */
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.exceptionLevelOne_ = "";
            this.reasonOne_ = 0;
            this.exceptionLevelTwo_ = "";
            this.reasonTwo_ = 0;
            this.appVersion_ = "";
            return this;
        }
    }
}
