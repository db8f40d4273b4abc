package com.android.launcher2;

import android.app.Application;
import android.os.SystemProperties;

import com.android.launcher2.custom.CustomContact;

import java.lang.ref.WeakReference;

/**
 * The application of this home screen: keeps the running Launcher for the receivers and services
 * of the package.
 */
public class LauncherApplication extends Application {

    private WeakReference<Launcher> mLauncher;

    void setLauncher(Launcher launcher) {
        mLauncher = launcher == null ? null : new WeakReference<Launcher>(launcher);
    }

    public Launcher getLauncher() {
        return mLauncher == null ? null : mLauncher.get();
    }

    /** Whether only the apps of the custom list are shown. */
    public static boolean isCustom() {
        return SystemProperties.getBoolean(CustomContact.PROPERTIES_CUSTOM, false);
    }
}
