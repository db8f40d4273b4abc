/*
 * The system_shortcut_icons layout is inflated and its LinearLayout root bound together with a
 * Space child whose id is separator. The root is also exposed as systemShortcutIcons, so only the
 * separator needs a lookup, and bind throws with its resource name when it is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class SystemShortcutIconsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Space found under the root by R.id.separator; bind throws rather than leave it null.
   */
  @NonNull
  public final Space separator;

  @NonNull
  public final LinearLayout systemShortcutIcons;

  private SystemShortcutIconsBinding(@NonNull LinearLayout rootView, @NonNull Space separator,
      @NonNull LinearLayout systemShortcutIcons) {
    this.rootView = rootView;
    this.separator = separator;
    this.systemShortcutIcons = systemShortcutIcons;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.system_shortcut_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutIconsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // With only one required child, the block can exit only with id set to R.id.separator.
    missingId: {
      id = R.id.separator;
      Space separator = (Space) ChildViewLookup.findChildViewById(id, rootView);
      if (separator == null) {
        break missingId;
      }

      // The root doubles as the icon container, so this cast needs no lookup and cannot report a
      // missing id.
      LinearLayout systemShortcutIcons = (LinearLayout) rootView;

      return new SystemShortcutIconsBinding((LinearLayout) rootView, separator, systemShortcutIcons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
