/*
 * Answers the import service's confirm broadcast for this module: when the mId extra equals
 * MODULE_ID, it marks the import as wanted and lists the preference ids of the items that are
 * files in the ordered broadcast's result extras. Broadcasts for other modules, or without mId,
 * which reads as 0, leave the result untouched.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ImportConfirmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "Launcher2:" + ImportConfirmBroadcastReceiver.class.getSimpleName();
    private static final int TRUE = 1;
    private static final String INTENT_ACTION_IMPORT_CONFIRM = "jp.co.ricoh.advop.impexpservice.IMPORT_COMFIRM";
    private static final String INTENT_OUT_PARAM_IS_IMPORT = "isImport";
    private static final String INTENT_OUT_PARAM_IS_FILE_PREF_ID = "isFilePrefId";

	public ImportConfirmBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(action.equals(INTENT_ACTION_IMPORT_CONFIRM)) {
		    // インポートするアプリがHOMEアプリかをチェック
            int moduleId = intent.getIntExtra(ImpExpInfo.KEY_MODULE_ID, 0);
            
            Log.i(TAG, "onReceive");
            
            if(ImpExpInfo.MODULE_ID == moduleId) {
                // インポート対象とする
                Bundle bundle  = getResultExtras(true);  
                bundle.putInt(INTENT_OUT_PARAM_IS_IMPORT, TRUE);
                // プリファレンスID設定
                int[] isFilePrefId = {ImpExpInfo.HomeInfo.LauncherDb.PREFERENCE_ID,
                        ImpExpInfo.HomeInfo.DefSharedPref.PREFERENCE_ID,
                        ImpExpInfo.HomeInfo.PrgSharedPref.PREFERENCE_ID,
                        ImpExpInfo.HomeInfo.SdkSharedPref.PREFERENCE_ID,
                        ImpExpInfo.Wallpaper.PREFERENCE_ID
                        };
                bundle.putIntArray(INTENT_OUT_PARAM_IS_FILE_PREF_ID, isFilePrefId);
            }
		}
	}
}
