package com.android.launcher2.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher.R;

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
        for (String pkg : new String[] {"com.example.a", "com.example.b"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        AppListChecked activity = Robolectric.buildActivity(AppListChecked.class).setup().get();
        TextView count = activity.findViewById(R.id.countInfo);
        assertEquals("2 selected", count.getText().toString());
        ListView list = activity.findViewById(R.id.appList);
        list.performItemClick(null, 0, 0);
        assertEquals("1 selected", count.getText().toString());
        activity.findViewById(R.id.okBtn).performClick();
        assertEquals(Set.of("{com.example.b/com.example.b.Main}"), app.getSharedPreferences(CustomContact.CUSTOM_APP_PREFERENCE,
                Context.MODE_PRIVATE).getStringSet(CustomContact.KEY_CUSTOM_APPS, null));
    }

    @Test
    public void updateListReportsAMissingListFile() {
        app.sendBroadcast(new Intent("com.android.launcher.updatelist"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.updatelist.result", result.getAction());
        assertEquals("not fount the file :/mnt/sdcard/upgrade/custom.app.xml", result.getStringExtra("error"));
    }
}
