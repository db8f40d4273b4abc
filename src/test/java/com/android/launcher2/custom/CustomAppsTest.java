/*
 * Registers two launchable apps, opens the custom-app picker with both checked, toggles rows off
 * and confirms, then reads the saved set from shared preferences. The first test toggles a row
 * with performItemClick; the second taps real touch positions through the window, so rows and the
 * OK button go through touch handling. The last test sends the update-list broadcast with no list
 * file present and reads the error the receiver sends back.
 */
package com.android.launcher2.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher.R;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uncheckedAppIsLeftOutOfTheSavedCustomList() {
        installTwoApps();
        AppListChecked activity = Robolectric.buildActivity(AppListChecked.class).setup().get();
        TextView count = activity.findViewById(R.id.countInfo);
        // Both registered apps start checked.
        assertEquals("2 selected", count.getText().toString());
        ListView list = activity.findViewById(R.id.appList);
        // Position 0 is com.example.a, so unchecking it leaves only b in the count.
        list.performItemClick(null, 0, 0);
        assertEquals("1 selected", count.getText().toString());
        activity.findViewById(R.id.okBtn).performClick();
        // Each app is saved as "{package/class}".
        assertEquals(Set.of("{com.example.b/com.example.b.Main}"), app.getSharedPreferences(CustomContact.CUSTOM_APP_PREFERENCE,
                Context.MODE_PRIVATE).getStringSet(CustomContact.KEY_CUSTOM_APPS, null));
    }

    @Test
    public void everyAppUncheckedAndConfirmedIsSavedAsAnEmptyList() {
        installTwoApps();
        AppListChecked activity = Robolectric.buildActivity(AppListChecked.class).setup().get();
        ListView list = activity.findViewById(R.id.appList);
        tap(activity, list.getChildAt(0));
        tap(activity, list.getChildAt(1));
        tap(activity, activity.findViewById(R.id.okBtn));
        // An empty set must be saved; if nothing were saved, the default null would make this
        // fail.
        assertEquals(Set.of(), app.getSharedPreferences(CustomContact.CUSTOM_APP_PREFERENCE,
                Context.MODE_PRIVATE).getStringSet(CustomContact.KEY_CUSTOM_APPS, null));
    }

    private void installTwoApps() {
        for (String pkg : new String[] {"com.example.a", "com.example.b"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    /** Touches the view's centre through the activity's window. */
    private static void tap(Activity activity, View v) {
        int[] at = new int[2];
        // The window location plus half of the view's size gives the centre in window coordinates,
        // which is where the decor view dispatches from.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        // The times come from the uptime clock that the looper also uses. The up event comes 50 ms
        // after the down, well short of a long press, so it counts as a tap.
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs one second of looper time so the click the view posts after the up event, and any
        // tap timeouts, finish before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void updateListReportsAMissingListFile() {
        app.sendBroadcast(new Intent("com.android.launcher.updatelist"));
        shadowOf(Looper.getMainLooper()).idle();
        // The test's own broadcast is at index 0 of the recorded list, so the receiver's reply is
        // at index 1.
        Intent result = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.updatelist.result", result.getAction());
        // The error text, including the file path, must match exactly.
        assertEquals("not fount the file :/mnt/sdcard/upgrade/custom.app.xml", result.getStringExtra("error"));
    }
}
