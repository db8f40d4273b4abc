/*
 * Builds, rebuilds and tears down the taskbar of the default display for the touch interaction
 * service. recreateTaskbar always destroys the current taskbar first, then builds a new one only
 * if the user is unlocked and a TaskbarProfile says a taskbar is present. mSharedState keeps the
 * latest system UI flags between rebuilds, and mActivity keeps the home activity, so both are
 * applied again to each new TaskbarActivityContext. Callers report unlocks, configuration changes,
 * system UI flags and activity changes, and each of these either forwards to the live context or
 * triggers a rebuild.
 */
package com.android.launcher3.taskbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.UserManager;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.quickstep.TouchInteractionService;
import com.oplus.basecommon.log.LogUtils;

import java.io.PrintWriter;

/**
 * Owns the taskbar of the default display for the touch interaction service: builds the taskbar
 * window context when the taskbar should be shown, tears it down or rebuilds it when asked, and
 * passes system UI state and the launcher activity on to it.
 */
public class TaskbarManager {
    private static final String TAG = "TaskbarManager";

    /**
     * The service supplies the system services in the constructor, and this manager's lifetime
     * follows it.
     */
    protected final TouchInteractionService mService;
    /** Window context the taskbar windows are created from. */
    protected final Context mContext;
    protected final TaskbarNavButtonController mNavButtonController;
    /** No unfold animation progress is provided on this build. */
    protected final Object mUnfoldProgressProvider = null;
    /**
     * Outlives every TaskbarActivityContext, so a rebuilt taskbar starts from the flags received
     * before it existed.
     */
    protected final TaskbarSharedState mSharedState = new TaskbarSharedState();

    public TaskbarActivityContext mTaskbarActivityContext;
    /** The launcher (or other home activity) the taskbar is shown with, if any. */
    protected Activity mActivity;
    protected boolean mUserUnlocked;
    protected boolean mIsFirstReadTransientState = true;
    protected int mOriginDensityDpi;

    /**
     * Creates a window context on the default display with the navigation bar panel window type,
     * and records the starting density. If UserManager is null, the user counts as locked, and no
     * taskbar is built until onUserUnlocked is called.
     */
    public TaskbarManager(TouchInteractionService service) {
        mService = service;
        DisplayManager displayManager = service.getSystemService(DisplayManager.class);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        mContext = service.createWindowContext(display,
                WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL, null);
        mNavButtonController = new TaskbarNavButtonController(service);
        mOriginDensityDpi = mContext.getResources().getConfiguration().densityDpi;
        UserManager userManager = service.getSystemService(UserManager.class);
        mUserUnlocked = userManager != null && userManager.isUserUnlocked();
        // Raised here and lowered by the first destroyExistingTaskbar call, which every recreate
        // makes.
        TaskbarControllers.setIsInitAtTISCreated(true);
    }

    @Nullable
    public TaskbarActivityContext getCurrentActivityContext() {
        return mTaskbarActivityContext;
    }

    public TaskbarSharedState getSharedState() {
        return mSharedState;
    }

    /** Density the taskbar was laid out with, before any display size change. */
    public int getOriginDensityDpi() {
        return mOriginDensityDpi;
    }

    public void onUserUnlocked() {
        mUserUnlocked = true;
        recreateTaskbar("user unlocked");
    }

    /**
     * The flags are stored before the null check, so a taskbar built later still receives them
     * through init(mSharedState).
     */
    public void onSystemUiFlagsChanged(long systemUiStateFlags) {
        mSharedState.sysuiStateFlags = systemUiStateFlags;
        if (mTaskbarActivityContext != null) {
            mTaskbarActivityContext.updateSysuiStateFlags(systemUiStateFlags, false);
        }
    }

    /** @return whether the change was handled */
    public boolean onTaskbarConfigurationChanged(Configuration newConfig, Configuration oldConfig) {
        // Density is recorded even when nothing differs. Any non-zero diff rebuilds without
        // forcing, and the method always reports the change as handled.
        mOriginDensityDpi = newConfig.densityDpi;
        if (oldConfig.diff(newConfig) != 0) {
            recreateTaskbar("configuration changed", false);
        }
        return true;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        if (mTaskbarActivityContext != null) {
            mTaskbarActivityContext.setUIController(createTaskbarUIControllerForActivity(activity));
        }
    }

