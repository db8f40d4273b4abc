/*
 * A launcher state for a toggle-bar editing mode, in which the workspace shrinks under a blur
 * while the toggle bar sits at full size. The lifecycle callbacks hand control to the launcher's
 * ToggleBarManager and its stack of toggle-bar sub-states. On enable, the code either keeps the
 * cached stack or clears it and re-enters. On disable, it may close a widget panel and clear the
 * stack. getWorkspaceScaleAndPivotY fits the shrunken workspace between a top margin and the
 * page-preview controls. Hotseat and page indicator reuse that scale, and the end of a transition
 * refreshes empty screens and page alphas.
 */
package com.android.launcher3.states;

import android.content.Context;
import android.content.res.Resources;
import android.os.Debug;

import com.android.common.LauncherApplication;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.pagepreview.PagePreviewListContainer;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher.togglebar.state.ToggleBarArrangeState;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarMainState;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.IntSet;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

public class ToggleBarState extends LauncherState {
    // upper limit for the toggle bar workspace scale
    private static final float MAX_SCALE = 0.95f;
    /**
     * Used only when blur is unavailable on the platform; with blur available, the root view
     * background alpha is 0.
     */
    private static final int DRAGLAYER_BG_ALPHA = 26;
    private static final String TAG = "ToggleBarState";
    /**
     * Returned by getDelayForOpsBtn and public so other code can use the same delay.
     */
    public static final int TOGGLE_BAR_OPS_BTN_DELAY = 187;
    /**
     * Passed to the superclass constructor together with the TOGGLE_BAR container type.
     */
    private static final int STATE_FLAGS = FLAG_MULTI_PAGE | FLAG_DISABLE_RESTORE
            | FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED;

    /**
     * Only TOGGLE_BAR is referenced in this class, where it is passed as this state's container
     * type. Values 100 to 102 are kept apart from the 0 to 16 range.
     */
    public interface ContainerType {
        int DEFAULT_CONTAINERTYPE = 0;
        int WORKSPACE = 1;
        int HOTSEAT = 2;
        int FOLDER = 3;
        int ALLAPPS = 4;
        int WIDGETS = 5;
        int OVERVIEW = 6;
        int PREDICTION = 7;
        int SEARCHRESULT = 8;
        int DEEPSHORTCUTS = 9;
        int PINITEM = 10;
        int NAVBAR = 11;
        int TASKSWITCHER = 12;
        int APP = 13;
        int TIP = 14;
        int OTHER_LAUNCHER_APP = 15;
        int SIDELOADED_LAUNCHER = 16;

        int TOGGLE_BAR = 100;
        int PAGE_PREVIEW = 101;
        int AlERT_PANEL = 102;
    }

    /**
     * Wait used only when the fold state is changing, before the toggle bar enable runs on the
     * main thread.
     */
    private static final int TOGGLE_BAR_MAIN_UI_ANIMATE_DELAY = 500; //ms

    public ToggleBarState(int id) {
        super(id, ContainerType.TOGGLE_BAR, STATE_FLAGS);
    }

    /**
     * True when the last color state carries FLAG_OVERVIEW_UI. onStateEnabled then keeps the
     * existing sub-state stack instead of rebuilding it.
     */
    private boolean hasUseCacheFlag(final StatefulActivity activity) {
        return activity.getStateManager().getLastColorState().hasFlag(FLAG_OVERVIEW_UI);
    }

    /**
     * Delegates to the top toggle-bar sub-state. With an empty stack (null top), icon selection is
     * allowed.
     */
    @Override
    public boolean supportIconSelected(Launcher launcher) {
        com.android.launcher.Launcher oplusLauncher = ((com.android.launcher.Launcher) launcher);
        ToggleBarBaseState topState = oplusLauncher.getToggleBarManager().getTopState();
        return topState != null ? topState.supportIconSelected() : true;
    }

    /**
     * Same delegation as supportIconSelected. A null top state allows snapping.
     */
    @Override
    public boolean canSnapWorkspacePage(Launcher launcher) {
        com.android.launcher.Launcher oplusLauncher = ((com.android.launcher.Launcher) launcher);
        ToggleBarBaseState topState = oplusLauncher.getToggleBarManager().getTopState();
        return topState != null ? topState.canSnapWorkspacePage() : true;
    }

