// Stands in for the branch search SDK's activity list helper (the SDK's core is not in the sources).
package io.branch.search;

import android.content.pm.LauncherActivityInfo;

import java.util.List;

final class ActivityListHelper {
    private ActivityListHelper() {
    }

    /** The package's first launcher activity, or null when it has none. */
    static LauncherActivityInfo findLauncherActivity(List<LauncherActivityInfo> infoList) {
        return infoList.isEmpty() ? null : infoList.get(0);
    }
}
