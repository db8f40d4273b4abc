/*
 * Models each launcher screen mode as one shared LauncherState instance that carries fixed flags,
 * an ordinal, a container type and mutable per-transition action flags. Every constructor
 * registers its instance in the static sAllStates table under its ordinal, and values() hands out
 * a copy of that table. The getters return base values for visibility, depth, blur, scale and
 * translation, and a subclass may override any of them. The depth and blur getters return 0 in
 * multi-window mode before they ask the unchecked variants. Page alpha and translation providers
 * set how each workspace page looks in the state, and onBackPressed returns to the state manager's
 * last state from any state but NORMAL.
 */
package com.android.launcher3;

import android.content.Context;
import android.view.animation.Interpolator;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.IconFallenDownState;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.states.OplusBaseLauncherState;
import com.android.launcher3.states.OplusSpringLoadedState;
import com.android.launcher3.states.PageAlphaProvider;
import com.android.launcher3.uioverrides.states.BackgroundAppState;
import com.android.launcher3.uioverrides.states.OplusAllAppsState;
import com.android.launcher3.uioverrides.states.OverviewState;
import com.android.launcher3.uioverrides.states.QuickSwitchState;

import java.util.Arrays;

/**
 * A state of the launcher (home, spring loaded, all apps, overview, toggle bar...): what it
 * shows, where the workspace and hotseat go, its blur and depth, and what back does.
 */
public class LauncherState extends OPlusBaseState implements BaseState<LauncherState> {

    // Elements shown in a state
    public static final int NONE = 0;
    /**
     * Each element is its own bit, so getVisibleElements can OR them; the base mask HOTSEAT_ICONS
     * | WORKSPACE_PAGE_INDICATOR | VERTICAL_SWIPE_INDICATOR is 1 + 32 + 4 = 37.
     */
    public static final int HOTSEAT_ICONS = 1 << 0;
    public static final int ALL_APPS_CONTENT = 1 << 1;
    public static final int VERTICAL_SWIPE_INDICATOR = 1 << 2;
    public static final int OVERVIEW_ACTIONS = 1 << 3;
    public static final int CLEAR_ALL_BUTTON = 1 << 4;
    public static final int WORKSPACE_PAGE_INDICATOR = 1 << 5;
    public static final int SPLIT_PLACHOLDER_VIEW = 1 << 6;
    public static final int FLOATING_SEARCH_BAR = 1 << 7;

    // Flag indicating workspace has multiple pages visible.
    public static final int FLAG_MULTI_PAGE = BaseState.getFlag(0);
    // Flag indicating that workspace and its contents are not accessible
    public static final int FLAG_WORKSPACE_INACCESSIBLE = BaseState.getFlag(1);
    // Flag indicating the state uses the overview UI (recents)
    public static final int FLAG_OVERVIEW_UI = BaseState.getFlag(2);
    // Flag indicating that hotseat and its contents are not accessible.
    public static final int FLAG_HOTSEAT_INACCESSIBLE = BaseState.getFlag(3);
    /**
     * These take the next bits from BaseState.getFlag and are tested through hasFlag;
     * FLAG_DISABLE_RESTORE, which several states below use, is inherited rather than declared
     * here.
     */
    public static final int FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED = BaseState.getFlag(4);
    public static final int FLAG_CLOSE_POPUPS = BaseState.getFlag(5);
    public static final int FLAG_HAS_SYS_UI_SCRIM = BaseState.getFlag(6);
    public static final int FLAG_WORKSPACE_STATE_ACTIVE = BaseState.getFlag(7);
    public static final int FLAG_HIDE_BACK_BUTTON = BaseState.getFlag(8);

    /**
     * Ordinals index sAllStates and must stay below TOTAL_STATES, or the constructor skips
     * registering the state; ordinals 9 to 12 are not named here, and their slots stay null in
     * values() until some constructor fills them.
     */
    public static final int NORMAL_STATE_ORDINAL = 0;
    public static final int SPRING_LOADED_STATE_ORDINAL = 1;
    public static final int OVERVIEW_STATE_ORDINAL = 2;
    public static final int OVERVIEW_MODAL_TASK_STATE_ORDINAL = 3;
    public static final int QUICK_SWITCH_STATE_ORDINAL = 4;
    public static final int ALL_APPS_STATE_ORDINAL = 5;
    public static final int BACKGROUND_APP_STATE_ORDINAL = 6;
    public static final int HINT_STATE_ORDINAL = 7;
    public static final int OVERVIEW_SPLIT_SELECT_ORDINAL = 8;
    public static final int MULTI_SELECT_STATE_ORDINAL = 13;
    public static final int INSTANT_APP_DETAIL_STATE_ORDINAL = 14;
    public static final int TOTAL_STATES = 15;

