/*
 * Builds and holds a protobuf message with a single "pushed" slot that carries at most one of many
 * event payload messages, tracked by an Object payload plus an int case tag. Each Builder setter
 * checks how its member is stored. When no field builder exists for that member, it stores the
 * message in pushed_ and calls onChanged. Otherwise it hands the message to that field builder.
 * Either way the setter then writes the member's tag into pushedCase_, so the most recent setter
 * call decides which payload is live and displaces any earlier one.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

/**
 * Message side of the oneof. Together, pushed_ and pushedCase_ record which single payload member
 * is present and what it holds.
 */
public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
    /**
     * Payload of whichever member is set. It is typed Object because every member has a different
     * message type, so a reader must check pushedCase_ before casting.
     */
    private Object pushed_;
    /**
     * Zero means no member is set. Any other value is the tag of the member whose object sits in
     * pushed_.
     */
    private int pushedCase_ = 0;

    /**
     * Mutable counterpart used to assemble the oneof. It keeps its own pushed_ and pushedCase_
     * pair plus one optional SingleFieldBuilderV3 per member, and only one member can be live at a
     * time.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AtomOrBuilder {
        /**
         * Each of these per-member field builders may be null. While one is null, the matching
         * setter bypasses it and writes pushed_ directly; once it exists, that setter routes the
         * value through it instead.
         */
        private SingleFieldBuilderV3<OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;
        private SingleFieldBuilderV3<OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;
        private SingleFieldBuilderV3<OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> oplusSfHangBuilder_;
        private SingleFieldBuilderV3<SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder, SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;
        private SingleFieldBuilderV3<TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder, TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;
        private SingleFieldBuilderV3<OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;
        private SingleFieldBuilderV3<PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;
        /**
         * Builder-side payload, written only by setters whose member has no field builder. When a
         * field builder is used instead, this field keeps its previous contents.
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
         * Starts at 0, meaning no member is selected, until a setter writes its tag. Only the last
         * tag written counts.
         */
        private int pushedCase_ = 0;

        /**
         * Makes OplusNoBufferCommit the live member under tag 101106. For example, on a fresh
         * builder with a null field builder, the value goes into pushed_, onChanged fires, and
         * pushedCase_ moves from 0 to 101106.
         */
        public Builder setOplusNoBufferCommit(OplusNoBufferCommit value) {
            // Reads the field into a local once, so the null test and the later setMessage call
            // use the same reference.
            SingleFieldBuilderV3<OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_ = this.oplusNoBufferCommitBuilder_;
            if (oplusNoBufferCommitBuilder_ == null) {
                // Throws NullPointerException for a null value before pushed_ or the tag changes,
                // so a failed call leaves the builder's oneof state as it was.
                value.getClass();
                this.pushed_ = value;
                // Notifies the builder machinery that content changed. This call is made only on
                // the direct-storage path; the other path relies on the field builder's own
                // handling.
                onChanged();
            } else {
                // Delegates storage to the existing field builder. pushed_ is not written here, so
                // for this tag the field builder, not pushed_, holds the value.
                oplusNoBufferCommitBuilder_.setMessage(value);
            }
            // Written after both branches, so the tag always names the member just stored and
            // replaces whatever tag was there before.
            this.pushedCase_ = 101106;
            // Returns this builder so that setter calls can be chained.
            return this;
        }

        /**
         * Same pattern as the other setters, selecting OplusRenderthreadInfo with tag 101286. If
         * the builder held OplusNoBufferCommit at 101106, the tag is overwritten and that payload
         * is no longer live.
         */
        public Builder setOplusRenderthreadInfo(OplusRenderthreadInfo value) {
            SingleFieldBuilderV3<OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_ = this.oplusRenderthreadInfoBuilder_;
            if (oplusRenderthreadInfoBuilder_ == null) {
                // A null value fails here with NullPointerException, before any field is touched.
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                oplusRenderthreadInfoBuilder_.setMessage(value);
            }
            // The tag is assigned whichever storage path ran, keeping pushedCase_ consistent with
            // the member just supplied.
            this.pushedCase_ = 101286;
            return this;
        }

        /**
         * Selects OplusSFHang with tag 101109. When its field builder is null, the value is stored
         * in pushed_ and onChanged is called; otherwise the field builder receives it.
         */
        public Builder setOplusSfHang(OplusSFHang value) {
            SingleFieldBuilderV3<OplusSFHang, OplusSFHang.Builder, OplusSFHangOrBuilder> oplusSfHangBuilder_ = this.oplusSfHangBuilder_;
            if (oplusSfHangBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                oplusSfHangBuilder_.setMessage(value);
            }
            // Overwrites any previous member's tag. The case tag, not pushed_, is what decides
            // which member is current.
            this.pushedCase_ = 101109;
            return this;
        }

        /**
         * Selects SystemServerHalfWatchdog under tag 101226. The method name and the parameter
         * type differ, but the stored payload is the given SystemServerHalfWatchdog message.
         */
        public Builder setOplusSystemServerHalfWatchdog(SystemServerHalfWatchdog value) {
            SingleFieldBuilderV3<SystemServerHalfWatchdog, SystemServerHalfWatchdog.Builder, SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_ = this.oplusSystemServerHalfWatchdogBuilder_;
            if (oplusSystemServerHalfWatchdogBuilder_ == null) {
                // Null check by dereference, so a null argument throws before the builder changes.
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                oplusSystemServerHalfWatchdogBuilder_.setMessage(value);
            }
            // Written last in both branches. A setter that threw on null never reaches this line,
            // so the old tag survives.
            this.pushedCase_ = 101226;
            return this;
        }

        /**
         * Selects TheiaEventFrameworkBlock with tag 101228, using the same two storage routes as
         * the other setters.
         */
        public Builder setOplusTheiaEventFrameworkBlock(TheiaEventFrameworkBlock value) {
            SingleFieldBuilderV3<TheiaEventFrameworkBlock, TheiaEventFrameworkBlock.Builder, TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_ = this.oplusTheiaEventFrameworkBlockBuilder_;
            if (oplusTheiaEventFrameworkBlockBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                // Uses the member's existing field builder. pushed_ is left untouched on this
                // path.
                oplusTheiaEventFrameworkBlockBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101228;
            return this;
        }

        /**
         * Selects OplusTransactionTimeoutFault under tag 101362. As with the others, calling a
         * different setter afterwards replaces this selection.
         */
        public Builder setOplusTransactionTimeoutAtomFault(OplusTransactionTimeoutFault value) {
            SingleFieldBuilderV3<OplusTransactionTimeoutFault, OplusTransactionTimeoutFault.Builder, OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_ = this.oplusTransactionTimeoutAtomFaultBuilder_;
            if (oplusTransactionTimeoutAtomFaultBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                oplusTransactionTimeoutAtomFaultBuilder_.setMessage(value);
            }
            // Tags are fixed per member and not consecutive across setters, so each setter must
            // write its own constant exactly.
            this.pushedCase_ = 101362;
            return this;
        }

        /**
         * Selects PSensorScreenEvent with tag 101301. A null argument is rejected on the direct
         * path before the tag is updated.
         */
        public Builder setPsensorScreenEvent(PSensorScreenEvent value) {
            SingleFieldBuilderV3<PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventBuilder_ = this.psensorScreenEventBuilder_;
            if (psensorScreenEventBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                psensorScreenEventBuilder_.setMessage(value);
            }
            // The tag is updated only after the value has been accepted by one of the two
            // branches.
            this.pushedCase_ = 101301;
            return this;
        }

        /**
         * Selects TheiaResolverFrameworkBlock under tag 101188. For example, after
         * setWmsSurfaceNotDrawn (101051), calling this leaves pushedCase_ at 101188.
         */
        public Builder setTheiaResolverFrameworkBlock(TheiaResolverFrameworkBlock value) {
            SingleFieldBuilderV3<TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_ = this.theiaResolverFrameworkBlockBuilder_;
            if (theiaResolverFrameworkBlockBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverFrameworkBlockBuilder_.setMessage(value);
            }
            // Replaces any earlier tag, so only this member is reported as set.
            this.pushedCase_ = 101188;
            return this;
        }

        /**
         * Selects TheiaResolverGpu with tag 101182, storing the message in pushed_ or in its field
         * builder depending on whether that builder exists.
         */
        public Builder setTheiaResolverGpu(TheiaResolverGpu value) {
            SingleFieldBuilderV3<TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_ = this.theiaResolverGpuBuilder_;
            if (theiaResolverGpuBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverGpuBuilder_.setMessage(value);
            }
            // The final tag reflects this member regardless of which branch stored the value.
            this.pushedCase_ = 101182;
            return this;
        }

        /**
         * Selects TheiaResolverHardLockup under tag 101180, following the same
         * null-check-then-store order as the other setters.
         */
        public Builder setTheiaResolverHardLockup(TheiaResolverHardLockup value) {
            SingleFieldBuilderV3<TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_ = this.theiaResolverHardLockupBuilder_;
            if (theiaResolverHardLockupBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverHardLockupBuilder_.setMessage(value);
            }
            // The tag is assigned after storage so that a thrown NullPointerException leaves the
            // previous selection intact.
            this.pushedCase_ = 101180;
            return this;
        }

        /**
         * Selects TheiaResolverHungtask with tag 101178. Repeating the call with a new value
         * replaces the stored message and rewrites the same tag.
         */
        public Builder setTheiaResolverHungtask(TheiaResolverHungtask value) {
            SingleFieldBuilderV3<TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_ = this.theiaResolverHungtaskBuilder_;
            if (theiaResolverHungtaskBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverHungtaskBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101178;
            return this;
        }

        /**
         * Selects TheiaResolverLauncherAnr under tag 101189. The direct path calls onChanged,
         * while the field-builder path delegates to setMessage.
         */
        public Builder setTheiaResolverLauncherAnr(TheiaResolverLauncherAnr value) {
            SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> theiaResolverLauncherAnrBuilder_ = this.theiaResolverLauncherAnrBuilder_;
            if (theiaResolverLauncherAnrBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverLauncherAnrBuilder_.setMessage(value);
            }
            // Overwrites pushedCase_ with this member's tag, ending whichever member was live
            // before.
            this.pushedCase_ = 101189;
            return this;
        }

        /**
         * Selects TheiaResolverLcd with tag 101181, using the field builder if one exists and
         * pushed_ otherwise.
         */
        public Builder setTheiaResolverLcd(TheiaResolverLcd value) {
            SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_ = this.theiaResolverLcdBuilder_;
            if (theiaResolverLcdBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverLcdBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101181;
            return this;
        }

        /**
         * Selects TheiaResolverNoFocusWindow under tag 101186. It is a separate member from
         * WMSNoFocusWindow at 101054, so setting one displaces the other.
         */
        public Builder setTheiaResolverNoFocusWindow(TheiaResolverNoFocusWindow value) {
            SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> theiaResolverNoFocusWindowBuilder_ = this.theiaResolverNoFocusWindowBuilder_;
            if (theiaResolverNoFocusWindowBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverNoFocusWindowBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101186;
            return this;
        }

        /**
         * Selects TheiaResolverOplusSFHang with tag 101191. This is a different member from
         * OplusSFHang at 101109, even though their names are similar.
         */
        public Builder setTheiaResolverOplusSfHang(TheiaResolverOplusSFHang value) {
            SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> theiaResolverOplusSfHangBuilder_ = this.theiaResolverOplusSfHangBuilder_;
            if (theiaResolverOplusSfHangBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverOplusSfHangBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101191;
            return this;
        }

        /**
         * Selects TheiaResolverPwkLightUpMonitor under tag 101183, using the same two-branch
         * storage.
         */
        public Builder setTheiaResolverPwkLightUpMonitor(TheiaResolverPwkLightUpMonitor value) {
            SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> theiaResolverPwkLightUpMonitorBuilder_ = this.theiaResolverPwkLightUpMonitorBuilder_;
            if (theiaResolverPwkLightUpMonitorBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverPwkLightUpMonitorBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101183;
            return this;
        }

        /**
         * Selects TheiaResolverPwkShutDownMonitor with tag 101184. A null argument throws before
         * pushed_ changes.
         */
        public Builder setTheiaResolverPwkShutDownMonitor(TheiaResolverPwkShutDownMonitor value) {
            SingleFieldBuilderV3<TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder, TheiaResolverPwkShutDownMonitorOrBuilder> theiaResolverPwkShutDownMonitorBuilder_ = this.theiaResolverPwkShutDownMonitorBuilder_;
            if (theiaResolverPwkShutDownMonitorBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverPwkShutDownMonitorBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101184;
            return this;
        }

        /**
         * Selects TheiaResolverSoftLockup under tag 101179, using the same storage and tag-last
         * order as the other setters.
         */
        public Builder setTheiaResolverSoftLockup(TheiaResolverSoftLockup value) {
            SingleFieldBuilderV3<TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder> theiaResolverSoftLockupBuilder_ = this.theiaResolverSoftLockupBuilder_;
            if (theiaResolverSoftLockupBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverSoftLockupBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101179;
            return this;
        }

        /**
         * Selects TheiaResolverSystemuiAnr with tag 101190. It replaces any member chosen by an
         * earlier call.
         */
        public Builder setTheiaResolverSystemuiAnr(TheiaResolverSystemuiAnr value) {
            SingleFieldBuilderV3<TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder> theiaResolverSystemuiAnrBuilder_ = this.theiaResolverSystemuiAnrBuilder_;
            if (theiaResolverSystemuiAnrBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverSystemuiAnrBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101190;
            return this;
        }

        /**
         * Selects TheiaResolverTransparentWindow under tag 101187. It is distinct from
         * WMSTransparentWindow at 101053.
         */
        public Builder setTheiaResolverTransparentWindow(TheiaResolverTransparentWindow value) {
            SingleFieldBuilderV3<TheiaResolverTransparentWindow, TheiaResolverTransparentWindow.Builder, TheiaResolverTransparentWindowOrBuilder> theiaResolverTransparentWindowBuilder_ = this.theiaResolverTransparentWindowBuilder_;
            if (theiaResolverTransparentWindowBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverTransparentWindowBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101187;
            return this;
        }

        /**
         * Selects TheiaResolverUiTimeOut with tag 101185. The setter's name spells the type
         * differently, but the stored payload is the given message.
         */
        public Builder setTheiaResolverUiTimeout(TheiaResolverUiTimeOut value) {
            SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> theiaResolverUiTimeoutBuilder_ = this.theiaResolverUiTimeoutBuilder_;
            if (theiaResolverUiTimeoutBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                theiaResolverUiTimeoutBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101185;
            return this;
        }

        /**
         * Selects WMSNoFocusWindow under tag 101054, using pushed_ when no field builder exists
         * and the field builder otherwise.
         */
        public Builder setWmsNoFocusWindow(WMSNoFocusWindow value) {
            SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> wmsNoFocusWindowBuilder_ = this.wmsNoFocusWindowBuilder_;
            if (wmsNoFocusWindowBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                wmsNoFocusWindowBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101054;
            return this;
        }

        /**
         * Selects WMSSurfaceInvisible with tag 101052, following the same null check, storage and
         * tag order.
         */
        public Builder setWmsSurfaceInvisible(WMSSurfaceInvisible value) {
            SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> wmsSurfaceInvisibleBuilder_ = this.wmsSurfaceInvisibleBuilder_;
            if (wmsSurfaceInvisibleBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                wmsSurfaceInvisibleBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101052;
            return this;
        }

        /**
         * Selects WMSSurfaceNotDrawn under tag 101051, the lowest tag among these setters. A later
         * call to any other setter replaces it.
         */
        public Builder setWmsSurfaceNotDrawn(WMSSurfaceNotDrawn value) {
            SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> wmsSurfaceNotDrawnBuilder_ = this.wmsSurfaceNotDrawnBuilder_;
            if (wmsSurfaceNotDrawnBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                wmsSurfaceNotDrawnBuilder_.setMessage(value);
            }
            this.pushedCase_ = 101051;
            return this;
        }

        /**
         * Selects WMSTransparentWindow with tag 101053. Like every setter here, it returns this
         * for chaining after recording the tag.
         */
        public Builder setWmsTransparentWindow(WMSTransparentWindow value) {
            SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> wmsTransparentWindowBuilder_ = this.wmsTransparentWindowBuilder_;
            if (wmsTransparentWindowBuilder_ == null) {
                value.getClass();
                this.pushed_ = value;
                onChanged();
            } else {
                wmsTransparentWindowBuilder_.setMessage(value);
            }
            // The tag is written last, so pushedCase_ matches the member just stored on either
            // path.
            this.pushedCase_ = 101053;
            return this;
        }
    }
}
