/*
 * Reads the package name from the intent data and posts it to the handler as an install or a
 * removal message; other actions are ignored.
 */
package com.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.launcher.utils.ConstantsUtils;

/**
 * Tells the desktop which package was installed or removed.
 */
public class PackageModificationReceiver extends BroadcastReceiver {
	private final Handler mHandler;

	public PackageModificationReceiver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data is a package: URI, so "package:com.x" yields "com.x"; an intent without data
		// throws here.
		String packageName = intent.getData().getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			mHandler.sendMessage(Message.obtain(mHandler, ConstantsUtils.MSG_RECEIVE_INSTALLED_APP, packageName));
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			mHandler.sendMessage(Message.obtain(mHandler, ConstantsUtils.MSG_RECEIVE_REMOVED_APP, packageName));
		}
	}
}
