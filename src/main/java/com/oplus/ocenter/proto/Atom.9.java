/*
 * Holds the protobuf message Atom and its Builder, where one "pushed" oneof carries at most one of
 * ten event messages, chosen by the number in pushedCase_. For each member, the Builder offers a
 * message getter, a nested-builder getter and an OrBuilder getter. Each getter first compares
 * pushedCase_ with that member's own number. On a match it reads either the plain message kept in
 * pushed_ or, once that member's SingleFieldBuilderV3 exists, the message held by that field
 * builder. On any other number it returns the member type's default instance, so these getters
 * never hand back null.
 */
package com.oplus.ocenter.proto;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.SingleFieldBuilderV3;

public final class Atom extends GeneratedMessageV3 implements AtomOrBuilder {
  /**
   * Holds the current oneof member as a bare Object, so readers must use pushedCase_ to know which
   * type to cast it to.
   */
  private Object pushed_;
  /**
   * Starts at 0, which matches none of the member numbers tested by the getters, so a fresh
   * message reports no member set.
   */
  private int pushedCase_ = 0;

  /**
   * Keeps its own case number and value, apart from the message's fields, plus one optional field
   * builder per oneof member.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Atom.Builder> implements AtomOrBuilder {
    /**
     * Same rule as in the message: 0 until a member is chosen, then the chosen member's number,
     * one of 101178 through 101191 or 101301.
     */
    private int pushedCase_ = 0;

    /**
     * While a member's field builder is null, that member's value lives here as a plain message,
     * and getters cast it after checking pushedCase_.
     */
    private Object pushed_;

    /**
     * Stays null until created; when present, the getters read this member from it and ignore
     * pushed_. The nine fields below follow the same rule for their own member.
     */
    private SingleFieldBuilderV3<PSensorScreenEvent, PSensorScreenEvent.Builder, PSensorScreenEventOrBuilder> psensorScreenEventBuilder_;

    private SingleFieldBuilderV3<TheiaResolverFrameworkBlock, TheiaResolverFrameworkBlock.Builder, TheiaResolverFrameworkBlockOrBuilder> theiaResolverFrameworkBlockBuilder_;

    private SingleFieldBuilderV3<TheiaResolverGpu, TheiaResolverGpu.Builder, TheiaResolverGpuOrBuilder> theiaResolverGpuBuilder_;

    private SingleFieldBuilderV3<TheiaResolverPwkLightUpMonitor, TheiaResolverPwkLightUpMonitor.Builder, TheiaResolverPwkLightUpMonitorOrBuilder> theiaResolverPwkLightUpMonitorBuilder_;

    private SingleFieldBuilderV3<TheiaResolverHardLockup, TheiaResolverHardLockup.Builder, TheiaResolverHardLockupOrBuilder> theiaResolverHardLockupBuilder_;

    private SingleFieldBuilderV3<TheiaResolverLcd, TheiaResolverLcd.Builder, TheiaResolverLcdOrBuilder> theiaResolverLcdBuilder_;

    private SingleFieldBuilderV3<TheiaResolverHungtask, TheiaResolverHungtask.Builder, TheiaResolverHungtaskOrBuilder> theiaResolverHungtaskBuilder_;

    private SingleFieldBuilderV3<TheiaResolverNoFocusWindow, TheiaResolverNoFocusWindow.Builder, TheiaResolverNoFocusWindowOrBuilder> theiaResolverNoFocusWindowBuilder_;

    private SingleFieldBuilderV3<TheiaResolverLauncherAnr, TheiaResolverLauncherAnr.Builder, TheiaResolverLauncherAnrOrBuilder> theiaResolverLauncherAnrBuilder_;

    private SingleFieldBuilderV3<TheiaResolverOplusSFHang, TheiaResolverOplusSFHang.Builder, TheiaResolverOplusSFHangOrBuilder> theiaResolverOplusSfHangBuilder_;

    /**
     * Maps the stored number to the PushedCase constant; for example, 101182 gives the constant
     * for TheiaResolverGpu.
     */
    @Override
    public PushedCase getPushedCase() { return PushedCase.forNumber(this.pushedCase_); }

    /**
     * Two checks run in turn: whether the field builder exists decides where the value lives, then
     * the case number decides whether this member is set. For example, with pushedCase_ at 101182
     * the result is the default PSensorScreenEvent, whatever pushed_ holds.
     */
    @Override
    public PSensorScreenEvent getPsensorScreenEvent() {
      if (Builder.this.psensorScreenEventBuilder_ == null) {
        // The cast holds only because case 101301 means pushed_ was stored as a
        // PSensorScreenEvent; casting under another case could throw ClassCastException.
        if (Builder.this.pushedCase_ == 101301)
          return (PSensorScreenEvent)Builder.this.pushed_;
        return PSensorScreenEvent.getDefaultInstance();
      }
      // Once the field builder exists, pushed_ is never read here; SingleFieldBuilderV3.getMessage
      // returns its message, building it from a nested builder if one was handed out.
      if (Builder.this.pushedCase_ == 101301)
        return (Builder.this.psensorScreenEventBuilder_.getMessage());
      return PSensorScreenEvent.getDefaultInstance();
    }

