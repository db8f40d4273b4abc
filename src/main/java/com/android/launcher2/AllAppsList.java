/*
 * Keeps apps in a public list in insertion order. add accepts duplicates, and lookup scans the
 * list and returns the first app whose component package and class both equal the arguments.
 */
package com.android.launcher2;

import java.util.ArrayList;

/** The apps of the all-apps list. */
public class AllAppsList {
    public ArrayList<ApplicationInfo> data = new ArrayList<ApplicationInfo>();

    public void add(ApplicationInfo info) {
        data.add(info);
    }

    /** The app of that activity, or null when it is not in the list. */
    public ApplicationInfo findApplicationInfoLocked(String packageName, String className) {
        for (ApplicationInfo info : data) {
            if (info.componentName.getPackageName().equals(packageName)
                    && info.componentName.getClassName().equals(className)) {
                return info;
            }
        }
        return null;
    }
}
