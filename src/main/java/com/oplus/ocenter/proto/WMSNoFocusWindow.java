/*
 * Holds one record of six optional fields (an int app id, three strings, a long millisecond
 * timestamp and a second package/activity pair of strings) as a protobuf message, plus the Builder
 * that fills it. Values enter either through the Builder's setters or through PARSER, which merges
 * a CodedInputStream into a fresh Builder and calls buildPartial. buildPartial copies into a new
 * message only the fields whose presence bit is set, using the static setters, then ORs those bits
 * into the message's bitField0_. String fields keep whichever of String or ByteString was stored
 * and convert lazily to the other form, caching the result. Schema and reflective accessors come
 * from AtomsProto.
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

public final class WMSNoFocusWindow extends GeneratedMessageV3 implements WMSNoFocusWindowOrBuilder {
    /**
     * Field numbers of the six fields in the schema; they are declared sorted by name, not by
     * number, so dcs_app_id is 1 and activity_name is 6.
     */
    public static final int ACTIVITY_NAME_FIELD_NUMBER = 6;
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int PACKAGE_NAME_FIELD_NUMBER = 5;
    private static final long serialVersionUID = 0;
    /**
     * Empty message with every field at its default and no presence bit set; newBuilder and
     * toBuilder start from it, and the Builder's clear methods read their string defaults from it.
     */
    private static final WMSNoFocusWindow DEFAULT_INSTANCE = new WMSNoFocusWindow();
    @Deprecated
    public static final Parser<WMSNoFocusWindow> PARSER = new AbstractParser<WMSNoFocusWindow>() {
        @Override
        public WMSNoFocusWindow parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
                throws InvalidProtocolBufferException {
            // A fresh Builder per call, so concurrent parses share no builder state.
            Builder builder = WMSNoFocusWindow.newBuilder();
            try {
                builder.mergeFrom(codedInputStream, extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                // Each catch attaches buildPartial() of what was read so far; the second and third
                // branches turn a missing-field error and a plain I/O error into
                // InvalidProtocolBufferException so callers see one exception type.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // No initialization check here: AbstractParser's parseFrom methods call this and then
            // check isInitialized themselves, while direct parsePartialFrom callers get the
            // message as is.
            return builder.buildPartial();
        }
    };
    /**
     * Each string field holds either a String (after a String setter or String getter) or a
     * ByteString (after a Bytes getter, a Bytes setter or parsing); volatile so a form cached by
     * one thread's getter is seen by others.
     */
    private volatile Object activityName_ = "";
    /**
     * Presence bits: 1 dcsAppId, 2 dcsLogTag, 4 dcsEventId, 8 faultTimestampMs, 16 packageName, 32
     * activityName. Written by buildPartial0 through setBitField0.
     */
    private int bitField0_;
    private int dcsAppId_ = 0;
    private volatile Object dcsEventId_ = "";
    private volatile Object dcsLogTag_ = "";
    private long faultTimestampMs_ = 0;
    private volatile Object packageName_ = "";

    /**
     * Passes the builder to the superclass; field values are copied afterwards by
     * Builder.buildPartial, not here, so a message made by this constructor alone has every field
     * at its default.
     */
    public WMSNoFocusWindow(Builder builder) {
        this((GeneratedMessageV3.Builder) builder);
    }

    private WMSNoFocusWindow(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    // Field accessors used by Builder.buildPartial0
    public static int getBitField0(WMSNoFocusWindow window) {
        return window.bitField0_;
    }

    /**
     * Stores the String or ByteString as is; presence must be set separately through setBitField0,
     * or hasActivityName stays false. The other value setters below follow the same rule.
     */
    public static void setActivityNameValue(WMSNoFocusWindow window, Object activityName) {
        window.activityName_ = activityName;
    }

    /**
     * Replaces the whole mask; buildPartial0 reads it first with getBitField0 and ORs in its own
     * bits.
     */
    public static void setBitField0(WMSNoFocusWindow window, int bitField0) {
        window.bitField0_ = bitField0;
    }

    public static void setDcsAppIdValue(WMSNoFocusWindow window, int dcsAppId) {
        window.dcsAppId_ = dcsAppId;
    }

    public static void setDcsEventIdValue(WMSNoFocusWindow window, Object dcsEventId) {
        window.dcsEventId_ = dcsEventId;
    }

    public static void setDcsLogTagValue(WMSNoFocusWindow window, Object dcsLogTag) {
        window.dcsLogTag_ = dcsLogTag;
    }

    public static void setFaultTimestampMsValue(WMSNoFocusWindow window, long faultTimestampMs) {
        window.faultTimestampMs_ = faultTimestampMs;
    }

    public static void setPackageNameValue(WMSNoFocusWindow window, Object packageName) {
        window.packageName_ = packageName;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public Object newInstance(UnusedPrivateParameter unused) {
        // Called by the inherited GeneratedMessageV3 code to get a blank instance; uses the
        // private constructor, so no Builder is needed.
        return new WMSNoFocusWindow();
    }

    /**
     * Strings start empty so the getters never meet null when a field was never set.
     */
    private WMSNoFocusWindow() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.packageName_ = "";
        this.activityName_ = "";
    }

    public static WMSNoFocusWindow getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<WMSNoFocusWindow> parser() {
        return PARSER;
    }

    /**
     * Schema for this message, held in AtomsProto; the Builder's getDescriptor and
     * getDescriptorForType return the same object.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_WMSNoFocusWindow_descriptor;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the descriptor's fields to the getters and setters
        // of this class and Builder by name, so renaming a getX, setX or hasX method breaks
        // reflective field access.
        return AtomsProto.internal_static_android_os_statsd_WMSNoFocusWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(WMSNoFocusWindow.class, Builder.class);
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public boolean hasDcsAppId() {
        // Bit 1; getDcsAppId returns 0 when this is false, so this is the only way to tell an
        // unset id from one set to 0.
        return (this.bitField0_ & 1) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public String getDcsLogTag() {
        // Returns the cached String, or decodes the ByteString. The decoded String replaces the
        // ByteString only when the bytes are valid UTF-8, so invalid bytes are decoded again on
        // every call and getDcsLogTagBytes still returns them unchanged.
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

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public ByteString getDcsLogTagBytes() {
        // The reverse cache: a String is encoded once and the ByteString kept, so alternating
        // String and Bytes getters converts back and forth on each switch.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public boolean hasDcsEventId() {
        // Bit 4; its two getters below cache the same way as the dcsLogTag pair.
        return (this.bitField0_ & 4) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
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

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public boolean hasFaultTimestampMs() {
        // Bit 8; getFaultTimestampMs returns 0 when unset.
        return (this.bitField0_ & 8) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public boolean hasPackageName() {
        // Bit 16; same String/ByteString caching as the other string fields.
        return (this.bitField0_ & 16) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public String getPackageName() {
        Object ref = this.packageName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.packageName_ = stringUtf8;
        }
        return stringUtf8;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public ByteString getPackageNameBytes() {
        Object ref = this.packageName_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.packageName_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public boolean hasActivityName() {
        // Bit 32, the highest bit in use.
        return (this.bitField0_ & 32) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public String getActivityName() {
        Object ref = this.activityName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString byteString = (ByteString) ref;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.activityName_ = stringUtf8;
        }
        return stringUtf8;
    }

    @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
    public ByteString getActivityNameBytes() {
        Object ref = this.activityName_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.activityName_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    /**
     * Each byte-source overload delegates to PARSER and throws InvalidProtocolBufferException for
     * malformed input or, after parsing, a failed isInitialized check.
     */
    public static WMSNoFocusWindow parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static WMSNoFocusWindow parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static WMSNoFocusWindow parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static WMSNoFocusWindow parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static WMSNoFocusWindow parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr);
    }

    public static WMSNoFocusWindow parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    /**
     * Stream variants go through parseWithIOException so a failure of the stream itself surfaces
     * as IOException rather than wrapped in InvalidProtocolBufferException.
     */
    public static WMSNoFocusWindow parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static WMSNoFocusWindow parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream; returns null when the stream is already at its end.
     */
    public static WMSNoFocusWindow parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static WMSNoFocusWindow parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static WMSNoFocusWindow parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static WMSNoFocusWindow parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    @Override // com.google.protobuf.Message
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Every new Builder starts from DEFAULT_INSTANCE, that is, an empty Builder with no presence
     * bits.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(WMSNoFocusWindow wMSNoFocusWindow) {
        // Copies the prototype's set fields into a fresh Builder through the inherited reflective
        // mergeFrom(Message).
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) wMSNoFocusWindow);
    }

    @Override // com.google.protobuf.Message
    public Builder toBuilder() {
        // The identity check skips the merge for the default instance, since it has nothing set to
        // copy.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // Builder with a parent, for when this message is edited inside another message's builder;
        // its onChanged calls then reach the parent.
        return new Builder(builderParent);
    }

    /**
     * Mutable counterpart with the same six fields and bit layout as the message: setters set a
     * bit, clear methods unset it and restore the default, and build or buildPartial copy the set
     * fields into a new message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements WMSNoFocusWindowOrBuilder {
        private Object activityName_;
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private Object packageName_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_WMSNoFocusWindow_descriptor;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_WMSNoFocusWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(WMSNoFocusWindow.class, Builder.class);
        }

        public Builder(int i) {
            this();
        }

        public Builder(GeneratedMessageV3.BuilderParent builderParent, int i) {
            this(builderParent);
        }

        /**
         * String fields start as empty strings so the getters never see null.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
            this.activityName_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
            this.activityName_ = "";
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public Builder clear() {
            // super.clear() resets inherited state such as unknown fields; the lines after reset
            // all six values and drop every presence bit.
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.packageName_ = "";
            this.activityName_ = "";
            return this;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder, com.google.protobuf.Message.Builder, com.google.protobuf.MessageOrBuilder
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_WMSNoFocusWindow_descriptor;
        }

        @Override // com.google.protobuf.MessageLiteOrBuilder
        public WMSNoFocusWindow getDefaultInstanceForType() {
            return WMSNoFocusWindow.getDefaultInstance();
        }

        @Override // com.google.protobuf.MessageLite.Builder
        public WMSNoFocusWindow build() {
            WMSNoFocusWindow buildPartial = buildPartial();
            // build throws UninitializedMessageException when isInitialized() is false on the
            // result; buildPartial never makes that check.
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw newUninitializedMessageException(buildPartial);
        }

        @Override // com.google.protobuf.MessageLite.Builder
        public WMSNoFocusWindow buildPartial() {
            // The message is created with all defaults and fields are copied over afterwards; the
            // copied values are Strings, ByteStrings or primitives, so later Builder changes do
            // not reach this message.
            WMSNoFocusWindow wMSNoFocusWindow = new WMSNoFocusWindow(this);
            // With no bits set there is nothing to copy, e.g. an unused Builder yields a message
            // whose fields all read as defaults, like DEFAULT_INSTANCE.
            if (this.bitField0_ != 0) {
                buildPartial0(wMSNoFocusWindow);
            }
            // Inherited hook run after each build; with a parent builder it lets later changes
            // notify the parent again.
            onBuilt();
            return wMSNoFocusWindow;
        }

        /**
         * Copies only the fields whose bit is set, then ORs those bits into the message. For
         * example, builder bits 0b001001 (app id and timestamp) give toBitField0 = 9, so only hasDcsAppId
         * and hasFaultTimestampMs become true.
         */
        private void buildPartial0(WMSNoFocusWindow wMSNoFocusWindow) {
            int toBitField0;
            int builderBits = this.bitField0_;
            if ((builderBits & 1) != 0) {
                WMSNoFocusWindow.setDcsAppIdValue(wMSNoFocusWindow, this.dcsAppId_);
                // The first branch assigns rather than ORs, seeding toBitField0; the remaining
                // five OR their bit in.
                toBitField0 = 1 | 0;
            } else {
                toBitField0 = 0;
            }
            if ((builderBits & 2) != 0) {
                WMSNoFocusWindow.setDcsLogTagValue(wMSNoFocusWindow, this.dcsLogTag_);
                toBitField0 |= 2;
            }
            if ((builderBits & 4) != 0) {
                WMSNoFocusWindow.setDcsEventIdValue(wMSNoFocusWindow, this.dcsEventId_);
                toBitField0 |= 4;
            }
            if ((builderBits & 8) != 0) {
                WMSNoFocusWindow.setFaultTimestampMsValue(wMSNoFocusWindow, this.faultTimestampMs_);
                toBitField0 |= 8;
            }
            if ((builderBits & 16) != 0) {
                WMSNoFocusWindow.setPackageNameValue(wMSNoFocusWindow, this.packageName_);
                toBitField0 |= 16;
            }
            if ((builderBits & 32) != 0) {
                WMSNoFocusWindow.setActivityNameValue(wMSNoFocusWindow, this.activityName_);
                toBitField0 |= 32;
            }
            // ORs into the message's existing bits instead of replacing them; for a message just
            // created by buildPartial those are 0, so the result equals toBitField0.
            WMSNoFocusWindow.setBitField0(wMSNoFocusWindow, WMSNoFocusWindow.getBitField0(wMSNoFocusWindow) | toBitField0);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Just calls super; the override only narrows the return type to Builder for chaining,
            // as does mergeUnknownFields below.
            return super.setUnknownFields(unknownFieldSet);
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            // Setting 0 still marks the field present, so hasDcsAppId turns true even though the
            // value equals the default.
            this.bitField0_ |= 1;
            // onChanged tells a parent builder, if any, that this one changed; every setter and
            // clear method calls it.
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1 in two's complement: it clears bit 1 and keeps the other five.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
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

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public Builder setDcsLogTag(String value) {
            // Null is refused: throw null raises a NullPointerException, leaving both the field
            // and its bit unchanged. Each String and ByteString setter below does the same.
            if (value != null) {
                this.dcsLogTag_ = value;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw null;
        }

        public Builder clearDcsLogTag() {
            // The default comes from DEFAULT_INSTANCE's getter, which is the empty string set in
            // its constructor.
            this.dcsLogTag_ = WMSNoFocusWindow.getDefaultInstance().getDcsLogTag();
            // -3 is ~2, clearing only the log tag bit.
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        public Builder setDcsLogTagBytes(ByteString byteString) {
            // Stores the bytes without a UTF-8 check; a later getDcsLogTag decodes them and keeps
            // the String only if they are valid.
            if (byteString != null) {
                this.dcsLogTag_ = byteString;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw null;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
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

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public Builder setDcsEventId(String value) {
            if (value != null) {
                this.dcsEventId_ = value;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw null;
        }

        public Builder clearDcsEventId() {
            this.dcsEventId_ = WMSNoFocusWindow.getDefaultInstance().getDcsEventId();
            // -5 is ~4, clearing only the event id bit.
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder setDcsEventIdBytes(ByteString byteString) {
            if (byteString != null) {
                this.dcsEventId_ = byteString;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw null;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        /**
         * Any long is stored, negative values included; 0 set here still counts as present.
         */
        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 is ~8, clearing only the timestamp bit.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public boolean hasPackageName() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public String getPackageName() {
            Object ref = this.packageName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.packageName_ = stringUtf8;
            }
            return stringUtf8;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public ByteString getPackageNameBytes() {
            Object ref = this.packageName_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.packageName_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public Builder setPackageName(String value) {
            if (value != null) {
                this.packageName_ = value;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw null;
        }

        public Builder clearPackageName() {
            this.packageName_ = WMSNoFocusWindow.getDefaultInstance().getPackageName();
            // -17 is ~16, clearing only the package name bit.
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        public Builder setPackageNameBytes(ByteString byteString) {
            if (byteString != null) {
                this.packageName_ = byteString;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw null;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public boolean hasActivityName() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public String getActivityName() {
            Object ref = this.activityName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.activityName_ = stringUtf8;
            }
            return stringUtf8;
        }

        @Override // com.oplus.ocenter.proto.WMSNoFocusWindowOrBuilder
        public ByteString getActivityNameBytes() {
            Object ref = this.activityName_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.activityName_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public Builder setActivityName(String value) {
            if (value != null) {
                this.activityName_ = value;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw null;
        }

        public Builder clearActivityName() {
            this.activityName_ = WMSNoFocusWindow.getDefaultInstance().getActivityName();
            // -33 is ~32; e.g. bits 0b100001 become 0b000001, leaving only dcsAppId present.
            this.bitField0_ &= -33;
            onChanged();
            return this;
        }

        public Builder setActivityNameBytes(ByteString byteString) {
            if (byteString != null) {
                this.activityName_ = byteString;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw null;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageV3, com.google.protobuf.MessageLite
    public Parser<WMSNoFocusWindow> getParserForType() {
        // Same PARSER instance that parser() returns.
        return PARSER;
    }

    @Override
    public WMSNoFocusWindow getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
