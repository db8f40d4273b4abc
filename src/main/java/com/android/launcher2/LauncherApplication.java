/*
 * Acts as the application-wide holder. onCreate stores the instance in a static for the static
 * helpers, sets up the priority-mode and OEM singletons, and seeds the auth manager. The running
 * Launcher is kept through a weak reference, so this long-lived object never keeps a destroyed
 * activity alive. It owns the single LauncherModel.
 */
package com.android.launcher2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.android.launcher2.custom.CustomContact;
import com.android.launcher2.priorityapp.AuthManager;
import com.android.launcher2.priorityapp.PriorityMode;

import java.lang.ref.WeakReference;

/**
 * The machine launcher's part of the program's application (com.android.common.LauncherApplication
 * extends it): keeps the running Launcher for the receivers and services of the package.
 */
public class LauncherApplication extends Application {

    /**
     * Null until onCreate runs; getSavedLayoutPattern returns its default until then.
     */
    private static LauncherApplication sApp;

    private WeakReference<Launcher> mLauncher;
    /**
     * Created with the application as its context, so it outlives every activity.
     */
    private final LauncherModel mModel = new LauncherModel(this);

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // Both singletons are set up before any activity can ask for them.
        PriorityMode.initInstance(this);
        OemInfoManager.initInstance(this);
        // No authentication service reports to this program: it starts as a machine without
        // authentication (setting off, logged out), as an empty setting and state read.
        AuthManager.getInstance().setAuthSettingIntent(new Intent());
        AuthManager.getInstance().setAuthStateIntent(new Intent());
    }

    void setLauncher(Launcher launcher) {
        // getLauncher returns null both when none was set and when the activity has been
        // collected.
        mLauncher = launcher == null ? null : new WeakReference<Launcher>(launcher);
    }

    public Launcher getLauncher() {
        return mLauncher == null ? null : mLauncher.get();
    }

    public LauncherModel getModel() {
        return mModel;
    }

    /** Starts the activity at once, from the given context. */
    public void startActivityNoDelay(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /** The media apps print from and scan to media: booted when the printer or the scanner is. */
    public static boolean isMediaAppBooted(Intent bootIntent) {
        // Either of the two boolean extras is enough; a null intent counts as nothing booted.
        return bootIntent != null
                && (bootIntent.getBooleanExtra("3", false) || bootIntent.getBooleanExtra("5", false));
    }

    /** The layout pattern the home screen was set up with, or the given value when none was saved. */
    public static String getSavedLayoutPattern(String defValue) {
        // Reads the same LauncherSetting preferences file that LauncherModel reads for the
        // customize flag.
        return sApp == null ? defValue : sApp.getSharedPreferences("LauncherSetting", MODE_PRIVATE)
                .getString("layoutPattern", defValue);
    }

    /** Whether the machine went back to its reset state since the last operation. */
    public static boolean isSystemReset() {
        // Measured from the last resetTimerForSystemReset call, or from class load when there was
        // none.
        return LauncherModel.isSystemResetTimeOver();
    }

    /** Whether only the apps of the custom list are shown. */
    public static boolean isCustom() {
        // Read from a system property on each call; false when the property is unset.
        return SystemProperties.getBoolean(CustomContact.PROPERTIES_CUSTOM, false);
    }
}
