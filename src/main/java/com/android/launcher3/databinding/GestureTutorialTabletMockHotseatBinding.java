/*
 * Holds typed references to the root ConstraintLayout of the gesture_tutorial_tablet_mock_hotseat
 * layout and its seven children: six hotseat icon cards and a search bar card. The inflate
 * overloads inflate the layout and hand its root to bind; bind looks up the seven ids one at a
 * time and builds the binding only when every one is present, otherwise it throws a
 * NullPointerException that names the first id it could not find.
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

public final class GestureTutorialTabletMockHotseatBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView hotseatIcon1;

  @NonNull
  public final CardView hotseatIcon2;

  @NonNull
  public final CardView hotseatIcon3;

  @NonNull
  public final CardView hotseatIcon4;

  @NonNull
  public final CardView hotseatIcon5;

  @NonNull
  public final CardView hotseatIcon6;

  @NonNull
  public final CardView hotseatSearchBar;

  /**
   * Arguments are positional and all seven children are CardView, so a reordered argument still
   * compiles and silently swaps two views.
   */
  private GestureTutorialTabletMockHotseatBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView hotseatIcon1, @NonNull CardView hotseatIcon2,
      @NonNull CardView hotseatIcon3, @NonNull CardView hotseatIcon4,
      @NonNull CardView hotseatIcon5, @NonNull CardView hotseatIcon6,
      @NonNull CardView hotseatSearchBar) {
    this.rootView = rootView;
    this.hotseatIcon1 = hotseatIcon1;
    this.hotseatIcon2 = hotseatIcon2;
    this.hotseatIcon3 = hotseatIcon3;
    this.hotseatIcon4 = hotseatIcon4;
    this.hotseatIcon5 = hotseatIcon5;
    this.hotseatIcon6 = hotseatIcon6;
    this.hotseatSearchBar = hotseatSearchBar;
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
  public static GestureTutorialTabletMockHotseatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialTabletMockHotseatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays off here so the returned view is the layout root that bind casts; a
    // non-null parent still supplies the root's layout params, and attachToParent set to true
    // needs a non-null parent for the addView call below.
    View root = inflater.inflate(R.layout.gesture_tutorial_tablet_mock_hotseat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view that is a ConstraintLayout with all seven ids under it; a child of the wrong
   * class, or a root that is not a ConstraintLayout, throws ClassCastException instead of the
   * missing-id exception.
   */
  @NonNull
  public static GestureTutorialTabletMockHotseatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so after a break it holds the one that failed; for example,
    // with hotseat_icon_5 absent, icons 1 to 4 are found, hotseat_icon_6 and the search bar are
    // never looked up, and the message names hotseat_icon_5.
    missingId: {
      id = R.id.hotseat_icon_1;
      CardView hotseatIcon1 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (hotseatIcon1 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_2;
      CardView hotseatIcon2 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (hotseatIcon2 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_3;
      CardView hotseatIcon3 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (hotseatIcon3 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_4;
      CardView hotseatIcon4 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (hotseatIcon4 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_5;
      CardView hotseatIcon5 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (hotseatIcon5 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_6;
      CardView hotseatIcon6 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (hotseatIcon6 == null) {
        break missingId;
      }

      id = R.id.hotseat_search_bar;
      CardView hotseatSearchBar = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (hotseatSearchBar == null) {
        break missingId;
      }

      return new GestureTutorialTabletMockHotseatBinding((ConstraintLayout) rootView,
          hotseatIcon1, hotseatIcon2, hotseatIcon3, hotseatIcon4, hotseatIcon5, hotseatIcon6,
          hotseatSearchBar);
    }
    // Converts the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
