// Stands in for the branch search SDK's session manager (the SDK's core is not in the sources): it
// keeps the context, configuration and device info it starts with and the local interface.
package io.branch.search;

import android.content.Context;
import android.util.Log;

import io.branch.search.internal.interfaces.LocalInterface;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static SessionManager sInstance;

    private final Context mContext;
    private final BranchConfiguration mConfig;
    private final DeviceInfo mDeviceInfo;
    private final List<IBranchClosableObject> mClosables = new ArrayList<IBranchClosableObject>();
    private LocalInterface mLocalInterface;

    public final EventTracker eventTracker = new EventTracker();

    SessionManager(Context context, BranchConfiguration config) {
        mContext = context.getApplicationContext();
        mConfig = config;
        mDeviceInfo = new DeviceInfo(mContext);
    }

    /** Starts a session with its local interface. */
    static void init(Context context, BranchConfiguration config) {
        sInstance = new SessionManager(context, config);
        sInstance.mLocalInterface = new LocalInterface(sInstance);
    }

    public static SessionManager getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public BranchConfiguration getConfig() {
        return mConfig;
    }

    public BranchConfiguration getConfiguration() {
        return mConfig;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public LocalInterface getLocalInterface() {
        return mLocalInterface;
    }

    public void registerClosable(IBranchClosableObject closable) {
        mClosables.add(closable);
    }

    public void log(String where, String message) {
        Log.d("BranchSearch", where + ": " + message);
    }

    public void logError(String where, String message) {
        Logger.logError(where, message);
    }

    /** Whether the event was tracked: never, without the SDK's analytics service. */
    public static boolean trackEvent(AnalyticsEvent event) {
        return false;
    }
}
