/*
 * Keeps the last seen night mode, density, font scale and display id. On each configuration change
 * it compares the new values with them to pick which refreshes of the tips and float handle to
 * run, then stores the new values. It is also registered with ZoomDisplayController and passes
 * display changes for its own display to the float handle.
 */
package com.oplus.zoom.ui.common;

import android.content.Context;
import android.content.res.Configuration;

import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.ui.ZoomUiManager;

public class ZoomUiConfigManager implements ZoomDisplayController.DisplayChangedListener {

    private final static String TAG = UiLogUtils.TAG_CONFIGURATION;
    private final Context mContext;
    private final ZoomUiManager mUiManager;

    private boolean mNightMode;
    private int mDensityDpi;
    private float mFontScale;
    private int mDisplayId;

    public ZoomUiConfigManager(Context context, ZoomUiManager uiManager) {
        mContext = context;
        mUiManager = uiManager;
        init();
    }

    private void init() {
        mNightMode = isNightMode(mContext.getResources().getConfiguration());
        mDisplayId = mContext.getDisplayId();
        // Density starts at 0, so the first onConfigChanged with a nonzero density counts as a
        // density change and relaunches the float handle.
        mDensityDpi = 0;
        mFontScale = mContext.getResources().getConfiguration().fontScale;
        ZoomDisplayController.getInstance().registerDisplayChangedListener(this);
    }

    public void onConfigChanged(Configuration newConfig) {
        mDisplayId = mContext.getDisplayId();
        UiLogUtils.d(TAG, "onConfigChanged()");
        // The flags must be computed before refreshConfiguration, at the end, overwrites the
        // stored values.
        boolean isDarkModeChanged = isNightMode(newConfig) != mNightMode;
        boolean isDensityChanged = newConfig.densityDpi != mDensityDpi;
        boolean isFontScaleChanged = newConfig.fontScale != mFontScale;

        mUiManager.getFloatHandleController().onConfigurationChange(newConfig);
        mUiManager.getTipsController().hideAllTipsView();
        // The three checks are independent: a change of both night mode and density updates the
        // tips style twice, and both refreshes and relaunches the float handle.
        if (isDarkModeChanged) {
            mUiManager.getTipsController().updateUiStyle(newConfig);
            mUiManager.getFloatHandleController().refreshFloatHandle();
        }
        if (isDensityChanged) {
            mUiManager.getTipsController().updateUiStyle(newConfig);
            mUiManager.getFloatHandleController().relaunchFloatHandle();
        }
        if (isFontScaleChanged) {
            mUiManager.getTipsController().updateUiStyle(newConfig);
            mUiManager.getFloatHandleController().relaunchFloatHandle();
        }
        refreshConfiguration(newConfig);
    }

    private boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public void refreshConfiguration(Configuration newConfig) {
        mNightMode = isNightMode(newConfig);
        mDisplayId = mContext.getDisplayId();
        mDensityDpi = newConfig.densityDpi;
        mFontScale = newConfig.fontScale;
    }

    @Override
    public void onDisplayChanged(int displayId, int changeFlags, Configuration newConfig) {
        if (displayId != mDisplayId) {
            UiLogUtils.d(TAG, "onDisplayChanged no changed in current display");
            return;
        }
        mUiManager.getTipsController().hideAllTipsView();
        // When the density differs from the value stored by the last onConfigChanged, only the
        // tips are hidden and the float handle is not told.
        if (mDensityDpi != newConfig.densityDpi) {
            return;
        }
        mUiManager.getFloatHandleController().onDisplayChanged(newConfig);
    }
}
