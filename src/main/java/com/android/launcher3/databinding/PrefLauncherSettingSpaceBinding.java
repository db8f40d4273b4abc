/*
 * Wraps the pref_launcher_setting_space layout, which is a lone Space view with no children to
 * look up.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.android.launcher3.R;

public final class PrefLauncherSettingSpaceBinding {
  private final Space rootView;

  /**
   * Holds the root itself, so this field and getRoot() always return the same Space.
   */
  public final Space prefLauncherSettingSpace;

  private PrefLauncherSettingSpaceBinding(Space rootView,
      Space prefLauncherSettingSpace) {
    this.rootView = rootView;
    this.prefLauncherSettingSpace = prefLauncherSettingSpace;
  }

  public Space getRoot() {
    return rootView;
  }

  public static PrefLauncherSettingSpaceBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrefLauncherSettingSpaceBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pref_launcher_setting_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrefLauncherSettingSpaceBinding bind(View rootView) {
    // Rejects null explicitly, since casting null to Space would succeed and produce a holder with
    // null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than Space throws ClassCastException here.
    Space prefLauncherSettingSpace = (Space) rootView;

    return new PrefLauncherSettingSpaceBinding((Space) rootView, prefLauncherSettingSpace);
  }
}
