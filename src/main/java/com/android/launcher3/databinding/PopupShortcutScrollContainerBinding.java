/*
 * Binds the popup_shortcut_scroll_container layout: a FrameLayout root and the LinearLayout found
 * under id popup_shortcut_container. inflate builds it detached, optionally adds it to a parent
 * and calls bind. bind requires that child and throws NullPointerException naming its id if it is
 * absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class PopupShortcutScrollContainerBinding {
  private final FrameLayout rootView;

  public final LinearLayout popupShortcutContainer;

  private PopupShortcutScrollContainerBinding(FrameLayout rootView,
      LinearLayout popupShortcutContainer) {
    this.rootView = rootView;
    this.popupShortcutContainer = popupShortcutContainer;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static PopupShortcutScrollContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupShortcutScrollContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_shortcut_scroll_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupShortcutScrollContainerBinding bind(View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // With a single lookup, the missing-view error from this method can only name
    // popup_shortcut_container.
    missingId: {
      id = R.id.popup_shortcut_container;
      LinearLayout popupShortcutContainer = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (popupShortcutContainer == null) {
        break missingId;
      }

      // The FrameLayout cast comes after the lookup, so a missing child is reported before a wrong
      // root type.
      return new PopupShortcutScrollContainerBinding((FrameLayout) rootView,
          popupShortcutContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
