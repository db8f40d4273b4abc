/*
 * Keeps the device's HDD connection state as a singleton, fed by broadcasts that carry a
 * serialized Sysconfig object. handleIntent checks the action, unpacks the Sysconfig and maps its
 * HDD connect value 1 to AVAILABLE and 0 to NOT_AVAILABLE through setState. setState swaps the
 * stored state under mLock and passes old and new values to notifyStateChanged from StateManager
 * only when they differ, while getState reads the same field under the same lock.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.launcher2.utils.StateManager;

import java.io.InvalidClassException;

import jp.co.ricoh.advop.cats.resources.Sysconfig;

public class HddStateManager extends StateManager {
    private static final String TAG = "Launch:HddMng";

    // monitor-service
    public static final String ACTION_DID_CHANGE_RESOURCE_SYSCONFIG = "jp.co.ricoh.advop.monitorservice.DID_CHANGE_RESOURCE.Sysconfig";
    public static final String EXTRA_RESOURCE_OBJECT = "RESOURCE_OBJECT";
    public static final int VALUE_HDD_NOT_CONNECT = 0;

    public static final int VALUE_HDD_CONNECT = 1;

    private static final HddStateManager INSTANCE = new HddStateManager();

    /**
     * Guards mState; both the write in setState and the read in getState hold it.
     */
    private Object mLock = new Object();
    /**
     * Starts as UNKNOWN and, since setState is only called with AVAILABLE or NOT_AVAILABLE, never
     * returns to UNKNOWN once a valid broadcast arrives.
     */
    private HddState mState = HddState.UNKNOWN;

    // HDDの接続状況
    public enum HddState {
        UNKNOWN, // 不明
        AVAILABLE, // 接続あり
        NOT_AVAILABLE, // 接続なし
    }

    private HddStateManager() {
    }

    public static HddStateManager getInstance() {
        return INSTANCE;
    }

    // HDDの接続状況を返す。
    public HddState getState() {
        synchronized (mLock) {
            return mState;
        }
    }

    // Broadcastを受信した後の処理
    public void handleIntent(Context context, Intent intent) {
        final String action = intent.getAction();

        if (ACTION_DID_CHANGE_RESOURCE_SYSCONFIG.equals(action) == false) {
            Log.w(TAG, "handleIntent fail: invalid action");
            return;
        }

        Sysconfig sysconfig = null;
        try {
            sysconfig = (Sysconfig) intent.getSerializableExtra(EXTRA_RESOURCE_OBJECT);
        } catch (Exception e) {
            Log.e(TAG, "getExtra failed. maybe flairclient has updated", e);
            // Only a cause of InvalidClassException, raised when the serialized Sysconfig does not
            // match the local class, shows a toast and throws out of handleIntent; any other
            // failure leaves sysconfig null and ends at the null check below.
            if (e.getCause() != null && e.getCause().getClass().equals(InvalidClassException.class)) {
                Toast.makeText(context, "ClassCastException", Toast.LENGTH_SHORT).show();
                throw new RuntimeException();
            }
        }

        if (sysconfig == null) {
            Log.e(TAG, "sysconfig is null");
            return;
        }

        Integer hddConnectRaw = sysconfig.getHddConnect();
        if (hddConnectRaw == null) {
            Log.e(TAG, "hddConnectRaw is null");
            return;
        }

        int hddConnect = hddConnectRaw.intValue();
        // Any value other than 0 or 1 is logged and leaves the stored state unchanged.
        switch (hddConnect) {
            case VALUE_HDD_CONNECT:
                setState(HddState.AVAILABLE);
                break;
            case VALUE_HDD_NOT_CONNECT:
                setState(HddState.NOT_AVAILABLE);
                break;
            default:
                Log.e(TAG, "onReceiveSysconfig invalid value: " + hddConnect);
                break;
        }
    }

    // HDD の状態を保存 変更されていたら通知を行う
    private synchronized void setState(HddState aState) {
        HddState oldState = HddState.UNKNOWN;
        synchronized (mLock) {
            Log.i(TAG, "state changed: " + mState + " -> " + aState);
            oldState = mState;
            mState = aState;
        }
        // Compared after leaving the lock: setting AVAILABLE twice logs the line above both times
        // but fires no notification the second time.
        if (oldState != aState) {
            notifyStateChanged(oldState, aState);
        }
    }
}
