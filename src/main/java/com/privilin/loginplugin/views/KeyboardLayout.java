package com.privilin.loginplugin.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout
{
	private KeyboardStateListener stateListener;
	private int visibleBottom;
	private boolean initialized = false;
	private boolean keyboardShown = false;

	public KeyboardLayout(Context context)
	{
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		/**
		 * get the visible display frame of this window.
		 */
		Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);

		/**
		 * Keyboard height is the difference between the height of the root view and the bottom of the visible frame.
		 */
		int full = getRootView().getHeight();
		// Keyboard height is the root view height minus the visible frame bottom; any positive
		// value counts as shown.
		int keyboardHeight = full - r.bottom;

		if (!initialized)
		{
			// once we've inflated this view for the first time, store its current state as a starting point for state changes
			// in the future.
			initialized = true;
			// The first layout only records the baseline and reports -1; the shown check below can
			// still fire in the same pass.
			visibleBottom = bottom;
			// -1: first layout
			if (stateListener != null)
				stateListener.onStateChanged(-1);
		}
		else
		{
			// otherwise, keep the largest bottom seen so far.
			visibleBottom = visibleBottom >= bottom ? visibleBottom : bottom;
		}

		// Reports -3 on every layout while the keyboard is up, not just on the transition.
		if (initialized && keyboardHeight > 0)
		{
			keyboardShown = true;

			// -3: keyboard shown
			if (stateListener != null)
				stateListener.onStateChanged(-3);
		}

		// -2 is sent once per hide, because keyboardShown must have been set first.
		if (initialized && keyboardShown && keyboardHeight <= 0)
		{
			keyboardShown = false;

			// -2: keyboard hidden
			if (stateListener != null)
				stateListener.onStateChanged(-2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnKeyboardStateChangedListener(KeyboardStateListener listener)
	{
		this.stateListener = listener;
	}
}
