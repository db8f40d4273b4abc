/*
 * Binds the RelativeLayout root of layout_gridview_item to a preview image, a title text view and
 * a title button. The button is not looked up by id: it is the root itself. bind resolves the
 * image and the title, fails on the first one missing, and builds an instance only when both
 * resolve.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class LayoutGridviewItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final TextView previewTitle;

  /**
   * Always the same object as rootView, so layout or listener changes made through it apply to the
   * whole item.
   */
  @NonNull
  public final RelativeLayout previewTitleButton;

  private LayoutGridviewItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView previewImage, @NonNull TextView previewTitle,
      @NonNull RelativeLayout previewTitleButton) {
    this.rootView = rootView;
    this.previewImage = previewImage;
    this.previewTitle = previewTitle;
    this.previewTitleButton = previewTitleButton;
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
  public static LayoutGridviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGridviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_gridview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGridviewItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.preview_image;
      ImageView previewImage = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_title;
      TextView previewTitle = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (previewTitle == null) {
        break missingId;
      }

      // The root layout doubles as the title button.
      RelativeLayout previewTitleButton = (RelativeLayout) rootView;

      // The root is passed twice, as rootView and as previewTitleButton. The RelativeLayout cast
      // above throws ClassCastException for any other root type.
      return new LayoutGridviewItemBinding(previewTitleButton, previewImage, previewTitle,
          previewTitleButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
