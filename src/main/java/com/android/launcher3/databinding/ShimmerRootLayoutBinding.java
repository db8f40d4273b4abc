/*
 * Binds the shimmer_root_layout to typed references for two header placeholders, one title
 * placeholder and two nested news placeholders. Each news placeholder is wrapped by
 * ShimmerNewsViewBinding.bind as soon as its view is found. Lookups run in a fixed order, and the
 * first missing id stops the method with an exception. A missing child inside news_view_1
 * therefore fails in the nested bind before news_view_2 is looked up. As in the news binding, the
 * root must be a ConstraintLayout.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;
import com.android.launcher3.pullup.shimmer.ShimmerImageView;

public final class ShimmerRootLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShimmerImageView headShimmerIv;

  @NonNull
  public final ShimmerImageView headTitleShimmerIv;

  /**
   * These fields hold the nested bindings rather than views; the news views themselves are reached
   * through each binding's getRoot().
   */
  @NonNull
  public final ShimmerNewsViewBinding newsView1;

  @NonNull
  public final ShimmerNewsViewBinding newsView2;

  @NonNull
  public final ShimmerImageView titleIv1;

  private ShimmerRootLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerImageView headShimmerIv, @NonNull ShimmerImageView headTitleShimmerIv,
      @NonNull ShimmerNewsViewBinding newsView1, @NonNull ShimmerNewsViewBinding newsView2,
      @NonNull ShimmerImageView titleIv1) {
    this.rootView = rootView;
    this.headShimmerIv = headShimmerIv;
    this.headTitleShimmerIv = headTitleShimmerIv;
    this.newsView1 = newsView1;
    this.newsView2 = newsView2;
    this.titleIv1 = titleIv1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerRootLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerRootLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which bind needs;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.shimmer_root_layout, parent, false);
    if (attachToParent) {
      // The parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerRootLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each break leaves id set to the lookup that failed, which the code after the block reports.
    missingId: {
      id = R.id.head_shimmer_iv;
      ShimmerImageView headShimmerIv = ViewBindings.findChildViewById(rootView, id);
      if (headShimmerIv == null) {
        break missingId;
      }

      id = R.id.head_title_shimmer_iv;
      ShimmerImageView headTitleShimmerIv = ViewBindings.findChildViewById(rootView, id);
      if (headTitleShimmerIv == null) {
        break missingId;
      }

      id = R.id.news_view_1;
      // This view is fetched as a plain View because the nested bind does its own cast to
      // ConstraintLayout.
      View newsView1 = ViewBindings.findChildViewById(rootView, id);
      if (newsView1 == null) {
        break missingId;
      }
      // When the nested bind is missing one of its eight placeholders, it throws its own exception
      // naming the inner id. That exception passes out of this method and never reaches the break
      // path.
      ShimmerNewsViewBinding binding_newsView1 = ShimmerNewsViewBinding.bind(newsView1);

      id = R.id.news_view_2;
      View newsView2 = ViewBindings.findChildViewById(rootView, id);
      if (newsView2 == null) {
        break missingId;
      }
      ShimmerNewsViewBinding binding_newsView2 = ShimmerNewsViewBinding.bind(newsView2);

      id = R.id.title_iv_1;
      ShimmerImageView titleIv1 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv1 == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a ConstraintLayout.
      return new ShimmerRootLayoutBinding((ConstraintLayout) rootView, headShimmerIv,
          headTitleShimmerIv, binding_newsView1, binding_newsView2, titleIv1);
    }
    // This point is reached only through a break, so id is the first missing top-level view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
