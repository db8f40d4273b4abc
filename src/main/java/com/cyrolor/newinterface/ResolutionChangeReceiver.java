/*
 * Listens for the "com.gla.action.resolutionChange" broadcast, logs its width, height and
 * orientation extras, and passes them to GlaNative.ResolutionChangeHandle; any other action is
 * ignored.
 */
package com.cyrolor.newinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ResolutionChangeReceiver extends BroadcastReceiver {
	private final static String ACTION_ResolutionChange= "com.gla.action.resolutionChange";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_ResolutionChange.equals(action)) {
			Bundle bundle = intent.getExtras();
        	// Bundle.getInt returns 0 for a missing key, so an absent extra reaches the native
        	// handler as 0.
        	int width = bundle.getInt("width");
        	int height = bundle.getInt("height");
        	int orientation = bundle.getInt("orientation");
        	Log.i("Qt5Core","resolutionChange width="+width+",height="+height+",orientation="+orientation);
		   	GlaNative.ResolutionChangeHandle(width, height, orientation);
		}
		
	}

}
