/*
 * Creates one CollectionReceiver, keeps it in a static field and registers it for the collect,
 * clear and delete coverage actions, so that later broadcasts reach it and can unregister it.
 */
package com.oplus.autotest.coverageLib;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

public class CoverageBroadcast {
    public static CollectionReceiver coverageReceiver;

    public static void init(Context mContext) {

        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("android.intent.action.COVERAGE_COLLECT");
        itFilter.addAction("android.intent.action.COVERAGE_CLEAR");
        itFilter.addAction("android.intent.action.COVERAGE_DEL");

        coverageReceiver = new CollectionReceiver();
        mContext.registerReceiver(coverageReceiver, itFilter);
        Log.d("CoverageBroad-----", "");
    }
}
