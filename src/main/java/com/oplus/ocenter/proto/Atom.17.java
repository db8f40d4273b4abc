/*
 * Builds the one-of-many "pushed" payload of an Atom message and maps its case numbers to named
 * constants. In Atom and its Builder, pushed_ holds whichever variant message is current, and
 * pushedCase_ records which variant that is, with 0 meaning nothing is set. Each Builder setter
 * either stores a freshly built message in pushed_ or hands it to that variant's lazily created
 * field builder, and then overwrites pushedCase_ with the variant's number. PushedCase turns those
 * numbers back into constants through forNumber, and getNumber goes the other way.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

// Builder setters for the theia resolver and window-manager alert variants of the pushed oneof,
// and the PushedCase enum that maps their numbers.
public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
  /**
   * The message's own payload slot; it is only meaningful together with pushedCase_, which says
   * which variant type it holds.
   */
  private Object pushed_;
  /**
   * Case number of the variant held in pushed_; the default 0 corresponds to
   * PushedCase.PUSHED_NOT_SET.
   */
  private int pushedCase_ = 0;

  /**
   * Mutable counterpart of Atom; every setter shown returns this, so calls can be chained.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Atom.Builder>
      implements AtomOrBuilder {
    /**
     * Builder-side payload slot, shared by all variants; setting any variant while no field
     * builder exists replaces whatever another variant left here.
     */
    private Object pushed_;
    /**
     * Each of these field builders stays null until something creates it; while it is null, the
     * matching setter writes straight into pushed_ instead.
     */
    private SingleFieldBuilderV3<
        TheiaResolverUiTimeOut,
        TheiaResolverUiTimeOut.Builder,
        TheiaResolverUiTimeOutOrBuilder>
        theiaResolverUiTimeoutBuilder_;
    private SingleFieldBuilderV3<
        TheiaResolverSystemuiAnr,
        TheiaResolverSystemuiAnr.Builder,
        TheiaResolverSystemuiAnrOrBuilder>
        theiaResolverSystemuiAnrBuilder_;
    private SingleFieldBuilderV3<
        TheiaResolverSoftLockup,
        TheiaResolverSoftLockup.Builder,
        TheiaResolverSoftLockupOrBuilder>
        theiaResolverSoftLockupBuilder_;
    private SingleFieldBuilderV3<
        TheiaResolverTransparentWindow,
        TheiaResolverTransparentWindow.Builder,
        TheiaResolverTransparentWindowOrBuilder>
        theiaResolverTransparentWindowBuilder_;
    private SingleFieldBuilderV3<
        WMSSurfaceInvisible,
        WMSSurfaceInvisible.Builder,
        WMSSurfaceInvisibleOrBuilder>
        wmsSurfaceInvisibleBuilder_;
    private SingleFieldBuilderV3<
        TheiaResolverPwkShutDownMonitor,
        TheiaResolverPwkShutDownMonitor.Builder,
        TheiaResolverPwkShutDownMonitorOrBuilder>
        theiaResolverPwkShutDownMonitorBuilder_;
    private SingleFieldBuilderV3<
        WMSTransparentWindow,
        WMSTransparentWindow.Builder,
        WMSTransparentWindowOrBuilder>
        wmsTransparentWindowBuilder_;
    private SingleFieldBuilderV3<
        WMSSurfaceNotDrawn,
        WMSSurfaceNotDrawn.Builder,
        WMSSurfaceNotDrawnOrBuilder>
        wmsSurfaceNotDrawnBuilder_;
    private SingleFieldBuilderV3<
        WMSNoFocusWindow,
        WMSNoFocusWindow.Builder,
        WMSNoFocusWindowOrBuilder>
        wmsNoFocusWindowBuilder_;
    /**
     * Tracks the active variant for this builder; only the last setter called decides it, because
     * each setter overwrites it unconditionally.
     */
    private int pushedCase_ = 0;

    /**
     * Example: calling this after setWmsNoFocusWindow moves pushedCase_ from 101054 to 101184, so
     * the earlier window payload is no longer the active case. A null builderForValue throws at
     * build() before pushedCase_ changes.
     */
    public Builder setTheiaResolverPwkShutDownMonitor(
        TheiaResolverPwkShutDownMonitor.Builder builderForValue) {
      // The null check picks one of two storage paths; both end with the same case number, so
      // readers must consult pushedCase_ instead of assuming where the value lives.
      if (theiaResolverPwkShutDownMonitorBuilder_ == null) {
        // build() produces an immutable snapshot, so later edits to builderForValue do not reach
        // this Atom builder.
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        // Once a field builder exists, it holds the value and pushed_ is left untouched on this
        // path.
        theiaResolverPwkShutDownMonitorBuilder_.setMessage(builderForValue.build());
      }
      // The case is set after the value is stored, so a throwing build() leaves the previous case
      // in place.
      pushedCase_ = 101184;
      return this;
    }

    /**
     * Same pattern as the other setters, using case 101179, which forNumber maps to
     * THEIA_RESOLVER_SOFT_LOCKUP.
     */
    public Builder setTheiaResolverSoftLockup(TheiaResolverSoftLockup.Builder builderForValue) {
      if (theiaResolverSoftLockupBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        theiaResolverSoftLockupBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101179;
      return this;
    }

    /**
     * Stores a SystemuiAnr variant under case 101190 and displaces any other active variant.
     */
    public Builder setTheiaResolverSystemuiAnr(TheiaResolverSystemuiAnr.Builder builderForValue) {
      if (theiaResolverSystemuiAnrBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        theiaResolverSystemuiAnrBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101190;
      return this;
    }

    /**
     * Uses case 101187; the WMS transparent-window setter below uses the different number 101053,
     * so the two payloads never share a case.
     */
    public Builder setTheiaResolverTransparentWindow(
        TheiaResolverTransparentWindow.Builder builderForValue) {
      if (theiaResolverTransparentWindowBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        theiaResolverTransparentWindowBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101187;
      return this;
    }

    /**
     * Uses case 101185, which lies between the shut-down monitor (101184) and the no-focus
     * resolver (101186) in PushedCase.
     */
    public Builder setTheiaResolverUiTimeout(TheiaResolverUiTimeOut.Builder builderForValue) {
      if (theiaResolverUiTimeoutBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        theiaResolverUiTimeoutBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101185;
      return this;
    }

    /**
     * The WMS setters use the consecutive cases 101051 to 101054; this one takes the highest of
     * them, 101054.
     */
    public Builder setWmsNoFocusWindow(WMSNoFocusWindow.Builder builderForValue) {
      if (wmsNoFocusWindowBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        wmsNoFocusWindowBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101054;
      return this;
    }

    /**
     * Stores the payload and records case 101052, which maps back to WMS_SURFACE_INVISIBLE.
     */
    public Builder setWmsSurfaceInvisible(WMSSurfaceInvisible.Builder builderForValue) {
      if (wmsSurfaceInvisibleBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        wmsSurfaceInvisibleBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101052;
      return this;
    }

    /**
     * Records case 101051, the lowest number used by any setter here.
     */
    public Builder setWmsSurfaceNotDrawn(WMSSurfaceNotDrawn.Builder builderForValue) {
      if (wmsSurfaceNotDrawnBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        wmsSurfaceNotDrawnBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101051;
      return this;
    }

    /**
     * Records case 101053; pushedCase_ alone tells this payload apart from the resolver
     * transparent-window one.
     */
    public Builder setWmsTransparentWindow(WMSTransparentWindow.Builder builderForValue) {
      if (wmsTransparentWindowBuilder_ == null) {
        pushed_ = builderForValue.build();
        onChanged();
      } else {
        wmsTransparentWindowBuilder_.setMessage(builderForValue.build());
      }
      pushedCase_ = 101053;
      return this;
    }
  }

  /**
   * Lists every oneof case number that forNumber recognises, including variants that have no
   * setter here, plus PUSHED_NOT_SET for 0.
   */
  public enum PushedCase
      implements com.google.protobuf.Internal.EnumLite,
          AbstractMessageLite.InternalOneOfEnum {
    GENERAL_FAULT(101000),
    WMS_SURFACE_NOT_DRAWN(101051),
    WMS_SURFACE_INVISIBLE(101052),
    WMS_TRANSPARENT_WINDOW(101053),
    WMS_NO_FOCUS_WINDOW(101054),
    MEMORY_LEAK_EVENT(101071),
    OPLUS_NO_BUFFER_COMMIT(101106),
    OPLUS_LAYER_NUM_EXCEED(101107),
    OPLUS_DETECTED_BLANK_SCREEN(101108),
    OPLUS_SF_HANG(101109),
    OPLUS_CAMERA_EXCEPTION_MSG(101147),
    OPLUS_CAMERA_SOFTIMEOUT_MSG(101148),
    OPLUS_CAMERA_FRAMESELETIMEOUT_MSG(101149),
    OPLUS_CAMERA_REQTIMEOUT_MSG(101150),
    OPLUS_CAMERA_AEDARK_MSG(101151),
    THEIA_RESOLVER_HUNGTASK(101178),
    THEIA_RESOLVER_SOFT_LOCKUP(101179),
    THEIA_RESOLVER_HARD_LOCKUP(101180),
    THEIA_RESOLVER_LCD(101181),
    THEIA_RESOLVER_GPU(101182),
    THEIA_RESOLVER_PWK_LIGHT_UP_MONITOR(101183),
    THEIA_RESOLVER_PWK_SHUT_DOWN_MONITOR(101184),
    THEIA_RESOLVER_UI_TIMEOUT(101185),
    THEIA_RESOLVER_NO_FOCUS_WINDOW(101186),
    THEIA_RESOLVER_TRANSPARENT_WINDOW(101187),
    THEIA_RESOLVER_FRAMEWORK_BLOCK(101188),
    THEIA_RESOLVER_LAUNCHER_ANR(101189),
    THEIA_RESOLVER_SYSTEMUI_ANR(101190),
    THEIA_RESOLVER_OPLUS_SF_HANG(101191),
    OPLUS_SYSTEM_SERVER_HALF_WATCHDOG(101226),
    OPLUS_THEIA_EVENT_FRAMEWORK_BLOCK(101228),
    OPLUS_RENDERTHREAD_INFO(101286),
    OPLUS_GPU_FENCE_TIMEOUT(101287),
    PSENSOR_SCREEN_EVENT(101301),
    OPLUS_RENDER_THREAD_BLOCKED(101311),
    OPLUS_BARRIER_TIMEOUT_ATOM_FAULT(101361),
    OPLUS_TRANSACTION_TIMEOUT_ATOM_FAULT(101362),
    PUSHED_NOT_SET(0);
    /**
     * The field number that is stored in pushedCase_ and returned by getNumber.
     */
    private final int value;

    private PushedCase(int value) {
      this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static PushedCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Reverses getNumber with an exact-match switch. Example: 101184 gives
     * THEIA_RESOLVER_PWK_SHUT_DOWN_MONITOR, and 0 gives PUSHED_NOT_SET.
     */
    public static PushedCase forNumber(int value) {
      switch (value) {
        case 101000:
          return GENERAL_FAULT;
        case 101051:
          return WMS_SURFACE_NOT_DRAWN;
        case 101052:
          return WMS_SURFACE_INVISIBLE;
        case 101053:
          return WMS_TRANSPARENT_WINDOW;
        case 101054:
          return WMS_NO_FOCUS_WINDOW;
        case 101071:
          return MEMORY_LEAK_EVENT;
        case 101106:
          return OPLUS_NO_BUFFER_COMMIT;
        case 101107:
          return OPLUS_LAYER_NUM_EXCEED;
        case 101108:
          return OPLUS_DETECTED_BLANK_SCREEN;
        case 101109:
          return OPLUS_SF_HANG;
        case 101147:
          return OPLUS_CAMERA_EXCEPTION_MSG;
        case 101148:
          return OPLUS_CAMERA_SOFTIMEOUT_MSG;
        case 101149:
          return OPLUS_CAMERA_FRAMESELETIMEOUT_MSG;
        case 101150:
          return OPLUS_CAMERA_REQTIMEOUT_MSG;
        case 101151:
          return OPLUS_CAMERA_AEDARK_MSG;
        case 101178:
          return THEIA_RESOLVER_HUNGTASK;
        case 101179:
          return THEIA_RESOLVER_SOFT_LOCKUP;
        case 101180:
          return THEIA_RESOLVER_HARD_LOCKUP;
        case 101181:
          return THEIA_RESOLVER_LCD;
        case 101182:
          return THEIA_RESOLVER_GPU;
        case 101183:
          return THEIA_RESOLVER_PWK_LIGHT_UP_MONITOR;
        case 101184:
          return THEIA_RESOLVER_PWK_SHUT_DOWN_MONITOR;
        case 101185:
          return THEIA_RESOLVER_UI_TIMEOUT;
        case 101186:
          return THEIA_RESOLVER_NO_FOCUS_WINDOW;
        case 101187:
          return THEIA_RESOLVER_TRANSPARENT_WINDOW;
        case 101188:
          return THEIA_RESOLVER_FRAMEWORK_BLOCK;
        case 101189:
          return THEIA_RESOLVER_LAUNCHER_ANR;
        case 101190:
          return THEIA_RESOLVER_SYSTEMUI_ANR;
        case 101191:
          return THEIA_RESOLVER_OPLUS_SF_HANG;
        case 101226:
          return OPLUS_SYSTEM_SERVER_HALF_WATCHDOG;
        case 101228:
          return OPLUS_THEIA_EVENT_FRAMEWORK_BLOCK;
        case 101286:
          return OPLUS_RENDERTHREAD_INFO;
        case 101287:
          return OPLUS_GPU_FENCE_TIMEOUT;
        case 101301:
          return PSENSOR_SCREEN_EVENT;
        case 101311:
          return OPLUS_RENDER_THREAD_BLOCKED;
        case 101361:
          return OPLUS_BARRIER_TIMEOUT_ATOM_FAULT;
        case 101362:
          return OPLUS_TRANSACTION_TIMEOUT_ATOM_FAULT;
        case 0:
          return PUSHED_NOT_SET;
        // Numbers outside the list, such as 101055 or any negative value, give null rather than an
        // exception, so callers must check for null.
        default:
          return null;
      }
    }

    /**
     * Returns the same number a setter writes to pushedCase_, so forNumber(c.getNumber()) returns
     * c for every constant.
     */
    @Override
    public int getNumber() {
      return this.value;
    }
  };

}
