/*
 * Drives the launcher's bound services through their Messenger protocol and checks the Bundles
 * they reply with. Each test calls send, which binds a newly created service, posts one Message
 * carrying an empty data Bundle and a replyTo Messenger, then idles the main looper until a reply
 * reaches the shared replies list. The @Before step attaches the launcher's application to the
 * Robolectric application and initialises LauncherModeManager before any service is created.
 * fromCloud makes later binder calls appear to come from an installed cloud-sync package.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.android.common.LauncherApplication;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.breeno.LauncherBreenoService;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class LauncherServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every reply of the current test in arrival order, so the reply to a test's second send
     * is at index 1.
     */
    private final List<Bundle> replies = new ArrayList<>();

    @Before
    public void attachLauncherApplication() {
        new LauncherApplication().attachBaseContext(app);
        LauncherModeManager.getInstance().init(app);
    }

    private void send(Class<? extends Service> service, int what, int arg1) throws Exception {
        // Each call creates a new service instance, so anything a test expects to last from one
        // send to the next, such as the recovering flag, has to live outside the service object.
        IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent());
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.setData(new Bundle());
        // Replies are handled on the main looper, so they only arrive when that looper is idled
        // below.
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                replies.add(reply.getData());
            }
        });
        new Messenger(binder).send(msg);
        // Waits at most 300 rounds of 10 ms, about 3 seconds, for one new reply. On timeout it
        // returns quietly and leaves the assertions to notice the missing reply.
        int before = replies.size();
        for (int i = 0; i < 300 && replies.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void fromCloud() {
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.heytap.cloud";
        shadowOf(app.getPackageManager()).installPackage(cloud);
        // The same uid is given to the package and to the binder below, so a uid-to-package lookup
        // by the service finds the cloud package.
        shadowOf(app.getPackageManager()).setPackagesForUid(10099, "com.heytap.cloud");
        ShadowBinder.setCallingUid(10099);
    }

    @Test
    public void assistantAsksTheLauncherModeAndGetsItsSettingsPage() throws Exception {
        // what 1 with arg1 0 asks the assistant service for the mode API; the reply names the API
        // and carries the settings page's text.
        send(LauncherBreenoService.class, 1, 0);
        assertEquals("set_launcher_mode", replies.get(0).getString("apiproxy_biz_param_list_api"));
        assertEquals(app.getString(com.android.launcher3.R.string.launcher_set_mode_page), replies.get(0).getString("apiproxy_biz_text"));
    }

    @Test
    public void layoutBackupAnswersTheCloudAppWithoutLaunchableApps() throws Exception {
        fromCloud();
        // Queries the Standard mode's item content URI through the resolver before the agent is
        // bound; the cursor is discarded.
        app.getContentResolver().query(LauncherModeManager.getItemContentUri(app, LauncherMode.Standard), null, null, null, null);
        send(com.android.launcher.backup.LauncherCloudSyncAgent.class, 1, 1);
        // Exactly one reply arrives, even though no launchable app is installed.
        assertEquals(1, replies.size());
    }

    @Test
    public void cloudRecoveryMarksTheLauncherRecoveringUntilItEnds() throws Exception {
        fromCloud();
        // what 6 starts recovery and what 8 ends it; each send adds one reply, so index 1 answers
        // the ending message.
        send(com.android.launcher.backup.cloudsync.LauncherCloudSyncAgent.class, 6, 1);
        assertTrue(RestoreStateHelper.isRecovering());
        send(com.android.launcher.backup.cloudsync.LauncherCloudSyncAgent.class, 8, 1);
        assertTrue(replies.get(1).getBoolean("handle_msg_result"));
        assertFalse(RestoreStateHelper.isRecovering());
    }
}
