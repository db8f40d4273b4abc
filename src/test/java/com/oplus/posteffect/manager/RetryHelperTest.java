/*
 * Tests RetryHelper and ServiceConnector against Robolectric's paused main looper, advancing time
 * only through idleFor so each retry fires when the test lets the clock run. RetryHelper's delays
 * come from a ratio provider and restart after a success followed by a quiet wait.
 * ServiceConnector's blocking request must return its default value when the service intent cannot
 * be bound.
 */
package com.oplus.posteffect.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryHelperTest {

    @Test
    public void delaysGrowToTheCapAndStartOverAfterAQuietSuccess() {
        List<String> retries = new ArrayList<>();
        // The 5000 is the wait the test lets pass after notifyRetrySuccessful before the count
        // restarts. The provider starts at 1000, multiplies by 2 and stops at 3000. The callback
        // records each retry as times:delay.
        RetryHelper helper = new RetryHelper(5000, new Handler(Looper.getMainLooper()),
                RetryHelperKt.newRatioRetryDelayProvider(1000, 2, 3000),
                (delay, times) -> {
                    retries.add(times + ":" + delay);
                    return Unit.INSTANCE;
                });
        for (int i = 0; i < 3; i++) {
            // Two requests per round still add one entry each round, so a request made while one
            // is pending adds nothing. The delays trace as 1000, then 1000 × 2 = 2000, then 4000
            // capped to 3000.
            helper.requestRetry();
            helper.requestRetry();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertEquals(List.of("1:1000", "2:2000", "3:3000"), retries);
        helper.notifyRetrySuccessful();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        helper.requestRetry();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1:1000", retries.get(3));
    }

    @Test
    public void aBlockingRequestGetsItsDefaultWhenTheServiceCannotBeBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("test.BLUR_SERVICE");
        HandlerThread work = new HandlerThread("blur-work");
        work.start();
        ServiceConnector<IInterface, IInterface> connector = new ServiceConnector<>(app,
                new Intent("test.BLUR_SERVICE"), () -> null, new Handler(work.getLooper()),
                binder -> null, connected -> Unit.INSTANCE, () -> true);
        String[] result = new String[1];
        // The request runs on its own daemon thread because it blocks until answered. The join
        // timeout keeps a bind that never completes from stalling the suite.
        Thread caller = new Thread(() -> result[0] = connector.sendBlockingRequest(
                new ServiceConnector.BlockingRequest<IInterface, String>() {
                    @Override
                    public String process(IInterface blurService) {
                        return "service";
                    }

                    @Override
                    public String defaultValue() {
                        return "default";
                    }
                }));
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);
        work.quitSafely();
        assertEquals("default", result[0]);
    }
}
