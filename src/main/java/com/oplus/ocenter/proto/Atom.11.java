/*
 * Models one statsd-style atom whose payload is a single protobuf oneof alternative, held as an
 * untyped object plus an int that records which field number is set. The builder keeps the same
 * pair and adds optional nested builders for each message alternative. Its has-methods answer by
 * comparing the stored case number to a fixed field number. Its merge-methods either fold an
 * incoming sub-message into the current alternative or replace it. Every merge reads the old case
 * before writing the new one, so the int must stay in step with the object it describes.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;
import com.google.protobuf.SingleFieldBuilderV3;

public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
    /**
     * Payload of the currently set oneof alternative; its runtime type depends on pushedCase_, so
     * it may only be cast after checking that number.
     */
    private Object pushed_;
    private int pushedCase_ = 0;

    /**
     * Mutable builder. Within each merge method, when that alternative's nested field builder
     * exists it owns the value and pushed_ is not touched; otherwise pushed_ holds the message
     * directly.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Atom.Builder> implements AtomOrBuilder {
        /**
         * Holds the current alternative's message directly while no nested builder is active for
         * it; cast according to pushedCase_.
         */
        private Object pushed_;
        /**
         * 0 means no alternative is set, so every has-method returns false on a fresh builder;
         * otherwise it equals the field number of the alternative last merged.
         */
        private int pushedCase_ = 0;
        /**
         * Nested builders, one per message alternative; when one is non-null, merges for that
         * alternative go through it instead of pushed_.
         */
        private SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;
        /**
         * The four OplusCamHalException builders share a type but serve distinct oneof fields
         * (101151, 101150, 101148, 101149), so a value merged under one is not visible through
         * another.
         */
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;
        private SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;
        private SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
        private SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_;
        private SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;
        private SingleFieldBuilderV3<OplusDetectedBlankScreen, OplusDetectedBlankScreen.Builder, OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;
        private SingleFieldBuilderV3<OplusLayerNumExceed, OplusLayerNumExceed.Builder, OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;
        private SingleFieldBuilderV3<OplusNoBufferCommit, OplusNoBufferCommit.Builder, OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;
        private SingleFieldBuilderV3<OplusRenderthreadInfo, OplusRenderthreadInfo.Builder, OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;
        private SingleFieldBuilderV3<OplusGpuFenceTimeout, OplusGpuFenceTimeout.Builder, OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;

        /**
         * Supplies the reflection table that maps descriptor fields to accessors for Atom and its
         * Builder; ensureFieldAccessorsInitialized resolves them before the table is returned.
         */
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AtomsProto.internal_static_android_os_statsd_Atom_fieldAccessorTable.ensureFieldAccessorsInitialized(Atom.class, Atom.Builder.class);
        }

        /**
         * Has-checks compare the case number only; a true result says which alternative is set,
         * not that its message holds any non-default values.
         */
        @Override
        public boolean hasWmsSurfaceNotDrawn() {
            return this.pushedCase_ == 101051;
        }

        @Override
        public boolean hasWmsSurfaceInvisible() {
            return this.pushedCase_ == 101052;
        }

        /**
         * Field numbers are not in method order here: no-focus is 101054 and transparent is
         * 101053, so match by number when adding cases.
         */
        @Override
        public boolean hasWmsNoFocusWindow() {
            return this.pushedCase_ == 101054;
        }

        @Override
        public boolean hasWmsTransparentWindow() {
            return this.pushedCase_ == 101053;
        }

        /**
         * The Theia resolver alternatives occupy consecutive numbers 101178 through 101191, one
         * per method down to the SF hang check.
         */
        @Override
        public boolean hasTheiaResolverHungtask() {
            return this.pushedCase_ == 101178;
        }

        @Override
        public boolean hasTheiaResolverSoftLockup() {
            return this.pushedCase_ == 101179;
        }

        @Override
        public boolean hasTheiaResolverHardLockup() {
            return this.pushedCase_ == 101180;
        }

        @Override
        public boolean hasTheiaResolverLcd() {
            return this.pushedCase_ == 101181;
        }

        @Override
        public boolean hasTheiaResolverGpu() {
            return this.pushedCase_ == 101182;
        }

        @Override
        public boolean hasTheiaResolverPwkLightUpMonitor() {
            return this.pushedCase_ == 101183;
        }

        @Override
        public boolean hasTheiaResolverPwkShutDownMonitor() {
            return this.pushedCase_ == 101184;
        }

        @Override
        public boolean hasTheiaResolverUiTimeout() {
            return this.pushedCase_ == 101185;
        }

        @Override
        public boolean hasTheiaResolverNoFocusWindow() {
            return this.pushedCase_ == 101186;
        }

        @Override
        public boolean hasTheiaResolverTransparentWindow() {
            return this.pushedCase_ == 101187;
        }

        @Override
        public boolean hasTheiaResolverFrameworkBlock() {
            return this.pushedCase_ == 101188;
        }

        @Override
        public boolean hasTheiaResolverLauncherAnr() {
            return this.pushedCase_ == 101189;
        }

        @Override
        public boolean hasTheiaResolverSystemuiAnr() {
            return this.pushedCase_ == 101190;
        }

        @Override
        public boolean hasTheiaResolverOplusSfHang() {
            return this.pushedCase_ == 101191;
        }

        /**
         * Merges into the camera exception alternative (101147). Example: if the builder holds A
         * under 101147 and B is passed, fields set in B overwrite A's and repeated fields append,
         * giving a new message; if another alternative was set, it is dropped and B becomes the
         * value.
         */
        public Builder mergeOplusCameraExceptionMsg(OplusCameraException oplusCameraException) {
            // Without a nested builder, the merge works on immutable messages and stores the
            // result back in pushed_.
            if (this.oplusCameraExceptionMsgBuilder_ == null) {
                // The default-instance test is by reference; merging into an empty default would
                // yield B's content anyway, so B is stored as-is instead of being copied.
                if (this.pushedCase_ == 101147 && this.pushed_ != OplusCameraException.getDefaultInstance()) {
                    // buildPartial skips required-field checks, so a merge result lacking required
                    // fields is kept rather than throwing.
                    this.pushed_ = ((OplusCameraException.Builder) OplusCameraException.newBuilder((OplusCameraException) this.pushed_).mergeFrom((Message) oplusCameraException)).buildPartial();
                } else {
                    // Reached when another alternative, or none, is set; the previous payload is
                    // discarded, not merged.
                    this.pushed_ = oplusCameraException;
                }
                // Marks this builder dirty so that a parent builder holding it learns of the
                // change.
                onChanged();
            } else if (this.pushedCase_ == 101147) {
                this.oplusCameraExceptionMsgBuilder_.mergeFrom(oplusCameraException);
            } else {
                // Replacing rather than merging keeps stale content in the nested builder from
                // being combined with the new message.
                this.oplusCameraExceptionMsgBuilder_.setMessage(oplusCameraException);
            }
            // Set last because the branches above must see the previous case number to choose
            // between merging and replacing.
            this.pushedCase_ = 101147;
            return this;
        }

        /**
         * Same steps for the dark-AE alternative 101151. Example: with pushedCase_ 101150 holding
         * a request-timeout message, passing a message here does not merge with it although the
         * type matches; pushed_ is replaced and the case becomes 101151.
         */
        public Builder mergeOplusCameraAedarkMsg(OplusCamHalException oplusCamHalException) {
            if (this.oplusCameraAedarkMsgBuilder_ == null) {
                if (this.pushedCase_ == 101151 && this.pushed_ != OplusCamHalException.getDefaultInstance()) {
                    this.pushed_ = ((OplusCamHalException.Builder) OplusCamHalException.newBuilder((OplusCamHalException) this.pushed_).mergeFrom((Message) oplusCamHalException)).buildPartial();
                } else {
                    this.pushed_ = oplusCamHalException;
                }
                onChanged();
            } else if (this.pushedCase_ == 101151) {
                this.oplusCameraAedarkMsgBuilder_.mergeFrom(oplusCamHalException);
            } else {
                this.oplusCameraAedarkMsgBuilder_.setMessage(oplusCamHalException);
            }
            this.pushedCase_ = 101151;
            return this;
        }

        /**
         * Request-timeout alternative 101150; it merges only with a value already stored under
         * 101150, never with one from the other three OplusCamHalException cases.
         */
        public Builder mergeOplusCameraReqtimeoutMsg(OplusCamHalException oplusCamHalException) {
            if (this.oplusCameraReqtimeoutMsgBuilder_ == null) {
                if (this.pushedCase_ == 101150 && this.pushed_ != OplusCamHalException.getDefaultInstance()) {
                    this.pushed_ = ((OplusCamHalException.Builder) OplusCamHalException.newBuilder((OplusCamHalException) this.pushed_).mergeFrom((Message) oplusCamHalException)).buildPartial();
                } else {
                    this.pushed_ = oplusCamHalException;
                }
                onChanged();
            } else if (this.pushedCase_ == 101150) {
                this.oplusCameraReqtimeoutMsgBuilder_.mergeFrom(oplusCamHalException);
            } else {
                this.oplusCameraReqtimeoutMsgBuilder_.setMessage(oplusCamHalException);
            }
            this.pushedCase_ = 101150;
            return this;
        }

        /**
         * Soft-timeout alternative 101148, following the same check, merge-or-replace, then
         * set-case order, ending with the case at 101148.
         */
        public Builder mergeOplusCameraSoftimeoutMsg(OplusCamHalException oplusCamHalException) {
            if (this.oplusCameraSoftimeoutMsgBuilder_ == null) {
                if (this.pushedCase_ == 101148 && this.pushed_ != OplusCamHalException.getDefaultInstance()) {
                    this.pushed_ = ((OplusCamHalException.Builder) OplusCamHalException.newBuilder((OplusCamHalException) this.pushed_).mergeFrom((Message) oplusCamHalException)).buildPartial();
                } else {
                    this.pushed_ = oplusCamHalException;
                }
                onChanged();
            } else if (this.pushedCase_ == 101148) {
                this.oplusCameraSoftimeoutMsgBuilder_.mergeFrom(oplusCamHalException);
            } else {
                this.oplusCameraSoftimeoutMsgBuilder_.setMessage(oplusCamHalException);
            }
            this.pushedCase_ = 101148;
            return this;
        }

        /**
         * Frame-selection timeout alternative 101149; a value passed here replaces whichever other
         * alternative was set, including the other camera HAL cases.
         */
        public Builder mergeOplusCameraFrameseletimeoutMsg(OplusCamHalException oplusCamHalException) {
            if (this.oplusCameraFrameseletimeoutMsgBuilder_ == null) {
                if (this.pushedCase_ == 101149 && this.pushed_ != OplusCamHalException.getDefaultInstance()) {
                    this.pushed_ = ((OplusCamHalException.Builder) OplusCamHalException.newBuilder((OplusCamHalException) this.pushed_).mergeFrom((Message) oplusCamHalException)).buildPartial();
                } else {
                    this.pushed_ = oplusCamHalException;
                }
                onChanged();
            } else if (this.pushedCase_ == 101149) {
                this.oplusCameraFrameseletimeoutMsgBuilder_.mergeFrom(oplusCamHalException);
            } else {
                this.oplusCameraFrameseletimeoutMsgBuilder_.setMessage(oplusCamHalException);
            }
            this.pushedCase_ = 101149;
            return this;
        }

        /**
         * Render-thread-blocked alternative 101311. Because the default-instance check is by
         * identity, a stored value equal to the default but held in a different object is merged
         * rather than replaced, with the same result.
         */
        public Builder mergeOPLUSRENDERTHREADBLOCKED(OplusRenderThreadBlockedEvent oplusRenderThreadBlockedEvent) {
            if (this.oPLUSRENDERTHREADBLOCKEDBuilder_ == null) {
                if (this.pushedCase_ == 101311 && this.pushed_ != OplusRenderThreadBlockedEvent.getDefaultInstance()) {
                    this.pushed_ = ((OplusRenderThreadBlockedEvent.Builder) OplusRenderThreadBlockedEvent.newBuilder((OplusRenderThreadBlockedEvent) this.pushed_).mergeFrom((Message) oplusRenderThreadBlockedEvent)).buildPartial();
                } else {
                    this.pushed_ = oplusRenderThreadBlockedEvent;
                }
                onChanged();
            } else if (this.pushedCase_ == 101311) {
                this.oPLUSRENDERTHREADBLOCKEDBuilder_.mergeFrom(oplusRenderThreadBlockedEvent);
            } else {
                this.oPLUSRENDERTHREADBLOCKEDBuilder_.setMessage(oplusRenderThreadBlockedEvent);
            }
            this.pushedCase_ = 101311;
            return this;
        }

        /**
         * Barrier-timeout alternative 101361; as elsewhere, a merge while another alternative is
         * set drops that alternative's data from pushed_.
         */
        public Builder mergeOplusBarrierTimeoutAtomFault(OplusBarrierTimeoutFault oplusBarrierTimeoutFault) {
            if (this.oplusBarrierTimeoutAtomFaultBuilder_ == null) {
                if (this.pushedCase_ == 101361 && this.pushed_ != OplusBarrierTimeoutFault.getDefaultInstance()) {
                    this.pushed_ = ((OplusBarrierTimeoutFault.Builder) OplusBarrierTimeoutFault.newBuilder((OplusBarrierTimeoutFault) this.pushed_).mergeFrom((Message) oplusBarrierTimeoutFault)).buildPartial();
                } else {
                    this.pushed_ = oplusBarrierTimeoutFault;
                }
                onChanged();
            } else if (this.pushedCase_ == 101361) {
                this.oplusBarrierTimeoutAtomFaultBuilder_.mergeFrom(oplusBarrierTimeoutFault);
            } else {
                this.oplusBarrierTimeoutAtomFaultBuilder_.setMessage(oplusBarrierTimeoutFault);
            }
            this.pushedCase_ = 101361;
            return this;
        }

        /**
         * General fault alternative 101000, the lowest number in this builder. Example: on a fresh
         * builder (case 0) the else branch stores the message as-is and the case becomes 101000; a
         * second call then takes the merge path.
         */
        public Builder mergeGeneralFault(GeneralFault generalFault) {
            if (this.generalFaultBuilder_ == null) {
                if (this.pushedCase_ == 101000 && this.pushed_ != GeneralFault.getDefaultInstance()) {
                    this.pushed_ = ((GeneralFault.Builder) GeneralFault.newBuilder((GeneralFault) this.pushed_).mergeFrom((Message) generalFault)).buildPartial();
                } else {
                    this.pushed_ = generalFault;
                }
                onChanged();
            } else if (this.pushedCase_ == 101000) {
                this.generalFaultBuilder_.mergeFrom(generalFault);
            } else {
                this.generalFaultBuilder_.setMessage(generalFault);
            }
            this.pushedCase_ = 101000;
            return this;
        }

        /**
         * Memory-leak alternative 101071; once its nested builder exists, the value lives there
         * and this method leaves pushed_ as it was.
         */
        public Builder mergeMemoryLeakEvent(MemoryLeakEvent memoryLeakEvent) {
            if (this.memoryLeakEventBuilder_ == null) {
                if (this.pushedCase_ == 101071 && this.pushed_ != MemoryLeakEvent.getDefaultInstance()) {
                    this.pushed_ = ((MemoryLeakEvent.Builder) MemoryLeakEvent.newBuilder((MemoryLeakEvent) this.pushed_).mergeFrom((Message) memoryLeakEvent)).buildPartial();
                } else {
                    this.pushed_ = memoryLeakEvent;
                }
                onChanged();
            } else if (this.pushedCase_ == 101071) {
                this.memoryLeakEventBuilder_.mergeFrom(memoryLeakEvent);
            } else {
                this.memoryLeakEventBuilder_.setMessage(memoryLeakEvent);
            }
            this.pushedCase_ = 101071;
            return this;
        }

        /**
         * Blank-screen alternative 101108, adjacent in numbering to the layer-count (101107) and
         * no-buffer-commit (101106) alternatives but a separate oneof field.
         */
        public Builder mergeOplusDetectedBlankScreen(OplusDetectedBlankScreen oplusDetectedBlankScreen) {
            if (this.oplusDetectedBlankScreenBuilder_ == null) {
                if (this.pushedCase_ == 101108 && this.pushed_ != OplusDetectedBlankScreen.getDefaultInstance()) {
                    this.pushed_ = ((OplusDetectedBlankScreen.Builder) OplusDetectedBlankScreen.newBuilder((OplusDetectedBlankScreen) this.pushed_).mergeFrom((Message) oplusDetectedBlankScreen)).buildPartial();
                } else {
                    this.pushed_ = oplusDetectedBlankScreen;
                }
                onChanged();
            } else if (this.pushedCase_ == 101108) {
                this.oplusDetectedBlankScreenBuilder_.mergeFrom(oplusDetectedBlankScreen);
            } else {
                this.oplusDetectedBlankScreenBuilder_.setMessage(oplusDetectedBlankScreen);
            }
            this.pushedCase_ = 101108;
            return this;
        }

        /**
         * Layer-count alternative 101107; the merge casts the stored value to OplusLayerNumExceed,
         * which holds only because the case check precedes the cast.
         */
        public Builder mergeOplusLayerNumExceed(OplusLayerNumExceed oplusLayerNumExceed) {
            if (this.oplusLayerNumExceedBuilder_ == null) {
                if (this.pushedCase_ == 101107 && this.pushed_ != OplusLayerNumExceed.getDefaultInstance()) {
                    this.pushed_ = ((OplusLayerNumExceed.Builder) OplusLayerNumExceed.newBuilder((OplusLayerNumExceed) this.pushed_).mergeFrom((Message) oplusLayerNumExceed)).buildPartial();
                } else {
                    this.pushed_ = oplusLayerNumExceed;
                }
                onChanged();
            } else if (this.pushedCase_ == 101107) {
                this.oplusLayerNumExceedBuilder_.mergeFrom(oplusLayerNumExceed);
            } else {
                this.oplusLayerNumExceedBuilder_.setMessage(oplusLayerNumExceed);
            }
            this.pushedCase_ = 101107;
            return this;
        }

        /**
         * No-buffer-commit alternative 101106, following the same merge-or-replace order and
         * returning this for chaining.
         */
        public Builder mergeOplusNoBufferCommit(OplusNoBufferCommit oplusNoBufferCommit) {
            if (this.oplusNoBufferCommitBuilder_ == null) {
                if (this.pushedCase_ == 101106 && this.pushed_ != OplusNoBufferCommit.getDefaultInstance()) {
                    this.pushed_ = ((OplusNoBufferCommit.Builder) OplusNoBufferCommit.newBuilder((OplusNoBufferCommit) this.pushed_).mergeFrom((Message) oplusNoBufferCommit)).buildPartial();
                } else {
                    this.pushed_ = oplusNoBufferCommit;
                }
                onChanged();
            } else if (this.pushedCase_ == 101106) {
                this.oplusNoBufferCommitBuilder_.mergeFrom(oplusNoBufferCommit);
            } else {
                this.oplusNoBufferCommitBuilder_.setMessage(oplusNoBufferCommit);
            }
            this.pushedCase_ = 101106;
            return this;
        }

        /**
         * Render-thread info alternative 101286; the merge and replace paths both end with
         * pushedCase_ at 101286, so checks for any other case then return false.
         */
        public Builder mergeOplusRenderthreadInfo(OplusRenderthreadInfo oplusRenderthreadInfo) {
            if (this.oplusRenderthreadInfoBuilder_ == null) {
                if (this.pushedCase_ == 101286 && this.pushed_ != OplusRenderthreadInfo.getDefaultInstance()) {
                    this.pushed_ = ((OplusRenderthreadInfo.Builder) OplusRenderthreadInfo.newBuilder((OplusRenderthreadInfo) this.pushed_).mergeFrom((Message) oplusRenderthreadInfo)).buildPartial();
                } else {
                    this.pushed_ = oplusRenderthreadInfo;
                }
                onChanged();
            } else if (this.pushedCase_ == 101286) {
                this.oplusRenderthreadInfoBuilder_.mergeFrom(oplusRenderthreadInfo);
            } else {
                this.oplusRenderthreadInfoBuilder_.setMessage(oplusRenderthreadInfo);
            }
            this.pushedCase_ = 101286;
            return this;
        }

        /**
         * GPU fence timeout alternative 101287, next to the render-thread info number but a
         * distinct field.
         */
        public Builder mergeOplusGpuFenceTimeout(OplusGpuFenceTimeout oplusGpuFenceTimeout) {
            if (this.oplusGpuFenceTimeoutBuilder_ == null) {
                if (this.pushedCase_ == 101287 && this.pushed_ != OplusGpuFenceTimeout.getDefaultInstance()) {
                    this.pushed_ = ((OplusGpuFenceTimeout.Builder) OplusGpuFenceTimeout.newBuilder((OplusGpuFenceTimeout) this.pushed_).mergeFrom((Message) oplusGpuFenceTimeout)).buildPartial();
                } else {
                    this.pushed_ = oplusGpuFenceTimeout;
                }
                onChanged();
            } else if (this.pushedCase_ == 101287) {
                this.oplusGpuFenceTimeoutBuilder_.mergeFrom(oplusGpuFenceTimeout);
            } else {
                this.oplusGpuFenceTimeoutBuilder_.setMessage(oplusGpuFenceTimeout);
            }
            this.pushedCase_ = 101287;
            // Returning the builder lets merges be chained, though each later merge on a different
            // alternative replaces this one.
            return this;
        }
    }

}
