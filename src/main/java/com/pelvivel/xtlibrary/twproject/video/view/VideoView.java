/*
 * Callbacks a video screen receives, grouped under BaseView: media view and name, playing, brake
 * and reverse state, mute, shuffle-repeat, progress, source and errors. It has no setCompletion.
 * onPlayingState takes a Boolean, so an implementation that unboxes it fails on null.
 */
package com.pelvivel.xtlibrary.twproject.video.view;

import android.view.View;

import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

public interface VideoView extends BaseView {

    void onMediaView(View mView); //播放 view 的变化

    void onMediaName(String name); //显示媒体的名字

    void onPlayingState(Boolean flag);

    void setBrake(boolean brake); //刹车状态

    void onCurrentCList(Record mItemRecord);

    void onPlayCList(Record mItemRecord);

    void onHomeChick(); //按home标志位

    void onIsCollection(boolean mIsCollection); //判断是否存储该视频文件

    void OnErrorListener(); //播放错误

    void onBrakeMode(int mMode); //刹车模式

    void onSource(int mode);

    void onMovieKey(int movieKey);

    void onPlayNewMediaFile();

    void onScanBeReady();

    void onReverse(boolean isBack);

    void onMuteState(boolean isMute);

    void onReverseMode(int mode);

    void onShuffleRepeat(int mode);

    void onProgressBar(int percent, int mProgressStatus);
}
