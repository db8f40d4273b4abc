/*
 * Touch listener for a workspace widget host view that never consumes an event, so touches always
 * go on to the view's own handling.
 */
package com.android.launcher3.widget;

import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.Launcher;

/** Touch listener of a widget host view on the workspace. */
public class AppWidgetTouchListener implements View.OnTouchListener {

    private final Launcher mLauncher;
    private final View mView;

    public AppWidgetTouchListener(Launcher launcher, View view) {
        mLauncher = launcher;
        mView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
