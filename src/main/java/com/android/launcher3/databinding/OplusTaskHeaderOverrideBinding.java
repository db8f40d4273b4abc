/*
 * Binds the oplus_task_header_override layout, an OplusTaskHeaderView root whose children all use
 * the oplus_task_header_ id prefix. The children are the app and lock icons, a title, a menu
 * button with a hint-point view, and the float, split, to-big and to-small buttons. inflate
 * creates the tree and calls bind, which collects the nine children in a fixed order and throws,
 * naming the resource, at the first one that is absent. The root is also stored as
 * oplusTaskHeader, so getRoot and that field return the same view.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusIconView;
import com.oplus.quickstep.views.OplusTaskHeaderView;

import viewutil.ViewLookup;

public final class OplusTaskHeaderOverrideBinding {
  private final OplusTaskHeaderView rootView;

  /**
   * The same object as rootView. Only its type is checked, by the cast in bind.
   */
  public final OplusTaskHeaderView oplusTaskHeader;

  public final OplusIconView oplusTaskHeaderAppIcon;

  public final ImageButton oplusTaskHeaderFloatButton;

  public final OplusIconView oplusTaskHeaderLockIcon;

  public final ImageButton oplusTaskHeaderMenuButton;

  /**
   * Kept as a plain View because bind applies no cast to it, so a view of any class with that id
   * satisfies the lookup.
   */
  public final View oplusTaskHeaderMenuHintPoint;

  public final ImageButton oplusTaskHeaderSplitButton;

  public final TextView oplusTaskHeaderTitleView;

  public final ImageButton oplusTaskHeaderToBigButton;

  public final ImageButton oplusTaskHeaderToSmallButton;

  private OplusTaskHeaderOverrideBinding(OplusTaskHeaderView rootView,
      OplusTaskHeaderView oplusTaskHeader, OplusIconView oplusTaskHeaderAppIcon,
      ImageButton oplusTaskHeaderFloatButton,
      OplusIconView oplusTaskHeaderLockIcon,
      ImageButton oplusTaskHeaderMenuButton, View oplusTaskHeaderMenuHintPoint,
      ImageButton oplusTaskHeaderSplitButton, TextView oplusTaskHeaderTitleView,
      ImageButton oplusTaskHeaderToBigButton,
      ImageButton oplusTaskHeaderToSmallButton) {
    this.rootView = rootView;
    this.oplusTaskHeader = oplusTaskHeader;
    this.oplusTaskHeaderAppIcon = oplusTaskHeaderAppIcon;
    this.oplusTaskHeaderFloatButton = oplusTaskHeaderFloatButton;
    this.oplusTaskHeaderLockIcon = oplusTaskHeaderLockIcon;
    this.oplusTaskHeaderMenuButton = oplusTaskHeaderMenuButton;
    this.oplusTaskHeaderMenuHintPoint = oplusTaskHeaderMenuHintPoint;
    this.oplusTaskHeaderSplitButton = oplusTaskHeaderSplitButton;
    this.oplusTaskHeaderTitleView = oplusTaskHeaderTitleView;
    this.oplusTaskHeaderToBigButton = oplusTaskHeaderToBigButton;
    this.oplusTaskHeaderToSmallButton = oplusTaskHeaderToSmallButton;
  }

  public OplusTaskHeaderView getRoot() {
    return rootView;
  }

  public static OplusTaskHeaderOverrideBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskHeaderOverrideBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can produce layout params for the root. Attaching is left to
    // the explicit addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.oplus_task_header_override, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskHeaderOverrideBinding bind(View rootView) {
    // On the first missing child, break out with its id and report it.
    int id;
    missingId: {
      // The root cast comes first and needs no id, so a wrong root type fails with
      // ClassCastException before any child is searched.
      OplusTaskHeaderView oplusTaskHeader = (OplusTaskHeaderView) rootView;

      // From here each child is fetched and null-checked before the next, in the order of the
      // constructor's parameters.
      id = R.id.oplus_task_header_app_icon;
      OplusIconView oplusTaskHeaderAppIcon = (OplusIconView) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderAppIcon == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_float_button;
      ImageButton oplusTaskHeaderFloatButton = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderFloatButton == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_lock_icon;
      OplusIconView oplusTaskHeaderLockIcon = (OplusIconView) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderLockIcon == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_menu_button;
      ImageButton oplusTaskHeaderMenuButton = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderMenuButton == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_menu_hint_point;
      // No cast here: the hint point only has to exist, whatever its class.
      View oplusTaskHeaderMenuHintPoint = ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderMenuHintPoint == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_split_button;
      ImageButton oplusTaskHeaderSplitButton = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderSplitButton == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_title_view;
      TextView oplusTaskHeaderTitleView = (TextView) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderTitleView == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_to_big_button;
      ImageButton oplusTaskHeaderToBigButton = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderToBigButton == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_to_small_button;
      ImageButton oplusTaskHeaderToSmallButton = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderToSmallButton == null) {
        break missingId;
      }

      // Every lookup succeeded. rootView and oplusTaskHeader both receive the same cast root.
      return new OplusTaskHeaderOverrideBinding((OplusTaskHeaderView) rootView,
          oplusTaskHeader, oplusTaskHeaderAppIcon, oplusTaskHeaderFloatButton,
          oplusTaskHeaderLockIcon, oplusTaskHeaderMenuButton, oplusTaskHeaderMenuHintPoint,
          oplusTaskHeaderSplitButton, oplusTaskHeaderTitleView, oplusTaskHeaderToBigButton,
          oplusTaskHeaderToSmallButton);
    }
    // A break happens only after a child id has been assigned, so this line always reports a
    // child. For example, it reports R.id.oplus_task_header_split_button when the first five
    // lookups succeed and the sixth returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
