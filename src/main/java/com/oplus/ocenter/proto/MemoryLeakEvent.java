/*
 * Holds one memory-leak event record as an immutable protobuf message with thirteen optional
 * fields, together with a mutable Builder that assembles it and a parser that reads it from wire
 * bytes. Each field's presence is kept as one bit of bitField0_, equal to 1 << (fieldNumber - 1),
 * so dcsAppId (number 1) uses bit 1 and extraInfo (number 13) uses bit 4096. Builder setters
 * record a value and its bit, buildPartial creates a message at defaults, and buildPartial0 copies
 * across only the fields whose bits are set, through the static store methods. Parsing goes the
 * same way: PARSER fills a fresh Builder with mergeFrom and then calls buildPartial. Three nested
 * enums map wire numbers to constants, and each enum getter falls back to the first constant when
 * the stored number has no match.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Once built, the message exposes no setters, but its string getters may still swap a field
 * between its String and ByteString forms. That is why those fields are volatile.
 */
public final class MemoryLeakEvent extends GeneratedMessageV3 implements MemoryLeakEventOrBuilder {
    /**
     * Wire field numbers from the schema, listed here alphabetically rather than by number. The
     * presence bit for each is 1 << (number - 1); for example ACTION_FIELD_NUMBER 5 maps to bit 16
     * and MEM_FIELD_NUMBER 11 maps to bit 1024.
     */
    public static final int AB_ID_FIELD_NUMBER = 6;
    public static final int ACTION_FIELD_NUMBER = 5;
    public static final int DCS_APP_ID_FIELD_NUMBER = 1;
    public static final int DCS_EVENT_ID_FIELD_NUMBER = 3;
    public static final int DCS_LOG_TAG_FIELD_NUMBER = 2;
    public static final int EVENT_TYPE_FIELD_NUMBER = 7;
    public static final int EXTRA_INFO_FIELD_NUMBER = 13;
    public static final int FAULT_TIMESTAMP_MS_FIELD_NUMBER = 4;
    public static final int LEAK_TYPE_FIELD_NUMBER = 8;
    public static final int MEM_FIELD_NUMBER = 11;
    public static final int PKG_NAME_FIELD_NUMBER = 9;
    public static final int PROC_NAME_FIELD_NUMBER = 10;
    public static final int THRESHOLD_FIELD_NUMBER = 12;
    /**
     * Built by the private no-argument constructor, so every field is at its default and
     * bitField0_ is 0. newBuilder, toBuilder, getDefaultInstance and the Builder's string clear
     * methods all read from this single shared instance.
     */
    private static final MemoryLeakEvent DEFAULT_INSTANCE = new MemoryLeakEvent();
    private static final long serialVersionUID = 0;
    @Deprecated
    public static final Parser<MemoryLeakEvent> PARSER = new AbstractParser<MemoryLeakEvent>() {

        @Override
        public MemoryLeakEvent parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Each parse gets its own fresh Builder, so concurrent parses share no mutable state
            // through this parser.
            Builder builder = MemoryLeakEvent.newBuilder();
            try {
                // The builder's mergeFrom reads tags and values from the stream into the builder.
                // buildPartial then creates the message without calling isInitialized.
                builder.mergeFrom(input, extensionRegistry);
                return builder.buildPartial();
            } catch (InvalidProtocolBufferException e) {
                // Whatever was read before the failure is attached to the exception, so a caller
                // can inspect the partial message with getUnfinishedMessage.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // An initialization failure is rethrown as the protocol-buffer exception type this
                // method declares, and it still carries the partial message.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O error is wrapped the same way, so callers only have to catch
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
        }
    };
    /**
     * Presence mask. hasX methods test it and buildPartial0 fills it. A field at its default value
     * counts as set only if its bit is on.
     */
    private int bitField0_;
    private long abId_;
    /**
     * Enum-typed fields are stored as raw wire numbers, not as constants. The getters convert them
     * with forNumber on each call.
     */
    private int action_;
    private int dcsAppId_;
    /**
     * Holds either a String or a ByteString. The getters replace one form with the other on
     * demand, and volatile makes the replaced reference visible to other threads reading the same
     * message.
     */
    private volatile Object dcsEventId_;
    private volatile Object dcsLogTag_;
    private int eventType_;
    private volatile Object extraInfo_;
    private long faultTimestampMs_;
    private int leakType_;
    private int mem_;
    private volatile Object pkgName_;
    private volatile Object procName_;
    private int threshold_;

    /**
     * The cast makes the call resolve to the private overload below. Without it, this(builder)
     * would pick this same constructor again.
     */
    public MemoryLeakEvent(Builder builder) {
        this((GeneratedMessageV3.Builder<?>) builder);
    }

