/*
 * Pads an activity's decor view by the display cutout's safe insets while that activity is alive.
 * One shared instance is observed by lifecycle owners. It installs itself as the decor view's
 * insets listener on ON_CREATE and clears that listener on ON_DESTROY, and it ignores owners that
 * are not activities. When the insets carry no cutout or no bounding rects, the padding is left as
 * it was. The insets are always returned unchanged.
 */
package com.android.launcher;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

public class WindowInsetsLifecycleEventObserver implements LifecycleEventObserver, View.OnApplyWindowInsetsListener {
    private static final String TAG = WindowInsetsLifecycleEventObserver.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static WindowInsetsLifecycleEventObserver sInstance;

    private WindowInsetsLifecycleEventObserver() {
    }

    public static WindowInsetsLifecycleEventObserver getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (WindowInsetsLifecycleEventObserver.class) {
                if (sInstance == null) {
                    sInstance = new WindowInsetsLifecycleEventObserver();
                }
            }
        }

        return sInstance;
    }

    private void registWindowInsetsListener(LifecycleOwner owner) {
        if (!(owner instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) owner;
        // A view keeps a single insets listener, so this replaces any listener the decor view
        // already had.
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }

    private void unRegistWindowInsetsListener(LifecycleOwner owner) {
        if (!(owner instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) owner;
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            Log.e(TAG, "cutout==null, is not notch screen");
            return insets;
        }

        List<Rect> rects = cutout.getBoundingRects();
        if (rects == null || rects.size() == 0) {
            Log.e(TAG, "rects == null || rects.size() == 0, is not notch screen");
            return insets;
        }

        int safeInsetLeft = cutout.getSafeInsetLeft();
        int safeInsetTop = cutout.getSafeInsetTop();
        int safeInsetRight = cutout.getSafeInsetRight();
        int safeInsetBottom = cutout.getSafeInsetBottom();
        // Replaces any existing padding with the safe insets. For example, safe insets of 0/80/0/0
        // move content 80 px down and leave the other sides at 0.
        v.setPadding(safeInsetLeft, safeInsetTop, safeInsetRight, safeInsetBottom);
        return insets;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                registWindowInsetsListener(source);
                break;
            case ON_DESTROY:
                unRegistWindowInsetsListener(source);
                break;
        }
    }
}
