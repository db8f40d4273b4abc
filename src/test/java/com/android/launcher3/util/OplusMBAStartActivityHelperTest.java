/*
 * Checks the helper that offers to enable a disabled app. A package that is installed but disabled
 * is reported as unavailable, and no dialog is built for a package that is not installed.
 * Accepting the dialog enables the package and runs the accept callback. The dialog is shown
 * before its positive button is fetched, since an AlertDialog creates its buttons only then, and
 * the main looper is idled so that the click's work runs before the checks.
 */
package com.android.launcher3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OplusMBAStartActivityHelperTest {
    @Test
    public void grantDialogEnablesTheDisabledAppOnAccept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.target";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installed but disabled, so the package is reported as unavailable below and still gets a
        // grant dialog.
        info.applicationInfo.enabled = false;
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertFalse(OplusMBAStartActivityHelper.checkAppAvailable(activity, "com.example.target"));
        // A package that is not installed gets null instead of a dialog.
        assertNull(OplusMBAStartActivityHelper.getGrantDialog(activity, "com.example.absent", null, null));

        AtomicBoolean accepted = new AtomicBoolean();
        Dialog dialog = OplusMBAStartActivityHelper.getGrantDialog(activity, "com.example.target", () -> accepted.set(true), null);
        dialog.show();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(accepted.get());
        // The enabled setting is read back from the package manager after the click has been
        // handled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                activity.getPackageManager().getApplicationEnabledSetting("com.example.target"));
    }
}
