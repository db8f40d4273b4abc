/*
 * Checks that the cloud sync service answers a messenger request with exactly one reply, whose
 * data has has_dirty_data set to true. Before the service is created, the package is installed and
 * uid 10099 is mapped to it. That uid is then set as the binder calling uid, so the request
 * appears to come from that package. Replies arrive on a main-looper handler, which copies each
 * message into a list.
 */
package com.android.launcher.backup.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherCloudSyncServiceTest {

    @Test
    public void cloudAppLearnsThatTheLayoutHasDataToSync() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.heytap.cloud";
        shadowOf(app.getPackageManager()).installPackage(cloud);
        shadowOf(app.getPackageManager()).setPackagesForUid(10099, "com.heytap.cloud");
        ShadowBinder.setCallingUid(10099);
        LauncherCloudSyncService service = Robolectric.buildService(LauncherCloudSyncService.class).create().get();

        List<Message> replies = new ArrayList<>();
        Messenger reply = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied, because the looper recycles the delivered message once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });
        // what 2 and arg1 1 are passed as given, with an empty data bundle; the answer comes back
        // through replyTo.
        Message ask = Message.obtain(null, 2, 1, 0);
        ask.setData(new Bundle());
        ask.replyTo = reply;
        new Messenger(service.onBind(new Intent())).send(ask);
        // The main looper is idled both before and after the launcher's running loopers. Work
        // handed from either side to the other is then done before the replies are counted.
        shadowOf(Looper.getMainLooper()).idle();
        com.android.launcher.RunningLoopers.idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertTrue(replies.get(0).getData().getBoolean("has_dirty_data"));
    }
}
