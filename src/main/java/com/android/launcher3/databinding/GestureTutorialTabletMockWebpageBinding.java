/*
 * Holds typed references to the root ConstraintLayout of the gesture_tutorial_tablet_mock_webpage
 * layout and its thirteen children: a block card, a button card, eight line cards, a top bar, a
 * top bar button card and a URL bar, the bars being ConstraintLayouts. The inflate overloads
 * inflate the layout and hand its root to bind, which looks up each id in declaration order. The
 * private constructor runs only when every lookup succeeds; otherwise bind throws a
 * NullPointerException naming the first missing id.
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
 * Final with a private constructor, so bind and the inflate overloads are the only ways to get an
 * instance.
 */
public final class GestureTutorialTabletMockWebpageBinding {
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
   * topBar and urlBar are the two children typed as ConstraintLayout, so bind casts the views
   * found under their ids to that class.
   */
  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final CardView topBarButton;

  @NonNull
  public final ConstraintLayout urlBar;

  /**
   * Positional arguments: ten of them are CardView and two are ConstraintLayout, so a reordered
   * argument of the same type would compile and silently swap views.
   */
  private GestureTutorialTabletMockWebpageBinding(@NonNull ConstraintLayout rootView,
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
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates with no parent, leaving the root unattached and without parent layout params.
   */
  @NonNull
  public static GestureTutorialTabletMockWebpageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialTabletMockWebpageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays off so inflate returns the layout root, which bind casts to
    // ConstraintLayout; when attachToParent is true, parent must be non-null for the addView call
    // below.
    View root = inflater.inflate(R.layout.gesture_tutorial_tablet_mock_webpage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any ConstraintLayout whose subtree contains all thirteen ids; a root of another
   * class, or a child of an unexpected class, throws ClassCastException instead of the missing-id
   * exception.
   */
  @NonNull
  public static GestureTutorialTabletMockWebpageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.mock_block;
      CardView mockBlock = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockBlock == null) {
        break missingId;
      }

      // The conversation list binding also uses R.id.mock_button, but each bind looks it up only
      // under the root it is given, so each binding gets the view from its own layout.
      id = R.id.mock_button;
      CardView mockButton = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockButton == null) {
        break missingId;
      }

      id = R.id.mock_line_1;
      CardView mockLine1 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine1 == null) {
        break missingId;
      }

      id = R.id.mock_line_2;
      CardView mockLine2 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine2 == null) {
        break missingId;
      }

      id = R.id.mock_line_3;
      CardView mockLine3 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine3 == null) {
        break missingId;
      }

      id = R.id.mock_line_4;
      CardView mockLine4 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine4 == null) {
        break missingId;
      }

      id = R.id.mock_line_5;
      CardView mockLine5 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine5 == null) {
        break missingId;
      }

      id = R.id.mock_line_6;
      CardView mockLine6 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine6 == null) {
        break missingId;
      }

      id = R.id.mock_line_7;
      CardView mockLine7 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine7 == null) {
        break missingId;
      }

      id = R.id.mock_line_8;
      CardView mockLine8 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (mockLine8 == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_bar_button;
      CardView topBarButton = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (topBarButton == null) {
        break missingId;
      }

      id = R.id.url_bar;
      ConstraintLayout urlBar = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
      if (urlBar == null) {
        break missingId;
      }

      return new GestureTutorialTabletMockWebpageBinding((ConstraintLayout) rootView, mockBlock,
          mockButton, mockLine1, mockLine2, mockLine3, mockLine4, mockLine5, mockLine6, mockLine7,
          mockLine8, topBar, topBarButton, urlBar);
    }
    // Converts the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
