/*
 * Holds one Atom protobuf message whose single oneof, pushed, carries one of many nested payload
 * messages, each chosen by its own field number. The active member is tracked by two fields that
 * change together: pushedCase_ holds the field number and pushed_ holds the payload object. Each
 * hasX method is a plain number comparison, and each getter casts pushed_ only after that same
 * comparison. Data enters either through the static parseFrom overloads, which hand the bytes to
 * PARSER, or through the nested Builder, reached via newBuilder, toBuilder or newBuilderForType.
 * The Builder mirrors the oneof with its own pushedCase_ and pushed_, plus one
 * SingleFieldBuilderV3 per member. Reflective access goes through the accessor table kept in
 * AtomsProto.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.SingleFieldBuilderV3;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Atom extends
        GeneratedMessageV3 implements
        AtomOrBuilder {

    /**
     * Shared empty message built by the private no-arg constructor, so its pushedCase_ is 0, every
     * hasX returns false and every getter falls back to its payload type's default instance.
     * toBuilder compares against this exact object to skip a merge that would add nothing.
     */
    private static final Atom DEFAULT_INSTANCE = new Atom();

    // Field number of the pushed atom currently held in pushed_, 0 when none is set.
    private int pushedCase_ = 0;
    /**
     * Payload of the active oneof member, typed Object because the members have different message
     * types. In this class it is read only through a cast guarded by a pushedCase_ check, so it
     * must hold an instance of the type that belongs to the current case.
     */
    private Object pushed_;

    /**
     * Each hasX method reports whether the oneof holds that member by comparing pushedCase_ with
     * the member's field number. All the numbers tested are distinct and pushedCase_ holds one
     * value at a time, so at most one hasX is true. For example, with pushedCase_ 101301 this
     * returns true and every other hasX returns false.
     */
    @Override
    public boolean hasPsensorScreenEvent() {
        return pushedCase_ == 101301;
    }

    @Override
    public boolean hasOPLUSRENDERTHREADBLOCKED() {
        return pushedCase_ == 101311;
    }

    @Override
    public boolean hasOplusLayerNumExceed() {
        return pushedCase_ == 101107;
    }

    @Override
    public boolean hasOplusNoBufferCommit() {
        return pushedCase_ == 101106;
    }

    @Override
    public boolean hasOplusDetectedBlankScreen() {
        return pushedCase_ == 101108;
    }

    @Override
    public boolean hasOplusSfHang() {
        return pushedCase_ == 101109;
    }

    @Override
    public boolean hasTheiaResolverLcd() {
        return pushedCase_ == 101181;
    }

    @Override
    public boolean hasTheiaResolverGpu() {
        return pushedCase_ == 101182;
    }

    @Override
    public boolean hasTheiaResolverHungtask() {
        return pushedCase_ == 101178;
    }

    @Override
    public boolean hasTheiaResolverHardLockup() {
        return pushedCase_ == 101180;
    }

    @Override
    public boolean hasTheiaResolverSystemuiAnr() {
        return pushedCase_ == 101190;
    }

    @Override
    public boolean hasTheiaResolverUiTimeout() {
        return pushedCase_ == 101185;
    }

    @Override
    public boolean hasTheiaResolverFrameworkBlock() {
        return pushedCase_ == 101188;
    }

    @Override
    public boolean hasTheiaResolverSoftLockup() {
        return pushedCase_ == 101179;
    }

    @Override
    public boolean hasTheiaResolverLauncherAnr() {
        return pushedCase_ == 101189;
    }

    @Override
    public boolean hasMemoryLeakEvent() {
        return pushedCase_ == 101071;
    }

    @Override
    public boolean hasTheiaResolverNoFocusWindow() {
        return pushedCase_ == 101186;
    }

    @Override
    public boolean hasTheiaResolverTransparentWindow() {
        return pushedCase_ == 101187;
    }

    @Override
    public boolean hasTheiaResolverOplusSfHang() {
        return pushedCase_ == 101191;
    }

    @Override
    public boolean hasTheiaResolverPwkLightUpMonitor() {
        return pushedCase_ == 101183;
    }

    @Override
    public boolean hasTheiaResolverPwkShutDownMonitor() {
        return pushedCase_ == 101184;
    }

    @Override
    public boolean hasOplusRenderthreadInfo() {
        return pushedCase_ == 101286;
    }

    @Override
    public boolean hasOplusGpuFenceTimeout() {
        return pushedCase_ == 101287;
    }

    @Override
    public boolean hasGeneralFault() {
        return pushedCase_ == 101000;
    }

    @Override
    public boolean hasOplusSystemServerHalfWatchdog() {
        return pushedCase_ == 101226;
    }

    @Override
    public boolean hasOplusTheiaEventFrameworkBlock() {
        return pushedCase_ == 101228;
    }

    /**
     * The five camera checks use the consecutive numbers 101147 to 101151. Four of those members
     * share one payload type, so only the case number tells them apart.
     */
    @Override
    public boolean hasOplusCameraExceptionMsg() {
        return pushedCase_ == 101147;
    }

    @Override
    public boolean hasOplusCameraSoftimeoutMsg() {
        return pushedCase_ == 101148;
    }

    @Override
    public boolean hasOplusCameraFrameseletimeoutMsg() {
        return pushedCase_ == 101149;
    }

    @Override
    public boolean hasOplusCameraReqtimeoutMsg() {
        return pushedCase_ == 101150;
    }

    @Override
    public boolean hasOplusCameraAedarkMsg() {
        return pushedCase_ == 101151;
    }

    @Override
    public boolean hasOplusBarrierTimeoutAtomFault() {
        return pushedCase_ == 101361;
    }

    @Override
    public boolean hasOplusTransactionTimeoutAtomFault() {
        return pushedCase_ == 101362;
    }

    @Override
    public boolean hasWmsSurfaceNotDrawn() {
        // The four WMS checks use 101051 to 101054, and each has a matching pair of getters
        // further down.
        return pushedCase_ == 101051;
    }

    @Override
    public boolean hasWmsSurfaceInvisible() {
        return pushedCase_ == 101052;
    }

    @Override
    public boolean hasWmsTransparentWindow() {
        return pushedCase_ == 101053;
    }

    @Override
    public boolean hasWmsNoFocusWindow() {
        return pushedCase_ == 101054;
    }

    /**
     * Returns the payload only when pushedCase_ is 101190. For any other case, including the empty
     * case 0, it returns the type's default instance rather than null. Callers therefore test
     * hasTheiaResolverSystemuiAnr first to tell an unset member from one set to an empty message.
     */
    @Override
    public TheiaResolverSystemuiAnr getTheiaResolverSystemuiAnr() {
        if (pushedCase_ == 101190) {
            return (TheiaResolverSystemuiAnr) pushed_;
        }
        return TheiaResolverSystemuiAnr.getDefaultInstance();
    }

    /**
     * Yields the same object as getTheiaResolverSystemuiAnr, typed as the read-only OrBuilder
     * interface that the message type implements, with the same default-instance fallback.
     */
    @Override
    public TheiaResolverSystemuiAnrOrBuilder getTheiaResolverSystemuiAnrOrBuilder() {
        if (pushedCase_ == 101190) {
            return (TheiaResolverSystemuiAnr) pushed_;
        }
        return TheiaResolverSystemuiAnr.getDefaultInstance();
    }

    /**
     * Same guard-then-cast pattern, keyed on 101185. When another member such as 101190 is active,
     * this returns the empty TheiaResolverUiTimeOut.
     */
    @Override
    public TheiaResolverUiTimeOut getTheiaResolverUiTimeout() {
        if (pushedCase_ == 101185) {
            return (TheiaResolverUiTimeOut) pushed_;
        }
        return TheiaResolverUiTimeOut.getDefaultInstance();
    }

    /**
     * OrBuilder view of the same case 101185 result.
     */
    @Override
    public TheiaResolverUiTimeOutOrBuilder getTheiaResolverUiTimeoutOrBuilder() {
        if (pushedCase_ == 101185) {
            return (TheiaResolverUiTimeOut) pushed_;
        }
        return TheiaResolverUiTimeOut.getDefaultInstance();
    }

    /**
     * Guarded on 101179; otherwise it returns the default TheiaResolverSoftLockup, never null.
     */
    @Override
    public TheiaResolverSoftLockup getTheiaResolverSoftLockup() {
        if (pushedCase_ == 101179) {
            return (TheiaResolverSoftLockup) pushed_;
        }
        return TheiaResolverSoftLockup.getDefaultInstance();
    }

    /**
     * OrBuilder view of the case 101179 result.
     */
    @Override
    public TheiaResolverSoftLockupOrBuilder getTheiaResolverSoftLockupOrBuilder() {
        if (pushedCase_ == 101179) {
            return (TheiaResolverSoftLockup) pushed_;
        }
        return TheiaResolverSoftLockup.getDefaultInstance();
    }

    /**
     * Guarded on 101187; with pushedCase_ 0 or any other number it returns the default instance.
     */
    @Override
    public TheiaResolverTransparentWindow getTheiaResolverTransparentWindow() {
        if (pushedCase_ == 101187) {
            return (TheiaResolverTransparentWindow) pushed_;
        }
        return TheiaResolverTransparentWindow.getDefaultInstance();
    }

    /**
     * OrBuilder view of the case 101187 result.
     */
    @Override
    public TheiaResolverTransparentWindowOrBuilder getTheiaResolverTransparentWindowOrBuilder() {
        if (pushedCase_ == 101187) {
            return (TheiaResolverTransparentWindow) pushed_;
        }
        return TheiaResolverTransparentWindow.getDefaultInstance();
    }

    /**
     * Guarded on 101184. Note that 101183, the neighbouring light-up member, does not satisfy this
     * check.
     */
    @Override
    public TheiaResolverPwkShutDownMonitor getTheiaResolverPwkShutDownMonitor() {
        if (pushedCase_ == 101184) {
            return (TheiaResolverPwkShutDownMonitor) pushed_;
        }
        return TheiaResolverPwkShutDownMonitor.getDefaultInstance();
    }

    /**
     * OrBuilder view of the case 101184 result.
     */
    @Override
    public TheiaResolverPwkShutDownMonitorOrBuilder getTheiaResolverPwkShutDownMonitorOrBuilder() {
        if (pushedCase_ == 101184) {
            return (TheiaResolverPwkShutDownMonitor) pushed_;
        }
        return TheiaResolverPwkShutDownMonitor.getDefaultInstance();
    }

    /**
     * Guarded on 101051. With 101052 active, for the invisible-surface member, this returns
     * WMSSurfaceNotDrawn's default instance instead of casting the other type.
     */
    @Override
    public WMSSurfaceNotDrawn getWmsSurfaceNotDrawn() {
        if (pushedCase_ == 101051) {
            return (WMSSurfaceNotDrawn) pushed_;
        }
        return WMSSurfaceNotDrawn.getDefaultInstance();
    }

    /**
     * OrBuilder view of the case 101051 result.
     */
    @Override
    public WMSSurfaceNotDrawnOrBuilder getWmsSurfaceNotDrawnOrBuilder() {
        if (pushedCase_ == 101051) {
            return (WMSSurfaceNotDrawn) pushed_;
        }
        return WMSSurfaceNotDrawn.getDefaultInstance();
    }

    /**
     * Guarded on 101052; otherwise it returns the default WMSSurfaceInvisible.
     */
    @Override
    public WMSSurfaceInvisible getWmsSurfaceInvisible() {
        if (pushedCase_ == 101052) {
            return (WMSSurfaceInvisible) pushed_;
        }
        return WMSSurfaceInvisible.getDefaultInstance();
    }

    /**
     * OrBuilder view of the case 101052 result.
     */
    @Override
    public WMSSurfaceInvisibleOrBuilder getWmsSurfaceInvisibleOrBuilder() {
        if (pushedCase_ == 101052) {
            return (WMSSurfaceInvisible) pushed_;
        }
        return WMSSurfaceInvisible.getDefaultInstance();
    }

    /**
     * Guarded on 101053; otherwise it returns the default WMSTransparentWindow.
     */
    @Override
    public WMSTransparentWindow getWmsTransparentWindow() {
        if (pushedCase_ == 101053) {
            return (WMSTransparentWindow) pushed_;
        }
        return WMSTransparentWindow.getDefaultInstance();
    }

    /**
     * OrBuilder view of the case 101053 result.
     */
    @Override
    public WMSTransparentWindowOrBuilder getWmsTransparentWindowOrBuilder() {
        if (pushedCase_ == 101053) {
            return (WMSTransparentWindow) pushed_;
        }
        return WMSTransparentWindow.getDefaultInstance();
    }

    /**
     * Guarded on 101054; otherwise it returns the default WMSNoFocusWindow.
     */
    @Override
    public WMSNoFocusWindow getWmsNoFocusWindow() {
        if (pushedCase_ == 101054) {
            return (WMSNoFocusWindow) pushed_;
        }
        return WMSNoFocusWindow.getDefaultInstance();
    }

    /**
     * OrBuilder view of the case 101054 result.
     */
    @Override
    public WMSNoFocusWindowOrBuilder getWmsNoFocusWindowOrBuilder() {
        if (pushedCase_ == 101054) {
            return (WMSNoFocusWindow) pushed_;
        }
        return WMSNoFocusWindow.getDefaultInstance();
    }

    /**
     * Returns a new empty Atom on each call rather than DEFAULT_INSTANCE, so whoever calls this
     * hook gets an object separate from the shared default.
     */
    @Override
    public Object newInstance(
            UnusedPrivateParameter unused) {
        return new Atom();
    }

    @Override
    public Builder newBuilderForType() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty Builder and merges prototype into it, so the result starts with
     * whatever member prototype has set. The cast to Message selects the generic
     * mergeFrom(Message) overload.
     */
    public static Builder newBuilder(Atom prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((Message) prototype);
    }

    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder(0) : new Builder(0).mergeFrom((Message) this);
    }

    @Override
    public Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent, 0);
        return builder;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AtomsProto.internal_static_android_os_statsd_Atom_fieldAccessorTable
                .ensureFieldAccessorsInitialized(Atom.class, Builder.class);
    }

    /**
     * Hands the builder to the base class, which takes over its unknown fields.
     */
    private Atom(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Field initialisers leave pushedCase_ at 0 and pushed_ null, so a message made here has no
     * member selected.
     */
    private Atom() {}

    @Override
    public Atom getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The byte-oriented overloads pass the data straight to PARSER and throw
     * InvalidProtocolBufferException when the bytes are not a well-formed Atom. The overloads that
     * take an ExtensionRegistryLite also let registered extensions be recognised while parsing.
     */
    public static Atom parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(buffer, extensionRegistry);
    }

    public static Atom parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Atom parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Atom parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Atom parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads go through parseWithIOException, which rethrows an IOException raised by
     * the stream itself instead of wrapping it. Callers therefore handle IOException, not only
     * parse errors.
     */
    public static Atom parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Atom parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes as one Atom, so several Atoms
     * can follow one another on a single stream. At end of stream before the first byte it returns
     * null instead of throwing.
     */
    public static Atom parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from the current position of a stream the caller has already wrapped, with the same
     * IOException handling as the InputStream overloads.
     */
    public static Atom parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Atom parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Mutable counterpart of Atom. It holds one SingleFieldBuilderV3 field per oneof member, so a
     * nested payload can be edited through its own builder.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AtomOrBuilder {
        private int bitField0_;
        private int bitField1_;
        private SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_;
        private SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;
        private SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;
        private SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
        /**
         * Four camera members (aedark, frameseletimeout, reqtimeout and softimeout) share the
         * OplusCamHalException type, yet each has its own sub-builder field. The active case
         * number decides which of them is meant.
         */
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;
        private SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusDetectedBlankScreen, OplusDetectedBlankScreen.Builder, OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;
        private SingleFieldBuilderV3<OplusGpuFenceTimeout, OplusGpuFenceTimeout.Builder, OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;
        private SingleFieldBuilderV3<OplusLayerNumExceed, OplusLayerNumExceed.Builder, OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;
        private SingleFieldBuilderV3<OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;
        private SingleFieldBuilderV3<OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;
        private SingleFieldBuilderV3<OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> oplusSfHangBuilder_;
        private SingleFieldBuilderV3<SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder, SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;
        private SingleFieldBuilderV3<TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder, TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;
        private SingleFieldBuilderV3<OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;
        private SingleFieldBuilderV3<PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;
        /**
         * Builder-side payload of the active member, paired with the Builder's own pushedCase_ in
         * the same way as the message fields.
         */
        private Object pushed_;
        private SingleFieldBuilderV3<TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;
        private SingleFieldBuilderV3<TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> theiaResolverLauncherAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_;
        private SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> theiaResolverNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> theiaResolverOplusSfHangBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> theiaResolverPwkLightUpMonitorBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder, TheiaResolverPwkShutDownMonitorOrBuilder> theiaResolverPwkShutDownMonitorBuilder_;
        private SingleFieldBuilderV3<TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder> theiaResolverSoftLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder> theiaResolverSystemuiAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverTransparentWindow, TheiaResolverTransparentWindow.Builder, TheiaResolverTransparentWindowOrBuilder> theiaResolverTransparentWindowBuilder_;
        private SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> theiaResolverUiTimeoutBuilder_;
        private SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> wmsNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> wmsSurfaceInvisibleBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> wmsSurfaceNotDrawnBuilder_;
        private SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> wmsTransparentWindowBuilder_;
        /**
         * Starts at 0, so a new Builder, whichever constructor made it, has no member selected.
         */
        private int pushedCase_ = 0;

        /**
         * The int argument is not read, and the base constructor leaves this builder without a
         * parent.
         */
        public Builder(int i) {
            super();
        }

        /**
         * Attaches the given parent so the base class can notify it of changes.
         * newBuilderForType(parent) reaches this constructor.
         */
        private Builder(GeneratedMessageV3.BuilderParent parent, int i) {
            super(parent);
        }

        private void buildPartial0(Atom atom) {}

        private void buildPartial1(Atom atom) {}
    }

}
