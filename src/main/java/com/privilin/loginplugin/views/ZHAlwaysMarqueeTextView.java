/*
 * TextView that always reports itself as focused, so a marquee ellipsize set on it can keep
 * scrolling without the view holding real focus.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZHAlwaysMarqueeTextView extends TextView {

	public ZHAlwaysMarqueeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZHAlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZHAlwaysMarqueeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