    /**
     * Declared before the state constants so the table exists when their constructors run during
     * class initialization and write into it.
     */
    private static final LauncherState[] sAllStates = new LauncherState[TOTAL_STATES];

    /**
     * Each constant below is built in order during class initialization and registers itself under
     * its ordinal, so these are the instances values() lists.
     */
    public static final LauncherState NORMAL = new OplusBaseLauncherState(NORMAL_STATE_ORDINAL,
            ContainerTypes.WORKSPACE,
            FLAG_DISABLE_RESTORE | FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED | FLAG_HIDE_BACK_BUTTON
                    | FLAG_HAS_SYS_UI_SCRIM | FLAG_WORKSPACE_STATE_ACTIVE);
    public static final LauncherState SPRING_LOADED =
            new OplusSpringLoadedState(SPRING_LOADED_STATE_ORDINAL);
    public static final LauncherState ALL_APPS = new OplusAllAppsState(ALL_APPS_STATE_ORDINAL);
    public static final LauncherState HINT_STATE = new OplusBaseLauncherState(HINT_STATE_ORDINAL,
            ContainerTypes.WORKSPACE, FLAG_DISABLE_RESTORE | FLAG_HAS_SYS_UI_SCRIM);
    public static final LauncherState OVERVIEW = new OverviewState(OVERVIEW_STATE_ORDINAL);
    /**
     * Same class as OVERVIEW but a different ordinal, so it holds its own slot and its own mutable
     * action flags.
     */
    public static final LauncherState OVERVIEW_MODAL_TASK =
            new OverviewState(OVERVIEW_MODAL_TASK_STATE_ORDINAL);
    public static final LauncherState OVERVIEW_SPLIT_SELECT =
            new OverviewState(OVERVIEW_SPLIT_SELECT_ORDINAL);
    public static final LauncherState QUICK_SWITCH =
            new QuickSwitchState(QUICK_SWITCH_STATE_ORDINAL);
    public static final LauncherState BACKGROUND_APP =
            new BackgroundAppState(BACKGROUND_APP_STATE_ORDINAL);
    public static final LauncherState MULTI_SELECT = new OplusBaseLauncherState(
            MULTI_SELECT_STATE_ORDINAL, ContainerTypes.WORKSPACE,
            FLAG_DISABLE_RESTORE | FLAG_WORKSPACE_STATE_ACTIVE);
    public static final LauncherState INSTANT_APP_DETAIL = new OplusBaseLauncherState(
            INSTANT_APP_DETAIL_STATE_ORDINAL, ContainerTypes.WORKSPACE, FLAG_DISABLE_RESTORE);
    /**
     * These reuse instances held as statics of another class instead of constructing here, so
     * their ordinals and flags come from that class.
     */
    public static final LauncherState TOGGLE_BAR = OplusBaseLauncherState.TOGGLE_BAR;
    public static final LauncherState PAGE_PREVIEW = OplusBaseLauncherState.PAGE_PREVIEW;
    public static final LauncherState ICON_FALLEN_DOWN = OplusBaseLauncherState.ICON_FALLEN_DOWN;

    /** Container types a state belongs to, as the logs report them. */
    public interface ContainerTypes {
        int WORKSPACE = 1;
        int ALLAPPS = 4;
        int OVERVIEW = 6;
        int TASKSWITCHER = 12;
        int APP = 13;
    }

    public final int ordinal;
    public final int containerType;
    public final boolean overviewUi;
    /**
     * Fixed at construction; hasFlag and overviewUi read only this value.
     */
    private final int mFlags;
    /**
     * Mutable on a shared instance: a flag added by one caller stays visible to every user of the
     * state until resetActionFlag clears it.
     */
    private int mActionFlags;
    /**
     * Also state-wide, since each state is a single shared object.
     */
    private boolean mIsLastStateAllApps;

    /**
     * Registers only ids in range whose slot is still empty, so a second state with the same
     * ordinal never replaces the first in values(); an id such as 20 still builds a state that
     * values() never lists.
     */
    public LauncherState(int id, int containerType, int flags) {
        this.containerType = containerType;
        this.mFlags = flags;
        // Cached once; because mFlags is final, it always matches hasFlag(FLAG_OVERVIEW_UI).
        this.overviewUi = (flags & FLAG_OVERVIEW_UI) != 0;
        this.ordinal = id;
        if (id >= 0 && id < TOTAL_STATES && sAllStates[id] == null) {
            sAllStates[id] = this;
        }
    }

    @Override
    public boolean getOverviewUi() {
        return overviewUi;
    }

    /** All the states, indexed by their ordinal. */
    public static LauncherState[] values() {
        // Returns a copy so callers cannot overwrite the registry, though the states in it are the
        // shared instances.
        return Arrays.copyOf(sAllStates, sAllStates.length);
    }

