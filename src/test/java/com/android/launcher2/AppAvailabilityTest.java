/*
 * Checks that an app's availability follows the HDD state only for the document box function.
 * install adds a package whose meta-data names its priority function, and returns an
 * IndividualInfo that launches pkg.Main. hdd hands HddStateManager a sysconfig-change intent
 * carrying a Sysconfig with the given connect value. The app field is inherited from
 * OnLauncherApplication.
 */
package com.android.launcher2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import jp.co.ricoh.advop.cats.resources.Sysconfig;

import org.junit.Test;

public class AppAvailabilityTest extends OnLauncherApplication {

    private IndividualInfo install(String pkg, String function) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.metaData = new Bundle();
        // availability is judged from this meta-data entry, keyed by the function name.
        p.applicationInfo.metaData.putString("jp.co.ricoh.advop.metadata.PriorityFunction", function);
        shadowOf(app.getPackageManager()).installPackage(p);
        IndividualInfo info = new IndividualInfo();
        info.launchIntent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Main"));
        return info;
    }

    private void hdd(int connect) {
        Sysconfig config = new Sysconfig();
        config.setHddConnect(connect);
        // handleIntent is called directly, so the new HDD state is in place before the next check
        // runs.
        HddStateManager.getInstance().handleIntent(app, new Intent(HddStateManager.ACTION_DID_CHANGE_RESOURCE_SYSCONFIG)
                .putExtra(HddStateManager.EXTRA_RESOURCE_OBJECT, config));
    }

    @Test
    public void documentBoxAppIsAvailableOnlyWhileTheHddIsConnected() {
        IndividualInfo docbox = install("com.example.docbox", "docbox");
        IndividualInfo browser = install("com.example.browser", "browser");

        hdd(HddStateManager.VALUE_HDD_NOT_CONNECT);
        assertFalse(IndividualInfo.checkIsAvailable(app, docbox));
        // The browser function does not depend on the HDD, so it stays available while the HDD is
        // disconnected.
        assertTrue(IndividualInfo.checkIsAvailable(app, browser));
        hdd(HddStateManager.VALUE_HDD_CONNECT);
        assertTrue(IndividualInfo.checkIsAvailable(app, docbox));
    }
}
