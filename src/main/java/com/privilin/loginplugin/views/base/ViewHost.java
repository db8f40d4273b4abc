/*
 * Keeps a list of pages as a stack, whose last entry is the current page, next to a FrameLayout
 * holding their views; contentView is the same layout as rootView. addView lays a new page's view
 * over earlier ones, while showView with a flag removes every view from the layout first. Removing
 * the last page, by back or popView, finishes the activity.
 */
package com.privilin.loginplugin.views.base;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Holds a screen's pages in rootView (the pay screens name it contentView): showView replaces the
 * page shown, addView and pushView lay a page over it.
 */
public class ViewHost {
	public final FrameLayout rootView;
	public final FrameLayout contentView;
	private final Activity activity;
	private final ArrayList<BaseView> views = new ArrayList<BaseView>();

	public ViewHost(Activity activity, Context context) {
		this.activity = activity;
		rootView = new FrameLayout(context);
		contentView = rootView;
	}

	/** The screen's first page. */
	public void setView(BaseView view) {
		showView(view, true);
	}

	public void showView(BaseView view) {
		BaseView current = getCurrentView();
		if (current != null) {
			// The current page leaves both the list and the layout, and the new page goes on top,
			// so the stack depth stays the same.
			switchView(current, view);
		} else {
			addView(view);
		}
	}

	public void pushView(BaseView view) {
		addView(view);
	}

	/** Shows next in place of current. */
	public void switchView(BaseView current, BaseView next) {
		views.remove(current);
		// getView may build a view that was never built; removeView ignores a view that is not in
		// the layout.
		rootView.removeView(current.getView());
		addView(next);
	}

	/** Closes the page shown. */
	public void clearView() {
		back();
	}

	public void closeView() {
		back();
	}

	public void openView(BaseView view) {
		addView(view);
	}

	/** Closes that page. */
	public void popView(BaseView view) {
		views.remove(view);
		rootView.removeView(view.getView());
		if (views.isEmpty()) {
			activity.finish();
		}
	}

	/** Closes the screen with all its pages. */
	public void closeAll() {
		activity.finish();
	}

	void replaceView(android.view.View old, android.view.View view) {
		// indexOfChild gives -1 for a view not in the layout, and then nothing is replaced.
		int index = rootView.indexOfChild(old);
		if (index >= 0) {
			rootView.removeViewAt(index);
			rootView.addView(view, index);
		}
	}

	public void onBackPressed() {
		// With no pages, back finishes the activity. Otherwise the current page decides, and
		// BaseView's default pops it.
		if (getCurrentView() == null) {
			activity.finish();
		} else {
			getCurrentView().onBackPressed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		if (getCurrentView() != null) {
			getCurrentView().onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Shows the page; clearStack drops the pages before it. */
	public void showView(BaseView view, boolean clearStack) {
		if (clearStack) {
			views.clear();
		}
		views.add(view);
		// Every view leaves the layout even when clearStack is false, so earlier pages stay in the
		// list but no longer show until back puts the current one back.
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
		// On an empty list, remove(-1) throws IndexOutOfBoundsException.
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
		// Each page's onDestroy runs in stack order before the list and layout are emptied; the
		// activity is not finished here.
		for (BaseView view : views) {
			view.onDestroy();
		}
		views.clear();
		rootView.removeAllViews();
	}
}
