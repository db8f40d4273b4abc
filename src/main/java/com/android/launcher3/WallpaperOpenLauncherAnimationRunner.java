/*
 * Holds, for its subclasses, the transition manager, the handler and whether the launcher comes up
 * from an unlock. The RemoteAnimationFactory methods themselves are left to those subclasses.
 */
package com.android.launcher3;

import android.os.Handler;

/** Remote animation runner for the launcher coming to front over a wallpaper-opening transition. */
public abstract class WallpaperOpenLauncherAnimationRunner implements LauncherAnimationRunner.RemoteAnimationFactory {

    protected final Handler mHandler;
    protected final boolean mFromUnlock;
    protected final QuickstepTransitionManager mTransitionManager;

    public WallpaperOpenLauncherAnimationRunner(QuickstepTransitionManager transitionManager,
            Handler handler, boolean fromUnlock) {
        mTransitionManager = transitionManager;
        mHandler = handler;
        mFromUnlock = fromUnlock;
    }
}
