// Stands in for the branch search SDK's bundle manager (the SDK's core is not in the sources): the bundle server is outside, so every
// update fails.
package io.branch.search;

import bundles.BundleUpdateListener;

public class BundleManager {
    private UsageManager mBundleListener;
    private BundleUpdateListener mUpdateListener;

    public BundleManager(SessionManager sessionManager) {
    }

    public void setBundleListener(UsageManager listener) {
        mBundleListener = listener;
    }

    public void setUpdateListener(BundleUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void start() {
    }

    public void updateBundles(BundleUpdateListener listener) {
        listener.onBundleUpdateInit();
        mUpdateListener.onBundleUpdateInit();
        listener.onBundleUpdateComplete(false);
        mUpdateListener.onBundleUpdateComplete(false);
    }
}
