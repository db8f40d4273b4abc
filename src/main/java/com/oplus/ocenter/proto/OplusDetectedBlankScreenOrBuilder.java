package com.oplus.ocenter.proto;

import com.google.protobuf.MessageOrBuilder;

/**
 * Shared read-only view of the message and its builder. The has-methods come from presence bits,
 * so a field explicitly set to "" or 0 still reports as set.
 */
public interface OplusDetectedBlankScreenOrBuilder extends
    // @@protoc_insertion_point(interface_extends:android.os.statsd.OplusDetectedBlankScreen)
    MessageOrBuilder {

  /**
   * <code>optional string dcs_log_tag = 2;</code>
   * @return Whether the dcsLogTag field is set.
   */
  boolean hasDcsLogTag();
  /**
   * <code>optional string dcs_log_tag = 2;</code>
   * @return The dcsLogTag.
   */
  String getDcsLogTag();
  /**
   * <code>optional string dcs_log_tag = 2;</code>
   * @return The bytes for dcsLogTag.
   */
  com.google.protobuf.ByteString
      getDcsLogTagBytes();

  /**
   * <code>optional string dcs_event_id = 3;</code>
   * @return Whether the dcsEventId field is set.
   */
  boolean hasDcsEventId();
  /**
   * <code>optional string dcs_event_id = 3;</code>
   * @return The dcsEventId.
   */
  String getDcsEventId();
  /**
   * <code>optional string dcs_event_id = 3;</code>
   * @return The bytes for dcsEventId.
   */
  com.google.protobuf.ByteString
      getDcsEventIdBytes();

  /**
   * <code>optional int32 dcs_app_id = 1;</code>
   * @return Whether the dcsAppId field is set.
   */
  boolean hasDcsAppId();
  /**
   * <code>optional int32 dcs_app_id = 1;</code>
   * @return The dcsAppId.
   */
  int getDcsAppId();

  /**
   * <code>optional int64 fault_timestamp_ms = 4;</code>
   * @return Whether the faultTimestampMs field is set.
   */
  boolean hasFaultTimestampMs();
  /**
   * <code>optional int64 fault_timestamp_ms = 4;</code>
   * @return The faultTimestampMs.
   */
  long getFaultTimestampMs();
}
