/*
 * Holds typed references to the RelativeLayout root of launcher_mode_setting_item and to six child
 * views: a radio button, a header, two preview images and two text views. Inflation goes through
 * bind, and bind builds an instance only after every child id resolves to a non-null view of the
 * expected type.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class LauncherModeSettingItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioButton checkBox;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView previewImageEnd;

  @NonNull
  public final ImageView previewImageStart;

  @NonNull
  public final TextView tips;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way to get an instance, and every field it fills has already been
   * checked non-null.
   */
  private LauncherModeSettingItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton checkBox, @NonNull RelativeLayout header,
      @NonNull ImageView previewImageEnd, @NonNull ImageView previewImageStart,
      @NonNull TextView tips, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.header = header;
    this.previewImageEnd = previewImageEnd;
    this.previewImageStart = previewImageStart;
    this.tips = tips;
    this.title = title;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LauncherModeSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherModeSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand, so bind gets the inflated root rather than the parent.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.launcher_mode_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherModeSettingItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.check_box;
      RadioButton checkBox = (RadioButton) ViewBindings.findChildViewById(id, rootView);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = (RelativeLayout) ViewBindings.findChildViewById(id, rootView);
      if (header == null) {
        break missingId;
      }

      id = R.id.preview_image_end;
      ImageView previewImageEnd = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (previewImageEnd == null) {
        break missingId;
      }

      id = R.id.preview_image_start;
      ImageView previewImageStart = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (previewImageStart == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (tips == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (title == null) {
        break missingId;
      }

      // Casting the root means a root that is not a RelativeLayout throws ClassCastException after
      // all six children were found.
      return new LauncherModeSettingItemBinding((RelativeLayout) rootView, checkBox, header,
          previewImageEnd, previewImageStart, tips, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
