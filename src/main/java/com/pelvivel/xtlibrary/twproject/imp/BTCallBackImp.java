/*
 * Receives Bluetooth phone and music commands from the service side through the IBTCallBack binder
 * stub and routes each one to BTPresenter. Every command follows one rule: if the presenter's
 * callBackInterface is set, the app's handler gets the call; otherwise the presenter performs a
 * default action such as dialing, answering, hanging up or changing track. Status requests are
 * answered by pushing the presenter's current state back through XTManage's service handle. When
 * the presenter given at construction is not a BTPresenter, every command returns without effect.
 */
package com.pelvivel.xtlibrary.twproject.imp;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.XTManage;
import com.pelvivel.xtlibrary.twproject.bt.presenter.BTPresenter;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.tw.service.xt.aidl.IBTCallBack;
import com.tw.service.xt.aidl.ITWCommandAidl;

/**
 * 厂商实现的接口回调
 */
public class BTCallBackImp extends IBTCallBack.Stub {
    private final static String TAG = "BTCallBackImp";
    private ITWCommandAidl mITWService;
    private BTPresenter btPresenter;

    /**
     * Keeps the presenter only when it is a BTPresenter; otherwise btPresenter stays null and all
     * callbacks below do nothing.
     */
    public BTCallBackImp(BasePresenter presenter, ITWCommandAidl iTWCommandAidl) {
        this.mITWService = iTWCommandAidl;
        if(presenter instanceof BTPresenter){
            this.btPresenter = (BTPresenter) presenter;
        }

    }


    /**
     * Appending an empty string means a null number reaches callOut as the text "null" rather than
     * as a null reference.
     */
    @Override
    public void btCall(String phoneNo) throws RemoteException {
         if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btCall(phoneNo);
            }else {
                btPresenter.callOut(phoneNo+"");
            }

        }
    }

    @Override
    public void btAccept() throws RemoteException {
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btAccept();
            }else {
                btPresenter.answer();
            }
        }

    }

    @Override
    public void btHangUP() throws RemoteException {
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btHangUP();
            }else {
                btPresenter.hungUp();
            }
        }

    }

    /**
     * Both btOpenMusic and btPlayMusic fall back to the same toggle, so with no app handler each
     * call flips between playing and paused.
     */
    @Override
    public void btOpenMusic() throws RemoteException {
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btOpenMusic();
            }else {
                btPresenter.playPauseMusic();
            }
        }
    }

    @Override
    public void btPlayMusic() throws RemoteException {
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btPlayMusic();
            }else {
                btPresenter.playPauseMusic();
            }
        }
    }

    @Override
    public void btPre() throws RemoteException {
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btPre();
            }else {
                btPresenter.prevMusic();
            }
        }
    }

    @Override
    public void btNext() throws RemoteException {
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btNext();
            }else {
                btPresenter.nextMusic();
            }
        }

    }

    /**
     * The log tests btPresenter itself, so it prints null instead of failing when no presenter is
     * set. With no app handler, the call state is sent back through XTManage's singleton service
     * handle.
     */
    @Override
    public void btGetPhoneStatus() throws RemoteException {
        Log.d(TAG, "btGetPhoneStatus**777**btGetPhoneStatus#:"+(btPresenter != null ? btPresenter.getCallState() : null));
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btGetPhoneStatus();
            }else {
                XTManage.getInstant().mITWService.btSetPhoneStatus(btPresenter.getCallState());
            }
        }

    }

    /**
     * Mirrors btGetPhoneStatus but reports the connection state instead of the call state.
     */
    @Override
    public void btGetConnectedStatus() throws RemoteException {
        Log.d(TAG, "btGetConnectedStatus**7777**btGetConnectedStatus#:"+(btPresenter != null ? btPresenter.getConnectedState() : null));
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.btGetConnectedStatus();
            }else {
                XTManage.getInstant().mITWService.btSetConnectedStatus(btPresenter.getConnectedState());
            }
        }

    }

    /**
     * The log reads the "action" string first, so param must not be null. Unlike the other
     * commands there is no default action, and without an app handler the bundle is dropped.
     */
    @Override
    public void extendedInterface(Bundle param) throws RemoteException {
        Log.d(TAG, "extendedInterface:"+param.getString("action"));
        if (btPresenter != null){
            if(btPresenter.callBackInterface != null){
                btPresenter.callBackInterface.extendedInterface(param);
            }
        }

    }
}
