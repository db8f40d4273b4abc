/*
 * Callbacks for video state: media view and name, playing, brake, mute, reverse, shuffle-repeat
 * and progress, plus collection and error signals. Unlike VideoView, it does not extend BaseView,
 * takes a primitive boolean for playing state, and names three callbacks setSource, setMovieKey
 * and setReverse.
 */
package com.pelvivel.xtlibrary.twproject.video.view;

import android.view.View;

import com.pelvivel.xtlibrary.twproject.video.bean.Record;

public interface VideoModelView {

    void onMediaView(View mView);

    void onMediaName(String name);

    void setCompletion();

    void onPlayingState(boolean isPlaying);

    void setBrake(boolean brake);

    void onCurrentCList(Record mItemRecord);

    void onPlayCList(Record mItemRecord);

    void onHomeChick();

    void onIsCollection(boolean mIsCollection);

    void OnErrorListener();

    void onBrakeMode(int mMode);

    void onPlayNewMediaFile();

    void setMovieKey(int movieKey);

    void setSource(int mode);

    void onScanBeReady();

    void setReverse(boolean isBack);

    void onMuteState(boolean isMute);

    void onReverseMode(int mode);

    void onShuffleRepeat(int mode);

    void onProgressBar(int percent, int mProgressStatus);

}
