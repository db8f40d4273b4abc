/*
 * Builds and holds one protobuf message whose payload is a oneof, so at most one of many event or
 * fault messages is set at a time. The message keeps the chosen case number in pushedCase_ and the
 * payload object in pushed_. Its Builder keeps the same pair, plus one optional nested field
 * builder for each message-typed case. When a nested builder exists for the active case, it holds
 * the current edits, so buildPartialOneofs prefers its build() output over the raw pushed_ object
 * when it copies the oneof into a new Atom. The case numbers compared there are the oneof field
 * numbers, from 101000 upward.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

/**
 * Extends protobuf's GeneratedMessageV3 and implements AtomOrBuilder, the read interface it shares
 * with its Builder, so callers can read fields through either one.
 */
public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
  /**
   * Field number of the set oneof case. It starts at 0, which generated protobuf code treats as no
   * case set, and the Builder's buildPartialOneofs assigns it.
   */
  private int pushedCase_ = 0;
  /**
   * Payload for the case named in pushedCase_. It is typed Object because each case carries a
   * different message type, so readers have to check pushedCase_ before casting.
   */
  private Object pushed_;

  /**
   * Mutable counterpart that collects field values and produces Atom instances; through
   * AtomOrBuilder its state can be read before building.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements AtomOrBuilder {
    /**
     * Raw payload for the active case. When the matching nested builder below is non-null, that
     * builder rather than this object carries the current value, which is what buildPartialOneofs
     * relies on.
     */
    private Object pushed_;

    /**
     * Active case in the builder, copied verbatim into each built Atom; 0 leaves the result with
     * no case set.
     */
    private int pushedCase_ = 0;

    /**
     * Each nested builder below serves one message-typed case and may be null. buildPartialOneofs
     * reads one only while pushedCase_ names its case, and keeps pushed_ when that builder is
     * null.
     */
    private SingleFieldBuilderV3<
        GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_;

    private SingleFieldBuilderV3<
        MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;

    private SingleFieldBuilderV3<
        SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder, SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;

    private SingleFieldBuilderV3<
        OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;

    private SingleFieldBuilderV3<
        OplusLayerNumExceed, OplusLayerNumExceed.Builder, OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;

    private SingleFieldBuilderV3<
        OplusDetectedBlankScreen, OplusDetectedBlankScreen.Builder, OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;

    private SingleFieldBuilderV3<
        OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> oplusSfHangBuilder_;

    private SingleFieldBuilderV3<
        OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;

    /**
     * Several cases share one message type, as here and in the next three fields. Each therefore
     * gets its own builder, and the case number, not the type, tells them apart.
     */
    private SingleFieldBuilderV3<
        OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;

    private SingleFieldBuilderV3<
        OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;

    private SingleFieldBuilderV3<
        OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;

    private SingleFieldBuilderV3<
        OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;

    private SingleFieldBuilderV3<
        TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;

    private SingleFieldBuilderV3<
        TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;

    private SingleFieldBuilderV3<
        TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_;

    private SingleFieldBuilderV3<
        TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;

    private SingleFieldBuilderV3<
        TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;

    private SingleFieldBuilderV3<
        TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder, TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;

    private SingleFieldBuilderV3<
        OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;

    private SingleFieldBuilderV3<
        OplusGpuFenceTimeout, OplusGpuFenceTimeout.Builder, OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;

    private SingleFieldBuilderV3<
        PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;

    private SingleFieldBuilderV3<
        OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;

    private SingleFieldBuilderV3<
        OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;

    private SingleFieldBuilderV3<
        OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;

    /**
     * Writes the builder's oneof into result. It copies the case and raw payload first, then, for
     * the single matching case, overwrites the payload with the built output of that case's nested
     * builder if that builder exists.
     */
    private void buildPartialOneofs(Atom result) {
      // The checks below compare against this builder's own pushedCase_, so the result's copy is
      // set once here and never consulted again.
      result.pushedCase_ = pushedCase_;
      // Default payload for cases with no nested builder, including non-message cases and case 0,
      // where the result gets whatever pushed_ holds.
      result.pushed_ = this.pushed_;
      // Each test pairs a case number with its builder, and since pushedCase_ holds one value, at
      // most one branch runs. Example: with pushedCase_ 101000 and a non-null builder, the payload
      // copied on the previous line is replaced by that builder's build() result; with a null
      // builder, the copied object stays.
      if (pushedCase_ == 101000 &&
          generalFaultBuilder_ != null) {
        result.pushed_ = generalFaultBuilder_.build();
      }
      if (pushedCase_ == 101051 &&
          wmsSurfaceNotDrawnBuilder_ != null) {
        result.pushed_ = wmsSurfaceNotDrawnBuilder_.build();
      }
      if (pushedCase_ == 101052 &&
          wmsSurfaceInvisibleBuilder_ != null) {
        result.pushed_ = wmsSurfaceInvisibleBuilder_.build();
      }
      if (pushedCase_ == 101053 &&
          wmsTransparentWindowBuilder_ != null) {
        result.pushed_ = wmsTransparentWindowBuilder_.build();
      }
      if (pushedCase_ == 101054 &&
          wmsNoFocusWindowBuilder_ != null) {
        result.pushed_ = wmsNoFocusWindowBuilder_.build();
      }
      if (pushedCase_ == 101071 &&
          memoryLeakEventBuilder_ != null) {
        result.pushed_ = memoryLeakEventBuilder_.build();
      }
      if (pushedCase_ == 101106 &&
          oplusNoBufferCommitBuilder_ != null) {
        result.pushed_ = oplusNoBufferCommitBuilder_.build();
      }
      if (pushedCase_ == 101107 &&
          oplusLayerNumExceedBuilder_ != null) {
        result.pushed_ = oplusLayerNumExceedBuilder_.build();
      }
      if (pushedCase_ == 101108 &&
          oplusDetectedBlankScreenBuilder_ != null) {
        result.pushed_ = oplusDetectedBlankScreenBuilder_.build();
      }
      if (pushedCase_ == 101109 &&
          oplusSfHangBuilder_ != null) {
        result.pushed_ = oplusSfHangBuilder_.build();
      }
      // Cases 101148 through 101151 use one shared message type (see the builders declared above),
      // so only the case number decides which builder's output is stored.
      if (pushedCase_ == 101147 &&
          oplusCameraExceptionMsgBuilder_ != null) {
        result.pushed_ = oplusCameraExceptionMsgBuilder_.build();
      }
      if (pushedCase_ == 101148 &&
          oplusCameraSoftimeoutMsgBuilder_ != null) {
        result.pushed_ = oplusCameraSoftimeoutMsgBuilder_.build();
      }
      if (pushedCase_ == 101149 &&
          oplusCameraFrameseletimeoutMsgBuilder_ != null) {
        result.pushed_ = oplusCameraFrameseletimeoutMsgBuilder_.build();
      }
      if (pushedCase_ == 101150 &&
          oplusCameraReqtimeoutMsgBuilder_ != null) {
        result.pushed_ = oplusCameraReqtimeoutMsgBuilder_.build();
      }
      if (pushedCase_ == 101151 &&
          oplusCameraAedarkMsgBuilder_ != null) {
        result.pushed_ = oplusCameraAedarkMsgBuilder_.build();
      }
      if (pushedCase_ == 101178 &&
          theiaResolverHungtaskBuilder_ != null) {
        result.pushed_ = theiaResolverHungtaskBuilder_.build();
      }
      if (pushedCase_ == 101179 &&
          theiaResolverSoftLockupBuilder_ != null) {
        result.pushed_ = theiaResolverSoftLockupBuilder_.build();
      }
      if (pushedCase_ == 101180 &&
          theiaResolverHardLockupBuilder_ != null) {
        result.pushed_ = theiaResolverHardLockupBuilder_.build();
      }
      if (pushedCase_ == 101181 &&
          theiaResolverLcdBuilder_ != null) {
        result.pushed_ = theiaResolverLcdBuilder_.build();
      }
      if (pushedCase_ == 101182 &&
          theiaResolverGpuBuilder_ != null) {
        result.pushed_ = theiaResolverGpuBuilder_.build();
      }
      if (pushedCase_ == 101183 &&
          theiaResolverPwkLightUpMonitorBuilder_ != null) {
        result.pushed_ = theiaResolverPwkLightUpMonitorBuilder_.build();
      }
      if (pushedCase_ == 101184 &&
          theiaResolverPwkShutDownMonitorBuilder_ != null) {
        result.pushed_ = theiaResolverPwkShutDownMonitorBuilder_.build();
      }
      if (pushedCase_ == 101185 &&
          theiaResolverUiTimeoutBuilder_ != null) {
        result.pushed_ = theiaResolverUiTimeoutBuilder_.build();
      }
      if (pushedCase_ == 101186 &&
          theiaResolverNoFocusWindowBuilder_ != null) {
        result.pushed_ = theiaResolverNoFocusWindowBuilder_.build();
      }
      if (pushedCase_ == 101187 &&
          theiaResolverTransparentWindowBuilder_ != null) {
        result.pushed_ = theiaResolverTransparentWindowBuilder_.build();
      }
      if (pushedCase_ == 101188 &&
          theiaResolverFrameworkBlockBuilder_ != null) {
        result.pushed_ = theiaResolverFrameworkBlockBuilder_.build();
      }
      if (pushedCase_ == 101189 &&
          theiaResolverLauncherAnrBuilder_ != null) {
        result.pushed_ = theiaResolverLauncherAnrBuilder_.build();
      }
      if (pushedCase_ == 101190 &&
          theiaResolverSystemuiAnrBuilder_ != null) {
        result.pushed_ = theiaResolverSystemuiAnrBuilder_.build();
      }
      if (pushedCase_ == 101191 &&
          theiaResolverOplusSfHangBuilder_ != null) {
        result.pushed_ = theiaResolverOplusSfHangBuilder_.build();
      }
      // Case numbers are tested in ascending order although the builder fields are declared in a
      // different order. The order of these tests has no effect, because only one case can match.
      if (pushedCase_ == 101226 &&
          oplusSystemServerHalfWatchdogBuilder_ != null) {
        result.pushed_ = oplusSystemServerHalfWatchdogBuilder_.build();
      }
      if (pushedCase_ == 101228 &&
          oplusTheiaEventFrameworkBlockBuilder_ != null) {
        result.pushed_ = oplusTheiaEventFrameworkBlockBuilder_.build();
      }
      if (pushedCase_ == 101286 &&
          oplusRenderthreadInfoBuilder_ != null) {
        result.pushed_ = oplusRenderthreadInfoBuilder_.build();
      }
      if (pushedCase_ == 101287 &&
          oplusGpuFenceTimeoutBuilder_ != null) {
        result.pushed_ = oplusGpuFenceTimeoutBuilder_.build();
      }
      if (pushedCase_ == 101301 &&
          psensorScreenEventBuilder_ != null) {
        result.pushed_ = psensorScreenEventBuilder_.build();
      }
      if (pushedCase_ == 101311 &&
          oPLUSRENDERTHREADBLOCKEDBuilder_ != null) {
        result.pushed_ = oPLUSRENDERTHREADBLOCKEDBuilder_.build();
      }
      if (pushedCase_ == 101361 &&
          oplusBarrierTimeoutAtomFaultBuilder_ != null) {
        result.pushed_ = oplusBarrierTimeoutAtomFaultBuilder_.build();
      }
      // Last case tested; any other nonzero pushedCase_ keeps the raw pushed_ copied at the start.
      if (pushedCase_ == 101362 &&
          oplusTransactionTimeoutAtomFaultBuilder_ != null) {
        result.pushed_ = oplusTransactionTimeoutAtomFaultBuilder_.build();
      }
    }
  }

}
