/*
 * Drives the main video screen. It picks one of two engines, forwards UI commands to it through
 * the inherited mModel, and relays the model's VideoModelView callbacks to the attached VideoView.
 * getModel reads a system property on each call to choose the engine. The three-argument
 * constructor can also hook this presenter into the XTManage service, so video callbacks arrive
 * through VideoCallBackImp. Most relays drop callbacks when no view is attached. The getters at
 * the end serve only the built-in engine and otherwise return fixed defaults.
 */
package com.pelvivel.xtlibrary.twproject.video.presenter;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.view.View;

import com.pelvivel.xtlibrary.twproject.XTManage;
import com.pelvivel.xtlibrary.twproject.imp.VideoCallBackImp;
import com.pelvivel.xtlibrary.twproject.interfaces.IVideoCallBackInterface;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.video.bean.LName;
import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.model.BaseVideoMode;
import com.pelvivel.xtlibrary.twproject.video.model.VideoIjkModel;
import com.pelvivel.xtlibrary.twproject.video.model.VideoModel;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.view.VideoModelView;
import com.pelvivel.xtlibrary.twproject.video.view.VideoView;

/**
 * VideoPresenter
 * 自带播放器 与 ijkplayer 添加
 */
public class VideoPresenter extends BasePresenter<VideoView, BaseVideoMode> implements VideoModelView {
    private static final String TAG = "VideoPresenter";
    public IVideoCallBackInterface callBackInterface;
    /**
     * Static and rewritten on every getModel call. onCreate passes its current value to the model.
     */
    public static boolean isIjkMode = false;
    //定制
    public VideoPresenter(Context mContext, IVideoCallBackInterface callBackInterface) {
        super(mContext);
        this.callBackInterface = callBackInterface;
    }

