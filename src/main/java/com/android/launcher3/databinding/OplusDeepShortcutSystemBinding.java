/*
 * Binds the system deep shortcut layout, a DeepShortcutView root with a bubble text, a divider and
 * an ImageView icon. The root also doubles as the deepShortcut field, so the binding exposes it
 * both through getRootView and by name. inflate inflates the layout and passes it to bind, which
 * checks the three children in order and throws on the first missing one.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutTextView;
import com.android.launcher3.shortcuts.DeepShortcutView;

import bindingutil.ViewLookup;

public final class OplusDeepShortcutSystemBinding {
  @NonNull
  private final DeepShortcutView rootView;

  @NonNull
  public final DeepShortcutTextView bubbleText;

  /**
   * Refers to the same object as rootView, because bind assigns this field from the root by a
   * cast.
   */
  @NonNull
  public final DeepShortcutView deepShortcut;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  private OplusDeepShortcutSystemBinding(@NonNull DeepShortcutView rootView,
      @NonNull DeepShortcutTextView bubbleText, @NonNull DeepShortcutView deepShortcut,
      @NonNull View divider, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.deepShortcut = deepShortcut;
    this.divider = divider;
    this.icon = icon;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public DeepShortcutView getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusDeepShortcutSystemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the view is attached with addView.
   */
  @NonNull
  public static OplusDeepShortcutSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and attaching happens in the step below so that
    // bind receives the layout root.
    View root = inflater.inflate(R.layout.oplus_deep_shortcut_system, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusDeepShortcutSystemBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block means a child was not found, and id is then the ID of that child.
    missingId: {
      id = R.id.bubble_text;
      DeepShortcutTextView bubbleText = (DeepShortcutTextView) ViewLookup.findChildViewById(id, rootView);
      if (bubbleText == null) {
        break missingId;
      }

      // This cast runs after bubble_text is found and before divider is looked up, so a wrong root
      // type throws ClassCastException even when divider or icon is also missing.
      DeepShortcutView deepShortcut = (DeepShortcutView) rootView;

      id = R.id.divider;
      View divider = ViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      // icon is cast to ImageView, unlike the plain View icon in the other deep shortcut bindings,
      // so a view of another type under this ID fails with ClassCastException.
      ImageView icon = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      return new OplusDeepShortcutSystemBinding((DeepShortcutView) rootView, bubbleText,
          deepShortcut, divider, icon);
    }
    // The lookup ID is converted to its resource name so the exception names the view that is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
