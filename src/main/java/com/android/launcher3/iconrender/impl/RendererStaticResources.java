/*
 * A singleton lifecycle observer that refreshes the select-state icon renderer's static resources
 * after a configuration change. The refresh runs only when the color mode changed, when no earlier
 * configuration is stored, or when the diff against the stored one is zero.
 */
package com.android.launcher3.iconrender.impl;

import android.content.res.Configuration;

import com.android.common.util.UxConfigUtils;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;

public final class RendererStaticResources implements ILauncherLifecycleObserver {

    private static final int DEFAULT_CONFIG_DIFF = 0;

    private static RendererStaticResources sInstance;
    private Configuration mOldConfig;

    public static RendererStaticResources getInstance() {
        if (sInstance == null) {
            sInstance = new RendererStaticResources();
        }
        return sInstance;
    }

    @Override
    public void onPostConfigurationChanged(Launcher launcher, Configuration newConfig) {
        int diff;
        if (mOldConfig != null) {
            diff = mOldConfig.diff(newConfig);
        } else {
            diff = DEFAULT_CONFIG_DIFF;
        }
        // Stores the passed reference as the base for the next diff.
        mOldConfig = newConfig;

        if (UxConfigUtils.isColorModeChanged(diff) || diff == DEFAULT_CONFIG_DIFF) {
            SelectStateIconRenderer.updateStaticResources(launcher);
        }
    }
}
