package io.branch.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import io.branch.search.internal.rawsqlite.SQLUpdaterService;
import io.branch.search.internal.services.PingService;
import io.branch.search.internal.services.ScheduledQueryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BranchJobsTest {
    private static JobParameters params(PersistableBundle extras) {
        return new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void sqlUpdaterJobHasNoWork() {
        assertFalse(Robolectric.buildService(SQLUpdaterService.class).create().get().onStartJob(params(null)));
    }

    @Test
    public void failedPingIsRescheduled() throws Exception {
        SessionManager.init(new BranchConfiguration());
        PingService service = Robolectric.buildService(PingService.class).create().get();
        PersistableBundle extras = new PersistableBundle();
        extras.putString(PingService.PING_PARAMS, "https://example.invalid/ping");
        assertTrue(service.onStartJob(params(extras)));
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void optedOutUserGetsNoScheduledQuery() {
        SessionManager.init(new BranchConfiguration());
        assertFalse(Robolectric.buildService(ScheduledQueryService.class).create().get().onStartJob(params(null)));
    }
}
