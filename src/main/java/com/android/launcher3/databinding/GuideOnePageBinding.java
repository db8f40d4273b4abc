/*
 * Holds typed references to the guide_one_page layout: a root LinearLayout with an OK button,
 * description and title text views, a VideoView and the RelativeLayout behind it. The inflate
 * overloads inflate the layout and pass its root to bind; bind looks up the five ids in turn and
 * builds the binding only when all are found, otherwise it throws a NullPointerException naming
 * the first missing one.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import binding.ViewFinder;

public final class GuideOnePageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionOk;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView title;

  @NonNull
  public final VideoView video;

  @NonNull
  public final RelativeLayout videoBg;

  /**
   * Positional arguments; desc and title are both TextView, so swapping them would compile and
   * bind each name to the other view.
   */
  private GuideOnePageBinding(@NonNull LinearLayout rootView, @NonNull Button actionOk,
      @NonNull TextView desc, @NonNull TextView title, @NonNull VideoView video,
      @NonNull RelativeLayout videoBg) {
    this.rootView = rootView;
    this.actionOk = actionOk;
    this.desc = desc;
    this.title = title;
    this.video = video;
    this.videoBg = videoBg;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static GuideOnePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideOnePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays off so inflate returns the LinearLayout root that bind casts;
    // attachToParent set to true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.guide_one_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout, and each child must have the class its cast expects, or
   * ClassCastException is thrown instead of the missing-id exception.
   */
  @NonNull
  public static GuideOnePageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id tracks the current lookup, so with, say, title absent, action_ok and desc are found,
    // video and video_bg are never looked up, and the message names title.
    missingId: {
      id = R.id.action_ok;
      Button actionOk = (Button) ViewFinder.findChildViewById(id, rootView);
      if (actionOk == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (desc == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (title == null) {
        break missingId;
      }

      id = R.id.video;
      VideoView video = (VideoView) ViewFinder.findChildViewById(id, rootView);
      if (video == null) {
        break missingId;
      }

      id = R.id.video_bg;
      RelativeLayout videoBg = (RelativeLayout) ViewFinder.findChildViewById(id, rootView);
      if (videoBg == null) {
        break missingId;
      }

      return new GuideOnePageBinding((LinearLayout) rootView, actionOk, desc, title, video,
          videoBg);
    }
    // Converts the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
