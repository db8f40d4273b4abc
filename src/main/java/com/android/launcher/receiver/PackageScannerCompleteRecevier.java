/*
 * Whatever the intent carries, posts one empty scan-complete message to the handler, so the adding
 * happens on the handler's looper and the broadcast itself does no work.
 */
package com.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.launcher.utils.ConstantsUtils;

/**
 * The apps on external storage are known now: the desktop adds them.
 */
public class PackageScannerCompleteRecevier extends BroadcastReceiver {
	private final Handler mHandler;

	public PackageScannerCompleteRecevier(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mHandler.sendEmptyMessage(ConstantsUtils.MSG_PACKAGE_SCANNER_COMPLETE);
	}
}
