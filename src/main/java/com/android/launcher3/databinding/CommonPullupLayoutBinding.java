/*
 * Binds the pull-up header layout, whose ConstraintLayout root holds an app icon, a name text, a
 * header row and a nested shimmer section. inflate builds the view tree and passes its root to
 * bind, or callers pass an existing root to bind directly. bind finds each child by id in a fixed
 * order and stops at the first one that is absent, reporting it by resource name. The root also
 * fills commonPullupRootView, so that field and getRoot return one object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;

public final class CommonPullupLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIv;

  @NonNull
  public final TextView appNameTv;

  @NonNull
  public final ConstraintLayout commonPullupRootView;

  @NonNull
  public final LinearLayout headLlLayout;

  /**
   * Not a view but a second binding, built from the view with id shimmer_view, so that section's
   * children are reached through it.
   */
  @NonNull
  public final ShimmerRootLayoutBinding shimmerView;

  private CommonPullupLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appIv,
      @NonNull TextView appNameTv, @NonNull ConstraintLayout commonPullupRootView,
      @NonNull LinearLayout headLlLayout, @NonNull ShimmerRootLayoutBinding shimmerView) {
    this.rootView = rootView;
    this.appIv = appIv;
    this.appNameTv = appNameTv;
    this.commonPullupRootView = commonPullupRootView;
    this.headLlLayout = headLlLayout;
    this.shimmerView = shimmerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonPullupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonPullupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params; attachToRoot stays false so the returned
    // view is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.common_pullup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonPullupLayoutBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view in "id".
    int id;
    missingId: {
      id = R.id.app_iv;
      ImageView appIv = ViewBindings.findChildViewById(rootView, id);
      if (appIv == null) {
        break missingId;
      }

      id = R.id.app_name_tv;
      TextView appNameTv = ViewBindings.findChildViewById(rootView, id);
      if (appNameTv == null) {
        break missingId;
      }

      // The root is reused here instead of being looked up, so this field and rootView always hold
      // the same object.
      ConstraintLayout commonPullupRootView = (ConstraintLayout) rootView;

      id = R.id.head_ll_layout;
      LinearLayout headLlLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLlLayout == null) {
        break missingId;
      }

      id = R.id.shimmer_view;
      View shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }
      ShimmerRootLayoutBinding binding_shimmerView = ShimmerRootLayoutBinding.bind(shimmerView);

      return new CommonPullupLayoutBinding((ConstraintLayout) rootView, appIv, appNameTv,
          commonPullupRootView, headLlLayout, binding_shimmerView);
    }
    // Reached only via break. Example: app_iv is found but app_name_tv is not, so id still holds
    // R.id.app_name_tv and the message ends with id/app_name_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
