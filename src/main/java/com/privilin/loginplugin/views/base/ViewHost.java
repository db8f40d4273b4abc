package com.privilin.loginplugin.views.base;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Holds a screen's pages in rootView: showView replaces the page shown, addView lays a page over it.
 */
public class ViewHost {
	public final FrameLayout rootView;
	private final Activity activity;
	private final ArrayList<BaseView> views = new ArrayList<BaseView>();

	public ViewHost(Activity activity, Context context) {
		this.activity = activity;
		rootView = new FrameLayout(context);
	}

	/** Shows the page; clearStack drops the pages before it. */
	public void showView(BaseView view, boolean clearStack) {
		if (clearStack) {
			views.clear();
		}
		views.add(view);
		rootView.removeAllViews();
		rootView.addView(view.getView());
	}

	public void addView(BaseView view) {
		views.add(view);
		rootView.addView(view.getView());
	}

	public BaseView getCurrentView() {
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	void back() {
		BaseView view = views.remove(views.size() - 1);
		rootView.removeView(view.getView());
		if (views.isEmpty()) {
			activity.finish();
		} else if (rootView.getChildCount() == 0) {
			rootView.addView(getCurrentView().getView());
		}
	}

	public void onResume() {
		if (getCurrentView() != null) {
			getCurrentView().onResume();
		}
	}

	public void onDestroy() {
		views.clear();
		rootView.removeAllViews();
	}
}
