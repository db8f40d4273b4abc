/*
 * Holds one atom message whose payload is a oneof kept in the pair pushedCase_ and pushed_. The
 * integer case says which nested fault or event message is set, and the object slot holds that
 * message. The nested Builder mirrors the pair and adds one SingleFieldBuilderV3 per payload type.
 * Each read accessor first checks whether that member's field builder exists, then checks the case
 * value. It falls back to the type's default instance when the case belongs to another member or
 * to none.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

/**
 * The message's oneof state lives in the two fields below; the Builder keeps its own pair with the
 * same meaning.
 */
public final class Atom extends GeneratedMessageV3
        implements AtomOrBuilder {
    /**
     * Case value of the pushed oneof: 0 means no member is set, and any other value picks the
     * member whose constant the accessors compare against.
     */
    private int pushedCase_ = 0;
    /**
     * Holds the set member as a plain Object. Its runtime type only means something together with
     * pushedCase_, so a reader must check the case before casting.
     */
    private java.lang.Object pushed_;

    /**
     * Mutable counterpart used to assemble an Atom. It implements AtomOrBuilder so the same read
     * accessors work on a partly built message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<com.oplus.ocenter.proto.Atom.Builder>
      implements com.oplus.ocenter.proto.AtomOrBuilder {

        /**
         * Builder copy of the case value. It starts at 0, so every accessor returns a default
         * instance until a member is chosen.
         */
        private int pushedCase_ = 0;
        /**
         * Raw slot for the chosen member while no field builder is active for it; accessors cast
         * it to the type that the case value names.
         */
        private java.lang.Object pushed_;

        /**
         * Serves case 101109; while this is null, the OplusSFHang value is read straight from
         * pushed_.
         */
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusSFHang, com.oplus.ocenter.proto.OplusSFHang.Builder, com.oplus.ocenter.proto.OplusSFHangOrBuilder> oplusSfHangBuilder_;
        /**
         * Same role for OplusNoBufferCommit under case 101106.
         */
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusNoBufferCommit, com.oplus.ocenter.proto.OplusNoBufferCommit.Builder, com.oplus.ocenter.proto.OplusNoBufferCommitOrBuilder> oplusNoBufferCommitBuilder_;
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusLayerNumExceed, com.oplus.ocenter.proto.OplusLayerNumExceed.Builder, com.oplus.ocenter.proto.OplusLayerNumExceedOrBuilder> oplusLayerNumExceedBuilder_;
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusDetectedBlankScreen, com.oplus.ocenter.proto.OplusDetectedBlankScreen.Builder, com.oplus.ocenter.proto.OplusDetectedBlankScreenOrBuilder> oplusDetectedBlankScreenBuilder_;
        /**
         * The field name and the message type differ here: this builder serves
         * OplusCamHalException, the payload for case 101148.
         */
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusCamHalException, com.oplus.ocenter.proto.OplusCamHalException.Builder, com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusGpuFenceTimeout, com.oplus.ocenter.proto.OplusGpuFenceTimeout.Builder, com.oplus.ocenter.proto.OplusGpuFenceTimeoutOrBuilder> oplusGpuFenceTimeoutBuilder_;
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusRenderthreadInfo, com.oplus.ocenter.proto.OplusRenderthreadInfo.Builder, com.oplus.ocenter.proto.OplusRenderthreadInfoOrBuilder> oplusRenderthreadInfoBuilder_;
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.SystemServerHalfWatchdog, com.oplus.ocenter.proto.SystemServerHalfWatchdog.Builder, com.oplus.ocenter.proto.SystemServerHalfWatchdogOrBuilder> oplusSystemServerHalfWatchdogBuilder_;
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.TheiaEventFrameworkBlock, com.oplus.ocenter.proto.TheiaEventFrameworkBlock.Builder, com.oplus.ocenter.proto.TheiaEventFrameworkBlockOrBuilder> oplusTheiaEventFrameworkBlockBuilder_;
        /**
         * Serves OplusTransactionTimeoutFault under case 101362.
         */
        private SingleFieldBuilderV3<
                com.oplus.ocenter.proto.OplusTransactionTimeoutFault, com.oplus.ocenter.proto.OplusTransactionTimeoutFault.Builder, com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder> oplusTransactionTimeoutAtomFaultBuilder_;

        /**
         * Returns the camera payload as a finished message; the two branches differ only in where
         * the current value lives.
         */
        @Override
        public com.oplus.ocenter.proto.OplusCamHalException getOplusCameraSoftimeoutMsg() {
            // With no field builder, the value, if any, sits in pushed_ as a built message.
            if (oplusCameraSoftimeoutMsgBuilder_ == null) {
                // The cast holds only while pushed_ stores an OplusCamHalException whenever the
                // case is 101148.
                if (pushedCase_ == 101148) {
                    return (com.oplus.ocenter.proto.OplusCamHalException) pushed_;
                }
                // Covers case 0 and every other member's case. For example, with pushedCase_
                // 101108 (blank screen set), this returns the empty camera message.
                return com.oplus.ocenter.proto.OplusCamHalException.getDefaultInstance();
            } else {
                // A field builder exists, but its content counts only while this member is still
                // the selected case; getMessage builds the current message from it.
                if (pushedCase_ == 101148) {
                    return oplusCameraSoftimeoutMsgBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusCamHalException.getDefaultInstance();
            }
        }

        /**
         * Delegates to getOplusCameraSoftimeoutMsgFieldBuilder and returns that field builder's
         * nested builder, so edits through it act on the value the field builder holds.
         */
        public com.oplus.ocenter.proto.OplusCamHalException.Builder getOplusCameraSoftimeoutMsgBuilder() {
            return getOplusCameraSoftimeoutMsgFieldBuilder().getBuilder();
        }
        /**
         * Returns a read view. When a field builder is active, getMessageOrBuilder may hand back
         * the live nested builder instead of building a message.
         */
        @Override
        public com.oplus.ocenter.proto.OplusCamHalExceptionOrBuilder getOplusCameraSoftimeoutMsgOrBuilder() {
            // Both tests must pass to use the field builder, so a builder left over while another
            // member is selected is skipped.
            if ((pushedCase_ == 101148) && (oplusCameraSoftimeoutMsgBuilder_ != null)) {
                return oplusCameraSoftimeoutMsgBuilder_.getMessageOrBuilder();
            } else {
                // Also reached when the field builder is null. For example, with case 101148 and
                // no builder, pushed_ itself is returned as the view.
                if (pushedCase_ == 101148) {
                    return (com.oplus.ocenter.proto.OplusCamHalException) pushed_;
                }
                return com.oplus.ocenter.proto.OplusCamHalException.getDefaultInstance();
            }
        }

        /**
         * Same lookup for OplusDetectedBlankScreen under case 101108. The case check stays in both
         * branches because an existing field builder does not prove this member is still the one
         * set.
         */
        @Override
        public com.oplus.ocenter.proto.OplusDetectedBlankScreen getOplusDetectedBlankScreen() {
            if (oplusDetectedBlankScreenBuilder_ == null) {
                if (pushedCase_ == 101108) {
                    return (com.oplus.ocenter.proto.OplusDetectedBlankScreen) pushed_;
                }
                return com.oplus.ocenter.proto.OplusDetectedBlankScreen.getDefaultInstance();
            } else {
                if (pushedCase_ == 101108) {
                    return oplusDetectedBlankScreenBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusDetectedBlankScreen.getDefaultInstance();
            }
        }

        /**
         * Gives a mutable OplusDetectedBlankScreen builder through
         * getOplusDetectedBlankScreenFieldBuilder; code that only reads can use the OrBuilder
         * accessor below.
         */
        public com.oplus.ocenter.proto.OplusDetectedBlankScreen.Builder getOplusDetectedBlankScreenBuilder() {
            return getOplusDetectedBlankScreenFieldBuilder().getBuilder();
        }
        /**
         * Traced case: pushedCase_ 101107 with a blank-screen field builder present fails the
         * combined test, fails the inner test, and yields the default instance.
         */
        @Override
        public com.oplus.ocenter.proto.OplusDetectedBlankScreenOrBuilder getOplusDetectedBlankScreenOrBuilder() {
            if ((pushedCase_ == 101108) && (oplusDetectedBlankScreenBuilder_ != null)) {
                return oplusDetectedBlankScreenBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101108) {
                    return (com.oplus.ocenter.proto.OplusDetectedBlankScreen) pushed_;
                }
                return com.oplus.ocenter.proto.OplusDetectedBlankScreen.getDefaultInstance();
            }
        }

        /**
         * GPU fence timeout member, case 101287. Every path returns a message, built from the
         * field builder when one exists.
         */
        @Override
        public com.oplus.ocenter.proto.OplusGpuFenceTimeout getOplusGpuFenceTimeout() {
            if (oplusGpuFenceTimeoutBuilder_ == null) {
                if (pushedCase_ == 101287) {
                    return (com.oplus.ocenter.proto.OplusGpuFenceTimeout) pushed_;
                }
                return com.oplus.ocenter.proto.OplusGpuFenceTimeout.getDefaultInstance();
            } else {
                if (pushedCase_ == 101287) {
                    return oplusGpuFenceTimeoutBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusGpuFenceTimeout.getDefaultInstance();
            }
        }

        /**
         * Obtains the editable OplusGpuFenceTimeout builder through
         * getOplusGpuFenceTimeoutFieldBuilder.
         */
        public com.oplus.ocenter.proto.OplusGpuFenceTimeout.Builder getOplusGpuFenceTimeoutBuilder() {
            return getOplusGpuFenceTimeoutFieldBuilder().getBuilder();
        }
        /**
         * Read view for case 101287. When a field builder is active, it can avoid building a
         * message that getOplusGpuFenceTimeout would build.
         */
        @Override
        public com.oplus.ocenter.proto.OplusGpuFenceTimeoutOrBuilder getOplusGpuFenceTimeoutOrBuilder() {
            if ((pushedCase_ == 101287) && (oplusGpuFenceTimeoutBuilder_ != null)) {
                return oplusGpuFenceTimeoutBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101287) {
                    return (com.oplus.ocenter.proto.OplusGpuFenceTimeout) pushed_;
                }
                return com.oplus.ocenter.proto.OplusGpuFenceTimeout.getDefaultInstance();
            }
        }

        /**
         * Layer-count member, case 101107, one above the no-buffer case 101106. If pushed_ held
         * another member's type under this case, the cast below would throw ClassCastException.
         */
        @Override
        public com.oplus.ocenter.proto.OplusLayerNumExceed getOplusLayerNumExceed() {
            if (oplusLayerNumExceedBuilder_ == null) {
                if (pushedCase_ == 101107) {
                    return (com.oplus.ocenter.proto.OplusLayerNumExceed) pushed_;
                }
                return com.oplus.ocenter.proto.OplusLayerNumExceed.getDefaultInstance();
            } else {
                if (pushedCase_ == 101107) {
                    return oplusLayerNumExceedBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusLayerNumExceed.getDefaultInstance();
            }
        }

        /**
         * Returns the editable OplusLayerNumExceed builder taken from its field builder.
         */
        public com.oplus.ocenter.proto.OplusLayerNumExceed.Builder getOplusLayerNumExceedBuilder() {
            return getOplusLayerNumExceedFieldBuilder().getBuilder();
        }
        /**
         * Read view for case 101107. Because it falls back to the default instance, a returned
         * value does not prove the member is set; compare the case for that.
         */
        @Override
        public com.oplus.ocenter.proto.OplusLayerNumExceedOrBuilder getOplusLayerNumExceedOrBuilder() {
            if ((pushedCase_ == 101107) && (oplusLayerNumExceedBuilder_ != null)) {
                return oplusLayerNumExceedBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101107) {
                    return (com.oplus.ocenter.proto.OplusLayerNumExceed) pushed_;
                }
                return com.oplus.ocenter.proto.OplusLayerNumExceed.getDefaultInstance();
            }
        }

        /**
         * No-buffer-commit member, case 101106. With pushedCase_ 0, both branches return
         * OplusNoBufferCommit.getDefaultInstance().
         */
        @Override
        public com.oplus.ocenter.proto.OplusNoBufferCommit getOplusNoBufferCommit() {
            if (oplusNoBufferCommitBuilder_ == null) {
                if (pushedCase_ == 101106) {
                    return (com.oplus.ocenter.proto.OplusNoBufferCommit) pushed_;
                }
                return com.oplus.ocenter.proto.OplusNoBufferCommit.getDefaultInstance();
            } else {
                if (pushedCase_ == 101106) {
                    return oplusNoBufferCommitBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusNoBufferCommit.getDefaultInstance();
            }
        }

        /**
         * Editable OplusNoBufferCommit builder, reached through
         * getOplusNoBufferCommitFieldBuilder.
         */
        public com.oplus.ocenter.proto.OplusNoBufferCommit.Builder getOplusNoBufferCommitBuilder() {
            return getOplusNoBufferCommitFieldBuilder().getBuilder();
        }
        /**
         * Uses the same test order as the other read views: the field builder when it is active
         * for case 101106, else the raw slot, else the default.
         */
        @Override
        public com.oplus.ocenter.proto.OplusNoBufferCommitOrBuilder getOplusNoBufferCommitOrBuilder() {
            if ((pushedCase_ == 101106) && (oplusNoBufferCommitBuilder_ != null)) {
                return oplusNoBufferCommitBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101106) {
                    return (com.oplus.ocenter.proto.OplusNoBufferCommit) pushed_;
                }
                return com.oplus.ocenter.proto.OplusNoBufferCommit.getDefaultInstance();
            }
        }

        /**
         * Render-thread member, case 101286, next to the GPU fence case 101287. Each accessor
         * compares against its own constant, so neighbouring members never share a branch.
         */
        @Override
        public com.oplus.ocenter.proto.OplusRenderthreadInfo getOplusRenderthreadInfo() {
            if (oplusRenderthreadInfoBuilder_ == null) {
                if (pushedCase_ == 101286) {
                    return (com.oplus.ocenter.proto.OplusRenderthreadInfo) pushed_;
                }
                return com.oplus.ocenter.proto.OplusRenderthreadInfo.getDefaultInstance();
            } else {
                if (pushedCase_ == 101286) {
                    return oplusRenderthreadInfoBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusRenderthreadInfo.getDefaultInstance();
            }
        }

        /**
         * Editable OplusRenderthreadInfo builder from its field builder.
         */
        public com.oplus.ocenter.proto.OplusRenderthreadInfo.Builder getOplusRenderthreadInfoBuilder() {
            return getOplusRenderthreadInfoFieldBuilder().getBuilder();
        }
        /**
         * Read view for case 101286, using the same fallback chain as the getter above.
         */
        @Override
        public com.oplus.ocenter.proto.OplusRenderthreadInfoOrBuilder getOplusRenderthreadInfoOrBuilder() {
            if ((pushedCase_ == 101286) && (oplusRenderthreadInfoBuilder_ != null)) {
                return oplusRenderthreadInfoBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101286) {
                    return (com.oplus.ocenter.proto.OplusRenderthreadInfo) pushed_;
                }
                return com.oplus.ocenter.proto.OplusRenderthreadInfo.getDefaultInstance();
            }
        }

        /**
         * Hang member, case 101109. Reading it leaves pushedCase_ and pushed_ unchanged.
         */
        @Override
        public com.oplus.ocenter.proto.OplusSFHang getOplusSfHang() {
            if (oplusSfHangBuilder_ == null) {
                if (pushedCase_ == 101109) {
                    return (com.oplus.ocenter.proto.OplusSFHang) pushed_;
                }
                return com.oplus.ocenter.proto.OplusSFHang.getDefaultInstance();
            } else {
                if (pushedCase_ == 101109) {
                    return oplusSfHangBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusSFHang.getDefaultInstance();
            }
        }

        /**
         * Editable OplusSFHang builder via getOplusSfHangFieldBuilder.
         */
        public com.oplus.ocenter.proto.OplusSFHang.Builder getOplusSfHangBuilder() {
            return getOplusSfHangFieldBuilder().getBuilder();
        }
        /**
         * Read view of the hang member for case 101109.
         */
        @Override
        public com.oplus.ocenter.proto.OplusSFHangOrBuilder getOplusSfHangOrBuilder() {
            if ((pushedCase_ == 101109) && (oplusSfHangBuilder_ != null)) {
                return oplusSfHangBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101109) {
                    return (com.oplus.ocenter.proto.OplusSFHang) pushed_;
                }
                return com.oplus.ocenter.proto.OplusSFHang.getDefaultInstance();
            }
        }

        /**
         * Returns the SystemServerHalfWatchdog payload when case 101226 is set, otherwise that
         * type's default instance.
         */
        @Override
        public com.oplus.ocenter.proto.SystemServerHalfWatchdog getOplusSystemServerHalfWatchdog() {
            if (oplusSystemServerHalfWatchdogBuilder_ == null) {
                if (pushedCase_ == 101226) {
                    return (com.oplus.ocenter.proto.SystemServerHalfWatchdog) pushed_;
                }
                return com.oplus.ocenter.proto.SystemServerHalfWatchdog.getDefaultInstance();
            } else {
                if (pushedCase_ == 101226) {
                    return oplusSystemServerHalfWatchdogBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.SystemServerHalfWatchdog.getDefaultInstance();
            }
        }

        /**
         * Editable SystemServerHalfWatchdog builder via its field builder.
         */
        public com.oplus.ocenter.proto.SystemServerHalfWatchdog.Builder getOplusSystemServerHalfWatchdogBuilder() {
            return getOplusSystemServerHalfWatchdogFieldBuilder().getBuilder();
        }
        /**
         * Read view for case 101226, preferring an active field builder over pushed_.
         */
        @Override
        public com.oplus.ocenter.proto.SystemServerHalfWatchdogOrBuilder getOplusSystemServerHalfWatchdogOrBuilder() {
            if ((pushedCase_ == 101226) && (oplusSystemServerHalfWatchdogBuilder_ != null)) {
                return oplusSystemServerHalfWatchdogBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101226) {
                    return (com.oplus.ocenter.proto.SystemServerHalfWatchdog) pushed_;
                }
                return com.oplus.ocenter.proto.SystemServerHalfWatchdog.getDefaultInstance();
            }
        }

        /**
         * Framework-block member, case 101228, two above the half-watchdog case 101226; the lookup
         * order matches the other getters.
         */
        @Override
        public com.oplus.ocenter.proto.TheiaEventFrameworkBlock getOplusTheiaEventFrameworkBlock() {
            if (oplusTheiaEventFrameworkBlockBuilder_ == null) {
                if (pushedCase_ == 101228) {
                    return (com.oplus.ocenter.proto.TheiaEventFrameworkBlock) pushed_;
                }
                return com.oplus.ocenter.proto.TheiaEventFrameworkBlock.getDefaultInstance();
            } else {
                if (pushedCase_ == 101228) {
                    return oplusTheiaEventFrameworkBlockBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.TheiaEventFrameworkBlock.getDefaultInstance();
            }
        }

        /**
         * Editable TheiaEventFrameworkBlock builder from
         * getOplusTheiaEventFrameworkBlockFieldBuilder.
         */
        public com.oplus.ocenter.proto.TheiaEventFrameworkBlock.Builder getOplusTheiaEventFrameworkBlockBuilder() {
            return getOplusTheiaEventFrameworkBlockFieldBuilder().getBuilder();
        }
        /**
         * Read view for case 101228.
         */
        @Override
        public com.oplus.ocenter.proto.TheiaEventFrameworkBlockOrBuilder getOplusTheiaEventFrameworkBlockOrBuilder() {
            if ((pushedCase_ == 101228) && (oplusTheiaEventFrameworkBlockBuilder_ != null)) {
                return oplusTheiaEventFrameworkBlockBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101228) {
                    return (com.oplus.ocenter.proto.TheiaEventFrameworkBlock) pushed_;
                }
                return com.oplus.ocenter.proto.TheiaEventFrameworkBlock.getDefaultInstance();
            }
        }

        /**
         * Transaction-timeout member, case 101362. The accessor name adds "Atom", but the type it
         * returns is OplusTransactionTimeoutFault.
         */
        @Override
        public com.oplus.ocenter.proto.OplusTransactionTimeoutFault getOplusTransactionTimeoutAtomFault() {
            if (oplusTransactionTimeoutAtomFaultBuilder_ == null) {
                if (pushedCase_ == 101362) {
                    return (com.oplus.ocenter.proto.OplusTransactionTimeoutFault) pushed_;
                }
                return com.oplus.ocenter.proto.OplusTransactionTimeoutFault.getDefaultInstance();
            } else {
                if (pushedCase_ == 101362) {
                    return oplusTransactionTimeoutAtomFaultBuilder_.getMessage();
                }
                return com.oplus.ocenter.proto.OplusTransactionTimeoutFault.getDefaultInstance();
            }
        }

        /**
         * Editable OplusTransactionTimeoutFault builder via
         * getOplusTransactionTimeoutAtomFaultFieldBuilder.
         */
        public com.oplus.ocenter.proto.OplusTransactionTimeoutFault.Builder getOplusTransactionTimeoutAtomFaultBuilder() {
            return getOplusTransactionTimeoutAtomFaultFieldBuilder().getBuilder();
        }
        /**
         * Read view for case 101362. With another member selected, it returns the default instance
         * even if this member's field builder exists.
         */
        @Override
        public com.oplus.ocenter.proto.OplusTransactionTimeoutFaultOrBuilder getOplusTransactionTimeoutAtomFaultOrBuilder() {
            if ((pushedCase_ == 101362) && (oplusTransactionTimeoutAtomFaultBuilder_ != null)) {
                return oplusTransactionTimeoutAtomFaultBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101362) {
                    return (com.oplus.ocenter.proto.OplusTransactionTimeoutFault) pushed_;
                }
                return com.oplus.ocenter.proto.OplusTransactionTimeoutFault.getDefaultInstance();
            }
        }

    }

}
