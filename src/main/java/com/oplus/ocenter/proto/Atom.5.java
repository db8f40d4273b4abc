/*
 * Models a protobuf message whose "pushed" oneof carries exactly one of many event or fault
 * payloads. The builder tracks the chosen payload with a pair of fields: pushedCase_ holds the
 * active member's case number, with 0 meaning none, and pushed_ holds its message. A member can
 * also be held by a lazily created SingleFieldBuilderV3, which then owns its value while pushed_
 * stays null. The clear methods reset the oneof only when their own case is active. The private
 * field-builder getters move the current value into a new nested builder and switch the oneof to
 * their case.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

public final class Atom extends GeneratedMessageV3 implements
		AtomOrBuilder {
	/**
	 * Typed as Object because each oneof member is a different message class; pushedCase_ tells
	 * readers which cast applies.
	 */
	private Object pushed_;
	/**
	 * Starts at 0, the protobuf convention for "no oneof member set", so a fresh message reports
	 * no payload.
	 */
	private int pushedCase_ = 0;

	/**
	 * Mutable counterpart of Atom with the same two oneof fields. Each member's value lives in
	 * exactly one of two places: pushed_ while no field builder exists for it, or that member's
	 * SingleFieldBuilderV3 once one has been created.
	 */
	public static final class Builder extends GeneratedMessageV3.Builder<Atom.Builder> implements AtomOrBuilder {
		/**
		 * Every field builder below stays null until its getter first needs it, so a plain set or
		 * get on pushed_ avoids building nested builder objects.
		 */
		private SingleFieldBuilderV3<GeneralFault, GeneralFault.Builder, GeneralFaultOrBuilder> generalFaultBuilder_;
		private SingleFieldBuilderV3<MemoryLeakEvent, MemoryLeakEvent.Builder, MemoryLeakEventOrBuilder> memoryLeakEventBuilder_;
		private SingleFieldBuilderV3<OplusRenderThreadBlockedEvent, OplusRenderThreadBlockedEvent.Builder, OplusRenderThreadBlockedEventOrBuilder> oPLUSRENDERTHREADBLOCKEDBuilder_;
		private SingleFieldBuilderV3<OplusBarrierTimeoutFault, OplusBarrierTimeoutFault.Builder, OplusBarrierTimeoutFaultOrBuilder> oplusBarrierTimeoutAtomFaultBuilder_;
		/**
		 * OplusCamHalException backs four separate members: this one and the three on the
		 * following lines with cases 101149, 101150 and 101148. Only pushedCase_ tells them apart,
		 * so copying a value between them requires the matching case number.
		 */
		private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraAedarkMsgBuilder_;
		private SingleFieldBuilderV3<OplusCameraException, OplusCameraException.Builder, OplusCameraExceptionOrBuilder> oplusCameraExceptionMsgBuilder_;
		private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraFrameseletimeoutMsgBuilder_;
		private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraReqtimeoutMsgBuilder_;
		private SingleFieldBuilderV3<OplusCamHalException, OplusCamHalException.Builder, OplusCamHalExceptionOrBuilder> oplusCameraSoftimeoutMsgBuilder_;
		/**
		 * Holds the active member's message only while that member has no field builder; the
		 * getters set it to null once a builder takes over.
		 */
		private Object pushed_;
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
		 * Case number of the active member; both the clear methods and the getters branch on it,
		 * so it must be updated together with pushed_.
		 */
		private int pushedCase_ = 0;

		/**
		 * Clears the member with case 101000. Without a field builder, the value can only be in
		 * pushed_, so it is reset only when this case is active. For example, with pushedCase_
		 * 101071 the call changes nothing and leaves that MemoryLeakEvent in place.
		 */
		public Atom.Builder clearGeneralFault() {
			if (this.generalFaultBuilder_ == null) {
				if (this.pushedCase_ == 101000) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					// Notifies listeners only when something was actually removed, so a clear on
					// an inactive member does not mark the builder dirty.
					onChanged();
				}
			} else {
				// The case reset stays guarded so that a value belonging to another active member
				// is kept.
				if (this.pushedCase_ == 101000) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				// The nested builder is cleared even when another member is active, so stale
				// contents cannot reappear if this member's getter is later used to select it
				// again.
				this.generalFaultBuilder_.clear();
			}
			return this;
		}

		/**
		 * Same two-path clear as clearGeneralFault, keyed on case 101071 and the memory-leak field
		 * builder.
		 */
		public Atom.Builder clearMemoryLeakEvent() {
			if (this.memoryLeakEventBuilder_ == null) {
				if (this.pushedCase_ == 101071) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101071) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.memoryLeakEventBuilder_.clear();
			}
			return this;
		}

		/**
		 * Same pattern for case 101311. The method name keeps the all-caps spelling of its field
		 * builder.
		 */
		public Atom.Builder clearOPLUSRENDERTHREADBLOCKED() {
			if (this.oPLUSRENDERTHREADBLOCKEDBuilder_ == null) {
				if (this.pushedCase_ == 101311) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101311) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.oPLUSRENDERTHREADBLOCKEDBuilder_.clear();
			}
			return this;
		}

		/**
		 * Same pattern for case 101361 and the barrier-timeout field builder.
		 */
		public Atom.Builder clearOplusBarrierTimeoutAtomFault() {
			if (this.oplusBarrierTimeoutAtomFaultBuilder_ == null) {
				if (this.pushedCase_ == 101361) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101361) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.oplusBarrierTimeoutAtomFaultBuilder_.clear();
			}
			return this;
		}

		/**
		 * Clears case 101151 only. The other three OplusCamHalException members (101149, 101150,
		 * 101148) are left intact, even though they share this type.
		 */
		public Atom.Builder clearOplusCameraAedarkMsg() {
			if (this.oplusCameraAedarkMsgBuilder_ == null) {
				if (this.pushedCase_ == 101151) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101151) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.oplusCameraAedarkMsgBuilder_.clear();
			}
			return this;
		}

		/**
		 * Same pattern for case 101147. It is the only camera member typed OplusCameraException.
		 */
		public Atom.Builder clearOplusCameraExceptionMsg() {
			if (this.oplusCameraExceptionMsgBuilder_ == null) {
				if (this.pushedCase_ == 101147) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101147) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.oplusCameraExceptionMsgBuilder_.clear();
			}
			return this;
		}

		/**
		 * Same pattern for case 101149, one of the four OplusCamHalException members.
		 */
		public Atom.Builder clearOplusCameraFrameseletimeoutMsg() {
			if (this.oplusCameraFrameseletimeoutMsgBuilder_ == null) {
				if (this.pushedCase_ == 101149) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101149) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.oplusCameraFrameseletimeoutMsgBuilder_.clear();
			}
			return this;
		}

		/**
		 * Same pattern for case 101150.
		 */
		public Atom.Builder clearOplusCameraReqtimeoutMsg() {
			if (this.oplusCameraReqtimeoutMsgBuilder_ == null) {
				if (this.pushedCase_ == 101150) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101150) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.oplusCameraReqtimeoutMsgBuilder_.clear();
			}
			return this;
		}

		/**
		 * Same pattern for case 101148. It ends the clear methods.
		 */
		public Atom.Builder clearOplusCameraSoftimeoutMsg() {
			if (this.oplusCameraSoftimeoutMsgBuilder_ == null) {
				if (this.pushedCase_ == 101148) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
					onChanged();
				}
			} else {
				if (this.pushedCase_ == 101148) {
					this.pushedCase_ = 0;
					this.pushed_ = null;
				}
				this.oplusCameraSoftimeoutMsgBuilder_.clear();
			}
			return this;
		}

		/**
		 * Returns the nested builder for case 101189, creating it on first use. After the call,
		 * this member is the active one, whatever was selected before.
		 */
		private SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> getTheiaResolverLauncherAnrFieldBuilder() {
			if (this.theiaResolverLauncherAnrBuilder_ == null) {
				// Seeds the new builder with the existing value only when this case is already
				// active. Otherwise it starts from the default instance. For example, with
				// pushedCase_ 101181 and a TheiaResolverLcd in pushed_, that LCD value is replaced
				// here rather than cast to the wrong type.
				if (this.pushedCase_ != 101189) {
					this.pushed_ = TheiaResolverLauncherAnr.getDefaultInstance();
				}
				// The parent link lets edits made through the nested builder mark this builder
				// changed. Passing isClean() carries over whether the parent already has unsaved
				// changes.
				this.theiaResolverLauncherAnrBuilder_ = new SingleFieldBuilderV3((TheiaResolverLauncherAnr) this.pushed_,
						getParentForChildren(), isClean());
				// The nested builder now owns the value. Nulling pushed_ keeps the rule that a
				// value lives in only one place.
				this.pushed_ = null;
			}
			// Runs even when the builder already existed, so simply asking for this builder
			// selects case 101189 as the oneof's member.
			this.pushedCase_ = 101189;
			// Always signals a change, because the active case may have switched even though no
			// field value was edited.
			onChanged();
			return this.theiaResolverLauncherAnrBuilder_;
		}

		/**
		 * Same lazy creation and case switch as the launcher-ANR getter, for case 101181.
		 */
		private SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> getTheiaResolverLcdFieldBuilder() {
			if (this.theiaResolverLcdBuilder_ == null) {
				// Any value held for a different case is replaced by TheiaResolverLcd's default
				// instance before it is wrapped.
				if (this.pushedCase_ != 101181) {
					this.pushed_ = TheiaResolverLcd.getDefaultInstance();
				}
				this.theiaResolverLcdBuilder_ = new SingleFieldBuilderV3((TheiaResolverLcd) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101181;
			onChanged();
			return this.theiaResolverLcdBuilder_;
		}

		/**
		 * Builder getter for case 101186. It seeds from pushed_ only when 101186 is already
		 * active.
		 */
		private SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> getTheiaResolverNoFocusWindowFieldBuilder() {
			if (this.theiaResolverNoFocusWindowBuilder_ == null) {
				if (this.pushedCase_ != 101186) {
					this.pushed_ = TheiaResolverNoFocusWindow.getDefaultInstance();
				}
				this.theiaResolverNoFocusWindowBuilder_ = new SingleFieldBuilderV3((TheiaResolverNoFocusWindow) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101186;
			onChanged();
			return this.theiaResolverNoFocusWindowBuilder_;
		}

		/**
		 * Builder getter for case 101191. Its method name spells the type name differently (Sf
		 * versus SF).
		 */
		private SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> getTheiaResolverOplusSfHangFieldBuilder() {
			if (this.theiaResolverOplusSfHangBuilder_ == null) {
				if (this.pushedCase_ != 101191) {
					this.pushed_ = TheiaResolverOplusSFHang.getDefaultInstance();
				}
				this.theiaResolverOplusSfHangBuilder_ = new SingleFieldBuilderV3((TheiaResolverOplusSFHang) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101191;
			onChanged();
			return this.theiaResolverOplusSfHangBuilder_;
		}

		/**
		 * Builder getter for case 101183, seeded the same way.
		 */
		private SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> getTheiaResolverPwkLightUpMonitorFieldBuilder() {
			if (this.theiaResolverPwkLightUpMonitorBuilder_ == null) {
				if (this.pushedCase_ != 101183) {
					this.pushed_ = TheiaResolverPwkLightUpMonitor.getDefaultInstance();
				}
				this.theiaResolverPwkLightUpMonitorBuilder_ = new SingleFieldBuilderV3((TheiaResolverPwkLightUpMonitor) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101183;
			onChanged();
			return this.theiaResolverPwkLightUpMonitorBuilder_;
		}

		/**
		 * Builder getter for case 101184. A later call returns the same builder and reselects this
		 * case.
		 */
		private SingleFieldBuilderV3<TheiaResolverPwkShutDownMonitor, TheiaResolverPwkShutDownMonitor.Builder, TheiaResolverPwkShutDownMonitorOrBuilder> getTheiaResolverPwkShutDownMonitorFieldBuilder() {
			if (this.theiaResolverPwkShutDownMonitorBuilder_ == null) {
				if (this.pushedCase_ != 101184) {
					this.pushed_ = TheiaResolverPwkShutDownMonitor.getDefaultInstance();
				}
				this.theiaResolverPwkShutDownMonitorBuilder_ = new SingleFieldBuilderV3((TheiaResolverPwkShutDownMonitor) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101184;
			onChanged();
			return this.theiaResolverPwkShutDownMonitorBuilder_;
		}

		/**
		 * Builder getter for case 101179.
		 */
		private SingleFieldBuilderV3<TheiaResolverSoftLockup, TheiaResolverSoftLockup.Builder, TheiaResolverSoftLockupOrBuilder> getTheiaResolverSoftLockupFieldBuilder() {
			if (this.theiaResolverSoftLockupBuilder_ == null) {
				if (this.pushedCase_ != 101179) {
					this.pushed_ = TheiaResolverSoftLockup.getDefaultInstance();
				}
				this.theiaResolverSoftLockupBuilder_ = new SingleFieldBuilderV3((TheiaResolverSoftLockup) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101179;
			onChanged();
			return this.theiaResolverSoftLockupBuilder_;
		}

		/**
		 * Builder getter for case 101190.
		 */
		private SingleFieldBuilderV3<TheiaResolverSystemuiAnr, TheiaResolverSystemuiAnr.Builder, TheiaResolverSystemuiAnrOrBuilder> getTheiaResolverSystemuiAnrFieldBuilder() {
			if (this.theiaResolverSystemuiAnrBuilder_ == null) {
				if (this.pushedCase_ != 101190) {
					this.pushed_ = TheiaResolverSystemuiAnr.getDefaultInstance();
				}
				this.theiaResolverSystemuiAnrBuilder_ = new SingleFieldBuilderV3((TheiaResolverSystemuiAnr) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101190;
			onChanged();
			return this.theiaResolverSystemuiAnrBuilder_;
		}

		/**
		 * Builder getter for case 101187.
		 */
		private SingleFieldBuilderV3<TheiaResolverTransparentWindow, TheiaResolverTransparentWindow.Builder, TheiaResolverTransparentWindowOrBuilder> getTheiaResolverTransparentWindowFieldBuilder() {
			if (this.theiaResolverTransparentWindowBuilder_ == null) {
				if (this.pushedCase_ != 101187) {
					this.pushed_ = TheiaResolverTransparentWindow.getDefaultInstance();
				}
				this.theiaResolverTransparentWindowBuilder_ = new SingleFieldBuilderV3((TheiaResolverTransparentWindow) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101187;
			onChanged();
			return this.theiaResolverTransparentWindowBuilder_;
		}

		/**
		 * Builder getter for case 101185. Its name uses "Timeout" while the message type is
		 * TheiaResolverUiTimeOut.
		 */
		private SingleFieldBuilderV3<TheiaResolverUiTimeOut, TheiaResolverUiTimeOut.Builder, TheiaResolverUiTimeOutOrBuilder> getTheiaResolverUiTimeoutFieldBuilder() {
			if (this.theiaResolverUiTimeoutBuilder_ == null) {
				if (this.pushedCase_ != 101185) {
					this.pushed_ = TheiaResolverUiTimeOut.getDefaultInstance();
				}
				this.theiaResolverUiTimeoutBuilder_ = new SingleFieldBuilderV3((TheiaResolverUiTimeOut) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101185;
			onChanged();
			return this.theiaResolverUiTimeoutBuilder_;
		}

		/**
		 * Builder getter for case 101054, the first of four WMS members numbered 101051 to 101054.
		 */
		private SingleFieldBuilderV3<WMSNoFocusWindow, WMSNoFocusWindow.Builder, WMSNoFocusWindowOrBuilder> getWmsNoFocusWindowFieldBuilder() {
			if (this.wmsNoFocusWindowBuilder_ == null) {
				if (this.pushedCase_ != 101054) {
					this.pushed_ = WMSNoFocusWindow.getDefaultInstance();
				}
				this.wmsNoFocusWindowBuilder_ = new SingleFieldBuilderV3((WMSNoFocusWindow) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101054;
			onChanged();
			return this.wmsNoFocusWindowBuilder_;
		}

		/**
		 * Builder getter for case 101052.
		 */
		private SingleFieldBuilderV3<WMSSurfaceInvisible, WMSSurfaceInvisible.Builder, WMSSurfaceInvisibleOrBuilder> getWmsSurfaceInvisibleFieldBuilder() {
			if (this.wmsSurfaceInvisibleBuilder_ == null) {
				if (this.pushedCase_ != 101052) {
					this.pushed_ = WMSSurfaceInvisible.getDefaultInstance();
				}
				this.wmsSurfaceInvisibleBuilder_ = new SingleFieldBuilderV3((WMSSurfaceInvisible) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101052;
			onChanged();
			return this.wmsSurfaceInvisibleBuilder_;
		}

		/**
		 * Builder getter for case 101051.
		 */
		private SingleFieldBuilderV3<WMSSurfaceNotDrawn, WMSSurfaceNotDrawn.Builder, WMSSurfaceNotDrawnOrBuilder> getWmsSurfaceNotDrawnFieldBuilder() {
			if (this.wmsSurfaceNotDrawnBuilder_ == null) {
				if (this.pushedCase_ != 101051) {
					this.pushed_ = WMSSurfaceNotDrawn.getDefaultInstance();
				}
				this.wmsSurfaceNotDrawnBuilder_ = new SingleFieldBuilderV3((WMSSurfaceNotDrawn) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101051;
			onChanged();
			return this.wmsSurfaceNotDrawnBuilder_;
		}

		/**
		 * Builder getter for case 101053. Like every getter above, it leaves this member active
		 * and the builder marked changed on return.
		 */
		private SingleFieldBuilderV3<WMSTransparentWindow, WMSTransparentWindow.Builder, WMSTransparentWindowOrBuilder> getWmsTransparentWindowFieldBuilder() {
			if (this.wmsTransparentWindowBuilder_ == null) {
				if (this.pushedCase_ != 101053) {
					this.pushed_ = WMSTransparentWindow.getDefaultInstance();
				}
				this.wmsTransparentWindowBuilder_ = new SingleFieldBuilderV3((WMSTransparentWindow) this.pushed_,
						getParentForChildren(), isClean());
				this.pushed_ = null;
			}
			this.pushedCase_ = 101053;
			onChanged();
			return this.wmsTransparentWindowBuilder_;
		}
	}
}
