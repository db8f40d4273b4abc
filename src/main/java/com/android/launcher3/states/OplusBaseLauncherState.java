/*
 * Defines a base launcher state that adds the toggle-bar, page-preview and icon-fallen-down states
 * and gives default per-state values for blur, background alpha and view transforms. Subclasses
 * override these hooks. The defaults are identity transforms (scale 1, no translation), zero alpha
 * and zero transition duration. The page-preview and toggle-bar transforms move their panel by its
 * size plus the matching window inset, and they read their managers from the concrete launcher
 * subclass. On a back press, the state manager's back state and current state decide the next
 * state. When a transition into NORMAL ends, the workspace is tidied up.
 */
package com.android.launcher3.states;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.android.common.debug.LogUtils;
import com.android.common.debug.TraceLog;
import com.android.launcher.filter.GameAccelerationBoxHelper;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.pagepreview.PagePreviewManager;
import com.android.launcher.pagepreview.PagePreviewRoot;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.statemanager.OplusStateManager;
import com.android.launcher3.statemanager.StatefulActivity;

import util.LogMessageBuilder;

public class OplusBaseLauncherState extends LauncherState {
    private static final String TAG = "OplusBaseLauncherState";

    public static final LauncherState TOGGLE_BAR = new ToggleBarState(10);
    public static final LauncherState PAGE_PREVIEW = new PagePreviewState(11);
    public static final LauncherState ICON_FALLEN_DOWN = new IconFallenDownState(12);
    public static final int OPLUS_LAUNCHER_STATE_COUNTS = 2;

    /**
     * A ScaleAndTranslation that also carries an alpha, so one object can describe both fading and
     * moving a view.
     */
    public static class AlphaScaleAndTranslation extends ScaleAndTranslation {
        public float alpha;

        public AlphaScaleAndTranslation(float alphaV, float scaleV,
                float translationXV, float translationYV) {
            super(scaleV, translationXV, translationYV);
            alpha = alphaV;
        }

        @Override
        public String toString() {
            return LogMessageBuilder.begin("{alpha= ").append(alpha)
                    .append(", scale=")
                    .append(scale)
                    .append(", transX=")
                    .append(translationX)
                    .append(", transY=")
                    .append(translationY)
                    .append("}").toString();
        }
    }

    public OplusBaseLauncherState(int id, int containerType,
            int flag) {
        super(id, containerType, flag);
    }

    public int getDelayForOpsBtn() {
        return 0;
    }

    @Override
    public float getBlur(Context launcher) {
        // Uses the activity's device profile to learn whether the launcher is in multi-window
        // mode, then hands off to the two-argument overload.
        return getBlur(launcher, BaseActivity.fromContext(launcher).getDeviceProfile().isMultiWindowMode);
    }

    /**
     * Blur is forced to 0 in multi-window mode. Otherwise the value comes from getBlurUnchecked.
     */
    public float getBlur(Context launcher, boolean inMultiWindowMode) {
        if (inMultiWindowMode) {
            return 0.0f;
        }
            return getBlurUnchecked(launcher);
    }

    /**
     * By default, blur follows the state's depth value, with no multi-window check.
     */
    public float getBlurUnchecked(Context launcher) {
            return getDepthUnchecked(launcher);
    }

    public boolean canSnapWorkspacePage(Launcher launcher) {
        return true;
    }

    public int getCellLayoutBgAlpha(Launcher launcher) {
        return 0;
    }

    public int getLauncherRootViewBgAlpha() {
        return 0;
    }

    public boolean supportIconSelected(Launcher launcher) {
        return false;
    }

    public boolean shouldResetWorkspaceTranslationAndScale() {
        return true;
    }

    /**
     * Only the concrete launcher subclass owns a page-preview manager. Any other Launcher throws
     * ClassCastException instead of returning null.
     */
    public PagePreviewManager getPagePreviewManager(Launcher launcher) {
        if (launcher instanceof com.android.launcher.Launcher) {
            return ((com.android.launcher.Launcher) launcher).getPagePreviewManager();
        }
        throw new ClassCastException("getPagePreviewManager, must instanceof launcher!");
    }

