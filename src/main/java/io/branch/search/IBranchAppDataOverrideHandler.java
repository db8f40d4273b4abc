package io.branch.search;

import android.os.UserHandle;

/**
 * Lets the host app supply an AppDataOverride per package and user.
 */
public interface IBranchAppDataOverrideHandler {

    /**
     * Gets an app data override entity.
     *
     * @param packageName the app package.
     * @param userHandle  the app user handle.
     * @return an AppDataOverride instance.
     */
    AppDataOverride fetchOverride(String packageName, UserHandle userHandle);
}