    /**
     * SingleFieldBuilderV3.getBuilder returns a mutable nested builder and flags the parent as
     * changed, so edits made through it reach later reads of this member.
     */
    public PSensorScreenEvent.Builder getPsensorScreenEventBuilder() {
      return getPsensorScreenEventFieldBuilder().getBuilder();
    }

    /**
     * The field builder is used only when both the case matches and the builder exists. Its
     * getMessageOrBuilder may return the live nested builder instead of building a message, which
     * suits read-only access.
     */
    @Override
    public PSensorScreenEventOrBuilder getPsensorScreenEventOrBuilder() {
      if (Builder.this.pushedCase_ == 101301 && Builder.this.psensorScreenEventBuilder_ != null)
        return (PSensorScreenEventOrBuilder)Builder.this.psensorScreenEventBuilder_.getMessageOrBuilder();
      // With no field builder, the raw stored message serves as the OrBuilder, since every message
      // implements its OrBuilder interface.
      if (Builder.this.pushedCase_ == 101301)
        return (PSensorScreenEvent)Builder.this.pushed_;
      return PSensorScreenEvent.getDefaultInstance();
    }

    /**
     * Same two-level lookup as above, keyed to case 101188; any other case returns the default
     * TheiaResolverFrameworkBlock.
     */
    @Override
    public TheiaResolverFrameworkBlock getTheiaResolverFrameworkBlock() {
      if (theiaResolverFrameworkBlockBuilder_ == null) {
        if (pushedCase_ == 101188) {
          return (TheiaResolverFrameworkBlock) pushed_;
        }
        return TheiaResolverFrameworkBlock.getDefaultInstance();
      } else {
        if (pushedCase_ == 101188) {
          return theiaResolverFrameworkBlockBuilder_.getMessage();
        }
        return TheiaResolverFrameworkBlock.getDefaultInstance();
      }
    }

    /**
     * Hands out a nested builder whose edits show through later getTheiaResolverFrameworkBlock
     * calls.
     */
    public TheiaResolverFrameworkBlock.Builder getTheiaResolverFrameworkBlockBuilder() {
      return getTheiaResolverFrameworkBlockFieldBuilder().getBuilder();
    }

