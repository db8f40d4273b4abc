/*
 * Binds the news card layout: a ConstraintLayout root with a header text and three shimmer image
 * slots. bind looks up the four children by id in order and throws on the first absent one, naming
 * it; inflate builds the tree and delegates to bind. The three image fields are separate views
 * with no array or index linking them, so code that fills them addresses each field by name.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;
import com.android.launcher3.pullup.shimmer.ShimmerImageView;

public final class NewsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * First of three image slots; the ids item_iv, item_iv2 and item_iv3 map one to one onto itemIv,
   * itemIv2 and itemIv3.
   */
  @NonNull
  public final ShimmerImageView itemIv;

  @NonNull
  public final ShimmerImageView itemIv2;

  @NonNull
  public final ShimmerImageView itemIv3;

  @NonNull
  public final TextView newsHeader;

  private NewsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerImageView itemIv, @NonNull ShimmerImageView itemIv2,
      @NonNull ShimmerImageView itemIv3, @NonNull TextView newsHeader) {
    this.rootView = rootView;
    this.itemIv = itemIv;
    this.itemIv2 = itemIv2;
    this.itemIv3 = itemIv3;
    this.newsHeader = newsHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.news_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsLayoutBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view in "id".
    int id;
    missingId: {
      id = R.id.item_iv;
      ShimmerImageView itemIv = ViewBindings.findChildViewById(rootView, id);
      if (itemIv == null) {
        break missingId;
      }

      id = R.id.item_iv2;
      ShimmerImageView itemIv2 = ViewBindings.findChildViewById(rootView, id);
      if (itemIv2 == null) {
        break missingId;
      }

      id = R.id.item_iv3;
      ShimmerImageView itemIv3 = ViewBindings.findChildViewById(rootView, id);
      if (itemIv3 == null) {
        break missingId;
      }

      id = R.id.news_header;
      TextView newsHeader = ViewBindings.findChildViewById(rootView, id);
      if (newsHeader == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups succeed, so a root of
      // another type fails with ClassCastException rather than with a missing-id error.
      return new NewsLayoutBinding((ConstraintLayout) rootView, itemIv, itemIv2, itemIv3,
          newsHeader);
    }
    // Example: item_iv and item_iv2 are found but item_iv3 is not, so id is R.id.item_iv3 and
    // getResourceName yields a name ending in id/item_iv3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
