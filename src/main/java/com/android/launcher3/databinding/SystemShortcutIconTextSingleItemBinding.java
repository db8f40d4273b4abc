/*
 * The DeepSystemShortcutView root of system_shortcut_icon_text_single_item is bound to an icon and
 * a plain TextView found by id, with the root doubling as iconText. Unlike the icon-text item
 * binding, text is typed only as TextView, so any TextView subclass in the layout passes the cast.
 * bind succeeds only when both children exist; otherwise it throws naming the first missing one.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepSystemShortcutView;

import y2.ChildViewLookup;

public final class SystemShortcutIconTextSingleItemBinding {
  @NonNull
  private final DeepSystemShortcutView rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final DeepSystemShortcutView iconText;

  @NonNull
  public final TextView text;

  private SystemShortcutIconTextSingleItemBinding(@NonNull DeepSystemShortcutView rootView,
      @NonNull ImageView icon, @NonNull DeepSystemShortcutView iconText,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconText = iconText;
    this.text = text;
  }

  @NonNull
  public DeepSystemShortcutView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutIconTextSingleItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutIconTextSingleItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the view comes back unattached, and a caller can add it to a
    // container later.
    View root = inflater.inflate(R.layout.system_shortcut_icon_text_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutIconTextSingleItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.icon;
      // Lookup order decides the error: when both icon and text are missing, the message names
      // R.id.icon because the block breaks on the first null.
      ImageView icon = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      // No lookup is needed here, as the root itself is the iconText view; a root of another type
      // throws ClassCastException.
      DeepSystemShortcutView iconText = (DeepSystemShortcutView) rootView;

      id = R.id.text;
      TextView text = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (text == null) {
        break missingId;
      }

      return new SystemShortcutIconTextSingleItemBinding((DeepSystemShortcutView) rootView, icon,
          iconText, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
