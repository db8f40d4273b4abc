/*
 * Runs the Branch SDK's job services and broadcast receivers under Robolectric. Each job gets
 * JobParameters built by hand and is started with onStartJob. The Robolectric service shadow then
 * shows whether the job finished and whether it asked to be rescheduled. Most tests first set up
 * the SessionManager singleton. Asynchronous work is waited on by polling or by advancing the main
 * looper's clock. Broadcast tests send the intent to the application and drain the main looper
 * before checking the session or the usage manager.
 */
package io.branch.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.UserHandle;

import com.android.common.LauncherApplication;

import io.branch.search.internal.rawsqlite.BundleUpdateService;
import io.branch.search.internal.rawsqlite.SQLUpdaterService;
import io.branch.search.internal.services.PingService;
import io.branch.search.internal.services.ScheduledQueryService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BranchJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static JobParameters params(PersistableBundle extras) {
        // JobParameters' constructor is hidden from apps but present in Robolectric's framework
        // jar; here it gets job id 1 and the given extras, with nulls and defaults for everything
        // else.
        return new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);
    }

    private SessionManager session() {
        // Initialises the singleton with a default BranchConfiguration and returns it through
        // getInstance, where the job services also look it up.
        SessionManager.init(app, new BranchConfiguration());
        return SessionManager.getInstance();
    }

    @Test
    public void sqlUpdaterJobHasNoWork() {
        // false from onStartJob means no work is left running, so the job is not waiting for
        // jobFinished.
        assertFalse(Robolectric.buildService(SQLUpdaterService.class).create().get().onStartJob(params(null)));
    }

    @Test
    public void failedPingIsRescheduled() throws Exception {
        session();
        PingService service = Robolectric.buildService(PingService.class).create().get();
        PersistableBundle extras = new PersistableBundle();
        // The .invalid domain never resolves, so the ping cannot succeed.
        extras.putString(PingService.PING_PARAMS, "https://example.invalid/ping");
        // true means the work goes on elsewhere; the loop polls the shadow for at most about two
        // seconds (100 tries of 20 ms) until jobFinished is called.
        assertTrue(service.onStartJob(params(extras)));
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void launcherStartGivesTheJobsTheirSessionAndOptedOutUsersNoScheduledQuery() {
        // Clears the singleton so the service starts as if the launcher had not set Branch up yet.
        ReflectionHelpers.setStaticField(SessionManager.class, "sInstance", null);
        ScheduledQueryService beforeStart = Robolectric.buildService(ScheduledQueryService.class).create().get();
        // With no session, the job returns true and has already asked to be rescheduled by the
        // time onStartJob returns, rather than dropping the run.
        assertTrue(beforeStart.onStartJob(params(null)));
        assertTrue(shadowOf(beforeStart).getIsRescheduleNeeded());
        LauncherApplication launcher = new LauncherApplication();
        // The application object is built by hand and given the test app as its base context, so
        // initBranchManager runs against a working Context.
        launcher.attachBaseContext(app);
        LauncherApplication.initBranchManager(launcher);
        // Once the launcher has initialised Branch, the scheduled query job returns false: it has
        // no work to run and nothing is rescheduled.
        assertFalse(Robolectric.buildService(ScheduledQueryService.class).create().get().onStartJob(params(null)));
    }

    @Test
    public void bundleUpdateWaitsForTheAdIdThenFailsAndIsRescheduled() {
        session();
        BundleUpdateService service = Robolectric.buildService(BundleUpdateService.class).create().get();
        // Returns true and stays unfinished while it waits for the advertising id.
        assertTrue(service.onStartJob(params(null)));
        assertFalse(shadowOf(service).getIsJobFinished());
        // Advancing the main looper clock by 5 seconds lets that wait run out, after which the job
        // fails and asks to be rescheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void localeChangeSchedulesABundleUpdate() {
        SessionManager session = session();
        // Switches the configuration's locale to de-rDE before the broadcast, so the receiver
        // reads the language tag de-DE.
        RuntimeEnvironment.setQualifiers("de-rDE");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de-DE", session.getDeviceInfo().getLanguageTag());
        // A pending job with this id shows that the locale broadcast scheduled the bundle update.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(36310786));
    }

    @Test
    public void profileAddedAndRemovedReachTheUsageManager() {
        // got[0] counts profile-added calls; got[1] keeps the last removed user id and starts at
        // -1, so any delivered id, even 0, would show.
        final int[] got = {0, -1};
        // The session's usage manager is replaced by a recorder before any broadcast is sent.
        session().getLocalInterface().usageManager = new UsageManager(SessionManager.getInstance()) {
            @Override
            public void onProfileAdded() {
                got[0]++;
            }

            @Override
            public void onProfileRemoved(int userId) {
                got[1] = userId;
            }
        };
        // The added broadcast carries a UserHandle under EXTRA_USER, while the removed one carries
        // a plain int under EXTRA_USER_HANDLE; each must be read from its own extra for user 10 to
        // arrive.
        app.sendBroadcast(new Intent("android.intent.action.MANAGED_PROFILE_ADDED")
                .putExtra(Intent.EXTRA_USER, UserHandle.of(10)));
        app.sendBroadcast(new Intent("android.intent.action.MANAGED_PROFILE_REMOVED")
                .putExtra(Intent.EXTRA_USER_HANDLE, 10));
        // Receivers run on the main looper, so it is drained before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got[0]);
        assertEquals(10, got[1]);
    }
}
