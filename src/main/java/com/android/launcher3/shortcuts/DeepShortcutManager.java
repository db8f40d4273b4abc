/*
 * Wraps LauncherApps to query, pin and unpin deep shortcuts, and adds static checks of which items
 * may show shortcuts or dots. It is a process-wide singleton on the application context. Every
 * query and pin call records in mWasLastCallSuccess whether LauncherApps threw a SecurityException
 * or an IllegalStateException, and both wasLastCallSuccess and shortcutsLoaded report that flag.
 * Pinning and unpinning read the package's current pinned ids, edit that list and write the whole
 * list back.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Performs operations related to deep shortcuts, such as querying for them, pinning them, etc. */
public class DeepShortcutManager {

    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    private static DeepShortcutManager sInstance;

    private final Context mContext;
    private final LauncherApps mLauncherApps;
    /**
     * Overwritten by every query and setPinned call, so it only reflects the most recent one.
     */
    private boolean mWasLastCallSuccess;

    private DeepShortcutManager(Context context) {
        mContext = context;
        mLauncherApps = context.getSystemService(LauncherApps.class);
    }

    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (sInstance == null) {
            // Stores the application context rather than the caller's context, because the
            // instance lives as long as the process.
            sInstance = new DeepShortcutManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Whether the item is an app or deep shortcut that can show shortcuts. */
    public static boolean supportsShortcuts(ItemInfo info) {
        // Accepts only apps and deep shortcuts, and only when they are not disabled. For example,
        // a plain shortcut (ITEM_TYPE_SHORTCUT) gives false here, although supportsDotInfo accepts
        // it.
        return info != null && (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT)
                && !isDisabledDeepshortcut(info);
    }

    /**
     * Whether the pop-up's system entries may serve the item: any item not disabled. Each entry
     * then checks the item types it serves (removal lists widgets, cards and stacks too).
     */
    public static boolean supportsShortcuts(ItemInfo info, Context context) {
        // The context is not read; only null items and disabled items are rejected.
        return info != null && !isDisabledDeepshortcut(info);
    }

    /** Whether the item can show a notification dot (apps and their shortcuts). */
    public static boolean supportsDotInfo(ItemInfo info) {
        return info != null && (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT);
    }

    /** Whether the deep shortcuts of the item are disabled (a disabled app). */
    public static boolean isDisabledDeepshortcut(ItemInfo info) {
        // Items that are not ItemInfoWithIcon never count as disabled.
        return info instanceof com.android.launcher3.model.data.ItemInfoWithIcon
                && ((com.android.launcher3.model.data.ItemInfoWithIcon) info).isDisabled();
    }

    public boolean wasLastCallSuccess() {
        return mWasLastCallSuccess;
    }

    public void onShortcutsChanged(List<ShortcutInfo> shortcuts) {
    }

    public List<ShortcutInfo> queryForPinnedShortcuts(String packageName, UserHandle user) {
        // Passes no activity and no id filter, so every pinned shortcut of the package comes back
        // for that user.
        return query(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, packageName, null, null, user);
    }

    public List<ShortcutInfo> queryForPinnedShortcuts(String packageName,
            List<String> shortcutIds, UserHandle user) {
        // Narrows the package's pinned shortcuts to the given ids.
        return query(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, packageName, null,
                shortcutIds, user);
    }

    public List<ShortcutInfo> queryForAllShortcuts(UserHandle user) {
        // With a null package, query sets no package, activity or ids, so this asks for every
        // dynamic, manifest and pinned shortcut of the user across all packages.
        return query(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED, null, null, null, user);
    }

    /** Whether shortcuts were loaded for the user (a locked user has none). */
    public boolean shortcutsLoaded(boolean ignored) {
        // The argument is not read. The answer is the result of whichever call ran last, so it
        // only describes loading right after a query.
        return mWasLastCallSuccess;
    }

    public void unpinShortcut(final ShortcutKey key) {
        String packageName = key.componentName.getPackageName();
        String id = key.getId();
        UserHandle user = key.user;
        // The pin call sets the package's pinned ids to exactly the list, so unpinning writes back
        // the current pinned ids without this one. remove changes nothing when the id was not
        // pinned.
        List<String> pinnedIds = extractIds(queryForPinnedShortcuts(packageName, user));
        pinnedIds.remove(id);
        setPinned(packageName, pinnedIds, user);
    }

    public void pinShortcut(final ShortcutKey key) {
        String packageName = key.componentName.getPackageName();
        String id = key.getId();
        UserHandle user = key.user;
        List<String> pinnedIds = extractIds(queryForPinnedShortcuts(packageName, user));
        // The contains check keeps the id from appearing twice in the list that is written back.
        if (!pinnedIds.contains(id)) {
            pinnedIds.add(id);
        }
        setPinned(packageName, pinnedIds, user);
    }

    private void setPinned(String packageName, List<String> ids, UserHandle user) {
        try {
            mLauncherApps.pinShortcuts(packageName, ids, user);
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException e) {
            mWasLastCallSuccess = false;
        }
    }

    private static List<String> extractIds(List<ShortcutInfo> shortcuts) {
        // Returns a new mutable list, which pinShortcut and unpinShortcut then edit in place.
        List<String> shortcutIds = new ArrayList<>(shortcuts.size());
        for (ShortcutInfo shortcutInfo : shortcuts) {
            shortcutIds.add(shortcutInfo.getId());
        }
        return shortcutIds;
    }

    private List<ShortcutInfo> query(int flags, String packageName,
            android.content.ComponentName activity, List<String> shortcutIds, UserHandle user) {
        LauncherApps.ShortcutQuery q = new LauncherApps.ShortcutQuery();
        q.setQueryFlags(flags);
        // The activity and id filters are set only together with a package; without one the query
        // spans all packages.
        if (packageName != null) {
            q.setPackage(packageName);
            q.setActivity(activity);
            q.setShortcutIds(shortcutIds);
        }
        List<ShortcutInfo> shortcutInfos = null;
        try {
            shortcutInfos = mLauncherApps.getShortcuts(q, user);
            mWasLastCallSuccess = true;
        } catch (SecurityException | IllegalStateException e) {
            mWasLastCallSuccess = false;
        }
        // Callers always get a list, which is empty when LauncherApps threw or returned null.
        return shortcutInfos == null ? Collections.emptyList() : shortcutInfos;
    }
}
