/*
 * Receives the coverage command broadcasts that CoverageBroadcast registers and turns each one
 * into work on CoverageService. The collect action writes the device config and the JaCoCo
 * execution data for the given case id. The clear action resets the agent's counters, and the
 * delete action unregisters the shared receiver.
 */
package com.oplus.autotest.coverageLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.RequiresApi;

public class CollectionReceiver extends BroadcastReceiver {
    private String TAG = "CollectionReceiver";

    @RequiresApi(api = 30)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String intentCaseId = intent.getStringExtra("caseId");
        Log.d(TAG, "onReceive action is : " + action);
        // Collect and clear run on new threads because onReceive runs on the main thread, and this
        // work uses reflection and file I/O.
        if (action.equals("android.intent.action.COVERAGE_COLLECT")) {
            Log.i(TAG, "collect caseId = " + intentCaseId);
            new Thread(() -> saveConfigAndCollect(context, intentCaseId)).start();
        } else if (action.equals("android.intent.action.COVERAGE_CLEAR")) {
            Log.d(TAG, "clear coverageReceiver=" + CoverageBroadcast.coverageReceiver);
            new Thread(CollectionReceiver::resetCoverage).start();
        } else if (action.equals("android.intent.action.COVERAGE_DEL")) {
            Log.d("unregisterReceiver", "del");
            // Unregisters the instance stored in CoverageBroadcast.coverageReceiver, so this only
            // works after CoverageBroadcast.init has run in this process.
            context.unregisterReceiver(CoverageBroadcast.coverageReceiver);
        }
    }

    public static void saveConfigAndCollect(Context context, String intentCaseId) {
        CoverageService.saveDeviceConfig(context);
        CoverageService.collectEcFile(context, intentCaseId);
    }

    public static void resetCoverage() {
        CoverageService.clearCoverageInfo();
    }
}
