/*
 * Wraps the pending_card_container layout so callers reach its card pager, background image, page
 * indicator and pin through typed fields instead of repeated lookups. inflate builds the layout,
 * adds it to a parent only when asked, and hands the root to bind. bind looks up each required
 * child by id, then either builds the holder or fails naming the missing id. The root is itself a
 * PendingCardContainer and is exposed through both getRoot and the cardPreviewContainer field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.android.launcher3.popup.pendingcard.PendingCardContainer;
import com.android.launcher3.popup.pendingcard.PendingCardPin;
import com.android.launcher3.popup.pendingcard.PendingCardRecyclerView;
import com.garberex.appcompat.indicator.COUIPageIndicator2;

import y2.ChildViewLookup;

public final class PendingCardContainerBinding {
  private final PendingCardContainer rootView;

  public final PendingCardRecyclerView cardPage;

  public final ImageView cardPageBg;

  public final COUIPageIndicator2 cardPageIndicator;

  public final PendingCardPin cardPin;

  /**
   * Same object as the root view; bind assigns both from casts of the one view, so this never
   * differs from getRoot().
   */
  public final PendingCardContainer cardPreviewContainer;

  private PendingCardContainerBinding(PendingCardContainer rootView,
      PendingCardRecyclerView cardPage, ImageView cardPageBg,
      COUIPageIndicator2 cardPageIndicator, PendingCardPin cardPin,
      PendingCardContainer cardPreviewContainer) {
    this.rootView = rootView;
    this.cardPage = cardPage;
    this.cardPageBg = cardPageBg;
    this.cardPageIndicator = cardPageIndicator;
    this.cardPin = cardPin;
    this.cardPreviewContainer = cardPreviewContainer;
  }

  public PendingCardContainer getRoot() {
    return rootView;
  }

  public static PendingCardContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PendingCardContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params, then adds the
    // view explicitly when asked; parent must be non-null whenever attachToParent is true, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.pending_card_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required child id that ChildViewLookup.findChildViewById returns null for; a
   * root that is not a PendingCardContainer fails with ClassCastException instead.
   */
  public static PendingCardContainerBinding bind(View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Leaving this labeled block by break means id holds the lookup that returned null; the only
    // normal way out is the return inside it.
    missingId: {
      id = R.id.card_page;
      PendingCardRecyclerView cardPage = (PendingCardRecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (cardPage == null) {
        break missingId;
      }

      id = R.id.card_page_bg;
      ImageView cardPageBg = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (cardPageBg == null) {
        break missingId;
      }

      id = R.id.card_page_indicator;
      COUIPageIndicator2 cardPageIndicator = (COUIPageIndicator2) ChildViewLookup.findChildViewById(id, rootView);
      if (cardPageIndicator == null) {
        break missingId;
      }

      id = R.id.card_pin;
      PendingCardPin cardPin = (PendingCardPin) ChildViewLookup.findChildViewById(id, rootView);
      if (cardPin == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a missing child is reported
      // before a wrong root type.
      PendingCardContainer cardPreviewContainer = (PendingCardContainer) rootView;

      return new PendingCardContainerBinding((PendingCardContainer) rootView, cardPage, cardPageBg,
          cardPageIndicator, cardPin, cardPreviewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
