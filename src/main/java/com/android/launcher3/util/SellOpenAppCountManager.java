/*
 * Keeps an in-memory count of opens per package name in a static map shared by the process. Both
 * methods lock on the class. Counts start at zero and do not outlive the process.
 */
package com.android.launcher3.util;

import com.android.launcher3.model.data.ItemInfo;

import java.util.HashMap;
import java.util.Map;

/** Counts the app opens in the sale (demo) mode, per package. */
public class SellOpenAppCountManager {

    private static final Map<String, Integer> sCounts = new HashMap<>();

    /** Counts one open of the item's app. */
    public static synchronized void startClickCount(ItemInfo info) {
        if (info == null || info.getTargetPackage() == null) {
            return;
        }
        // merge stores 1 for a new package and otherwise adds 1, so a third open turns 2 into 3.
        sCounts.merge(info.getTargetPackage(), 1, Integer::sum);
    }

    public static synchronized int getClickCount(String packageName) {
        Integer count = sCounts.get(packageName);
        return count == null ? 0 : count;
    }
}
