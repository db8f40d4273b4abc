/*
 * Read-only accessors, shared by a protobuf message and its builder, for seven optional fields:
 * two ints, four strings and one long, each paired with a presence check.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TheiaResolverGpuOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.oplus.ocenter.proto.TheiaResolverGpu)
    MessageOrBuilder {

  /**
   * An unset field reads as 0 from getLogId, so only this check tells a stored 0 from absence.
   */
  boolean hasLogId();

  int getLogId();

  boolean hasLogType();

  String getLogType();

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