    // XTManage方式 定制的服务
    public VideoPresenter(Context mContext,IVideoCallBackInterface callBackInterface,boolean isTS7){
        super(mContext);
        this.callBackInterface = callBackInterface;
        if (isTS7){
            if (XTManage.getInstant().mITWService != null) {
                try {
                    if (XTManage.getInstant().iVideoCallBack == null) {
                        XTManage.getInstant().iVideoCallBack = new VideoCallBackImp(this);
                    }
                    XTManage.getInstant().mITWService.registerVideoCallBack(XTManage.getInstant().iVideoCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                XTManage.getInstant().init(mContext);
                XTManage.getInstant().setPresenter(this);
            }
        }
    }

    @Override
    public BaseVideoMode getModel() {
        // persist.media.type equal to 1 selects the ijk engine. Any other value, including the
        // default 0 when unset, selects the built-in one.
        isIjkMode = SystemProperties.getInt("persist.media.type",0)==1;
        if (isIjkMode){
            return VideoIjkModel.getInstant();
        }else {
            return VideoModel.getInstant();
        }
    }

    public VideoPresenter(Context mContext) {
        super(mContext);
    }


    public void onCreate() {
        mModel.setmVideoModelView(this);
        // The view is set before onCreate so the model can report during setup. The flag is true
        // on SDK 19 and below, for example true on 19 and false on 21.
        mModel.onCreate(mContext,Build.VERSION.SDK_INT <=19,isIjkMode);
    }

    public void getRecord() {
        mModel.getRecord();
    }

    public void onResume() {
        mModel.onResume();
    }

    public void onPause() {
        mModel.onPause();
    }

    @Override
    public void onDestroy() {
        mModel.onDestory();
    }

    public void onRestart() {
        mModel.onRestart();
    }

    public void getMediaInfo() {
        mModel.updateMediaInfo();
    }

    public void openPlayList(){
        mModel.openPlayList();
    }
    public void openSDList(){
        mModel.openSDList();
    }
    public void openiNandList(){
        mModel.openiNandList();
    }
    public void openUSBList(){
        mModel.openUSBList();
    }
    public void openCollectList(){
        mModel.openCollectList();
    }

    public void setListItemPosition(int mVideoPos) {
        mModel.setListItemPosition(mVideoPos);
    }

    public void setPlayListItemPosition(int mVideoPos) {
        mModel.setPlayListItemPosition(mVideoPos);
    }

    public void setCollectionItem(LName mLName, boolean add) {
        mModel.setCollectionItem(mLName,add);
    }

    public void nextVideo() {
        mModel.nextVideo();
    }

    public void prevVideo() {
        mModel.prevVideo();
    }

    public void seekTo(int position) {
        mModel.seekTo(position);
    }

    public void videoPlay() {
        mModel.videoPlay();
    }

    public void videoPause() {
        mModel.videoPause();
    }

    public void setfwd() {
        mModel.ffwd();
    }

    public void setrew() {
        mModel.rew();
    }

    public void setCollection() {
        mModel.setCollection();
    }

    public void updatePlayMode(int show) {
        mModel.onShowRepeat(show);
    }

    /**
     * Each relay from here on forwards only when a view is attached and otherwise drops the
     * callback, except onShuffleRepeat and onHomeChick.
     */
    @Override
    public void onCurrentCList(Record mCList) {
        if (get() != null) {
            get().onCurrentCList(mCList);
        }
    }

    @Override
    public void onPlayCList(Record mCList) {
        if (get() != null) {
            get().onPlayCList(mCList);
        }
    }

    @Override
    public void onMediaView(View mediaPlayer) {
        if (get() != null) {
            get().onMediaView(mediaPlayer);
        }
    }

    @Override
    public void onProgressBar(int mCurrentPos, int duration) {
        if (get() != null) {
            get().onProgressBar(mCurrentPos, duration);
        }
    }

    @Override
    public void onMediaName(String mFileName) {
        if (get() != null) {
            get().onMediaName(mFileName);
        }
    }

    @Override
    public void onPlayingState(boolean isPlaying) {
        if (get() != null) {
            get().onPlayingState(isPlaying);
        }
    }

    @Override
    public void onIsCollection(boolean isCollection) {
        if (get() != null) {
            get().onIsCollection(isCollection);
        }
    }

    @Override
    public void setBrake(boolean mBrake) {
        if (get() != null) {
            get().setBrake(mBrake);
        }
    }

    /**
     * Completion reported by the model is not passed on to the view.
     */
    @Override
    public void setCompletion() {


    }

    @Override
    public void setSource(int mSource) {
        if (get() != null) {
            get().onSource(mSource);
        }
    }

    @Override
    public void setReverse(boolean isReverse) {
        if (get() != null) {
            get().onReverse(isReverse);
        }
    }

    @Override
    public void setMovieKey(int position) {
        if (get() != null) {
            get().onMovieKey(position);
        }
    }

    /**
     * This and onHomeChick forward without checking get(), so they require an attached view.
     */
    @Override
    public void onShuffleRepeat(int mRepeat) {
        get().onShuffleRepeat(mRepeat);
    }

    @Override
    public void onHomeChick() {
        get().onHomeChick();
    }

    @Override
    public void onMuteState(boolean mMuteState) {
        if (get() != null) {
            get().onMuteState(mMuteState);
        }
    }
    @Override
    public void onBrakeMode(int brakeMode) {
        if (get() != null) {
            get().onBrakeMode(brakeMode);
        }
    }
    @Override
    public void onReverseMode(int reverseMode) {
        if (get() != null) {
            get().onReverseMode(reverseMode);
        }
    }

    @Override
    public void onPlayNewMediaFile() {
        if (get() != null) {
            get().onPlayNewMediaFile();
        }
    }
    @Override
    public void OnErrorListener() {
        if (get() != null) {
            get().OnErrorListener();
        }
    }

    /**
     * The mModel null check here, in setBrakeSetting and in setBrakeString makes these calls
     * no-ops when no model is held.
     */
    public void setMuteState() {
        if (mModel != null) {
            mModel.setMuteState();
        }
    }

    public void scanAllFiles(){
        mModel.scanAllFiles();
    }
    public void setBrakeSetting(int  value){
        if (mModel != null) {
            mModel.setBrakeSetting(value);
        }
    }

    @Override
    public void onScanBeReady() {
        if (get() != null) {
            get().onScanBeReady();
        }
    }

    public void setBrakeString(String value) {
        if (mModel != null) {
            mModel.setBrakeString(value);
        }
    }

    /**
     * The casts below apply only to the built-in engine; with the ijk model selected the
     * default values are returned.
     */
    public MediaView getMediaView(){
        // A null mModel also fails the instanceof test and takes the default.
        if (mModel instanceof VideoModel){
            return ((VideoModel)mModel).getMediaView();
        }
        return null;
    }
    public int getPlayPos(){
        if (mModel instanceof VideoModel){
            return ((VideoModel)mModel).getPlayPos();
        }
        // -1 means no built-in model is present.
        return -1;
    }
    public boolean isPlaying(){
        if (mModel instanceof VideoModel){
            return ((VideoModel)mModel).isPlaying();
        }
        return false;
    }

    public int getTWSource() {
        if (mModel instanceof VideoModel) {
            return ((VideoModel)mModel).getTWSource();
        }
        return -1;
    }

    public boolean showWarmingDrive() {
        if (mModel instanceof VideoModel) {
            return  ((VideoModel)mModel).showWarmingDrive();
        }
        return false;
    }

    /**
     * With the ijk engine selected, or no model, showMultiScreen, updateProgressByPip and
     * onPipWindowChange do nothing.
     */
    public void showMultiScreen(boolean isShow) {
        if (mModel instanceof VideoModel) {
            ((VideoModel)mModel).showMultiScreen(isShow);
        }
    }

    public void updateProgressByPip(int progress){
        if (mModel instanceof VideoModel) {
            ((VideoModel) mModel).updateProgressByPip(progress);
        }
    }

    public VideoModel.VIDEO_MODEL_STATE getVideoModelState(){
        if (mModel instanceof VideoModel) {
            return ((VideoModel) mModel).getVideoModelState();
        }
        // NULL state is reported when no built-in model exists.
        return VideoModel.VIDEO_MODEL_STATE.NULL;
    }
    public void onPipWindowChange(boolean isVideoWindow){
        if (mModel instanceof VideoModel) {
            ((VideoModel) mModel).onPipWindowChange(isVideoWindow);
        }
    }
}
