package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.views.ActivityContext;

/**
 * All apps panel of an activity (the launcher or the taskbar's all apps window), with its search.
 */
public class ActivityAllAppsContainerView<T extends Context & ActivityContext>
        extends BaseAllAppsContainerView<T> {

    public ActivityAllAppsContainerView(Context context) {
        this(context, null);
    }

    public ActivityAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
