/*
 * Ignores the intent's contents and asks the command helper to start two named services, the main
 * one first and the updater second.
 */
package com.android.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher.utils.CmdUtils;
import com.android.launcher.utils.ConstantsUtils;

/**
 * An update of the helper services was announced: they are started again.
 */
public class BinlaiaServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CmdUtils.startServiceByName(ConstantsUtils.SERVICE_NAME_BINLAIA);
		CmdUtils.startServiceByName(ConstantsUtils.SERVICE_NAME_UPDATE_BINLAIA);
	}
}
