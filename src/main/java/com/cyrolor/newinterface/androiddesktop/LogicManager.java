/*
 * Handles one launcher page event: a click on a workspace list entry picks a package and class
 * pair by position from MainUiNameParser. Entries whose class name contains the navigation
 * fragment go through checkIsNavigationApp and, if an intent comes back, are started as a new
 * task. All other entries are forwarded to the page's IUpdateView as an Openapk event. The
 * lifecycle callbacks are empty.
 */
package com.cyrolor.newinterface.androiddesktop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyrolor.newinterface.BaseLogic;
import com.cyrolor.newinterface.GlaNative;
import com.cyrolor.newinterface.LogicManagerBase;
import com.android.utils.MainUiNameParser;
import com.welrovan.IUpdateView;

public class LogicManager extends LogicManagerBase {
	/** 日志标识. **/
	private static final String TAG = "launcherLogicManager";
	private Context mContext = null;
	private String mPageName = null;
	// 导航的class名和包名
	private static final String NAVIGATION_CLASS_NAME = ".all.app.NavigationActivity";
	private static final String ALL_APP_PACKAGE_NAME = ".all.app";
	
	/**
	 * constructor method.
	 */
	public LogicManager(Context context, String pageName, BaseLogic.LogicCallback callback) {
		super(context, pageName, callback);
		mContext = context;
		mPageName = pageName;
	}

	@Override
	public void onCreate(Object... obj) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean handleEvent(String strKey, String... info) {
		// The click key returns true even when no entry is opened; any other key, including null,
		// returns false.
		boolean rvResult = true;

		if ("androiddesktopCommKey__ClickWorkspaceList".equals(strKey)) {
			if (info != null && info.length > 0) {
				// info[0] is the clicked row index, and a non-numeric value throws
				// NumberFormatException, which is not caught here. For example, "1" with three
				// two-element rows selects row 1's package and class.
				int position = Integer.parseInt(info[0]);
				String[][] arrName = MainUiNameParser.getWorkspaceNameArray();
				if (arrName != null && position >= 0
						&& position < arrName.length
						&& arrName[position].length == 2) {
					String packageName = arrName[position][0];
					String name = arrName[position][1];

					if (TextUtils.isEmpty(packageName)
							|| TextUtils.isEmpty(name)) {
						return rvResult;
					}

					if (name.contains(NAVIGATION_CLASS_NAME)) {
						// 导航应用直接通过startActivity启动
						startAppActivity(packageName, name);
					} else {
						IUpdateView view = GlaNative
								.getIUpdateView(mPageName);

						if (view != null) {
							view.sendEvent("androiddesktop", "Openapk",
									packageName + "@" + name);
						}
					}
				}
			}
		} else {
			rvResult = false;
		}

		return rvResult;
	}

	private void startAppActivity(String packageName, String name) {
		Intent intent = new Intent();
		ComponentName component = new ComponentName(packageName, name);
		intent.setComponent(component);
		// 检查是否行车导航，若是，替换为行车导航软件的类名，找不到时返回null
		intent = checkIsNavigationApp(mContext, intent);
		// A null result from checkIsNavigationApp means nothing is started.
		if (intent != null) {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Intent checkIsNavigationApp(Context context, Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn != null && cn.getClassName().contains(NAVIGATION_CLASS_NAME)) {
			String name = "";
			String pkgName = "";
			context.getContentResolver();
			Intent newIntent = null;
			if (!TextUtils.isEmpty(pkgName)
					&& context.getPackageManager().getLaunchIntentForPackage(
							pkgName) != null) {
				newIntent = new Intent(intent);
				newIntent.setClassName(pkgName, name);
				return newIntent;
			}
			return null;
		}
		// Intents with no component, or whose class lacks the navigation fragment, are returned
		// unchanged.
		return intent;
	}
}
