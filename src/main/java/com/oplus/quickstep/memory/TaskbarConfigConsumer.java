/*
 * Carries one configuration and a kind code into a Consumer that is applied to the taskbar
 * manager. For the app-config kind it forwards the configuration as a launcher config change
 * tagged "onAppConfigChange"; any other kind does nothing.
 */
package com.oplus.quickstep.memory;

import android.content.res.Configuration;

import com.android.launcher3.taskbar.OplusTaskbarManager;

import java.util.function.Consumer;

/**
 * Hands an app configuration change to the taskbar manager. [kind] says which change it is; 1 is
 * a change of the whole app's configuration.
 */
public class TaskbarConfigConsumer implements Consumer<OplusTaskbarManager> {
    public static final int KIND_APP_CONFIG = 1;

    private final Configuration mConfig;
    private final int mKind;

    public TaskbarConfigConsumer(Configuration config, int kind) {
        mConfig = config;
        mKind = kind;
    }

    @Override
    public void accept(OplusTaskbarManager manager) {
        if (mKind == KIND_APP_CONFIG) {
            manager.onLauncherConfigChange(mConfig, "onAppConfigChange");
        }
    }
}
