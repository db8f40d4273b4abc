/*
 * Wraps the system_shortcut layout, whose root is a DeepShortcutView, and exposes its
 * BubbleTextView, divider and icon children. The inflate overloads inflate the layout unattached,
 * add it to parent on request, and pass the root to bind. bind resolves bubble_text, divider and
 * icon in that order and throws on the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutView;

import y2.ChildViewLookup;

public final class SystemShortcutBinding {
  @NonNull
  private final DeepShortcutView rootView;

  @NonNull
  public final BubbleTextView bubbleText;

  @NonNull
  public final View divider;

  @NonNull
  public final View icon;

  private SystemShortcutBinding(@NonNull DeepShortcutView rootView,
      @NonNull BubbleTextView bubbleText, @NonNull View divider, @NonNull View icon) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.divider = divider;
    this.icon = icon;
  }

  @NonNull
  public DeepShortcutView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the DeepShortcutView root comes back for bind; a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.system_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup exits this block and skips the return, with id still holding the failing id:
    // if bubble_text is found but divider is not, the message names divider.
    missingId: {
      id = R.id.bubble_text;
      BubbleTextView bubbleText = (BubbleTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (bubbleText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ChildViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      View icon = ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      // The root cast requires a DeepShortcutView; this is checked only after all three children
      // are found.
      return new SystemShortcutBinding((DeepShortcutView) rootView, bubbleText, divider, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
