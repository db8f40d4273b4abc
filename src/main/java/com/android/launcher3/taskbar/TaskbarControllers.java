/*
 * Receives every controller of one taskbar window already constructed; init stores the shared
 * state and hands each controller this holder so they can reach each other. Work queued through
 * runAfterInit before or during init runs once all controllers are set up. setUiController swaps
 * the launcher- or app-side controller, destroying the old one first. onConfigurationChanged and
 * onDestroy fan out to the controllers, and onDestroy resets the initialised flag so runAfterInit
 * queues again until the next init.
 */
package com.android.launcher3.taskbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds every controller of one taskbar window, initialises them together with the window's shared
 * state, and runs the work that waits for that initialisation.
 * The scrim, unfold, keyguard, forced-visible and voice-interaction arguments have no controller
 * here; their places in the argument list are kept for the callers.
 */
public class TaskbarControllers {

    /** A controller that can write its state into a dump. */
    public interface LoggableTaskbarController {
        /**
         * Called from dumpLogs with the prefix already one tab deeper than the holder's own
         * heading.
         */
        void dumpLogs(String prefix, PrintWriter pw);
    }

    public final TaskbarActivityContext taskbarActivityContext;
    public final TaskbarDragController taskbarDragController;
    public final TaskbarNavButtonController navButtonController;
    public final OplusNavbarButtonsViewController navbarButtonsViewController;
    public final OplusRotationButtonController rotationButtonController;
    public final OplusTaskbarDragLayerController taskbarDragLayerController;
    public final OplusTaskbarViewController taskbarViewController;
    public final StashedHandleViewController stashedHandleViewController;
    public final OplusTaskbarStashController taskbarStashController;
    public final TaskbarAutohideSuspendController taskbarAutohideSuspendController;
    public final TaskbarPopupController taskbarPopupController;
    public final OplusTaskbarAllAppsController<?> taskbarAllAppsController;
    public final TaskbarInsetsController taskbarInsetsController;
    public final TaskbarTranslationController taskbarTranslationController;
    public final TransientTaskbarBackgroundController transientTaskbarBackgroundController;

    /**
     * Replaced only through setUiController here; null when no UI controller is attached, so
     * readers must check it.
     */
    public TaskbarUIController uiController;

    /**
     * Set at the start of init and cleared in onDestroy, so getSharedState returns null before
     * init and after destroy.
     */
    protected TaskbarSharedState mSharedState;

    /** Whether the taskbar being built was created while the touch interaction service started. */
    private static boolean sIsInitAtTISCreated;

    /**
     * False until every controller's init has returned; decides whether runAfterInit runs or
     * queues.
     */
    private boolean mAreAllControllersInitialized;
    /**
     * Filled only while not initialised, drained and cleared at the end of init, and dropped unrun
     * by onDestroy.
     */
    private final List<Runnable> mPostInitCallbacks = new ArrayList<>();

    public TaskbarControllers(TaskbarActivityContext taskbarActivityContext,
            TaskbarDragController taskbarDragController,
            TaskbarNavButtonController navButtonController,
            OplusNavbarButtonsViewController navbarButtonsViewController,
            OplusRotationButtonController rotationButtonController,
            OplusTaskbarDragLayerController taskbarDragLayerController,
            OplusTaskbarViewController taskbarViewController,
            Object taskbarScrimViewController,
            Object taskbarUnfoldAnimationController,
            Object taskbarKeyguardController,
            StashedHandleViewController stashedHandleViewController,
            OplusTaskbarStashController taskbarStashController,
            TaskbarAutohideSuspendController taskbarAutohideSuspendController,
            TaskbarPopupController taskbarPopupController,
            Object taskbarForceVisibleImmersiveController,
            OplusTaskbarAllAppsController<?> taskbarAllAppsController,
            TaskbarInsetsController taskbarInsetsController,
            Object voiceInteractionWindowController,
            TaskbarTranslationController taskbarTranslationController,
            TransientTaskbarBackgroundController transientTaskbarBackgroundController) {
        this.taskbarActivityContext = taskbarActivityContext;
        this.taskbarDragController = taskbarDragController;
        this.navButtonController = navButtonController;
        this.navbarButtonsViewController = navbarButtonsViewController;
        this.rotationButtonController = rotationButtonController;
        this.taskbarDragLayerController = taskbarDragLayerController;
        this.taskbarViewController = taskbarViewController;
        this.stashedHandleViewController = stashedHandleViewController;
        this.taskbarStashController = taskbarStashController;
        this.taskbarAutohideSuspendController = taskbarAutohideSuspendController;
        this.taskbarPopupController = taskbarPopupController;
        this.taskbarAllAppsController = taskbarAllAppsController;
        this.taskbarInsetsController = taskbarInsetsController;
        this.taskbarTranslationController = taskbarTranslationController;
        this.transientTaskbarBackgroundController = transientTaskbarBackgroundController;
    }

