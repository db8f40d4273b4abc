/*
 * Both callbacks take no arguments and return nothing; listeners keep their own paging state.
 */
package com.privilin.loginplugin.views;

/**
 * Told when a PullToRefreshListView is pulled down and released, or its footer asks for more.
 */
public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
