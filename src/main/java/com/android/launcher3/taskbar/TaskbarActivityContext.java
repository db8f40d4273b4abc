/*
 * Builds the taskbar window around one inflated layout. The constructor reads settings and creates
 * every controller, init sets up the window parameters, initialises the controllers and adds the
 * drag layer to the window manager once, and onDestroy tears both down. The window height switches
 * between the profile height and full screen on drags, popups and profile changes, each path going
 * through setTaskbarWindowHeight or updateTaskbarProfile and then updateWindowLayout. System UI
 * flags are stored here and passed on, with a mask of the changed bits, to the navigation buttons
 * and the stash controller. Views reach the controllers through getters that read the shared
 * TaskbarControllers.
 */
package com.android.launcher3.taskbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.databinding.TaskbarBinding;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController;
import com.android.launcher3.taskbar.stashedhandleview.OplusStashedHandleViewController;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.log.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The window context of the taskbar: it inflates the taskbar layout, builds and owns the
 * controllers of that window, keeps the window in the window manager with the height the
 * controllers ask for, and answers the questions the taskbar views ask about navigation mode,
 * system UI state and the taskbar layout.
 */
public class TaskbarActivityContext extends BaseTaskbarContext {
    private static final String TAG = "TaskbarActivityContext";
    private static final String WINDOW_TITLE = "Taskbar";
    /**
     * Duration of the slide built by createTaskbarTransYAnim.
     */
    private static final long TRANS_Y_ANIM_DURATION = 300;

    public final TaskbarDragController mDragController;

    private final TaskbarDragLayer mDragLayer;
    private final OplusTaskbarView mTaskbarView;
    private final TaskbarControllers mControllers;
    private final WindowManager mWindowManager;
    /**
     * Read once at construction, unlike isTransientTaskbar, which asks the display controller on
     * each call.
     */
    private final boolean mIsTransientTaskbarLayout;
    private final boolean mIsUserSetupComplete;
    private final boolean mIsNavBarKidsMode;

    /** Tasks whose start lets the hidden taskbar show again, and tasks that keep it hidden. */
    private final Set<Integer> mEnableUpdateTaskbarHiddenStateTasks = ConcurrentHashMap.newKeySet();
    /**
     * Concurrent key sets, so either set can be read and changed from any thread; onDestroy
     * empties both.
     */
    private final Set<Integer> mDisableUpdateTaskbarHiddenStateTasks = ConcurrentHashMap.newKeySet();

    private TaskbarProfile mTaskbarProfile;
    private WindowManager.LayoutParams mWindowLayoutParams;
    /**
     * Starts at 0, so the first updateSysuiStateFlags reports every set bit as changed.
     */
    private long mSystemUiStateFlags;
    private boolean mBindingItems;
    private boolean mAddedWindow;
    private boolean mIsDestroyed;
    /**
     * Raised by updateTaskbarProfile and lowered at the start of every updateWindowLayout, whether
     * or not that update is skipped.
     */
    private boolean mUpdateWindowNext;
    /** Nothing in this build reports the volume panel, so it counts as hidden. */
    private boolean mIsVolumePanelShowing;

    public TaskbarActivityContext(Context windowContext, DeviceProfile launcherDp,
            TaskbarProfile taskbarProfile, TaskbarNavButtonController buttonController,
            @Nullable Object unfoldTransitionProgressProvider) {
        super(windowContext);
        mDeviceProfile = launcherDp;
        mTaskbarProfile = taskbarProfile;
        mIsTransientTaskbarLayout = DisplayController.isTransientTaskbar(windowContext);
        // Both settings are read once here, so a later change is not seen by this instance. A
        // missing setup value counts as incomplete, and kids mode needs the value 1.
        mIsUserSetupComplete = Settings.Secure.getInt(
                windowContext.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0) != 0;
        mIsNavBarKidsMode = Settings.Secure.getInt(
                windowContext.getContentResolver(), "nav_bar_kids_mode", 0) == 1;
        mWindowManager = windowContext.getSystemService(WindowManager.class);

        // All taskbar views come from one inflated layout, and its root drag layer is the view
        // added to the window manager.
        TaskbarBinding binding = TaskbarBinding.inflate(mLayoutInflater);
        mDragLayer = binding.getRoot();
        mTaskbarView = binding.taskbarView;
        FrameLayout navButtonsView = binding.navbuttonsView;
        StashedHandleView stashedHandleView = binding.stashedHandle;

        mDragController = new TaskbarDragController(this);
        // Each argument fills a fixed slot of TaskbarControllers, and the null slots are
        // controllers this window does not create.
        mControllers = new TaskbarControllers(this,
                mDragController,
                buttonController,
                new OplusNavbarButtonsViewController(this, navButtonsView),
                null,
                new OplusTaskbarDragLayerController(this, mDragLayer),
                new OplusTaskbarViewController(this, mTaskbarView),
                null,
                null,
                null,
                new OplusStashedHandleViewController(this, stashedHandleView),
                new OplusTaskbarStashController(this),
                new TaskbarAutohideSuspendController(this),
                new TaskbarPopupController(this),
                null,
                new OplusTaskbarAllAppsController<>(this),
                new TaskbarInsetsController(this),
                null,
                new TaskbarTranslationController(this),
                new TransientTaskbarBackgroundController());
    }

