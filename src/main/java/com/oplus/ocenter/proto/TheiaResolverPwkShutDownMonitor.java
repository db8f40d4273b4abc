/*
 * Holds one record of seven optional fields (an app id, a log tag, an event id, a millisecond
 * fault timestamp, a log type, a resolver link and a log id) as a protobuf message, paired with a
 * mutable Builder that assembles it. Setters on Builder store a value and set a presence bit in
 * its bitField0_, and buildPartial copies only the flagged fields into a new message and ORs the
 * same bits into the message's own mask. Parsing runs through PARSER, which fills a fresh Builder
 * from the input and then builds it. Both classes keep the four text fields as either a String or
 * a ByteString and convert between them lazily, caching the converted form back into the field.
 * Descriptor and reflective accessor table come from AtomsProto and are shared by both classes.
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
 * Read-only once built; each hasX tests one bit of bitField0_, while getX returns the stored
 * value, or its default when the bit is clear.
 */
public final class TheiaResolverPwkShutDownMonitor extends GeneratedMessageV3 implements TheiaResolverPwkShutDownMonitorOrBuilder {
    /**
     * Wire field numbers, listed alphabetically; the presence bit for field n is 1 << (n - 1), so
     * DCS_LOG_TAG (2) uses bit 2 and LOG_ID (7) uses bit 64.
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
     * Presence mask: 1 app id, 2 log tag, 4 event id, 8 timestamp, 16 log type, 32 resolver link,
     * 64 log id. A field read back as 0 or "" is told apart from an unset field only by this mask.
     */
    private int bitField0_;
    private int dcsAppId_;
    /**
     * Each text field holds either a String or a ByteString; volatile because the getters swap the
     * stored form after construction.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private int logId_;
    private volatile Object logType_;
    private volatile Object resolverLink_;

    /**
     * Starts every field at its default; buildPartial0 then overwrites only the fields the builder
     * marked present, so an unset field stays 0 or "".
     */
    private TheiaResolverPwkShutDownMonitor(GeneratedMessageV3.Builder<?> builder) {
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
     * Empty message: numbers 0, text fields "", no presence bits. Serves as DEFAULT_INSTANCE and
     * as the result of newInstance.
     */
    private TheiaResolverPwkShutDownMonitor() {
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

    /**
     * Returns a fresh empty message rather than DEFAULT_INSTANCE, so the caller receives an
     * instance of its own.
     */
    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new TheiaResolverPwkShutDownMonitor();
    }

    /**
     * Schema descriptor held in AtomsProto; the same object that Builder.getDescriptor and
     * getDescriptorForType return.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the shared accessor table to this class and Builder on first use; later calls
        // return the table already bound.
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverPwkShutDownMonitor.class, Builder.class);
    }

    @Override
    public boolean hasDcsAppId() {
        // True only when the app id was set on the builder or read from input; getDcsAppId returns
        // 0 whether the field is unset or set to 0.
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
        // A ByteString is decoded to UTF-8 on first read, and the String is cached only when the
        // bytes are valid UTF-8; invalid bytes are decoded again on every call and yield
        // replacement characters instead of the original bytes.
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

    @Override
    public ByteString getDcsLogTagBytes() {
        // Encodes a stored String to UTF-8 once and keeps the ByteString in its place, so a later
        // getDcsLogTag decodes it again and caches the String back.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override
    public String getDcsEventId() {
        // Same lazy String/ByteString swap as the log tag, applied to the event id under presence
        // bit 4.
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

    @Override
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasFaultTimestampMs() {
        // Bit 8 marks the fault timestamp; a timestamp explicitly set to 0 still counts as
        // present.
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
        // Same decode-and-cache rule as the other text fields; an invalid UTF-8 log type is never
        // cached as a String.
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

    @Override
    public ByteString getLogTypeBytes() {
        Object ref = this.logType_;
        if (ref instanceof String) {
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.logType_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasResolverLink() {
        // Bit 32 marks the resolver link; an empty link that was set still reports true.
        return (this.bitField0_ & 32) != 0;
    }

    @Override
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

    @Override
    public ByteString getResolverLinkBytes() {
        Object ref = this.resolverLink_;
        if (ref instanceof String) {
            ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.resolverLink_ = byteStringCopyFromUtf8;
            return byteStringCopyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasLogId() {
        // Bit 64, the highest presence bit in use, marks the log id.
        return (this.bitField0_ & 64) != 0;
    }

    @Override
    public int getLogId() {
        return this.logId_;
    }

    /**
     * The ByteBuffer, ByteString and byte-array overloads throw InvalidProtocolBufferException on
     * malformed input; each call goes through PARSER and a new Builder.
     */
    public static TheiaResolverPwkShutDownMonitor parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(InputStream inputStream) throws IOException {
        // Goes through parseWithIOException, which unwraps an IOException that PARSER wrapped, so
        // a stream failure surfaces as the IOException itself.
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static TheiaResolverPwkShutDownMonitor parseDelimitedFrom(InputStream inputStream) throws IOException {
        // Reads a varint length prefix and then only that many bytes, so several messages can
        // follow each other on one stream; returns null when the stream is already at its end.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static TheiaResolverPwkShutDownMonitor parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(CodedInputStream codedInputStream) throws IOException {
        // Reads from the coded stream's current position and leaves the stream after the last
        // field consumed.
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static TheiaResolverPwkShutDownMonitor parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // DEFAULT_INSTANCE makes toBuilder skip the merge, so this is simply a new, empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(TheiaResolverPwkShutDownMonitor theiaResolverPwkShutDownMonitor) {
        // Starts from an empty builder and merges the given message into it.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) theiaResolverPwkShutDownMonitor);
    }

    @Override
    public Builder toBuilder() {
        // DEFAULT_INSTANCE has nothing set, so the merge is skipped for it; any other message is
        // copied into a new Builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom((Message) this);
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // Builder tied to a parent, which onChanged reports to after each setter or clear call.
        return new Builder(builderParent);
    }

    /**
     * Mutable counterpart with the same fields and mask layout: each setX stores a value, sets the
     * field's bit and calls onChanged, and each clearX resets the default and drops the bit.
     * Unlike the message, its text fields are not volatile.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaResolverPwkShutDownMonitorOrBuilder {
        /**
         * Only these bits decide what buildPartial copies into the message.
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
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverPwkShutDownMonitor.class, Builder.class);
        }

        /**
         * Numeric fields start at Java's default 0; the text fields need an explicit "" so the
         * getters never meet null.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            // Same defaults as the no-argument constructor, plus the parent that onChanged
            // notifies.
            super(builderParent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        @Override
        public Builder clear() {
            // super.clear resets the unknown fields first; then every field and all presence bits
            // go back to empty, so a reused builder builds an empty message.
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

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverPwkShutDownMonitor_descriptor;
        }

        @Override
        public TheiaResolverPwkShutDownMonitor getDefaultInstanceForType() {
            return TheiaResolverPwkShutDownMonitor.getDefaultInstance();
        }

        @Override
        public TheiaResolverPwkShutDownMonitor build() {
            // Builds first and checks afterwards, throwing UninitializedMessageException if
            // isInitialized fails; buildPartial skips this check.
            TheiaResolverPwkShutDownMonitor theiaResolverPwkShutDownMonitorBuildPartial = buildPartial();
            if (theiaResolverPwkShutDownMonitorBuildPartial.isInitialized()) {
                return theiaResolverPwkShutDownMonitorBuildPartial;
            }
            throw newUninitializedMessageException((Message) theiaResolverPwkShutDownMonitorBuildPartial);
        }

        @Override
        public TheiaResolverPwkShutDownMonitor buildPartial() {
            TheiaResolverPwkShutDownMonitor theiaResolverPwkShutDownMonitor = new TheiaResolverPwkShutDownMonitor(this);
            // Copying runs only when at least one bit is set, so an empty builder yields an
            // all-default message with mask 0.
            if (this.bitField0_ != 0) {
                buildPartial0(theiaResolverPwkShutDownMonitor);
            }
            onBuilt();
            return theiaResolverPwkShutDownMonitor;
        }

        // Copies only the fields whose presence bits are set and marks them as present on the message.
        private void buildPartial0(TheiaResolverPwkShutDownMonitor theiaResolverPwkShutDownMonitor) {
            // Example: with app id and log id set, fromBits is 1 | 64 = 65, only those two fields
            // are copied, and the message mask becomes 65.
            int fromBits = this.bitField0_;
            int toBits = 0;
            if ((fromBits & 1) != 0) {
                theiaResolverPwkShutDownMonitor.dcsAppId_ = this.dcsAppId_;
                // Plain assignment works here because toBits is still 0 when this first check
                // runs.
                toBits = 1;
            }
            if ((fromBits & 2) != 0) {
                // The String or ByteString is shared by reference; both types are immutable, and
                // later builder changes replace the builder's reference without touching the
                // message.
                theiaResolverPwkShutDownMonitor.dcsLogTag_ = this.dcsLogTag_;
                toBits |= 2;
            }
            if ((fromBits & 4) != 0) {
                theiaResolverPwkShutDownMonitor.dcsEventId_ = this.dcsEventId_;
                toBits |= 4;
            }
            if ((fromBits & 8) != 0) {
                theiaResolverPwkShutDownMonitor.faultTimestampMs_ = this.faultTimestampMs_;
                toBits |= 8;
            }
            if ((fromBits & 16) != 0) {
                theiaResolverPwkShutDownMonitor.logType_ = this.logType_;
                toBits |= 16;
            }
            if ((fromBits & 32) != 0) {
                theiaResolverPwkShutDownMonitor.resolverLink_ = this.resolverLink_;
                toBits |= 32;
            }
            if ((fromBits & 64) != 0) {
                theiaResolverPwkShutDownMonitor.logId_ = this.logId_;
                toBits |= 64;
            }
            // OR keeps any bits the message already holds, which the constructor left at 0.
            theiaResolverPwkShutDownMonitor.bitField0_ |= toBits;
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
            // Any int, including 0 and negative values, is stored and marked present.
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1, so only the app id bit is cleared.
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
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.dcsLogTag_ = stringUtf8;
            }
            return stringUtf8;
        }

        @Override
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.dcsLogTag_ = byteStringCopyFromUtf8;
                return byteStringCopyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setDcsLogTag(String value) {
            // A null value throws NullPointerException before any state changes; an empty string
            // is stored and counts as present.
            Objects.requireNonNull(value);
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder setDcsLogTagBytes(ByteString byteString) {
            Objects.requireNonNull(byteString);
            // Stored without a UTF-8 check; invalid bytes show up only when getDcsLogTag decodes
            // them.
            this.dcsLogTag_ = byteString;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            // Takes the default from DEFAULT_INSTANCE, which is ""; -3 is ~2 and drops only the
            // log tag bit.
            this.dcsLogTag_ = TheiaResolverPwkShutDownMonitor.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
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
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.dcsEventId_ = stringUtf8;
            }
            return stringUtf8;
        }

        @Override
        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.dcsEventId_ = byteStringCopyFromUtf8;
                return byteStringCopyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setDcsEventId(String value) {
            // Null is rejected before the field or the mask changes.
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        public Builder setDcsEventIdBytes(ByteString byteString) {
            Objects.requireNonNull(byteString);
            this.dcsEventId_ = byteString;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            this.dcsEventId_ = TheiaResolverPwkShutDownMonitor.getDefaultInstance().getDcsEventId();
            // -5 is ~4, so only the event id bit is removed.
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        @Override
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public Builder setFaultTimestampMs(long value) {
            // Stored as given, with no check on sign or range.
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 is ~8, clearing only the timestamp bit.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0L;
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

        @Override
        public ByteString getLogTypeBytes() {
            Object ref = this.logType_;
            if (ref instanceof String) {
                ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.logType_ = byteStringCopyFromUtf8;
                return byteStringCopyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setLogType(String value) {
            // Null is rejected; an empty string is stored and marked present under bit 16.
            Objects.requireNonNull(value);
            this.logType_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder setLogTypeBytes(ByteString byteString) {
            Objects.requireNonNull(byteString);
            this.logType_ = byteString;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder clearLogType() {
            this.logType_ = TheiaResolverPwkShutDownMonitor.getDefaultInstance().getLogType();
            // -17 is ~16, clearing only the log type bit.
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        @Override
        public boolean hasResolverLink() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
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

        @Override
        public ByteString getResolverLinkBytes() {
            Object ref = this.resolverLink_;
            if (ref instanceof String) {
                ByteString byteStringCopyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.resolverLink_ = byteStringCopyFromUtf8;
                return byteStringCopyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setResolverLink(String value) {
            Objects.requireNonNull(value);
            this.resolverLink_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        public Builder setResolverLinkBytes(ByteString byteString) {
            // Bytes are kept as given; decoding waits until getResolverLink is called.
            Objects.requireNonNull(byteString);
            this.resolverLink_ = byteString;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        public Builder clearResolverLink() {
            this.resolverLink_ = TheiaResolverPwkShutDownMonitor.getDefaultInstance().getResolverLink();
            // -33 is ~32, clearing only the resolver link bit.
            this.bitField0_ &= -33;
            onChanged();
            return this;
        }

        @Override
        public boolean hasLogId() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override
        public int getLogId() {
            return this.logId_;
        }

        public Builder setLogId(int value) {
            // Marks bit 64; a log id explicitly set to 0 still makes hasLogId return true.
            this.logId_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder clearLogId() {
            // -65 is ~64, the last presence bit in use.
            this.bitField0_ &= -65;
            this.logId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Overridden so that chained calls keep the Builder type.
            return super.setUnknownFields(unknownFieldSet);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Merges into the unknown fields kept from parsing instead of replacing them.
            return super.mergeUnknownFields(unknownFieldSet);
        }
    }

    @Override
    public TheiaResolverPwkShutDownMonitor getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Initialised before PARSER; newBuilder, toBuilder and the string clear methods all read it,
     * and it holds every field at its default with no bits set.
     */
    private static final TheiaResolverPwkShutDownMonitor DEFAULT_INSTANCE = new TheiaResolverPwkShutDownMonitor();

    public static TheiaResolverPwkShutDownMonitor getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Deprecated
    public static final Parser<TheiaResolverPwkShutDownMonitor> PARSER = new AbstractParser<TheiaResolverPwkShutDownMonitor>() {
        @Override
        public TheiaResolverPwkShutDownMonitor parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            Builder builderNewBuilder = TheiaResolverPwkShutDownMonitor.newBuilder();
            try {
                // buildPartial skips the isInitialized check, so a message built from incomplete
                // input can still be returned.
                builderNewBuilder.mergeFrom(codedInputStream, extensionRegistryLite);
                return builderNewBuilder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // Each failure path builds whatever was read so far and attaches it to the
                // exception, where getUnfinishedMessage can retrieve it.
                throw e.setUnfinishedMessage(builderNewBuilder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converted so that callers of the parser see a single exception type.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builderNewBuilder.buildPartial());
            } catch (IOException e) {
                // Plain IOExceptions are wrapped here; the stream overloads of parseFrom unwrap
                // them again through parseWithIOException.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builderNewBuilder.buildPartial());
            }
        }
    };

    public static Parser<TheiaResolverPwkShutDownMonitor> parser() {
        // Same instance as PARSER and getParserForType.
        return PARSER;
    }

    @Override
    public Parser<TheiaResolverPwkShutDownMonitor> getParserForType() {
        return PARSER;
    }
}
