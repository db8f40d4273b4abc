/*
 * Binds the item_resize_frame layout, whose root is itself the ItemResizeFrame, so there is no
 * child to look up. Both inflate overloads create the view and pass it to bind, which casts the
 * root and stores it twice.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher.layout.ItemResizeFrame;
import com.android.launcher3.R;

public final class ItemResizeFrameBinding implements ViewBinding {
  @NonNull
  private final ItemResizeFrame rootView;

  /**
   * Same object as rootView, because the layout root is the named view.
   */
  @NonNull
  public final ItemResizeFrame itemResizeFrame;

  private ItemResizeFrameBinding(@NonNull final ItemResizeFrame rootView,
      @NonNull final ItemResizeFrame itemResizeFrame) {
    this.rootView = rootView;
    this.itemResizeFrame = itemResizeFrame;
  }

  @Override
  @NonNull
  public ItemResizeFrame getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemResizeFrameBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemResizeFrameBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params, and attaching
    // is done below. A true flag therefore needs a non-null parent.
    final View root = inflater.inflate(R.layout.item_resize_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemResizeFrameBinding bind(@NonNull final View rootView) {
    // Fails with a message naming the argument; without this check a null would pass the cast
    // below and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final ItemResizeFrame itemResizeFrame = (ItemResizeFrame) rootView;

    return new ItemResizeFrameBinding((ItemResizeFrame) rootView, itemResizeFrame);
  }
}
