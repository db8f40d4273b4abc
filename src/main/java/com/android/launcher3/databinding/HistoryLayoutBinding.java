/*
 * Gives typed access to the views of the history_layout screen: a back image, an empty-state page
 * with its image, a recycler list for the history entries, and a tool bar, all under a
 * ConstraintLayout root. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up five children by id. It uses the root itself as the content view, and returns the
 * holder only if every lookup succeeds. When a child is missing, bind throws with that child's
 * resource name.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher.togglebar.views.ToggleBarRecyclerView;
import com.android.launcher3.R;

import bindingutils.ViewLookup;

public final class HistoryLayoutBinding {
  /**
   * getRoot returns this object. It is the same object as historyContentView, since bind passes
   * the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView emptyImg;

  @NonNull
  public final ConstraintLayout emptyPage;

  /**
   * The list that shows the history entries. It is the only field whose type comes from the
   * togglebar views package.
   */
  @NonNull
  public final ToggleBarRecyclerView historyContent;

  /**
   * Not looked up by id. It always refers to the root view, so it is never a separate child.
   */
  @NonNull
  public final ConstraintLayout historyContentView;

  @NonNull
  public final ConstraintLayout historyToolBar;

  private HistoryLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull ImageView emptyImg, @NonNull ConstraintLayout emptyPage,
      @NonNull ToggleBarRecyclerView historyContent,
      @NonNull ConstraintLayout historyContentView, @NonNull ConstraintLayout historyToolBar) {
    this.rootView = rootView;
    this.back = back;
    this.emptyImg = emptyImg;
    this.emptyPage = emptyPage;
    this.historyContent = historyContent;
    this.historyContentView = historyContentView;
    this.historyToolBar = historyToolBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as this layout's root, which bind
    // needs. Attaching, if requested, follows through addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.history_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryLayoutBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // A null from any lookup breaks to the error path below. id then holds the id of the view that
    // was not found.
    missingId: {
      id = R.id.back;
      ImageView back = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (back == null) {
        break missingId;
      }

      id = R.id.empty_img;
      ImageView emptyImg = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (emptyImg == null) {
        break missingId;
      }

      id = R.id.empty_page;
      ConstraintLayout emptyPage = (ConstraintLayout) ViewLookup.findChildViewById(id, rootView);
      if (emptyPage == null) {
        break missingId;
      }

      id = R.id.history_content;
      ToggleBarRecyclerView historyContent =
          (ToggleBarRecyclerView) ViewLookup.findChildViewById(id, rootView);
      if (historyContent == null) {
        break missingId;
      }

      // This step cannot fail, because the root is reused as the content view. id still holds
      // history_content here, but that value is overwritten before the next check.
      ConstraintLayout historyContentView = (ConstraintLayout) rootView;

      id = R.id.history_tool_bar;
      ConstraintLayout historyToolBar =
          (ConstraintLayout) ViewLookup.findChildViewById(id, rootView);
      if (historyToolBar == null) {
        break missingId;
      }

      // The root appears twice in the arguments: once as rootView and once as historyContentView.
      return new HistoryLayoutBinding((ConstraintLayout) rootView, back, emptyImg, emptyPage,
          historyContent, historyContentView, historyToolBar);
    }
    // Only reached after a break, so id is always one of the five looked-up ids, never a stale
    // one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
