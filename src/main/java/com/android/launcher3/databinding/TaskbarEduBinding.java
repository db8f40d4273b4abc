/*
 * Binds the taskbar_edu layout, rooted in a TaskbarEduView, to typed fields for its paged content,
 * the dots page indicator, start and end buttons, the constraint container and three page layouts.
 * inflate creates the tree and passes the root to bind, which resolves eight children by id one
 * after another and constructs the holder only after the last succeeds. A child that cannot be
 * found halts the remaining lookups, and its resource name becomes the message of a
 * NullPointerException. Children of the wrong class fail their cast instead.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.android.launcher3.pageindicators.PageIndicatorDots;
import com.android.launcher3.taskbar.TaskbarEduPagedView;
import com.android.launcher3.taskbar.TaskbarEduView;

import bindings.ViewLookup;

public final class TaskbarEduBinding {
  @NonNull
  private final TaskbarEduView rootView;

  /**
   * The paged view and each of the three page fields come from their own id lookup under the root,
   * not through content.
   */
  @NonNull
  public final TaskbarEduPagedView content;

  @NonNull
  public final PageIndicatorDots contentPageIndicator;

  @NonNull
  public final Button eduEndButton;

  @NonNull
  public final Button eduStartButton;

  @NonNull
  public final ConstraintLayout eduView;

  @NonNull
  public final LinearLayout pageSplitscreen;

  @NonNull
  public final LinearLayout pageStashing;

  @NonNull
  public final LinearLayout pageSwitchApps;

  private TaskbarEduBinding(@NonNull TaskbarEduView rootView, @NonNull TaskbarEduPagedView content,
      @NonNull PageIndicatorDots contentPageIndicator, @NonNull Button eduEndButton,
      @NonNull Button eduStartButton, @NonNull ConstraintLayout eduView,
      @NonNull LinearLayout pageSplitscreen, @NonNull LinearLayout pageStashing,
      @NonNull LinearLayout pageSwitchApps) {
    this.rootView = rootView;
    this.content = content;
    this.contentPageIndicator = contentPageIndicator;
    this.eduEndButton = eduEndButton;
    this.eduStartButton = eduStartButton;
    this.eduView = eduView;
    this.pageSplitscreen = pageSplitscreen;
    this.pageStashing = pageStashing;
    this.pageSwitchApps = pageSwitchApps;
  }

  @NonNull
  public TaskbarEduView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskbarEduBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the TaskbarEduView is built without container layout params and left
    // for the caller to attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskbarEduBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.taskbar_edu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskbarEduBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.content;
      // Order is content, content_page_indicator, edu_end_button, edu_start_button, edu_view,
      // page_splitscreen, page_stashing, page_switch_apps. For example, with edu_end_button and
      // page_stashing both absent, only edu_end_button is reported, since its break skips the
      // rest.
      TaskbarEduPagedView content = (TaskbarEduPagedView) ViewLookup.findChildViewById(id, rootView);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_page_indicator;
      PageIndicatorDots contentPageIndicator = (PageIndicatorDots) ViewLookup.findChildViewById(id, rootView);
      if (contentPageIndicator == null) {
        break missingId;
      }

      id = R.id.edu_end_button;
      Button eduEndButton = (Button) ViewLookup.findChildViewById(id, rootView);
      if (eduEndButton == null) {
        break missingId;
      }

      id = R.id.edu_start_button;
      Button eduStartButton = (Button) ViewLookup.findChildViewById(id, rootView);
      if (eduStartButton == null) {
        break missingId;
      }

      id = R.id.edu_view;
      ConstraintLayout eduView = (ConstraintLayout) ViewLookup.findChildViewById(id, rootView);
      if (eduView == null) {
        break missingId;
      }

      id = R.id.page_splitscreen;
      LinearLayout pageSplitscreen = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (pageSplitscreen == null) {
        break missingId;
      }

      id = R.id.page_stashing;
      LinearLayout pageStashing = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (pageStashing == null) {
        break missingId;
      }

      id = R.id.page_switch_apps;
      LinearLayout pageSwitchApps = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (pageSwitchApps == null) {
        break missingId;
      }

      // At this point all eight lookups returned non-null; the root cast comes last, so a root of
      // another class throws ClassCastException only after every child was found.
      return new TaskbarEduBinding((TaskbarEduView) rootView, content, contentPageIndicator,
          eduEndButton, eduStartButton, eduView, pageSplitscreen, pageStashing, pageSwitchApps);
    }
    // id holds the last value assigned before the break, which is the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
