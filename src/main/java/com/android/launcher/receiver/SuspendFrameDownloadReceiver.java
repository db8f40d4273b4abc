/*
 * Copies the frame id, package, download URL, icon URL and size from the broadcast into an app
 * record. It then queues a download-app task with the network helper, tagged with the request's
 * source.
 */
package com.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher.model.SuspendFrameAppInfo;
import com.android.launcher.utils.ConstantsUtils;
import com.android.launcher.utils.NetworkUtils;

/**
 * A floating frame asks for an app: it is downloaded like one picked on the desktop.
 */
public class SuspendFrameDownloadReceiver extends BroadcastReceiver {
	private final NetworkUtils mNetworkUtils;

	public SuspendFrameDownloadReceiver(NetworkUtils networkUtils) {
		mNetworkUtils = networkUtils;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SuspendFrameAppInfo app = new SuspendFrameAppInfo();
		app.frameId = intent.getStringExtra("frameId");
		app.mPackageName = intent.getStringExtra("packageName");
		app.mDownloadUrl = intent.getStringExtra("downloadUrl");
		app.mIconUrl = intent.getStringExtra("iconUrl");
		// Missing string extras stay null, and a missing size becomes 0.
		app.size = intent.getIntExtra("size", 0);
		String source = intent.getStringExtra("source");
		// With no source extra, the player-popup source is used.
		mNetworkUtils.addTask(ConstantsUtils.TASK_DOWNLOAD_APP, app,
				source != null ? source : ConstantsUtils.DOWNLOAD_APP_SOURCE_PLAYER_POPUP);
	}
}
