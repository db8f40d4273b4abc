/*
 * Holds the Atom message and its Builder, in which several event and fault messages share one
 * slot: the Object pushed_ stores the active member and the int pushedCase_ records which member
 * that is, with 0 meaning none. Each member has its own case value (101000 for GeneralFault,
 * 101071 for MemoryLeakEvent, and so on). Inside Builder, each member also has a
 * SingleFieldBuilderV3 field. While that field builder is null, the member's message is read
 * straight from pushed_; once it exists, reads go through it. Getters test pushedCase_ before
 * casting and otherwise return the type's default instance, and clear methods reset the case
 * before clearing the field builder.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

/**
 * Message type for the atom; it keeps the shared slot in pushed_ and its selector in pushedCase_,
 * the same pair the Builder below maintains.
 */
public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
    /**
     * Current member of the shared slot, typed only as Object; each reader casts it to its
     * concrete message type only after confirming pushedCase_ holds its case value.
     */
    private Object pushed_;
    /**
     * Selector for pushed_: 0 means no member is set, and any other value is the case value of the
     * member held there.
     */
    private int pushedCase_ = 0;

    /**
     * Mutable counterpart of Atom that implements the same AtomOrBuilder read interface, so the
     * getters below must answer from either pushed_ or a field builder depending on which one
     * currently holds the member.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Atom.Builder> implements AtomOrBuilder {
        /**
         * Per-member field builders; a null entry means the matching getters read the member from
         * pushed_, and a non-null entry means they read it through the field builder instead.
         */
        private SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_;
        private SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;
        private SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;
        private SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;
        private SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;
        /**
         * Builder-side slot, cast to a concrete type only after pushedCase_ confirms which member
         * it holds.
         */
        private Object pushed_;
        private SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> theiaResolverUiTimeoutBuilder_;
        private SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> wmsNoFocusWindowBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> wmsSurfaceInvisibleBuilder_;
        private SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> wmsSurfaceNotDrawnBuilder_;
        private SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> wmsTransparentWindowBuilder_;
        /**
         * Starts at 0, so a fresh builder reports no member set and every getter returns a default
         * instance.
         */
        private int pushedCase_ = 0;

        /**
         * Removes the TheiaResolverUiTimeOut member if it is the active one; a different active
         * member is left in place, so calling this while, say, GeneralFault is set does not clear
         * that member.
         */
        public Atom.Builder clearTheiaResolverUiTimeout() {
            SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> theiaResolverUiTimeoutBuilder_ = this.theiaResolverUiTimeoutBuilder_;
            // Without a field builder the member lives only in pushed_, so resetting the case and
            // slot is the whole job and onChanged() must report it here.
            if (theiaResolverUiTimeoutBuilder_ == null) {
                if (this.pushedCase_ == 101185) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                    onChanged();
                }
            } else {
                // With a field builder the slot is reset only when this member is active, but the
                // field builder's own state is cleared in every case below.
                if (this.pushedCase_ == 101185) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                }
                // Runs even when pushedCase_ names another member, so any content held in this
                // field builder is discarded regardless of which member is active.
                theiaResolverUiTimeoutBuilder_.clear();
            }
            return this;
        }

        /**
         * Same two-branch clearing as clearTheiaResolverUiTimeout, keyed on case value 101054;
         * other active members stay untouched.
         */
        public Atom.Builder clearWmsNoFocusWindow() {
            SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> wmsNoFocusWindowBuilder_ = this.wmsNoFocusWindowBuilder_;
            if (wmsNoFocusWindowBuilder_ == null) {
                if (this.pushedCase_ == 101054) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                    onChanged();
                }
            } else {
                if (this.pushedCase_ == 101054) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                }
                // Cleared whatever pushedCase_ is, so leftover WMSNoFocusWindow builder content is
                // discarded too.
                wmsNoFocusWindowBuilder_.clear();
            }
            return this;
        }

        /**
         * Clears the WMSSurfaceInvisible member only when pushedCase_ is 101052; the field
         * builder, if present, is cleared in either case.
         */
        public Atom.Builder clearWmsSurfaceInvisible() {
            SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> wmsSurfaceInvisibleBuilder_ = this.wmsSurfaceInvisibleBuilder_;
            if (wmsSurfaceInvisibleBuilder_ == null) {
                if (this.pushedCase_ == 101052) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                    onChanged();
                }
            } else {
                if (this.pushedCase_ == 101052) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                }
                wmsSurfaceInvisibleBuilder_.clear();
            }
            return this;
        }

        /**
         * Clears the WMSSurfaceNotDrawn member only when pushedCase_ is 101051; onChanged() is
         * called directly only on the branch with no field builder.
         */
        public Atom.Builder clearWmsSurfaceNotDrawn() {
            SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> wmsSurfaceNotDrawnBuilder_ = this.wmsSurfaceNotDrawnBuilder_;
            if (wmsSurfaceNotDrawnBuilder_ == null) {
                if (this.pushedCase_ == 101051) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                    onChanged();
                }
            } else {
                if (this.pushedCase_ == 101051) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                }
                wmsSurfaceNotDrawnBuilder_.clear();
            }
            return this;
        }

        /**
         * Clears the WMSTransparentWindow member only when pushedCase_ is 101053, then resets its
         * field builder if one exists.
         */
        public Atom.Builder clearWmsTransparentWindow() {
            SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> wmsTransparentWindowBuilder_ = this.wmsTransparentWindowBuilder_;
            if (wmsTransparentWindowBuilder_ == null) {
                if (this.pushedCase_ == 101053) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                    onChanged();
                }
            } else {
                if (this.pushedCase_ == 101053) {
                    this.pushedCase_ = 0;
                    this.pushed_ = null;
                }
                wmsTransparentWindowBuilder_.clear();
            }
            return this;
        }

        /**
         * Answers with the Atom descriptor held by AtomsProto, the same one the message type
         * describes itself with.
         */
        public Descriptors.Descriptor getDescriptorForType() {
            return AtomsProto.internal_static_android_os_statsd_Atom_descriptor;
        }

        /**
         * Never returns null: the result is the stored member when pushedCase_ is 101000, and
         * GeneralFault's default instance otherwise. For example, with MemoryLeakEvent set (case
         * 101071) this returns the default GeneralFault, not the leak event.
         */
        @Override
        public GeneralFault getGeneralFault() {
            SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_ = this.generalFaultBuilder_;
            // No field builder: the member, if active, is the GeneralFault object stored in
            // pushed_.
            if (generalFaultBuilder_ == null) {
                if (this.pushedCase_ == 101000) {
                    return (GeneralFault) this.pushed_;
                }
                return GeneralFault.getDefaultInstance();
            }
            if (this.pushedCase_ == 101000) {
                // With a field builder, the value comes from its getMessage() rather than from
                // pushed_.
                return (GeneralFault) generalFaultBuilder_.getMessage();
            }
            return GeneralFault.getDefaultInstance();
        }

        /**
         * Delegates to getGeneralFaultFieldBuilder() and returns that SingleFieldBuilderV3's
         * nested builder, cast to GeneralFault.Builder.
         */
        public GeneralFault.Builder getGeneralFaultBuilder() {
            return (GeneralFault.Builder) getGeneralFaultFieldBuilder().getBuilder();
        }

        /**
         * Read-only view of the GeneralFault member. The field builder is consulted first only
         * when the case matches, then pushed_, then the default instance. This can hand back a
         * live builder view instead of a built message.
         */
        @Override
        public GeneralFaultOrBuilder getGeneralFaultOrBuilder() {
            SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            // Checks the case before touching the field builder, so a non-null builder left over
            // from an earlier member is ignored while another member is active.
            if (pushedCase == 101000 && (fieldBuilder = this.generalFaultBuilder_) != null) {
                return (GeneralFaultOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101000) {
                // GeneralFault satisfies GeneralFaultOrBuilder, so the stored message is returned
                // as is.
                return (GeneralFault) this.pushed_;
            }
            return GeneralFault.getDefaultInstance();
        }

        /**
         * Returns the MemoryLeakEvent member when pushedCase_ is 101071, reading from the field
         * builder if one exists and from pushed_ otherwise. Any other case, including 0, yields
         * MemoryLeakEvent's default instance.
         */
        @Override
        public MemoryLeakEvent getMemoryLeakEvent() {
            SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_ = this.memoryLeakEventBuilder_;
            if (memoryLeakEventBuilder_ == null) {
                if (this.pushedCase_ == 101071) {
                    return (MemoryLeakEvent) this.pushed_;
                }
                return MemoryLeakEvent.getDefaultInstance();
            }
            if (this.pushedCase_ == 101071) {
                return (MemoryLeakEvent) memoryLeakEventBuilder_.getMessage();
            }
            return MemoryLeakEvent.getDefaultInstance();
        }

        /**
         * Hands out the nested MemoryLeakEvent.Builder from the field builder supplied by
         * getMemoryLeakEventFieldBuilder().
         */
        public MemoryLeakEvent.Builder getMemoryLeakEventBuilder() {
            return (MemoryLeakEvent.Builder) getMemoryLeakEventFieldBuilder().getBuilder();
        }

        /**
         * Same lookup order as getGeneralFaultOrBuilder, keyed on 101071: a matching field
         * builder's view, then pushed_, then the default instance.
         */
        @Override
        public MemoryLeakEventOrBuilder getMemoryLeakEventOrBuilder() {
            SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            if (pushedCase == 101071 && (fieldBuilder = this.memoryLeakEventBuilder_) != null) {
                return (MemoryLeakEventOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101071) {
                return (MemoryLeakEvent) this.pushed_;
            }
            return MemoryLeakEvent.getDefaultInstance();
        }

        /**
         * Returns the OplusRenderThreadBlockedEvent member under case 101311, or that type's
         * default instance when another member or none is set.
         */
        @Override
        public OplusRenderThreadBlockedEvent getOPLUSRENDERTHREADBLOCKED() {
            SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_ = this.oPLUSRENDERTHREADBLOCKEDBuilder_;
            if (oPLUSRENDERTHREADBLOCKEDBuilder_ == null) {
                if (this.pushedCase_ == 101311) {
                    return (OplusRenderThreadBlockedEvent) this.pushed_;
                }
                return OplusRenderThreadBlockedEvent.getDefaultInstance();
            }
            if (this.pushedCase_ == 101311) {
                return (OplusRenderThreadBlockedEvent) oPLUSRENDERTHREADBLOCKEDBuilder_.getMessage();
            }
            return OplusRenderThreadBlockedEvent.getDefaultInstance();
        }

        /**
         * Returns the nested builder held by the field builder from
         * getOPLUSRENDERTHREADBLOCKEDFieldBuilder().
         */
        public OplusRenderThreadBlockedEvent.Builder getOPLUSRENDERTHREADBLOCKEDBuilder() {
            return (OplusRenderThreadBlockedEvent.Builder) getOPLUSRENDERTHREADBLOCKEDFieldBuilder().getBuilder();
        }

        /**
         * Read-only view under case 101311. A non-null field builder is used only while that case
         * is active; otherwise pushed_ or the default instance answers.
         */
        @Override
        public OplusRenderThreadBlockedEventOrBuilder getOPLUSRENDERTHREADBLOCKEDOrBuilder() {
            SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            if (pushedCase == 101311 && (fieldBuilder = this.oPLUSRENDERTHREADBLOCKEDBuilder_) != null) {
                return (OplusRenderThreadBlockedEventOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101311) {
                return (OplusRenderThreadBlockedEvent) this.pushed_;
            }
            return OplusRenderThreadBlockedEvent.getDefaultInstance();
        }

        /**
         * Returns the OplusBarrierTimeoutFault member under case 101361; the field builder, when
         * present, is preferred over pushed_.
         */
        @Override
        public OplusBarrierTimeoutFault getOplusBarrierTimeoutAtomFault() {
            SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_ = this.oplusBarrierTimeoutAtomFaultBuilder_;
            if (oplusBarrierTimeoutAtomFaultBuilder_ == null) {
                if (this.pushedCase_ == 101361) {
                    return (OplusBarrierTimeoutFault) this.pushed_;
                }
                return OplusBarrierTimeoutFault.getDefaultInstance();
            }
            if (this.pushedCase_ == 101361) {
                return (OplusBarrierTimeoutFault) oplusBarrierTimeoutAtomFaultBuilder_.getMessage();
            }
            return OplusBarrierTimeoutFault.getDefaultInstance();
        }

        /**
         * Exposes the nested OplusBarrierTimeoutFault.Builder from
         * getOplusBarrierTimeoutAtomFaultFieldBuilder().
         */
        public OplusBarrierTimeoutFault.Builder getOplusBarrierTimeoutAtomFaultBuilder() {
            return (OplusBarrierTimeoutFault.Builder) getOplusBarrierTimeoutAtomFaultFieldBuilder().getBuilder();
        }

        /**
         * Read-only view under case 101361, checked in the same order as the other OrBuilder
         * getters.
         */
        @Override
        public OplusBarrierTimeoutFaultOrBuilder getOplusBarrierTimeoutAtomFaultOrBuilder() {
            SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            if (pushedCase == 101361 && (fieldBuilder = this.oplusBarrierTimeoutAtomFaultBuilder_) != null) {
                return (OplusBarrierTimeoutFaultOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101361) {
                return (OplusBarrierTimeoutFault) this.pushed_;
            }
            return OplusBarrierTimeoutFault.getDefaultInstance();
        }

        /**
         * Returns the OplusCamHalException stored under case 101151 only. A message of the same
         * type stored under 101149 or 101150 still yields the default instance here.
         */
        @Override
        public OplusCamHalException getOplusCameraAedarkMsg() {
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_ = this.oplusCameraAedarkMsgBuilder_;
            if (oplusCameraAedarkMsgBuilder_ == null) {
                if (this.pushedCase_ == 101151) {
                    return (OplusCamHalException) this.pushed_;
                }
                return OplusCamHalException.getDefaultInstance();
            }
            if (this.pushedCase_ == 101151) {
                return (OplusCamHalException) oplusCameraAedarkMsgBuilder_.getMessage();
            }
            return OplusCamHalException.getDefaultInstance();
        }

        /**
         * Returns the nested OplusCamHalException.Builder from the aedark-specific field builder,
         * kept separate from the frameseletimeout and reqtimeout ones.
         */
        public OplusCamHalException.Builder getOplusCameraAedarkMsgBuilder() {
            return (OplusCamHalException.Builder) getOplusCameraAedarkMsgFieldBuilder().getBuilder();
        }

        /**
         * Read-only view under case 101151; the cast of pushed_ is reached only after the case
         * check, so a same-typed sibling member is never returned.
         */
        @Override
        public OplusCamHalExceptionOrBuilder getOplusCameraAedarkMsgOrBuilder() {
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            if (pushedCase == 101151 && (fieldBuilder = this.oplusCameraAedarkMsgBuilder_) != null) {
                return (OplusCamHalExceptionOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101151) {
                return (OplusCamHalException) this.pushed_;
            }
            return OplusCamHalException.getDefaultInstance();
        }

        /**
         * Returns the OplusCameraException member under case 101147, read from its field builder
         * if present, otherwise from pushed_, with the default instance as fallback.
         */
        @Override
        public OplusCameraException getOplusCameraExceptionMsg() {
            SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_ = this.oplusCameraExceptionMsgBuilder_;
            if (oplusCameraExceptionMsgBuilder_ == null) {
                if (this.pushedCase_ == 101147) {
                    return (OplusCameraException) this.pushed_;
                }
                return OplusCameraException.getDefaultInstance();
            }
            if (this.pushedCase_ == 101147) {
                return (OplusCameraException) oplusCameraExceptionMsgBuilder_.getMessage();
            }
            return OplusCameraException.getDefaultInstance();
        }

        /**
         * Exposes the nested OplusCameraException.Builder from
         * getOplusCameraExceptionMsgFieldBuilder().
         */
        public OplusCameraException.Builder getOplusCameraExceptionMsgBuilder() {
            return (OplusCameraException.Builder) getOplusCameraExceptionMsgFieldBuilder().getBuilder();
        }

        /**
         * Read-only view under case 101147, using the same lookup order as the other OrBuilder
         * getters.
         */
        @Override
        public OplusCameraExceptionOrBuilder getOplusCameraExceptionMsgOrBuilder() {
            SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            if (pushedCase == 101147 && (fieldBuilder = this.oplusCameraExceptionMsgBuilder_) != null) {
                return (OplusCameraExceptionOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101147) {
                return (OplusCameraException) this.pushed_;
            }
            return OplusCameraException.getDefaultInstance();
        }

        @Override
        public OplusCamHalException getOplusCameraFrameseletimeoutMsg() {
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_ = this.oplusCameraFrameseletimeoutMsgBuilder_;
            if (oplusCameraFrameseletimeoutMsgBuilder_ == null) {
                if (this.pushedCase_ == 101149) {
                    return (OplusCamHalException) this.pushed_;
                }
                return OplusCamHalException.getDefaultInstance();
            }
            if (this.pushedCase_ == 101149) {
                return (OplusCamHalException) oplusCameraFrameseletimeoutMsgBuilder_.getMessage();
            }
            return OplusCamHalException.getDefaultInstance();
        }

        /**
         * Returns the nested builder of the frameseletimeout field builder, distinct from the
         * other two OplusCamHalException field builders.
         */
        public OplusCamHalException.Builder getOplusCameraFrameseletimeoutMsgBuilder() {
            return (OplusCamHalException.Builder) getOplusCameraFrameseletimeoutMsgFieldBuilder().getBuilder();
        }

        /**
         * Read-only view under case 101149; with pushedCase_ at 101150 this returns the default
         * instance even though pushed_ holds an OplusCamHalException.
         */
        @Override
        public OplusCamHalExceptionOrBuilder getOplusCameraFrameseletimeoutMsgOrBuilder() {
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            if (pushedCase == 101149 && (fieldBuilder = this.oplusCameraFrameseletimeoutMsgBuilder_) != null) {
                return (OplusCamHalExceptionOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101149) {
                return (OplusCamHalException) this.pushed_;
            }
            return OplusCamHalException.getDefaultInstance();
        }

        /**
         * Returns the OplusCamHalException stored under case 101150, preferring its field builder
         * over pushed_ and otherwise falling back to the default instance.
         */
        @Override
        public OplusCamHalException getOplusCameraReqtimeoutMsg() {
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_ = this.oplusCameraReqtimeoutMsgBuilder_;
            if (oplusCameraReqtimeoutMsgBuilder_ == null) {
                if (this.pushedCase_ == 101150) {
                    return (OplusCamHalException) this.pushed_;
                }
                return OplusCamHalException.getDefaultInstance();
            }
            if (this.pushedCase_ == 101150) {
                return (OplusCamHalException) oplusCameraReqtimeoutMsgBuilder_.getMessage();
            }
            return OplusCamHalException.getDefaultInstance();
        }

        /**
         * Exposes the nested builder of the reqtimeout field builder obtained through
         * getOplusCameraReqtimeoutMsgFieldBuilder().
         */
        public OplusCamHalException.Builder getOplusCameraReqtimeoutMsgBuilder() {
            return (OplusCamHalException.Builder) getOplusCameraReqtimeoutMsgFieldBuilder().getBuilder();
        }

        /**
         * Read-only view under case 101150, checked the same way as the other OrBuilder getters so
         * a same-typed sibling stored under another case is not returned.
         */
        @Override
        public OplusCamHalExceptionOrBuilder getOplusCameraReqtimeoutMsgOrBuilder() {
            SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> fieldBuilder;
            int pushedCase = this.pushedCase_;
            if (pushedCase == 101150 && (fieldBuilder = this.oplusCameraReqtimeoutMsgBuilder_) != null) {
                return (OplusCamHalExceptionOrBuilder) fieldBuilder.getMessageOrBuilder();
            }
            if (pushedCase == 101150) {
                return (OplusCamHalException) this.pushed_;
            }
            return OplusCamHalException.getDefaultInstance();
        }
    }
}
