package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.launcher3.DragSource;
import com.android.launcher3.Insettable;
import com.android.launcher3.views.ActivityContext;

/**
 * Base of the all apps panels: the header, the search bar and the recycler views of the
 * personal, work and search lists.
 */
public abstract class BaseAllAppsContainerView<T extends Context & ActivityContext>
        extends RelativeLayout implements DragSource, Insettable {

    protected final T mActivityContext;

    public BaseAllAppsContainerView(Context context) {
        this(context, null);
    }

    public BaseAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
    }
}
