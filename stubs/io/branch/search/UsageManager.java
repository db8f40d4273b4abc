// Stands in for the branch search SDK's usage manager (the SDK's core is not in the sources): it reads no usage statistics; a refresh
// runs its follow-up on the main thread.
package io.branch.search;

import android.os.Handler;
import android.os.Looper;

import bundles.BundleUpdateListener;

public class UsageManager implements BundleUpdateListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BundleManager mBundleManager;

    public UsageManager(SessionManager sessionManager) {
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setBundleManager(BundleManager bundleManager) {
        mBundleManager = bundleManager;
    }

    public void refresh(Runnable done) {
        if (done != null) {
            mHandler.post(done);
        }
    }

    public void onAppLaunch(AppLaunchEvent event) {
    }

    public void onProfileAdded() {
        refresh(null);
    }

    public void onProfileRemoved(int userId) {
    }

    @Override
    public void onBundleUpdateInit() {
    }

    @Override
    public void onBundleUpdateComplete(boolean success) {
    }
}
