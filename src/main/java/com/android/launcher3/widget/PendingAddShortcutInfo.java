/*
 * A pending item that carries the shortcut config activity for a shortcut dragged from the picker,
 * so the shortcut can be completed once it is dropped.
 */
package com.android.launcher3.widget;

import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.pm.ShortcutConfigActivityInfo;

/** Meta data used for late binding of a shortcut dragged from the picker. */
public class PendingAddShortcutInfo extends PendingAddItemInfo {

    public ShortcutConfigActivityInfo activityInfo;

    public PendingAddShortcutInfo(ShortcutConfigActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }
}
