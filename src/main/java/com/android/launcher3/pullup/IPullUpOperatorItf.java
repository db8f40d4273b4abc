package com.android.launcher3.pullup;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.android.launcher.Launcher;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.garberex.appcompat.preference.COUISwitchPreference;

/**
 * Contract for pull-up mode: its settings switch, view state, shimmer effect and up arrow.
 */
public interface IPullUpOperatorItf {

    boolean isSupportPullUp();

    /**
     * Start the operation of initializing the views related to the pullup mode.
     *
     * @param preferenceScreen Settings
     * @return COUISwitchPreference
     */
    COUISwitchPreference initPullUpCategoryView(PreferenceScreen preferenceScreen);

    /**
     * Query the opened state of the pullup mode.
     *
     * @param context Context
     * @return the switch value
     */
    int getPullUpSwitch(Context context);

    /**
     * Set the opened state of the pullup mode.
     *
     * @param context Context
     * @param value   Value
     */
    boolean setPullUpSwitch(Context context, int value);

    /**
     * Initialize with the launcher.
     *
     * @param launcher Launcher
     */
    void init(Launcher launcher);

    /**
     * Starts the pull-up process after init.
     */
    void startProcess();

    /**
     * @param progress Progress
     */
    void fastPullUp(float progress);

    /**
     * Refresh the opening of the pullup mode.
     */
    void refreshPullUpOpenState();

    void updateAppInfo(WorkspaceItemInfo workspaceItemInfo);

    /**
     * Restore the view state to normal.
     */
    void resetViewState();

    /**
     * True when the pull-up views are in their normal state.
     */
    boolean isNormalState();

    /**
     * Start flicker.
     */
    void startShimmer();

    /**
     * Stop flicker.
     */
    void stopShimmer();

    /**
     * Get the flicker value.
     *
     * @return Flicker value
     */
    float getShimmerValue();

    boolean isEnableUpArrow();

    boolean isCanShowUpArrow();

    /**
     * Get the corresponding resource id.
     *
     * @param resId Resource ID
     * @return Resource id
     */
    int getResourceId(int resId);

    void checkNewsPageIsExit(Context context, String stateName, boolean isResume);

    /**
     * Exchange SharedPreferences data to settings
     *
     * @param context Context
     */
    void exchangeSpDataToSettings(Context context);

    /**
     * Recover the data.
     *
     * @param context Context
     */
    void recoveryData(Context context);

    /**
     * Check whether has started animation
     *
     * @return false or true
     */
    boolean isAnimating();
}
