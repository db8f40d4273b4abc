package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher.pageindicators.OplusPageIndicator;

/** The launcher's workspace. */
public class OplusWorkspace extends Workspace<OplusPageIndicator> {

    public OplusWorkspace(Context context) {
        this(context, null);
    }

    public OplusWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
