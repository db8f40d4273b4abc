/*
 * Gives typed access to the popup_container layout: a PopupContainerWithArrow root holding a
 * LinearLayout of deep shortcuts and a NotificationContainer. inflate creates the layout detached,
 * adds it to the parent only when attachToParent is true, then calls bind. bind looks up both
 * children by id in order and returns the holder, or throws NullPointerException naming the first
 * id that came back null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.android.launcher3.notification.NotificationContainer;
import com.android.launcher3.popup.PopupContainerWithArrow;

import y2.ChildViewLookup;

public final class PopupContainerBinding {
  private final PopupContainerWithArrow rootView;

  public final LinearLayout deepShortcutsContainer;

  public final NotificationContainer notificationContainer;

  /**
   * Same object as the root; both come from casting the view passed to bind.
   */
  public final PopupContainerWithArrow popupContainer;

  private PopupContainerBinding(PopupContainerWithArrow rootView,
      LinearLayout deepShortcutsContainer,
      NotificationContainer notificationContainer,
      PopupContainerWithArrow popupContainer) {
    this.rootView = rootView;
    this.deepShortcutsContainer = deepShortcutsContainer;
    this.notificationContainer = notificationContainer;
    this.popupContainer = popupContainer;
  }

  public PopupContainerWithArrow getRoot() {
    return rootView;
  }

  public static PopupContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupContainerBinding bind(View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // If deep_shortcuts_container is missing, the notification lookup never runs, so the error
    // names deep_shortcuts_container even when both children are absent.
    missingId: {
      id = R.id.deep_shortcuts_container;
      LinearLayout deepShortcutsContainer = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (deepShortcutsContainer == null) {
        break missingId;
      }

      id = R.id.notification_container;
      NotificationContainer notificationContainer = (NotificationContainer) ChildViewLookup.findChildViewById(id, rootView);
      if (notificationContainer == null) {
        break missingId;
      }

      // The cast runs only after both lookups succeed, so a wrong root type surfaces as
      // ClassCastException here, not as a missing-id error.
      PopupContainerWithArrow popupContainer = (PopupContainerWithArrow) rootView;

      return new PopupContainerBinding((PopupContainerWithArrow) rootView, deepShortcutsContainer,
          notificationContainer, popupContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