    private MemoryLeakEvent(GeneratedMessageV3.Builder<?> builder) {
        // Hands the builder to the superclass, then puts every field at its default.
        // Builder.buildPartial0 afterwards overwrites only the fields whose presence bits are set.
        super(builder);
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0;
        // The three enum fields default to 1, their first constants ADD, PROCESS_LEAK and
        // RSS_TREND, because none of the enums defines a 0 value.
        this.action_ = 1;
        this.abId_ = 0;
        this.eventType_ = 1;
        this.leakType_ = 1;
        this.pkgName_ = "";
        this.procName_ = "";
        this.mem_ = 0;
        this.threshold_ = 0;
        this.extraInfo_ = "";
    }

    /**
     * Only DEFAULT_INSTANCE and newInstance use this constructor. It leaves bitField0_ at 0, so
     * every hasX method on such an instance returns false.
     */
    private MemoryLeakEvent() {
        this.dcsAppId_ = 0;
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.faultTimestampMs_ = 0;
        this.action_ = 1;
        this.abId_ = 0;
        this.eventType_ = 1;
        this.leakType_ = 1;
        this.pkgName_ = "";
        this.procName_ = "";
        this.mem_ = 0;
        this.threshold_ = 0;
        this.extraInfo_ = "";
        this.dcsLogTag_ = "";
        this.dcsEventId_ = "";
        this.action_ = 1;
        this.eventType_ = 1;
        this.leakType_ = 1;
        this.pkgName_ = "";
        this.procName_ = "";
        this.extraInfo_ = "";
    }

    // Field access used by Builder.buildPartial0 to copy builder state into a message.
    public static int loadBitField0(MemoryLeakEvent event) {
        return event.bitField0_;
    }

    public static void storeAbId(MemoryLeakEvent event, long value) {
        event.abId_ = value;
    }

    public static void storeAction(MemoryLeakEvent event, int value) {
        event.action_ = value;
    }

    /**
     * Replaces the whole mask. buildPartial0 therefore ORs its new bits with the value from
     * loadBitField0 so that bits already on the result are kept.
     */
    public static void storeBitField0(MemoryLeakEvent event, int value) {
        event.bitField0_ = value;
    }

    public static void storeDcsAppId(MemoryLeakEvent event, int value) {
        event.dcsAppId_ = value;
    }

    /**
     * Takes Object so that whichever form the builder held, String or ByteString, passes to the
     * message unchanged and without conversion.
     */
    public static void storeDcsEventId(MemoryLeakEvent event, Object value) {
        event.dcsEventId_ = value;
    }

    public static void storeDcsLogTag(MemoryLeakEvent event, Object value) {
        event.dcsLogTag_ = value;
    }

    public static void storeEventType(MemoryLeakEvent event, int value) {
        event.eventType_ = value;
    }

    public static void storeExtraInfo(MemoryLeakEvent event, Object value) {
        event.extraInfo_ = value;
    }

    public static void storeFaultTimestampMs(MemoryLeakEvent event, long value) {
        event.faultTimestampMs_ = value;
    }

    public static void storeLeakType(MemoryLeakEvent event, int value) {
        event.leakType_ = value;
    }

    public static void storeMem(MemoryLeakEvent event, int value) {
        event.mem_ = value;
    }

    public static void storePkgName(MemoryLeakEvent event, Object value) {
        event.pkgName_ = value;
    }

    public static void storeProcName(MemoryLeakEvent event, Object value) {
        event.procName_ = value;
    }

    public static void storeThreshold(MemoryLeakEvent event, int value) {
        event.threshold_ = value;
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new MemoryLeakEvent();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        // Schema descriptor held by the AtomsProto class. The three enums find their own
        // descriptors through its enum-type list, and both accessor tables are keyed by it.
        return AtomsProto.internal_static_android_os_statsd_MemoryLeakEvent_descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // The first call binds the table's reflective accessors to this class and to Builder.
        // Reflection-based library calls such as getField go through it.
        return AtomsProto.internal_static_android_os_statsd_MemoryLeakEvent_fieldAccessorTable.ensureFieldAccessorsInitialized(MemoryLeakEvent.class, Builder.class);
    }

    /**
     * Wire numbers 1 to 3. A number outside that range has no constant, and the getters map it to
     * ADD.
     */
    public enum Action implements ProtocolMessageEnum {
        ADD(1),
        UPDATE(2),
        REMOVE(3);
        
        public static final int ADD_VALUE = 1;
        public static final int REMOVE_VALUE = 3;
        public static final int UPDATE_VALUE = 2;
        /**
         * Lets library code look up constants by wire number. It simply delegates to forNumber, so
         * it also gives null for unknown numbers.
         */
        private static final Internal.EnumLiteMap<Action> internalValueMap = new Internal.EnumLiteMap<Action>() {

            @Override
            public Action findValueByNumber(int number) {
                return Action.forNumber(number);
            }
        };
        /**
         * Cached once so that valueOf(EnumValueDescriptor) can index it without copying values()
         * on each call.
         */
        private static final Action[] VALUES = values();
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static Action valueOf(int value2) {
            return forNumber(value2);
        }

