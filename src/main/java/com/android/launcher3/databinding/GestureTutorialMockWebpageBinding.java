/*
 * Gives typed access to the gesture_tutorial_mock_webpage layout: a block, a button, eight text
 * lines, a top bar with a button, and a URL bar, all under a ConstraintLayout root. inflate
 * creates the view tree and passes its root to bind. bind resolves the thirteen required children
 * in a fixed order before calling the private constructor. If any child is absent, no instance is
 * made and a NullPointerException names the first absent id.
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

public final class GestureTutorialMockWebpageBinding {
  /**
   * The inflated root, reachable only through getRoot. bind casts it to ConstraintLayout, so other
   * root classes fail before any lookup result is used.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView mockBlock;

  @NonNull
  public final CardView mockButton;

  @NonNull
  public final CardView mockLine1;

  @NonNull
  public final CardView mockLine2;

  @NonNull
  public final CardView mockLine3;

  @NonNull
  public final CardView mockLine4;

  @NonNull
  public final CardView mockLine5;

  @NonNull
  public final CardView mockLine6;

  @NonNull
  public final CardView mockLine7;

  @NonNull
  public final CardView mockLine8;

  /**
   * Typed as ConstraintLayout, like urlBar; both are cast to that class in bind, and a CardView
   * under either id would fail that cast.
   */
  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final CardView topBarButton;

  @NonNull
  public final ConstraintLayout urlBar;

  /**
   * Only bind calls this, so every parameter is non-null. The parameter order matches the lookup
   * order in bind, and the two must stay aligned, since several neighbours share the CardView
   * type.
   */
  private GestureTutorialMockWebpageBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView mockBlock, @NonNull CardView mockButton, @NonNull CardView mockLine1,
      @NonNull CardView mockLine2, @NonNull CardView mockLine3, @NonNull CardView mockLine4,
      @NonNull CardView mockLine5, @NonNull CardView mockLine6, @NonNull CardView mockLine7,
      @NonNull CardView mockLine8, @NonNull ConstraintLayout topBar,
      @NonNull CardView topBarButton, @NonNull ConstraintLayout urlBar) {
    this.rootView = rootView;
    this.mockBlock = mockBlock;
    this.mockButton = mockButton;
    this.mockLine1 = mockLine1;
    this.mockLine2 = mockLine2;
    this.mockLine3 = mockLine3;
    this.mockLine4 = mockLine4;
    this.mockLine5 = mockLine5;
    this.mockLine6 = mockLine6;
    this.mockLine7 = mockLine7;
    this.mockLine8 = mockLine8;
    this.topBar = topBar;
    this.topBarButton = topBarButton;
    this.urlBar = urlBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureTutorialMockWebpageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attach false, so the returned root is detached and has no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialMockWebpageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root, which is what
    // bind needs. When a parent is given, the inflater also uses it to build layout params for
    // that root. The separate addView then attaches the root, and it throws NullPointerException
    // if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.gesture_tutorial_mock_webpage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GestureTutorialMockWebpageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Checks run from mock_block through url_bar, and each null breaks out of the block, so later
    // ids are never looked up. The throw after the block is reachable only through such a break. A
    // found view of the wrong class raises ClassCastException at its cast instead of reaching the
    // null check.
    missingId: {
      id = R.id.mock_block;
      CardView mockBlock = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockBlock == null) {
        break missingId;
      }

      id = R.id.mock_button;
      CardView mockButton = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockButton == null) {
        break missingId;
      }

      // The mock lines are checked from 1 to 8; with a single digit each, text order and numeric
      // order agree.
      id = R.id.mock_line_1;
      CardView mockLine1 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine1 == null) {
        break missingId;
      }

      id = R.id.mock_line_2;
      CardView mockLine2 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine2 == null) {
        break missingId;
      }

      id = R.id.mock_line_3;
      CardView mockLine3 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine3 == null) {
        break missingId;
      }

      id = R.id.mock_line_4;
      CardView mockLine4 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine4 == null) {
        break missingId;
      }

      id = R.id.mock_line_5;
      CardView mockLine5 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine5 == null) {
        break missingId;
      }

      id = R.id.mock_line_6;
      CardView mockLine6 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine6 == null) {
        break missingId;
      }

      id = R.id.mock_line_7;
      CardView mockLine7 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine7 == null) {
        break missingId;
      }

      id = R.id.mock_line_8;
      CardView mockLine8 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (mockLine8 == null) {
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

      id = R.id.url_bar;
      ConstraintLayout urlBar = (ConstraintLayout) ViewBindings.findChildViewById(id, rootView);
      if (urlBar == null) {
        break missingId;
      }

      return new GestureTutorialMockWebpageBinding((ConstraintLayout) rootView, mockBlock,
          mockButton, mockLine1, mockLine2, mockLine3, mockLine4, mockLine5, mockLine6, mockLine7,
          mockLine8, topBar, topBarButton, urlBar);
    }
    // The id was assigned just before the failing lookup, so getResourceName reports that view's
    // package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
