/*
 * Defines an immutable protobuf message with seven optional fields (two ints, one long and four
 * text fields) plus the Builder that fills it in. Each Builder setter stores a value and sets one
 * bit in a presence mask. buildPartial then copies only the flagged fields into a new message and
 * ORs the same bits into the message's mask, so the has-methods answer the same on both sides.
 * Text fields hold either a String or a ByteString and are converted lazily; the converted form is
 * cached in the field. Parsing goes through PARSER, which fills a fresh Builder and, on failure,
 * attaches whatever was built so far to the thrown exception. The static initializer must have
 * created DEFAULT_INSTANCE before any newBuilder call, since builders are derived from it.
 */
package com.oplus.ocenter.proto;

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
 * Field values are fixed once a message is built; the only later change is that the text getters
 * may swap a field between its String and ByteString form.
 */
public final class TheiaResolverLauncherAnr extends GeneratedMessageV3 implements
        TheiaResolverLauncherAnrOrBuilder {
    /**
     * Shared empty message with every field at its default and no presence bits set; toBuilder
     * treats it specially, and the clear methods read their text defaults from it.
     */
    private static final TheiaResolverLauncherAnr DEFAULT_INSTANCE;
    /**
     * Marked deprecated but is the same object that parser() and getParserForType() return.
     */
    @Deprecated
    public static final Parser<TheiaResolverLauncherAnr> PARSER;
    /**
     * Tag numbers of the fields on the wire; each field's presence bit is 1 << (number - 1), e.g.
     * DCS_EVENT_ID (3) uses bit 4 and LOG_ID (7) uses bit 64.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int LOG_ID_FIELD_NUMBER = 7;
    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
    private static final long serialVersionUID = 0;
    /**
     * Presence mask copied from the Builder in buildPartial0; a set bit means the field was
     * explicitly given, even if its value equals the default.
     */
    private int bitField0_;
    private int dcsAppId_;
    /**
     * Holds either a String or a ByteString; the getters replace one form with the other, and
     * volatile makes that replacement visible to other threads reading the same message.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private int logId_;
    private volatile Object logType_;
    private volatile Object resolverLink_;

    /**
     * Only the base class takes state from the builder here; every field starts at its default and
     * buildPartial0 then overwrites just the fields whose bits are set.
     */
    private TheiaResolverLauncherAnr(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.logType_ = "";
        this.resolverLink_ = "";
        this.logId_ = 0;
    }

    /**
     * Used for DEFAULT_INSTANCE and newInstance; all fields stay at zero or "" and bitField0_
     * stays 0, so every has-method returns false.
     */
    private TheiaResolverLauncherAnr() {
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.logType_ = "";
        this.resolverLink_ = "";
        this.logId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.logType_ = "";
        this.resolverLink_ = "";
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverLauncherAnr_descriptor;
    }

    public static com.google.protobuf.Parser<TheiaResolverLauncherAnr> parser() {
        return PARSER;
    }

    /**
     * Binds the reflective field accessors to this class and its Builder on first use; later calls
     * reuse the already initialized table.
     */
    public FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverLauncherAnr_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverLauncherAnr.class, Builder.class);
    }

    /**
     * Because toBuilder short-circuits for DEFAULT_INSTANCE, this returns a fresh empty Builder
     * without merging anything.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty builder and merges the given message into it, so only the fields
     * present in that message end up with set presence bits.
     */
    public static Builder newBuilder(TheiaResolverLauncherAnr theiaResolverLauncherAnr) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) theiaResolverLauncherAnr);
    }

    public Parser<TheiaResolverLauncherAnr> getParserForType() {
        return PARSER;
    }

    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    /**
     * If the field holds bytes, it decodes them as UTF-8 and caches the String only when the bytes
     * are valid UTF-8; invalid bytes are decoded again on every call and the original bytes are
     * kept for serialization.
     */
    public String getDcsEventId() {
        Object dcsEventId = this.dcsEventId_;
        if ((dcsEventId instanceof String)) {
            return (String) dcsEventId;
        }
        ByteString byteString = (ByteString) dcsEventId;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.dcsEventId_ = stringUtf8;
        }
        return stringUtf8;
    }

    /**
     * The reverse of getDcsEventId: a cached String is encoded to UTF-8 once and the ByteString is
     * stored, so repeated calls return the same object.
     */
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.dcsEventId_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Same lazy String caching as getDcsEventId, applied to the log tag.
     */
    public String getDcsLogTag() {
        Object dcsLogTag = this.dcsLogTag_;
        if ((dcsLogTag instanceof String)) {
            return (String) dcsLogTag;
        }
        ByteString byteString = (ByteString) dcsLogTag;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.dcsLogTag_ = stringUtf8;
        }
        return stringUtf8;
    }

    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.dcsLogTag_ = copyFromUtf8;
        return copyFromUtf8;
    }

    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    public int getLogId() {
        return this.logId_;
    }

    /**
     * Same lazy String caching as getDcsEventId, applied to the log type.
     */
    public String getLogType() {
        Object ref = this.logType_;
        if ((ref instanceof String)) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.logType_ = stringUtf8;
        }
        return stringUtf8;
    }

    public ByteString getLogTypeBytes() {
        Object ref = this.logType_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.logType_ = copyFromUtf8;
        return copyFromUtf8;
    }

    public TheiaResolverLauncherAnr getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same lazy String caching as getDcsEventId, applied to the resolver link.
     */
    public String getResolverLink() {
        Object ref = this.resolverLink_;
        if ((ref instanceof String)) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.resolverLink_ = stringUtf8;
        }
        return stringUtf8;
    }

    public ByteString getResolverLinkBytes() {
        Object ref = this.resolverLink_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
        this.resolverLink_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Needed to tell an unset field from one set to 0, since getDcsAppId returns 0 in both cases.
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

    /**
     * Bit 64 is the seventh bit; for a message built after only setLogId(5), bitField0_ is 64, so
     * this is true and all other has-methods are false.
     */
    public boolean hasLogId() {
        return (this.bitField0_ & 64) != 0;
    }

    public boolean hasLogType() {
        return (this.bitField0_ & 16) != 0;
    }

    public boolean hasResolverLink() {
        return (this.bitField0_ & 32) != 0;
    }

    /**
     * Called by the protobuf runtime to create an empty instance; the parameter only selects this
     * overload.
     */
    public Object newInstance(UnusedPrivateParameter unused) {
        return new TheiaResolverLauncherAnr();
    }

    /**
     * Copying the default instance would only reproduce defaults, so an empty Builder is returned
     * directly; any other message is merged field by field into a new Builder.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom((Message) this);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The parent passed in is the one the Builder notifies through onChanged when its contents
     * change.
     */
    public Builder newBuilderForType(BuilderParent builderParent) {
        return new Builder(builderParent);
    }

    /**
     * Delegates to PARSER, which throws InvalidProtocolBufferException for malformed input and
     * attaches the partially built message.
     */
    public static TheiaResolverLauncherAnr parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static TheiaResolverLauncherAnr parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static TheiaResolverLauncherAnr parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static TheiaResolverLauncherAnr parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    /**
     * parseWithIOException lets stream read failures surface as IOException, while malformed data
     * is still reported as InvalidProtocolBufferException.
     */
    public static TheiaResolverLauncherAnr parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static TheiaResolverLauncherAnr parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static TheiaResolverLauncherAnr parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static TheiaResolverLauncherAnr parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Reads a varint length prefix, then exactly that many bytes; returns null if the stream is
     * already at its end before the prefix.
     */
    public static TheiaResolverLauncherAnr parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static TheiaResolverLauncherAnr parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Parses the whole array as one message; data holding several messages back to back needs
     * parseDelimitedFrom instead.
     */
    public static TheiaResolverLauncherAnr parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverLauncherAnr parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    static {
        // Must be created before PARSER is used, because parsePartialFrom starts from
        // newBuilder(), which calls DEFAULT_INSTANCE.toBuilder().
        DEFAULT_INSTANCE = new TheiaResolverLauncherAnr();
        PARSER = new com.google.protobuf.AbstractParser<TheiaResolverLauncherAnr>() {
            // Parses into a fresh Builder and returns buildPartial, so no initialization check
            // runs here; each failure path still builds the partial message so callers can inspect
            // the fields read before the error.
            public TheiaResolverLauncherAnr parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                Builder newBuilder = TheiaResolverLauncherAnr.newBuilder();
                try {
                    newBuilder.mergeFrom(codedInputStream, extensionRegistryLite);
                    return newBuilder.buildPartial();
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(newBuilder.buildPartial());
                } catch (UninitializedMessageException e) {
                    // Converts to the parser's checked exception type so that every parse failure
                    // reaches callers as InvalidProtocolBufferException.
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(newBuilder.buildPartial());
                } catch (IOException e) {
                    // Any other stream failure is wrapped so the parse method can keep its
                    // declared InvalidProtocolBufferException.
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(newBuilder.buildPartial());
                }
            }
        };
    }

    /**
     * Mutable counterpart of the message; its fields mirror the message's fields but are not
     * volatile, and each setter returns this for chaining.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaResolverLauncherAnrOrBuilder {
        /**
         * Uses the same bit layout as the message mask (1 = app id, 2 = log tag, 4 = event id, 8 =
         * timestamp, 16 = log type, 32 = resolver link, 64 = log id).
         */
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private int logId_;
        private Object logType_;
        private Object resolverLink_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverLauncherAnr_descriptor;
        }

        /**
         * Numeric fields already default to zero, but text fields must start as "" because a null
         * field would fall through to the ByteString cast in the getters and fail on toStringUtf8.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        /**
         * Same defaults as the no-argument constructor, with the parent registered for change
         * notification.
         */
        private Builder(BuilderParent builderParent) {
            super(builderParent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        public FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverLauncherAnr_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverLauncherAnr.class, Builder.class);
        }

        /**
         * Resets values and the whole presence mask, so a following buildPartial skips
         * buildPartial0 and yields a message equal to the defaults.
         */
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0L;
            this.logType_ = "";
            this.resolverLink_ = "";
            this.logId_ = 0;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverLauncherAnr_descriptor;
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
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = copyFromUtf8;
            return copyFromUtf8;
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
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public int getLogId() {
            return this.logId_;
        }

        public String getLogType() {
            Object ref = this.logType_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.logType_ = stringUtf8;
            }
            return stringUtf8;
        }

        public ByteString getLogTypeBytes() {
            Object ref = this.logType_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.logType_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public String getResolverLink() {
            Object ref = this.resolverLink_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.resolverLink_ = stringUtf8;
            }
            return stringUtf8;
        }

        public ByteString getResolverLinkBytes() {
            Object ref = this.resolverLink_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.resolverLink_ = copyFromUtf8;
            return copyFromUtf8;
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

        public boolean hasLogId() {
            return (this.bitField0_ & 64) != 0;
        }

        public boolean hasLogType() {
            return (this.bitField0_ & 16) != 0;
        }

        public boolean hasResolverLink() {
            return (this.bitField0_ & 32) != 0;
        }

        public TheiaResolverLauncherAnr getDefaultInstanceForType() {
            return TheiaResolverLauncherAnr.getDefaultInstance();
        }

        /**
         * Builds the message and throws the library's uninitialized-message exception if
         * isInitialized reports false; the parser uses buildPartial instead, so parsing never
         * performs this check.
         */
        public TheiaResolverLauncherAnr build() {
            TheiaResolverLauncherAnr buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw newUninitializedMessageException((Message) buildPartial);
        }

        /**
         * A new message is created on every call, so later changes to this Builder never affect
         * messages already returned.
         */
        public TheiaResolverLauncherAnr buildPartial() {
            TheiaResolverLauncherAnr theiaResolverLauncherAnr = new TheiaResolverLauncherAnr(this);
            // With no bits set every field is already at its default, so the copy step can be
            // skipped.
            if (this.bitField0_ != 0) {
                buildPartial0(theiaResolverLauncherAnr);
            }
            onBuilt();
            return theiaResolverLauncherAnr;
        }

        /**
         * Any int, including 0 or negative values, is accepted and marks the field present.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        /**
         * A null value throws NullPointerException and leaves the field and its bit unchanged.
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

        /**
         * The bytes are stored without a UTF-8 check; invalid bytes are still serialized
         * unchanged, but getDcsEventId then returns decoded text without caching it.
         */
        public Builder setDcsEventIdBytes(ByteString byteString) {
            if (byteString != null) {
                this.dcsEventId_ = byteString;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setDcsLogTag(String value) {
            if (value != null) {
                this.dcsLogTag_ = value;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setDcsLogTagBytes(ByteString byteString) {
            if (byteString != null) {
                this.dcsLogTag_ = byteString;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Takes any long with no range check; the value is copied to the message as is.
         */
        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder setLogId(int value) {
            this.logId_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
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

        public Builder setLogTypeBytes(ByteString byteString) {
            if (byteString != null) {
                this.logType_ = byteString;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw new NullPointerException();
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

        public Builder setResolverLinkBytes(ByteString byteString) {
            if (byteString != null) {
                this.resolverLink_ = byteString;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * -2 is the mask with only bit 1 cleared; for example, a mask of 3 becomes 2, so only the
         * log tag stays present.
         */
        public Builder clearDcsAppId() {
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's value, which is "", and -5 clears only bit 4.
         */
        public Builder clearDcsEventId() {
            this.dcsEventId_ = TheiaResolverLauncherAnr.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            this.dcsLogTag_ = TheiaResolverLauncherAnr.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        public Builder clearLogId() {
            // -65 clears only bit 64; for example, a mask of 65 becomes 1, so the app id stays
            // present and the log id does not.
            this.bitField0_ &= -65;
            this.logId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearLogType() {
            this.logType_ = TheiaResolverLauncherAnr.getDefaultInstance().getLogType();
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        public Builder clearResolverLink() {
            this.resolverLink_ = TheiaResolverLauncherAnr.getDefaultInstance().getResolverLink();
            this.bitField0_ &= -33;
            onChanged();
            return this;
        }

        /**
         * Overridden only so the return type is Builder and calls can keep chaining; the work is
         * done by the base class.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.setUnknownFields(unknownFieldSet);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }

        /**
         * Copies only fields whose bit is set in the Builder's mask and collects those bits in
         * toBitField0; for example, a Builder mask of 10 (log tag and timestamp) copies those two
         * fields and gives the message mask 10.
         */
        private void buildPartial0(TheiaResolverLauncherAnr theiaResolverLauncherAnr) {
            int fromBitField0 = this.bitField0_;
            int toBitField0 = 0;
            if ((fromBitField0 & 1) != 0) {
                theiaResolverLauncherAnr.dcsAppId_ = this.dcsAppId_;
                // toBitField0 is still 0 at this point, so this simply sets bit 1.
                toBitField0 = 0 | 1;
            }
            if ((fromBitField0 & 2) != 0) {
                theiaResolverLauncherAnr.dcsLogTag_ = this.dcsLogTag_;
                toBitField0 |= 2;
            }
            if ((fromBitField0 & 4) != 0) {
                theiaResolverLauncherAnr.dcsEventId_ = this.dcsEventId_;
                toBitField0 |= 4;
            }
            if ((fromBitField0 & 8) != 0) {
                theiaResolverLauncherAnr.faultTimestampMs_ = this.faultTimestampMs_;
                toBitField0 |= 8;
            }
            if ((fromBitField0 & 16) != 0) {
                theiaResolverLauncherAnr.logType_ = this.logType_;
                toBitField0 |= 16;
            }
            if ((fromBitField0 & 32) != 0) {
                theiaResolverLauncherAnr.resolverLink_ = this.resolverLink_;
                toBitField0 |= 32;
            }
            if ((fromBitField0 & 64) != 0) {
                theiaResolverLauncherAnr.logId_ = this.logId_;
                toBitField0 |= 64;
            }
            // ORed into the message's mask, which the constructor left at 0, so the result equals
            // the Builder's mask at build time.
            theiaResolverLauncherAnr.bitField0_ |= toBitField0;
        }
    }

    /**
     * Returns the same shared instance on every call; the static initializer has already created
     * it.
     */
    public static TheiaResolverLauncherAnr getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
