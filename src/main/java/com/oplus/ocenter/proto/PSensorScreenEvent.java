/*
 * Holds one protobuf message with five optional fields: an int app id, three text fields and a
 * long millisecond timestamp. It has an immutable message class and a mutable Builder. Each side
 * records which fields were set in a bitField0_ mask, and every has* method reads that mask
 * instead of comparing the value with its default. A value is made by setting fields on a Builder
 * and calling build or buildPartial, which copy only the flagged fields into a new message. Bytes
 * are read through PARSER, which fills a fresh Builder and returns its partial build.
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
 * After buildPartial returns, the only writes to an instance are the getters swapping a text field
 * between its String and ByteString forms.
 */
public final class PSensorScreenEvent
        extends GeneratedMessageV3
        implements PSensorScreenEventOrBuilder {
    private static final long serialVersionUID = 0L;
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;

    /**
     * Presence bits are 0x1 app id, 0x2 log tag, 0x4 event id, 0x8 timestamp and 0x10 screen
     * state, and only buildPartial0 sets them, so a field explicitly set to 0 or "" still reports
     * has* true.
     */
    private int bitField0_;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int SCREEN_STATE_FIELD_NUMBER = 5;
    private int dcsAppId_ = 0;
    /**
     * Holds either a String or a ByteString, and volatile makes a getter's cache swap visible to
     * other threads reading the same message.
     */
    private volatile Object dcsLogTag_ = "";
    private volatile Object dcsEventId_ = "";
    private long faultTimestampMs_ = 0L;
    private volatile Object screenState_ = "";
    /**
     * Shared empty message with no presence bits, returned by getDefaultInstance and used as the
     * starting point for newBuilder and the builder's clear* methods.
     */
    private static final PSensorScreenEvent DEFAULT_INSTANCE = new PSensorScreenEvent();
    @Deprecated
    public static final Parser<PSensorScreenEvent> PARSER = new AbstractParser<PSensorScreenEvent>() {
        public PSensorScreenEvent parsePartialFrom(CodedInputStream coded_input, ExtensionRegistryLite extension_registry)
                throws InvalidProtocolBufferException {
            // Parsing goes through a fresh Builder so that fields decoded before an error can
            // still be reported.
            Builder builder = PSensorScreenEvent.newBuilder();
            try {
                builder.mergeFrom(coded_input, extension_registry);
            } catch (InvalidProtocolBufferException e) {
                // Every failure path attaches builder.buildPartial(), so the exception carries
                // whatever fields were read before the failure.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // A missing-field error is turned into the InvalidProtocolBufferException this
                // method declares, again with the partial message attached.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O failure is wrapped so that callers see a single exception type.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
            }
            // No initialization check happens here, and the Parser's parseFrom methods apply that
            // check to the returned value.
            return builder.buildPartial();
        }
    };

    /**
     * Used by Builder.buildPartial: field initializers leave every value at its default with
     * bitField0_ at 0 until buildPartial0 copies the flagged fields in.
     */
    private PSensorScreenEvent(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private PSensorScreenEvent() {
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.screenState_ = "";
    }

    /**
     * Lets the protobuf runtime create an empty instance, and the parameter only selects this
     * overload.
     */
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new PSensorScreenEvent();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_PSensorScreenEvent_descriptor;
    }

    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the shared accessor table to this class and its Builder on first use, which
        // enables reflective field access through the descriptor.
        return AtomsProto.internal_static_android_os_statsd_PSensorScreenEvent_fieldAccessorTable.ensureFieldAccessorsInitialized(PSensorScreenEvent.class,
                PSensorScreenEvent.Builder.class);
    }

    public boolean hasDcsAppId() {
        return ((this.bitField0_ & 0x1) != 0);
    }

    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    public boolean hasDcsLogTag() {
        return ((this.bitField0_ & 0x2) != 0);
    }

    public boolean hasDcsEventId() {
        return ((this.bitField0_ & 0x4) != 0);
    }

    public boolean hasScreenState() {
        // Screen state uses bit 0x10 while the timestamp uses 0x8, following field numbers 5 and 4
        // rather than the order of these methods.
        return ((this.bitField0_ & 0x10) != 0);
    }

    public boolean hasFaultTimestampMs() {
        return ((this.bitField0_ & 0x8) != 0);
    }

    public String getDcsLogTag() {
        // A String stored here is returned as is, with no work.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        }
        // Otherwise the field holds bytes as parsed, which are decoded each time. The String is
        // cached only for valid UTF-8, so invalid input keeps its exact bytes for
        // getDcsLogTagBytes.
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8())
            this.dcsLogTag_ = s;
        return s;
    }

    public String getDcsEventId() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        // Same decode-and-cache rule as getDcsLogTag: invalid UTF-8 is never cached.
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8())
            this.dcsEventId_ = s;
        return s;
    }

    public String getScreenState() {
        Object ref = this.screenState_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        // The decoded text is returned even when it is not cached.
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.screenState_ = s;
        }
        return s;
    }

    public ByteString getDcsLogTagBytes() {
        Object ref = this.dcsLogTag_;
        // Encodes once and keeps the ByteString for later serialization, and a later getDcsLogTag
        // call decodes it and swaps back to a String.
        if (ref instanceof String) {
            ByteString byteString = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = byteString;
            return byteString;
        } else {
            return (ByteString) ref;
        }
    }

    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            ByteString byteString = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = byteString;
            return byteString;
        } else {
            return (ByteString) ref;
        }
    }

    public ByteString getScreenStateBytes() {
        Object ref = this.screenState_;
        if (ref instanceof String) {
            ByteString byteString = ByteString.copyFromUtf8((String) ref);
            this.screenState_ = byteString;
            return byteString;
        } else {
            return (ByteString) ref;
        }
    }

    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    public static PSensorScreenEvent parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Goes through the raw Parser type. Like every parseFrom here, it fails if the parsed
        // result is not initialized.
        return (PSensorScreenEvent) ((Parser) PARSER).parseFrom(data);
    }

    public static PSensorScreenEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extension_registry)
            throws InvalidProtocolBufferException {
        return (PSensorScreenEvent) ((Parser) PARSER).parseFrom(data, extension_registry);
    }

    public static PSensorScreenEvent parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        // Reads the whole ByteString as one message.
        return PARSER.parseFrom(data);
    }

    public static PSensorScreenEvent parseFrom(ByteString data, ExtensionRegistryLite extension_registry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extension_registry);
    }

    public static PSensorScreenEvent parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static PSensorScreenEvent parseFrom(byte[] data, ExtensionRegistryLite extension_registry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extension_registry);
    }

    public static PSensorScreenEvent parseFrom(InputStream input)
            throws IOException {
        // Stream overloads rethrow read failures as a plain IOException rather than only the
        // protobuf exception type.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static PSensorScreenEvent parseFrom(InputStream input, ExtensionRegistryLite extension_registry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extension_registry);
    }

    public static PSensorScreenEvent parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and consumes only that many bytes, so several
        // messages can be read one after another from one stream. Returns null if the stream is
        // already at its end.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static PSensorScreenEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extension_registry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extension_registry);
    }

    public static PSensorScreenEvent parseFrom(CodedInputStream input)
            throws IOException {
        // Reads from an existing CodedInputStream without adding a length prefix.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static PSensorScreenEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extension_registry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extension_registry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(PSensorScreenEvent prototype) {
        // Merges the prototype's set fields into a new builder, leaving the prototype unchanged.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a bare Builder, while any other
        // message is merged into a fresh one.
        return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
    }

    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // A builder created with a parent reports its changes to that parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }

    public static PSensorScreenEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<PSensorScreenEvent> parser() {
        return PARSER;
    }

    public PSensorScreenEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<PSensorScreenEvent> getParserForType() {
        return PARSER;
    }

    /**
     * Mutable counterpart of the message; set* methods mark the field present and clear* methods
     * reset both its value and its presence bit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements PSensorScreenEventOrBuilder {
        /**
         * Uses the same bit layout as the message's bitField0_, so buildPartial0 can copy flags
         * one to one.
         */
        private int bitField0_;

        private int dcsAppId_;
        /**
         * As in the message, holds either a String or a ByteString, starting as the empty string.
         */
        private Object dcsLogTag_ = "";
        private Object dcsEventId_ = "";
        private Object screenState_ = "";
        private long faultTimestampMs_;

        private Builder() {
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_PSensorScreenEvent_descriptor;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_PSensorScreenEvent_fieldAccessorTable.ensureFieldAccessorsInitialized(PSensorScreenEvent.class,
                    Builder.class);
        }

        /**
         * Resets every value and the whole mask, so every has* call returns false until fields are
         * set again.
         */
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0L;
            this.screenState_ = "";
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_PSensorScreenEvent_descriptor;
        }

        public PSensorScreenEvent getDefaultInstanceForType() {
            return PSensorScreenEvent.getDefaultInstance();
        }

        public PSensorScreenEvent build() {
            PSensorScreenEvent result = buildPartial();
            // Throws when isInitialized reports false, whereas buildPartial returns the result in
            // any case.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(
                        result);
            }
            return result;
        }

        /**
         * Example: after setDcsAppId(7) and setScreenState("on") the mask is 0x11, so only those
         * two fields are copied and hasScreenState() on the result is true.
         */
        public PSensorScreenEvent buildPartial() {
            PSensorScreenEvent result = new PSensorScreenEvent(this);
            // With no flagged field the copy is skipped, and the result keeps its default values.
            if (this.bitField0_ != 0)
                buildPartial0(result);
            // onBuilt marks the builder's state as delivered, so its next change notifies a parent
            // again.
            onBuilt();
            return result;
        }

        private void buildPartial0(PSensorScreenEvent result) {
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 0x1) != 0) {
                result.dcsAppId_ = this.dcsAppId_;
                to_bitField0_ |= 0x1;
            }
            if ((from_bitField0_ & 0x2) != 0) {
                // The String or ByteString reference is shared with the message. Both types are
                // immutable and setters replace the reference, so later builder changes do not
                // reach the built message.
                result.dcsLogTag_ = this.dcsLogTag_;
                to_bitField0_ |= 0x2;
            }
            if ((from_bitField0_ & 0x4) != 0) {
                result.dcsEventId_ = this.dcsEventId_;
                to_bitField0_ |= 0x4;
            }
            if ((from_bitField0_ & 0x8) != 0) {
                result.faultTimestampMs_ = this.faultTimestampMs_;
                to_bitField0_ |= 0x8;
            }
            if ((from_bitField0_ & 0x10) != 0) {
                result.screenState_ = this.screenState_;
                to_bitField0_ |= 0x10;
            }
            // ORs into the result's mask rather than overwriting it, and the new result starts
            // with no bits set.
            result.bitField0_ = result.bitField0_ | to_bitField0_;
        }

        public boolean hasDcsAppId() {
            return ((this.bitField0_ & 0x1) != 0);
        }

        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        /**
         * Setting 0 still sets bit 0x1, so hasDcsAppId() becomes true even though the value equals
         * the default.
         */
        public Builder setDcsAppId(int value) {
            this.dcsAppId_ = value;
            this.bitField0_ |= 0x1;
            // onChanged notifies a parent builder, if there is one, that this builder has changed.
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // 0xFFFFFFFE clears only bit 0x1, and the value reset makes getDcsAppId() return 0
            // afterwards.
            this.bitField0_ &= 0xFFFFFFFE;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        public boolean hasDcsLogTag() {
            return ((this.bitField0_ & 0x2) != 0);
        }

        public boolean hasDcsEventId() {
            return ((this.bitField0_ & 0x4) != 0);
        }

        public boolean hasScreenState() {
            return ((this.bitField0_ & 0x10) != 0);
        }

        public boolean hasFaultTimestampMs() {
            return ((this.bitField0_ & 0x8) != 0);
        }

        public String getDcsLogTag() {
            Object ref = this.dcsLogTag_;
            // Same lazy decode as the message getter, caching the String only when the bytes are
            // valid UTF-8.
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                    this.dcsLogTag_ = s;
                return s;
            }
            return (String) ref;
        }

        public String getDcsEventId() {
            Object ref = this.dcsEventId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                    this.dcsEventId_ = s;
                return s;
            }
            return (String) ref;
        }

        public String getScreenState() {
            Object ref = this.screenState_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8())
                    this.screenState_ = s;
                return s;
            }
            return (String) ref;
        }

        public ByteString getDcsLogTagBytes() {
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                // The encoded form replaces the String until the next getDcsLogTag call.
                this.dcsLogTag_ = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setDcsLogTag(String value) {
            // Null is rejected because the field must hold a String or a ByteString for the
            // getters and buildPartial0 to work.
            if (value == null)
                throw new NullPointerException();
            this.dcsLogTag_ = value;
            this.bitField0_ |= 0x2;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            // Restores the default instance's value, the empty string, and drops bit 0x2 through
            // the 0xFFFFFFFD mask.
            this.dcsLogTag_ = PSensorScreenEvent.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= 0xFFFFFFFD;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes without checking UTF-8. getDcsLogTag later decodes them and caches a
         * String only when they are valid.
         */
        public Builder setDcsLogTagBytes(ByteString value) {
            if (value == null)
                throw new NullPointerException();
            this.dcsLogTag_ = value;
            this.bitField0_ |= 0x2;
            onChanged();
            return this;
        }

        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                this.dcsEventId_ = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setDcsEventId(String value) {
            if (value == null)
                throw new NullPointerException();
            this.dcsEventId_ = value;
            this.bitField0_ |= 0x4;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            this.dcsEventId_ = PSensorScreenEvent.getDefaultInstance().getDcsEventId();
            // 0xFFFFFFFB clears only bit 0x4, the event id's presence flag.
            this.bitField0_ &= 0xFFFFFFFB;
            onChanged();
            return this;
        }

        public Builder setDcsEventIdBytes(ByteString value) {
            if (value == null)
                throw new NullPointerException();
            this.dcsEventId_ = value;
            this.bitField0_ |= 0x4;
            onChanged();
            return this;
        }

        public ByteString getScreenStateBytes() {
            Object ref = this.screenState_;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                this.screenState_ = byteString;
                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setScreenState(String value) {
            if (value == null)
                throw new NullPointerException();
            this.screenState_ = value;
            this.bitField0_ |= 0x10;
            onChanged();
            return this;
        }

        public Builder clearScreenState() {
            this.screenState_ = PSensorScreenEvent.getDefaultInstance().getScreenState();
            // 0xFFFFFFEF clears only bit 0x10, leaving the timestamp's bit 0x8 untouched.
            this.bitField0_ &= 0xFFFFFFEF;
            onChanged();
            return this;
        }

        public Builder setScreenStateBytes(ByteString value) {
            if (value == null)
                throw new NullPointerException();
            this.screenState_ = value;
            this.bitField0_ |= 0x10;
            onChanged();
            return this;
        }

        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public Builder setFaultTimestampMs(long value) {
            // Any long is accepted, including 0 and negative values, and each marks the field
            // present.
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 0x8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // 0xFFFFFFF7 clears only bit 0x8, and the value is reset to 0 as well.
            this.bitField0_ &= 0xFFFFFFF7;
            this.faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // These overrides only narrow the return type to Builder so calls can be chained.
            return super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
