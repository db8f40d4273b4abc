/*
 * Drives the activity's paging: both callbacks set its shared page field and ask loadProps for
 * that page with the activity's limit.
 */
package com.privilin.loginplugin.activities;

import com.privilin.loginplugin.views.RefreshListener;

/**
 * Pulling the list reloads the first page; its footer loads the next one.
 */
final class PropsRefreshListener implements RefreshListener {
	private final ZHMyPropsActivity activity;

	PropsRefreshListener(ZHMyPropsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.page = 1;
		activity.loadProps(activity.page, activity.limit);
	}

	@Override
	public void onLoadMore() {
		// The increment comes before the load, so from page 1 the request asks for page 2.
		activity.page++;
		activity.loadProps(activity.page, activity.limit);
	}
}
