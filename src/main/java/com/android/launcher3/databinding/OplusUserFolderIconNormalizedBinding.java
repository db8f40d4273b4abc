/*
 * Binds the oplus_user_folder_icon_normalized layout, whose root is an OplusFolder, to typed
 * references for twelve required children covering the folder's backgrounds, paged content,
 * header, name field with its clear button, page indicator, settings image and switch row. Both
 * inflate overloads create the view tree and pass the root to bind, which looks up each child from
 * the root in a fixed order and casts it to its field type. bind either returns a binding with
 * every field set or throws NullPointerException naming the first missing id, so callers never
 * receive a partly filled binding.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.R;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.folder.OplusFolderNameEditText;
import com.android.launcher3.folder.OplusFolderPagedView;
import com.garberex.appcompat.couiswitch.COUISwitch;

import y2.ChildViewLookup;

public final class OplusUserFolderIconNormalizedBinding {
  @NonNull
  public OplusFolder getRoot() {
    return rootView;
  }

  /**
   * Root view of this layout file
   */
  @NonNull
  private final OplusFolder rootView;

  /**
   * The view for folder_animator_background
   */
  @NonNull
  public final ImageView folderAnimatorBackground;

  /**
   * The view for folder_content
   */
  @NonNull
  public final OplusFolderPagedView folderContent;

  /**
   * The view for folder_content_background
   */
  @NonNull
  public final ImageView folderContentBackground;

  /**
   * The view for folder_content_root
   */
  @NonNull
  public final FrameLayout folderContentRoot;

  /**
   * The view for folder_footer
   */
  @NonNull
  public final Space folderFooter;

  /**
   * The view for folder_header
   */
  @NonNull
  public final ConstraintLayout folderHeader;

  /**
   * The view for folder_name
   */
  @NonNull
  public final OplusFolderNameEditText folderName;

  /**
   * The view for folder_name_clear
   */
  @NonNull
  public final ImageView folderNameClear;

  /**
   * The view for folder_page_indicator
   */
  @NonNull
  public final OplusPageIndicator folderPageIndicator;

  /**
   * The view for folder_recommend_setting
   */
  @NonNull
  public final ImageView folderRecommendSetting;

  /**
   * The view for oplus_folder_switch_btn
   */
  @NonNull
  public final COUISwitch oplusFolderSwitchBtn;

  /**
   * The view for oplus_folder_switch_linear_layout
   */
  @NonNull
  public final LinearLayout oplusFolderSwitchLinearLayout;

  /**
   * Only stores references; bind, the only caller shown, has already rejected any null child
   * before calling it, so every public field is set whenever a binding exists.
   */
  private OplusUserFolderIconNormalizedBinding(@NonNull OplusFolder rootView, @NonNull
      ImageView folderAnimatorBackground, @NonNull OplusFolderPagedView folderContent,
      @NonNull ImageView folderContentBackground, @NonNull FrameLayout folderContentRoot,
      @NonNull Space folderFooter, @NonNull ConstraintLayout folderHeader,
      @NonNull OplusFolderNameEditText folderName, @NonNull ImageView folderNameClear,
      @NonNull OplusPageIndicator folderPageIndicator, @NonNull ImageView folderRecommendSetting,
      @NonNull COUISwitch oplusFolderSwitchBtn,
      @NonNull LinearLayout oplusFolderSwitchLinearLayout) {
    this.rootView = rootView;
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
    this.oplusFolderSwitchBtn = oplusFolderSwitchBtn;
    this.oplusFolderSwitchLinearLayout = oplusFolderSwitchLinearLayout;
  }

  @NonNull
  public static OplusUserFolderIconNormalizedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusUserFolderIconNormalizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given attachToRoot false so a non-null parent provides layout parameters
    // without attaching; attaching is done by addView, which throws NullPointerException if
    // attachToParent is true while parent is null.
    @NonNull
    View root = inflater.inflate(R.layout.oplus_user_folder_icon_normalized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusUserFolderIconNormalizedBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break out of this labeled block leaves id
    // naming the child that failed. For example, if folder_name_clear is missing, the lookups for
    // folder_animator_background through folder_name succeed, the block breaks with id set to
    // folder_name_clear, and the lookups for folder_page_indicator and later ids never run.
    missingId: {
      id = R.id.folder_animator_background;
      @Nullable
      ImageView folderAnimatorBackground = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (folderAnimatorBackground == null) {
        break missingId;
      }
      id = R.id.folder_content;
      @Nullable
      OplusFolderPagedView folderContent = (OplusFolderPagedView) ChildViewLookup.findChildViewById(id, rootView);
      if (folderContent == null) {
        break missingId;
      }
      id = R.id.folder_content_background;
      @Nullable
      ImageView folderContentBackground = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (folderContentBackground == null) {
        break missingId;
      }
      id = R.id.folder_content_root;
      @Nullable
      FrameLayout folderContentRoot = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (folderContentRoot == null) {
        break missingId;
      }
      id = R.id.folder_footer;
      @Nullable
      Space folderFooter = (Space) ChildViewLookup.findChildViewById(id, rootView);
      if (folderFooter == null) {
        break missingId;
      }
      id = R.id.folder_header;
      @Nullable
      ConstraintLayout folderHeader = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (folderHeader == null) {
        break missingId;
      }
      id = R.id.folder_name;
      @Nullable
      OplusFolderNameEditText folderName = (OplusFolderNameEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (folderName == null) {
        break missingId;
      }
      id = R.id.folder_name_clear;
      @Nullable
      ImageView folderNameClear = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (folderNameClear == null) {
        break missingId;
      }
      id = R.id.folder_page_indicator;
      @Nullable
      OplusPageIndicator folderPageIndicator = (OplusPageIndicator) ChildViewLookup.findChildViewById(id, rootView);
      if (folderPageIndicator == null) {
        break missingId;
      }
      id = R.id.folder_recommend_setting;
      @Nullable
      ImageView folderRecommendSetting = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (folderRecommendSetting == null) {
        break missingId;
      }
      // The switch is typed as COUISwitch, so the layout must place that class under
      // oplus_folder_switch_btn or the cast fails.
      id = R.id.oplus_folder_switch_btn;
      @Nullable
      COUISwitch oplusFolderSwitchBtn = (COUISwitch) ChildViewLookup.findChildViewById(id, rootView);
      if (oplusFolderSwitchBtn == null) {
        break missingId;
      }
      id = R.id.oplus_folder_switch_linear_layout;
      @Nullable
      LinearLayout oplusFolderSwitchLinearLayout = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (oplusFolderSwitchLinearLayout == null) {
        break missingId;
      }

      // The root is cast to OplusFolder only after all twelve lookups succeed, so a root of the
      // wrong type is reported as ClassCastException only when no child is missing.
      return new OplusUserFolderIconNormalizedBinding((OplusFolder) rootView,
                    folderAnimatorBackground,
          folderContent,
          folderContentBackground,
          folderContentRoot,
          folderFooter,
          folderHeader,
          folderName,
          folderNameClear,
          folderPageIndicator,
          folderRecommendSetting,
          oplusFolderSwitchBtn,
          oplusFolderSwitchLinearLayout
              );
    }
    // Reached only through a break; getResourceName turns the stored id into its full resource
    // name, so the message reads like "Missing required view with ID: " followed by that name.
    @NonNull
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
