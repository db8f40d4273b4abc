/*
 * Holds one immutable protobuf message with seven optional fields: an app id, a log tag, an event
 * id, a fault timestamp in milliseconds, a log type, a process pid and a process uid. The nested
 * Builder collects values along with presence bits. Its buildPartial copies only the fields whose
 * bits are set into a fresh message through the static assign methods. PARSER decodes wire data by
 * merging it into a new Builder and building a partial message, and every parseFrom overload
 * routes through it. The three text fields are stored as either a String or a ByteString and are
 * converted lazily in whichever direction a getter asks for.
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
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class TheiaEventFrameworkBlock extends GeneratedMessageV3 implements TheiaEventFrameworkBlockOrBuilder {
    /**
     * Field numbers on the wire. Presence bits follow them, with field n using bit 1 << (n - 1);
     * for example, process uid (7) uses 64 and log tag (2) uses 2.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    public static final int PROCESS_PID_FIELD_NUMBER = 6;
    public static final int PROCESS_UID_FIELD_NUMBER = 7;
    private static final long serialVersionUID = 0;
    /**
     * Presence bits: 1 app id, 2 log tag, 4 event id, 8 timestamp, 16 log type, 32 pid, 64 uid.
     * They are written only through assignBitField0 while a Builder builds this message, so has*
     * reports true only for fields the builder had set.
     */
    private int bitField0_;
    /**
     * Each text field holds a String or a ByteString. The field is volatile so that a conversion
     * cached by one getter is visible to other threads reading the same message.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private volatile Object logType_;
    private int processPid_;
    private int processUid_;
    private int dcsAppId_ = 0;
    /**
     * Shared empty message with all presence bits zero, returned by getDefaultInstance and used as
     * the starting point for newBuilder.
     */
    private static final TheiaEventFrameworkBlock DEFAULT_INSTANCE = new TheiaEventFrameworkBlock();
    @Deprecated
    public static final Parser<TheiaEventFrameworkBlock> PARSER = new AbstractParser<TheiaEventFrameworkBlock>() {
        @Override
        public TheiaEventFrameworkBlock parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = TheiaEventFrameworkBlock.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e2) {
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };

    /**
     * Delegates to the private constructor, which leaves every field at its default until
     * buildPartial0 copies values in.
     */
    public TheiaEventFrameworkBlock(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    /**
     * Sets field defaults only. bitField0_ stays 0 here, so nothing counts as present until
     * buildPartial0 runs.
     */
    private TheiaEventFrameworkBlock(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.logType_ = "";
        this.processPid_ = 0;
        this.processUid_ = 0;
    }

    /**
     * Builds the empty default instance with empty strings and zero numbers.
     */
    private TheiaEventFrameworkBlock() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.logType_ = "";
        this.processPid_ = 0;
        this.processUid_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.logType_ = "";
    }

    /**
     * Read by Builder.buildPartial0 so it can OR new presence bits onto whatever the result
     * already holds.
     */
    public static int bitField0Of(TheiaEventFrameworkBlock block) {
        return block.bitField0_;
    }

    /**
     * Replaces the presence bits wholesale, so the caller must pass the complete mask.
     */
    public static void assignBitField0(TheiaEventFrameworkBlock block, int bitField0) {
        block.bitField0_ = bitField0;
    }

    /**
     * Static writers used by Builder.buildPartial0 to copy one field into a message under
     * construction. They leave the presence bits alone; those are written separately at the end.
     */
    public static void assignDcsAppId(TheiaEventFrameworkBlock block, int dcsAppId) {
        block.dcsAppId_ = dcsAppId;
    }

    public static void assignDcsEventId(TheiaEventFrameworkBlock block, Object dcsEventId) {
        block.dcsEventId_ = dcsEventId;
    }

    public static void assignDcsLogTag(TheiaEventFrameworkBlock block, Object dcsLogTag) {
        block.dcsLogTag_ = dcsLogTag;
    }

    public static void assignFaultTimestampMs(TheiaEventFrameworkBlock block, long faultTimestampMs) {
        block.faultTimestampMs_ = faultTimestampMs;
    }

    public static void assignLogType(TheiaEventFrameworkBlock block, Object logType) {
        block.logType_ = logType;
    }

    public static void assignProcessPid(TheiaEventFrameworkBlock block, int processPid) {
        block.processPid_ = processPid;
    }

    public static void assignProcessUid(TheiaEventFrameworkBlock block, int processUid) {
        block.processUid_ = processUid;
    }

    /**
     * Hook for the protobuf runtime that returns a new empty message rather than a copy of this
     * one.
     */
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new TheiaEventFrameworkBlock();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaEventFrameworkBlock_descriptor;
    }

    /**
     * Binds the descriptor's field accessors to this class and its Builder on first use; later
     * calls reuse the initialized table.
     */
    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_TheiaEventFrameworkBlock_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaEventFrameworkBlock.class, Builder.class);
    }

    @Override
    public boolean hasDcsAppId() {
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

    @Override
    public boolean hasFaultTimestampMs() {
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
    public boolean hasProcessPid() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override
    public int getProcessPid() {
        return this.processPid_;
    }

    @Override
    public boolean hasProcessUid() {
        return (this.bitField0_ & 64) != 0;
    }

    @Override
    public int getProcessUid() {
        return this.processUid_;
    }

    /**
     * The byte-array, ByteBuffer and ByteString overloads all delegate to PARSER and throw
     * InvalidProtocolBufferException on malformed input.
     */
    public static TheiaEventFrameworkBlock parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaEventFrameworkBlock parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TheiaEventFrameworkBlock parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaEventFrameworkBlock parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TheiaEventFrameworkBlock parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TheiaEventFrameworkBlock parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads go through parseWithIOException, which surfaces read failures as
     * IOException instead of the protobuf-specific type.
     */
    public static TheiaEventFrameworkBlock parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TheiaEventFrameworkBlock parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses only that many bytes, so several messages can
     * be read one after another from one stream.
     */
    public static TheiaEventFrameworkBlock parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static TheiaEventFrameworkBlock parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static TheiaEventFrameworkBlock parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TheiaEventFrameworkBlock parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the default instance, which toBuilder turns into an empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's fields into a fresh Builder through mergeFrom.
     */
    public static Builder newBuilder(TheiaEventFrameworkBlock prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    public static TheiaEventFrameworkBlock getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<TheiaEventFrameworkBlock> parser() {
        return PARSER;
    }

    /**
     * Mutable counterpart of the message. Setters mark presence bits and call onChanged, and
     * buildPartial transfers the fields that were set.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaEventFrameworkBlockOrBuilder {
        /**
         * Uses the same bit layout as the message's bitField0_.
         */
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private Object logType_;
        private int processPid_;
        private int processUid_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_TheiaEventFrameworkBlock_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaEventFrameworkBlock_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaEventFrameworkBlock.class, Builder.class);
        }

        public Builder(int i) {
            this();
        }

        public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
            this(parent);
        }

        /**
         * Text fields start as empty strings; numeric fields and presence bits start at Java's
         * zero defaults.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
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
         * Sets bit 1 even when the value is 0, so hasDcsAppId becomes true and a built message
         * carries an explicit zero.
         */
        public Builder setDcsAppId(int value) {
            this.bitField0_ |= 1;
            this.dcsAppId_ = value;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1 in two's complement, so this clears only bit 1. The other clear methods use
            // -3, -5, -9, -17, -33 and -65 the same way for bits 2 through 64.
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

        /**
         * Throws NullPointerException before changing any state, so a failed call leaves the
         * builder as it was.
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
            // Resets the tag to the default instance's value, the empty string, and drops the
            // presence bit.
            this.dcsLogTag_ = TheiaEventFrameworkBlock.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes without checking them. They are checked only when getDcsLogTag decodes
         * them, and invalid UTF-8 then stays a ByteString.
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
            // Resets the event id to the default instance's empty string and clears bit 4.
            this.dcsEventId_ = TheiaEventFrameworkBlock.getDefaultInstance().getDcsEventId();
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
         * Accepts any long, including negative values, and marks it present with bit 8.
         */
        public Builder setFaultTimestampMs(long value) {
            this.bitField0_ |= 8;
            this.faultTimestampMs_ = value;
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
            this.logType_ = TheiaEventFrameworkBlock.getDefaultInstance().getLogType();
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
        public boolean hasProcessPid() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
        public int getProcessPid() {
            return this.processPid_;
        }

        public Builder setProcessPid(int value) {
            this.bitField0_ |= 32;
            this.processPid_ = value;
            onChanged();
            return this;
        }

        public Builder clearProcessPid() {
            this.bitField0_ &= -33;
            this.processPid_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasProcessUid() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override
        public int getProcessUid() {
            return this.processUid_;
        }

        public Builder setProcessUid(int value) {
            this.bitField0_ |= 64;
            this.processUid_ = value;
            onChanged();
            return this;
        }

        public Builder clearProcessUid() {
            this.bitField0_ &= -65;
            this.processUid_ = 0;
            onChanged();
            return this;
        }

        @Override
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.logType_ = "";
            this.processPid_ = 0;
            this.processUid_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_TheiaEventFrameworkBlock_descriptor;
        }

        @Override
        public TheiaEventFrameworkBlock getDefaultInstanceForType() {
            return TheiaEventFrameworkBlock.getDefaultInstance();
        }

        @Override
        public TheiaEventFrameworkBlock build() {
            TheiaEventFrameworkBlock result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        @Override
        public TheiaEventFrameworkBlock buildPartial() {
            // Makes a fresh message on each call, so later setter calls on this builder do not
            // change messages already built.
            TheiaEventFrameworkBlock result = new TheiaEventFrameworkBlock(this);
            // With no bits set, the copy is skipped and the result keeps every default.
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        private void buildPartial0(TheiaEventFrameworkBlock result) {
            // Copies only the fields whose bits are set. For example, builder bits 37 (1 + 4 + 32)
            // copy the app id, event id and pid, and to_bitField0_ ends as 37.
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                TheiaEventFrameworkBlock.assignDcsAppId(result, this.dcsAppId_);
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                TheiaEventFrameworkBlock.assignDcsLogTag(result, this.dcsLogTag_);
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                TheiaEventFrameworkBlock.assignDcsEventId(result, this.dcsEventId_);
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                TheiaEventFrameworkBlock.assignFaultTimestampMs(result, this.faultTimestampMs_);
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                TheiaEventFrameworkBlock.assignLogType(result, this.logType_);
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                TheiaEventFrameworkBlock.assignProcessPid(result, this.processPid_);
                to_bitField0_ |= 32;
            }
            if ((from_bitField0_ & 64) != 0) {
                TheiaEventFrameworkBlock.assignProcessUid(result, this.processUid_);
                to_bitField0_ |= 64;
            }
            // ORs with the result's existing bits, which are 0 right after construction, so in the
            // example above the final mask is 37.
            TheiaEventFrameworkBlock.assignBitField0(result, to_bitField0_ | TheiaEventFrameworkBlock.bitField0Of(result));
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    @Override
    public Parser<TheiaEventFrameworkBlock> getParserForType() {
        return PARSER;
    }

    @Override
    public TheiaEventFrameworkBlock getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
