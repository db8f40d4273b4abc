/*
 * Binds the settings shortcut popup, whose root is a SettingsShortcutView holding an icon and a
 * title. bind casts the root first, then finds the two children by id, throwing with the missing
 * id's resource name if either is absent. The root is stored twice, as rootView and as
 * bottomSearchPopupContainer.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;
import com.android.launcher3.bottomsearch.SettingsShortcutView;

public final class PopBottowSearchSettingsBinding implements ViewBinding {
  @NonNull
  private final SettingsShortcutView rootView;

  /**
   * Same object as rootView; both come from one cast in bind.
   */
  @NonNull
  public final SettingsShortcutView bottomSearchPopupContainer;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final TextView titleTv;

  private PopBottowSearchSettingsBinding(@NonNull SettingsShortcutView rootView,
      @NonNull SettingsShortcutView bottomSearchPopupContainer, @NonNull ImageView iconIv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.bottomSearchPopupContainer = bottomSearchPopupContainer;
    this.iconIv = iconIv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public SettingsShortcutView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopBottowSearchSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopBottowSearchSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pop_bottow_search_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopBottowSearchSettingsBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view in "id".
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // even when both children are present. It needs no id because nothing breaks out before id
      // is first assigned.
      SettingsShortcutView bottomSearchPopupContainer = (SettingsShortcutView) rootView;

      id = R.id.icon_iv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      return new PopBottowSearchSettingsBinding((SettingsShortcutView) rootView,
          bottomSearchPopupContainer, iconIv, titleTv);
    }
    // Example: icon_iv is found but title_tv is absent, so id holds R.id.title_tv and the message
    // ends in id/title_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
