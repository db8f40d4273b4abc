// Stands in for the branch search SDK's app result base (the SDK's core is not in the sources).
package io.branch.search;

import android.os.UserHandle;

/** An app found by a search; T is the type of the app's links. */
public class BranchBaseAppResult<T> {
    private final String mPackageName;
    private final UserHandle mUserHandle;
    private final String mAppName;

    public BranchBaseAppResult(String packageName, UserHandle user, String appName) {
        mPackageName = packageName;
        mUserHandle = user;
        mAppName = appName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public UserHandle getUserHandle() {
        return mUserHandle;
    }

    public String getAppName() {
        return mAppName;
    }
}
