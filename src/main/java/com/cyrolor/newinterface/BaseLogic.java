/*
 * Routes page events and lifecycle callbacks to widget logic managers stored by container name.
 * onCreate registers three managers through createWidget, which also runs each manager's onCreate
 * with the activity-state values. Lifecycle and display calls are then passed to every manager,
 * most of them only while GlaNative.IsOtherActivity returns 0. sendEvent offers a key to the
 * managers first and handles a fixed set of built-in keys itself when none accepts it, forwarding
 * them to GlaNative. Managers report back through mLogicCallback, which passes the report to
 * updateUIContent on every manager.
 */
package com.cyrolor.newinterface;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolor.newinterface.NewCalendarWidget.LogicManager;
import com.welrovan.AnimationDriver;

import java.util.HashMap;
import java.util.Map;

public class BaseLogic {

	private static final String TAG = "com.welrovan.BaseLogic";

	public Context mContext = null;

	public AnimationDriver mAnimationDriver = null;
	/**
	 * Holds the name passed to the constructor after rewriting, and is handed to each manager and
	 * to GlaNative calls.
	 */
	public String mPageName;

	/**
	 * Keyed by container name; HashMap iteration order is unspecified, so the order in which
	 * managers receive a broadcast call isn't defined.
	 */
	private Map<String, LogicManagerBase> mListWidget = new HashMap<String, LogicManagerBase>();

	public BaseLogic(Context context, String pagename) {
		mContext = context;
		// Every "action" in the name becomes "_horizontal", so "mainaction" turns into
		// "main_horizontal".
		mPageName = pagename.replace("action", "_horizontal");
	}

	public void setAnimationDriver(AnimationDriver animationdriver) {
		mAnimationDriver = animationdriver;
	}

	/**
	 * Any exception thrown while handling, such as an index error when a key arrives with too few
	 * values, is swallowed, and the method returns false because bHandle is only set after
	 * handleEvent returns.
	 */
	public boolean sendEvent(String containerName, String strKey,
			String... strValues) {
		boolean bHandle = false;
		try {
			// A null key is dropped, and false is returned.
			if (strKey == null) {

			} else if (strKey.equals("oldOndestory")) {
				for (String sk : mListWidget.keySet()) {
					LogicManagerBase logicManagerBase = mListWidget.get(sk);
					if (logicManagerBase != null) {
						logicManagerBase.onDestroy();
					}
				}
				mListWidget.clear();
				GlaNative.listOnDestory(mPageName);
			} else {
				bHandle = handleEvent(containerName, strKey, strValues);
			}
		} catch (Exception e) {
		}
		return bHandle;
	}

