/*
 * Keeps the hotseat's bottom search box and the related window insets in step with an in-process
 * local broadcast. The manager registers a receiver on the application's LocalBroadcastManager
 * only when the feature check passes, and unregistering removes it again. disableBottomSearchBox
 * stores a flag in private SharedPreferences and sends the refresh action with the reset-indicator
 * extra, and isDisableBottomSearchBox reads that flag back. On each broadcast the receiver may
 * first reapply insets to the page indicator and the all-apps view. When the action matches and
 * the feature is enabled, it then shows or removes the search view in the hotseat and lays out
 * every workspace page again.
 */
package com.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.views.OplusLauncherBottomSearchView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.PagedView;
import com.android.launcher3.allapps.ActivityAllAppsContainerView;
import com.android.launcher3.allapps.OplusAllAppsContainerView;

import java.lang.ref.WeakReference;

/**
 * Manager class of setting search edit text in hot seat of launcher
 */
public class BottomSearchBoxManager {

    public static final String TAG = "BottomSearchBoxManager";
    /**
     * Name of the private SharedPreferences file that holds the disable flag; the disable and
     * query methods both use it together with the key below.
     */
    public static final String DISABLE_BOTTOM_SEARCH_SP_FILE = "disable_bottom_search_sp_file";
    public static final String DISABLE_BOTTOM_SEARCH_SP_KEY = "disable_bottom_search_sp_key";

    /**
     * Set only when registerSearchBoxLocalReceiver passes the feature check, and stays null
     * otherwise; unRegisterSearchBoxLocalReceiver relies on that null.
     */
    private SettingSearchBoxLocalReceiver mSearchBoxLocalReceiver;
    private Launcher mLauncher;

    public static class SettingSearchBoxLocalReceiver extends BroadcastReceiver {
        /**
         * Held weakly so the receiver, kept by the local broadcast manager, does not keep the
         * launcher alive; onReceive returns early once the launcher has been collected.
         */
        private final WeakReference<Launcher> mWeakLauncher;

