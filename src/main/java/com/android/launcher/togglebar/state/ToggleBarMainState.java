/*
 * Root toggle bar state, named "main", so the base isInMainState check returns true for it. Its
 * controller's adapter can be driven directly, leaving it drops the image downloader's soft cache,
 * and back press returns the launcher to its normal state before finishing the toggle bar and
 * emptying any leftover state stack.
 */
package com.android.launcher.togglebar.state;

import android.animation.Animator;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.ImageDownloader;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarMainUIController;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.oplus.basecommon.log.LogUtils;

public class ToggleBarMainState extends ToggleBarBaseState {
    public static final String MAIN_STATE = "main";
    private static final String TAG = "ToggleBarMainState";
    private ToggleBarMainUIController mUiController;

    public ToggleBarMainState(Launcher launcher) {
        super(launcher, MAIN_STATE);
    }

    /**
     * Forwards a click on the icon-style item to the controller's adapter; this needs
     * createUIController to have run, which the base constructor ensures.
     */
    public void clickItem() {
        mUiController.getMAdapter().itemClick(R.id.toggle_item_icon_style, 1);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        mUiController = new ToggleBarMainUIController(mLauncher);
        return mUiController;
    }

    @Override
    public void destroy(boolean animate, boolean animationContinued) {
        // The base teardown of the controller runs first, then the cached images are dropped.
        super.destroy(animate, animationContinued);
        ImageDownloader.clearSoftCache();
    }

    public ToggleBarMainUIController getUiController() {
        return mUiController;
    }

    @Override
    public boolean onBackPressed(boolean withAnimator) {
        LogUtils.d("Togglebar", TAG, "Execute onBackPressed...");
        // Returns true at once; the toggle bar is only finished when the launcher's transition to
        // NORMAL ends.
        mLauncher.getStateManager().goToState(LauncherState.NORMAL, true,
                new NullableAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ToggleBarManager manager = mLauncher.getToggleBarManager();
                        manager.finish(ToggleBarMainState.this, false, true);
                        // Main is the root state, so anything still stacked after finishing it is
                        // logged and cleared.
                        if (!manager.isStackEmpty()) {
                            // back pressed in main state, but stack is not empty!
                            manager.dumpStateStack();
                            LogUtils.i("Togglebar", TAG,
                                    "back pressed in main state, but stack is not empty!");
                            manager.clearStateStack();
                        }
                    }
                });
        return true;
    }

    @Override
    public boolean supportIconSelected() {
        return true;
    }
}
