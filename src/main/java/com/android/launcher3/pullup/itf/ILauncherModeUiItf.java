/*
 * Declares the UI hooks for the pull-up switch: adding its switch preference to a given screen,
 * and resizing.
 */
package com.android.launcher3.pullup.itf;

import androidx.preference.PreferenceScreen;

import com.garberex.appcompat.preference.COUISwitchPreference;

/**
 * UI of PullUp switch
 */
public interface ILauncherModeUiItf {

    COUISwitchPreference initPullUpCategoryView(PreferenceScreen preference);
    void reSizeView();
}
