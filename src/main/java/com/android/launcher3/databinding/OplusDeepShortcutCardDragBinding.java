/*
 * Binds the drag card layout, whose DeepShortcutCardDragView root holds eight required children:
 * four icons and four press-animation views numbered 0 to 3. inflate creates the view without
 * attaching it, optionally adds it to a parent, and then calls bind. bind looks up all four icons
 * first and then all four press-animation views, and the first null result ends the search with an
 * exception. Each child is stored as a plain View, so no lookup can fail on its type. Only the
 * root is cast to its concrete type, and that happens after every child has been found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutCardDragView;

import bindingutil.ViewLookup;

/**
 * The icon and pressAnimation fields pair up by their index digit, but nothing here links them
 * beyond their names.
 */
public final class OplusDeepShortcutCardDragBinding {
  @NonNull
  private final DeepShortcutCardDragView rootView;

  @NonNull
  public final View icon0;

  @NonNull
  public final View icon1;

  @NonNull
  public final View icon2;

  @NonNull
  public final View icon3;

  @NonNull
  public final View pressAnimation0;

  @NonNull
  public final View pressAnimation1;

  @NonNull
  public final View pressAnimation2;

  @NonNull
  public final View pressAnimation3;

  private OplusDeepShortcutCardDragBinding(@NonNull DeepShortcutCardDragView rootView,
      @NonNull View icon0, @NonNull View icon1, @NonNull View icon2, @NonNull View icon3,
      @NonNull View pressAnimation0, @NonNull View pressAnimation1,
      @NonNull View pressAnimation2, @NonNull View pressAnimation3) {
    this.rootView = rootView;
    this.icon0 = icon0;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.pressAnimation0 = pressAnimation0;
    this.pressAnimation1 = pressAnimation1;
    this.pressAnimation2 = pressAnimation2;
    this.pressAnimation3 = pressAnimation3;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public DeepShortcutCardDragView getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusDeepShortcutCardDragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null because it receives the addView call.
   */
  @NonNull
  public static OplusDeepShortcutCardDragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view equal to the layout root, and bind depends on
    // that view being the DeepShortcutCardDragView.
    View root = inflater.inflate(R.layout.oplus_deep_shortcut_card_drag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusDeepShortcutCardDragBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order with icons 0 to 3 before press animations 0 to 3. If
    // everything up to press_animation1 is found and press_animation2 is not, control breaks with
    // id set to R.id.press_animation2, and press_animation3 is never looked up.
    missingId: {
      id = R.id.icon0;
      View icon0 = ViewLookup.findChildViewById(id, rootView);
      if (icon0 == null) {
        break missingId;
      }

      id = R.id.icon1;
      View icon1 = ViewLookup.findChildViewById(id, rootView);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      View icon2 = ViewLookup.findChildViewById(id, rootView);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      View icon3 = ViewLookup.findChildViewById(id, rootView);
      if (icon3 == null) {
        break missingId;
      }

      // Press-animation lookups start only once all four icons exist, so a layout missing both an
      // icon and a press-animation view reports the icon.
      id = R.id.press_animation0;
      View pressAnimation0 = ViewLookup.findChildViewById(id, rootView);
      if (pressAnimation0 == null) {
        break missingId;
      }

      id = R.id.press_animation1;
      View pressAnimation1 = ViewLookup.findChildViewById(id, rootView);
      if (pressAnimation1 == null) {
        break missingId;
      }

      id = R.id.press_animation2;
      View pressAnimation2 = ViewLookup.findChildViewById(id, rootView);
      if (pressAnimation2 == null) {
        break missingId;
      }

      id = R.id.press_animation3;
      View pressAnimation3 = ViewLookup.findChildViewById(id, rootView);
      if (pressAnimation3 == null) {
        break missingId;
      }

      // A ClassCastException from this cast means all eight children were found but the root is of
      // another type.
      return new OplusDeepShortcutCardDragBinding((DeepShortcutCardDragView) rootView, icon0,
          icon1, icon2, icon3, pressAnimation0, pressAnimation1, pressAnimation2,
          pressAnimation3);
    }
    // The resource name in the message comes from the root's Resources, so it names the ID that
    // was assigned last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
