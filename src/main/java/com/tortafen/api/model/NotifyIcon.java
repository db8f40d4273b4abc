/*
 * Groups three integer resource ids for a notification: a normal icon, a white icon and a
 * background colour.
 */
package com.tortafen.api.model;

public class NotifyIcon {
	public int mNormalIconResId;
	public int mWhiteIconResId;
	public int mBackgroundColorId;

	public NotifyIcon (int normalResId ,
			int whiteResId , int colorId) {
		mWhiteIconResId = whiteResId;
		mNormalIconResId = normalResId;
		mBackgroundColorId = colorId;
	}
}
