/*
 * Holds one soft-lockup record of seven optional fields: two ints, a long and four strings.
 * Presence of each field is a bit in bitField0_, where field number n maps to bit 1 << (n - 1).
 * The nested Builder collects values and bits, and buildPartial copies only the flagged fields
 * into a new message through the static assign helpers. PARSER reads wire data by merging it into
 * a fresh Builder and building without the initialization check. String fields hold either a
 * String or a ByteString, and each getter converts the value on demand and caches the result in
 * the field.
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

public final class TheiaResolverSoftLockup extends GeneratedMessageV3 implements TheiaResolverSoftLockupOrBuilder {
   /**
    * Field numbers are not in declaration order: the log tag is 2 and the event id is 3. Presence
    * bits follow the numbers, so the event id uses bit 4 and the log tag uses bit 2.
    */
   public static final int DCS_APP_ID_FIELD_NUMBER = 1;
   public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
   public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
   public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
   public static final int LOG_ID_FIELD_NUMBER = 7;
   public static final int LOG_TYPE_FIELD_NUMBER = 5;
   public static final int RESOLVER_LINK_FIELD_NUMBER = 6;
   private static final long serialVersionUID = 0L;
   /**
    * Presence mask for the fields: 1 app id, 2 log tag, 4 event id, 8 timestamp, 16 log type, 32
    * resolver link, 64 log id. The getters return defaults whether or not a bit is set, so only
    * this mask tells an explicit 0 or "" apart from an absent field.
    */
   private int bitField0_;
   private int dcsAppId_;
   /**
    * Holds a String or a ByteString. It is volatile because the getters swap one form for the
    * other after construction.
    */
   private volatile Object dcsEventId_ = "";
   private volatile Object dcsLogTag_ = "";
   private long faultTimestampMs_;
   private int logId_;
   private volatile Object logType_ = "";
   private volatile Object resolverLink_ = "";
   /**
    * Has every field at its default and a zero mask. toBuilder and newBuilder treat it as the
    * empty starting point.
    */
   private static final TheiaResolverSoftLockup DEFAULT_INSTANCE = new TheiaResolverSoftLockup();
   @Deprecated
   public static final Parser<TheiaResolverSoftLockup> PARSER = new AbstractParser<TheiaResolverSoftLockup>() {
      // Builds through a Builder so the parse rules live in one place. Every failure path still
      // attaches whatever was read so far to the exception.
      public TheiaResolverSoftLockup parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         TheiaResolverSoftLockup.Builder builder = TheiaResolverSoftLockup.newBuilder();

         try {
            builder.mergeFrom(input, extensionRegistry);
            return builder.buildPartial();
         } catch (InvalidProtocolBufferException e) {
            // Keeps the original parse error and adds the partial message, so callers can inspect
            // what was decoded before the failure.
            throw e.setUnfinishedMessage(builder.buildPartial());
         } catch (UninitializedMessageException e) {
            // Turns a missing-required-field failure into the same InvalidProtocolBufferException
            // type that the other parse errors use.
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
         } catch (IOException e) {
            // Wraps any other stream failure, so this method only ever throws
            // InvalidProtocolBufferException.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
         }
      }
   };

   /**
    * Leaves all fields at their defaults. Builder.buildPartial0 writes the set fields in
    * afterwards through the static assign helpers.
    */
   private TheiaResolverSoftLockup(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Used for DEFAULT_INSTANCE and newInstance. The four string fields start as empty Strings, so
    * the getters never see null.
    */
   private TheiaResolverSoftLockup() {
      this.dcsLogTag_ = "";
      this.dcsEventId_ = "";
      this.logType_ = "";
      this.resolverLink_ = "";
   }

   /**
    * The parameter only selects this overload and is not read.
    */
   public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new TheiaResolverSoftLockup();
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverSoftLockup_descriptor;
   }

   /**
    * Binds reflective field access to this class and its Builder. The table is initialized on
    * first use and reused after that.
    */
   public FieldAccessorTable internalGetFieldAccessorTable() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverSoftLockup_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverSoftLockup.class, Builder.class);
   }

   public boolean hasDcsAppId() {
      // Bit 1 marks the app id. getDcsAppId still returns 0 when the bit is clear.
      return (this.bitField0_ & 1) != 0;
   }

   public int getDcsAppId() {
      return this.dcsAppId_;
   }

   public boolean hasDcsLogTag() {
      return (this.bitField0_ & 2) != 0;
   }

   /**
    * A String is returned as it is. A ByteString is decoded as UTF-8, and the decoded String
    * replaces the bytes only if they are valid UTF-8. Invalid bytes are decoded again on every
    * call, and getDcsLogTagBytes keeps returning the original bytes.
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
    * The reverse conversion: a stored String is encoded once and replaced by its ByteString, so
    * repeated serialization does not re-encode it. A later getDcsLogTag decodes it back.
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
      // Bit 4 marks the event id, because it is field number 3.
      return (this.bitField0_ & 4) != 0;
   }

   /**
    * Same lazy decoding as getDcsLogTag. The String is cached only when the bytes are valid UTF-8.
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
    * Caches the UTF-8 encoding in place of the String, just as getDcsLogTagBytes does.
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
      // Bit 8 marks the timestamp. The getter below returns 0L when it is absent.
      return (this.bitField0_ & 8) != 0;
   }

   public long getFaultTimestampMs() {
      return this.faultTimestampMs_;
   }

   public boolean hasLogType() {
      // Bit 16 marks the log type, which is field number 5.
      return (this.bitField0_ & 16) != 0;
   }

   /**
    * Decodes and caches in the same way as the other string getters.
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
      // Bit 32 marks the resolver link, which is field number 6.
      return (this.bitField0_ & 32) != 0;
   }

   /**
    * Same String or ByteString handling as the other string fields.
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
      // Bit 64 is the highest bit in use, so every valid mask lies between 0 and 127.
      return (this.bitField0_ & 64) != 0;
   }

   public int getLogId() {
      return this.logId_;
   }

   /**
    * Each byte-source overload hands straight to PARSER. The optional registry is passed through
    * for extension lookup.
    */
   public static TheiaResolverSoftLockup parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static TheiaResolverSoftLockup parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static TheiaResolverSoftLockup parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static TheiaResolverSoftLockup parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static TheiaResolverSoftLockup parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static TheiaResolverSoftLockup parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * Stream overloads go through parseWithIOException, so a read failure on the stream reaches the
    * caller as an IOException.
    */
   public static TheiaResolverSoftLockup parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static TheiaResolverSoftLockup parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first and then exactly that many bytes. This allows several
    * messages to be read one after another from one stream.
    */
   public static TheiaResolverSoftLockup parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static TheiaResolverSoftLockup parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static TheiaResolverSoftLockup parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static TheiaResolverSoftLockup parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   public static Builder newBuilder() {
      // Any builder starts from the default instance, and toBuilder returns an empty Builder
      // without merging.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Builder newBuilder(TheiaResolverSoftLockup prototype) {
      // Copies the prototype's values into an empty builder. Later changes to the builder do not
      // affect the prototype.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public Builder toBuilder() {
      // The default instance has nothing to merge, so the merge step is skipped for it.
      return this == DEFAULT_INSTANCE ? new Builder(0) : (new Builder(0)).mergeFrom(this);
   }

   public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      // The parent is told about changes through onChanged, which lets a builder nested in an
      // enclosing builder mark that builder as modified.
      return new Builder(parent, 0);
   }

   public static TheiaResolverSoftLockup getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<TheiaResolverSoftLockup> parser() {
      return PARSER;
   }

   public Parser<TheiaResolverSoftLockup> getParserForType() {
      return PARSER;
   }

   public TheiaResolverSoftLockup getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   /**
    * The cast is required: without it this(builder) would pick this same constructor again and
    * recurse. With it, the call goes to the private constructor.
    */
   public TheiaResolverSoftLockup(TheiaResolverSoftLockup.Builder builder) {
      this((GeneratedMessageV3.Builder<?>) builder);
   }

   // Field writers used by Builder.buildPartial0
   public static void assignDcsAppId(TheiaResolverSoftLockup lockup, int value) {
      // Each assign helper writes only the value and leaves the mask alone. A caller must also
      // update the bit through assignBitField0, or the matching has method keeps returning false.
      lockup.dcsAppId_ = value;
   }

   public static void assignDcsLogTag(TheiaResolverSoftLockup lockup, Object value) {
      // Stores the object as given, String or ByteString. The getters convert it later.
      lockup.dcsLogTag_ = value;
   }

   public static void assignDcsEventId(TheiaResolverSoftLockup lockup, Object value) {
      lockup.dcsEventId_ = value;
   }

   public static void assignFaultTimestampMs(TheiaResolverSoftLockup lockup, long value) {
      lockup.faultTimestampMs_ = value;
   }

   public static void assignLogType(TheiaResolverSoftLockup lockup, Object value) {
      lockup.logType_ = value;
   }

   public static void assignResolverLink(TheiaResolverSoftLockup lockup, Object value) {
      lockup.resolverLink_ = value;
   }

   public static void assignLogId(TheiaResolverSoftLockup lockup, int value) {
      lockup.logId_ = value;
   }

   public static void assignBitField0(TheiaResolverSoftLockup lockup, int value) {
      // Overwrites the whole mask. buildPartial0 first ORs in the existing bits from readBitField0
      // so that none are lost.
      lockup.bitField0_ = value;
   }

   public static int readBitField0(TheiaResolverSoftLockup lockup) {
      return lockup.bitField0_;
   }

   /**
    * Mutable counterpart of the message, with the same fields and presence bits. Its string fields
    * are not volatile, so a single builder is meant for use from one thread at a time.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaResolverSoftLockupOrBuilder {
      private int bitField0_;
      private int dcsAppId_;
      private Object dcsLogTag_;
      private Object dcsEventId_;
      private long faultTimestampMs_;
      private Object logType_;
      private Object resolverLink_;
      private int logId_;

      public static final Descriptors.Descriptor getDescriptor() {
         return AtomsProto.internal_static_android_os_statsd_TheiaResolverSoftLockup_descriptor;
      }

      public FieldAccessorTable internalGetFieldAccessorTable() {
         return AtomsProto.internal_static_android_os_statsd_TheiaResolverSoftLockup_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverSoftLockup.class, Builder.class);
      }

      /**
       * Strings start as "" so that the getters and buildPartial0 never copy a null.
       */
      private Builder() {
         this.dcsLogTag_ = "";
         this.dcsEventId_ = "";
         this.logType_ = "";
         this.resolverLink_ = "";
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.dcsLogTag_ = "";
         this.dcsEventId_ = "";
         this.logType_ = "";
         this.resolverLink_ = "";
      }

      /**
       * Resets every value and clears the whole mask. A message built right after this equals the
       * default instance in content.
       */
      public Builder clear() {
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
         return AtomsProto.internal_static_android_os_statsd_TheiaResolverSoftLockup_descriptor;
      }

      public TheiaResolverSoftLockup getDefaultInstanceForType() {
         return TheiaResolverSoftLockup.getDefaultInstance();
      }

      /**
       * buildPartial runs first. The result is rejected with an UninitializedMessageException if
       * isInitialized reports false.
       */
      public TheiaResolverSoftLockup build() {
         TheiaResolverSoftLockup result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      public TheiaResolverSoftLockup buildPartial() {
         TheiaResolverSoftLockup result = new TheiaResolverSoftLockup(this);
         // When no bit is set, the copy is skipped and the result keeps every default, the same as
         // the default instance.
         if (this.bitField0_ != 0) {
            this.buildPartial0(result);
         }

         // Tells the base builder that a message was produced from the current state.
         this.onBuilt();
         return result;
      }

      /**
       * Copies only the flagged fields. For example, a mask of 9 (1 | 8) copies the app id and
       * timestamp, leaves the five others at their defaults, and gives the result the mask 9.
       * String fields pass the stored String or ByteString reference unchanged.
       */
      private void buildPartial0(TheiaResolverSoftLockup result) {
         int from_bitField0_ = this.bitField0_;
         int to_bitField0_ = 0;
         if ((from_bitField0_ & 1) != 0) {
            TheiaResolverSoftLockup.assignDcsAppId(result, this.dcsAppId_);
            to_bitField0_ |= 1;
         }

         if ((from_bitField0_ & 2) != 0) {
            TheiaResolverSoftLockup.assignDcsLogTag(result, this.dcsLogTag_);
            to_bitField0_ |= 2;
         }

         if ((from_bitField0_ & 4) != 0) {
            TheiaResolverSoftLockup.assignDcsEventId(result, this.dcsEventId_);
            to_bitField0_ |= 4;
         }

         if ((from_bitField0_ & 8) != 0) {
            TheiaResolverSoftLockup.assignFaultTimestampMs(result, this.faultTimestampMs_);
            to_bitField0_ |= 8;
         }

         if ((from_bitField0_ & 16) != 0) {
            TheiaResolverSoftLockup.assignLogType(result, this.logType_);
            to_bitField0_ |= 16;
         }

         if ((from_bitField0_ & 32) != 0) {
            TheiaResolverSoftLockup.assignResolverLink(result, this.resolverLink_);
            to_bitField0_ |= 32;
         }

         if ((from_bitField0_ & 64) != 0) {
            TheiaResolverSoftLockup.assignLogId(result, this.logId_);
            to_bitField0_ |= 64;
         }

         // Merges the new bits into any bits the result already holds instead of replacing them.
         TheiaResolverSoftLockup.assignBitField0(result, TheiaResolverSoftLockup.readBitField0(result) | to_bitField0_);
      }

      public boolean hasDcsAppId() {
         return (this.bitField0_ & 1) != 0;
      }

      public int getDcsAppId() {
         return this.dcsAppId_;
      }

      /**
       * Marks the field present even for 0, so hasDcsAppId becomes true. onChanged notifies any
       * parent builder.
       */
      public Builder setDcsAppId(int value) {
         this.dcsAppId_ = value;
         this.bitField0_ |= 1;
         this.onChanged();
         return this;
      }

      public Builder clearDcsAppId() {
         // -2 is ~1 in two's complement, so only bit 1 is cleared. For example, a mask of 3
         // becomes 2 and the log tag stays marked.
         this.bitField0_ &= -2;
         this.dcsAppId_ = 0;
         this.onChanged();
         return this;
      }

      public boolean hasDcsLogTag() {
         return (this.bitField0_ & 2) != 0;
      }

      /**
       * Same lazy decoding as the message getter. It also caches the valid String in the builder,
       * and that cached form is what buildPartial0 copies.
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
       * Null is rejected at once. An empty string is accepted and still sets bit 2, so it counts
       * as present.
       */
      public Builder setDcsLogTag(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            this.onChanged();
            return this;
         }
      }

      /**
       * The bytes are stored without a UTF-8 check. Invalid bytes are noticed only when
       * getDcsLogTag decodes them, and are never cached as a String.
       */
      public Builder setDcsLogTagBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsLogTag_ = value;
            this.bitField0_ |= 2;
            this.onChanged();
            return this;
         }
      }

      public Builder clearDcsLogTag() {
         // Takes the empty default from the default instance and then clears bit 2 with ~2, which
         // is -3.
         this.dcsLogTag_ = TheiaResolverSoftLockup.getDefaultInstance().getDcsLogTag();
         this.bitField0_ &= -3;
         this.onChanged();
         return this;
      }

      public boolean hasDcsEventId() {
         return (this.bitField0_ & 4) != 0;
      }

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
       * Same null rule as setDcsLogTag, but sets bit 4 for the event id.
       */
      public Builder setDcsEventId(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            this.onChanged();
            return this;
         }
      }

      /**
       * Accepts raw bytes without validating them, just as setDcsLogTagBytes does.
       */
      public Builder setDcsEventIdBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dcsEventId_ = value;
            this.bitField0_ |= 4;
            this.onChanged();
            return this;
         }
      }

      public Builder clearDcsEventId() {
         this.dcsEventId_ = TheiaResolverSoftLockup.getDefaultInstance().getDcsEventId();
         // -5 is ~4, so only the event id bit is dropped.
         this.bitField0_ &= -5;
         this.onChanged();
         return this;
      }

      public boolean hasFaultTimestampMs() {
         return (this.bitField0_ & 8) != 0;
      }

      public long getFaultTimestampMs() {
         return this.faultTimestampMs_;
      }

      /**
       * Any long value, negative ones included, is stored as it is and sets bit 8.
       */
      public Builder setFaultTimestampMs(long value) {
         this.faultTimestampMs_ = value;
         this.bitField0_ |= 8;
         this.onChanged();
         return this;
      }

      public Builder clearFaultTimestampMs() {
         // -9 is ~8. The timestamp drops back to 0L.
         this.bitField0_ &= -9;
         this.faultTimestampMs_ = 0L;
         this.onChanged();
         return this;
      }

      public boolean hasLogType() {
         return (this.bitField0_ & 16) != 0;
      }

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
       * Null is rejected, and any other String sets bit 16.
       */
      public Builder setLogType(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.logType_ = value;
            this.bitField0_ |= 16;
            this.onChanged();
            return this;
         }
      }

      public Builder setLogTypeBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.logType_ = value;
            this.bitField0_ |= 16;
            this.onChanged();
            return this;
         }
      }

      public Builder clearLogType() {
         this.logType_ = TheiaResolverSoftLockup.getDefaultInstance().getLogType();
         // -17 is ~16, so only the log type bit is cleared.
         this.bitField0_ &= -17;
         this.onChanged();
         return this;
      }

      public boolean hasResolverLink() {
         return (this.bitField0_ & 32) != 0;
      }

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
       * Null is rejected, and any other String sets bit 32 for the resolver link.
       */
      public Builder setResolverLink(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.resolverLink_ = value;
            this.bitField0_ |= 32;
            this.onChanged();
            return this;
         }
      }

      public Builder setResolverLinkBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.resolverLink_ = value;
            this.bitField0_ |= 32;
            this.onChanged();
            return this;
         }
      }

      public Builder clearResolverLink() {
         this.resolverLink_ = TheiaResolverSoftLockup.getDefaultInstance().getResolverLink();
         // -33 is ~32. The link value goes back to the default empty string.
         this.bitField0_ &= -33;
         this.onChanged();
         return this;
      }

      public boolean hasLogId() {
         return (this.bitField0_ & 64) != 0;
      }

      public int getLogId() {
         return this.logId_;
      }

      /**
       * Sets bit 64 for every value, including 0.
       */
      public Builder setLogId(int value) {
         this.logId_ = value;
         this.bitField0_ |= 64;
         this.onChanged();
         return this;
      }

      public Builder clearLogId() {
         // -65 is ~64, which clears the highest presence bit and leaves the other six alone.
         this.bitField0_ &= -65;
         this.logId_ = 0;
         this.onChanged();
         return this;
      }

      /**
       * Returns this Builder type rather than the base type, so these calls can still be chained
       * with the typed setters.
       */
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return super.mergeUnknownFields(unknownFields);
      }

      // The int argument is ignored; it only selects this constructor.
      public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
         // Delegates to the parent constructor, which also sets the four string fields to "".
         this(parent);
      }

      // The int argument is ignored; it only selects this constructor.
      public Builder(int i) {
         // Runs the no-argument constructor, so the strings start as "" and the mask starts at
         // zero.
         this();
      }
   }
}
