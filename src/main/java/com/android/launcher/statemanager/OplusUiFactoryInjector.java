/*
 * Builds the launcher's touch controller and state handler arrays from the current mode, the
 * device configuration and feature support. createTouchControllers returns null for a null
 * launcher and an empty array in children mode. Otherwise it starts with the drag controller and
 * branches on navigation mode, multi-window, landscape and vertical-bar layout. getStateHandlers
 * chooses a shorter handler set in multi-window mode. Both methods keep insertion order in the
 * returned arrays and mix new instances with objects the launcher already holds, plus one shared
 * singleton.
 */
package com.android.launcher.statemanager;

import com.android.common.util.PlatformLevelUtils;
import com.android.launcher.Launcher;
import com.android.launcher.SwitchStateTransitionController;
import com.android.launcher.UiConfig;
import com.android.launcher.controller.HotseatTransitionController;
import com.android.launcher.controller.OplusStatusBarTouchController;
import com.android.launcher.controller.OplusWorkspaceTouchController;
import com.android.launcher.controller.SinglePageAlignTouchController;
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.pageindicators.WorkspacePageIndicatorTransitionController;
import com.android.launcher.pagepreview.PagePreviewTransitionController;
import com.android.launcher.togglebar.ToggleBarHookTransitionController;
import com.android.launcher.togglebar.controller.ToggleBarTransitionController;
import com.android.launcher3.DragLayerStateTranslationAnimation;
import com.android.launcher3.folder.FolderTransitionController;
import com.android.launcher3.popup.newwindowpc.NewWindowTouchController;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.pullup.PullUpSearchTouchController;
import com.android.launcher3.statehandlers.BackButtonAlphaHandler;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.uioverrides.touchcontrollers.NavBarToHomeTouchController;
import com.android.launcher3.uioverrides.touchcontrollers.OplusPortraitStatesTouchController;
import com.android.launcher3.uioverrides.touchcontrollers.QuickSwitchTouchController;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.TouchController;
import com.android.quickstep.touch.SwipeToRecentTouchController;
import com.android.quickstep.uioverrides.OplusPanoramaLayoutLauncherStateController;
import com.android.quickstep.uioverrides.OplusRecentsViewStateControllerImpl;
import com.oplus.quickstep.gesture.touchcontroller.FlingAndToggleTouchController;
import com.oplus.quickstep.gesture.touchcontroller.TwoButtonPortraitStatesTouchController;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.taskviewremoteanim.controler.TaskViewTransitionController;
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils;
import com.oplus.quickstep.utils.OplusSimulateEventUtil;

import java.util.ArrayList;

/**
 * 本类将Launcher中的一些实例化抽离出来统一管理
 */
public class OplusUiFactoryInjector {


    /**
     * The order of the adds is the order of the returned array, so moving an add changes where
     * each controller sits relative to the others.
     */
    public static TouchController[] createTouchControllers(Launcher launcher) {
        if (launcher == null) {
            return null;
        }

        //In children mode, no touch controllers are used
        if (ChildrenModeManager.getInstance(launcher).isInChildrenMode()) {
            return new TouchController[0];
        }

        // Read once up front, because both the gesture branch and the gesture check in the button
        // branch depend on it.
        DisplayController.NavigationMode mode = DisplayController.getNavigationMode(launcher);
        ArrayList<TouchController> controllers = new ArrayList<>();
        controllers.add(launcher.getDragController());

        // The workspace and status bar controllers are added only in a full-screen portrait
        // layout.
        if (!launcher.getDeviceProfile().config().isMultiWindowMode()) {
            if (!launcher.getDeviceProfile().config().isLandscape()) {
                controllers.add(new OplusWorkspaceTouchController(launcher));
                controllers.add(new OplusStatusBarTouchController(launcher));
            }
        }

        // Pull-down detection is added in every configuration that reaches this point, after the
        // drag controller and the optional portrait controllers.
        controllers.add(launcher.getPullDownDetectController());

        // Pull-up search needs both device support and standard launcher mode; any other mode
        // skips it.
        if (PullUpOperatorManager.getInstance().isSupportPullUp() && LauncherModeManager.getInstance().isStandardMode()) {
            controllers.add(new PullUpSearchTouchController(launcher));
        }

        // Gesture navigation branch: quick switch comes first, then one of two swipe-style
        // controllers, then the home and state controllers.
        if (mode == DisplayController.NavigationMode.NO_BUTTON) {
            controllers.add(new QuickSwitchTouchController(launcher));

            // At animation level 4 or when isPiaget holds, FlingAndToggleTouchController is used
            // instead of the swipe-to-recent controller.
            if (!PlatformLevelUtils.isAnimationLevel(4)
                    && !UiConfig.isPiaget()) {
                SwipeToRecentTouchController swipeToRecentTouchController =
                        launcher.getSwipeToRecentTouchController();
                // An existing swipe-to-recent controller held by the launcher is reused when
                // canBeReused allows it. Otherwise a new one is created, for example when the
                // launcher holds none yet.
                if (swipeToRecentTouchController != null
                        && swipeToRecentTouchController.canBeReused(launcher)) {
                    controllers.add(swipeToRecentTouchController);
                } else {
                    controllers.add(new SwipeToRecentTouchController(launcher));
                }
            } else {
                controllers.add(new FlingAndToggleTouchController(launcher));
            }
            controllers.add(new NavBarToHomeTouchController(launcher));
            controllers.add(new OplusPortraitStatesTouchController(launcher));
            controllers.add(launcher.getIconFallenStatesTouchController());
            SinglePageAlignTouchController controller = new SinglePageAlignTouchController(launcher);
            controllers.add(controller);
            controllers.add(new NewWindowTouchController());
        } else {
            // Nav-bar-to-home is added here only when a simulated up event from the menu key is
            // supported, unlike the gesture branch where it is always added.
            if (OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey()) {
                controllers.add(new NavBarToHomeTouchController(launcher));
            }
            // With a vertical bar layout, only the portrait states controller is added, and only
            // in drawer mode. The icon fallen, single page align and new window controllers are
            // skipped.
            if (launcher.getDeviceProfile().config().isVerticalBarLayout()) {
                if (LauncherModeManager.getInstance().isInDrawerMode()) {
                    //in drawer mode, icon fallen not appear
                    controllers.add(new OplusPortraitStatesTouchController(launcher));
                }
            } else {
                controllers.add(new OplusPortraitStatesTouchController(launcher));
                controllers.add(launcher.getIconFallenStatesTouchController());
                controllers.add(new SinglePageAlignTouchController(launcher));
                controllers.add(new NewWindowTouchController());
                // Only navigation modes that report gestures also get quick switch and the
                // two-button states controller.
                if (mode.hasGestures) {
                    controllers.add(new QuickSwitchTouchController(launcher));
                    controllers.add(new TwoButtonPortraitStatesTouchController(launcher));
                }
            }
        }
        return controllers.toArray(new TouchController[0]);
    }

