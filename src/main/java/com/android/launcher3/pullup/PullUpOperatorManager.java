/*
 * Supplies one shared IPullUpOperatorItf whose methods either do nothing or return a fixed off
 * value: false, 0, null or -1. Callers can therefore query and drive the pull-up feature without
 * null checks, and every query reports it as unsupported, closed and idle. The extra public
 * methods outside the interface follow the same pattern.
 */
package com.android.launcher3.pullup;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.garberex.appcompat.preference.COUISwitchPreference;

public class PullUpOperatorManager implements IPullUpOperatorItf, ILauncherLifecycleObserver {

    /**
     * Declared volatile so the double-checked getInstance sees a fully built instance on any
     * thread.
     */
    private static volatile PullUpOperatorManager sInstance;
    public static final int TYPE_EXP_TRENDS_SCHEME = 2;
    public static final int TYPE_SWITCH_DESCRIPTION_TEXT = 0;
    public static final int TYPE_DOMESTIC_NEWS_SCHEME = 1;

    /**
     * The first check skips the lock once the instance exists. The second check, made under the
     * lock, stops two racing threads from each creating an instance.
     */
    public static PullUpOperatorManager getInstance() {
        if (sInstance == null) {
            synchronized (PullUpOperatorManager.class) {
                if (sInstance == null) {
                    sInstance = new PullUpOperatorManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean isSupportPullUp() {
        return false;
    }

    @Override
    public COUISwitchPreference initPullUpCategoryView(PreferenceScreen preferenceScreen) {
        // Returns null, so callers get no switch preference for the settings screen.
        return null;
    }

    @Override
    public int getPullUpSwitch(Context context) {
        // Returns 0 whatever the context, since no switch state is stored.
        return 0;
    }

    @Override
    public boolean setPullUpSwitch(Context context, int value) {
        // Stores nothing and returns false, reporting that the value was not set.
        return false;
    }

    @Override
    public void init(Launcher launcher) {
    }

    @Override
    public void startProcess() {
    }

    @Override
    public void fastPullUp(float progress) {
    }

    @Override
    public void refreshPullUpOpenState() {
    }

    @Override
    public void updateAppInfo(WorkspaceItemInfo workspaceItemInfo) {
    }

    @Override
    public void resetViewState() {
    }

    @Override
    public boolean isNormalState() {
        return false;
    }

    @Override
    public void startShimmer() {
    }

    @Override
    public void stopShimmer() {
    }

    @Override
    public float getShimmerValue() {
        // Returns 0, since startShimmer starts no flicker.
        return 0;
    }

    @Override
    public boolean isEnableUpArrow() {
        return false;
    }

    @Override
    public boolean isCanShowUpArrow() {
        return false;
    }

    @Override
    public int getResourceId(int resId) {
        // Returns -1 for every resId instead of a mapped resource id.
        return -1;
    }

    @Override
    public void checkNewsPageIsExit(Context context, String stateName, boolean isResume) {

    }

    @Override
    public void exchangeSpDataToSettings(Context context) {

    }

    @Override
    public void recoveryData(Context context) {

    }

    @Override
    public boolean isAnimating() {
        // Pull-up is off, so no animation is ever running.
        return false;
    }

    /**
     * Returns false whatever the state, because this class never opens the mode.
     */
    public boolean isFirstUsePullUpMode() {
        return false;
    }

    public boolean isOpenPullUpMode() {
        return false;
    }

    /** Pull-up is off, so there is no fast scroll of its page to switch. */
    public void setFastScroll(boolean fastScroll) {
    }

    /** Pull-up is off, so its up arrow does not react to page transitions. */
    public void onPageBeginTransitionForUpArrow() {
    }

    /** Pull-up is off, so the guide tips have no seen state to record. */
    public void alreadyKnowPullUpTips() {
    }
}
