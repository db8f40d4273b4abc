/*
 * A page showing a notice as one TextView: the title, a newline, then the content.
 */
package com.privilin.loginplugin.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privilin.loginplugin.bean.ZHNoticeBean;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;

/**
 * Shows a notice's title and text.
 */
public class NoticeView extends BaseView {
	private final TextView text;

	public NoticeView(ViewHost host, Activity activity, ZHNoticeBean notice) {
		super(host, activity);
		text = new TextView(activity);
		// A null notice leaves the text empty; a null title or content inside a notice prints as
		// the word null, through string concatenation.
		if (notice != null) {
			text.setText(notice.title + "\n" + notice.content);
		}
	}

	@Override
	public View getView() {
		return text;
	}
}
