/*
 * Callbacks a player reports to its display: media view, name, playing and brake state, completion
 * and progress.
 */
package com.pelvivel.xtlibrary.twproject.video.view;

import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

public interface ThridVideoView extends BaseView {

    void onMediaView(MediaView mMediaView);

    void onMediaName(String name);

    void setCompletion();

    void onPlayingState(Boolean mIsPlaying);

    void setBrake(boolean brake);

    void onProgressBar(int percent ,int mProgressStatus);
}
