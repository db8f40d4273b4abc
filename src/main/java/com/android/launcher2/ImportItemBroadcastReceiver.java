/*
 * Passes each import item broadcast for this module on to ImportService, copying every extra of
 * the broadcast into the start intent; broadcasts for other modules are ignored.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ImportItemBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "Launcher2:" + ImportItemBroadcastReceiver.class.getSimpleName();
    private static final String INTENT_ACTION_IMPORT_ITEM = "jp.co.ricoh.advop.impexpservice.IMPORT_ITEM";


	public ImportItemBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(action.equals(INTENT_ACTION_IMPORT_ITEM)) {
		    // インポートするアプリがHOMEアプリかをチェック
            int moduleId = intent.getIntExtra(ImpExpInfo.KEY_MODULE_ID, 0);
            
            if(ImpExpInfo.MODULE_ID == moduleId) {
                Log.i(TAG, "onReceive");

                // インポートアイテムを取得
                Bundle bundle  = intent.getExtras();
                // サービス起動
                Intent startIntent = new Intent(context, ImportService.class);
                startIntent.putExtras(bundle);
                context.startService(startIntent);
            }
        }
	}
}
