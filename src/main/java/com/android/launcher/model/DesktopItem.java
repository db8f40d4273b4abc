/*
 * Base for desktop tiles: each supplies a view and its listeners, items sort ascending by
 * mPriority, and the search hint defaults to empty.
 */
package com.android.launcher.model;

import android.view.View;

public abstract class DesktopItem implements Comparable<DesktopItem>{
		
	public long mPriority;
	
	public String mTag = "";
	
	public abstract View getView();
	public abstract void bindListener();
	
	@Override
	public int compareTo(DesktopItem other) {
		return mPriority>other.mPriority ? 1 
				: (mPriority<other.mPriority) ? -1 : 0;
	}
	
	public String getSearchHint(){
		return "";
	}
}
