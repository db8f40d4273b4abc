/*
 * Fans out each launcher lifecycle and UI callback to a list of child observers, always in the
 * order they were added. onCreate first requires the owner to be a Launcher. It then builds the
 * list from launcher components and shared singletons, some gated by feature flags, and only then
 * forwards onCreate to each child. onDestroy forwards to every child and then clears the list, so
 * a later onCreate rebuilds it from scratch. onBackPressed is the only callback with a result: it
 * stops at the first child that consumes the event.
 */
package com.android.launcher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.config.FeatureOption;
import com.android.common.logcontroller.OtaLogController;
import com.android.exceptionmonitor.LauncherExceptionMonitor;
import com.android.exceptionmonitor.util.ViewLostCheckHelper;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.recommend.FolderRecommendHelper;
import com.android.launcher.guide.appguide.AppGuideManager;
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper;
import com.android.launcher.locateaction.FindLocateIconFunction;
import com.android.launcher.predictedapps.LifecyclePredictionAppsCommercial;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.iconrender.impl.RendererStaticResources;
import com.android.launcher3.model.LoaderStateHelper;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.taskbarcompatiblefilter.TaskbarCompatibleAppSwitchMonitor;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.taskbar.LauncherTaskbarUIController;
import com.android.launcher3.taskbar.TaskbarInsetsController;
import com.android.launcher3.taskbar.TaskbarLauncherGluer;
import com.android.launcher3.taskbar.TaskbarLauncherStateController;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.TraceHelper;
import com.oplus.launcher.lifecycle.LauncherAppSwitchMonitor;
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 所有的Launcher生命周期相关观察事件对象须添加到此对象，
 * 此对象负责分发所有的回调到相应观察对象。
 *
 */
public class LauncherLifecycleObserver implements ILauncherLifecycleObserver {
    private static final String TAG = "LauncherLifecycleObserver";
    /**
     * Insertion order is dispatch order, and entries are not deduplicated, so adding an observer
     * twice delivers every callback to it twice. No child may add to this ArrayList from inside a
     * dispatched callback: changing it during the for-each loops throws
     * ConcurrentModificationException.
     */
    protected final List<ILauncherLifecycleObserver> mLifecycleObservers = new ArrayList<>();

    /**
     * Only onCreate calls this, so the other callbacks accept any owner.
     */
    private void checkActivity(LifecycleOwner owner) {
        if (!(owner instanceof Launcher)) {
            throw new IllegalArgumentException("This lifecycle owner: "
                    + owner + " is not accepted!");
        }
    }

    /**
     * Null is ignored so that getters returning null never put a null entry into the list, which
     * would fail in every dispatch loop.
     */
    public void addToObserverList(ILauncherLifecycleObserver observer) {
        if (observer == null) {
            return;
        }
        mLifecycleObservers.add(observer);
    }

    @Override
    public boolean onBackPressed(Launcher launcher) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            if (observer.onBackPressed(launcher)) {
                LogUtils.i(TAG, observer + " onBackPress return true");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Checking before the cast turns a would-be ClassCastException into an
        // IllegalArgumentException naming the rejected owner.
        checkActivity(owner);
        Launcher launcher = (Launcher) owner;

        /* Begin trace -- onCreate Lifecycle event */
        final Object traceToken = TraceHelper.INSTANCE.beginSection(
                TAG + "-onCreate");

        // What init returns is what gets registered, so init must return the observer object
        // itself.
        addToObserverList(launcher.getGuidePageManager().init(launcher));
        addToObserverList(DeepProtectedAppsManager.getInstance(launcher));
        addToObserverList(launcher.getPullDownDetectController());
        addToObserverList(DownloadAppsManager.getInstance(launcher));
        addToObserverList(launcher.getWorkspace());
        // This chain is dereferenced during onCreate, so the workspace, its page indicator and the
        // indicator entry must all exist by then.
        addToObserverList(launcher.getWorkspace().getPageIndicator().getIndicatorEntry().getSearchAppLaunchAnimRunner());
        addToObserverList(launcher.getHotseat());
        addToObserverList(AppGuideManager.getInstance());
        addToObserverList(RendererStaticResources.getInstance());
        // The taskbar flag gates two separate entries at different points, so TaskbarLauncherGluer
        // is still placed after LoaderStateHelper in dispatch order.
        if (FeatureOption.getSIsSupportTaskBar()) {
            addToObserverList(new TaskbarCompatibleAppSwitchMonitor(launcher));
        }
        addToObserverList(new FindLocateIconFunction(launcher));
        addToObserverList(new LifecyclePredictionAppsCommercial());
        addToObserverList(LauncherExceptionMonitor.getInstance(launcher));
        addToObserverList(ViewLostCheckHelper.INSTANCE);
        addToObserverList(TaskbarLauncherStateController.createLauncherLifecycleObserver());
        addToObserverList(new LauncherAppSwitchMonitor(launcher));
        addToObserverList(LauncherTaskbarUIController.createLauncherLifecycleObserver());
        addToObserverList(TaskbarInsetsController.createLauncherLifecycleObserver());
        addToObserverList(SideSlipGesturesGuideHelper.INSTANCE);
        addToObserverList(OtaLogController.getInstance());
        addToObserverList(LoaderStateHelper.INSTANCE);
        if (FeatureOption.getSIsSupportTaskBar()) {
            addToObserverList(new TaskbarLauncherGluer());
        }

        // Both flags must be set for BranchManager to be registered.
        if (FeatureOption.isRLMDevice && FeatureOption.isExp) {
            addToObserverList(BranchManager.INSTANCE);
        }

        if (FeatureOption.isExp && !FeatureOption.isOPDevice) {
            addToObserverList(FolderRecommendHelper.INSTANCE);
        }

        // The singleton is registered only when it reports pull-up support.
        if (PullUpOperatorManager.getInstance().isSupportPullUp()) {
            addToObserverList(PullUpOperatorManager.getInstance());
        }

        // Both the remote-animation support check and a non-null task view manager are needed; the
        // null check avoids relying on addToObserverList's null skip.
        if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()) {
            if (launcher.getTaskViewManager() != null) {
                addToObserverList(launcher.getTaskViewManager());
            }
        }

