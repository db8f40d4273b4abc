/*
 * Calls CmdUtils.callNotificationBar when created, then closes itself on the first touch event
 * dispatched to it or on the third window-focus change.
 */
package com.android.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.android.launcher.utils.CmdUtils;

public class NotificationActivity extends Activity{
	int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CmdUtils.callNotificationBar();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		finish();
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Checked before incrementing, so focus changes one and two pass and the third finishes.
		if(count>=2){
			finish();
		}
		count++;
		super.onWindowFocusChanged(hasFocus);
	}

}
