/*
 * Holds a message whose payload is one choice among many event message types, tracked by an
 * integer case tag and one shared object slot, plus a builder that edits that choice. The builder
 * keeps its own tag and slot and, for each possible member, a nested field builder from the
 * protobuf library that is created on first use. A private accessor per member creates that nested
 * builder on its first call. It seeds the builder from the slot when the tag already names that
 * member, or from the member type's default instance otherwise, then empties the slot, sets the
 * tag and signals a change. While a member's nested builder exists, the slot stays null for that
 * member and the nested builder holds its value.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

/**
 * Immutable message side of the choice. Its pushedCase_ and pushed_ record which member is set and
 * that member's value, and the nested Builder mirrors these two fields while a message is
 * assembled.
 */
public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
    
    
    /**
     * Case tag of the choice. It starts at 0, which equals none of the case values the builder
     * accessors below assign, so a fresh instance matches no member.
     */
    private int pushedCase_ = 0;
    /**
     * Value of the selected member. It is typed Object because members of different message types
     * share this one slot, so its runtime type means something only together with pushedCase_.
     */
    private java.lang.Object pushed_;
    
    /**
     * Mutable counterpart used to assemble an Atom. It inherits change tracking from
     * GeneratedMessageV3.Builder, and the accessors below drive that tracking through
     * getParentForChildren, isClean and onChanged.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements AtomOrBuilder {
        /**
         * Returns the descriptor kept in a static field of AtomsProto, which describes this
         * message type to reflection-based protobuf code. It reads no builder state, so it gives
         * the same result for every builder.
         */
        public static final Descriptors.Descriptor
            getDescriptor() {
          return AtomsProto.internal_static_android_os_statsd_Atom_descriptor;
        }
        
        /**
         * Builder-side case tag. Every accessor below overwrites it with its own case value, so
         * whichever accessor ran last decides which member is selected.
         */
        private int pushedCase_ = 0;
        /**
         * Builder-side value slot. It holds a plain message only while the selected member has no
         * nested builder, and each accessor sets it to null once it hands the value to a new
         * nested builder.
         */
        private java.lang.Object pushed_;
        
        /**
         * Nested builders, one per member of the choice, each null until its accessor first runs.
         * The accessors never reset them to null, so a wrapper created once is reused on every
         * later call.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.TheiaResolverGpu, com.oplus.ocenter.proto.TheiaResolverGpu.Builder, com.oplus.ocenter.proto.TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.TheiaResolverHardLockup, com.oplus.ocenter.proto.TheiaResolverHardLockup.Builder, com.oplus.ocenter.proto.TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.TheiaResolverHungtask, com.oplus.ocenter.proto.TheiaResolverHungtask.Builder, com.oplus.ocenter.proto.TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.TheiaResolverFrameworkBlock, com.oplus.ocenter.proto.TheiaResolverFrameworkBlock.Builder, com.oplus.ocenter.proto.TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusSFHang, com.oplus.ocenter.proto.OplusSFHang.Builder, com.oplus.ocenter.proto.OplusSFHangOrBuilder> oplusSfHangBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusLayerNumExceed, com.oplus.ocenter.proto.OplusLayerNumExceed.Builder, com.oplus.ocenter.proto.OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusNoBufferCommit, com.oplus.ocenter.proto.OplusNoBufferCommit.Builder, com.oplus.ocenter.proto.OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusDetectedBlankScreen, com.oplus.ocenter.proto.OplusDetectedBlankScreen.Builder, com.oplus.ocenter.proto.OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.MemoryLeakEvent, com.oplus.ocenter.proto.MemoryLeakEvent.Builder, com.oplus.ocenter.proto.MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusCameraException, com.oplus.ocenter.proto.OplusCameraException.Builder, com.oplus.ocenter.proto.OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;
        /**
         * This field and the next three all wrap OplusCamHalException, yet each has its own
         * wrapper and its own case value, so the contents of one are never handed to another.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent, com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent.Builder, com.oplus.ocenter.proto.OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusRenderthreadInfo, com.oplus.ocenter.proto.OplusRenderthreadInfo.Builder, com.oplus.ocenter.proto.OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusGpuFenceTimeout, com.oplus.ocenter.proto.OplusGpuFenceTimeout.Builder, com.oplus.ocenter.proto.OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.PSensorScreenEvent, com.oplus.ocenter.proto.PSensorScreenEvent.Builder, com.oplus.ocenter.proto.PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusBarrierTimeoutFault, com.oplus.ocenter.proto.OplusBarrierTimeoutFault.Builder, com.oplus.ocenter.proto.OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.OplusTransactionTimeoutFault, com.oplus.ocenter.proto.OplusTransactionTimeoutFault.Builder, com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.GeneralFault, com.oplus.ocenter.proto.GeneralFault.Builder, com.oplus.ocenter.proto.GeneralFaultOrBuilder> generalFaultBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.TheiaEventFrameworkBlock, com.oplus.ocenter.proto.TheiaEventFrameworkBlock.Builder, com.oplus.ocenter.proto.TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
            com.oplus.ocenter.proto.SystemServerHalfWatchdog, com.oplus.ocenter.proto.SystemServerHalfWatchdog.Builder, com.oplus.ocenter.proto.SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;
      /**
       * Returns the nested builder for the GeneralFault member and makes that member the selected
       * one. The first call wraps the current value in a new SingleFieldBuilderV3, and later calls
       * return the same wrapper and only set the tag again.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.GeneralFault, com.oplus.ocenter.proto.GeneralFault.Builder, com.oplus.ocenter.proto.GeneralFaultOrBuilder> 
          getGeneralFaultFieldBuilder() {
        // Only the first call builds the wrapper. After that, the value lives inside
        // generalFaultBuilder_ and the slot is not read here.
        if (generalFaultBuilder_ == null) {
          // Keeps the existing value only when the tag already names this member. For example,
          // with the tag at 101071 the slot holds a MemoryLeakEvent, which would fail the cast
          // below, so it is replaced by an empty GeneralFault.
          if (!(pushedCase_ == 101000)) {
            pushed_ = com.oplus.ocenter.proto.GeneralFault.getDefaultInstance();
          }
          // The wrapper receives the seed message, the listener that passes child edits on to this
          // builder, and isClean(), so that it knows whether this builder still has to be told
          // about a change.
          generalFaultBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.GeneralFault, com.oplus.ocenter.proto.GeneralFault.Builder, com.oplus.ocenter.proto.GeneralFaultOrBuilder>(
                  (com.oplus.ocenter.proto.GeneralFault) pushed_,
                  getParentForChildren(),
                  isClean());
          // The value now belongs to the wrapper. Clearing the slot leaves the wrapper as the only
          // holder of the member's state.
          pushed_ = null;
        }
        // Set on every call, including when the wrapper already existed, so fetching the builder
        // is enough by itself to select GeneralFault.
        pushedCase_ = 101000;
        // Signals that this builder's content changed, since the selected member may have
        // switched.
        onChanged();;
        return generalFaultBuilder_;
      }
      /**
       * Same pattern for MemoryLeakEvent under case 101071. A call right after the GeneralFault
       * accessor finds the tag at 101000, so it starts from MemoryLeakEvent's default instance
       * rather than reusing the fault value.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.MemoryLeakEvent, com.oplus.ocenter.proto.MemoryLeakEvent.Builder, com.oplus.ocenter.proto.MemoryLeakEventOrBuilder> 
          getMemoryLeakEventFieldBuilder() {
        if (memoryLeakEventBuilder_ == null) {
          if (!(pushedCase_ == 101071)) {
            pushed_ = com.oplus.ocenter.proto.MemoryLeakEvent.getDefaultInstance();
          }
          memoryLeakEventBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.MemoryLeakEvent, com.oplus.ocenter.proto.MemoryLeakEvent.Builder, com.oplus.ocenter.proto.MemoryLeakEventOrBuilder>(
                  (com.oplus.ocenter.proto.MemoryLeakEvent) pushed_,
                  getParentForChildren(),
                  isClean());
          // With the slot nulled, a later accessor for a different member whose wrapper is absent
          // overwrites the slot with its own default, so it never sees this event's data.
          pushed_ = null;
        }
        pushedCase_ = 101071;
        onChanged();;
        return memoryLeakEventBuilder_;
      }
      /**
       * Builds or returns the nested builder for OplusRenderThreadBlockedEvent and selects case
       * 101311. The cast below relies on a rule this builder keeps: when the tag equals 101311 and
       * the wrapper is absent, the slot holds this type. Any other object there would raise
       * ClassCastException.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent, com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent.Builder, com.oplus.ocenter.proto.OplusRenderThreadBlockedEventOrBuilder> 
          getOPLUSRENDERTHREADBLOCKEDFieldBuilder() {
        if (oPLUSRENDERTHREADBLOCKEDBuilder_ == null) {
          if (!(pushedCase_ == 101311)) {
            pushed_ = com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent.getDefaultInstance();
          }
          oPLUSRENDERTHREADBLOCKEDBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent, com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent.Builder, com.oplus.ocenter.proto.OplusRenderThreadBlockedEventOrBuilder>(
                  (com.oplus.ocenter.proto.OplusRenderThreadBlockedEvent) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101311;
        onChanged();;
        return oPLUSRENDERTHREADBLOCKEDBuilder_;
      }
      /**
       * Accessor for the OplusBarrierTimeoutFault member, case 101361. Calling it twice returns
       * the same wrapper, because the second call skips creation and only repeats the retagging
       * and the change signal.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusBarrierTimeoutFault, com.oplus.ocenter.proto.OplusBarrierTimeoutFault.Builder, com.oplus.ocenter.proto.OplusBarrierTimeoutFaultOrBuilder> 
          getOplusBarrierTimeoutAtomFaultFieldBuilder() {
        if (oplusBarrierTimeoutAtomFaultBuilder_ == null) {
          if (!(pushedCase_ == 101361)) {
            pushed_ = com.oplus.ocenter.proto.OplusBarrierTimeoutFault.getDefaultInstance();
          }
          oplusBarrierTimeoutAtomFaultBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusBarrierTimeoutFault, com.oplus.ocenter.proto.OplusBarrierTimeoutFault.Builder, com.oplus.ocenter.proto.OplusBarrierTimeoutFaultOrBuilder>(
                  (com.oplus.ocenter.proto.OplusBarrierTimeoutFault) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101361;
        onChanged();;
        return oplusBarrierTimeoutAtomFaultBuilder_;
      }
      /**
       * Accessor for the OplusCamHalException member under case 101151. Suppose the tag is 101148
       * and the slot holds a value. The check below sees that 101148 differs from 101151 and seeds
       * an empty OplusCamHalException, so same-typed members never share contents.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> 
          getOplusCameraAedarkMsgFieldBuilder() {
        if (oplusCameraAedarkMsgBuilder_ == null) {
          if (!(pushedCase_ == 101151)) {
            pushed_ = com.oplus.ocenter.proto.OplusCamHalException.getDefaultInstance();
          }
          oplusCameraAedarkMsgBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder>(
                  (com.oplus.ocenter.proto.OplusCamHalException) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101151;
        onChanged();;
        return oplusCameraAedarkMsgBuilder_;
      }
      /**
       * Accessor for the OplusCameraException member, case 101147. Like the others, it may replace
       * whatever member was selected before, so the previous member's value is lost unless it was
       * read first.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusCameraException, com.oplus.ocenter.proto.OplusCameraException.Builder, com.oplus.ocenter.proto.OplusCameraExceptionOrBuilder> 
          getOplusCameraExceptionMsgFieldBuilder() {
        if (oplusCameraExceptionMsgBuilder_ == null) {
          if (!(pushedCase_ == 101147)) {
            pushed_ = com.oplus.ocenter.proto.OplusCameraException.getDefaultInstance();
          }
          oplusCameraExceptionMsgBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusCameraException, com.oplus.ocenter.proto.OplusCameraException.Builder, com.oplus.ocenter.proto.OplusCameraExceptionOrBuilder>(
                  (com.oplus.ocenter.proto.OplusCameraException) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101147;
        onChanged();;
        return oplusCameraExceptionMsgBuilder_;
      }
      /**
       * Accessor for case 101149, another OplusCamHalException member. Its wrapper is independent
       * of the ones for cases 101148, 101150 and 101151.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> 
          getOplusCameraFrameseletimeoutMsgFieldBuilder() {
        if (oplusCameraFrameseletimeoutMsgBuilder_ == null) {
          if (!(pushedCase_ == 101149)) {
            pushed_ = com.oplus.ocenter.proto.OplusCamHalException.getDefaultInstance();
          }
          oplusCameraFrameseletimeoutMsgBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder>(
                  (com.oplus.ocenter.proto.OplusCamHalException) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101149;
        onChanged();;
        return oplusCameraFrameseletimeoutMsgBuilder_;
      }
      /**
       * Accessor for case 101150. Suppose this wrapper was created earlier and another member was
       * selected afterwards. This call then returns the wrapper with its earlier contents and
       * selects 101150 again, because the path for an existing wrapper skips the seeding step.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> 
          getOplusCameraReqtimeoutMsgFieldBuilder() {
        if (oplusCameraReqtimeoutMsgBuilder_ == null) {
          if (!(pushedCase_ == 101150)) {
            pushed_ = com.oplus.ocenter.proto.OplusCamHalException.getDefaultInstance();
          }
          oplusCameraReqtimeoutMsgBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder>(
                  (com.oplus.ocenter.proto.OplusCamHalException) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101150;
        onChanged();;
        return oplusCameraReqtimeoutMsgBuilder_;
      }
      /**
       * Accessor for case 101148. The seed is read from pushed_ before pushed_ is cleared, so
       * swapping those two steps would hand the wrapper null instead of a message.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> 
          getOplusCameraSoftimeoutMsgFieldBuilder() {
        if (oplusCameraSoftimeoutMsgBuilder_ == null) {
          if (!(pushedCase_ == 101148)) {
            pushed_ = com.oplus.ocenter.proto.OplusCamHalException.getDefaultInstance();
          }
          oplusCameraSoftimeoutMsgBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder>(
                  (com.oplus.ocenter.proto.OplusCamHalException) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101148;
        onChanged();;
        return oplusCameraSoftimeoutMsgBuilder_;
      }
      /**
       * Accessor for OplusSFHang, case 101109. getParentForChildren() supplies the listener
       * through which edits made on the returned wrapper mark this builder as changed.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusSFHang, com.oplus.ocenter.proto.OplusSFHang.Builder, com.oplus.ocenter.proto.OplusSFHangOrBuilder> 
          getOplusSfHangFieldBuilder() {
        if (oplusSfHangBuilder_ == null) {
          if (!(pushedCase_ == 101109)) {
            pushed_ = com.oplus.ocenter.proto.OplusSFHang.getDefaultInstance();
          }
          oplusSfHangBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusSFHang, com.oplus.ocenter.proto.OplusSFHang.Builder, com.oplus.ocenter.proto.OplusSFHangOrBuilder>(
                  (com.oplus.ocenter.proto.OplusSFHang) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101109;
        onChanged();;
        return oplusSfHangBuilder_;
      }
      /**
       * Accessor for OplusLayerNumExceed, case 101107. isClean() is read when the wrapper is
       * constructed, so the wrapper starts with this builder's clean or dirty state as it is at
       * that moment.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusLayerNumExceed, com.oplus.ocenter.proto.OplusLayerNumExceed.Builder, com.oplus.ocenter.proto.OplusLayerNumExceedOrBuilder> 
          getOplusLayerNumExceedFieldBuilder() {
        if (oplusLayerNumExceedBuilder_ == null) {
          if (!(pushedCase_ == 101107)) {
            pushed_ = com.oplus.ocenter.proto.OplusLayerNumExceed.getDefaultInstance();
          }
          oplusLayerNumExceedBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusLayerNumExceed, com.oplus.ocenter.proto.OplusLayerNumExceed.Builder, com.oplus.ocenter.proto.OplusLayerNumExceedOrBuilder>(
                  (com.oplus.ocenter.proto.OplusLayerNumExceed) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101107;
        onChanged();;
        return oplusLayerNumExceedBuilder_;
      }
      /**
       * Accessor for OplusNoBufferCommit, case 101106. If the tag already holds 101106 and the
       * slot holds a commit message, that message becomes the wrapper's starting value instead of
       * a default.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusNoBufferCommit, com.oplus.ocenter.proto.OplusNoBufferCommit.Builder, com.oplus.ocenter.proto.OplusNoBufferCommitOrBuilder> 
          getOplusNoBufferCommitFieldBuilder() {
        if (oplusNoBufferCommitBuilder_ == null) {
          if (!(pushedCase_ == 101106)) {
            pushed_ = com.oplus.ocenter.proto.OplusNoBufferCommit.getDefaultInstance();
          }
          oplusNoBufferCommitBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusNoBufferCommit, com.oplus.ocenter.proto.OplusNoBufferCommit.Builder, com.oplus.ocenter.proto.OplusNoBufferCommitOrBuilder>(
                  (com.oplus.ocenter.proto.OplusNoBufferCommit) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101106;
        onChanged();;
        return oplusNoBufferCommitBuilder_;
      }
      /**
       * Accessor for OplusDetectedBlankScreen, case 101108. Calling it while the tag is 101106
       * replaces the slot with an empty blank-screen message, and the previous member's value is
       * not kept.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusDetectedBlankScreen, com.oplus.ocenter.proto.OplusDetectedBlankScreen.Builder, com.oplus.ocenter.proto.OplusDetectedBlankScreenOrBuilder> 
          getOplusDetectedBlankScreenFieldBuilder() {
        if (oplusDetectedBlankScreenBuilder_ == null) {
          if (!(pushedCase_ == 101108)) {
            pushed_ = com.oplus.ocenter.proto.OplusDetectedBlankScreen.getDefaultInstance();
          }
          oplusDetectedBlankScreenBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusDetectedBlankScreen, com.oplus.ocenter.proto.OplusDetectedBlankScreen.Builder, com.oplus.ocenter.proto.OplusDetectedBlankScreenOrBuilder>(
                  (com.oplus.ocenter.proto.OplusDetectedBlankScreen) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101108;
        onChanged();;
        return oplusDetectedBlankScreenBuilder_;
      }
      /**
       * Accessor for PSensorScreenEvent, case 101301. The returned wrapper is the only handle to
       * this member's value until another accessor changes the tag.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.PSensorScreenEvent, com.oplus.ocenter.proto.PSensorScreenEvent.Builder, com.oplus.ocenter.proto.PSensorScreenEventOrBuilder> 
          getPsensorScreenEventFieldBuilder() {
        if (psensorScreenEventBuilder_ == null) {
          if (!(pushedCase_ == 101301)) {
            pushed_ = com.oplus.ocenter.proto.PSensorScreenEvent.getDefaultInstance();
          }
          psensorScreenEventBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.PSensorScreenEvent, com.oplus.ocenter.proto.PSensorScreenEvent.Builder, com.oplus.ocenter.proto.PSensorScreenEventOrBuilder>(
                  (com.oplus.ocenter.proto.PSensorScreenEvent) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101301;
        onChanged();;
        return psensorScreenEventBuilder_;
      }
      /**
       * Accessor for OplusRenderthreadInfo, case 101286. This member's type differs from the
       * render-thread-blocked member under case 101311, and the two keep separate wrappers.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusRenderthreadInfo, com.oplus.ocenter.proto.OplusRenderthreadInfo.Builder, com.oplus.ocenter.proto.OplusRenderthreadInfoOrBuilder> 
          getOplusRenderthreadInfoFieldBuilder() {
        if (oplusRenderthreadInfoBuilder_ == null) {
          if (!(pushedCase_ == 101286)) {
            pushed_ = com.oplus.ocenter.proto.OplusRenderthreadInfo.getDefaultInstance();
          }
          oplusRenderthreadInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusRenderthreadInfo, com.oplus.ocenter.proto.OplusRenderthreadInfo.Builder, com.oplus.ocenter.proto.OplusRenderthreadInfoOrBuilder>(
                  (com.oplus.ocenter.proto.OplusRenderthreadInfo) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101286;
        onChanged();;
        return oplusRenderthreadInfoBuilder_;
      }
      /**
       * Accessor for OplusGpuFenceTimeout, case 101287. If the tag is 101286 when it first runs,
       * the render thread info in the slot is replaced by an empty fence-timeout message.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusGpuFenceTimeout, com.oplus.ocenter.proto.OplusGpuFenceTimeout.Builder, com.oplus.ocenter.proto.OplusGpuFenceTimeoutOrBuilder> 
          getOplusGpuFenceTimeoutFieldBuilder() {
        if (oplusGpuFenceTimeoutBuilder_ == null) {
          if (!(pushedCase_ == 101287)) {
            pushed_ = com.oplus.ocenter.proto.OplusGpuFenceTimeout.getDefaultInstance();
          }
          oplusGpuFenceTimeoutBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusGpuFenceTimeout, com.oplus.ocenter.proto.OplusGpuFenceTimeout.Builder, com.oplus.ocenter.proto.OplusGpuFenceTimeoutOrBuilder>(
                  (com.oplus.ocenter.proto.OplusGpuFenceTimeout) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101287;
        onChanged();;
        return oplusGpuFenceTimeoutBuilder_;
      }
      /**
       * Accessor for OplusTransactionTimeoutFault, case 101362. It shares the slot with the
       * barrier-timeout member at 101361, so selecting one after the other replaces the earlier
       * value.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.OplusTransactionTimeoutFault, com.oplus.ocenter.proto.OplusTransactionTimeoutFault.Builder, com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder> 
          getOplusTransactionTimeoutAtomFaultFieldBuilder() {
        if (oplusTransactionTimeoutAtomFaultBuilder_ == null) {
          if (!(pushedCase_ == 101362)) {
            pushed_ = com.oplus.ocenter.proto.OplusTransactionTimeoutFault.getDefaultInstance();
          }
          oplusTransactionTimeoutAtomFaultBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.OplusTransactionTimeoutFault, com.oplus.ocenter.proto.OplusTransactionTimeoutFault.Builder, com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder>(
                  (com.oplus.ocenter.proto.OplusTransactionTimeoutFault) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101362;
        onChanged();;
        return oplusTransactionTimeoutAtomFaultBuilder_;
      }
      /**
       * Accessor for TheiaResolverGpu, case 101182. The first call copies an existing value of
       * this type from the slot, and the wrapper owns it from then on.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.TheiaResolverGpu, com.oplus.ocenter.proto.TheiaResolverGpu.Builder, com.oplus.ocenter.proto.TheiaResolverGpuOrBuilder> 
          getTheiaResolverGpuFieldBuilder() {
        if (theiaResolverGpuBuilder_ == null) {
          if (!(pushedCase_ == 101182)) {
            pushed_ = com.oplus.ocenter.proto.TheiaResolverGpu.getDefaultInstance();
          }
          theiaResolverGpuBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.TheiaResolverGpu, com.oplus.ocenter.proto.TheiaResolverGpu.Builder, com.oplus.ocenter.proto.TheiaResolverGpuOrBuilder>(
                  (com.oplus.ocenter.proto.TheiaResolverGpu) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101182;
        onChanged();;
        return theiaResolverGpuBuilder_;
      }
      /**
       * Accessor for TheiaResolverHardLockup, case 101180. Its steps are the same as for the other
       * members, so changing the seeding or retagging in one accessor alone would make this member
       * behave differently from the rest.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.TheiaResolverHardLockup, com.oplus.ocenter.proto.TheiaResolverHardLockup.Builder, com.oplus.ocenter.proto.TheiaResolverHardLockupOrBuilder> 
          getTheiaResolverHardLockupFieldBuilder() {
        if (theiaResolverHardLockupBuilder_ == null) {
          if (!(pushedCase_ == 101180)) {
            pushed_ = com.oplus.ocenter.proto.TheiaResolverHardLockup.getDefaultInstance();
          }
          theiaResolverHardLockupBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.TheiaResolverHardLockup, com.oplus.ocenter.proto.TheiaResolverHardLockup.Builder, com.oplus.ocenter.proto.TheiaResolverHardLockupOrBuilder>(
                  (com.oplus.ocenter.proto.TheiaResolverHardLockup) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101180;
        onChanged();;
        return theiaResolverHardLockupBuilder_;
      }
      /**
       * Accessor for TheiaResolverHungtask, case 101178. The tag is written after the wrapper
       * exists, so the check on the next lines compares against the member that was selected
       * before this call.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.TheiaResolverHungtask, com.oplus.ocenter.proto.TheiaResolverHungtask.Builder, com.oplus.ocenter.proto.TheiaResolverHungtaskOrBuilder> 
          getTheiaResolverHungtaskFieldBuilder() {
        if (theiaResolverHungtaskBuilder_ == null) {
          if (!(pushedCase_ == 101178)) {
            pushed_ = com.oplus.ocenter.proto.TheiaResolverHungtask.getDefaultInstance();
          }
          theiaResolverHungtaskBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.TheiaResolverHungtask, com.oplus.ocenter.proto.TheiaResolverHungtask.Builder, com.oplus.ocenter.proto.TheiaResolverHungtaskOrBuilder>(
                  (com.oplus.ocenter.proto.TheiaResolverHungtask) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101178;
        onChanged();;
        return theiaResolverHungtaskBuilder_;
      }
      /**
       * Accessor for TheiaResolverFrameworkBlock, case 101188. It is separate from the
       * TheiaEventFrameworkBlock member under case 101228, with its own wrapper and its own
       * seeding.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.TheiaResolverFrameworkBlock, com.oplus.ocenter.proto.TheiaResolverFrameworkBlock.Builder, com.oplus.ocenter.proto.TheiaResolverFrameworkBlockOrBuilder> 
          getTheiaResolverFrameworkBlockFieldBuilder() {
        if (theiaResolverFrameworkBlockBuilder_ == null) {
          if (!(pushedCase_ == 101188)) {
            pushed_ = com.oplus.ocenter.proto.TheiaResolverFrameworkBlock.getDefaultInstance();
          }
          theiaResolverFrameworkBlockBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.TheiaResolverFrameworkBlock, com.oplus.ocenter.proto.TheiaResolverFrameworkBlock.Builder, com.oplus.ocenter.proto.TheiaResolverFrameworkBlockOrBuilder>(
                  (com.oplus.ocenter.proto.TheiaResolverFrameworkBlock) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101188;
        onChanged();;
        return theiaResolverFrameworkBlockBuilder_;
      }
      /**
       * Accessor for TheiaEventFrameworkBlock, case 101228. Coming from the resolver
       * framework-block member at 101188, the slot is reset to this type's default before
       * wrapping.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.TheiaEventFrameworkBlock, com.oplus.ocenter.proto.TheiaEventFrameworkBlock.Builder, com.oplus.ocenter.proto.TheiaEventFrameworkBlockOrBuilder> 
          getOplusTheiaEventFrameworkBlockFieldBuilder() {
        if (oplusTheiaEventFrameworkBlockBuilder_ == null) {
          if (!(pushedCase_ == 101228)) {
            pushed_ = com.oplus.ocenter.proto.TheiaEventFrameworkBlock.getDefaultInstance();
          }
          oplusTheiaEventFrameworkBlockBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.TheiaEventFrameworkBlock, com.oplus.ocenter.proto.TheiaEventFrameworkBlock.Builder, com.oplus.ocenter.proto.TheiaEventFrameworkBlockOrBuilder>(
                  (com.oplus.ocenter.proto.TheiaEventFrameworkBlock) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101228;
        onChanged();;
        return oplusTheiaEventFrameworkBlockBuilder_;
      }
      /**
       * Accessor for SystemServerHalfWatchdog, case 101226. As in the other accessors, fetching it
       * selects this member and signals a change even when no field of the watchdog message is
       * then set.
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.oplus.ocenter.proto.SystemServerHalfWatchdog, com.oplus.ocenter.proto.SystemServerHalfWatchdog.Builder, com.oplus.ocenter.proto.SystemServerHalfWatchdogOrBuilder> 
          getOplusSystemServerHalfWatchdogFieldBuilder() {
        if (oplusSystemServerHalfWatchdogBuilder_ == null) {
          if (!(pushedCase_ == 101226)) {
            pushed_ = com.oplus.ocenter.proto.SystemServerHalfWatchdog.getDefaultInstance();
          }
          oplusSystemServerHalfWatchdogBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.oplus.ocenter.proto.SystemServerHalfWatchdog, com.oplus.ocenter.proto.SystemServerHalfWatchdog.Builder, com.oplus.ocenter.proto.SystemServerHalfWatchdogOrBuilder>(
                  (com.oplus.ocenter.proto.SystemServerHalfWatchdog) pushed_,
                  getParentForChildren(),
                  isClean());
          pushed_ = null;
        }
        pushedCase_ = 101226;
        onChanged();;
        return oplusSystemServerHalfWatchdogBuilder_;
      }
    }
}
