/*
 * Holds one record of seven optional numeric and text fields as a protocol buffer message, with a
 * nested mutable Builder that collects values and produces it. Each field has one presence bit, 1
 * << (field number − 1), kept in bitField0_ on both the Builder and the message. buildPartial
 * copies only the marked fields into a fresh message through the static assign helpers and ORs the
 * same bits into the message's mask, so the has-methods report presence. Every parseFrom overload
 * goes through PARSER, which merges wire bytes into a new Builder and builds the result. Text
 * fields are stored as either String or ByteString and converted lazily by their getters.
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
 * Presence is read from bitField0_, not from whether a value differs from its default, so an
 * explicitly set 0 or empty string still makes the matching has-method return true.
 */
public final class TheiaResolverTransparentWindow extends GeneratedMessageV3
        implements TheiaResolverTransparentWindowOrBuilder {
    /**
     * These are wire field numbers, and the presence bits follow them rather than the declaration
     * order below; for example DCS_LOG_TAG (2) owns bit 0x2 and DCS_EVENT_ID (3) owns bit 0x4.
     */
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int LOG_ID_FIELD_NUMBER = 7;
    public static final int LOG_TYPE_FIELD_NUMBER = 5;
    public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty message built with the private constructor, so every text field holds a String
     * and the mask is zero; toBuilder treats it specially to skip a merge.
     */
    private static final TheiaResolverTransparentWindow DEFAULT_INSTANCE = new TheiaResolverTransparentWindow();
    /**
     * Decodes by merging the stream into a fresh Builder; when decoding fails, whatever was read
     * before the error is attached to the thrown exception as the unfinished message, so callers
     * can still inspect the partial data.
     */
    @Deprecated
    public static final Parser<TheiaResolverTransparentWindow> PARSER = new AbstractParser<TheiaResolverTransparentWindow>() {
        @Override
        public TheiaResolverTransparentWindow parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite lite)
                throws InvalidProtocolBufferException {
            TheiaResolverTransparentWindow.Builder builder = TheiaResolverTransparentWindow.newBuilder();
            try {
                // Scalar fields that occur more than once in the input keep the last value read,
                // as protobuf merging does.
                builder.mergeFrom(stream, lite);
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // A missing required field is reported with the same exception type as malformed
                // bytes.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Plain I/O failures are wrapped, so every failure leaves this method as
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial rather than build, so this method does not check initialization itself;
            // AbstractParser's public parseFrom entry points run that check afterwards.
            return builder.buildPartial();
        }
    };
    /**
     * Presence mask: 0x1 dcs_app_id, 0x2 dcs_log_tag, 0x4 dcs_event_id, 0x8 fault_timestamp_ms,
     * 0x10 log_type, 0x20 resolver_link, 0x40 log_id; a value of 0 means no field is set.
     */
    private int bitField0_;
    private int dcsAppId_ = 0;
    /**
     * Each text field holds either a String or a ByteString with the same content; volatile so
     * that a getter's swap to the cached form is visible to other threads reading the same
     * message.
     */
    private volatile Object dcsLogTag_ = "";
    private volatile Object dcsEventId_ = "";
    private long faultTimestampMs_ = 0L;
    private volatile Object logType_ = "";
    private volatile Object resolverLink_ = "";
    private int logId_ = 0;

    /**
     * Narrows the argument type and forwards to the private constructor, which leaves every field
     * at its initializer; Builder.buildPartial fills the fields in afterwards.
     */
    public TheiaResolverTransparentWindow(TheiaResolverTransparentWindow.Builder builder) {
        this((GeneratedMessageV3.Builder) builder);
    }

    // Accessors used by the Builder to copy its fields into a message.
    public static int getBitField0(TheiaResolverTransparentWindow window) {
        return window.bitField0_;
    }

    /**
     * Replaces the whole mask, so a caller that only wants to add bits must OR with getBitField0
     * first, as buildPartial0 does.
     */
    public static void assignBitField0(TheiaResolverTransparentWindow window, int bitField0_) {
        window.bitField0_ = bitField0_;
    }

    /**
     * The assign helpers write a value without touching the mask, so the has-method stays false
     * until assignBitField0 sets the matching bit.
     */
    public static void assignDcsAppId(TheiaResolverTransparentWindow window, int dcsAppId_) {
        window.dcsAppId_ = dcsAppId_;
    }

    public static void assignDcsEventId(TheiaResolverTransparentWindow window, Object dcsEventId_) {
        window.dcsEventId_ = dcsEventId_;
    }

    public static void assignDcsLogTag(TheiaResolverTransparentWindow window, Object dcsLogTag_) {
        window.dcsLogTag_ = dcsLogTag_;
    }

    public static void assignFaultTimestampMs(TheiaResolverTransparentWindow window, long faultTimestampMs_) {
        window.faultTimestampMs_ = faultTimestampMs_;
    }

    public static void assignLogId(TheiaResolverTransparentWindow window, int logId_) {
        window.logId_ = logId_;
    }

    public static TheiaResolverTransparentWindow getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Both this class and the Builder return the same descriptor object, held by AtomsProto.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverTransparentWindow_descriptor;
    }

    public static void assignLogType(TheiaResolverTransparentWindow window, Object logType_) {
        window.logType_ = logType_;
    }

    public static void assignResolverLink(TheiaResolverTransparentWindow window, Object resolverLink_) {
        window.resolverLink_ = resolverLink_;
    }

    /**
     * Starting from DEFAULT_INSTANCE makes toBuilder take its fast path and return an empty
     * Builder without merging anything.
     */
    public static TheiaResolverTransparentWindow.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can share
     * one stream; protobuf returns null when the stream is already at its end.
     */
    public static TheiaResolverTransparentWindow parseDelimitedFrom(InputStream stream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream);
    }

    public static TheiaResolverTransparentWindow parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(buffer);
    }

    public static Parser<TheiaResolverTransparentWindow> parser() {
        return PARSER;
    }

    /**
     * Returns 0 when the field is unset; use hasDcsAppId to tell an unset field from an explicit
     * 0.
     */
    @Override
    public int getDcsAppId() {
        return dcsAppId_;
    }

    /**
     * Decodes a ByteString value as UTF-8 and caches the resulting String only when the bytes are
     * valid. Malformed bytes therefore stay stored for getDcsEventIdBytes and re-serialization,
     * while this getter returns decoded text with replacement characters.
     */
    @Override
    public String getDcsEventId() {
        // The volatile field is read once into a local, so the type test and the cast see the same
        // object even if another thread swaps its form in between.
        Object dcsEventId_ = this.dcsEventId_;
        if (dcsEventId_ instanceof String) {
            return (String) dcsEventId_;
        }
        ByteString string = (ByteString) dcsEventId_;
        String s = string.toStringUtf8();
        if (string.isValidUtf8()) {
            this.dcsEventId_ = s;
        }
        return s;
    }

    /**
     * Encodes a String value and caches the ByteString in its place; a later getDcsEventId call
     * decodes it again, because each getter converts the field to the form it returns.
     */
    @Override
    public ByteString getDcsEventIdBytes() {
        Object dcsEventId_ = this.dcsEventId_;
        if (dcsEventId_ instanceof String) {
            ByteString string = ByteString.copyFromUtf8((String) dcsEventId_);
            this.dcsEventId_ = string;
            return string;
        }
        return (ByteString) dcsEventId_;
    }

    /**
     * Same lazy String and ByteString conversion as getDcsEventId, applied to dcsLogTag_.
     */
    @Override
    public String getDcsLogTag() {
        Object dcsLogTag_ = this.dcsLogTag_;
        if (dcsLogTag_ instanceof String) {
            return (String) dcsLogTag_;
        }
        ByteString string = (ByteString) dcsLogTag_;
        String s = string.toStringUtf8();
        if (string.isValidUtf8()) {
            this.dcsLogTag_ = s;
        }
        return s;
    }

    @Override
    public ByteString getDcsLogTagBytes() {
        Object dcsLogTag_ = this.dcsLogTag_;
        if (dcsLogTag_ instanceof String) {
            ByteString string = ByteString.copyFromUtf8((String) dcsLogTag_);
            this.dcsLogTag_ = string;
            return string;
        }
        return (ByteString) dcsLogTag_;
    }

    /**
     * Returns 0L when the field is unset; the stored value is whatever the Builder set, with no
     * unit or range check here.
     */
    @Override
    public long getFaultTimestampMs() {
        return faultTimestampMs_;
    }

    @Override
    public int getLogId() {
        return logId_;
    }

    /**
     * Same conversion rules as the other text getters; the stored form switches between String and
     * ByteString depending on which getter ran last.
     */
    @Override
    public String getLogType() {
        Object logType_ = this.logType_;
        if (logType_ instanceof String) {
            return (String) logType_;
        }
        ByteString string = (ByteString) logType_;
        String s = string.toStringUtf8();
        if (string.isValidUtf8()) {
            this.logType_ = s;
        }
        return s;
    }

    @Override
    public ByteString getLogTypeBytes() {
        Object logType_ = this.logType_;
        if (logType_ instanceof String) {
            ByteString string = ByteString.copyFromUtf8((String) logType_);
            this.logType_ = string;
            return string;
        }
        return (ByteString) logType_;
    }

    @Override
    public Parser<TheiaResolverTransparentWindow> getParserForType() {
        return PARSER;
    }

    @Override
    public String getResolverLink() {
        Object resolverLink_ = this.resolverLink_;
        if (resolverLink_ instanceof String) {
            return (String) resolverLink_;
        }
        ByteString string = (ByteString) resolverLink_;
        String s = string.toStringUtf8();
        if (string.isValidUtf8()) {
            this.resolverLink_ = s;
        }
        return s;
    }

    @Override
    public ByteString getResolverLinkBytes() {
        Object resolverLink_ = this.resolverLink_;
        if (resolverLink_ instanceof String) {
            ByteString string = ByteString.copyFromUtf8((String) resolverLink_);
            this.resolverLink_ = string;
            return string;
        }
        return (ByteString) resolverLink_;
    }

    /**
     * Bit 0x1 stands for field number 1; the mask is the only presence record, since the value
     * itself may legitimately be 0.
     */
    @Override
    public boolean hasDcsAppId() {
        return (bitField0_ & 1) != 0;
    }

    /**
     * Bit 0x4 belongs to field number 3, so this check and hasDcsLogTag (0x2) do not follow the
     * declaration order of the fields.
     */
    @Override
    public boolean hasDcsEventId() {
        return (bitField0_ & 4) != 0;
    }

    @Override
    public boolean hasDcsLogTag() {
        return (bitField0_ & 2) != 0;
    }

    @Override
    public boolean hasFaultTimestampMs() {
        return (bitField0_ & 8) != 0;
    }

    /**
     * Bit 0x40 stands for field number 7, the highest bit the Builder ever sets.
     */
    @Override
    public boolean hasLogId() {
        return (bitField0_ & 0x40) != 0;
    }

    @Override
    public boolean hasLogType() {
        return (bitField0_ & 0x10) != 0;
    }

    @Override
    public boolean hasResolverLink() {
        return (bitField0_ & 0x20) != 0;
    }

    /**
     * Binds the reflective field accessors for this class and its Builder on first use; later
     * calls return the already initialized table.
     */
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverTransparentWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverTransparentWindow.class,
                TheiaResolverTransparentWindow.Builder.class);
    }

    /**
     * The protobuf runtime calls this to create an empty instance; the parameter carries no data.
     */
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
        return new TheiaResolverTransparentWindow();
    }

    private TheiaResolverTransparentWindow(GeneratedMessageV3.Builder<?> builder) {
        super((GeneratedMessageV3.Builder) builder);
    }

    /**
     * Copies every field that is set in window into a new Builder; fields not present in window
     * keep the Builder defaults.
     */
    public static TheiaResolverTransparentWindow.Builder newBuilder(TheiaResolverTransparentWindow window) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) window);
    }

    public static TheiaResolverTransparentWindow parseFrom(ByteBuffer buffer, ExtensionRegistryLite lite)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(buffer, lite);
    }

    public static TheiaResolverTransparentWindow parseDelimitedFrom(InputStream stream, ExtensionRegistryLite lite)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream, lite);
    }

    public static TheiaResolverTransparentWindow parseFrom(ByteString string) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(string);
    }

    @Override
    public TheiaResolverTransparentWindow getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * DEFAULT_INSTANCE has no set fields, so a fresh Builder already equals it and the merge is
     * skipped; any other message is copied into the new Builder field by field. The int argument
     * only selects the constructor.
     */
    @Override
    public TheiaResolverTransparentWindow.Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new TheiaResolverTransparentWindow.Builder(0)
                : new TheiaResolverTransparentWindow.Builder(0)
                .mergeFrom((Message) this);
    }

    public static TheiaResolverTransparentWindow parseFrom(ByteString string, ExtensionRegistryLite lite)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(string, lite);
    }

    @Override
    public TheiaResolverTransparentWindow.Builder newBuilderForType() {
        return newBuilder();
    }

    public static TheiaResolverTransparentWindow parseFrom(byte[] bs) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bs);
    }

    /**
     * Returns a Builder attached to a parent builder, so the onChanged calls in its setters notify
     * that parent of edits.
     */
    @Override
    public TheiaResolverTransparentWindow.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new TheiaResolverTransparentWindow.Builder(parent, 0);
    }

    public static TheiaResolverTransparentWindow parseFrom(byte[] bs, ExtensionRegistryLite lite)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bs, lite);
    }

    /**
     * Reads until the end of the stream, so the whole stream must hold exactly one message;
     * parseDelimitedFrom handles several messages in one stream.
     */
    public static TheiaResolverTransparentWindow parseFrom(InputStream stream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream);
    }

    public static TheiaResolverTransparentWindow parseFrom(InputStream stream, ExtensionRegistryLite lite)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream, lite);
    }

    /**
     * Used only for DEFAULT_INSTANCE and newInstance: text fields start as Strings so their
     * getters return without conversion, and the numeric fields and the mask keep their zero
     * initializers.
     */
    private TheiaResolverTransparentWindow() {
        dcsLogTag_ = "";
        dcsEventId_ = "";
        logType_ = "";
        resolverLink_ = "";
    }

    public static TheiaResolverTransparentWindow parseFrom(CodedInputStream stream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream);
    }

    public static TheiaResolverTransparentWindow parseFrom(CodedInputStream stream, ExtensionRegistryLite lite)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream, lite);
    }

    /**
     * Mutable counterpart that keeps its own copies of the seven values and the mask. Setters mark
     * a field present, clear methods unmark it and restore the default, and buildPartial transfers
     * the marked fields to a new message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<TheiaResolverTransparentWindow.Builder>
            implements TheiaResolverTransparentWindowOrBuilder {
        /**
         * Uses the same bit layout as the message's bitField0_, so buildPartial0 can copy the bits
         * unchanged.
         */
        private int bitField0_;
        private int dcsAppId_;
        private long faultTimestampMs_;
        private int logId_;
        private Object dcsLogTag_ = "";
        private Object dcsEventId_ = "";
        private Object logType_ = "";
        private Object resolverLink_ = "";

        /**
         * The int argument is ignored; it only tells this public constructor apart from the
         * private no-argument one.
         */
        public Builder(int i) {
            this();
        }

        // Copies the fields that are set in this builder into the message and marks them as present.
        private void buildPartial0(TheiaResolverTransparentWindow window) {
            // Each block copies one field and records its bit only when that field is set in the
            // builder; unset fields keep the message's defaults. Example: builder bits 0x05 copy
            // dcs_app_id and dcs_event_id and leave toBitField0 = 5.
            int bitField0_ = this.bitField0_;
            int toBitField0;
            if ((bitField0_ & 1) != 0) {
                TheiaResolverTransparentWindow.assignDcsAppId(window, dcsAppId_);
                toBitField0 = 1;
            } else {
                toBitField0 = 0;
            }
            if ((bitField0_ & 2) != 0) {
                TheiaResolverTransparentWindow.assignDcsLogTag(window, dcsLogTag_);
                toBitField0 |= 2;
            }
            if ((bitField0_ & 4) != 0) {
                TheiaResolverTransparentWindow.assignDcsEventId(window, dcsEventId_);
                toBitField0 |= 4;
            }
            if ((bitField0_ & 8) != 0) {
                TheiaResolverTransparentWindow.assignFaultTimestampMs(window, faultTimestampMs_);
                toBitField0 |= 8;
            }
            if ((bitField0_ & 0x10) != 0) {
                TheiaResolverTransparentWindow.assignLogType(window, logType_);
                toBitField0 |= 0x10;
            }
            if ((bitField0_ & 0x20) != 0) {
                TheiaResolverTransparentWindow.assignResolverLink(window, resolverLink_);
                toBitField0 |= 0x20;
            }
            if ((bitField0_ & 0x40) != 0) {
                TheiaResolverTransparentWindow.assignLogId(window, logId_);
                toBitField0 |= 0x40;
            }
            // OR rather than plain assignment keeps any bits the message already had. For a fresh
            // message from buildPartial that mask is 0, so the result equals the copied bits, e.g.
            // 0 | 0x05 = 0x05.
            TheiaResolverTransparentWindow.assignBitField0(window, TheiaResolverTransparentWindow.getBitField0(window) | toBitField0);
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverTransparentWindow_descriptor;
        }

        /**
         * Clearing the bit and the value together keeps hasDcsAppId false and getDcsAppId at 0;
         * onChanged tells a parent builder, if there is one, that this builder changed.
         */
        public TheiaResolverTransparentWindow.Builder clearDcsAppId() {
            bitField0_ &= ~1;
            dcsAppId_ = 0;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder clearDcsEventId() {
            // The default is taken from DEFAULT_INSTANCE, so a cleared field matches what an unset
            // message field returns.
            dcsEventId_ = TheiaResolverTransparentWindow.getDefaultInstance().getDcsEventId();
            bitField0_ &= ~4;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder clearDcsLogTag() {
            dcsLogTag_ = TheiaResolverTransparentWindow.getDefaultInstance().getDcsLogTag();
            bitField0_ &= ~2;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder clearFaultTimestampMs() {
            bitField0_ &= ~8;
            faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder clearLogId() {
            bitField0_ &= ~0x40;
            logId_ = 0;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder clearLogType() {
            logType_ = TheiaResolverTransparentWindow.getDefaultInstance().getLogType();
            bitField0_ &= ~0x10;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder clearResolverLink() {
            resolverLink_ = TheiaResolverTransparentWindow.getDefaultInstance().getResolverLink();
            bitField0_ &= ~0x20;
            onChanged();
            return this;
        }

        @Override
        public int getDcsAppId() {
            return dcsAppId_;
        }

        /**
         * Same caching rule as the message getter: invalid UTF-8 bytes stay stored as a
         * ByteString, so they are carried into the built message unchanged.
         */
        @Override
        public String getDcsEventId() {
            Object dcsEventId_ = this.dcsEventId_;
            if (!(dcsEventId_ instanceof String)) {
                ByteString string = (ByteString) dcsEventId_;
                String s = string.toStringUtf8();
                if (string.isValidUtf8()) {
                    this.dcsEventId_ = s;
                }
                return s;
            }
            return (String) dcsEventId_;
        }

        @Override
        public ByteString getDcsEventIdBytes() {
            Object dcsEventId_ = this.dcsEventId_;
            if (dcsEventId_ instanceof String) {
                ByteString string = ByteString.copyFromUtf8((String) dcsEventId_);
                this.dcsEventId_ = string;
                return string;
            }
            return (ByteString) dcsEventId_;
        }

        @Override
        public String getDcsLogTag() {
            Object dcsLogTag_ = this.dcsLogTag_;
            if (!(dcsLogTag_ instanceof String)) {
                ByteString string = (ByteString) dcsLogTag_;
                String s = string.toStringUtf8();
                if (string.isValidUtf8()) {
                    this.dcsLogTag_ = s;
                }
                return s;
            }
            return (String) dcsLogTag_;
        }

        @Override
        public ByteString getDcsLogTagBytes() {
            Object dcsLogTag_ = this.dcsLogTag_;
            if (dcsLogTag_ instanceof String) {
                ByteString string = ByteString.copyFromUtf8((String) dcsLogTag_);
                this.dcsLogTag_ = string;
                return string;
            }
            return (ByteString) dcsLogTag_;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverTransparentWindow_descriptor;
        }

        @Override
        public long getFaultTimestampMs() {
            return faultTimestampMs_;
        }

        @Override
        public int getLogId() {
            return logId_;
        }

        @Override
        public String getLogType() {
            Object logType_ = this.logType_;
            if (!(logType_ instanceof String)) {
                ByteString string = (ByteString) logType_;
                String s = string.toStringUtf8();
                if (string.isValidUtf8()) {
                    this.logType_ = s;
                }
                return s;
            }
            return (String) logType_;
        }

        @Override
        public ByteString getLogTypeBytes() {
            Object logType_ = this.logType_;
            if (logType_ instanceof String) {
                ByteString string = ByteString.copyFromUtf8((String) logType_);
                this.logType_ = string;
                return string;
            }
            return (ByteString) logType_;
        }

        @Override
        public String getResolverLink() {
            Object resolverLink_ = this.resolverLink_;
            if (!(resolverLink_ instanceof String)) {
                ByteString string = (ByteString) resolverLink_;
                String s = string.toStringUtf8();
                if (string.isValidUtf8()) {
                    this.resolverLink_ = s;
                }
                return s;
            }
            return (String) resolverLink_;
        }

        @Override
        public ByteString getResolverLinkBytes() {
            Object resolverLink_ = this.resolverLink_;
            if (resolverLink_ instanceof String) {
                ByteString string = ByteString.copyFromUtf8((String) resolverLink_);
                this.resolverLink_ = string;
                return string;
            }
            return (ByteString) resolverLink_;
        }

        @Override
        public boolean hasDcsAppId() {
            return (bitField0_ & 1) != 0;
        }

        @Override
        public boolean hasDcsEventId() {
            return (bitField0_ & 4) != 0;
        }

        @Override
        public boolean hasDcsLogTag() {
            return (bitField0_ & 2) != 0;
        }

        @Override
        public boolean hasFaultTimestampMs() {
            return (bitField0_ & 8) != 0;
        }

        @Override
        public boolean hasLogId() {
            return (bitField0_ & 0x40) != 0;
        }

        @Override
        public boolean hasLogType() {
            return (bitField0_ & 0x10) != 0;
        }

        @Override
        public boolean hasResolverLink() {
            return (bitField0_ & 0x20) != 0;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverTransparentWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverTransparentWindow.class,
                    TheiaResolverTransparentWindow.Builder.class);
        }

        /**
         * Any int, including 0 and negatives, is stored and marked present; only clearDcsAppId or
         * clear removes the mark.
         */
        public TheiaResolverTransparentWindow.Builder setDcsAppId(int dcsAppId_) {
            this.dcsAppId_ = dcsAppId_;
            bitField0_ |= 1;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setDcsEventId(String dcsEventId_) {
            // getClass throws NullPointerException on a null argument before any state changes, so
            // a rejected call leaves the builder untouched.
            dcsEventId_.getClass();
            this.dcsEventId_ = dcsEventId_;
            bitField0_ |= 4;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes as given, without a UTF-8 check; getDcsEventId decodes them later and
         * keeps the raw bytes if they are invalid.
         */
        public TheiaResolverTransparentWindow.Builder setDcsEventIdBytes(ByteString dcsEventId_) {
            dcsEventId_.getClass();
            this.dcsEventId_ = dcsEventId_;
            bitField0_ |= 4;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setDcsLogTag(String dcsLogTag_) {
            dcsLogTag_.getClass();
            this.dcsLogTag_ = dcsLogTag_;
            bitField0_ |= 2;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setDcsLogTagBytes(ByteString dcsLogTag_) {
            dcsLogTag_.getClass();
            this.dcsLogTag_ = dcsLogTag_;
            bitField0_ |= 2;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setFaultTimestampMs(long faultTimestampMs_) {
            this.faultTimestampMs_ = faultTimestampMs_;
            bitField0_ |= 8;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setLogId(int logId_) {
            this.logId_ = logId_;
            bitField0_ |= 0x40;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setLogType(String logType_) {
            logType_.getClass();
            this.logType_ = logType_;
            bitField0_ |= 0x10;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setLogTypeBytes(ByteString logType_) {
            logType_.getClass();
            this.logType_ = logType_;
            bitField0_ |= 0x10;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setResolverLink(String resolverLink_) {
            resolverLink_.getClass();
            this.resolverLink_ = resolverLink_;
            bitField0_ |= 0x20;
            onChanged();
            return this;
        }

        public TheiaResolverTransparentWindow.Builder setResolverLinkBytes(ByteString resolverLink_) {
            resolverLink_.getClass();
            this.resolverLink_ = resolverLink_;
            bitField0_ |= 0x20;
            onChanged();
            return this;
        }

        /**
         * The int is ignored; this forwards to the private parent-aware constructor so that change
         * notifications reach the parent.
         */
        public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
            this(parent);
        }

        /**
         * Starts with every text field holding a String and all numbers and the mask at zero,
         * matching DEFAULT_INSTANCE.
         */
        private Builder() {}

        /**
         * Runs buildPartial and then the inherited isInitialized check; if the check fails, the
         * thrown exception is created from the partly built message.
         */
        @Override
        public TheiaResolverTransparentWindow build() {
            TheiaResolverTransparentWindow window = buildPartial();
            if (!window.isInitialized()) {
                throw newUninitializedMessageException(window);
            }
            return window;
        }

        @Override
        public TheiaResolverTransparentWindow buildPartial() {
            TheiaResolverTransparentWindow window = new TheiaResolverTransparentWindow(this);
            // A zero mask means nothing was set, so the fresh message already holds only defaults
            // and the copy step is skipped.
            if (bitField0_ != 0) {
                buildPartial0(window);
            }
            // The builder stays usable after this. Later edits reassign its own fields and leave
            // the returned message unchanged, since the copied values are immutable String,
            // ByteString or primitive values.
            onBuilt();
            return window;
        }

        @Override
        public TheiaResolverTransparentWindow getDefaultInstanceForType() {
            return TheiaResolverTransparentWindow.getDefaultInstance();
        }

        @Override
        public final TheiaResolverTransparentWindow.Builder setUnknownFields(UnknownFieldSet set) {
            return super.setUnknownFields(set);
        }

        @Override
        public final TheiaResolverTransparentWindow.Builder mergeUnknownFields(UnknownFieldSet set) {
            return super.mergeUnknownFields(set);
        }

        /**
         * super.clear resets the state kept by the base class, such as unknown fields; the lines
         * after it return every field and the mask to the state of a new Builder.
         */
        @Override
        public TheiaResolverTransparentWindow.Builder clear() {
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

        /**
         * Parent-aware constructor, reached from newBuilderForType(parent) through the public int
         * overload.
         */
        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
        }
    }
}
