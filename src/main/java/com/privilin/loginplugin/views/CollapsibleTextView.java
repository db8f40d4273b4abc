/*
 * Shows a description text with a toggle label below it and decides after layout whether the text
 * is short enough to show in full. setDesc loads text with unlimited lines and clears the measured
 * flag. The next onLayout then checks the line count once, either hiding the toggle or posting a
 * CollapseRunnable. A tap on the toggle clears the flag again, so the check repeats on the next
 * layout.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.view.SDKTextSize;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	TextView descView;
	String spreadText;
	String shrinkUpText;
	TextView toggleView;
	/**
	 * 折叠状态，0 表示内容不超过3行，不显示切换按钮
	 */
	int collapseState;
	/**
	 * Guards onLayout so the line-count check runs once per setDesc or toggle click rather than on
	 * every layout pass.
	 */
	private boolean measured;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spreadText = DensityUtils.getString(context, "desc_spread");
		shrinkUpText = DensityUtils.getString(context, "desc_shrinkup");

		setOrientation(VERTICAL);
		setPadding(0, -1, 0, 0);
		descView = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtils.dip2px(4, context);
		descView.setLayoutParams(params);
		descView.setGravity(Gravity.CENTER_VERTICAL);
		descView.setTextColor(0xff666666);
		descView.setMarqueeRepeatLimit(3);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setTextSize(SDKTextSize.getInstance(context).getLargeTextSize());

		toggleView = new TextView(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtils.dip2px(4, context);
		toggleView.setLayoutParams(params);
		toggleView.setGravity(Gravity.CENTER_VERTICAL);
		toggleView.setTextColor(0x903b5dff);
		toggleView.setTextSize(SDKTextSize.getInstance(context).getLargeTextSize());
		toggleView.setVisibility(View.GONE);
		toggleView.setOnClickListener(this);

		addView(descView);
		addView(toggleView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (measured)
			return;
		measured = true;
		// The line count is read after the super layout, so it reflects the current width; three
		// lines or fewer need no toggle.
		if (descView.getLineCount() <= 3) {
			collapseState = 0;
			toggleView.setVisibility(View.GONE);
			descView.setMaxLines(4);
		} else {
			// The collapse work is posted rather than run inline, so it happens after this layout
			// pass has finished.
			post(new CollapseRunnable(this));
		}
	}

	public final void setDesc(CharSequence content, TextView.BufferType bufferType) {
		// Setting unlimited lines before the text lets the next layout count every line of the new
		// content, not a count clipped by an earlier limit.
		descView.setMaxLines(Integer.MAX_VALUE);
		descView.setText(content, bufferType);
		collapseState = 2;
		measured = false;
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		measured = false;
		requestLayout();
	}

}
