/*
 * Defines a protobuf message with seven optional fields (an int app id, four text fields, a
 * millisecond timestamp and an int log id) and its Builder. Callers fill a Builder, whose setters
 * also record a presence bit in bitField0_. build() or buildPartial() then copies only the flagged
 * fields into a new message through the static field setters and merges the bits into its mask.
 * Parsing runs the other way: PARSER merges wire data into a fresh Builder and returns
 * buildPartial(). Text fields hold either a String or a ByteString and convert lazily on read,
 * caching the decoded String only when the bytes are valid UTF-8.
 */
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

public final class TheiaResolverFrameworkBlock extends GeneratedMessageV3 implements TheiaResolverFrameworkBlockOrBuilder {
  private static final long serialVersionUID = 0L;
  /**
   * Message with every field at its default and bitField0_ zero; getDefaultInstance returns it,
   * toBuilder compares against it by identity, and the Builder's clear methods for text fields
   * read their "" defaults from it.
   */
  private static final TheiaResolverFrameworkBlock DEFAULT_INSTANCE;
  /**
   * Created once in the static initializer; parser() and getParserForType() return this same
   * object.
   */
  @Deprecated
  public static final Parser<TheiaResolverFrameworkBlock> PARSER;
  /**
   * Presence mask, one bit per field: 0x1 dcsAppId, 0x2 dcsLogTag, 0x4 dcsEventId, 0x8
   * faultTimestampMs, 0x10 logType, 0x20 resolverLink, 0x40 logId. Presence comes from these bits,
   * not from the values, so a field explicitly set to 0 or "" still reports has*() true.
   */
  private int bitField0_;
  public static final int DCS_APP_ID_FIELD_NUMBER = 1;
  private int dcsAppId_ = 0;
  public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
  /**
   * Holds a String or a ByteString; the getters swap one for the other in place, and volatile
   * makes the swapped reference visible to other threads, where either form carries the same text.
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
   * The cast picks the private GeneratedMessageV3.Builder constructor; every field keeps its
   * initializer default here, and Builder.buildPartial0 writes the set fields afterwards.
   */
  public TheiaResolverFrameworkBlock(Builder builder) {
    this((GeneratedMessageV3.Builder<?>) builder);
  }
  
  private TheiaResolverFrameworkBlock(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  
  /**
   * Used for DEFAULT_INSTANCE and newInstance, so both start with empty strings, zero numbers and
   * no presence bits.
   */
  private TheiaResolverFrameworkBlock() {
    this.dcsLogTag_ = "";
    this.dcsEventId_ = "";
    this.logType_ = "";
    this.resolverLink_ = "";
  }
  
  // Field accessors used by Builder.buildPartial0.
  public static int getBitField0(TheiaResolverFrameworkBlock block) {
    // Reads the raw presence mask so buildPartial0 can OR its own bits into it.
    return block.bitField0_;
  }
  
  public static void setBitField0(TheiaResolverFrameworkBlock block, int bitField0) {
    // Replaces the whole mask; callers that want to add bits must read it first and OR, as
    // buildPartial0 does.
    block.bitField0_ = bitField0;
  }
  
  /**
   * These static setters write a field directly and leave bitField0_ untouched, so the caller must
   * also set the matching bit or has*() will report the field absent.
   */
  public static void setDcsAppId(TheiaResolverFrameworkBlock block, int dcsAppId) {
    block.dcsAppId_ = dcsAppId;
  }
  
  /**
   * Stores whatever object it gets; the getters expect a String or a ByteString, and any other
   * type would fail their cast.
   */
  public static void setDcsEventId(TheiaResolverFrameworkBlock block, Object dcsEventId) {
    block.dcsEventId_ = dcsEventId;
  }
  
  public static void setDcsLogTag(TheiaResolverFrameworkBlock block, Object dcsLogTag) {
    block.dcsLogTag_ = dcsLogTag;
  }
  
  public static void setFaultTimestampMs(TheiaResolverFrameworkBlock block, long faultTimestampMs) {
    block.faultTimestampMs_ = faultTimestampMs;
  }
  
  public static void setLogId(TheiaResolverFrameworkBlock block, int logId) {
    block.logId_ = logId;
  }
  
  public static void setLogType(TheiaResolverFrameworkBlock block, Object logType) {
    block.logType_ = logType;
  }
  
  public static void setResolverLink(TheiaResolverFrameworkBlock block, Object resolverLink) {
    block.resolverLink_ = resolverLink;
  }
  
  /**
   * Called by the protobuf base class to create a new empty message, separate from
   * DEFAULT_INSTANCE.
   */
  public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
    return new TheiaResolverFrameworkBlock();
  }
  
