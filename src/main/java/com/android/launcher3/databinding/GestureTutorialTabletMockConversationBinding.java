/*
 * Binds the gesture_tutorial_tablet_mock_conversation layout to the same set of views as the phone
 * conversation binding: four messages, a message bar, two reply icons, a top bar and its button.
 * Only the inflated layout resource differs. inflate builds the tree and calls bind. bind finds
 * each required child in a fixed order and either constructs the binding with all of them or
 * throws on the first one absent.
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

public final class GestureTutorialTabletMockConversationBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout; getRoot is the only way callers reach it.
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

  /**
   * The only child here cast to ConstraintLayout; the others are CardView, and a view of the wrong
   * class under any id fails its cast in bind.
   */
  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final CardView topBarButton;

  /**
   * Private, so an instance can only come from bind after all nine children are found.
   */
  private GestureTutorialTabletMockConversationBinding(@NonNull ConstraintLayout rootView,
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
  public static GestureTutorialTabletMockConversationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with no attach returns a detached root that has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialTabletMockConversationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always gets the tablet layout root itself, with layout
    // params built from parent when one is given. Attaching is left to addView, which requires a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.gesture_tutorial_tablet_mock_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GestureTutorialTabletMockConversationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookups stop at the first null and jump to the throw, so only the earliest missing id in
    // this order is reported. For example, if message_bar and top_bar are both absent, message_bar
    // is named, because it is checked first.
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

      return new GestureTutorialTabletMockConversationBinding((ConstraintLayout) rootView,
          message1, message2, message3, message4, messageBar, replyIcon1, replyIcon2, topBar,
          topBarButton);
    }
    // The id still holds the lookup that failed; getResourceName expands it into the full name
    // used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
