/*
 * Connects a MusicView to a music backend. UI commands are forwarded to mModel, and the backend
 * reports its state through the MusicModelView callbacks, which are passed on to the view only
 * when get() returns non-null. getModel picks the backend from the system property
 * persist.media.type, returning a shared instance from getInstant(). onCreate binds this presenter
 * to the backend and onDestroy unbinds it, so the two calls should be paired.
 */
package com.pelvivel.xtlibrary.twproject.music.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.pelvivel.xtlibrary.twproject.XTManage;
import com.pelvivel.xtlibrary.twproject.imp.MusicCallBackImp;
import com.pelvivel.xtlibrary.twproject.interfaces.IMusicCallBackInterface;
import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.model.BaseMusicMode;
import com.pelvivel.xtlibrary.twproject.music.model.MusicIjkModel;
import com.pelvivel.xtlibrary.twproject.music.model.MusicModel;
import com.pelvivel.xtlibrary.twproject.music.view.MusicModelView;
import com.pelvivel.xtlibrary.twproject.music.view.MusicView;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

public class MusicPresenter extends BasePresenter<MusicView, BaseMusicMode> implements MusicModelView {
    private static final String TAG = "MusicPresenter";
    /**
     * Set only by the two longer constructors and null after the one-argument one.
     */
    public IMusicCallBackInterface callBackInterface;

    /**
     * Rewritten on every getModel call to record which backend type was picked.
     */
    boolean isIjkMode = false;

    public MusicPresenter(Context mContext) {
        super(mContext);
    }

    public MusicPresenter(Context mContext, IMusicCallBackInterface callBackInterface) {
        super(mContext);
        this.callBackInterface = callBackInterface;
    }

    /**
     * When flag is true and the remote service is already connected, registers the shared music
     * callback with it. The MusicCallBackImp wrapping this presenter is created only if none
     * exists yet, so later constructions reuse the first one. Without a service, it starts
     * XTManage initialisation and hands it this presenter instead.
     */
    public MusicPresenter(Context mContext, IMusicCallBackInterface callBackInterface, boolean flag) {
        super(mContext);
        this.callBackInterface = callBackInterface;
        if (flag) {
            if (XTManage.getInstant().mITWService != null) {
                try {
                    if (XTManage.getInstant().iMusicCallBack == null) {
                        XTManage.getInstant().iMusicCallBack = new MusicCallBackImp(this);
                    }
                    XTManage.getInstant().mITWService.registerMusicCallBack(XTManage.getInstant().iMusicCallBack);//注册音乐
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            } else {
                XTManage.getInstant().init(mContext);
                XTManage.getInstant().setPresenter(this);
            }
        }
    }

    @Override
    public BaseMusicMode getModel() {
        // Example: persist.media.type set to 1 makes isIjkMode true and returns MusicIjkModel; an
        // unset property reads as the default 0 and gives MusicModel.
        isIjkMode = SystemProperties.getInt("persist.media.type", 0) == 1;
        if (isIjkMode) {
            return MusicIjkModel.getInstant();
        } else {
            return MusicModel.getInstant();
        }
    }

    //绑定监听
    public void BindView() {
        // Passes this presenter as the MusicModelView, together with mContext.
        mModel.bindMsuiclView(this, mContext);
    }

    public void unBindView() {
        mModel.unBindMsuiclView(this);
    }

    public void onCreate() {
        BindView();
    }

    public void onPause() {
        mModel.onPause();

    }

    public void onResume() {
        mModel.onResume();
    }

    /**
     * Only unbinds; it does not call mModel.onDestory, so the shared backend instance stays as it
     * is.
     */
    @Override
    public void onDestroy() {
        unBindView();
    }


    @Override
    public void onCurrentCList(Record mimpoClist) {
        // Each callback checks get() first, so a report that arrives while no view is attached is
        // dropped rather than dereferencing null.
        if (get() != null) get().onCurrentCList(mimpoClist);
    }

    @Override
    public void onProgressBar(int mCurrentPos, int duration) {
        if (get() != null) get().onProgressBar(mCurrentPos, duration);
    }

    /**
     * Forwarded to the view's onCurrMediaInfo with all seven arguments unchanged and in the same
     * order.
     */
    @Override
    public void onMediaInfo(String ArtistName, String AlbumName, String TrackName, Bitmap AlbumArt, String mCurrpath, String mCurrApath, int mCurrentIndex) {
        if (get() != null)
            get().onCurrMediaInfo(ArtistName, AlbumName, TrackName, AlbumArt, mCurrpath, mCurrApath, mCurrentIndex);
    }

    @Override
    public void onPlayingState(boolean isPlayingState) {
        if (get() != null) get().onPlayingState(isPlayingState);
    }

    @Override
    public void onIsCollection(boolean isCollection) {
        if (get() != null) get().onIsCollection(isCollection);
    }

    @Override
    public void onShuffleRepeat(int mShuffleRepeat) {
        if (get() != null) get().onShuffleRepeat(mShuffleRepeat);
    }

    @Override
    public void onMediaPlayer(MediaPlayer mMp) {
        if(get() != null) get().onMediaPlayer(mMp);
    }

    @Override
    public void onIjkMediaPlayer(TWMediaPlayer player) {
        if(get() != null) get().onIjkMediaPlayer(player);
    }

    /**
     * The repeat value is passed through as is; its meaning is decided by the backend's
     * onShowRepeat.
     */
    public void updatePlayMode(int repeat) {
        mModel.onShowRepeat(repeat);
    }

    public void getMediaInfo() {
        mModel.updateInfo();
    }

    public void openPlayList() {
        mModel.openPlayList();
    }

    public void openSDList() {
        mModel.openSDList();
    }

    public void openiNandList() {
        mModel.openiNandList();
    }

    public void openUSBList() {
        mModel.openUSBList();
    }

    public void openCollectList() {
        mModel.openCollectList();
    }

    public void setListItemPosition(int position) {
        mModel.setListItemPosition(position);
    }

    public void setCollectionItem(MusicName cName, boolean b) {
        mModel.setCollectionItem(cName, b);
    }

    public void nextMusic() {
        mModel.nextMusic();
    }

    public void prevMusic() {
        mModel.prevMusic();
    }

    /**
     * progress reaches the backend's seekTo unchanged, with no range check here.
     */
    public void seekTo(int progress) {
        mModel.seekTo(progress);
    }

    public void musicPlay() {
        mModel.playMusic();
    }

    public void musicPause() {
        mModel.pauseMusic();
    }

    public void musicStop() {
        mModel.stopMusic();
    }

    public void setfwd() {
        mModel.setfwd();
    }

    public void setrew() {
        mModel.setrew();
    }

    public void setCollection() {
        mModel.setCollection();
    }

    @Override
    public void onMuteState(boolean mMuteState) {
        if (get() != null) get().onMuteState(mMuteState);
    }

    /**
     * This method and sourceChange do nothing when mModel is null; the other forwarding methods
     * have no such check.
     */
    public void setMuteState() {
        if (mModel == null) return;
        mModel.setMuteState();
    }

    public void scanAllFiles() {
        mModel.scanAllFiles();
    }

    /**
     * Forwards the string exactly as given, null included.
     */
    public void setURL(String surl) {
        mModel.setURL(surl);
    }

    @Override
    public void onScanBeReady() {
        if (get() != null) get().onScanBeReady();
    }

    public void sourceChange(int source) {
        if (mModel == null) return;
        mModel.sourceChange(source);
    }
}
