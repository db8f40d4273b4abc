/*
 * Wraps the view tree of the super_power_exit_popupwindow_layout resource in an immutable holder:
 * the root LinearLayout plus five required children. Both inflate overloads inflate the layout
 * unattached and then pass its root to bind. bind fetches each child by id in a fixed order and
 * builds the holder only when all five are found; otherwise it throws, naming the first id that
 * was missing.
 */
package com.android.launcher3.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class SuperPowerExitPopupwindowLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView lowBatteryCancel;

  @NonNull
  public final TextView lowBatteryExit;

  @NonNull
  public final View viewExitLowBatteryCancel;

  @NonNull
  public final View viewExitLowBatteryCancel1;

  private SuperPowerExitPopupwindowLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View divider, @NonNull TextView lowBatteryCancel, @NonNull TextView lowBatteryExit,
      @NonNull View viewExitLowBatteryCancel, @NonNull View viewExitLowBatteryCancel1) {
    this.rootView = rootView;
    this.divider = divider;
    this.lowBatteryCancel = lowBatteryCancel;
    this.lowBatteryExit = lowBatteryExit;
    this.viewExitLowBatteryCancel = viewExitLowBatteryCancel;
    this.viewExitLowBatteryCancel1 = viewExitLowBatteryCancel1;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperPowerExitPopupwindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is created with no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperPowerExitPopupwindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the value returned is the layout's own root and bind
    // receives that root; if a parent is given it still supplies layout params. Passing
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.super_power_exit_popupwindow_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static SuperPowerExitPopupwindowLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, leaving id set to the
    // id that failed: if divider and lowBattery_cancel are found but lowBattery_exit is not, the
    // exception names lowBattery_exit.
    missingId: {
      id = R.id.divider;
      View divider = ChildViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.lowBattery_cancel;
      TextView lowBatteryCancel = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (lowBatteryCancel == null) {
        break missingId;
      }

      id = R.id.lowBattery_exit;
      TextView lowBatteryExit = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (lowBatteryExit == null) {
        break missingId;
      }

      id = R.id.view_exit_lowBattery_cancel;
      View viewExitLowBatteryCancel = ChildViewLookup.findChildViewById(id, rootView);
      if (viewExitLowBatteryCancel == null) {
        break missingId;
      }

      id = R.id.view_exit_lowBattery_cancel1;
      View viewExitLowBatteryCancel1 = ChildViewLookup.findChildViewById(id, rootView);
      if (viewExitLowBatteryCancel1 == null) {
        break missingId;
      }

      return new SuperPowerExitPopupwindowLayoutBinding((LinearLayout) rootView, divider,
          lowBatteryCancel, lowBatteryExit, viewExitLowBatteryCancel, viewExitLowBatteryCancel1);
    }
    // getResourceName gives the full package:type/entry name, which makes the message more
    // readable than a bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
