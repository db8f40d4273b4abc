/*
 * Drag layer of the fallback recents activity, made with a single alpha channel and adding nothing
 * else to BaseDragLayer.
 */
package com.android.quickstep.fallback;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.RecentsActivity;

/**
 * The root layer of the fallback recents activity, which passes touches to its controllers.
 */
public class RecentsDragLayer extends BaseDragLayer<RecentsActivity> {

    public RecentsDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs, 1 /* alphaChannelCount */);
    }
}
