/*
 * Sends broadcasts to the launcher's receivers and runs the main looper until they are delivered,
 * then checks what each receiver produced: result extras of an ordered broadcast, the shortcut
 * manager's list, calls on an ADAS listener, and a started activity. This class has no base class,
 * so the test thread is the main thread here and idling the main looper is enough.
 */
package com.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.launcher2.adas.AdasBroadcast;
import com.android.launcher2.priorityapp.pref.MachineShortcutManager;
import com.tortafen.account.ui.StartRegistrationActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The final receiver passed here runs after every other receiver, so getResultExtras(true)
     * returns the extras they set, or a new empty bundle if none set any. The idle delivers the
     * whole chain before out[0] is read.
     */
    private Bundle ordered(Intent intent) {
        Bundle[] out = new Bundle[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                out[0] = getResultExtras(true);
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScreenAppListIsWrittenAsJsonWithoutTheSettingsRoot() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With no launcher app registered yet, the list receiver must report -1.
        assertEquals(-1, ordered(new Intent("com.android.launcher.action.GET_HOME_SCREEN_ICON_APP_LIST")).getInt("result"));
        // The second package is the one the expected JSON leaves out, so registering both tests
        // the filter.
        for (String pkg : new String[] {"com.example.copy", "jp.co.ricoh.advop.settingsroot"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        Bundle result = ordered(new Intent("com.android.launcher.action.GET_HOME_SCREEN_ICON_APP_LIST"));
        assertEquals(0, result.getInt("result"));
        // The receiver returns only the path of the file it wrote, and the test reads that file
        // back as UTF-8.
        String json = new String(Files.readAllBytes(Paths.get(result.getString("filepath"))), "UTF-8");
        assertEquals("{\"homescreen-app\":{\"app\":[{\"package\":\"com.example.copy\"}]}}", json);
    }

    @Test
    public void bootedShortcutsAreListedAndRemovedOnUninstall() {
        Intent shortcut = new Intent().setComponent(new ComponentName("com.example.scan", "com.example.scan.Main"));
        send(new Intent("jp.co.ricoh.isdk.sdkservice.launcher.NOTIFY_SHORTCUT_INFO_OF_BOOTED_APPLICATION")
                .putExtra("NAME", "Scan").putExtra("INTENT", shortcut));
        // checkSameIntent returns an index of 0 or more for a listed intent, and -1 once that
        // intent is gone.
        assertTrue(MachineShortcutManager.getInstance().checkSameIntent(shortcut) >= 0);
        send(new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT").putExtra("INTENT", shortcut));
        assertEquals(-1, MachineShortcutManager.getInstance().checkSameIntent(shortcut));
    }

    @Test
    public void adasWarningsReachTheListenerUntilUnregistered() {
        List<String> heard = new ArrayList<>();
        AdasBroadcast adas = new AdasBroadcast(app);
        adas.register(new AdasBroadcast.OnAdasListener() {
            public void driveLaneOffset(int offset) { heard.add("lane " + offset); }
            public void warmingFrontCar() { heard.add("car"); }
            public void frontCarStart() { heard.add("go"); }
        });
        send(new Intent(AdasBroadcast.ADAS_WARNING_DEVIATION_FROM_THE_LANE).putExtra("STATUS_VALUE", 3));
        send(new Intent(AdasBroadcast.ADAS_WARNING_FRONT_CAR_START));
        adas.unRegister();
        // The second unRegister must not throw.
        adas.unRegister();
        // Sent after unregistering, so "car" must never reach the listener.
        send(new Intent(AdasBroadcast.ADAS_WARNING_FRONT_CAR_CARE));
        // "lane 3" shows that STATUS_VALUE is passed as the offset.
        assertEquals(List.of("lane 3", "go"), heard);
    }

    @Test
    public void registerRequestOpensTheAccountRegistration() {
        send(new Intent("com.tortafen.register"));
        // The started activity is read from the shadow application's queue of started activities.
        assertEquals(StartRegistrationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
