/*
 * A RelativeLayout that watches its own layout bounds. It remembers the largest bottom edge it has
 * been laid out with and sets keyboardShown while the current bottom is smaller, clearing it when
 * the bottom returns to that maximum. A listener can be stored through setOnkbdStateListener.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privilin.lib.Utils.TaskListener;

public class ZHKeyboardLayout extends RelativeLayout {

	public ZHKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZHKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZHKeyboardLayout(Context context) {
		super(context);
	}

	private int maxHeight;
	private boolean initialized;
	private boolean keyboardShown;
	private TaskListener stateListener;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!initialized){
			initialized = true;
			maxHeight = b;
			if(stateListener!=null){
				TaskListener listener = stateListener;
			}
		} else {
			// Example: bottoms of 1800 and then 1000 keep maxHeight at 1800 and set keyboardShown.
			// A later bottom of 1800 clears it.
			maxHeight = maxHeight < b ? b : maxHeight;
		}
		
		if(initialized && maxHeight > b){
			keyboardShown = true;
			if(stateListener!=null){
				TaskListener listener = stateListener;
			}
		}
		
		if(initialized && keyboardShown && maxHeight == b){// hide
			keyboardShown = false;
			if(stateListener!=null){
				TaskListener listener = stateListener;
			}
		}
	}
	
	public void setOnkbdStateListener(TaskListener listener){
		stateListener = listener;
	}
}
