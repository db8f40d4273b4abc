/*
 * Reads, turns into text, and pins again the launcher's shortcuts through the system LauncherApps
 * and ShortcutManager services. The per-user readers walk every user profile, record whether each
 * profile is unlocked by its serial number, and query pinned shortcuts only for unlocked profiles,
 * all through queryPinned, which turns a failed query into an empty list. On restore a shortcut is
 * either pinned by id (pinShortcut, rePinMissingCanAddIconShortcuts) or rebuilt and requested
 * through the shortcut's own package (requestPinShortcut). LauncherApps.pinShortcuts replaces a
 * package's whole pinned set, so every pin-by-id path first reads the pins that exist and adds to
 * them. The text forms are Base64 of a marshalled Parcel, and the JSON form also carries the id
 * and package.
 */
package com.android.launcher.backup.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;

import com.android.common.LauncherApplication;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.config.Constants;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher3.R;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Pinned shortcuts for backup and restore: reads the pinned shortcuts of every unlocked user,
 * turns a shortcut (and its icon) into text for the backup files and back, and pins a shortcut
 * again on restore.
 */
public final class ShortcutUtils {
    private static final String TAG = "ShortcutUtils";
    /**
     * Keys of the JSON written by getShortcutInfoStrByGson; the reader uses only JSON_PARCEL, and
     * the id and package are written but never read back in this class.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_PACKAGE = "package";
    private static final String JSON_PARCEL = "parcel";

    private ShortcutUtils() {
    }

    /** The pinned shortcuts of every unlocked user, by key. */
    public static Map<ShortcutKey, ShortcutInfo> initAllUserPinnedShortcuts(String tag,
            Context context) {
        // Drops the map of unlocked users, so a shortcut of a locked profile is simply absent from
        // the result.
        return initAllUserPinnedShortcutsAndUnlockedUsers(tag, context).getFirst();
    }

    /**
     * The pinned shortcuts of every unlocked user, and for each user (by serial number) whether
     * it is unlocked.
     */
    public static Pair<Map<ShortcutKey, ShortcutInfo>, LongSparseArray<Boolean>>
            initAllUserPinnedShortcutsAndUnlockedUsers(String tag, Context context) {
        // Both results start empty and come back even when a system service is unavailable, so
        // callers never get null.
        Map<ShortcutKey, ShortcutInfo> pinned = new HashMap<>();
        LongSparseArray<Boolean> unlockedUsers = new LongSparseArray<>();
        UserManager userManager = context.getSystemService(UserManager.class);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (userManager == null || launcherApps == null) {
            return new Pair<>(pinned, unlockedUsers);
        }
        // getUserProfiles covers the calling user and its profiles, such as a work profile; each
        // one gets a serial-number entry, even when it is locked.
        for (UserHandle user : userManager.getUserProfiles()) {
            boolean unlocked = userManager.isUserUnlocked(user);
            unlockedUsers.put(userManager.getSerialNumberForUser(user), unlocked);
            // LauncherApps can't query shortcuts of a locked user (it throws), so a locked user is
            // only recorded and its query is skipped.
            if (!unlocked) {
                continue;
            }
            for (ShortcutInfo info : queryPinned(launcherApps, null, user)) {
                // The key is built from the shortcut's own package, user and id; a later shortcut
                // with the same key overwrites the earlier one.
                pinned.put(new ShortcutKey(info.getPackage(), info.getUserHandle(), info.getId()),
                        info);
            }
        }
        Log.d(tag, "pinned shortcuts: " + pinned.size());
        return new Pair<>(pinned, unlockedUsers);
    }

