/*
 * Binds the all_apps_super_save_divider layout, whose RelativeLayout root also serves as the
 * header field. bind reuses the root for that field and searches only for the divider image and
 * the two text views. Each of those lookups throws on its own as soon as it returns null, so no
 * later lookup runs after the first failure. Both inflate overloads end in bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher.views.SuitableTextSizeTextView;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class AllAppsSuperSaveDividerBinding {
  private final RelativeLayout rootView;

  public final RelativeLayout header;

  public final ImageView headerDivider;

  public final TextView headerDividerManagerTitle;

  public final SuitableTextSizeTextView headerTitle;

  private AllAppsSuperSaveDividerBinding(RelativeLayout rootView,
      RelativeLayout header, ImageView headerDivider,
      TextView headerDividerManagerTitle, SuitableTextSizeTextView headerTitle) {
    this.rootView = rootView;
    this.header = header;
    this.headerDivider = headerDivider;
    this.headerDividerManagerTitle = headerDividerManagerTitle;
    this.headerTitle = headerTitle;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static AllAppsSuperSaveDividerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AllAppsSuperSaveDividerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the view while still letting parent supply layout
    // params. attachToParent set to true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.all_apps_super_save_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AllAppsSuperSaveDividerBinding bind(View rootView) {
    String missingId;
    int id;

    // The header is the root, not a child, so it needs no null check. A root of another type fails
    // the cast with ClassCastException.
    RelativeLayout header = (RelativeLayout) rootView;

    id = R.id.header_divider;
    ImageView headerDivider = (ImageView) ViewBindings.findChildViewById(id, rootView);
    // Unlike the labelled-block style, each check throws right away. The result is the same: the
    // message names the first missing ID.
    if (headerDivider == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.header_divider_manager_title;
    TextView headerDividerManagerTitle = (TextView) ViewBindings.findChildViewById(id, rootView);
    if (headerDividerManagerTitle == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.header_title;
    SuitableTextSizeTextView headerTitle =
        (SuitableTextSizeTextView) ViewBindings.findChildViewById(id, rootView);
    if (headerTitle == null) {
      missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // header and the root argument are the same object, so getRoot and header return the same
    // view.
    return new AllAppsSuperSaveDividerBinding((RelativeLayout) rootView, header, headerDivider,
        headerDividerManagerTitle, headerTitle);
  }
}
