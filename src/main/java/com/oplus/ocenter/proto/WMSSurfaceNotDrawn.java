/*
 * Holds one record of six optional fields (dcsAppId, dcsLogTag, dcsEventId, faultTimestampMs,
 * packageName and activityName) as a protobuf message object paired with a mutable Builder. Values
 * enter either through the Builder's setters or through PARSER, which merges wire bytes into a
 * fresh Builder. buildPartial then copies only the fields whose presence bit is set into a new
 * message, using the static write helpers at the end of the file. Both classes track presence in a
 * bitField0_ mask where field number n uses bit 1 << (n - 1), and both store each string field as
 * either a String or a ByteString, converting lazily on read.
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

/**
 * On the message side, accessors read the values and presence bits fixed by buildPartial. Only the
 * string accessors change state, and they do so by swapping a field between its String and
 * ByteString forms.
 */
public final class WMSSurfaceNotDrawn extends GeneratedMessageV3 implements WMSSurfaceNotDrawnOrBuilder {
    /**
     * Empty instance with every presence bit clear and every string set to "". newBuilder,
     * toBuilder and the Builder's clear* methods take their starting or reset values from it.
     */
    private static final WMSSurfaceNotDrawn DEFAULT_INSTANCE = new WMSSurfaceNotDrawn();
    /**
     * Shared parser that every parseFrom and parseDelimitedFrom overload delegates to; parser()
     * and getParserForType return this same object.
     */
    @Deprecated
    public static final Parser<WMSSurfaceNotDrawn> PARSER = new AbstractParser<WMSSurfaceNotDrawn>() {
        // Reads into a new Builder and returns buildPartial, so no initialization check happens
        // here. On every failure path the thrown exception carries whatever was read so far as its
        // unfinished message.
        @Override
        public WMSSurfaceNotDrawn parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            Builder builder = WMSSurfaceNotDrawn.newBuilder();
            try {
                // mergeFrom consumes the input into the Builder field by field. buildPartial then
                // snapshots whatever was merged, even if the input ended early.
                builder.mergeFrom(codedInputStream, extensionRegistryLite);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // Attaching the partial message lets a caller inspect the fields that were read
                // before the malformed input.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converted first so that parsePartialFrom throws only
                // InvalidProtocolBufferException, whatever the cause.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other read failure is wrapped the same way and also keeps the partial
                // message.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    /**
     * Wire field numbers; each maps to presence bit 1 << (number - 1). For example,
     * PACKAGE_NAME_FIELD_NUMBER 5 gives bit 16, which hasPackageName checks.
     */
    public static final int ACTIVITY_NAME_FIELD_NUMBER = 6;
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int PACKAGE_NAME_FIELD_NUMBER = 5;
    private static final long serialVersionUID = 0;
    /**
     * Each of the four string fields holds either a String or a ByteString. They are volatile so
     * that a representation swap made by one thread's getter on a built message is visible to
     * other threads.
     */
    private volatile Object activityName_;
    /**
     * Presence mask: bit 1 dcsAppId, 2 dcsLogTag, 4 dcsEventId, 8 faultTimestampMs, 16
     * packageName, 32 activityName. It is written only through writeBitField during buildPartial0,
     * and a field whose bit is clear still reads as 0 or "".
     */
    private int bitField0_;
    private int dcsAppId_;
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private volatile Object packageName_;

    /**
     * The cast picks the private overload below. With a plain Builder argument, this(...) would
     * resolve to this same constructor and call itself.
     */
    public WMSSurfaceNotDrawn(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    /**
     * Sets every string to "" before buildPartial0 copies in the Builder's set fields, so an unset
     * string never reads as null. The numeric fields and bitField0_ start at Java's default of 0.
     */
    private WMSSurfaceNotDrawn(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.packageName_ = "";
        this.activityName_ = "";
    }

    /**
     * Used by DEFAULT_INSTANCE and newInstance to produce a message with every field at its empty
     * value.
     */
    private WMSSurfaceNotDrawn() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.packageName_ = "";
        this.activityName_ = "";
    }

    /**
     * Schema descriptor kept in AtomsProto; the Builder's getDescriptor and getDescriptorForType
     * return the same object.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_WMSSurfaceNotDrawn_descriptor;
    }

    /**
     * Binds the reflection accessor table to this class and its Builder on the first call; later
     * calls reuse the already initialized table.
     */
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_WMSSurfaceNotDrawn_fieldAccessorTable.ensureFieldAccessorsInitialized(WMSSurfaceNotDrawn.class, Builder.class);
    }

    /**
     * Base-class hook for creating a blank instance; the parameter only selects this overload.
     */
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter parameter) {
        return new WMSSurfaceNotDrawn();
    }

