/*
 * Builds a message that holds one payload out of many event kinds: the payload sits in the single
 * Object slot pushed_, and the int tag pushedCase_ records which message class it holds. Each
 * merge method combines the incoming message with the stored one when the tag already names the
 * same kind, and otherwise replaces it. Each set method replaces the payload outright. Every
 * method writes its payload either straight into pushed_ or, when that kind's SingleFieldBuilderV3
 * field is non-null, into that field builder. Every method then writes its own tag last, so the
 * tag and the cast that readers apply to pushed_ stay in step.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;
import com.google.protobuf.SingleFieldBuilderV3;

public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {

    /**
     * Payload of whichever kind pushedCase_ names; it is typed Object because many unrelated
     * message classes share this one slot.
     */
    private Object pushed_;
    /**
     * Kind tag for pushed_; 0 means no kind has been chosen, and each nonzero value matches
     * exactly one payload class.
     */
    private int pushedCase_ = 0;

    /**
     * Mutable counterpart of Atom, with its own pushed_ and pushedCase_ pair declared below.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Atom.Builder> implements AtomOrBuilder {
        /**
         * When the tag already says 101179, merges value into the stored soft-lockup message;
         * otherwise it makes value the payload and drops any payload of another kind. For example,
         * if the builder holds a 101190 payload, calling this leaves only value with tag 101179.
         */
        public Builder mergeTheiaResolverSoftLockup(TheiaResolverSoftLockup value) {
            if (theiaResolverSoftLockupBuilder_ == null) {
                // The tag test must come first, because it guards the cast on the next line. A
                // stored default instance is not copied; plain replacement gives the same result
                // as merging into it.
                if (pushedCase_ == 101179 && pushed_ != TheiaResolverSoftLockup.getDefaultInstance()) {
                    // Copies the stored message into a fresh builder, folds in value's set fields,
                    // and builds without the required-field check, so an incomplete result can
                    // still be stored.
                    pushed_ = TheiaResolverSoftLockup.newBuilder((TheiaResolverSoftLockup) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                // Tells the builder framework that this builder's state changed; the field-builder
                // branch below does not call it here.
                onChanged();
            } else {
                // Field-builder branch: the stored content is merged only if it is already a
                // soft-lockup message. Otherwise setMessage overwrites the field builder's content
                // with value.
                if (pushedCase_ == 101179) {
                    theiaResolverSoftLockupBuilder_.mergeFrom((TheiaResolverSoftLockup) value);
                } else {
                    theiaResolverSoftLockupBuilder_.setMessage((TheiaResolverSoftLockup) value);
                }
            }
            // Written after both branches, so the tag switches to this kind even when the previous
            // payload was of another kind.
            pushedCase_ = 101179;
            return this;
        }

        /**
         * Same merge-or-replace rule as the soft-lockup merge, keyed on tag 101190; a payload of
         * any other kind is discarded, not combined.
         */
        public Builder mergeTheiaResolverSystemuiAnr(TheiaResolverSystemuiAnr value) {
            if (theiaResolverSystemuiAnrBuilder_ == null) {
                if (pushedCase_ == 101190 && pushed_ != TheiaResolverSystemuiAnr.getDefaultInstance()) {
                    pushed_ = TheiaResolverSystemuiAnr.newBuilder((TheiaResolverSystemuiAnr) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                onChanged();
            } else {
                if (pushedCase_ == 101190) {
                    theiaResolverSystemuiAnrBuilder_.mergeFrom((TheiaResolverSystemuiAnr) value);
                } else {
                    theiaResolverSystemuiAnrBuilder_.setMessage((TheiaResolverSystemuiAnr) value);
                }
            }
            pushedCase_ = 101190;
            return this;
        }

        /**
         * Same merge-or-replace rule, keyed on tag 101187.
         */
        public Builder mergeTheiaResolverTransparentWindow(TheiaResolverTransparentWindow value) {
            if (theiaResolverTransparentWindowBuilder_ == null) {
                if (pushedCase_ == 101187 && pushed_ != TheiaResolverTransparentWindow.getDefaultInstance()) {
                    pushed_ = TheiaResolverTransparentWindow.newBuilder((TheiaResolverTransparentWindow) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                onChanged();
            } else {
                if (pushedCase_ == 101187) {
                    theiaResolverTransparentWindowBuilder_.mergeFrom((TheiaResolverTransparentWindow) value);
                } else {
                    theiaResolverTransparentWindowBuilder_.setMessage((TheiaResolverTransparentWindow) value);
                }
            }
            pushedCase_ = 101187;
            return this;
        }

        /**
         * Same merge-or-replace rule, keyed on tag 101185. The parameter class
         * TheiaResolverUiTimeOut is the one that the casts and the default-instance check use.
         */
        public Builder mergeTheiaResolverUiTimeout(TheiaResolverUiTimeOut value) {
            if (theiaResolverUiTimeoutBuilder_ == null) {
                if (pushedCase_ == 101185 && pushed_ != TheiaResolverUiTimeOut.getDefaultInstance()) {
                    pushed_ = TheiaResolverUiTimeOut.newBuilder((TheiaResolverUiTimeOut) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                onChanged();
            } else {
                if (pushedCase_ == 101185) {
                    theiaResolverUiTimeoutBuilder_.mergeFrom((TheiaResolverUiTimeOut) value);
                } else {
                    theiaResolverUiTimeoutBuilder_.setMessage((TheiaResolverUiTimeOut) value);
                }
            }
            pushedCase_ = 101185;
            return this;
        }

        /**
         * Same merge-or-replace rule, keyed on tag 101054.
         */
        public Builder mergeWmsNoFocusWindow(WMSNoFocusWindow value) {
            if (wmsNoFocusWindowBuilder_ == null) {
                if (pushedCase_ == 101054 && pushed_ != WMSNoFocusWindow.getDefaultInstance()) {
                    pushed_ = WMSNoFocusWindow.newBuilder((WMSNoFocusWindow) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                onChanged();
            } else {
                if (pushedCase_ == 101054) {
                    wmsNoFocusWindowBuilder_.mergeFrom((WMSNoFocusWindow) value);
                } else {
                    wmsNoFocusWindowBuilder_.setMessage((WMSNoFocusWindow) value);
                }
            }
            pushedCase_ = 101054;
            return this;
        }

        /**
         * Same merge-or-replace rule, keyed on tag 101052.
         */
        public Builder mergeWmsSurfaceInvisible(WMSSurfaceInvisible value) {
            if (wmsSurfaceInvisibleBuilder_ == null) {
                if (pushedCase_ == 101052 && pushed_ != WMSSurfaceInvisible.getDefaultInstance()) {
                    pushed_ = WMSSurfaceInvisible.newBuilder((WMSSurfaceInvisible) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                onChanged();
            } else {
                if (pushedCase_ == 101052) {
                    wmsSurfaceInvisibleBuilder_.mergeFrom((WMSSurfaceInvisible) value);
                } else {
                    wmsSurfaceInvisibleBuilder_.setMessage((WMSSurfaceInvisible) value);
                }
            }
            pushedCase_ = 101052;
            return this;
        }

        /**
         * Same merge-or-replace rule, keyed on tag 101051.
         */
        public Builder mergeWmsSurfaceNotDrawn(WMSSurfaceNotDrawn value) {
            if (wmsSurfaceNotDrawnBuilder_ == null) {
                if (pushedCase_ == 101051 && pushed_ != WMSSurfaceNotDrawn.getDefaultInstance()) {
                    pushed_ = WMSSurfaceNotDrawn.newBuilder((WMSSurfaceNotDrawn) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                onChanged();
            } else {
                if (pushedCase_ == 101051) {
                    wmsSurfaceNotDrawnBuilder_.mergeFrom((WMSSurfaceNotDrawn) value);
                } else {
                    wmsSurfaceNotDrawnBuilder_.setMessage((WMSSurfaceNotDrawn) value);
                }
            }
            pushedCase_ = 101051;
            return this;
        }

        /**
         * Same merge-or-replace rule, keyed on tag 101053.
         */
        public Builder mergeWmsTransparentWindow(WMSTransparentWindow value) {
            if (wmsTransparentWindowBuilder_ == null) {
                if (pushedCase_ == 101053 && pushed_ != WMSTransparentWindow.getDefaultInstance()) {
                    pushed_ = WMSTransparentWindow.newBuilder((WMSTransparentWindow) pushed_)
                            .mergeFrom((Message) value).buildPartial();
                } else {
                    pushed_ = value;
                }
                onChanged();
            } else {
                if (pushedCase_ == 101053) {
                    wmsTransparentWindowBuilder_.mergeFrom((WMSTransparentWindow) value);
                } else {
                    wmsTransparentWindowBuilder_.setMessage((WMSTransparentWindow) value);
                }
            }
            pushedCase_ = 101053;
            return this;
        }

        /**
         * Replaces the payload with value whatever the current tag is; nothing is merged, and a
         * payload of any kind is dropped.
         */
        public Builder setGeneralFault(GeneralFault value) {
            if (generalFaultBuilder_ == null) {
                // The null check runs before pushed_ or the tag is written, so a rejected call
                // leaves the builder as it was.
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                // With a field builder present, the message goes into it, and pushed_ is not
                // touched by this method.
                generalFaultBuilder_.setMessage(value);
            }
            // Set on both paths, so the field-builder path also switches the kind to 101000.
            pushedCase_ = 101000;
            return this;
        }

        /**
         * Replace-only setter like setGeneralFault, with tag 101071 and the same null check before
         * any state changes.
         */
        public Builder setMemoryLeakEvent(MemoryLeakEvent value) {
            if (memoryLeakEventBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                memoryLeakEventBuilder_.setMessage(value);
            }
            pushedCase_ = 101071;
            return this;
        }

        /**
         * Replace-only setter for tag 101311, using the field builder declared under the same
         * uppercase prefix.
         */
        public Builder setOPLUSRENDERTHREADBLOCKED(OplusRenderThreadBlockedEvent value) {
            if (oPLUSRENDERTHREADBLOCKEDBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oPLUSRENDERTHREADBLOCKEDBuilder_.setMessage(value);
            }
            pushedCase_ = 101311;
            return this;
        }

        /**
         * Replace-only setter for tag 101361; its field builder is
         * oplusBarrierTimeoutAtomFaultBuilder_.
         */
        public Builder setOplusBarrierTimeoutAtomFault(OplusBarrierTimeoutFault value) {
            if (oplusBarrierTimeoutAtomFaultBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusBarrierTimeoutAtomFaultBuilder_.setMessage(value);
            }
            pushedCase_ = 101361;
            return this;
        }

        /**
         * One of four setters that take OplusCamHalException; only the tag (101151 here) tells
         * them apart. A reader must check pushedCase_ to know which of the four events the payload
         * stands for.
         */
        public Builder setOplusCameraAedarkMsg(OplusCamHalException value) {
            if (oplusCameraAedarkMsgBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusCameraAedarkMsgBuilder_.setMessage(value);
            }
            pushedCase_ = 101151;
            return this;
        }

        /**
         * Replace-only setter for tag 101147; unlike the neighbouring camera setters, it takes
         * OplusCameraException.
         */
        public Builder setOplusCameraExceptionMsg(OplusCameraException value) {
            if (oplusCameraExceptionMsgBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusCameraExceptionMsgBuilder_.setMessage(value);
            }
            pushedCase_ = 101147;
            return this;
        }

        /**
         * OplusCamHalException setter for tag 101149, with its own field builder separate from the
         * other three.
         */
        public Builder setOplusCameraFrameseletimeoutMsg(OplusCamHalException value) {
            if (oplusCameraFrameseletimeoutMsgBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusCameraFrameseletimeoutMsgBuilder_.setMessage(value);
            }
            pushedCase_ = 101149;
            return this;
        }

        /**
         * OplusCamHalException setter for tag 101150.
         */
        public Builder setOplusCameraReqtimeoutMsg(OplusCamHalException value) {
            if (oplusCameraReqtimeoutMsgBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusCameraReqtimeoutMsgBuilder_.setMessage(value);
            }
            pushedCase_ = 101150;
            return this;
        }

        /**
         * OplusCamHalException setter for tag 101148.
         */
        public Builder setOplusCameraSoftimeoutMsg(OplusCamHalException value) {
            if (oplusCameraSoftimeoutMsgBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusCameraSoftimeoutMsgBuilder_.setMessage(value);
            }
            pushedCase_ = 101148;
            return this;
        }

        /**
         * Replace-only setter for tag 101108.
         */
        public Builder setOplusDetectedBlankScreen(OplusDetectedBlankScreen value) {
            if (oplusDetectedBlankScreenBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusDetectedBlankScreenBuilder_.setMessage(value);
            }
            pushedCase_ = 101108;
            return this;
        }

        /**
         * Replace-only setter for tag 101287.
         */
        public Builder setOplusGpuFenceTimeout(OplusGpuFenceTimeout value) {
            if (oplusGpuFenceTimeoutBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusGpuFenceTimeoutBuilder_.setMessage(value);
            }
            pushedCase_ = 101287;
            return this;
        }

        /**
         * Replace-only setter for tag 101107.
         */
        public Builder setOplusLayerNumExceed(OplusLayerNumExceed value) {
            if (oplusLayerNumExceedBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pushed_ = value;
                onChanged();
            } else {
                oplusLayerNumExceedBuilder_.setMessage(value);
            }
            pushedCase_ = 101107;
            return this;
        }

        /**
         * Builder-side kind tag, read by every merge method to decide between merging and
         * replacing, and written by every method in this class.
         */
        private int pushedCase_ = 0;
        /**
         * Builder-side payload. Only the paths with a null field builder write to it.
         */
        private Object pushed_;
        /**
         * While null, the general-fault payload lives directly in pushed_; once non-null,
         * setGeneralFault routes the message through it.
         */
        private SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_;

        private SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;

        private SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
        /**
         * The four OplusCamHalException field builders share one message class, but each one
         * belongs to a single tag and is never used by another setter.
         */
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;
        private SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusDetectedBlankScreen, OplusDetectedBlankScreen.Builder, OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;
        private SingleFieldBuilderV3<OplusGpuFenceTimeout, OplusGpuFenceTimeout.Builder, OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;
        private SingleFieldBuilderV3<OplusLayerNumExceed, OplusLayerNumExceed.Builder, OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;

        /**
         * Field builder used by setOPLUSRENDERTHREADBLOCKED for tag 101311.
         */
        private SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;

        /**
         * Field builder consulted by mergeTheiaResolverSoftLockup; when non-null, the merge goes
         * through mergeFrom or setMessage on it instead of writing pushed_.
         */
        private SingleFieldBuilderV3<TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder> theiaResolverSoftLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder> theiaResolverSystemuiAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverTransparentWindow, TheiaResolverTransparentWindow.Builder, TheiaResolverTransparentWindowOrBuilder> theiaResolverTransparentWindowBuilder_;
        private SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> theiaResolverUiTimeoutBuilder_;
        /**
         * The WMS field builders serve the four merge methods keyed on tags 101051 to 101054, each
         * through its own field.
         */
        private SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> wmsNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> wmsSurfaceInvisibleBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> wmsSurfaceNotDrawnBuilder_;
        private SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> wmsTransparentWindowBuilder_;


    }
}
