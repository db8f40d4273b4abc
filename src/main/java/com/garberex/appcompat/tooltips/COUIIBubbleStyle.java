/*
 * Tooltip bubble style. bind supplies the action, context and style type; getLayoutRes and
 * getStyleAttrs describe the layout and theme; bindViews wires the views of the inflated
 * container. The default title, content id, dismiss text, dismiss icon and refresh methods do
 * nothing and getDismissView returns null, so a style without those parts may leave them out.
 */
package com.garberex.appcompat.tooltips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public interface COUIIBubbleStyle {

    void dismiss();

    default void setTitleResId(int resId) {

    }

    void setContentTextColor(ColorStateList colorStateList);

    default void setContentResId(int resId) {

    }

    TextView getContentView();

    default void hideDismissIcon() {

    }

    void bind(IToolTipsAction action, Context context, int style);

    default void setDismissResId(int resId) {

    }

    void setMaxWidth(int windowWidth, ViewGroup popContainer);

    int getMaxWidth();

    default ImageView getDismissView() {
        return null;
    }

    void bindViews(ViewGroup popContainer);

    int getLayoutRes();

    int measureWidth(int maxWidth, ViewGroup popContainer);

    void applyTextColor(ColorStateList borderColor);

    void setCustomView(View customView);

    void setContentText(CharSequence text);

    default void refreshText() {

    }

    int[] getStyleAttrs();

}
