/*
 * Rebinds, restores or deletes the workspace's app widgets once a user unlocks, and fetches
 * ready-made views for the two clock widget packages. The execute method keeps state between
 * calls. One run off the model executor thread fills one widget list, and a run on that thread
 * fills another. Each list drops the widgets the other already holds. updateWidget then resolves
 * each widget's provider, clears the lock and restore bits so the widget is rebound, and deletes
 * widgets whose provider can't be found. The static notifyClockAfterFirstBind path asks the clock
 * providers for RemoteViews on a pool thread and binds them through the model callbacks on the
 * main thread.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;
import android.os.UserHandle;
import android.widget.RemoteViews;

import com.android.common.LauncherApplication;
import com.android.common.util.CacheUtils;
import com.android.launcher.Launcher;
import com.android.launcher.widget.GlobalSearchWidgetHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.android.launcher3.widget.util.WidgetSizes;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.android.common.util.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import libcore.io.IoUtils;

public class OplusUserUnlockedTask extends BaseModelUpdateTask {
    /**
     * Content provider authorities of the two clock packages. The widget's provider package
     * selects which one is called.
     */
    private static final String ONE_PLUS_EXPORT_CLOCK_PROVIDER_URI
            = "content://com.oplus.alarm.provider.widget.wplus";
    private static final String NON_ONE_PLUS_EXPORT_CLOCK_PROVIDER_URI
            = "content://com.oplus.alarm.provider.widget";
    private static final String TAG = "OplusUserUnlockedTask";
    private static final String EXTRA_WIDGET_CLASS = "widgetClass";
    private static final String EXTRA_WIDGET_ID = "widgetId";
    /**
     * Provider call method names: one asks the clock to initialise its widgets, the other returns
     * a prepared RemoteViews for one widget.
     */
    private static final String CLOCK_CALL_METHOD_NAME = "alarm_widget_init";
    private static final String CLOCK_CALL_GET_WIDGET_VIEW = "get_widget_view";
    private static final String ONE_PLUS_EXPORT_CLOCK_PACKAGE = "com.oneplus.deskclock";
    private static final String NON_ONE_PLUS_EXPORT_CLOCK_PACKAGE = "com.coloros.alarmclock";
    private final UserHandle mUser;
    private static final String HAS_BIND_GLOBAL_SEARCH_APPWIDGET =
            "has_bind_global_search_appwidget";
    /**
     * Widgets handled by runs off the model executor thread. The list grows across runs and has
     * the widgets in mSecondUpdateWidgets removed each time.
     */
    private ArrayList<LauncherAppWidgetInfo> mFirstUpdateWidgets = new ArrayList<>();
    /**
     * Widgets handled by runs on the model executor thread, kept apart from mFirstUpdateWidgets in
     * the same way.
     */
    private ArrayList<LauncherAppWidgetInfo> mSecondUpdateWidgets = new ArrayList<>();
    /**
     * Set by the first execute, so the widget provider model update and the rebind of updated
     * widgets happen once per task instance.
     */
    private boolean mHasUpdateWidgetProvider = false;
    /**
     * Set after a model-thread run. The next execute only clears it and returns without doing any
     * work.
     */
    private boolean mHasUpdateAllWidget = false;

    public OplusUserUnlockedTask(UserHandle user) {
        mUser = user;
    }

    /**
     * Calls the provider with no extras.
     */
    private Bundle callProvider(Context context, String method, String authority) {
        return callProvider(context, method, authority, null);
    }

    /**
     * Sends the widget's size options, id and class name to the clock provider and reads the
     * "remoteViews" parcelable from the reply. Returns null if the call failed, the provider
     * returned no Bundle, or the Bundle has no views.
     */
    private static RemoteViews callRemoteViews(Context context, LauncherAppWidgetInfo appWidget,
                                               String authority) {
        final Bundle args = buildExtra(context, appWidget);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyClockAfterFirstBind, get_widget_view appWidgetId="
                    + appWidget.appWidgetId);
        }

        // The trace section wraps only the provider call, so the trace shows how long the clock
        // takes to build the view.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "callWidgetView#" + appWidget.appWidgetId);
        final Bundle ret = callProvider(context, CLOCK_CALL_GET_WIDGET_VIEW, authority, args);
        RemoteViews remoteViews = ret != null
                ? ret.getParcelable("remoteViews", RemoteViews.class) : null;
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyClockAfterFirstBind, get_widget_view appWidgetId="
                    + appWidget.appWidgetId + " return rv=" + remoteViews);
        }

        return remoteViews;
    }

    /**
     * Posts to the main executor. The widget id is checked when the task runs, not when it is
     * posted, so a widget whose id became invalid in between is skipped.
     */
    private static void notifyBindWidgets(LauncherAppWidgetInfo appWidget, LauncherModel mModel,
                                          RemoteViews views) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (appWidget.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                return;
            }
            BgDataModel.Callbacks[] callbacksList = mModel.getCallbacks();
            if (callbacksList != null) {
                for (BgDataModel.Callbacks callbacks : callbacksList) {
                    callbacks.directBindWidgets(appWidget, views);
                }
            }
        });
    }

    /**
     * Non-restore entry point: returns at once if the user is already unlocked.
     */
    public static void notifyClockAfterFirstBind(Context context, BgDataModel dataModel,
                                                 LauncherModel model) {
        notifyClockAfterFirstBind(context, dataModel, model, false);
    }

    /**
     * Matching uses List.contains, so it follows LauncherAppWidgetInfo.equals and scans the whole
     * list for each item tested.
     */
    private static Predicate<ItemInfo> ofAppWidgetInfo(List<LauncherAppWidgetInfo> ids) {
        return (info) -> ids.contains(info);
    }

    /**
     * For each widget owned by mUser: a resolvable provider means its lock/restore bits are
     * cleared and it is rebound. A missing provider means it is kept in safe mode, kept for the
     * work profile, kept when both restore flags 1 and 2 are set, and deleted in every other case.
     */
    private void updateWidget(Context context, LauncherAppState app,
                              List<LauncherAppWidgetInfo> appWidgets) {
        ArrayList<LauncherAppWidgetInfo> removedWidgets = new ArrayList<>();
        final boolean isSafeMode =
                LauncherApplication.getAppContext().getPackageManager().isSafeMode();
        boolean hasWorkProfile = UserCache.INSTANCE.get(context).hasWorkProfile();
        WidgetManagerHelper widgetManagerHelper = new WidgetManagerHelper(app.getContext());

        // Queued before any per-widget callback, so the callbacks see this general rebind request,
        // with a null widget, ahead of the single-widget ones.
        scheduleCallbackTask(callbacks -> callbacks.rebindWidgetsWhenUserUnlocked(null, true));

        for (LauncherAppWidgetInfo appWidget : appWidgets) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateWidget, appWidget = " + appWidget);
            }

            // Widgets of other users are left untouched and are neither rebound nor deleted.
            if (!mUser.equals(appWidget.user)) {
                if (LogUtils.isLoggableWarn()) {
                    LogUtils.w(TAG, "ignore user： " + appWidget + " mUser:" + mUser);
                }
                continue;
            }

            LauncherAppWidgetProviderInfo provider = widgetManagerHelper.findProvider(
                    appWidget.providerName, appWidget.user);
            if (provider != null) {
                boolean mayBeRestored = false;
                // A widget is rebound only if at least one of the lock or restore bits was set and
                // has now been cleared. Otherwise it is just logged.
                if (appWidget.hasRuntimeFlag(LauncherAppWidgetInfo.RUNTIME_FLAG_USER_LOCKED)) {
                    appWidget.runtimeStatusFlags &=
                            ~LauncherAppWidgetInfo.RUNTIME_FLAG_USER_LOCKED;
                    mayBeRestored = true;
                }
                if (appWidget.hasRestoreFlag(2)) {
                    appWidget.restoreStatus &= ~2;
                    mayBeRestored = true;
                }
                if (mayBeRestored) {
                    scheduleCallbackTask(callbacks -> callbacks.rebindWidgetsWhenUserUnlocked(
                            appWidget, false));
                } else if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "appwidget should not rebind:" + appWidget);
                }

                // Called synchronously on this thread for each clock widget, so two widgets of the
                // same clock package make two init calls.
                if (NON_ONE_PLUS_EXPORT_CLOCK_PACKAGE.equals(appWidget.providerName.getPackageName())) {
                    callProvider(context, CLOCK_CALL_METHOD_NAME, NON_ONE_PLUS_EXPORT_CLOCK_PROVIDER_URI);
                } else if (ONE_PLUS_EXPORT_CLOCK_PACKAGE.equals(appWidget.providerName.getPackageName())) {
                    callProvider(context, CLOCK_CALL_METHOD_NAME, ONE_PLUS_EXPORT_CLOCK_PROVIDER_URI);
                }
            } else {
                // Provider for the widget can't be resolved, all the removable widget must be deleted.
                if (isSafeMode) {
                    // In safe mode, widgets without a provider are never deleted. Those still
                    // marked user-locked are unmarked and rebound.
                    if (appWidget.hasRuntimeFlag(LauncherAppWidgetInfo.RUNTIME_FLAG_USER_LOCKED)) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "isSafeMode, rm flag LauncherAppWidgetInfo.RUNTIME_FLAG_USER_LOCKED and updateWidgetList");
                        }
                        appWidget.runtimeStatusFlags &=
                                ~LauncherAppWidgetInfo.RUNTIME_FLAG_USER_LOCKED;
                        scheduleCallbackTask(callbacks -> callbacks.rebindWidgetsWhenUserUnlocked(
                                appWidget, false));
                    }
                    continue;
                }
                // Profile widgets whose provider is missing are rebound instead of deleted.
                if (hasWorkProfile &&
                        (UserCache.INSTANCE.get(context).getProfileUserHandler() == appWidget.user)) {
                    scheduleCallbackTask(callbacks -> callbacks.rebindWidgetsWhenUserUnlocked(
                            appWidget, false));
                    continue;
                }
                // Only when both restore flags 1 and 2 are set is the widget kept. A widget with
                // only flag 2, or with neither, ends up in removedWidgets.
                if (appWidget.hasRestoreFlag(2) && (appWidget.hasRestoreFlag(1))) {
                    LogUtils.w(TAG, "updateWidget, widget maybe a auto install widget, "
                            + "can't delete it! " + appWidget);
                    scheduleCallbackTask(callbacks -> callbacks.rebindWidgetsWhenUserUnlocked(
                            appWidget, false));
                } else {
                    removedWidgets.add(appWidget);
                }
            }
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "updateWidget, remove size = " + removedWidgets.size());
        }

        // Deletion runs once for the whole batch, using the predicate built from the collected
        // widgets.
        if (!removedWidgets.isEmpty()) {
            deleteAndBindComponentsRemoved(ofAppWidgetInfo(removedWidgets),
                    "removed because the target component is invalid, from updateWidget.");
        }
    }

    /**
     * Synchronized, so the off-thread run and the model-thread run don't interleave while they
     * change the shared lists and flags.
     */
    @Override
    public synchronized void execute(LauncherAppState app, BgDataModel dataModel,
                                     AllAppsList apps) {

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "execute, app:" + ", dataModel:"
                    + dataModel.allAppWidgets.size() + ",thread:"
                    + Thread.currentThread().getName());
        }

        // A model-thread run sets this flag, so the next call is consumed here without updating
        // widgets.
        if (mHasUpdateAllWidget) {
            LogUtils.d(TAG, "mHasUpdateAllWidget it means launcher-loader has execute");
            mHasUpdateAllWidget = false;
            return;
        }

        // The cache is switched on for this run only if it was off, and is switched back off at
        // the end.
        boolean enableCache = false;
        if (!CacheUtils.getSupportCache()) {
            CacheUtils.setSupportCache(true);
            enableCache = true;
        }

        Context context = app.getContext();
        ArrayList<LauncherAppWidgetInfo> appWidgetList = new ArrayList<>();
        if (!mHasUpdateWidgetProvider) {
            mHasUpdateWidgetProvider = true;
            dataModel.widgetsModel.update(app, null);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "update finish");
            }
            // The tracked activity is cast to the subclass that exposes the area widget transform
            // view model. When no activity has been created yet, that step is skipped.
            Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (launcher != null && launcher.getAreaWidgetTransformViewModel() != null) {
                launcher.getAreaWidgetTransformViewModel().initTargetWidgetInfos(launcher);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "initTargetWidgetInfos finish");
                }
            }
            bindUpdatedWidgets(dataModel, false);
            LogUtils.d(TAG, "mHasUpdateWidgetProvider");
        }
        // Example: allAppWidgets holds A, B and C, and an earlier off-thread run put A and B in
        // mFirstUpdateWidgets. Here A, B and C are added to mSecondUpdateWidgets and A and B are
        // removed, so only C is updated.
        if (Thread.currentThread().equals(OplusExecutors.getMODEL_EXECUTOR().getThread())) {
            dataModel.allAppWidgets.forEach(launcherAppWidgetInfo -> {
                mSecondUpdateWidgets.add(launcherAppWidgetInfo);
            });
            mSecondUpdateWidgets.removeAll(mFirstUpdateWidgets);
            appWidgetList = mSecondUpdateWidgets;
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateWidget,MODEL_EXECUTOR dataModel appWidgets size = " + mSecondUpdateWidgets.size());
            }
            mHasUpdateAllWidget = true;
            // Query the installed providers even when no widget is on the workspace
            if (dataModel.allAppWidgets.isEmpty()) {
                // The returned provider list is not used.
                AppWidgetManager.getInstance(context).getInstalledProvidersForProfile(android.os.Process.myUserHandle());
                LogUtils.i(TAG, "updateWidget, getInstalledProvidersForProfile when no widget");
            }
        } else {
            dataModel.allAppWidgets.forEach(launcherAppWidgetInfo -> {
                mFirstUpdateWidgets.add(launcherAppWidgetInfo);
            });
            mFirstUpdateWidgets.removeAll(mSecondUpdateWidgets);
            appWidgetList = mFirstUpdateWidgets;
            // The global search widget check runs only in the off-thread branch.
            GlobalSearchWidgetHelper.checkAndAddGlobalSearch(context, mUser);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateWidget, dataModel appWidgets size = " + mFirstUpdateWidgets.size());
            }
        }
        updateWidget(context, app, appWidgetList);
        if (enableCache) {
            CacheUtils.setSupportCache(false);
        }
    }

    /**
     * Returns null when the context is null, when no client can be acquired after two attempts, or
     * when the call throws. Exceptions are logged, not rethrown. Each acquired client is closed in
     * its own finally block.
     */
    private static Bundle callProvider(Context context, String method, String authority,
                                       Bundle args) {
        Bundle ret = null;
        if (context == null) {
            LogUtils.e(TAG, "callProvider, context is null so return");
            return null;
        }
        ContentProviderClient client = null;
        ContentProviderClient clientAnotherTry = null;
        try {
            LogUtils.i(TAG, "callProvider, methodName:" + method + " uri:"
                    + authority + " extras=" + args);

            client = context.getContentResolver()
                    .acquireUnstableContentProviderClient(Uri.parse(authority));

            if (client != null) {
                ret = client.call(method, null, args);
            } else {
                LogUtils.w(TAG, "callProvider, client is null");

                // Client acquisition is retried exactly once before giving up.
                clientAnotherTry = context.getContentResolver()
                        .acquireUnstableContentProviderClient(Uri.parse(authority));

                if (clientAnotherTry != null) {
                    try {
                        ret = clientAnotherTry.call(method, null, args);
                    } catch (Exception e) {
                        if (LogUtils.isLoggableWarn()) {
                            LogUtils.w(TAG, "callProvider clientAnotherTry, e:" + e);
                        }
                    } finally {
                        IoUtils.closeQuietly(clientAnotherTry);
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "callProvider, e:" + e);
            }
        } finally {
            if (client != null) {
                IoUtils.closeQuietly(client);
            }
        }

        return ret;
    }

    public static void notifyClockAfterFirstBind(final Context context, BgDataModel dataModel,
                                                 LauncherModel model, final boolean mayBeRestored) {
        if (context == null || dataModel == null || model == null) {
            return;
        }

        // Without a restore, views are pushed only while the user is still locked.
        if (!mayBeRestored && UserUtils.isUserUnlocked(context)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyClockAfterFirstBind, isUserUnlocked return");
            }

            return;
        }

        final List<LauncherAppWidgetInfo> appWidget = dataModel.appWidgets;
        if (appWidget.isEmpty()) {
            return;
        }

        final Context applicationContext = context.getApplicationContext();
        final LauncherModel model1 = model;

        // Runs on a pool thread, so the provider calls don't block the caller.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            ArrayList<LauncherAppWidgetInfo> widgets = new ArrayList<>();
            // The list is copied while holding the dataModel monitor, so the loop below works on a
            // snapshot.
            synchronized (dataModel) {
                widgets = new ArrayList<>(appWidget);
            }

            // Drops null entries, widgets without a provider name and widgets without a valid id,
            // so every callRemoteViews call has an id and a class name.
            ArrayList<LauncherAppWidgetInfo> appWidgets = widgets.stream()
                    .filter(widget -> widget != null
                            && widget.providerName != null
                            && widget.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                    .collect(Collectors.toCollection(ArrayList::new));

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifyClockAfterFirstBind, appWidgets=" + appWidgets);
            }

            for (LauncherAppWidgetInfo appWidget1 : appWidgets) {
                if (appWidget1.providerName == null) {
                    continue;
                }

                String authority;
                String pkg = appWidget1.providerName.getPackageName();

                // Only widgets from the two clock packages are queried. Every other widget is
                // skipped.
                if (NON_ONE_PLUS_EXPORT_CLOCK_PACKAGE.equals(pkg)) {
                    authority = NON_ONE_PLUS_EXPORT_CLOCK_PROVIDER_URI;
                } else if (ONE_PLUS_EXPORT_CLOCK_PACKAGE.equals(pkg)) {
                    authority = ONE_PLUS_EXPORT_CLOCK_PROVIDER_URI;
                } else {
                    continue;
                }

                RemoteViews rv = callRemoteViews(applicationContext, appWidget1, authority);

                // A null reply binds nothing, and the widget keeps whatever view it had.
                if (rv != null) {
                    notifyBindWidgets(appWidget1, model1, rv);
                }
            }
        });
    }

    /**
     * Never returns null. With a missing info or provider name it returns an empty Bundle.
     * Otherwise it returns the size options for the widget's span, plus the widget id and the
     * provider class name under the keys the clock provider reads.
     */
    public static Bundle buildExtra(Context context, LauncherAppWidgetInfo appWidgetInfo) {
        Bundle extras = null;

        if (appWidgetInfo != null && appWidgetInfo.providerName != null) {
            extras = WidgetSizes.getWidgetSizeOptions(
                    context, null, appWidgetInfo.providerName,
                    appWidgetInfo.getSpanX(), appWidgetInfo.getSpanY());
            extras.putInt(EXTRA_WIDGET_ID, appWidgetInfo.appWidgetId);
            extras.putString(EXTRA_WIDGET_CLASS, appWidgetInfo.providerName.getClassName());
        } else {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "buildExtra: null appWidgetInfo, or providerName");
            }

            extras = new Bundle();
        }
        return extras;
    }
}
