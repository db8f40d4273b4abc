/*
 * Tests HomeActivity's desktop, a ViewPager whose first page holds app tiles, each with an
 * app_label text. Each test builds the activity through setup and idles the main looper so posted
 * work has run; stop destroys the activity afterwards. A test reads tiles by index on the pager's
 * first page, so tile 0 is the system tools folder and added apps follow it.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void start() {
        // Overridden before setup, so the value is there from the activity's first lifecycle call.
        ShadowSystemProperties.override("droid4x.vbox_graph_mode", "1280x720");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private ViewGroup firstPage() {
        // Child 0 of the pager is its first page.
        return (ViewGroup) ((ViewPager) activity.findViewById(R.id.desktop)).getChildAt(0);
    }

    private String label(int tile) {
        return ((TextView) firstPage().getChildAt(tile).findViewById(R.id.app_label)).getText().toString();
    }

    @Test
    public void desktopOpensTheSystemToolsFolderFromItsFirstTile() {
        assertEquals(HomeActivity.textCreator.SYSTEM_APP_FOLDER_LABEL, label(0));
        firstPage().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_folder_systemapp).getVisibility());
    }

    @Test
    public void installedAppJoinsTheDesktopAndLeavesWhenRemoved() {
        // A ResolveInfo registered for the package's launcher intent lets a query for that
        // package's main activity find it, labelled "Game".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.name = "com.example.game.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.game";
        info.nonLocalizedLabel = "Game";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), info);
        activity.onWindowFocusChanged(true);
        Uri game = Uri.parse("package:com.example.game");

        // After each broadcast the looper is idled so the desktop has rebuilt before it is
        // counted.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, game));
        shadowOf(Looper.getMainLooper()).idle();
        // Two tiles: the system tools folder, then the new game.
        assertEquals(2, firstPage().getChildCount());
        assertEquals("Game", label(1));

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, game));
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the package leaves only the folder tile.
        assertEquals(1, firstPage().getChildCount());
    }
}
