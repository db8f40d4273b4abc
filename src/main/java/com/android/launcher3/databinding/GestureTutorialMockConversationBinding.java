/*
 * Holds typed references to the children of the gesture_tutorial_mock_conversation layout: four
 * message cards, a message bar, two reply icons, and a top bar with its button. Callers get an
 * instance from inflate, which builds the view tree and passes its root to bind, or from bind on a
 * tree they already have. bind looks up every required child first and throws before constructing
 * anything if one is absent, so each public field is non-null once an instance exists.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;

import views.ViewBindings;

public final class GestureTutorialMockConversationBinding {
  /**
   * Private, and exposed only through getRoot. bind casts the root it is given to
   * ConstraintLayout, so a layout whose root is another type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView message1;

  @NonNull
  public final CardView message2;

  @NonNull
  public final CardView message3;

  @NonNull
  public final CardView message4;

  @NonNull
  public final CardView messageBar;

  @NonNull
  public final CardView replyIcon1;

  @NonNull
  public final CardView replyIcon2;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final CardView topBarButton;

  /**
   * Private, so bind is the only path that creates an instance, and every argument has already
   * passed its null check.
   */
  private GestureTutorialMockConversationBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView message1, @NonNull CardView message2, @NonNull CardView message3,
      @NonNull CardView message4, @NonNull CardView messageBar, @NonNull CardView replyIcon1,
      @NonNull CardView replyIcon2, @NonNull ConstraintLayout topBar,
      @NonNull CardView topBarButton) {
    this.rootView = rootView;
    this.message1 = message1;
    this.message2 = message2;
    this.message3 = message3;
    this.message4 = message4;
    this.messageBar = messageBar;
    this.replyIcon1 = replyIcon1;
    this.replyIcon2 = replyIcon2;
    this.topBar = topBar;
    this.topBarButton = topBarButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureTutorialMockConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialMockConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root itself and bind
    // searches that root rather than the parent. Passing parent still lets the inflater build
    // layout params for the root. When attachToParent is true the parent must be non-null, since
    // parent.addView on null throws NullPointerException.
    View root = inflater.inflate(R.layout.gesture_tutorial_mock_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GestureTutorialMockConversationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // The first null lookup breaks to the throw below and the remaining lookups are skipped; only
    // a run where every view is found reaches the return. A view that is found but is not the cast
    // class fails with ClassCastException instead.
    missingId: {
      id = R.id.message_1;
      CardView message1 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (message1 == null) {
        break missingId;
      }

      id = R.id.message_2;
      CardView message2 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (message2 == null) {
        break missingId;
      }

      id = R.id.message_3;
      CardView message3 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (message3 == null) {
        break missingId;
      }

      id = R.id.message_4;
      CardView message4 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (message4 == null) {
        break missingId;
      }

      id = R.id.message_bar;
      CardView messageBar = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (messageBar == null) {
        break missingId;
      }

      id = R.id.reply_icon_1;
      CardView replyIcon1 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (replyIcon1 == null) {
        break missingId;
      }

      id = R.id.reply_icon_2;
      CardView replyIcon2 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (replyIcon2 == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = (ConstraintLayout) ViewBindings.findChildViewById(id, rootView);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_bar_button;
      CardView topBarButton = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (topBarButton == null) {
        break missingId;
      }

      return new GestureTutorialMockConversationBinding((ConstraintLayout) rootView, message1,
          message2, message3, message4, messageBar, replyIcon1, replyIcon2, topBar, topBarButton);
    }
    // getResourceName turns the numeric id into its full package:id/entry name. For example, a
    // layout without reply_icon_2 is reported by that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
