/*
 * Job service that never does any work: starting a job reports that nothing is left running,
 * stopping asks for no reschedule, and the bundle callbacks are empty.
 */
package io.branch.search.internal.rawsqlite;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.atomic.AtomicBoolean;

import bundles.BundleUpdateListener;

/**
 * Stub job service that performs no work.
 */
public class SQLUpdaterService extends JobService implements BundleUpdateListener {

    /**
     * These flags are private, so they are separate from the same-named flags in the bundle update
     * service.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    private static final AtomicBoolean scheduled = new AtomicBoolean(false);

    @Override public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public void onBundleUpdateInit() {

    }

    @Override
    public void onBundleUpdateComplete(boolean success) {

    }

    @Override public boolean onStopJob(JobParameters params) {
        return false;
    }

}