    /**
     * The loader's form: fills, for every user profile by serial number, the user, whether it is
     * in quiet mode and whether it is unlocked, and (with {@code loadPinned}) the pinned
     * shortcuts of the unlocked users into {@code outPinned}; {@code log} logs the count.
     */
    public static void initAllUserPinnedShortcutsAndUnlockedUsers(String tag, Context context,
            UserManager userManager, boolean loadPinned, Map<ShortcutKey, ShortcutInfo> outPinned,
            boolean log, LongSparseArray<Boolean> outUnlockedUsers,
            LongSparseArray<UserHandle> outAllUsers, LongSparseArray<Boolean> outQuietMode) {
        // Unlike the two-argument form, userManager comes from the caller and is not null-checked;
        // a missing LauncherApps skips only the shortcut query, and the user maps are still
        // filled.
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        for (UserHandle user : userManager.getUserProfiles()) {
            long serial = userManager.getSerialNumberForUser(user);
            boolean unlocked = userManager.isUserUnlocked(user);
            // All three user maps use the same serial number as key, so a caller can join them;
            // quiet mode is recorded for locked users too.
            outAllUsers.put(serial, user);
            outQuietMode.put(serial, userManager.isQuietModeEnabled(user));
            outUnlockedUsers.put(serial, unlocked);
            // With loadPinned false only the user maps are filled, and outPinned stays as the
            // caller passed it.
            if (loadPinned && unlocked && launcherApps != null) {
                for (ShortcutInfo info : queryPinned(launcherApps, null, user)) {
                    outPinned.put(new ShortcutKey(info.getPackage(), info.getUserHandle(),
                            info.getId()), info);
                }
            }
        }
        // The logged count is the size of outPinned, which includes any entries the caller put in
        // beforehand.
        if (log) {
            Log.d(tag, "pinned shortcuts: " + outPinned.size());
        }
    }