    /**
     * Reports presence, not value. A message built with setDcsAppId(0) answers true here, while
     * one never set answers false; getDcsAppId returns 0 in both cases.
     */
    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public boolean hasDcsAppId() {
        return (this.bitField0_ & 1) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    /**
     * Returns a stored String directly. A ByteString is decoded as UTF-8, and the String replaces
     * it only when the bytes are valid UTF-8. Malformed input therefore keeps its original bytes
     * for getDcsLogTagBytes and is decoded again on each call. The same scheme is used for
     * dcsEventId, packageName and activityName on both the message and the Builder.
     */
    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

    /**
     * Mirror of getDcsLogTag: a stored String is encoded once and the ByteString replaces it.
     * Alternating calls to the two getters therefore convert the field back and forth each time.
     */
    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public boolean hasFaultTimestampMs() {
        return (this.bitField0_ & 8) != 0;
    }

    /**
     * Returned exactly as stored; no unit conversion or range check is applied to this value
     * anywhere in the class.
     */
    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public boolean hasPackageName() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public ByteString getPackageNameBytes() {
        Object ref = this.packageName_;
        if (ref instanceof String) {
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
            this.packageName_ = copyFromUtf8;
            return copyFromUtf8;
        }
        return (ByteString) ref;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
    public boolean hasActivityName() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

    @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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
     * Whole-buffer parse through PARSER. Unlike parsePartialFrom, the library's parseFrom also
     * checks initialization and throws for an uninitialized result.
     */
    public static WMSSurfaceNotDrawn parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    /**
     * The registry lets extensions be recognized while parsing; the overloads without one pass the
     * library's empty registry.
     */
    public static WMSSurfaceNotDrawn parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static WMSSurfaceNotDrawn parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static WMSSurfaceNotDrawn parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static WMSSurfaceNotDrawn parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static WMSSurfaceNotDrawn parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    /**
     * Goes through parseWithIOException so that a read failure from the stream reaches the caller
     * as its original IOException rather than being wrapped.
     */
    public static WMSSurfaceNotDrawn parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static WMSSurfaceNotDrawn parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow one another in one stream. Returns null when the stream is already at its end.
     */
    public static WMSSurfaceNotDrawn parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static WMSSurfaceNotDrawn parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static WMSSurfaceNotDrawn parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static WMSSurfaceNotDrawn parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    /**
     * Creates a Builder attached to a parent, so the Builder's onChanged calls notify that parent.
     * The 0 only selects the public constructor and is ignored.
     */
    @Override // com.google.protobuf.GeneratedMessageV3
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent, 0);
    }

    /**
     * toBuilder on DEFAULT_INSTANCE takes its shortcut branch, so this yields a blank Builder
     * without any merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from a blank Builder and merges the prototype, so the Builder receives the
     * prototype's field values.
     */
    public static Builder newBuilder(WMSSurfaceNotDrawn prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * For the default instance a merge would copy nothing, so a fresh Builder is returned
     * directly. Any other message is merged into a new Builder.
     */
    @Override // com.google.protobuf.Message
    public Builder toBuilder() {
        if (this == DEFAULT_INSTANCE) {
            return new Builder(0);
        }
        return new Builder(0).mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static WMSSurfaceNotDrawn getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<WMSSurfaceNotDrawn> parser() {
        return PARSER;
    }

    @Override // com.google.protobuf.GeneratedMessageV3
    public Parser<WMSSurfaceNotDrawn> getParserForType() {
        return PARSER;
    }

    public WMSSurfaceNotDrawn getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable side of the message. Each setter stores a value and sets its presence bit, and each
     * clear* method resets both. build and buildPartial snapshot the set fields into a new
     * message, and the Builder keeps its own values afterwards.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements WMSSurfaceNotDrawnOrBuilder {
        /**
         * Strings are held as String or ByteString, as in the message, but these fields are not
         * volatile.
         */
        private Object activityName_;
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private Object packageName_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_WMSSurfaceNotDrawn_descriptor;
        }

        @Override // com.google.protobuf.GeneratedMessageV3.Builder
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_WMSSurfaceNotDrawn_fieldAccessorTable.ensureFieldAccessorsInitialized(WMSSurfaceNotDrawn.class, Builder.class);
        }

        /**
         * Strings start at "" so that the getters never return null before any setter runs.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
            this.activityName_ = "";
        }

        /**
         * Same string defaults as the no-argument constructor, with a parent that receives the
         * onChanged notifications.
         */
        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
            this.activityName_ = "";
        }

