/*
 * Holds one immutable record of seven optional fields: an int dcs app id, four strings (dcs log
 * tag, dcs event id, log type, resolver link), a long fault timestamp and an int log id, described
 * by a descriptor held in AtomsProto. Messages come either from the static parseFrom and
 * parseDelimitedFrom methods, which all route through PARSER, or from a Builder whose setters
 * record values and presence bits that buildPartial copies into a fresh message. Both the message
 * and the Builder track presence in a bitField0_ mask with one bit per field in declaration order,
 * so has* can tell an explicitly set zero or empty string from an unset field. Each string field
 * holds either a String or a UTF-8 ByteString, converts lazily and caches the converted form on
 * first access.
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
 * Callers see no setters on the message, only has and get accessors; any change goes through
 * toBuilder or newBuilder followed by build.
 */
public final class TheiaResolverSystemuiAnr extends GeneratedMessageV3 implements TheiaResolverSystemuiAnrOrBuilder {
    /**
     * Wire field numbers. Presence bits follow declaration order instead: dcsAppId=1, dcsLogTag=2,
     * dcsEventId=4, faultTimestampMs=8, logType=16, resolverLink=32, logId=64.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int LOG_ID_FIELD_NUMBER = 7;
    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
    /**
     * Shared empty instance with no presence bits set; getDefaultInstance, newBuilder and the
     * Builder's string clear methods read their defaults from it.
     */
    private static final TheiaResolverSystemuiAnr DEFAULT_INSTANCE = new TheiaResolverSystemuiAnr();
    /**
     * Marked deprecated; parser() and getParserForType() return this same object.
     */
    @Deprecated
    public static final Parser<TheiaResolverSystemuiAnr> PARSER = new AbstractParser<TheiaResolverSystemuiAnr>() {
        @Override
        public TheiaResolverSystemuiAnr parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Each parse fills a fresh Builder, so if reading stops part way the fields read so
            // far are still there to form a partial message.
            Builder builder = TheiaResolverSystemuiAnr.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // Every failure path ends as an InvalidProtocolBufferException that carries
                // whatever was parsed before the error, through setUnfinishedMessage, so callers
                // can inspect the partial record.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                // An UninitializedMessageException is converted so that callers of the parser only
                // have to catch one exception type.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                // Plain I/O errors from the stream are wrapped the same way, with the partial
                // message attached.
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    private static final long serialVersionUID = 0;
    /**
     * Presence mask for the seven fields. Only buildPartial0 sets bits on a message, so one made
     * by the private no-argument constructor reports every has* as false.
     */
    private int bitField0_;
    private int dcsAppId_ = 0;
    /**
     * String fields are declared Object so each can hold either a decoded String or the raw
     * ByteString; volatile makes the cached replacement that a getter writes visible to other
     * threads reading the same message.
     */
    private volatile Object dcsLogTag_ = "";
    private volatile Object dcsEventId_ = "";
    private long faultTimestampMs_ = 0;
    private volatile Object logType_ = "";
    private volatile Object resolverLink_ = "";
    private int logId_ = 0;

    /**
     * Used by buildPartial. Fields start from the initializers above and are overwritten only for
     * those whose presence bits are set on the Builder.
     */
    private TheiaResolverSystemuiAnr(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Creates the empty form used for DEFAULT_INSTANCE and newInstance; the string fields start as
     * Strings, so the first getter call needs no decoding.
     */
    private TheiaResolverSystemuiAnr() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.logType_ = "";
        this.resolverLink_ = "";
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverSystemuiAnr_descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Reflective field access is bound lazily to this class and its Builder on first use; the
        // Builder's override returns the same table.
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverSystemuiAnr_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverSystemuiAnr.class, Builder.class);
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
        return new TheiaResolverSystemuiAnr();
    }

    @Override
    public boolean hasDcsAppId() {
        // Bit 1 records presence of the dcs app id, so a value of 0 with the bit set still counts
        // as present.
        return (this.bitField0_ & 1) != 0;
    }

    @Override
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    @Override
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override
    public String getDcsLogTag() {
        // A cached String is returned at once; otherwise the ByteString read from the wire is
        // decoded.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String replaces the bytes only when they are valid UTF-8. For invalid input
        // the original bytes are kept, and each call decodes them again, with malformed sequences
        // turned into U+FFFD.
        if (bs.isValidUtf8()) {
            this.dcsLogTag_ = s;
        }
        return s;
    }