    /**
     * The instance check keeps an older activity's late clear from dropping a newer activity that
     * was already set.
     */
    public void clearActivity(Activity activity) {
        if (mActivity != activity) {
            return;
        }
        // Once the activity is cleared, the live taskbar falls back to the plain UI controller.
        mActivity = null;
        if (mTaskbarActivityContext != null) {
            mTaskbarActivityContext.setUIController(new TaskbarUIController());
        }
    }

    /** The launcher gets the launcher UI controller; any other activity the plain one. */
    protected TaskbarUIController createTaskbarUIControllerForActivity(Activity activity) {
        if (activity instanceof BaseQuickstepLauncher) {
            return new LauncherTaskbarUIController((BaseQuickstepLauncher) activity);
        }
        return new TaskbarUIController();
    }

    public void recreateTaskbar(String reason) {
        recreateTaskbar(reason, false);
    }

    /** Builds (or rebuilds) the taskbar when it should be present, else only removes it. */
    public void recreateTaskbar(String reason, boolean force) {
        // Teardown comes first, so a locked user or a profile with no taskbar ends with no taskbar
        // at all.
        destroyExistingTaskbar(reason, force);
        if (!mUserUnlocked) {
            return;
        }
        TaskbarProfile profile = new TaskbarProfile(mContext);
        if (!profile.isTaskbarPresent()) {
            return;
        }
        DeviceProfile dp = LauncherAppState.getIDP(mContext).getDeviceProfile(mContext);
        // In this base, destroy always nulls the context, so a new one is built. The update path
        // is reached only when cacheContextWhenDestroy returns true and force is false.
        if (mTaskbarActivityContext == null) {
            mTaskbarActivityContext = new TaskbarActivityContext(mContext, dp, profile,
                    mNavButtonController, mUnfoldProgressProvider);
        } else {
            mTaskbarActivityContext.updateDeviceProfile(dp, profile);
        }
        // init must run before setUIController so the new controllers see the shared flags first.
        mTaskbarActivityContext.init(mSharedState);
        if (mActivity != null) {
            mTaskbarActivityContext.setUIController(createTaskbarUIControllerForActivity(mActivity));
        }
    }

    /**
     * Tears the current taskbar down; a context that may be cached is kept for the next
     * recreate unless the caller forces a new one.
     */
    protected void destroyExistingTaskbar(@Nullable String reason, boolean forceRecreate) {
        TaskbarControllers.setIsInitAtTISCreated(false);
        if (mTaskbarActivityContext == null) {
            return;
        }
        LogUtils.i(TAG, "destroyExistingTaskbar reason=" + reason + ", force=" + forceRecreate);
        // A forced destroy, or a subclass that does not cache, disposes the context and drops the
        // reference.
        if (forceRecreate || !cacheContextWhenDestroy()) {
            mTaskbarActivityContext.onDestroy();
            mTaskbarActivityContext = null;
        }
    }

    /** Whether the taskbar context may be kept for reuse when the taskbar is destroyed. */
    protected boolean cacheContextWhenDestroy() {
        return false;
    }

    /** Brings settings written by an older version up to date; nothing to do in this base. */
    public void checkAndUpdateForOTA() {
    }

    public void destroy() {
        // Forces disposal so no context is kept once the service goes away.
        destroyExistingTaskbar("destroy", true);
    }

    public void dumpLogs(String prefix, PrintWriter pw) {
        pw.println(prefix + "TaskbarManager:");
        if (mTaskbarActivityContext == null) {
            pw.println(prefix + "\tno taskbar");
        } else {
            // The dump goes one tab deeper so the controllers' lines nest under this header.
            mTaskbarActivityContext.getControllers().dumpLogs(prefix + "\t", pw);
        }
    }
}
