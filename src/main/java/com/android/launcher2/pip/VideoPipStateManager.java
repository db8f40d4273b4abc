/*
 * Binds to a floating-window service in a chosen video package and drives a picture-in-picture
 * view through the controller that service hands back. register must run first to store the
 * application context; bindVideoPip then picks a WindowInfo for the package and starts the bind.
 * The connection callback obtains the controller, initializes it with the window view class name
 * and only then publishes it to the fields that show, hide and unBindVideoPip consult.
 * setIsActDestroy lets a late connection be dropped at once, and an optional listener hears of
 * connect and disconnect events.
 */
package com.android.launcher2.pip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.cardoor.desktop.window.floating.IFloatingWindowController;
import cn.cardoor.desktop.window.floating.IFloatingWindowMaster;

public class VideoPipStateManager {
    private static final String TAG = "VideoPipStateManager";
    /**
     * Static and reassigned by bindVideoPip, so every instance shares the most recently bound
     * package name, which show also reuses when it rebinds.
     */
    private static String PACKAGE_NAME = "com.tw.video";
    private static final String SERVICE_NAME = "cn.cardoor.desktop.window.floating.f";

    private WindowInfo windowInfo;


    private IFloatingWindowMaster mWindowMaster;
    /**
     * A single Binder created per manager and handed to bindServer on every connection.
     */
    private IBinder mDeath = new Binder();
    private Context mContext;
    private boolean activityDestroy = false;
    private IFloatingWindowController mWindowController;

    private VideoPipBindListener videoPipBindListener;


    /**
     * Must be called before bindVideoPip or any unbind call, since those use the stored context.
     */
    public void register(Context mContext) {
        this.mContext = mContext.getApplicationContext();
    }







    private void init() {
        Intent intent = new Intent();
        intent.setClassName(PACKAGE_NAME, SERVICE_NAME);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the owner was marked destroyed while the bind was pending, the connection is
                // released right away and no controller is stored.
                if(activityDestroy){
                    mContext.unbindService(this);
                    return;
                }
                Log.d(TAG, "onServiceConnected:11 ");
                IFloatingWindowMaster windowMaster = IFloatingWindowMaster.Stub.asInterface(service);
                // This local shadows the field; the fields are assigned only after init succeeds,
                // so an exception here leaves them unchanged and show and hide keep using whatever
                // was there before.
                IFloatingWindowController mWindowController = IFloatingWindowController.Stub.asInterface(windowMaster.bindServer(mDeath));
                Log.d(TAG, "onServiceConnected: " + windowInfo.getWindowViewClassName());
                mWindowController.init(windowInfo.getWindowViewClassName());
                VideoPipStateManager.this.mWindowMaster = windowMaster;
                VideoPipStateManager.this.mWindowController = mWindowController;
                if(videoPipBindListener != null){
                   videoPipBindListener.onServiceConnected(name,service);
                }
                Log.d(TAG, "onServiceConnected:22 ");
            } catch (Exception e) {
                Log.e(TAG, "onServiceConnected: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            if(videoPipBindListener != null)
                videoPipBindListener.onServiceDisconnected(name);

        }
    };

    public void bindVideoPip(String pkgName) {
        PACKAGE_NAME = pkgName;
        // Only the two listed package names assign windowInfo, both through the recorder default;
        // any other name keeps the value from an earlier call.
        switch (PACKAGE_NAME) {
            case "com.tw.video":
                windowInfo = WindowInfo.Default.recorder.get(mContext, "com.tw.video");
                break;
            case "com.dofun.recorder":
                windowInfo = WindowInfo.Default.recorder.get(mContext, "com.dofun.recorder");
                break;
        }
        Log.d(TAG, "register: " + windowInfo.toString());
        init();

    }

    public void show(int x, int y, int w, int h) {
        Log.d(TAG, "show: ");
        try {
            if (mWindowController != null) {
                mWindowController.show(x, y, w, h);
            }
        } catch (RemoteException e) {
            //远程服务断开  重新连接
            Log.e(TAG, "show: " + e.getMessage());
            // A RemoteException is taken as a lost connection and starts a fresh bind to the same
            // package; this show request itself is not retried.
            bindVideoPip(PACKAGE_NAME);
        }
    }

    public void hide() {
        try {
            if (mWindowController != null) {
                mWindowController.hide();
            }

        } catch (RemoteException e) {
            Log.e(TAG, "hide: " + e.getMessage());
        }
    }

    public void unBindVideoPip() {
        try {
            if (mWindowController != null) {
                mWindowController.destroy();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The controller is told to destroy its window before the service connection is released.
        mContext.unbindService(mConnection);
    }

    public void unRegister() {
        try {
            // Unlike unBindVideoPip, this does not destroy the controller, and it swallows any
            // exception unbindService raises, such as when no bind is active.
            mContext.unbindService(mConnection);
        } catch (Exception e) {
            Log.e(TAG, "unRegister: " + e.getMessage());
        }
    }

    public void setIsActDestroy(boolean destroy){
        activityDestroy = destroy;
    }

    public void setVideoPipBindListener(VideoPipBindListener videoPipBindListener) {
        this.videoPipBindListener = videoPipBindListener;
    }

    public interface VideoPipBindListener{
        public void onServiceConnected(ComponentName name, IBinder service);
        public void onServiceDisconnected(ComponentName name);
    }

}
