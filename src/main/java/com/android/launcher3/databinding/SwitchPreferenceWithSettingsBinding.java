/*
 * Wraps the switch_preference_with_settings row: a root LinearLayout with a divider, a settings
 * ImageView and a Switch. The inflate overloads inflate the row unattached, optionally add it to
 * parent, and pass the root to bind. bind resolves the three children in order and throws on the
 * first one missing.
 */
package com.android.launcher3.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class SwitchPreferenceWithSettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final Switch switchWidget;

  private SwitchPreferenceWithSettingsBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull ImageView settings, @NonNull Switch switchWidget) {
    this.rootView = rootView;
    this.divider = divider;
    this.settings = settings;
    this.switchWidget = switchWidget;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchPreferenceWithSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchPreferenceWithSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind gets the row root rather than the parent; attachToParent true
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.switch_preference_with_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static SwitchPreferenceWithSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go divider, settings, then the switch. A break leaves id at the failing id, and the
    // code after the block turns it into a resource name.
    missingId: {
      id = R.id.divider;
      View divider = ChildViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageView settings = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (settings == null) {
        break missingId;
      }

      // The switch uses the platform id android.R.id.switch_widget instead of an id from the app's
      // R class, so the layout must declare the switch with that framework id. The missing-id
      // message then reports a name in the android package.
      id = android.R.id.switch_widget;
      Switch switchWidget = (Switch) ChildViewLookup.findChildViewById(id, rootView);
      if (switchWidget == null) {
        break missingId;
      }

      return new SwitchPreferenceWithSettingsBinding((LinearLayout) rootView, divider, settings,
          switchWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
