/*
 * Shows a "shutdown" toast through the application's static context, logs it, and posts a
 * shutDownBroadCast event carrying true to EventBus subscribers.
 */
package com.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.launcher.event.Event;
import com.cyjh.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ToastUtil.showToast(BaseApplication.getApplication(), "shutdown");
		Log.i("shutdown", "shutdown");
		EventBus.getDefault().post(new Event.shutDownBroadCast(true));
	}
}
