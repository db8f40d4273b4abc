/*
 * Defines a protocol buffer message with seven optional scalar fields: an int app id, two strings,
 * a long timestamp and three more ints. Presence is tracked in one bit mask. A Builder collects
 * values and presence bits, and buildPartial copies only the fields whose bits are set into a new
 * message through the static setters, then ORs those bits into the message's mask. The two string
 * fields hold either a String or a ByteString and are converted lazily between the two forms, with
 * each result cached. Parsing runs through PARSER, which fills a fresh Builder and returns
 * buildPartial's result, attaching the partial message to any error it throws.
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

public final class OplusNoBufferCommit extends GeneratedMessageV3 implements OplusNoBufferCommitOrBuilder {

	private static final long serialVersionUID = 0L;
	/**
	 * Bit layout: 0x1 app id, 0x2 log tag, 0x4 event id, 0x8 fault timestamp, 0x10 pid, 0x20 uid,
	 * 0x40 layer id. A field counts as present only when its bit is set.
	 */
	private int bitField0_;
	public static final int DCS_APP_ID_FIELD_NUMBER = 1;
	private int dcsAppId_ = 0;
	public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
	/**
	 * Holds a String or a ByteString; volatile because the getters replace it with the other form
	 * after construction, and other threads must see a fully formed object.
	 */
	private volatile Object dcsLogTag_ = "";
	public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
	private volatile Object dcsEventId_ = "";
	public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
	private long faultTimestampMs_ = 0L;
	public static final int OWNER_PID_FIELD_NUMBER = 5;
	private int ownerPid_ = 0;
	public static final int OWNER_UID_FIELD_NUMBER = 6;
	private int ownerUid_ = 0;
	public static final int LAYER_ID_FIELD_NUMBER = 7;
	private int layerId_ = 0;

	/**
	 * The cast picks the private overload; without it this(builder) would resolve to this same
	 * constructor. Fields stay at their defaults until buildPartial0 fills them.
	 */
	public OplusNoBufferCommit(Builder builder) {
		this((GeneratedMessageV3.Builder<?>) builder);
	}

	private OplusNoBufferCommit(GeneratedMessageV3.Builder<?> builder) {
		super(builder);
	}

	/**
	 * Used for DEFAULT_INSTANCE and newInstance, so every field starts at zero or the empty string
	 * with the mask clear.
	 */
	private OplusNoBufferCommit() {
		this.dcsLogTag_ = "";
		this.dcsEventId_ = "";
	}

	// Field accessors used by Builder.buildPartial0
	public static int getBitField0(OplusNoBufferCommit commit) {
		return commit.bitField0_;
	}

	/**
	 * Overwrites the whole mask, so buildPartial0 reads the current mask and ORs in the new bits
	 * before calling it.
	 */
	public static void setBitField0(OplusNoBufferCommit commit, int bitField0) {
		commit.bitField0_ = bitField0;
	}

	/**
	 * These setters write a value without touching the mask; the matching bit must be set
	 * separately through setBitField0, or has*() reports the field absent even though get*()
	 * returns the value.
	 */
	public static void setDcsAppId9(OplusNoBufferCommit commit, int dcsAppId) {
		commit.dcsAppId_ = dcsAppId;
	}

	public static void setDcsEventId9(OplusNoBufferCommit commit, Object dcsEventId) {
		commit.dcsEventId_ = dcsEventId;
	}

	public static void setDcsLogTag9(OplusNoBufferCommit commit, Object dcsLogTag) {
		commit.dcsLogTag_ = dcsLogTag;
	}

	public static void setFaultTimestampMs8(OplusNoBufferCommit commit, long faultTimestampMs) {
		commit.faultTimestampMs_ = faultTimestampMs;
	}

	public static void setLayerId2(OplusNoBufferCommit commit, int layerId) {
		commit.layerId_ = layerId;
	}

	public static void setOwnerPid2(OplusNoBufferCommit commit, int ownerPid) {
		commit.ownerPid_ = ownerPid;
	}

	public static void setOwnerUid2(OplusNoBufferCommit commit, int ownerUid) {
		commit.ownerUid_ = ownerUid;
	}

	@Override
	public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
		// Returns a fresh blank object rather than DEFAULT_INSTANCE, so runtime code that fills it
		// cannot alter the shared default.
		return new OplusNoBufferCommit();
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return AtomsProto.internal_static_android_os_statsd_OplusNoBufferCommit_descriptor;
	}

	@Override
	public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		// Binds the reflective accessors for the message and its Builder on first use; the Builder
		// uses the same table.
		return AtomsProto.internal_static_android_os_statsd_OplusNoBufferCommit_fieldAccessorTable
				.ensureFieldAccessorsInitialized(OplusNoBufferCommit.class, Builder.class);
	}

	@Override
	public boolean hasDcsAppId() {
		// Tests one mask bit only; getDcsAppId returns the stored value whether or not the bit is
		// set, which is 0 when unset in messages built by buildPartial0.
		return (this.bitField0_ & 0x1) != 0;
	}

	@Override
	public int getDcsAppId() {
		return this.dcsAppId_;
	}

	@Override
	public boolean hasDcsLogTag() {
		return (this.bitField0_ & 0x2) != 0;
	}

	@Override
	public String getDcsLogTag() {
		// Parsed bytes are decoded as UTF-8 on demand, and the String is cached only if the bytes
		// are valid UTF-8. Invalid bytes are decoded again on every call, with replacement
		// characters, while getDcsLogTagBytes still returns the original bytes.
		Object ref = this.dcsLogTag_;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.dcsLogTag_ = s;
			}
			return s;
		}
	}

	@Override
	public ByteString getDcsLogTagBytes() {
		// Encodes a stored String once and caches the ByteString in its place, so alternating
		// calls to the two getters swap the cached form while the logical value stays the same.
		Object ref = this.dcsLogTag_;
		if (ref instanceof String) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.dcsLogTag_ = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	@Override
	public boolean hasDcsEventId() {
		return (this.bitField0_ & 0x4) != 0;
	}

	@Override
	public String getDcsEventId() {
		// Same lazy decode and conditional caching as getDcsLogTag.
		Object ref = this.dcsEventId_;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.dcsEventId_ = s;
			}
			return s;
		}
	}

	@Override
	public ByteString getDcsEventIdBytes() {
		Object ref = this.dcsEventId_;
		if (ref instanceof String) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.dcsEventId_ = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	@Override
	public boolean hasFaultTimestampMs() {
		return (this.bitField0_ & 0x8) != 0;
	}

	@Override
	public long getFaultTimestampMs() {
		return this.faultTimestampMs_;
	}

	@Override
	public boolean hasOwnerPid() {
		return (this.bitField0_ & 0x10) != 0;
	}

	@Override
	public int getOwnerPid() {
		return this.ownerPid_;
	}

	@Override
	public boolean hasOwnerUid() {
		return (this.bitField0_ & 0x20) != 0;
	}

	@Override
	public int getOwnerUid() {
		return this.ownerUid_;
	}

	@Override
	public boolean hasLayerId() {
		return (this.bitField0_ & 0x40) != 0;
	}

	@Override
	public int getLayerId() {
		return this.layerId_;
	}

	/**
	 * Every byte-source overload delegates to PARSER and reports malformed input as
	 * InvalidProtocolBufferException.
	 */
	public static OplusNoBufferCommit parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static OplusNoBufferCommit parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static OplusNoBufferCommit parseFrom(ByteString data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static OplusNoBufferCommit parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static OplusNoBufferCommit parseFrom(byte[] data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}

	public static OplusNoBufferCommit parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}

	public static OplusNoBufferCommit parseFrom(InputStream input) throws IOException {
		// The stream overloads go through GeneratedMessageV3 helpers, so read failures surface as
		// IOException.
		return GeneratedMessageV3.parseWithIOException(PARSER, input);
	}

	public static OplusNoBufferCommit parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
	}

	public static OplusNoBufferCommit parseDelimitedFrom(InputStream input) throws IOException {
		// Reads a varint length prefix and then exactly that many bytes, so several messages can
		// share one stream.
		return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
	}

	public static OplusNoBufferCommit parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
	}

	public static OplusNoBufferCommit parseFrom(CodedInputStream input) throws IOException {
		return GeneratedMessageV3.parseWithIOException(PARSER, input);
	}

	public static OplusNoBufferCommit parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
	}

	@Override
	public Builder newBuilderForType() {
		return newBuilder();
	}

	public static Builder newBuilder() {
		// Goes through toBuilder on DEFAULT_INSTANCE, which takes the identity branch and returns
		// an empty Builder without merging.
		return DEFAULT_INSTANCE.toBuilder();
	}

	public static Builder newBuilder(OplusNoBufferCommit prototype) {
		// Starts from an empty Builder and merges the prototype in with the inherited mergeFrom.
		return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
	}

	@Override
	public Builder toBuilder() {
		// Skipping the merge for the default instance avoids copying an object that holds only
		// defaults.
		return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
	}

	@Override
	public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
		// The parent Builder is notified through onChanged whenever this nested Builder is
		// modified.
		Builder builder = new Builder(parent);
		return builder;
	}

	public static final class Builder extends GeneratedMessageV3.Builder<Builder>
			implements OplusNoBufferCommitOrBuilder {
		/**
		 * Uses the same bit layout as the message's mask. Setters set bits and clear methods
		 * remove them, and buildPartial0 reads the mask to decide which fields to copy.
		 */
		private int bitField0_;
		private int dcsAppId_;
		private Object dcsLogTag_ = "";
		private Object dcsEventId_ = "";
		private long faultTimestampMs_;
		private int ownerPid_;
		private int ownerUid_;
		private int layerId_;

		public static final Descriptors.Descriptor getDescriptor() {
			return AtomsProto.internal_static_android_os_statsd_OplusNoBufferCommit_descriptor;
		}

		@Override
		public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return AtomsProto.internal_static_android_os_statsd_OplusNoBufferCommit_fieldAccessorTable
					.ensureFieldAccessorsInitialized(OplusNoBufferCommit.class, Builder.class);
		}

		// The int argument is ignored.
		public Builder(int ignored) {
			this();
		}

		// The int argument is ignored.
		public Builder(GeneratedMessageV3.BuilderParent parent, int ignored) {
			this(parent);
		}

		private Builder() {
		}

		private Builder(GeneratedMessageV3.BuilderParent parent) {
			super(parent);
		}

		@Override
		public Builder clear() {
			// super.clear resets state held by the base class, such as unknown fields. Every field
			// and the mask then return to defaults, so a cleared Builder builds a message equal to
			// the default instance.
			super.clear();
			this.bitField0_ = 0;
			this.dcsAppId_ = 0;
			this.dcsLogTag_ = "";
			this.dcsEventId_ = "";
			this.faultTimestampMs_ = 0L;
			this.ownerPid_ = 0;
			this.ownerUid_ = 0;
			this.layerId_ = 0;
			return this;
		}

		@Override
		public Descriptors.Descriptor getDescriptorForType() {
			return AtomsProto.internal_static_android_os_statsd_OplusNoBufferCommit_descriptor;
		}

		@Override
		public OplusNoBufferCommit getDefaultInstanceForType() {
			return OplusNoBufferCommit.getDefaultInstance();
		}

		@Override
		public OplusNoBufferCommit build() {
			OplusNoBufferCommit result = buildPartial();
			// Throws if the inherited isInitialized check fails; otherwise the result is the same
			// as from buildPartial.
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		@Override
		public OplusNoBufferCommit buildPartial() {
			// super(builder) in the message constructor carries over the unknown fields. The field
			// copy is skipped entirely when no bit is set, leaving an all-default message, and
			// onBuilt tells the runtime the build finished.
			OplusNoBufferCommit result = new OplusNoBufferCommit(this);
			if (this.bitField0_ != 0) {
				buildPartial0(result);
			}
			onBuilt();
			return result;
		}

		private void buildPartial0(OplusNoBufferCommit result) {
			// Example: builder mask 0x12 copies dcsLogTag_ and ownerPid_ and yields to_bitField0_
			// = 0x12, which is ORed into the fresh message's zero mask. Fields whose bit is clear
			// stay at their defaults in the result, even if the Builder holds another value for
			// them.
			int from_bitField0_ = this.bitField0_;
			int to_bitField0_ = 0;
			if ((from_bitField0_ & 0x1) != 0) {
				OplusNoBufferCommit.setDcsAppId9(result, this.dcsAppId_);
				to_bitField0_ |= 0x1;
			}
			if ((from_bitField0_ & 0x2) != 0) {
				// Hands over the String or ByteString object as it is; both types are immutable,
				// so the message and the Builder can share it.
				OplusNoBufferCommit.setDcsLogTag9(result, this.dcsLogTag_);
				to_bitField0_ |= 0x2;
			}
			if ((from_bitField0_ & 0x4) != 0) {
				OplusNoBufferCommit.setDcsEventId9(result, this.dcsEventId_);
				to_bitField0_ |= 0x4;
			}
			if ((from_bitField0_ & 0x8) != 0) {
				OplusNoBufferCommit.setFaultTimestampMs8(result, this.faultTimestampMs_);
				to_bitField0_ |= 0x8;
			}
			if ((from_bitField0_ & 0x10) != 0) {
				OplusNoBufferCommit.setOwnerPid2(result, this.ownerPid_);
				to_bitField0_ |= 0x10;
			}
			if ((from_bitField0_ & 0x20) != 0) {
				OplusNoBufferCommit.setOwnerUid2(result, this.ownerUid_);
				to_bitField0_ |= 0x20;
			}
			if ((from_bitField0_ & 0x40) != 0) {
				OplusNoBufferCommit.setLayerId2(result, this.layerId_);
				to_bitField0_ |= 0x40;
			}
			OplusNoBufferCommit.setBitField0(result, OplusNoBufferCommit.getBitField0(result) | to_bitField0_);
		}

		@Override
		public boolean hasDcsAppId() {
			return (this.bitField0_ & 0x1) != 0;
		}

		@Override
		public int getDcsAppId() {
			return this.dcsAppId_;
		}

		public Builder setDcsAppId(int value) {
			// Setting 0 still sets the presence bit, so an explicit zero is distinguishable from
			// an unset field.
			this.dcsAppId_ = value;
			this.bitField0_ |= 0x1;
			onChanged();
			return this;
		}

		public Builder clearDcsAppId() {
			// Clears the bit and restores the zero default, so a later build omits the field.
			this.bitField0_ &= ~0x1;
			this.dcsAppId_ = 0;
			onChanged();
			return this;
		}

		@Override
		public boolean hasDcsLogTag() {
			return (this.bitField0_ & 0x2) != 0;
		}

		@Override
		public String getDcsLogTag() {
			Object ref = this.dcsLogTag_;
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					this.dcsLogTag_ = s;
				}
				return s;
			}
			return (String) ref;
		}

		@Override
		public ByteString getDcsLogTagBytes() {
			Object ref = this.dcsLogTag_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.dcsLogTag_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public Builder setDcsLogTag(String value) {
			// Null is rejected before any state changes, so a failed call leaves the Builder
			// untouched.
			if (value == null) {
				throw new NullPointerException();
			}
			this.dcsLogTag_ = value;
			this.bitField0_ |= 0x2;
			onChanged();
			return this;
		}

		public Builder clearDcsLogTag() {
			// Takes the default instance's value, the empty string set by its constructor, then
			// clears the presence bit.
			this.dcsLogTag_ = OplusNoBufferCommit.getDefaultInstance().getDcsLogTag();
			this.bitField0_ &= ~0x2;
			onChanged();
			return this;
		}

		public Builder setDcsLogTagBytes(ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			// Stored without UTF-8 validation; invalid bytes are accepted here and only matter
			// when getDcsLogTag decodes them.
			this.dcsLogTag_ = value;
			this.bitField0_ |= 0x2;
			onChanged();
			return this;
		}

		@Override
		public boolean hasDcsEventId() {
			return (this.bitField0_ & 0x4) != 0;
		}

		@Override
		public String getDcsEventId() {
			Object ref = this.dcsEventId_;
			if (!(ref instanceof String)) {
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8()) {
					this.dcsEventId_ = s;
				}
				return s;
			}
			return (String) ref;
		}

		@Override
		public ByteString getDcsEventIdBytes() {
			Object ref = this.dcsEventId_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.dcsEventId_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public Builder setDcsEventId(String value) {
			// Same null rule as setDcsLogTag, applied to the event id.
			if (value == null) {
				throw new NullPointerException();
			}
			this.dcsEventId_ = value;
			this.bitField0_ |= 0x4;
			onChanged();
			return this;
		}

		public Builder clearDcsEventId() {
			this.dcsEventId_ = OplusNoBufferCommit.getDefaultInstance().getDcsEventId();
			this.bitField0_ &= ~0x4;
			onChanged();
			return this;
		}

		public Builder setDcsEventIdBytes(ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			this.dcsEventId_ = value;
			this.bitField0_ |= 0x4;
			onChanged();
			return this;
		}

		@Override
		public boolean hasFaultTimestampMs() {
			return (this.bitField0_ & 0x8) != 0;
		}

		@Override
		public long getFaultTimestampMs() {
			return this.faultTimestampMs_;
		}

		public Builder setFaultTimestampMs(long value) {
			// Any long is accepted, including negative values; no range check is made.
			this.faultTimestampMs_ = value;
			this.bitField0_ |= 0x8;
			onChanged();
			return this;
		}

		public Builder clearFaultTimestampMs() {
			this.bitField0_ &= ~0x8;
			this.faultTimestampMs_ = 0L;
			onChanged();
			return this;
		}

		@Override
		public boolean hasOwnerPid() {
			return (this.bitField0_ & 0x10) != 0;
		}

		@Override
		public int getOwnerPid() {
			return this.ownerPid_;
		}

		public Builder setOwnerPid(int value) {
			// As with the other int setters, the value is stored unchecked and 0 counts as set.
			this.ownerPid_ = value;
			this.bitField0_ |= 0x10;
			onChanged();
			return this;
		}

		public Builder clearOwnerPid() {
			this.bitField0_ &= ~0x10;
			this.ownerPid_ = 0;
			onChanged();
			return this;
		}

		@Override
		public boolean hasOwnerUid() {
			return (this.bitField0_ & 0x20) != 0;
		}

		@Override
		public int getOwnerUid() {
			return this.ownerUid_;
		}

		public Builder setOwnerUid(int value) {
			this.ownerUid_ = value;
			this.bitField0_ |= 0x20;
			onChanged();
			return this;
		}

		public Builder clearOwnerUid() {
			this.bitField0_ &= ~0x20;
			this.ownerUid_ = 0;
			onChanged();
			return this;
		}

		@Override
		public boolean hasLayerId() {
			return (this.bitField0_ & 0x40) != 0;
		}

		@Override
		public int getLayerId() {
			return this.layerId_;
		}

		public Builder setLayerId(int value) {
			this.layerId_ = value;
			this.bitField0_ |= 0x40;
			onChanged();
			return this;
		}

		public Builder clearLayerId() {
			this.bitField0_ &= ~0x40;
			this.layerId_ = 0;
			onChanged();
			return this;
		}

		@Override
		public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
			return super.setUnknownFields(unknownFields);
		}

		@Override
		public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
			return super.mergeUnknownFields(unknownFields);
		}
	}

	/**
	 * Shared empty message returned by getDefaultInstance and used as the seed for new Builders.
	 * It is created during class initialization, before any static factory can run.
	 */
	private static final OplusNoBufferCommit DEFAULT_INSTANCE = new OplusNoBufferCommit();

	public static OplusNoBufferCommit getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	@Deprecated
	public static final Parser<OplusNoBufferCommit> PARSER = new AbstractParser<OplusNoBufferCommit>() {
		@Override
		public OplusNoBufferCommit parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			Builder builder = newBuilder();
			try {
				builder.mergeFrom(input, extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				// Every failure path attaches whatever was parsed so far via buildPartial.
				// UninitializedMessageException and plain IOException are both turned into
				// InvalidProtocolBufferException, so callers handle one exception type.
				throw e.setUnfinishedMessage(builder.buildPartial());
			} catch (UninitializedMessageException e) {
				throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
			}
			// Uses buildPartial, so the result skips the isInitialized check that build performs.
			return builder.buildPartial();
		}
	};

	public static Parser<OplusNoBufferCommit> parser() {
		return PARSER;
	}

	@Override
	public Parser<OplusNoBufferCommit> getParserForType() {
		return PARSER;
	}

	@Override
	public OplusNoBufferCommit getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}
}
