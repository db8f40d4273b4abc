/*
 * Inflates or wraps guide_panel_pager_item, whose NestedScrollView root holds an image, a tips
 * container, and description and title text views. It returns a binding only after all four
 * children are found by id, throwing on the first one that is missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class GuidePanelPagerItemBinding {
  /**
   * Typed as NestedScrollView, so the layout root must be that class or a subclass, or the cast at
   * the end of bind throws.
   */
  private final NestedScrollView rootView;

  public final ImageView guidePagerImage;

  /**
   * The container and the two text views are each looked up from the root, so these references
   * stay valid however the texts are nested under the container.
   */
  public final LinearLayoutCompat guideTipsContainer;

  public final AppCompatTextView guideTipsDescription;

  public final AppCompatTextView guideTipsTitle;

  private GuidePanelPagerItemBinding(NestedScrollView rootView,
      ImageView guidePagerImage, LinearLayoutCompat guideTipsContainer,
      AppCompatTextView guideTipsDescription,
      AppCompatTextView guideTipsTitle) {
    this.rootView = rootView;
    this.guidePagerImage = guidePagerImage;
    this.guideTipsContainer = guideTipsContainer;
    this.guideTipsDescription = guideTipsDescription;
    this.guideTipsTitle = guideTipsTitle;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  public static GuidePanelPagerItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed only for layout params; the view is added to it separately, and only when
   * attachToParent is true.
   */
  public static GuidePanelPagerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_panel_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks guide_pager_image, guide_tips_container, guide_tips_description and then
   * guide_tips_title. For example, with only the title missing, the first three lookups succeed
   * and the error names guide_tips_title.
   */
  public static GuidePanelPagerItemBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.guide_pager_image;
      ImageView guidePagerImage = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (guidePagerImage == null) {
        break missingId;
      }

      id = R.id.guide_tips_container;
      LinearLayoutCompat guideTipsContainer = (LinearLayoutCompat) ViewBindings.findChildViewById(id, rootView);
      if (guideTipsContainer == null) {
        break missingId;
      }

      id = R.id.guide_tips_description;
      AppCompatTextView guideTipsDescription = (AppCompatTextView) ViewBindings.findChildViewById(id, rootView);
      if (guideTipsDescription == null) {
        break missingId;
      }

      id = R.id.guide_tips_title;
      AppCompatTextView guideTipsTitle = (AppCompatTextView) ViewBindings.findChildViewById(id, rootView);
      if (guideTipsTitle == null) {
        break missingId;
      }

      return new GuidePanelPagerItemBinding((NestedScrollView) rootView, guidePagerImage,
          guideTipsContainer, guideTipsDescription, guideTipsTitle);
    }
    // Reached only through a break, with id set to the first missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
