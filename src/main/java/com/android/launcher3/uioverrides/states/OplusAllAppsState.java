/*
 * Customizes the all-apps launcher state with full blur and depth, a shrunken workspace, hotseat
 * and page indicator, a longer exit than entry duration, and a back handler. The back handler
 * checks selection mode first, then ends any running app-close animation, then leaves the cluster
 * view, search editing or color mode in that order.
 */
package com.android.launcher3.uioverrides.states;

import android.content.Context;

import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.allapps.LauncherAllAppsGridAdapter;
import com.android.launcher3.allapps.cluster.OplusClusterLayout;

public class OplusAllAppsState extends AllAppsState {
    /**
     * The workspace, hotseat and page indicator all use this one scale, so they shrink by the same
     * factor.
     */
    private static final float ALL_APP_WORKSPACE_ROOM_OUT_SCALE = 0.92f;
    private static final int DURATION = 380;
    private static final int EXIST_DURATION = 517;

    public OplusAllAppsState(int id) {
        super(id);
    }

    @Override
    public float getBlur(Context context, float progress) {
        // Zero or negative progress counts as fully blurred, so 0.0 or -0.2 give 1.0, while 0.4
        // stays 0.4.
        return progress <= 0.0f ? 1.0f : progress;
    }

    @Override
    public float getDepth(Context context, boolean isMultiWindowMode) {
        // Multi-window mode is ignored, so depth is 1.0 in every case.
        return getDepthUnchecked(context);
    }

    @Override
    public float getDepthUnchecked(Context context) {
        return 1.0f;
    }

    @Override
    public float getBlurUnchecked(Context context) {
        return getDepthUnchecked(context);
    }

    @Override
    public float getBlur(Context context, boolean isMultiWindowMode) {
        return getBlurUnchecked(context);
    }

    @Override
    public int getTransitionDuration(Context context, boolean isToState) {
        // The current state is already all apps and this is not the target state, so the exit
        // length of 517 applies; otherwise 380.
        if (Launcher.getLauncher(context) != null && Launcher.getLauncher(context).getStateManager().getState() == LauncherState.ALL_APPS && !isToState) {
            return EXIST_DURATION;
        }
        return DURATION;
    }

    @Override
    public LauncherState.ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        LauncherState.ScaleAndTranslation workspaceScaleAndTranslation = super.getWorkspaceScaleAndTranslation(launcher);
        // The parent's other values are kept, but scale and vertical offset are forced to 0.92 and
        // 0.
        workspaceScaleAndTranslation.scale = ALL_APP_WORKSPACE_ROOM_OUT_SCALE;
        workspaceScaleAndTranslation.translationY = 0.0f;
        return workspaceScaleAndTranslation;
    }

    @Override
    public LauncherState.ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        // The hotseat reuses the workspace transform, so the two stay aligned as they shrink.
        return getWorkspaceScaleAndTranslation(launcher);
    }

    @Override
    public LauncherState.ScaleAndTranslation getPageIndicatorScaleAndTranslation(
            Launcher launcher) {
        return new LauncherState.ScaleAndTranslation(ALL_APP_WORKSPACE_ROOM_OUT_SCALE, 0, 0);
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        if (launcher == null) {
            return 0;
        }
        // A wider set of visible-element flags is returned when the page indicator supports entry;
        // otherwise only the base flag is returned.
        if (launcher.getWorkspace().getPageIndicator().isIndicatorEntrySupport()) {
            return 4098;
        }
        return 2;
    }

    @Override
    public void onBackPressed(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // In selection mode, back only clears the selected views and removes the batch tip, and
        // the state stays the same.
        if (launcher.isAllAppsViewInSelectState()) {
            if (!(launcher.getAppsView() == null || launcher.getAppsView().getActiveRecyclerView() == null || !(launcher.getAppsView().getActiveRecyclerView().getAdapter() instanceof LauncherAllAppsGridAdapter))) {
                ((LauncherAllAppsGridAdapter) launcher.getAppsView().getActiveRecyclerView().getAdapter()).clearSelectedViews();
            }
            AllAppsBatchTipView.checkAndRemoveAllAppsBatchTipView(launcher);
            return;
        }
        // Finish a running close animation, then keep handling the back press
        if ((launcher instanceof BaseQuickstepLauncher) && ((BaseQuickstepLauncher) launcher).getAppTransitionManager().isAppCloseAsyncAnimRunning()) {
            ((BaseQuickstepLauncher) launcher).getAppTransitionManager().endAppTransition(false, null);
        }
        OplusClusterLayout clusterLayout = launcher.getAppsView() != null ? launcher.getAppsView().getClusterLayout() : null;
        // Visibility 0 is View.VISIBLE, so an open cluster view is closed back to the drawer
        // before any other mode is checked.
        if (clusterLayout != null && clusterLayout.getVisibility() == 0) {
            clusterLayout.backToDrawerLayout();
        } else if (!(launcher.getAppsView() == null || launcher.getAppsView().getSearchUiManager() == null || !launcher.getAppsView().getSearchUiManager().isInEditState())) {
            launcher.getAppsView().getSearchUiManager().resetSearch();
        } else if (launcher.getAppsView() == null || !launcher.getAppsView().hasEnterColorMode()) {
            super.onBackPressed(launcher);
        } else {
            // Only color mode is exited here, and the drawer stays open.
            launcher.getAppsView().exitColorMode(true,  false);
        }
    }
}
