/*
 * Read-only accessors, shared by a protobuf message and its builder, for seven optional fields;
 * every getter has a matching presence check, and string fields add a bytes form.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TheiaResolverHungtaskOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.oplus.ocenter.proto.TheiaResolverHungtask)
    MessageOrBuilder {

  boolean hasLogId();

  int getLogId();

  boolean hasLogType();

  String getLogType();

  ByteString getLogTypeBytes();

  boolean hasDcsEventId();

  String getDcsEventId();

  ByteString getDcsEventIdBytes();

  /**
   * An unset string field reads as an empty string, so this check is the only way to tell an empty
   * tag from a missing one.
   */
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