	/**
	 * An empty containerName offers the key to every manager, and any other name offers it only to
	 * that manager; the first manager that returns true ends the search before the built-in keys
	 * are checked.
	 */
	public boolean handleEvent(String containerName, String strKey,
			String... strValues) {
		for (String sk : mListWidget.keySet()) {
			if (!sk.equals(containerName) && !containerName.equals("")) {
				continue;
			}
			LogicManagerBase logicManagerBase = mListWidget.get(sk);
			if (logicManagerBase != null) {
				boolean bHandle = logicManagerBase.handleEvent(strKey,
						strValues);
				if (bHandle) {
					return true;
				}
			}
		}

		// Builds the three values {extra, first, second} for the native "OpenApk" callback.
		if (strKey.equals("Openapk")) {
			if (strValues == null || strValues.length < 1) {
				return false;
			}

			String apkContent = strValues[0];
			Log.d(TAG, "openApk apkContent = " + apkContent);
			if (TextUtils.isEmpty(apkContent)) {
				return false;
			}

			// "a@b@c" gives {"c","a","b"}, and "a@b" gives {"","a","b"}.
			if (apkContent.contains("@")) {
				String[] arrTemp = apkContent.split("@");
				String[] apkDatas = new String[3];
				if (arrTemp.length >= 3) {
					apkDatas[0] = arrTemp[2];
				} else {
					apkDatas[0] = "";
				}
				apkDatas[1] = arrTemp[0];
				apkDatas[2] = arrTemp[1];
				GlaNative.myCallbackFunc("OpenApk", apkDatas);
			} else {
				// Without '@', the first two values supply the two parts, as in {"", strValues[0],
				// strValues[1]}.
				if (strValues.length < 2)
					return false;
				String[] apkDatas = new String[3];
				apkDatas[0] = "";
				apkDatas[1] = strValues[0];
				apkDatas[2] = strValues[1];
				GlaNative.myCallbackFunc("OpenApk", apkDatas);
			}
			return true;
		} else if (strKey.equals("sendbroadcast")) {
			// The first value is the broadcast action, and the values after it become extras.
			if (strValues == null || strValues.length < 1) {
				return false;
			}

			Log.d(TAG, "sendbroadcast = " + strValues[0]);
			if (!strValues[0].isEmpty()) {
				Intent intent = new Intent();
				intent.setAction(strValues[0]);

				// extras are given as "name@type@value" or "name@value"
				for (int i = 1; i < strValues.length; i++) {
					// Values without '@' are skipped and add no extra.
					if (strValues[i].contains("@")) {
						String[] arrTemp = strValues[i].split("@");
						// "count@int@5" puts an int extra of 5, "byte" and "bool" are parsed the
						// same way, and any other type name stores the third part as a string.
						if (arrTemp.length == 3) {
							if ("int".equals(arrTemp[1])) {
								intent.putExtra(arrTemp[0],
										Integer.parseInt(arrTemp[2]));
							} else if ("byte".equals(arrTemp[1])) {
								intent.putExtra(arrTemp[0],
										Byte.parseByte(arrTemp[2]));
							} else if ("bool".equals(arrTemp[1])) {
								intent.putExtra(arrTemp[0],
										Boolean.parseBoolean(arrTemp[2]));
							} else {
								intent.putExtra(arrTemp[0], arrTemp[2]);
							}
						} else {
							// A value that doesn't split into exactly three parts stores its
							// second part as a string, so "a@b@c@d" gives the extra a="b".
							intent.putExtra(arrTemp[0], arrTemp[1]);
						}
					}
				}
				mContext.sendBroadcast(intent);
			}
			// Returns true even when the action is empty and nothing is sent.
			return true;
		} else if (strKey.equals("Gotopage")) {
			// The first value is split on the literal "?@?", so "page1?@?arg" is passed as
			// {"page1","arg"}.
			String[] strData = strValues[0].split("\\?\\@\\?");
			GlaNative.myCallbackFunc("gotoPage", strData);
			return true;
		} else if (strKey.equals("GotopageWithDel")) {
			String[] strData = strValues[0].split("\\?\\@\\?");
			GlaNative.myCallbackFunc("GotopageWithDel", strData);
			return true;
		} else if (strKey.equals("Home")) {
			// Home, Return and Close each map to a native callback with no data.
			GlaNative.myCallbackFunc("systemHome", null);
			return true;
		} else if (strKey.equals("Return")) {
			GlaNative.myCallbackFunc("systemReturn", null);
			return true;
		} else if (strKey.equals("Close")) {
			GlaNative.myCallbackFunc("systemQuit", null);
			return true;
		} else if (strKey.equals("showhide")) {
			// Needs a mode and a target, so at least two values.
			if (strValues == null || strValues.length <= 1)
				return false;
			String[] arrDatas = new String[1];
			arrDatas[0] = "0";
			// "show" sends "1", "showhide" sends "10000", and any other mode sends "0".
			if (strValues[0].equals("show")) {
				arrDatas[0] = "1";
			} else if (strValues[0].equals("showhide")) {
				arrDatas[0] = "10000";
			}

			// Several view names joined with '@' are each given the same display value.
			if (strValues[1].contains("@")) {
				String[] arrStr = strValues[1].split("@");
				for (int i = 0; i < arrStr.length; i++) {
					GlaNative.setViewDisplay(mPageName, arrStr[i], arrDatas);
				}
			} else {
				GlaNative.setViewDisplay(mPageName, strValues[1], arrDatas);
			}
			return true;
		}
		return false;
	}

	/**
	 * Registration order is NewCalendarWidget, then systemaction, then androiddesktop; calling
	 * this again replaces the managers stored under these names.
	 */
	public void onCreate(Object... objValues) {
		createWidget("NewCalendarWidget", new LogicManager(
				mContext, mPageName, mLogicCallback), objValues);
		createWidget("systemaction", new com.cyrolor.newinterface.systemaction.LogicManager(mContext,
				mPageName, mLogicCallback), objValues);

		createWidget("androiddesktop", new com.cyrolor.newinterface.androiddesktop.LogicManager(mContext,
				mPageName, mLogicCallback), objValues);
	}

	/**
	 * Unlike start, stop, resume and pause, this call and onNewIntent reach every manager without
	 * the IsOtherActivity check.
	 */
	public void onCreateFinish() {
		for (String sk : mListWidget.keySet()) {
			LogicManagerBase logicManagerBase = mListWidget.get(sk);
			if (logicManagerBase != null) {
				logicManagerBase.onCreateFinish();
			}
		}
	}

