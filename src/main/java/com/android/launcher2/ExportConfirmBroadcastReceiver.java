/*
 * Answers an export-confirm broadcast by adding module id 502 to the integer list in the result
 * extras and then starting ExportService. ExportService later sends that same id as mId with its
 * export items. Other actions are ignored.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class ExportConfirmBroadcastReceiver extends BroadcastReceiver {

    private static final String KEY_MODULE_ID_LIST = "mIdList";
    private static final String TAG = "Launcher2:" + ExportConfirmBroadcastReceiver.class.getSimpleName();
    private static final String INTENT_ACTION_EXPORT_CONFIRM = "jp.co.ricoh.advop.impexpservice.EXPORT_COMFIRM";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(INTENT_ACTION_EXPORT_CONFIRM)) {
            Log.i(TAG, "onReceive");
            // getResultExtras(true) gives an empty Bundle rather than null, so list is null only
            // when the mIdList key is absent; then no id is added and the service is not started.
            Bundle bundle = getResultExtras(true);
            ArrayList<Integer> list = bundle.getIntegerArrayList(KEY_MODULE_ID_LIST);

            if (list == null) {
                Log.e(TAG, "list is null");
            } else {
                list.add(Integer.valueOf(502));
                Intent startExportServiceIntent = new Intent(context, ExportService.class);
                context.startService(startExportServiceIntent);
            }
        }
    }
}
