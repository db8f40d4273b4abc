/*
 * Extends the shared rotation button controller so its icons come from a four-entry drawable
 * array, and tracks night and tree-nav state. The array constructor stores the array and both
 * flags, then copies the entries into the inherited icon ids. init registers a navbar dark-change
 * listener and onDestroy removes it, so the two calls must come in pairs. The user lock override
 * is skipped whenever locking orientation while animating is supported.
 */
package com.android.launcher3.taskbar;

import android.content.Context;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.taskbar.navbar.RegionSamplingUtils;
import com.android.systemui.shared.rotation.RotationButtonController;
import com.oplus.quickstep.common.IObserverListener;

import java.util.function.Supplier;

public class OplusRotationButtonController extends RotationButtonController {
    private boolean mIsTreeNav;
    private int[] mDrawableResFloat;
    private boolean mIsNightEnv;
    /**
     * Passes each dark change in as the new night state and keeps the current tree-nav flag, so
     * only a changed dark value leads to a reload.
     */
    private IObserverListener mNavbarDarkChangeListener = new IObserverListener() {
        public void onChange(boolean isDark) {
            OplusRotationButtonController.this.updateResources(isDark, OplusRotationButtonController.isTreeNav(OplusRotationButtonController.this));
        }
    };

    public OplusRotationButtonController(Context context, int lightIconColor, int darkIconColor, int iconCcwStart0ResId, int iconCcwStart90ResId, int iconCwStart0ResId, int iconCwStart90ResId, Supplier<Integer> rotatedDisplayDelegate) {
        super(context, lightIconColor, darkIconColor, iconCcwStart0ResId, iconCcwStart90ResId, iconCwStart0ResId, iconCwStart90ResId, rotatedDisplayDelegate);
    }

    public static boolean isTreeNav(OplusRotationButtonController oplusRotationButtonController) {
        return oplusRotationButtonController.mIsTreeNav;
    }

    /**
     * drawableResFloat must hold at least four ids, in the order ccw-0, ccw-90, cw-0, cw-90. The
     * array is kept by reference and reused on later reloads.
     */
    public OplusRotationButtonController(Context context, int lightIconColor, int darkIconColor, int[] drawableResFloat, boolean isTreeNav, boolean isNightEnv, Supplier<Integer> rotatedDisplayDelegate) {
        this(context, lightIconColor, darkIconColor, drawableResFloat[0], drawableResFloat[1], drawableResFloat[2], drawableResFloat[3], rotatedDisplayDelegate);
        this.mDrawableResFloat = drawableResFloat;
        this.mIsTreeNav = isTreeNav;
        this.mIsNightEnv = isNightEnv;
        updateResources(drawableResFloat);
    }

    private void updateResources(int[] drawableResFloat) {
        this.mIconCcwStart0ResId = drawableResFloat[0];
        this.mIconCcwStart90ResId = drawableResFloat[1];
        this.mIconCwStart0ResId = drawableResFloat[2];
        this.mIconCwStart90ResId = drawableResFloat[3];
        // The displayed icon starts as the counter-clockwise 90-degree variant.
        this.mIconResId = this.mIconCcwStart90ResId;
    }

    public void updateResources(boolean isNightEnv, boolean isTreeNav) {
        // Reloads only when at least one flag differs from the stored value, so calling twice with
        // the same pair does nothing the second time.
        if (!(isNightEnv == this.mIsNightEnv && isTreeNav == this.mIsTreeNav)) {
            this.mIsTreeNav = isTreeNav;
            this.mIsNightEnv = isNightEnv;
            updateResources(this.mDrawableResFloat);
        }
    }

    public void init() {
        super.init();
        RegionSamplingUtils.addNavbarDarkChangeListener(this.mNavbarDarkChangeListener);
    }

    public void onDestroy() {
        super.onDestroy();
        RegionSamplingUtils.removeNavbarDarkChangeListener(this.mNavbarDarkChangeListener);
    }

    public boolean shouldOverrideUserLockPrefs(int rotation) {
        if (ScreenUtils.supportLockOrientationWhileAnimating()) {
            return false;
        }
        return super.shouldOverrideUserLockPrefs(rotation);
    }

    public void updateSysuiFlags(long systemUiStateFlags) {
        // Replaces the immersive state on every call. It is true only when the flag bit with value
        // 2 is set.
        this.mIsImmersive = (2 & systemUiStateFlags) != 0;
    }
}
