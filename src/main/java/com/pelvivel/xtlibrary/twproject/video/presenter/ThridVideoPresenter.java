/*
 * Passes one video screen's lifecycle and playback commands to a single, lazily created
 * ThridVideoModel and relays the model's callbacks to the attached view. onCreate registers this
 * presenter as the model's static view before the model builds its player, so player callbacks
 * reach get(). Progress and playing-state callbacks are dropped when no view is attached; the
 * media-view, name, brake and completion callbacks call get() directly and need one.
 */
package com.pelvivel.xtlibrary.twproject.video.presenter;

import android.content.Context;
import android.net.Uri;

import com.pelvivel.xtlibrary.twproject.interfaces.IVideoCallBackInterface;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.video.model.ThridVideoModel;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.view.ThridVideoView;

public class ThridVideoPresenter extends BasePresenter<ThridVideoView, ThridVideoModel> implements ThridVideoView {
    private static final String TAG = "VideoPresenter";
    private ThridVideoModel videoModel;
    public IVideoCallBackInterface callBackInterface;

    public ThridVideoPresenter(Context mContext, IVideoCallBackInterface callBackInterface) {
        super(mContext);
        this.callBackInterface = callBackInterface;
    }

    public ThridVideoPresenter(Context mContext) {
        super(mContext);
    }
    /**
     * isSdkIntL goes unchanged through the model to TWVideo.open.
     */
    public void onCreate(boolean isSdkIntL){
        ThridVideoModel.setmVideoModelView(this);
        getModel().onCreate(mContext,isSdkIntL);
    }

    public void onResume(Uri data) {
        getModel().onResume(data);
    }

    @Override
    public void onDestroy() {
        // After this the model's static TWVideo is null, so onCreate must run again before further
        // commands.
        getModel().onDestory();
    }

    public void seekTo(int position){
        getModel().seekTo(position);
    }
    public void videoPlay(){
        getModel().videoPlay();
    }
    public void videoPause(){
        getModel().videoPause();
    }
    public void setfwd() {
        getModel().ffwd();
    }

    public void setrew() {
        getModel().rew();
    }

    @Override
    public ThridVideoModel getModel() {
        if (videoModel == null) {
            videoModel = new ThridVideoModel<>();
        }
        return videoModel;
    }
    @Override
    public void onProgressBar(int mCurrentPost, int duration) {
        if (get() != null) {
            get().onProgressBar(mCurrentPost, duration);
        }
    }

    @Override
    public void onPlayingState(Boolean b) {
        if (get() != null) {
            get().onPlayingState(b);
        }
    }

    @Override
    public void onMediaView(MediaView mMediaPlayer) {
        get().onMediaView(mMediaPlayer);
    }

    @Override
    public void onMediaName(String mFileName) {
        get().onMediaName(mFileName);
    }

    @Override
    public void setBrake(boolean mBrake) {
        get().setBrake(mBrake);
    }

    @Override
    public void setCompletion() {
        get().setCompletion();
    }

}
