/*
 * Binds a card layout whose root is a TitleCardView and which has one required child, cardName,
 * found by id. bind stops with a NullPointerException naming card_name if that lookup returns
 * null. Otherwise it reuses the root itself, cast to TitleCardView, as cardRoot, so getRoot and
 * cardRoot return the same object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.card.TitleCardView;

import views.ViewFinder;

public final class OplusCardItemViewTitleBinding {
  @NonNull
  private final TitleCardView rootView;

  @NonNull
  public final OplusBubbleTextView cardName;

  @NonNull
  public final TitleCardView cardRoot;

  private OplusCardItemViewTitleBinding(@NonNull TitleCardView rootView,
      @NonNull OplusBubbleTextView cardName, @NonNull TitleCardView cardRoot) {
    this.rootView = rootView;
    this.cardName = cardName;
    this.cardRoot = cardRoot;
  }

  @NonNull
  public TitleCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusCardItemViewTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusCardItemViewTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; attaching happens below so bind gets the root view.
    View root = inflater.inflate(R.layout.oplus_card_item_view_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusCardItemViewTitleBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, id is always R.id.card_name when the block is left by break.
    missingId: {
      id = R.id.card_name;
      OplusBubbleTextView cardName = (OplusBubbleTextView) ViewFinder.findChildViewById(id, rootView);
      if (cardName == null) {
        break missingId;
      }

      // The root is not looked up by id but cast directly, which throws ClassCastException if it
      // is not a TitleCardView.
      TitleCardView cardRoot = (TitleCardView) rootView;

      return new OplusCardItemViewTitleBinding((TitleCardView) rootView, cardName, cardRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
