/*
 * Holds the preference names, property keys and default lists used for launcher customization,
 * plus checks that decide whether an app or widget may be shown. CUSTOM_APP and CUSTOM_WIDGET
 * start out null, and every check treats null as no restriction and returns true; once a set is
 * assigned, only listed entries pass. The package checks compare bare package names and depend on
 * LauncherApplication.isCustom. The class checks compare "{package/class}" strings and take the
 * mode as a parameter.
 */
package com.android.launcher2.custom;

import com.android.launcher2.LauncherApplication;

import java.util.HashSet;
import java.util.Set;

public class CustomContact {
	static public final String PROPERTIES_CUSTOM = "sys.launcher.custom";
	static public final String PROPERTIES_LOCK_ICON = "sys.launcher.icon_lock";
	static public final String PROPERTIES_CUSTOM_ICONS = "sys.launcher.icons";
	static public final String PROPERTIES_CUSTOM_MODE = "persist.sys.custom";

	static public final String CUSTOM_APP_PREFERENCE = "custom.app";
	static public final String KEY_CUSTOM_APPS = "CUSTOM_APPS";
	static public final String KEY_CUSTOM_WIDGETS = "CUSTOM_WIDGETS";
	static public final String CUSTOM_APP_CHANGE="CUSTOM_APP_CHANGE";

	/**
	 * Shared, mutable state read by every check below; null means no filter is in force.
	 */
	static public Set<String> CUSTOM_APP = null;
	static public Set<String> CUSTOM_WIDGET = null;
	/**
	 * Uses double-brace initialization: an anonymous HashSet subclass that fills itself in its
	 * instance initializer.
	 */
	static public final HashSet<String> DEF_APPS=new HashSet<String>(){{
		add("com.akuvox.phone");
		add("com.android.calculator2");
		add("com.android.browser");
		add("com.android.calendar");
		add("com.android.deskclock");
		add("android.rk.RockVideoPlayer");
		add("com.android.gallery3d");
		add("com.starnet.tr069");
		add("cn.jejay.ping");
		add("com.techbridge.xw");
		add("com.techbridge");
		add("com.android.music");
		add("com.android.quicksearchbox");
	}
	};
	static public final HashSet<String> DEF_WIDGETS=new HashSet<String>(){{
		add("com.akuvox.phone");
	}
	};
	/**
	 * Returns false only when custom mode is on, CUSTOM_APP is set and no entry equals the bare
	 * package name; entries stored in "{package/class}" form never match here.
	 */
	public static boolean checkIsCustomApp(String packageName) {

		if (LauncherApplication.isCustom()) {
			if (CUSTOM_APP == null)
				return true;
			for (String s : CUSTOM_APP) {
				if (s.equals(packageName)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	public static boolean checkIsCustomWidget(String packageName) {
		
		if (LauncherApplication.isCustom()) {
			if (CUSTOM_WIDGET == null)
				return true;
			for (String s : CUSTOM_WIDGET) {
				if (s.equals(packageName)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Example: package a.b with class a.b.Main matches only the entry "{a.b/a.b.Main}"; when
	 * isCustom is false, the set is not consulted.
	 */
	public static boolean checkIsCustomAppClass(String packageName,String className,boolean isCustom) {

		if (isCustom) {
			if (CUSTOM_APP == null)
				return true;
			
			for (String s : CUSTOM_APP) {
				if (s.equals("{"+packageName+"/"+className+"}")) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	public static boolean checkIsCustomWidgetClass(String packageName,String className,boolean isCustom) {

		if (isCustom) {
			if (CUSTOM_WIDGET == null)
				return true;
			
			for (String s : CUSTOM_WIDGET) {
				if (s.equals("{"+packageName+"/"+className+"}")) {
					return true;
				}
			}
			return false;
		}
		return true;
	}


}
