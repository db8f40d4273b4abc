/*
 * Gives typed access to a layout whose root must be a CategoryFolder and which has seven required
 * children. inflate inflates the layout against the optional parent, attaches it when asked, and
 * calls bind. bind looks up each child by id in a fixed order, casts it to its declared type, and
 * passes the full set to the private constructor. A null lookup ends binding with a
 * NullPointerException naming that id. The fields are final, so a binding always refers to the
 * tree it was bound from.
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

import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.R;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.allapps.categoryfolder.CategoryPagedView;
import com.android.launcher3.folder.FolderNameEditText;

import views.ViewFinder;

public final class OplusCategoryFolderLayoutBinding {
  /**
   * The folder view itself, typed as CategoryFolder by the cast in bind and exposed only through
   * getRoot.
   */
  @NonNull
  private final CategoryFolder rootView;

  @NonNull
  public final ImageView folderAnimatorBackground;

  @NonNull
  public final CategoryPagedView folderContent;

  @NonNull
  public final ImageView folderContentBackground;

  @NonNull
  public final FrameLayout folderContentRoot;

  @NonNull
  public final Space folderFooter;

  @NonNull
  public final FolderNameEditText folderName;

  @NonNull
  public final OplusPageIndicator folderPageIndicator;

  /**
   * Private so instances come only from bind, which has checked every argument for null.
   */
  private OplusCategoryFolderLayoutBinding(@NonNull CategoryFolder rootView,
      @NonNull ImageView folderAnimatorBackground, @NonNull CategoryPagedView folderContent,
      @NonNull ImageView folderContentBackground, @NonNull FrameLayout folderContentRoot,
      @NonNull Space folderFooter, @NonNull FolderNameEditText folderName,
      @NonNull OplusPageIndicator folderPageIndicator) {
    this.rootView = rootView;
    this.folderAnimatorBackground = folderAnimatorBackground;
    this.folderContent = folderContent;
    this.folderContentBackground = folderContentBackground;
    this.folderContentRoot = folderContentRoot;
    this.folderFooter = folderFooter;
    this.folderName = folderName;
    this.folderPageIndicator = folderPageIndicator;
  }

  @NonNull
  public CategoryFolder getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusCategoryFolderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusCategoryFolderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can create matching layout params. attachToRoot is
    // false so the inflated root, not parent, is returned and bound.
    View root = inflater.inflate(R.layout.oplus_category_folder_layout, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusCategoryFolderLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the first child not found.
    // For example, if folder_animator_background and folder_content are found but
    // folder_content_background is missing, id is R.id.folder_content_background, and the
    // remaining four ids are never searched.
    missingId: {
      id = R.id.folder_animator_background;
      ImageView folderAnimatorBackground = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (folderAnimatorBackground == null) {
        break missingId;
      }

      id = R.id.folder_content;
      // A view with this id but a different type throws ClassCastException rather than reaching
      // the null check.
      CategoryPagedView folderContent =
          (CategoryPagedView) ViewFinder.findChildViewById(id, rootView);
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

      id = R.id.folder_name;
      FolderNameEditText folderName =
          (FolderNameEditText) ViewFinder.findChildViewById(id, rootView);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.folder_page_indicator;
      OplusPageIndicator folderPageIndicator =
          (OplusPageIndicator) ViewFinder.findChildViewById(id, rootView);
      if (folderPageIndicator == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The root cast throws ClassCastException if
      // the view is not a CategoryFolder.
      return new OplusCategoryFolderLayoutBinding((CategoryFolder) rootView,
          folderAnimatorBackground, folderContent, folderContentBackground, folderContentRoot,
          folderFooter, folderName, folderPageIndicator);
    }
    // Converts the last attempted id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
