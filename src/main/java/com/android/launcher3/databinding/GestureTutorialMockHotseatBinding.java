/*
 * Wraps the gesture_tutorial_mock_hotseat layout, whose ConstraintLayout root holds four hotseat
 * icon cards. inflate builds the tree and calls bind. bind resolves icons 1 to 4 in order and
 * throws on the first one not found, so an instance exists only when all four are present.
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

public final class GestureTutorialMockHotseatBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to ConstraintLayout, so any other root
   * class fails with ClassCastException.
   */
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

  /**
   * Private; bind is the single caller and supplies only views that passed their null checks.
   */
  private GestureTutorialMockHotseatBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView hotseatIcon1, @NonNull CardView hotseatIcon2,
      @NonNull CardView hotseatIcon3, @NonNull CardView hotseatIcon4) {
    this.rootView = rootView;
    this.hotseatIcon1 = hotseatIcon1;
    this.hotseatIcon2 = hotseatIcon2;
    this.hotseatIcon3 = hotseatIcon3;
    this.hotseatIcon4 = hotseatIcon4;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureTutorialMockHotseatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialMockHotseatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the result is the layout root, and parent only supplies its
    // layout params. Attaching happens through addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.gesture_tutorial_mock_hotseat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GestureTutorialMockHotseatBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A null lookup jumps past the return to the throw. For example, a layout lacking
    // hotseat_icon_3 stops there, hotseat_icon_4 is never searched, and the error names
    // hotseat_icon_3.
    missingId: {
      id = R.id.hotseat_icon_1;
      CardView hotseatIcon1 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (hotseatIcon1 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_2;
      CardView hotseatIcon2 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (hotseatIcon2 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_3;
      CardView hotseatIcon3 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (hotseatIcon3 == null) {
        break missingId;
      }

      id = R.id.hotseat_icon_4;
      CardView hotseatIcon4 = (CardView) ViewBindings.findChildViewById(id, rootView);
      if (hotseatIcon4 == null) {
        break missingId;
      }

      return new GestureTutorialMockHotseatBinding((ConstraintLayout) rootView, hotseatIcon1,
          hotseatIcon2, hotseatIcon3, hotseatIcon4);
    }
    // Converts the last assigned id, the one that failed, into its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