        // Added last among the entries here, so the apps view receives each callback after every
        // other observer registered in this method.
        addToObserverList(launcher.getAppsView());

        // onCreate is forwarded only after the whole list is built, so every child gets it in
        // order. Calling onCreate twice without an onDestroy in between would append a second set
        // of observers.
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onCreate(owner);
        }

        TraceHelper.INSTANCE.endSection(traceToken);
        /* END trace -- onCreate Lifecycle event */
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        /* Begin trace -- onDestroy Lifecycle event */
        final Object traceToken = TraceHelper.INSTANCE.beginSection(
                TAG + "-onDestroy");

        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onDestroy(owner);
        }
        // Cleared only after every child has seen onDestroy; until the next onCreate, every later
        // callback reaches no one.
        mLifecycleObservers.clear();

        TraceHelper.INSTANCE.endSection(traceToken);
        /* END trace -- onDestroy Lifecycle event */
    }

    /**
     * This and the other untraced callbacks pass their arguments unchanged to every observer in
     * list order and combine no results.
     */
    @Override
    public void onDispatchDeviceProfileChanged(Launcher launcher, DeviceProfile dp) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onDispatchDeviceProfileChanged(launcher, dp);
        }
    }

    @Override
    public void onHomeKeyLongPressed(Launcher launcher) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onHomeKeyLongPressed(launcher);
        }
    }

    @Override
    public void onHomeKeyPressed(Launcher launcher) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onHomeKeyPressed(launcher);
        }
    }

    @Override
    public void onHotSeatFinishBinding() {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onHotSeatFinishBinding();
        }
    }

    @Override
    public void onLauncherItemsFinishBinding() {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onLauncherItemsFinishBinding();
        }
    }

    /**
     * Like onStart, onResume and onStop, wrapped in its own trace section so time spent across all
     * children shows up under one named span.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        /* Begin trace -- onPause Lifecycle event */
        final Object traceToken = TraceHelper.INSTANCE.beginSection(
                TAG + "-onPause");

        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onPause(owner);
        }

        TraceHelper.INSTANCE.endSection(traceToken);
        /* END trace -- onPause Lifecycle event */
    }

    @Override
    public void onPostConfigurationChanged(Launcher launcher, Configuration newConfig) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onPostConfigurationChanged(launcher, newConfig);
        }
    }

    /**
     * The start result is passed along, so observers can react both to launches that succeeded and
     * to ones that failed.
     */
    @Override
    public void onPostStartActivitySafely(boolean result, View view, Intent intent,
            ItemInfo itemInfo) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onPostStartActivitySafely(result, view, intent, itemInfo);
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        /* Begin trace -- onResume Lifecycle event */
        final Object traceToken = TraceHelper.INSTANCE.beginSection(
                TAG + "-onResume");

        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onResume(owner);
        }

        TraceHelper.INSTANCE.endSection(traceToken);
        /* END trace -- onResume Lifecycle event */
    }

    @Override
    public void onSaveInstanceState(Launcher launcher, Bundle outState) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onSaveInstanceState(launcher, outState);
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        /* Begin trace -- onStart Lifecycle event */
        final Object traceToken = TraceHelper.INSTANCE.beginSection(
                TAG + "-onStart");

        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onStart(owner);
        }

        TraceHelper.INSTANCE.endSection(traceToken);
        /* END trace -- onStart Lifecycle event */
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        /* Begin trace -- onStop Lifecycle event */
        final Object traceToken = TraceHelper.INSTANCE.beginSection(
                TAG + "-onStop");

        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onStop(owner);
        }

        TraceHelper.INSTANCE.endSection(traceToken);
        /* END trace -- onStop Lifecycle event */
    }

    @Override
    public void onWindowFocusChanged(LifecycleOwner owner, boolean hasFocus) {
        for (ILauncherLifecycleObserver observer: mLifecycleObservers) {
            observer.onWindowFocusChanged(owner, hasFocus);
        }
    }
}