        /**
         * Resets every field and the whole presence mask after the base class clears its own
         * state. A following buildPartial then skips buildPartial0, because bitField0_ is 0.
         */
        public Builder clear() {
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

        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_WMSSurfaceNotDrawn_descriptor;
        }

        public WMSSurfaceNotDrawn getDefaultInstanceForType() {
            return WMSSurfaceNotDrawn.getDefaultInstance();
        }

        /**
         * Returns the object buildPartial produced when isInitialized reports true. Otherwise it
         * throws an UninitializedMessageException built from that partial message.
         */
        public WMSSurfaceNotDrawn build() {
            WMSSurfaceNotDrawn buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw newUninitializedMessageException(buildPartial);
        }

        /**
         * The message constructor has already set strings to "" and numbers to 0. When no bit is
         * set, the copy step is skipped and the result matches an empty message.
         */
        public WMSSurfaceNotDrawn buildPartial() {
            WMSSurfaceNotDrawn result = new WMSSurfaceNotDrawn(this);
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        /**
         * Copies only the fields whose bit is set and collects the same bits in toBitField0, then
         * ORs them into the result's mask. Example: with bitField0_ 37 (32 + 4 + 1: activityName,
         * dcsEventId, dcsAppId), three values are written and the result's mask goes from 0 to 37.
         * dcsLogTag, faultTimestampMs and packageName keep the constructor defaults.
         */
        private void buildPartial0(WMSSurfaceNotDrawn result) {
            int fromBitField0 = this.bitField0_;
            int toBitField0 = 0;
            if ((fromBitField0 & 1) != 0) {
                WMSSurfaceNotDrawn.writeDcsAppId(result, this.dcsAppId_);
                // Plain assignment is enough because this is the first bit handled and toBitField0
                // is still 0.
                toBitField0 = 1;
            }
            if ((fromBitField0 & 2) != 0) {
                WMSSurfaceNotDrawn.writeDcsLogTag(result, this.dcsLogTag_);
                toBitField0 |= 2;
            }
            if ((fromBitField0 & 4) != 0) {
                WMSSurfaceNotDrawn.writeDcsEventId(result, this.dcsEventId_);
                toBitField0 |= 4;
            }
            if ((fromBitField0 & 8) != 0) {
                WMSSurfaceNotDrawn.writeFaultTimestampMs(result, this.faultTimestampMs_);
                toBitField0 |= 8;
            }
            if ((fromBitField0 & 16) != 0) {
                WMSSurfaceNotDrawn.writePackageName(result, this.packageName_);
                toBitField0 |= 16;
            }
            if ((fromBitField0 & 32) != 0) {
                WMSSurfaceNotDrawn.writeActivityName(result, this.activityName_);
                toBitField0 |= 32;
            }
            // Reading first and then ORing keeps any bits already on the result, since
            // writeBitField replaces the whole mask.
            WMSSurfaceNotDrawn.writeBitField(result, WMSSurfaceNotDrawn.readBitField(result) | toBitField0);
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        /**
         * Any int, including 0 and negatives, is stored and marked present; onChanged notifies an
         * attached parent builder.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 1;
            onChanged();
            return this;
        }

        /**
         * -2 is ~1, so only bit 1 is dropped; for example, a mask of 7 becomes 6.
         */
        public Builder clearDcsAppId() {
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.dcsLogTag_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        /**
         * A null argument throws NullPointerException before any state changes, leaving the field
         * and the mask as they were.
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

        /**
         * Takes the reset value from the default instance, which is "", and clears bit 2 with -3
         * (~2).
         */
        public Builder clearDcsLogTag() {
            this.dcsLogTag_ = WMSSurfaceNotDrawn.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes without checking UTF-8. getDcsLogTag decodes them later and, if they
         * are malformed, returns fresh decoded text on each call without caching it.
         */
        public Builder setDcsLogTagBytes(ByteString byteString) {
            if (byteString != null) {
                this.dcsLogTag_ = byteString;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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
            if (value != null) {
                this.dcsEventId_ = value;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDcsEventId() {
            this.dcsEventId_ = WMSSurfaceNotDrawn.getDefaultInstance().getDcsEventId();
            // -5 is ~4, so only dcsEventId's bit is cleared.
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
            throw new NullPointerException();
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        /**
         * Stored as given and marked with bit 8; neither sign nor range is checked.
         */
        public Builder setFaultTimestampMs(long value) {
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        /**
         * -9 is ~8; the value also goes back to 0, matching the default instance.
         */
        public Builder clearFaultTimestampMs() {
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public boolean hasPackageName() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public ByteString getPackageNameBytes() {
            Object ref = this.packageName_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.packageName_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setPackageName(String value) {
            if (value != null) {
                this.packageName_ = value;
                this.bitField0_ |= 16;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearPackageName() {
            this.packageName_ = WMSSurfaceNotDrawn.getDefaultInstance().getPackageName();
            // -17 is ~16, so only packageName's bit is cleared.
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
            throw new NullPointerException();
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public boolean hasActivityName() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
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

        @Override // com.oplus.ocenter.proto.WMSSurfaceNotDrawnOrBuilder
        public ByteString getActivityNameBytes() {
            Object ref = this.activityName_;
            if (ref instanceof String) {
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) ref);
                this.activityName_ = copyFromUtf8;
                return copyFromUtf8;
            }
            return (ByteString) ref;
        }

        public Builder setActivityName(String value) {
            if (value != null) {
                this.activityName_ = value;
                this.bitField0_ |= 32;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearActivityName() {
            this.activityName_ = WMSSurfaceNotDrawn.getDefaultInstance().getActivityName();
            // -33 is ~32, the highest bit in use, so clearing activityName leaves the bits for the
            // other five fields unchanged.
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
            throw new NullPointerException();
        }

        /**
         * Delegates to the base class and returns this Builder so the call can be chained with the
         * setters.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.setUnknownFields(unknownFieldSet);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }

        /**
         * The int argument is ignored. It gives this public constructor a signature distinct from
         * the private one it delegates to.
         */
        public Builder(GeneratedMessageV3.BuilderParent builderParent, int unused) {
            this(builderParent);
        }

        /**
         * Same as above: the int is ignored, and the call forwards to the private no-argument
         * constructor.
         */
        public Builder(int unused) {
            this();
        }
    }

    // Field access used by the Builder when copying its values into a built message.
    public static void writeDcsAppId(WMSSurfaceNotDrawn message, int value) {
        message.dcsAppId_ = value;
    }

    /**
     * Takes Object so that the Builder can hand over a string field in whichever form it holds,
     * String or ByteString, without converting it.
     */
    public static void writeDcsLogTag(WMSSurfaceNotDrawn message, Object value) {
        message.dcsLogTag_ = value;
    }

    public static void writeDcsEventId(WMSSurfaceNotDrawn message, Object value) {
        message.dcsEventId_ = value;
    }

    public static void writeFaultTimestampMs(WMSSurfaceNotDrawn message, long value) {
        message.faultTimestampMs_ = value;
    }

    public static void writePackageName(WMSSurfaceNotDrawn message, Object value) {
        message.packageName_ = value;
    }

    public static void writeActivityName(WMSSurfaceNotDrawn message, Object value) {
        message.activityName_ = value;
    }

    /**
     * Overwrites the whole mask, so buildPartial0 first reads the current bits with readBitField
     * and ORs the new ones in.
     */
    public static void writeBitField(WMSSurfaceNotDrawn message, int value) {
        message.bitField0_ = value;
    }

    public static int readBitField(WMSSurfaceNotDrawn message) {
        return message.bitField0_;
    }
}
