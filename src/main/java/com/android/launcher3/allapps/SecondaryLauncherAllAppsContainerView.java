/*
 * Specialises the activity all apps container for the secondary display launcher and adds nothing
 * else. The three constructors chain down with a null attribute set and style 0, which covers both
 * inflation from XML and direct construction in code.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher;

/** All apps panel of the secondary display launcher. */
public class SecondaryLauncherAllAppsContainerView
        extends ActivityAllAppsContainerView<SecondaryDisplayLauncher> {

    public SecondaryLauncherAllAppsContainerView(Context context) {
        this(context, null);
    }

    public SecondaryLauncherAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondaryLauncherAllAppsContainerView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
