/*
 * Binds to a remote service only to read one value. Once connected, it reads the current swap
 * expansion size, passes it to MemoryInfoManager and unbinds straight away. The connection flag
 * set in the callbacks guards unbinding. getCurrentExpandSize needs the binder interface that
 * onServiceConnected stores, so it must not run before that callback.
 */
package com.oplus.quickstep.memory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.common.debug.LogUtils;
import com.oplus.athena.interaction.IAthenaKillerManager;

public class AthenaServiceClient {

    private static final String AHENA_ACTION = "com.oplus.athena.IAthenaKillerManager";

    private static final String AHENA_SERVICE = "com.oplus.athena.workflow.AthenaService";

    public static final String ATHENA_PACKAGE = "com.oplus.athena";
    private static final String TAG = "AthenaServiceClient";
    private final Context mContext;
    private boolean mServiceConnected;
    private IAthenaKillerManager mIAthenaKillerManager;

    public AthenaServiceClient(Context appContext) {
        mContext = appContext;
    }

    /**
     * Disconnect and binding death only clear the flag and leave the binder reference in place.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        private void cleanup() {
            LogUtils.d("QuickStep", TAG, "cleanup");
            mServiceConnected = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            LogUtils.d("QuickStep", TAG, "onBindingDied:" + name);
            cleanup();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("QuickStep", TAG, "onServiceConnected:" + service);
            mIAthenaKillerManager = IAthenaKillerManager.Stub.asInterface(service);
            // This is set before the unbind below, because unBindService does nothing while this
            // flag is false.
            mServiceConnected = true;
            MemoryInfoManager.getInstance(mContext).updateExpandMemory(getCurrentExpandSize(),true);
            unBindService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d("QuickStep", TAG, "onServiceDisconnected:" + name);
            cleanup();
        }
    };

    public void bindService() {
        Intent intent = new Intent(AHENA_ACTION);
        intent.setPackage(ATHENA_PACKAGE);
        // BIND_AUTO_CREATE lets the system create the service if needed for this binding.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.d("QuickStep", TAG, " bind service ");
    }

    public int getCurrentExpandSize() {
        // Returns 0 when the service reports too little storage space or the remote call throws
        // RemoteException.
        int expandSize = 0;
        try {
            if (mIAthenaKillerManager.enoughStorageSpace()) {
                expandSize = mIAthenaKillerManager.getNandSwapCurrentSwapSize();
                LogUtils.d("QuickStep", TAG, "getMemoryInfo:getCurrentExpandSize(): " + expandSize);
            }
        } catch (RemoteException e) {
            LogUtils.d("QuickStep", TAG, "getCurrentExpandSize():" + e.getMessage());
        }
        return expandSize;
    }

    public boolean isServiceConnected() {
        return mServiceConnected;
    }

    public void unBindService() {
        if(isServiceConnected()){
            // The flag is not reset here; only a disconnect or binding-death callback clears it.
            mContext.unbindService(mServiceConnection);
            LogUtils.d("QuickStep", TAG, "unBindService()");
        }
    }
}