    private PagePreviewRoot getPagePreviewLayout(Launcher launcher) {
        PagePreviewManager manager = getPagePreviewManager(launcher);
        return manager.getPagePreviewLayout();
    }

    /**
     * Returns 0 and logs a warning when there is no preview layout. A layout that has not been
     * measured also reports 0, so the preview transform then uses only the inset.
     */
    private int getPagePreviewLayoutHeight(Launcher launcher) {
        PagePreviewRoot previewLayout = getPagePreviewLayout(launcher);
        if (previewLayout != null) {
            return previewLayout.getMeasuredHeight();
        }
        LogUtils.w(TAG, "previewLayout is null;");
        return 0;
    }

    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        return previousState;
    }

    @Override
    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1.0f, 0.0f, 0.0f);
    }

    public ScaleAndTranslation getPageIndicatorScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1.0f, 0.0f, 0.0f);
    }

    public ScaleAndTranslation getCellLayoutScaleAndTranslation(Launcher launcher,
            CellLayout layout) {
        return new ScaleAndTranslation(1.0f, 0.0f, 0.0f);
    }

    /**
     * Pushes the page-preview panel off-screen by its measured height plus the inset on the side
     * where it sits. With a vertical bar layout it moves along X: left (negative) in seascape,
     * right otherwise. Otherwise it moves along Y; for example, height 300 with bottom inset 48
     * gives translationY 348.
     */
    public ScaleAndTranslation getPagePreviewScaleAndTranslation(Launcher launcher) {
        Rect hotseatInsets = launcher.getDragLayer().getInsets();

        int previewHeight = getPagePreviewLayoutHeight(launcher);
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        float translationX = 0;
        float translationY = 0;

        boolean isVerticalLayout = deviceProfile.isVerticalBarLayout();
        boolean isSeascape = deviceProfile.isSeascape();

        if (isVerticalLayout) {
            if (isSeascape) {
                translationX = -(previewHeight + hotseatInsets.left);
            } else {
                translationX = previewHeight + hotseatInsets.right;
            }
        } else {
            translationY = previewHeight + hotseatInsets.bottom;
        }
        return new ScaleAndTranslation(1.0f, translationX, translationY);
    }

    public ToggleBarManager getToggleBarManager(Launcher launcher) {
        // A direct cast, so a launcher that is not the concrete subclass fails here with
        // ClassCastException.
        com.android.launcher.Launcher laucher = (com.android.launcher.Launcher) launcher;
        return laucher.getToggleBarManager();
    }

    /**
     * Uses the same rule as the page-preview transform, with the toggle bar's view height as the
     * offset. It returns an AlphaScaleAndTranslation whose alpha is always 0 (zDistance never
     * changes).
     */
    public ScaleAndTranslation getToggleBarScaleAndTranslation(Launcher launcher) {
        Rect hotseatInsets = launcher.getDragLayer().getInsets();
        float zDistance = 0;
        float translationX = 0;
        float translationY = 0;
        DeviceProfile deviceProfile = launcher.getDeviceProfile();
        boolean isVerticalLayout = deviceProfile.isVerticalBarLayout();
        int barWidth = getToggleBarManager(launcher).getToggleBarViewHeight();
        boolean isSeascape = deviceProfile.isSeascape();

        if (isVerticalLayout) {
            if (isSeascape) {
                translationX = -(barWidth + hotseatInsets.left);
            } else {
                translationX = barWidth + hotseatInsets.right;
            }
        } else {
            translationY = barWidth + hotseatInsets.bottom;
        }
        return new AlphaScaleAndTranslation(zDistance, 1.0f, translationX,
                translationY);
    }

    public void onStateDisableTransitionEnd(Launcher launcher) {

    }

    @Override
    public void onBackPressed(Launcher launcher) {
        // NORMAL ignores back here, so the state-manager lookup below runs only for non-normal
        // states.
        if (this == LauncherState.NORMAL) {
            return;
        }

        OplusStateManager stateManager = (OplusStateManager) launcher.getStateManager();
        LauncherState lastState = (LauncherState) stateManager.getBackState();
        LauncherState currentState = (LauncherState) stateManager.getState();
        LogUtils.d(TAG,
                "onBackPressed: last state=" + lastState + ", " + "current state="
                        + currentState);
        // The current state may consume the back press, for example to close its own UI, before
        // any state change happens.
        if (currentState.onInterceptBackPressed(launcher, stateManager, lastState)) {
            LogUtils.i(TAG, "currentState:" + currentState
                    + " intercept BackPress.");
            return;
        }

        // The chain below chooses NORMAL in three cases: coming back from icon-fallen-down,
        // background app or overview; leaving the toggle bar unless the current state is page
        // preview or overview; and leaving spring-loaded while in page preview or overview. In
        // every other case it returns to the previous state.
        boolean isShowWorkspace = (lastState == ICON_FALLEN_DOWN) ||
                (lastState == BACKGROUND_APP) || (lastState == OVERVIEW);
        LauncherState nextState = NORMAL;
        if (isShowWorkspace) {
            // Return to NORMAL.
        } else if (lastState == TOGGLE_BAR
                && !(currentState == PAGE_PREVIEW || currentState == OVERVIEW)) {
            // Return to NORMAL.
        } else if (lastState == SPRING_LOADED
                && (currentState == PAGE_PREVIEW || currentState == OVERVIEW)) {
            // Return to NORMAL.
        } else {
            nextState = lastState;
        }
        // This override wins over the choice above. Page preview entered from overview goes to the
        // toggle bar, and so does any back press whose previous state was page preview with no
        // batch-selected views.
        if ((currentState == PAGE_PREVIEW && lastState == OVERVIEW)
                || (lastState == PAGE_PREVIEW && ((com.android.launcher.Launcher) launcher)
                .getBatchDragViewManager()
                .getSelectedViewCount() == 0)) {
            nextState = TOGGLE_BAR;
        }
        if (nextState == LauncherState.NORMAL) {
            // The action flag is set only for this one goToState call and is cleared straight
            // after it, so later transitions to the same shared state object never see it.
            nextState.addActionFlag(2);
        }
        stateManager.goToState(nextState);
        nextState.resetActionFlag();
    }

    @Override
    public void onStateTransitionEnd(StatefulActivity mStatefulActivity) {
        super.onStateTransitionEnd(mStatefulActivity);
        // The cleanup below casts to Launcher, so it runs only for the Oplus launcher activity.
        if(!mStatefulActivity.isOplusLauncher()) {
            return;
        }
        Launcher launcher = (Launcher) mStatefulActivity;
        // Tidies up only after arriving in NORMAL when no drag is in progress, or when the drag
        // came from spring-loaded. Removing an empty screen in the middle of another drag could
        // pull away its drop target.
        if (this == NORMAL && (!launcher.getDragController().isDragging()
                    || launcher.getStateManager().getLastState() == SPRING_LOADED)) {
            LogUtils.d(TAG, "onStateTransitionEnd.");
            // Children mode keeps the extra empty screen.
            if (!ChildrenModeManager.getInstance(launcher).isInChildrenMode()) {
                launcher.getWorkspace().removeExtraEmptyScreen(true);
            }
            GameAccelerationBoxHelper
                    .getInstance(launcher)
                    .sendGameFolderCreatedBroadcastIfNeed(launcher);
            TraceLog.traceLayoutAtThisTime();
        }
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable> int getTransitionDuration(
            DEVICE_PROFILE_CONTEXT starfulActivity, boolean isToState) {
        return 0;
    }
}
