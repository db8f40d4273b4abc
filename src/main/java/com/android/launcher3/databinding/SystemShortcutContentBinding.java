/*
 * Binds the system_shortcut_content layout, which is inflated straight into a caller-supplied
 * parent; the parent then serves as this binding's root. inflate adds the content to parent and
 * binds parent, and bind finds bubble_text and icon inside it, throwing on the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class SystemShortcutContentBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BubbleTextView bubbleText;

  @NonNull
  public final View icon;

  private SystemShortcutContentBinding(@NonNull View rootView, @NonNull BubbleTextView bubbleText,
      @NonNull View icon) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.icon = icon;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the content has no root of its own to return; null fails
    // immediately, naming parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent, so no
    // separate addView step is needed.
    inflater.inflate(R.layout.system_shortcut_content, parent);
    // Binding parent rather than the inflate result makes getRoot return the caller's ViewGroup,
    // and the children are searched for under it.
    return bind(parent);
  }

  @NonNull
  public static SystemShortcutContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bubble_text;
      BubbleTextView bubbleText = (BubbleTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (bubbleText == null) {
        break missingId;
      }

      id = R.id.icon;
      View icon = ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View type is accepted as the root.
      return new SystemShortcutContentBinding(rootView, bubbleText, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
