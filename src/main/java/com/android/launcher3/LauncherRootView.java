package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

/** Root view of the launcher window: applies the window insets to its children. */
public class LauncherRootView extends InsettableFrameLayout {

    public LauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
