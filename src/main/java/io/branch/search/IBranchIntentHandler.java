package io.branch.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import java.util.List;

/**
 * Using this interface clients can override intent and app launching operations.
 */
public interface IBranchIntentHandler {

    /**
     * Queries for all intent handlers in a given intent.
     *
     * @param context context to use.
     * @param intent  the given intent.
     * @param flags   flags for querying.
     * @return a list of {@link ResolveInfo} instances.
     */
    List<ResolveInfo> queryIntentActivities(Context context, Intent intent, int flags);

    /**
     * Starts an intent.
     *
     * @param context context to use.
     * @param intent  intent to start.
     */
    void startActivity(Context context, Intent intent);

    /**
     * Opens an app.
     *
     * @param context     context to use.
     * @param packageName the app package name to open.
     * @param userHandle  the app user handle.
     * @return returns true on success.
     */
    boolean openApp(Context context, String packageName, UserHandle userHandle);
}
