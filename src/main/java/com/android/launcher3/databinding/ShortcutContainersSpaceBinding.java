/*
 * Wraps the shortcut_containers_space layout, whose root is a single Space, so binding needs no
 * child lookups and the root is the only view exposed.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class ShortcutContainersSpaceBinding {
  @NonNull
  private final Space rootView;

  private ShortcutContainersSpaceBinding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutContainersSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutContainersSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shortcut_containers_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutContainersSpaceBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not checked at runtime, so a null root is rejected here by name.
    // Any root that is not a Space fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ShortcutContainersSpaceBinding((Space) rootView);
  }
}
