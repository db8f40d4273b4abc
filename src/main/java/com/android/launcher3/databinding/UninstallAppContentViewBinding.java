/*
 * Wraps uninstall_app_content_view: a LinearLayout root holding a recycler view and three
 * SuitableTextSizeTextView titles. inflate builds the tree and passes it to bind, which finds
 * recycler_view, txt_delete_sub_title, txt_uninstall_main_title and txt_uninstall_sub_title in
 * that order. All four are required; the first one missing ends the search and its name goes into
 * a NullPointerException.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.android.launcher.views.SuitableTextSizeTextView;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class UninstallAppContentViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final COUIRecyclerView recyclerView;

  @NonNull
  public final SuitableTextSizeTextView txtDeleteSubTitle;

  @NonNull
  public final SuitableTextSizeTextView txtUninstallMainTitle;

  @NonNull
  public final SuitableTextSizeTextView txtUninstallSubTitle;

  private UninstallAppContentViewBinding(@NonNull LinearLayout rootView,
      @NonNull COUIRecyclerView recyclerView, @NonNull SuitableTextSizeTextView txtDeleteSubTitle,
      @NonNull SuitableTextSizeTextView txtUninstallMainTitle,
      @NonNull SuitableTextSizeTextView txtUninstallSubTitle) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.txtDeleteSubTitle = txtDeleteSubTitle;
    this.txtUninstallMainTitle = txtUninstallMainTitle;
    this.txtUninstallSubTitle = txtUninstallSubTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UninstallAppContentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UninstallAppContentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns this layout's own root; the conditional addView
    // below then attaches it, throwing if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.uninstall_app_content_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UninstallAppContentViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so after a break id names the view that came back
    // null; for example, if only txt_uninstall_main_title is absent, the first two lookups pass
    // and the message carries that id's resource name.
    missingId: {
      id = R.id.recycler_view;
      COUIRecyclerView recyclerView = (COUIRecyclerView) ViewBindings.findChildViewById(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txt_delete_sub_title;
      SuitableTextSizeTextView txtDeleteSubTitle = (SuitableTextSizeTextView) ViewBindings.findChildViewById(id, rootView);
      if (txtDeleteSubTitle == null) {
        break missingId;
      }

      id = R.id.txt_uninstall_main_title;
      SuitableTextSizeTextView txtUninstallMainTitle = (SuitableTextSizeTextView) ViewBindings.findChildViewById(id, rootView);
      if (txtUninstallMainTitle == null) {
        break missingId;
      }

      id = R.id.txt_uninstall_sub_title;
      SuitableTextSizeTextView txtUninstallSubTitle = (SuitableTextSizeTextView) ViewBindings.findChildViewById(id, rootView);
      if (txtUninstallSubTitle == null) {
        break missingId;
      }

      // The LinearLayout cast is the only check on the root's type; any other root class throws
      // ClassCastException here, after all four children were found.
      return new UninstallAppContentViewBinding((LinearLayout) rootView, recyclerView,
          txtDeleteSubTitle, txtUninstallMainTitle, txtUninstallSubTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
