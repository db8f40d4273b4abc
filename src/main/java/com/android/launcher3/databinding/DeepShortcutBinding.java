/*
 * Wraps the deep_shortcut layout, whose root is a DeepShortcutView containing a
 * DeepShortcutTextView and an icon view. bind looks these up in a fixed order, bubble_text first
 * and icon second, stopping at the first one missing and throwing a NullPointerException with that
 * id's resource name. When both are present it casts the root and builds the binding.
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

import bindings.ViewFinder;

public final class DeepShortcutBinding {
  @NonNull
  private final DeepShortcutView rootView;

  @NonNull
  public final DeepShortcutTextView bubbleText;

  @NonNull
  public final View icon;

  private DeepShortcutBinding(@NonNull DeepShortcutView rootView,
      @NonNull DeepShortcutTextView bubbleText, @NonNull View icon) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.icon = icon;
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
  public static DeepShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeepShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.deep_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeepShortcutBinding bind(@NonNull View rootView) {
    int id;
    // The label marks the single exit for every failed lookup; each break skips the remaining
    // lookups and the constructor call.
    missingId: {
      id = R.id.bubble_text;
      DeepShortcutTextView bubbleText = (DeepShortcutTextView) ViewFinder.findChildViewById(id, rootView);
      if (bubbleText == null) {
        break missingId;
      }

      id = R.id.icon;
      // The icon is typed only as View, so any view class may carry R.id.icon in the layout
      // without affecting this binding.
      View icon = ViewFinder.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      // The root is cast after the children are found; a root of another type still throws
      // ClassCastException here.
      return new DeepShortcutBinding((DeepShortcutView) rootView, bubbleText, icon);
    }
    // If bubble_text is missing, id still holds R.id.bubble_text and the message names it; the
    // icon lookup never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
