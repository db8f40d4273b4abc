/*
 * Wraps the togglebar_history_item layout so callers reach its root ConstraintLayout and its
 * required content ImageView without calling findViewById themselves. Either inflate overload
 * builds the view tree and hands it to bind, which looks up the child and builds the holder; bind
 * can also be called on a tree inflated elsewhere.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class TogglebarHistoryItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView content;

  private TogglebarHistoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView content) {
    this.rootView = rootView;
    this.content = content;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TogglebarHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TogglebarHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are resolved against it; attaching is
    // done separately below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.togglebar_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TogglebarHistoryItemBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the id that came back null, so the message names that view,
    // here always content.
    missingId: {
      id = R.id.content;
      ImageView content = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (content == null) {
        break missingId;
      }

      return new TogglebarHistoryItemBinding((ConstraintLayout) rootView, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