        public SettingSearchBoxLocalReceiver(Launcher launcher) {
            mWeakLauncher = new WeakReference<>(launcher);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Launcher launcher = mWeakLauncher.get();
            if (launcher == null) {
                return;
            }
            //recovery of indicator
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                // A broadcast without this extra falls back to the search view's default-show
                // flag, so it still resets insets when that default is true;
                // disableBottomSearchBox sets the extra to true explicitly.
                if (intent.getBooleanExtra("is_need_reset_indicator",
                        OplusLauncherBottomSearchView.isDefaultShow())) {
                    PagedView workspace = launcher.getWorkspace();
                    if (workspace == null) {
                        return;
                    }
                    // The device profile is refreshed first, so the system window rect handed to
                    // the indicator and the all-apps view matches the current layout.
                    launcher.updateDeviceProfile();
                    if (workspace.getPageIndicator() != null) {
                        ((OplusPageIndicator) workspace.getPageIndicator())
                                .setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
                    }
                    ActivityAllAppsContainerView<com.android.launcher3.Launcher> appsView = launcher.getAppsView();
                    if (appsView instanceof OplusAllAppsContainerView) {
                        ((OplusAllAppsContainerView) appsView)
                                .setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
                    }
                }
            }
            //BottomSearchView
            if (intent == null || TextUtils.isEmpty(intent.getAction())
                    || !BottomSearchBoxManager.isEnableSearchBox(launcher)) {
                // The inset reset above may already have run; the search box itself changes only
                // when the feature check passes, for example not in landscape.
                return;
            }
            if (!"com.android.launcher.action.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION"
                    .equals(intent.getAction())) {
                return;
            }
            // A missing extra falls back to the default-show flag; the broadcast sent by
            // disableBottomSearchBox carries no such extra, so it always takes this fallback.
            boolean isShow = intent.getBooleanExtra("is_show_search_box",
                    OplusLauncherBottomSearchView.isDefaultShow());
            OplusWorkspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                return;
            }
            launcher.updateDeviceProfile();
            if (workspace.getPageIndicator() != null) {
                workspace.getPageIndicator().setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
            }
            ActivityAllAppsContainerView<com.android.launcher3.Launcher> appsView = launcher.getAppsView();
            if (appsView instanceof OplusAllAppsContainerView) {
                ((OplusAllAppsContainerView) appsView)
                        .setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
            }
            OplusHotseat hotseat = launcher.getHotseat();
            OplusLauncherBottomSearchView bottomSearchView = hotseat.getBottomSearchView();
            // This runs on both branches, before the search view is added or removed.
            hotseat.revertFixedWidthAndHeight();
            if (isShow) {
                bottomSearchView.reInflateIfNeed();
                // Removing first means the view is never attached twice when it is already a
                // child, since addView rejects a view that already has a parent.
                hotseat.removeViewNative(bottomSearchView);
                hotseat.addView(bottomSearchView);
            } else {
                hotseat.removeViewNative(bottomSearchView);
            }
            // Each page lays out again after the hotseat change; the cast requires every workspace
            // child to be a CellLayout.
            for (int i = 0; i < workspace.getChildCount(); i++) {
                ((CellLayout) workspace.getChildAt(i)).requestLayout();
            }
        }
    }

    public BottomSearchBoxManager(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * Stores the flag with apply(), which writes asynchronously, then broadcasts the refresh
     * action with is_need_reset_indicator set to true, so a registered receiver resets the insets
     * at once.
     */
    public static void disableBottomSearchBox(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DISABLE_BOTTOM_SEARCH_SP_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DISABLE_BOTTOM_SEARCH_SP_KEY, true);
        editor.apply();
        LogUtils.e(TAG, "put disable bottom search sp");
        Intent intent = new Intent("com.android.launcher.action.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION");
        intent.putExtra("is_need_reset_indicator", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the flag twice, once for the log line and once for the result; a key that is absent
     * gives false.
     */
    public static boolean isDisableBottomSearchBox(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DISABLE_BOTTOM_SEARCH_SP_FILE,
                Context.MODE_PRIVATE);
        LogUtils.e(TAG, "sp.getBoolean = " + sp.getBoolean(DISABLE_BOTTOM_SEARCH_SP_KEY, false));
        return sp.getBoolean(DISABLE_BOTTOM_SEARCH_SP_KEY, false);
    }

    /**
     * All four conditions must hold: the feature is supported, the layout is portrait, and neither
     * children mode nor simple mode is on. Registration checks this and so does every broadcast,
     * so switching to landscape later blocks the search box change even while the receiver stays
     * registered.
     */
    private static boolean isEnableSearchBox(Launcher launcher) {
        return FeatureOption.isSupportBottomSearchBox()
                && !launcher.getDeviceProfile().isLandscape
                && !ChildrenModeManager.getInstance(launcher).isInChildrenMode()
                && !LauncherModeManager.getInstance().isInSimpleMode();
    }

    /**
     * Registers on the application context's local manager, so only in-process broadcasts arrive;
     * when the feature check fails, no receiver is created at all.
     */
    public void registerSearchBoxLocalReceiver() {
        if (isEnableSearchBox(mLauncher)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.launcher.action.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION");
            mSearchBoxLocalReceiver = new SettingSearchBoxLocalReceiver(mLauncher);
            LocalBroadcastManager.getInstance(mLauncher.getApplicationContext())
                    .registerReceiver(mSearchBoxLocalReceiver, intentFilter);
        }
    }

    public void unRegisterSearchBoxLocalReceiver() {
        // Does nothing when registration was skipped.
        if (mSearchBoxLocalReceiver != null) {
            LocalBroadcastManager.getInstance(mLauncher.getApplicationContext())
                    .unregisterReceiver(mSearchBoxLocalReceiver);
        }
    }
}
