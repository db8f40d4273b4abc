/*
 * Read-only accessors, common to a protobuf message and its builder, for seven optional fields;
 * each has a presence check and a getter, and the four string fields also expose raw bytes.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TheiaResolverHardLockupOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.oplus.ocenter.proto.TheiaResolverHardLockup)
    MessageOrBuilder {

  boolean hasLogId();

  int getLogId();

  boolean hasLogType();

  String getLogType();

  /**
   * Returns the same value as getLogType, but as its UTF-8 encoded bytes, so callers can copy or
   * compare it without decoding.
   */
  ByteString getLogTypeBytes();

  boolean hasDcsEventId();

  String getDcsEventId();

  ByteString getDcsEventIdBytes();

  boolean hasDcsLogTag();

  String getDcsLogTag();

  ByteString getDcsLogTagBytes();

  boolean hasDcsAppId();

  int getDcsAppId();

  boolean hasResolverLink();

  String getResolverLink();

  ByteString getResolverLinkBytes();

  boolean hasFaultTimestampMs();

  long getFaultTimestampMs();
}
