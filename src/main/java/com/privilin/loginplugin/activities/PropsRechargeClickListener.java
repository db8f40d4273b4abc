/*
 * Starts ZHReChargeActivity from the props activity without finishing it, so back returns to the
 * props screen.
 */
package com.privilin.loginplugin.activities;

import android.content.Intent;
import android.view.View;

import com.privilin.payPlugin.activities.ZHReChargeActivity;

/**
 * With no props, the bar opens the recharge screen, where recharges earn props.
 */
final class PropsRechargeClickListener implements View.OnClickListener {
	private final ZHMyPropsActivity activity;

	PropsRechargeClickListener(ZHMyPropsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(activity, ZHReChargeActivity.class));
	}
}
