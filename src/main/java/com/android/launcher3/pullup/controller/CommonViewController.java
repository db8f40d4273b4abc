/*
 * When pull-up is supported, creates the pull-up view and attaches it full-size to the launcher's
 * root view. When FeatureOption.isExp is false or the region name is "RU", it also scans workspace
 * items on a thread pool to pass app info to that view. It builds the settings switch that turns
 * pull-up search on or off, storing the choice through PullUpOperatorManager when isExp is set and
 * in shared preferences otherwise. It also keeps the view's height and top margin matched to the
 * real screen height.
 */
package com.android.launcher3.pullup.controller;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceScreen;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.Launcher;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pullup.PullUpInfo;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.pullup.itf.ILauncherModeUiItf;
import com.android.launcher3.pullup.view.CommonPullUpView;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

public class CommonViewController implements ILauncherModeUiItf {
    private static final String KEY_UP_SEARCH_MODE = "up_search_mode";
    private static final String KEY_CATEGORY_LAUNCHER_MODE_SELECTOR = "category_launcher_mode_selector";
    private static final String KEY_CATEGORY_LAUNCHER_STANDARD_MODE_SELECTOR = "category_launcher_mode_standard_selector";

    private static final String TAG = "CommonViewController";

    private final Launcher mLauncher;

    private CommonPullUpView mPullUpView;

    private boolean mOpenPullUpSearch = true;

    public CommonViewController(Launcher launcher) {
        mLauncher = launcher;
        initView();
    }

    private void addPullUpView() {
        if (mLauncher != null) {
            ViewGroup rootView = mLauncher.getRootView();
            if (rootView != null) {
                // A new view is created when none exists or when the old one is no longer a child
                // of the root, so a repeated call does not add a second copy.
                if (mPullUpView == null || rootView.indexOfChild(mPullUpView) == -1) {
                    mPullUpView = new CommonPullUpView(mLauncher);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, -1);
                    rootView.addView(mPullUpView, layoutParams);
                    if (!FeatureOption.isExp || "RU".equals(AppFeatureUtils.INSTANCE.getRegionName())) {
                        updateAppInfo();
                    }
                }
            }
        }
    }

    private void initView() {
        if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
            addPullUpView();
        }
    }

    private void updateAppInfo() {
        if (mPullUpView == null) {
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.submit(this::updateAppInfoFromModel);
    }

    /**
     * Holds the background data model's lock so the item list cannot change during the scan. Only
     * application items that are WorkspaceItemInfo are offered, and the loop stops at the first
     * one the view accepts by returning true.
     */
    private void updateAppInfoFromModel() {
        synchronized (mLauncher.getModel().mBgDataModel) {
            LogUtils.d(TAG, "call update app info");
            for (int i = 0; i < mLauncher.getModel().mBgDataModel.workspaceItems.size(); i++) {
                ItemInfo itemInfo = mLauncher.getModel().mBgDataModel.workspaceItems.get(i);
                if (itemInfo != null && itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION &&  (itemInfo instanceof WorkspaceItemInfo)) {
                    if (mPullUpView.updateAppInfo((WorkspaceItemInfo) itemInfo)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns false when no pull-up view exists.
     */
    public boolean updateAppInfo(WorkspaceItemInfo workspaceItemInfo) {
        if (mPullUpView != null) {
            return mPullUpView.updateAppInfo(workspaceItemInfo);
        }
        return false;
    }

    public CommonPullUpView getSearchView() {
        return mPullUpView;
    }

    @Override
    public COUISwitchPreference initPullUpCategoryView(PreferenceScreen screen) {
        COUIPreferenceCategory standard = screen.findPreference(KEY_CATEGORY_LAUNCHER_STANDARD_MODE_SELECTOR);
        if (standard == null) {
            LogUtils.e(TAG, "launcher mode selector ui is change ? add ui error");
            return null;
        }
        if (FeatureOption.isExp) {
            mOpenPullUpSearch = PullUpOperatorManager.getInstance().getPullUpSwitch(
                    screen.getContext()) == 1;
        } else {
            mOpenPullUpSearch = LauncherSharedPrefs.getBoolean(screen.getContext(),
                    "is_pull_up_gsearch", true);
        }
        COUISwitchPreference pullUpSearch = new COUISwitchPreference(screen.getContext());
        pullUpSearch.setKey(KEY_UP_SEARCH_MODE);
        // Not persistent, because the value is saved by hand in the change listener.
        pullUpSearch.setPersistent(false);
        pullUpSearch.setOnPreferenceChangeListener((preference, newValue) -> {
            // newValue is ignored; the listener runs before the checked state flips, so inverting
            // isChecked gives the new state.
            mOpenPullUpSearch = !pullUpSearch.isChecked();
            if (FeatureOption.isExp) {
                PullUpOperatorManager.getInstance().setPullUpSwitch(
                        screen.getContext(), mOpenPullUpSearch ? 1 : 0);
            } else {
                LauncherSharedPrefs.putBoolean(screen.getContext(),
                        "is_pull_up_gsearch", mOpenPullUpSearch);
            }
            // After the choice is saved, the manager re-reads the open state.
            PullUpOperatorManager.getInstance().refreshPullUpOpenState();
            return true;
        });
        pullUpSearch.setChecked(mOpenPullUpSearch);
        // Shown only in standard mode.
        pullUpSearch.setVisible(LauncherModeManager.getInstance().isStandardMode());
        standard.addPreference(pullUpSearch);
        return pullUpSearch;
    }

    @Override
    public void reSizeView() {
        // Updates only the height field of the existing layout params, and only when it differs
        // from the real screen height.
        if (mPullUpView != null && mLauncher != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPullUpView.getLayoutParams();
            int realScreenHeight = PullUpInfo.INSTANCE.getRealScreenHeight();
            if (layoutParams.height != realScreenHeight) {
                layoutParams.height = realScreenHeight;
            }
        }
    }

    public void updatePullUpView() {
        if (mPullUpView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPullUpView.getLayoutParams();
            // A non-zero top margin is logged and reset to 0, and setLayoutParams is called only
            // in that case, before the view refreshes itself.
            if (layoutParams.topMargin != 0) {
                LogUtils.e(TAG, "pull up view top margin had change, topMargin=" + layoutParams.topMargin);
                layoutParams.topMargin = 0;
                mPullUpView.setLayoutParams(layoutParams);
            }
            mPullUpView.updatePullUpView();
        }

    }
}
