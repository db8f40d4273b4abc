/*
 * Keeps the launcher's cache of installed app widget providers, keyed by provider component and
 * user profile, and turns it into lists for callers. update refills the map in one of two ways:
 * wholesale, across every profile the user manager reports, or for a single package and user. In
 * both cases add converts each platform provider record into a WidgetItem stored in the map. The
 * picker and lookup methods only read that map. All public methods synchronize on the model, so a
 * reload and a read never interleave, and each returns a new list that later reloads do not
 * change.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.model.WidgetsListBaseEntry;
import com.android.launcher3.widget.model.WidgetsListContentEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The widgets the installed apps provide, by provider, as the model last loaded them. */
public class WidgetsModel {

    /**
     * One item per provider component and profile; a provider seen again replaces its earlier
     * item.
     */
    private final Map<ComponentKey, WidgetItem> mWidgets = new HashMap<>();

    /**
     * Loads the providers again: all of them, or only those of {@code packageUser}'s package and
     * user. Returns the widgets now known.
     */
    public synchronized List<WidgetItem> update(LauncherAppState app, PackageUserKey packageUser) {
        Context context = app.getContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Without a widget manager nothing is reloaded and the current items are returned
        // unchanged.
        if (widgetManager != null) {
            if (packageUser == null) {
                // A full reload starts empty, so providers that were uninstalled since the last
                // load disappear.
                mWidgets.clear();
                UserManager userManager = context.getSystemService(UserManager.class);
                // No user manager means no profiles, which leaves the model empty after the clear.
                List<UserHandle> users = userManager == null
                        ? new ArrayList<>() : userManager.getUserProfiles();
                for (UserHandle user : users) {
                    add(context, widgetManager.getInstalledProvidersForProfile(user));
                }
            } else {
                // Removing through the iterator is what lets entries be dropped while walking the
                // key set. Only keys matching both the package and the user go, so the same
                // package in another profile keeps its widgets.
                Iterator<ComponentKey> it = mWidgets.keySet().iterator();
                while (it.hasNext()) {
                    ComponentKey key = it.next();
                    if (key.componentName.getPackageName().equals(packageUser.mPackageName)
                            && key.user.equals(packageUser.mUser)) {
                        it.remove();
                    }
                }
                add(context, widgetManager.getInstalledProvidersForPackage(
                        packageUser.mPackageName, packageUser.mUser));
            }
        }
        // A snapshot copy, so the caller may hold it while the map changes.
        return new ArrayList<>(mWidgets.values());
    }

    /**
     * The widgets as the picker lists them: one entry a package (its title and icon are filled
     * when the picker shows it), packages and their widgets in label order.
     */
    public synchronized List<WidgetsListBaseEntry> getWidgetsListForPicker() {
        // Packages order by name, then by the user's hash code, so a package present in two
        // profiles yields two adjacent entries.
        Map<PackageUserKey, List<WidgetItem>> byPackage = new TreeMap<>(
                Comparator.comparing((PackageUserKey key) -> key.mPackageName)
                        .thenComparing(key -> key.mUser.hashCode()));
        for (WidgetItem item : mWidgets.values()) {
            byPackage.computeIfAbsent(new PackageUserKey(item.componentName.getPackageName(),
                    item.user), key -> new ArrayList<>()).add(item);
        }
        List<WidgetsListBaseEntry> entries = new ArrayList<>();
        for (Map.Entry<PackageUserKey, List<WidgetItem>> e : byPackage.entrySet()) {
            // Sorting happens per package after grouping; e.g. widgets labelled "Clock" and
            // "Agenda" list as Agenda, then Clock.
            e.getValue().sort(Comparator.comparing(item -> item.label));
            entries.add(new WidgetsListContentEntry(new PackageItemInfo(e.getKey().mPackageName,
                    e.getKey().mUser), e.getKey().mPackageName, e.getValue()));
        }
        return entries;
    }

    private void add(Context context, List<AppWidgetProviderInfo> providers) {
        // A null provider list, which the platform calls can return, adds nothing.
        if (providers == null) {
            return;
        }
        for (AppWidgetProviderInfo provider : providers) {
            LauncherAppWidgetProviderInfo info =
                    LauncherAppWidgetProviderInfo.fromProviderInfo(context, provider);
            // String.valueOf on a null label yields the text "null", so the label handed to the
            // item is never null.
            WidgetItem item = new WidgetItem(info, String.valueOf(info.loadLabel(
                    context.getPackageManager())));
            // Spans below one are raised to one, so a provider reporting a 0x0 span is stored as
            // 1x1.
            item.spanX = Math.max(1, info.spanX);
            item.spanY = Math.max(1, info.spanY);
            mWidgets.put(new ComponentKey(info.provider, info.getProfile()), item);
        }
    }

    /** The provider's info, or null when no loaded widget has that component. */
    public synchronized LauncherAppWidgetProviderInfo getWidgetProviderInfoByComponentNameName(
            ComponentName provider) {
        // Linear scan that ignores the user; when the provider exists in several profiles,
        // whichever entry HashMap iteration reaches first is returned.
        for (WidgetItem item : mWidgets.values()) {
            if (item.widgetInfo != null && item.widgetInfo.provider.equals(provider)) {
                return item.widgetInfo;
            }
        }
        return null;
    }

    /** The widgets of the package (all users). */
    public synchronized List<WidgetItem> getWidgetProviderInfoByPackageName(String packageName) {
        // Matches on the provider's package across every profile; an unknown package gives an
        // empty list.
        List<WidgetItem> result = new ArrayList<>();
        for (WidgetItem item : mWidgets.values()) {
            if (item.componentName.getPackageName().equals(packageName)) {
                result.add(item);
            }
        }
        return result;
    }
}
