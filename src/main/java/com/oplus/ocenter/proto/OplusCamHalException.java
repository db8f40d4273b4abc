/*
 * Defines a protobuf message with eight optional fields, five text and three int, and a mutable
 * Builder that assembles it. Each field has a presence bit in bitField0_. Builder setters store a
 * value and raise its bit, and buildPartial0 copies only fields whose bit is raised, writing them
 * into the new message through the static accessors before merging the bits across. Text fields
 * hold either a String or a ByteString and are converted lazily on read, with the result cached.
 * PARSER decodes wire data through a fresh Builder, and DEFAULT_INSTANCE supplies the default
 * values used by clear methods and by the toBuilder fast path.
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
import java.nio.ByteBuffer;

/**
 * Instances are read-only once built: every public getter reads state copied in by the Builder,
 * and the only writes after construction are the lazy String/ByteString swaps inside the text
 * getters.
 */
public final class OplusCamHalException extends GeneratedMessageV3 implements OplusCamHalExceptionOrBuilder {

    private static final long serialVersionUID = 0;

    public static final int REVERSE_DOMAIN_NAME_FIELD_NUMBER = 1;
    /**
     * Text fields are typed Object because they hold a String or a ByteString, whichever form was
     * last produced. They are volatile so that a getter's cached swap is published to other
     * threads reading the same message.
     */
    private volatile Object reverseDomainName_ = "com.oplus.mobile";
    public static final int DCS_APP_ID_FIELD_NUMBER = 2;
    /**
     * Int fields default to 0, so getDcsAppId and the other int getters return 0 when the field
     * was never set; only the has method tells "unset" apart from an explicit 0.
     */
    private int dcsAppId_ = 0;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 3;
    private volatile Object dcsLogTag_ = "";
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 4;
    private volatile Object dcsEventId_ = "";
    public static final int CMAERA_ID_FIELD_NUMBER = 5;
    private int cmaeraId_ = 0;
    public static final int PACKAGE_NAME_FIELD_NUMBER = 6;
    private volatile Object packageName_ = "";
    public static final int OPERATION_MODE_FIELD_NUMBER = 7;
    private int operationMode_ = 0;
    public static final int EXTRA_INFO_FIELD_NUMBER = 8;
    private volatile Object extraInfo_ = "";