    /** Initialises every controller with the window's shared state, then runs the waiting work. */
    public void init(@NonNull TaskbarSharedState sharedState) {
        // Reset first so a callback queued while controllers initialise waits for the end instead
        // of running against half-set-up controllers.
        mAreAllControllersInitialized = false;
        mSharedState = sharedState;

        // Order matters where one controller reads another during init: the stash controller is
        // set up before the insets controller, whose init asks it for the height to report to
        // apps.
        taskbarDragController.init(this);
        navbarButtonsViewController.init(this);
        taskbarDragLayerController.init(this);
        taskbarViewController.init(this);
        stashedHandleViewController.init(this);
        taskbarStashController.init(this, sharedState.setupUIVisible, sharedState);
        // The all-apps controller may be absent; onDestroy checks it for null too.
        if (taskbarAllAppsController != null) {
            taskbarAllAppsController.init(this, sharedState.allAppsVisible);
        }
        taskbarInsetsController.init(this);
        taskbarTranslationController.init(this);
        transientTaskbarBackgroundController.init(this, taskbarActivityContext);

        mAreAllControllersInitialized = true;
        // Callbacks run in queued order; one that calls runAfterInit now runs at once because the
        // flag is already true, so the list is not changed while iterating.
        for (Runnable callback : mPostInitCallbacks) {
            callback.run();
        }
        mPostInitCallbacks.clear();
    }

    public static boolean getIsInitAtTISCreated() {
        return sIsInitAtTISCreated;
    }

    /**
     * Static: one value shared by every instance, kept until set again.
     */
    public static void setIsInitAtTISCreated(boolean isInitAtTISCreated) {
        sIsInitAtTISCreated = isInitAtTISCreated;
    }

    @Nullable
    public TaskbarSharedState getSharedState() {
        return mSharedState;
    }

    /** Runs the work now when every controller is initialised, else right after init. */
    public void runAfterInit(Runnable callback) {
        // Example: called before init, the callback is kept and runs at the end of init; called
        // after init, it runs on the caller's stack before this returns.
        if (mAreAllControllersInitialized) {
            callback.run();
        } else {
            mPostInitCallbacks.add(callback);
        }
    }

    public boolean areAllControllersInitialized() {
        return mAreAllControllersInitialized;
    }

    public void setUiController(@Nullable TaskbarUIController newUiController) {
        // The old controller is destroyed before the new one is initialised, so the two never run
        // together; passing null just detaches the current one.
        if (uiController != null) {
            uiController.onDestroy();
        }
        uiController = newUiController;
        if (uiController != null) {
            uiController.init(this);
        }
    }

    /** The launcher state controller of the launcher UI controller, when the launcher is shown. */
    @Nullable
    public OplusTaskbarLauncherStateController getTaskbarLauncherStateController() {
        // Null for any other UI controller type or when none is set.
        if (uiController instanceof LauncherTaskbarUIController) {
            return ((LauncherTaskbarUIController) uiController).getTaskbarLauncherStateController();
        }
        return null;
    }

    /**
     * Only these controllers are told of configuration changes.
     */
    public void onConfigurationChanged(int configChanges) {
        navbarButtonsViewController.onConfigurationChanged(configChanges);
        taskbarDragLayerController.onConfigurationChanged(configChanges);
        taskbarStashController.onConfigurationChanged(configChanges);
        transientTaskbarBackgroundController.onConfigurationChanged(configChanges);
    }

    public void onDestroy() {
        // Cleared before the controllers are destroyed so work queued afterwards waits for a new
        // init instead of running on destroyed controllers.
        mAreAllControllersInitialized = false;
        mSharedState = null;
        mPostInitCallbacks.clear();

        navbarButtonsViewController.onDestroy();
        taskbarDragLayerController.onDestroy();
        taskbarViewController.onDestroy();
        stashedHandleViewController.onDestroy();
        taskbarStashController.onDestroy();
        // Clears any remaining suspend reasons, which tells the system autohide is no longer
        // suspended.
        taskbarAutohideSuspendController.onDestroy();
        if (taskbarAllAppsController != null) {
            taskbarAllAppsController.onDestroy();
        }
        taskbarInsetsController.onDestroy();
        transientTaskbarBackgroundController.onDestroy();
        // Destroyed last and dropped so a later setUiController does not destroy it a second time.
        if (uiController != null) {
            uiController.onDestroy();
            uiController = null;
        }
    }

    public void dumpLogs(String prefix, PrintWriter pw) {
        pw.println(prefix + "TaskbarControllers:");
        String inner = prefix + "\t";
        // Only these four controllers are dumped, each under the tab-deeper prefix; null entries
        // are skipped.
        LoggableTaskbarController[] controllers = {taskbarDragLayerController, taskbarViewController,
                taskbarStashController, transientTaskbarBackgroundController};
        for (LoggableTaskbarController controller : controllers) {
            if (controller != null) {
                controller.dumpLogs(inner, pw);
            }
        }
    }
}