        /**
         * Returns null rather than throwing for unmatched input. For example, 0 or 4 gives null,
         * and getAction then turns that into ADD.
         */
        public static Action forNumber(int value2) {
            if (value2 == 1) {
                return ADD;
            }
            if (value2 == 2) {
                return UPDATE;
            }
            if (value2 != 3) {
                return null;
            }
            return REMOVE;
        }

        public static Internal.EnumLiteMap<Action> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            // Looks up the descriptor by ordinal(), so the declaration order here must match the
            // order of values in the schema's enum.
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // Action is the enum at index 0 of the message's enum types, and EventType and
            // LeakType use 1 and 2. Reordering the enums in the schema would change these lookups.
            return MemoryLeakEvent.getDescriptor().getEnumTypes().get(0);
        }

        public static Action valueOf(Descriptors.EnumValueDescriptor desc) {
            // Rejects a descriptor from any other enum. For one that matches, its index selects
            // the constant, which relies on the same order as getValueDescriptor.
            if (desc.getType() == getDescriptor()) {
                return VALUES[desc.getIndex()];
            }
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }

        private Action(int value2) {
            this.value = value2;
        }
    }

    /**
     * Wire numbers 1 to 5. The getters map an unknown number to PROCESS_LEAK.
     */
    public enum EventType implements ProtocolMessageEnum {
        PROCESS_LEAK(1),
        PACKAGE_LEAK(2),
        KERNEL_LEAK(3),
        ATHENA_FORCEKILL_TIP(4),
        LMKD_FORCEKILL_TIP(5);
        
        public static final int ATHENA_FORCEKILL_TIP_VALUE = 4;
        public static final int KERNEL_LEAK_VALUE = 3;
        public static final int LMKD_FORCEKILL_TIP_VALUE = 5;
        public static final int PACKAGE_LEAK_VALUE = 2;
        public static final int PROCESS_LEAK_VALUE = 1;
        private static final Internal.EnumLiteMap<EventType> internalValueMap = new Internal.EnumLiteMap<EventType>() {

            @Override
            public EventType findValueByNumber(int number) {
                return EventType.forNumber(number);
            }
        };
        private static final EventType[] VALUES = values();
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static EventType valueOf(int value2) {
            return forNumber(value2);
        }

        /**
         * Checks the numbers in sequence. For example 4 gives ATHENA_FORCEKILL_TIP, while 0 or 6
         * gives null.
         */
        public static EventType forNumber(int value2) {
            if (value2 == 1) {
                return PROCESS_LEAK;
            }
            if (value2 == 2) {
                return PACKAGE_LEAK;
            }
            if (value2 == 3) {
                return KERNEL_LEAK;
            }
            if (value2 == 4) {
                return ATHENA_FORCEKILL_TIP;
            }
            if (value2 != 5) {
                return null;
            }
            return LMKD_FORCEKILL_TIP;
        }

        public static Internal.EnumLiteMap<EventType> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // This enum sits at index 1 of the message descriptor's enum types.
            return MemoryLeakEvent.getDescriptor().getEnumTypes().get(1);
        }

        public static EventType valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() == getDescriptor()) {
                return VALUES[desc.getIndex()];
            }
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }

        private EventType(int value2) {
            this.value = value2;
        }
    }

    /**
     * Wire numbers 1 to 12, contiguous and in declaration order. The getters map an unknown number
     * to RSS_TREND.
     */
    public enum LeakType implements ProtocolMessageEnum {
        RSS_TREND(1),
        PSS_LIMIT(2),
        ION_LIMIT(3),
        GPU_LIMIT(4),
        ASHMEM_LIMIT(5),
        DALVIK_LIMIT(6),
        VSS32_LIMIT(7),
        KERNEL_STACK_LIMIT(8),
        KERNEL_SUNRECLAIM_LIMIT(9),
        KERNEL_KMALLOC_LIMIT(10),
        KERNEL_VMALLOC_LIMIT(11),
        KERNEL_UNACCOUNT_LIMIT(12);
        
        public static final int ASHMEM_LIMIT_VALUE = 5;
        public static final int DALVIK_LIMIT_VALUE = 6;
        public static final int GPU_LIMIT_VALUE = 4;
        public static final int ION_LIMIT_VALUE = 3;
        public static final int KERNEL_KMALLOC_LIMIT_VALUE = 10;
        public static final int KERNEL_STACK_LIMIT_VALUE = 8;
        public static final int KERNEL_SUNRECLAIM_LIMIT_VALUE = 9;
        public static final int KERNEL_UNACCOUNT_LIMIT_VALUE = 12;
        public static final int KERNEL_VMALLOC_LIMIT_VALUE = 11;
        public static final int PSS_LIMIT_VALUE = 2;
        public static final int RSS_TREND_VALUE = 1;
        public static final int VSS32_LIMIT_VALUE = 7;
        private static final Internal.EnumLiteMap<LeakType> internalValueMap = new Internal.EnumLiteMap<LeakType>() {

            @Override
            public LeakType findValueByNumber(int number) {
                return LeakType.forNumber(number);
            }
        };
        private static final LeakType[] VALUES = values();
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static LeakType valueOf(int value2) {
            return forNumber(value2);
        }

        /**
         * A switch over the twelve numbers. For example 9 gives KERNEL_SUNRECLAIM_LIMIT, while 0
         * or 13 gives null.
         */
        public static LeakType forNumber(int value2) {
            switch (value2) {
                case 1:
                    return RSS_TREND;
                case 2:
                    return PSS_LIMIT;
                case 3:
                    return ION_LIMIT;
                case 4:
                    return GPU_LIMIT;
                case 5:
                    return ASHMEM_LIMIT;
                case 6:
                    return DALVIK_LIMIT;
                case 7:
                    return VSS32_LIMIT;
                case 8:
                    return KERNEL_STACK_LIMIT;
                case 9:
                    return KERNEL_SUNRECLAIM_LIMIT;
                case 10:
                    return KERNEL_KMALLOC_LIMIT;
                case 11:
                    return KERNEL_VMALLOC_LIMIT;
                case 12:
                    return KERNEL_UNACCOUNT_LIMIT;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<LeakType> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // This enum sits at index 2 of the message descriptor's enum types.
            return MemoryLeakEvent.getDescriptor().getEnumTypes().get(2);
        }

        public static LeakType valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() == getDescriptor()) {
                return VALUES[desc.getIndex()];
            }
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }

        private LeakType(int value2) {
            this.value = value2;
        }
    }

    @Override
    public boolean hasDcsAppId() {
        // Presence is separate from value: a dcsAppId set explicitly to 0 reports true here, while
        // one never set reports false and still reads 0.
        return (this.bitField0_ & 1) != 0;
    }

    @Override
    public int getDcsAppId() {
        return this.dcsAppId_;
    }

    @Override
    public boolean hasDcsLogTag() {
        return (this.bitField0_ & 2) != 0;
    }

    @Override
    public String getDcsLogTag() {
        // Lazy decoding: a parsed field holds a ByteString until it is first read as text. The
        // decoded String then replaces the bytes, so later calls return it directly.
        Object ref = this.dcsLogTag_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        // The decoded String is cached only for valid UTF-8. With invalid bytes, each call decodes
        // again with replacement characters, and the original bytes stay available through
        // getDcsLogTagBytes.
        if (bs.isValidUtf8()) {
            this.dcsLogTag_ = s;
        }
        return s;
    }

    @Override
    public ByteString getDcsLogTagBytes() {
        // The reverse of getDcsLogTag: a String is encoded to UTF-8 once and cached as a
        // ByteString. A later getDcsLogTag call decodes it again and swaps the String back in.
        Object ref = this.dcsLogTag_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dcsLogTag_ = b;
        return b;
    }

    @Override
    public boolean hasDcsEventId() {
        return (this.bitField0_ & 4) != 0;
    }

    @Override
    public String getDcsEventId() {
        Object ref = this.dcsEventId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.dcsEventId_ = s;
        }
        return s;
    }

    @Override
    public ByteString getDcsEventIdBytes() {
        Object ref = this.dcsEventId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dcsEventId_ = b;
        return b;
    }

    @Override
    public boolean hasFaultTimestampMs() {
        // Bit 8, for field number 4. The getter below returns 0 when it is absent.
        return (this.bitField0_ & 8) != 0;
    }

    @Override
    public long getFaultTimestampMs() {
        return this.faultTimestampMs_;
    }

    @Override
    public boolean hasAction() {
        return (this.bitField0_ & 16) != 0;
    }

    @Override
    public Action getAction() {
        // Falls back to ADD when the stored number has no constant. For example, action_ 7 reads
        // as ADD, even though hasAction may still return true.
        Action result = Action.forNumber(this.action_);
        return result == null ? Action.ADD : result;
    }

    @Override
    public boolean hasAbId() {
        return (this.bitField0_ & 32) != 0;
    }

    @Override
    public long getAbId() {
        return this.abId_;
    }

    @Override
    public boolean hasEventType() {
        return (this.bitField0_ & 64) != 0;
    }

    @Override
    public EventType getEventType() {
        // Falls back to PROCESS_LEAK when the stored number has no constant, in the same way as
        // getAction.
        EventType result = EventType.forNumber(this.eventType_);
        return result == null ? EventType.PROCESS_LEAK : result;
    }

    @Override
    public boolean hasLeakType() {
        return (this.bitField0_ & 128) != 0;
    }

    @Override
    public LeakType getLeakType() {
        // Falls back to RSS_TREND when the stored number has no constant.
        LeakType result = LeakType.forNumber(this.leakType_);
        return result == null ? LeakType.RSS_TREND : result;
    }

    @Override
    public boolean hasPkgName() {
        return (this.bitField0_ & 256) != 0;
    }

    @Override
    public String getPkgName() {
        Object ref = this.pkgName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.pkgName_ = s;
        }
        return s;
    }

    @Override
    public ByteString getPkgNameBytes() {
        Object ref = this.pkgName_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.pkgName_ = b;
        return b;
    }

    @Override
    public boolean hasProcName() {
        return (this.bitField0_ & 512) != 0;
    }

    @Override
    public String getProcName() {
        Object ref = this.procName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.procName_ = s;
        }
        return s;
    }

    @Override
    public ByteString getProcNameBytes() {
        Object ref = this.procName_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.procName_ = b;
        return b;
    }

    @Override
    public boolean hasMem() {
        return (this.bitField0_ & 1024) != 0;
    }

    @Override
    public int getMem() {
        return this.mem_;
    }

    @Override
    public boolean hasThreshold() {
        return (this.bitField0_ & 2048) != 0;
    }

    @Override
    public int getThreshold() {
        return this.threshold_;
    }

    @Override
    public boolean hasExtraInfo() {
        return (this.bitField0_ & 4096) != 0;
    }

    @Override
    public String getExtraInfo() {
        Object ref = this.extraInfo_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.extraInfo_ = s;
        }
        return s;
    }

    @Override
    public ByteString getExtraInfoBytes() {
        Object ref = this.extraInfo_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.extraInfo_ = b;
        return b;
    }

    public static MemoryLeakEvent parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        // These overloads go through the library's parseFrom, which checks isInitialized after
        // parsePartialFrom and throws if it fails.
        return PARSER.parseFrom(data);
    }

    public static MemoryLeakEvent parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MemoryLeakEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MemoryLeakEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MemoryLeakEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MemoryLeakEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MemoryLeakEvent parseFrom(InputStream input) throws IOException {
        // parseWithIOException unwraps the stream's own IOException, so real I/O errors are not
        // hidden inside InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MemoryLeakEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static MemoryLeakEvent parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix before the message, which lets several messages sit back to
        // back in one stream. In the library this returns null when the stream is already at its
        // end.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static MemoryLeakEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static MemoryLeakEvent parseFrom(CodedInputStream input) throws IOException {
        // Reads from an existing CodedInputStream, leaving its position just after the parsed
        // message.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MemoryLeakEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        // Always an empty builder, whichever instance it is called on, because it goes through the
        // static newBuilder.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the default instance, which toBuilder treats as a special case, so the
        // builder begins with no fields set.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(MemoryLeakEvent prototype) {
        // Starts empty and then merges the prototype, so only the fields set on the prototype are
        // set on the builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing set, so the merge is skipped. Any other instance has
        // its set fields copied in by mergeFrom.
        if (this == DEFAULT_INSTANCE) {
            return new Builder(0);
        }
        Builder result = new Builder(0);
        result.mergeFrom(this);
        return result;
    }

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // The parent builder receives change notifications through onChanged when this builder is
        // nested inside another.
        return new Builder(parent);
    }

    public static MemoryLeakEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<MemoryLeakEvent> parser() {
        return PARSER;
    }

    @Override
    public Parser<MemoryLeakEvent> getParserForType() {
        return PARSER;
    }

    @Override
    public MemoryLeakEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart of the message, with the same fields and presence bits. Each setter sets
     * the bit, stores the value and calls onChanged, and each one returns this so calls can be
     * chained.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MemoryLeakEventOrBuilder {
        private long abId_;
        private int action_;
        private int bitField0_;
        private int dcsAppId_;
        private Object dcsEventId_;
        private Object dcsLogTag_;
        private int eventType_;
        private Object extraInfo_;
        private long faultTimestampMs_;
        private int leakType_;
        private int mem_;
        private Object pkgName_;
        private Object procName_;
        private int threshold_;

        public static final Descriptors.Descriptor getDescriptor() {
            return AtomsProto.internal_static_android_os_statsd_MemoryLeakEvent_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_MemoryLeakEvent_fieldAccessorTable.ensureFieldAccessorsInitialized(MemoryLeakEvent.class, Builder.class);
        }

        /**
         * Sets the same defaults as the message. The numeric fields and bitField0_ rely on Java's
         * zero initialization.
         */
        private Builder() {
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.action_ = 1;
            this.eventType_ = 1;
            this.leakType_ = 1;
            this.pkgName_ = "";
            this.procName_ = "";
            this.extraInfo_ = "";
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.action_ = 1;
            this.eventType_ = 1;
            this.leakType_ = 1;
            this.pkgName_ = "";
            this.procName_ = "";
            this.extraInfo_ = "";
        }

        @Override
        public Builder clear() {
            // Resets every presence bit and value to the constructor defaults. super.clear also
            // discards unknown fields held by the base builder.
            super.clear();
            this.bitField0_ = 0;
            this.dcsAppId_ = 0;
            this.dcsLogTag_ = "";
            this.dcsEventId_ = "";
            this.faultTimestampMs_ = 0;
            this.action_ = 1;
            this.abId_ = 0;
            this.eventType_ = 1;
            this.leakType_ = 1;
            this.pkgName_ = "";
            this.procName_ = "";
            this.mem_ = 0;
            this.threshold_ = 0;
            this.extraInfo_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return getDescriptor();
        }

        @Override
        public MemoryLeakEvent getDefaultInstanceForType() {
            return MemoryLeakEvent.getDefaultInstance();
        }

        @Override
        public MemoryLeakEvent build() {
            MemoryLeakEvent result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        @Override
        public MemoryLeakEvent buildPartial() {
            // The new message starts at defaults, and the copy is skipped when no bit is set.
            // onBuilt tells the base builder that a message was produced from it.
            MemoryLeakEvent result = new MemoryLeakEvent(this);
            if (this.bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        private void buildPartial0(MemoryLeakEvent result) {
            // Copies only the flagged fields. For example, with bits 1 and 16 set, dcsAppId and
            // action are copied and the result's mask becomes 17, while every other field keeps
            // its default.
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) != 0) {
                MemoryLeakEvent.storeDcsAppId(result, this.dcsAppId_);
                to_bitField0_ |= 1;
            }
            if ((from_bitField0_ & 2) != 0) {
                MemoryLeakEvent.storeDcsLogTag(result, this.dcsLogTag_);
                to_bitField0_ |= 2;
            }
            if ((from_bitField0_ & 4) != 0) {
                MemoryLeakEvent.storeDcsEventId(result, this.dcsEventId_);
                to_bitField0_ |= 4;
            }
            if ((from_bitField0_ & 8) != 0) {
                MemoryLeakEvent.storeFaultTimestampMs(result, this.faultTimestampMs_);
                to_bitField0_ |= 8;
            }
            if ((from_bitField0_ & 16) != 0) {
                MemoryLeakEvent.storeAction(result, this.action_);
                to_bitField0_ |= 16;
            }
            if ((from_bitField0_ & 32) != 0) {
                MemoryLeakEvent.storeAbId(result, this.abId_);
                to_bitField0_ |= 32;
            }
            if ((from_bitField0_ & 64) != 0) {
                MemoryLeakEvent.storeEventType(result, this.eventType_);
                to_bitField0_ |= 64;
            }
            if ((from_bitField0_ & 128) != 0) {
                MemoryLeakEvent.storeLeakType(result, this.leakType_);
                to_bitField0_ |= 128;
            }
            if ((from_bitField0_ & 256) != 0) {
                MemoryLeakEvent.storePkgName(result, this.pkgName_);
                to_bitField0_ |= 256;
            }
            if ((from_bitField0_ & 512) != 0) {
                MemoryLeakEvent.storeProcName(result, this.procName_);
                to_bitField0_ |= 512;
            }
            if ((from_bitField0_ & 1024) != 0) {
                MemoryLeakEvent.storeMem(result, this.mem_);
                to_bitField0_ |= 1024;
            }
            if ((from_bitField0_ & 2048) != 0) {
                MemoryLeakEvent.storeThreshold(result, this.threshold_);
                to_bitField0_ |= 2048;
            }
            if ((from_bitField0_ & 4096) != 0) {
                MemoryLeakEvent.storeExtraInfo(result, this.extraInfo_);
                to_bitField0_ |= 4096;
            }
            // ORs the copied bits into the result's current mask rather than overwriting it, so
            // bits already set on the result are kept.
            MemoryLeakEvent.storeBitField0(result, MemoryLeakEvent.loadBitField0(result) | to_bitField0_);
        }

        @Override
        public boolean hasDcsAppId() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override
        public int getDcsAppId() {
            return this.dcsAppId_;
        }

        public Builder setDcsAppId(int value) {
            // Primitive setters cannot receive null, so they set the bit and value without any
            // check.
            this.bitField0_ |= 1;
            this.dcsAppId_ = value;
            onChanged();
            return this;
        }

        public Builder clearDcsAppId() {
            // -2 is ~1 in two's complement, so only bit 1 is cleared. The value goes back to 0, so
            // the getter matches the default instance.
            this.bitField0_ &= -2;
            this.dcsAppId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasDcsLogTag() {
            return (this.bitField0_ & 2) != 0;
        }

        @Override
        public String getDcsLogTag() {
            // Same lazy decode and cache as the message's getDcsLogTag, applied to the builder's
            // own field.
            Object ref = this.dcsLogTag_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.dcsLogTag_ = s;
            }
            return s;
        }

        @Override
        public ByteString getDcsLogTagBytes() {
            // Caches the UTF-8 encoding in the builder field, so a later buildPartial passes the
            // ByteString form to the message.
            Object ref = this.dcsLogTag_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsLogTag_ = b;
            return b;
        }

        public Builder setDcsLogTag(String value) {
            // A null argument throws NullPointerException before the field or its presence bit
            // changes.
            if (value != null) {
                this.dcsLogTag_ = value;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setDcsLogTagBytes(ByteString value) {
            // Stores the bytes as given, without checking UTF-8. Invalid bytes show up only when
            // getDcsLogTag decodes them with replacement characters.
            if (value != null) {
                this.dcsLogTag_ = value;
                this.bitField0_ |= 2;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDcsLogTag() {
            // Takes "" from the default instance's getter. -3 is ~2, which clears only bit 2.
            this.dcsLogTag_ = MemoryLeakEvent.getDefaultInstance().getDcsLogTag();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        @Override
        public boolean hasDcsEventId() {
            return (this.bitField0_ & 4) != 0;
        }

        @Override
        public String getDcsEventId() {
            // Same lazy decoding as getDcsLogTag, applied to dcsEventId_.
            Object ref = this.dcsEventId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.dcsEventId_ = s;
            }
            return s;
        }

        @Override
        public ByteString getDcsEventIdBytes() {
            Object ref = this.dcsEventId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dcsEventId_ = b;
            return b;
        }

        public Builder setDcsEventId(String value) {
            // A null argument throws NullPointerException and leaves bit 4 unchanged.
            if (value != null) {
                this.dcsEventId_ = value;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setDcsEventIdBytes(ByteString value) {
            if (value != null) {
                this.dcsEventId_ = value;
                this.bitField0_ |= 4;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDcsEventId() {
            // Resets to the default instance's value and clears bit 4, since -5 is ~4.
            this.dcsEventId_ = MemoryLeakEvent.getDefaultInstance().getDcsEventId();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        @Override
        public boolean hasFaultTimestampMs() {
            return (this.bitField0_ & 8) != 0;
        }

        @Override
        public long getFaultTimestampMs() {
            return this.faultTimestampMs_;
        }

        public Builder setFaultTimestampMs(long value) {
            // Any long is accepted, including negative values and 0. Setting 0 still marks the
            // field present.
            this.bitField0_ |= 8;
            this.faultTimestampMs_ = value;
            onChanged();
            return this;
        }

        public Builder clearFaultTimestampMs() {
            // -9 is ~8, which clears only bit 8.
            this.bitField0_ &= -9;
            this.faultTimestampMs_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasAction() {
            return (this.bitField0_ & 16) != 0;
        }

        @Override
        public Action getAction() {
            // Cannot actually reach the ADD fallback through this builder, because setAction only
            // stores numbers taken from real constants.
            Action result = Action.forNumber(this.action_);
            return result == null ? Action.ADD : result;
        }

        public Builder setAction(Action value) {
            // Stores the constant's wire number, not the constant itself. A null argument throws
            // NullPointerException.
            if (value != null) {
                this.bitField0_ |= 16;
                this.action_ = value.getNumber();
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearAction() {
            // -17 is ~16. The value goes back to 1, which is ADD, rather than 0.
            this.bitField0_ &= -17;
            this.action_ = 1;
            onChanged();
            return this;
        }

        @Override
        public boolean hasAbId() {
            return (this.bitField0_ & 32) != 0;
        }

        @Override
        public long getAbId() {
            return this.abId_;
        }

        public Builder setAbId(long value) {
            this.bitField0_ |= 32;
            this.abId_ = value;
            onChanged();
            return this;
        }

        public Builder clearAbId() {
            // -33 is ~32, which clears only the abId bit.
            this.bitField0_ &= -33;
            this.abId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasEventType() {
            return (this.bitField0_ & 64) != 0;
        }

        @Override
        public EventType getEventType() {
            EventType result = EventType.forNumber(this.eventType_);
            return result == null ? EventType.PROCESS_LEAK : result;
        }

        public Builder setEventType(EventType value) {
            // Stores the wire number, for example 5 for LMKD_FORCEKILL_TIP. A null argument throws
            // NullPointerException.
            if (value != null) {
                this.bitField0_ |= 64;
                this.eventType_ = value.getNumber();
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearEventType() {
            // -65 is ~64. The value goes back to 1, which is PROCESS_LEAK.
            this.bitField0_ &= -65;
            this.eventType_ = 1;
            onChanged();
            return this;
        }

        @Override
        public boolean hasLeakType() {
            return (this.bitField0_ & 128) != 0;
        }

        @Override
        public LeakType getLeakType() {
            LeakType result = LeakType.forNumber(this.leakType_);
            return result == null ? LeakType.RSS_TREND : result;
        }

        public Builder setLeakType(LeakType value) {
            // Stores the wire number, for example 12 for KERNEL_UNACCOUNT_LIMIT. A null argument
            // throws NullPointerException.
            if (value != null) {
                this.bitField0_ |= 128;
                this.leakType_ = value.getNumber();
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearLeakType() {
            // -129 is ~128. The value goes back to 1, which is RSS_TREND.
            this.bitField0_ &= -129;
            this.leakType_ = 1;
            onChanged();
            return this;
        }

        @Override
        public boolean hasPkgName() {
            return (this.bitField0_ & 256) != 0;
        }

        @Override
        public String getPkgName() {
            // Same lazy decoding as the other builder string getters, applied to pkgName_.
            Object ref = this.pkgName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.pkgName_ = s;
            }
            return s;
        }

        @Override
        public ByteString getPkgNameBytes() {
            Object ref = this.pkgName_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.pkgName_ = b;
            return b;
        }

        public Builder setPkgName(String value) {
            // A null argument throws NullPointerException and leaves bit 256 unchanged.
            if (value != null) {
                this.pkgName_ = value;
                this.bitField0_ |= 256;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setPkgNameBytes(ByteString value) {
            // Stores the bytes as given, with no UTF-8 check, in the same way as
            // setDcsLogTagBytes.
            if (value != null) {
                this.pkgName_ = value;
                this.bitField0_ |= 256;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearPkgName() {
            // Resets to "" from the default instance. -257 is ~256, which clears only bit 256.
            this.pkgName_ = MemoryLeakEvent.getDefaultInstance().getPkgName();
            this.bitField0_ &= -257;
            onChanged();
            return this;
        }

        @Override
        public boolean hasProcName() {
            return (this.bitField0_ & 512) != 0;
        }

        @Override
        public String getProcName() {
            Object ref = this.procName_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.procName_ = s;
            }
            return s;
        }

        @Override
        public ByteString getProcNameBytes() {
            Object ref = this.procName_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.procName_ = b;
            return b;
        }

        public Builder setProcName(String value) {
            // A null argument throws NullPointerException and leaves bit 512 unchanged.
            if (value != null) {
                this.procName_ = value;
                this.bitField0_ |= 512;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setProcNameBytes(ByteString value) {
            if (value != null) {
                this.procName_ = value;
                this.bitField0_ |= 512;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearProcName() {
            // Resets to "" from the default instance. -513 is ~512, which clears only bit 512.
            this.procName_ = MemoryLeakEvent.getDefaultInstance().getProcName();
            this.bitField0_ &= -513;
            onChanged();
            return this;
        }

        @Override
        public boolean hasMem() {
            return (this.bitField0_ & 1024) != 0;
        }

        @Override
        public int getMem() {
            return this.mem_;
        }

        public Builder setMem(int value) {
            // Any int is accepted, including negative values. The bit marks the field present even
            // when the value is 0.
            this.bitField0_ |= 1024;
            this.mem_ = value;
            onChanged();
            return this;
        }

        public Builder clearMem() {
            // -1025 is ~1024, which clears only the mem bit.
            this.bitField0_ &= -1025;
            this.mem_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasThreshold() {
            return (this.bitField0_ & 2048) != 0;
        }

        @Override
        public int getThreshold() {
            return this.threshold_;
        }

        public Builder setThreshold(int value) {
            // Any int is accepted, and setting 0 still marks the field present.
            this.bitField0_ |= 2048;
            this.threshold_ = value;
            onChanged();
            return this;
        }

        public Builder clearThreshold() {
            // -2049 is ~2048, which clears only the threshold bit.
            this.bitField0_ &= -2049;
            this.threshold_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasExtraInfo() {
            return (this.bitField0_ & 4096) != 0;
        }

        @Override
        public String getExtraInfo() {
            Object ref = this.extraInfo_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.extraInfo_ = s;
            }
            return s;
        }

        @Override
        public ByteString getExtraInfoBytes() {
            Object ref = this.extraInfo_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.extraInfo_ = b;
            return b;
        }

        public Builder setExtraInfo(String value) {
            // A null argument throws NullPointerException and leaves bit 4096 unchanged.
            if (value != null) {
                this.extraInfo_ = value;
                this.bitField0_ |= 4096;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setExtraInfoBytes(ByteString value) {
            if (value != null) {
                this.extraInfo_ = value;
                this.bitField0_ |= 4096;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearExtraInfo() {
            // Resets to "" from the default instance. -4097 is ~4096, which clears only bit 4096.
            this.extraInfo_ = MemoryLeakEvent.getDefaultInstance().getExtraInfo();
            this.bitField0_ &= -4097;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Delegates to the base builder. The override narrows the return type to Builder so
            // chained calls keep the concrete type.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        public Builder(GeneratedMessageV3.BuilderParent parent, int i) {
            // Delegates to the single-argument constructor, and the int argument is not read.
            this(parent);
        }

        public Builder(int i) {
            // toBuilder calls this form with 0. It delegates to the private constructor, which
            // sets the string and enum defaults.
            this();
        }
    }
}
