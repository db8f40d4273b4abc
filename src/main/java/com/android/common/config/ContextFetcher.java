/*
 * Chooses whether callers should get the application context or the current Launcher activity,
 * depending on which of them last received a configuration whose folding mode matches a stored
 * fold-mode snapshot. The two config-change callbacks record a per-side match flag in one shared
 * ConfigChangeState. A fold-state change, or an orientation change after the activity side
 * matched, clears both flags and re-reads the snapshot. getContext reads the flags to order its
 * two candidates, then checks each one's current configuration.
 */
package com.android.common.config;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Singleton;

import com.android.common.LauncherApplication;
import com.android.common.util.DisplayUtils;
import com.android.common.util.OplusFoldStateHelper;
import com.android.launcher.Launcher;
import com.oplus.basecommon.log.LogUtils;

public class ContextFetcher implements OplusFoldStateHelper.OnFoldStateChangeCallback {
    private static final String TAG = "ContextFetcher";
    /**
     * Built lazily on the first getInstance call; the constructor then registers this single
     * instance for fold-state callbacks, so registration happens once.
     */
    private static final Singleton<ContextFetcher> SINGLETON = new Singleton<ContextFetcher>() {
        @Override
        public ContextFetcher create() {
            return new ContextFetcher();
        }
    };
    /**
     * Holds the match flags and fold-mode snapshot that the config callbacks, the fold callback
     * and getContext all share.
     */
    private ConfigChangeState mConfigChangeState = new ConfigChangeState();
    private Launcher mLauncher;

    public static ContextFetcher getInstance() {
        return SINGLETON.get();
    }

    private ContextFetcher() {
        OplusFoldStateHelper.getInstance().addCallBack(this);
    }

    public void reset() {
        this.mConfigChangeState.reset();
    }

    public void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
    }

    public Launcher getLauncher() {
        return this.mLauncher;
    }

    /**
     * Order of preference: with no Launcher the app context is returned directly; with a started
     * Launcher the app context is tried first only when the app side matched and the activity side
     * did not; with a Launcher that is not started the app context is tried first unless only the
     * activity side matched. For example, a started Launcher with both flags false gets the
     * Launcher tried first.
     */
    public Context getContext() {
        Context appContext = LauncherApplication.getAppContext();
        Launcher launcher = this.mLauncher;
        if (launcher == null) {
            return appContext;
        }
        if (launcher.isStarted()) {
            if (this.mConfigChangeState.mActCalled) {
                return getReliableContext(this.mLauncher, appContext);
            }
            return this.mConfigChangeState.mAppCalled ? getReliableContext(appContext, this.mLauncher) : getReliableContext(this.mLauncher, appContext);
        }
        return this.mConfigChangeState.mAppCalled ? getReliableContext(appContext, this.mLauncher) : this.mConfigChangeState.mActCalled ? getReliableContext(this.mLauncher, appContext) : getReliableContext(appContext, this.mLauncher);
    }

    /**
     * Returns the first candidate whose own configuration matches its folding mode, or the first
     * candidate when none does, so the order chosen by getContext also decides the fallback.
     */
    private Context getReliableContext(Context... contexts) {
        for (Context context : contexts) {
            if (DisplayUtils.isFoldingModeMatchConfig(context)) {
                return context;
            }
        }
        return contexts[0];
    }

    public boolean onAppConfigChange(Configuration config) {
        // The match is computed against the snapshot from before any reset below, so a reset here
        // changes the snapshot only for later calls.
        boolean isFoldMatch = DisplayUtils.isFoldingModeMatchConfig(this.mConfigChangeState.mFoldMode, config);
        ConfigChangeState configChangeState = this.mConfigChangeState;
        // An orientation change after the activity side matched makes both flags stale, so both
        // are cleared and the fold mode is re-read; mOrientation is then overwritten just below.
        if (configChangeState.mOrientation != config.orientation && configChangeState.mActCalled) {
            reset();
        }
        this.mConfigChangeState.mAppCalled = isFoldMatch;
        this.mConfigChangeState.mOrientation = config.orientation;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onAppConfigChange match result = " + isFoldMatch + "; isLauncherStarted = " + isLauncherStarted());
        }
        return isFoldMatch;
    }

    public boolean onLauncherConfigChange(Configuration config) {
        boolean isFoldMatch = DisplayUtils.isFoldingModeMatchConfig(this.mConfigChangeState.mFoldMode, config);
        ConfigChangeState configChangeState = this.mConfigChangeState;
        if (configChangeState.mOrientation != config.orientation && configChangeState.mActCalled) {
            reset();
        }
        // Same steps as onAppConfigChange, but the result goes into the activity-side flag, which
        // getContext favours when the Launcher is started.
        this.mConfigChangeState.mActCalled = isFoldMatch;
        this.mConfigChangeState.mOrientation = config.orientation;
        LogUtils.d(TAG, "onLauncherConfigChange match result = " + isFoldMatch);
        return isFoldMatch;
    }

    @Override
    public void onFoldStateChange(boolean isFold) {
        LogUtils.d(TAG, "onFoldStateChange");
        this.mConfigChangeState.reset();
    }

    public boolean isAppConfigCalled() {
        return this.mConfigChangeState.mAppCalled;
    }

    public boolean isLauncherConfigCalled() {
        return this.mConfigChangeState.mActCalled;
    }

    public boolean isLauncherStarted() {
        Launcher launcher = this.mLauncher;
        return launcher != null && launcher.isStarted();
    }

    public static class ConfigChangeState {
        boolean mActCalled;
        boolean mAppCalled;
        int mFoldMode;
        /**
         * Starts at 0 and is not touched by reset, so the first callback after construction
         * compares the new orientation against 0.
         */
        int mOrientation;

        public ConfigChangeState() {
            reset();
        }

        public void reset() {
            LogUtils.d(ContextFetcher.TAG, "reset...");
            this.mAppCalled = false;
            this.mActCalled = false;
            this.mFoldMode = OplusFoldStateHelper.getFoldingMode();
        }
    }
}