    /** Initialises the controllers and puts the taskbar window on screen. */
    public void init(@NonNull TaskbarSharedState sharedState) {
        // The layout params come first because controllers set up by mControllers.init may call
        // setTaskbarWindowHeight, which does nothing while the params are null. The flags are
        // applied after the controllers are initialised, since updateSysuiStateFlags calls into
        // them, and fromInit marks this as the first pass.
        mWindowLayoutParams = createDefaultWindowLayoutParams();
        mControllers.init(sharedState);
        updateSysuiStateFlags(sharedState.sysuiStateFlags, true);
        // The flag keeps a second init from adding the same view to the window manager again.
        if (!mAddedWindow) {
            mWindowManager.addView(mDragLayer, mWindowLayoutParams);
            mAddedWindow = true;
        }
    }

    public WindowManager.LayoutParams createDefaultWindowLayoutParams() {
        // The window is full width, at the profile height, on the navigation bar panel layer. It
        // is not focusable, so keys and the input method stay with the app, and it is slippery, so
        // a touch that moves out of the taskbar passes on to the window underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getDefaultTaskbarWindowHeight(),
                WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_SLIPPERY,
                PixelFormat.TRANSLUCENT);
        lp.setTitle(WINDOW_TITLE);
        lp.packageName = getPackageName();
        // Bottom gravity keeps the window anchored to the screen's bottom edge at any height.
        // Fit-insets types of 0 keep the system bars from shrinking it, and the cutout mode lets
        // it reach into display cutouts.
        lp.gravity = Gravity.BOTTOM;
        lp.setFitInsetsTypes(0);
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        return lp;
    }

    /** The window height when nothing (popup, all apps, tooltip) asks for more. */
    public int getDefaultTaskbarWindowHeight() {
        return mTaskbarProfile.getTaskbarWindowSpecHeight(this);
    }

    /** Full screen while something above the taskbar is open, else the given height. */
    public void setTaskbarWindowHeight(boolean fullscreen, int height) {
        if (mWindowLayoutParams == null) {
            return;
        }
        // Drag start passes true and becomes MATCH_PARENT, while drag end passes the profile
        // height and shrinks back. An unchanged height returns before the insets controller or the
        // window manager hear of it, and the insets controller is told before the window is laid
        // out again.
        int newHeight = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        if (mWindowLayoutParams.height == newHeight) {
            return;
        }
        mWindowLayoutParams.height = newHeight;
        mControllers.taskbarInsetsController.onTaskbarWindowHeightOrInsetsChanged();
        updateWindowLayout("setTaskbarWindowHeight");
    }

    public boolean isTaskbarWindowFullscreen() {
        return mWindowLayoutParams != null
                && mWindowLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void updateWindowLayout(String reason) {
        // The pending flag is cleared even when the update is skipped. Before the window is added,
        // or after onDestroy has removed it, the window manager does not hold the view, so the
        // request is only logged.
        mUpdateWindowNext = false;
        if (!mAddedWindow || mIsDestroyed) {
            LogUtils.d(TAG, "updateWindowLayout skipped, reason: " + reason);
            return;
        }
        LogUtils.d(TAG, "updateWindowLayout, reason: " + reason);
        mWindowManager.updateViewLayout(mDragLayer, mWindowLayoutParams);
    }

    /** Keeps the navigation bar shown (forcibly) while the taskbar is unstashed, or lets it go. */
    public void applyForciblyShownFlagWhileTaskbarUnstashed(boolean shouldForceShow) {
        if (mWindowLayoutParams == null) {
            return;
        }
        // navigationBars() while forcing, and 0 to drop every forced type.
        mWindowLayoutParams.forciblyShownTypes =
                shouldForceShow ? android.view.WindowInsets.Type.navigationBars() : 0;
        updateWindowLayout("applyForciblyShownFlagWhileTaskbarUnstashed");
    }

    /** True when a layout change waits for the next window update. */
    public boolean shouldUpdateWindowNext() {
        return mUpdateWindowNext;
    }

    public boolean isAddedWindow() {
        return mAddedWindow;
    }

    /** Adds a view (the separate navigation buttons, for one) as a window of its own. */
    public void addWindowView(View view, WindowManager.LayoutParams windowLayoutParams) {
        // Adding an attached view, or removing a detached one below, is skipped, so repeated calls
        // do nothing.
        if (!view.isAttachedToWindow()) {
            mWindowManager.addView(view, windowLayoutParams);
        }
    }

    public void removeWindowView(View view) {
        if (view.isAttachedToWindow()) {
            // Removes the view synchronously rather than on a later frame.
            mWindowManager.removeViewImmediate(view);
        }
    }

    /** The launcher state controller while the launcher is the taskbar's UI, else null. */
    @Nullable
    public OplusTaskbarLauncherStateController getTaskbarLauncherStateController() {
        return mControllers == null ? null : mControllers.getTaskbarLauncherStateController();
    }

    /** Passes a configuration change (the changed bits) on to the controllers. */
    public void onConfigurationChanged(int configChanges) {
        if (mControllers != null) {
            mControllers.onConfigurationChanged(configChanges);
        }
    }

    /** The recents animation has really finished: the taskbar stops following it. */
    public void onRecentsAnimationRealFinished() {
        // Nothing happens when the controller is null because the launcher is not the taskbar's
        // UI.
        OplusTaskbarLauncherStateController controller = getTaskbarLauncherStateController();
        if (controller != null) {
            controller.getTaskBarRecentsAnimationListener().onCleanUpRecentsAnimation();
        }
    }

    public TaskbarControllers getControllers() {
        return mControllers;
    }

    /** Closes the folder open in the taskbar, if there is one. */
    public void closeFolderIfExist(boolean animate) {
        com.android.launcher3.folder.Folder folder =
                com.android.launcher3.folder.Folder.getOpen(this);
        if (folder != null) {
            folder.close(animate);
        }
    }

    @Override
    public TaskbarDragLayer getDragLayer() {
        return mDragLayer;
    }

    @Override
    public TaskbarDragController getDragController() {
        return mDragController;
    }

    public OplusNavbarButtonsViewController getNavbarButtonsViewController() {
        return mControllers.navbarButtonsViewController;
    }

    public OplusTaskbarView getTaskbarView() {
        return mTaskbarView;
    }

    public OplusTaskbarStashController getTaskbarStashController() {
        return mControllers.taskbarStashController;
    }

    public OplusTaskbarViewController getTaskbarViewController() {
        return mControllers.taskbarViewController;
    }

    public OplusTaskbarDragLayerController getDragLayerController() {
        return mControllers.taskbarDragLayerController;
    }

    public OplusStashedHandleViewController getStashedHandleController() {
        // The cast holds because the constructor filled this slot with an
        // OplusStashedHandleViewController.
        return (OplusStashedHandleViewController) mControllers.stashedHandleViewController;
    }

    public OplusTaskbarAllAppsController<?> getAllAppsController() {
        return mControllers.taskbarAllAppsController;
    }

    /** The radius of the screen's bottom left corner, 0 when the display has none. */
    public float getLeftCornerRadius() {
        return bottomCornerRadius(android.view.RoundedCorner.POSITION_BOTTOM_LEFT);
    }

    /** The radius of the screen's bottom right corner, 0 when the display has none. */
    public float getRightCornerRadius() {
        return bottomCornerRadius(android.view.RoundedCorner.POSITION_BOTTOM_RIGHT);
    }

    /**
     * Returns 0 when the context has no display or the display reports no rounded corner at that
     * position.
     */
    private float bottomCornerRadius(int position) {
        android.view.Display display = getDisplay();
        android.view.RoundedCorner corner = display == null ? null : display.getRoundedCorner(position);
        return corner == null ? 0f : corner.getRadius();
    }

    public TaskbarProfile getTaskbarProfile() {
        return mTaskbarProfile;
    }

    /** The user's transient (auto-hiding) taskbar setting as it is now. */
    public boolean isTransientTaskbar() {
        return DisplayController.isTransientTaskbar(this);
    }

    /** Whether this window was laid out as a transient taskbar when it was created. */
    public boolean isTransientTaskbarLayout() {
        return mIsTransientTaskbarLayout;
    }

    public boolean isThreeButtonNav() {
        return DisplayController.getNavigationMode(this)
                == DisplayController.NavigationMode.THREE_BUTTONS;
    }

    public boolean isGestureNav() {
        return DisplayController.getNavigationMode(this)
                == DisplayController.NavigationMode.NO_BUTTON;
    }

    public boolean isNavBarKidsModeActive() {
        // Kids mode counts only under three-button navigation, even when the setting is on.
        return mIsNavBarKidsMode && isThreeButtonNav();
    }

    public boolean isUserSetupComplete() {
        return mIsUserSetupComplete;
    }

    public boolean isVolumePanelShowing() {
        return mIsVolumePanelShowing;
    }

    public boolean isTaskbarStashed() {
        return mControllers.taskbarStashController.isStashed();
    }

    public long getSystemUiStateFlags() {
        return mSystemUiStateFlags;
    }

    /** Takes the system UI state and lets the navigation buttons and the stash follow it. */
    public void updateSysuiStateFlags(long systemUiStateFlags, boolean fromInit) {
        // XOR keeps only the bits that flipped, so old 0b0101 and new 0b0110 give a change mask of
        // 0b0011. The new flags are stored before the controllers are called, so
        // getSystemUiStateFlags already returns them, and the navigation buttons are updated
        // before the stash.
        long changeFlags = mSystemUiStateFlags ^ systemUiStateFlags;
        mSystemUiStateFlags = systemUiStateFlags;
        mControllers.navbarButtonsViewController.updateStateForSysuiFlags(
                changeFlags, systemUiStateFlags, fromInit);
        mControllers.taskbarStashController.updateStateForSysuiFlags(
                changeFlags, systemUiStateFlags, fromInit);
    }

    /** Forwards the system bar attributes an app asked for to the navigation buttons' sampling. */
    public void onOplusSystemBarAttributesChanged(int displayId, int behavior, int appearance,
            String packageName) {
        LogUtils.d(TAG, "onOplusSystemBarAttributesChanged display=" + displayId + " behavior="
                + behavior + " appearance=" + appearance + " pkg=" + packageName);
        // Only the sampling reacts here; the attributes themselves are just logged.
        updateSampleRegion();
    }

    /** Asks the navigation buttons to sample the region behind them again. */
    public void updateSampleRegion() {
        mControllers.navbarButtonsViewController.updateNavButtonDarkIntensity();
    }

    public Set<Integer> getEnableUpdateTaskbarHiddenStateTasks() {
        return mEnableUpdateTaskbarHiddenStateTasks;
    }

    public Set<Integer> getDisableUpdateTaskbarHiddenStateTasks() {
        return mDisableUpdateTaskbarHiddenStateTasks;
    }

    public void setAutohideSuspendFlag(int flag, boolean enabled) {
        mControllers.taskbarAutohideSuspendController.updateFlag(flag, enabled);
    }

    public void setUIController(@NonNull TaskbarUIController uiController) {
        mControllers.setUiController(uiController);
    }

    @Override
    public void updateDeviceProfile(DeviceProfile dp) {
        setDeviceprofile(dp, "updateDeviceProfile");
        dispatchDeviceProfileChanged();
    }

    /** Takes a new device profile and taskbar profile; the window is laid out again. */
    public void updateDeviceProfile(DeviceProfile dp, TaskbarProfile taskbarProfile) {
        // The taskbar profile goes first, so the drag layer, the handle and the window height
        // follow it before the device profile change is dispatched.
        updateTaskbarProfile(taskbarProfile);
        updateDeviceProfile(dp);
    }

    public void updateTaskbarProfile(TaskbarProfile taskbarProfile) {
        // Profiles are compared by identity, so an equal but distinct profile still counts as a
        // change, and null keeps the current one.
        if (taskbarProfile == null || taskbarProfile == mTaskbarProfile) {
            return;
        }
        mTaskbarProfile = taskbarProfile;
        mControllers.taskbarDragLayerController.onTaskbarProfileChange(taskbarProfile);
        getStashedHandleController().onTaskbarProfileChange(taskbarProfile);
        // A full-screen window keeps MATCH_PARENT. The new default height takes effect when
        // onDragEnd or a closing popup shrinks it, since both read the height from the new
        // profile.
        if (mWindowLayoutParams != null && !isTaskbarWindowFullscreen()) {
            mWindowLayoutParams.height = getDefaultTaskbarWindowHeight();
            mUpdateWindowNext = true;
            updateWindowLayout("updateTaskbarProfile");
        }
    }

    public void onFoldStateChange(boolean isFold, TaskbarProfile taskbarProfile) {
        // The drag layer hears of the fold first, then the new profile, if any, is applied.
        mControllers.taskbarDragLayerController.onFoldStateChange(isFold);
        updateTaskbarProfile(taskbarProfile);
    }

    /**
     * Slides the taskbar window content in (setting switched on) or out (switched off) over the
     * height of the window.
     */
    public AnimatorSet createTaskbarTransYAnim(boolean isSettingEnable) {
        // Slides by one default window height; with 144 px it runs 144 → 0 when enabled and 0 →
        // 144 when disabled. The set is returned unstarted for the caller to run.
        float hidden = getDefaultTaskbarWindowHeight();
        float from = isSettingEnable ? hidden : 0f;
        float to = isSettingEnable ? 0f : hidden;
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mDragLayer, View.TRANSLATION_Y, from, to));
        set.setDuration(TRANS_Y_ANIM_DURATION);
        return set;
    }

    /** A long press on the handle shows the stashed taskbar. */
    public void onLongPressToUnstashTaskbar() {
        OplusTaskbarStashController stash = mControllers.taskbarStashController;
        // Does nothing once the taskbar is already unstashed.
        if (stash.isStashed()) {
            stash.updateAndAnimateTransientTaskbar(false);
        }
    }

    /** The handle hints upwards (or settles back) while a swipe towards the taskbar starts. */
    public void startUpTaskbarHandleViewHint(boolean animateForward) {
        mControllers.taskbarStashController.startUnstashHint(animateForward);
    }

    public boolean isBindingItems() {
        return mBindingItems;
    }

    public void setBindingItems(boolean bindingItems) {
        mBindingItems = bindingItems;
    }

    @Override
    public PopupDataProvider getPopupDataProvider() {
        return mControllers.taskbarPopupController.getPopupDataProvider();
    }

    @Override
    public DotInfo getDotInfoForItem(ItemInfo info) {
        return getPopupDataProvider().getDotInfoForItem(info);
    }

    /** Taskbar icons start the app (or shortcut) their item stands for. */
    @Override
    public View.OnClickListener getItemOnClickListener() {
        return this::onTaskbarIconClicked;
    }

    private void onTaskbarIconClicked(View view) {
        Object tag = view.getTag();
        // Views whose tag is not an ItemInfo, and items with no intent, are ignored.
        if (!(tag instanceof ItemInfo)) {
            return;
        }
        Intent intent = ((ItemInfo) tag).getIntent();
        if (intent == null) {
            return;
        }
        // A copy gets FLAG_ACTIVITY_NEW_TASK, so the item's stored intent is left unchanged;
        // Android requires that flag to start an activity from outside an activity. Launch
        // failures are logged, not thrown.
        try {
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.e(TAG, "Unable to launch " + intent, e);
        }
    }

    @Override
    public void onDragStart() {
        // A drag needs the whole screen so the dragged view can follow the finger anywhere, and
        // the drag end returns the window to the profile height.
        setTaskbarWindowHeight(true, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDragEnd() {
        setTaskbarWindowHeight(false, getDefaultTaskbarWindowHeight());
    }

    @Override
    public void onPopupVisibilityChanged(boolean isVisible) {
        // A visible popup makes the window full screen, and hiding it restores the profile height.
        setTaskbarWindowHeight(isVisible, getDefaultTaskbarWindowHeight());
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Tears the taskbar down at the user's request (setting or assistant turned it off while it
     * showed, where it is not stashed instead); the teardown is the same as {@link #onDestroy()}.
     */
    public void onDestroy(boolean byUserRequest) {
        // Only the first teardown runs, whatever the flag says.
        if (!mIsDestroyed) {
            onDestroy();
        }
    }

    /** Tears the controllers down and takes the window away. */
    public void onDestroy() {
        // The destroyed flag is set before the controllers are torn down, so any window update
        // they trigger is skipped. The window is removed synchronously, and only if init added it.
        mIsDestroyed = true;
        mControllers.onDestroy();
        mEnableUpdateTaskbarHiddenStateTasks.clear();
        mDisableUpdateTaskbarHiddenStateTasks.clear();
        if (mAddedWindow) {
            mWindowManager.removeViewImmediate(mDragLayer);
            mAddedWindow = false;
        }
    }
}
