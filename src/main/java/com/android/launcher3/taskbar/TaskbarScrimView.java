/*
 * A plain view that only draws its background. The one-argument constructor passes a null
 * attribute set to the two-argument one.
 */
package com.android.launcher3.taskbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The scrim layer of the taskbar layout; it draws only its background. */
public class TaskbarScrimView extends View {

    public TaskbarScrimView(Context context) {
        this(context, null);
    }

    public TaskbarScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
