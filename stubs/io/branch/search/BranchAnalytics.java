// Stands in for the branch search SDK's analytics window id while the first commit's
// BranchAnalytics.java (the analytics uploader, which needs about twenty classes of the SDK's
// absent core) stays excluded. Remove this file when that one is built.
package io.branch.search;

public class BranchAnalytics {
    public static String analyticsWindowId = "BRANCH_ANALYTICS_NO_VAL";

    public static String getAnalyticsWindowId() {
        return analyticsWindowId;
    }
}
