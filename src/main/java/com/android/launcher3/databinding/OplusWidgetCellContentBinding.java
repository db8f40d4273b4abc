/*
 * Binds the oplus_widget_cell_content layout into a caller-supplied parent instead of giving it a
 * root of its own: inflate adds the layout's views directly to parent and then binds parent, so
 * getRoot returns the parent view. bind looks up six required children from the given root in a
 * fixed order and returns a binding only when all are found, otherwise it throws
 * NullPointerException naming the first missing id. Because the root is stored as a plain View and
 * never cast, bind accepts any view that contains these children.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.launcher.views.AdaptiveScreenRotateTextView;
import com.android.launcher.widget.OplusWidgetImageView;
import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class OplusWidgetCellContentBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout oplusWidgetPreviewContainer;

  @NonNull
  public final ImageView widgetBadge;

  @NonNull
  public final TextView widgetDescription;

  @NonNull
  public final AdaptiveScreenRotateTextView widgetDims;

  @NonNull
  public final AdaptiveScreenRotateTextView widgetName;

  @NonNull
  public final OplusWidgetImageView widgetPreview;

  /**
   * Only stores references; bind, the only caller shown, has rejected any null child first.
   */
  private OplusWidgetCellContentBinding(@NonNull View rootView,
      @NonNull FrameLayout oplusWidgetPreviewContainer, @NonNull ImageView widgetBadge,
      @NonNull TextView widgetDescription, @NonNull AdaptiveScreenRotateTextView widgetDims,
      @NonNull AdaptiveScreenRotateTextView widgetName,
      @NonNull OplusWidgetImageView widgetPreview) {
    this.rootView = rootView;
    this.oplusWidgetPreviewContainer = oplusWidgetPreviewContainer;
    this.widgetBadge = widgetBadge;
    this.widgetDescription = widgetDescription;
    this.widgetDims = widgetDims;
    this.widgetName = widgetName;
    this.widgetPreview = widgetPreview;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent, because the inflated content has no root to return
   * without one.
   */
  @NonNull
  public static OplusWidgetCellContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check makes a null parent fail with the message "parent" before any inflation
    // happens.
    if (parent == null) {
        throw new NullPointerException("parent");
    }

    // The two-argument inflate attaches the inflated content to parent, since a non-null root
    // defaults attachToRoot to true; binding parent afterwards therefore finds the new children
    // under it.
    inflater.inflate(R.layout.oplus_widget_cell_content, parent);
    return bind(parent);
  }

  @NonNull
  public static OplusWidgetCellContentBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block leaves id set to the child that was not found; e.g. if
    // widget_dims is absent, the lookups for widget_name and widget_preview are skipped.
    missingId: {
      id = R.id.oplus_widget_preview_container;
      FrameLayout oplusWidgetPreviewContainer = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (oplusWidgetPreviewContainer == null) {
        break missingId;
      }

      id = R.id.widget_badge;
      ImageView widgetBadge = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (widgetBadge == null) {
        break missingId;
      }

      id = R.id.widget_description;
      TextView widgetDescription = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (widgetDescription == null) {
        break missingId;
      }

      id = R.id.widget_dims;
      // widgetDims and widgetName are both cast to AdaptiveScreenRotateTextView, so a plain
      // TextView under either id throws ClassCastException rather than the missing-view exception.
      AdaptiveScreenRotateTextView widgetDims = (AdaptiveScreenRotateTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (widgetDims == null) {
        break missingId;
      }

      id = R.id.widget_name;
      AdaptiveScreenRotateTextView widgetName = (AdaptiveScreenRotateTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (widgetName == null) {
        break missingId;
      }

      id = R.id.widget_preview;
      OplusWidgetImageView widgetPreview = (OplusWidgetImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (widgetPreview == null) {
        break missingId;
      }

      // rootView is passed through uncast, which is why getRoot returns View rather than a
      // specific layout type.
      return new OplusWidgetCellContentBinding(rootView, oplusWidgetPreviewContainer, widgetBadge,
          widgetDescription, widgetDims, widgetName, widgetPreview);
    }
    // getResourceName converts the id that failed into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
