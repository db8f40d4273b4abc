/*
 * Gives typed access to the item_anim_view_delete_panel layout, which has a LinearLayout root
 * holding a single delete animation view. The inflate overloads inflate the layout and pass the
 * root to bind. bind looks up that one child by id and either returns the holder or throws naming
 * the missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.sdk.deleteview.DeleteView;

import bindingutils.ViewLookup;

public final class ItemAnimViewDeletePanelBinding {
  /**
   * getRoot returns this object. It is the view given to bind, cast to LinearLayout after the
   * child was found.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DeleteView animView;

  private ItemAnimViewDeletePanelBinding(@NonNull LinearLayout rootView,
      @NonNull DeleteView animView) {
    this.rootView = rootView;
    this.animView = animView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnimViewDeletePanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnimViewDeletePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root itself is returned. addView then attaches it if
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_anim_view_delete_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnimViewDeletePanelBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // With only one lookup, a break here always reports anim_view.
    missingId: {
      id = R.id.anim_view;
      DeleteView animView = (DeleteView) ViewLookup.findChildViewById(id, rootView);
      if (animView == null) {
        break missingId;
      }

      return new ItemAnimViewDeletePanelBinding((LinearLayout) rootView, animView);
    }
    // getResourceName converts the id into a readable package:type/entry name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
