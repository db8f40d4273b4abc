/*
 * Binds launcher_find_locate_icon, whose root is a LauncherLoadingView that is also exposed as
 * linear, together with a required ImageView child, locate_icon. bind casts the root first, then
 * looks the child up. A missing child ends in an exception naming locate_icon.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher.views.LauncherLoadingView;
import com.android.launcher3.R;

import bindingutils.ChildViews;

public final class LauncherFindLocateIconBinding implements ViewBinding {
  @NonNull
  private final LauncherLoadingView rootView;

  /**
   * Same object as rootView; no lookup is done for it.
   */
  @NonNull
  public final LauncherLoadingView linear;

  @NonNull
  public final ImageView locateIcon;

  private LauncherFindLocateIconBinding(@NonNull final LauncherLoadingView rootView,
      @NonNull final LauncherLoadingView linear, @NonNull final ImageView locateIcon) {
    this.rootView = rootView;
    this.linear = linear;
    this.locateIcon = locateIcon;
  }

  @Override
  @NonNull
  public LauncherLoadingView getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherFindLocateIconBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherFindLocateIconBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only supplies layout params, and attaching is done below, so attachToParent true
    // needs a non-null parent.
    final View root = inflater.inflate(R.layout.launcher_find_locate_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casts the root before any lookup, so a root of the wrong type throws ClassCastException even
   * when locate_icon is present.
   */
  @NonNull
  public static LauncherFindLocateIconBinding bind(@NonNull final View rootView) {
    // The root itself is the "linear" view; a missing required child ends in an exception.
    final LauncherLoadingView linear = (LauncherLoadingView) rootView;

    int id;
    // A null lookup breaks out with id still holding R.id.locate_icon, which the code after the
    // block resolves to a resource name for the message.
    missingId: {
      id = R.id.locate_icon;
      final ImageView locateIcon = (ImageView) ChildViews.find(id, rootView);
      if (locateIcon == null) {
        break missingId;
      }

      // linear and the cast root are the same object, so both fields refer to one view.
      return new LauncherFindLocateIconBinding((LauncherLoadingView) rootView, linear, locateIcon);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
