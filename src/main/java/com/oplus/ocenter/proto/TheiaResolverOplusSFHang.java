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
 * Immutable message for the android.os.statsd.TheiaResolverOplusSFHang type, with seven optional
 * fields. Presence is tracked in bitField0_ rather than by comparing against defaults.
 */
public final class TheiaResolverOplusSFHang extends GeneratedMessageV3 implements
    TheiaResolverOplusSFHangOrBuilder {

  private static final long serialVersionUID = 0L;

  // Use TheiaResolverOplusSFHang.newBuilder() to construct.
  private TheiaResolverOplusSFHang(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  private TheiaResolverOplusSFHang() {
    // Unset string fields read as the empty string and not null. Builder and parser code rely on
    // this default when the has-bit is clear.
    dcsLogTag_ = "";
    dcsEventId_ = "";
    logType_ = "";
    resolverLink_ = "";
  }

  @Override
  @SuppressWarnings({"unused", "deprecation"})
  public Object newInstance(
      UnusedPrivateParameter unused) {
    // The protobuf runtime uses this to make empty instances. The instance gets the same defaults
    // as DEFAULT_INSTANCE.
    return new TheiaResolverOplusSFHang();
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return AtomsProto.internal_static_android_os_statsd_TheiaResolverOplusSFHang_descriptor;
  }

  @Override
  public FieldAccessorTable internalGetFieldAccessorTable() {
    // Binds reflective field access to this class and Builder. The call is idempotent, so repeated
    // calls are cheap after the first.
    return AtomsProto.internal_static_android_os_statsd_TheiaResolverOplusSFHang_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TheiaResolverOplusSFHang.class, Builder.class);
  }

  private int bitField0_;
  public static final int DCS_APP_ID_FIELD_NUMBER = 1;
  private int dcsAppId_ = 0;
  /**
   * <pre>
   * theia dcs 参数
   * </pre>
   *
   * <code>optional int32 dcs_app_id = 1;</code>
   * @return Whether the dcsAppId field is set.
   */
  @Override
  public boolean hasDcsAppId() {
    // Has-bit layout in bitField0_: 0x01 dcs_app_id, 0x02 dcs_log_tag, 0x04 dcs_event_id, 0x08
    // fault_timestamp_ms, 0x10 log_type, 0x20 resolver_link, 0x40 log_id. A clear bit means the
    // field is absent, even if its value equals the default. For example, setDcsAppId(0) still
    // makes hasDcsAppId() true.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * theia dcs 参数
   * </pre>
   *
   * <code>optional int32 dcs_app_id = 1;</code>
   * @return The dcsAppId.
   */
  @Override
  public int getDcsAppId() {
    // Returns 0 when the field is absent. Use hasDcsAppId to tell an explicit 0 from an unset
    // field.
    return dcsAppId_;
  }

  public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private volatile Object dcsLogTag_ = "";
  /**
   * <code>optional string dcs_log_tag = 2;</code>
   * @return Whether the dcsLogTag field is set.
   */
  @Override
  public boolean hasDcsLogTag() {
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
      // Field 2 may hold a String or the raw ByteString parsed off the wire. The first String read
      // decodes the bytes and caches the String in place. The cache is only written when the bytes
      // are valid UTF-8. Invalid bytes stay as a ByteString, so every later call decodes them
      // again and returns a string with replacement characters. The wire bytes are never lost that
      // way.
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        // The field is volatile, so another thread sees either the old ByteString or the fully
        // built String. Both stand for the same value, so a race between two readers only costs a
        // repeated decode.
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
  public ByteString
      getDcsLogTagBytes() {
    Object ref = dcsLogTag_;
    if (ref instanceof String) {
      // The reverse cache: a String is encoded once and the bytes replace it, so serializing the
      // same field again skips re-encoding. A later getDcsLogTag then decodes again, because the
      // two representations swap back and forth.
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      dcsLogTag_ = b;
      return b;
    } else {
      return (ByteString) ref;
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
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional string dcs_event_id = 3;</code>
   * @return The dcsEventId.
   */
  @Override
  public String getDcsEventId() {
    Object ref = dcsEventId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // Same lazy String/ByteString caching as dcs_log_tag. Invalid UTF-8 is left undecoded in the
      // field so the original bytes survive a round trip.
      ByteString bs = (ByteString) ref;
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
  public ByteString
      getDcsEventIdBytes() {
    Object ref = dcsEventId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      dcsEventId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
  private long faultTimestampMs_ = 0L;
  /**
   * <pre>
   * 故障发生时间戳（毫秒级别）
   * </pre>
   *
   * <code>optional int64 fault_timestamp_ms = 4;</code>
   * @return Whether the faultTimestampMs field is set.
   */
  @Override
  public boolean hasFaultTimestampMs() {
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <pre>
   * 故障发生时间戳（毫秒级别）
   * </pre>
   *
   * <code>optional int64 fault_timestamp_ms = 4;</code>
   * @return The faultTimestampMs.
   */
  @Override
  public long getFaultTimestampMs() {
    // Milliseconds, per the field comment. Returns 0L when absent, so check hasFaultTimestampMs
    // before treating 0 as a real time.
    return faultTimestampMs_;
  }

  public static final int LOG_TYPE_FIELD_NUMBER = 5;
  @SuppressWarnings("serial")
  private volatile Object logType_ = "";
  /**
   * <code>optional string log_type = 5;</code>
   * @return Whether the logType field is set.
   */
  @Override
  public boolean hasLogType() {
    return ((bitField0_ & 0x00000010) != 0);
  }
  /**
   * <code>optional string log_type = 5;</code>
   * @return The logType.
   */
  @Override
  public String getLogType() {
    Object ref = logType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // Same lazy decode as the other string fields. The cache is written only for valid UTF-8.
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        logType_ = s;
      }
      return s;
    }
  }
  /**
   * <code>optional string log_type = 5;</code>
   * @return The bytes for logType.
   */
  @Override
  public ByteString
      getLogTypeBytes() {
    Object ref = logType_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      logType_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
  @SuppressWarnings("serial")
  private volatile Object resolverLink_ = "";
  /**
   * <pre>
   * 解析链接
   * </pre>
   *
   * <code>optional string resolver_link = 6;</code>
   * @return Whether the resolverLink field is set.
   */
  @Override
  public boolean hasResolverLink() {
    return ((bitField0_ & 0x00000020) != 0);
  }
  /**
   * <pre>
   * 解析链接
   * </pre>
   *
   * <code>optional string resolver_link = 6;</code>
   * @return The resolverLink.
   */
  @Override
  public String getResolverLink() {
    Object ref = resolverLink_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // Same lazy decode as the other string fields. The cache is written only for valid UTF-8.
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        resolverLink_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * 解析链接
   * </pre>
   *
   * <code>optional string resolver_link = 6;</code>
   * @return The bytes for resolverLink.
   */
  @Override
  public ByteString
      getResolverLinkBytes() {
    Object ref = resolverLink_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      resolverLink_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int LOG_ID_FIELD_NUMBER = 7;
  private int logId_ = 0;
  /**
   * <pre>
   * 关联的日志 id
   * </pre>
   *
   * <code>optional int32 log_id = 7;</code>
   * @return Whether the logId field is set.
   */
  @Override
  public boolean hasLogId() {
    return ((bitField0_ & 0x00000040) != 0);
  }
  /**
   * <pre>
   * 关联的日志 id
   * </pre>
   *
   * <code>optional int32 log_id = 7;</code>
   * @return The logId.
   */
  @Override
  public int getLogId() {
    // Returns 0 when absent. Use hasLogId to tell an explicit 0 from an unset field.
    return logId_;
  }

  public static TheiaResolverOplusSFHang parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TheiaResolverOplusSFHang parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TheiaResolverOplusSFHang parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TheiaResolverOplusSFHang parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TheiaResolverOplusSFHang parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TheiaResolverOplusSFHang parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TheiaResolverOplusSFHang parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static TheiaResolverOplusSFHang parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static TheiaResolverOplusSFHang parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static TheiaResolverOplusSFHang parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static TheiaResolverOplusSFHang parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static TheiaResolverOplusSFHang parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(TheiaResolverOplusSFHang prototype) {
    // The prototype's set fields, and only those, are merged in. Fields the prototype leaves unset
    // stay unset in the builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so a fresh builder is returned and the merge is
    // skipped. Any other message is merged field by field into a new builder, and the source stays
    // unchanged.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  public Builder newBuilderForType(
      BuilderParent parent) {
    // The builder is tied to a parent so that its changes reach the parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code android.os.statsd.TheiaResolverOplusSFHang}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:android.os.statsd.TheiaResolverOplusSFHang)
      TheiaResolverOplusSFHangOrBuilder {
    public static final Descriptors.Descriptor getDescriptor() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverOplusSFHang_descriptor;
    }

    @Override
    public FieldAccessorTable internalGetFieldAccessorTable() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverOplusSFHang_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TheiaResolverOplusSFHang.class, Builder.class);
    }

    // Construct using com.oplus.ocenter.proto.TheiaResolverOplusSFHang.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets all has-bits first, so no field reads as set after clear(). The values below go
      // back to the same defaults the message constructor uses.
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

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverOplusSFHang_descriptor;
    }

    @Override
    public TheiaResolverOplusSFHang getDefaultInstanceForType() {
      return TheiaResolverOplusSFHang.getDefaultInstance();
    }

    @Override
    public TheiaResolverOplusSFHang build() {
      TheiaResolverOplusSFHang result = buildPartial();
      // build() rejects a message that reports itself uninitialized. buildPartial() skips this
      // check and is what the parser uses internally.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TheiaResolverOplusSFHang buildPartial() {
      TheiaResolverOplusSFHang result = new TheiaResolverOplusSFHang(this);
      // When no field was ever set, the copy is skipped entirely. The result then equals an empty
      // message with every has-method false.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(TheiaResolverOplusSFHang result) {
      // Copies only the fields whose has-bit is set in the builder, and carries each bit across.
      // Unset fields keep the defaults from the no-arg message constructor: zero or the empty
      // string. For example, builder bits 0x05 give result.dcsAppId_ and result.dcsEventId_, and
      // result bits 0x05.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.dcsAppId_ = dcsAppId_;
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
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
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.logType_ = logType_;
        to_bitField0_ |= 0x00000010;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.resolverLink_ = resolverLink_;
        to_bitField0_ |= 0x00000020;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.logId_ = logId_;
        to_bitField0_ |= 0x00000040;
      }
      // OR-ed in rather than assigned, so any bit already on the result is kept. The result comes
      // from the builder constructor with bitField0_ starting at 0, so in practice this is a plain
      // copy of the set bits.
      result.bitField0_ |= to_bitField0_;
    }

    private int bitField0_;

    private int dcsAppId_ ;
    /**
     * <pre>
     * theia dcs 参数
     * </pre>
     *
     * <code>optional int32 dcs_app_id = 1;</code>
     * @return Whether the dcsAppId field is set.
     */
    @Override
    public boolean hasDcsAppId() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <pre>
     * theia dcs 参数
     * </pre>
     *
     * <code>optional int32 dcs_app_id = 1;</code>
     * @return The dcsAppId.
     */
    @Override
    public int getDcsAppId() {
      return dcsAppId_;
    }
    /**
     * <pre>
     * theia dcs 参数
     * </pre>
     *
     * <code>optional int32 dcs_app_id = 1;</code>
     * @param value The dcsAppId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsAppId(int value) {

      // Any int is accepted, including 0 and negative values. Setting the bit is what marks the
      // field present.
      dcsAppId_ = value;
      bitField0_ |= 0x00000001;
      // Notifies a parent builder, if any, that this nested builder changed. Every setter and
      // clearer calls it after updating state.
      onChanged();
      return this;
    }
    /**
     * <pre>
     * theia dcs 参数
     * </pre>
     *
     * <code>optional int32 dcs_app_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDcsAppId() {
      // The bit is cleared together with the value, so a later build carries neither.
      bitField0_ = (bitField0_ & ~0x00000001);
      dcsAppId_ = 0;
      onChanged();
      return this;
    }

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
      // Same lazy decode as the message getter. The builder field is a plain field, not volatile,
      // because builders are single-threaded.
      Object ref = dcsLogTag_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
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
    public ByteString
        getDcsLogTagBytes() {
      Object ref = dcsLogTag_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        dcsLogTag_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string dcs_log_tag = 2;</code>
     * @param value The dcsLogTag to set.
     * @return This builder for chaining.
     */
    public Builder setDcsLogTag(
        String value) {
      // Null is rejected up front. Storing null would break the getters, which cast the field to
      // String or ByteString.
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
      // Resets to the default instance's value, the empty string, and clears bit 0x02, so
      // hasDcsLogTag() becomes false.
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
        ByteString value) {
      // The bytes are stored as given and not checked for valid UTF-8. Invalid bytes are
      // serialized unchanged, but getDcsLogTag then returns a decoded string with replacement
      // characters.
      if (value == null) { throw new NullPointerException(); }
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
        ByteString bs = (ByteString) ref;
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
    public ByteString
        getDcsEventIdBytes() {
      Object ref = dcsEventId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        dcsEventId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string dcs_event_id = 3;</code>
     * @param value The dcsEventId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsEventId(
        String value) {
      // Null is rejected for the same reason as in setDcsLogTag.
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
      // Back to the empty string, with bit 0x04 cleared.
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
        ByteString value) {
      // Stored without UTF-8 validation, as in setDcsLogTagBytes.
      if (value == null) { throw new NullPointerException(); }
      dcsEventId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private long faultTimestampMs_ ;
    /**
     * <pre>
     * 故障发生时间戳（毫秒级别）
     * </pre>
     *
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @return Whether the faultTimestampMs field is set.
     */
    @Override
    public boolean hasFaultTimestampMs() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <pre>
     * 故障发生时间戳（毫秒级别）
     * </pre>
     *
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @return The faultTimestampMs.
     */
    @Override
    public long getFaultTimestampMs() {
      return faultTimestampMs_;
    }
    /**
     * <pre>
     * 故障发生时间戳（毫秒级别）
     * </pre>
     *
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @param value The faultTimestampMs to set.
     * @return This builder for chaining.
     */
    public Builder setFaultTimestampMs(long value) {

      // Any long is accepted. No range or clock check is made on the timestamp.
      faultTimestampMs_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 故障发生时间戳（毫秒级别）
     * </pre>
     *
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearFaultTimestampMs() {
      // The bit is cleared and the value reset to 0L.
      bitField0_ = (bitField0_ & ~0x00000008);
      faultTimestampMs_ = 0L;
      onChanged();
      return this;
    }

    private Object logType_ = "";
    /**
     * <code>optional string log_type = 5;</code>
     * @return Whether the logType field is set.
     */
    public boolean hasLogType() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <code>optional string log_type = 5;</code>
     * @return The logType.
     */
    public String getLogType() {
      Object ref = logType_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          logType_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string log_type = 5;</code>
     * @return The bytes for logType.
     */
    public ByteString
        getLogTypeBytes() {
      Object ref = logType_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        logType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string log_type = 5;</code>
     * @param value The logType to set.
     * @return This builder for chaining.
     */
    public Builder setLogType(
        String value) {
      // Null is rejected for the same reason as in setDcsLogTag.
      if (value == null) { throw new NullPointerException(); }
      logType_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>optional string log_type = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearLogType() {
      // Back to the empty string, with bit 0x10 cleared.
      logType_ = getDefaultInstance().getLogType();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>optional string log_type = 5;</code>
     * @param value The bytes for logType to set.
     * @return This builder for chaining.
     */
    public Builder setLogTypeBytes(
        ByteString value) {
      // Stored without UTF-8 validation, as in setDcsLogTagBytes.
      if (value == null) { throw new NullPointerException(); }
      logType_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private Object resolverLink_ = "";
    /**
     * <pre>
     * 解析链接
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @return Whether the resolverLink field is set.
     */
    public boolean hasResolverLink() {
      return ((bitField0_ & 0x00000020) != 0);
    }
    /**
     * <pre>
     * 解析链接
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @return The resolverLink.
     */
    public String getResolverLink() {
      Object ref = resolverLink_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          resolverLink_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * 解析链接
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @return The bytes for resolverLink.
     */
    public ByteString
        getResolverLinkBytes() {
      Object ref = resolverLink_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        resolverLink_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * 解析链接
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @param value The resolverLink to set.
     * @return This builder for chaining.
     */
    public Builder setResolverLink(
        String value) {
      // Null is rejected for the same reason as in setDcsLogTag.
      if (value == null) { throw new NullPointerException(); }
      resolverLink_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 解析链接
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearResolverLink() {
      // Back to the empty string, with bit 0x20 cleared.
      resolverLink_ = getDefaultInstance().getResolverLink();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 解析链接
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @param value The bytes for resolverLink to set.
     * @return This builder for chaining.
     */
    public Builder setResolverLinkBytes(
        ByteString value) {
      // Stored without UTF-8 validation, as in setDcsLogTagBytes.
      if (value == null) { throw new NullPointerException(); }
      resolverLink_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    private int logId_ ;
    /**
     * <pre>
     * 关联的日志 id
     * </pre>
     *
     * <code>optional int32 log_id = 7;</code>
     * @return Whether the logId field is set.
     */
    @Override
    public boolean hasLogId() {
      return ((bitField0_ & 0x00000040) != 0);
    }
    /**
     * <pre>
     * 关联的日志 id
     * </pre>
     *
     * <code>optional int32 log_id = 7;</code>
     * @return The logId.
     */
    @Override
    public int getLogId() {
      return logId_;
    }
    /**
     * <pre>
     * 关联的日志 id
     * </pre>
     *
     * <code>optional int32 log_id = 7;</code>
     * @param value The logId to set.
     * @return This builder for chaining.
     */
    public Builder setLogId(int value) {

      // Any int is accepted. Setting bit 0x40 marks the field present.
      logId_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * 关联的日志 id
     * </pre>
     *
     * <code>optional int32 log_id = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearLogId() {
      // The bit is cleared and the value reset to 0.
      bitField0_ = (bitField0_ & ~0x00000040);
      logId_ = 0;
      onChanged();
      return this;
    }


    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Overridden only to narrow the return type to this Builder for chaining. The work is done
      // by the superclass.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Overridden only to narrow the return type to this Builder for chaining.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:android.os.statsd.TheiaResolverOplusSFHang)
  }

  // @@protoc_insertion_point(class_scope:android.os.statsd.TheiaResolverOplusSFHang)
  private static final TheiaResolverOplusSFHang DEFAULT_INSTANCE;
  static {
    // Must run before PARSER and any newBuilder call. newBuilder goes through
    // DEFAULT_INSTANCE.toBuilder(), which would throw NullPointerException if this were still
    // null. Static initializers run in textual order, so this block has to stay above PARSER.
    DEFAULT_INSTANCE = new TheiaResolverOplusSFHang();
  }

  public static TheiaResolverOplusSFHang getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Kept public for compatibility. parser() and getParserForType() return this same instance.
   */
  @Deprecated
  public static final Parser<TheiaResolverOplusSFHang>
      PARSER = new AbstractParser<TheiaResolverOplusSFHang>() {
    @Override
    public TheiaResolverOplusSFHang parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parses into a builder so that, on failure, the fields read so far can be attached to the
      // exception as the unfinished message for callers that want partial data.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // A missing-required-field error is converted to InvalidProtocolBufferException. Callers
        // of the parse methods then only handle that one checked type, plus IOException on stream
        // inputs.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // A plain I/O failure from the stream is wrapped the same way, so even a truncated stream
        // reports the partially read message.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns a partial build without the initialization check. The public parseFrom methods in
      // AbstractParser perform that check afterwards.
      return builder.buildPartial();
    }
  };

  public static Parser<TheiaResolverOplusSFHang> parser() {
    return PARSER;
  }

  @Override
  public Parser<TheiaResolverOplusSFHang> getParserForType() {
    return PARSER;
  }

  @Override
  public TheiaResolverOplusSFHang getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
