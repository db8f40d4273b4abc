/*
 * Keeps a pool of icon factories as a stack linked through mNext and guarded by sPoolSync: obtain
 * pops one or makes a new one, and recycle or close pushes it back. A generation number ties each
 * instance to the pool it came from, so clearPool makes older instances be discarded instead of
 * reused.
 */
package com.android.launcher3.icons;

import android.content.Context;

/** Wrapper class to provide access to BaseIconFactory and also to provide pool of this class. */
public class LauncherIcons extends BaseIconFactory {

    private static final Object sPoolSync = new Object();
    private static LauncherIcons sPool;
    private static int sPoolId = 0;

    private final int mPoolId;
    private LauncherIcons mNext;

    protected LauncherIcons(Context context, int fillResIconDpi, int iconBitmapSize, int poolId) {
        super(context, fillResIconDpi, iconBitmapSize);
        mPoolId = poolId;
    }

    /** Returns a LauncherIcons with the default configuration (from the pool when it has one). */
    public static LauncherIcons obtain(Context context) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                LauncherIcons m = sPool;
                sPool = m.mNext;
                // Unlinking keeps the taken instance from holding on to the rest of the stack.
                m.mNext = null;
                return m;
            }
        }
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        return new LauncherIcons(context, dm.densityDpi, iconSize, sPoolId);
    }

    /** Empties the pool (after a configuration change of the icons). */
    public static void clearPool() {
        synchronized (sPoolSync) {
            sPool = null;
            sPoolId++;
        }
    }

    /** Recycles a LauncherIcons that may be in-use. */
    public void recycle() {
        synchronized (sPoolSync) {
            // Example: an instance made under generation 3 is recycled after clearPool raised it
            // to 4, so it is dropped and not pushed back.
            if (sPoolId != mPoolId) {
                return;
            }
            mNext = sPool;
            sPool = this;
        }
    }

    @Override
    public void close() {
        recycle();
    }
}
