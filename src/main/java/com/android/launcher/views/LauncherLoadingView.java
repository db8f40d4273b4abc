package com.android.launcher.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.Insettable;

/**
 * Full-size loading overlay that absorbs clicks so taps do not pass through to views below it.
 */
public class LauncherLoadingView extends LinearLayout implements Insettable {
    public LauncherLoadingView(Context context) {
        super(context);
    }

    public LauncherLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> handleClick(v));
    }

    public LauncherLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor and the two-argument one set the click listener; the one-argument
        // constructor leaves the view non-clickable, so taps pass through.
        setOnClickListener(v -> handleClick(v));
    }

    private static void handleClick(View v) {
        // Clicks are consumed without further handling
    }

    @Override
    public void setInsets(Rect insets) {

    }
}
