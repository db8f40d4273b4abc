/*
 * Holds one protocol buffer record with seven optional fields (an app id, a log tag, an event id,
 * a fault timestamp in milliseconds, a log type, a resolver link and a log id) together with its
 * mutable Builder. Wire bytes enter through the static PARSER, which merges them into a Builder
 * and calls buildPartial. Values set by hand go through the Builder's setters, and build or
 * buildPartial copies them into a new message. Each side tracks which fields are present in its
 * own bitField0_ mask, one bit per field in field-number order, and buildPartial0 moves only the
 * set fields across. The four text fields are held as either String or ByteString and converted
 * lazily when read.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Read side of the record: getters return stored values and has-methods test presence bits. The
 * descriptor and field accessor table come from AtomsProto, and the GeneratedMessageV3 base class
 * uses them for its reflection-based operations.
 */
public final class TheiaResolverUiTimeOut extends GeneratedMessageV3 implements TheiaResolverUiTimeOutOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Presence mask: bit 1 dcsAppId, 2 dcsLogTag, 4 dcsEventId, 8 faultTimestampMs, 16 logType, 32
    * resolverLink, 64 logId. A field whose bit is clear still reads as its default, so only the
    * has-method tells an explicit 0 or empty string apart from an absent field.
    */
   private int bitField0_;
   public static final int DCS_APP_ID_FIELD_NUMBER = 1;
   private int dcsAppId_ = 0;
   public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
   /**
    * Holds either a String or a ByteString, and the getters replace one with the other as a cache.
    * volatile makes that replacement visible to other threads reading the same message. The other
    * three text fields use the same scheme.
    */
   private volatile Object dcsLogTag_ = "";
   public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
   private volatile Object dcsEventId_ = "";
   public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
   private long faultTimestampMs_ = 0L;
   public static final int LOG_TYPE_FIELD_NUMBER = 5;
   private volatile Object logType_ = "";
   public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
   private volatile Object resolverLink_ = "";
   public static final int LOG_ID_FIELD_NUMBER = 7;
   private int logId_ = 0;
   /**
    * Shared empty message with no presence bits set. newBuilder, getDefaultInstance and the
    * Builder's text clear methods all read from it.
    */
   private static final TheiaResolverUiTimeOut DEFAULT_INSTANCE = new TheiaResolverUiTimeOut();
   @Deprecated
   public static final Parser<TheiaResolverUiTimeOut> PARSER = new AbstractParser<TheiaResolverUiTimeOut>() {
      // Merges the input into a fresh Builder and returns buildPartial, so no initialization check
      // runs here. On any failure the thrown exception carries the fields read before the error,
      // attached through setUnfinishedMessage.
      public TheiaResolverUiTimeOut parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         TheiaResolverUiTimeOut.Builder builder = TheiaResolverUiTimeOut.newBuilder();

         try {
            builder.mergeFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(builder.buildPartial());
         } catch (UninitializedMessageException e) {
            // Converts an uninitialized-message failure to InvalidProtocolBufferException so parse
            // callers handle a single checked exception type.
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
         } catch (IOException e) {
            // Wraps a plain I/O failure the same way and still attaches the partial message.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
         }

         return builder.buildPartial();
      }
   };

   /**
    * Passes the builder to the base constructor, which takes the builder's unknown fields. The
    * field values themselves are copied afterwards by Builder.buildPartial0.
    */
   public TheiaResolverUiTimeOut(TheiaResolverUiTimeOut.Builder builder) {
      this((GeneratedMessageV3.Builder<?>) builder);
   }

   private TheiaResolverUiTimeOut(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Used for DEFAULT_INSTANCE and newInstance. Sets the four text fields to empty Strings, the
    * same values as their initializers.
    */
   private TheiaResolverUiTimeOut() {
      this.dcsLogTag_ = "";
      this.dcsEventId_ = "";
      this.logType_ = "";
      this.resolverLink_ = "";
   }

   /**
    * Called by the base class when it needs a blank instance. The parameter only selects this
    * overload.
    */
   public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new TheiaResolverUiTimeOut();
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverUiTimeOut_descriptor;
   }

   public FieldAccessorTable internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the reflective accessors to this class and its
      // Builder on first use, then returns the same table.
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverUiTimeOut_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverUiTimeOut.class, TheiaResolverUiTimeOut.Builder.class);
   }

   public boolean hasDcsAppId() {
      // getDcsAppId returns 0 both when this bit is clear and when 0 was set explicitly.
      return (this.bitField0_ & 1) != 0;
   }

   public int getDcsAppId() {
      return this.dcsAppId_;
   }

   public boolean hasDcsLogTag() {
      return (this.bitField0_ & 2) != 0;
   }

   /**
    * When the stored value is still the ByteString from parsing, it is decoded as UTF-8. The
    * String is cached only if the bytes are valid UTF-8. Otherwise every call decodes again, and
    * the original bytes stay intact for getDcsLogTagBytes and reserialization.
    */
   public String getDcsLogTag() {
      Object ref = this.dcsLogTag_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
            this.dcsLogTag_ = s;
         }

         return s;
      }
   }

   /**
    * Works the other way from getDcsLogTag: it encodes a stored String once and stores the
    * ByteString in its place. Alternating calls to the two getters therefore convert back and
    * forth each time.
    */
   public ByteString getDcsLogTagBytes() {
      Object ref = this.dcsLogTag_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.dcsLogTag_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasDcsEventId() {
      return (this.bitField0_ & 4) != 0;
   }

   /**
    * Uses the same decode-and-cache rule as getDcsLogTag, applied to dcsEventId_.
    */
   public String getDcsEventId() {
      Object ref = this.dcsEventId_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
            this.dcsEventId_ = s;
         }

         return s;
      }
   }

   /**
    * Encodes and caches the bytes the same way as getDcsLogTagBytes.
    */
   public ByteString getDcsEventIdBytes() {
      Object ref = this.dcsEventId_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.dcsEventId_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasFaultTimestampMs() {
      // The timestamp is stored as a raw long, with no unit conversion in this class.
      return (this.bitField0_ & 8) != 0;
   }

   public long getFaultTimestampMs() {
      return this.faultTimestampMs_;
   }

   public boolean hasLogType() {
      return (this.bitField0_ & 16) != 0;
   }

   /**
    * Uses the same lazy UTF-8 decode, caching the String only for valid bytes.
    */
   public String getLogType() {
      Object ref = this.logType_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
            this.logType_ = s;
         }

         return s;
      }
   }

   /**
    * Replaces a stored String with its UTF-8 ByteString so later byte reads skip the encoding.
    */
   public ByteString getLogTypeBytes() {
      Object ref = this.logType_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.logType_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasResolverLink() {
      // Bit 32 marks the resolver link as present.
      return (this.bitField0_ & 32) != 0;
   }

   /**
    * Uses the same lazy decode-and-cache as the other text getters.
    */
   public String getResolverLink() {
      Object ref = this.resolverLink_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
            this.resolverLink_ = s;
         }

         return s;
      }
   }

   /**
    * Caches the encoded bytes in place of the String.
    */
   public ByteString getResolverLinkBytes() {
      Object ref = this.resolverLink_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.resolverLink_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasLogId() {
      // Bit 64, the highest bit the mask uses, marks logId.
      return (this.bitField0_ & 64) != 0;
   }

   public int getLogId() {
      return this.logId_;
   }

   /**
    * Every byte-source overload delegates to PARSER.parseFrom, which, unlike parsePartialFrom
    * alone, also rejects a result that is not initialized.
    */
   public static TheiaResolverUiTimeOut parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static TheiaResolverUiTimeOut parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static TheiaResolverUiTimeOut parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static TheiaResolverUiTimeOut parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static TheiaResolverUiTimeOut parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static TheiaResolverUiTimeOut parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static TheiaResolverUiTimeOut parseFrom(InputStream input) throws IOException {
      // parseWithIOException lets stream failures surface as IOException instead of leaving them
      // wrapped in InvalidProtocolBufferException.
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static TheiaResolverUiTimeOut parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public static TheiaResolverUiTimeOut parseDelimitedFrom(InputStream input) throws IOException {
      // Reads a varint length prefix and parses only that many bytes, so several messages can be
      // read back to back from one stream. Returns null if the stream is already at its end.
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static TheiaResolverUiTimeOut parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static TheiaResolverUiTimeOut parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static TheiaResolverUiTimeOut parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public TheiaResolverUiTimeOut.Builder newBuilderForType() {
      return newBuilder();
   }

   public static TheiaResolverUiTimeOut.Builder newBuilder() {
      // toBuilder recognizes DEFAULT_INSTANCE and returns an empty Builder without merging
      // anything.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static TheiaResolverUiTimeOut.Builder newBuilder(TheiaResolverUiTimeOut prototype) {
      // Starts empty, then merges every set field of prototype.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public TheiaResolverUiTimeOut.Builder toBuilder() {
      // DEFAULT_INSTANCE has no bits set, so it skips the merge. Any other message is merged in,
      // so the Builder's presence bits match the message's bits.
      return this == DEFAULT_INSTANCE ? new TheiaResolverUiTimeOut.Builder() : (new TheiaResolverUiTimeOut.Builder()).mergeFrom(this);
   }

   public TheiaResolverUiTimeOut.Builder newBuilderForType(BuilderParent parent) {
      // Creates a Builder attached to a parent builder, which the base class notifies through
      // onChanged when this Builder is modified.
      return new TheiaResolverUiTimeOut.Builder(parent);
   }

   public TheiaResolverUiTimeOut getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   public static TheiaResolverUiTimeOut getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<TheiaResolverUiTimeOut> parser() {
      return PARSER;
   }

   public Parser<TheiaResolverUiTimeOut> getParserForType() {
      return PARSER;
   }

   // Field accessors used by Builder.buildPartial0.
   public static int bitField0Of(TheiaResolverUiTimeOut message) {
      return message.bitField0_;
   }

   public static void assignBitField0(TheiaResolverUiTimeOut message, int value) {
      message.bitField0_ = value;
   }

   public static void assignDcsAppId(TheiaResolverUiTimeOut message, int value) {
      message.dcsAppId_ = value;
   }

   public static void assignDcsEventId(TheiaResolverUiTimeOut message, Object value) {
      message.dcsEventId_ = value;
   }

   public static void assignDcsLogTag(TheiaResolverUiTimeOut message, Object value) {
      message.dcsLogTag_ = value;
   }

   public static void assignFaultTimestampMs(TheiaResolverUiTimeOut message, long value) {
      message.faultTimestampMs_ = value;
   }

   public static void assignLogId(TheiaResolverUiTimeOut message, int value) {
      message.logId_ = value;
   }

   public static void assignLogType(TheiaResolverUiTimeOut message, Object value) {
      message.logType_ = value;
   }

   public static void assignResolverLink(TheiaResolverUiTimeOut message, Object value) {
      message.resolverLink_ = value;
   }

   /**
    * Mutable counterpart of the message, with its own field copies and presence mask. Setters
    * store a value and set its bit, clear methods drop the bit and restore the default, and each
    * change calls onChanged.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<TheiaResolverUiTimeOut.Builder> implements TheiaResolverUiTimeOutOrBuilder {
      private int bitField0_;
      private int dcsAppId_;
      private Object dcsLogTag_;
      private Object dcsEventId_;
      private long faultTimestampMs_;
      private Object logType_;
      private Object resolverLink_;
      private int logId_;

      public static final Descriptors.Descriptor getDescriptor() {
         return AtomsProto.internal_static_android_os_statsd_TheiaResolverUiTimeOut_descriptor;
      }

      public FieldAccessorTable internalGetFieldAccessorTable() {
         return AtomsProto.internal_static_android_os_statsd_TheiaResolverUiTimeOut_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverUiTimeOut.class, TheiaResolverUiTimeOut.Builder.class);
      }

      /**
       * Text fields start as empty Strings so the getters never meet a null reference.
       */
      private Builder() {
         this.dcsLogTag_ = "";
         this.dcsEventId_ = "";
         this.logType_ = "";
         this.resolverLink_ = "";
      }

      private Builder(BuilderParent parent) {
         super(parent);
         this.dcsLogTag_ = "";
         this.dcsEventId_ = "";
         this.logType_ = "";
         this.resolverLink_ = "";
      }

      public TheiaResolverUiTimeOut.Builder clear() {
         // The base class clears unknown fields first. Then every field and the whole mask are
         // reset, leaving the Builder equal to a freshly created one.
         super.clear();
         this.bitField0_ = 0;
         this.dcsAppId_ = 0;
         this.dcsLogTag_ = "";
         this.dcsEventId_ = "";
         this.faultTimestampMs_ = 0L;
         this.logType_ = "";
         this.resolverLink_ = "";
         this.logId_ = 0;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return AtomsProto.internal_static_android_os_statsd_TheiaResolverUiTimeOut_descriptor;
      }

      public TheiaResolverUiTimeOut getDefaultInstanceForType() {
         return TheiaResolverUiTimeOut.getDefaultInstance();
      }

      public TheiaResolverUiTimeOut build() {
         // Throws UninitializedMessageException when isInitialized is false. buildPartial on its
         // own never checks this.
         TheiaResolverUiTimeOut result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      public TheiaResolverUiTimeOut buildPartial() {
         TheiaResolverUiTimeOut result = new TheiaResolverUiTimeOut(this);
         // When no bit is set, the copy is skipped and the new message keeps its initializer
         // defaults (0, 0L and empty Strings).
         if (this.bitField0_ != 0) {
            this.buildPartial0(result);
         }

         // onBuilt runs after the copy so the base class records the built state only once the
         // result is complete.
         this.onBuilt();
         return result;
      }

      /**
       * Copies each field whose bit is set and collects those bits in to_bitField0_. For example,
       * bitField0_ = 65 (bits 1 and 64) copies only dcsAppId and logId and adds 65 to the result's
       * mask. Text fields move as whatever object they currently hold, String or ByteString, with
       * no conversion.
       */
      private void buildPartial0(TheiaResolverUiTimeOut result) {
         int from_bitField0_ = this.bitField0_;
         int to_bitField0_ = 0;
         if ((from_bitField0_ & 1) != 0) {
            TheiaResolverUiTimeOut.assignDcsAppId(result, this.dcsAppId_);
            to_bitField0_ |= 1;
         }

         if ((from_bitField0_ & 2) != 0) {
            TheiaResolverUiTimeOut.assignDcsLogTag(result, this.dcsLogTag_);
            to_bitField0_ |= 2;
         }

         if ((from_bitField0_ & 4) != 0) {
            TheiaResolverUiTimeOut.assignDcsEventId(result, this.dcsEventId_);
            to_bitField0_ |= 4;
         }

         if ((from_bitField0_ & 8) != 0) {
            TheiaResolverUiTimeOut.assignFaultTimestampMs(result, this.faultTimestampMs_);
            to_bitField0_ |= 8;
         }

         if ((from_bitField0_ & 16) != 0) {
            TheiaResolverUiTimeOut.assignLogType(result, this.logType_);
            to_bitField0_ |= 16;
         }

         if ((from_bitField0_ & 32) != 0) {
            TheiaResolverUiTimeOut.assignResolverLink(result, this.resolverLink_);
            to_bitField0_ |= 32;
         }

         if ((from_bitField0_ & 64) != 0) {
            TheiaResolverUiTimeOut.assignLogId(result, this.logId_);
            to_bitField0_ |= 64;
         }

         // Uses OR with the result's existing mask rather than plain assignment, so any bits
         // already on result are kept.
         TheiaResolverUiTimeOut.assignBitField0(result, TheiaResolverUiTimeOut.bitField0Of(result) | to_bitField0_);
      }

      public boolean hasDcsAppId() {
         return (this.bitField0_ & 1) != 0;
      }

      public int getDcsAppId() {
         return this.dcsAppId_;
      }

      /**
       * Any int, including 0, marks the field present.
       */
      public TheiaResolverUiTimeOut.Builder setDcsAppId(int value) {
         this.dcsAppId_ = value;
         this.bitField0_ |= 1;
         this.onChanged();
         return this;
      }

      public TheiaResolverUiTimeOut.Builder clearDcsAppId() {
         // -2 is ~1, so only bit 1 is cleared; the value returns to 0.
         this.bitField0_ &= -2;
         this.dcsAppId_ = 0;
         this.onChanged();
         return this;
      }

      public boolean hasDcsLogTag() {
         return (this.bitField0_ & 2) != 0;
      }

      /**
       * Uses the same decode-and-cache rule as the message getter, with the branches in the
       * opposite order.
       */
      public String getDcsLogTag() {
         Object ref = this.dcsLogTag_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
               this.dcsLogTag_ = s;
            }

            return s;
         } else {
            return (String)ref;
         }
      }

      /**
       * Caches the encoded bytes in the Builder, which setDcsLogTagBytes would otherwise supply
       * directly.
       */
      public ByteString getDcsLogTagBytes() {
         Object ref = this.dcsLogTag_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.dcsLogTag_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Rejects null before touching the field or the mask, so a failed call leaves the Builder
       * unchanged.
       */
      public TheiaResolverUiTimeOut.Builder setDcsLogTag(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            this.onChanged();
            return this;
         }
      }

      public TheiaResolverUiTimeOut.Builder clearDcsLogTag() {
         // Takes the empty default from DEFAULT_INSTANCE, then clears bit 2 (-3 is ~2).
         this.dcsLogTag_ = TheiaResolverUiTimeOut.getDefaultInstance().getDcsLogTag();
         this.bitField0_ &= -3;
         this.onChanged();
         return this;
      }

      /**
       * Stores the bytes without a UTF-8 check. Invalid bytes are kept as they are, and
       * getDcsLogTag decodes them again on each call.
       */
      public TheiaResolverUiTimeOut.Builder setDcsLogTagBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            this.onChanged();
            return this;
         }
      }

      public boolean hasDcsEventId() {
         return (this.bitField0_ & 4) != 0;
      }

      /**
       * Decodes lazily and caches only valid UTF-8, like the other text getters.
       */
      public String getDcsEventId() {
         Object ref = this.dcsEventId_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
               this.dcsEventId_ = s;
            }

            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getDcsEventIdBytes() {
         Object ref = this.dcsEventId_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.dcsEventId_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected before any state changes.
       */
      public TheiaResolverUiTimeOut.Builder setDcsEventId(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            this.onChanged();
            return this;
         }
      }

      public TheiaResolverUiTimeOut.Builder clearDcsEventId() {
         // Restores the default empty value and clears bit 4 (-5 is ~4).
         this.dcsEventId_ = TheiaResolverUiTimeOut.getDefaultInstance().getDcsEventId();
         this.bitField0_ &= -5;
         this.onChanged();
         return this;
      }

      /**
       * Keeps the raw bytes and marks bit 4, with no encoding check.
       */
      public TheiaResolverUiTimeOut.Builder setDcsEventIdBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            this.onChanged();
            return this;
         }
      }

      public boolean hasFaultTimestampMs() {
         return (this.bitField0_ & 8) != 0;
      }

      public long getFaultTimestampMs() {
         return this.faultTimestampMs_;
      }

      /**
       * Any long, including negative values, is stored and marked present with bit 8.
       */
      public TheiaResolverUiTimeOut.Builder setFaultTimestampMs(long value) {
         this.faultTimestampMs_ = value;
         this.bitField0_ |= 8;
         this.onChanged();
         return this;
      }

      public TheiaResolverUiTimeOut.Builder clearFaultTimestampMs() {
         // -9 is ~8, so only the timestamp bit is dropped.
         this.bitField0_ &= -9;
         this.faultTimestampMs_ = 0L;
         this.onChanged();
         return this;
      }

      public boolean hasLogType() {
         return (this.bitField0_ & 16) != 0;
      }

      /**
       * Decodes lazily and caches only when the bytes are valid UTF-8.
       */
      public String getLogType() {
         Object ref = this.logType_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
               this.logType_ = s;
            }

            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getLogTypeBytes() {
         Object ref = this.logType_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.logType_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected before the field or the mask changes.
       */
      public TheiaResolverUiTimeOut.Builder setLogType(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.logType_ = value;
            this.bitField0_ |= 16;
            this.onChanged();
            return this;
         }
      }

      public TheiaResolverUiTimeOut.Builder clearLogType() {
         // Restores the empty default and clears bit 16 (-17 is ~16).
         this.logType_ = TheiaResolverUiTimeOut.getDefaultInstance().getLogType();
         this.bitField0_ &= -17;
         this.onChanged();
         return this;
      }

      /**
       * Stores the bytes unchecked and marks bit 16.
       */
      public TheiaResolverUiTimeOut.Builder setLogTypeBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.logType_ = value;
            this.bitField0_ |= 16;
            this.onChanged();
            return this;
         }
      }

      public boolean hasResolverLink() {
         return (this.bitField0_ & 32) != 0;
      }

      /**
       * Uses the same lazy decode as the other text getters.
       */
      public String getResolverLink() {
         Object ref = this.resolverLink_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
               this.resolverLink_ = s;
            }

            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getResolverLinkBytes() {
         Object ref = this.resolverLink_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.resolverLink_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected, so a present resolver link is never null.
       */
      public TheiaResolverUiTimeOut.Builder setResolverLink(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.resolverLink_ = value;
            this.bitField0_ |= 32;
            this.onChanged();
            return this;
         }
      }

      public TheiaResolverUiTimeOut.Builder clearResolverLink() {
         // Restores the empty default and clears bit 32 (-33 is ~32).
         this.resolverLink_ = TheiaResolverUiTimeOut.getDefaultInstance().getResolverLink();
         this.bitField0_ &= -33;
         this.onChanged();
         return this;
      }

      /**
       * Stores the bytes unchecked and marks bit 32.
       */
      public TheiaResolverUiTimeOut.Builder setResolverLinkBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.resolverLink_ = value;
            this.bitField0_ |= 32;
            this.onChanged();
            return this;
         }
      }

      public boolean hasLogId() {
         return (this.bitField0_ & 64) != 0;
      }

      public int getLogId() {
         return this.logId_;
      }

      /**
       * Any int, including 0, marks logId present.
       */
      public TheiaResolverUiTimeOut.Builder setLogId(int value) {
         this.logId_ = value;
         this.bitField0_ |= 64;
         this.onChanged();
         return this;
      }

      public TheiaResolverUiTimeOut.Builder clearLogId() {
         // -65 is ~64, so only the logId bit is cleared.
         this.bitField0_ &= -65;
         this.logId_ = 0;
         this.onChanged();
         return this;
      }

      /**
       * Narrows the return type to this Builder for chaining; the behavior is the base class's.
       */
      public final TheiaResolverUiTimeOut.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return super.setUnknownFields(unknownFields);
      }

      public final TheiaResolverUiTimeOut.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }

      /**
       * Delegates to the parent-taking constructor; the int argument does not affect the result.
       */
      public Builder(BuilderParent parent, int i) {
         this(parent);
      }

      /**
       * Delegates to the no-argument constructor; the int argument does not affect the result.
       */
      public Builder(int i) {
         this();
      }
   }
}
