/*
 * Wraps the platform AppWidgetManager for one context. It lists installed providers for one
 * profile or across all profiles, finds a provider by component, binds widget ids and updates
 * their options. Providers are returned as launcher infos through fromProviderInfo, which copies
 * the platform fields and works out default spans from a fixed cell size. getAllProvidersMap keys
 * every provider by component and profile.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.common.LauncherApplication;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Utility class to work with AppWidgetManager: the widget providers as launcher infos. */
public class WidgetManagerHelper {

    /** Size of a cell used to compute the default span of a provider, in dp. */
    private static final int CELL_SIZE_DP = 72;

    final AppWidgetManager mAppWidgetManager;
    final Context mContext;

    public WidgetManagerHelper(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }

    /** The launcher info of the widget bound to the id, or null. */
    public LauncherAppWidgetProviderInfo getLauncherAppWidgetInfo(int appWidgetId) {
        AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        // An id with no bound provider gives null instead of an empty info.
        return info == null ? null : fromProviderInfo(mContext, info);
    }

    /** All the providers of the user (of all profiles when null). */
    public List<AppWidgetProviderInfo> getAllProviders(UserHandle user) {
        if (user != null) {
            // A given user queries only that profile.
            return mAppWidgetManager.getInstalledProvidersForProfile(user);
        }
        List<AppWidgetProviderInfo> providers = new ArrayList<>();
        UserManager um = mContext.getSystemService(UserManager.class);
        // Without a UserManager, only the calling process's own user is queried. Otherwise every
        // profile the user manager returns is queried in that order, so a provider installed in
        // two profiles appears once per profile.
        List<UserHandle> users = um == null ? Collections.singletonList(Process.myUserHandle())
                : um.getUserProfiles();
        for (UserHandle u : users) {
            providers.addAll(mAppWidgetManager.getInstalledProvidersForProfile(u));
        }
        return providers;
    }

    /** The provider of the component for the user, or null. */
    public LauncherAppWidgetProviderInfo findProvider(ComponentName provider, UserHandle user) {
        if (provider == null) {
            return null;
        }
        for (AppWidgetProviderInfo info :
                getAllProviders(user == null ? Process.myUserHandle() : user)) {
            if (provider.equals(info.provider)) {
                return fromProviderInfo(mContext, info);
            }
        }
        return null;
    }

    public boolean bindAppWidgetIdIfAllowed(int appWidgetId, AppWidgetProviderInfo info,
            Bundle options) {
        // A null info returns false without calling the framework. Otherwise the binding uses the
        // info's own profile.
        return info != null && mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
                info.getProfile(), info.provider, options);
    }

    public boolean bindAppWidgetIdIfAllowed(int appWidgetId, ComponentName provider) {
        // This form takes no profile or options; a null provider returns false.
        return provider != null && mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
    }

    public void updateAppWidgetOptions(int appWidgetId, Bundle options) {
        mAppWidgetManager.updateAppWidgetOptions(appWidgetId, options);
    }

    /** All providers of all profiles, by component and user. */
    public static HashMap<ComponentKey, AppWidgetProviderInfo> getAllProvidersMap() {
        return getAllProvidersMap(LauncherApplication.getAppContext());
    }

    public static HashMap<ComponentKey, AppWidgetProviderInfo> getAllProvidersMap(Context context) {
        HashMap<ComponentKey, AppWidgetProviderInfo> result = new HashMap<>();
        // A null context, including a null app context in the no-argument form, gives an empty
        // map.
        if (context == null) {
            return result;
        }
        for (AppWidgetProviderInfo info : new WidgetManagerHelper(context).getAllProviders(null)) {
            // Keys pair the component with the profile, so the same provider in two profiles gets
            // two entries. A repeated key keeps the last info.
            result.put(new ComponentKey(info.provider, info.getProfile()), info);
        }
        return result;
    }

    /** Makes the launcher info of a provider, with its default spans. */
    public static LauncherAppWidgetProviderInfo fromProviderInfo(Context context,
            AppWidgetProviderInfo info) {
        // An info that is already a launcher info is returned as the same object, with its spans
        // as they are; nothing is recomputed.
        if (info instanceof LauncherAppWidgetProviderInfo) {
            return (LauncherAppWidgetProviderInfo) info;
        }
        LauncherAppWidgetProviderInfo out = new LauncherAppWidgetProviderInfo();
        out.provider = info.provider;
        out.minWidth = info.minWidth;
        out.minHeight = info.minHeight;
        out.minResizeWidth = info.minResizeWidth;
        out.minResizeHeight = info.minResizeHeight;
        out.maxResizeWidth = info.maxResizeWidth;
        out.maxResizeHeight = info.maxResizeHeight;
        out.targetCellWidth = info.targetCellWidth;
        out.targetCellHeight = info.targetCellHeight;
        out.updatePeriodMillis = info.updatePeriodMillis;
        out.initialLayout = info.initialLayout;
        out.initialKeyguardLayout = info.initialKeyguardLayout;
        out.configure = info.configure;
        out.icon = info.icon;
        out.previewImage = info.previewImage;
        out.previewLayout = info.previewLayout;
        out.resizeMode = info.resizeMode;
        out.widgetCategory = info.widgetCategory;
        out.widgetFeatures = info.widgetFeatures;
        out.descriptionRes = info.descriptionRes;
        float density = context.getResources().getDisplayMetrics().density;
        // The cell is the dp constant converted to px, and at least 1 px so the divisions below
        // never divide by 0. At density 2.0 it is round(144) = 144.
        int cell = Math.max(1, Math.round(CELL_SIZE_DP * density));
        // A provider's target cell count wins. Otherwise the span is the minimum size divided by
        // the cell size, rounded up and at least 1: minWidth 250 with a 144 px cell gives
        // ceil(1.74) = 2, and minWidth 0 gives 1.
        out.spanX = info.targetCellWidth > 0 ? info.targetCellWidth
                : Math.max(1, (int) Math.ceil(info.minWidth / (double) cell));
        out.spanY = info.targetCellHeight > 0 ? info.targetCellHeight
                : Math.max(1, (int) Math.ceil(info.minHeight / (double) cell));
        // The minimum span is the resize minimum in cells, rounded up, then capped at the span and
        // raised to at least 1. With a span of 2: minResizeWidth 100 gives 1, 500 gives ceil(3.47)
        // = 4 capped to 2, and 0 gives 1.
        out.minSpanX = Math.max(1, Math.min(out.spanX,
                (int) Math.ceil(info.minResizeWidth / (double) cell)));
        out.minSpanY = Math.max(1, Math.min(out.spanY,
                (int) Math.ceil(info.minResizeHeight / (double) cell)));
        return out;
    }
}
