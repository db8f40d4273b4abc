/*
 * Defines an immutable protobuf message with four optional fields (an int app id, two strings and
 * a long fault timestamp), plus a mutable Builder that creates it. Each field's presence is
 * tracked in one int mask, using bit 1 << (field number - 1) in both the message and the Builder.
 * Builder.buildPartial0 copies only the set fields and their bits into a new message. String
 * fields hold either a String or a UTF-8 ByteString and convert on demand, caching the converted
 * form. Every static parseFrom overload hands off to PARSER, which merges input into a fresh
 * Builder and returns its buildPartial result.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

import java.io.IOException;

/**
 * Protobuf type {@code android.os.statsd.OplusDetectedBlankScreen}
 */
public final class OplusDetectedBlankScreen extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:android.os.statsd.OplusDetectedBlankScreen)
    OplusDetectedBlankScreenOrBuilder {
private static final long serialVersionUID = 0L;
  // Use OplusDetectedBlankScreen.newBuilder() to construct.
  private OplusDetectedBlankScreen(GeneratedMessageV3.Builder<?> builder) {
    // Field values are not read from the builder here; they keep their initializers until
    // Builder.buildPartial0 writes the set ones in, so an unset field reads as 0, 0L or the empty
    // string.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance; the mask stays 0, so every has method returns false
   * on such an instance.
   */
  private OplusDetectedBlankScreen() {
    dcsLogTag_ = "";
    dcsEventId_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  public Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a new empty message on each call, distinct from DEFAULT_INSTANCE.
    return new OplusDetectedBlankScreen();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor is held in AtomsProto; the Builder's getDescriptor and getDescriptorForType
    // return the same object, so message and builder describe one type.
    return com.oplus.ocenter.proto.AtomsProto.internal_static_android_os_statsd_OplusDetectedBlankScreen_descriptor;
  }

  @Override
  public FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the shared reflective accessor table to this class and
    // its Builder before it is returned.
    return com.oplus.ocenter.proto.AtomsProto.internal_static_android_os_statsd_OplusDetectedBlankScreen_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            OplusDetectedBlankScreen.class, Builder.class);
  }

  /**
   * Presence mask: 0x1 dcsAppId, 0x2 dcsLogTag, 0x4 dcsEventId, 0x8 faultTimestampMs. For example,
   * field number 3 gives 1 << 2 = 0x4. In this class it is written only by Builder.buildPartial0.
   */
  private int bitField0_;
  public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
  /**
   * Holds a String or a ByteString. The getters below replace it with whichever form was last
   * requested, and volatile makes that replacement visible to other threads.
   */
  @SuppressWarnings("serial")
  private volatile Object dcsLogTag_ = "";
  /**
   * <code>optional string dcs_log_tag = 2;</code>
   * @return Whether the dcsLogTag field is set.
   */
  @Override
  public boolean hasDcsLogTag() {
    // Presence comes from the bit, not the value, so a tag set explicitly to the empty string
    // still reports true.
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional string dcs_log_tag = 2;</code>
   * @return The dcsLogTag.
   */
  @Override
  public String getDcsLogTag() {
    Object ref = dcsLogTag_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      // Decodes the bytes on each call. The String replaces the stored bytes only when they are
      // valid UTF-8, so invalid input is decoded again every time and getDcsLogTagBytes still
      // returns the original bytes.
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        dcsLogTag_ = s;
      }
      return s;
    }
  }
  /**
   * <code>optional string dcs_log_tag = 2;</code>
   * @return The bytes for dcsLogTag.
   */
  @Override
  public com.google.protobuf.ByteString
      getDcsLogTagBytes() {
    Object ref = dcsLogTag_;
    if (ref instanceof String) {
      // Encodes the String and stores the bytes in its place, so a later getDcsLogTag must decode
      // again; calls that alternate between the two getters keep converting back and forth.
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      dcsLogTag_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object dcsEventId_ = "";
  /**
   * <code>optional string dcs_event_id = 3;</code>
   * @return Whether the dcsEventId field is set.
   */
  @Override
  public boolean hasDcsEventId() {
    // Field number 3 maps to bit 0x4.
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional string dcs_event_id = 3;</code>
   * @return The dcsEventId.
   */
  @Override
  public String getDcsEventId() {
    // Uses the same lazy String/ByteString caching as getDcsLogTag, but on dcsEventId_.
    Object ref = dcsEventId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        dcsEventId_ = s;
      }
      return s;
    }
  }
  /**
   * <code>optional string dcs_event_id = 3;</code>
   * @return The bytes for dcsEventId.
   */
  @Override
  public com.google.protobuf.ByteString
      getDcsEventIdBytes() {
    Object ref = dcsEventId_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      dcsEventId_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int DCS_APP_ID_FIELD_NUMBER = 1;
  /**
   * Defaults to 0, so getDcsAppId cannot tell an unset field from an explicit 0; hasDcsAppId (bit
   * 0x1) makes that distinction.
   */
  private int dcsAppId_ = 0;
  /**
   * <code>optional int32 dcs_app_id = 1;</code>
   * @return Whether the dcsAppId field is set.
   */
  @Override
  public boolean hasDcsAppId() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional int32 dcs_app_id = 1;</code>
   * @return The dcsAppId.
   */
  @Override
  public int getDcsAppId() {
    return dcsAppId_;
  }

  public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
  /**
   * Defaults to 0L; only hasFaultTimestampMs (bit 0x8) separates an unset timestamp from a real 0.
   */
  private long faultTimestampMs_ = 0L;
  /**
   * <code>optional int64 fault_timestamp_ms = 4;</code>
   * @return Whether the faultTimestampMs field is set.
   */
  @Override
  public boolean hasFaultTimestampMs() {
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <code>optional int64 fault_timestamp_ms = 4;</code>
   * @return The faultTimestampMs.
   */
  @Override
  public long getFaultTimestampMs() {
    return faultTimestampMs_;
  }

  public static OplusDetectedBlankScreen parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The byte array, ByteBuffer and ByteString overloads throw InvalidProtocolBufferException.
    // The stream overloads go through parseWithIOException and declare IOException instead.
    return PARSER.parseFrom(data);
  }
  public static OplusDetectedBlankScreen parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OplusDetectedBlankScreen parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OplusDetectedBlankScreen parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OplusDetectedBlankScreen parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OplusDetectedBlankScreen parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OplusDetectedBlankScreen parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static OplusDetectedBlankScreen parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static OplusDetectedBlankScreen parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a length prefix first and then parses exactly that many bytes, so several messages can
    // be read back to back from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static OplusDetectedBlankScreen parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static OplusDetectedBlankScreen parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static OplusDetectedBlankScreen parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance; toBuilder recognises it and returns an empty Builder
    // without merging.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(OplusDetectedBlankScreen prototype) {
    // Merges the prototype's set fields over an empty builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The identity check skips the merge for the shared default instance, whose mask is 0; any
    // other message is merged so its set fields carry over.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  public Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is passed to the superclass; every setter and clear method below calls onChanged
    // after writing.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code android.os.statsd.OplusDetectedBlankScreen}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:android.os.statsd.OplusDetectedBlankScreen)
      OplusDetectedBlankScreenOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.oplus.ocenter.proto.AtomsProto.internal_static_android_os_statsd_OplusDetectedBlankScreen_descriptor;
    }

    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.oplus.ocenter.proto.AtomsProto.internal_static_android_os_statsd_OplusDetectedBlankScreen_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              OplusDetectedBlankScreen.class, Builder.class);
    }

    // Construct using com.oplus.ocenter.proto.OplusDetectedBlankScreen.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets the presence mask and then every field to the message defaults, leaving the builder
      // equivalent to one from newBuilder().
      bitField0_ = 0;
      dcsAppId_ = 0;
      dcsLogTag_ = "";
      dcsEventId_ = "";
      faultTimestampMs_ = 0L;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return com.oplus.ocenter.proto.AtomsProto.internal_static_android_os_statsd_OplusDetectedBlankScreen_descriptor;
    }

    @Override
    public OplusDetectedBlankScreen getDefaultInstanceForType() {
      return OplusDetectedBlankScreen.getDefaultInstance();
    }

    @Override
    public OplusDetectedBlankScreen build() {
      OplusDetectedBlankScreen result = buildPartial();
      // This check is the only difference from buildPartial; when isInitialized reports false, the
      // method throws instead of returning result.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public OplusDetectedBlankScreen buildPartial() {
      OplusDetectedBlankScreen result = new OplusDetectedBlankScreen(this);
      // Skips the copy when no bit is set, because a freshly constructed message already holds the
      // defaults with a zero mask. onBuilt runs in both cases.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(OplusDetectedBlankScreen result) {
      // Copies each field whose bit is set and gathers those bits in to_bitField0_. For example, a
      // builder mask of 0x5 copies only dcsAppId_ and dcsEventId_, and the result ends with mask
      // 0x5.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.dcsAppId_ = dcsAppId_;
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // The String-or-ByteString object is shared by reference rather than converted, so the
        // message starts in whatever form the builder last held.
        result.dcsLogTag_ = dcsLogTag_;
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.dcsEventId_ = dcsEventId_;
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.faultTimestampMs_ = faultTimestampMs_;
        to_bitField0_ |= 0x00000008;
      }
      // A single OR writes all copied bits; since a result from new OplusDetectedBlankScreen(this)
      // starts at 0, its mask ends equal to the copied bits.
      result.bitField0_ |= to_bitField0_;
    }

    /**
     * Uses the same bit layout as the message's mask: setters OR a bit in, and clear methods mask
     * it out.
     */
    private int bitField0_;

    private Object dcsLogTag_ = "";
    /**
     * <code>optional string dcs_log_tag = 2;</code>
     * @return Whether the dcsLogTag field is set.
     */
    public boolean hasDcsLogTag() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>optional string dcs_log_tag = 2;</code>
     * @return The dcsLogTag.
     */
    public String getDcsLogTag() {
      Object ref = dcsLogTag_;
      // The branches are inverted compared with the message getter but give the same result: bytes
      // are decoded and cached only when they are valid UTF-8.
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          dcsLogTag_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string dcs_log_tag = 2;</code>
     * @return The bytes for dcsLogTag.
     */
    public com.google.protobuf.ByteString
        getDcsLogTagBytes() {
      Object ref = dcsLogTag_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        dcsLogTag_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>optional string dcs_log_tag = 2;</code>
     * @param value The dcsLogTag to set.
     * @return This builder for chaining.
     */
    public Builder setDcsLogTag(
        String value) {
      // Null is rejected before any state changes, so a failed call leaves both the value and bit
      // 0x2 as they were.
      if (value == null) { throw new NullPointerException(); }
      dcsLogTag_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>optional string dcs_log_tag = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearDcsLogTag() {
      // Reads the default value from the shared default instance, then clears bit 0x2 so
      // hasDcsLogTag becomes false.
      dcsLogTag_ = getDefaultInstance().getDcsLogTag();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>optional string dcs_log_tag = 2;</code>
     * @param value The bytes for dcsLogTag to set.
     * @return This builder for chaining.
     */
    public Builder setDcsLogTagBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Stores the bytes without checking UTF-8. getDcsLogTag decodes them later and caches the
      // String only if they are valid.
      dcsLogTag_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Object dcsEventId_ = "";
    /**
     * <code>optional string dcs_event_id = 3;</code>
     * @return Whether the dcsEventId field is set.
     */
    public boolean hasDcsEventId() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <code>optional string dcs_event_id = 3;</code>
     * @return The dcsEventId.
     */
    public String getDcsEventId() {
      Object ref = dcsEventId_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          dcsEventId_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string dcs_event_id = 3;</code>
     * @return The bytes for dcsEventId.
     */
    public com.google.protobuf.ByteString
        getDcsEventIdBytes() {
      Object ref = dcsEventId_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        dcsEventId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>optional string dcs_event_id = 3;</code>
     * @param value The dcsEventId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsEventId(
        String value) {
      // Follows the same pattern as setDcsLogTag, but marks bit 0x4.
      if (value == null) { throw new NullPointerException(); }
      dcsEventId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>optional string dcs_event_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearDcsEventId() {
      // Restores the default instance's value and clears bit 0x4.
      dcsEventId_ = getDefaultInstance().getDcsEventId();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <code>optional string dcs_event_id = 3;</code>
     * @param value The bytes for dcsEventId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsEventIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Like setDcsLogTagBytes, the bytes are stored as given and decoded only when getDcsEventId
      // is called.
      dcsEventId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private int dcsAppId_ ;
    /**
     * <code>optional int32 dcs_app_id = 1;</code>
     * @return Whether the dcsAppId field is set.
     */
    @Override
    public boolean hasDcsAppId() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional int32 dcs_app_id = 1;</code>
     * @return The dcsAppId.
     */
    @Override
    public int getDcsAppId() {
      return dcsAppId_;
    }
    /**
     * <code>optional int32 dcs_app_id = 1;</code>
     * @param value The dcsAppId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsAppId(int value) {

      // No range check: any int, including 0 and negatives, is stored and marks bit 0x1. So
      // setDcsAppId(0) differs from never calling it, because hasDcsAppId turns true.
      dcsAppId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional int32 dcs_app_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDcsAppId() {
      // Clears bit 0x1 and restores 0; onChanged runs only after both writes.
      bitField0_ = (bitField0_ & ~0x00000001);
      dcsAppId_ = 0;
      onChanged();
      return this;
    }

    private long faultTimestampMs_ ;
    /**
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @return Whether the faultTimestampMs field is set.
     */
    @Override
    public boolean hasFaultTimestampMs() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @return The faultTimestampMs.
     */
    @Override
    public long getFaultTimestampMs() {
      return faultTimestampMs_;
    }
    /**
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @param value The faultTimestampMs to set.
     * @return This builder for chaining.
     */
    public Builder setFaultTimestampMs(long value) {

      // Any long is accepted, and bit 0x8 is set even for 0L.
      faultTimestampMs_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearFaultTimestampMs() {
      // Clears bit 0x8 and resets the value to 0L, matching the message default.
      bitField0_ = (bitField0_ & ~0x00000008);
      faultTimestampMs_ = 0L;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Passes straight to the superclass and returns this Builder type for chaining.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Passes straight to the superclass and returns this Builder type for chaining.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:android.os.statsd.OplusDetectedBlankScreen)
  }

  // @@protoc_insertion_point(class_scope:android.os.statsd.OplusDetectedBlankScreen)
  private static final OplusDetectedBlankScreen DEFAULT_INSTANCE;
  static {
    // Built once through the no-arg constructor, so its mask is 0. newBuilder, toBuilder's
    // shortcut, the string clear methods and getDefaultInstanceForType all depend on this
    // instance.
    DEFAULT_INSTANCE = new OplusDetectedBlankScreen();
  }

  public static OplusDetectedBlankScreen getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Deprecated public static final com.google.protobuf.Parser<OplusDetectedBlankScreen>
      PARSER = new com.google.protobuf.AbstractParser<OplusDetectedBlankScreen>() {
    @Override
    public OplusDetectedBlankScreen parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        // Merges into a fresh builder. Whatever fields were read before a failure are attached to
        // the thrown exception through buildPartial.
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Converts uninitialized-message errors, so all three caught failure kinds surface as
        // InvalidProtocolBufferException.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Wraps a plain IOException, keeping it as the cause.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Uses buildPartial rather than build, so parsing itself performs no isInitialized check.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<OplusDetectedBlankScreen> parser() {
    // Returns the single shared PARSER that every parseFrom overload uses.
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<OplusDetectedBlankScreen> getParserForType() {
    // Same PARSER instance, exposed through the message interface.
    return PARSER;
  }

  @Override
  public OplusDetectedBlankScreen getDefaultInstanceForType() {
    // Same object that getDefaultInstance returns.
    return DEFAULT_INSTANCE;
  }

}