	public void onNewIntent(Intent intent) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onNewIntent(intent);
				}
			}
	}

	public void onStart() {
		// The calls are only passed on when IsOtherActivity returns 0; any other value skips every
		// manager.
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onStart();
				}
			}
		}
	}

	public void onStop() {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onStop();
				}
			}
		}
	}

	public void onResume() {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onResume();
				}
			}
		}
	}

	public void onPause() {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onPause();
				}
			}
		}
	}

	/**
	 * After the map is cleared, later events and callbacks reach no manager until onCreate
	 * registers new ones.
	 */
	public void onDestroy() {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onDestroy();
				}
			}
			mListWidget.clear();
			GlaNative.listOnDestory(mPageName);
		}
	}

       /**
        * Passed to every manager, with no IsOtherActivity check.
        */
       public void onActivityResult(int requestCode, int resultCode, Intent data) {
               for (String sk : mListWidget.keySet()) {
                       LogicManagerBase logicManagerBase = mListWidget.get(sk);
                       if (logicManagerBase != null) {
                               logicManagerBase.onActivityResult(requestCode,
                                               resultCode, data);
                       }
               }

       }

	public void onInterfaceCreate(Object... objValues) {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onInterfaceCreate(objValues);
				}
			}
		}
	}

	public void onDisplayChange(Object... objValues) {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onDisplayChange(objValues);
				}
			}
		}
	}

	public void contentChange(Object... objValues) {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.contentChange(objValues);
				}
			}
		}
	}

	public void onConfigurationChanged(Object... objValues) {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.onConfigurationChanged(objValues);
				}
			}
		}
	}

	public void resolutionchange(Object... objValues) {
		if (GlaNative.IsOtherActivity(mContext) == 0) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.resolutionchange(objValues);
				}
			}
		}
	}

	/**
	 * Only the manager stored under containerName is asked; an unknown name returns strValues
	 * unchanged.
	 */
	public String[] listInitLogic(String containerName, String container,
			int count, String... strValues) {
		for (String sk : mListWidget.keySet()) {
			if (!sk.equals(containerName)) {
				continue;
			}
			LogicManagerBase logicManagerBase = mListWidget.get(sk);
			if (logicManagerBase != null) {
				strValues = logicManagerBase.listInitLogic(container, count,
						strValues);
				return strValues;
			}
		}
		return strValues;
	}

	/**
	 * Same lookup as listInitLogic, so an unknown container returns strData as given.
	 */
	public String[][] listInitActionData(String containerName,
			String container, String[][] strData) {
		for (String sk : mListWidget.keySet()) {
			if (!sk.equals(containerName)) {
				continue;
			}
			LogicManagerBase logicManagerBase = mListWidget.get(sk);
			if (logicManagerBase != null) {
				strData = logicManagerBase
						.listInitActionData(container, strData);
				return strData;
			}
		}
		return strData;
	}

	/**
	 * Reached through mLogicCallback when a manager reports; a null key is ignored.
	 */
	public void callBackUIEvent(String strKey, String[] strValues) {
		if (strKey != null) {
			updateUIContent(strKey, strValues);
		}

	}

	/**
	 * Every manager receives the update, including the one that raised it.
	 */
	public void updateUIContent(String strKey, String[] strValues) {
		if (strKey != null) {
			for (String sk : mListWidget.keySet()) {
				LogicManagerBase logicManager = mListWidget.get(sk);
				if (logicManager != null) {
					logicManager.updateUIContent(strKey, strValues);
				}
			}
		}
	}

	/**
	 * An empty name or a null manager is neither stored nor created; obj reaches
	 * LogicManagerBase.onCreate, which reads the activity state from its first element.
	 */
	private void createWidget(String containerName, LogicManagerBase newwidget,
			Object... obj) {
		Log.i(TAG, "createWidget containerName=" + containerName);
		if (!TextUtils.isEmpty(containerName) && newwidget != null) {
			mListWidget.put(containerName, newwidget);
			newwidget.onCreate(obj);
		}
	}

	/**
	 * Passed to every manager, with no IsOtherActivity check.
	 */
	public void setLogicParam(Object... strValues) {
		for (String sk : mListWidget.keySet()) {
			LogicManagerBase logicManagerBase = mListWidget.get(sk);
			if (logicManagerBase != null) {
				logicManagerBase.setLogicParam(strValues);
			}
		}
	}

	/**
	 * Goes to every manager except the one named, and always returns true, whatever the managers
	 * return.
	 */
	public boolean notifyContainerContent(String containerName, String strKey,
			Object... strValues) {
		for (String sk : mListWidget.keySet()) {
			if (!sk.equals(containerName)) {
				LogicManagerBase logicManagerBase = mListWidget.get(sk);
				if (logicManagerBase != null) {
					logicManagerBase.notifyContainerContent(containerName,
							strKey, strValues);
				}
			}
		}
		return true;
	}

	/**
	 * Given to each manager in onCreate, so any manager's report reaches all the managers through
	 * updateUIContent.
	 */
	private LogicCallback mLogicCallback = new LogicCallback() {

		public void notifyCallBackEvent(String strKey, final String[] strValues) {
			callBackUIEvent(strKey, strValues);
		}

	};

	public interface LogicCallback {
		public void notifyCallBackEvent(String strKey, final String[] strValues);
	}
}
