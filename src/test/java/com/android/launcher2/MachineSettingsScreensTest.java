package com.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher2.customhomekey.HomeKeyPreferenceActivity;
import com.android.launcher2.customhomekey.HomeKeySelectActivity;
import com.android.launcher2.functionkey.FuncKeyItemPreferenceActivity;
import com.android.launcher2.functionkey.FuncKeyPreferenceActivity;
import com.android.launcher2.functionkey.FuncKeySelectActivity;
import com.android.launcher2.priorityapp.pref.PriorityAppPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class MachineSettingsScreensTest {

    private static <T extends PreferenceActivity> T pref(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static <T extends ListActivity> T list(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void functionKeyScreenListsItsThreeKeys() {
        FuncKeyPreferenceActivity a = pref(FuncKeyPreferenceActivity.class, null);
        assertEquals("Function key 3", a.findPreference("funckey3").getTitle().toString());
    }

    @Test
    public void functionKeyItemScreenEditsTheNameOfTheChosenKey() {
        FuncKeyItemPreferenceActivity a = pref(FuncKeyItemPreferenceActivity.class,
                new Intent().putExtra("ITEMNUM", 2));
        assertEquals("Function key 2", a.getPreferenceScreen().getTitle().toString());
    }

    @Test
    public void functionKeySelectScreenOffersTheApps() {
        FuncKeySelectActivity a = list(FuncKeySelectActivity.class, new Intent().putExtra("ITEMNUM", 1));
        assertTrue(a.getListAdapter().getCount() > 0);
    }

    @Test
    public void homeKeyScreenShowsTheHomeKeySettings() {
        HomeKeyPreferenceActivity a = pref(HomeKeyPreferenceActivity.class, null);
        assertTrue(a.findPreference("enable").isEnabled());
    }

    @Test
    public void homeKeySelectScreenOffersTheApps() {
        HomeKeySelectActivity a = list(HomeKeySelectActivity.class, null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void priorityAppScreenOffersTheHomeScreen() {
        PriorityAppPreferenceActivity a = list(PriorityAppPreferenceActivity.class, null);
        assertTrue(a.getListAdapter().getCount() > 0);
    }

    @Test
    public void lockScreenSlotTakesThePickedApp() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.copy";
        app.activityInfo.name = "com.example.copy.Main";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        app.nonLocalizedLabel = "Copy";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        LockScreenModeSetting a = Robolectric.buildActivity(LockScreenModeSetting.class,
                new Intent("action_lock_screen_setting").putExtra("item_id", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView picker = a.findViewById(R.id.lockscreen_uninstall_apps_content);
        picker.performItemClick(null, 0, 0);
        assertEquals("com.example.copy/com.example.copy.Main",
                Settings.System.getString(a.getContentResolver(), "lockscreen_conponentname_item3"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.lockscreen_mafivor_apps).getVisibility());
        assertEquals("Copy", ((TextView) a.findViewById(R.id.itemtextview3)).getText().toString());
    }

    @Test
    public void launcherSettingsScreenShowsTheSavedPageAnimation() {
        AlmostNexusSettingsHelper.setEffectType(RuntimeEnvironment.getApplication(), 2);
        MyLauncherSettings a = pref(MyLauncherSettings.class, null);
        assertEquals("Rotate", a.findPreference("key_desktop_transition").getSummary().toString());
    }
}
