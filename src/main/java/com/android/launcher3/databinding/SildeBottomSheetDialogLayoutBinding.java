/*
 * Binds the silde_bottom_sheet_dialog_layout tree to typed fields: a LinearLayout root holding a
 * cancel button, a confirm button, a recycler list and a toolbar. inflate creates the tree and
 * hands its root to bind. bind looks up four children in a fixed order and stops at the first
 * null, throwing with that id's resource name. Otherwise it builds the binding in one step.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.toolbar.COUIToolbar;

import y2.ChildViewLookup;

public final class SildeBottomSheetDialogLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final COUIButton confirmButton;

  @NonNull
  public final LinearLayout couiNeedSetPaddingbottomId;

  @NonNull
  public final COUIRecyclerView selectDialogListview;

  @NonNull
  public final COUIToolbar toolbar;

  private SildeBottomSheetDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelButton, @NonNull COUIButton confirmButton,
      @NonNull LinearLayout couiNeedSetPaddingbottomId,
      @NonNull COUIRecyclerView selectDialogListview, @NonNull COUIToolbar toolbar) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.couiNeedSetPaddingbottomId = couiNeedSetPaddingbottomId;
    this.selectDialogListview = selectDialogListview;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SildeBottomSheetDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SildeBottomSheetDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root is returned rather than the parent. It is added
    // to parent afterwards only on request, which then needs parent to be non-null.
    View root = inflater.inflate(R.layout.silde_bottom_sheet_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SildeBottomSheetDialogLayoutBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // On success the block returns from inside, so reaching the lines after it always means some
    // lookup returned null.
    missingId: {
      id = R.id.cancel_button;
      TextView cancelButton = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      // A view that has the right id but a different class fails the cast with ClassCastException,
      // not with the missing-view error.
      COUIButton confirmButton = (COUIButton) ChildViewLookup.findChildViewById(id, rootView);
      if (confirmButton == null) {
        break missingId;
      }

      // couiNeedSetPaddingbottomId is the root itself, taken by cast with no id check. It sits
      // between lookups without changing which id is reported on failure.
      LinearLayout couiNeedSetPaddingbottomId = (LinearLayout) rootView;

      id = R.id.select_dialog_listview;
      COUIRecyclerView selectDialogListview = (COUIRecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (selectDialogListview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      COUIToolbar toolbar = (COUIToolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      return new SildeBottomSheetDialogLayoutBinding((LinearLayout) rootView, cancelButton,
          confirmButton, couiNeedSetPaddingbottomId, selectDialogListview, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
