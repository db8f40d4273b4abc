/*
 * Declares the contract a music backend must meet. A presenter binds a MusicModelView together
 * with a Context, forwards the pause, resume and destroy lifecycle calls, and issues commands for
 * lists, playback, collections, mute, scanning, URL, source and seeking. The class has no fields
 * or method bodies, so it holds no state of its own.
 */
package com.pelvivel.xtlibrary.twproject.music.model;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.view.MusicModelView;

public abstract class BaseMusicMode extends BaseModel {
    /**
     * The view passed here is the one unBindMsuiclView later receives; MusicPresenter passes
     * itself to both.
     */
    public abstract void bindMsuiclView(MusicModelView modelView,Context context);
    public abstract void unBindMsuiclView(MusicModelView modelView);
    public abstract void onDestory();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void updateInfo();
    public abstract void onShowRepeat(int repeat);
    public abstract void openPlayList();
    public abstract void openSDList();
    public abstract void openiNandList();
    public abstract void openUSBList();
    public abstract void openCollectList();
    public abstract void setListItemPosition(int position);
    public abstract void setCollectionItem(MusicName cName, boolean b);
    public abstract void nextMusic();
    public abstract void prevMusic();
    public abstract void playMusic();
    public abstract void stopMusic();
    public abstract void pauseMusic();
    public abstract void setfwd();
    public abstract void setrew();
    public abstract void setCollection();
    public abstract void setMuteState();
    public abstract void scanAllFiles();
    public abstract void setURL(String url);
    public abstract void sourceChange(int source);
    public abstract void seekTo(int i);
}
