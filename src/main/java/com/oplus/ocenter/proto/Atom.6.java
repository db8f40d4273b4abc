/*
 * Provides a protobuf message that holds one oneof named pushed, meaning at most one of many event
 * payloads is set at a time, stored as a case value plus the payload object. The builder has one
 * clear method per payload and a clearPushed method that drops whichever payload is set. Each
 * per-payload clear method compares the builder's case with the value that method owns before it
 * resets the case to 0 and the object to null, so clearing a payload that is not selected leaves
 * the selected one in place. If a nested single-field builder exists for that payload, it is
 * cleared as well. Otherwise onChanged is called to signal the change.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

/**
 * The built message keeps its own pushedCase_ and pushed_, separate from the builder's fields of
 * the same names; the clear methods below change only the builder's copies.
 */
public final class Atom extends
        GeneratedMessageV3 implements AtomOrBuilder {

    /**
     * 0 means no member of the pushed oneof is set; any other value identifies the single member
     * currently held in pushed_.
     */
    private int pushedCase_ = 0;
    /**
     * Typed as Object because it can hold the value of any member of the oneof; it can only be
     * read correctly together with pushedCase_.
     */
    private Object pushed_;

    /**
     * Mutable counterpart of Atom whose clear methods each follow the same two-branch pattern,
     * depending on whether that payload has a nested field builder.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            AtomOrBuilder {

        /**
         * Starts at 0, so a fresh builder has no payload selected; every per-payload clear method
         * reads this before it resets anything.
         */
        private int pushedCase_ = 0;
        /**
         * While a payload has no nested builder, its value sits here directly; the clear methods
         * null it only when pushedCase_ matches their own case value.
         */
        private Object pushed_;

        /**
         * Owns case 101189. If the case is 101188, the null branch does nothing and onChanged is
         * not called; if it is 101189, the case becomes 0, pushed_ becomes null and onChanged
         * fires. Returns this so calls can be chained.
         */
        public Atom.Builder clearTheiaResolverLauncherAnr() {
            if (theiaResolverLauncherAnrBuilder_ == null) {
                if (pushedCase_ == 101189) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                // With a nested builder present, the case and pushed_ are reset here without a
                // direct onChanged call.
                if (pushedCase_ == 101189) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                // Runs even when another payload is selected, so state left in this payload's
                // nested builder is reset as well.
                theiaResolverLauncherAnrBuilder_.clear();
            }
            return this;
        }

        /**
         * When non-null, this payload is edited through a nested builder, and
         * clearTheiaResolverLauncherAnr resets that builder in place instead of only dropping
         * pushed_.
         */
        private SingleFieldBuilderV3<
                TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> theiaResolverLauncherAnrBuilder_;

        /**
         * Owns case 101188. Calling it twice is harmless: the second call finds the case already
         * at 0 and at most clears the nested builder again.
         */
        public Atom.Builder clearTheiaResolverFrameworkBlock() {
            if (theiaResolverFrameworkBlockBuilder_ == null) {
                if (pushedCase_ == 101188) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101188) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverFrameworkBlockBuilder_.clear();
            }
            return this;
        }

        /**
         * Nested builder for the framework-block payload; when it is null,
         * clearTheiaResolverFrameworkBlock touches only pushed_ and pushedCase_.
         */
        private SingleFieldBuilderV3<
                TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;

        /**
         * Unlike the per-payload methods, this resets the case without checking it and calls
         * onChanged even if nothing was set; no nested payload builder is touched here.
         */
        public Atom.Builder clearPushed() {
            pushedCase_ = 0;
            pushed_ = null;
            onChanged();
            return this;
        }

        /**
         * Owns case 101190. For example, with case 101189 selected, only this payload's nested
         * builder is cleared, if it exists, and the launcher ANR payload stays selected.
         */
        public Atom.Builder clearTheiaResolverSystemuiAnr() {
            if (theiaResolverSystemuiAnrBuilder_ == null) {
                if (pushedCase_ == 101190) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101190) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverSystemuiAnrBuilder_.clear();
            }
            return this;
        }

        /**
         * Nested builder for the systemui ANR payload; its presence decides which branch
         * clearTheiaResolverSystemuiAnr takes.
         */
        private SingleFieldBuilderV3<
                TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder> theiaResolverSystemuiAnrBuilder_;

        /**
         * Owns case 101187. After a matching clear, the case and pushed_ are always reset
         * together, so neither ever points to a payload the other has dropped.
         */
        public Atom.Builder clearTheiaResolverTransparentWindow() {
            if (theiaResolverTransparentWindowBuilder_ == null) {
                if (pushedCase_ == 101187) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101187) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverTransparentWindowBuilder_.clear();
            }
            return this;
        }

        /**
         * Owns case 101286. The case values in this builder are unique across methods, so no two
         * clear methods ever reset the same selected payload.
         */
        public Atom.Builder clearOplusRenderthreadInfo() {
            if (oplusRenderthreadInfoBuilder_ == null) {
                if (pushedCase_ == 101286) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101286) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusRenderthreadInfoBuilder_.clear();
            }
            return this;
        }

        /**
         * Nested builder for the renderthread payload, cleared by clearOplusRenderthreadInfo
         * whenever it is non-null.
         */
        private SingleFieldBuilderV3<
                OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;

        /**
         * Owns case 101301, the highest value in this group apart from 101362; the check works by
         * equality, so ordering between values has no effect.
         */
        public Atom.Builder clearPsensorScreenEvent() {
            if (psensorScreenEventBuilder_ == null) {
                if (pushedCase_ == 101301) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101301) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                psensorScreenEventBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;

        /**
         * Owns case 101186. If no payload is set (case 0), neither branch changes the case; only
         * an existing nested builder is cleared.
         */
        public Atom.Builder clearTheiaResolverNoFocusWindow() {
            if (theiaResolverNoFocusWindowBuilder_ == null) {
                if (pushedCase_ == 101186) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101186) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverNoFocusWindowBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> theiaResolverNoFocusWindowBuilder_;

        /**
         * Owns case 101191. Its nested builder's message type is spelled OplusSFHang, while the
         * method and field use OplusSfHang.
         */
        public Atom.Builder clearTheiaResolverOplusSfHang() {
            if (theiaResolverOplusSfHangBuilder_ == null) {
                if (pushedCase_ == 101191) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101191) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverOplusSfHangBuilder_.clear();
            }
            return this;
        }

        /**
         * Nested builder for the SF hang payload, kept apart from oplusSfHangBuilder_, which
         * belongs to case 101109.
         */
        private SingleFieldBuilderV3<
                TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> theiaResolverOplusSfHangBuilder_;

        /**
         * Owns case 101183. The value returned is always this builder, whichever branch runs.
         */
        public Atom.Builder clearTheiaResolverPwkLightUpMonitor() {
            if (theiaResolverPwkLightUpMonitorBuilder_ == null) {
                if (pushedCase_ == 101183) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101183) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverPwkLightUpMonitorBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> theiaResolverPwkLightUpMonitorBuilder_;

        /**
         * Owns case 101184. In the null branch, onChanged fires only when this payload was the
         * selected one.
         */
        public Atom.Builder clearTheiaResolverPwkShutDownMonitor() {
            if (theiaResolverPwkShutDownMonitorBuilder_ == null) {
                if (pushedCase_ == 101184) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101184) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverPwkShutDownMonitorBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder, TheiaResolverPwkShutDownMonitorOrBuilder> theiaResolverPwkShutDownMonitorBuilder_;

        /**
         * Owns case 101182; same pattern, so a caller can clear it without knowing which payload
         * is currently set.
         */
        public Atom.Builder clearTheiaResolverGpu() {
            if (theiaResolverGpuBuilder_ == null) {
                if (pushedCase_ == 101182) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101182) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverGpuBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;

        /**
         * Owns case 101181. When it matches, the previously stored value is released by nulling
         * pushed_.
         */
        public Atom.Builder clearTheiaResolverLcd() {
            if (theiaResolverLcdBuilder_ == null) {
                if (pushedCase_ == 101181) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101181) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverLcdBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_;

        /**
         * Owns case 101180. With a nested builder present, that builder's clear runs after the
         * case reset, so the reset happens first.
         */
        public Atom.Builder clearTheiaResolverHardLockup() {
            if (theiaResolverHardLockupBuilder_ == null) {
                if (pushedCase_ == 101180) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101180) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverHardLockupBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;

        /**
         * Owns case 101179; follows the same check-then-reset pattern as its neighbours.
         */
        public Atom.Builder clearTheiaResolverSoftLockup() {
            if (theiaResolverSoftLockupBuilder_ == null) {
                if (pushedCase_ == 101179) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101179) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverSoftLockupBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder> theiaResolverSoftLockupBuilder_;

        /**
         * Owns case 101178, the lowest value among the theia resolver payloads shown here.
         */
        public Atom.Builder clearTheiaResolverHungtask() {
            if (theiaResolverHungtaskBuilder_ == null) {
                if (pushedCase_ == 101178) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101178) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                theiaResolverHungtaskBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;

        /**
         * Owns case 101108. A mismatched case with no nested builder makes this a no-op.
         */
        public Atom.Builder clearOplusDetectedBlankScreen() {
            if (oplusDetectedBlankScreenBuilder_ == null) {
                if (pushedCase_ == 101108) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101108) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusDetectedBlankScreenBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                OplusDetectedBlankScreen, OplusDetectedBlankScreen.Builder, OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;

        /**
         * Owns case 101287, which sits next to 101286 of clearOplusRenderthreadInfo; the two never
         * interfere because each compares for equality only.
         */
        public Atom.Builder clearOplusGpuFenceTimeout() {
            if (oplusGpuFenceTimeoutBuilder_ == null) {
                if (pushedCase_ == 101287) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101287) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusGpuFenceTimeoutBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                OplusGpuFenceTimeout, OplusGpuFenceTimeout.Builder, OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;

        /**
         * Owns case 101107; clears only this payload's state.
         */
        public Atom.Builder clearOplusLayerNumExceed() {
            if (oplusLayerNumExceedBuilder_ == null) {
                if (pushedCase_ == 101107) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101107) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusLayerNumExceedBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                OplusLayerNumExceed, OplusLayerNumExceed.Builder, OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;

        /**
         * Owns case 101106. A stored value held in pushed_ is dropped only after the case check
         * passes.
         */
        public Atom.Builder clearOplusNoBufferCommit() {
            if (oplusNoBufferCommitBuilder_ == null) {
                if (pushedCase_ == 101106) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101106) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusNoBufferCommitBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;

        /**
         * Owns case 101109, distinct from 101191 used by clearTheiaResolverOplusSfHang, although
         * both payloads relate to SF hang.
         */
        public Atom.Builder clearOplusSfHang() {
            if (oplusSfHangBuilder_ == null) {
                if (pushedCase_ == 101109) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101109) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusSfHangBuilder_.clear();
            }
            return this;
        }

        /**
         * Nested builder for case 101109; clearOplusSfHang resets it in place whenever it exists.
         */
        private SingleFieldBuilderV3<
                OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> oplusSfHangBuilder_;

        /**
         * Owns case 101226; the nested builder's message type is SystemServerHalfWatchdog, without
         * the oplus prefix used by the method name.
         */
        public Atom.Builder clearOplusSystemServerHalfWatchdog() {
            if (oplusSystemServerHalfWatchdogBuilder_ == null) {
                if (pushedCase_ == 101226) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101226) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusSystemServerHalfWatchdogBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder, SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;

        /**
         * Owns case 101228; its payload type is TheiaEventFrameworkBlock, separate from the
         * TheiaResolverFrameworkBlock payload of case 101188.
         */
        public Atom.Builder clearOplusTheiaEventFrameworkBlock() {
            if (oplusTheiaEventFrameworkBlockBuilder_ == null) {
                if (pushedCase_ == 101228) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101228) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusTheiaEventFrameworkBlockBuilder_.clear();
            }
            return this;
        }

        private SingleFieldBuilderV3<
                TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder, TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;

        /**
         * Owns case 101362; the method name says AtomFault while the payload type is
         * OplusTransactionTimeoutFault.
         */
        public Atom.Builder clearOplusTransactionTimeoutAtomFault() {
            if (oplusTransactionTimeoutAtomFaultBuilder_ == null) {
                if (pushedCase_ == 101362) {
                    pushedCase_ = 0;
                    pushed_ = null;
                    onChanged();
                }
            } else {
                if (pushedCase_ == 101362) {
                    pushedCase_ = 0;
                    pushed_ = null;
                }
                oplusTransactionTimeoutAtomFaultBuilder_.clear();
            }
            return this;
        }

        /**
         * Nested builder for the transaction-timeout payload; when it is null,
         * clearOplusTransactionTimeoutAtomFault changes only pushedCase_ and pushed_.
         */
        private SingleFieldBuilderV3<
                OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;
    }
}