    /**
     * A fixed 320 ms in both directions. The context and direction are ignored.
     */
    @Override
    public int getTransitionDuration(Context context, boolean isToState) {
        return 320;
    }

    /**
     * Chooses among three paths. (1) If a top state exists and the last color state had the
     * overview flag, the stack is reused as is. (2) If already in TOGGLE_BAR with a main or
     * arrange sub-state on top, the stack is kept and only the pending state is dropped. (3)
     * Otherwise, the stack is cleared and the manager is re-enabled with the old top state.
     */
    @Override
    public void onStateEnabled(StatefulActivity activity) {
        super.onStateEnabled(activity);
        if (activity == null || !activity.isOplusLauncher()) {
            return;
        }
        com.android.launcher.Launcher lanucher = (com.android.launcher.Launcher) activity;
        ToggleBarManager toggleBarManager = lanucher.getToggleBarManager();
        if (toggleBarManager == null) {
            return;
        }
        final ToggleBarBaseState topState = toggleBarManager.getTopState();
        boolean statesUseCache = hasUseCacheFlag(activity);
        LogUtils.d(TAG, "topState = " + topState + " hasUseCacheFlag = " + statesUseCache);
        if (topState != null && statesUseCache) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " use cache state stack 1");
            }
        } else if (activity.isInState(TOGGLE_BAR)
                && (topState instanceof ToggleBarMainState || topState instanceof ToggleBarArrangeState)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " use cache state stack 2");
            }
            // Dropping the pending state keeps the manager from pushing another sub-state over the
            // kept main or arrange state.
            toggleBarManager.setPendingState(null);
        } else {
            toggleBarManager.clearStateStack();
            // During a fold change, the enable runs 500 ms later. It is re-checked against NORMAL,
            // so nothing is re-entered if the launcher has already left this mode.
            if (ScreenUtils.isChangingFoldState()) {
                final ToggleBarManager finalToggleBarManager = toggleBarManager;
                Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> {
                    if (!activity.isInState(NORMAL)) {
                        finalToggleBarManager.onToggleBarStateEnable(topState);
                    }
                }, TOGGLE_BAR_MAIN_UI_ANIMATE_DELAY);
            } else {
                toggleBarManager.onToggleBarStateEnable(topState);
            }
        }
    }

    @Override
    public void onStateDisabled(StatefulActivity activity) {
        super.onStateDisabled(activity);
        if (activity == null || !activity.isOplusLauncher()) {
            return;
        }
        com.android.launcher.Launcher lanucher = (com.android.launcher.Launcher) activity;
        ToggleBarManager toggleBarManager = lanucher.getToggleBarManager();
        if (toggleBarManager == null) {
            return;
        }
        if (!(toggleBarManager.getTopState() instanceof ToggleBarMainState)
                || !toggleBarManager.getWorkSpaceScaling()
                && lanucher.getStateManager().getState() != NORMAL) {
            //Close ToggleBar Widget panel
            toggleBarManager.closePanelIfWidgetStateTop();
            toggleBarManager.clearStateStack(false);
        }
    }

    @Override
    public boolean shouldCancelAnimationWhenDraggingToOverview() {
        return false;
    }

    @Override
    public void onStateDisableTransitionEnd(Launcher launcher) {
        super.onStateDisableTransitionEnd(launcher);
        ToggleBarManager toggleBarManager = ((com.android.launcher.Launcher) launcher)
                .getToggleBarManager();
        if (toggleBarManager != null) {
            toggleBarManager.onToggleBarStateDisableTransitionEnd();
        }
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        return 384;
    }

    @Override
    public float getDepthUnchecked(Context context) {
        return 0f;
    }

    /**
     * Full blur with zero depth: the background is blurred rather than pushed back.
     */
    @Override
    public float getBlurUnchecked(Context context) {
        return 1f;
    }

    @Override
    public int getLauncherRootViewBgAlpha(final Context context) {
        if (!PlatformLevelUtils.isBlurUnavailable(context)) {
            return 0;
        }
        return DRAGLAYER_BG_ALPHA;
    }

    @Override
    public int getCellLayoutBgAlpha(Launcher launcher) {
        return launcher.getDeviceProfile().config().isTwoPanels() ? 38 : 0;
    }

    @Override
    public int getDelayForOpsBtn() {
        return TOGGLE_BAR_OPS_BTN_DELAY;
    }

    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(getWorkspaceScaleAndPivotY(launcher).scale, 0, 0);
    }

    /**
     * Plain mutable holder for the result of getWorkspaceScaleAndPivotY. Its toString labels it
     * ScaleAndTranslation.
     */
    public static class ScaleAndPivotY {
        public float scale;
        public float pivotY;

        public ScaleAndPivotY(float scale, float pivotY) {
            this.scale = scale;
            this.pivotY = pivotY;
        }

        @Override
        public String toString() {
            return "ScaleAndTranslation{"
                    + "scale=" + scale
                    + ", pivotY=" + pivotY
                    + '}';
        }
    }

    /**
     * Starts from resource defaults: the pivot is the usable height divided by a screen ratio, and
     * the scale is chosen per panel layout. Outside simple mode and the old tablet layout, it
     * instead fits the cell layout between the toggle-bar top margin and the page-preview
     * controls. Every path outside simple mode and the old layout caps the scale at MAX_SCALE.
     */
    public static ScaleAndPivotY getWorkspaceScaleAndPivotY(Launcher launcher) {
        DeviceProfile grid = launcher.getDeviceProfile();
        Resources resources = LauncherApplication.getAppContext().getResources();
        float screenScaleRatio;
        if (ScreenUtils.isFoldScreenExpanded() && !grid.config().isMultiWindowMode()) {  //宽屏展开态
            if (!UiConfig.isXueying() && !UiConfig.isPetrel() && !UiConfig.isSwanGoose()) {
                screenScaleRatio = launcher.getResources().getFloat(R.dimen.launcher_wide_screen_large_ratio);
            } else {
                if (DisplayController.hasNavigationBar()) {
                    screenScaleRatio = launcher.getResources().getFloat(R.dimen.launcher_wide_screen_large_ratio_with_nav);
                } else {
                    screenScaleRatio = launcher.getResources().getFloat(R.dimen.launcher_wide_screen_large_ratio_without_nav);
                }
            }
        } else {
            screenScaleRatio = launcher.getResources().getFloat(R.dimen.launcher_wide_screen_ratio);
        }

        // Default pivot, used in simple mode, in the old layout, or when the preview views are
        // missing. Example: available height 2400, padding bottom 300, padding top 200 and ratio 2
        // give (2400 - 300 - 200) / 2 = 950.
        float paddingTopMax = (grid.config().getAvailableHeightPx()
                - grid.workspace().getPaddingBottom()
                - grid.workspace().getPaddingTop()) / screenScaleRatio;

        float scale;

        // toggle bar wp 缩放
        if (grid.config().isTwoPanels()) {
            //两侧两个面板
            scale = resources.getFloat(R.dimen.toggle_bar_wp_scale_two_panels);
        } else {
            //一侧一个面板
            scale = resources.getFloat(R.dimen.toggle_bar_wp_scale_single_panels);
        }
        // 平板且是竖屏
        if (grid.config().isTablet() && ScreenUtils.isPortraitForLargeDisplay(launcher)) {
            //平板竖屏模式，单面板缩放
            scale = resources.getFloat(R.dimen.toggle_bar_wp_scale_tablet_portrait);
        }
        float pivotY = paddingTopMax;
        // The fitting branch needs the workspace and the page-preview button container, because
        // their measured heights define the bottom edge.
        if (!LauncherModeManager.getInstance().isInSimpleMode()
                && !TabletUpgradeNewLayoutHelper.isOldLayout()) {
            com.android.launcher.Launcher oplusLauncher = launcher instanceof com.android.launcher.Launcher
                    ? (com.android.launcher.Launcher) launcher : null;
            if (oplusLauncher != null
                    && oplusLauncher.getWorkspace() != null
                    && oplusLauncher.getPagePreviewManager() != null
                    && oplusLauncher.getPagePreviewManager().getPagePreviewLayout() != null
                    && oplusLauncher.getPagePreviewManager().getPagePreviewLayout()
                    .getButtonContainer() != null) {
                float screenHeight = grid.config().getHeightPx();

                float targetTopY = resources.getDimensionPixelSize(R.dimen.toggle_bar_top_margin);
                float buttonContainerHeight = oplusLauncher.getPagePreviewManager().getPagePreviewLayout().getButtonContainer().getContainerHeight();
                float listContainerHeight = PagePreviewListContainer.getContainerHeight();
                float hotseatMarginBottom = grid.hotseat().getMarginBottom();
                //Padding间隔加上model和dock的buttonContainerHeight 、 listContainerHeight 、 hotSeatMarginBottom
                float editBottomY = screenHeight
                        - hotseatMarginBottom
                        - listContainerHeight - buttonContainerHeight;
                float cellLayoutBottomY = screenHeight - grid.workspace().getPaddingBottom();
                // The smaller bottom wins, so the scaled pages never overlap either the preview
                // controls or the normal workspace bottom.
                float targetBottomY = Math.min(editBottomY, cellLayoutBottomY);
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "Layout metrics - Screen height: "
                            + screenHeight
                            + ", targetTopY: " + targetTopY
                            + ", editBottomY: " + editBottomY
                            + ", cellLayoutBottomY: " + cellLayoutBottomY
                            + ", buttonContainerHeight: " + buttonContainerHeight
                            + ", listContainerHeight: " + listContainerHeight
                            + ", hotseatMarginBottom: " + hotseatMarginBottom
                            + ", targetBottomY: " + targetBottomY
                            + ", getSwitchStateValue: " + WordlessDesktopHelper.getSwitchStateValue());
                }

                float targetHeight = targetBottomY - targetTopY;
                float originalHeight = grid.cellLayout().getCellLayoutHeight();
                // Example: a target height of 1500 over an original height of 2000 gives 0.75.
                scale = targetHeight / originalHeight;
                // Example of the cap: target 1980 over original 2000 gives 0.99. The new height is
                // 1900, so top and bottom each move 20 toward the centre, and the scale becomes
                // 0.95.
                if (scale > MAX_SCALE) {
                    // 缩放不能超过 max scale。判断 scale 是否大于0.95。需要将 targetTop 和 targetBottom 向中间收拢
                    float newTargetHeight = originalHeight * MAX_SCALE;
                    float updateMoveHeight = (targetHeight - newTargetHeight) / 2;

                    targetTopY = targetTopY + updateMoveHeight;
                    targetBottomY = targetBottomY - updateMoveHeight;

                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(TAG, "Scale Limit - " + scale
                                + " --> " + MAX_SCALE
                                + ", newTargetHeight: " + newTargetHeight
                                + ", targetTopY: " + targetTopY
                                + ", targetBottomY: " + targetBottomY);
                    }
                    scale = MAX_SCALE;
                }


                // Calcuate workspace top/bottom
                float originalTop = grid.config().getInsets().top + grid.workspace().getPaddingTop();
                float originalBottom = screenHeight - (grid.config().getInsets().bottom + grid.workspace().getPaddingBottom());
                // heightDiff, scaledTopY and translationY only feed the verbose log below; they do
                // not change the result.
                float heightDiff = targetHeight - originalHeight;

                //缩放后的顶部位置
                float scaledTopY = oplusLauncher.getWorkspace().getPivotY() - (oplusLauncher.getWorkspace().getPivotY() - originalTop) * scale;
                //移动的距离
                float translationY = targetTopY - scaledTopY;

                // Scaling about a pivot p, measured from originalTop, moves the top edge to
                // originalTop + p * (1 - scale). Solving for the target top gives p = offset / (1
                // - scale). Example: offset 100 and scale 0.75 give 400. Because scale is at most
                // 0.95 here, the divisor is at least 0.05.
                float targetTopOffset = (targetTopY - originalTop);
                float pivotY1 = targetTopOffset / (1f - scale);
                // A negative pivot means the target top lies above the original top. The pivot is
                // then pinned to 0 and the scale is refit to the bottom edge. A pivot past
                // originalHeight is pinned to the bottom instead, with scale 1 - offset / height.
                // Both refits are capped at MAX_SCALE.
                if (pivotY1 < 0) {
                    // pivot 不能在顶部以上，按底部重新计算 scale
                    scale = (targetBottomY - originalTop) / originalHeight;
                    //最大不能超过0.95
                    scale = Math.min(scale, MAX_SCALE);
                    pivotY1 = 0;
                } else if (pivotY1 > originalHeight) {
                    // pivot 不能超过 cellLayout 高度
                    scale = 1 - targetTopOffset / originalHeight;
                    //最大不能超过0.95
                    scale = Math.min(scale, MAX_SCALE);
                    pivotY1 = originalHeight;
                }
                // Converts the pivot from cell-layout space back to workspace coordinates by
                // adding the top padding and the top inset.
                pivotY = pivotY1 + (grid.workspace().getPaddingTop() + grid.config().getInsets().top);
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "Final calculations - originalTop: " + originalTop
                            + ", targetTopY: " + targetTopY
                            + ", scaledTopY: " + scaledTopY
                            + ", pivotY: " + oplusLauncher.getWorkspace().getPivotY()
                            + ", workspaceHeight: " + oplusLauncher.getWorkspace().getHeight()
                            + ", originalBottom: " + originalBottom
                            + ", heightDiff: " + heightDiff
                            + ", translationY: " + translationY
                            + "Computed values - scale: " + scale
                            + ", originalHeight: " + originalHeight
                            + ", targetHeight: " + targetHeight
                            + ", caller: " + Debug.getCallers(10));
                }
            } else {
                // On this path, scale keeps its resource default and the pivot stays at
                // paddingTopMax.
                if (LogUtils.isLoggableWarn()) {
                    LogUtils.w(TAG, "getWorkspaceScaleAndTranslation: workspace or pagePreviewManager is null");
                }
            }

            //不能超频scale 0.95
            scale = Math.min(scale, MAX_SCALE);
        }

        return new ScaleAndPivotY(scale, pivotY);
    }

    @Override
    public ScaleAndTranslation getPageIndicatorScaleAndTranslationWithBottomSearchBox(Launcher launcher) {
        // The page indicator, the hotseat and the bottom-search-box variant all take the workspace
        // scale, so they shrink together.
        return getWorkspaceScaleAndTranslation(launcher);
    }

    @Override
    public ScaleAndTranslation getPageIndicatorScaleAndTranslation(Launcher launcher) {
        return getWorkspaceScaleAndTranslation(launcher);
    }

    @Override
    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        return getWorkspaceScaleAndTranslation(launcher);
    }

    @Override
    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        PagedView workspace = launcher.getWorkspace();
        if (workspace.isPageInTransition()) {
            return super.getWorkspacePageAlphaProvider(launcher);
        }
        IntSet centerPages = workspace.getVisiblePageIndices();
        return new PageAlphaProvider(Interpolators.ACCEL_2) {
            @Override
            public float getPageAlpha(int pageIndex) {
                return centerPages.contains(pageIndex) ? 1 : 0;
            }
        };
    }

    @Override
    public ScaleAndTranslation getCellLayoutScaleAndTranslation(Launcher launcher, CellLayout child) {
        return new ScaleAndTranslation(1f, 0, 0);
    }

    @Override
    public ScaleAndTranslation getToggleBarScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1, 0, 0, 1);
    }

    @Override
    public void onStateTransitionEnd(StatefulActivity activity) {
        if (activity == null || !activity.isOplusLauncher()) {
            return;
        }
        com.android.launcher.Launcher l = (com.android.launcher.Launcher) activity;
        l.getWorkspace().addExtraEmptyScreens();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, " onStateTransitionEnd to updatePageAlphaValues , caller = " + Debug.getCallers(10));
        }

        BaseState lastStableState = activity.getStateManager().getLastState();
        // Skips the alpha refresh for a NORMAL to TOGGLE_BAR transition that is heading on to
        // PAGE_PREVIEW, so the next state sets the alphas instead.
        if (activity.getStateManager().getState() == TOGGLE_BAR
                && lastStableState == NORMAL
                && activity.getStateManager().getCurrentStableState() == TOGGLE_BAR
                && OPlusBaseState.getTargetLauncherState() == PAGE_PREVIEW) {
            LogUtils.i(TAG, " onStateTransitionEnd return, no need update page alpha from Togglebar to Page_Preview ");
            return;
        }
        l.getWorkspace().updatePageAlphaValues(false);
    }

    @Override
    public void onBackPressed(Launcher launcher) {
        // The toggle-bar manager may consume back presses, for example by popping a sub-state.
        // Only unconsumed presses, or a launcher that is not the custom subclass, reach the
        // default handling.
        if ((launcher instanceof com.android.launcher.Launcher)) {
            final ToggleBarManager toggleBarManager = ((com.android.launcher.Launcher) launcher).getToggleBarManager();
            if (toggleBarManager.onBackPressed(true)) {
                return;
            }
        }
        super.onBackPressed(launcher);
    }
}
