/*
 * Adds no behavior of its own to the launcher host view, passing the context straight through.
 */
package com.android.launcher3.widget;

import android.content.Context;

/** A widget host view created before its widget could be bound (safe mode / deferred bind). */
public class DeferredAppWidgetHostView extends LauncherAppWidgetHostView {

    public DeferredAppWidgetHostView(Context context) {
        super(context);
    }
}
