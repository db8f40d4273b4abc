/*
 * Plain data holder whose fields FolderItem copies in its constructor.
 */
package com.android.launcher.model;

import android.graphics.drawable.Drawable;
import android.view.View;

public class FolderInfo {
	
	public String label;
	public Drawable icon;
	public int priority;
	
	public View fromView;
	public View folderView;
}
