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
 * Protobuf type {@code android.os.statsd.TheiaResolverHungtask}
 */
public final class TheiaResolverHungtask extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:android.os.statsd.TheiaResolverHungtask)
    TheiaResolverHungtaskOrBuilder {
private static final long serialVersionUID = 0L;
  // Use TheiaResolverHungtask.newBuilder() to construct.
  private TheiaResolverHungtask(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and newInstance; every string field starts as the empty String with
   * all presence bits clear.
   */
  private TheiaResolverHungtask() {
    dcsLogTag_ = "";
    dcsEventId_ = "";
    logType_ = "";
    resolverLink_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  public Object newInstance(
      UnusedPrivateParameter unused) {
    return new TheiaResolverHungtask();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return AtomsProto.internal_static_android_os_statsd_TheiaResolverHungtask_descriptor;
  }

  @Override
  public FieldAccessorTable
      internalGetFieldAccessorTable() {
    return AtomsProto.internal_static_android_os_statsd_TheiaResolverHungtask_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TheiaResolverHungtask.class, TheiaResolverHungtask.Builder.class);
  }

  /**
   * One presence bit per optional field, in field-number order: 0x01 dcs_app_id through 0x40
   * log_id. A getter alone cannot tell an explicit zero or empty value from an unset one; check
   * the matching has method.
   */
  private int bitField0_;
  public static final int DCS_APP_ID_FIELD_NUMBER = 1;
  private int dcsAppId_ = 0;
  /**
   * <pre>
   * DCS target app id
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
   * DCS target app id
   * </pre>
   *
   * <code>optional int32 dcs_app_id = 1;</code>
   * @return The dcsAppId.
   */
  @Override
  public int getDcsAppId() {
    return dcsAppId_;
  }

  public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;

  @SuppressWarnings("serial")
  private volatile Object dcsLogTag_ = "";
  /**
   * <pre>
   * DCS target log tag
   * </pre>
   *
   * <code>optional string dcs_log_tag = 2;</code>
   * @return Whether the dcsLogTag field is set.
   */
  @Override
  public boolean hasDcsLogTag() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <pre>
   * DCS target log tag
   * </pre>
   *
   * <code>optional string dcs_log_tag = 2;</code>
   * @return The dcsLogTag.
   */
  @Override
  public String getDcsLogTag() {
    // The field holds a String or a ByteString. The decoded String is cached only when the bytes
    // are valid UTF-8, so invalid input is re-decoded on every call and the raw bytes stay
    // available for re-serialization.
    Object ref = dcsLogTag_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      // Replacing invalid bytes with the lossy decoded string would change what gets written back
      // out, which is why caching is conditional.
      if (bs.isValidUtf8()) {
        dcsLogTag_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * DCS target log tag
   * </pre>
   *
   * <code>optional string dcs_log_tag = 2;</code>
   * @return The bytes for dcsLogTag.
   */
  @Override
  public ByteString
      getDcsLogTagBytes() {
    // Converts once and caches the ByteString, so later calls and serialization avoid re-encoding;
    // the field then flips to the byte form until getDcsLogTag caches a String again.
    Object ref = dcsLogTag_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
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
   * <pre>
   * DCS target event id
   * </pre>
   *
   * <code>optional string dcs_event_id = 3;</code>
   * @return Whether the dcsEventId field is set.
   */
  @Override
  public boolean hasDcsEventId() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <pre>
   * DCS target event id
   * </pre>
   *
   * <code>optional string dcs_event_id = 3;</code>
   * @return The dcsEventId.
   */
  @Override
  public String getDcsEventId() {
    // Same lazy String/ByteString handling as getDcsLogTag: cache the decoded text only when the
    // bytes are valid UTF-8.
    Object ref = dcsEventId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        dcsEventId_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * DCS target event id
   * </pre>
   *
   * <code>optional string dcs_event_id = 3;</code>
   * @return The bytes for dcsEventId.
   */
  @Override
  public ByteString
      getDcsEventIdBytes() {
    // Caches the UTF-8 encoding in place of the String; later calls return the same ByteString
    // instance.
    Object ref = dcsEventId_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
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
   * What time this fault happened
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
   * What time this fault happened
   * </pre>
   *
   * <code>optional int64 fault_timestamp_ms = 4;</code>
   * @return The faultTimestampMs.
   */
  @Override
  public long getFaultTimestampMs() {
    return faultTimestampMs_;
  }

  public static final int LOG_TYPE_FIELD_NUMBER = 5;

  @SuppressWarnings("serial")
  private volatile Object logType_ = "";
  /**
   * <pre>
   * Log type of THEIA
   * </pre>
   *
   * <code>optional string log_type = 5;</code>
   * @return Whether the logType field is set.
   */
  @Override
  public boolean hasLogType() {
    return ((bitField0_ & 0x00000010) != 0);
  }
  /**
   * <pre>
   * Log type of THEIA
   * </pre>
   *
   * <code>optional string log_type = 5;</code>
   * @return The logType.
   */
  @Override
  public String getLogType() {
    // Same lazy decoding rule as the other string fields; invalid UTF-8 is decoded again on each
    // call.
    Object ref = logType_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        logType_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * Log type of THEIA
   * </pre>
   *
   * <code>optional string log_type = 5;</code>
   * @return The bytes for logType.
   */
  @Override
  public ByteString
      getLogTypeBytes() {
    // Caches the encoded bytes so repeated byte access does not re-encode.
    Object ref = logType_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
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
   * Resolver link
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
   * Resolver link
   * </pre>
   *
   * <code>optional string resolver_link = 6;</code>
   * @return The resolverLink.
   */
  @Override
  public String getResolverLink() {
    // Same lazy decoding rule; the field keeps its raw bytes unless they are valid UTF-8.
    Object ref = resolverLink_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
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
   * Resolver link
   * </pre>
   *
   * <code>optional string resolver_link = 6;</code>
   * @return The bytes for resolverLink.
   */
  @Override
  public ByteString
      getResolverLinkBytes() {
    // Caches the encoded bytes in the field after the first call.
    Object ref = resolverLink_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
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
   * Log id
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
   * Log id
   * </pre>
   *
   * <code>optional int32 log_id = 7;</code>
   * @return The logId.
   */
  @Override
  public int getLogId() {
    return logId_;
  }

  public static TheiaResolverHungtask parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TheiaResolverHungtask parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TheiaResolverHungtask parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TheiaResolverHungtask parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TheiaResolverHungtask parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TheiaResolverHungtask parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TheiaResolverHungtask parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static TheiaResolverHungtask parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static TheiaResolverHungtask parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static TheiaResolverHungtask parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static TheiaResolverHungtask parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static TheiaResolverHungtask parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, so a new builder begins with every field unset.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(TheiaResolverHungtask prototype) {
    // The prototype is merged over defaults, so only its set fields carry over.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to merge, so it gets a plain new builder rather than paying
    // for a merge of empty fields.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom((Message) this);
  }

  @Override
  public Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code android.os.statsd.TheiaResolverHungtask}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:android.os.statsd.TheiaResolverHungtask)
      TheiaResolverHungtaskOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverHungtask_descriptor;
    }

    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverHungtask_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TheiaResolverHungtask.class, TheiaResolverHungtask.Builder.class);
    }

    // Construct using TheiaResolverHungtask.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Clearing the mask is what marks every field unset; resetting the values alone would leave
      // has methods returning true.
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
    public Descriptors.Descriptor
        getDescriptorForType() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverHungtask_descriptor;
    }

    @Override
    public TheiaResolverHungtask getDefaultInstanceForType() {
      return TheiaResolverHungtask.getDefaultInstance();
    }

    @Override
    public TheiaResolverHungtask build() {
      // The initialization check cannot fail for this type's fields since all are optional, but
      // build still runs it before returning.
      TheiaResolverHungtask result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TheiaResolverHungtask buildPartial() {
      TheiaResolverHungtask result = new TheiaResolverHungtask(this);
      // When no presence bit is set the copy step is skipped entirely and the result keeps the
      // defaults set by the field initializers.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Copies only fields whose presence bit is set, and rebuilds the result's bit mask from the
     * same bits. Example: builder bits 0x00000012 copy dcsLogTag and logType and leave the result
     * with bits 0x00000012.
     */
    private void buildPartial0(TheiaResolverHungtask result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.dcsAppId_ = dcsAppId_;
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // The builder may hold either a String or a ByteString here; the message field takes
        // whichever form is stored, and its getters convert lazily.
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
      // OR-ing keeps any bits the result already had; a freshly constructed result starts at zero,
      // so in practice this is the copied mask.
      result.bitField0_ |= to_bitField0_;
    }

    private int bitField0_;

    private int dcsAppId_ ;
    /**
     * <pre>
     * DCS target app id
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
     * DCS target app id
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
     * DCS target app id
     * </pre>
     *
     * <code>optional int32 dcs_app_id = 1;</code>
     * @param value The dcsAppId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsAppId(int value) {

      dcsAppId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * DCS target app id
     * </pre>
     *
     * <code>optional int32 dcs_app_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDcsAppId() {
      // Clears the presence bit and restores the default of zero, so hasDcsAppId returns false
      // afterwards.
      bitField0_ = (bitField0_ & ~0x00000001);
      dcsAppId_ = 0;
      onChanged();
      return this;
    }

    private Object dcsLogTag_ = "";
    /**
     * <pre>
     * DCS target log tag
     * </pre>
     *
     * <code>optional string dcs_log_tag = 2;</code>
     * @return Whether the dcsLogTag field is set.
     */
    public boolean hasDcsLogTag() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <pre>
     * DCS target log tag
     * </pre>
     *
     * <code>optional string dcs_log_tag = 2;</code>
     * @return The dcsLogTag.
     */
    public String getDcsLogTag() {
      Object ref = dcsLogTag_;
      // Builder fields follow the same lazy rule as the message: decoded text replaces the bytes
      // only when they are valid UTF-8.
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
     * <pre>
     * DCS target log tag
     * </pre>
     *
     * <code>optional string dcs_log_tag = 2;</code>
     * @return The bytes for dcsLogTag.
     */
    public ByteString
        getDcsLogTagBytes() {
      Object ref = dcsLogTag_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        dcsLogTag_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * DCS target log tag
     * </pre>
     *
     * <code>optional string dcs_log_tag = 2;</code>
     * @param value The dcsLogTag to set.
     * @return This builder for chaining.
     */
    public Builder setDcsLogTag(
        String value) {
      // Null is rejected up front because the getters treat any non-String value as a ByteString
      // and would fail later with a less clear error.
      if (value == null) { throw new NullPointerException(); }
      dcsLogTag_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * DCS target log tag
     * </pre>
     *
     * <code>optional string dcs_log_tag = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearDcsLogTag() {
      // Resets to the default instance's value, which is the empty string, and clears the presence
      // bit.
      dcsLogTag_ = getDefaultInstance().getDcsLogTag();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * DCS target log tag
     * </pre>
     *
     * <code>optional string dcs_log_tag = 2;</code>
     * @param value The bytes for dcsLogTag to set.
     * @return This builder for chaining.
     */
    public Builder setDcsLogTagBytes(
        ByteString value) {
      // Stores the bytes without checking UTF-8; getDcsLogTag decodes them on demand and only
      // caches valid text.
      if (value == null) { throw new NullPointerException(); }
      dcsLogTag_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Object dcsEventId_ = "";
    /**
     * <pre>
     * DCS target event id
     * </pre>
     *
     * <code>optional string dcs_event_id = 3;</code>
     * @return Whether the dcsEventId field is set.
     */
    public boolean hasDcsEventId() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <pre>
     * DCS target event id
     * </pre>
     *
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
     * <pre>
     * DCS target event id
     * </pre>
     *
     * <code>optional string dcs_event_id = 3;</code>
     * @return The bytes for dcsEventId.
     */
    public ByteString
        getDcsEventIdBytes() {
      Object ref = dcsEventId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        dcsEventId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * DCS target event id
     * </pre>
     *
     * <code>optional string dcs_event_id = 3;</code>
     * @param value The dcsEventId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsEventId(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      dcsEventId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * DCS target event id
     * </pre>
     *
     * <code>optional string dcs_event_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearDcsEventId() {
      // Resets to the default empty value and clears the presence bit.
      dcsEventId_ = getDefaultInstance().getDcsEventId();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * DCS target event id
     * </pre>
     *
     * <code>optional string dcs_event_id = 3;</code>
     * @param value The bytes for dcsEventId to set.
     * @return This builder for chaining.
     */
    public Builder setDcsEventIdBytes(
        ByteString value) {
      // Bytes are stored as given; UTF-8 validity is only checked when read as a String.
      if (value == null) { throw new NullPointerException(); }
      dcsEventId_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    private long faultTimestampMs_ ;
    /**
     * <pre>
     * What time this fault happened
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
     * What time this fault happened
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
     * What time this fault happened
     * </pre>
     *
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @param value The faultTimestampMs to set.
     * @return This builder for chaining.
     */
    public Builder setFaultTimestampMs(long value) {

      faultTimestampMs_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * What time this fault happened
     * </pre>
     *
     * <code>optional int64 fault_timestamp_ms = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearFaultTimestampMs() {
      // Clears presence and restores the default of zero.
      bitField0_ = (bitField0_ & ~0x00000008);
      faultTimestampMs_ = 0L;
      onChanged();
      return this;
    }

    private Object logType_ = "";
    /**
     * <pre>
     * Log type of THEIA
     * </pre>
     *
     * <code>optional string log_type = 5;</code>
     * @return Whether the logType field is set.
     */
    public boolean hasLogType() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <pre>
     * Log type of THEIA
     * </pre>
     *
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
     * <pre>
     * Log type of THEIA
     * </pre>
     *
     * <code>optional string log_type = 5;</code>
     * @return The bytes for logType.
     */
    public ByteString
        getLogTypeBytes() {
      Object ref = logType_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        logType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Log type of THEIA
     * </pre>
     *
     * <code>optional string log_type = 5;</code>
     * @param value The logType to set.
     * @return This builder for chaining.
     */
    public Builder setLogType(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      logType_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Log type of THEIA
     * </pre>
     *
     * <code>optional string log_type = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearLogType() {
      // Resets to the default empty value and clears the presence bit.
      logType_ = getDefaultInstance().getLogType();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Log type of THEIA
     * </pre>
     *
     * <code>optional string log_type = 5;</code>
     * @param value The bytes for logType to set.
     * @return This builder for chaining.
     */
    public Builder setLogTypeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      logType_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private Object resolverLink_ = "";
    /**
     * <pre>
     * Resolver link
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
     * Resolver link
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
     * Resolver link
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @return The bytes for resolverLink.
     */
    public ByteString
        getResolverLinkBytes() {
      Object ref = resolverLink_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        resolverLink_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Resolver link
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @param value The resolverLink to set.
     * @return This builder for chaining.
     */
    public Builder setResolverLink(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      resolverLink_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Resolver link
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearResolverLink() {
      // Resets to the default empty value and clears the presence bit.
      resolverLink_ = getDefaultInstance().getResolverLink();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Resolver link
     * </pre>
     *
     * <code>optional string resolver_link = 6;</code>
     * @param value The bytes for resolverLink to set.
     * @return This builder for chaining.
     */
    public Builder setResolverLinkBytes(
        ByteString value) {
      // Bytes are stored unvalidated; decoding happens lazily in getResolverLink.
      if (value == null) { throw new NullPointerException(); }
      resolverLink_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    private int logId_ ;
    /**
     * <pre>
     * Log id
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
     * Log id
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
     * Log id
     * </pre>
     *
     * <code>optional int32 log_id = 7;</code>
     * @param value The logId to set.
     * @return This builder for chaining.
     */
    public Builder setLogId(int value) {

      logId_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Log id
     * </pre>
     *
     * <code>optional int32 log_id = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearLogId() {
      // Clears presence and restores the default of zero.
      bitField0_ = (bitField0_ & ~0x00000040);
      logId_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:android.os.statsd.TheiaResolverHungtask)
  }

  // @@protoc_insertion_point(class_scope:android.os.statsd.TheiaResolverHungtask)
  private static final TheiaResolverHungtask DEFAULT_INSTANCE;
  static {
    // Created once at class load; newBuilder, clear methods and toBuilder all compare against or
    // read from this shared instance.
    DEFAULT_INSTANCE = new TheiaResolverHungtask();
  }

  public static TheiaResolverHungtask getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Deprecated public static final Parser<TheiaResolverHungtask>
      PARSER = new AbstractParser<TheiaResolverHungtask>() {
    @Override
    public TheiaResolverHungtask parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing starts from a fresh builder each call, so the shared parser instance holds no
      // per-parse state and can be reused.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a malformed stream the partially filled builder is attached to the exception, so
        // callers can inspect whatever fields were read before the failure.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // A missing required field surfaces as an invalid-protocol-buffer error rather than a
        // separate exception type, so every parse overload reports failure the same way.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Plain I/O failures are wrapped too, which keeps the declared throws clause of
        // parsePartialFrom limited to InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is used instead of build, so no initialization check runs here; the parse
      // overloads decide whether to enforce it.
      return builder.buildPartial();
    }
  };

  public static Parser<TheiaResolverHungtask> parser() {
    return PARSER;
  }

  @Override
  public Parser<TheiaResolverHungtask> getParserForType() {
    return PARSER;
  }

  @Override
  public TheiaResolverHungtask getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
