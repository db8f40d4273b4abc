/*
 * Binds the shortcut_settings_layout view tree, exposing the empty-state text, the list container,
 * the touch search view and its background as typed fields. inflate builds the tree and passes its
 * root to bind. bind checks four required children in order and throws naming the first one not
 * found. The root itself doubles as appBarContainer, so it is exposed under two names.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.touchsearchview.COUITouchSearchView;

import y2.ChildViewLookup;

public final class ShortcutSettingsLayoutBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout appBarContainer;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FrameLayout listContainer;

  @NonNull
  public final COUITouchSearchView touchSearchBar;

  @NonNull
  public final FrameLayout touchSearchBarBackground;

  private ShortcutSettingsLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout appBarContainer, @NonNull TextView empty,
      @NonNull FrameLayout listContainer, @NonNull COUITouchSearchView touchSearchBar,
      @NonNull FrameLayout touchSearchBarBackground) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.empty = empty;
    this.listContainer = listContainer;
    this.touchSearchBar = touchSearchBar;
    this.touchSearchBarBackground = touchSearchBarBackground;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only contributes layout params. With attachToParent
    // true the view is then added, which requires a non-null parent.
    View root = inflater.inflate(R.layout.shortcut_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutSettingsLayoutBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be named in the error.
    int id;
    missingId: {
      // Taken from the root by cast, not by lookup, so it cannot be the missing view. A root that
      // is not a CoordinatorLayout throws ClassCastException before any id is checked.
      CoordinatorLayout appBarContainer = (CoordinatorLayout) rootView;

      // These two ids come from the framework's android.R, not the app's R. The layout must
      // declare them with android: ids for the lookups to match.
      id = android.R.id.empty;
      TextView empty = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list_container;
      FrameLayout listContainer = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (listContainer == null) {
        break missingId;
      }

      // Lookups run in this order, so if both search views are missing only touch_search_bar is
      // reported.
      id = R.id.touch_search_bar;
      COUITouchSearchView touchSearchBar = (COUITouchSearchView) ChildViewLookup.findChildViewById(id, rootView);
      if (touchSearchBar == null) {
        break missingId;
      }

      id = R.id.touch_search_bar_background;
      FrameLayout touchSearchBarBackground = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (touchSearchBarBackground == null) {
        break missingId;
      }

      return new ShortcutSettingsLayoutBinding((CoordinatorLayout) rootView, appBarContainer, empty,
          listContainer, touchSearchBar, touchSearchBarBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
