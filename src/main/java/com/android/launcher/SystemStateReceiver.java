/*
 * Turns every broadcast it receives into a systemCompleteEvent on EventBus; MainActivity answers
 * that event by requesting the ad data again.
 */
package com.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher.event.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * 接受系统广播
 *
 */
public class SystemStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EventBus.getDefault().post(new Event.systemCompleteEvent());
	}

}
