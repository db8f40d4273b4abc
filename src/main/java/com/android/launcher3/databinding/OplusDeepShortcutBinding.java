/*
 * Binds the deep shortcut row layout, whose root is a DeepShortcutView, and holds references to
 * four required children: the bubble text, the divider, the icon and the right icon. inflate
 * creates the view and routes it through bind, and bind looks up the children in that order. The
 * first child that is absent ends the lookup with an exception that names it. A binding that is
 * returned therefore always holds all four children.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutTextView;
import com.android.launcher3.shortcuts.DeepShortcutView;

import bindingutil.ViewLookup;

public final class OplusDeepShortcutBinding {
  @NonNull
  private final DeepShortcutView rootView;

  @NonNull
  public final DeepShortcutTextView bubbleText;

  @NonNull
  public final View divider;

  @NonNull
  public final View icon;

  @NonNull
  public final View rightIcon;

  private OplusDeepShortcutBinding(@NonNull DeepShortcutView rootView,
      @NonNull DeepShortcutTextView bubbleText, @NonNull View divider, @NonNull View icon,
      @NonNull View rightIcon) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.divider = divider;
    this.icon = icon;
    this.rightIcon = rightIcon;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public DeepShortcutView getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusDeepShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only while attachToParent is false, because addView is called on
   * parent.
   */
  @NonNull
  public static OplusDeepShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false means the added view is the inflated root itself, which is
    // what bind expects to receive.
    View root = inflater.inflate(R.layout.oplus_deep_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusDeepShortcutBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is set before each lookup so the throw after the block can report which ID
    // broke out.
    missingId: {
      id = R.id.bubble_text;
      DeepShortcutTextView bubbleText = (DeepShortcutTextView) ViewLookup.findChildViewById(id, rootView);
      if (bubbleText == null) {
        break missingId;
      }

      // divider, icon and rightIcon are stored as plain View with no cast, so these three lookups
      // can only fail on null and not on type.
      id = R.id.divider;
      View divider = ViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      View icon = ViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.right_icon;
      View rightIcon = ViewLookup.findChildViewById(id, rootView);
      if (rightIcon == null) {
        break missingId;
      }

      // The root cast runs only after all four children have been found, so a root of the wrong
      // type surfaces as ClassCastException, not as a missing-view error.
      return new OplusDeepShortcutBinding((DeepShortcutView) rootView, bubbleText, divider, icon,
          rightIcon);
    }
    // For example, if bubble_text, divider and icon are all found but right_icon is not, the
    // message names right_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
