/*
 * Abstract contract for a video engine that a presenter drives. The presenter hands it a
 * VideoModelView for callbacks and runs its lifecycle, then issues list, navigation, playback,
 * collection, mute, scan and brake commands through these methods. In the presenter shown,
 * setmVideoModelView is called just before onCreate, so an implementation can report to the view
 * from its first step.
 */
package com.pelvivel.xtlibrary.twproject.video.model;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.video.bean.LName;
import com.pelvivel.xtlibrary.twproject.video.view.VideoModelView;

public abstract class BaseVideoMode extends BaseModel{
    public abstract void setmVideoModelView(VideoModelView mPresenterV);
    /**
     * The presenter shown passes isSupport as true when the platform SDK level is 19 or lower, and
     * passes is as the ijk-engine flag it read from a system property.
     */
    public abstract void onCreate(Context context,boolean isSupport, boolean is);
    public abstract void getRecord();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onRestart();
    public abstract void onDestory();
    public abstract void updateMediaInfo();

    public abstract void openPlayList();

    public abstract void openSDList();

    public abstract void openiNandList();
    public abstract void openUSBList();

    public abstract void openCollectList();

    public abstract void setListItemPosition(int mVideoPos);

    public abstract void setPlayListItemPosition(int mVideoPos);

    public abstract void setCollectionItem(LName mLName,boolean add);

    public abstract void nextVideo();

    public abstract void prevVideo();

    public abstract void seekTo(int msec);

    public abstract void videoPlay();

    public abstract void videoPause();

    public abstract void ffwd();

    public abstract void rew();

    public abstract void setCollection();

    public abstract void onShowRepeat(int show);

    public abstract void setMuteState();

    public abstract void scanAllFiles();

    public abstract void setBrakeSetting(int value);

    public abstract void setBrakeString(String value);
}
