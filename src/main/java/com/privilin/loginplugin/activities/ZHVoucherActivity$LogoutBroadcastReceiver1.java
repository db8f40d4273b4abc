/*
 * Reacts to a logout broadcast on behalf of a ZHVoucherActivity. If the SDK still reports a login,
 * it logs out and shows a non-cancelable "log in again" dialog. Dismissing the dialog finishes the
 * activity. If no one is logged in, the activity is finished straight away.
 */
package com.privilin.loginplugin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.views.TipDialog;

class ZHVoucherActivity$LogoutBroadcastReceiver1 extends BroadcastReceiver {

	TipDialog logoutDialog;
	private ZHVoucherActivity activity;
	ZHVoucherActivity$LogoutBroadcastReceiver1(ZHVoucherActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Synchronized, and the dialog is created only once, so repeated broadcasts reuse a single
	 * TipDialog and its dismiss listener.
	 */
	private synchronized void logout(){
		if(logoutDialog==null){
			logoutDialog = new TipDialog(activity);
			logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					activity.finish();
				}
			});
		}
		if (!ZHLoginSDK.getInstance().isLogined()) {
			activity.finish();
		} else {
			ZHLoginSDK.getInstance().logOut();
			ZHLoginSDK.getInstance().setStatus(1);
			// Not cancelable, so the user can only leave through the confirm button. Its
			// LogoutButtonListener receives this receiver.
			logoutDialog.setCancelable(false);
			logoutDialog.show();
			// The texts are set after show(), on the dialog that is already visible.
			logoutDialog.setCancelText("");
			logoutDialog.setConfirmText("确定");
			logoutDialog.setTitle("请重新登录");
			logoutDialog.setContentText("长时间未操作或已异地登录");
			logoutDialog.setSubContentText("");
			logoutDialog.getConfirmButton().setOnClickListener(new LogoutButtonListener(this));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		logout();
	}

}