    /**
     * Checks the builder first, then pushed_, then falls back to the default instance, so a case
     * mismatch never yields null.
     */
    @Override
    public TheiaResolverFrameworkBlockOrBuilder getTheiaResolverFrameworkBlockOrBuilder() {
      if ((pushedCase_ == 101188) && (theiaResolverFrameworkBlockBuilder_ != null)) {
        return theiaResolverFrameworkBlockBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101188) {
          return (TheiaResolverFrameworkBlock) pushed_;
        }
        return TheiaResolverFrameworkBlock.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101182; if pushedCase_ is 0 or another member's number, the default
     * TheiaResolverGpu comes back.
     */
    @Override
    public TheiaResolverGpu getTheiaResolverGpu() {
      if (theiaResolverGpuBuilder_ == null) {
        if (pushedCase_ == 101182) {
          return (TheiaResolverGpu) pushed_;
        }
        return TheiaResolverGpu.getDefaultInstance();
      } else {
        if (pushedCase_ == 101182) {
          return theiaResolverGpuBuilder_.getMessage();
        }
        return TheiaResolverGpu.getDefaultInstance();
      }
    }

    public TheiaResolverGpu.Builder getTheiaResolverGpuBuilder() {
      return getTheiaResolverGpuFieldBuilder().getBuilder();
    }

    @Override
    public TheiaResolverGpuOrBuilder getTheiaResolverGpuOrBuilder() {
      // Both conditions are needed: a field builder can exist while pushedCase_ names another
      // member, and it must be ignored then.
      if ((pushedCase_ == 101182) && (theiaResolverGpuBuilder_ != null)) {
        return theiaResolverGpuBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101182) {
          return (TheiaResolverGpu) pushed_;
        }
        return TheiaResolverGpu.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101183, in the same order: field builder presence first, then the case number.
     */
    @Override
    public TheiaResolverPwkLightUpMonitor getTheiaResolverPwkLightUpMonitor() {
      if (theiaResolverPwkLightUpMonitorBuilder_ == null) {
        if (pushedCase_ == 101183) {
          return (TheiaResolverPwkLightUpMonitor) pushed_;
        }
        return TheiaResolverPwkLightUpMonitor.getDefaultInstance();
      } else {
        if (pushedCase_ == 101183) {
          return theiaResolverPwkLightUpMonitorBuilder_.getMessage();
        }
        return TheiaResolverPwkLightUpMonitor.getDefaultInstance();
      }
    }

    /**
     * Hands out a nested builder for TheiaResolverPwkLightUpMonitor, obtained from
     * getTheiaResolverPwkLightUpMonitorFieldBuilder.
     */
    public TheiaResolverPwkLightUpMonitor.Builder getTheiaResolverPwkLightUpMonitorBuilder() {
      return getTheiaResolverPwkLightUpMonitorFieldBuilder().getBuilder();
    }

    @Override
    public TheiaResolverPwkLightUpMonitorOrBuilder getTheiaResolverPwkLightUpMonitorOrBuilder() {
      if ((pushedCase_ == 101183) && (theiaResolverPwkLightUpMonitorBuilder_ != null)) {
        return theiaResolverPwkLightUpMonitorBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101183) {
          return (TheiaResolverPwkLightUpMonitor) pushed_;
        }
        return TheiaResolverPwkLightUpMonitor.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101180; a match with no field builder casts pushed_, and a match with one
     * reads the builder's message.
     */
    @Override
    public TheiaResolverHardLockup getTheiaResolverHardLockup() {
      if (theiaResolverHardLockupBuilder_ == null) {
        if (pushedCase_ == 101180) {
          return (TheiaResolverHardLockup) pushed_;
        }
        return TheiaResolverHardLockup.getDefaultInstance();
      } else {
        if (pushedCase_ == 101180) {
          return theiaResolverHardLockupBuilder_.getMessage();
        }
        return TheiaResolverHardLockup.getDefaultInstance();
      }
    }

    public TheiaResolverHardLockup.Builder getTheiaResolverHardLockupBuilder() {
      return getTheiaResolverHardLockupFieldBuilder().getBuilder();
    }

    @Override
    public TheiaResolverHardLockupOrBuilder getTheiaResolverHardLockupOrBuilder() {
      // Reads the live field builder view under case 101180, or the stored message if no builder
      // exists.
      if ((pushedCase_ == 101180) && (theiaResolverHardLockupBuilder_ != null)) {
        return theiaResolverHardLockupBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101180) {
          return (TheiaResolverHardLockup) pushed_;
        }
        return TheiaResolverHardLockup.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101181; the default TheiaResolverLcd comes back whenever another member, or
     * none, is set.
     */
    @Override
    public TheiaResolverLcd getTheiaResolverLcd() {
      if (theiaResolverLcdBuilder_ == null) {
        if (pushedCase_ == 101181) {
          return (TheiaResolverLcd) pushed_;
        }
        return TheiaResolverLcd.getDefaultInstance();
      } else {
        if (pushedCase_ == 101181) {
          return theiaResolverLcdBuilder_.getMessage();
        }
        return TheiaResolverLcd.getDefaultInstance();
      }
    }

    public TheiaResolverLcd.Builder getTheiaResolverLcdBuilder() {
      return getTheiaResolverLcdFieldBuilder().getBuilder();
    }

    /**
     * Reads the field builder view under case 101181 before falling back to pushed_ and then the
     * default instance.
     */
    @Override
    public TheiaResolverLcdOrBuilder getTheiaResolverLcdOrBuilder() {
      if ((pushedCase_ == 101181) && (theiaResolverLcdBuilder_ != null)) {
        return theiaResolverLcdBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101181) {
          return (TheiaResolverLcd) pushed_;
        }
        return TheiaResolverLcd.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101178, the lowest number in this oneof; the lookup is the same as for the
     * other members.
     */
    @Override
    public TheiaResolverHungtask getTheiaResolverHungtask() {
      if (theiaResolverHungtaskBuilder_ == null) {
        if (pushedCase_ == 101178) {
          return (TheiaResolverHungtask) pushed_;
        }
        return TheiaResolverHungtask.getDefaultInstance();
      } else {
        if (pushedCase_ == 101178) {
          return theiaResolverHungtaskBuilder_.getMessage();
        }
        return TheiaResolverHungtask.getDefaultInstance();
      }
    }

    public TheiaResolverHungtask.Builder getTheiaResolverHungtaskBuilder() {
      return getTheiaResolverHungtaskFieldBuilder().getBuilder();
    }

    @Override
    public TheiaResolverHungtaskOrBuilder getTheiaResolverHungtaskOrBuilder() {
      // Reads the builder view under case 101178, otherwise the stored message or the default.
      if ((pushedCase_ == 101178) && (theiaResolverHungtaskBuilder_ != null)) {
        return theiaResolverHungtaskBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101178) {
          return (TheiaResolverHungtask) pushed_;
        }
        return TheiaResolverHungtask.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101186; in both branches a case mismatch returns the default
     * TheiaResolverNoFocusWindow.
     */
    @Override
    public TheiaResolverNoFocusWindow getTheiaResolverNoFocusWindow() {
      if (theiaResolverNoFocusWindowBuilder_ == null) {
        if (pushedCase_ == 101186) {
          return (TheiaResolverNoFocusWindow) pushed_;
        }
        return TheiaResolverNoFocusWindow.getDefaultInstance();
      } else {
        if (pushedCase_ == 101186) {
          return theiaResolverNoFocusWindowBuilder_.getMessage();
        }
        return TheiaResolverNoFocusWindow.getDefaultInstance();
      }
    }

    public TheiaResolverNoFocusWindow.Builder getTheiaResolverNoFocusWindowBuilder() {
      return getTheiaResolverNoFocusWindowFieldBuilder().getBuilder();
    }

    @Override
    public TheiaResolverNoFocusWindowOrBuilder getTheiaResolverNoFocusWindowOrBuilder() {
      // Reads the builder view under case 101186, otherwise the stored message or the default.
      if ((pushedCase_ == 101186) && (theiaResolverNoFocusWindowBuilder_ != null)) {
        return theiaResolverNoFocusWindowBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101186) {
          return (TheiaResolverNoFocusWindow) pushed_;
        }
        return TheiaResolverNoFocusWindow.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101189; a matching case with no field builder assumes pushed_ holds a
     * TheiaResolverLauncherAnr.
     */
    @Override
    public TheiaResolverLauncherAnr getTheiaResolverLauncherAnr() {
      if (theiaResolverLauncherAnrBuilder_ == null) {
        if (pushedCase_ == 101189) {
          return (TheiaResolverLauncherAnr) pushed_;
        }
        return TheiaResolverLauncherAnr.getDefaultInstance();
      } else {
        if (pushedCase_ == 101189) {
          return theiaResolverLauncherAnrBuilder_.getMessage();
        }
        return TheiaResolverLauncherAnr.getDefaultInstance();
      }
    }

    public TheiaResolverLauncherAnr.Builder getTheiaResolverLauncherAnrBuilder() {
      return getTheiaResolverLauncherAnrFieldBuilder().getBuilder();
    }

    @Override
    public TheiaResolverLauncherAnrOrBuilder getTheiaResolverLauncherAnrOrBuilder() {
      // Reads the builder view under case 101189, otherwise the stored message or the default.
      if ((pushedCase_ == 101189) && (theiaResolverLauncherAnrBuilder_ != null)) {
        return theiaResolverLauncherAnrBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101189) {
          return (TheiaResolverLauncherAnr) pushed_;
        }
        return TheiaResolverLauncherAnr.getDefaultInstance();
      }
    }

    /**
     * Keyed to case 101191, the last member here; the getter name spells Sf while the type spells
     * SF.
     */
    @Override
    public TheiaResolverOplusSFHang getTheiaResolverOplusSfHang() {
      if (theiaResolverOplusSfHangBuilder_ == null) {
        if (pushedCase_ == 101191) {
          return (TheiaResolverOplusSFHang) pushed_;
        }
        return TheiaResolverOplusSFHang.getDefaultInstance();
      } else {
        if (pushedCase_ == 101191) {
          return theiaResolverOplusSfHangBuilder_.getMessage();
        }
        return TheiaResolverOplusSFHang.getDefaultInstance();
      }
    }

    /**
     * Hands out a nested builder for TheiaResolverOplusSFHang, obtained from
     * getTheiaResolverOplusSfHangFieldBuilder.
     */
    public TheiaResolverOplusSFHang.Builder getTheiaResolverOplusSfHangBuilder() {
      return getTheiaResolverOplusSfHangFieldBuilder().getBuilder();
    }

    @Override
    public TheiaResolverOplusSFHangOrBuilder getTheiaResolverOplusSfHangOrBuilder() {
      // Under case 101191, the field builder view wins over pushed_; with no match, the default
      // instance is returned, never null.
      if ((pushedCase_ == 101191) && (theiaResolverOplusSfHangBuilder_ != null)) {
        return theiaResolverOplusSfHangBuilder_.getMessageOrBuilder();
      } else {
        if (pushedCase_ == 101191) {
          return (TheiaResolverOplusSFHang) pushed_;
        }
        return TheiaResolverOplusSFHang.getDefaultInstance();
      }
    }

  }
}
