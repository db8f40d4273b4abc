package com.oplus.posteffect.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryHelperTest {

    @Test
    public void delaysGrowToTheCapAndStartOverAfterAQuietSuccess() {
        List<String> retries = new ArrayList<>();
        RetryHelper helper = new RetryHelper(5000, new Handler(Looper.getMainLooper()),
                RetryHelperKt.newRatioRetryDelayProvider(1000, 2, 3000),
                (delay, times) -> {
                    retries.add(times + ":" + delay);
                    return Unit.INSTANCE;
                });
        for (int i = 0; i < 3; i++) {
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
}
