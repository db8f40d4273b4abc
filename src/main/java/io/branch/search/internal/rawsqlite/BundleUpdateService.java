package io.branch.search.internal.rawsqlite;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.os.Handler;

import androidx.annotation.NonNull;

import io.branch.search.BranchConfiguration;
import io.branch.search.BundleManager;
import io.branch.search.ConfigListener;
import io.branch.search.ConnectionState;
import io.branch.search.JobUtil;
import io.branch.search.SessionManager;

import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import callbacks.ConfigObserver;
import callbacks.GaidListener;

import bundles.BundleUpdateListener;

/**
 * Job service that schedules and runs bundle updates.
 */
public class BundleUpdateService extends JobService implements BundleUpdateListener {

    // Set while a bundle update job is running.
    public static final AtomicBoolean running = new AtomicBoolean(false);

    // Set when an immediate update is scheduled, to prevent concurrent requests.
    // It is cleared once the bundle update completes.
    public static final AtomicBoolean scheduled = new AtomicBoolean(false);

    // Saving job parameters, necessary for jobFinished().
    public JobParameters jobParams;

    /**
     * A job is scheduled only when none with this id is pending or when skipIfExists is true. The
     * same id is used for lookup and scheduling, so scheduling again replaces any pending job.
     */
    public static void scheduleJob(@NonNull SessionManager branch,
                                           long minLatencyMillis,
                                           long deadlineMillis,
                                           boolean skipIfExists) {
        JobScheduler jobScheduler = (JobScheduler) branch.getContext().getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo info = jobScheduler == null ? null : jobScheduler.getPendingJob(36310786);
        if (info == null || skipIfExists) {
            JobScheduler scheduler = branch.getContext().getSystemService(JobScheduler.class);
            if (scheduler != null) {
                // The scheduled flag is set only for immediate jobs, meaning those with a zero
                // deadline.
                scheduled.set(deadlineMillis == 0);
                ComponentName componentName = new ComponentName(branch.getContext(), BundleUpdateService.class);
                JobInfo.Builder builder = new JobInfo.Builder(36310786, componentName)
                        .setMinimumLatency(minLatencyMillis)
                        .setOverrideDeadline(deadlineMillis)
                        .setPersisted(true)
                        .setRequiresBatteryNotLow(true);
                // Retries start after 10 * 60 * 1000 = 600000 ms (ten minutes) and grow
                // exponentially.
                builder.setBackoffCriteria(10 * 60 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
                scheduler.schedule(builder.build());
            } else {
                branch.logError("SQLUpdaterService.schedule", "jobScheduler is null?! (should never happen)");
            }
        }
    }

    /**
     * Returns true because the update runs asynchronously. jobFinished is called later from
     * onBundleUpdateComplete using the saved jobParams.
     */
    public final boolean startJob(@NonNull SessionManager branch, JobParameters params) {
        // Make sure we only start one copy.
        if (!running.get()) {
            running.set(true);
            jobParams = params;
            BundleManager bundleManager;
            if ((bundleManager = branch.getLocalInterface().bundleManager) != null) {
                bundleManager.updateBundles( this);
            } else {
                onBundleUpdateComplete(false);
            }
            return true;
        } else {
            branch.logError("SQLUpdaterService.doStartJob", "attempted to start bundle download job, while the last one"
                    + " hasn't completed yet.");
            return false;
        }
    }

    // A currently active config listener.
    public volatile ConfigListener configListener = null;

    @Override public boolean onStartJob(JobParameters params) {
        if (JobUtil.shouldSkip(params)) { return false; }
        Objects.toString(Calendar.getInstance().getTime());

        // Abort if Branch is not running.
        SessionManager sessionManager = SessionManager.getInstance();
        // With no session, the job is reported finished with a reschedule request.
        if (sessionManager == null) { jobFinished(params, true); return true; }

        // Abort immediately if we don't have sufficient connectivity.
        ConnectionState state = ConnectionState.get(sessionManager.getContext());
        // Returning false tells the scheduler that no work is in progress, so this run ends here.
        if (!state.isSufficient()) { scheduled.set(false); return false; }

        // Abort immediately if we have set branch to ignore all updates.
        if (sessionManager.getConfiguration().isDisabled()) { scheduled.set(false); return false; }

        // Without a GAID yet, wait for one before starting the job.
        BranchConfiguration config = sessionManager.getConfiguration();
        if (config.getGaid() == null) {
            // Only one config listener is kept per service instance. A later start while it is set
            // returns false.
            if (configListener != null) {
                // A listener is already set.
                // Just abort here, it will set the job running when the task finishes.
                sessionManager.logError("SQLUpdaterService.listenToGAIDUpdates",
                        "Returning a duplicate registration for config changes.");
            } else {
                // Register a callback for getting the GAID, which retries the job execution,
                // and also run it after a delay of 5 seconds.
                Handler handler = new Handler();
                BranchConfiguration configuration = sessionManager.getConfiguration();
                AtomicBoolean gaidCallbackCalled = new AtomicBoolean(false);
                GaidListener callback = new GaidListener(this, gaidCallbackCalled,
                        configuration, handler, sessionManager, params);

                configListener = new ConfigObserver(callback);
                config.addListener(configListener);

                // The config listener and this delayed post (5000 ms) both call the same callback,
                // which shares the gaidCallbackCalled flag. Returning true keeps the job active
                // until jobFinished is called.
                handler.postDelayed(callback, 5000);
                return true;
            }
            return false;
        }

        return startJob(sessionManager, params);
    }

    /** Returns true so the job is rescheduled; completion is reported through
     * {@link #jobFinished} once the bundle update callback arrives. */
    @Override public boolean onStopJob(JobParameters params) {
        Objects.toString(params);
        return true;
    }

    /**
     * Does nothing while a job runs or an immediate job is already scheduled. getAndSet lets only
     * one caller schedule until onBundleUpdateComplete clears the flag.
     */
    public static void triggerUpdate(@NonNull SessionManager branch) {
        if (!running.get()) {
            if (!scheduled.getAndSet(true)) {
                scheduleJob(branch,0, 0, true);
            }
        }
    }

    @Override
    public void onBundleUpdateInit() {

    }

    @Override
    public void onBundleUpdateComplete(boolean success) {
        // A failed update asks for a reschedule under the backoff set in scheduleJob. Both flags
        // are cleared so triggerUpdate can schedule again, and only success marks the connection
        // state as updated.
        jobFinished(jobParams, !success);
        running.set(false);
        scheduled.set(false);
        if (success && SessionManager.getInstance() != null) {
            ConnectionState.get(SessionManager.getInstance().getContext()).markUpdated();
        }
    }
}
