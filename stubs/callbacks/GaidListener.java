// Stands in for the branch search SDK's advertising id wait (the SDK's core is not in the sources): the first of the configuration
// sync and the delay starts the waiting bundle update job.
package callbacks;

import android.app.job.JobParameters;
import android.os.Handler;

import io.branch.search.BranchConfiguration;
import io.branch.search.SessionManager;
import io.branch.search.internal.rawsqlite.BundleUpdateService;

import java.util.concurrent.atomic.AtomicBoolean;

public class GaidListener implements Runnable {
    private final BundleUpdateService mService;
    private final AtomicBoolean mCalled;
    private final BranchConfiguration mConfiguration;
    private final Handler mHandler;
    private final SessionManager mSessionManager;
    private final JobParameters mParams;

    public GaidListener(BundleUpdateService service, AtomicBoolean called, BranchConfiguration configuration,
            Handler handler, SessionManager sessionManager, JobParameters params) {
        mService = service;
        mCalled = called;
        mConfiguration = configuration;
        mHandler = handler;
        mSessionManager = sessionManager;
        mParams = params;
    }

    @Override
    public void run() {
        if (mCalled.getAndSet(true)) {
            return;
        }
        mHandler.removeCallbacks(this);
        mConfiguration.removeListener(mService.configListener);
        mService.configListener = null;
        mService.startJob(mSessionManager, mParams);
    }
}