  /**
   * The descriptor lives in AtomsProto; reflection-based operations such as the generic merge and
   * text printing work from it.
   */
  public static final Descriptors.Descriptor getDescriptor() {
    return AtomsProto.internal_static_android_os_statsd_TheiaResolverFrameworkBlock_descriptor;
  }
  
  /**
   * Binds the accessor table to this class and Builder on first use; it finds accessors by names
   * derived from the field names, so renaming a getter or setter breaks reflective access.
   */
  public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return AtomsProto.internal_static_android_os_statsd_TheiaResolverFrameworkBlock_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverFrameworkBlock.class, Builder.class);
  }
  
  public boolean hasDcsAppId() {
    return ((this.bitField0_ & 0x1) != 0);
  }
  
  /**
   * Returns 0 both when unset and when set to 0; only hasDcsAppId tells the two apart.
   */
  public int getDcsAppId() {
    return this.dcsAppId_;
  }
  
  public boolean hasDcsLogTag() {
    return ((this.bitField0_ & 0x2) != 0);
  }
  
  /**
   * A parsed field arrives as a ByteString and is decoded here on first read. For valid UTF-8 the
   * String replaces the bytes, so later reads skip decoding. For invalid bytes such as a lone
   * 0xFF, toStringUtf8 yields a replacement character, and the field keeps the original bytes so
   * they survive re-serialization.
   */
  public String getDcsLogTag() {
    Object object = this.dcsLogTag_;
    if (object instanceof String)
      return (String)object; 
    ByteString byteString = (ByteString)object;
    String stringUtf8 = byteString.toStringUtf8();
    if (byteString.isValidUtf8())
      this.dcsLogTag_ = stringUtf8; 
    return stringUtf8;
  }
  
  /**
   * Encodes a String to UTF-8 and caches the ByteString; alternating calls to this and
   * getDcsLogTag convert the value back and forth each time.
   */
  public ByteString getDcsLogTagBytes() {
    Object object = this.dcsLogTag_;
    if (object instanceof String) {
      ByteString byteString = ByteString.copyFromUtf8((String)object);
      this.dcsLogTag_ = byteString;
      return byteString;
    } 
    return (ByteString)object;
  }
  
  public boolean hasDcsEventId() {
    return ((this.bitField0_ & 0x4) != 0);
  }
  
  /**
   * Same lazy decode and caching rule as getDcsLogTag.
   */
  public String getDcsEventId() {
    Object object = this.dcsEventId_;
    if (object instanceof String)
      return (String)object; 
    ByteString byteString = (ByteString)object;
    String stringUtf8 = byteString.toStringUtf8();
    if (byteString.isValidUtf8())
      this.dcsEventId_ = stringUtf8; 
    return stringUtf8;
  }
  
  public ByteString getDcsEventIdBytes() {
    Object object = this.dcsEventId_;
    if (object instanceof String) {
      ByteString byteString = ByteString.copyFromUtf8((String)object);
      this.dcsEventId_ = byteString;
      return byteString;
    } 
    return (ByteString)object;
  }
  
  public boolean hasFaultTimestampMs() {
    return ((this.bitField0_ & 0x8) != 0);
  }
  
  public long getFaultTimestampMs() {
    return this.faultTimestampMs_;
  }
  
  public boolean hasLogType() {
    return ((this.bitField0_ & 0x10) != 0);
  }
  
  /**
   * Same lazy decode as the other text getters; invalid UTF-8 stays stored as bytes.
   */
  public String getLogType() {
    Object object = this.logType_;
    if (object instanceof String)
      return (String)object; 
    ByteString byteString = (ByteString)object;
    String stringUtf8 = byteString.toStringUtf8();
    if (byteString.isValidUtf8())
      this.logType_ = stringUtf8; 
    return stringUtf8;
  }
  
  public ByteString getLogTypeBytes() {
    Object object = this.logType_;
    if (object instanceof String) {
      ByteString byteString = ByteString.copyFromUtf8((String)object);
      this.logType_ = byteString;
      return byteString;
    } 
    return (ByteString)object;
  }
  
  public boolean hasResolverLink() {
    return ((this.bitField0_ & 0x20) != 0);
  }
  
  /**
   * Same lazy decode; a value set through setResolverLinkBytes is checked for UTF-8 validity only
   * here.
   */
  public String getResolverLink() {
    Object object = this.resolverLink_;
    if (object instanceof String)
      return (String)object; 
    ByteString byteString = (ByteString)object;
    String stringUtf8 = byteString.toStringUtf8();
    if (byteString.isValidUtf8())
      this.resolverLink_ = stringUtf8; 
    return stringUtf8;
  }
  
  public ByteString getResolverLinkBytes() {
    Object object = this.resolverLink_;
    if (object instanceof String) {
      ByteString byteString = ByteString.copyFromUtf8((String)object);
      this.resolverLink_ = byteString;
      return byteString;
    } 
    return (ByteString)object;
  }
  
  public boolean hasLogId() {
    return ((this.bitField0_ & 0x40) != 0);
  }
  
  public int getLogId() {
    return this.logId_;
  }
  
  /**
   * The ByteBuffer, ByteString and byte[] overloads hand off straight to PARSER and report
   * malformed input as InvalidProtocolBufferException.
   */
  public static TheiaResolverFrameworkBlock parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(buffer);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(buffer, extensionRegistry);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  
  /**
   * The stream overloads go through the base class helpers, which pass read failures on as
   * IOException.
   */
  public static TheiaResolverFrameworkBlock parseFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  
  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can share
   * one stream; at a clean end of stream the protobuf helper returns null instead of a message.
   */
  public static TheiaResolverFrameworkBlock parseDelimitedFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  
  public static TheiaResolverFrameworkBlock parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(CodedInputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  
  public static TheiaResolverFrameworkBlock parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  
  /**
   * Ignores this instance's values and returns an empty Builder.
   */
  public Builder newBuilderForType() {
    return newBuilder();
  }
  
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() takes the identity shortcut, so this is an empty Builder with
    // no bits set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static Builder newBuilder(TheiaResolverFrameworkBlock block) {
    // Copies the fields present in block into an empty Builder through the inherited reflective
    // merge; fields absent in block stay unset.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) block);
  }
  
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped; any other message is
    // merged into a new Builder.
    return (this == DEFAULT_INSTANCE) ? new Builder(0) : new Builder(0).mergeFrom((Message) this);
  }
  
  public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    // The parent is told of later changes through onChanged, which lets a nested builder propagate
    // edits upward.
    return new Builder(parent, 0);
  }
  
  public static TheiaResolverFrameworkBlock getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public static Parser<TheiaResolverFrameworkBlock> parser() {
    return PARSER;
  }
  
  public Parser<TheiaResolverFrameworkBlock> getParserForType() {
    return PARSER;
  }
  
  public TheiaResolverFrameworkBlock getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }
  
  static {
    // Must run before PARSER is used, because parsePartialFrom calls newBuilder, which reads
    // DEFAULT_INSTANCE.
    DEFAULT_INSTANCE = new TheiaResolverFrameworkBlock();
    PARSER = new AbstractParser<TheiaResolverFrameworkBlock>() {
        public TheiaResolverFrameworkBlock parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          // Each parse gets its own Builder, so concurrent parses share no state.
          Builder builder = TheiaResolverFrameworkBlock.newBuilder();
          try {
            builder.mergeFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
            // The partially filled Builder is attached to the exception, so a caller can inspect
            // what was read before the bad bytes.
            throw invalidProtocolBufferException.setUnfinishedMessage(builder.buildPartial());
          } catch (UninitializedMessageException uninitializedMessageException) {
            // Turned into the same exception type as a malformed-input error, so callers handle
            // one kind of parse failure.
            throw uninitializedMessageException.asInvalidProtocolBufferException().setUnfinishedMessage(
                builder.buildPartial());
          } catch (IOException iOException) {
            // Plain I/O failures are wrapped as InvalidProtocolBufferException as well, again
            // carrying the partial message.
            throw (new InvalidProtocolBufferException(iOException))
              .setUnfinishedMessage(builder.buildPartial());
          } 
          // Uses buildPartial, so the initialization check that build() makes is not done here.
          return builder.buildPartial();
        }
      };
  }
  
  /**
   * Mutable counterpart of the message, with its own copies of the seven fields and its own
   * presence mask in the same bit layout.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TheiaResolverFrameworkBlockOrBuilder {
    private int bitField0_;
    
    private int dcsAppId_;
    
    /**
     * Same String-or-ByteString convention as the message fields, but not volatile.
     */
    private Object dcsLogTag_ = "";
    
    private Object dcsEventId_ = "";
    
    private long faultTimestampMs_;
    
    private Object logType_ = "";
    
    private Object resolverLink_ = "";
    
    private int logId_;
    
    public static final Descriptors.Descriptor getDescriptor() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverFrameworkBlock_descriptor;
    }
    
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverFrameworkBlock_fieldAccessorTable.ensureFieldAccessorsInitialized(TheiaResolverFrameworkBlock.class, Builder.class);
    }
    
    /**
     * The int argument is ignored; both public constructors only forward to the private ones.
     */
    public Builder(int i) {
      this();
    }
    
    public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
      this(parent);
    }
    
    private Builder() {}
    
    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
    }
    
    /**
     * super.clear() also resets state held by the base builder, including unknown fields; then
     * every field and every presence bit is reset.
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
      return AtomsProto.internal_static_android_os_statsd_TheiaResolverFrameworkBlock_descriptor;
    }
    
    public TheiaResolverFrameworkBlock getDefaultInstanceForType() {
      return TheiaResolverFrameworkBlock.getDefaultInstance();
    }
    
    /**
     * Unlike buildPartial, throws if the result reports itself not initialized.
     */
    public TheiaResolverFrameworkBlock build() {
      TheiaResolverFrameworkBlock theiaResolverFrameworkBlock = buildPartial();
      if (!theiaResolverFrameworkBlock.isInitialized())
        throw newUninitializedMessageException(theiaResolverFrameworkBlock); 
      return theiaResolverFrameworkBlock;
    }
    
    /**
     * When no bit is set the new message keeps all defaults, so the copy step is skipped. onBuilt
     * lets the base class know a message was produced from this Builder.
     */
    public TheiaResolverFrameworkBlock buildPartial() {
      TheiaResolverFrameworkBlock theiaResolverFrameworkBlock = new TheiaResolverFrameworkBlock(this);
      if (this.bitField0_ != 0)
        buildPartial0(theiaResolverFrameworkBlock); 
      onBuilt();
      return theiaResolverFrameworkBlock;
    }
    
    /**
     * Copies each flagged field and collects the copied bits, alternating between j and k. For
     * example, with bitField0_ 0x9 only dcsAppId (0x1) and faultTimestampMs (0x8) are copied, the
     * mask ends as 0x9, and the message's has*() is true for just those two.
     */
    private void buildPartial0(TheiaResolverFrameworkBlock block) {
      int fromBitField0 = this.bitField0_;
      int j = 0;
      if ((fromBitField0 & 0x1) != 0) {
        TheiaResolverFrameworkBlock.setDcsAppId(block, this.dcsAppId_);
        j = 0x0 | 0x1;
      } 
      int k = j;
      if ((fromBitField0 & 0x2) != 0) {
        TheiaResolverFrameworkBlock.setDcsLogTag(block, this.dcsLogTag_);
        k = j | 0x2;
      } 
      j = k;
      if ((fromBitField0 & 0x4) != 0) {
        TheiaResolverFrameworkBlock.setDcsEventId(block, this.dcsEventId_);
        j = k | 0x4;
      } 
      k = j;
      if ((fromBitField0 & 0x8) != 0) {
        TheiaResolverFrameworkBlock.setFaultTimestampMs(block, this.faultTimestampMs_);
        k = j | 0x8;
      } 
      j = k;
      if ((fromBitField0 & 0x10) != 0) {
        TheiaResolverFrameworkBlock.setLogType(block, this.logType_);
        j = k | 0x10;
      } 
      k = j;
      if ((fromBitField0 & 0x20) != 0) {
        TheiaResolverFrameworkBlock.setResolverLink(block, this.resolverLink_);
        k = j | 0x20;
      } 
      j = k;
      if ((fromBitField0 & 0x40) != 0) {
        TheiaResolverFrameworkBlock.setLogId(block, this.logId_);
        j = k | 0x40;
      } 
      // ORs into the message's current mask instead of replacing it, keeping any bits already
      // present.
      TheiaResolverFrameworkBlock.setBitField0(block, TheiaResolverFrameworkBlock.getBitField0(block) | j);
    }
    
    public boolean hasDcsAppId() {
      return ((this.bitField0_ & 0x1) != 0);
    }
    
    public int getDcsAppId() {
      return this.dcsAppId_;
    }
    
    /**
     * Records presence even for 0, so hasDcsAppId turns true and the value is serialized.
     */
    public Builder setDcsAppId(int value) {
      this.dcsAppId_ = value;
      this.bitField0_ |= 0x1;
      onChanged();
      return this;
    }
    
    public Builder clearDcsAppId() {
      // 0xFFFFFFFE is ~0x1: only the dcsAppId bit is cleared, and the value returns to 0.
      this.bitField0_ &= 0xFFFFFFFE;
      this.dcsAppId_ = 0;
      onChanged();
      return this;
    }
    
    public boolean hasDcsLogTag() {
      return ((this.bitField0_ & 0x2) != 0);
    }
    
    /**
     * Same lazy decode as the message getter; the decoded String replaces the bytes only when they
     * are valid UTF-8.
     */
    public String getDcsLogTag() {
      Object object = this.dcsLogTag_;
      if (!(object instanceof String)) {
        ByteString byteString = (ByteString)object;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8())
          this.dcsLogTag_ = stringUtf8; 
        return stringUtf8;
      } 
      return (String)object;
    }
    
    public ByteString getDcsLogTagBytes() {
      Object object = this.dcsLogTag_;
      if (object instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String)object);
        this.dcsLogTag_ = byteString;
        return byteString;
      } 
      return (ByteString)object;
    }
    
    /**
     * A null argument throws NullPointerException and leaves the Builder unchanged.
     */
    public Builder setDcsLogTag(String value) {
      if (value != null) {
        this.dcsLogTag_ = value;
        this.bitField0_ |= 0x2;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public Builder clearDcsLogTag() {
      // Resets to the default instance's value, which is "", then drops bit 0x2.
      this.dcsLogTag_ = TheiaResolverFrameworkBlock.getDefaultInstance().getDcsLogTag();
      this.bitField0_ &= 0xFFFFFFFD;
      onChanged();
      return this;
    }
    
    /**
     * Stores the bytes as given without UTF-8 validation; getDcsLogTag later decodes them with
     * replacement characters and keeps the raw bytes if they are invalid.
     */
    public Builder setDcsLogTagBytes(ByteString value) {
      if (value != null) {
        this.dcsLogTag_ = value;
        this.bitField0_ |= 0x2;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public boolean hasDcsEventId() {
      return ((this.bitField0_ & 0x4) != 0);
    }
    
    public String getDcsEventId() {
      Object object = this.dcsEventId_;
      if (!(object instanceof String)) {
        ByteString byteString = (ByteString)object;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8())
          this.dcsEventId_ = stringUtf8; 
        return stringUtf8;
      } 
      return (String)object;
    }
    
    public ByteString getDcsEventIdBytes() {
      Object object = this.dcsEventId_;
      if (object instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String)object);
        this.dcsEventId_ = byteString;
        return byteString;
      } 
      return (ByteString)object;
    }
    
    /**
     * Rejects null like setDcsLogTag; otherwise sets bit 0x4.
     */
    public Builder setDcsEventId(String value) {
      if (value != null) {
        this.dcsEventId_ = value;
        this.bitField0_ |= 0x4;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public Builder clearDcsEventId() {
      this.dcsEventId_ = TheiaResolverFrameworkBlock.getDefaultInstance().getDcsEventId();
      // ~0x4 clears only the dcsEventId bit.
      this.bitField0_ &= 0xFFFFFFFB;
      onChanged();
      return this;
    }
    
    public Builder setDcsEventIdBytes(ByteString value) {
      if (value != null) {
        this.dcsEventId_ = value;
        this.bitField0_ |= 0x4;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public boolean hasFaultTimestampMs() {
      return ((this.bitField0_ & 0x8) != 0);
    }
    
    public long getFaultTimestampMs() {
      return this.faultTimestampMs_;
    }
    
    /**
     * Accepts any long, negative included, and sets bit 0x8.
     */
    public Builder setFaultTimestampMs(long value) {
      this.faultTimestampMs_ = value;
      this.bitField0_ |= 0x8;
      onChanged();
      return this;
    }
    
    public Builder clearFaultTimestampMs() {
      // ~0x8 clears only the timestamp bit, and the value returns to 0L.
      this.bitField0_ &= 0xFFFFFFF7;
      this.faultTimestampMs_ = 0L;
      onChanged();
      return this;
    }
    
    public boolean hasLogType() {
      return ((this.bitField0_ & 0x10) != 0);
    }
    
    public String getLogType() {
      Object object = this.logType_;
      if (!(object instanceof String)) {
        ByteString byteString = (ByteString)object;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8())
          this.logType_ = stringUtf8; 
        return stringUtf8;
      } 
      return (String)object;
    }
    
    public ByteString getLogTypeBytes() {
      Object object = this.logType_;
      if (object instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String)object);
        this.logType_ = byteString;
        return byteString;
      } 
      return (ByteString)object;
    }
    
    /**
     * Rejects null; otherwise stores the String and sets bit 0x10.
     */
    public Builder setLogType(String value) {
      if (value != null) {
        this.logType_ = value;
        this.bitField0_ |= 0x10;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public Builder clearLogType() {
      this.logType_ = TheiaResolverFrameworkBlock.getDefaultInstance().getLogType();
      // ~0x10 clears only the logType bit after the value is reset to "".
      this.bitField0_ &= 0xFFFFFFEF;
      onChanged();
      return this;
    }
    
    public Builder setLogTypeBytes(ByteString value) {
      if (value != null) {
        this.logType_ = value;
        this.bitField0_ |= 0x10;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public boolean hasResolverLink() {
      return ((this.bitField0_ & 0x20) != 0);
    }
    
    public String getResolverLink() {
      Object object = this.resolverLink_;
      if (!(object instanceof String)) {
        ByteString byteString = (ByteString)object;
        String stringUtf8 = byteString.toStringUtf8();
        if (byteString.isValidUtf8())
          this.resolverLink_ = stringUtf8; 
        return stringUtf8;
      } 
      return (String)object;
    }
    
    public ByteString getResolverLinkBytes() {
      Object object = this.resolverLink_;
      if (object instanceof String) {
        ByteString byteString = ByteString.copyFromUtf8((String)object);
        this.resolverLink_ = byteString;
        return byteString;
      } 
      return (ByteString)object;
    }
    
    /**
     * Rejects null; otherwise stores the String and sets bit 0x20.
     */
    public Builder setResolverLink(String value) {
      if (value != null) {
        this.resolverLink_ = value;
        this.bitField0_ |= 0x20;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public Builder clearResolverLink() {
      this.resolverLink_ = TheiaResolverFrameworkBlock.getDefaultInstance().getResolverLink();
      // ~0x20 clears only the resolverLink bit.
      this.bitField0_ &= 0xFFFFFFDF;
      onChanged();
      return this;
    }
    
    public Builder setResolverLinkBytes(ByteString value) {
      if (value != null) {
        this.resolverLink_ = value;
        this.bitField0_ |= 0x20;
        onChanged();
        return this;
      } 
      throw new NullPointerException();
    }
    
    public boolean hasLogId() {
      return ((this.bitField0_ & 0x40) != 0);
    }
    
    public int getLogId() {
      return this.logId_;
    }
    
    /**
     * Records presence even for 0 and sets bit 0x40.
     */
    public Builder setLogId(int value) {
      this.logId_ = value;
      this.bitField0_ |= 0x40;
      onChanged();
      return this;
    }
    
    public Builder clearLogId() {
      // ~0x40 clears only the logId bit, and the value returns to 0.
      this.bitField0_ &= 0xFFFFFFBF;
      this.logId_ = 0;
      onChanged();
      return this;
    }
    
    /**
     * Delegates to the base builder and narrows the return type to Builder, so calls can keep
     * chaining.
     */
    public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
      return super.setUnknownFields(unknownFieldSet);
    }
    
    /**
     * Merges the given unknown fields into the ones already held, rather than replacing them as
     * setUnknownFields does.
     */
    public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
      return super.mergeUnknownFields(unknownFieldSet);
    }
  }
}