    /**
     * The shared pinned-only query: a null packageName covers every package of the user, and a
     * security or state failure comes back as an empty list, the same as having no shortcuts.
     */
    private static List<ShortcutInfo> queryPinned(LauncherApps launcherApps, String packageName,
            UserHandle user) {
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        if (packageName != null) {
            query.setPackage(packageName);
        }
        try {
            List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, user);
            return shortcuts == null ? Collections.emptyList() : shortcuts;
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "query pinned shortcuts failed for " + user, e);
            return Collections.emptyList();
        }
    }

    /**
     * Pins the shortcut for the user, keeping the package's other pinned shortcuts.
     *
     * @return whether the shortcut is pinned afterwards
     */
    public static boolean pinShortcut(Context context, ShortcutKey shortcutKey, String shortcutId,
            String packageName, UserHandle user) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        // Pinning by id needs the launcher to be the shortcut host, so without that permission
        // this returns false before any query.
        if (launcherApps == null || !launcherApps.hasShortcutHostPermission()) {
            return false;
        }
        // pinShortcuts replaces the package's pinned set, so the ids pinned now are read first and
        // the new id is added to them. Example: with a and b pinned, restoring c pins [a, b, c],
        // and restoring b keeps [a, b].
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo info : queryPinned(launcherApps, packageName, user)) {
            ids.add(info.getId());
        }
        if (!ids.contains(shortcutId)) {
            ids.add(shortcutId);
        }
        try {
            launcherApps.pinShortcuts(packageName, ids, user);
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "pinShortcut failed: " + shortcutKey, e);
            return false;
        }
        // Success is checked by querying the package's pins again, not by trusting that the pin
        // call returned.
        for (ShortcutInfo info : queryPinned(launcherApps, packageName, user)) {
            if (shortcutId.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the backed-up shortcut belongs to the file manager (such shortcuts are not restored). */
    public static boolean isFileManagerShortcut(BackupRestoreContract.BackupItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        String pkg = itemInfo.getPackageName();
        ShortcutInfo shortcutInfo = itemInfo.getShortcutInfo();
        // The parcelled shortcut's package is used only when the backup item's own package is null
        // or empty.
        if ((pkg == null || pkg.isEmpty()) && shortcutInfo != null) {
            pkg = shortcutInfo.getPackage();
        }
        // Two file manager package constants match; any other package, including null, gives
        // false.
        return Constants.Packages.PACKAGE_FILEMANAGER.equals(pkg)
                || Constants.Packages.PACKAGE_ONEPLUS_FILEMANAGER.equals(pkg);
    }

    /** Whether the item is a split-screen combination shortcut (two apps opened side by side). */
    public static boolean isSplitScreenCombination(ItemInfo info) {
        // A null item, intent or extras gives false; either of the two extras flags marks the
        // item.
        Intent intent = info != null ? info.getIntent() : null;
        Bundle extras = intent != null ? intent.getExtras() : null;
        return extras != null && (extras.getBoolean("isSplitScreenCombination", false)
                || extras.getBoolean("isPsSplitScreenCombination", false));
    }

    /**
     * Looks the item's deep shortcut up again (pinned, dynamic or declared). When it still exists,
     * a shortcut item takes over its current label, intent and state.
     *
     * @return whether the shortcut exists
     */
    public static boolean updateShortcut(Context context, ItemInfo info) {
        // With no user there is nothing to query under, so this gives false without asking the
        // system.
        if (context == null || info == null || info.user == null) {
            return false;
        }
        ShortcutKey key = ShortcutKey.fromItemInfo(info);
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (key == null || key.getPackageName() == null || key.getId() == null
                || launcherApps == null) {
            return false;
        }
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        query.setPackage(key.getPackageName());
        query.setShortcutIds(Collections.singletonList(key.getId()));
        // Matching pinned, dynamic and manifest shortcuts means that a shortcut the app still
        // publishes counts as existing, even when it is not pinned.
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                | LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
        List<ShortcutInfo> shortcuts;
        try {
            shortcuts = launcherApps.getShortcuts(query, info.user);
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "updateShortcut: query failed for " + key + ", " + e);
            return false;
        }
        // An empty result means the app has no shortcut with this id now; the item is left
        // unchanged and the caller gets false.
        if (shortcuts == null || shortcuts.isEmpty()) {
            return false;
        }
        // The query asks for one id, so the first result is the match; item types other than
        // WorkspaceItemInfo still get true but take no new data.
        if (info instanceof WorkspaceItemInfo) {
            ((WorkspaceItemInfo) info).updateFromDeepShortcutInfo(shortcuts.get(0), context);
        }
        return true;
    }

    /**
     * Asks for the backed-up shortcut to be pinned through a pin request made in the shortcut's
     * own package (its context is created once and kept in the map). The request uses the backed-up
     * shortcut when dynamic shortcuts are supported, otherwise only its id, label and intent.
     *
     * @return the shortcut that was requested, and whether the request was accepted
     */
    public static Pair<ShortcutInfo, Boolean> requestPinShortcut(Context context,
            ShortcutKey shortcutKey, int dynamicShortcutSupportState, ShortcutInfo shortcutInfo,
            byte[] shortcutIcon, java.util.concurrent.ConcurrentHashMap<String, Context> pkgContextMap,
            android.content.pm.ShortcutManager shortcutManager) {
        // The first value of the result is null whenever no request was built; it is non-null with
        // false when the system refused the request or threw.
        if (context == null || shortcutKey == null || shortcutInfo == null) {
            return new Pair<>(null, false);
        }
        String pkg = shortcutKey.getPackageName();
        // The map keeps one package context per package name across calls; with a null map a new
        // context is made on every call.
        Context pkgContext = pkgContextMap != null ? pkgContextMap.get(pkg) : null;
        if (pkgContext == null) {
            try {
                pkgContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                Log.w(TAG, "requestPinShortcut: no package " + pkg);
                return new Pair<>(null, false);
            }
            if (pkgContextMap != null) {
                pkgContextMap.put(pkg, pkgContext);
            }
        }
        // The builder takes its package from this context, so the request is made for the
        // shortcut's own package and not for the launcher's.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(pkgContext, shortcutKey.getId());
        // A missing short label falls back to the id, so the request always carries a short label.
        CharSequence label = shortcutInfo.getShortLabel() != null
                ? shortcutInfo.getShortLabel() : shortcutKey.getId();
        builder.setShortLabel(label);
        if (shortcutInfo.getLongLabel() != null) {
            builder.setLongLabel(shortcutInfo.getLongLabel());
        }
        // The intent is the first of these that exists: the backed-up intents, an ACTION_MAIN
        // intent for the shortcut's activity, the package's launch intent. When none exists no
        // request is built and (null, false) is returned.
        Intent[] intents = shortcutInfo.getIntents();
        if (intents != null && intents.length > 0) {
            builder.setIntents(intents);
        } else if (shortcutInfo.getActivity() != null) {
            builder.setIntent(new Intent(Intent.ACTION_MAIN)
                    .setComponent(shortcutInfo.getActivity()));
        } else {
            Intent launch = pkgContext.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch == null) {
                return new Pair<>(null, false);
            }
            builder.setIntent(launch);
        }
        // Only the extras depend on dynamicShortcutSupportState; they are copied when neither
        // not-supported bit is set.
        if (isDynamicShortcutSupport(dynamicShortcutSupportState)
                && shortcutInfo.getExtras() != null) {
            builder.setExtras(shortcutInfo.getExtras());
        }
        // Icon bytes that don't decode to a bitmap are skipped, so the request goes out without an
        // icon rather than failing.
        if (shortcutIcon != null && shortcutIcon.length > 0) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(
                    shortcutIcon, 0, shortcutIcon.length);
            if (bitmap != null) {
                builder.setIcon(android.graphics.drawable.Icon.createWithBitmap(bitmap));
            }
        }
        ShortcutInfo request = builder.build();
        // The package context's ShortcutManager is tried first; the caller's manager is used only
        // when that lookup gives null.
        android.content.pm.ShortcutManager sm =
                pkgContext.getSystemService(android.content.pm.ShortcutManager.class);
        if (sm == null) {
            sm = shortcutManager;
        }
        boolean accepted = false;
        try {
            // No result callback is passed: true means only that the system accepted the request,
            // not that the shortcut is pinned yet.
            accepted = sm != null && sm.requestPinShortcut(request, null);
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "requestPinShortcut: " + shortcutKey + ", " + e);
        }
        return new Pair<>(request, accepted);
    }

    /** Puts the shortcuts pinned now for the user into the map (by key). */
    public static void requestPinnedShortcuts(String source, Context context, UserHandle user,
            Map<ShortcutKey, ShortcutInfo> pinnedMap) {
        // Adds to the caller's map without clearing it, with keys from ShortcutKey.fromInfo; a
        // failed query is logged with the source and leaves the map as it was.
        LauncherApps launcherApps = context != null
                ? context.getSystemService(LauncherApps.class) : null;
        if (launcherApps == null || user == null || pinnedMap == null) {
            return;
        }
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        try {
            List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, user);
            if (shortcuts != null) {
                for (ShortcutInfo info : shortcuts) {
                    pinnedMap.put(ShortcutKey.fromInfo(info), info);
                }
            }
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "requestPinnedShortcuts(" + source + "): " + e);
        }
    }

    /** Packages the user let add icons to the launcher (kept in the launcher prefs). */
    private static final String KEY_USER_ADD_ICON_APP_LIST = "user_add_icon_to_launcher_app_list";

    /**
     * For each package the user let add icons to the launcher, the configured shortcut ids that
     * are not pinned for the user.
     *
     * @param pinnedKeys the pinned shortcuts to check against; null to ask the system
     * @return missing shortcut ids by package (only packages with some missing)
     */
    public static Map<String, List<String>> collectMissingCanAddIconShortcutIdsFromPrefs(
            Context context, UserHandle user, java.util.Set<ShortcutKey> pinnedKeys) {
        // The packages come from a string set in the launcher prefs; empty names and packages with
        // no configured ids are skipped.
        Map<String, List<String>> missing = new HashMap<>();
        if (context == null || user == null) {
            return missing;
        }
        CanAddIconToLauncherManager manager = CanAddIconToLauncherManager.getInstance();
        for (String pkg : LauncherSharedPrefs.getStringSet(context, KEY_USER_ADD_ICON_APP_LIST)) {
            if (pkg == null || pkg.isEmpty()) {
                continue;
            }
            java.util.Set<String> configured = manager.getConfiguredShortcutIdsForPackage(pkg);
            if (configured.isEmpty()) {
                continue;
            }
            java.util.Set<String> pinned = new java.util.HashSet<>();
            // When pinnedKeys is given, only keys of this package and user count and the system is
            // not asked; null means one pinned query per package. Example: configured {a, b, c}
            // and pinned {b} give [a, c].
            if (pinnedKeys != null) {
                for (ShortcutKey key : pinnedKeys) {
                    if (pkg.equals(key.getPackageName()) && user.equals(key.user)) {
                        pinned.add(key.getId());
                    }
                }
            } else {
                for (ShortcutInfo info : queryPinnedShortcuts(context, pkg, null, user)) {
                    pinned.add(info.getId());
                }
            }
            List<String> ids = new ArrayList<>();
            for (String id : configured) {
                if (!pinned.contains(id)) {
                    ids.add(id);
                }
            }
            // A package with nothing missing gets no entry, so an empty map means there is nothing
            // to pin again.
            if (!ids.isEmpty()) {
                missing.put(pkg, ids);
            }
        }
        return missing;
    }

    /**
     * Pins the missing shortcuts again (keeping the ones pinned already).
     *
     * @return the shortcuts that are pinned now among the missing ones
     */
    public static List<ShortcutInfo> rePinMissingCanAddIconShortcuts(Context context,
            UserHandle user, Map<String, List<String>> missingIdsByPackage) {
        List<ShortcutInfo> repinned = new ArrayList<>();
        LauncherApps launcherApps = context != null
                ? context.getSystemService(LauncherApps.class) : null;
        if (launcherApps == null || user == null || missingIdsByPackage == null) {
            return repinned;
        }
        // For each package the current pins are read and the missing ids are added, because
        // pinShortcuts replaces the whole set; a failure for one package is logged and the loop
        // goes on to the next.
        for (Map.Entry<String, List<String>> entry : missingIdsByPackage.entrySet()) {
            String pkg = entry.getKey();
            List<String> ids = new ArrayList<>();
            for (ShortcutInfo info : queryPinnedShortcuts(context, pkg, null, user)) {
                ids.add(info.getId());
            }
            for (String id : entry.getValue()) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            try {
                launcherApps.pinShortcuts(pkg, ids, user);
            } catch (SecurityException | IllegalStateException e) {
                Log.w(TAG, "rePinMissingCanAddIconShortcuts: " + pkg + ", " + e);
                continue;
            }
            // The new query asks only for the ids that were missing, so an id that is still not
            // pinned after the call stays out of the result.
            repinned.addAll(queryPinnedShortcuts(context, pkg, entry.getValue(), user));
        }
        return repinned;
    }

    /** Pinned shortcuts of the package (only the given ids, or all with null). */
    private static List<ShortcutInfo> queryPinnedShortcuts(Context context, String pkg,
            List<String> ids, UserHandle user) {
        // A null ids list covers every pinned shortcut of the package; a missing service and a
        // failed query both give an empty list.
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            return Collections.emptyList();
        }
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        query.setPackage(pkg);
        if (ids != null) {
            query.setShortcutIds(ids);
        }
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        try {
            List<ShortcutInfo> result = launcherApps.getShortcuts(query, user);
            return result != null ? result : Collections.emptyList();
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "queryPinnedShortcuts: " + pkg + ", " + e);
            return Collections.emptyList();
        }
    }

    /** Colours and size shortcut icons are drawn with in a shortcut container. */
    public static final class ShortcutUIConfig {
        /**
         * The colours are resolved colour ints and the size is in pixels, as getShortcutUIConfig
         * fills them.
         */
        public final int iconFgColor;
        public final int iconBgColor;
        public final int iconSize;

        public ShortcutUIConfig(int iconFgColor, int iconBgColor, int iconSize) {
            this.iconFgColor = iconFgColor;
            this.iconBgColor = iconBgColor;
            this.iconSize = iconSize;
        }
    }

    /** The default colours of shortcut container items and the deep shortcut icon size. */
    public static ShortcutUIConfig getShortcutUIConfig(Context context, Resources resources) {
        // The colours come from context and the size from resources, so resources of another
        // configuration change only the size.
        return new ShortcutUIConfig(
                context.getColor(R.color.shortcut_container_item_default_foreground_color),
                context.getColor(R.color.shortcut_container_item_default_background_color),
                resources.getDimensionPixelSize(R.dimen.deep_shortcut_icon_size));
    }

    /** Whether neither the feature nor the remote config switched dynamic shortcuts off. */
    public static boolean isDynamicShortcutSupport(int supportState) {
        // The state is a bit set, and either not-supported bit on its own turns support off; a
        // state of 0 is supported.
        int notSupported = BackupRestoreContract.BackupItemInfo.DYNAMIC_SHORTCUT_FEATURE_NOT_SUPPORT
                | BackupRestoreContract.BackupItemInfo.DYNAMIC_SHORTCUT_RUS_NOT_SUPPORT;
        return (supportState & notSupported) == 0;
    }

    /** The shortcut as text: its parcelled form in Base64. */
    public static String getShortcutInfoStr(ShortcutInfo shortcutInfo) {
        // A null shortcut gives null. NO_WRAP keeps the text on one line, and reading it back
        // depends on ShortcutInfo keeping the same parcel layout.
        if (shortcutInfo == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            shortcutInfo.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            // The parcel goes back to the pool in finally, also when writing throws.
            parcel.recycle();
        }
    }

    /**
     * Reverses getShortcutInfoStr; bad Base64, or bytes that don't form a ShortcutInfo, are logged
     * and give null.
     */
    public static ShortcutInfo getShortcutInfoFromStr(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound to 0 before
            // the shortcut is read.
            parcel.setDataPosition(0);
            return ShortcutInfo.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            Log.w(TAG, "getShortcutInfoFromStr failed", e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /** The shortcut as JSON: its id and package in plain text, and its parcelled form. */
    public static String getShortcutInfoStrByGson(ShortcutInfo shortcutInfo) {
        // The parcel text is made first, so a null shortcut gives null before any JSON is built.
        String parcelled = getShortcutInfoStr(shortcutInfo);
        if (parcelled == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty(JSON_ID, shortcutInfo.getId());
        json.addProperty(JSON_PACKAGE, shortcutInfo.getPackage());
        json.addProperty(JSON_PARCEL, parcelled);
        return json.toString();
    }

    /**
     * Reads only the parcel key and ignores the id and package; text that isn't a JSON object, or
     * that has no parcel key, gives null.
     */
    public static ShortcutInfo getShortcutInfoFromStrByGson(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            return json.has(JSON_PARCEL)
                    ? getShortcutInfoFromStr(json.get(JSON_PARCEL).getAsString()) : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "getShortcutInfoFromStrByGson failed", e);
            return null;
        }
    }

    /** The icon bytes as Base64 text. */
    public static String getShortcutIconStr(byte[] shortcutIcon) {
        return shortcutIcon == null ? null : Base64.encodeToString(shortcutIcon, Base64.NO_WRAP);
    }

    /**
     * Reverses getShortcutIconStr; an empty string gives null rather than an empty array, and bad
     * Base64 gives null.
     */
    public static byte[] getShortcutIconFromStr(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "getShortcutIconFromStr failed", e);
            return null;
        }
    }

    /** Writes the pinned shortcuts of every unlocked user to a dump. */
    public static void dumpShortcuts(String prefix, PrintWriter writer) {
        // The heading is written even when there is no app context; the shortcuts are queried at
        // dump time, one line per shortcut with its key and short label.
        writer.println(prefix + "Pinned shortcuts:");
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        for (Map.Entry<ShortcutKey, ShortcutInfo> entry
                : initAllUserPinnedShortcuts(TAG, context).entrySet()) {
            writer.println(prefix + "\t" + entry.getKey() + " -> " + entry.getValue().getShortLabel());
        }
    }
}
