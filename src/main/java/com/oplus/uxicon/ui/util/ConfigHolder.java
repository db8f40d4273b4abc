/*
 * Returns the configuration of the process's current application, looked up through ActivityThread
 * on every call rather than cached here.
 */
package com.oplus.uxicon.ui.util;

import android.content.res.Configuration;

import com.oplus.wrapper.app.ActivityThread;

/**
 * The configuration the icon settings are read from: the current application's.
 */
public final class ConfigHolder {

    private ConfigHolder() {
    }

    public static Configuration getConfiguration() {
        return ActivityThread.currentApplication().getResources().getConfiguration();
    }
}
