/*
 * Binds the animated search-bar layout, whose ConstraintLayout root holds a search field, a cancel
 * button, a search icon, a settings button and a divider. inflate creates the view tree and hands
 * its root to bind. bind resolves the five children by id in a fixed order and returns a binding
 * only when all of them are present. A missing child ends the lookup at once and becomes a
 * NullPointerException naming that id. The root doubles as couiSearchViewWrapper, and the binding
 * only holds references, adding no behavior of its own.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;
import com.garberex.appcompat.searchview.COUISearchView;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;

public final class CustomSearchViewAnimateLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the search view's nested button class; the found view is assigned to that type, so a
   * view of another class under this id fails with ClassCastException.
   */
  @NonNull
  public final COUISearchViewAnimate.SearchFunctionalButton animatedCancelButton;

  @NonNull
  public final ImageView animatedSearchIcon;

  @NonNull
  public final COUISearchView animatedSearchView;

  @NonNull
  public final ImageView animatedSettingButton;

  @NonNull
  public final ImageView buttonDivider;

  @NonNull
  public final ConstraintLayout couiSearchViewWrapper;

  private CustomSearchViewAnimateLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull COUISearchViewAnimate.SearchFunctionalButton animatedCancelButton,
      @NonNull ImageView animatedSearchIcon, @NonNull COUISearchView animatedSearchView,
      @NonNull ImageView animatedSettingButton, @NonNull ImageView buttonDivider,
      @NonNull ConstraintLayout couiSearchViewWrapper) {
    this.rootView = rootView;
    this.animatedCancelButton = animatedCancelButton;
    this.animatedSearchIcon = animatedSearchIcon;
    this.animatedSearchView = animatedSearchView;
    this.animatedSettingButton = animatedSettingButton;
    this.buttonDivider = buttonDivider;
    this.couiSearchViewWrapper = couiSearchViewWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSearchViewAnimateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSearchViewAnimateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the root of this layout, not the parent, reaches bind;
    // attachToParent alone decides whether the parent receives it.
    View root = inflater.inflate(R.layout.custom_search_view_animate_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSearchViewAnimateLayoutBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view in "id".
    int id;
    // Lookups run in declaration order, so when several children are missing only the first absent
    // one is reported. Example: with both animated_search_icon and button_divider gone, the error
    // names animated_search_icon.
    missingId: {
      id = R.id.animated_cancel_button;
      COUISearchViewAnimate.SearchFunctionalButton animatedCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (animatedCancelButton == null) {
        break missingId;
      }

      id = R.id.animated_search_icon;
      ImageView animatedSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (animatedSearchIcon == null) {
        break missingId;
      }

      id = R.id.animated_search_view;
      COUISearchView animatedSearchView = ViewBindings.findChildViewById(rootView, id);
      if (animatedSearchView == null) {
        break missingId;
      }

      id = R.id.animated_setting_button;
      ImageView animatedSettingButton = ViewBindings.findChildViewById(rootView, id);
      if (animatedSettingButton == null) {
        break missingId;
      }

      id = R.id.button_divider;
      ImageView buttonDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonDivider == null) {
        break missingId;
      }

      // No lookup for the wrapper: it is the root itself, so both fields hold one object.
      ConstraintLayout couiSearchViewWrapper = (ConstraintLayout) rootView;

      return new CustomSearchViewAnimateLayoutBinding((ConstraintLayout) rootView,
          animatedCancelButton, animatedSearchIcon, animatedSearchView, animatedSettingButton,
          buttonDivider, couiSearchViewWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
