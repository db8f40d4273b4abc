package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Simple scrim which draws a flat color. */
public class ScrimView extends View {

    public ScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The top edge of the scrim as drawn (the view moves with its translation). */
    public float getVisualTop() {
        return getTop() + getTranslationY();
    }
}
