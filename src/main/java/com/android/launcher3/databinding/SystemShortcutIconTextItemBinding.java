/*
 * A DeepSystemShortcutView is the root of the system_shortcut_icon_text_item layout, and this
 * binding ties it to the icon and text children found by id. bind looks the children up in a fixed
 * order, icon then text, and throws naming the first id that is missing; the root is reused as the
 * iconText field rather than looked up.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutTextView;
import com.android.launcher3.shortcuts.DeepSystemShortcutView;

import y2.ChildViewLookup;

public final class SystemShortcutIconTextItemBinding {
  @NonNull
  private final DeepSystemShortcutView rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Same object as rootView; bind casts the root instead of searching for a child.
   */
  @NonNull
  public final DeepSystemShortcutView iconText;

  @NonNull
  public final DeepShortcutTextView text;

  private SystemShortcutIconTextItemBinding(@NonNull DeepSystemShortcutView rootView,
      @NonNull ImageView icon, @NonNull DeepSystemShortcutView iconText,
      @NonNull DeepShortcutTextView text) {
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
  public static SystemShortcutIconTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutIconTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.system_shortcut_icon_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutIconTextItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Because id is assigned before each lookup, a break leaves it holding exactly the id that
    // failed; for example, if icon is found but text is not, id equals R.id.text when the block
    // exits.
    missingId: {
      id = R.id.icon;
      ImageView icon = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      DeepSystemShortcutView iconText = (DeepSystemShortcutView) rootView;

      id = R.id.text;
      DeepShortcutTextView text = (DeepShortcutTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (text == null) {
        break missingId;
      }

      return new SystemShortcutIconTextItemBinding((DeepSystemShortcutView) rootView, icon, iconText, text);
    }
    // getResourceName gives the full name, of the form package:id/text, so the message names the
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
