/*
 * Holds one entry of an access-control app list, keyed either by package and activity name or by
 * an icon code, and answers whether a given package, component or icon code matches it. Entries
 * built from an icon code get a fixed package name and a null activity name, so they match only by
 * icon code or by that package name.
 */
package com.android.launcher2.priorityapp;

/**
 * This class manages app information to evaluate Access Control List state.
 *
 */
public class AclAppInfo {
    /**
     * Marks an entry built from names; because isAclApp(int) compares raw values, a query with -1
     * matches every such entry.
     */
    public static final int ICON_CODE_DEFAULT_VALUE = -1;

    private final String mPackageName;
    private final String mActivityName;
    private final int mIconCode;

    AclAppInfo(String packageName, String activityName) {
        this(packageName, activityName, ICON_CODE_DEFAULT_VALUE);
    }

    /**
     * Builds an icon-code entry under the same fixed package name that AuthManager checks when it
     * chooses between name matching and icon matching.
     */
    AclAppInfo(int iconCode) {
        this("jp.co.ricoh.advop.legacyappmanager", null, iconCode);
    }

    AclAppInfo(String packageName, String activityName, int iconCode) {
        mPackageName = packageName;
        mActivityName = activityName;
        mIconCode = iconCode;
    }

    /**
     * Determines whether the specified package name and activity name are ACL app or not.
     *
     * @param packageName
     *            package name which is determined
     * @param activityName
     *            activity name which is determined
     * @return If true, specified packageName/activityName is ACL app.
     */
    public boolean isAclApp(String packageName, String activityName) {
        // Both stored names must be non-null, so icon-code entries never match here even when the
        // package name agrees.
        return mPackageName != null && mActivityName != null
                && mPackageName.equals(packageName) && mActivityName.equals(activityName);
    }

    /**
     * Determines whether the specified icon code is system hard key or not.
     *
     * @param iconCode
     *            iconCode which is determined
     * @return If true, specified iconCode is system hard key.
     */
    public boolean isAclApp(int iconCode) {
        return mIconCode == iconCode;
    }

    /**
     * Determines whether the specified package name is ACL app or not.
     *
     * @param packageName
     *            package name which is determined
     * @return If true, specified packageName is ACL app.
     */
    public boolean isAclApp(String packageName) {
        // Compares the package alone, so an icon-code entry matches its fixed package name here.
        return (mPackageName == null) ? false : mPackageName.equals(packageName);
    }
}
