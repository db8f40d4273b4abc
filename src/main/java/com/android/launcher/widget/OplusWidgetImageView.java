/*
 * An ImageView subclass with just the two usual constructors; the one-argument form passes null
 * attributes, and no behavior is changed.
 */
package com.android.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The preview image of a widget cell in the widget list. */
public class OplusWidgetImageView extends ImageView {

    public OplusWidgetImageView(Context context) {
        this(context, null);
    }

    public OplusWidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
