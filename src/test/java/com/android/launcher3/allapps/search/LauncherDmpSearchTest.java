/*
 * Checks the launcher's on-device search setup when the search package is installed but its
 * service never answers, and checks that local title matching still works. After reset, the
 * manager's index and search proxies show up some time later, so the test polls the private field.
 * It then checks the index proxy's resource and state, and checks that the service-backed search
 * reports itself disabled. Last, the default search algorithm matches a query against two titles
 * built by the app helper.
 */
package com.android.launcher3.allapps.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.android.launcher2.OnLauncherApplication;
import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem;
import com.android.launcher3.model.data.AppInfo;
import com.oplus.dmp.sdk.index.IndexProxyV4;
import com.oplus.dmp.sdk.index.IndexState;
import com.oplus.dmp.sdk.search.engine.SearchProxyV4;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class LauncherDmpSearchTest extends OnLauncherApplication {

    @Test
    public void appSearchAsksTheAbsentSearchServiceAndKeepsLocalResults() throws InterruptedException {
        Context context = app;
        // A device with the on-device search app; its service does not answer here.
        PackageInfo dmp = new PackageInfo();
        dmp.packageName = LauncherDmpManager.DMP_PKG;
        dmp.applicationInfo = new ApplicationInfo();
        dmp.applicationInfo.packageName = LauncherDmpManager.DMP_PKG;
        shadowOf(context.getPackageManager()).installPackage(dmp);

        LauncherDmpManager manager = LauncherDmpManager.getInstance();
        manager.reset(context);
        IndexProxyV4 index = null;
        // Polls at most 500 times at 10 ms, about five seconds in all, and stops as soon as the
        // field is set; if it never is, the assertNotNull below fails.
        for (int i = 0; i < 500 && index == null; i++) {
            Thread.sleep(10);
            index = ReflectionHelpers.getField(manager, "mIndexProxyV4");
        }
        assertNotNull(index);
        assertNotNull(ReflectionHelpers.<SearchProxyV4>getField(manager, "mSearchProxyV4"));
        // The index proxy is expected to cover the local app resource.
        assertEquals("localApp", index.getResource());
        assertEquals(IndexState.INDEX_STATE_UNKNOWN, index.getState());
        assertFalse(manager.isDmpSearchEnable());

        AppInfo calendar = app("com.example.calendar", "Calendar");
        // The query "cal" is a prefix of "Calendar" but not of "Clock", whose second letter is l,
        // so exactly one item comes back.
        ArrayList<AdapterItem> items = new OplusDefaultAppSearchAlgorithm(context)
                .getTitleMatchResult(Arrays.asList(app("com.example.clock", "Clock"), calendar), "cal");
        assertEquals(1, items.size());
        // The item is compared with equals against the same AppInfo that was passed in.
        assertEquals(calendar, items.get(0).itemInfo);
    }

    private static AppInfo app(String packageName, String title) {
        // Builds a minimal entry: a component named after the package with a .Main class, the
        // title, and the current user.
        AppInfo app = new AppInfo();
        app.componentName = new ComponentName(packageName, packageName + ".Main");
        app.title = title;
        app.user = Process.myUserHandle();
        return app;
    }
}
