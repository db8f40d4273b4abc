package com.android.launcher3.popup;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.views.ActivityContext;

/** A container for shortcuts to deep links and notifications, with an arrow to its source. */
public abstract class ArrowPopup<T extends Context & ActivityContext> extends AbstractFloatingView {

    protected final T mActivityContext;

    public ArrowPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
    }
}
