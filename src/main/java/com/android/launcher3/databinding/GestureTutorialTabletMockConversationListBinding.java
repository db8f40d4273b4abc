/*
 * Holds typed references to the root ConstraintLayout and the 23 child views of the
 * gesture_tutorial_tablet_mock_conversation_list layout: seven conversation icon cards, fourteen
 * conversation line cards, a mock button card and a top bar ConstraintLayout. Callers either use
 * one of the inflate overloads, which inflate the layout and pass its root to bind, or call bind
 * directly on a view they already have. bind looks up every required id under the root, and the
 * private constructor runs only once all of them are found, so every public field is non-null for
 * the life of the object. The fields are final and point at the views in the hierarchy itself, so
 * changes made through them show on screen.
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

import binding.ViewFinder;

/**
 * Final with a private constructor, so instances come only from bind or the inflate overloads.
 */
public final class GestureTutorialTabletMockConversationListBinding {
  /**
   * Kept private; getRootView exposes it with its ConstraintLayout type and getRoot exposes it as
   * a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final CardView mockButton;

  /**
   * The only child field typed as ConstraintLayout, so bind casts the view found under top_bar to
   * that class.
   */
  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Only stores what bind found and does no lookup or null check of its own, so the non-null
   * guarantee on the fields comes from bind.
   */
  private GestureTutorialTabletMockConversationListBinding(@NonNull ConstraintLayout rootView,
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

  /**
   * Returns the same object as getRootView, widened to View for callers that need only a plain
   * view.
   */
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is not attached and gets no layout params from a parent; the
   * caller adds it to a container later.
   */
  @NonNull
  public static GestureTutorialTabletMockConversationListBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is then called on
   * it and a null parent fails with a NullPointerException.
   */
  @NonNull
  public static GestureTutorialTabletMockConversationListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, which
    // bind needs for its final cast to ConstraintLayout; a non-null parent still supplies the
    // layout params for that root.
    View root = inflater.inflate(R.layout.gesture_tutorial_tablet_mock_conversation_list, parent, false);
    if (attachToParent) {
      // Adding the root by hand after inflation gives the same attached result while bind still
      // receives the layout root and not the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds all the required ids, not only one from inflate. The
   * root must itself be a ConstraintLayout, or the cast at the end throws ClassCastException, and
   * that happens only after every lookup has succeeded.
   */
  @NonNull
  public static GestureTutorialTabletMockConversationListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so after a break id names the view that was not found,
    // and the first miss skips all later lookups, so only one missing id is reported. For example,
    // if conversation_icon_3 is absent, icons 1 and 2 are found, id becomes conversation_icon_3,
    // and the message names it even if later views are missing too.
    missingId: {
      id = R.id.conversation_icon_1;
      // A view found under the id but of another class fails this cast with ClassCastException
      // instead of being reported as missing.
      CardView conversationIcon1 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationIcon1 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_2;
      CardView conversationIcon2 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationIcon2 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_3;
      CardView conversationIcon3 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationIcon3 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_4;
      CardView conversationIcon4 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationIcon4 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_5;
      CardView conversationIcon5 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationIcon5 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_6;
      CardView conversationIcon6 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationIcon6 == null) {
        break missingId;
      }

      id = R.id.conversation_icon_7;
      CardView conversationIcon7 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationIcon7 == null) {
        break missingId;
      }

      id = R.id.conversation_line_1;
      CardView conversationLine1 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine1 == null) {
        break missingId;
      }

      id = R.id.conversation_line_10;
      CardView conversationLine10 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine10 == null) {
        break missingId;
      }

      id = R.id.conversation_line_11;
      CardView conversationLine11 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine11 == null) {
        break missingId;
      }

      id = R.id.conversation_line_12;
      CardView conversationLine12 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine12 == null) {
        break missingId;
      }

      id = R.id.conversation_line_13;
      CardView conversationLine13 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine13 == null) {
        break missingId;
      }

      id = R.id.conversation_line_14;
      CardView conversationLine14 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine14 == null) {
        break missingId;
      }

      id = R.id.conversation_line_2;
      CardView conversationLine2 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine2 == null) {
        break missingId;
      }

      id = R.id.conversation_line_3;
      CardView conversationLine3 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine3 == null) {
        break missingId;
      }

      id = R.id.conversation_line_4;
      CardView conversationLine4 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine4 == null) {
        break missingId;
      }

      id = R.id.conversation_line_5;
      CardView conversationLine5 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine5 == null) {
        break missingId;
      }

      id = R.id.conversation_line_6;
      CardView conversationLine6 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine6 == null) {
        break missingId;
      }

      id = R.id.conversation_line_7;
      CardView conversationLine7 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine7 == null) {
        break missingId;
      }

      id = R.id.conversation_line_8;
      CardView conversationLine8 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine8 == null) {
        break missingId;
      }

      id = R.id.conversation_line_9;
      CardView conversationLine9 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (conversationLine9 == null) {
        break missingId;
      }

      id = R.id.mock_button;
      CardView mockButton = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockButton == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all 23 lookups returned non-null views.
      return new GestureTutorialTabletMockConversationListBinding((ConstraintLayout) rootView,
          conversationIcon1, conversationIcon2, conversationIcon3, conversationIcon4,
          conversationIcon5, conversationIcon6, conversationIcon7, conversationLine1,
          conversationLine10, conversationLine11, conversationLine12, conversationLine13,
          conversationLine14, conversationLine2, conversationLine3, conversationLine4,
          conversationLine5, conversationLine6, conversationLine7, conversationLine8,
          conversationLine9, mockButton, topBar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, which is what
    // the message shows.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends bind with this exception, so a partly filled binding is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
