/*
 * Starts settings screens with buildActivity, simulates a row pick or a button press, then checks
 * the broadcast sent, the value saved and how the screen closes or what result it returns. A
 * ListView has no row views until it is laid out, so tests measure and lay out the list before
 * reaching rows through getChildAt.
 */
package com.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void controlSwitchSendsAndSavesTheCheckedRowsAsBits() {
        ControlSwitchActivity activity = Robolectric.buildActivity(ControlSwitchActivity.class).setup().get();
        ListView list = activity.getListView();
        // Measuring with 0 specs and laying out 480 by 2000 pixels makes the list create views for
        // its top rows; without this step getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ((CheckBox) list.getChildAt(1).findViewById(com.android.launcher.R.id.cs_item_checker)).performClick();
        activity.getActionBar().getCustomView().findViewById(com.android.launcher.R.id.ok_action_layout).performClick();
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.systemUI.controlswitch", sent.getAction());
        // The second row maps to bit value 2, and the other bits stay set: 511 & ~2 is 509. The
        // same value must be both broadcast and saved.
        assertEquals(511 & ~2, sent.getIntExtra("value", -1));
        assertEquals(511 & ~2, app.getSharedPreferences("com.android.launcher.controlswitch", Context.MODE_PRIVATE)
                .getInt("systemUI_setting_value", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transitionRowIsStoredAndBroadcast() {
        TransitionActivity activity = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        ListView list = activity.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Picks position 2 with id 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The stored effect type equals the picked position.
        assertEquals(2, AlmostNexusSettingsHelper.getEffectType(activity));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("translation_effect_changed", sent.getAction());
        assertEquals(2, sent.getIntExtra("trans_effect_type", -1));
    }

    @Test
    public void longTapChoicesAreTheFolderAndWallpaperNamesAndCloseAtOnce() {
        Set<String> names = new HashSet<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(
                new Intent("android.intent.action.LONG_TAP_ITEM"), PackageManager.MATCH_DEFAULT_ONLY)) {
            names.add(info.activityInfo.name);
        }
        // Exactly these two activities must answer the long-tap action.
        assertEquals(Set.of("com.android.launcher.LongTapSelectFolder", "com.android.launcher.LongTapSelectWallpaper"), names);
        Activity folder = Robolectric.buildActivity(LongTapSelectFolder.class).setup().get();
        Activity wallpaper = Robolectric.buildActivity(LongTapSelectWallpaper.class).setup().get();
        // Both must finish as soon as they are created.
        assertTrue(folder.isFinishing() && wallpaper.isFinishing());
    }

    @Test
    public void longTapChooserReturnsThePickedFolderWithTheTapPosition() {
        List<ResolveInfo> items = app.getPackageManager().queryIntentActivities(
                new Intent(LongTapChooser.ACTION_LONG_TAP_ITEM), PackageManager.MATCH_DEFAULT_ONLY);
        // The query's order is not relied on; the index of the entry whose class name ends in
        // Folder is used instead.
        int folder = items.get(0).activityInfo.name.endsWith("Folder") ? 0 : 1;
        Intent start = new Intent(LongTapChooser.ACTION_LONG_TAP_CHOOSER).putExtra(LongTapChooser.LONG_TAP_POS_X, 120)
                .putExtra(LongTapChooser.LONG_TAP_POS_Y, 340);
        LongTapChooser activity = Robolectric.buildActivity(LongTapChooser.class, start).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A null view is enough, since the test expects the pick to be made from the position
        // alone.
        list.performItemClick(null, folder, folder);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(LongTapChooser.LONG_TAP_FOLDER, result.getIntExtra(LongTapChooser.LONG_TAP_POSITION, -1));
        // The tap's Y coordinate of 340 from the starting intent must come back unchanged in the
        // result.
        assertEquals(340, result.getIntExtra(LongTapChooser.LONG_TAP_POS_Y, 0));
        assertTrue(activity.isFinishing());
    }
}
