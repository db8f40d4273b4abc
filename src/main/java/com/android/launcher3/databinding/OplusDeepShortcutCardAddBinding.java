/*
 * Binds the layout for the deep shortcut card-add entry, a DeepShortcutView root with a bubble
 * text, a card number TextView, a divider and an icon. inflate and bind follow the same path as
 * the other bindings in this package. bind checks the four children in declaration order and
 * throws on the first missing one, reporting its resource name. Only the bubble text and card
 * number are cast to concrete types, and the other two children are kept as View.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutTextView;
import com.android.launcher3.shortcuts.DeepShortcutView;

import bindingutil.ViewLookup;

public final class OplusDeepShortcutCardAddBinding {
  @NonNull
  private final DeepShortcutView rootView;

  @NonNull
  public final DeepShortcutTextView bubbleText;

  @NonNull
  public final TextView cardNumber;

  @NonNull
  public final View divider;

  @NonNull
  public final View icon;

  private OplusDeepShortcutCardAddBinding(@NonNull DeepShortcutView rootView,
      @NonNull DeepShortcutTextView bubbleText, @NonNull TextView cardNumber,
      @NonNull View divider, @NonNull View icon) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.cardNumber = cardNumber;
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
  public static OplusDeepShortcutCardAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since the attach step calls addView on
   * it.
   */
  @NonNull
  public static OplusDeepShortcutCardAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lends layout params during inflation; the attaching is done
    // separately below so that the root is always the inflated view.
    View root = inflater.inflate(R.layout.oplus_deep_shortcut_card_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusDeepShortcutCardAddBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block jumps to the error path; id keeps the value of the last
    // assignment, which is the child that was not found.
    missingId: {
      id = R.id.bubble_text;
      DeepShortcutTextView bubbleText = (DeepShortcutTextView) ViewLookup.findChildViewById(id, rootView);
      if (bubbleText == null) {
        break missingId;
      }

      // card_number is checked only after bubble_text succeeds, so when both are absent the
      // message names bubble_text.
      id = R.id.card_number;
      TextView cardNumber = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (cardNumber == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      View icon = ViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      // The DeepShortcutView cast comes last, so a missing child is reported before a wrong root
      // type would be.
      return new OplusDeepShortcutCardAddBinding((DeepShortcutView) rootView, bubbleText,
          cardNumber, divider, icon);
    }
    // The exception type is NullPointerException even though the cause is a failed lookup, so
    // callers catching on type have to catch that.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
