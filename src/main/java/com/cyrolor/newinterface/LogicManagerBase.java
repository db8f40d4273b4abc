/*
 * Supplies default behaviour for every hook that BaseLogic passes to a widget manager, so
 * subclasses override only what they need. The constructor stores the context, page name and
 * callback in private fields. Apart from onCreate, each method does nothing or returns its input
 * or a fixed value. onCreate turns the activity state in its first argument into start, resume,
 * pause and stop calls, so a manager created late catches up with the activity.
 */
package com.cyrolor.newinterface;

import android.content.Context;
import android.content.Intent;

public class LogicManagerBase {

	private static final String TAG = "LogicManagerBase";

	private Context mContext;
	private String mPageName;

	private BaseLogic.LogicCallback mLogicCallback;

	public LogicManagerBase(Context context, String pagename,
			BaseLogic.LogicCallback LogicCallback) {
		mContext = context;
		mPageName = pagename;

		mLogicCallback = LogicCallback;
	}

	// replays the lifecycle callbacks up to the activity state passed as first value
	public void onCreate(Object... objValues) {

		// Null or empty values replay nothing.
		if (objValues == null) {
			return;
		}

		int len = objValues.length;
		if (len <= 0) {
			return;
		}
		try {
			// A non-Integer first value throws ClassCastException and a null one throws on
			// unboxing, and both are caught here; states outside 0 to 4 replay nothing, and state
			// 3, for example, runs onStart, onResume and onPause.
			int activitystate = (Integer) objValues[0];
			if (activitystate == 0) {
				return;
			} else if (activitystate == 1) {
				onStart();
				return;
			} else if (activitystate == 2) {
				onStart();
				onResume();
				return;
			} else if (activitystate == 3) {
				onStart();
				onResume();
				onPause();
				return;
			} else if (activitystate == 4) {
				onStart();
				onResume();
				onPause();
				onStop();
				return;
			}
 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreateEmulator(int activitystate, Object... objValues) {

	}

	public void onCreateFinish() {

	}

	public void onNewIntent(Intent intent){}; 

	public void onStart() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

       public void onActivityResult(int requestCode, int resultCode, Intent data) {

       }

	public void onInterfaceCreate(Object... objValues) {
	}

	public void onDisplayChange(Object... objValues) {
	}

	public void contentChange(Object... objValues) {
	}

	public void onConfigurationChanged(Object... objValues) {
	}

	public void resolutionchange(Object... objValues) {
	}

	/**
	 * The default passes the list text through unchanged.
	 */
	public String[] listInitLogic(String container, int count,
			String... strText) {
		return strText;
	}

	public String[][] listInitActionData(String container, String[][] strData) {
		return strData;
	}

	/**
	 * Returning false lets BaseLogic offer the key to other managers and then to its built-in
	 * keys.
	 */
	public boolean handleEvent(String strKey, String... strValues) {
		return false;
	}

	public void updateUIContent(String strKey, String[] strValues) {
	}

	public void setLogicParam(Object... strValues) {
	}

	/**
	 * BaseLogic ignores the value returned here.
	 */
	public boolean notifyContainerContent(String containerName, String strKey,
			Object... objValues) {
		return true;
	}
}
