/*
 * Receives music playback commands from the service side through the IMusicCallBack binder stub
 * and routes them to MusicPresenter. Each command goes to the presenter's callBackInterface when
 * one is set, otherwise to the presenter's own playback method. If the constructor gets a
 * presenter that is not a MusicPresenter, the field stays null and every command is ignored.
 */
package com.pelvivel.xtlibrary.twproject.imp;

import android.os.Bundle;
import android.os.RemoteException;

import com.pelvivel.xtlibrary.twproject.music.presenter.MusicPresenter;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.tw.service.xt.aidl.IMusicCallBack;

/**
 * 厂商实现的接口回调
 */
public class MusicCallBackImp extends IMusicCallBack.Stub {
    private final static String TAG = "MusicCallBackImp";
    private MusicPresenter presenter;

    public MusicCallBackImp(BasePresenter presenter) {
        if(presenter instanceof MusicPresenter){
            this.presenter = (MusicPresenter) presenter;
        }
    }

    @Override
    public void musicNext() throws RemoteException {
        if (presenter != null){
            if(presenter.callBackInterface != null){
                presenter.callBackInterface.musicNext();
            }else {
                presenter.nextMusic();
            }
        }
    }

    @Override
    public void musicPre() throws RemoteException {
        if (presenter != null){
            if(presenter.callBackInterface != null){
                presenter.callBackInterface.musicPre();
            }else {
                presenter.prevMusic();
            }
        }
    }

    @Override
    public void musicPlay() throws RemoteException {
        if (presenter != null){
            if(presenter.callBackInterface != null){
                presenter.callBackInterface.musicPlay();
            }else {
                presenter.musicPlay();
            }
        }

    }

    @Override
    public void musicPause() throws RemoteException {
        if (presenter != null){
            if(presenter.callBackInterface != null){
                presenter.callBackInterface.musicPause();
            }else {
                presenter.musicPause();
            }
        }
    }

    /**
     * The mode value is passed unchanged to either the app handler or updatePlayMode; no range
     * check is made here.
     */
    @Override
    public void musicMode(int musicMode) throws RemoteException {
        if (presenter != null){
            if(presenter.callBackInterface != null){
                presenter.callBackInterface.musicMode(musicMode);
            }else {
                presenter.updatePlayMode(musicMode);
            }
        }
    }

    /**
     * Has no default action: without an app handler the bundle is ignored.
     */
    @Override
    public void extendedInterface(Bundle param) throws RemoteException {
        if (presenter != null){
            if(presenter.callBackInterface != null){
                presenter.callBackInterface.extendedInterface(param);
            }
        }
    }
}
