/*
 * Read-only accessors, implemented by a protobuf message and its builder, for seven optional
 * fields: two ints, four strings and one long, each with a presence check.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TheiaResolverLauncherAnrOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.oplus.ocenter.proto.TheiaResolverLauncherAnr)
    MessageOrBuilder {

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

  /**
   * When this returns false, getFaultTimestampMs returns 0 rather than failing, so check it before
   * trusting the value.
   */
  boolean hasFaultTimestampMs();

  long getFaultTimestampMs();
}
