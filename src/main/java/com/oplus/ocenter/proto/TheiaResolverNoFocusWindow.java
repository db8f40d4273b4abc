/*
 * Holds one record of seven optional fields (two ints, one long and four strings) as an immutable
 * protobuf message, with a Builder that collects values before the message is made. Each setter on
 * the Builder sets a presence bit. buildPartial copies only the fields whose bits are set into a
 * new message, so has-methods can tell an unset field from one set to its default. Every parse
 * entry point goes through PARSER, which fills a fresh Builder via mergeFrom and builds a partial
 * message, attaching whatever was read to any error it throws. String fields are held as either
 * String or ByteString and converted lazily in whichever direction a getter needs, caching the
 * result. Descriptor and reflective accessor tables come from AtomsProto.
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
 * Builder.buildPartial fills instances through the static setters below. After that, the only
 * writes the shown code makes are the string getters swapping a cached String or ByteString.
 */
public final class TheiaResolverNoFocusWindow extends GeneratedMessageV3 implements TheiaResolverNoFocusWindowOrBuilder {
    /**
     * Wire field numbers. Each field's presence bit in bitField0_ is 1 << (number - 1); for
     * example DCS_EVENT_ID_FIELD_NUMBER 3 maps to bit 4 and LOG_ID_FIELD_NUMBER 7 maps to bit 64.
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
     * Presence mask for the seven fields, in field-number order from bit 1 (dcsAppId) to bit 64
     * (logId). It is zero in DEFAULT_INSTANCE, so no field reports present there.
     */
    private int bitField0_;
    /**
     * Holds either a String or a ByteString; the getters swap between them. Being volatile, a
     * conversion cached by one thread is visible to others.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private int logId_;
    private volatile Object logType_;
    private volatile Object resolverLink_;
    private int dcsAppId_;
    /**
     * Built with the no-argument constructor, so every field holds its default and no presence bit
     * is set. toBuilder compares against this exact instance to skip merging.
     */
    private static final TheiaResolverNoFocusWindow DEFAULT_INSTANCE = new TheiaResolverNoFocusWindow();

