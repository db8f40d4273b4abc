/*
 * DownloadAppInfo variant carrying a frameId; both mark methods put it before the package name in
 * the note and write to a different fixed record file than the parent.
 */
package com.android.launcher.model;

import com.android.launcher.utils.MarkUtils;

public class SuspendFrameAppInfo extends DownloadAppInfo {
	public String frameId;
	
	/*
	 * override方法，在记录中添加frameId
	 */
	
	@Override
	public void markDownloadSuccess() {
		String note = frameId + " -- " + mPackageName + " downloads successful.";
		MarkUtils.mark("/sdcard/note.rec", note);
	}
	
	@Override
	public void markInstallSuccess() {
		String note = frameId + " -- " + mPackageName + " installs successful.";
		MarkUtils.mark("/sdcard/note.rec", note);
	}

}
