/*
 * Binds the popup_feature_deep_shortcut_card_add layout, whose DeepShortcutView root holds a
 * DeepShortcutTextView label and an icon view. inflate creates the layout detached, adds it to the
 * parent when asked and passes it to bind. bind fetches both children by id and fails with
 * NullPointerException naming the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutTextView;
import com.android.launcher3.shortcuts.DeepShortcutView;

import y2.ChildViewLookup;

public final class PopupFeatureDeepShortcutCardAddBinding {
  private final DeepShortcutView rootView;

  public final DeepShortcutTextView bubbleText;

  /**
   * Held as a plain View, so callers must cast it themselves if they need a more specific type.
   */
  public final View icon;

  private PopupFeatureDeepShortcutCardAddBinding(DeepShortcutView rootView,
      DeepShortcutTextView bubbleText, View icon) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.icon = icon;
  }

  public DeepShortcutView getRoot() {
    return rootView;
  }

  public static PopupFeatureDeepShortcutCardAddBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupFeatureDeepShortcutCardAddBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_feature_deep_shortcut_card_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupFeatureDeepShortcutCardAddBinding bind(View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.bubble_text;
      DeepShortcutTextView bubbleText = (DeepShortcutTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (bubbleText == null) {
        break missingId;
      }

      id = R.id.icon;
      // There is no cast here, unlike bubbleText, so any view type with this id is accepted.
      View icon = ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      // The root is cast only at this point, after both children are found.
      return new PopupFeatureDeepShortcutCardAddBinding((DeepShortcutView) rootView, bubbleText,
          icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
