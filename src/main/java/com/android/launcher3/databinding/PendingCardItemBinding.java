/*
 * Holds the pending_card_item layout's root card view and its round icon image, each found once
 * when the holder is built. inflate creates the layout, optionally adds it to a parent and passes
 * the root to bind, which requires the icon child and throws naming its id when it is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.popup.pendingcard.PendingCardView;
import com.garberex.appcompat.imageview.COUIRoundImageView;

import y2.ChildViewLookup;

public final class PendingCardItemBinding {
  private final PendingCardView rootView;

  public final PendingCardView cardShortcutView;

  public final COUIRoundImageView icon;

  private PendingCardItemBinding(PendingCardView rootView,
      PendingCardView cardShortcutView, COUIRoundImageView icon) {
    this.rootView = rootView;
    this.cardShortcutView = cardShortcutView;
    this.icon = icon;
  }

  public PendingCardView getRoot() {
    return rootView;
  }

  public static PendingCardItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PendingCardItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pending_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PendingCardItemBinding bind(View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    missingId: {
      // This cast runs before the icon lookup, so a root that is not a PendingCardView throws
      // ClassCastException before any missing-id check; cardShortcutView and the root are the same
      // object.
      PendingCardView cardShortcutView = (PendingCardView) rootView;

      id = R.id.icon;
      COUIRoundImageView icon = (COUIRoundImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      return new PendingCardItemBinding((PendingCardView) rootView, cardShortcutView, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
