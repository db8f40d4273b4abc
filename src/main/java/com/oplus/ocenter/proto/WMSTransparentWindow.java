/*
 * A protobuf message with six optional fields, together with its mutable Builder. Builder setters
 * store a value and set that field's presence bit in bitField0_. Builder.buildPartial creates a
 * message holding the defaults, then buildPartial0 copies only the fields whose bits are set and
 * merges the bits into the message. Every static parseFrom and parseDelimitedFrom overload goes
 * through PARSER, which merges input into a fresh Builder and then calls buildPartial. String
 * fields are stored as either a String or a ByteString and are converted lazily in both classes,
 * which cache the converted form. newBuilder and toBuilder start from the shared DEFAULT_INSTANCE.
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

public final class WMSTransparentWindow extends GeneratedMessageV3 implements WMSTransparentWindowOrBuilder {
    /**
     * These are the field numbers. Each field's presence bit is 1 << (number - 1): for example,
     * DCS_EVENT_ID 3 maps to bit 4 and ACTIVITY_NAME 6 maps to bit 32.
     */
    public static final int ACTIVITY_NAME_FIELD_NUMBER = 6;
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int PACKAGE_NAME_FIELD_NUMBER = 5;
    private static final long serialVersionUID = 0;
    /**
     * Each string field holds either a String or a ByteString. Getters replace it with the
     * converted form, and volatile makes that cached write visible to other threads that read the
     * field.
     */
    private volatile Object activityName_;
    /**
     * Presence bits set only through putBitField0 in buildPartial0: 1 appId, 2 logTag, 4 eventId,
     * 8 timestamp, 16 packageName, 32 activityName.
     */
    private int bitField0_;
    private int dcsAppId_;
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private long faultTimestampMs_;
    private volatile Object packageName_;
    /**
     * Shared all-default message, with no bits set and every string "". newBuilder and
     * getDefaultInstance return views built on it, and clear methods read their string defaults
     * from it.
     */
    private static final WMSTransparentWindow DEFAULT_INSTANCE = new WMSTransparentWindow();

    @Deprecated
    public static final Parser<WMSTransparentWindow> PARSER = new AbstractParser<WMSTransparentWindow>() {
        @Override
        public WMSTransparentWindow parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            Builder builder = WMSTransparentWindow.newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // The partial message lets callers inspect the fields that were decoded before the
                // malformed data.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converted so that every failure surfaces as an InvalidProtocolBufferException,
                // the only checked type this method declares.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other stream error is wrapped in the same exception type, again with the
                // partial message attached.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };

    /**
     * Public entry to the private builder constructor, used by Builder.buildPartial.
     */
    public WMSTransparentWindow(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    /**
     * Starts with default values. Values from the builder are copied in later by buildPartial0,
     * and only for fields whose presence bit is set.
     */
    private WMSTransparentWindow(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.packageName_ = "";
        this.activityName_ = "";
    }

    // Static accessors used by Builder.buildPartial0 to copy field values into the message.
    public static int getBitField0(WMSTransparentWindow window) {
        return window.bitField0_;
    }

    public static void putActivityName(WMSTransparentWindow window, Object activityName) {
        window.activityName_ = activityName;
    }

    public static void putBitField0(WMSTransparentWindow window, int bitField0) {
        window.bitField0_ = bitField0;
    }

    public static void putDcsAppId(WMSTransparentWindow window, int dcsAppId) {
        window.dcsAppId_ = dcsAppId;
    }

    public static void putDcsEventId(WMSTransparentWindow window, Object dcsEventId) {
        window.dcsEventId_ = dcsEventId;
    }

    public static void putDcsLogTag(WMSTransparentWindow window, Object dcsLogTag) {
        window.dcsLogTag_ = dcsLogTag;
    }

    public static void putFaultTimestampMs(WMSTransparentWindow window, long faultTimestampMs) {
        window.faultTimestampMs_ = faultTimestampMs;
    }

    public static void putPackageName(WMSTransparentWindow window, Object packageName) {
        window.packageName_ = packageName;
    }

    /**
     * Because DEFAULT_INSTANCE.toBuilder hits the default-instance branch, the result is an empty
     * Builder with no fields marked present.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's values into a fresh empty builder through the inherited mergeFrom.
     */
    public static Builder newBuilder(WMSTransparentWindow prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a varint length prefix and then exactly that many message bytes, so several messages
     * can follow one another on one stream.
     */
    public static WMSTransparentWindow parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static WMSTransparentWindow parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static WMSTransparentWindow parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static WMSTransparentWindow parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static WMSTransparentWindow parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static WMSTransparentWindow parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Parser<WMSTransparentWindow> parser() {
        return PARSER;
    }

    /**
     * The descriptor is held in AtomsProto, and it is shared by the message, Builder.getDescriptor
     * and getDescriptorForType.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AtomsProto.internal_static_android_os_statsd_WMSTransparentWindow_descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_WMSTransparentWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(WMSTransparentWindow.class, Builder.class);
    }

    /**
     * Used only for DEFAULT_INSTANCE and newInstance, so the message has no builder state and
     * every presence bit is 0.
     */
    private WMSTransparentWindow() {
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0L;
        this.packageName_ = "";
        this.activityName_ = "";
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new WMSTransparentWindow();
    }

    /**
     * Builder holds the same field layout as the message. Values live here until buildPartial
     * copies the present ones into a new message, and later builder changes don't affect messages
     * that were already built.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements WMSTransparentWindowOrBuilder {
        private Object activityName_;
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private long faultTimestampMs_;
        private Object packageName_;

        /**
         * This returns the same descriptor as the message class's getDescriptor.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_WMSTransparentWindow_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_WMSTransparentWindow_fieldAccessorTable.ensureFieldAccessorsInitialized(WMSTransparentWindow.class, Builder.class);
        }

        /**
         * The int argument is ignored and only selects this overload. The result is a builder with
         * no parent.
         */
        public Builder(int i) {
            this();
        }

        /**
         * The int argument is ignored. The parent is notified through onChanged when this builder
         * is modified.
         */
        public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
            this(parent);
        }

        /**
         * Only the string fields need explicit defaults, because Java already zero-initialises the
         * int, long and bit fields.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
            this.activityName_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.packageName_ = "";
            this.activityName_ = "";
        }

        @Override
        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0L;
            this.packageName_ = "";
            this.activityName_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_WMSTransparentWindow_descriptor;
        }

        @Override
        public WMSTransparentWindow getDefaultInstanceForType() {
            return WMSTransparentWindow.getDefaultInstance();
        }

        @Override
        public WMSTransparentWindow build() {
            WMSTransparentWindow result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException((Message) result);
        }

        @Override
        public WMSTransparentWindow buildPartial() {
            WMSTransparentWindow result = new WMSTransparentWindow(this);
            // With no bits set, no copy is needed and the message keeps the defaults from its
            // constructor; for example, a fresh builder yields an all-default message.
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            // Marks the builder as clean, so the next change notifies its parent again.
            onBuilt();
            return result;
        }

        /**
         * Copies each present field and rebuilds the same bit pattern on the message. For example,
         * builder bits 34 (2 | 32) copy dcsLogTag and activityName, and the result's bitField0_
         * becomes 34.
         */
        private void buildPartial0(WMSTransparentWindow result) {
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                WMSTransparentWindow.putDcsAppId(result, this.dcsAppId_);
                // The first check assigns rather than ORs; the result is the same, because
                // to_bitField0_ is still 0 at this point.
                to_bitField0_ = 0 | 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                WMSTransparentWindow.putDcsLogTag(result, this.dcsLogTag_);
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                WMSTransparentWindow.putDcsEventId(result, this.dcsEventId_);
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                WMSTransparentWindow.putFaultTimestampMs(result, this.faultTimestampMs_);
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                WMSTransparentWindow.putPackageName(result, this.packageName_);
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                WMSTransparentWindow.putActivityName(result, this.activityName_);
                to_bitField0_ |= 32;
            }
            // ORs the copied bits into the message's existing bits instead of overwriting them. On
            // a newly constructed result those existing bits are 0.
            WMSTransparentWindow.putBitField0(result, to_bitField0_ | WMSTransparentWindow.getBitField0(result));
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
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
            this.bitField0_ |= 1;
            // Tells a parent builder, if there is one, that this builder changed.
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1, so this clears only the appId bit. The other clear methods use ~2, ~4, ~8,
            // ~16 and ~32 in the same way.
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
            // A cast failure is impossible, because setters and the bytes getter only ever store a
            // String or a ByteString.
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            // The decoded String is cached only for valid UTF-8. Invalid bytes decode with
            // replacement characters, so the original bytes stay stored and the bytes getter can
            // still return them unchanged.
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

        public Builder setDcsLogTag(String value) {
            // A null value throws NullPointerException before any state changes, so the field and
            // its bit remain as they were.
            Objects.requireNonNull(value);
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            onChanged();
            return this;
        }

        public Builder clearDcsLogTag() {
            // Resets the field to the default instance's value, which is "", and clears bit 2.
            this.dcsLogTag_ = WMSTransparentWindow.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        /**
         * Stores the bytes without checking that they are valid UTF-8. An invalid sequence only
         * shows up when getDcsLogTag decodes it.
         */
        public Builder setDcsLogTagBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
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

        public Builder setDcsEventId(String value) {
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        public Builder clearDcsEventId() {
            this.dcsEventId_ = WMSTransparentWindow.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public Builder setDcsEventIdBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            onChanged();
            return this;
        }

        @Override
        public boolean hasFaultTimestampMs() {
            // The fault timestamp uses bit 8. Like the app id, it is a plain primitive with no
            // lazy conversion.
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public Builder setFaultTimestampMs(long value) {
            // Any long value is accepted, including 0 and negative values, and setting it always
            // marks the field present.
            this.faultTimestampMs_ = value;
            this.bitField0_ |= 8;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 is ~8, so this clears only the timestamp bit.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public boolean hasPackageName() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override
        public String getPackageName() {
            Object ref = this.packageName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.packageName_ = s;
            }
            return s;
        }

        @Override
        public ByteString getPackageNameBytes() {
            Object ref = this.packageName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.packageName_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Follows the same contract as setDcsLogTag, but for packageName and bit 16.
         */
        public Builder setPackageName(String value) {
            Objects.requireNonNull(value);
            this.packageName_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        public Builder clearPackageName() {
            this.packageName_ = WMSTransparentWindow.getDefaultInstance().getPackageName();
            // -17 is ~16, so this clears only the packageName bit.
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        /**
         * As with the other bytes setters, invalid UTF-8 is stored as it is and is only replaced
         * when the value is decoded as a String.
         */
        public Builder setPackageNameBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.packageName_ = value;
            this.bitField0_ |= 16;
            onChanged();
            return this;
        }

        @Override
        public boolean hasActivityName() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
        public String getActivityName() {
            Object ref = this.activityName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.activityName_ = s;
            }
            return s;
        }

        @Override
        public ByteString getActivityNameBytes() {
            Object ref = this.activityName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.activityName_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Marks activityName present with bit 32, which buildPartial0 checks last.
         */
        public Builder setActivityName(String value) {
            Objects.requireNonNull(value);
            this.activityName_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }

        public Builder clearActivityName() {
            this.activityName_ = WMSTransparentWindow.getDefaultInstance().getActivityName();
            // -33 is ~32, so this clears only the activityName bit.
            this.bitField0_ &= -33;
            onChanged();
            return this;
        }

        public Builder setActivityNameBytes(ByteString value) {
            Objects.requireNonNull(value);
            this.activityName_ = value;
            this.bitField0_ |= 32;
            onChanged();
            return this;
        }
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
    public boolean hasPackageName() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override
    public String getPackageName() {
        Object ref = this.packageName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.packageName_ = s;
        }
        return s;
    }

    @Override
    public ByteString getPackageNameBytes() {
        Object ref = this.packageName_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.packageName_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasActivityName() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override
    public String getActivityName() {
        Object ref = this.activityName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.activityName_ = s;
        }
        return s;
    }

    @Override
    public ByteString getActivityNameBytes() {
        Object ref = this.activityName_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.activityName_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    /**
     * The registry is passed through to the builder's merge step in PARSER.
     */
    public static WMSTransparentWindow parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static WMSTransparentWindow parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads the whole remaining stream as one message. Stream IOExceptions propagate as
     * IOException.
     */
    public static WMSTransparentWindow parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static WMSTransparentWindow parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from an existing CodedInputStream, so the caller controls limits and position.
     */
    public static WMSTransparentWindow parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static WMSTransparentWindow parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // This builder reports its changes to the given parent through onChanged.
        return new Builder(parent, 0);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to merge, so it gets a plain empty builder. Any other
        // message is copied field by field into a new builder.
        return this == DEFAULT_INSTANCE ? new Builder(0) : new Builder(0).mergeFrom(this);
    }

    @Override
    public WMSTransparentWindow getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static WMSTransparentWindow getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser<WMSTransparentWindow> getParserForType() {
        return PARSER;
    }
}