    @Override
    public final boolean hasFlag(int mask) {
        // True when any bit of the mask is set, so hasFlag(FLAG_MULTI_PAGE | FLAG_OVERVIEW_UI) is
        // true if either one is present.
        return (mFlags & mask) != 0;
    }

    /** Action flags are set by a caller for one transition and reset after it. */
    public void addActionFlag(int flag) {
        // ORs the flag in, so several action flags can be set together before the transition.
        mActionFlags |= flag;
    }

    public boolean hasActionFlag(int flag) {
        return (mActionFlags & flag) != 0;
    }

    public void resetActionFlag() {
        // Clears every action flag at once, not just one.
        mActionFlags = 0;
    }

    public boolean getIsLastStateAllApps() {
        return mIsLastStateAllApps;
    }

    public void setIsLastStateAllApps(boolean isLastStateAllApps) {
        mIsLastStateAllApps = isLastStateAllApps;
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        // The base duration is 150 in both directions, whatever the context.
        return 150;
    }

    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        // The base state always records NORMAL as history and ignores previousState.
        return NORMAL;
    }

    /** The elements to show in this state, as a mask of HOTSEAT_ICONS, ALL_APPS_CONTENT... */
    public int getVisibleElements(Launcher launcher) {
        // Leaves out ALL_APPS_CONTENT, OVERVIEW_ACTIONS, CLEAR_ALL_BUTTON and the other elements
        // unless a subclass adds them.
        return HOTSEAT_ICONS | WORKSPACE_PAGE_INDICATOR | VERTICAL_SWIPE_INDICATOR;
    }

    /** How much the launcher behind is pushed back (0: not at all, 1: fully). */
    public final float getDepth(Context context) {
        // Reads multi-window mode from the device profile of the activity that
        // BaseActivity.fromContext resolves from the context.
        return getDepth(context,
                BaseActivity.fromContext(context).getDeviceProfile().config().isMultiWindowMode());
    }

    public float getDepth(Context context, boolean isMultiWindowMode) {
        // Multi-window mode forces depth 0 without asking getDepthUnchecked, so a subclass value
        // never applies there.
        if (isMultiWindowMode) {
            return 0;
        }
        return getDepthUnchecked(context);
    }

    protected float getDepthUnchecked(Context context) {
        return 0f;
    }

    public float getBlur(Context context) {
        // Same lookup as getDepth, but not final, so a state can override it.
        return getBlur(context,
                BaseActivity.fromContext(context).getDeviceProfile().config().isMultiWindowMode());
    }

    public float getBlur(Context context, boolean isMultiWindowMode) {
        if (isMultiWindowMode) {
            return 0;
        }
        return getBlurUnchecked(context);
    }

    /** The blur for a state reached at {@code progress} of a gesture. */
    public float getBlur(Context context, float progress) {
        // Scales linearly: a blur of 20 at progress 0.5 gives 10, and in multi-window mode it
        // stays 0 at any progress.
        return getBlur(context) * progress;
    }

    public float getBlurUnchecked(Context context) {
        // Blur follows depth unless overridden, so a state that only overrides depth gets the same
        // value as its blur.
        return getDepthUnchecked(context);
    }

    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        // Identity: scale 1, no translation, and alpha 1 from the field default.
        return new ScaleAndTranslation(1, 0, 0);
    }

    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        // For most states, treat the hotseat as if it were part of the workspace.
        return getWorkspaceScaleAndTranslation(launcher);
    }

    /**
     * The page indicator moves with the workspace unless a state overrides this.
     */
    public ScaleAndTranslation getPageIndicatorScaleAndTranslation(Launcher launcher) {
        return getWorkspaceScaleAndTranslation(launcher);
    }

    public ScaleAndTranslation getPageIndicatorScaleAndTranslationWithBottomSearchBox(
            Launcher launcher) {
        // Falls back to the plain page indicator value, and through it to the workspace value.
        return getPageIndicatorScaleAndTranslation(launcher);
    }

    public ScaleAndTranslation getToggleBarScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1, 0, 0);
    }

    public ScaleAndTranslation getPagePreviewScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1, 0, 0);
    }

    public ScaleAndTranslation getCellLayoutScaleAndTranslation(Launcher launcher,
            CellLayout child) {
        return new ScaleAndTranslation(1, 0, 0);
    }

    /** The scale of recents and its offset {x, y}, in this state. */
    public float[] getOverviewScaleAndOffset(Launcher launcher) {
        // The base values are scale 1.1 at index 0 and 0 at index 1.
        return new float[] {1.1f, 0f};
    }

    /** The scale and alpha {scale, alpha} of the drag layer content in this state. */
    public float[] getDragLayerScaleAndAlpha(Launcher launcher) {
        // Full scale and full opacity.
        return new float[] {1f, 1f};
    }

    public float getOverviewScrimAlpha(Launcher launcher) {
        return 0;
    }

    public float getOverviewFullscreenProgress() {
        return 0;
    }

    public float getOverviewModalness() {
        return 0;
    }

    public float getLauncherTaskViewAlpha(Launcher launcher) {
        return 0;
    }

    /** Whether the launcher's task view takes touches in this state: when it shows at all. */
    public boolean getLauncherTaskViewTouchable(Launcher launcher) {
        // With the base alpha of 0 the task view never takes touches; only a state whose alpha is
        // above 0 makes it touchable.
        return getLauncherTaskViewAlpha(launcher) > 0;
    }

    /** How far all apps is pulled up: 1 is closed, 0 fully open. */
    public float getVerticalProgress(Launcher launcher) {
        return 1f;
    }

    public boolean displayOverviewTasksAsGrid(DeviceProfile deviceProfile) {
        return false;
    }

    public boolean shouldResetWorkspaceTranslationAndScale() {
        return true;
    }

    public boolean ignoreDepthAndAlphaChange() {
        return false;
    }

    @Override
    public boolean supportIconSelected(Launcher launcher) {
        return false;
    }

    public boolean canSnapWorkspacePage(Launcher launcher) {
        return true;
    }

    public boolean shouldCancelAnimationWhenDraggingToOverview() {
        return false;
    }

    public int getCellLayoutBgAlpha(Launcher launcher) {
        return 0;
    }

    public int getLauncherRootViewBgAlpha(Context context) {
        return 0;
    }

    public int getDelayForOpsBtn() {
        return 0;
    }

    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        // Identity check: only the NORMAL instance gets the single-page provider, and every other
        // state uses the shared default.
        if (this != NORMAL) {
            return PageAlphaProvider.DEFAULT;
        }
        // Read once when the provider is made, so later scrolling does not change which page stays
        // visible.
        final int centerPage = launcher.getWorkspace().getNextPage();
        return new PageAlphaProvider(Interpolators.ACCEL_2) {
            @Override
            public float getPageAlpha(int pageIndex) {
                // With centerPage 2, page 2 gets alpha 1 and pages 0, 1 and 3 get 0; ACCEL_2 is
                // the interpolator handed to the provider.
                return pageIndex != centerPage ? 0 : 1f;
            }
        };
    }

    /** Where each workspace page moves in this state. */
    public PageTranslationProvider getWorkspacePageTranslationProvider(Launcher launcher) {
        return PageTranslationProvider.DEFAULT;
    }

    /** Called when the state stops being the current one, once its transition has ended. */
    public void onStateDisableTransitionEnd(Launcher launcher) {
    }

    /** Called when the transition away from this (stable) state was cancelled. */
    public void onStateDisableTransitionCancel(Launcher launcher) {
    }

    /** Lets the state consume back before the state manager moves away from it. */
    public boolean onInterceptBackPressed(Launcher launcher, StateManager stateManager,
            LauncherState lastState) {
        return false;
    }

    public void onBackPressed(Launcher launcher) {
        // From NORMAL, back does nothing here; from any other state it goes to the state the
        // manager last recorded.
        if (this != NORMAL) {
            StateManager<LauncherState> lsm = launcher.getStateManager();
            LauncherState lastState = lsm.getLastState();
            lsm.goToState(lastState);
        }
    }

    @Override
    public String toString() {
        // Only the ordinal is printed, which tells apart states that share a class.
        return "LauncherState(" + ordinal + ")";
    }

    /** The translation of each workspace page. */
    public static class PageTranslationProvider {

        /**
         * Shared instance whose pages all have translation 0.
         */
        public static final PageTranslationProvider DEFAULT = new PageTranslationProvider(
                Interpolators.DEACCEL_2);

        public final Interpolator interpolator;

        public PageTranslationProvider(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        public float getPageTranslation(int pageIndex) {
            // The base provider leaves every page in place; a subclass supplies real offsets.
            return 0;
        }
    }

    public static class ScaleAndTranslation {
        public float scale;
        public float translationX;
        public float translationY;
        /**
         * Defaults to fully opaque, so the three-argument constructor gives alpha 1.
         */
        public float alpha = 1;

        public ScaleAndTranslation(float scale, float translationX, float translationY) {
            this.scale = scale;
            this.translationX = translationX;
            this.translationY = translationY;
        }

        public ScaleAndTranslation(float scale, float translationX, float translationY,
                float alpha) {
            // Sets scale and translation through the other constructor, then replaces the default
            // alpha.
            this(scale, translationX, translationY);
            this.alpha = alpha;
        }

        @Override
        public String toString() {
            return "{scale=" + scale + ", transX=" + translationX + ", transY=" + translationY
                    + "}";
        }
    }
}
