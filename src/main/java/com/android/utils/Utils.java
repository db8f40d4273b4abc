/*
 * Static helpers used by callers on both old and new Android versions: an API-level test picks
 * between the current API and a fallback for screen size and widget binding. For widget binding,
 * the fallback path finds the hidden method with a reflective lookup that walks up the class
 * hierarchy. Other helpers match an intent's component against the all-app suffixes, check whether
 * a package is installed, and read or write system settings. Failures inside these helpers are
 * caught and printed, so callers only see false or null.
 */
package com.android.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.lang.reflect.Method;

public class Utils {
	private static final String TAG = "Utils";

	/**
	 * Class name suffix of the all-app main activity
	 */
	public static final String ALL_APP_CLASS_NAME = ".all.app.MainActivity";

	/**
	 * Package name suffix of the all-app
	 */
	public static final String ALL_APP_PACKAGE_NAME = ".all.app";

	public static final void startBootApp(final Context context) {
	}

	public static final void appStart(final Context context) {
	}

	/**
	 * True on API 17 (JELLY_BEAN_MR1) and above, where getCurrentSizeRange is available.
	 */
	public static final boolean osIsUpToJerryBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * Fills both points; below API 17 both get the same display size, so smallest and largest
	 * match and no orientation range is reported.
	 */
	public static final void getCurrentScreenSize(Display display,
			Point outSmallestSize, Point outLargestSize) {
		if (osIsUpToJerryBean()) {
			display.getCurrentSizeRange(outSmallestSize, outLargestSize);
		} else {
			// Fallback path: e.g. metrics of 800x480 give both points x=800, y=480, since no size
			// range can be read.
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			outSmallestSize.x = width;
			outSmallestSize.y = height;
			outLargestSize.x = width;
			outLargestSize.y = height;
		}
	}

	/**
	 * Bind a widget id without options.
	 */
	public static final boolean bindAppwidgetId(AppWidgetManager appWidgetManager,
			int appWidgetID, ComponentName componentName) {
		// The null bundle means that on API 17+ the widget is bound without options.
		return bindAppwidgetId(appWidgetManager, appWidgetID, componentName, null);
	}

	/**
	 * Bind a widget id; below API 17 the hidden bindAppWidgetId is called through reflection.
	 */
	public static final boolean bindAppwidgetId(AppWidgetManager appWidgetManager,
			int appWidgetID, ComponentName componentName, Bundle bundle) {
		boolean isSuccess = false;
		// Below API 17 the bundle argument is ignored, because the reflective call takes only id
		// and component.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			isSuccess = appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetID, componentName,
					bundle);
		} else {
			Method bindAppWidgetId = null;
			try {
				// If no method is found, getMethod returns null and invoke throws, which the catch
				// turns into a false result.
				bindAppWidgetId = Utils.getMethod(AppWidgetManager.class, "bindAppWidgetId",
						new Class[] { int.class, ComponentName.class });
				bindAppWidgetId.invoke(appWidgetManager, appWidgetID, componentName);
				// Success here only means the reflective call returned without throwing.
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "bindAppwidgetId,component = " + componentName + " is success = "
				+ isSuccess);
		return isSuccess;
	}

	/**
	 * From Reflection to get the Method.
	 */
	public static Method getMethod(Class clazz, String name, Class params[]) throws Exception {
		// Lookup order: any declared method of clazz regardless of access, then public methods
		// including inherited ones, then the same search on the superclass. The result is null
		// once the hierarchy is exhausted. Only NoSuchMethodException is caught, so other
		// reflection errors reach the caller.
		Method method = null;
		try {
			method = clazz.getDeclaredMethod(name, params);

		} catch (NoSuchMethodException e) {
			try {
				method = clazz.getMethod(name, params);

			} catch (NoSuchMethodException ex) {
				if (clazz.getSuperclass() != null) {
					method = getMethod(clazz.getSuperclass(), name, params);
				}
			}
		}
		return method;
	}

	/**
	 * Judge the component intent is all-app
	 */
	public static final boolean isAllAppView(Intent intent) {
		boolean ret = false;
		// An intent without an explicit component gives false. Otherwise both the package and
		// class names must contain the suffixes, e.g. package "x.all.app" with class
		// "x.all.app.MainActivity".
		ComponentName componentName = intent.getComponent();
		if (componentName != null && componentName.getPackageName().contains(ALL_APP_PACKAGE_NAME)
				&& componentName.getClassName().contains(ALL_APP_CLASS_NAME)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Check whether if a package is installed.
	 * 
	 */
	public static boolean checkInstall(Context context, String packageName) {
		boolean isInstalled = false;
		try {
			// A missing package makes getPackageInfo throw NameNotFoundException, which is caught
			// and reported as not installed.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				isInstalled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * write to system settings.
	 */
	public static final void writeDataToSettings(ContentResolver resolver, String name,
			String value) {
		try {
			// Any exception, such as a missing-permission error, is printed and swallowed, so
			// callers cannot tell whether the write happened.
			Settings.System.putString(resolver, name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the data from system settings.
	 */
	public static final String getStringFromSettings(ContentResolver resolver, String tag) {
		String value = null;
		try {
			// Stays null when the name has no entry or the read throws.
			value = Settings.System.getString(resolver, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