    /**
     * Public entry that funnels into the private super-builder constructor; field initializers run
     * first, so any field the Builder does not copy keeps its declared default.
     */
    public OplusCamHalException(OplusCamHalException.Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    /**
     * The superclass constructor takes over the builder's unknown fields; presence bits and values
     * are copied afterwards by buildPartial0, not here.
     */
    private OplusCamHalException(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used only to create DEFAULT_INSTANCE and the empty instances from newInstance; bitField0_
     * stays 0, so every has method on such an instance returns false.
     */
    private OplusCamHalException() {
        reverseDomainName_ = "com.oplus.mobile";
        dcsLogTag_ = "";
        dcsEventId_ = "";
        packageName_ = "";
        extraInfo_ = "";
    }

    // Static field accessors used by Builder.buildPartial0
    public static int getBitField0(OplusCamHalException message) {
        // Used by buildPartial0 to read the bits already on a freshly built result so that newly
        // copied bits can be merged with them.
        return message.bitField0_;
    }

    public static void setBitField0(OplusCamHalException message, int value) {
        // Overwrites the whole presence mask, so callers must pass the merged value; passing only
        // new bits would drop bits already set.
        message.bitField0_ = value;
    }

    /**
     * Setters of this kind write the raw field and touch no presence bit; buildPartial0 raises the
     * matching bit separately in the same pass.
     */
    public static void setCmaeraId(OplusCamHalException message, int value) {
        message.cmaeraId_ = value;
    }

    public static void setDcsAppId(OplusCamHalException message, int value) {
        message.dcsAppId_ = value;
    }

    public static void setDcsEventId(OplusCamHalException message, Object value) {
        message.dcsEventId_ = value;
    }

    public static void setDcsLogTag(OplusCamHalException message, Object value) {
        message.dcsLogTag_ = value;
    }

    public static void setExtraInfo(OplusCamHalException message, Object value) {
        message.extraInfo_ = value;
    }

    public static void setOperationMode(OplusCamHalException message, int value) {
        message.operationMode_ = value;
    }

    public static void setPackageName(OplusCamHalException message, Object value) {
        message.packageName_ = value;
    }

    public static void setReverseDomainName(OplusCamHalException message, Object value) {
        message.reverseDomainName_ = value;
    }

    @Override
    @SuppressWarnings({"unused"})
    public Object newInstance(
            UnusedPrivateParameter unused) {
        // Lets the reflective machinery in GeneratedMessageV3 obtain an empty instance without
        // calling the private constructor directly.
        return new OplusCamHalException();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        // The descriptor comes from the shared AtomsProto file descriptor, which is where field
        // names and numbers such as REVERSE_DOMAIN_NAME_FIELD_NUMBER are defined for reflection.
        return AtomsProto.internal_static_android_os_statsd_OplusCamHalException_descriptor;
    }

    @Override
    public FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the table to this class and its Builder on first
        // call; reflective get/set and mergeFrom(Message) depend on it.
        return AtomsProto.internal_static_android_os_statsd_OplusCamHalException_fieldAccessorTable
                .ensureFieldAccessorsInitialized(OplusCamHalException.class, OplusCamHalException.Builder.class);
    }

    /**
     * Presence bits, one per field in declaration order: 0x01 reverse domain name, 0x02 dcsAppId,
     * 0x04 dcsLogTag, 0x08 dcsEventId, 0x10 cmaeraId, 0x20 packageName, 0x40 operationMode, 0x80
     * extraInfo. For example, a message with only dcsAppId and packageName set has bitField0_
     * equal to 0x22.
     */
    private int bitField0_;
    @Override
    public boolean hasReverseDomainName() {
        // Presence is tracked separately from the value, so this returns false even though the
        // getter still yields the declared default string.
        return ((bitField0_ & 0x00000001) != 0);
    }

    @Override
    @SuppressWarnings("serial")
    public String getReverseDomainName() {
        // Reads the field once into a local so that a concurrent swap between String and
        // ByteString cannot change the type between the instanceof test and the cast.
        Object ref = reverseDomainName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            // Only valid UTF-8 is cached as a String; invalid bytes stay as a ByteString so the
            // exact original bytes survive re-serialization, at the cost of decoding on every
            // call, with replacement characters in the result.
            if (bs.isValidUtf8()) {
                reverseDomainName_ = s;
            }
            return s;
        }
    }

    @Override
    public ByteString getReverseDomainNameBytes() {
        Object ref = reverseDomainName_;
        if (ref instanceof String) {
            // The String is encoded once and the ByteString replaces it, so later byte reads are
            // cheap while getReverseDomainName will decode again on its next call.
            ByteString b = ByteString.copyFromUtf8((String) ref);
            reverseDomainName_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public boolean hasDcsAppId() {
        return ((bitField0_ & 0x00000002) != 0);
    }

    @Override
    public int getDcsAppId() {
        // Plain field read: no presence check, so an unset value and an explicit 0 are
        // indistinguishable here.
        return dcsAppId_;
    }

    @Override
    public boolean hasDcsLogTag() {
        return ((bitField0_ & 0x00000004) != 0);
    }

    @Override
    @SuppressWarnings("serial")
    public String getDcsLogTag() {
        Object ref = dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                dcsLogTag_ = s;
            }
            return s;
        }
    }

