/*
 * TextView whose canScrollHorizontally returns false for every direction, so callers checking
 * horizontal scrollability treat it as unscrollable; constructors only delegate.
 */
package com.cyrolor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/***
 * 禁止横向滚动的TextView
 */

public class TextViewEx extends TextView {
	public TextViewEx(Context context) {
		super(context);
	}

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 消除可横向滚动的问题
	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

}
