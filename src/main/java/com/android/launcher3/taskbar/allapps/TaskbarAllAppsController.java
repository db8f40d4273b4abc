/*
 * Keeps one all-apps window per opening context. show builds the window on first use, fills it
 * with the cached apps and adds its drag layer to the window manager. hide closes the panel, and
 * maybeCloseWindow removes the window only when no open proxy holds it. setApps caches the apps
 * even while no window exists, so the next window starts with them. init must supply the
 * controllers first: show does nothing without them.
 */
package com.android.launcher3.taskbar.allapps;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.taskbar.TaskbarControllers;
import com.android.launcher3.views.AppLauncher;

/**
 * Owns the taskbar's all-apps window for one taskbar (or launcher) context: keeps the apps it
 * shows, opens the window's panel and closes it again.
 *
 * @param <T> the context the window opens from
 */
public class TaskbarAllAppsController<T extends Context & AppLauncher
        & DeviceProfile.DeviceProfileListenable> implements DeviceProfile.OnDeviceProfileChangeListener {

    protected final T mTaskbarContext;
    /** Null while no all-apps window exists. */
    protected TaskbarAllAppsContext mAllAppsContext;
    /** Stands for the window among the opening context's floating views. */
    protected TaskbarAllAppsProxyView mProxyView;
    protected TaskbarControllers mControllers;
    protected final WindowManager.LayoutParams mLayoutParams;
    /**
     * An empty array rather than null, so a window built before any setApps call shows an empty
     * list.
     */
    protected AppInfo[] mApps = new AppInfo[0];
    protected int mAppsModelFlags;

    public TaskbarAllAppsController(T context) {
        mTaskbarContext = context;
        // Full-screen translucent navigation-bar panel laid out in screen coordinates. The same
        // params object is reused every time the window is added.
        mLayoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.setTitle("Taskbar All Apps");
        mLayoutParams.packageName = context.getPackageName();
    }

    /** Takes the taskbar's controllers; reopens the window when it was open before. */
    public void init(TaskbarControllers controllers, boolean allAppsVisible) {
        mControllers = controllers;
        if (allAppsVisible) {
            // Reopens without animation, through the normal show path.
            show(false);
        }
    }

    public void show(boolean animate) {
        show(animate, true);
    }

    /** Opens the panel, building the window when there is none. */
    public void show(boolean animate, boolean isTaskBar) {
        // An already open panel is left as it is.
        if (mProxyView != null && mProxyView.isOpen()) {
            return;
        }
        if (mAllAppsContext == null) {
            // Without the controllers there is no stash controller to build the context with, so
            // nothing opens.
            if (mControllers == null) {
                return;
            }
            mAllAppsContext = new TaskbarAllAppsContext(mTaskbarContext, this,
                    mControllers.taskbarStashController);
            // The cached apps are pushed in before the window is added, so the window is not first
            // shown empty.
            mAllAppsContext.getAppsView().getAppsStore().setApps(mApps, mAppsModelFlags);
            WindowManager windowManager = mTaskbarContext.getSystemService(WindowManager.class);
            windowManager.addView(mAllAppsContext.getDragLayer(), mLayoutParams);
        }
        if (mProxyView != null) {
            mProxyView.show();
        }
        // Runs both when the window was just built and when it already existed.
        mAllAppsContext.getAllAppsViewController().show(animate, isTaskBar);
    }

    /** Closes the panel with its animation. */
    public void hide() {
        if (mAllAppsContext != null) {
            mAllAppsContext.getAllAppsViewController().close(true);
        }
    }

        /** Removes the window once its panel is closed. */
    public void maybeCloseWindow() {
        // The window stays while the proxy reports it open.
        if (mAllAppsContext == null || (mProxyView != null && mProxyView.isOpen())) {
            return;
        }
        WindowManager windowManager = mTaskbarContext.getSystemService(WindowManager.class);
        // Removed synchronously. The context is then dropped, so the next show builds a fresh one.
        windowManager.removeViewImmediate(mAllAppsContext.getDragLayer());
        mAllAppsContext = null;
    }

    public void setApps(AppInfo[] apps, int flags) {
        // Cached even with no window, for the next window to read.
        mApps = apps;
        mAppsModelFlags = flags;
        if (mAllAppsContext != null) {
            mAllAppsContext.getAppsView().getAppsStore().setApps(mApps, mAppsModelFlags);
        }
    }

    public void onDestroy() {
        // The proxy is closed first, because maybeCloseWindow does nothing while the proxy is
        // open.
        if (mProxyView != null && mProxyView.isOpen()) {
            mProxyView.close(false);
        }
        maybeCloseWindow();
        mControllers = null;
    }

    /** The opening context's profile changed: the open all-apps window follows it. */
    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        // With no window open, the change is ignored. A window built later starts from the
        // opener's current profile.
        if (mAllAppsContext != null) {
            mAllAppsContext.updateDeviceProfile(dp);
        }
    }
}
