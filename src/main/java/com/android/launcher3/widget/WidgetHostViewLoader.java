package com.android.launcher3.widget;

import android.view.View;

import com.android.launcher3.Launcher;

/** Preloads the host view of a widget while it is dragged from the picker. */
public class WidgetHostViewLoader {

    final Launcher mLauncher;
    final View mView;

    public WidgetHostViewLoader(Launcher launcher, View view) {
        mLauncher = launcher;
        mView = view;
    }
}
