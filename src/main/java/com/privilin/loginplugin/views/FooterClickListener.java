/*
 * Shows the footer's spinner and asks the refresh listener for the next page.
 */
package com.privilin.loginplugin.views;

import android.view.View;

/**
 * The list's footer loads the next page, once at a time.
 */
final class FooterClickListener implements View.OnClickListener {
	private final PullToRefreshListView listView;

	FooterClickListener(PullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View view) {
		// The flag is set before the callback and stays true until something resets it, so repeat
		// taps do nothing; it is set even when there is no listener.
		if (listView.loadingMore) {
			return;
		}
		listView.loadingMore = true;
		listView.footer_progress.setVisibility(View.VISIBLE);
		if (listView.refreshListener != null) {
			listView.refreshListener.onLoadMore();
		}
	}
}
