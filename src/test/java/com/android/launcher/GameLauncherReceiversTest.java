/*
 * Checks three broadcast paths: shutdown and boot completion each post an EventBus event, and a
 * download-complete broadcast deletes the named file only when it lies in the app-named download
 * folder. The test instance subscribes to the default bus between Before and After and collects
 * received events in order, so each test reads events.get(0).
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.launcher.event.Event;
import com.android.launcher.util.Constant;
import com.android.launcher.view.TabChangeVeiw;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GameLauncherReceiversTest {
    /**
     * A fresh list for each test instance, filled by the two Subscribe methods.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Event.shutDownBroadCast event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(Event.systemCompleteEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // The default bus is process-wide, so without unregistering, old test instances would keep
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void shutdownIsToastedAndAnnounced() {
        // onReceive is called directly, with no broadcast delivery in between.
        new ShutdownReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals("shutdown", ShadowToast.getTextOfLatestToast());
        assertTrue(((Event.shutDownBroadCast) events.get(0)).isShutDown());
    }

    @Test
    public void bootCompletionIsAnnounced() {
        new SystemStateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(events.get(0) instanceof Event.systemCompleteEvent);
    }

    @Test
    public void completedDownloadDeletesOnlyTheFileInTheDownloadFolder() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The download broadcasts are sent while this view is the activity's content.
        activity.setContentView(new TabChangeVeiw(activity));
        // The download folder is named after the app's name under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        File apk = new File(folder, "game.apk");
        File record = new File(activity.getFilesDir(), "record.log");
        folder.mkdirs();
        assertTrue(apk.createNewFile() && record.createNewFile());
        // Both files are announced, but only the apk lies in the download folder; the record in
        // the files directory must survive.
        for (File file : new File[] {apk, record}) {
            activity.sendBroadcast(new Intent(Constant.SEND_BROADCASE_DOWNLOADAPP_COMPELETE_URL)
                    .putExtra(Constant.APPDOWNLOADCOMPLETE_PATH, file.getPath()));
        }
        // Idling the main looper delivers the broadcasts sent above.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertTrue(record.exists());
        controller.destroy();
    }
}
