package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.AbstractFloatingView;

/** Extension of AbstractFloatingView with common methods for sliding in from the bottom. */
public abstract class AbstractSlideInView<T extends Context & ActivityContext> extends AbstractFloatingView {

    protected final T mActivityContext;

    public AbstractSlideInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
    }
}
