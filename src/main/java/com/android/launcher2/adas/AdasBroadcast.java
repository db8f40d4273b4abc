/*
 * Listens for three driver-assistance warning broadcasts and forwards each one to a single
 * OnAdasListener. register adds this receiver with a filter for the three actions and stores the
 * listener. onReceive matches the action and calls the matching listener method, passing the lane
 * warning's integer extra along. unRegister removes the receiver, but the listener field keeps its
 * value afterwards.
 */
package com.android.launcher2.adas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

public class AdasBroadcast extends BroadcastReceiver {
    private static final String TAG = "AdasBroadcast";
    public static final String ADAS_WARNING_DEVIATION_FROM_THE_LANE = "dofun.intent.action.ADAS_WARNING_LANE";
    public static final String ADAS_WARNING_FRONT_CAR_CARE = "dofun.intent.action.ADAS_WARNING_CAR";
    public static final String ADAS_WARNING_FRONT_CAR_START = "dofun.intent.action.ADAS_WARNING_STOPGO";


    private Context context;
    private OnAdasListener onAdasListener;

    public AdasBroadcast(Context context) {
        // Keeps the application context, so registration and removal both go through the same
        // long-lived context whatever component built this object.
        this.context = context.getApplicationContext();
    }

    public void register(OnAdasListener onAdasListener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADAS_WARNING_DEVIATION_FROM_THE_LANE);
        filter.addAction(ADAS_WARNING_FRONT_CAR_CARE);
        filter.addAction(ADAS_WARNING_FRONT_CAR_START);
        context.registerReceiver(this, filter);
        this.onAdasListener = onAdasListener;
    }

    public void unRegister() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            // receiver was not registered
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive before a listener is stored are logged and dropped, not queued.
        if (onAdasListener == null) {
            Log.e(TAG, "onReceive: onAdasListener == null" );
            return;
        }
        if (TextUtils.equals(action, ADAS_WARNING_DEVIATION_FROM_THE_LANE)) {
            // A lane warning without the STATUS_VALUE extra reports an offset of 0.
            int offset = intent.getIntExtra("STATUS_VALUE", 0);
            onAdasListener.driveLaneOffset(offset);
        } else if (TextUtils.equals(action, ADAS_WARNING_FRONT_CAR_CARE)) {
            onAdasListener.warmingFrontCar();
        } else if (TextUtils.equals(action, ADAS_WARNING_FRONT_CAR_START)) {
            onAdasListener.frontCarStart();
        }
    }


    /**
     * Callbacks invoked from onReceive, one per warning action; an action outside the three
     * constants triggers none of them.
     */
    public interface OnAdasListener {
        /**
         * 车道偏离预警
         *
         * @param offset the STATUS_VALUE extra of the lane warning
         */
        void driveLaneOffset(int offset);

        /**
         * 前车警报
         */
        void warmingFrontCar();

        /**
         * 前车起动
         */
        void frontCarStart();
    }

}
