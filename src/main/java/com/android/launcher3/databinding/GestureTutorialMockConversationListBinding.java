/*
 * Binds the gesture_tutorial_mock_conversation_list layout to typed fields: seven conversation
 * icons, fourteen conversation lines, a mock button and a top bar, all under a ConstraintLayout
 * root. inflate creates the tree and hands its root to bind. bind checks each required child in a
 * fixed sequence and only then calls the private constructor. A missing child aborts with a
 * NullPointerException that names it, so no instance ever holds a null field.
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

public final class GestureTutorialMockConversationListBinding {
  /**
   * The root that bind received, cast to ConstraintLayout; a root of any other class fails that
   * cast before an instance exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The seven conversationIcon fields are looked up first in bind, in ascending order from 1 to 7.
   */
  @NonNull
  public final CardView conversationIcon1;

  @NonNull
  public final CardView conversationIcon2;

  @NonNull
  public final CardView conversationIcon3;

  @NonNull
  public final CardView conversationIcon4;

  @NonNull
  public final CardView conversationIcon5;

  @NonNull
  public final CardView conversationIcon6;

  @NonNull
  public final CardView conversationIcon7;

  /**
   * The conversationLine fields are declared and looked up in text order of their names, not
   * numeric order: 1, then 10 through 14, then 2 through 9. The constructor parameters and the
   * final constructor call follow that same order, so a line added or removed must be changed
   * consistently in all of them.
   */
  @NonNull
  public final CardView conversationLine1;

  @NonNull
  public final CardView conversationLine10;

  @NonNull
  public final CardView conversationLine11;

  @NonNull
  public final CardView conversationLine12;

  @NonNull
  public final CardView conversationLine13;

  @NonNull
  public final CardView conversationLine14;

  @NonNull
  public final CardView conversationLine2;

  @NonNull
  public final CardView conversationLine3;

  @NonNull
  public final CardView conversationLine4;

  @NonNull
  public final CardView conversationLine5;

  @NonNull
  public final CardView conversationLine6;

  @NonNull
  public final CardView conversationLine7;

  @NonNull
  public final CardView conversationLine8;

  @NonNull
  public final CardView conversationLine9;

  /**
   * Looked up after every conversation line, so it is reported missing only when all icons and
   * lines are present.
   */
  @NonNull
  public final CardView mockButton;

  /**
   * The last view checked in bind, and the only child here typed as ConstraintLayout rather than
   * CardView.
   */
  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Reachable only from bind, which passes each view after its null check. Arguments are
   * positional and all CardView except the first and last, so a swapped pair of lines would still
   * compile.
   */
  private GestureTutorialMockConversationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView conversationIcon1, @NonNull CardView conversationIcon2,
      @NonNull CardView conversationIcon3, @NonNull CardView conversationIcon4,
      @NonNull CardView conversationIcon5, @NonNull CardView conversationIcon6,
      @NonNull CardView conversationIcon7, @NonNull CardView conversationLine1,
      @NonNull CardView conversationLine10, @NonNull CardView conversationLine11,
      @NonNull CardView conversationLine12, @NonNull CardView conversationLine13,
      @NonNull CardView conversationLine14, @NonNull CardView conversationLine2,
      @NonNull CardView conversationLine3, @NonNull CardView conversationLine4,
      @NonNull CardView conversationLine5, @NonNull CardView conversationLine6,
      @NonNull CardView conversationLine7, @NonNull CardView conversationLine8,
      @NonNull CardView conversationLine9, @NonNull CardView mockButton,
      @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.conversationIcon1 = conversationIcon1;
    this.conversationIcon2 = conversationIcon2;
    this.conversationIcon3 = conversationIcon3;
    this.conversationIcon4 = conversationIcon4;
    this.conversationIcon5 = conversationIcon5;
    this.conversationIcon6 = conversationIcon6;
    this.conversationIcon7 = conversationIcon7;
    this.conversationLine1 = conversationLine1;
    this.conversationLine10 = conversationLine10;
    this.conversationLine11 = conversationLine11;
    this.conversationLine12 = conversationLine12;
    this.conversationLine13 = conversationLine13;
    this.conversationLine14 = conversationLine14;
    this.conversationLine2 = conversationLine2;
    this.conversationLine3 = conversationLine3;
    this.conversationLine4 = conversationLine4;
    this.conversationLine5 = conversationLine5;
    this.conversationLine6 = conversationLine6;
    this.conversationLine7 = conversationLine7;
    this.conversationLine8 = conversationLine8;
    this.conversationLine9 = conversationLine9;
    this.mockButton = mockButton;
    this.topBar = topBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureTutorialMockConversationListBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the root without container layout params
    // and outside any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialMockConversationListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is always the layout root that bind
    // expects. The optional parent is used only to size the root's layout params. The explicit
    // addView afterwards does the attaching, and it dereferences parent, so attachToParent true
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.gesture_tutorial_mock_conversation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GestureTutorialMockConversationListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return and lands on the throw, so the throw is
    // reached only when a lookup came back null. Because the order is fixed and lookups stop at
    // the first gap, the error names the earliest missing id in this sequence. For example, if
    // both conversation_line_2 and conversation_line_10 are absent, conversation_line_10 is
    // reported, since it is checked first.
    missingId: {
      id = R.id.conversation_icon_1;
      CardView conversationIcon1 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationIcon1 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_2;
      CardView conversationIcon2 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationIcon2 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_3;
      CardView conversationIcon3 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationIcon3 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_4;
      CardView conversationIcon4 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationIcon4 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_5;
      CardView conversationIcon5 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationIcon5 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_6;
      CardView conversationIcon6 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationIcon6 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_7;
      CardView conversationIcon7 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationIcon7 == null) {
        break missingId;
      }

      // From here the lines follow the same text order as the fields, with 10 through 14 checked
      // before 2.
      id = R.id.conversation_line_1;
      CardView conversationLine1 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine1 == null) {
        break missingId;
      }

      id = R.id.conversation_line_10;
      CardView conversationLine10 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine10 == null) {
        break missingId;
      }

      id = R.id.conversation_line_11;
      CardView conversationLine11 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine11 == null) {
        break missingId;
      }

      id = R.id.conversation_line_12;
      CardView conversationLine12 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine12 == null) {
        break missingId;
      }

      id = R.id.conversation_line_13;
      CardView conversationLine13 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine13 == null) {
        break missingId;
      }

      id = R.id.conversation_line_14;
      CardView conversationLine14 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine14 == null) {
        break missingId;
      }

      id = R.id.conversation_line_2;
      CardView conversationLine2 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine2 == null) {
        break missingId;
      }

      id = R.id.conversation_line_3;
      CardView conversationLine3 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine3 == null) {
        break missingId;
      }

      id = R.id.conversation_line_4;
      CardView conversationLine4 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine4 == null) {
        break missingId;
      }

      id = R.id.conversation_line_5;
      CardView conversationLine5 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine5 == null) {
        break missingId;
      }

      id = R.id.conversation_line_6;
      CardView conversationLine6 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine6 == null) {
        break missingId;
      }

      id = R.id.conversation_line_7;
      CardView conversationLine7 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine7 == null) {
        break missingId;
      }

      id = R.id.conversation_line_8;
      CardView conversationLine8 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine8 == null) {
        break missingId;
      }

      id = R.id.conversation_line_9;
      CardView conversationLine9 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (conversationLine9 == null) {
        break missingId;
      }

      id = R.id.mock_button;
      CardView mockButton = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockButton == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = (ConstraintLayout) ViewBindings.findChildViewById(id, rootView);
      if (topBar == null) {
        break missingId;
      }

      // Every local passed here is non-null, because each one has survived its own break check
      // above.
      return new GestureTutorialMockConversationListBinding((ConstraintLayout) rootView,
          conversationIcon1, conversationIcon2, conversationIcon3, conversationIcon4,
          conversationIcon5, conversationIcon6, conversationIcon7, conversationLine1,
          conversationLine10, conversationLine11, conversationLine12, conversationLine13,
          conversationLine14, conversationLine2, conversationLine3, conversationLine4,
          conversationLine5, conversationLine6, conversationLine7, conversationLine8,
          conversationLine9, mockButton, topBar);
    }
    // The id still holds the lookup that failed, since it is assigned just before each lookup and
    // nothing changes it after the break. getResourceName expands it to the package:id/entry form
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
