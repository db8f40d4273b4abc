/*
 * Adds only a context constructor to LauncherAppWidgetHostView; its drawing, inflation and touch
 * handling all come from that superclass.
 */
package com.android.launcher.widget;

import android.content.Context;

import com.android.launcher3.widget.LauncherAppWidgetHostView;

/**
 * The stand-in view of a widget put on the home screen while the user's storage is still locked:
 * it shows nothing of the widget and is inflated again (into the real widget) once the widget host
 * listens or the user taps it.
 */
public class OplusUserLockedAppWidgetHostView extends LauncherAppWidgetHostView {

    public OplusUserLockedAppWidgetHostView(Context context) {
        super(context);
    }
}
