/*
 * Static helpers for the launcher's app widgets: listing installed widget providers for unlocked
 * user profiles through an app filter, reporting which requested provider components are placed
 * and under which widget ids, reading placed widgets from the favorites content provider off the
 * main thread, computing icon-aligned horizontal padding, and managing a widget's blurred
 * background. Blur work passes state through the MaterialBlurAnimHelper singleton.
 * updateAppWidgetBlurBg stores a drawable or a pending host view there, and
 * setWidgetBgViewWhenPageInTransitionIfNeed and setWidgetBgToLayerblurdrawable later use it and
 * clear it. notifySpecifiedWidgetWallpaperChanged compares wallpaper brightness and dark mode with
 * a shared state bundle and sends changes to selected widgets as options.
 */
package com.android.common.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.view.View;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.launcher.Launcher;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.wallpaper.LauncherWallpaperManager;
import com.android.launcher.wallpaper.WallpaperUpdateFuture;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable;
import com.android.launcher3.uioverrides.states.blurdrawable.MaterialBlurAnimHelper;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libcore.io.IoUtils;

/**
 * Holds only static members; its mutable static state is the open-animation flag and the shared
 * save-blur runnable.
 */
public class OplusAppWidgetUtils {

    private static final String TAG = "OplusAppWidgetUtils";
    private static final boolean DEBUG = false;
    /**
     * Keys of each per-provider bundle built by requestSubscribedWidgets: the provider
     * ComponentName and its int[] of widget ids.
     */
    private static final String KEY_WIDGET_COMPONENTNAME = "componentName";
    private static final String KEY_WIDGET_IDS = "ids";
    /**
     * Keys of the top-level reply bundle built by packResBundle.
     */
    private static final String REQ_STATUS = "req_status";
    private static final String REQ_STATUS_DESCRIPTION = "req_status_description";
    private static final String REQ_RESULTS = "req_widgets_results";
    /**
     * Tag string that marks a view as a widget's blur background; isWidgetBlurTargetView matches
     * it with equals.
     */
    public static final String BLUR_BG_VIEW_TAG = "OplusBlurBg";
    /**
     * Starts true and is overwritten with isAddAnimEnd by each updateAppWidgetBlurBg call that
     * passes its early checks; isNeedSetWidgetLayerBlurWhenOpen reads it.
     */
    private static boolean sIsNeedupdateWidgetBgWhenOpenAnimEnd = true;

    /**
     * Keys into WallpaperUpdateFuture's shared state bundle; that same bundle is sent as widget
     * options, so these names become option keys the widgets receive.
     */
    private static final String CURRENT_WALLPAPER_BRIGHTNESS_VALUE_KEY =
            "currentWallpaperBrightnessValue";
    private static final String IS_BRIGHT_WALLPAPER = "isBrightWallpaper";
    private static final String IS_DARK_MODE_KEY = "isDarkMode";

    /**
     * Delay in milliseconds for postDelayed; calls to saveBlurBitmapIfNeed within this window
     * collapse into one save, because the pending run is removed before each new post.
     */
    private static final int DELAYED_SAVING_FOR_BLUR_BITMAP = 700;
    /**
     * Keeping a single instance lets removeCallbacks find the run posted earlier, since handler
     * callbacks are matched by identity.
     */
    private static Runnable sSaveBlurBitmapRun = OplusAppWidgetUtils::runSaveBlurBitmap;

