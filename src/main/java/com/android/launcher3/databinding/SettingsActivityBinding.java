/*
 * Wraps the settings_activity layout so callers get its toolbar, app bar, collapsing toolbar and
 * content frame as typed fields instead of repeated lookups. Both inflate overloads build the view
 * tree and pass its root to bind. bind finds each required child in a fixed order, then either
 * builds the binding or throws naming the first id it could not find. The constructor only stores
 * what bind found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import y2.ChildViewLookup;

public final class SettingsActivityBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar actionBar;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Same object as rootView: bind casts the root itself rather than looking up a child, so this
   * field can never be the missing view.
   */
  @NonNull
  public final CoordinatorLayout contentParent;

  private SettingsActivityBinding(@NonNull CoordinatorLayout rootView, @NonNull Toolbar actionBar,
      @NonNull AppBarLayout appBar, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull FrameLayout contentFrame, @NonNull CoordinatorLayout contentParent) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.contentFrame = contentFrame;
    this.contentParent = contentParent;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params without adding the view
    // to it. Attachment happens below only on request, and attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // Each null lookup breaks out of this block, so the code after it runs only on failure. For
    // example, if action_bar is found but app_bar is not, id still holds R.id.app_bar and the
    // message names app_bar.
    missingId: {
      id = R.id.action_bar;
      Toolbar actionBar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (contentFrame == null) {
        break missingId;
      }

      CoordinatorLayout contentParent = (CoordinatorLayout) rootView;

      return new SettingsActivityBinding((CoordinatorLayout) rootView, actionBar, appBar,
          collapsingToolbar, contentFrame, contentParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view means the layout and this class disagree; the root's Resources turn the
    // numeric id into its resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
