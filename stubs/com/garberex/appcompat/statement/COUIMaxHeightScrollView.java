package com.garberex.appcompat.statement;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for the UI library's scroll view that stops growing at a maximum height; here it is a
 * plain ScrollView (no caller sets a maximum).
 */
public class COUIMaxHeightScrollView extends ScrollView {

    public COUIMaxHeightScrollView(Context context) {
        this(context, null);
    }

    public COUIMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
