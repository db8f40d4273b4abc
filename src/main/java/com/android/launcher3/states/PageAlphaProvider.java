/*
 * Abstract source of the per-page alpha a state gives the workspace, paired with the interpolator
 * to animate it.
 */
package com.android.launcher3.states;

import android.view.animation.Interpolator;

import com.android.launcher3.anim.Interpolators;

/**
 * The alpha of each workspace page in a state, and the interpolator to animate it with.
 */
public abstract class PageAlphaProvider {

    /**
     * Shared provider that leaves every page fully opaque, animated with DEACCEL_2.
     */
    public static final PageAlphaProvider DEFAULT = new PageAlphaProvider(Interpolators.DEACCEL_2) {
        @Override
        public float getPageAlpha(int pageIndex) {
            return 1;
        }
    };

    public final Interpolator interpolator;

    public PageAlphaProvider(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public abstract float getPageAlpha(int pageIndex);
}
