/*
 * Adds to the taskbar panel a lifecycle registration plus manager, select-mode and blur hooks,
 * which do nothing here. The constructor registers the panel with the host's lifecycle when the
 * host is a LifecycleOwner, after the superclass has built and bound the lists.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.launcher3.Launcher;

/**
 * The launcher's all apps panel: the same panel as the taskbar's (search bar, letter index, colour
 * filter pages, category tabs), hosted by the launcher activity, whose lifecycle it follows.
 */
public class LauncherAllAppsContainerView extends LauncherTaskbarAllAppsContainerView<Launcher>
        implements com.android.launcher.ILauncherLifecycleObserver {

    public LauncherAllAppsContainerView(Context context) {
        // Both shorter constructors end in the three-argument one, where registration happens.
        this(context, null);
    }

    public LauncherAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A host that is not a LifecycleOwner gives the panel no lifecycle callbacks.
        if (mActivityContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mActivityContext).getLifecycle().addObserver(this);
        }
    }

    /** The manager entry of the panel was clicked; the panels with one handle it. */
    public void handleManagerClick(View view) {
    }

    /** The apply button of select mode was clicked; the panels with select mode handle it. */
    public void onApplyButtonClicked() {
    }

    /** The cancel button of select mode was clicked; whether the panel consumed the click. */
    public boolean onCancelButtonClicked() {
        // Always false here, reporting the click as not consumed.
        return false;
    }

    /** Window blur was switched on or off; the panels that draw blur follow it. */
    public void onBlurEnableStateChanged(boolean enable) {
    }
}
