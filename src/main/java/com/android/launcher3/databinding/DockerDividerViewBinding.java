/*
 * Wraps the docker_divider_view layout, whose root is a RelativeLayout containing an ImageView
 * with the id divider. bind finds that single child by id and throws a NullPointerException naming
 * the id if it is absent; otherwise it casts the root and stores both views. The inflate overloads
 * always end in bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import bindings.ViewFinder;

public final class DockerDividerViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView divider;

  private DockerDividerViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView divider) {
    this.rootView = rootView;
    this.divider = divider;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DockerDividerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DockerDividerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from attaching, so it returns the RelativeLayout root that bind expects;
    // the parent only contributes layout parameters, and adding happens below when requested.
    View root = inflater.inflate(R.layout.docker_divider_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DockerDividerViewBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, the only way out of this block without returning is a missing divider.
    missingId: {
      id = R.id.divider;
      ImageView divider = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      // The root cast happens last, so a wrong root type is detected only once the divider has
      // been found.
      return new DockerDividerViewBinding((RelativeLayout) rootView, divider);
    }
    // id can only be R.id.divider at this point, and its resource name is put into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
