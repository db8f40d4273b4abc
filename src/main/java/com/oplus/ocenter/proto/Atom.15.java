/*
 * Defines Atom, a protobuf message whose content is one choice in a "pushed" group, plus its
 * Builder, which collects that choice before producing an Atom. The choice is kept in two fields:
 * pushed_ holds the chosen value and pushedCase_ says which case it is, with 0 meaning nothing
 * chosen. For each case the builder can also create a nested single-field builder; once one
 * exists, that case is written through it rather than through pushed_. build and buildPartial copy
 * the bit masks and the chosen case into a new Atom, and clear resets every mask, every nested
 * builder and the choice. Setters write the value first and then record the case number.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
    /**
     * Bit mask of which fields are set in the message, paired with bitField1_ so there is room for
     * more flags than one int holds.
     */
    private int bitField0_;
    /**
     * Second bit mask, used alongside bitField0_.
     */
    private int bitField1_;
    /**
     * Says which case of the pushed group holds a value; 0 means none, matching what Builder.clear
     * restores.
     */
    private int pushedCase_ = 0;
    /**
     * Holds the value of the case named by pushedCase_; it is read correctly only together with
     * that case number.
     */
    private Object pushed_;

    /**
     * Builder for Atom that keeps the same bit masks and pushed case as the message. Its nested
     * field builders are created only when asked for, so most stay null and cost nothing.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AtomOrBuilder {
        /**
         * Builder's own bit mask; buildPartial copies from it only when it is nonzero.
         */
        private int bitField0_;
        private int bitField1_;
        /**
         * Each SingleFieldBuilderV3 field like this one stays null until its case is edited
         * through a nested builder. While it exists, it owns that case's value in place of
         * pushed_, so setters and clear check it first.
         */
        private SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_;
        private SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;
        private SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;
        private SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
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
         * Shared slot for the chosen case's value while that case has no nested builder; it is
         * nulled by clear together with resetting pushedCase_.
         */
        private Object pushed_;
        private SingleFieldBuilderV3<TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;
        private SingleFieldBuilderV3<TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> wmsSurfaceNotDrawnBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> wmsSurfaceInvisibleBuilder_;
        private SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> wmsTransparentWindowBuilder_;
        private SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> wmsNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder> theiaResolverSoftLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> theiaResolverPwkLightUpMonitorBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder, TheiaResolverPwkShutDownMonitorOrBuilder> theiaResolverPwkShutDownMonitorBuilder_;
        private SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> theiaResolverUiTimeoutBuilder_;
        private SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> theiaResolverNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<TheiaResolverTransparentWindow, TheiaResolverTransparentWindow.Builder, TheiaResolverTransparentWindowOrBuilder> theiaResolverTransparentWindowBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> theiaResolverLauncherAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder> theiaResolverSystemuiAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> theiaResolverOplusSfHangBuilder_;
        /**
         * Case number of the pushed group in the builder; setters write it after storing the
         * value, and clear returns it to 0.
         */
        private int pushedCase_ = 0;

        // The int argument is not used.
        public Builder(GeneratedMessageV3.BuilderParent parent, int ignored) {
            // Hands off to the private constructor that takes only the parent, so the builder
            // reports its changes to that parent.
            this(parent);
        }

        /**
         * Builder with no parent, so change notifications have nowhere to go until one is
         * attached.
         */
        private Builder() {
        }

        /**
         * Builds through buildPartial, then checks the result. A message that reports it is not
         * initialized raises the exception from newUninitializedMessageException instead of being
         * returned, so callers get either a complete Atom or an exception.
         */
        @Override
        public Atom build() {
            Atom atom = buildPartial();
            // This check is the only difference from buildPartial, which returns the message
            // whatever its state.
            if (!atom.isInitialized()) {
                throw newUninitializedMessageException(atom);
            }
            return atom;
        }

        /**
         * Makes a new Atom from this builder without checking it is initialized. The steps are:
         * construct the message, copy the flagged fields from each mask, copy the pushed group,
         * then mark the builder built.
         */
        @Override
        public Atom buildPartial() {
            Atom atom = new Atom(this);
            // buildPartial0 runs only when at least one bit in the first mask is set; with an
            // all-zero mask there is nothing flagged to copy, so the call is skipped.
            if (this.bitField0_ != 0) {
                buildPartial0(atom);
            }
            // The same skip for the second mask, so each half is copied only when it has flags.
            if (this.bitField1_ != 0) {
                buildPartial1(atom);
            }
            // The pushed group is copied whatever the masks hold, because its case and value are
            // tracked by pushedCase_ and pushed_ rather than by mask bits.
            buildPartialOneofs(atom);
            // onBuilt is the protobuf base-class hook that marks the builder clean once a message
            // has been made from it, so that a later edit notifies the parent again.
            onBuilt();
            return atom;
        }

        /**
         * Returns the shared default Atom rather than making one, so repeated calls give the same
         * instance.
         */
        @Override
        public Atom getDefaultInstanceForType() {
            return Atom.getDefaultInstance();
        }

        /**
         * Hands off to the base class and casts back to Builder so calls can keep chaining on this
         * type.
         */
        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFields(unknownFields);
        }

        /**
         * Same as setUnknownFields: the base class merges the unknown fields and the cast keeps
         * the chained return type.
         */
        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * Passing the parent to the base class lets onChanged and onBuilt reach it when fields
         * change.
         */
        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
        }

        /**
         * Resets the builder to empty. The base-class state is reset first, then both masks, then
         * each nested field builder that exists, and finally the pushed case and value.
         */
        @Override
        public Builder clear() {
            // super.clear resets the state held by the base class, such as the unknown fields,
            // before this class resets its own fields.
            super.clear();
            // Zeroing both masks means buildPartial will then skip buildPartial0 and
            // buildPartial1.
            this.bitField0_ = 0;
            this.bitField1_ = 0;
            // A nested builder that was created is cleared rather than set to null, so a caller
            // still holding its child builder keeps working with the same object. A null one was
            // never created and holds nothing, so it is skipped.
            SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultFieldBuilder = this.generalFaultBuilder_;
            if (generalFaultFieldBuilder != null) {
                generalFaultFieldBuilder.clear();
            }
            SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> wmsSurfaceNotDrawnFieldBuilder = this.wmsSurfaceNotDrawnBuilder_;
            if (wmsSurfaceNotDrawnFieldBuilder != null) {
                wmsSurfaceNotDrawnFieldBuilder.clear();
            }
            SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> wmsSurfaceInvisibleFieldBuilder = this.wmsSurfaceInvisibleBuilder_;
            if (wmsSurfaceInvisibleFieldBuilder != null) {
                wmsSurfaceInvisibleFieldBuilder.clear();
            }
            SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> wmsTransparentWindowFieldBuilder = this.wmsTransparentWindowBuilder_;
            if (wmsTransparentWindowFieldBuilder != null) {
                wmsTransparentWindowFieldBuilder.clear();
            }
            SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> wmsNoFocusWindowFieldBuilder = this.wmsNoFocusWindowBuilder_;
            if (wmsNoFocusWindowFieldBuilder != null) {
                wmsNoFocusWindowFieldBuilder.clear();
            }
            SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventFieldBuilder = this.memoryLeakEventBuilder_;
            if (memoryLeakEventFieldBuilder != null) {
                memoryLeakEventFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> noBufferCommitFieldBuilder = this.oplusNoBufferCommitBuilder_;
            if (noBufferCommitFieldBuilder != null) {
                noBufferCommitFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusLayerNumExceed, OplusLayerNumExceed.Builder, OplusLayerNumExceedOrBuilder> layerNumExceedFieldBuilder = this.oplusLayerNumExceedBuilder_;
            if (layerNumExceedFieldBuilder != null) {
                layerNumExceedFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusDetectedBlankScreen, OplusDetectedBlankScreen.Builder, OplusDetectedBlankScreenOrBuilder> detectedBlankScreenFieldBuilder = this.oplusDetectedBlankScreenBuilder_;
            if (detectedBlankScreenFieldBuilder != null) {
                detectedBlankScreenFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> sfHangFieldBuilder = this.oplusSfHangBuilder_;
            if (sfHangFieldBuilder != null) {
                sfHangFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> cameraExceptionFieldBuilder = this.oplusCameraExceptionMsgBuilder_;
            if (cameraExceptionFieldBuilder != null) {
                cameraExceptionFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> cameraSoftimeoutFieldBuilder = this.oplusCameraSoftimeoutMsgBuilder_;
            if (cameraSoftimeoutFieldBuilder != null) {
                cameraSoftimeoutFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> cameraFrameseletimeoutFieldBuilder = this.oplusCameraFrameseletimeoutMsgBuilder_;
            if (cameraFrameseletimeoutFieldBuilder != null) {
                cameraFrameseletimeoutFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> cameraReqtimeoutFieldBuilder = this.oplusCameraReqtimeoutMsgBuilder_;
            if (cameraReqtimeoutFieldBuilder != null) {
                cameraReqtimeoutFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> cameraAedarkFieldBuilder = this.oplusCameraAedarkMsgBuilder_;
            if (cameraAedarkFieldBuilder != null) {
                cameraAedarkFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> hungtaskFieldBuilder = this.theiaResolverHungtaskBuilder_;
            if (hungtaskFieldBuilder != null) {
                hungtaskFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder> softLockupFieldBuilder = this.theiaResolverSoftLockupBuilder_;
            if (softLockupFieldBuilder != null) {
                softLockupFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> hardLockupFieldBuilder = this.theiaResolverHardLockupBuilder_;
            if (hardLockupFieldBuilder != null) {
                hardLockupFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> lcdFieldBuilder = this.theiaResolverLcdBuilder_;
            if (lcdFieldBuilder != null) {
                lcdFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> gpuFieldBuilder = this.theiaResolverGpuBuilder_;
            if (gpuFieldBuilder != null) {
                gpuFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> pwkLightUpFieldBuilder = this.theiaResolverPwkLightUpMonitorBuilder_;
            if (pwkLightUpFieldBuilder != null) {
                pwkLightUpFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder, TheiaResolverPwkShutDownMonitorOrBuilder> pwkShutDownFieldBuilder = this.theiaResolverPwkShutDownMonitorBuilder_;
            if (pwkShutDownFieldBuilder != null) {
                pwkShutDownFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> uiTimeoutFieldBuilder = this.theiaResolverUiTimeoutBuilder_;
            if (uiTimeoutFieldBuilder != null) {
                uiTimeoutFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> noFocusWindowFieldBuilder = this.theiaResolverNoFocusWindowBuilder_;
            if (noFocusWindowFieldBuilder != null) {
                noFocusWindowFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverTransparentWindow, TheiaResolverTransparentWindow.Builder, TheiaResolverTransparentWindowOrBuilder> transparentWindowFieldBuilder = this.theiaResolverTransparentWindowBuilder_;
            if (transparentWindowFieldBuilder != null) {
                transparentWindowFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> frameworkBlockFieldBuilder = this.theiaResolverFrameworkBlockBuilder_;
            if (frameworkBlockFieldBuilder != null) {
                frameworkBlockFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> launcherAnrFieldBuilder = this.theiaResolverLauncherAnrBuilder_;
            if (launcherAnrFieldBuilder != null) {
                launcherAnrFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder> systemuiAnrFieldBuilder = this.theiaResolverSystemuiAnrBuilder_;
            if (systemuiAnrFieldBuilder != null) {
                systemuiAnrFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> resolverSfHangFieldBuilder = this.theiaResolverOplusSfHangBuilder_;
            if (resolverSfHangFieldBuilder != null) {
                resolverSfHangFieldBuilder.clear();
            }
            SingleFieldBuilderV3<SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder, SystemServerHalfWatchdogOrBuilder> halfWatchdogFieldBuilder = this.oplusSystemServerHalfWatchdogBuilder_;
            if (halfWatchdogFieldBuilder != null) {
                halfWatchdogFieldBuilder.clear();
            }
            SingleFieldBuilderV3<TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder, TheiaEventFrameworkBlockOrBuilder> eventFrameworkBlockFieldBuilder = this.oplusTheiaEventFrameworkBlockBuilder_;
            if (eventFrameworkBlockFieldBuilder != null) {
                eventFrameworkBlockFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> renderthreadInfoFieldBuilder = this.oplusRenderthreadInfoBuilder_;
            if (renderthreadInfoFieldBuilder != null) {
                renderthreadInfoFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusGpuFenceTimeout, OplusGpuFenceTimeout.Builder, OplusGpuFenceTimeoutOrBuilder> gpuFenceTimeoutFieldBuilder = this.oplusGpuFenceTimeoutBuilder_;
            if (gpuFenceTimeoutFieldBuilder != null) {
                gpuFenceTimeoutFieldBuilder.clear();
            }
            SingleFieldBuilderV3<PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventFieldBuilder = this.psensorScreenEventBuilder_;
            if (psensorScreenEventFieldBuilder != null) {
                psensorScreenEventFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> renderThreadBlockedFieldBuilder = this.oPLUSRENDERTHREADBLOCKEDBuilder_;
            if (renderThreadBlockedFieldBuilder != null) {
                renderThreadBlockedFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> barrierTimeoutFieldBuilder = this.oplusBarrierTimeoutAtomFaultBuilder_;
            if (barrierTimeoutFieldBuilder != null) {
                barrierTimeoutFieldBuilder.clear();
            }
            SingleFieldBuilderV3<OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> transactionTimeoutFieldBuilder = this.oplusTransactionTimeoutAtomFaultBuilder_;
            if (transactionTimeoutFieldBuilder != null) {
                transactionTimeoutFieldBuilder.clear();
            }
            // After the nested builders are emptied, setting the case to 0 and pushed_ to null
            // leaves no case chosen, which is the same state as a new builder.
            this.pushedCase_ = 0;
            this.pushed_ = null;
            return this;
        }

        /**
         * Sets the general-fault case from a builder by calling build on it, so a value that fails
         * build throws here and changes nothing. A null argument fails with a NullPointerException
         * on that call.
         */
        public Builder setGeneralFault(GeneralFault.Builder builderForValue) {
            SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultFieldBuilder = this.generalFaultBuilder_;
            // With no nested builder, the built message goes straight into pushed_, replacing
            // whatever value another case had there. onChanged then tells the parent, since
            // nothing else in this path does.
            if (generalFaultFieldBuilder == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                // When a nested builder exists, it stores the message instead, and pushed_ is not
                // written here.
                generalFaultFieldBuilder.setMessage(builderForValue.build());
            }
            // The case is recorded on both paths, so the value 101000 marks the general-fault case
            // whichever slot holds the message; code reading pushedCase_ must use the same number.
            this.pushedCase_ = 101000;
            return this;
        }

        /**
         * Same pattern as setGeneralFault for the memory-leak case: build the argument, store the
         * result in pushed_ or in the existing nested builder, then record the case.
         */
        public Builder setMemoryLeakEvent(MemoryLeakEvent.Builder builderForValue) {
            SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventFieldBuilder = this.memoryLeakEventBuilder_;
            if (memoryLeakEventFieldBuilder == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                memoryLeakEventFieldBuilder.setMessage(builderForValue.build());
            }
            // The value 101071 marks the memory-leak case, and because pushedCase_ has one value,
            // setting it replaces any case chosen before, such as a general fault set earlier.
            this.pushedCase_ = 101071;
            return this;
        }
    }
}
