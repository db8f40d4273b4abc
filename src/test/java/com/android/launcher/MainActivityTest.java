/*
 * Robolectric tests that start MainActivity against a package manager seeded with fake launcher
 * apps, then check the pager's page count, the page dots, the entries DataManager holds, and how
 * the activity answers download broadcasts and a web page's download request. Every test calls
 * start(), which stores the controller that tearDown destroys, so a new test must call it too or
 * tearDown fails on a null controller.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher.manager.DataManager;
import com.android.launcher.manager.WebCallJsMethod;
import com.android.launcher.model.AppInfo;
import com.android.launcher.util.Constant;
import com.android.launcher.view.MyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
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
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    /**
     * setup() runs the activity through creation and resume, so its views and pager are built when
     * this returns.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Registers count launcher activities named com.example.app0 up to app(count-1); tests call it
     * before start() so the apps exist when the activity is created.
     */
    private void installApps(int count) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i < count; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example.app" + i;
            info.activityInfo.name = "com.example.app" + i + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            // The same MAIN/LAUNCHER intent is used on each pass, so the entries add up under one
            // intent.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, info);
        }
    }

    /**
     * With two apps and the system tools folder first, all three entries fit on one page, so the
     * dots are hidden.
     */
    @Test
    public void firstPageStartsWithTheSystemToolsFolder() {
        installApps(2);
        MainActivity activity = start();
        MyViewPager pager = activity.findViewById(R.id.vPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.system_tools),
                DataManager.getInstance().getInfos(activity).get(0).getPackageName());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_channel_dots).getVisibility());
    }

    @Test
    public void installedAdvertisedAppsKeepTheOtherApps() {
        // The ad preference lists app2 and app4, which are both installed; the test expects each
        // of the eight apps to appear once, neither repeated by the ad list nor dropped.
        installApps(8);
        Constant.FANGWEN = 2;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constant.HTTP_AD_RECOMMAND, "{\"GameList\":["
                        + "{\"PackageName\":\"com.example.app2\",\"AppName\":\"G2\"},"
                        + "{\"PackageName\":\"com.example.app4\",\"AppName\":\"G4\"}]}").commit();
        MainActivity activity = start();
        List<String> shown = new ArrayList<>();
        for (AppInfo info : DataManager.getInstance().getInfos(activity)) {
            shown.add(info.getPackageName());
        }
        for (int i = 0; i < 8; i++) {
            // The whole list is the failure message, so a duplicate or a gap shows up in the
            // report.
            assertEquals(shown.toString(), 1, Collections.frequency(shown, "com.example.app" + i));
        }
    }

    @Test
    public void failedDownloadIsReportedWhileThePagerIsShown() {
        MainActivity activity = start();
        // The package goes in the "aaa" extra; here it names an app that is not installed.
        activity.sendBroadcast(new Intent(Constant.SEND_DOWNLOAD_FAIL).putExtra("aaa", "com.example.game"));
        // Idling the main looper lets the receiver run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.down_fail_restart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageDownloadRequestBroadcastsItsUrl() {
        MainActivity activity = start();
        new WebCallJsMethod(activity).downloadApp("https://example.com/game.apk");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last intent is taken because it is the most recent broadcast.
        Intent download = sent.get(sent.size() - 1);
        assertEquals(Constant.SEND_BROADCASE_DOWNLOADAPP, download.getAction());
        assertEquals("https://example.com/game.apk", download.getStringExtra(Constant.DOWNURL));
    }

    @Test
    public void nineteenthEntryOpensASecondPageWithItsDot() {
        // 18 apps plus the folder make 19 entries, one more than a page holds, which gives two
        // pages and two dots.
        installApps(18);
        MainActivity activity = start();
        MyViewPager pager = activity.findViewById(R.id.vPager);
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = activity.findViewById(R.id.ll_channel_dots);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());
    }

    @Test
    public void droppingAPageOnTheFirstPageKeepsItsDotLit() {
        // 36 apps plus the folder make 37 entries, which need three pages.
        installApps(36);
        MainActivity activity = start();
        LinearLayout dots = activity.findViewById(R.id.ll_channel_dots);
        assertEquals(3, dots.getChildCount());
        // The failed download leaves the pager: 36 entries fill two pages
        activity.sendBroadcast(new Intent(Constant.SEND_DOWNLOAD_FAIL).putExtra("aaa", "com.example.app0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dots.getChildCount());
        // The first dot still uses the current-page drawable after the page count drops.
        assertEquals(R.mipmap.ic_pageindicator_current, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
    }
}