    /**
     * Unlike createTouchControllers there is no null check here, so launcher must be non-null.
     */
    public static StateManager.StateHandler[] getStateHandlers(Launcher launcher) {
        ArrayList<StateManager.StateHandler> handlers = new ArrayList<>();
        // Multi-window uses a reduced set in a different order, without the page preview, hotseat,
        // toggle bar hook, folder and panorama handlers.
        if (launcher.getDeviceProfile().config().isMultiWindowMode()) {
            handlers.add(launcher.getAllAppsController());
            handlers.add(launcher.getWorkspace());
            handlers.add(new SwitchStateTransitionController(launcher));
            handlers.add(new OplusRecentsViewStateControllerImpl(launcher));
            handlers.add(new BackButtonAlphaHandler(launcher));
            handlers.add(new ToggleBarTransitionController(launcher));
            handlers.add(launcher.getDepthController());
            handlers.add(new WorkspacePageIndicatorTransitionController(launcher));
            handlers.add(new DragLayerStateTranslationAnimation(launcher));
            // In both branches the task view transition handler depends on remote animation
            // support and sits just before the side slip guide.
            if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()) {
                handlers.add(new TaskViewTransitionController(launcher));
            }
            // The same singleton instance is added on every call, so it is shared across the
            // arrays built here.
            handlers.add(SideSlipGesturesGuideHelper.INSTANCE);
        } else {
            handlers.add(launcher.getAllAppsController());
            handlers.add(launcher.getWorkspace());
            handlers.add(new ToggleBarTransitionController(launcher));
            handlers.add(new PagePreviewTransitionController(launcher));
            handlers.add(new SwitchStateTransitionController(launcher));
            handlers.add(new HotseatTransitionController(launcher));
            handlers.add(new OplusRecentsViewStateControllerImpl(launcher));
            handlers.add(new BackButtonAlphaHandler(launcher));
            handlers.add(new WorkspacePageIndicatorTransitionController(launcher));
            handlers.add(launcher.getDepthController());
            handlers.add(new ToggleBarHookTransitionController(launcher));
            handlers.add(new FolderTransitionController(launcher));
            handlers.add(new DragLayerStateTranslationAnimation(launcher));
            if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()) {
                handlers.add(new TaskViewTransitionController(launcher));
            }
            handlers.add(SideSlipGesturesGuideHelper.INSTANCE);
            // The panorama layout handler is added last, and only in the non-multi-window branch.
            if (PanoramaUtil.supportPanoramicWhileInit()) {
                handlers.add(new OplusPanoramaLayoutLauncherStateController(launcher));
            }
        }
        // The array is sized to the list, so toArray fills it directly with one entry per handler
        // added.
        return handlers.toArray(new StateManager.StateHandler[handlers.size()]);
    }
}
