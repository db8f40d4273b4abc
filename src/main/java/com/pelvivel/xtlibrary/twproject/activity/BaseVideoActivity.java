/*
 * Gives video screens driven by VideoPresenter an empty default for every VideoView callback.
 * These cover playback state, playlist records, source, reverse and brake modes, mute, favourite,
 * error and scan events. A concrete subclass overrides only the callbacks it needs, and the theme
 * getters here return null.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import android.view.View;

import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;
import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.presenter.VideoPresenter;
import com.pelvivel.xtlibrary.twproject.video.view.VideoView;

public abstract class BaseVideoActivity extends XTActivity<VideoPresenter> implements VideoView {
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

    /**
     * Stays null unless a subclass names a theme package.
     */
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
     * Both Record callbacks ignore their argument here, so a subclass that needs the current or
     * playing list must override them.
     */
    @Override
    public void onCurrentCList(Record mCList) {

    }

    /**
     * Receives a plain View, not the MediaView used by the ThridVideoView base.
     */
    @Override
    public void onMediaView(View Media_View) {

    }

    @Override
    public void onPlayCList(Record mCList) {

    }

    @Override
    public void setBrake(boolean mBrake) {

    }

    @Override
    public void onSource(int mSource) {

    }

    @Override
    public void onReverse(boolean isreverse) {

    }

    @Override
    public void onMovieKey(int key) {

    }

    @Override
    public void onShuffleRepeat(int mode) {

    }

    @Override
    public void onHomeChick() {

    }

    @Override
    public void onMuteState(boolean mVolumeMute) {

    }

    @Override
    public void onIsCollection(boolean isCollection) {

    }

    @Override
    public void onBrakeMode(int mode) {

    }

    @Override
    public void onReverseMode(int mode) {

    }

    @Override
    public void onPlayNewMediaFile() {

    }

    /**
     * Errors are dropped silently unless a subclass overrides this.
     */
    @Override
    public void OnErrorListener() {

    }

    @Override
    public void onScanBeReady() {

    }
}
