/*
 * Checks a component's package name against a fixed list of package names, so callers can filter
 * those components out.
 */
package com.velvera;

import android.content.ComponentName;

public class AllAppsHelper {
	
	private static final String[] mExcludedApps = { "com.ts.MainUI", "com.ts.bt.BtConnectActivity", "com.android.contacts", "com.ts.dvdplayer", "com.mxtech.videoplayer.ad", "com.android.providers.downloads.ui", "com.synmoon.usbcamera" };
	
	/**
	 * Returns true on the first exact package match; the class name never changes the result, so
	 * every class of a listed package is excluded.
	 */
	public static boolean checkNeedExclude(ComponentName component)
	{
		String packageName = component.getPackageName();
		String className = component.getClassName();
		boolean isExcluded = false;
		for (String pckNamge : mExcludedApps)
		{
			if (packageName.equals(pckNamge))
			{
				if (packageName.equals("com.ts.MainUI") && className.equals("com.ts.bt.BtConnectActivity"))
				{
				}
				isExcluded = true;
				break;
			}
		}
		
		return isExcluded;
	}

}
