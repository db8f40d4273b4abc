package com.oplus.ocenter.proto;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its builder. Every field is optional: check the
 * has-method before treating "" or 0 as a real value.
 */
public interface OplusGpuFenceTimeoutOrBuilder extends
    // @@protoc_insertion_point(interface_extends:android.os.statsd.OplusGpuFenceTimeout)
    MessageOrBuilder {

  /**
   * @return Whether the dcsLogTag field is set.
   */
  boolean hasDcsLogTag();
  /**
   * @return The dcsLogTag.
   */
  String getDcsLogTag();
  /**
   * @return The bytes for dcsLogTag.
   */
  com.google.protobuf.ByteString
      getDcsLogTagBytes();

  /**
   * @return Whether the dcsEventId field is set.
   */
  boolean hasDcsEventId();
  /**
   * @return The dcsEventId.
   */
  String getDcsEventId();
  /**
   * @return The bytes for dcsEventId.
   */
  com.google.protobuf.ByteString
      getDcsEventIdBytes();

  /**
   * @return Whether the dcsAppId field is set.
   */
  boolean hasDcsAppId();
  /**
   * @return The dcsAppId.
   */
  int getDcsAppId();

  /**
   * <pre>
   * Timestamp of the fault, reported in milliseconds
   * </pre>
   *
   * @return Whether the faultTimestampMs field is set.
   */
  boolean hasFaultTimestampMs();
  /**
   * <pre>
   * Timestamp of the fault, reported in milliseconds
   * </pre>
   *
   * @return The faultTimestampMs.
   */
  long getFaultTimestampMs();

  /**
   * @return Whether the timeoutType field is set.
   */
  boolean hasTimeoutType();
  /**
   * @return The timeoutType.
   */
  String getTimeoutType();
  /**
   * @return The bytes for timeoutType.
   */
  com.google.protobuf.ByteString
      getTimeoutTypeBytes();

  /**
   * @return Whether the timeout field is set.
   */
  boolean hasTimeout();
  /**
   * @return The timeout.
   */
  int getTimeout();

  /**
   * @return Whether the pidInfo field is set.
   */
  boolean hasPidInfo();
  /**
   * @return The pidInfo.
   */
  String getPidInfo();
  /**
   * @return The bytes for pidInfo.
   */
  com.google.protobuf.ByteString
      getPidInfoBytes();
}
