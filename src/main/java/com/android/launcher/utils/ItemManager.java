/*
 * Passes item status queries and updates through to HomeActivity, so the Context given must be the
 * HomeActivity instance or the cast throws ClassCastException.
 */
package com.android.launcher.utils;

import android.content.Context;

import com.android.launcher.HomeActivity;
import com.android.launcher.model.PrepareItem;

public class ItemManager {

	public static int getItemStatus(Context context, String tag) {
		return ((HomeActivity) context).getItemStatus(tag);
	}
	
	public static PrepareItem setPrepareItemStatus(Context context, String tag, int state) {
		return ((HomeActivity) context).setPrepareItemStatus(tag, state);
	}

	public static boolean isItemExist(Context context, String tag) {
		// Any status other than APP_NOT_EXIST (0) counts as existing, including APP_UNKNOWN (-1).
		return (getItemStatus(context, tag) != ConstantsUtils.APP_NOT_EXIST);
	}
}
