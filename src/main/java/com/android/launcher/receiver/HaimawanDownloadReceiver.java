/*
 * Routes the store's download broadcasts by their state extra. Begin and progress update the
 * download utilities at once. Pause, finish and fail go to the handler as one message type, whose
 * arg1 names the action and whose obj carries the package.
 */
package com.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.launcher.utils.ConstantsUtils;
import com.android.launcher.utils.DownloadAndInstallUtils;

/**
 * The app store's downloads shown on the desktop: "state" is begin, a progress, pause, finish or
 * fail.
 */
public class HaimawanDownloadReceiver extends BroadcastReceiver {
	private final Handler mHandler;

	public HaimawanDownloadReceiver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("packageName");
		// String.valueOf turns a missing state into "null", which falls to the default and does
		// nothing, instead of a switch on null throwing.
		switch (String.valueOf(intent.getStringExtra("state"))) {
			case "begin":
				DownloadAndInstallUtils.initDownloadFromHaimawan(packageName, intent.getStringExtra("iconUrl"));
				break;
			case "progress":
				// A missing progress extra counts as 0.
				DownloadAndInstallUtils.updateDownloadFromHaimawan(packageName, intent.getIntExtra("progress", 0));
				break;
			case "pause":
				mHandler.sendMessage(Message.obtain(mHandler, ConstantsUtils.HAIMAWAN_APP_OPTION,
						DownloadAndInstallUtils.PAUSE_ITEM_HAIMAWAN, 0, packageName));
				break;
			case "finish":
				mHandler.sendMessage(Message.obtain(mHandler, ConstantsUtils.HAIMAWAN_APP_OPTION,
						DownloadAndInstallUtils.FINISH_ITEM_HAIMAWAN, 0, packageName));
				break;
			case "fail":
				mHandler.sendMessage(Message.obtain(mHandler, ConstantsUtils.HAIMAWAN_APP_OPTION,
						DownloadAndInstallUtils.DELETE_ITEM_HAIMAWAN, 0, packageName));
				break;
			default:
		}
	}
}
