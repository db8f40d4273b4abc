/*
 * Keeps track of which packages may show number badges. sNumberBadgeSupportPackageList holds the
 * configured list, filled either from an asset or from a list passed to
 * setBadgeSupportPackageList. Each refill recomputes FILTER_SUPPORT_LIST as the installed subset,
 * and install and uninstall callbacks then update that subset one package at a time. After a list
 * refresh, checkBadgeDatabase deletes stored badge rows for packages that are no longer
 * configured. Two nested key types identify notification sources by package or shortcut id, user
 * and uid, and other helpers store badge colors and cleared-dot keys.
 */
package com.android.launcher3.dot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.compose.runtime.LineFinisher;

import com.android.common.LauncherAssetManager;
import com.android.common.config.FeatureOption;
import com.android.common.debug.DebugLogHelper;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.IconUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.BadgeProvider;
import com.android.launcher.Launcher;
import com.android.launcher.badge.NotificationBadgeManager;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;
import com.android.common.util.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DotUtils {
    private static final String TAG = "DotUtils";
    /**
     * Full configured list. Every shown read and write holds this list's own monitor, including
     * the copy in filterNumberBadgeSupportPackageList, whose callers hold it.
     */
    public static final ArrayList<String> sNumberBadgeSupportPackageList = new ArrayList<>();
    /**
     * Installed subset of the configured list, plus packages added on install while
     * FeatureOption.isAllSupportNumBadge is set. Copy-on-write lets readers iterate while install
     * callbacks add or remove entries.
     */
    public static final CopyOnWriteArrayList<String> FILTER_SUPPORT_LIST = new CopyOnWriteArrayList<>();
    private static boolean sHasBadgeSupportPackagesUpdated = false;
    /**
     * Being volatile, a write made under the list lock is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean sHasUpdatedFromNotificationCenter = false;

    /**
     * Key for small-app notifications. Its package-name slot holds a shortcut id rather than a
     * package name.
     */
    public static class ShortCutIdUserUidKey extends PackageUserKey {
        private static final String TAG = "ShortCutIdUserUidKey";
        public int mAppUid;
        public String mShortCutId;

        public ShortCutIdUserUidKey(String packageName, UserHandle userHandle, int appUid) {
            super(packageName, userHandle);
            this.mAppUid = appUid;
        }

        /**
         * Returns null without a target component. Otherwise the shortcut id fills the package
         * slot (null for items that are not WorkspaceItemInfo), and the user's identifier fills
         * the uid slot.
         */
        public static ShortCutIdUserUidKey fromItemInfo(ItemInfo info) {
            if (info == null || info.getTargetComponent() == null) {
                return null;
            }
            String shortcutId = null;
            if (info instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) info;
                shortcutId = workspaceItemInfo.getDeepShortcutId();
            }
            int identifier = info.user.getIdentifier();
            return new ShortCutIdUserUidKey(shortcutId, info.user, identifier);
        }

        public static ShortCutIdUserUidKey fromNotification(StatusBarNotification statusBarNotification) {
            // Notifications for which SmallAppUtils gives no shortcut id get no key.
            String shortCutId = SmallAppUtils.getShortCutIdForSmallApp(statusBarNotification);
            if (shortCutId == null) {
                return null;
            }
            return new ShortCutIdUserUidKey(shortCutId, statusBarNotification.getUser(), statusBarNotification.getUid());
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares only the package slot and the user, so keys that differ only in
            // uid are equal. A plain PackageUserKey never equals this type because of the
            // instanceof check.
            if (!(o instanceof ShortCutIdUserUidKey)) {
                return false;
            }
            PackageUserKey key = (ShortCutIdUserUidKey) o;
            return mPackageName.equals(key.mPackageName) && mUser.equals(key.mUser);
        }

        @Override
        public int getAppUid() {
            return this.mAppUid;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return LineFinisher.appendAndFinish(new StringBuilder("PUUkey:[pkg=").append(this.mPackageName).append(",user=").append(this.mUser)
                    .append(",Uid="), this.mAppUid, "]");
        }

        @Override
        public void updatePackageAndAppUid(String packageName, int appUid) {
            this.mPackageName = packageName;
            this.mAppUid = appUid;
        }

        @Override
        public boolean updateFromItemInfo(ItemInfo tempItemInfo) {
            String shortCutId;
            // Returns false with no target, or for a workspace item whose target package is not
            // the one named below. Other items return true without changing the key, as do
            // workspace items that have no shortcut id.
            if (tempItemInfo == null || tempItemInfo.getTargetComponent() == null) {
                return false;
            }
            if (tempItemInfo instanceof WorkspaceItemInfo) {
                String packageName = tempItemInfo.getTargetComponent().getPackageName();
                // Only small (instant) apps are keyed by their shortcut id
                if (!packageName.equals("com.nearme.instant.platform")) {
                    return false;
                }
                WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) tempItemInfo;
                shortCutId = workspaceItemInfo.getDeepShortcutId();
                DebugLogHelper.logWithTag("updateFromItemInfo", shortCutId, "Badge", TAG);
            } else {
                shortCutId = null;
            }
            // Only a non-null shortcut id reaches the inherited update; otherwise the key keeps
            // its current package and user.
            if (shortCutId != null) {
                update(shortCutId, tempItemInfo.user);
            }
            return true;
        }
    }

    /**
     * Key for regular notifications that takes package, user and uid straight from the
     * StatusBarNotification. It does not override equals or hashCode, so uid plays no part in them
     * here.
     */
    public static class PackageUserUidKey extends PackageUserKey {
        public int mAppUid;

        public PackageUserUidKey(String packageName, UserHandle userHandle, int appUid) {
            super(packageName, userHandle);
            this.mAppUid = appUid;
        }

        public static PackageUserUidKey fromNotification(StatusBarNotification sb) {
            return new PackageUserUidKey(sb.getPackageName(), sb.getUser(), sb.getUid());
        }

        @Override
        public int getAppUid() {
            return this.mAppUid;
        }

        @Override
        public String toString() {
            return LineFinisher.appendAndFinish(new StringBuilder("PUUkey:[pkg=").append(this.mPackageName).append(",user=").append(this.mUser)
                    .append(",Uid="), this.mAppUid, "]");
        }

        @Override
        public void updatePackageAndAppUid(String packageName, int appUid) {
            this.mPackageName = packageName;
            this.mAppUid = appUid;
        }
    }

    public static void addItemToNumberBadgeSupportPackageList(String packageName) {
        // Adds on install when the package is configured or every package is allowed. Entries are
        // appended without a presence check.
        if (isPackageInBadgeSupportList(packageName) || FeatureOption.isAllSupportNumBadge()) {
            DebugLogHelper.logWithTag("on package install -", packageName, "Badge", TAG);
            FILTER_SUPPORT_LIST.add(packageName);
        }
        // The installed-package cache is updated for every package, whether or not it passed the
        // check above.
        NotificationBadgeManager.getInstance().updateAllInstalledPackages(packageName, true);
    }

    /**
     * Removes badge-provider rows whose package is no longer configured. A null context or
     * resolver is logged and the method returns. Any exception during query or delete is logged
     * and swallowed, and the cursor is closed in finally either way.
     */
    private static void checkBadgeDatabase(Context context) {
        if (context == null) {
            LogUtils.w("Badge", TAG, "checkBadgeDatabase -- context is null!");
            return;
        }
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            LogUtils.w(TAG, "checkBadgeDatabase cr = null");
            return;
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(BadgeProvider.BadgeItems.CONTENT_URI, new String[]{"app_package_name"}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                List<String> stalePackages = new ArrayList<>();
                int columnIndex = cursor.getColumnIndex("app_package_name");
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(columnIndex);
                    // Empty names are never marked stale, so their rows stay. For example, with
                    // configured [a] and rows a, b and "", only b is deleted.
                    if (!TextUtils.isEmpty(packageName) && !isPackageInBadgeSupportList(packageName)) {
                        stalePackages.add(packageName);
                    }
                }
                // Remove rows of packages that no longer support number badges
                if (stalePackages.size() > 0) {
                    for (String packageName : stalePackages) {
                        LogUtils.d("Badge", TAG, "checkBadgeDatabase, to be delete from database : package = " + packageName);
                        cr.delete(BadgeProvider.BadgeItems.CONTENT_URI, "app_package_name=?", new String[]{packageName});
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "checkBadgeDatabase --- e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the filtered list with the support list, then drops every entry not installed.
     */
    private static void filterNumberBadgeSupportPackageList(Context context) {
        CopyOnWriteArrayList<String> filteredList = FILTER_SUPPORT_LIST;
        filteredList.clear();
        // Callers hold the sNumberBadgeSupportPackageList monitor during this copy. For example,
        // configured [a, b, c] with installed [a, c] ends as [a, c]. The clear also drops packages
        // added earlier by install callbacks that are not configured.
        filteredList.addAll(sNumberBadgeSupportPackageList);
        ArrayList toRemove = new ArrayList();
        List<String> allInstalledPackages = NotificationBadgeManager.getInstance().getAllInstalledPackages();
        Iterator<String> iterator = filteredList.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            if (!allInstalledPackages.contains(packageName)) {
                toRemove.add(packageName);
            }
        }
        Iterator removeIterator = toRemove.iterator();
        while (removeIterator.hasNext()) {
            String packageName = (String) removeIterator.next();
            FILTER_SUPPORT_LIST.remove(packageName);
        }
    }

    public static void fullRefreshDots(Launcher launcher) {
        NotificationListener instanceIfConnected;
        // The refresh runs only when launcher is non-null, resumed and the listener is connected;
        // otherwise it is skipped with no log. The assignment inside the condition runs only after
        // the first two checks pass.
        if (launcher == null || !launcher.isResumed() || (instanceIfConnected = NotificationListener.getInstanceIfConnected()) == null) {
            return;
        }
        instanceIfConnected.onNotificationFullRefresh();
    }

    /**
     * Returns the live shared list itself, so callers see later changes.
     */
    public static CopyOnWriteArrayList<String> getNumberBadgeSupportPackageList() {
        return FILTER_SUPPORT_LIST;
    }

    public static boolean getUpdateFlagFromNotificationCenter() {
        return sHasUpdatedFromNotificationCenter;
    }

    public static boolean hasBadgeSupportPackagesUpdated() {
        return sHasBadgeSupportPackagesUpdated;
    }

    public static void initBadgeSupportPackageListFromAsset(Context context) {
        ArrayList<String> supportList = sNumberBadgeSupportPackageList;
        // Clearing and refilling under the lock means isPackageInBadgeSupportList waits rather
        // than seeing a half-built list.
        synchronized (supportList) {
            supportList.clear();
            ArrayList<String> badgeSupportList = LauncherAssetManager.getInstance(context).getBadgeSupportList();
            if (badgeSupportList != null && !badgeSupportList.isEmpty()) {
                // Entries are split on the file separator, "/" on Android, and the part before it
                // is kept only when there are exactly two parts. For example,
                // "com.example.app/Main" adds "com.example.app", while "com.example.app" and
                // "a/b/c" are skipped.
                String separator = System.getProperty("file.separator");
                Iterator<String> iterator = badgeSupportList.iterator();
                while (iterator.hasNext()) {
                    String[] split = iterator.next().split(separator);
                    if (split.length == 2) {
                        sNumberBadgeSupportPackageList.add(split[0]);
                    }
                }
            } else {
                // A missing or empty asset list leaves the configured list empty, and the filter
                // below then empties FILTER_SUPPORT_LIST too.
                LogUtils.i("Badge", TAG, "initBadgeSupportPackageListFromAsset badgeSupportList = " + badgeSupportList);
            }
            LogUtils.d("Badge", TAG, "initBadgeSupportPackageListFromAsset -- sNumberBadgeSupportPackageList.size = " + sNumberBadgeSupportPackageList.size());
            filterNumberBadgeSupportPackageList(context);
        }
    }

    public static boolean isPackageInBadgeSupportList(String packageName) {
        // Null or empty names always count as unsupported.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        ArrayList<String> supportList = sNumberBadgeSupportPackageList;
        synchronized (supportList) {
            return supportList.contains(packageName);
        }
    }

    /**
     * True only for an installed package that is not configured. An installed but unlisted package
     * gives true; an uninstalled package gives false whether or not it is listed.
     */
    public static boolean isPkgOutsideWhiteList(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        List<String> allInstalledPackages = NotificationBadgeManager.getInstance().getAllInstalledPackages();
        if (allInstalledPackages.contains(key) && !isPackageInBadgeSupportList(key)) {
            return true;
        }
        return false;
    }

    public static void onBadgeSupportPackagesUpdated(Context context) {
        // The asset list is reloaded before stale rows are pruned, so pruning checks against the
        // new list.
        initBadgeSupportPackageListFromAsset(context);
        sHasBadgeSupportPackagesUpdated = true;
        checkBadgeDatabase(context);
    }

    public static void removeItemFromNumberBadgeSupportPackageList(String packageName, UserHandle user) {
        LogUtils.d("Badge", TAG, "on package uninstall -" + packageName);
        // Uninstalls for multi-app user handles return here, leaving both the filtered list and
        // the installed-package cache unchanged.
        if (MultiAppManager.getInstance().isMultiAppUserHandle(user)) {
            return;
        }
        if (isPackageInBadgeSupportList(packageName) || FeatureOption.isAllSupportNumBadge()) {
            // remove drops only the first matching entry.
            FILTER_SUPPORT_LIST.remove(packageName);
        }
        NotificationBadgeManager.getInstance().updateAllInstalledPackages(packageName, false);
    }

    public static void saveBadgeColor(Context context, int textColor, int bgColor) {
        // Both colors are stored as ARGB strings in one JSON value under a secure setting. The
        // write happens only when the serialized text differs from the stored string, so saving
        // the same colors again costs only a read. A JSONException is logged and nothing is
        // written.
        JSONObject colorJson = new JSONObject();
        try {
            colorJson.put("launcher_unread_msg_num_text_color", ColorUtils.toARGB(textColor));
            colorJson.put("launcher_badge_background_color", ColorUtils.toARGB(bgColor));
            String savedColor = Settings.Secure.getString(context.getContentResolver(), "launcher_badge_color");
            String colorString = colorJson.toString();
            if (!colorString.equals(savedColor)) {
                LogUtils.d(TAG, "saveBadgeColor textColor:" + textColor + "Hex:" + Integer.toHexString(textColor) + " bgColor:" + bgColor + " Hex:" + Integer.toHexString(bgColor));
                Settings.Secure.putString(context.getContentResolver(), "launcher_badge_color", colorJson.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "saveBadgeColor error:" + e.getMessage());
        }
    }

    public static void setBadgeSupportPackageList(Context context, List<String> badgeNumberSupportList) {
        // A null or empty list is logged and ignored, leaving both lists and both flags unchanged.
        if (badgeNumberSupportList != null && !badgeNumberSupportList.isEmpty()) {
            ArrayList<String> supportList = sNumberBadgeSupportPackageList;
            synchronized (supportList) {
                supportList.clear();
                supportList.addAll(badgeNumberSupportList);
                filterNumberBadgeSupportPackageList(context);
                LogUtils.i("Badge", TAG, "setBadgeSupportPackageList -- sNumberBadgeSupportPackageList.size = " + supportList.size());
                // The notification-center flag is set while the lock is held. The other flag and
                // the database pruning follow outside the lock.
                setUpdateFlagFromNotificationCenter(true);
            }
            sHasBadgeSupportPackagesUpdated = true;
            checkBadgeDatabase(context);
            return;
        }
        LogUtils.i("Badge", TAG, "setBadgeSupportPackageList -- badgeNumberSupportList is null!");
    }

    public static void setClearDotList(Context context, ItemInfo itemInfo) {
        // The key joins target package and user, so the same app in another profile gets its own
        // entry. The set is read, changed and written back, and adding a key already present
        // leaves it the same. itemInfo must be non-null.
        String packageUserKey = IconUtils.buildPackageUserKey(itemInfo.getTargetPackage(), itemInfo.user);
        Set<String> clearDotKeys = LauncherSharedPrefs.getStringSet(context, "user_app_clear_dot");
        clearDotKeys.add(packageUserKey);
        LauncherSharedPrefs.putStringSet(context, "user_app_clear_dot", clearDotKeys);
    }

    public static void setUpdateFlagFromNotificationCenter(boolean flag) {
        sHasUpdatedFromNotificationCenter = flag;
    }
}
