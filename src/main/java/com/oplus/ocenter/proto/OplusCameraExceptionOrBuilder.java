package com.oplus.ocenter.proto;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its builder. Each optional field pairs a has-method
 * with a getter, so an unset field is told apart from one set to its default; string fields also
 * expose their raw bytes. A getter on an unset field returns the type default, such as "" or 0,
 * never null.
 */
public interface OplusCameraExceptionOrBuilder extends
    // @@protoc_insertion_point(interface_extends:android.os.statsd.OplusCameraException)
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
   * @return Whether the appVersion field is set.
   */
  boolean hasAppVersion();
  /**
   * @return The appVersion.
   */
  String getAppVersion();
  /**
   * @return The bytes for appVersion.
   */
  com.google.protobuf.ByteString
      getAppVersionBytes();

  /**
   * @return Whether the faultTimestampMs field is set.
   */
  boolean hasFaultTimestampMs();
  /**
   * @return The faultTimestampMs.
   */
  long getFaultTimestampMs();

  /**
   * @return Whether the exceptionLevelOne field is set.
   */
  boolean hasExceptionLevelOne();
  /**
   * @return The exceptionLevelOne.
   */
  String getExceptionLevelOne();
  /**
   * @return The bytes for exceptionLevelOne.
   */
  com.google.protobuf.ByteString
      getExceptionLevelOneBytes();

  /**
   * @return Whether the exceptionLevelTwo field is set.
   */
  boolean hasExceptionLevelTwo();
  /**
   * @return The exceptionLevelTwo.
   */
  String getExceptionLevelTwo();
  /**
   * @return The bytes for exceptionLevelTwo.
   */
  com.google.protobuf.ByteString
      getExceptionLevelTwoBytes();

  /**
   * @return Whether the reasonOne field is set.
   */
  boolean hasReasonOne();
  /**
   * @return The reasonOne.
   */
  int getReasonOne();

  /**
   * @return Whether the reasonTwo field is set.
   */
  boolean hasReasonTwo();
  /**
   * @return The reasonTwo.
   */
  int getReasonTwo();
}
