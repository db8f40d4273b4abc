/*
 * Holds the app and wallpaper targets of a recents animation, with apps filtered to the closing
 * ones, together with the home content insets, minimized home bounds and transition info that the
 * system passed along.
 */
package com.android.quickstep;

import android.graphics.Rect;
import android.window.TransitionInfo;

import androidx.annotation.Nullable;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * The targets of a recents animation: the closing apps, plus where the home content sits.
 */
public class RecentsAnimationTargets extends RemoteAnimationTargets {

    /** The closing mode of a remote animation target. */
    private static final int MODE_CLOSING = 1;

    public final Rect homeContentInsets;
    public final Rect minimizedHomeBounds;
    @Nullable
    public final TransitionInfo transitionInfo;

    public RecentsAnimationTargets(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            Rect homeContentInsets, Rect minimizedHomeBounds,
            @Nullable TransitionInfo transitionInfo) {
        // With the closing mode, apps keeps only closing targets, while the others stay in allApps
        // and, if not panoramic, in unfilteredApps.
        super(apps, wallpapers, nonApps, MODE_CLOSING);
        this.homeContentInsets = homeContentInsets;
        this.minimizedHomeBounds = minimizedHomeBounds;
        this.transitionInfo = transitionInfo;
    }

    public RecentsAnimationTargets(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            Rect homeContentInsets, Rect minimizedHomeBounds) {
        // This shorter form leaves transitionInfo null.
        this(apps, wallpapers, nonApps, homeContentInsets, minimizedHomeBounds, null);
    }

}
