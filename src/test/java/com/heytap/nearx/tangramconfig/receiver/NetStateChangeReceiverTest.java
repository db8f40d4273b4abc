/*
 * Checks that a config controller built with network-change updates reports StartImmediately once
 * on a connectivity change when it holds no local config. The builder registers a receiver and
 * hands work to the given single-thread executor. The test drains that executor and sends a fresh
 * connectivity broadcast. It then runs the main looper so the receiver's work is done before the
 * collected statuses are compared.
 */
package com.heytap.nearx.tangramconfig.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.heytap.nearx.tangramconfig.TangramConfigCtrl;
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus;
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetStateChangeReceiverTest {
    @Test
    public void aConnectivityChangeWithNoLocalConfigStartsAnUpdateAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<CheckUpdateStatus> statuses = new ArrayList<>();
        ExecutorService io = Executors.newSingleThreadExecutor();
        // The system holds the last connectivity broadcast and hands it to a receiver as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new TangramConfigCtrl.Builder().productId("p1").setNetWorkChangeUpdate().networkCallback(() -> true)
                .executorService(io).updateCallback(new IConfigUpdateListener() {
                    @Override
                    public void onCheckUpdateStatus(CheckUpdateStatus status) {
                        statuses.add(status);
                    }
                }).build(app);
        // Shutting down and awaiting termination lets every task queued on io during build finish
        // before the broadcast, so build's own work cannot race it; after ten seconds the test
        // goes on regardless.
        io.shutdown();
        io.awaitTermination(10, TimeUnit.SECONDS);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing the main looper's clock by one millisecond also runs messages posted with a
        // delay of up to a millisecond, which idle alone leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList(CheckUpdateStatus.StartImmediately), statuses);
    }
}
