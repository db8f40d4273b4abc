package com.android.launcher3.icons;

import android.content.pm.LauncherActivityInfo;

/** Caching logic for LauncherActivityInfo. */
public abstract class LauncherActivityCachingLogic extends BaseCachingLogic<LauncherActivityInfo> {

    public LauncherActivityCachingLogic(boolean useAdaptiveIcons) {
    }
}
