package com.android.launcher3.dragndrop;

import com.android.launcher3.PendingAddItemInfo;

/** The pending item of a drag from the search app. */
public class PendingSearchAddItemInfo extends PendingAddItemInfo {
}
