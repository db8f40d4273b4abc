/*
 * Extends ItemInfo with the component of an item still waiting to be placed on the workspace.
 */
package com.android.launcher3;

import android.content.ComponentName;

import com.android.launcher3.model.data.ItemInfo;

/** Meta data of an item that is not yet on the workspace (from the widget picker, a shortcut). */
public class PendingAddItemInfo extends ItemInfo {

    public ComponentName componentName;
}
