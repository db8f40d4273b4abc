/*
 * Holds one record with seven optional fields: an int app id, three text fields (log tag, event
 * id, log type), a long timestamp, and int pid and uid values. Each field has a presence bit in
 * bitField0_, so a has method can tell an unset field from one set to zero or empty. Builder
 * collects values and bits, and buildPartial copies only the set fields into a new message. PARSER
 * reads bytes by merging them into a fresh Builder, and every static parseFrom overload routes
 * through it. The text fields are stored as either String or ByteString and converted lazily, with
 * the result cached back into the field.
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
 * The only writes after construction are the getters caching a converted String or ByteString
 * form. Field values come only through Builder.
 */
public final class SystemServerHalfWatchdog extends GeneratedMessageV3 implements 
        SystemServerHalfWatchdogOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Presence bits are 1 dcsAppId, 2 dcsLogTag, 4 dcsEventId, 8 faultTimestampMs, 16 logType, 32
     * processPid and 64 processUid. A getter returns its default (0 or empty) when its bit is
     * clear, so only the has method separates unset from zero.
     */
    private int bitField0_;

    /**
     * The field number constants run 1 through 7 in the same order as the presence bits 1 through
     * 64.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    private int dcsAppId_ = 0;

    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString of UTF-8 bytes, and never null. It is volatile so a
     * form cached by one thread's getter is visible to other threads. dcsEventId_ and logType_
     * follow the same scheme.
     */
    private volatile Object dcsLogTag_ = "";

    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    private volatile Object dcsEventId_ = "";

    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    private long faultTimestampMs_ = 0L;

    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    private volatile Object logType_ = "";

    public static final int PROCESS_PID_FIELD_NUMBER = 6;
    private int processPid_ = 0;

    public static final int PROCESS_UID_FIELD_NUMBER = 7;
    private int processUid_ = 0;

    /**
     * Used only by Builder.buildPartial. Field values and presence bits are filled in afterwards
     * by buildPartial0.
     */
    private SystemServerHalfWatchdog(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Produces an empty message: all bits clear, numbers 0 and strings empty. DEFAULT_INSTANCE and
     * newInstance both use it.
     */
    private SystemServerHalfWatchdog() {
        dcsLogTag_ = "";
        dcsEventId_ = "";
        logType_ = "";
    }

    /**
     * Returns a new empty message; the parameter only selects this overload and is ignored.
     */
    public Object newInstance(UnusedPrivateParameter unused) {
        return new SystemServerHalfWatchdog();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_SystemServerHalfWatchdog_descriptor;
    }

    /**
     * Binds the shared accessor table to this class and Builder before reflective field access
     * uses it.
     */
    public FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_SystemServerHalfWatchdog_fieldAccessorTable.ensureFieldAccessorsInitialized(SystemServerHalfWatchdog.class, Builder.class);
    }

    /**
     * True only when the Builder that produced this message had bit 1 set, including when the
     * value set was 0.
     */
    public boolean hasDcsAppId() {
        return (bitField0_ & 1) != 0;
    }

    public int getDcsAppId() {
        return dcsAppId_;
    }

    public boolean hasDcsLogTag() {
        return (bitField0_ & 2) != 0;
    }

    /**
     * On the first call with a ByteString it decodes the bytes, and caches the String only if they
     * are valid UTF-8. Invalid bytes decode with replacement characters and are decoded again on
     * every call. Example: bytes 0x61 0x62 give "ab", which replaces the ByteString.
     */
    public String getDcsLogTag() {
        Object object = dcsLogTag_;
        if (object instanceof String) {
            return (String) object;
        } else {
            ByteString bs = (ByteString) object;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                dcsLogTag_ = s;
            }
            return s;
        }
    }

    /**
     * Encodes a stored String and caches the ByteString in its place. Alternating String and bytes
     * getters therefore switch the stored form back and forth.
     */
    public ByteString getDcsLogTagBytes() {
        Object object = dcsLogTag_;
        if (object instanceof String) {
            ByteString bs = ByteString.copyFromUtf8((String) object);
            dcsLogTag_ = bs;
            return bs;
        } else {
            return (ByteString) object;
        }
    }

    public boolean hasDcsEventId() {
        return (bitField0_ & 4) != 0;
    }

    /**
     * Same lazy decode and caching rule as getDcsLogTag.
     */
    public String getDcsEventId() {
        Object object = dcsEventId_;
        if (object instanceof String) {
            return (String) object;
        } else {
            ByteString bs = (ByteString) object;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                dcsEventId_ = s;
            }
            return s;
        }
    }

    /**
     * Same encode-and-cache rule as getDcsLogTagBytes.
     */
    public ByteString getDcsEventIdBytes() {
        Object object = dcsEventId_;
        if (object instanceof String) {
            ByteString bs = ByteString.copyFromUtf8((String) object);
            dcsEventId_ = bs;
            return bs;
        } else {
            return (ByteString) object;
        }
    }

    public boolean hasFaultTimestampMs() {
        return (bitField0_ & 8) != 0;
    }

    /**
     * Returned as stored, with no range check; the value is 0 when bit 8 is clear.
     */
    public long getFaultTimestampMs() {
        return faultTimestampMs_;
    }

    public boolean hasLogType() {
        return (bitField0_ & 16) != 0;
    }

    /**
     * Same lazy decode and caching rule as getDcsLogTag.
     */
    public String getLogType() {
        Object object = logType_;
        if (object instanceof String) {
            return (String) object;
        } else {
            ByteString bs = (ByteString) object;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                logType_ = s;
            }
            return s;
        }
    }

    /**
     * Same encode-and-cache rule as getDcsLogTagBytes.
     */
    public ByteString getLogTypeBytes() {
        Object object = logType_;
        if (object instanceof String) {
            ByteString bs = ByteString.copyFromUtf8((String) object);
            logType_ = bs;
            return bs;
        } else {
            return (ByteString) object;
        }
    }

    public boolean hasProcessPid() {
        return (bitField0_ & 32) != 0;
    }

    public int getProcessPid() {
        return processPid_;
    }

    public boolean hasProcessUid() {
        return (bitField0_ & 64) != 0;
    }

    public int getProcessUid() {
        return processUid_;
    }

    /**
     * The byte-based overloads go straight to PARSER and report malformed input as
     * InvalidProtocolBufferException.
     */
    public static SystemServerHalfWatchdog parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SystemServerHalfWatchdog parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SystemServerHalfWatchdog parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SystemServerHalfWatchdog parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SystemServerHalfWatchdog parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SystemServerHalfWatchdog parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads use parseWithIOException, so a failing read surfaces as IOException
     * rather than being wrapped.
     */
    public static SystemServerHalfWatchdog parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SystemServerHalfWatchdog parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then only that many bytes, so several messages can follow
     * one another on one stream. It returns null if the stream is already at its end.
     */
    public static SystemServerHalfWatchdog parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static SystemServerHalfWatchdog parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SystemServerHalfWatchdog parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SystemServerHalfWatchdog parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the empty default instance, which takes the toBuilder shortcut.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Fills a fresh builder with every present field of prototype.
     */
    public static Builder newBuilder(SystemServerHalfWatchdog prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) prototype);
    }

    /**
     * The default instance has nothing to copy, so the merge is skipped.
     */
    public Builder toBuilder() {
        return (this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this));
    }

    /**
     * The returned builder reports changes to parent through onChanged.
     */
    public Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    public static SystemServerHalfWatchdog getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SystemServerHalfWatchdog> parser() {
        return PARSER;
    }

    public Parser<SystemServerHalfWatchdog> getParserForType() {
        return PARSER;
    }

    public SystemServerHalfWatchdog getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared empty message with every bit clear. The builder's clear methods read their string
     * defaults from it.
     */
    private static final SystemServerHalfWatchdog DEFAULT_INSTANCE = new SystemServerHalfWatchdog();

    /**
     * Returns buildPartial, not build, so parsing never applies the isInitialized check. On any
     * failure the fields read so far are attached as the unfinished message. A plain IOException
     * is wrapped, so callers of parsePartialFrom see only InvalidProtocolBufferException.
     */
    @Deprecated
    public static final Parser<SystemServerHalfWatchdog> PARSER = new AbstractParser<SystemServerHalfWatchdog>() {
        public SystemServerHalfWatchdog parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = SystemServerHalfWatchdog.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                InvalidProtocolBufferException ipe = new InvalidProtocolBufferException(e);
                throw ipe.setUnfinishedMessage(builder.buildPartial());
            }
        }
    };

    /**
     * Mutable counterpart with its own field copies and presence bits. Setters store the value,
     * set the bit and call onChanged. Clear methods drop the bit and restore the default. The same
     * builder can be built several times, and each build yields a new message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements SystemServerHalfWatchdogOrBuilder {
        private int bitField0_;

        private int dcsAppId_;

        private Object dcsLogTag_ = "";

        private Object dcsEventId_ = "";

        private long faultTimestampMs_;

        private Object logType_ = "";

        private int processPid_;

        private int processUid_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_SystemServerHalfWatchdog_descriptor;
        }

        public FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_SystemServerHalfWatchdog_fieldAccessorTable.ensureFieldAccessorsInitialized(SystemServerHalfWatchdog.class, Builder.class);
        }

        private Builder() {
        }

        private Builder(BuilderParent parent) {
            super(parent);
        }

        /**
         * Returns the builder to the state of a new one. The super call also discards unknown
         * fields.
         */
        public Builder clear() {
            super.clear();
            bitField0_ = 0;
            dcsAppId_ = 0;
            dcsLogTag_ = "";
            dcsEventId_ = "";
            faultTimestampMs_ = 0L;
            logType_ = "";
            processPid_ = 0;
            processUid_ = 0;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_SystemServerHalfWatchdog_descriptor;
        }

        public SystemServerHalfWatchdog getDefaultInstanceForType() {
            return SystemServerHalfWatchdog.getDefaultInstance();
        }

        /**
         * Equals buildPartial plus a check of isInitialized, which throws
         * UninitializedMessageException when it fails.
         */
        public SystemServerHalfWatchdog build() {
            SystemServerHalfWatchdog result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * With no bits set, the copy is skipped and the result keeps all defaults. onBuilt runs
         * after every build, whether or not any field was copied.
         */
        public SystemServerHalfWatchdog buildPartial() {
            SystemServerHalfWatchdog result = new SystemServerHalfWatchdog(this);
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        /**
         * Copies only fields whose bit is set and gives the result the same bits. Example:
         * bitField0_ = 9 (1 + 8) copies dcsAppId_ and faultTimestampMs_, and the result gets bits
         * 9. Text fields pass over in whatever form, String or ByteString, the builder holds.
         */
        private void buildPartial0(SystemServerHalfWatchdog result) {
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                result.dcsAppId_ = dcsAppId_;
                to_bitField0_ |= 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                result.dcsLogTag_ = dcsLogTag_;
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                result.dcsEventId_ = dcsEventId_;
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                result.faultTimestampMs_ = faultTimestampMs_;
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                result.logType_ = logType_;
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                result.processPid_ = processPid_;
                to_bitField0_ |= 32;
            }
            if ((from_bitField0_ & 64) != 0) {
                result.processUid_ = processUid_;
                to_bitField0_ |= 64;
            }
            // OR keeps any bits the result already had. A result made by buildPartial starts at 0,
            // so it ends with exactly the copied bits.
            result.bitField0_ |= to_bitField0_;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        public boolean hasDcsAppId() {
            return (bitField0_ & 1) != 0;
        }

        public int getDcsAppId() {
            return dcsAppId_;
        }

        /**
         * Setting 0 still marks the field present, unlike clearDcsAppId.
         */
        public Builder setDcsAppId(int value) {
            dcsAppId_ = value;
            bitField0_ |= 1;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1 in two's complement, so only bit 1 is cleared. The other clear methods use
            // -3, -5, -9, -17, -33 and -65 the same way for bits 2 through 64.
            bitField0_ &= -2;
            dcsAppId_ = 0;
            onChanged();
            return this;
        }

        public boolean hasDcsLogTag() {
            return (bitField0_ & 2) != 0;
        }

        /**
         * Same decode-and-cache rule as the message's getDcsLogTag, with the branches in the
         * opposite order.
         */
        public String getDcsLogTag() {
            Object object = dcsLogTag_;
            if (!(object instanceof String)) {
                ByteString bs = (ByteString) object;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    dcsLogTag_ = s;
                }
                return s;
            }
            return (String) object;
        }

        /**
         * Caches the encoded bytes in the builder, so a later buildPartial hands the ByteString
         * form to the message.
         */
        public ByteString getDcsLogTagBytes() {
            Object object = dcsLogTag_;
            if (object instanceof String) {
                ByteString result = ByteString.copyFromUtf8((String) object);
                dcsLogTag_ = result;
                return result;
            }
            return (ByteString) object;
        }

        public Builder setDcsLogTag(String value) {
            // Rejecting null keeps the invariant that the field is a String or a ByteString, which
            // the getters cast to.
            if (value == null) {
                throw new NullPointerException();
            }
            dcsLogTag_ = value;
            bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            // Restores the default instance's empty String and clears bit 2. Reading the default
            // causes no caching, because its field already holds a String.
            dcsLogTag_ = SystemServerHalfWatchdog.getDefaultInstance().getDcsLogTag();
            bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes without a UTF-8 check. Invalid bytes are only found when a String
         * getter decodes them, and then stay uncached.
         */
        public Builder setDcsLogTagBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            dcsLogTag_ = value;
            bitField0_ |= 2;
            onChanged();
            return this;
        }

        public boolean hasDcsEventId() {
            return (bitField0_ & 4) != 0;
        }

        /**
         * Same decode-and-cache rule as getDcsLogTag.
         */
        public String getDcsEventId() {
            Object object = dcsEventId_;
            if (!(object instanceof String)) {
                ByteString bs = (ByteString) object;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    dcsEventId_ = s;
                }
                return s;
            }
            return (String) object;
        }

        public ByteString getDcsEventIdBytes() {
            Object object = dcsEventId_;
            if (object instanceof String) {
                ByteString result = ByteString.copyFromUtf8((String) object);
                dcsEventId_ = result;
                return result;
            }
            return (ByteString) object;
        }

        /**
         * Same as setDcsLogTag, using bit 4.
         */
        public Builder setDcsEventId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            dcsEventId_ = value;
            bitField0_ |= 4;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            // Same as clearDcsLogTag: empty default, and -5 clears bit 4 only.
            dcsEventId_ = SystemServerHalfWatchdog.getDefaultInstance().getDcsEventId();
            bitField0_ &= -5;
            onChanged();
            return this;
        }

        /**
         * Same as setDcsLogTagBytes: no UTF-8 check, sets bit 4.
         */
        public Builder setDcsEventIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            dcsEventId_ = value;
            bitField0_ |= 4;
            onChanged();
            return this;
        }

        public boolean hasFaultTimestampMs() {
            return (bitField0_ & 8) != 0;
        }

        public long getFaultTimestampMs() {
            return faultTimestampMs_;
        }

        /**
         * Any long, including negative values, is accepted and marked present.
         */
        public Builder setFaultTimestampMs(long value) {
            faultTimestampMs_ = value;
            bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            bitField0_ &= -9;
            faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        public boolean hasLogType() {
            return (bitField0_ & 16) != 0;
        }

        public String getLogType() {
            Object object = logType_;
            if (!(object instanceof String)) {
                ByteString bs = (ByteString) object;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    logType_ = s;
                }
                return s;
            }
            return (String) object;
        }

        public ByteString getLogTypeBytes() {
            Object object = logType_;
            if (object instanceof String) {
                ByteString result = ByteString.copyFromUtf8((String) object);
                logType_ = result;
                return result;
            }
            return (ByteString) object;
        }

        /**
         * Same as setDcsLogTag, using bit 16.
         */
        public Builder setLogType(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logType_ = value;
            bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder clearLogType() {
            // Empty default; -17 clears bit 16 only.
            logType_ = SystemServerHalfWatchdog.getDefaultInstance().getLogType();
            bitField0_ &= -17;
            onChanged();
            return this;
        }

        /**
         * No UTF-8 check, as with setDcsLogTagBytes; sets bit 16.
         */
        public Builder setLogTypeBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logType_ = value;
            bitField0_ |= 16;
            onChanged();
            return this;
        }

        public boolean hasProcessPid() {
            return (bitField0_ & 32) != 0;
        }

        public int getProcessPid() {
            return processPid_;
        }

        /**
         * Any int, including 0 and negatives, is stored and marked present with bit 32.
         */
        public Builder setProcessPid(int value) {
            processPid_ = value;
            bitField0_ |= 32;
            onChanged();
            return this;
        }

        public Builder clearProcessPid() {
            bitField0_ &= -33;
            processPid_ = 0;
            onChanged();
            return this;
        }

        public boolean hasProcessUid() {
            return (bitField0_ & 64) != 0;
        }

        public int getProcessUid() {
            return processUid_;
        }

        /**
         * Any int, including 0 and negatives, is stored and marked present with bit 64.
         */
        public Builder setProcessUid(int value) {
            processUid_ = value;
            bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder clearProcessUid() {
            bitField0_ &= -65;
            processUid_ = 0;
            onChanged();
            return this;
        }
    }
}