    @Override
    public ByteString getDcsLogTagBytes() {
        // Reverse of getDcsLogTag: a String is encoded to UTF-8 once and the ByteString cached in
        // its place, so calls that alternate between the String and bytes getters convert back and
        // forth every time.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override
    public String getDcsEventId() {
        // Same lazy decoding and caching rule as getDcsLogTag, applied to the dcs event id.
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

    @Override
    public boolean hasFaultTimestampMs() {
        // Fault timestamp presence is bit 8, the fourth bit of the mask.
        return (this.bitField0_ & 8) != 0;
    }

    @Override
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    @Override
    public boolean hasLogType() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override
    public String getLogType() {
        // Same lazy decoding as the other string getters; log type presence is bit 16.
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

    @Override
    public ByteString getLogTypeBytes() {
        Object ref = this.logType_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.logType_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasResolverLink() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override
    public String getResolverLink() {
        // Same lazy decoding as the other string getters; resolver link presence is bit 32.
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

    @Override
    public ByteString getResolverLinkBytes() {
        Object ref = this.resolverLink_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.resolverLink_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasLogId() {
        return (this.bitField0_ & 64) != 0;
    }

    @Override
    public int getLogId() {
        return this.logId_;
    }

    /**
     * The ByteBuffer, ByteString and byte-array overloads all delegate to PARSER, so they throw
     * InvalidProtocolBufferException with any partial message attached.
     */
    public static TheiaResolverSystemuiAnr parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverSystemuiAnr parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TheiaResolverSystemuiAnr parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverSystemuiAnr parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TheiaResolverSystemuiAnr parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverSystemuiAnr parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads go through parseWithIOException and declare IOException, so read failures
     * from the stream reach the caller.
     */
    public static TheiaResolverSystemuiAnr parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TheiaResolverSystemuiAnr parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Delimited variants first read a varint length prefix and parse exactly that many bytes, so
     * several records can be read back to back from one stream; they return null when the stream
     * is already at its end.
     */
    public static TheiaResolverSystemuiAnr parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static TheiaResolverSystemuiAnr parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static TheiaResolverSystemuiAnr parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TheiaResolverSystemuiAnr parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a plain new Builder; any other
        // message is merged into a new Builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom((Message) this);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(TheiaResolverSystemuiAnr prototype) {
        // Starts from an empty Builder and merges prototype, so the result carries prototype's
        // values and can be changed without touching prototype.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) prototype);
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // Creates a Builder attached to a parent builder, which onChanged notifies when the nested
        // copy is edited.
        return new Builder(parent);
    }

    /**
     * Mutable counterpart of the message: setters store values and raise presence bits, and build
     * or buildPartial copy them into a new TheiaResolverSystemuiAnr. Because field values are
     * copied, later edits to the Builder leave messages that were already built unchanged.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaResolverSystemuiAnrOrBuilder {
        /**
         * Same bit layout as the message's bitField0_; unlike the message's string fields, none of
         * these fields is volatile.
         */
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsLogTag_;
        private Object dcsEventId_;
        private long faultTimestampMs_;
        private Object logType_;
        private Object resolverLink_;
        private int logId_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverSystemuiAnr_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverSystemuiAnr_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverSystemuiAnr.class, Builder.class);
        }

        /**
         * String fields start as empty Strings so the getters work before any setter runs.
         */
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

        @Override
        public Builder clear() {
            // Resets the inherited state first, then every field and presence bit, leaving the
            // Builder equal to a new one.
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
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverSystemuiAnr_descriptor;
        }

        @Override
        public TheiaResolverSystemuiAnr getDefaultInstanceForType() {
            return TheiaResolverSystemuiAnr.getDefaultInstance();
        }

        @Override
        public TheiaResolverSystemuiAnr build() {
            // Delegates to buildPartial and, if isInitialized reports the result incomplete,
            // throws UninitializedMessageException instead of returning it.
            TheiaResolverSystemuiAnr result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException((Message) result);
        }

        @Override
        public TheiaResolverSystemuiAnr buildPartial() {
            TheiaResolverSystemuiAnr result = new TheiaResolverSystemuiAnr(this);
            // With no presence bits the copy is skipped, since the new message already holds
            // default values; for example, a Builder that has only had clear methods called builds
            // a message with every has* false.
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            // onBuilt tells the runtime that this Builder has produced a message.
            onBuilt();
            return result;
        }

        // Copies the fields set on this builder into the message and marks them as present.
        private void buildPartial0(TheiaResolverSystemuiAnr result) {
            // Each bit is checked on its own, so unset fields keep the message's defaults. For
            // example, with bits 1 and 16 set, only dcsAppId_ and logType_ are copied and the
            // result mask becomes 17.
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                result.dcsAppId_ = this.dcsAppId_;
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                result.dcsLogTag_ = this.dcsLogTag_;
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                result.dcsEventId_ = this.dcsEventId_;
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                result.faultTimestampMs_ = this.faultTimestampMs_;
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                result.logType_ = this.logType_;
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                result.resolverLink_ = this.resolverLink_;
                to_bitField0_ |= 32;
            }
            if ((from_bitField0_ & 64) != 0) {
                result.logId_ = this.logId_;
                to_bitField0_ |= 64;
            }
            // OR-ing keeps any bits the new message already had; one from the Builder constructor
            // starts at 0.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            // Setting any value, 0 included, marks the field present; only clearDcsAppId removes
            // the mark.
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // In two's complement, -2 has every bit set except 1, so this drops only the app id
            // presence bit. The other clear methods use -3, -5, -9, -17, -33 and -65 the same way
            // for bits 2 through 64.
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
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.dcsLogTag_ = s;
                }
                return s;
            }
            return (String) ref;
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

        public Builder setDcsLogTag(String value) {
            // A null value is rejected with NullPointerException before any state changes, so the
            // Builder keeps its previous value and presence bit.
            if (value != null) {
                this.dcsLogTag_ = value;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDcsLogTag() {
            // Takes the value from the default instance and drops presence bit 2, so hasDcsLogTag
            // then reports false while getDcsLogTag still returns a usable value.
            this.dcsLogTag_ = TheiaResolverSystemuiAnr.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes as given, with no UTF-8 check here; invalid sequences only show when
         * getDcsLogTag decodes them, and such bytes are then left uncached.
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
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.dcsEventId_ = s;
                }
                return s;
            }
            return (String) ref;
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
         * Same null rule as setDcsLogTag; the dcs event id uses presence bit 4.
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
            this.dcsEventId_ = TheiaResolverSystemuiAnr.getDefaultInstance().getDcsEventId();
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

        @Override
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        /**
         * Any long is accepted and stored unchecked, negative values included.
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
        public boolean hasLogType() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override
        public String getLogType() {
            Object ref = this.logType_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.logType_ = s;
                }
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getLogTypeBytes() {
            Object ref = this.logType_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.logType_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Same null rule as the other string setters; log type uses presence bit 16.
         */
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
            this.logType_ = TheiaResolverSystemuiAnr.getDefaultInstance().getLogType();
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

        @Override
        public boolean hasResolverLink() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
        public String getResolverLink() {
            Object ref = this.resolverLink_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.resolverLink_ = s;
                }
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getResolverLinkBytes() {
            Object ref = this.resolverLink_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.resolverLink_ = b;
                return b;
            }
            return (ByteString) ref;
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

        /**
         * Restores the default value and drops bit 32, so hasResolverLink becomes false.
         */
        public Builder clearResolverLink() {
            this.resolverLink_ = TheiaResolverSystemuiAnr.getDefaultInstance().getResolverLink();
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

        @Override
        public boolean hasLogId() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override
        public int getLogId() {
            return this.logId_;
        }

        /**
         * Log id presence is bit 64, the highest bit used, so only the low seven bits of
         * bitField0_ carry meaning.
         */
        public Builder setLogId(int value) {
            this.logId_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder clearLogId() {
            this.bitField0_ &= -65;
            this.logId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Returns this Builder's own type so calls chain; the work is done by the superclass.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    @Override
    public Builder newBuilderForType() {
        // Same as the static newBuilder, so the result does not carry this message's values.
        return newBuilder();
    }

    public static TheiaResolverSystemuiAnr getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Gives access to PARSER without touching the deprecated field.
     */
    public static Parser<TheiaResolverSystemuiAnr> parser() {
        return PARSER;
    }

    @Override
    public Parser<TheiaResolverSystemuiAnr> getParserForType() {
        return PARSER;
    }

    @Override
    public TheiaResolverSystemuiAnr getDefaultInstanceForType() {
        // Always returns the shared empty instance, whatever values this message holds.
        return DEFAULT_INSTANCE;
    }
}
