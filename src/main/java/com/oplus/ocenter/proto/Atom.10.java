/*
 * Atom is a protobuf message whose payload is a single oneof made of two parts: an object slot
 * holding the active member's value and an int case tag naming which member, if any, is active.
 * Its Builder keeps the same pair. For the nine message-typed members shown, it also keeps an
 * optional SingleFieldBuilderV3, and once one exists it holds that member's value in place of the
 * slot. Each typed getter checks the tag first, then reads either the raw slot or the field
 * builder, and falls back to the member's default instance. Each has method only compares the tag
 * against a constant.
 */
package com.oplus.ocenter.proto;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Atom extends GeneratedMessageV3
        implements AtomOrBuilder {
    // Value of whichever oneof member is active; its runtime type depends on pushedCase_, so it
    // may only be cast after the tag has been matched.
    private Object pushed_;
    // Tag of the active oneof member, which in protobuf equals that member's field number; 0 means
    // no member is set, and it is the starting value.
    private int pushedCase_ = 0;

    // Mutable counterpart of Atom that implements the same read interface, so the getters below
    // answer from the state being assembled rather than from a finished message.
    public static final class Builder extends GeneratedMessageV3.Builder<Builder>
            implements AtomOrBuilder {
        /**
         * Builder's own oneof slot; the typed getters read it directly only while the matching
         * field builder below is still null.
         */
        private Object pushed_;

        /**
         * Builder's oneof tag, with the same meaning and starting value of 0 as in the message.
         */
        private int pushedCase_ = 0;
        /**
         * Field builder for the member with tag 101054; while it is null, that member's value, if
         * active, sits in pushed_ instead.
         */
        private SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder>
                wmsNoFocusWindowBuilder_;
        /**
         * Field builder for the tag 101052 member, used the same way as the one above.
         */
        private SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder>
                wmsSurfaceInvisibleBuilder_;
        /**
         * Field builder for the tag 101051 member.
         */
        private SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder>
                wmsSurfaceNotDrawnBuilder_;
        /**
         * Field builder for the tag 101053 member.
         */
        private SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder>
                wmsTransparentWindowBuilder_;

        /**
         * These five field builders follow the same pattern, with tags 101185, 101179, 101184,
         * 101190 and 101187 in declaration order.
         */
        private SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder>
                theiaResolverUiTimeoutBuilder_;
        private SingleFieldBuilderV3<TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder>
                theiaResolverSoftLockupBuilder_;
        private SingleFieldBuilderV3<TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder, TheiaResolverPwkShutDownMonitorOrBuilder>
                theiaResolverPwkShutDownMonitorBuilder_;
        private SingleFieldBuilderV3<TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder>
                theiaResolverSystemuiAnrBuilder_;
        private SingleFieldBuilderV3<TheiaResolverTransparentWindow, TheiaResolverTransparentWindow.Builder, TheiaResolverTransparentWindowOrBuilder>
                theiaResolverTransparentWindowBuilder_;

        /**
         * Returns the member only when the tag is 101054. For example, with tag 101052 active,
         * pushed_ holds a WMSSurfaceInvisible, so this returns the WMSNoFocusWindow default
         * instance instead of attempting a cast that would throw ClassCastException.
         */
        @java.lang.Override
        public WMSNoFocusWindow getWmsNoFocusWindow() {
            // No field builder exists, so the active value, if any, is the raw object in pushed_.
            if (wmsNoFocusWindowBuilder_ == null) {
                if (pushedCase_ == 101054) {
                    return (WMSNoFocusWindow) pushed_;
                }
                return WMSNoFocusWindow.getDefaultInstance();
            } else {
                // A field builder exists and holds the current value, so pushed_ is not read.
                // SingleFieldBuilderV3.getMessage returns its message, building it from the nested
                // builder when that builder is in use.
                if (pushedCase_ == 101054) {
                    return wmsNoFocusWindowBuilder_.getMessage();
                }
                return WMSNoFocusWindow.getDefaultInstance();
            }
        }

        /**
         * Unlike the getter, this goes through getWmsNoFocusWindowFieldBuilder and returns
         * SingleFieldBuilderV3.getBuilder, which is a mutable nested builder rather than a built
         * message.
         */
        public WMSNoFocusWindow.Builder getWmsNoFocusWindowBuilder() {
            return getWmsNoFocusWindowFieldBuilder().getBuilder();
        }

        /**
         * Read-only view. When the tag matches and a field builder exists, getMessageOrBuilder may
         * hand back the live nested builder without building. The checks run in a different order
         * from getWmsNoFocusWindow but reach the same three outcomes.
         */
        @java.lang.Override
        public WMSNoFocusWindowOrBuilder getWmsNoFocusWindowOrBuilder() {
            if ((pushedCase_ == 101054) && (wmsNoFocusWindowBuilder_ != null)) {
                return wmsNoFocusWindowBuilder_.getMessageOrBuilder();
            } else {
                // Tag matches but there is no field builder, so the stored message itself serves
                // as the read view.
                if (pushedCase_ == 101054) {
                    return (WMSNoFocusWindow) pushed_;
                }
                return WMSNoFocusWindow.getDefaultInstance();
            }
        }

        /**
         * Same read path as getWmsNoFocusWindow, keyed on tag 101052; any other tag gives the
         * default instance.
         */
        @java.lang.Override
        public WMSSurfaceInvisible getWmsSurfaceInvisible() {
            if (wmsSurfaceInvisibleBuilder_ == null) {
                if (pushedCase_ == 101052) {
                    return (WMSSurfaceInvisible) pushed_;
                }
                return WMSSurfaceInvisible.getDefaultInstance();
            } else {
                if (pushedCase_ == 101052) {
                    return wmsSurfaceInvisibleBuilder_.getMessage();
                }
                return WMSSurfaceInvisible.getDefaultInstance();
            }
        }

        /**
         * Mutable nested builder for the tag 101052 member, obtained through
         * getWmsSurfaceInvisibleFieldBuilder.
         */
        public WMSSurfaceInvisible.Builder getWmsSurfaceInvisibleBuilder() {
            return getWmsSurfaceInvisibleFieldBuilder().getBuilder();
        }

        /**
         * Returns the live field builder view only when tag 101052 is active and the builder
         * exists; otherwise returns pushed_ or the default.
         */
        @java.lang.Override
        public WMSSurfaceInvisibleOrBuilder getWmsSurfaceInvisibleOrBuilder() {
            if ((pushedCase_ == 101052) && (wmsSurfaceInvisibleBuilder_ != null)) {
                return wmsSurfaceInvisibleBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101052) {
                    return (WMSSurfaceInvisible) pushed_;
                }
                return WMSSurfaceInvisible.getDefaultInstance();
            }
        }

        /**
         * Tag 101051 selects this member. Any other tag, including 0 when nothing is set, yields
         * the WMSSurfaceNotDrawn default instance.
         */
        @java.lang.Override
        public WMSSurfaceNotDrawn getWmsSurfaceNotDrawn() {
            if (wmsSurfaceNotDrawnBuilder_ == null) {
                if (pushedCase_ == 101051) {
                    return (WMSSurfaceNotDrawn) pushed_;
                }
                return WMSSurfaceNotDrawn.getDefaultInstance();
            } else {
                if (pushedCase_ == 101051) {
                    return wmsSurfaceNotDrawnBuilder_.getMessage();
                }
                return WMSSurfaceNotDrawn.getDefaultInstance();
            }
        }

        /**
         * Returns a mutable nested builder obtained via getWmsSurfaceNotDrawnFieldBuilder rather
         * than a built message.
         */
        public WMSSurfaceNotDrawn.Builder getWmsSurfaceNotDrawnBuilder() {
            return getWmsSurfaceNotDrawnFieldBuilder().getBuilder();
        }

        /**
         * Same three-way choice as the other OrBuilder readers, keyed on tag 101051.
         */
        @java.lang.Override
        public WMSSurfaceNotDrawnOrBuilder getWmsSurfaceNotDrawnOrBuilder() {
            if ((pushedCase_ == 101051) && (wmsSurfaceNotDrawnBuilder_ != null)) {
                return wmsSurfaceNotDrawnBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101051) {
                    return (WMSSurfaceNotDrawn) pushed_;
                }
                return WMSSurfaceNotDrawn.getDefaultInstance();
            }
        }

        /**
         * Keyed on tag 101053. Matching the tag before the cast matters because pushed_ is shared
         * by every member of the oneof.
         */
        @java.lang.Override
        public WMSTransparentWindow getWmsTransparentWindow() {
            if (wmsTransparentWindowBuilder_ == null) {
                if (pushedCase_ == 101053) {
                    return (WMSTransparentWindow) pushed_;
                }
                return WMSTransparentWindow.getDefaultInstance();
            } else {
                if (pushedCase_ == 101053) {
                    return wmsTransparentWindowBuilder_.getMessage();
                }
                return WMSTransparentWindow.getDefaultInstance();
            }
        }

        /**
         * Mutable nested builder for the tag 101053 member.
         */
        public WMSTransparentWindow.Builder getWmsTransparentWindowBuilder() {
            return getWmsTransparentWindowFieldBuilder().getBuilder();
        }

        /**
         * Prefers the field builder's view when tag 101053 is active and the builder exists.
         */
        @java.lang.Override
        public WMSTransparentWindowOrBuilder getWmsTransparentWindowOrBuilder() {
            if ((pushedCase_ == 101053) && (wmsTransparentWindowBuilder_ != null)) {
                return wmsTransparentWindowBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101053) {
                    return (WMSTransparentWindow) pushed_;
                }
                return WMSTransparentWindow.getDefaultInstance();
            }
        }

        /**
         * Keyed on tag 101185. With that tag active and theiaResolverUiTimeoutBuilder_ null, the
         * object in pushed_ is cast and returned as is.
         */
        @java.lang.Override
        public TheiaResolverUiTimeOut getTheiaResolverUiTimeout() {
            if (theiaResolverUiTimeoutBuilder_ == null) {
                if (pushedCase_ == 101185) {
                    return (TheiaResolverUiTimeOut) pushed_;
                }
                return TheiaResolverUiTimeOut.getDefaultInstance();
            } else {
                if (pushedCase_ == 101185) {
                    return theiaResolverUiTimeoutBuilder_.getMessage();
                }
                return TheiaResolverUiTimeOut.getDefaultInstance();
            }
        }

        /**
         * Mutable nested builder for the tag 101185 member, reached through
         * getTheiaResolverUiTimeoutFieldBuilder.
         */
        public TheiaResolverUiTimeOut.Builder getTheiaResolverUiTimeoutBuilder() {
            return getTheiaResolverUiTimeoutFieldBuilder().getBuilder();
        }

        /**
         * Live view from the field builder when tag 101185 is active and the builder exists;
         * otherwise pushed_ or the default instance.
         */
        @java.lang.Override
        public TheiaResolverUiTimeOutOrBuilder getTheiaResolverUiTimeoutOrBuilder() {
            if ((pushedCase_ == 101185) && (theiaResolverUiTimeoutBuilder_ != null)) {
                return theiaResolverUiTimeoutBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101185) {
                    return (TheiaResolverUiTimeOut) pushed_;
                }
                return TheiaResolverUiTimeOut.getDefaultInstance();
            }
        }

        /**
         * Keyed on tag 101179. If a field builder exists but another tag is active, the default
         * instance is returned and the builder is not read.
         */
        @java.lang.Override
        public TheiaResolverSoftLockup getTheiaResolverSoftLockup() {
            if (theiaResolverSoftLockupBuilder_ == null) {
                if (pushedCase_ == 101179) {
                    return (TheiaResolverSoftLockup) pushed_;
                }
                return TheiaResolverSoftLockup.getDefaultInstance();
            } else {
                if (pushedCase_ == 101179) {
                    return theiaResolverSoftLockupBuilder_.getMessage();
                }
                return TheiaResolverSoftLockup.getDefaultInstance();
            }
        }

        /**
         * Mutable nested builder for the tag 101179 member.
         */
        public TheiaResolverSoftLockup.Builder getTheiaResolverSoftLockupBuilder() {
            return getTheiaResolverSoftLockupFieldBuilder().getBuilder();
        }

        /**
         * Same view selection as the other OrBuilder readers, keyed on tag 101179.
         */
        @java.lang.Override
        public TheiaResolverSoftLockupOrBuilder getTheiaResolverSoftLockupOrBuilder() {
            if ((pushedCase_ == 101179) && (theiaResolverSoftLockupBuilder_ != null)) {
                return theiaResolverSoftLockupBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101179) {
                    return (TheiaResolverSoftLockup) pushed_;
                }
                return TheiaResolverSoftLockup.getDefaultInstance();
            }
        }

        /**
         * Keyed on tag 101184, using the same two branches on whether the field builder exists.
         */
        @java.lang.Override
        public TheiaResolverPwkShutDownMonitor getTheiaResolverPwkShutDownMonitor() {
            if (theiaResolverPwkShutDownMonitorBuilder_ == null) {
                if (pushedCase_ == 101184) {
                    return (TheiaResolverPwkShutDownMonitor) pushed_;
                }
                return TheiaResolverPwkShutDownMonitor.getDefaultInstance();
            } else {
                if (pushedCase_ == 101184) {
                    return theiaResolverPwkShutDownMonitorBuilder_.getMessage();
                }
                return TheiaResolverPwkShutDownMonitor.getDefaultInstance();
            }
        }

        /**
         * Mutable nested builder for the tag 101184 member.
         */
        public TheiaResolverPwkShutDownMonitor.Builder getTheiaResolverPwkShutDownMonitorBuilder() {
            return getTheiaResolverPwkShutDownMonitorFieldBuilder().getBuilder();
        }

        /**
         * Tag 101184 plus a present field builder gives the live view; otherwise pushed_ or the
         * default.
         */
        @java.lang.Override
        public TheiaResolverPwkShutDownMonitorOrBuilder getTheiaResolverPwkShutDownMonitorOrBuilder() {
            if ((pushedCase_ == 101184) && (theiaResolverPwkShutDownMonitorBuilder_ != null)) {
                return theiaResolverPwkShutDownMonitorBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101184) {
                    return (TheiaResolverPwkShutDownMonitor) pushed_;
                }
                return TheiaResolverPwkShutDownMonitor.getDefaultInstance();
            }
        }

        /**
         * Keyed on tag 101190; a mismatched tag gives the default instance whether or not a field
         * builder exists.
         */
        @java.lang.Override
        public TheiaResolverSystemuiAnr getTheiaResolverSystemuiAnr() {
            if (theiaResolverSystemuiAnrBuilder_ == null) {
                if (pushedCase_ == 101190) {
                    return (TheiaResolverSystemuiAnr) pushed_;
                }
                return TheiaResolverSystemuiAnr.getDefaultInstance();
            } else {
                if (pushedCase_ == 101190) {
                    return theiaResolverSystemuiAnrBuilder_.getMessage();
                }
                return TheiaResolverSystemuiAnr.getDefaultInstance();
            }
        }

        /**
         * Mutable nested builder for the tag 101190 member.
         */
        public TheiaResolverSystemuiAnr.Builder getTheiaResolverSystemuiAnrBuilder() {
            return getTheiaResolverSystemuiAnrFieldBuilder().getBuilder();
        }

        /**
         * Live view for tag 101190 when the field builder exists; otherwise pushed_ or the
         * default.
         */
        @java.lang.Override
        public TheiaResolverSystemuiAnrOrBuilder getTheiaResolverSystemuiAnrOrBuilder() {
            if ((pushedCase_ == 101190) && (theiaResolverSystemuiAnrBuilder_ != null)) {
                return theiaResolverSystemuiAnrBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101190) {
                    return (TheiaResolverSystemuiAnr) pushed_;
                }
                return TheiaResolverSystemuiAnr.getDefaultInstance();
            }
        }

        /**
         * Keyed on tag 101187, the last of the message-typed members that have field builders
         * here.
         */
        @java.lang.Override
        public TheiaResolverTransparentWindow getTheiaResolverTransparentWindow() {
            if (theiaResolverTransparentWindowBuilder_ == null) {
                if (pushedCase_ == 101187) {
                    return (TheiaResolverTransparentWindow) pushed_;
                }
                return TheiaResolverTransparentWindow.getDefaultInstance();
            } else {
                if (pushedCase_ == 101187) {
                    return theiaResolverTransparentWindowBuilder_.getMessage();
                }
                return TheiaResolverTransparentWindow.getDefaultInstance();
            }
        }

        /**
         * Mutable nested builder for the tag 101187 member.
         */
        public TheiaResolverTransparentWindow.Builder getTheiaResolverTransparentWindowBuilder() {
            return getTheiaResolverTransparentWindowFieldBuilder().getBuilder();
        }

        /**
         * Live view for tag 101187 when the field builder exists; otherwise pushed_ or the
         * default.
         */
        @java.lang.Override
        public TheiaResolverTransparentWindowOrBuilder getTheiaResolverTransparentWindowOrBuilder() {
            if ((pushedCase_ == 101187) && (theiaResolverTransparentWindowBuilder_ != null)) {
                return theiaResolverTransparentWindowBuilder_.getMessageOrBuilder();
            } else {
                if (pushedCase_ == 101187) {
                    return (TheiaResolverTransparentWindow) pushed_;
                }
                return TheiaResolverTransparentWindow.getDefaultInstance();
            }
        }

        /**
         * Presence test that only compares the tag. It is true for 101000 regardless of what
         * pushed_ holds, and no field builder is consulted.
         */
        @java.lang.Override
        public boolean hasGeneralFault() {
            return pushedCase_ == 101000;
        }


        /**
         * True only while tag 101071 is active. The has methods shown test distinct constants
         * against one tag, so at most one of them is true at a time.
         */
        @java.lang.Override
        public boolean hasMemoryLeakEvent() {
            return pushedCase_ == 101071;
        }

        /**
         * Tag 101311.
         */
        @java.lang.Override
        public boolean hasOPLUSRENDERTHREADBLOCKED() {
            return pushedCase_ == 101311;
        }

        /**
         * Tag 101361.
         */
        @java.lang.Override
        public boolean hasOplusBarrierTimeoutAtomFault() {
            return pushedCase_ == 101361;
        }


        /**
         * Tag 101151; the five camera checks use the neighbouring tags 101147 to 101151.
         */
        @java.lang.Override
        public boolean hasOplusCameraAedarkMsg() {
            return pushedCase_ == 101151;
        }


        /**
         * Tag 101147.
         */
        @java.lang.Override
        public boolean hasOplusCameraExceptionMsg() {
            return pushedCase_ == 101147;
        }


        /**
         * Tag 101149.
         */
        @java.lang.Override
        public boolean hasOplusCameraFrameseletimeoutMsg() {
            return pushedCase_ == 101149;
        }


        /**
         * Tag 101150.
         */
        @java.lang.Override
        public boolean hasOplusCameraReqtimeoutMsg() {
            return pushedCase_ == 101150;
        }


        /**
         * Tag 101148.
         */
        @java.lang.Override
        public boolean hasOplusCameraSoftimeoutMsg() {
            return pushedCase_ == 101148;
        }

        /**
         * Tag 101108.
         */
        @java.lang.Override
        public boolean hasOplusDetectedBlankScreen() {
            return pushedCase_ == 101108;
        }

        /**
         * Tag 101287.
         */
        @java.lang.Override
        public boolean hasOplusGpuFenceTimeout() {
            return pushedCase_ == 101287;
        }

        /**
         * Tag 101107.
         */
        @java.lang.Override
        public boolean hasOplusLayerNumExceed() {
            return pushedCase_ == 101107;
        }

        /**
         * Tag 101106.
         */
        @java.lang.Override
        public boolean hasOplusNoBufferCommit() {
            return pushedCase_ == 101106;
        }

        /**
         * Tag 101286.
         */
        @java.lang.Override
        public boolean hasOplusRenderthreadInfo() {
            return pushedCase_ == 101286;
        }

        /**
         * Tag 101109.
         */
        @java.lang.Override
        public boolean hasOplusSfHang() {
            return pushedCase_ == 101109;
        }

        /**
         * Tag 101226.
         */
        @java.lang.Override
        public boolean hasOplusSystemServerHalfWatchdog() {
            return pushedCase_ == 101226;
        }

        /**
         * Tag 101228.
         */
        @java.lang.Override
        public boolean hasOplusTheiaEventFrameworkBlock() {
            return pushedCase_ == 101228;
        }

        /**
         * Tag 101362.
         */
        @java.lang.Override
        public boolean hasOplusTransactionTimeoutAtomFault() {
            return pushedCase_ == 101362;
        }

        /**
         * Tag 101301. Like every has method here, it is false when the tag is 0.
         */
        @java.lang.Override
        public boolean hasPsensorScreenEvent() {
            return pushedCase_ == 101301;
        }

    }

}
