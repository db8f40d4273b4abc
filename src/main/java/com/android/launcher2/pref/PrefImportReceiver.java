/*
 * Handles three import-controller broadcasts. Pre-confirm marks an import as started and registers
 * this module in the result lists of the ordered broadcast. Import-item forwards the request to
 * PrefImportService. Notify-end clears the importing flag when actionKind is 1. The flag is static
 * and guarded by the class lock, so other code can poll isImporting(); it is set only at
 * pre-confirm and cleared only by that notify-end case.
 */
package com.android.launcher2.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class PrefImportReceiver extends BroadcastReceiver {

    private static final String TAG = "Launcher2:" + PrefImportReceiver.class.getSimpleName();
    private static final String TAG_RECEIVER = TAG + "[Receiver]";

    /** Is importing */
    private static boolean isImporting = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        Log.i(TAG_RECEIVER, "onReceive[" + actionName + "]");

        if ("jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM"
                .equals(actionName)) {
            // Set before the lists are inspected, so the flag is on even when the lists are
            // missing.
            setIsImporting(true);
            boolean isNeedSecretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
            boolean isNeedUniqueInfo = intent.getBooleanExtra("isNeedUniqueInfo", false);
            // Defaults to 1 here, whereas PrefExportService defaults target to -1.
            int target = intent.getIntExtra("target", 1);
            Log.i(TAG, "isNeedSercretInfo=" + isNeedSecretInfo);
            Log.i(TAG, "isNeedUniqueInfo=" + isNeedUniqueInfo);
            Log.i(TAG, "target=" + target);

            // getResultExtras(true) creates an empty bundle when none exists, so it is never null,
            // though the lists inside it may be.
            Bundle bundle = getResultExtras(true);
            List<String> mIdList = (List<String>) bundle.get("mIdList");
            List<Integer> canExportList = bundle.getIntegerArrayList("canExport");
            // Appends to both lists so index i of each describes the same module; the lists are
            // changed in place and not put back into the bundle.
            if( mIdList != null && canExportList != null){
                mIdList.add("M_Launchar");
                canExportList.add(Integer.valueOf(1));
            }else{
                Log.w(TAG, "list is null.");
            }
        } else if ("jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_ITEM"
                .equals(actionName)) {
            String filePath = intent.getStringExtra("filePath");
            boolean isNeedSecretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
            boolean isNeedUniqueInfo = intent.getBooleanExtra("isNeedUniqueInfo", false);
            int target = intent.getIntExtra("target", 1);
            int lang = intent.getIntExtra("lang", 1);

            Log.i(TAG, "filePath=" + filePath);
            Log.i(TAG, "isNeedSercretInfo=" + isNeedSecretInfo);
            Log.i(TAG, "isNeedUniqueInfo=" + isNeedUniqueInfo);
            Log.i(TAG, "target=" + target);
            Log.i(TAG, "lang=" + lang);

            // lang is only logged. The service receives filePath, the two flags and target.
            Intent intentService = new Intent(context, PrefImportService.class);
            intentService.putExtra("filePath", filePath);
            intentService.putExtra("isNeedSercretInfo", isNeedSecretInfo);
            intentService.putExtra("isNeedUniqueInfo", isNeedUniqueInfo);
            intentService.putExtra("target", target);
            context.startService(intentService);
        } else if ("jp.co.ricoh.advop.impexpservice.controllerneed.NOTIFY_END"
                .equals(actionName)) {
            int actionKind = intent.getIntExtra("actionKind", -1);
            Log.i(TAG, "onReceive NOTIFY_END. actionKind=" + actionKind);
            // Any other actionKind, including a missing extra (-1), leaves the flag unchanged.
            if (actionKind == 1) {
                setIsImporting(false);
            }
        }
    }

    /**
     * Shares the class lock with setIsImporting, so readers on other threads see the latest value.
     */
    public static synchronized boolean isImporting() {
        return isImporting;
    }

    private static synchronized void setIsImporting(boolean isImporting) {
        Log.w(TAG, "setIsImporting  " + PrefImportReceiver.isImporting + "->" + isImporting);
        PrefImportReceiver.isImporting = isImporting;
    }
}
