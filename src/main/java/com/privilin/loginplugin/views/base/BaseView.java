/*
 * A base page holding its host and context, each under two field names, plus an optional data
 * object. The view is built lazily on the first getView and cached. Creation runs createView, then
 * createContentView, then buildView, so a subclass overrides whichever it likes; the default
 * result is null. Back and close both pop the host's top page.
 */
package com.privilin.loginplugin.views.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * One page of a ViewHost; the back key goes to the page shown. A page either gives its view by
 * getView or builds it once in createView (the pay pages name it createContentView or buildView),
 * from the data it was given.
 */
public abstract class BaseView {
	protected final ViewHost host;
	protected final Activity activity;
	protected final ViewHost viewHost;
	protected final Context context;
	protected final Context mContext;
	protected final Object data;
	private View view;

	public BaseView(ViewHost host, Activity activity) {
		this(host, (Context) activity);
	}

	public BaseView(ViewHost host, Context context) {
		this(host, context, null);
	}

	public BaseView(ViewHost host, Context context, Object data) {
		this.host = host;
		this.viewHost = host;
		this.context = context;
		this.mContext = context;
		// The cast needs an Activity; any other Context throws ClassCastException during
		// construction.
		this.activity = (Activity) context;
		this.data = data;
	}

	public ViewHost getViewHost() {
		return host;
	}

	public View getView() {
		// A null result is not cached, so createView runs again on each getView until it returns a
		// view.
		if (view == null) {
			view = createView(viewHost, context);
		}
		return view;
	}

	protected View createView(ViewHost viewHost, Context context) {
		return createContentView(viewHost, context);
	}

	protected View createContentView(ViewHost viewHost, Context context) {
		return buildView(viewHost, context);
	}

	protected View buildView(ViewHost viewHost, Context context) {
		return null;
	}

	/** Puts view in place of this page's view. */
	protected void setContentView(View view) {
		View old = this.view;
		this.view = view;
		// The host swaps views by index, which keeps the page's place among its siblings. If the
		// old view is not in the host nothing changes there, but the new view is still cached.
		if (old != view) {
			host.replaceView(old, view);
		}
	}

	/** Goes back to the page before, or closes the screen at the first page. */
	public void onBackPressed() {
		host.back();
	}

	/** Closes this page. */
	protected void close() {
		host.back();
	}

	protected final void finish() {
		activity.finish();
	}

	public boolean canFinish() {
		return true;
	}

	public boolean shouldCloseOnBack() {
		return true;
	}

	public void onViewShow() {
	}

	public void onShow() {
	}

	public void onStart() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	protected void onDestroy() {
	}
}
