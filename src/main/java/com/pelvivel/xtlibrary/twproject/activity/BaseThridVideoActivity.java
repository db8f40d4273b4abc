/*
 * Gives video screens driven by ThridVideoPresenter a default for every ThridVideoView callback,
 * so a concrete subclass overrides only the events it reacts to. Each callback here does nothing,
 * and both theme getters return null.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;
import com.pelvivel.xtlibrary.twproject.video.presenter.ThridVideoPresenter;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.view.ThridVideoView;

public abstract class BaseThridVideoActivity extends XTActivity<ThridVideoPresenter> implements ThridVideoView {

    /**
     * Returns null unless overridden, so no theme switch info is supplied by default.
     */
    @Override
    public ThemeSwitchInfo getThemeInfo() {
        return null;
    }

    @Override
    public void onThemeChangeBroadcastStart(ThemeSwitchInfo intThemeId) {

    }

    @Override
    public void onThemeChangeBroadcastCompleted(ThemeSwitchInfo intThemeId) {

    }

    @Override
    public String getThemeApkName() {
        return null;
    }

    @Override
    public void onMediaName(String mediaName) {

    }

    @Override
    public void onProgressBar(int intProgress, int intMax) {

    }

    @Override
    public void onPlayingState(Boolean pp) {

    }

    /**
     * Receives the MediaView type here, unlike the plain View passed to the other video base
     * activity.
     */
    @Override
    public void onMediaView(MediaView Media_View) {

    }

    @Override
    public void setBrake(boolean mBrake) {

    }


    @Override
    public void setCompletion() {

    }
}