    /**
     * With no packageUser, gathers providers from CacheUtils for every unlocked profile and drops
     * those the app filter hides; locked profiles are logged and skipped. With a packageUser,
     * returns an empty list when the filter rejects the package, when its user is locked or when
     * the platform call throws. Otherwise it returns the platform list for that package without
     * the per-widget shouldShowWidget check.
     */
    public static List<AppWidgetProviderInfo> getAllProviders(Context context, AppWidgetManager widgetManager, PackageUserKey packageUser) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Widget", TAG, "getAllProviders packageUser = " + packageUser + "; "+ Debug.getCallers(7));
        }
        OplusAppFilter appFilter = OplusAppFilter.newInstance(context);
        UserCache userCache = UserCache.INSTANCE.get(context);
        if (packageUser == null) {
            List<UserHandle> users = userCache.getUserProfiles();
            List<AppWidgetProviderInfo> providerInfos = new ArrayList<>();
            for (UserHandle user : users) {
                if (userCache.isUserUnlocked(user)) {
                    providerInfos.addAll(CacheUtils.getInstalledProviders(widgetManager, user));
                } else {
                    LogUtils.i("Widget", TAG, "load app widget locked! " + user);
                }
            }
            // Hidden entries are collected first and removed afterwards, because removing while
            // iterating would throw ConcurrentModificationException.
            List<AppWidgetProviderInfo> hideWidgetProviders = new ArrayList<>();
            for (AppWidgetProviderInfo info: providerInfos) {
                if (!appFilter.shouldShowWidget(info)) {
                    hideWidgetProviders.add(info);
                }
            }
            LogUtils.i("Widget", TAG, "providers: "+providerInfos.size() + ", hideWidgetProviders: " + hideWidgetProviders.size());
            providerInfos.removeAll(hideWidgetProviders);
            return providerInfos;
        } else {
            boolean shouldShow = appFilter.shouldShowAppByItemType(packageUser.mPackageName, packageUser.mUser, 5);
            if (!shouldShow) {
                LogUtils.i(TAG, "getAllProviders, " + packageUser + ", shouldShowAppByItemType = false, return empty list!");
                return Collections.emptyList();
            }
            boolean isUnlock = userCache.isUserUnlocked(packageUser.mUser);
            if (isUnlock) {
                try {
                    List<AppWidgetProviderInfo> list;
                    list = widgetManager.getInstalledProvidersForPackage(packageUser.mPackageName, packageUser.mUser);
                    LogUtils.i(TAG, "getAllProviders, getInstalledProvidersForPackage: "+packageUser + ", list: " + list);
                    return list;
                } catch (Exception e) {
                    LogUtils.e(TAG, "update exception: " + e.getMessage());
                    return Collections.emptyList();
                }
            }
            LogUtils.i("Widget", TAG, "getAllProviders user locked! packageUser = " + packageUser);
            return Collections.emptyList();
        }
    }

    /**
     * Builds a map keyed by provider component plus user across all unlocked profiles, keeping
     * only widgets the app filter shows. It uses the application context, so callers pass none. A
     * later provider with an equal key replaces an earlier one, and locked profiles add nothing.
     */
    public static Map<ComponentKey, AppWidgetProviderInfo> getAllProvidersMap() {
        HashMap<ComponentKey, AppWidgetProviderInfo> map = new HashMap<>();
        Context context = LauncherApplication.getAppContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        OplusAppFilter appFilter = OplusAppFilter.newInstance(context);
        UserCache userCache = UserCache.INSTANCE.get(context);
        for (UserHandle user : userCache.getUserProfiles()) {
            if (userCache.isUserUnlocked(user)) {
                List<AppWidgetProviderInfo> list = CacheUtils.getInstalledProviders(widgetManager, user);
                for (AppWidgetProviderInfo info : list) {
                    boolean shouldShow = appFilter.shouldShowWidget(info);
                    if (shouldShow) {
                        map.put(new ComponentKey(info.provider, user), info);
                    }
                }
            } else {
                LogUtils.i("Widget", TAG, "getAllProvidersMap, oplus widget, user locked! " + user);
            }
        }
        return map;
    }

    /**
     * Delegates through the launcher's current DeviceProfile to the grid-based overload.
     */
    public static int getPaddingHorForAlignWithIcon(Launcher launcher) {
        return getPaddingHorForAlignWithIcon(launcher.getDeviceProfile());
    }

    /**
     * Returns 0 for any other view type and for null, since instanceof is false for null.
     */
    public static float getWidgetBgRadius(final View anyView) {
        if (anyView instanceof CustomLauncherAppWidgetHostView) {
            return ((CustomLauncherAppWidgetHostView)anyView).getBlurBgRadius();
        }
        return 0.0f;
    }

    public static boolean isNeedSetWidgetLayerBlurWhenOpen() {
        return sIsNeedupdateWidgetBgWhenOpenAnimEnd;
    }

    /**
     * Returns true only when an installed provider of the target user matches both the package and
     * the class of the parsed name. A string that does not parse, a locked user or any exception
     * all give false.
     */
    public static boolean isProviderInstalled(String widgetPkgName, UserHandle targetUserHandle){
        try {
            // The argument is a flattened ComponentName in package/class form; unflattenFromString
            // returns null when the string has no separator.
            ComponentName componentName = ComponentName.unflattenFromString(widgetPkgName);
            if (componentName == null) {
                return false;
            }
            Context context = LauncherApplication.getAppContext();
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            UserCache userCache = UserCache.INSTANCE.get(context);
            if (userCache.isUserUnlocked(targetUserHandle)) {
                for (AppWidgetProviderInfo info : widgetManager.getInstalledProvidersForProfile(targetUserHandle)) {
                    if (info.provider.getClassName().equals(componentName.getClassName()) &&
                            info.provider.getPackageName().equals(componentName.getPackageName())) {
                        return true;
                    }
                }
            } else {
                LogUtils.i("Widget", TAG, "getAllProvidersMap, oppo widget, user locked! " + targetUserHandle);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isProviderInstalled, e:" + e);
        }
        return false;
    }

    /**
     * Mapping function for computeIfAbsent in requestSubscribedWidgets; it ignores the key and
     * gives each provider its own new list.
     */
    private static List<Integer> newWidgetList(ComponentName key) {
        return new ArrayList<>();
    }

    /**
     * Mapper for the stream that turns each provider's id list into an int[].
     */
    private static int unboxWidgetId(Integer id) {
        return id.intValue();
    }

    /**
     * Runs on the UI helper executor's handler after the delay and does nothing if no launcher
     * activity has been created. If a recents shell transition or the workspace's dismiss-keyguard
     * animation is running, it skips the save and calls saveBlurBitmapIfNeed again. That call
     * clears the cached bitmap and reposts this run if its checks still pass, so the save is
     * retried about every 700 ms until the animations end.
     */
    private static void runSaveBlurBitmap(){
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null){
            OplusWorkspace workspace =  launcher.getWorkspace();
            // The dismiss-keyguard animation set is null-checked before isRunning, so a workspace
            // without one counts as not animating.
            boolean isRunningAnim =  LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher)
                    || ((workspace != null && workspace.getDismissKeyguardAnimSet() != null)
                    && workspace.getDismissKeyguardAnimSet().isRunning());
            if (!isRunningAnim){
                if (LogUtils.isLoggableDebug()){
                    LogUtils.d(TAG, "saveBlurBitmapRun");
                }
                OplusBlurProperties.Companion.saveStaticWallpaperBlurBitmap(launcher);
            }else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "saveBlurBitmapRun : have AnimRunning");
                }
                saveBlurBitmapIfNeed(launcher);
            }

        }
    }

    /**
     * Every reply from requestSubscribedWidgets has the same three entries: a status flag, a text
     * description and the list of per-provider bundles, which is empty on every failure path.
     */
    private static Bundle packResBundle(boolean status, String description, ArrayList<Bundle> widgets) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(REQ_STATUS, status);
        bundle.putString(REQ_STATUS_DESCRIPTION, description);
        bundle.putParcelableArrayList(REQ_RESULTS, widgets);
        return bundle;
    }

    /**
     * Reads widget rows from the favorites table, sorted by screen, and returns new
     * LauncherAppWidgetInfo objects that hold only appWidgetId and providerName. A null launcher
     * or a call on the main thread returns an empty list; the main-thread case is logged with a
     * stack trace. A RemoteException is rethrown unchecked.
     */
    public static ArrayList<LauncherAppWidgetInfo> queryLauncherDbAppWidgets(Launcher launcher) {
        ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<>();
        if (launcher == null) {
            return appWidgets;
        }
        // Comparing loopers detects the main thread, where this blocking cross-process query is
        // refused.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogUtils.e(TAG, "query db not allow in main thread", new Throwable());
            return appWidgets;
        }

        ContentProviderClient client = null;
        Cursor result = null;

        try {
            if (launcher.getContentResolver() != null) {
                client = launcher.getContentResolver()
                        .acquireUnstableContentProviderClient(LauncherSettings.Favorites.CONTENT_URI);
                if (client != null) {
                    result = client.query(LauncherSettings.Favorites.CONTENT_URI,
                            null, "itemType=5", null,
                            "screen");
                }
                if (result != null) {
                    while (result.moveToNext()) {
                        LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo();
                        // Column indexes are looked up again for every row; getColumnIndexOrThrow
                        // throws IllegalArgumentException if a column is missing.
                        final int idIdx =
                                result.getColumnIndexOrThrow("appWidgetId");
                        final int appWidgetProviderIdx =
                                result.getColumnIndexOrThrow("appWidgetProvider");
                        final String appWidgetProvider = result.getString(appWidgetProviderIdx);
                        appWidgetInfo.appWidgetId = result.getInt(idIdx);
                        // A malformed stored string leaves providerName null rather than skipping
                        // the row.
                        appWidgetInfo.providerName = ComponentName.unflattenFromString(appWidgetProvider);
                        appWidgets.add(appWidgetInfo);
                    }
                } else {
                    LogUtils.d(TAG, "queryLauncherDbAppWidgets,result is empty");
                    // Returns early, but the finally block below still releases the client.
                    return appWidgets;
                }
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            // The cursor and the client are released on success, on the early return and on
            // exception alike.
            if (result != null) {
                IoUtils.closeQuietly(result);
            }
            if (client != null) {
                IoUtils.closeQuietly(client);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "queryLauncherDbAppWidgets : appWidgets.size() = " + appWidgets.size());
        }
        return appWidgets;
    }

    /**
     * Answers which of the requested provider components are placed, using the in-memory model's
     * widget list rather than the database. Example: a request for A and B, with the model holding
     * A under ids 3 and 7 and nothing for B, gives status true, "success" and one bundle with A
     * and [3, 7]. B is left out. A request that matches nothing still reports success, with an
     * empty list.
     */
    public static Bundle requestSubscribedWidgets(Bundle query) {
        //每个bundle内部的bundle的组成元素: ComponentName
        // int[]
        ArrayList<Bundle> listRes = new ArrayList<>();
        final ComponentName[] componentNames = query == null ? null : query
                .getParcelableArray(Intent.EXTRA_COMPONENT_NAME,
                        ComponentName.class);
        if (query == null || componentNames == null) {
            LogUtils.i(TAG, "requestSubscribedWidgets query bundle is null");
            return packResBundle(false, "query bundle is null", listRes);
        }
        LauncherAppState application = LauncherAppState.getInstanceNoCreate();
        if (application == null) {
            LogUtils.i(TAG, "requestSubscribedWidgets launcher application is null");
            return packResBundle(false, "launcher application is null", listRes);
        }
        // Each link of the model chain is null-checked; any missing link counts as no widgets and
        // leads to the failure reply below.
        ArrayList<LauncherAppWidgetInfo> appWidgets =
                application.getModel() != null
                        && application.getModel().mBgDataModel != null
                        && application.getModel().mBgDataModel.appWidgets != null ?
                        application.getModel().mBgDataModel.appWidgets : new ArrayList<>();
        if (appWidgets.isEmpty() || componentNames.length == 0) {
            LogUtils.i(TAG, "requestSubscribedWidgets there is no appWidget subscribed in Launcher");
            return packResBundle(false, "there is no appWidget subscribed in Launcher", listRes);
        }

        // Set.of throws IllegalArgumentException for duplicate components and NullPointerException
        // for a null element, so the request must name each component once and contain no nulls.
        Set<ComponentName> target = Set.of(componentNames);
        // Ids are grouped per provider in model order. HashMap iteration gives the provider
        // bundles no fixed order.
        Map<ComponentName, List<Integer>> widgetsInfos = new HashMap<>();
        for (LauncherAppWidgetInfo info : appWidgets) {
            if (info == null) {
                continue;
            }
            final ComponentName componentName = info.providerName;
            if (target.contains(componentName)) {
                widgetsInfos.computeIfAbsent(componentName, OplusAppWidgetUtils::newWidgetList).add(info.appWidgetId);
            }
        }

        for (Map.Entry<ComponentName, List<Integer>> info : widgetsInfos.entrySet()) {
            Bundle widgetBundle = new Bundle();
            widgetBundle.putParcelable(KEY_WIDGET_COMPONENTNAME, info.getKey());
            widgetBundle.putIntArray(KEY_WIDGET_IDS, info.getValue().stream().mapToInt(OplusAppWidgetUtils::unboxWidgetId).toArray());
            listRes.add(widgetBundle);
        }
        LogUtils.i(TAG, "requestSubscribedWidgets results: " + listRes);
        return packResBundle(true, "success", listRes);
    }

    /**
     * Always clears the cached static-wallpaper blur bitmap first, even on the early returns. A
     * new save is scheduled only for a non-null launcher on a non-fold device, with a wallpaper
     * manager present, a wallpaper that is neither live nor scrollable static, and new-blur
     * support.
     */
    public static void saveBlurBitmapIfNeed(Launcher launcher) {
        MaterialBlurAnimHelper.INSTANCE.clearStaticWallpaperBlurBitmap();
        if (launcher == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "saveBlurBitmap : launcher == null");
            }
            return;
        }

        if (AppFeatureUtils.isFoldScreen()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "saveBlurBitmap : isFoldScreen");
            }
            return;
        }

        LauncherWallpaperManager wallpaperManager =  launcher.getWallpaperManager();
        if (wallpaperManager == null || wallpaperManager.isLiveWallpaper() || wallpaperManager.isScrollableStaticWallpaper() ||
                !OplusBlurProperties.isSupportNewBlur(launcher.getApplicationContext(), true)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "saveBlurBitmap : !isSupportNewBlur or isLiveWallpaper or isScrollableStaticWallpaper");
            }
            return;
        }

        // Removing before posting debounces: several calls within 700 ms leave one pending run,
        // timed from the last call.
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().removeCallbacks(sSaveBlurBitmapRun);
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().postDelayed(sSaveBlurBitmapRun, DELAYED_SAVING_FOR_BLUR_BITMAP);
    }

    /**
     * Gives the blur background view the LayerBlurDrawable kept from the last close, or builds a
     * new blur when none is kept. When a host view and its background view are present, the kept
     * drawable is then cleared, so it is reused at most once.
     */
    private static void setWidgetBgToLayerblurdrawable(CustomLauncherAppWidgetHostView hostView) {
        if (hostView != null && hostView.getOplusBlurBgView() != null) {
            if (MaterialBlurAnimHelper.INSTANCE.getMLayerblurdrawableForWidget() != null){
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "setWidgetBgViewIsLayerBlur : have Layerblurdrawable, no need to recreate");
                }
                hostView.getOplusBlurBgView().setBackground(MaterialBlurAnimHelper.INSTANCE.getMLayerblurdrawableForWidget());
            }else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "setWidgetBgViewIsLayerBlur : createBlurForView");
                }
                hostView.createBlurForView(hostView.getOplusBlurBgView());
            }
            MaterialBlurAnimHelper.INSTANCE.setMLayerblurdrawableForWidget(null);
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "setWidgetBgViewIsLayerBlur : hostView or OplusBlurBgView == null");
            }
        }
    }

    /**
     * Finishes work that updateAppWidgetBlurBg deferred during a page transition. It applies the
     * blur to the stored host view once and clears it, so later calls do nothing until another
     * view is stored.
     */
    public static void setWidgetBgViewWhenPageInTransitionIfNeed() {
        if (MaterialBlurAnimHelper.INSTANCE.getMAppWidgetHostView() != null) {
            setWidgetBgToLayerblurdrawable(MaterialBlurAnimHelper.INSTANCE.getMAppWidgetHostView());
            MaterialBlurAnimHelper.INSTANCE.setMAppWidgetHostView(null);
        }
    }

    /**
     * On open, gives the widget background a layer blur unless it already has one or the workspace
     * is mid page transition; during a transition the host view is stored for later. On close,
     * with a wallpaper that is not live, it keeps the current LayerBlurDrawable in the shared
     * helper for the next open and resets the widget background. The Boolean arguments are unboxed
     * after the early checks, so they must not be null.
     */
    public static void updateAppWidgetBlurBg(Boolean hasOpen, View widgetView, Launcher launcher, Boolean isAddAnimEnd, Boolean isNonSeamlessAnimation) {
            if (!(widgetView instanceof CustomLauncherAppWidgetHostView) ||  launcher == null || launcher.getWorkspace() == null) {

                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "updateAppWidgetBlurBg : widgetView or launcher or workspace = null");
                }
                return;
            }
            if (!OplusBlurProperties.isSupportNewBlur(launcher,true)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateAppWidgetBlurBg : !isSupportNewBlur");
                }
                return;
            }
            CustomLauncherAppWidgetHostView hostView = (CustomLauncherAppWidgetHostView)widgetView;
            if (!hostView.isNeedBlurBgAndAlignWidget()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateAppWidgetBlurBg : !isNeedBlurBgAndAlignWidget");
                }
                return;
            }
            // Host views that report a non-seamless animation are skipped unless the caller also
            // passes isNonSeamlessAnimation as true.
            if (!isNonSeamlessAnimation && hostView.isNonSeamlessAnimation()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateAppWidgetBlurBg : isNonSeamlessAnimation");
                }
                return;
            }

            OplusWorkspace workspace = launcher.getWorkspace();
            // Recorded before branching, for both open and close calls that get this far.
            sIsNeedupdateWidgetBgWhenOpenAnimEnd = isAddAnimEnd;

            if (hasOpen) {
                if (!hostView.isLayerBlurForBgView() && !workspace.isPageInTransition()) {
                    setWidgetBgToLayerblurdrawable(hostView);
                }

                // Checked apart from the condition above, so during a transition nothing is
                // applied now and the view is deferred to
                // setWidgetBgViewWhenPageInTransitionIfNeed.
                if (workspace.isPageInTransition()) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "updateAppWidgetBlurBg : isPageInTransition");
                    }
                    MaterialBlurAnimHelper.INSTANCE.setMAppWidgetHostView(hostView);
                }
            }else {
                if (!launcher.getWallpaperManager().isLiveWallpaper() && hostView.getOplusBlurBgView() != null){
                    Drawable bg = hostView.getOplusBlurBgView().getBackground();
                    if (bg instanceof LayerBlurDrawable) {
                        MaterialBlurAnimHelper.INSTANCE.setMLayerblurdrawableForWidget((LayerBlurDrawable)bg);
                        // The drawable's callback is pointed at the host view, so its
                        // invalidations go to that view while the helper holds it.
                        MaterialBlurAnimHelper.INSTANCE.getMLayerblurdrawableForWidget().setCallback(hostView);
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "updateAppWidgetBlurBg : setWidgetBackground");
                    }
                    OplusBlurProperties.setWidgetBackground(launcher, hostView, isNonSeamlessAnimation);
                }

            }
    }

    /**
     * Uses the column and row counts from the device profile's current configuration.
     */
    public static int getPaddingHorForAlignWithIcon(DeviceProfile deviceProfile) {
        return getPaddingHorForAlignWithIcon(deviceProfile, deviceProfile.config().getNumColumns(), deviceProfile.config().getNumRows());
    }

    /**
     * Returns the horizontal gap on each side of an icon within its column. The cell layout width
     * minus padding on both sides is split evenly among the columns, and half the space left
     * beside the icon is taken. Example: width 1080, padding 30, 4 columns and icon 150 give 1020
     * / 4 = 255, then (255 - 150) / 2 = 52 with integer division. A numColumns of 0 throws
     * ArithmeticException.
     */
    public static int getPaddingHorForAlignWithIcon(DeviceProfile deviceProfile, int numColumns, int numRows) {
        int cellLayoutWidth = deviceProfile.mCellLayoutParam.getCellLayoutWidth();
        int paddingLeft = deviceProfile.mCellLayoutParam.getPaddingLeft(numColumns, numRows);
        int cellLayoutWidthWithoutPadding = cellLayoutWidth - (2 * paddingLeft);
        int bubbleTextViewDistance = cellLayoutWidthWithoutPadding / numColumns;
        int bubbleTextViewWidth = deviceProfile.cellLayout().getIconSizeTmp(numColumns, numRows);
        int cellColumn = (bubbleTextViewDistance - bubbleTextViewWidth) / 2;

        if (LogUtils.isLoggableVerbose()) {
            StringBuilder sb = new StringBuilder();

            sb.append("getPaddingHorForAlignWithIcon : cellLayoutWidth = ")
                    .append(cellLayoutWidth).append(", paddingLeft = ")
                    .append(paddingLeft)
                    .append(", cellLayoutWidthWithoutPadding = ")
                    .append(cellLayoutWidthWithoutPadding)
                    .append(", bubbleTextViewWidth = ")
                    .append(bubbleTextViewDistance).append(", bubbleTextViewDistance = ")
                    .append(cellColumn)
                    .append(" cellColumn:").append(numColumns)
                    .append(" rows:").append(numRows);
            LogUtils.v(TAG, sb.toString());
        }

        return cellColumn;
    }
    /**
     * True only for a non-null view whose tag is a String equal to BLUR_BG_VIEW_TAG; a tag of
     * another type, or no tag, gives false.
     */
    public static boolean isWidgetBlurTargetView(View view) {
        boolean isHave = false;
        if (view != null && view.getTag() instanceof String) {
            isHave = view.getTag().equals(BLUR_BG_VIEW_TAG);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "isWidgetBlurTargetView : isHave == " + isHave);
            }
            return isHave;
        }
        return isHave;
    }

    /**
     * Does nothing unless dark mode or the brightness value differs from the stored state. If this
     * process's user is not the current foreground user or is locked, it returns without storing
     * anything, so the same change is detected on the next call. Otherwise it stores the new
     * values and sends the whole state bundle as options to widgets whose class is listed in the
     * resource array. On the main thread the database query returns empty, so nothing is stored or
     * sent.
     */
    public static void notifySpecifiedWidgetWallpaperChanged(Launcher launcher, int brightnessValue, boolean isBrightWallpaper) {
        if (launcher == null) {
            return;
        }
        boolean isDarkMode = ThemeUtils.isDarkMode(launcher);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifySpecifiedWidgetWallpaperChanged,"
                    + "brightnessValue:" + brightnessValue + ",isBrightWallpaper:" + isBrightWallpaper
                    + ",isDarkMode:" + isDarkMode);
        }
        // getBoolean and getInt return false and 0 for missing keys, so on first use a light-mode
        // call with brightness 0 counts as unchanged.
        boolean isModeChange =
                isDarkMode != WallpaperUpdateFuture.INSTANCE.getSWallpaperBrightnessAndDarkModeState().getBoolean(
                        IS_DARK_MODE_KEY);
        boolean isColorValueChange =
                brightnessValue != WallpaperUpdateFuture.INSTANCE.getSWallpaperBrightnessAndDarkModeState().getInt(
                        CURRENT_WALLPAPER_BRIGHTNESS_VALUE_KEY);
        if (isModeChange || isColorValueChange) {
            if ((android.app.ActivityManager.getCurrentUser() != android.os.Process.myUserHandle().getIdentifier()) ||
                    !UserCache.INSTANCE.get(launcher).isUserUnlocked(android.os.Process.myUserHandle())) {
                LogUtils.i(TAG,"notifySpecifiedWidgetWallpaperChanged,user locked,"
                        + "return, getCurrentUser = " + +android.app.ActivityManager.getCurrentUser() + ", myUserHandle = " +
                        android.os.Process.myUserHandle().getIdentifier());
                return;
            }
            ArrayList<LauncherAppWidgetInfo> appWidgets = queryLauncherDbAppWidgets(launcher);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "notifySpecifiedWidgetWallpaperChanged,appWidgets.size:" + appWidgets.size());
            }

            if (appWidgets.isEmpty()) {
                return;
            }
            // Copied into an ArrayList because the list from Arrays.asList does not support
            // remove.
            ArrayList<String> widgetNameStringList = new ArrayList<String>(
                    Arrays.asList(launcher.getResources().
                            getStringArray(R.array.notify_wallpaper_changed_app_widget_array)));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(launcher);
            // The state is written only after a non-empty widget list, so an empty list leaves the
            // old values for the next comparison.
            WallpaperUpdateFuture.INSTANCE.getSWallpaperBrightnessAndDarkModeState().putInt(CURRENT_WALLPAPER_BRIGHTNESS_VALUE_KEY, brightnessValue);
            WallpaperUpdateFuture.INSTANCE.getSWallpaperBrightnessAndDarkModeState().putBoolean(IS_BRIGHT_WALLPAPER, isBrightWallpaper);
            WallpaperUpdateFuture.INSTANCE.getSWallpaperBrightnessAndDarkModeState().putBoolean(IS_DARK_MODE_KEY, isDarkMode);
            for (LauncherAppWidgetInfo info : appWidgets) {
                if (info == null || info.getTargetComponent() == null) {
                    continue;
                }
                String widgetName = info.getTargetComponent().getClassName();
                if (widgetNameStringList.contains(widgetName)) {
                    // Removing the matched name means only the first widget of each listed class,
                    // in screen order, receives the options; later instances of that class are
                    // skipped.
                    widgetNameStringList.remove(widgetName);
                    try {
                        appWidgetManager.updateAppWidgetOptions(info.appWidgetId, WallpaperUpdateFuture.INSTANCE.getSWallpaperBrightnessAndDarkModeState());
                    } catch (NullPointerException npe) {
                        LogUtils.e("Widget", "Update app widget options failed due to null options.");
                    }
                }
            }
            // Unless FeatureOption.isExp is set, the bottom search view's widget also gets the
            // options when the feature is supported and its tag is a LauncherAppWidgetInfo, even
            // if the loop above already updated it.
            if (!FeatureOption.isExp) {
                BottomSearchManager manager = BottomSearchManager.INSTANCE;
                if (manager.oplusFeatureSupport(launcher.getApplicationContext()) && manager.getBottomView() != null && (manager.getBottomView().getTag() instanceof LauncherAppWidgetInfo)) {
                    LogUtils.i(TAG, "BottomView notifySpecifiedWidgetWallpaperChanged,id:"
                            + ((LauncherAppWidgetInfo)manager.getBottomView().getTag()).appWidgetId);
                    try {
                        appWidgetManager.updateAppWidgetOptions(((LauncherAppWidgetInfo)manager.getBottomView().getTag()).appWidgetId, WallpaperUpdateFuture.INSTANCE.getSWallpaperBrightnessAndDarkModeState());
                    } catch (NullPointerException npe) {
                        LogUtils.e("Widget", "Update app widget options failed due to null options.");
                    }
                }
            }

        }
    }
}
