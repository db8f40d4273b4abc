/*
 * Holds what the download flow tracks for one package: the source and icon URLs, an optional icon,
 * sizes and progress. The two mark methods pass a one-line note naming the package to
 * MarkUtils.mark with a fixed record file.
 */
package com.android.launcher.model;

import android.graphics.drawable.Drawable;

import com.android.launcher.utils.MarkUtils;

public class DownloadAppInfo {
	
	public String mPackageName;
	public String mDownloadUrl;
	public String mIconUrl;
	public Drawable icon = null;
	
	public int size = 0;
	public int currentSize = 0;
	public int progress = 0;
	
	@Override
	public String toString(){
		return "PackageName:" + mPackageName + "/DownloadUrl:" + mDownloadUrl 
				+ "/IconUrl:" + mIconUrl + "/size:" + size;
	}

	public void markDownloadSuccess() {
		String note = mPackageName + " downloads successful.";
		MarkUtils.mark("/sdcard/download.rec", note);
	}
	
	public void markInstallSuccess() {
		String note = mPackageName + " installs successful.";
		MarkUtils.mark("/sdcard/download.rec", note);
	}
}
