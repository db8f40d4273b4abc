package com.oplus.ocenter.proto;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by Atom and its builder, so code that only inspects an atom can take
 * either without calling build(). Each payload has three accessors. The has method tells presence
 * apart from default content. The plain getter returns a message. The OrBuilder getter returns a
 * read-only view.
 */
public interface AtomOrBuilder extends
        MessageOrBuilder {

    /**
     * @return Whether the oplusBarrierTimeoutAtomFault field is set.
     */
    boolean hasOplusBarrierTimeoutAtomFault();

    /**
     * @return The oplusBarrierTimeoutAtomFault.
     */
    OplusBarrierTimeoutFault getOplusBarrierTimeoutAtomFault();

    /**
     * When called on a builder, this view can be the live nested builder rather than a built copy.
     * Values read through it change as the builder is edited, so copy anything that must stay
     * fixed. It is never null: with the field unset it behaves like the default instance.
     */
    OplusBarrierTimeoutFaultOrBuilder getOplusBarrierTimeoutAtomFaultOrBuilder();

    /**
     * @return Whether the wmsTransparentWindow field is set.
     */
    boolean hasWmsTransparentWindow();

    /**
     * @return The wmsTransparentWindow.
     */
    WMSTransparentWindow getWmsTransparentWindow();

    /**
     * Same rule as every getter here: an unset wmsTransparentWindow yields the default instance,
     * not null. Check hasWmsTransparentWindow() before treating the returned fields as reported
     * data.
     */
    WMSTransparentWindowOrBuilder getWmsTransparentWindowOrBuilder();

    /**
     * @return Whether the wmsNoFocusWindow field is set.
     */
    boolean hasWmsNoFocusWindow();

    /**
     * @return The wmsNoFocusWindow.
     */
    WMSNoFocusWindow getWmsNoFocusWindow();

    WMSNoFocusWindowOrBuilder getWmsNoFocusWindowOrBuilder();

    /**
     * @return Whether the wmsSurfaceInvisible field is set.
     */
    boolean hasWmsSurfaceInvisible();

    /**
     * @return The wmsSurfaceInvisible.
     */
    WMSSurfaceInvisible getWmsSurfaceInvisible();

    WMSSurfaceInvisibleOrBuilder getWmsSurfaceInvisibleOrBuilder();

    /**
     * @return Whether the wmsSurfaceNotDrawn field is set.
     */
    boolean hasWmsSurfaceNotDrawn();

    /**
     * @return The wmsSurfaceNotDrawn.
     */
    WMSSurfaceNotDrawn getWmsSurfaceNotDrawn();

    WMSSurfaceNotDrawnOrBuilder getWmsSurfaceNotDrawnOrBuilder();

    /**
     * @return Whether the generalFault field is set.
     */
    boolean hasGeneralFault();

    /**
     * @return The generalFault.
     */
    GeneralFault getGeneralFault();

    GeneralFaultOrBuilder getGeneralFaultOrBuilder();

    /**
     * @return Whether the oplusRenderthreadInfo field is set.
     */
    boolean hasOplusRenderthreadInfo();

    /**
     * @return The oplusRenderthreadInfo.
     */
    OplusRenderthreadInfo getOplusRenderthreadInfo();

    /**
     * The upper-case name is used as it stands. The has, get and OrBuilder accessors all keep that
     * spelling, so renaming the field in the schema changes all three method names.
     */
    OplusRenderthreadInfoOrBuilder getOplusRenderthreadInfoOrBuilder();

    /**
     * @return Whether the oPLUSRENDERTHREADBLOCKED field is set.
     */
    boolean hasOPLUSRENDERTHREADBLOCKED();

    /**
     * @return The oPLUSRENDERTHREADBLOCKED.
     */
    OplusRenderThreadBlockedEvent getOPLUSRENDERTHREADBLOCKED();

    /**
     * Follows the odd casing of its field exactly. Callers must use this spelling, not a
     * camel-cased form.
     */
    OplusRenderThreadBlockedEventOrBuilder getOPLUSRENDERTHREADBLOCKEDOrBuilder();

    /**
     * @return Whether the theiaResolverFrameworkBlock field is set.
     */
    boolean hasTheiaResolverFrameworkBlock();

    /**
     * @return The theiaResolverFrameworkBlock.
     */
    TheiaResolverFrameworkBlock getTheiaResolverFrameworkBlock();

    TheiaResolverFrameworkBlockOrBuilder getTheiaResolverFrameworkBlockOrBuilder();

    /**
     * @return Whether the theiaResolverSoftLockup field is set.
     */
    boolean hasTheiaResolverSoftLockup();

    /**
     * @return The theiaResolverSoftLockup.
     */
    TheiaResolverSoftLockup getTheiaResolverSoftLockup();

    TheiaResolverSoftLockupOrBuilder getTheiaResolverSoftLockupOrBuilder();

    /**
     * @return Whether the theiaResolverHardLockup field is set.
     */
    boolean hasTheiaResolverHardLockup();

    /**
     * @return The theiaResolverHardLockup.
     */
    TheiaResolverHardLockup getTheiaResolverHardLockup();

    TheiaResolverHardLockupOrBuilder getTheiaResolverHardLockupOrBuilder();

    /**
     * @return Whether the theiaResolverHungtask field is set.
     */
    boolean hasTheiaResolverHungtask();

    /**
     * @return The theiaResolverHungtask.
     */
    TheiaResolverHungtask getTheiaResolverHungtask();

    TheiaResolverHungtaskOrBuilder getTheiaResolverHungtaskOrBuilder();

    /**
     * @return Whether the theiaResolverUiTimeout field is set.
     */
    boolean hasTheiaResolverUiTimeout();

    /**
     * @return The theiaResolverUiTimeout.
     */
    TheiaResolverUiTimeOut getTheiaResolverUiTimeout();

    /**
     * The message type is spelled TheiaResolverUiTimeOut, with a capital O, while the field
     * accessors use Timeout. Match each spelling separately when referring to them.
     */
    TheiaResolverUiTimeOutOrBuilder getTheiaResolverUiTimeoutOrBuilder();

    /**
     * @return Whether the theiaResolverLcd field is set.
     */
    boolean hasTheiaResolverLcd();

    /**
     * @return The theiaResolverLcd.
     */
    TheiaResolverLcd getTheiaResolverLcd();

    TheiaResolverLcdOrBuilder getTheiaResolverLcdOrBuilder();

    /**
     * @return Whether the theiaResolverGpu field is set.
     */
    boolean hasTheiaResolverGpu();

    /**
     * @return The theiaResolverGpu.
     */
    TheiaResolverGpu getTheiaResolverGpu();

    TheiaResolverGpuOrBuilder getTheiaResolverGpuOrBuilder();

    /**
     * @return Whether the theiaResolverLauncherAnr field is set.
     */
    boolean hasTheiaResolverLauncherAnr();

    /**
     * @return The theiaResolverLauncherAnr.
     */
    TheiaResolverLauncherAnr getTheiaResolverLauncherAnr();

    TheiaResolverLauncherAnrOrBuilder getTheiaResolverLauncherAnrOrBuilder();

    /**
     * @return Whether the theiaResolverNoFocusWindow field is set.
     */
    boolean hasTheiaResolverNoFocusWindow();

    /**
     * @return The theiaResolverNoFocusWindow.
     */
    TheiaResolverNoFocusWindow getTheiaResolverNoFocusWindow();

    TheiaResolverNoFocusWindowOrBuilder getTheiaResolverNoFocusWindowOrBuilder();

    /**
     * @return Whether the theiaResolverSystemuiAnr field is set.
     */
    boolean hasTheiaResolverSystemuiAnr();

    /**
     * @return The theiaResolverSystemuiAnr.
     */
    TheiaResolverSystemuiAnr getTheiaResolverSystemuiAnr();

    TheiaResolverSystemuiAnrOrBuilder getTheiaResolverSystemuiAnrOrBuilder();

    /**
     * @return Whether the theiaResolverPwkLightUpMonitor field is set.
     */
    boolean hasTheiaResolverPwkLightUpMonitor();

    /**
     * @return The theiaResolverPwkLightUpMonitor.
     */
    TheiaResolverPwkLightUpMonitor getTheiaResolverPwkLightUpMonitor();

    TheiaResolverPwkLightUpMonitorOrBuilder getTheiaResolverPwkLightUpMonitorOrBuilder();

    /**
     * @return Whether the theiaResolverTransparentWindow field is set.
     */
    boolean hasTheiaResolverTransparentWindow();

    /**
     * @return The theiaResolverTransparentWindow.
     */
    TheiaResolverTransparentWindow getTheiaResolverTransparentWindow();

    TheiaResolverTransparentWindowOrBuilder getTheiaResolverTransparentWindowOrBuilder();

    /**
     * @return Whether the theiaResolverOplusSfHang field is set.
     */
    boolean hasTheiaResolverOplusSfHang();

    /**
     * @return The theiaResolverOplusSfHang.
     */
    TheiaResolverOplusSFHang getTheiaResolverOplusSfHang();

    TheiaResolverOplusSFHangOrBuilder getTheiaResolverOplusSfHangOrBuilder();

    /**
     * @return Whether the theiaResolverPwkShutDownMonitor field is set.
     */
    boolean hasTheiaResolverPwkShutDownMonitor();

    /**
     * @return The theiaResolverPwkShutDownMonitor.
     */
    TheiaResolverPwkShutDownMonitor getTheiaResolverPwkShutDownMonitor();

    TheiaResolverPwkShutDownMonitorOrBuilder getTheiaResolverPwkShutDownMonitorOrBuilder();

    /**
     * @return Whether the oplusCameraExceptionMsg field is set.
     */
    boolean hasOplusCameraExceptionMsg();

    /**
     * @return The oplusCameraExceptionMsg.
     */
    OplusCameraException getOplusCameraExceptionMsg();

    OplusCameraExceptionOrBuilder getOplusCameraExceptionMsgOrBuilder();

    /**
     * @return Whether the oplusCameraSoftimeoutMsg field is set.
     */
    boolean hasOplusCameraSoftimeoutMsg();

    /**
     * @return The oplusCameraSoftimeoutMsg.
     */
    OplusCamHalException getOplusCameraSoftimeoutMsg();

    /**
     * Four camera fields share the type OplusCamHalException: softimeout, aedark, frameseletimeout
     * and reqtimeout. The payload type alone cannot show which case was reported. Tell them apart
     * by which has method is true or by getPushedCase().
     */
    OplusCamHalExceptionOrBuilder getOplusCameraSoftimeoutMsgOrBuilder();

    /**
     * @return Whether the oplusCameraAedarkMsg field is set.
     */
    boolean hasOplusCameraAedarkMsg();

    /**
     * @return The oplusCameraAedarkMsg.
     */
    OplusCamHalException getOplusCameraAedarkMsg();

    /**
     * Same shared type as the softimeout field. Only the field it arrived in marks it as the
     * aedark case.
     */
    OplusCamHalExceptionOrBuilder getOplusCameraAedarkMsgOrBuilder();

    /**
     * @return Whether the oplusCameraFrameseletimeoutMsg field is set.
     */
    boolean hasOplusCameraFrameseletimeoutMsg();

    /**
     * @return The oplusCameraFrameseletimeoutMsg.
     */
    OplusCamHalException getOplusCameraFrameseletimeoutMsg();

    OplusCamHalExceptionOrBuilder getOplusCameraFrameseletimeoutMsgOrBuilder();

    /**
     * @return Whether the oplusCameraReqtimeoutMsg field is set.
     */
    boolean hasOplusCameraReqtimeoutMsg();

    /**
     * @return The oplusCameraReqtimeoutMsg.
     */
    OplusCamHalException getOplusCameraReqtimeoutMsg();

    OplusCamHalExceptionOrBuilder getOplusCameraReqtimeoutMsgOrBuilder();

    /**
     * @return Whether the memoryLeakEvent field is set.
     */
    boolean hasMemoryLeakEvent();

    /**
     * @return The memoryLeakEvent.
     */
    MemoryLeakEvent getMemoryLeakEvent();

    /**
     * MemoryLeakEvent is also the name of the field's type. The getter returns that message, whose
     * own fields are read through MemoryLeakEventOrBuilder.
     */
    MemoryLeakEventOrBuilder getMemoryLeakEventOrBuilder();

    /**
     * @return Whether the oplusSystemServerHalfWatchdog field is set.
     */
    boolean hasOplusSystemServerHalfWatchdog();

    /**
     * @return The oplusSystemServerHalfWatchdog.
     */
    SystemServerHalfWatchdog getOplusSystemServerHalfWatchdog();

    SystemServerHalfWatchdogOrBuilder getOplusSystemServerHalfWatchdogOrBuilder();

    /**
     * @return Whether the oplusGpuFenceTimeout field is set.
     */
    boolean hasOplusGpuFenceTimeout();

    /**
     * @return The oplusGpuFenceTimeout.
     */
    OplusGpuFenceTimeout getOplusGpuFenceTimeout();

    OplusGpuFenceTimeoutOrBuilder getOplusGpuFenceTimeoutOrBuilder();

    /**
     * @return Whether the oplusTheiaEventFrameworkBlock field is set.
     */
    boolean hasOplusTheiaEventFrameworkBlock();

    /**
     * @return The oplusTheiaEventFrameworkBlock.
     */
    TheiaEventFrameworkBlock getOplusTheiaEventFrameworkBlock();

    TheiaEventFrameworkBlockOrBuilder getOplusTheiaEventFrameworkBlockOrBuilder();

    /**
     * @return Whether the oplusSfHang field is set.
     */
    boolean hasOplusSfHang();

    /**
     * @return The oplusSfHang.
     */
    OplusSFHang getOplusSfHang();

    OplusSFHangOrBuilder getOplusSfHangOrBuilder();

    /**
     * @return Whether the oplusLayerNumExceed field is set.
     */
    boolean hasOplusLayerNumExceed();

    /**
     * @return The oplusLayerNumExceed.
     */
    OplusLayerNumExceed getOplusLayerNumExceed();

    OplusLayerNumExceedOrBuilder getOplusLayerNumExceedOrBuilder();

    /**
     * @return Whether the oplusNoBufferCommit field is set.
     */
    boolean hasOplusNoBufferCommit();

    /**
     * @return The oplusNoBufferCommit.
     */
    OplusNoBufferCommit getOplusNoBufferCommit();

    OplusNoBufferCommitOrBuilder getOplusNoBufferCommitOrBuilder();

    /**
     * @return Whether the oplusTransactionTimeoutAtomFault field is set.
     */
    boolean hasOplusTransactionTimeoutAtomFault();

    /**
     * @return The oplusTransactionTimeoutAtomFault.
     */
    OplusTransactionTimeoutFault getOplusTransactionTimeoutAtomFault();

    OplusTransactionTimeoutFaultOrBuilder getOplusTransactionTimeoutAtomFaultOrBuilder();

    /**
     * @return Whether the oplusDetectedBlankScreen field is set.
     */
    boolean hasOplusDetectedBlankScreen();

    /**
     * @return The oplusDetectedBlankScreen.
     */
    OplusDetectedBlankScreen getOplusDetectedBlankScreen();

    OplusDetectedBlankScreenOrBuilder getOplusDetectedBlankScreenOrBuilder();

    /**
     * @return Whether the psensorScreenEvent field is set.
     */
    boolean hasPsensorScreenEvent();

    /**
     * @return The psensorScreenEvent.
     */
    PSensorScreenEvent getPsensorScreenEvent();

    PSensorScreenEventOrBuilder getPsensorScreenEventOrBuilder();

    /**
     * Reports which case of the pushed oneof holds a value. At most one case can be set at a time,
     * and setting another case through a builder clears the previous one. It returns
     * PUSHED_NOT_SET when none is set, so handle that value in any switch over the result.
     */
    public Atom.PushedCase getPushedCase();
}
