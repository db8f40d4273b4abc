package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.Launcher;
import com.android.launcher3.views.AbstractSlideInView;

/** Base class for the bottom sheets that show widgets. */
public abstract class BaseWidgetSheet extends AbstractSlideInView<Launcher> {

    public BaseWidgetSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
