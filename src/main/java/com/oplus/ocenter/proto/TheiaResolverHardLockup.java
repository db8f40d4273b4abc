/*
 * Holds a read-only protobuf message of seven optional fields (two ints, one long and four
 * strings), a mutable Builder that assembles it, and a parser that reads it from encoded bytes.
 * The message and the Builder each keep a bitField0_ int whose low seven bits record which fields
 * were explicitly set, so the has-methods can tell a set zero or empty value from an absent one.
 * Builder setters store values and raise bits. buildPartial then copies only the flagged fields
 * and ORs the same bits into the new message. Every parseFrom and parseDelimitedFrom overload
 * feeds PARSER, which fills a fresh Builder from the input and returns its partial build. String
 * fields are held as either String or ByteString, and a getter converts to the form it is asked
 * for and caches the result in the field.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code android.os.statsd.TheiaResolverHardLockup}
 */
public final class TheiaResolverHardLockup extends
        GeneratedMessageV3 implements
        TheiaResolverHardLockupOrBuilder {
/**
 * Fixed at zero so the serialized Java form of instances keeps one stable version identifier.
 */
private static final long serialVersionUID = 0L;
    // Use TheiaResolverHardLockup.newBuilder() to construct.
    private TheiaResolverHardLockup(GeneratedMessageV3.Builder<?> builder) {
        // Hands the builder to the base class. The field values are copied afterwards by
        // Builder.buildPartial0, so a message made here holds only field defaults and no presence
        // bits until that copy runs.
        super(builder);
    }
    /**
     * Builds the empty message used for DEFAULT_INSTANCE and by newInstance. bitField0_ stays 0,
     * so every has-method returns false and the numeric getters return 0.
     */
    private TheiaResolverHardLockup() {
        dcsLogTag_ = "";
        dcsEventId_ = "";
        logType_ = "";
        resolverLink_ = "";
    }

    /**
     * Called by the protobuf base class when it needs a blank instance of this type; the parameter
     * only marks the call as internal.
     */
    @Override
    @SuppressWarnings({"unused"})
    public Object newInstance(
            UnusedPrivateParameter unused) {
        return new TheiaResolverHardLockup();
    }

    /**
     * Returns the schema descriptor kept in AtomsProto, which reflection-based operations use to
     * find the seven fields by number and name.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverHardLockup_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the shared accessor table to this class and its
     * Builder on first use, so reflective get, set and has calls resolve to the methods in this
     * file.
     */
    @Override
    public FieldAccessorTable
    internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverHardLockup_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        TheiaResolverHardLockup.class, Builder.class);
    }

    /**
     * Presence bits in field-number order: 0x01 dcsAppId, 0x02 dcsLogTag, 0x04 dcsEventId, 0x08
     * faultTimestampMs, 0x10 logType, 0x20 resolverLink, 0x40 logId. Only buildPartial0 writes it,
     * by OR-ing in the builder's bits.
     */
    private int bitField0_;
    /**
     * Field numbers 1 to 7 are the tags each value carries on the wire. Changing one makes bytes
     * already written decode into the wrong field.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    /**
     * Stays 0 unless a builder copied a value in. Use hasDcsAppId, not a non-zero test, to learn
     * whether the field was set, because 0 is a legal explicit value.
     */
    private int dcsAppId_ = 0;
    /**
     * @return Whether the dcsAppId field is set.
     */
    @Override
    public boolean hasDcsAppId() {
        return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * @return The dcsAppId.
     */
    @Override
    public int getDcsAppId() {
        return dcsAppId_;
    }

    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    /**
     * Holds either a String or the ByteString read from the wire, and the getters below swap in
     * the other form on demand. It is volatile so that a conversion cached by one thread is seen
     * whole by other threads reading the same message.
     */
    @SuppressWarnings("serial")
    private volatile Object dcsLogTag_ = "";
    /**
     * @return Whether the dcsLogTag field is set.
     */
    @Override
    public boolean hasDcsLogTag() {
        return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * @return The dcsLogTag.
     */
    @Override
    public String getDcsLogTag() {
        // Returns the text directly when it is already decoded; otherwise it decodes the stored
        // bytes as UTF-8.
        Object ref = dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // Caches the decoded String only when the bytes are well-formed UTF-8. For malformed
            // bytes the decoded text holds substitution characters, so the raw bytes stay stored,
            // getDcsLogTagBytes still returns them unchanged, and each later call decodes again.
            if (bs.isValidUtf8()) {
                dcsLogTag_ = s;
            }
            return s;
        }
    }
    /**
     * @return The bytes for dcsLogTag.
     */
    @Override
    public ByteString
    getDcsLogTagBytes() {
        // Encodes the String as UTF-8 and caches the ByteString in its place, so repeated byte
        // access does not re-encode. A later getDcsLogTag call decodes once and swaps the String
        // back.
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

    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    /**
     * Uses the same String-or-ByteString storage and lazy conversion as dcsLogTag_, guarded by
     * presence bit 0x04.
     */
    @SuppressWarnings("serial")
    private volatile Object dcsEventId_ = "";
    /**
     * @return Whether the dcsEventId field is set.
     */
    @Override
    public boolean hasDcsEventId() {
        return ((bitField0_ & 0x00000004) != 0);
    }
    /**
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
            if (bs.isValidUtf8()) {
                dcsEventId_ = s;
            }
            return s;
        }
    }
    /**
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

    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    /**
     * Stores the long exactly as given. Presence bit 0x08 separates an explicit 0 from an absent
     * field.
     */
    private long faultTimestampMs_ = 0L;
    /**
     * @return Whether the faultTimestampMs field is set.
     */
    @Override
    public boolean hasFaultTimestampMs() {
        return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * @return The faultTimestampMs.
     */
    @Override
    public long getFaultTimestampMs() {
        return faultTimestampMs_;
    }

    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    /**
     * Uses the same String-or-ByteString storage and lazy conversion as dcsLogTag_, guarded by
     * presence bit 0x10.
     */
    @SuppressWarnings("serial")
    private volatile Object logType_ = "";
    /**
     * @return Whether the logType field is set.
     */
    @Override
    public boolean hasLogType() {
        return ((bitField0_ & 0x00000010) != 0);
    }
    /**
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
            if (bs.isValidUtf8()) {
                logType_ = s;
            }
            return s;
        }
    }
    /**
     * @return The bytes for logType.
     */
    @Override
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

    public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
    /**
     * Uses the same String-or-ByteString storage and lazy conversion as dcsLogTag_, guarded by
     * presence bit 0x20.
     */
    @SuppressWarnings("serial")
    private volatile Object resolverLink_ = "";
    /**
     * @return Whether the resolverLink field is set.
     */
    @Override
    public boolean hasResolverLink() {
        return ((bitField0_ & 0x00000020) != 0);
    }
    /**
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
            if (bs.isValidUtf8()) {
                resolverLink_ = s;
            }
            return s;
        }
    }
    /**
     * @return The bytes for resolverLink.
     */
    @Override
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

    public static final int LOG_ID_FIELD_NUMBER = 7;
    /**
     * Uses presence bit 0x40, the highest of the seven bits in use in both bitField0_ fields.
     */
    private int logId_ = 0;
    /**
     * @return Whether the logId field is set.
     */
    @Override
    public boolean hasLogId() {
        return ((bitField0_ & 0x00000040) != 0);
    }
    /**
     * @return The logId.
     */
    @Override
    public int getLogId() {
        return logId_;
    }

    /**
     * The byte-oriented overloads hand the input straight to PARSER, which throws
     * InvalidProtocolBufferException for malformed data. The registry variants pass an
     * ExtensionRegistryLite through for extension lookup.
     */
    public static TheiaResolverHardLockup parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static TheiaResolverHardLockup parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TheiaResolverHardLockup parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static TheiaResolverHardLockup parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TheiaResolverHardLockup parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static TheiaResolverHardLockup parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream overloads go through parseWithIOException so that a stream failure reaches the
     * caller as an IOException instead of being wrapped as a protocol error.
     */
    public static TheiaResolverHardLockup parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static TheiaResolverHardLockup parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages
     * written back to back can be read one at a time from one stream.
     */
    public static TheiaResolverHardLockup parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static TheiaResolverHardLockup parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from the CodedInputStream's current position, with the same error handling as the
     * InputStream overloads.
     */
    public static TheiaResolverHardLockup parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static TheiaResolverHardLockup parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Every new builder starts from DEFAULT_INSTANCE.toBuilder(), which takes the empty-builder
     * path below.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merges the prototype into a fresh builder, so later setters change only the builder and
     * leave the prototype as it was.
     */
    public static Builder newBuilder(TheiaResolverHardLockup prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * The default instance has nothing set, so it skips the merge. Any other message is merged
     * into a new builder, and this message is left unchanged.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a builder tied to a parent, so that its onChanged calls reach the enclosing builder
     * when this message is edited as a nested field.
     */
    @Override
    public Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code android.os.statsd.TheiaResolverHardLockup}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            TheiaResolverHardLockupOrBuilder {
        /**
         * Builder keeps its own copies of the seven values and its own bitField0_. Nothing it
         * holds appears in a message until buildPartial copies it.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverHardLockup_descriptor;
        }

        @Override
        public FieldAccessorTable
        internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverHardLockup_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            TheiaResolverHardLockup.class, Builder.class);
        }

        // Construct using com.oplus.ocenter.proto.TheiaResolverHardLockup.newBuilder()
        private Builder() {

        }

        /**
         * Used by newBuilderForType(parent); the parent receives the change notifications sent
         * from onChanged.
         */
        private Builder(
                BuilderParent parent) {
            super(parent);

        }
        /**
         * super.clear lets the base class reset its own state. Then every presence bit is lowered
         * and each value returns to the default the message itself uses, so a build made right
         * after clear has the default instance's content.
         */
        @Override
        public Builder clear() {
            super.clear();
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
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverHardLockup_descriptor;
        }

        @Override
        public TheiaResolverHardLockup getDefaultInstanceForType() {
            return TheiaResolverHardLockup.getDefaultInstance();
        }

        /**
         * Unlike buildPartial, rejects a result whose isInitialized check fails, throwing the
         * exception made by newUninitializedMessageException.
         */
        @Override
        public TheiaResolverHardLockup build() {
            TheiaResolverHardLockup result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Builds without the initialization check, which lets the parser return whatever it
         * managed to read.
         */
        @Override
        public TheiaResolverHardLockup buildPartial() {
            TheiaResolverHardLockup result = new TheiaResolverHardLockup(this);
            // Skips the copy when nothing was set. The new message then keeps its field
            // initializers: zero for numbers and empty strings for text.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // Lets the base class record that the current state has been built.
            onBuilt();
            return result;
        }

        /**
         * Copies each flagged value into the new message and collects the same flags. Example:
         * after setDcsAppId(7) and setDcsEventId("x"), from_bitField0_ is 0x05, so dcsAppId_ and
         * dcsEventId_ are copied, the other five fields keep their defaults, and result.bitField0_
         * ends as 0x05.
         */
        private void buildPartial0(TheiaResolverHardLockup result) {
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.dcsAppId_ = dcsAppId_;
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                // String fields pass the same String or ByteString reference across, in whichever
                // form the builder holds at that moment.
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
            // Uses OR rather than assignment, so bits already set on result are kept; on a freshly
            // constructed result this is the same as plain assignment.
            result.bitField0_ |= to_bitField0_;
        }

        /**
         * Builder-side presence bits with the same layout as the message's. Setters raise a bit,
         * clear methods lower it, and buildPartial0 reads the bits.
         */
        private int bitField0_;

        /**
         * Needs no initializer: a Java int starts at 0, which matches the message default.
         */
        private int dcsAppId_ ;
        /**
         * @return Whether the dcsAppId field is set.
         */
        @Override
        public boolean hasDcsAppId() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * @return The dcsAppId.
         */
        @Override
        public int getDcsAppId() {
            return dcsAppId_;
        }
        /**
         * @param value The dcsAppId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsAppId(int value) {

            // Accepts any int, including 0; the presence bit is what marks the field as set.
            dcsAppId_ = value;
            bitField0_ |= 0x00000001;
            // onChanged lets the base class notify a parent builder, if there is one, that this
            // builder was edited.
            onChanged();
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearDcsAppId() {
            // Lowers the presence bit and restores 0, so hasDcsAppId turns false and the field is
            // left out of the next build.
            bitField0_ = (bitField0_ & ~0x00000001);
            dcsAppId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Holds a String from setDcsLogTag or a ByteString from setDcsLogTagBytes or a merge. The
         * getters convert between the two forms the same way the message getters do.
         */
        private Object dcsLogTag_ = "";
        /**
         * @return Whether the dcsLogTag field is set.
         */
        public boolean hasDcsLogTag() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * @return The dcsLogTag.
         */
        public String getDcsLogTag() {
            Object ref = dcsLogTag_;
            // Does the same lazy decode as the message getter with the branches reversed.
            // Malformed UTF-8 again leaves the bytes cached and returns the decoded text.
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
         * @return The bytes for dcsLogTag.
         */
        public ByteString
        getDcsLogTagBytes() {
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
        /**
         * @param value The dcsLogTag to set.
         * @return This builder for chaining.
         */
        public Builder setDcsLogTag(
                String value) {
            // Refuses null with a NullPointerException. A stored null would make getDcsLogTag
            // throw later, when it calls toStringUtf8 on it.
            if (value == null) { throw new NullPointerException(); }
            dcsLogTag_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearDcsLogTag() {
            // Restores the default instance's value rather than a literal, so the cleared builder
            // and DEFAULT_INSTANCE agree, and then lowers bit 0x02.
            dcsLogTag_ = getDefaultInstance().getDcsLogTag();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }
        /**
         * @param value The bytes for dcsLogTag to set.
         * @return This builder for chaining.
         */
        public Builder setDcsLogTagBytes(
                ByteString value) {
            // Stores the bytes as given, without a UTF-8 check. Malformed bytes show up only when
            // getDcsLogTag decodes them and declines to cache the result.
            if (value == null) { throw new NullPointerException(); }
            dcsLogTag_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * Uses the same storage, conversion and null handling as the builder's dcsLogTag_, under
         * presence bit 0x04.
         */
        private Object dcsEventId_ = "";
        /**
         * @return Whether the dcsEventId field is set.
         */
        public boolean hasDcsEventId() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * @return The dcsEventId.
         */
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
         * @return The bytes for dcsEventId.
         */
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
        /**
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
         * @return This builder for chaining.
         */
        public Builder clearDcsEventId() {
            // As in clearDcsLogTag, reads the default from DEFAULT_INSTANCE before lowering the
            // bit.
            dcsEventId_ = getDefaultInstance().getDcsEventId();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }
        /**
         * @param value The bytes for dcsEventId to set.
         * @return This builder for chaining.
         */
        public Builder setDcsEventIdBytes(
                ByteString value) {
            // Takes the bytes unchecked, as setDcsLogTagBytes does.
            if (value == null) { throw new NullPointerException(); }
            dcsEventId_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Starts at 0L, the message default; presence bit 0x08 separates an explicit 0 from unset.
         */
        private long faultTimestampMs_ ;
        /**
         * @return Whether the faultTimestampMs field is set.
         */
        @Override
        public boolean hasFaultTimestampMs() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * @return The faultTimestampMs.
         */
        @Override
        public long getFaultTimestampMs() {
            return faultTimestampMs_;
        }
        /**
         * @param value The faultTimestampMs to set.
         * @return This builder for chaining.
         */
        public Builder setFaultTimestampMs(long value) {

            // Takes any long as it is; no range check is applied.
            faultTimestampMs_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearFaultTimestampMs() {
            // Clears bit 0x08 and restores 0L, leaving the field out of the next build.
            bitField0_ = (bitField0_ & ~0x00000008);
            faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Uses the same storage, conversion and null handling as the builder's dcsLogTag_, under
         * presence bit 0x10.
         */
        private Object logType_ = "";
        /**
         * @return Whether the logType field is set.
         */
        public boolean hasLogType() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * @return The logType.
         */
        public String getLogType() {
            Object ref = logType_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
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
         * @return The bytes for logType.
         */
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
        /**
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
         * @return This builder for chaining.
         */
        public Builder clearLogType() {
            // Takes its default from DEFAULT_INSTANCE, as the other string clear methods do.
            logType_ = getDefaultInstance().getLogType();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
            return this;
        }
        /**
         * @param value The bytes for logType to set.
         * @return This builder for chaining.
         */
        public Builder setLogTypeBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            logType_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * Uses the same storage, conversion and null handling as the builder's dcsLogTag_, under
         * presence bit 0x20.
         */
        private Object resolverLink_ = "";
        /**
         * @return Whether the resolverLink field is set.
         */
        public boolean hasResolverLink() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        /**
         * @return The resolverLink.
         */
        public String getResolverLink() {
            Object ref = resolverLink_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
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
         * @return The bytes for resolverLink.
         */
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
        /**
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
         * @return This builder for chaining.
         */
        public Builder clearResolverLink() {
            // Takes its default from DEFAULT_INSTANCE, then lowers bit 0x20.
            resolverLink_ = getDefaultInstance().getResolverLink();
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }
        /**
         * @param value The bytes for resolverLink to set.
         * @return This builder for chaining.
         */
        public Builder setResolverLinkBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            resolverLink_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * Last of the seven builder fields, at bit 0x40. clear, clearLogId and buildPartial0 each
         * handle it at that same bit.
         */
        private int logId_ ;
        /**
         * @return Whether the logId field is set.
         */
        @Override
        public boolean hasLogId() {
            return ((bitField0_ & 0x00000040) != 0);
        }
        /**
         * @return The logId.
         */
        @Override
        public int getLogId() {
            return logId_;
        }
        /**
         * @param value The logId to set.
         * @return This builder for chaining.
         */
        public Builder setLogId(int value) {

            // Raising 0x40 makes hasLogId true even when the value is 0.
            logId_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearLogId() {
            // Lowers bit 0x40 and restores 0, so hasLogId turns false.
            bitField0_ = (bitField0_ & ~0x00000040);
            logId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Overridden only to narrow the return type to Builder, so chained calls keep access to
         * this builder's setters.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        /**
         * Combines the given set with the unknown fields the builder already holds, whereas
         * setUnknownFields replaces them.
         */
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Shared empty message, built once by the static initializer. newBuilder, toBuilder, the
     * string clear methods and getDefaultInstanceForType all depend on it.
     */
    private static final TheiaResolverHardLockup DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new TheiaResolverHardLockup();
    }

    /**
     * Returns the same shared instance on every call, which is why toBuilder can compare against
     * it by identity.
     */
    public static TheiaResolverHardLockup getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Deprecated public static final com.google.protobuf.Parser<TheiaResolverHardLockup>
            PARSER = new com.google.protobuf.AbstractParser<TheiaResolverHardLockup>() {
        @Override
        public TheiaResolverHardLockup parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Uses a fresh builder on each call, so separate parses share no builder state.
            Builder builder = newBuilder();
            try {
                // Reads the encoded fields into the builder. A failure part-way leaves the builder
                // holding whatever was read before it.
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Each failure path attaches the buildPartial result, so callers can inspect the
                // fields decoded before the error.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converts an uninitialized-message failure to InvalidProtocolBufferException, so
                // parse errors reach callers as one type.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Wraps any other I/O failure the same way, carrying the partial message.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the isInitialized check, so a successful parse returns every
            // field that was read.
            return builder.buildPartial();
        }
    };

    /**
     * Static access to the same PARSER object.
     */
    public static com.google.protobuf.Parser<TheiaResolverHardLockup> parser() {
        return PARSER;
    }

    /**
     * Instance-level access to PARSER, for code that holds a message but not its class.
     */
    @Override
    public com.google.protobuf.Parser<TheiaResolverHardLockup> getParserForType() {
        return PARSER;
    }

    /**
     * Answers with DEFAULT_INSTANCE, the same object that getDefaultInstance returns.
     */
    @Override
    public TheiaResolverHardLockup getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
