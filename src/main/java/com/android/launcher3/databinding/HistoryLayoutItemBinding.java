/*
 * Gives typed access to the views of one history_layout_item row: a time text, a title text and a
 * preview container, under a ConstraintLayout root. The inflate overloads inflate that layout and
 * pass the root to bind. Code that already holds an inflated row can call bind directly. bind
 * resolves the three children in order and returns a holder with all of them set. It throws as
 * soon as one is missing, naming that id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.textview.COUITextView;

import bindingutils.ViewLookup;

public final class HistoryLayoutItemBinding {
  /**
   * getRoot returns this object. It is the row view that was handed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final COUITextView historyTime;

  @NonNull
  public final COUITextView historyTitle;

  /**
   * A container child of the row, found by id; it is not the row itself.
   */
  @NonNull
  public final ConstraintLayout previewLayout;

  private HistoryLayoutItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull COUITextView historyTime, @NonNull COUITextView historyTitle,
      @NonNull ConstraintLayout previewLayout) {
    this.rootView = rootView;
    this.historyTime = historyTime;
    this.historyTitle = historyTitle;
    this.previewLayout = previewLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryLayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the row has no layout params from a container
    // yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. When attachToParent is true, attaching is done
    // by the addView below, and a null parent would fail there.
    View root = inflater.inflate(R.layout.history_layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryLayoutItemBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Lookup order is history_time, history_title, preview_layout. A break on any of them leaves
    // id naming the first missing view, and the remaining lookups are skipped.
    missingId: {
      id = R.id.history_time;
      COUITextView historyTime = (COUITextView) ViewLookup.findChildViewById(id, rootView);
      if (historyTime == null) {
        break missingId;
      }

      id = R.id.history_title;
      COUITextView historyTitle = (COUITextView) ViewLookup.findChildViewById(id, rootView);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      ConstraintLayout previewLayout =
          (ConstraintLayout) ViewLookup.findChildViewById(id, rootView);
      if (previewLayout == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all three children were found.
      return new HistoryLayoutItemBinding((ConstraintLayout) rootView, historyTime, historyTitle,
          previewLayout);
    }
    // The message uses the full resource name, for example the package, type and entry of
    // history_title if that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