    @Deprecated
    public static final Parser<TheiaResolverNoFocusWindow> PARSER = new AbstractParser<TheiaResolverNoFocusWindow>() {
        @Override // com.google.protobuf.Parser
        public TheiaResolverNoFocusWindow parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // A new Builder per call keeps parse calls from sharing state.
            Builder builder = TheiaResolverNoFocusWindow.newBuilder();
            try {
                // Reads tags until the input ends, merging each recognised field into the builder.
                builder.mergeFrom(input, extensionRegistry);
                // buildPartial skips the initialization check; the inherited
                // AbstractParser.parseFrom variants apply that check after this returns.
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // Attaches the fields read before the failure, so a caller catching the exception
                // can still inspect them.
                e.setUnfinishedMessage(builder.buildPartial());
                throw e;
            } catch (UninitializedMessageException e2) {
                // Converts a missing-field error into the parser's declared exception type,
                // keeping the partial message.
                throw e2.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e3) {
                // Other I/O failures are wrapped the same way, so this method only ever throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };

    public TheiaResolverNoFocusWindow(Builder builder) {
        // The cast makes the call resolve to the private constructor. Without it, the call would
        // resolve to this same constructor.
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    // Field accessors used by Builder.buildPartial0.
    public static int getBitField0(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow) {
        return theiaResolverNoFocusWindow.bitField0_;
    }

    /**
     * Replaces the whole mask. buildPartial0 passes in the old mask ORed with the bits it copied.
     */
    public static void setBitField0(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, int value) {
        theiaResolverNoFocusWindow.bitField0_ = value;
    }

    /**
     * Writes the value only. The caller must set the matching presence bit through setBitField0,
     * or hasDcsAppId stays false.
     */
    public static void setDcsAppIdValue(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, int value) {
        theiaResolverNoFocusWindow.dcsAppId_ = value;
    }

    /**
     * Accepts a String or ByteString as stored in the builder. getDcsEventId and
     * getDcsEventIdBytes handle either form.
     */
    public static void setDcsEventIdValue(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, Object value) {
        theiaResolverNoFocusWindow.dcsEventId_ = value;
    }

    public static void setDcsLogTagValue(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, Object value) {
        theiaResolverNoFocusWindow.dcsLogTag_ = value;
    }

    public static void setFaultTimestampMsValue(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, long value) {
        theiaResolverNoFocusWindow.faultTimestampMs_ = value;
    }

    public static void setLogIdValue(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, int value) {
        theiaResolverNoFocusWindow.logId_ = value;
    }

    public static void setLogTypeValue(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, Object value) {
        theiaResolverNoFocusWindow.logType_ = value;
    }

    public static void setResolverLinkValue(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow, Object value) {
        theiaResolverNoFocusWindow.resolverLink_ = value;
    }

    /**
     * The base constructor takes the builder, then every field is reset to its default.
     * buildPartial0 overwrites only the fields marked present.
     */
    private TheiaResolverNoFocusWindow(GeneratedMessageV3.Builder<?> builder) {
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
     * Used for DEFAULT_INSTANCE and newInstance. bitField0_ keeps its zero initial value.
     */
    private TheiaResolverNoFocusWindow() {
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

    @Override // com.google.protobuf.GeneratedMessageV3
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new TheiaResolverNoFocusWindow();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverNoFocusWindow_descriptor;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // The first call binds reflective accessors for both this class and Builder; later calls
        // return the already-initialised table.
        return AtomsProto.internal_static_android_os_statsd_TheiaResolverNoFocusWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverNoFocusWindow.class, Builder.class);
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public boolean hasDcsAppId() {
        // getDcsAppId returns 0 both when unset and when explicitly set to 0, so this bit test is
        // the only way to tell the two apart.
        return (this.bitField0_ & 1) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public String getDcsLogTag() {
        // Reads the field once into a local, so a concurrent swap between String and ByteString
        // cannot split the type check from the cast.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        // The decoded text is always returned, but it is cached only when the bytes are valid
        // UTF-8. Invalid bytes stay as a ByteString, so getDcsLogTagBytes still returns them
        // unchanged instead of a re-encoding of the decoded text.
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.dcsLogTag_ = stringUtf8;
        }
        return stringUtf8;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            // Encodes the String once and caches the bytes in its place. A later getDcsLogTag
            // decodes them again and, being valid UTF-8, caches the String back.
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public boolean hasDcsEventId() {
        // Bit 4 belongs to field number 3; see the field-number constants.
        return (this.bitField0_ & 4) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public String getDcsEventId() {
        // Same lazy String and ByteString handling as getDcsLogTag, applied to dcsEventId_.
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

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public boolean hasFaultTimestampMs() {
        // Bit 8 marks faultTimestampMs; an unset field reads as 0L.
        return (this.bitField0_ & 8) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public boolean hasLogType() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public String getLogType() {
        // Same lazy decoding and conditional caching as getDcsLogTag, applied to logType_.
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

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public ByteString getLogTypeBytes() {
        Object ref = this.logType_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.logType_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public boolean hasResolverLink() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public String getResolverLink() {
        // Same pattern as the other string getters; resolverLink_ is cached as a String only when
        // its bytes are valid UTF-8.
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

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public ByteString getResolverLinkBytes() {
        Object ref = this.resolverLink_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.resolverLink_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public boolean hasLogId() {
        // Bit 64 is the highest bit this message uses.
        return (this.bitField0_ & 64) != 0;
    }

    @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
    public int getLogId() {
        return this.logId_;
    }

    public static TheiaResolverNoFocusWindow parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static TheiaResolverNoFocusWindow parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static TheiaResolverNoFocusWindow parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static TheiaResolverNoFocusWindow parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static TheiaResolverNoFocusWindow parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr);
    }

    public static TheiaResolverNoFocusWindow parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    public static TheiaResolverNoFocusWindow parseFrom(InputStream inputStream) throws IOException {
        // The InputStream variants go through the base helper, which surfaces I/O failures as
        // IOException rather than InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static TheiaResolverNoFocusWindow parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static TheiaResolverNoFocusWindow parseDelimitedFrom(InputStream inputStream) throws IOException {
        // Reads a varint length prefix first, then parses exactly that many bytes as one message.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static TheiaResolverNoFocusWindow parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static TheiaResolverNoFocusWindow parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static TheiaResolverNoFocusWindow parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // Used when this message is built inside another message's builder. The parent receives
        // change notifications from this builder.
        return new Builder(builderParent, 0);
    }

    public static Parser<TheiaResolverNoFocusWindow> parser() {
        return PARSER;
    }

    @Override // com.google.protobuf.GeneratedMessageV3, com.google.protobuf.Message
    public Parser<TheiaResolverNoFocusWindow> getParserForType() {
        return PARSER;
    }

    @Override // com.google.protobuf.MessageLiteOrBuilder, com.google.protobuf.MessageOrBuilder
    public TheiaResolverNoFocusWindow getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override // com.google.protobuf.MessageLite, com.google.protobuf.Message
    public Builder toBuilder() {
        // The default instance has nothing to copy, so a fresh Builder is returned without
        // merging.
        if (this == DEFAULT_INSTANCE) {
            return new Builder(0);
        }
        return new Builder(0).mergeFrom((Message) this);
    }

    @Override // com.google.protobuf.MessageLite, com.google.protobuf.Message
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Because DEFAULT_INSTANCE takes the shortcut in toBuilder, this yields an empty builder
        // with no presence bits set.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow) {
        // Merges the given message into an empty builder, copying its set fields and presence.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) theiaResolverNoFocusWindow);
    }

    public static TheiaResolverNoFocusWindow getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaResolverNoFocusWindowOrBuilder {
        /**
         * Uses the same bit layout as the message's mask. Setters OR bits in and clear methods
         * mask them out.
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
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverNoFocusWindow_descriptor;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverNoFocusWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverNoFocusWindow.class, Builder.class);
        }

        /**
         * The public entry point toBuilder uses; it delegates to the no-argument constructor.
         */
        public Builder(int i) {
            this();
        }

        /**
         * Delegates to the parent-aware constructor, so onChanged reaches the parent builder.
         */
        public Builder(GeneratedMessageV3.BuilderParent builderParent, int i) {
            this(builderParent);
        }

        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.logType_ = "";
            this.resolverLink_ = "";
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder, com.google.protobuf.AbstractMessage.Builder, com.google.protobuf.MessageLite.Builder
        public Builder clear() {
            // Clears state held by the base builder, such as unknown fields, before the field
            // values here are reset.
            super.clear();
            // Zeroing the mask makes the next buildPartial skip buildPartial0 entirely.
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

        @Override // com.google.protobuf.GeneratedMessageV3.Builder, com.google.protobuf.Message.Builder, com.google.protobuf.MessageOrBuilder
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_TheiaResolverNoFocusWindow_descriptor;
        }

        @Override // com.google.protobuf.MessageLiteOrBuilder, com.google.protobuf.MessageOrBuilder
        public TheiaResolverNoFocusWindow getDefaultInstanceForType() {
            return TheiaResolverNoFocusWindow.getDefaultInstance();
        }

        @Override // com.google.protobuf.MessageLite.Builder, com.google.protobuf.Message.Builder
        public TheiaResolverNoFocusWindow build() {
            // Builds first, then checks, so the exception can describe the actual partial message.
            TheiaResolverNoFocusWindow buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw newUninitializedMessageException((Message) buildPartial);
        }

        @Override // com.google.protobuf.MessageLite.Builder, com.google.protobuf.Message.Builder
        public TheiaResolverNoFocusWindow buildPartial() {
            // The message constructor has already reset every field to its default, so unset
            // fields need no copying.
            TheiaResolverNoFocusWindow theiaResolverNoFocusWindow = new TheiaResolverNoFocusWindow(this);
            // With a zero mask there is nothing to copy and the message's own mask stays zero.
            if (this.bitField0_ != 0) {
                buildPartial0(theiaResolverNoFocusWindow);
            }
            // Lets the base builder record that a build happened.
            onBuilt();
            return theiaResolverNoFocusWindow;
        }

        /**
         * Copies only the fields whose presence bit is set in the builder; unset fields keep the
         * defaults the message constructor assigned. The local toBitField0 gathers exactly the bits that
         * were copied, so the message's presence mask matches the builder's for these seven
         * fields. For example, a builder mask of 0b0001010 copies dcsLogTag and faultTimestampMs
         * and leaves toBitField0 at 10.
         */
        private void buildPartial0(TheiaResolverNoFocusWindow theiaResolverNoFocusWindow) {
            int toBitField0;
            int fromBitField0 = this.bitField0_;
            if ((fromBitField0 & 1) != 0) {
                TheiaResolverNoFocusWindow.setDcsAppIdValue(theiaResolverNoFocusWindow, this.dcsAppId_);
                // The first branch assigns rather than ORs because it starts the mask.
                toBitField0 = 1;
            } else {
                toBitField0 = 0;
            }
            if ((fromBitField0 & 2) != 0) {
                // Copies the stored String or ByteString reference as is; no conversion happens at
                // build time.
                TheiaResolverNoFocusWindow.setDcsLogTagValue(theiaResolverNoFocusWindow, this.dcsLogTag_);
                toBitField0 |= 2;
            }
            if ((fromBitField0 & 4) != 0) {
                TheiaResolverNoFocusWindow.setDcsEventIdValue(theiaResolverNoFocusWindow, this.dcsEventId_);
                toBitField0 |= 4;
            }
            if ((fromBitField0 & 8) != 0) {
                TheiaResolverNoFocusWindow.setFaultTimestampMsValue(theiaResolverNoFocusWindow, this.faultTimestampMs_);
                toBitField0 |= 8;
            }
            if ((fromBitField0 & 16) != 0) {
                TheiaResolverNoFocusWindow.setLogTypeValue(theiaResolverNoFocusWindow, this.logType_);
                toBitField0 |= 16;
            }
            if ((fromBitField0 & 32) != 0) {
                TheiaResolverNoFocusWindow.setResolverLinkValue(theiaResolverNoFocusWindow, this.resolverLink_);
                toBitField0 |= 32;
            }
            if ((fromBitField0 & 64) != 0) {
                TheiaResolverNoFocusWindow.setLogIdValue(theiaResolverNoFocusWindow, this.logId_);
                toBitField0 |= 64;
            }
            // The new message's mask starts at zero, so ORing in toBitField0 leaves exactly the
            // copied bits set.
            TheiaResolverNoFocusWindow.setBitField0(theiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.getBitField0(theiaResolverNoFocusWindow) | toBitField0);
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        /**
         * Sets the value and bit 1. The chained return allows calls like
         * setDcsAppId(5).setLogId(2).build().
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            // Lets a parent builder, if one was given, know that this builder changed.
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1, so only bit 1 is cleared; for example mask 0b1000011 becomes 0b1000010.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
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

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.dcsLogTag_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setDcsLogTag(String value) {
            // A null value throws NullPointerException before any state changes, so neither the
            // field nor the bit is touched.
            Objects.requireNonNull(value);
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            // Resets to whatever the default instance reports for this field, then clears bit 2
            // (-3 is ~2).
            this.dcsLogTag_ = TheiaResolverNoFocusWindow.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes as given with no UTF-8 check here; getDcsLogTag decodes them when read.
         */
        public Builder setDcsLogTagBytes(ByteString byteString) {
            Objects.requireNonNull(byteString);
            this.dcsLogTag_ = byteString;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        /**
         * Builder-side getter with the same caching as the message's getDcsEventId, but on a
         * non-volatile field.
         */
        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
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

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.dcsEventId_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setDcsEventId(String value) {
            // Rejects null before touching the field or bit 4.
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            this.dcsEventId_ = TheiaResolverNoFocusWindow.getDefaultInstance().getDcsEventId();
            // -5 is ~4, clearing only the dcsEventId bit.
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        /**
         * The bytes are kept as a ByteString until getDcsEventId decodes them.
         */
        public Builder setDcsEventIdBytes(ByteString byteString) {
            Objects.requireNonNull(byteString);
            this.dcsEventId_ = byteString;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public Builder setFaultTimestampMs(long value) {
            // Any long is accepted, including 0 and negative values; bit 8 records that it was
            // set.
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 is ~8, so a mask of 0b0001010 becomes 0b0000010.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public boolean hasLogType() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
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

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public ByteString getLogTypeBytes() {
            Object ref = this.logType_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.logType_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setLogType(String value) {
            // Null throws before the field or bit 16 changes.
            Objects.requireNonNull(value);
            this.logType_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder clearLogType() {
            this.logType_ = TheiaResolverNoFocusWindow.getDefaultInstance().getLogType();
            // -17 is ~16, leaving every other presence bit as it was.
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        /**
         * Stored without decoding; getLogType converts it on first read.
         */
        public Builder setLogTypeBytes(ByteString byteString) {
            Objects.requireNonNull(byteString);
            this.logType_ = byteString;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public boolean hasResolverLink() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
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

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public ByteString getResolverLinkBytes() {
            Object ref = this.resolverLink_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.resolverLink_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setResolverLink(String value) {
            // Null is rejected before the field or bit 32 changes.
            Objects.requireNonNull(value);
            this.resolverLink_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        public Builder clearResolverLink() {
            this.resolverLink_ = TheiaResolverNoFocusWindow.getDefaultInstance().getResolverLink();
            // -33 is ~32, clearing only the resolverLink bit.
            this.bitField0_ &= -33;
            onChanged();
            return this;
        }

        /**
         * Keeps the ByteString until getResolverLink decodes it.
         */
        public Builder setResolverLinkBytes(ByteString byteString) {
            Objects.requireNonNull(byteString);
            this.resolverLink_ = byteString;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public boolean hasLogId() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override // com.oplus.ocenter.proto.TheiaResolverNoFocusWindowOrBuilder
        public int getLogId() {
            return this.logId_;
        }

        public Builder setLogId(int value) {
            // Any int is accepted; bit 64 records the explicit set, even for 0.
            this.logId_ = value;
            this.bitField0_ |= 64;
            onChanged();
            return this;
        }

        public Builder clearLogId() {
            // -65 is ~64, so a mask of 0b1111111 (127) becomes 0b0111111 (63).
            this.bitField0_ &= -65;
            this.logId_ = 0;
            onChanged();
            return this;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Overridden only to return this Builder type for chaining; the behavior is the base
            // class's.
            return super.setUnknownFields(unknownFieldSet);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder, com.google.protobuf.AbstractMessage.Builder, com.google.protobuf.Message.Builder
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Like setUnknownFields, this only narrows the return type to Builder.
            return super.mergeUnknownFields(unknownFieldSet);
        }
    }
}
