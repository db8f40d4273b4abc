/*
 * Builds a message that holds exactly one of many nested event messages, chosen by a case number.
 * The outer class and its Builder each keep the same pair of fields: pushed_ holds the chosen
 * message and pushedCase_ records which alternative it is, with 0 meaning none. The Builder also
 * has one SingleFieldBuilderV3 slot per alternative, and each slot may be null. Every setter
 * builds the passed builder at once. If that alternative's slot is null, the setter stores the
 * result in pushed_ and calls onChanged; otherwise it hands the result to the slot. Either way it
 * then writes the alternative's case number, so only the last alternative set is kept.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
    /**
     * Typed as Object because the alternatives are unrelated message types; pushedCase_ says which
     * type to cast it to.
     */
    private Object pushed_;
    /**
     * Starts at 0, meaning no alternative is set; each nonzero value is a case number such as
     * 101108.
     */
    private int pushedCase_ = 0;

    /**
     * Mirrors the outer class's pushed_ and pushedCase_ pair, and uses the field-builder slots
     * below to decide where each set value goes.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Atom.Builder> implements AtomOrBuilder {
        /**
         * Receives a set value only when that alternative's field builder is null; otherwise the
         * value goes to the field builder instead.
         */
        private Object pushed_;
        /**
         * Each slot is tested for null by its setter: a non-null slot takes the value through
         * setMessage, and a null slot leaves the value in pushed_.
         */
        private SingleFieldBuilderV3<OplusDetectedBlankScreen, OplusDetectedBlankScreen.Builder, OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;
        private SingleFieldBuilderV3<OplusLayerNumExceed, OplusLayerNumExceed.Builder, OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;
        private SingleFieldBuilderV3<OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;
        private SingleFieldBuilderV3<OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> oplusSfHangBuilder_;
        private SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;
        private SingleFieldBuilderV3<PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;
        private SingleFieldBuilderV3<OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;
        private SingleFieldBuilderV3<OplusGpuFenceTimeout, OplusGpuFenceTimeout.Builder, OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;
        private SingleFieldBuilderV3<TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;
        private SingleFieldBuilderV3<TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;
        private SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> theiaResolverLauncherAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> theiaResolverPwkLightUpMonitorBuilder_;
        private SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> theiaResolverOplusSfHangBuilder_;
        private SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> theiaResolverNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder, SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;
        private SingleFieldBuilderV3<TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder, TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;
        /**
         * This slot and the next four all carry different case numbers, 101147 through 101151, but
         * only this one has the OplusCameraException type.
         */
        private SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;
        /**
         * This slot and the next three share the OplusCamHalException type, so only the case
         * number written by each setter (101148 to 101151) tells them apart.
         */
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;
        private SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
        private SingleFieldBuilderV3<OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;
        /**
         * Shared by every setter in this Builder, so the last setter called wins. For example,
         * setOplusLayerNumExceed and then setOplusSfHang leave 101109.
         */
        private int pushedCase_ = 0;

        /**
         * Calls build on builderForValue before storing anything, so a null argument throws before
         * pushed_ or pushedCase_ changes.
         */
        public Builder setOplusDetectedBlankScreen(OplusDetectedBlankScreen.Builder builderForValue) {
            if (this.oplusDetectedBlankScreenBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                // Only the branch that writes pushed_ directly calls onChanged; the other branch
                // relies on setMessage.
                onChanged();
            } else {
                this.oplusDetectedBlankScreenBuilder_.setMessage(builderForValue.build());
            }
            // Set after both branches, so the case number is the same whichever route stored the
            // value. A later setter for another alternative overwrites it.
            this.pushedCase_ = 101108;
            return this;
        }

        /**
         * Works like setOplusDetectedBlankScreen but records 101107; case numbers do not follow
         * the order the setters are written in.
         */
        public Builder setOplusLayerNumExceed(OplusLayerNumExceed.Builder builderForValue) {
            if (this.oplusLayerNumExceedBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusLayerNumExceedBuilder_.setMessage(builderForValue.build());
            }
            // Is one less than the blank-screen case 101108, even though this setter comes after
            // it.
            this.pushedCase_ = 101107;
            return this;
        }

        /**
         * Writes to pushed_ directly when oplusNoBufferCommitBuilder_ is null; otherwise it passes
         * the built message to that field builder.
         */
        public Builder setOplusNoBufferCommit(OplusNoBufferCommit.Builder builderForValue) {
            if (this.oplusNoBufferCommitBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusNoBufferCommitBuilder_.setMessage(builderForValue.build());
            }
            // Is the lowest case number in this group, 101106. The neighbouring setters use
            // 101107, 101108 and 101109.
            this.pushedCase_ = 101106;
            return this;
        }

        /**
         * Records 101109, which is above the blank-screen case 101108 declared before it.
         */
        public Builder setOplusSfHang(OplusSFHang.Builder builderForValue) {
            if (this.oplusSfHangBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusSfHangBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101109;
            return this;
        }

        /**
         * Uses the same two-branch pattern, keyed on the oPLUSRENDERTHREADBLOCKEDBuilder_ slot,
         * and records case 101311.
         */
        public Builder setOPLUSRENDERTHREADBLOCKED(OplusRenderThreadBlockedEvent.Builder builderForValue) {
            if (this.oPLUSRENDERTHREADBLOCKEDBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oPLUSRENDERTHREADBLOCKEDBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101311;
            return this;
        }

        /**
         * Stores a PSensorScreenEvent and records case 101301. Calling it after another setter
         * replaces both pushed_ and the case number.
         */
        public Builder setPsensorScreenEvent(PSensorScreenEvent.Builder builderForValue) {
            if (this.psensorScreenEventBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.psensorScreenEventBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101301;
            return this;
        }

        /**
         * Records 101286. This is one below the GPU fence timeout case 101287, which is set
         * further down.
         */
        public Builder setOplusRenderthreadInfo(OplusRenderthreadInfo.Builder builderForValue) {
            if (this.oplusRenderthreadInfoBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusRenderthreadInfoBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101286;
            return this;
        }

        /**
         * Sets the oneof to the SystemServerHalfWatchdog alternative, whose slot field is named
         * oplusSystemServerHalfWatchdogBuilder_. It records 101226.
         */
        public Builder setOplusSystemServerHalfWatchdog(SystemServerHalfWatchdog.Builder builderForValue) {
            if (this.oplusSystemServerHalfWatchdogBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusSystemServerHalfWatchdogBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101226;
            return this;
        }

        /**
         * Records 101188. The resolver setters in this Builder use cases 101178 to 101191, but not
         * every number in that range.
         */
        public Builder setTheiaResolverFrameworkBlock(TheiaResolverFrameworkBlock.Builder builderForValue) {
            if (this.theiaResolverFrameworkBlockBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverFrameworkBlockBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101188;
            return this;
        }

        /**
         * Records 101182, which lies between the Lcd case 101181 and the PwkLightUpMonitor case
         * 101183.
         */
        public Builder setTheiaResolverGpu(TheiaResolverGpu.Builder builderForValue) {
            if (this.theiaResolverGpuBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverGpuBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101182;
            return this;
        }

        /**
         * Records 101189, one above the FrameworkBlock resolver case 101188.
         */
        public Builder setTheiaResolverLauncherAnr(TheiaResolverLauncherAnr.Builder builderForValue) {
            if (this.theiaResolverLauncherAnrBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverLauncherAnrBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101189;
            return this;
        }

        /**
         * Records 101181. The value is built from builderForValue at call time.
         */
        public Builder setTheiaResolverLcd(TheiaResolverLcd.Builder builderForValue) {
            if (this.theiaResolverLcdBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverLcdBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101181;
            return this;
        }

        /**
         * Records 101178, the lowest of the resolver cases set in this Builder.
         */
        public Builder setTheiaResolverHungtask(TheiaResolverHungtask.Builder builderForValue) {
            if (this.theiaResolverHungtaskBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverHungtaskBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101178;
            return this;
        }

        /**
         * Records 101180. It follows the same rule as the other setters: write pushed_ directly if
         * the slot is null, otherwise use setMessage.
         */
        public Builder setTheiaResolverHardLockup(TheiaResolverHardLockup.Builder builderForValue) {
            if (this.theiaResolverHardLockupBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverHardLockupBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101180;
            return this;
        }

        /**
         * Records 101183 after storing the built TheiaResolverPwkLightUpMonitor by one of the two
         * routes.
         */
        public Builder setTheiaResolverPwkLightUpMonitor(TheiaResolverPwkLightUpMonitor.Builder builderForValue) {
            if (this.theiaResolverPwkLightUpMonitorBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverPwkLightUpMonitorBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101183;
            return this;
        }

        /**
         * Records 101191, the highest resolver case here. It uses the TheiaResolverOplusSFHang
         * type, which is separate from the OplusSFHang type used by setOplusSfHang.
         */
        public Builder setTheiaResolverOplusSfHang(TheiaResolverOplusSFHang.Builder builderForValue) {
            if (this.theiaResolverOplusSfHangBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverOplusSfHangBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101191;
            return this;
        }

        /**
         * Records 101186. If the slot is non-null, pushed_ is left unchanged, but pushedCase_ is
         * still overwritten.
         */
        public Builder setTheiaResolverNoFocusWindow(TheiaResolverNoFocusWindow.Builder builderForValue) {
            if (this.theiaResolverNoFocusWindowBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.theiaResolverNoFocusWindowBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101186;
            return this;
        }

        /**
         * Records 101287, which follows the renderthread-info case 101286.
         */
        public Builder setOplusGpuFenceTimeout(OplusGpuFenceTimeout.Builder builderForValue) {
            if (this.oplusGpuFenceTimeoutBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusGpuFenceTimeoutBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101287;
            return this;
        }

        /**
         * The one camera setter whose message type is OplusCameraException. It records 101147,
         * just below the four OplusCamHalException cases.
         */
        public Builder setOplusCameraExceptionMsg(OplusCameraException.Builder builderForValue) {
            if (this.oplusCameraExceptionMsgBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusCameraExceptionMsgBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101147;
            return this;
        }

        /**
         * The first of four setters that take OplusCamHalException.Builder. They differ only in
         * their slot and in the case they record, here 101148.
         */
        public Builder setOplusCameraSoftimeoutMsg(OplusCamHalException.Builder builderForValue) {
            if (this.oplusCameraSoftimeoutMsgBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusCameraSoftimeoutMsgBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101148;
            return this;
        }

        /**
         * Records 101149. Because the type matches its neighbours, swapping this call for
         * setOplusCameraSoftimeoutMsg would still compile but would tag the message with a
         * different case.
         */
        public Builder setOplusCameraFrameseletimeoutMsg(OplusCamHalException.Builder builderForValue) {
            if (this.oplusCameraFrameseletimeoutMsgBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusCameraFrameseletimeoutMsgBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101149;
            return this;
        }

        /**
         * Records 101150 through the oplusCameraReqtimeoutMsgBuilder_ slot.
         */
        public Builder setOplusCameraReqtimeoutMsg(OplusCamHalException.Builder builderForValue) {
            if (this.oplusCameraReqtimeoutMsgBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusCameraReqtimeoutMsgBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101150;
            return this;
        }

        /**
         * Records 101151, the last of the four OplusCamHalException cases.
         */
        public Builder setOplusCameraAedarkMsg(OplusCamHalException.Builder builderForValue) {
            if (this.oplusCameraAedarkMsgBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusCameraAedarkMsgBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101151;
            return this;
        }

        /**
         * Stores a TheiaEventFrameworkBlock and records 101228. This is two above the
         * half-watchdog case 101226.
         */
        public Builder setOplusTheiaEventFrameworkBlock(TheiaEventFrameworkBlock.Builder builderForValue) {
            if (this.oplusTheiaEventFrameworkBlockBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                this.oplusTheiaEventFrameworkBlockBuilder_.setMessage(builderForValue.build());
            }
            this.pushedCase_ = 101228;
            return this;
        }

        public Builder setOplusBarrierTimeoutAtomFault(OplusBarrierTimeoutFault.Builder builderForValue) {
            // Reads the slot field once into a local variable of the same name, so the null test
            // and the setMessage call use the same reference. The behaviour matches the other
            // setters.
            SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_ = this.oplusBarrierTimeoutAtomFaultBuilder_;
            if (oplusBarrierTimeoutAtomFaultBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                oplusBarrierTimeoutAtomFaultBuilder_.setMessage(builderForValue.build());
            }
            // Records 101361, one below the transaction timeout case 101362 set by the next
            // setter.
            this.pushedCase_ = 101361;
            return this;
        }

        public Builder setOplusTransactionTimeoutAtomFault(OplusTransactionTimeoutFault.Builder builderForValue) {
            // Uses the same single-read pattern as setOplusBarrierTimeoutAtomFault: the local copy
            // shadows the field for both the null check and the call.
            SingleFieldBuilderV3<OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_ = this.oplusTransactionTimeoutAtomFaultBuilder_;
            if (oplusTransactionTimeoutAtomFaultBuilder_ == null) {
                this.pushed_ = builderForValue.build();
                onChanged();
            } else {
                oplusTransactionTimeoutAtomFaultBuilder_.setMessage(builderForValue.build());
            }
            // Records 101362. As with every setter here, the return of this lets calls be chained,
            // and the last call in a chain decides the stored case.
            this.pushedCase_ = 101362;
            return this;
        }
    }
}
