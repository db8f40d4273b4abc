/*
 * Binds the shimmer_news_view layout to typed references for its eight ShimmerImageView
 * placeholders. Both inflate overloads end in bind, which looks the children up by id in a fixed
 * order, title_iv_1 through title_iv_8. It builds the binding only when all eight are found;
 * otherwise it throws, naming the first id that is missing. The root must be a ConstraintLayout
 * because bind casts it. Every field is final and is set once, by the private constructor.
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

public final class ShimmerNewsViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields titleIv1 to titleIv8 hold the views with ids title_iv_1 to title_iv_8, in the same
   * order.
   */
  @NonNull
  public final ShimmerImageView titleIv1;

  @NonNull
  public final ShimmerImageView titleIv2;

  @NonNull
  public final ShimmerImageView titleIv3;

  @NonNull
  public final ShimmerImageView titleIv4;

  @NonNull
  public final ShimmerImageView titleIv5;

  @NonNull
  public final ShimmerImageView titleIv6;

  @NonNull
  public final ShimmerImageView titleIv7;

  @NonNull
  public final ShimmerImageView titleIv8;

  private ShimmerNewsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerImageView titleIv1, @NonNull ShimmerImageView titleIv2,
      @NonNull ShimmerImageView titleIv3, @NonNull ShimmerImageView titleIv4,
      @NonNull ShimmerImageView titleIv5, @NonNull ShimmerImageView titleIv6,
      @NonNull ShimmerImageView titleIv7, @NonNull ShimmerImageView titleIv8) {
    this.rootView = rootView;
    this.titleIv1 = titleIv1;
    this.titleIv2 = titleIv2;
    this.titleIv3 = titleIv3;
    this.titleIv4 = titleIv4;
    this.titleIv5 = titleIv5;
    this.titleIv6 = titleIv6;
    this.titleIv7 = titleIv7;
    this.titleIv8 = titleIv8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerNewsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached, and the layout params on its root tag have no
    // parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerNewsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, so the parent only supplies layout
    // params. With true, inflate would return the parent rather than the layout root, and bind
    // would then search the wrong view.
    View root = inflater.inflate(R.layout.shimmer_news_view, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, or this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerNewsViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // A failed lookup breaks out of this labeled block while id still holds the id that failed.
    // For example, if title_iv_3 is absent, id equals R.id.title_iv_3, lookups four to eight never
    // run, and the error names title_iv_3.
    missingId: {
      id = R.id.title_iv_1;
      ShimmerImageView titleIv1 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv1 == null) {
        break missingId;
      }

      id = R.id.title_iv_2;
      ShimmerImageView titleIv2 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv2 == null) {
        break missingId;
      }

      id = R.id.title_iv_3;
      ShimmerImageView titleIv3 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv3 == null) {
        break missingId;
      }

      id = R.id.title_iv_4;
      ShimmerImageView titleIv4 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv4 == null) {
        break missingId;
      }

      id = R.id.title_iv_5;
      ShimmerImageView titleIv5 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv5 == null) {
        break missingId;
      }

      id = R.id.title_iv_6;
      ShimmerImageView titleIv6 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv6 == null) {
        break missingId;
      }

      id = R.id.title_iv_7;
      ShimmerImageView titleIv7 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv7 == null) {
        break missingId;
      }

      id = R.id.title_iv_8;
      ShimmerImageView titleIv8 = ViewBindings.findChildViewById(rootView, id);
      if (titleIv8 == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the bound root is not a ConstraintLayout.
      return new ShimmerNewsViewBinding((ConstraintLayout) rootView, titleIv1, titleIv2, titleIv3,
          titleIv4, titleIv5, titleIv6, titleIv7, titleIv8);
    }
    // This point is reached only through a break. getResourceName turns the int id into its full
    // resource name, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
