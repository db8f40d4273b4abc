/*
 * Declares the launcher-side operations for a pull-up gesture and its up-arrow page indicator:
 * setup from the Launcher, transition callbacks, state queries, a settings switch built on a
 * PreferenceScreen, and showing, hiding and laying out the arrow. Implementations supply all
 * behaviour.
 */
package com.android.launcher.pullup;

import androidx.preference.PreferenceScreen;

import com.android.launcher.Launcher;
import com.android.launcher3.LauncherState;
import com.garberex.appcompat.preference.COUISwitchPreference;

public interface IPullUpOperatorItf {

    void init(Launcher launcher);

    void onPageBeginTransitionForUpArrow();

    void onPageEndTransitionForUpArrow();

    boolean isEnableUpArrow();

    boolean isNormalState();

    boolean isCanShowUpArrow();

    boolean isSupportPullUp();

    boolean isAnimating();

    COUISwitchPreference initPullUpCategoryView(PreferenceScreen screen);

    void refreshPullUpOpenState();

    void onShowPageIndicator();

    void onShowUpArrow();

    boolean hadInterruptShowPageIndicator(LauncherState toState);

    void addIndicatorArrow();

    void removeIndicatorArrow();

    void showIndicatorArrow();

    void hideIndicatorArrow();

    void reLayoutIndicatorArrow();

    /**
     * Receives the vertical start coordinate of the gesture as a float.
     */
    void fastPullUp(float startY);
}
