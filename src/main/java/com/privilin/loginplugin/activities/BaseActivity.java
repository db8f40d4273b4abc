/*
 * Base activity that closes itself when a logout broadcast arrives. onCreate registers a receiver
 * for the action made of the package name plus ".logout". If no user is logged in when it arrives,
 * the receiver finishes the activity at once. Otherwise it logs out through ZHLoginSDK, sets the
 * SDK status to 1 and shows a prompt that cannot be cancelled; dismissing that prompt finishes the
 * activity. onDestroy unregisters the receiver, so subclasses must call super in both methods.
 */
package com.privilin.loginplugin.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.views.PromptDialog;

public class BaseActivity extends Activity {

	Context context;
	private IntentFilter filter; // 接受广播过滤器

	private LogoutBroadcastReceiver logoutReceiver; // 注销SDK接受广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = BaseActivity.this;
		// filter is null on each new instance, so every activity instance registers exactly once.
		if (filter == null) {
			filter = new IntentFilter();
			filter.addAction(context.getPackageName() + ".logout");
			logoutReceiver = new LogoutBroadcastReceiver(this);
			// From Android 13 it is registered not exported, so only broadcasts from inside the
			// app reach it; below 13, where the platform has no such flag, only senders holding
			// the app's signature permission reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(logoutReceiver, filter, getPackageName() + ".permission.LOGOUT", null);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Assumes onCreate registered the receiver; unregistering one that was never registered
		// throws.
		unregisterReceiver(logoutReceiver);
	}


	public static class LogoutBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Created on the first broadcast and reused on later ones, so the dismiss listener is
		 * attached only once.
		 */
		PromptDialog dialog;
		private BaseActivity activity;

		public LogoutBroadcastReceiver(BaseActivity activity) {
			super();
			this.activity = activity;
		}

		/**
		 * Synchronized on the receiver, so two broadcasts cannot build two dialogs.
		 */
		private synchronized void logout() {
			if (dialog == null) {
				dialog = new PromptDialog(activity);
				// The activity closes once the prompt is dismissed.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						activity.finish();
					}
				});
			}
			if (!ZHLoginSDK.getInstance().isLogined()) {
				// 关闭当前界面
				activity.finish();
			} else {
				ZHLoginSDK.getInstance().logOut();
				ZHLoginSDK.getInstance().setStatus(1);
				dialog.setCancelable(false);
				dialog.show();
				dialog.setCancelText("");
				dialog.setConfirmText("确定");
				dialog.setTitle("请重新登录");
				dialog.setMessage("长时间未操作或已异地登录");
				dialog.setDetail("");
				// The confirm click is handled by ReloginClickListener, which receives this
				// receiver.
				dialog.getConfirmButton().setOnClickListener(new ReloginClickListener(this));

			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			logout();
		}

	}

}
