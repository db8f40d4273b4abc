/*
 * Gives typed access to a layout whose root must be an AppHiddenFolder and which has eleven
 * required children. inflate inflates the layout against the optional parent, attaches it when
 * asked, and calls bind. bind looks up each child by id in a fixed order and casts it to its
 * declared type, so the private constructor only ever receives a complete set. If any lookup
 * returns null, no binding is built and a NullPointerException names that id. All references are
 * final, so one binding stays tied to the view tree it was bound from.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.R;
import com.android.launcher3.folder.OplusFolderNameEditText;
import com.android.launcher3.folder.OplusFolderPagedView;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.garberex.appcompat.button.COUIButton;

import views.ViewFinder;

public final class OplusAppHiddenFolderLayoutBinding {
  /**
   * The folder view itself, typed as AppHiddenFolder by the cast in bind; callers reach it only
   * through getRoot.
   */
  @NonNull
  private final AppHiddenFolder rootView;

  @NonNull
  public final COUIButton addHiddenAppBtn;

  @NonNull
  public final ImageView folderAnimatorBackground;

  @NonNull
  public final OplusFolderPagedView folderContent;

  @NonNull
  public final ImageView folderContentBackground;

  @NonNull
  public final FrameLayout folderContentRoot;

  @NonNull
  public final Space folderFooter;

  @NonNull
  public final ConstraintLayout folderHeader;

  @NonNull
  public final OplusFolderNameEditText folderName;

  @NonNull
  public final ImageView folderNameClear;

  @NonNull
  public final OplusPageIndicator folderPageIndicator;

  @NonNull
  public final ImageView folderRecommendSetting;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   */
  private OplusAppHiddenFolderLayoutBinding(@NonNull AppHiddenFolder rootView,
      @NonNull COUIButton addHiddenAppBtn, @NonNull ImageView folderAnimatorBackground,
      @NonNull OplusFolderPagedView folderContent, @NonNull ImageView folderContentBackground,
      @NonNull FrameLayout folderContentRoot, @NonNull Space folderFooter,
      @NonNull ConstraintLayout folderHeader, @NonNull OplusFolderNameEditText folderName,
      @NonNull ImageView folderNameClear, @NonNull OplusPageIndicator folderPageIndicator,
      @NonNull ImageView folderRecommendSetting) {
    this.rootView = rootView;
    this.addHiddenAppBtn = addHiddenAppBtn;
    this.folderAnimatorBackground = folderAnimatorBackground;
    this.folderContent = folderContent;
    this.folderContentBackground = folderContentBackground;
    this.folderContentRoot = folderContentRoot;
    this.folderFooter = folderFooter;
    this.folderHeader = folderHeader;
    this.folderName = folderName;
    this.folderNameClear = folderNameClear;
    this.folderPageIndicator = folderPageIndicator;
    this.folderRecommendSetting = folderRecommendSetting;
  }

  @NonNull
  public AppHiddenFolder getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusAppHiddenFolderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusAppHiddenFolderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only so the inflater can build matching layout params. With attachToRoot
    // false, the call returns the inflated root, which is what bind must receive.
    View root = inflater.inflate(R.layout.oplus_app_hidden_folder_layout, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusAppHiddenFolderLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns its id before searching, so a break leaves id holding the first view not
    // found. For example, if add_hidden_app_btn through folder_header are found but folder_name is
    // missing, id is R.id.folder_name, and folder_name_clear onward are never searched.
    missingId: {
      id = R.id.add_hidden_app_btn;
      // A view with the right id but another type throws ClassCastException here instead of taking
      // the null branch.
      COUIButton addHiddenAppBtn = (COUIButton) ViewFinder.findChildViewById(id, rootView);
      if (addHiddenAppBtn == null) {
        break missingId;
      }

      id = R.id.folder_animator_background;
      ImageView folderAnimatorBackground = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (folderAnimatorBackground == null) {
        break missingId;
      }

      id = R.id.folder_content;
      OplusFolderPagedView folderContent =
          (OplusFolderPagedView) ViewFinder.findChildViewById(id, rootView);
      if (folderContent == null) {
        break missingId;
      }

      id = R.id.folder_content_background;
      ImageView folderContentBackground = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (folderContentBackground == null) {
        break missingId;
      }

      id = R.id.folder_content_root;
      FrameLayout folderContentRoot = (FrameLayout) ViewFinder.findChildViewById(id, rootView);
      if (folderContentRoot == null) {
        break missingId;
      }

      id = R.id.folder_footer;
      Space folderFooter = (Space) ViewFinder.findChildViewById(id, rootView);
      if (folderFooter == null) {
        break missingId;
      }

      id = R.id.folder_header;
      ConstraintLayout folderHeader = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
      if (folderHeader == null) {
        break missingId;
      }

      id = R.id.folder_name;
      OplusFolderNameEditText folderName =
          (OplusFolderNameEditText) ViewFinder.findChildViewById(id, rootView);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.folder_name_clear;
      ImageView folderNameClear = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (folderNameClear == null) {
        break missingId;
      }

      id = R.id.folder_page_indicator;
      OplusPageIndicator folderPageIndicator =
          (OplusPageIndicator) ViewFinder.findChildViewById(id, rootView);
      if (folderPageIndicator == null) {
        break missingId;
      }

      id = R.id.folder_recommend_setting;
      ImageView folderRecommendSetting = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (folderRecommendSetting == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The root cast throws ClassCastException if
      // the view is not an AppHiddenFolder.
      return new OplusAppHiddenFolderLayoutBinding((AppHiddenFolder) rootView, addHiddenAppBtn,
          folderAnimatorBackground, folderContent, folderContentBackground, folderContentRoot,
          folderFooter, folderHeader, folderName, folderNameClear, folderPageIndicator,
          folderRecommendSetting);
    }
    // Turns the integer id into its package:type/entry resource name, so the exception message
    // identifies the missing child by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
