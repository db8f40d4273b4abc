/*
 * Writes each selection into the activity's prop field, where a later pick overwrites the earlier
 * one.
 */
package com.privilin.loginplugin.activities;

import com.privilin.loginplugin.views.adapter.PropsListAdapter;
import com.privilin.payPlugin.protocol.getactivity.PropsInfo;

/**
 * The prop picked is the one the "use" button hands on.
 */
final class PropsSelectListener implements PropsListAdapter.OnItemSelectListener {
	private final ZHMyPropsActivity activity;

	PropsSelectListener(ZHMyPropsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelect(PropsInfo prop) {
		activity.prop = prop;
	}
}