    @Override
    public ByteString getDcsLogTagBytes() {
        Object ref = dcsLogTag_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            dcsLogTag_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public boolean hasDcsEventId() {
        return ((bitField0_ & 0x00000008) != 0);
    }

    @Override
    @SuppressWarnings("serial")
    public String getDcsEventId() {
        Object ref = dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                dcsEventId_ = s;
            }
            return s;
        }
    }

    @Override
    public ByteString getDcsEventIdBytes() {
        Object ref = dcsEventId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            dcsEventId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public boolean hasCmaeraId() {
        return ((bitField0_ & 0x00000010) != 0);
    }

    @Override
    public int getCmaeraId() {
        return cmaeraId_;
    }

    @Override
    public boolean hasPackageName() {
        return ((bitField0_ & 0x00000020) != 0);
    }

    @Override
    @SuppressWarnings("serial")
    public String getPackageName() {
        Object ref = packageName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                packageName_ = s;
            }
            return s;
        }
    }

    @Override
    public ByteString getPackageNameBytes() {
        Object ref = packageName_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            packageName_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public boolean hasOperationMode() {
        return ((bitField0_ & 0x00000040) != 0);
    }

    @Override
    public int getOperationMode() {
        return operationMode_;
    }

    @Override
    public boolean hasExtraInfo() {
        return ((bitField0_ & 0x00000080) != 0);
    }

    @Override
    @SuppressWarnings("serial")
    public String getExtraInfo() {
        Object ref = extraInfo_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                extraInfo_ = s;
            }
            return s;
        }
    }

    @Override
    public ByteString getExtraInfoBytes() {
        Object ref = extraInfo_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            extraInfo_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static OplusCamHalException parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Each byte-source overload delegates to PARSER, which throws
        // InvalidProtocolBufferException on malformed input with the partially decoded message
        // attached.
        return PARSER.parseFrom(data);
    }
    public static OplusCamHalException parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static OplusCamHalException parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static OplusCamHalException parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static OplusCamHalException parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static OplusCamHalException parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OplusCamHalException parseFrom(java.io.InputStream input)
            throws IOException {
        // Stream overloads go through parseWithIOException so that underlying I/O failures surface
        // as IOException rather than being wrapped as protocol errors.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static OplusCamHalException parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static OplusCamHalException parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        // Delimited parsing first reads a varint length prefix and then decodes exactly that many
        // bytes, allowing several messages to be read back to back from one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static OplusCamHalException parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static OplusCamHalException parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static OplusCamHalException parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // Starting from the default instance takes the fast path in toBuilder, yielding an empty
        // Builder with no bits set.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(OplusCamHalException prototype) {
        // mergeFrom(prototype) copies every field that is present on the prototype, so unset
        // prototype fields leave the Builder's defaults untouched.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Identity comparison skips the reflective merge for the shared default instance, which
        // has nothing to copy.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent reports edits to that parent through onChanged, which matters
        // when this message is nested inside another builder.
        Builder builder = new Builder(parent);
        return builder;
    }
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            OplusCamHalExceptionOrBuilder {
        public static final Descriptors.Descriptor getDescriptor() {
            return OplusCamHalException.getDescriptor();
        }

        @Override
        public FieldAccessorTable
        internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_OplusCamHalException_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            OplusCamHalException.class, OplusCamHalException.Builder.class);
        }

        /**
         * The int argument is not read; this behaves the same as the no-argument constructor.
         */
        public Builder(int i) {
            this();
        }

        /**
         * As with the int-only form, the int argument is ignored and only the parent is kept.
         */
        public Builder(BuilderParent parent, int i) {
            this(parent);
        }

        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            super(parent);

        }
        @Override
        public Builder clear() {
            super.clear();
            // Dropping every presence bit makes buildPartial copy nothing, so a cleared builder
            // yields a message whose has methods all return false.
            bitField0_ = 0;
            // Reverse domain name resets to its non-empty declared default rather than to the
            // empty string used by the other text fields.
            reverseDomainName_ = "com.oplus.mobile";
            dcsAppId_ = 0;
            dcsLogTag_ = "";
            dcsEventId_ = "";
            cmaeraId_ = 0;
            packageName_ = "";
            operationMode_ = 0;
            extraInfo_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor
            getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_OplusCamHalException_descriptor;
        }

        @Override
        public OplusCamHalException
            getDefaultInstanceForType() {
            return OplusCamHalException.getDefaultInstance();
        }

        @Override
        public OplusCamHalException build() {
            // buildPartial does the copying; build adds only the initialization check on the
            // result.
            OplusCamHalException result = buildPartial();
            // isInitialized is the library's required-field check on the finished message; if it
            // fails, build throws newUninitializedMessageException instead of returning the
            // message.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public OplusCamHalException buildPartial() {
            OplusCamHalException result = new OplusCamHalException(this);
            // When no bit is set the copy step is skipped entirely, leaving the result with the
            // declared defaults from its field initializers.
            if (bitField0_ != 0) { buildPartial0(result); }

            // onBuilt tells the superclass the builder has produced a message, which affects how
            // later changes are reported to a parent builder.
            onBuilt();
            return result;
        }

        private void buildPartial0(OplusCamHalException result) {
            int from_bitField0_ = bitField0_;
            // Bits are gathered here and applied in one write at the end, so the result's mask
            // changes once instead of once per field.
            int to_bitField0_ = 0;
            // Values are copied only for fields marked present; an unset field is left at the
            // message's own default even if the builder holds something else. For example, with
            // bits 0x02 and 0x10 set, only dcsAppId and cmaeraId are copied and to_bitField0_ ends
            // as 0x12.
            if (((from_bitField0_ & 0x00000001) != 0)) {
                OplusCamHalException.setReverseDomainName(result, reverseDomainName_);
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                OplusCamHalException.setDcsAppId(result, dcsAppId_);
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                OplusCamHalException.setDcsLogTag(result, dcsLogTag_);
                to_bitField0_ |= 0x00000004;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                OplusCamHalException.setDcsEventId(result, dcsEventId_);
                to_bitField0_ |= 0x00000008;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                OplusCamHalException.setCmaeraId(result, cmaeraId_);
                to_bitField0_ |= 0x00000010;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                OplusCamHalException.setPackageName(result, packageName_);
                to_bitField0_ |= 0x00000020;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                OplusCamHalException.setOperationMode(result, operationMode_);
                to_bitField0_ |= 0x00000040;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                OplusCamHalException.setExtraInfo(result, extraInfo_);
                to_bitField0_ |= 0x00000080;
            }
            // ORs the gathered bits into whatever the result already carries; a fresh result
            // starts at 0, so in practice the mask equals to_bitField0_.
            OplusCamHalException.setBitField0(result, (OplusCamHalException.getBitField0(result) | to_bitField0_));
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * Builder-side presence bits, using the same mask layout as the message's bitField0_ so
         * that buildPartial0 can test them bit for bit.
         */
        private int bitField0_;

        /**
         * Builder text fields are not volatile, unlike the message's, so a builder is meant to be
         * confined to one thread while it is being filled.
         */
        private Object reverseDomainName_ = "com.oplus.mobile";
        @Override
        public boolean hasReverseDomainName() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        @Override
        @SuppressWarnings("serial")
        public String getReverseDomainName() {
            Object ref = reverseDomainName_;
            // Same lazy conversion as the message getter: valid UTF-8 bytes are replaced by the
            // decoded String, and invalid bytes stay as bytes and are decoded again on each call.
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    reverseDomainName_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getReverseDomainNameBytes() {
            Object ref = reverseDomainName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                reverseDomainName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        public Builder setReverseDomainName(
                String value) {
            // Null is rejected up front so the field never holds null, which the
            // instanceof-and-cast logic in the getters relies on.
            if (value == null) { throw new NullPointerException(); }
            reverseDomainName_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        public Builder clearReverseDomainName() {
            // The cleared value is taken from the default instance, so it is the declared default
            // string and not empty; the bit is dropped so has returns false.
            reverseDomainName_ = getDefaultInstance().getReverseDomainName();
            // Masking with the complement clears only bit 0x01 and leaves every other field's
            // presence unchanged.
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }
        public Builder setReverseDomainNameBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            reverseDomainName_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        private int dcsAppId_;
        @Override
        public boolean hasDcsAppId() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public int getDcsAppId() {
            return dcsAppId_;
        }
        public Builder setDcsAppId(int value) {

            // Any int is accepted, including 0 and negatives; setting 0 still raises the presence
            // bit, so hasDcsAppId becomes true.
            dcsAppId_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        public Builder clearDcsAppId() {
            bitField0_ = (bitField0_ & ~0x00000002);
            // The int clears drop the bit and zero the value directly instead of reading the
            // default instance, which gives the same 0.
            dcsAppId_ = 0;
            onChanged();
            return this;
        }

        private Object dcsLogTag_ = "";
        @Override
        public boolean hasDcsLogTag() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        @Override
        @SuppressWarnings("serial")
        public String getDcsLogTag() {
            Object ref = dcsLogTag_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    dcsLogTag_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }
        @Override
        public ByteString getDcsLogTagBytes() {
            Object ref = dcsLogTag_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                dcsLogTag_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * Like every setter here, this raises the bit and calls onChanged so a parent builder
         * learns that its cached nested message is stale.
         */
        public Builder setDcsLogTag(String value) {
            if (value == null) { throw new NullPointerException(); }
            dcsLogTag_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        public Builder clearDcsLogTag() {
            dcsLogTag_ = getDefaultInstance().getDcsLogTag();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }
        /**
         * Accepts raw bytes without UTF-8 validation; invalid bytes are kept as given and only
         * decoded lossily when getDcsLogTag is called.
         */
        public Builder setDcsLogTagBytes(ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            dcsLogTag_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        private Object dcsEventId_ = "";

        @Override
        public boolean hasDcsEventId() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        @Override
        @SuppressWarnings("serial")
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
        @Override
        public ByteString getDcsEventIdBytes() {
            Object ref = dcsEventId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                dcsEventId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        public Builder setDcsEventId(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            dcsEventId_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        public Builder clearDcsEventId() {
            dcsEventId_ = getDefaultInstance().getDcsEventId();
            bitField0_ = (bitField0_ & ~0x00000008);
            onChanged();
            return this;
        }
        public Builder setDcsEventIdBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            dcsEventId_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * No initializer is needed: a Java int field starts at 0, which matches the message
         * default.
         */
        private int cmaeraId_ ;
        @Override
        public boolean hasCmaeraId() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        @Override
        public int getCmaeraId() {
            return cmaeraId_;
        }
        public Builder setCmaeraId(int value) {

            cmaeraId_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        public Builder clearCmaeraId() {
            bitField0_ = (bitField0_ & ~0x00000010);
            cmaeraId_ = 0;
            onChanged();
            return this;
        }

        private Object packageName_ = "";
        @Override
        public boolean hasPackageName() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        @Override
        @SuppressWarnings("serial")
        public String getPackageName() {
            Object ref = packageName_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    packageName_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }
        @Override
        public ByteString getPackageNameBytes() {
            Object ref = packageName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                packageName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * An empty string is accepted and still marks the field present, so "set to empty" differs
         * from "unset" through hasPackageName.
         */
        public Builder setPackageName(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            packageName_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }
        public Builder clearPackageName() {
            packageName_ = getDefaultInstance().getPackageName();
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }
        public Builder setPackageNameBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            packageName_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        private int operationMode_ ;
        @Override
        public boolean hasOperationMode() {
            return ((bitField0_ & 0x00000040) != 0);
        }
        @Override
        public int getOperationMode() {
            return operationMode_;
        }
        public Builder setOperationMode(int value) {

            operationMode_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }
        public Builder clearOperationMode() {
            bitField0_ = (bitField0_ & ~0x00000040);
            operationMode_ = 0;
            onChanged();
            return this;
        }

        private Object extraInfo_ = "";
        @Override
        public boolean hasExtraInfo() {
            return ((bitField0_ & 0x00000080) != 0);
        }
        @Override
        @SuppressWarnings("serial")
        public String getExtraInfo() {
            Object ref = extraInfo_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    extraInfo_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }
        @Override
        public ByteString getExtraInfoBytes() {
            Object ref = extraInfo_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                extraInfo_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * Extra info has no length limit here; any non-null String is stored as given.
         */
        public Builder setExtraInfo(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            extraInfo_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }
        public Builder clearExtraInfo() {
            extraInfo_ = getDefaultInstance().getExtraInfo();
            bitField0_ = (bitField0_ & ~0x00000080);
            onChanged();
            return this;
        }
        public Builder setExtraInfoBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            extraInfo_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }
    }

    private static final OplusCamHalException DEFAULT_INSTANCE;

    static {
        // Created once at class load with all fields at defaults and no bits set; clear methods,
        // newBuilder and getDefaultInstance all share this one instance.
        DEFAULT_INSTANCE = new OplusCamHalException();
    }

    public static OplusCamHalException getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Deprecated
    public static final Parser<OplusCamHalException>
            PARSER = new AbstractParser<OplusCamHalException>() {
        @Override
        public OplusCamHalException parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse starts from a fresh empty Builder, so fields missing from the input keep
            // their declared defaults in the result.
            OplusCamHalException.Builder builder = OplusCamHalException.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On malformed input the error carries what was decoded so far, taken from
                // buildPartial, so callers can inspect the partial message.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // A missing-required-field failure is re-thrown as a protocol error so callers see
                // a single exception type.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Other I/O failures are wrapped into InvalidProtocolBufferException as well,
                // matching the narrower throws clause of parsePartialFrom.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check; parseFrom callers in AbstractParser
            // apply that check afterwards.
            return builder.buildPartial();
        }
    };

    public static Parser<OplusCamHalException> parser() {
        // Returns the same shared parser instance, so parsing has no per-call parser setup.
        return PARSER;
    }

    @Override
    public Parser<OplusCamHalException> getParserForType() {
        return PARSER;
    }

    @Override
    public OplusCamHalException getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
