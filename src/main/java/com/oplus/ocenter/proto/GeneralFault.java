/*
 * Represents one fault record as a protobuf message with nine fields, each with its own presence
 * bit, and a mutable Builder that creates it. Callers set values on a Builder. Its bitField0_
 * records which fields were set, and buildPartial copies only those fields and their bits into a
 * new message through the static assign helpers. Parsing runs the same way in reverse: PARSER
 * fills a fresh Builder from encoded bytes and builds it, and every parseFrom overload delegates
 * to PARSER. Each text field holds either a String or a ByteString, and its getters convert
 * between the two lazily and cache the result in place.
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
 * Message type read by callers. Its field values are set by Builder.buildPartial through the
 * assign helpers, and after that its getters change a text field only between the String and
 * ByteString forms of the same text.
 */
public final class GeneralFault extends GeneratedMessageV3 implements GeneralFaultOrBuilder {
    /**
     * Wire field numbers. Each presence bit used in this class equals 1 << (fieldNumber - 1):
     * DCS_APP_ID is field 1 and bit 1, DCS_EVENT_ID is field 3 and bit 4, and EXTRA_INFO is field
     * 9 and bit 256.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int EXTRA_INFO_FIELD_NUMBER = 9;
    public static final int FAULT_NAME_FIELD_NUMBER = 5;
    public static final int FAULT_REASON_FIELD_NUMBER = 8;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int FAULT_TRIGGER_FIELD_NUMBER = 7;
    public static final int FAULT_TYPE_FIELD_NUMBER = 6;
    /**
     * Shared empty message with every field at its default and a zero mask. The clearX methods
     * read defaults from it, and toBuilder checks for it by identity.
     */
    private static final GeneralFault DEFAULT_INSTANCE = new GeneralFault();
    private static final long serialVersionUID = 0;
    /**
     * Decodes bytes by merging them into a new Builder. When decoding fails, the thrown exception
     * carries whatever was read so far as its unfinished message, so callers can inspect a partial
     * result.
     */
    @Deprecated
    public static final Parser<GeneralFault> PARSER = new AbstractParser<GeneralFault>() {
        @Override
        public GeneralFault parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
                throws InvalidProtocolBufferException {
            // Each parse gets its own Builder, so the partial message attached on failure holds
            // only this input's fields.
            Builder builder = GeneralFault.newBuilder();
            try {
                builder.mergeFrom(codedInputStream, extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // A missing required value is reported as a parse error, so every failure leaves
                // this method as InvalidProtocolBufferException.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Plain I/O failures are wrapped the same way and also carry the partial message.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // Uses buildPartial, not build, so no initialization check runs here. The library's
            // public parseFrom entry points on AbstractParser perform that check after this
            // returns.
            return builder.buildPartial();
        }
    };
    /**
     * Presence mask: 1 dcsAppId, 2 dcsLogTag, 4 dcsEventId, 8 faultTimestampMs, 16 faultName, 32
     * faultType, 64 faultTrigger, 128 faultReason, 256 extraInfo. A field whose bit is set counts
     * as present even when its value equals the default.
     */
    private int bitField0_;
    private int dcsAppId_ = 0;
    /**
     * The text fields are declared as Object so they can hold either a String or the raw
     * ByteString. They are volatile because the getters replace the reference after the message is
     * built.
     */
    private volatile Object dcsEventId_ = "";
    private volatile Object dcsLogTag_ = "";
    private volatile Object extraInfo_ = "";
    private volatile Object faultName_ = "";
    private volatile Object faultReason_ = "";
    private long faultTimestampMs_ = 0;
    private volatile Object faultTrigger_ = "";
    private int faultType_ = 0;

    /**
     * Passes the builder to the library base constructor. The field values themselves are copied
     * afterwards by buildPartial0 through the assign helpers.
     */
    public GeneralFault(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    private GeneralFault(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    // Field access used by Builder.buildPartial0
    public static int getBitField0(GeneralFault fault) {
        return fault.bitField0_;
    }

    /**
     * Replaces the whole mask. buildPartial0 passes the OR of the new bits with the current mask,
     * so bits already present are not lost.
     */
    public static void assignBitField0(GeneralFault fault, int value) {
        fault.bitField0_ = value;
    }

    public static void assignDcsAppId(GeneralFault fault, int value) {
        fault.dcsAppId_ = value;
    }

    public static void assignDcsEventId(GeneralFault fault, Object value) {
        fault.dcsEventId_ = value;
    }

    public static void assignDcsLogTag(GeneralFault fault, Object value) {
        fault.dcsLogTag_ = value;
    }

    public static void assignExtraInfo(GeneralFault fault, Object value) {
        fault.extraInfo_ = value;
    }

    public static void assignFaultName(GeneralFault fault, Object value) {
        fault.faultName_ = value;
    }

    public static void assignFaultReason(GeneralFault fault, Object value) {
        fault.faultReason_ = value;
    }

    public static void assignFaultTimestampMs(GeneralFault fault, long value) {
        fault.faultTimestampMs_ = value;
    }

    public static void assignFaultTrigger(GeneralFault fault, Object value) {
        fault.faultTrigger_ = value;
    }

    public static void assignFaultType(GeneralFault fault, int value) {
        fault.faultType_ = value;
    }

    /**
     * Used for DEFAULT_INSTANCE and newInstance. Text fields start as empty Strings, numeric
     * fields at zero, and the mask at zero.
     */
    private GeneralFault() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultName_ = "";
        this.faultTrigger_ = "";
        this.faultReason_ = "";
        this.extraInfo_ = "";
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_GeneralFault_descriptor;
    }

    /**
     * Returns the reflection table the library uses for generic field access.
     * ensureFieldAccessorsInitialized binds it to this class and Builder on first use.
     */
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_GeneralFault_fieldAccessorTable.ensureFieldAccessorsInitialized(GeneralFault.class, Builder.class);
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasDcsAppId() {
        // Presence comes from the mask, not the value: after setDcsAppId(0) on the builder, this
        // returns true even though getDcsAppId returns 0.
        return (this.bitField0_ & 1) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public String getDcsLogTag() {
        // Decodes a parsed ByteString as UTF-8 on demand. The decoded String replaces the bytes
        // only when they are valid UTF-8. Otherwise the original bytes stay in the field and are
        // decoded again on every call, so getDcsLogTagBytes still returns them unchanged.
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

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public ByteString getDcsLogTagBytes() {
        // Inverse of getDcsLogTag: a String is encoded once and the ByteString replaces it, so the
        // next getDcsLogTag decodes it back. Alternating the two getters therefore keeps
        // converting.
        Object ref = this.dcsLogTag_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.dcsLogTag_ = byteStringCopyFromUtf8;
        return byteStringCopyFromUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasDcsEventId() {
        // Bit 4 marks dcsEventId, which is wire field 3.
        return (this.bitField0_ & 4) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public String getDcsEventId() {
        // Uses the same lazy decoding as getDcsLogTag: a String is returned directly, and decoded
        // bytes are cached only if they are valid UTF-8.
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

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public ByteString getDcsEventIdBytes() {
        // Caches the UTF-8 encoding in place of the String, as getDcsLogTagBytes does.
        Object ref = this.dcsEventId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.dcsEventId_ = byteStringCopyFromUtf8;
        return byteStringCopyFromUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasFaultTimestampMs() {
        // getFaultTimestampMs returns 0 both when the field is unset and when it was set to 0;
        // this check tells the two apart.
        return (this.bitField0_ & 8) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasFaultName() {
        // Bit 16 marks faultName, which is wire field 5.
        return (this.bitField0_ & 16) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public String getFaultName() {
        // Uses the same String-or-bytes handling as the other text getters; invalid UTF-8 is never
        // cached as a String.
        Object ref = this.faultName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.faultName_ = stringUtf8;
        }
        return stringUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public ByteString getFaultNameBytes() {
        Object ref = this.faultName_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.faultName_ = byteStringCopyFromUtf8;
        return byteStringCopyFromUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasFaultType() {
        // Bit 32; as with the other numeric fields, a set value of 0 still reports true here.
        return (this.bitField0_ & 32) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public int getFaultType() {
        return this.faultType_;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasFaultTrigger() {
        return (this.bitField0_ & 64) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public String getFaultTrigger() {
        // Decodes faultTrigger lazily, caching the String only for valid UTF-8 input.
        Object ref = this.faultTrigger_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.faultTrigger_ = stringUtf8;
        }
        return stringUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public ByteString getFaultTriggerBytes() {
        Object ref = this.faultTrigger_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.faultTrigger_ = byteStringCopyFromUtf8;
        return byteStringCopyFromUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasFaultReason() {
        // Bit 128 marks faultReason, which is wire field 8.
        return (this.bitField0_ & 128) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public String getFaultReason() {
        // Decodes faultReason lazily in the same way as the other text getters.
        Object ref = this.faultReason_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.faultReason_ = stringUtf8;
        }
        return stringUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public ByteString getFaultReasonBytes() {
        Object ref = this.faultReason_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.faultReason_ = byteStringCopyFromUtf8;
        return byteStringCopyFromUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public boolean hasExtraInfo() {
        // Bit 256 marks extraInfo, which is wire field 9 and the highest bit in use.
        return (this.bitField0_ & 256) != 0;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public String getExtraInfo() {
        // Decodes extraInfo lazily; invalid bytes are kept and decoded again on each call.
        Object ref = this.extraInfo_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.extraInfo_ = stringUtf8;
        }
        return stringUtf8;
    }

    @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
    public ByteString getExtraInfoBytes() {
        Object ref = this.extraInfo_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.extraInfo_ = byteStringCopyFromUtf8;
        return byteStringCopyFromUtf8;
    }

    /**
     * Library hook that returns a new empty instance rather than DEFAULT_INSTANCE.
     */
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unusedPrivateParameter) {
        return new GeneralFault();
    }

    /**
     * Every in-memory parseFrom overload delegates to PARSER, so failures surface as
     * InvalidProtocolBufferException carrying the partial message.
     */
    public static GeneralFault parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static GeneralFault parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static GeneralFault parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static GeneralFault parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static GeneralFault parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public static GeneralFault parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes, extensionRegistryLite);
    }

    /**
     * Stream variants go through parseWithIOException, which rethrows an underlying I/O failure as
     * IOException instead of reporting it as a parse error.
     */
    public static GeneralFault parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static GeneralFault parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages can be
     * read one after another from the same stream.
     */
    public static GeneralFault parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static GeneralFault parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static GeneralFault parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static GeneralFault parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static Parser<GeneralFault> parser() {
        return PARSER;
    }

    @Override
    public Parser<GeneralFault> getParserForType() {
        return PARSER;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Each call returns a new, empty Builder by way of toBuilder on the default instance.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty Builder and merges the given message into it.
     */
    public static Builder newBuilder(GeneralFault fault) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(fault);
    }

    /**
     * The default instance has nothing to merge, so it gets a bare Builder; any other message is
     * merged into a fresh one.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a Builder linked to a parent, so its onChanged calls notify that parent.
     */
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent);
    }

    /**
     * Mutable counterpart with the same nine fields and mask. Each setX stores the value, sets its
     * bit and calls onChanged. Each clearX restores the default and clears the bit. build and
     * buildPartial copy the set fields into a new GeneralFault.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements GeneralFaultOrBuilder {
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private Object extraInfo_;
        private Object faultName_;
        private Object faultReason_;
        private long faultTimestampMs_;
        private Object faultTrigger_;
        private int faultType_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_GeneralFault_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_GeneralFault_fieldAccessorTable.ensureFieldAccessorsInitialized(GeneralFault.class, Builder.class);
        }

        /**
         * The int argument is ignored; this behaves the same as the no-argument constructor.
         */
        public Builder(int i) {
            this();
        }

        /**
         * The int argument is ignored; this behaves the same as the parent-only constructor.
         */
        public Builder(GeneratedMessageV3.BuilderParent builderParent, int i) {
            this(builderParent);
        }

        /**
         * Text fields start as empty Strings matching the message defaults, so getters never see
         * null before a setter runs.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultName_ = "";
            this.faultTrigger_ = "";
            this.faultReason_ = "";
            this.extraInfo_ = "";
        }

        /**
         * Same defaults as the no-argument constructor, plus a parent that is told of later
         * changes.
         */
        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultName_ = "";
            this.faultTrigger_ = "";
            this.faultReason_ = "";
            this.extraInfo_ = "";
        }

        /**
         * Resets the library state first, then every field to its default and the mask to 0, so
         * the next buildPartial skips copying entirely.
         */
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.faultName_ = "";
            this.faultType_ = 0;
            this.faultTrigger_ = "";
            this.faultReason_ = "";
            this.extraInfo_ = "";
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_GeneralFault_descriptor;
        }

        public GeneralFault getDefaultInstanceForType() {
            return GeneralFault.getDefaultInstance();
        }

        /**
         * Runs the initialization check on the buildPartial result and throws
         * UninitializedMessageException if it fails. Callers that need to skip that check use
         * buildPartial instead.
         */
        public GeneralFault build() {
            GeneralFault faultBuildPartial = buildPartial();
            if (faultBuildPartial.isInitialized()) {
                return faultBuildPartial;
            }
            throw newUninitializedMessageException((Message) faultBuildPartial);
        }

        /**
         * When no bit is set, buildPartial0 is skipped and the new message keeps its constructor
         * defaults.
         */
        public GeneralFault buildPartial() {
            GeneralFault fault = new GeneralFault(this);
            if (this.bitField0_ != 0) {
                buildPartial0(fault);
            }
            onBuilt();
            return fault;
        }

        private void buildPartial0(GeneralFault fault) {
            // Copies only fields whose bit is set and builds the target mask from the same bits.
            // For example, a builder with dcsAppId and faultName set has mask 1|16 = 17: both
            // values are copied, the message mask becomes 17, and the other fields keep their
            // defaults.
            int toBitField0 = 0;
            int fromBitField0 = this.bitField0_;
            if ((fromBitField0 & 1) != 0) {
                GeneralFault.assignDcsAppId(fault, this.dcsAppId_);
                // Plain assignment is enough here because this is the first bit examined and
                // toBitField0 is still 0.
                toBitField0 = 1;
            }
            if ((fromBitField0 & 2) != 0) {
                GeneralFault.assignDcsLogTag(fault, this.dcsLogTag_);
                toBitField0 |= 2;
            }
            if ((fromBitField0 & 4) != 0) {
                GeneralFault.assignDcsEventId(fault, this.dcsEventId_);
                toBitField0 |= 4;
            }
            if ((fromBitField0 & 8) != 0) {
                GeneralFault.assignFaultTimestampMs(fault, this.faultTimestampMs_);
                toBitField0 |= 8;
            }
            if ((fromBitField0 & 16) != 0) {
                GeneralFault.assignFaultName(fault, this.faultName_);
                toBitField0 |= 16;
            }
            if ((fromBitField0 & 32) != 0) {
                GeneralFault.assignFaultType(fault, this.faultType_);
                toBitField0 |= 32;
            }
            if ((fromBitField0 & 64) != 0) {
                GeneralFault.assignFaultTrigger(fault, this.faultTrigger_);
                toBitField0 |= 64;
            }
            if ((fromBitField0 & 128) != 0) {
                GeneralFault.assignFaultReason(fault, this.faultReason_);
                toBitField0 |= 128;
            }
            if ((fromBitField0 & 256) != 0) {
                GeneralFault.assignExtraInfo(fault, this.extraInfo_);
                toBitField0 |= 256;
            }
            // ORs into the message's current mask instead of overwriting it, so bits already on
            // the target are kept.
            GeneralFault.assignBitField0(fault, toBitField0 | GeneralFault.getBitField0(fault));
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        /**
         * Sets bit 1 even for 0, so the field then counts as present and hasDcsAppId returns true.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 has every bit set except 1, so only the dcsAppId bit is cleared.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public String getDcsLogTag() {
            // Same caching as the message getter with the branches in the other order; a
            // ByteString from setDcsLogTagBytes is decoded here.
            Object ref = this.dcsLogTag_;
            if (!(ref instanceof String)) {
                ByteString byteString = (ByteString) ref;
                String stringUtf8 = byteString.toStringUtf8();
                if (byteString.isValidUtf8()) {
                    this.dcsLogTag_ = stringUtf8;
                }
                return stringUtf8;
            }
            return (String) ref;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }

        public Builder setDcsLogTag(String value) {
            // Throws NullPointerException for null before anything is stored, so the field never
            // holds null.
            value.getClass();
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            // Restores the empty default read from DEFAULT_INSTANCE and clears bit 2; -3 has every
            // bit set except 2.
            this.dcsLogTag_ = GeneralFault.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes as given, without a UTF-8 check. The getter decodes them later and
         * keeps them as bytes if they are not valid UTF-8.
         */
        public Builder setDcsLogTagBytes(ByteString byteString) {
            byteString.getClass();
            this.dcsLogTag_ = byteString;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public String getDcsEventId() {
            Object ref = this.dcsEventId_;
            if (!(ref instanceof String)) {
                ByteString byteString = (ByteString) ref;
                String stringUtf8 = byteString.toStringUtf8();
                if (byteString.isValidUtf8()) {
                    this.dcsEventId_ = stringUtf8;
                }
                return stringUtf8;
            }
            return (String) ref;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }

        public Builder setDcsEventId(String value) {
            // Null is rejected with NullPointerException before the field or mask changes.
            value.getClass();
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            this.dcsEventId_ = GeneralFault.getDefaultInstance().getDcsEventId();
            // -5 has every bit set except 4, so only the dcsEventId bit is cleared.
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder setDcsEventIdBytes(ByteString byteString) {
            // Accepts raw bytes without validation, which the dcsEventId getters later decode or
            // return as they are.
            byteString.getClass();
            this.dcsEventId_ = byteString;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        /**
         * Any long is accepted, including 0 and negative values; setting the field marks it
         * present.
         */
        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 has every bit set except 8, so only the timestamp bit is cleared.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasFaultName() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public String getFaultName() {
            Object ref = this.faultName_;
            if (!(ref instanceof String)) {
                ByteString byteString = (ByteString) ref;
                String stringUtf8 = byteString.toStringUtf8();
                if (byteString.isValidUtf8()) {
                    this.faultName_ = stringUtf8;
                }
                return stringUtf8;
            }
            return (String) ref;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public ByteString getFaultNameBytes() {
            Object ref = this.faultName_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.faultName_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }

        public Builder setFaultName(String value) {
            // Rejects null with NullPointerException before storing.
            value.getClass();
            this.faultName_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder clearFaultName() {
            this.faultName_ = GeneralFault.getDefaultInstance().getFaultName();
            // -17 has every bit set except 16, so only the faultName bit is cleared.
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        public Builder setFaultNameBytes(ByteString byteString) {
            byteString.getClass();
            this.faultName_ = byteString;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasFaultType() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public int getFaultType() {
            return this.faultType_;
        }

        /**
         * Any int is stored as given, with no range check, and bit 32 is set.
         */
        public Builder setFaultType(int value) {
            this.faultType_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        public Builder clearFaultType() {
            // -33 has every bit set except 32, so only the faultType bit is cleared.
            this.bitField0_ &= -33;
            this.faultType_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasFaultTrigger() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public String getFaultTrigger() {
            Object ref = this.faultTrigger_;
            if (!(ref instanceof String)) {
                ByteString byteString = (ByteString) ref;
                String stringUtf8 = byteString.toStringUtf8();
                if (byteString.isValidUtf8()) {
                    this.faultTrigger_ = stringUtf8;
                }
                return stringUtf8;
            }
            return (String) ref;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public ByteString getFaultTriggerBytes() {
            Object ref = this.faultTrigger_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.faultTrigger_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }

        public Builder setFaultTrigger(String value) {
            // Rejects null with NullPointerException before storing.
            value.getClass();
            this.faultTrigger_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder clearFaultTrigger() {
            this.faultTrigger_ = GeneralFault.getDefaultInstance().getFaultTrigger();
            // -65 has every bit set except 64, so only the faultTrigger bit is cleared.
            this.bitField0_ &= -65;
            onChanged();
            return this;
        }

        public Builder setFaultTriggerBytes(ByteString byteString) {
            byteString.getClass();
            this.faultTrigger_ = byteString;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasFaultReason() {
            return (this.bitField0_ & 128) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public String getFaultReason() {
            Object ref = this.faultReason_;
            if (!(ref instanceof String)) {
                ByteString byteString = (ByteString) ref;
                String stringUtf8 = byteString.toStringUtf8();
                if (byteString.isValidUtf8()) {
                    this.faultReason_ = stringUtf8;
                }
                return stringUtf8;
            }
            return (String) ref;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public ByteString getFaultReasonBytes() {
            Object ref = this.faultReason_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.faultReason_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }

        public Builder setFaultReason(String value) {
            // Rejects null with NullPointerException before storing.
            value.getClass();
            this.faultReason_ = value;
            this.bitField0_ |= 128;
            onChanged();
            return this;
        }

        public Builder clearFaultReason() {
            this.faultReason_ = GeneralFault.getDefaultInstance().getFaultReason();
            // -129 has every bit set except 128, so only the faultReason bit is cleared.
            this.bitField0_ &= -129;
            onChanged();
            return this;
        }

        public Builder setFaultReasonBytes(ByteString byteString) {
            byteString.getClass();
            this.faultReason_ = byteString;
            this.bitField0_ |= 128;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public boolean hasExtraInfo() {
            return (this.bitField0_ & 256) != 0;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public String getExtraInfo() {
            Object ref = this.extraInfo_;
            if (!(ref instanceof String)) {
                ByteString byteString = (ByteString) ref;
                String stringUtf8 = byteString.toStringUtf8();
                if (byteString.isValidUtf8()) {
                    this.extraInfo_ = stringUtf8;
                }
                return stringUtf8;
            }
            return (String) ref;
        }

        @Override // com.oplus.ocenter.proto.GeneralFaultOrBuilder
        public ByteString getExtraInfoBytes() {
            Object ref = this.extraInfo_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.extraInfo_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }

        public Builder setExtraInfo(String value) {
            // Rejects null with NullPointerException before storing.
            value.getClass();
            this.extraInfo_ = value;
            this.bitField0_ |= 256;
            onChanged();
            return this;
        }

        public Builder clearExtraInfo() {
            this.extraInfo_ = GeneralFault.getDefaultInstance().getExtraInfo();
            // -257 has every bit set except 256, so only the extraInfo bit is cleared.
            this.bitField0_ &= -257;
            onChanged();
            return this;
        }

        public Builder setExtraInfoBytes(ByteString byteString) {
            // Raw bytes are stored without validation; getExtraInfo keeps them as bytes if they
            // are not valid UTF-8.
            byteString.getClass();
            this.extraInfo_ = byteString;
            this.bitField0_ |= 256;
            onChanged();
            return this;
        }

        /**
         * Overrides only to narrow the return type to Builder for chaining; the behavior is the
         * library's.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.setUnknownFields(unknownFieldSet);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }
    }

    /**
     * Returns the shared empty instance, the same object on every call, which toBuilder checks
     * against by identity.
     */
    public static GeneralFault getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public GeneralFault getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
