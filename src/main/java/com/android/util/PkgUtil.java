/*
 * Builds lists of launchable activities for the launcher by asking the PackageManager for every
 * activity that handles the main action with the launcher category. Each list is sorted by display
 * label, and each entry's label, package, icon and activity name are copied into a
 * PackageInformation. The three list methods differ only in which entries they drop: none, those
 * AppListDAO reports as already stored, or those whose package filterApk matches.
 */
package com.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.database.AppListDAO;
import com.android.myinterface.PackageInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 过滤列表中的一些app
	public class PkgUtil {
		private static String pkgList[] = { "com.android.launcher",
				"com.android.provision", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "" };
	private int length = pkgList.length;
	/**
	 * Returns true when info equals a listed name ignoring case, so "COM.ANDROID.LAUNCHER" is
	 * excluded. A null info gives false, because equalsIgnoreCase returns false for null.
	 */
	public  static boolean filterApk(String info) {
		boolean ret = false;
		for (String PkgName : pkgList) {
			if (PkgName.equalsIgnoreCase(info)) {
				ret = true;
					break;
				}		
			}		
			return ret;
		}


		/**
		 * 获得所有启动Activity的信息，类似于Launch界面
		 */
		public static ArrayList<PackageInformation> getALLApk(Context context) {
			PackageManager pm = context.getPackageManager();
			List<PackageInformation> apps = new ArrayList<PackageInformation>();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> mApps = pm.queryIntentActivities(mainIntent, 0);
			// Sorting by label before the copy loop gives the output the same order.
			Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
			apps.clear();
			for (int i = 0; i < mApps.size(); i++) {
				ResolveInfo ri = mApps.get(i);
				PackageInformation mAppEvery = new PackageInformation();
				mAppEvery.setAppName(ri.loadLabel(pm).toString());
				mAppEvery.setPackageName(ri.activityInfo.packageName);
				mAppEvery.setIcon(ri.loadIcon(pm));
				mAppEvery.setActivityName(ri.activityInfo.name);
				apps.add(mAppEvery);
			}
			// The cast holds because apps was created as an ArrayList.
			return (ArrayList<PackageInformation>) apps;
		}
        
		/*返回数据库中尚未保存的启动应用*/
		public static ArrayList<PackageInformation> getALLApkNoDataRepeat(Context context) {
			PackageManager pm = context.getPackageManager();
			List<PackageInformation> apps = new ArrayList<PackageInformation>();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> mApps = pm.queryIntentActivities(mainIntent, 0);
			Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
			apps.clear();
			AppListDAO mAppListDAO=AppListDAO.getInstance(context);
			for (int i = 0; i < mApps.size(); i++) {
				ResolveInfo ri = mApps.get(i);
				// Stored rows are matched on the package and activity name together. Another
				// activity of the same package is still returned if its own pair is not stored.
				if(!mAppListDAO.isDataExist(ri.activityInfo.packageName,ri.activityInfo.name)){
				PackageInformation mAppEvery = new PackageInformation();
				mAppEvery.setAppName(ri.loadLabel(pm).toString());
				mAppEvery.setPackageName(ri.activityInfo.packageName);
				mAppEvery.setIcon(ri.loadIcon(pm));
				mAppEvery.setActivityName(ri.activityInfo.name);
				apps.add(mAppEvery);}
			}
			return (ArrayList<PackageInformation>) apps;
		}

		public static ArrayList<PackageInformation> getLauncherApk(Context context) {
			PackageManager pm = context.getPackageManager();
			List<PackageInformation> xApps = new ArrayList<PackageInformation>();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> mApps = pm.queryIntentActivities(mainIntent, 0);
			// 按应用显示名称排序
			Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
			xApps.clear();
			for (int i = 0; i < mApps.size(); i++) {
				ResolveInfo ri = mApps.get(i);
				String packagename = ri.activityInfo.packageName;
				PackageInformation mAppEvery = null;

				// Filtering happens after sorting, so the remaining entries keep label order.
				if (!filterApk(packagename)) {
					 mAppEvery = new PackageInformation();
					mAppEvery.setAppName(ri.loadLabel(pm).toString());
					mAppEvery.setPackageName(packagename);
					mAppEvery.setIcon(ri.loadIcon(pm));
					mAppEvery.setActivityName(ri.activityInfo.name);
					xApps.add(mAppEvery);
				}
			}
			return (ArrayList<PackageInformation>) xApps;
		}
}
