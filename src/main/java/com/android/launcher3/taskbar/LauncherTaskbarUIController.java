/*
 * Couples the taskbar to the launcher's resumed state. On init it seeds the launcher state
 * controller with whether the launcher has been resumed and applies that at once. Afterwards, a
 * lifecycle observer looks up the current controller on each resume or pause and feeds the flag
 * through onLauncherResumedOrPaused. That method records the flag and applies the state unless one
 * skip was requested. The class also reports whether a touch lands on taskbar items or nav
 * buttons, and shows the icon press tip.
 */
package com.android.launcher3.taskbar;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.hotseat.subscribe.SubscribeUtils;
import com.android.launcher3.taskbar.navbar.TaskbarNavbarUtils;

/**
 * The taskbar over the launcher: the launcher's resumed state drives the launcher state controller
 * (icon alignment between hotseat and taskbar, stashing).
 */
public class LauncherTaskbarUIController extends TaskbarUIController {

    /** Flag of the launcher state controller: the launcher activity is resumed. */
    public static final int FLAG_RESUMED = 1;

    private final BaseQuickstepLauncher mLauncher;
    private final OplusTaskbarLauncherStateController mTaskbarLauncherStateController =
            new OplusTaskbarLauncherStateController();
    private boolean mSkipApplyState;

    public LauncherTaskbarUIController(BaseQuickstepLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void init(TaskbarControllers controllers) {
        super.init(controllers);
        // Read once here, so the state controller starts from the launcher's actual resumed state.
        boolean resumed = mLauncher.hasBeenResumed();
        mTaskbarLauncherStateController.init(controllers, mLauncher, resumed);
        // Applied right after seeding, so the controller's first applied state matches the
        // launcher.
        onLauncherResumedOrPaused(resumed, true);
    }

    @Override
    public void onDestroy() {
        // The state controller is torn down before the base class's own teardown.
        mTaskbarLauncherStateController.onDestroy();
        super.onDestroy();
    }

    /** After an app launch from home: shows the taskbar tip about long-pressing icons when due. */
    public void showEdu() {
        // No tip is shown before init has set the controllers.
        if (mControllers != null) {
            com.android.launcher3.taskbar.guide.TaskbarGuideHelper.checkAndShowGuideIfNeeded(
                    mControllers.taskbarActivityContext,
                    com.android.launcher3.taskbar.guide.TaskbarGuideHelper.GuideType.ICON_PRESS_TIP,
                    "showEdu");
        }
    }

    public OplusTaskbarLauncherStateController getTaskbarLauncherStateController() {
        return mTaskbarLauncherStateController;
    }

    /** Whether [ev] lands on a taskbar icon (subscribe, normal or expand item) or a nav button. */
    public boolean isEventOverAnyTaskbarItem(MotionEvent ev) {
        // False before init, or when the taskbar's drag layer is not the type whose items can be
        // hit-tested.
        if (mControllers == null
                || !(mControllers.taskbarActivityContext.getDragLayer()
                        instanceof OplusTaskbarDragLayer)) {
            return false;
        }
        OplusTaskbarDragLayer dragLayer =
                (OplusTaskbarDragLayer) mControllers.taskbarActivityContext.getDragLayer();
        // Checks every taskbar item type first, then the navigation buttons.
        return SubscribeUtils.isEventOverTaskbarTypeItems(true, true, true, ev, dragLayer)
                || TaskbarNavbarUtils.isEventOverNavButtons(ev, dragLayer);
    }

    /** The next state change is recorded without being applied (the stash already moved). */
    public void setSkipApplyState(boolean skipApplyState) {
        mSkipApplyState = skipApplyState;
    }

    public void onLauncherResumedOrPaused(boolean isResumed) {
        onLauncherResumedOrPaused(isResumed, false);
    }

    /** @param fromInit the change is applied at once, without animation */
    public void onLauncherResumedOrPaused(boolean isResumed, boolean fromInit) {
        // The flag is always recorded, even when the apply step is skipped, so a later apply sees
        // the launcher's real state.
        mTaskbarLauncherStateController.updateStateForFlag(FLAG_RESUMED, isResumed);
        // The skip covers exactly one call and then clears itself.
        if (mSkipApplyState) {
            mSkipApplyState = false;
            return;
        }
        mTaskbarLauncherStateController.applyState(fromInit ? 0 : -1);
    }

    /** Follows the launcher activity's resume and pause for the current taskbar. */
    public static ILauncherLifecycleObserver createLauncherLifecycleObserver() {
        return new ILauncherLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                // Looked up on every callback instead of being captured; a null result is skipped.
                LauncherTaskbarUIController controller = TaskbarUtils.getTaskbarUIController();
                if (controller != null) {
                    controller.onLauncherResumedOrPaused(true);
                }
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                LauncherTaskbarUIController controller = TaskbarUtils.getTaskbarUIController();
                if (controller != null) {
                    controller.onLauncherResumedOrPaused(false);
                }
            }
        };
    }
}
