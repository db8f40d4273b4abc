/*
 * Brings the launcher's three item tables (standard, drawer and simple mode) back in line with the
 * installed apps after a system update. When the saved build version strings differ from the
 * current ones, or a sota update is flagged, verify gathers component aliases once through
 * getAllAliasConfigComponent. It then rewrites app items whose component was renamed, deletes or
 * retargets items that no longer resolve to a launcher activity, and moves weather and note
 * widgets to new providers; the new version is saved only after all of that. Renames are worked
 * out by getNewComponents on in-memory FavoriteItem rows and written as batched updates, while
 * deletions are collected by row id and applied as a separate batch. The public replaceComponent,
 * getNewComponents and getBackupInvalidDeepShortcuts overloads run the same logic on
 * BackupItemInfo lists for restore, changing those items in place instead of the tables.
 */
package com.android.launcher;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.android.common.config.Constants;
import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LauncherUtil;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.PackageUtils;
import com.android.common.util.StkUtils;
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.db.DbTracker;
import com.android.launcher.db.LayoutDataLoaderCursor;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.filter.GameAccelerationBoxHelper;
import com.android.launcher.layout.SpecialAppCompatHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.NoteWidgetOfflineHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;
import com.oplus.util.PackageCacheUtils;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Every field and method is static and the only nested type is the FavoriteItem row holder, so the
 * class keeps no per-instance state and callers use it without creating an instance.
 */
public class LaunchComponentAliasVerifier {
    public static final String TAG = "LaunchComponentAliasVerifier";
    private static final boolean DEBUG = true;
    /**
     * One content URI per launcher mode; the public entry points walk them in the order standard,
     * drawer, simple. Some steps first check with isTableExist that the table exists, while the
     * note widget and deep shortcut steps query directly and rely on their own error handling.
     */
    private static final Uri ITEM_CONTENT_URI = Uri.parse("content://com.android.launcher.settings/singledesktopitems");
    private static final Uri DRAWER_ITEM_CONTENT_URI = Uri.parse("content://com.android.launcher.settings/singledesktopitems_draw");
    private static final Uri SIMPLE_ITEM_CONTENT_URI = Uri.parse("content://com.android.launcher.settings/singledesktopitems_simple");
    /**
     * Class names of the market's hot app and hot game entries. replaceComponent never retargets
     * an item with either class, so in the table pass such an item is kept only while its exact
     * component still resolves, and is otherwise deleted.
     */
    private static final String OPLUS_MARKET_HOTAPP_CLASS = "com.oppo.cdo.ui.external.desktop.DeskHotAppActivity";
    private static final String OPLUS_MARKET_HOTGAME_CLASS = "com.oppo.cdo.ui.external.desktop.DeskHotGameActivity";
    /**
     * Package that replaceComponent refuses to retarget on tablets; on other devices a contacts
     * item is handled like any other package.
     */
    private static final String OPLUS_CONTACTS_R = "com.android.contacts";
    private static final String OPLUS_MARKET_Q = "com.heytap.market";
    /**
     * Meta-data keys for an activity's alias list; loadMetaComponentAliases spells the first two
     * as string literals, trying "aliasInfo" before "oldComponentName".
     */
    private static final String ALIAS_INFO_KEY = "aliasInfo";
    private static final String OLD_COMPONENT_NAME_KEY = "oldComponentName";
    private static final String ALIAS_INFO_VERSION = "aliasInfoVersion";
    private static final String OLD_COMPONENT_NAME_VERSION = "oldComponentNameVersion";
    /**
     * Query for old weather widget rows, set once in the static initializer. It stays null when
     * the old weather widget package name is empty, and adjustOplusWeatherWidgets then leaves
     * every table unchanged.
     */
    private static String SELECTION_OLD_WEATHER_WIDGET_ITEM;
    /**
     * Matches widget rows whose provider equals the note provider exactly; it is built once at
     * class load from NoteWidgetOfflineHelper.getNoteProvider().
     */
    private static final String SELECTION_OLD_NOTE_WIDGET_ITEM;
    /**
     * Selections for the two item types getAllFavoritesFromDb can read: type 0 rows are the app
     * items verified against installed activities, and type 1 rows are the deep shortcuts checked
     * by deleteInvalidDeepShortcuts.
     */
    private static final String SELECTION_APP_ITEM = "itemType=0";
    private static final String SELECTION_DEEP_SHORTCUT_ITEM = "itemType=1";
    /**
     * Column list for favorite queries, filled in the static initializer. The index constants
     * below give each column's position in it, and getAllFavoritesFromDb reads the cursor by those
     * same positions written as literals, so any reordering must be made in all three places.
     */
    private static final String[] PROJECT;
    private static final int _ID_INDEX = 0;
    private static final int INTENT_INDEX = 1;
    private static final int USER_ID_INDEX = 2;
    private static final int PROFILE_ID_INDEX = 3;
    private static final int RESTORED_ID_INDEX = 4;
    private static final int SCREEN_ID_INDEX = 5;
    private static final int CELLX_ID_INDEX = 6;
    private static final int CELLY_ID_INDEX = 7;
    private static final int CONTAINER_ID_INDEX = 8;
    private static final int RANK_ID_INDEX = 9;
    private static final int VCELLX_ID_INDEX = 10;
    private static final int VCELLY_ID_INDEX = 11;

    public LaunchComponentAliasVerifier() {
    }

    /**
     * Returns true when the saved build information differs from the running system. If the OTA
     * version property is empty, the saved display string is compared with Build.DISPLAY;
     * otherwise the property is compared with its saved copy. Example: on first run both saved
     * values are empty, so a property of "V2" gives true. Only saveOtaVersion writes these values,
     * and verify calls it last, so setSTKComponentEnabled, reached during verify, gets the same
     * answer verify's own check did.
     */
    private static boolean hasOtaVersionUpdate(Context context) {
        boolean isUpdate = false;
        String oldVersion = LauncherSharedPrefs.getString(context, "com.android.build_version", "");
        String oldSavedVersion = LauncherSharedPrefs.getString(context, "ro.build.version.ota", "");
        String currentVersion = SystemProperties.get("ro.build.version.ota", "");
        if (TextUtils.isEmpty(currentVersion)) {
            isUpdate = !oldVersion.equals(Build.DISPLAY);
        } else {
            isUpdate = !currentVersion.equals(oldSavedVersion);
        }

        LogUtils.toFile("LaunchComponentAliasVerifier", "hasVersionUpdate isUpdate:" + isUpdate + ", currentVersion is null = " + TextUtils.isEmpty(currentVersion));
        return isUpdate;
    }

    /**
     * Both values are stored whatever the property holds, so either branch of hasOtaVersionUpdate
     * finds a current value on the next call.
     */
    private static void saveOtaVersion(Context context) {
        LauncherSharedPrefs.putString(context, "com.android.build_version", Build.DISPLAY);
        String otaVersion = SystemProperties.get("ro.build.version.ota", "");
        LauncherSharedPrefs.putString(context, "ro.build.version.ota", otaVersion);
    }

    /**
     * The version is saved and the sota flag cleared only after all table work. If any step
     * throws, the saved values stay old and the next call repeats the whole migration.
     */
    public static void verify(Context context) {
        if (hasOtaVersionUpdate(context) || LauncherModeManager.isSotaUpdate()) {
            LogUtils.i("LaunchComponentAliasVerifier", "verify, handle ota or sota update");
            forceVerifyApplications(context);
            adjustOplusWeatherWidgets(context);
            // Note widgets are moved only when NoteWidgetOfflineHelper says they should be
            // replaced; the other steps always run once verify passes its check.
            adjustNoteTodoWidgets(context, NoteWidgetOfflineHelper.shouldReplaceNoteWidget());
            LauncherSettingsUtils.setSlideDownTypeForSimpleModeOTA131(context);
            saveOtaVersion(context);
            LauncherModeManager.resetSotaUpdate();
        }
    }

    /**
     * Enables the four STK launcher activities that are in setting 2. It does nothing for a null
     * context, on exp builds, or when hasOtaVersionUpdate sees no build change. Its only caller
     * here is addStkInToolsFolder.
     */
    private static void setSTKComponentEnabled(Context context) {
        if (context == null) {
            LogUtils.e("LaunchComponentAliasVerifier", "setSTKComponentEnabled context is null");
        } else if (FeatureOption.isExp) {
            LogUtils.i("LaunchComponentAliasVerifier", "setSTKComponentEnabled is exp just return");
        } else if (!hasOtaVersionUpdate(context)) {
            LogUtils.e("LaunchComponentAliasVerifier", "setSTKComponentEnabled not ota just return");
        } else {
            PackageManager packageManager = context.getPackageManager();
            String[] componentArrays = new String[]{StkUtils.STK_QUALCOM_COMPONTNAME_CLASSNAME1, StkUtils.STK_QUALCOM_COMPONTNAME_CLASSNAME2, "com.android.stk.StkLauncherActivityI", "com.android.stk.StkLauncherActivityII"};
            int count = componentArrays.length;

            // Each component is handled in its own try block, so a class that does not exist on
            // this device only logs, and the remaining classes are still checked.
            for(int i = 0; i < count; ++i) {
                String className = componentArrays[i];

                try {
                    ComponentName componentName = new ComponentName("com.android.stk", className);
                    int currentSetting = packageManager.getComponentEnabledSetting(componentName);
                    // Components in any other setting are left untouched; only a setting of 2 is
                    // changed, to 1, passing 1 as the flags argument.
                    if (currentSetting == 2) {
                        packageManager.setComponentEnabledSetting(componentName, 1, 1);
                        LogUtils.i("LaunchComponentAliasVerifier", "setComponentEnabled stkComponentName " + componentName + " is enable");
                    }
                } catch (Exception e) {
                    LogUtils.i("LaunchComponentAliasVerifier", "setComponentEnabled e " + e);
                }
            }
        }
    }

    /**
     * Builds the alias map once and reuses it for all three tables, so the package scan, resource
     * loading and database lookups in getAllAliasConfigComponent happen a single time. Each table
     * pass still calls the package-change listeners in getNewComponents again.
     */
    public static void forceVerifyApplications(Context context) {
        HashMap<LauncherActivityInfo, String[]> aliasMap = getAllAliasConfigComponent(context);
        verifyDbAppComponent(context, ITEM_CONTENT_URI, LauncherMode.Standard, aliasMap);
        verifyDbAppComponent(context, DRAWER_ITEM_CONTENT_URI, LauncherMode.Drawer, aliasMap);
        verifyDbAppComponent(context, SIMPLE_ITEM_CONTENT_URI, LauncherMode.Simple, aliasMap);
    }

    /**
     * Rewrites old weather widget providers in each of the three tables; each table is skipped if
     * it does not exist.
     */
    public static void adjustOplusWeatherWidgets(Context context) {
        adjustOplusWeatherWidgets(context, ITEM_CONTENT_URI, LauncherMode.Standard);
        adjustOplusWeatherWidgets(context, DRAWER_ITEM_CONTENT_URI, LauncherMode.Drawer);
        adjustOplusWeatherWidgets(context, SIMPLE_ITEM_CONTENT_URI, LauncherMode.Simple);
    }

    /**
     * Lets the caller supply the replacement decision; when it is false, no table is queried.
     */
    public static void adjustNoteTodoWidgets(Context context, boolean isNeedRelaceWidget) {
        if (!isNeedRelaceWidget) {
            LogUtils.i("LaunchComponentAliasVerifier", "adjustNoteTodoWidgets, should not replace widget");
        } else {
            adjustNoteTodoWidgets(context, ITEM_CONTENT_URI, LauncherMode.Standard);
            adjustNoteTodoWidgets(context, DRAWER_ITEM_CONTENT_URI, LauncherMode.Drawer);
            adjustNoteTodoWidgets(context, SIMPLE_ITEM_CONTENT_URI, LauncherMode.Simple);
        }
    }

    /**
     * Removes deep shortcuts that PackageUtils reports as illegal from all three tables; verify
     * does not include this step.
     */
    public static void deleteInvalidDeepShortcuts(Context context) {
        deleteInvalidDeepShortcuts(context, ITEM_CONTENT_URI, LauncherMode.Standard);
        deleteInvalidDeepShortcuts(context, DRAWER_ITEM_CONTENT_URI, LauncherMode.Drawer);
        deleteInvalidDeepShortcuts(context, SIMPLE_ITEM_CONTENT_URI, LauncherMode.Simple);
    }

    /**
     * Maps each installed launcher activity to the component strings it replaces, drawing on three
     * sources in order: the activity's meta-data, the STK helper, and existing app rows. For the
     * row source, each existing table is searched for an app row whose intent names the app's
     * mapped package, and that row's component is appended. Example: activity com.new/.Main with
     * mapped package com.old and a standard-table row for com.old/.Home gets alias
     * "com.old/.Home". A row component can be appended once per table, so an alias may repeat.
     * Activities without any alias get no entry.
     */
    public static HashMap<LauncherActivityInfo, String[]> getAllAliasConfigComponent(Context context) {
        HashMap<LauncherActivityInfo, String[]> aliasMap = new HashMap();
        List<LauncherActivityInfo> allApps = loadAllApps(context);

        String[] componentAlias;
        for (LauncherActivityInfo appInfo : allApps) {
            componentAlias = loadMetaComponentAliases(context, appInfo.getComponentName());
            if (componentAlias != null && componentAlias.length > 0) {
                aliasMap.put(appInfo, componentAlias);
            }
        }

        // STK aliases are added by StkUtils into the same map, after the meta-data entries and
        // before the database lookups append to them.
        StkUtils.loadStkComponentAliases(context, aliasMap);

        OplusLauncherAppsCompat launcherApps = OplusLauncherAppsCompat.getInstance(context);
        Uri[] contentUris = new Uri[]{ITEM_CONTENT_URI, DRAWER_ITEM_CONTENT_URI, SIMPLE_ITEM_CONTENT_URI};

        for (Uri contentUri : contentUris) {
            if (!OplusLauncherDbUtils.isTableExist(context, contentUri)) {
                LogUtils.d("LaunchComponentAliasVerifier", "loadDbComponentAliases has no table " + contentUri + ", continue");
            } else {
                for (LauncherActivityInfo appInfo : allApps) {
                    // An empty or null mapped name means the app has no counterpart package, so no
                    // row lookup is done for it.
                    String pkg = launcherApps.getMappingPackageName(true, appInfo.getComponentName().getPackageName());
                    if (!TextUtils.isEmpty(pkg)) {
                        ComponentName cn = getComponentFromDb(context, contentUri, pkg);
                        if (cn != null) {
                            String aliasPkg = cn.flattenToString();
                            if (DEBUG) {
                                LogUtils.d("LaunchComponentAliasVerifier", "loadDbComponentAliases, alias pkg in db " + aliasPkg);
                            }

                            // The previous array is kept in componentAlias so that the debug log
                            // below can list the old aliases followed by the new one.
                            componentAlias = aliasMap.get(appInfo);
                            if (componentAlias == null) {
                                aliasMap.put(appInfo, new String[]{aliasPkg});
                            } else {
                                aliasMap.put(appInfo, LauncherUtil.arrayAppend(componentAlias, aliasPkg));
                            }

                            if (DEBUG) {
                                StringBuilder info = (new StringBuilder("add db component [New]")).append(appInfo.getComponentName().flattenToString()).append(" [Alias]");
                                if (componentAlias != null) {
                                    for(String item : componentAlias) {
                                        info.append("[").append(item).append("]");
                                    }
                                }

                                info.append("[").append(aliasPkg).append("]");
                                LogUtils.d("LaunchComponentAliasVerifier", info.toString());
                            }
                        }
                    }
                }
            }
        }

        LogUtils.d("LaunchComponentAliasVerifier", "getAllAliasConfigComponent -- aliasMap.size = " + aliasMap.size());
        return aliasMap;
    }

    /**
     * Collects the launcher activities of every user profile into one list; profiles that return
     * null or no activities add nothing. The list may hold the same component once per profile.
     */
    public static List<LauncherActivityInfo> loadAllApps(Context context) {
        ArrayList<LauncherActivityInfo> resultList = new ArrayList();
        OplusLauncherAppsCompat launcherApps = OplusLauncherAppsCompat.getInstance(context);
        UserCache userCache = UserCache.INSTANCE.get(context);

        for (UserHandle user : userCache.getUserProfiles()) {
            addToList(resultList, launcherApps.getActivityList((String)null, user));
        }

        return resultList;
    }

    private static void addToList(List<LauncherActivityInfo> result, List<LauncherActivityInfo> appList) {
        if (appList != null && !appList.isEmpty()) {
            result.addAll(appList);
        }

    }

    /**
     * Returns the alias component strings declared on the activity, or null. The "aliasInfo" array
     * is tried first and its entries are Base64 decoded. "oldComponentName" is read only when that
     * resource id is 0 or its array cannot be loaded or is empty, and its entries are returned as
     * they are. Any exception, such as missing activity info, ends in null, so an app that cannot
     * be read gets no meta-data aliases.
     */
    public static String[] loadMetaComponentAliases(Context context, ComponentName componentName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ActivityInfo activityInfo = PackageCacheUtils.getActivityInfoWithMeta(componentName, packageManager);
            BaseBundle bundle = activityInfo.metaData;
            StringBuilder info;
            if (bundle != null) {
                // Newer packages describe their aliases as Base64 encoded names
                int oldCompArrayId = bundle.getInt("aliasInfo");
                if (oldCompArrayId != 0) {
                    String[] oldCompArray = getOldCompArray(packageManager, componentName, oldCompArrayId);
                    if (oldCompArray != null) {
                        String[] oldComponentNames = decodeOldCompArray(oldCompArray);
                        if (oldComponentNames != null && DEBUG) {
                            info = (new StringBuilder()).append("add meta component [New]").append(componentName.flattenToString()).append(" [Alias]");

                            for (String item : oldComponentNames) {
                                info.append("[").append(item).append("]");
                            }

                            LogUtils.d("LaunchComponentAliasVerifier", info.toString());
                        }

                        // getOldCompArray never returns an empty array, so the decoded array here
                        // is non-null. An entry that failed to decode is null, and
                        // getNewComponents skips such empty entries.
                        return oldComponentNames;
                    }
                }

                // Fallback for packages that declare plain, undecoded component strings.
                oldCompArrayId = bundle.getInt("oldComponentName");
                if (oldCompArrayId != 0) {
                    String[] oldCompArray = getOldCompArray(packageManager, componentName, oldCompArrayId);
                    if (oldCompArray != null && DEBUG) {
                        info = (new StringBuilder()).append("add meta component [New]").append(componentName.flattenToString()).append(" [Alias]");

                        for (String item : oldCompArray) {
                            info.append("[").append(item).append("]");
                        }

                        LogUtils.d("LaunchComponentAliasVerifier", info.toString());
                    }

                    return oldCompArray;
                }
            }
        } catch (Exception e) {
            LogUtils.e("LaunchComponentAliasVerifier", "loadMetaComponentAliases Exception: " + e + ", cn = " + componentName);
        }

        return null;
    }

    /**
     * Loads a string array from the target package's own resources, not the launcher's. An empty
     * array and any lookup failure both give null, which makes the caller move on to the next key
     * or report no aliases.
     */
    private static String[] getOldCompArray(PackageManager packageManager, ComponentName componentName, int resourceId) {
        try {
            Resources packageResource = PackageCacheUtils.getResourcesForApplication(componentName.getPackageName(), packageManager);
            String[] oldCompArray = packageResource.getStringArray(resourceId);
            if (oldCompArray.length > 0) {
                return oldCompArray;
            }
        } catch (Exception e) {
            LogUtils.e("LaunchComponentAliasVerifier", "getOldCompArray Exception: " + e);
        }

        return null;
    }

    /**
     * Decodes entry by entry and keeps positions; an entry that is not valid Base64 becomes null
     * instead of failing the whole list.
     */
    private static String[] decodeOldCompArray(String[] oldCompArray) {
        if (oldCompArray.length > 0) {
            String[] oldComponentNames = new String[oldCompArray.length];

            for(int i = 0; i < oldCompArray.length; ++i) {
                oldComponentNames[i] = decodeBase64(oldCompArray[i]);
            }

            return oldComponentNames;
        } else {
            return null;
        }
    }

    /**
     * Decodes with the standard Base64 alphabet and reads the bytes as UTF-8; malformed input is
     * logged and yields null.
     */
    private static String decodeBase64(String str) {
        String decodeStr = null;

        try {
            byte[] decodeByte = Base64.getDecoder().decode(str);
            decodeStr = new String(decodeByte, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("LaunchComponentAliasVerifier", "decodeBase64 e = " + e);
        }

        return decodeStr;
    }

    /**
     * Verifies one table in a fixed order. The app rows are read once into favoriteItems before
     * the STK step, so rows that step inserts or deletes are not in this snapshot. Renames are
     * then worked out on the snapshot, written in one batch, and recorded in preferences only if
     * the batch succeeds. Last, deleteOrUpdateInvalidComponent reads the table again, so it sees
     * the renamed intents. Running it first would delete items whose old component had disappeared
     * before they could be renamed.
     */
    private static void verifyDbAppComponent(Context context, Uri uri, LauncherMode launcherMode, HashMap<LauncherActivityInfo, String[]> aliasMap) {
        long start = System.currentTimeMillis();
        if (!OplusLauncherDbUtils.isTableExist(context, uri)) {
            LogUtils.i("BR-Launcher_LaunchComponentAliasVerifier", "verifyDbData: No target table for: " + uri);
        } else {
            FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "\nverifyDbData delete invalid or update new component for: " + uri);
            List<FavoriteItem> favoriteItems = getAllFavoriteAppsFromDb(context, uri);
            boolean addStkResult = addStkInToolsFolder(context, favoriteItems, uri, launcherMode);
            LogUtils.w("LaunchComponentAliasVerifier", "verifyDbData addStkInToolsFolder result = " + addStkResult);
            ArrayList<ContentProviderOperation> allOperations = new ArrayList();
            SparseArray<ComponentName> updateMap = new SparseArray();
            ArrayList<String> newComponentInfos = new ArrayList();
            ArrayList<String> oldComponentInfos = new ArrayList();
            // The row list is passed and the backup list is null, so matches are FavoriteItem
            // objects whose intents are rewritten in memory and whose ids go into updateMap.
            getNewComponents(context, aliasMap, updateMap, oldComponentInfos, favoriteItems, (List)null);

            // updateMap is keyed by row id, so if two aliases target the same row, the later put
            // wins and only one update is built for that row.
            for(int i = 0; i < updateMap.size(); ++i) {
                int key = updateMap.keyAt(i);
                ComponentName newCn = updateMap.get(key);
                newComponentInfos.add(newCn.flattenToString());
                allOperations.add(buildUpdateOperation(uri, newCn, (long)key));
            }

            if (!allOperations.isEmpty()) {
                DbTracker.i("LaunchComponentAliasVerifier", DbTracker.getDbUpdateReason("verifyDbAppComponent update " + launcherMode + " items:" + "all newCns", Debug.getCallers(10)));
                boolean success = applyBatchOperations(context, allOperations);
                LogUtils.d("LaunchComponentAliasVerifier", "verifyDbData applyBatchOperations: " + success);
                // Preferences are changed only after a successful batch: each new component string
                // is stored with the value 0, and each replaced old string is removed.
                if (success) {
                    recordNewComponentInfosInSp(context, newComponentInfos);
                    deleteOldComponentInfosInSp(context, oldComponentInfos);
                }
            }

            // Runs even when no rename happened, because items whose activity is gone must be
            // handled regardless of aliases.
            deleteOrUpdateInvalidComponent(context, uri, launcherMode);
            LogUtils.d("LaunchComponentAliasVerifier", "verifyDbData cost: " + (System.currentTimeMillis() - start) + " ms.");
        }
    }

    /**
     * Re-reads the app rows of one table and decides, for each row, whether to keep it, point it
     * at another activity or delete it. Rows without a parseable component are left alone.
     * Deletions and updates are gathered first and applied as two batches, deletes before updates.
     * A row never lands in both sets, because an update is built only when replaceComponent
     * reports the item as found.
     */
    private static void deleteOrUpdateInvalidComponent(Context context, Uri uri, LauncherMode launcherMode) {
        LongSparseArray<UserHandle> allUsers = getAllUsers(context);
        IntArray invalidIds = new IntArray();
        ArrayList<ContentProviderOperation> updateOperations = new ArrayList<>();
        List<FavoriteItem> favoriteItems = getAllFavoriteAppsFromDb(context, uri);

        for (FavoriteItem item : favoriteItems) {
            Intent intent = item.mIntent;
            ComponentName cn = intent != null ? intent.getComponent() : null;
            if (cn != null) {
                // Multi-app user ids are resolved through MultiAppManager only when multi-app is
                // supported and this process runs as the system user. Every other row is looked up
                // by its profileId among the profile serial numbers from getAllUsers, and a row
                // whose user cannot be found is deleted.
                UserHandle user = MultiAppManager.getInstance().isMultiAppUserId(item.mUserId)
                        && FeatureOption.isSupportMultiApp && UserCache.INSTANCE.get(context).isSystemUser()
                        ? MultiAppManager.getInstance().getUserHandleById(item.mUserId) : allUsers.get(item.mProfileId);
                if (user == null) {
                    FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, user handler is invalid! delete item = " + item);
                    invalidIds.add(item.mId);
                    continue;
                }

                // STK items are never deleted or retargeted by this pass, whether or not their
                // activity resolves.
                if ("com.android.stk".equals(cn.getPackageName())) {
                    LogUtils.i("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, just for MTK and QUALCOM backup restore, we don't need delete");
                    continue;
                }

                // Items whose class name is the literal "downloadAppClassName" are treated as
                // still downloading and are not verified.
                if (cn.getClassName().equals("downloadAppClassName")) {
                    LogUtils.i("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, downloading item, don't need verify");
                    continue;
                }

                // Recommended-app items are skipped only when folder recommendations are supported
                // and no layout or cloud restore is in progress. During a restore they go through
                // the normal check and can be deleted.
                if (FeatureOption.getSIsSupportFolderContentRecommend() && !RestoreStateHelper.isLayoutRestore()
                        && !RestoreStateHelper.isCloudRestore()
                        && cn.getClassName().equals("MarketRecommendAppClassName")) {
                    LogUtils.i("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, recommend app item don't need verify when ota");
                    continue;
                }

                // Restored flag bit 2 marks an auto-install icon
                if ((item.mRestored & 2) != 0) {
                    LogUtils.i("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, is FLAG_AUTOINSTALL_ICON, skip");
                    continue;
                }

                // Passing the row list makes replaceComponent check this table for an existing row
                // of the candidate activity before it retargets.
                Pair<Boolean, ComponentName> result = replaceComponent(context, item, cn, user, favoriteItems, null);
                boolean found = result.first;
                ComponentName newCn = result.second;
                if (newCn != null) {
                    updateOperations.add(buildUpdateOperation(uri, newCn, item.mId));
                }

                if (!found) {
                    FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, can not found a launcher activity! delete item = " + item);
                    invalidIds.add(item.mId);
                    // The position is read while the row is still in the table, because deletions
                    // are applied only after the loop. The helper saves something only if the
                    // package has a mapped replacement.
                    trySavingSpecialAppPosition(context, uri, cn);
                }
            }
        }

        if (!invalidIds.isEmpty()) {
            DbTracker.i("LaunchComponentAliasVerifier", DbTracker.getDbDeleteReason("deleteOrUpdateInvalidComponent delete " + launcherMode + " invalidIds:" + invalidIds.toConcatString(), Debug.getCallers(10)));
            ArrayList<ContentProviderOperation> deleteOperations = new ArrayList<>();

            for (int i = 0; i < invalidIds.size(); ++i) {
                deleteOperations.add(buildDeleteOperation(uri, invalidIds.get(i)));
            }

            LogUtils.w("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent -- delete: " + applyBatchOperations(context, deleteOperations));
        }

        if (!updateOperations.isEmpty()) {
            DbTracker.i("LaunchComponentAliasVerifier", DbTracker.getDbUpdateReason("deleteOrUpdateInvalidComponent update " + launcherMode + " items:all newCns", Debug.getCallers(10)));
            LogUtils.d("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent -- update: " + applyBatchOperations(context, updateOperations));
        }
    }

    /**
     * Restore variant: with no row list, replaceComponent checks the backup list for an existing
     * item of the candidate activity, and a retarget rewrites the BackupItemInfo's intent string
     * in place.
     */
    public static Pair<Boolean, ComponentName> replaceComponent(Context context, BackupItemInfo backupItemInfo, ComponentName componentName, UserHandle user, List<BackupItemInfo> backupInfos) {
        return replaceComponent(context, backupItemInfo, componentName, user, null, backupInfos);
    }

    /**
     * Returns whether the item's component is acceptable and, when it must be retargeted, which
     * activity to use. Activities are listed for the item's package and user; if there are none,
     * the mapped package is tried. The result is (true, null) when the exact component is among
     * them, and (true, validCn) when the package has exactly one activity that is not excluded and
     * not already present for the current user; in that case the item's intent is rewritten first.
     * Otherwise it is (false, null). Example: item com.a/.Old with only com.a/.New installed and
     * no row for com.a/.New gives (true, com.a/.New).
     */
    private static Pair<Boolean, ComponentName> replaceComponent(Context context, Object itemInfo, ComponentName componentName, UserHandle user, List<FavoriteItem> favoriteItems, List<BackupItemInfo> backupInfos) {
        OplusLauncherAppsCompat launcherApps = OplusLauncherAppsCompat.getInstance(context);
        List<LauncherActivityInfo> activityInfos = launcherApps.getActivityList(componentName.getPackageName(), user);
        if (activityInfos.isEmpty()) {
            // Only an empty activity list triggers the mapped-package retry. A null mapping keeps
            // the empty list, and the loop then falls through to (false, null).
            String mappingPackageName = launcherApps.getMappingPackageName(false, componentName.getPackageName());
            if (mappingPackageName != null) {
                LogUtils.d("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent get activityInfos try with mapping " + mappingPackageName);
                activityInfos = launcherApps.getActivityList(mappingPackageName, user);
            }
        }

        LogUtils.d("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent activityInfos.size:" + activityInfos.size());

        for (LauncherActivityInfo activityInfo : activityInfos) {
            ComponentName validCn = activityInfo.getComponentName();
            LogUtils.d("LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent validCn:" + validCn + ", DBcn:" + componentName);
            // The exact-match test runs before the size check, so with several activities an item
            // is kept when any one of them equals its component, and the caller deletes it when
            // none does.
            if (componentName.equals(validCn)) {
                return new Pair<>(true, null);
            }

            // Only a single launcher activity may take over the item; market hot app/game
            // entries are never replaced, contacts are not replaced on tablets
            if (activityInfos.size() != 1
                    || (AppFeatureUtils.isTablet()
                    || OPLUS_MARKET_HOTAPP_CLASS.equals(componentName.getClassName())
                    || OPLUS_MARKET_HOTGAME_CLASS.equals(componentName.getClassName()))
                    && (!AppFeatureUtils.isTablet()
                    || OPLUS_MARKET_HOTAPP_CLASS.equals(componentName.getClassName())
                    || OPLUS_MARKET_HOTGAME_CLASS.equals(componentName.getClassName())
                    || OPLUS_CONTACTS_R.equals(componentName.getPackageName()))) {
                // Traced through the condition: on a phone, a contacts item whose package has one
                // activity is retargeted, while a hot app or hot game item is skipped. On a
                // tablet, contacts and both market classes are skipped, and other single-activity
                // packages are retargeted.
                continue;
            }

            // Only an existing item belonging to the current process user blocks the retarget; an
            // item of the same activity under another user does not.
            boolean existsInDb = false;
            if (favoriteItems != null) {
                for (FavoriteItem item : favoriteItems) {
                    Intent intent = item.mIntent;
                    if (validCn.equals(intent != null ? intent.getComponent() : null)
                            && item.mUserId == UserHandle.myUserId()) {
                        existsInDb = true;
                        break;
                    }
                }
            } else if (backupInfos != null) {
                for (BackupItemInfo info : backupInfos) {
                    ComponentName itemCn = null;
                    if (info != null && info.getIntent() != null) {
                        Intent intent = LayoutDataLoaderCursor.parseIntentDescription(info.getIntent());
                        if (intent != null) {
                            itemCn = intent.getComponent();
                        }
                    }

                    if (validCn.equals(itemCn) && info.getUserId() == UserHandle.myUserId()) {
                        existsInDb = true;
                        break;
                    }
                }
            }

            // If the single activity already has its own item, retargeting would create a
            // duplicate. Skipping leads to (false, null), so the table pass deletes the outdated
            // item instead.
            if (existsInDb) {
                FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, db already has " + validCn + "! keep item = " + itemInfo + " except market or contacts!");
                continue;
            }

            FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteOrUpdateInvalidComponent, only has one launcher activity! update item = " + itemInfo + " except market or contacts!");
            // The item is rewritten in memory here as well, although the table caller also builds
            // a database update from the returned component.
            findNewComponentWithItemInfo(itemInfo, validCn);
            return new Pair<>(true, validCn);
        }

        return new Pair<>(false, null);
    }

    /**
     * Keys are profile serial numbers, matching the profileId column that
     * deleteOrUpdateInvalidComponent looks them up with.
     */
    public static LongSparseArray<UserHandle> getAllUsers(Context context) {
        LongSparseArray<UserHandle> allUsers = new LongSparseArray<>();
        UserCache userCache = UserCache.INSTANCE.get(context);

        for (UserHandle user : userCache.getUserProfiles()) {
            allUsers.put(userCache.getSerialNumberForUser(user), user);
        }

        return allUsers;
    }

    /**
     * Wraps the mapping lookup with false as the first argument, the same form that
     * replaceComponent and trySavingSpecialAppPosition use.
     */
    public static String getNewPackageName(Context context, String packageName) {
        return OplusLauncherAppsCompat.getInstance(context).getMappingPackageName(false, packageName);
    }

    /**
     * Marks each new component string in launcher preferences with value 0. apply makes the change
     * visible to readers of the same preferences at once and writes it to disk asynchronously.
     */
    private static void recordNewComponentInfosInSp(Context context, List<String> newComponentInfos) {
        SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(context).edit();

        for (String info : newComponentInfos) {
            if (DEBUG) {
                LogUtils.d("LaunchComponentAliasVerifier", "recordNewComponentInfosInSp: " + info);
            }

            editor.putInt(info, 0);
        }

        editor.apply();
    }

    /**
     * Removes the keys of replaced old component strings, pairing with recordNewComponentInfosInSp
     * and using the same asynchronous apply.
     */
    private static void deleteOldComponentInfosInSp(Context context, List<String> oldComponentInfos) {
        SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(context).edit();

        for (String info : oldComponentInfos) {
            if (DEBUG) {
                LogUtils.d("LaunchComponentAliasVerifier", "deleteOldComponentInfosInSp: " + info);
            }

            editor.remove(info);
        }

        editor.apply();
    }

    /**
     * Reads type 1 rows, collects those PackageUtils reports as illegal, and deletes them in one
     * batch. A missing table or a failed query gives an empty list, so nothing is deleted.
     */
    private static void deleteInvalidDeepShortcuts(Context context, Uri uri, LauncherMode mode) {
        List<FavoriteItem> deepShortcutsFromDb = getAllFavoritesFromDb(context, uri, 1);
        FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteInvalidDeepShortcuts: uri: " + uri + ", items count: " + deepShortcutsFromDb.size());
        if (!deepShortcutsFromDb.isEmpty()) {
            List<Integer> illegalIds = getFavoriteInvalidDeepShortcuts(deepShortcutsFromDb);
            if (!illegalIds.isEmpty()) {
                DbTracker.i("LaunchComponentAliasVerifier", DbTracker.getDbDeleteReason("deleteInvalidDeepShortcuts delete " + mode + " illegalIds:" + Arrays.toString(illegalIds.toArray()), Debug.getCallers(10)));
                ArrayList<ContentProviderOperation> allOperations = new ArrayList();

                for(int i = 0; i < illegalIds.size(); ++i) {
                    allOperations.add(buildDeleteOperation(uri, (long)illegalIds.get(i)));
                }

                boolean success = applyBatchOperations(context, allOperations);
                LogUtils.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteInvalidDeepShortcuts: " + (success ? "success!" : "failed!"));
            }
        }

    }

    /**
     * Each row is wrapped in a WorkspaceItemInfo carrying only item type 1 and the intent, which
     * is all the check receives; a row whose intent failed to parse passes a null intent.
     */
    private static List<Integer> getFavoriteInvalidDeepShortcuts(List<FavoriteItem> deepShortcutsFromDb) {
        ArrayList<Integer> illegalIds = new ArrayList();

        for (FavoriteItem deepShortcut : deepShortcutsFromDb) {
            if (PackageUtils.isIllegalDeepShortcutItem(toDeepShortcut(deepShortcut))) {
                FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteFavoriteInvalidDeepShortcuts: item = " + deepShortcut);
                illegalIds.add(deepShortcut.mId);
            }
        }

        return illegalIds;
    }

    /**
     * Restore variant: returns the offending BackupItemInfo objects themselves, not ids. A null
     * list gives an empty result, and only entries of item type 1 are checked.
     */
    public static List<BackupItemInfo> getBackupInvalidDeepShortcuts(List<BackupItemInfo> favoriteBackupItemInfos) {
        ArrayList<BackupItemInfo> illegalIds = new ArrayList();
        if (favoriteBackupItemInfos != null) {
            for (BackupItemInfo deepShortcut : favoriteBackupItemInfos) {
                if (deepShortcut != null && deepShortcut.getItemType() == 1) {
                    ItemInfo info = toDeepShortcut(deepShortcut);
                    if (PackageUtils.isIllegalDeepShortcutItem(info)) {
                        FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "deleteBackupInvalidDeepShortcuts: item = " + deepShortcut);
                        illegalIds.add(deepShortcut);
                    }
                }
            }
        }

        return illegalIds;
    }

    /**
     * Points the old weather widget rows of one table at the new weather package. Nothing happens
     * when the table is missing, the selection is null, or either package constant is empty. Each
     * matching provider keeps its class part and only the package before "/" changes, so
     * "<old>/Cls" becomes "<new>/Cls". restored is set to 1 in the same per-row update.
     */
    private static void adjustOplusWeatherWidgets(Context context, Uri uri, LauncherMode launcherMode) {
        ContentValues values = new ContentValues();
        values.put("restored", 1);
        String[] projection = new String[]{"_id", "appWidgetProvider"};
        boolean hasTable = OplusLauncherDbUtils.isTableExist(context, uri);
        LogUtils.d("LaunchComponentAliasVerifier", "adjustOplusWeatherWidgets hasTable = " + hasTable);
        if (hasTable) {
            String selection = SELECTION_OLD_WEATHER_WIDGET_ITEM;
            if (!TextUtils.isEmpty(selection)) {
                String oldWidgetPackage = Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
                if (TextUtils.isEmpty(oldWidgetPackage) || TextUtils.isEmpty(Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME)) {
                    return;
                }

                // An exception from the query or from any update ends work on this table, leaving
                // its remaining rows unchanged, but the other tables are still processed by their
                // own calls.
                try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, (String[])null, (String)null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        DbTracker.i("LaunchComponentAliasVerifier", DbTracker.getDbUpdateReason("adjustOplusWeatherWidgets update " + launcherMode + " item:" + oldWidgetPackage + " newAppWidgetProviders", Debug.getCallers(10)));

                        while(cursor.moveToNext()) {
                            int appWidgetId = cursor.getInt(0);
                            String lastWidgetProvider = cursor.getString(1);
                            String newWidgetProvider = lastWidgetProvider.replaceFirst(Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME + "/", Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME + "/");
                            FileLog.d("LaunchComponentAliasVerifier", "adjustOplusWeatherWidgets replace id=" + appWidgetId + " from" + lastWidgetProvider + " to " + newWidgetProvider);
                            // The same ContentValues object is reused for every row, which works
                            // because both of its columns are overwritten each time.
                            values.put("appWidgetProvider", newWidgetProvider);
                            context.getContentResolver().update(uri, values, "_id=" + appWidgetId, null);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.w("ColorBaseLoaderTask", "adjustOplusWeatherWidgets e = " + e);
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Gives every row whose provider equals the note provider the calendar provider from
     * NoteWidgetOfflineHelper, and sets restored to 1. Unlike the weather step it does not check
     * that the table exists; a failed query is caught and logged, leaving that table unchanged.
     */
    private static void adjustNoteTodoWidgets(Context context, Uri uri, LauncherMode launcherMode) {
        ContentValues values = new ContentValues();
        values.put("restored", 1);
        String[] projection = new String[]{"_id", "appWidgetProvider"};

        try (Cursor cursor = context.getContentResolver().query(uri, projection, SELECTION_OLD_NOTE_WIDGET_ITEM, (String[])null, (String)null)) {
            if (cursor != null && cursor.getCount() > 0) {
                String notePackage = NoteWidgetOfflineHelper.getNotePackage();
                DbTracker.i("LaunchComponentAliasVerifier", DbTracker.getDbUpdateReason("adjustNoteTodoWidgets update " + launcherMode + " item:" + notePackage + " newAppWidgetProviders", Debug.getCallers(10)));

                while(cursor.moveToNext()) {
                    int appWidgetId = cursor.getInt(0);
                    String lastWidgetProvider = cursor.getString(1);
                    String newWidgetProvider = NoteWidgetOfflineHelper.getCalendarProvider();
                    FileLog.d("LaunchComponentAliasVerifier", "adjustNoteTodoWidgets replace id=" + appWidgetId + " from" + lastWidgetProvider + " to " + newWidgetProvider);
                    values.put("appWidgetProvider", newWidgetProvider);
                    context.getContentResolver().update(uri, values, "_id=" + appWidgetId, null);
                }
            }
        } catch (Exception e) {
            LogUtils.w("ColorBaseLoaderTask", "adjustNoteTodoWidgets e = " + e);
            e.printStackTrace();
        }

    }

    private static List<FavoriteItem> getAllFavoriteAppsFromDb(Context context, Uri uri) {
        return getAllFavoritesFromDb(context, uri, 0);
    }

    /**
     * Reads rows of item type 0 or 1 into FavoriteItem objects; any other type logs and returns an
     * empty list. A row whose intent is empty or unparseable is still added with a null intent, so
     * every consumer checks mIntent. An exception stops reading and returns the rows collected so
     * far, and the cursor is always closed.
     */
    private static List<FavoriteItem> getAllFavoritesFromDb(Context context, Uri uri, int type) {
        ArrayList<FavoriteItem> allFavoriteItems = new ArrayList();
        String favorSelection;
        if (type == 0) {
            favorSelection = SELECTION_APP_ITEM;
        } else {
            if (type != 1) {
                LogUtils.w("LaunchComponentAliasVerifier", "getAllFavoritesFromDb Illegal type: " + type);
                return allFavoriteItems;
            }

            favorSelection = SELECTION_DEEP_SHORTCUT_ITEM;
        }

        Cursor c = null;

        try {
            c = context.getContentResolver().query(uri, PROJECT, favorSelection, (String[])null, (String)null);
            if (c == null) {
                return allFavoriteItems;
            }

            while(c.moveToNext()) {
                Intent intent = null;
                String intentString = null;
                try {
                    intentString = c.getString(1);
                    if (!TextUtils.isEmpty(intentString)) {
                        intent = Intent.parseUri(intentString, 0);
                    }
                } catch (Exception e) {
                    LogUtils.e("LaunchComponentAliasVerifier", "getAllFavoritesFromDb Unable to parse intent: " + intentString, e);
                }

                FavoriteItem favoriteItem = new FavoriteItem();
                // Columns are read by their PROJECT positions; rank is not copied into the item,
                // and null vCellX or vCellY columns become -1.
                int userId = c.getInt(2);
                favoriteItem.mId = c.getInt(0);
                favoriteItem.mIntent = intent;
                favoriteItem.mUserId = userId;
                favoriteItem.mProfileId = c.getInt(3);
                favoriteItem.mRestored = c.getInt(4);
                favoriteItem.mScreen = c.getInt(5);
                favoriteItem.mCellX = c.getInt(6);
                favoriteItem.mCellY = c.getInt(7);
                favoriteItem.mVCellX = c.isNull(10) ? -1 : c.getInt(10);
                favoriteItem.mVCellY = c.isNull(11) ? -1 : c.getInt(11);
                favoriteItem.mContainer = c.getInt(8);
                allFavoriteItems.add(favoriteItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(c);
        }

        return allFavoriteItems;
    }

    /**
     * Restore variant: matches aliases against backup items instead of table rows and rewrites
     * their intent strings in place. It fills the caller's map with item ids and the list with
     * replaced component strings.
     */
    public static void getNewComponents(Context context, HashMap<LauncherActivityInfo, String[]> aliasMap, SparseArray<ComponentName> mUpdateMap, List<String> oldComponentInfos, List<BackupItemInfo> backupInfos) {
        getNewComponents(context, aliasMap, mUpdateMap, oldComponentInfos, (List)null, backupInfos);
    }

    /**
     * For each new activity, rewrites at most one item that still uses one of its old components.
     * The first pass looks for an item whose component equals an alias, telling three listeners
     * about each alias package it tries until a match is found. If none matches, the second pass
     * tries each alias from another package paired with the new class name. Example: new
     * com.new/.Main with alias com.old/.Launch, no item for that alias but one for com.old/.Main:
     * that item is retargeted, and "com.old/.Launch" is recorded as replaced.
     */
    private static void getNewComponents(Context context, HashMap<LauncherActivityInfo, String[]> aliasMap, SparseArray<ComponentName> updateMap, List<String> oldComponentInfos, List<FavoriteItem> favoriteItems, List<BackupItemInfo> backupInfos) {
        if (!aliasMap.isEmpty()) {
            for (LauncherActivityInfo key : aliasMap.keySet()) {
                ComponentName newComponentName = key.getComponentName();
                String packageName = newComponentName.getPackageName();
                String className = newComponentName.getClassName();
                String[] componentAlias = aliasMap.get(key);
                ArrayList<ComponentName> verifyComponentAliasList = new ArrayList();

                for (String aliasComponent : componentAlias) {
                    if (!TextUtils.isEmpty(aliasComponent)) {
                        // Alias strings that ComponentName cannot parse are dropped without a log,
                        // while empty or null ones are logged.
                        ComponentName cn = ComponentName.unflattenFromString(aliasComponent);
                        if (cn != null) {
                            verifyComponentAliasList.add(cn);
                        }
                    } else {
                        LogUtils.i("LaunchComponentAliasVerifier", "verifyDbData component is empty, cn = " + aliasComponent + ", info = " + key);
                    }
                }

                boolean found = false;
                for (ComponentName oldCn : verifyComponentAliasList) {
                    String aliasPackage = oldCn.getPackageName();
                    DeepProtectedAppsManager.getInstance(context).onPackageNameChanged(aliasPackage, packageName);
                    GameAccelerationBoxHelper.getInstance(context).onPackageNameChanged(aliasPackage, packageName);
                    AppLimitedStartUpManager.getInstance(context).onPackageNameChanged(aliasPackage, packageName);
                    // Only the first item with this old component is taken, so further items with
                    // the same component stay unchanged in this pass.
                    Object oldFavoriteItem = getItemInfoWithComponentName(oldCn, favoriteItems, backupInfos);
                    if (oldFavoriteItem == null) {
                        continue;
                    }

                    FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "verifyDbData: Found old favorite item: " + oldFavoriteItem + ", replace with new: " + newComponentName);
                    int itemId = findNewComponentWithItemInfo(oldFavoriteItem, newComponentName);
                    // The id is -1 only for an object of another type; the old component is still
                    // recorded as replaced.
                    if (itemId != -1) {
                        updateMap.put(itemId, newComponentName);
                    }

                    oldComponentInfos.add(oldCn.flattenToString());
                    found = true;
                    break;
                }

                if (!found) {
                    // No exact alias in use: try the alias package with the new class name
                    for (ComponentName oldCn : verifyComponentAliasList) {
                        String aliasPackage = oldCn.getPackageName();
                        // Same-package aliases are skipped here, because pairing them with the new
                        // class name would give the new component itself.
                        if (!packageName.equals(aliasPackage)) {
                            Object oldFavoriteItem = getItemInfoWithComponentName(new ComponentName(aliasPackage, className), favoriteItems, backupInfos);
                            if (oldFavoriteItem != null) {
                                FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "verifyDbData: Found old favorite item: " + oldFavoriteItem + ", replace with new: " + newComponentName);
                                int itemId = findNewComponentWithItemInfo(oldFavoriteItem, newComponentName);
                                if (itemId != -1) {
                                    updateMap.put(itemId, newComponentName);
                                }

                                oldComponentInfos.add(oldCn.flattenToString());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the favorites list whenever it is non-null, even if it is empty, so the backup list
     * is used only when no favorites list is passed.
     */
    private static Object getItemInfoWithComponentName(ComponentName oldCn, List<FavoriteItem> favoriteItems, List<BackupItemInfo> backupInfos) {
        return favoriteItems != null ? getComponentFavoriteItem(favoriteItems, oldCn) : (backupInfos != null ? getComponentBackupItem(backupInfos, oldCn) : null);
    }

    /**
     * Linear scan returning the first backup item whose parsed intent names cn. Null items,
     * missing intent strings and descriptions that parseIntentDescription cannot read are skipped.
     */
    private static BackupItemInfo getComponentBackupItem(List<BackupItemInfo> backupItems, ComponentName cn) {
        if (backupItems != null && !backupItems.isEmpty()) {
            Iterator<BackupItemInfo> iterator = backupItems.iterator();

            while(true) {
                BackupItemInfo item;
                Intent androidIntent;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return null;
                        }

                        item = iterator.next();
                    } while(item == null || item.getIntent() == null);

                    androidIntent = LayoutDataLoaderCursor.parseIntentDescription(item.getIntent());
                } while(androidIntent == null);

                ComponentName itemCn = androidIntent.getComponent();
                if (cn.equals(itemCn)) {
                    return item;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Linear scan returning the first row whose intent component equals oldCn; rows with a null
     * intent are skipped.
     */
    private static FavoriteItem getComponentFavoriteItem(List<FavoriteItem> favoriteItems, ComponentName oldCn) {
        if (favoriteItems != null && !favoriteItems.isEmpty()) {
            Iterator<FavoriteItem> iterator = favoriteItems.iterator();

            while(true) {
                FavoriteItem item;
                Intent itemIntent;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    item = iterator.next();
                    itemIntent = item.mIntent;
                } while(itemIntent == null);

                ComponentName itemCn = itemIntent.getComponent();
                if (oldCn.equals(itemCn)) {
                    return item;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Rewrites the item's intent to a launcher intent for the new component and returns the item's
     * id. Favorite items get an Intent object, while backup items get the intent as a URI string
     * built with flags 0. Any other object is left alone and gives -1. Backup ids are long values
     * cast to int.
     */
    private static int findNewComponentWithItemInfo(Object oldInfo, ComponentName newComponentName) {
        if (oldInfo instanceof FavoriteItem) {
            FavoriteItem item = (FavoriteItem)oldInfo;
            item.mIntent = buildLaunchIntent(newComponentName);
            return item.mId;
        } else {
            if (oldInfo instanceof BackupItemInfo) {
                BackupItemInfo info = (BackupItemInfo)oldInfo;
                info.setIntent(buildLaunchIntent(newComponentName).toUri(0));
                return (int)info.getId();
            }

            return -1;
        }
    }

    /**
     * Returns the component of the first app row whose package equals oldPackage, ignoring case.
     * The LIKE pattern "%=pkg/%" narrows the search to intent strings containing "=pkg/", the form
     * a component takes in an intent URI. Parsing then confirms the match, since the same text
     * could occur in another part of the URI. An unparseable intent ends the search with null.
     */
    private static ComponentName getComponentFromDb(Context context, Uri uri, String oldPackage) {
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECT, "itemType=0 AND intent like ?", new String[]{"%=" + oldPackage + "/%"}, (String)null)) {
            if (cursor.moveToFirst()) {
                do {
                    String intentstr = cursor.getString(cursor.getColumnIndex("intent"));
                    if (TextUtils.isEmpty(intentstr)) {
                        LogUtils.i("LaunchComponentAliasVerifier", "getComponentFromDb empty intent str");
                    } else {
                        Intent intent = Intent.parseUri(intentstr, 0);
                        ComponentName component = intent.getComponent();
                        if (component == null) {
                            LogUtils.i("LaunchComponentAliasVerifier", "getComponentFromDb empty component name");
                        } else if (oldPackage.equalsIgnoreCase(component.getPackageName())) {
                            LogUtils.i("LaunchComponentAliasVerifier", "getComponentFromDb " + component.flattenToString());
                            return component;
                        }
                    }
                } while(cursor.moveToNext());
            }
        } catch (URISyntaxException e) {
            LogUtils.w("LaunchComponentAliasVerifier", "getComponentFromDb error " + e.getMessage());
        }

        return null;
    }

    /**
     * For a package that has a mapped replacement, copies the position of its first app row in
     * this table (screen, cells, container, rank) to SpecialAppCompatHelper under the mapped
     * package name. Null vCellX or vCellY become -1. Nothing is saved when there is no mapping or
     * no row matches.
     */
    private static void trySavingSpecialAppPosition(Context context, Uri uri, ComponentName componentName) {
        OplusLauncherAppsCompat launcherApps = OplusLauncherAppsCompat.getInstance(context);
        String mappingPackageName = launcherApps.getMappingPackageName(false, componentName.getPackageName());
        if (mappingPackageName == null) {
            LogUtils.i("LaunchComponentAliasVerifier", "trySavingSpecialAppPosition not special app");
        } else {
            try (Cursor cursor = context.getContentResolver().query(uri, PROJECT, "itemType=0 AND intent like ?", new String[]{"%=" + componentName.getPackageName() + "/%"}, (String)null)) {
                if (cursor.moveToFirst() && cursor.getCount() != 0) {
                    int screenId = cursor.getInt(cursor.getColumnIndex("screen"));
                    int cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
                    int cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
                    int vCellXIndex = cursor.getColumnIndex("vCellX");
                    int vCellYIndex = cursor.getColumnIndex("vCellY");
                    int vCellX = cursor.isNull(vCellXIndex) ? -1 : cursor.getInt(vCellXIndex);
                    int vCellY = cursor.isNull(vCellYIndex) ? -1 : cursor.getInt(vCellYIndex);
                    int container = cursor.getInt(cursor.getColumnIndex("container"));
                    int rank = cursor.getInt(cursor.getColumnIndex("rank"));
                    SpecialAppCompatHelper.getInstance().saveAppPosition(mappingPackageName, screenId, cellX, cellY, vCellX, vCellY, container, rank);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("LaunchComponentAliasVerifier", "trySavingSpecialAppPosition screen = " + screenId + ", container = " + container + ", cellXY = [" + cellX + "," + cellY + "], vCellXY = [" + vCellX + "," + vCellY + "], rank = " + rank);
                    }
                    return;
                }

                LogUtils.i("LaunchComponentAliasVerifier", "trySavingSpecialAppPosition count 0 itemType=0 AND intent like ?");
            }
        }
    }

    /**
     * Builds an update that rewrites only the intent column of the row with this id; position and
     * all other columns stay as they are.
     */
    private static ContentProviderOperation buildUpdateOperation(Uri uri, ComponentName componentName, long itemId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        builder.withSelection("_id=" + itemId, (String[])null);
        Intent intent = buildLaunchIntent(componentName);
        builder.withValue("intent", intent.toUri(0));
        return builder.build();
    }

    private static ContentProviderOperation buildDeleteOperation(Uri uri, long itemId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        builder.withSelection("_id=" + itemId, (String[])null);
        return builder.build();
    }

    /**
     * Every rewritten item gets this same shape: MAIN action, LAUNCHER category, the given
     * component, a fixed flag value and no data URI.
     */
    private static Intent buildLaunchIntent(ComponentName componentName) {
        Intent intent = (new Intent("android.intent.action.MAIN", (Uri)null)).addCategory("android.intent.category.LAUNCHER").setComponent(componentName).setFlags(270532608);
        return intent;
    }

    /**
     * Carries only item type 1 and the intent, which is what this class passes to
     * PackageUtils.isIllegalDeepShortcutItem.
     */
    private static ItemInfo toDeepShortcut(FavoriteItem favoriteItem) {
        WorkspaceItemInfo item = new WorkspaceItemInfo();
        item.itemType = 1;
        item.intent = favoriteItem.mIntent;
        return item;
    }

    /**
     * Same wrapper for a backup item; its intent comes from parsing the stored description with
     * LayoutDataLoaderCursor.
     */
    public static ItemInfo toDeepShortcut(BackupItemInfo backupItemInfo) {
        WorkspaceItemInfo item = new WorkspaceItemInfo();
        item.itemType = 1;
        String intentStr = backupItemInfo.getIntent();
        item.intent = LayoutDataLoaderCursor.parseIntentDescription(intentStr);
        return item;
    }

    /**
     * All batches go to the launcher settings authority, the same one the three table URIs use,
     * and the result reports whether the batch succeeded.
     */
    private static boolean applyBatchOperations(Context context, ArrayList<ContentProviderOperation> allOperations) {
        return OplusLauncherDbUtils.applyBatch(context, "com.android.launcher.settings", allOperations);
    }

    /**
     * Adds STK launcher activities to the tools folder of one table when no app row in the
     * snapshot belongs to STK. It returns false for a null context, on exp builds, when an STK row
     * exists, when there is no tools folder or resolvable STK activity, or on an exception;
     * otherwise it returns true, even if nothing was inserted. Before each insert it removes rows
     * with the same intent string, so each activity gets at most one row from this step.
     */
    private static boolean addStkInToolsFolder(Context context, List<FavoriteItem> favoriteItems, Uri contentUri, LauncherMode launcherMode) {
        if (context == null) {
            LogUtils.w("LaunchComponentAliasVerifier", "addStkInToolsFolder  context is null return");
            return false;
        } else if (FeatureOption.isExp) {
            LogUtils.i("LaunchComponentAliasVerifier", "addStkInToolsFolder  is exp just return ");
            return false;
        } else if (isContainsStkInDB(favoriteItems)) {
            LogUtils.i("LaunchComponentAliasVerifier", "addStkInToolsFolder  is in dataBase just return ");
            return false;
        } else {
            FolderInfo toolsFolderInfo = getExistToolsFolder(context, contentUri);
            if (toolsFolderInfo == null) {
                LogUtils.i("LaunchComponentAliasVerifier", "addStkInToolsFolder  not exist system tools folder");
                return false;
            } else {
                setSTKComponentEnabled(context);
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = null;
                int toolFolderItemsMaxRank = -1;

                try {
                    if (toolsFolderInfo.id != -1) {
                        cursor = contentResolver.query(contentUri, (String[])null, "container = " + toolsFolderInfo.id, (String[])null, (String)null);
                        if (cursor != null) {
                            // The folder's current item count minus one serves as the highest
                            // rank; a null cursor or a folder id of -1 leaves it at -1.
                            toolFolderItemsMaxRank = cursor.getCount() - 1;
                            LogUtils.d("LaunchComponentAliasVerifier", "addStkInToolsFolder  max rank = " + toolFolderItemsMaxRank);
                        }
                    }

                    Intent mainIntent = (new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER").setPackage("com.android.stk");
                    UserHandle myUserHandle = Process.myUserHandle();
                    PackageManager packageManager = context.getPackageManager();
                    int flags = 786432;
                    // Asks the package manager directly for STK launcher activities of the current
                    // user with a fixed flag value, instead of going through the launcher's
                    // activity list.
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivitiesAsUser(mainIntent, flags, myUserHandle);
                    if (resolveInfos != null && resolveInfos.size() > 0) {
                        LogUtils.d("LaunchComponentAliasVerifier", "addStkInToolsFolder  resolveInfos " + resolveInfos.size());

                        for(int i = 0; i < resolveInfos.size(); ++i) {
                            ActivityInfo launcherActivityInfo = resolveInfos.get(i).activityInfo;
                            if (launcherActivityInfo != null) {
                                ComponentName stkComponentName = launcherActivityInfo.getComponentName();
                                if (stkComponentName != null) {
                                    int dbStkCount = -1;
                                    String packageName = stkComponentName.getPackageName();
                                    if (TextUtils.equals("com.android.stk", packageName)) {
                                        String className = stkComponentName.getClassName();
                                        String stkIntent = BackupRestoreUtils.makeIntentDescription(packageName, className);
                                        // Exact string match on the intent column, built with the
                                        // same helper as the value inserted below, so this delete
                                        // matches rows a previous insert wrote.
                                        String selection = "intent='" + stkIntent + "'";
                                        dbStkCount = checkStkCountInDB(context, contentUri, selection);
                                        LogUtils.d("LaunchComponentAliasVerifier", "addStkInToolsFolder  componentName " + stkComponentName + " dbStkCount = " + dbStkCount);
                                        if (dbStkCount > 0) {
                                            DbTracker.i("LaunchComponentAliasVerifier", DbTracker.getDbDeleteReason("addStkInToolsFolder delete " + launcherMode + " stkIntent:" + stkIntent, Debug.getCallers(10)));
                                            int deleteRow = contentResolver.delete(contentUri, selection, (String[])null);
                                            FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "addStkInToolsFolder  componentName " + stkComponentName + " delete more stk in database, deleteRow " + deleteRow);
                                        }

                                        ContentValues values = new ContentValues();
                                        // New ids come from the provider's "generate_new_item_id"
                                        // call instead of being chosen here.
                                        int itemId = LauncherSettings.Settings.call(contentResolver, "generate_new_item_id").getInt("value");
                                        values.put("_id", itemId);
                                        String itemTitle = launcherActivityInfo.loadLabel(context.getPackageManager()).toString();
                                        values.put("title", itemTitle);
                                        values.put("container", toolsFolderInfo.id);
                                        values.put("intent", stkIntent);
                                        values.put("screen", toolsFolderInfo.screenId);
                                        values.put("spanX", 1);
                                        values.put("spanY", 1);
                                        values.put("itemType", 0);
                                        // Rows are inserted only when the folder already had at
                                        // least two items. Example: five items give a highest rank
                                        // of 4, so the first STK row gets rank 5 and the next gets
                                        // 6. With one item the highest rank is 0 and nothing is
                                        // inserted, although the delete above has already run.
                                        if (toolFolderItemsMaxRank > 0) {
                                            values.put("rank", ++toolFolderItemsMaxRank);
                                            FileLog.d("BR-Launcher_LaunchComponentAliasVerifier", "addStkInToolsFolder componentName " + stkComponentName + " toolFolderItemsMaxRank = " + toolFolderItemsMaxRank);
                                            contentResolver.insert(contentUri, values);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        LogUtils.i("LaunchComponentAliasVerifier", "addStkInToolsFolder  resolveInfos is null ");
                        return false;
                    }
                } catch (Exception e) {
                    LogUtils.e("LaunchComponentAliasVerifier", "addStkInToolsFolder e " + e);
                    return false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                // true means every step completed without an exception, not that any row was
                // inserted.
                return true;
            }
        }
    }

    private static FolderInfo getExistToolsFolder(Context context, Uri contentUri) {
        FolderInfo info = null;
        Cursor cursor = null;

        try {
            String toolsFolderTitle = "\u00a0Tools";
            String itemTypeString = "itemType=3";
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(contentUri, (String[])null, "title='" + toolsFolderTitle + "' AND " + itemTypeString, (String[])null, (String)null);
            if (cursor == null || !cursor.moveToNext()) {
                return info;
            }

            String cursorTitle = cursor.getString(cursor.getColumnIndex("title"));
            int cursorId = cursor.getInt(cursor.getColumnIndex("_id"));
            FileLog.d("LaunchComponentAliasVerifier", "getExistToolsFolder cursor title =" + cursorTitle + " cursor id = " + cursorId);
            info = new FolderInfo();
            info.id = cursor.getInt(cursor.getColumnIndex("_id"));
            info.screenId = cursor.getInt(cursor.getColumnIndex("screen"));
        } catch (Exception e) {
            LogUtils.e("LaunchComponentAliasVerifier", "getExistToolsFolder e " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return info;
    }

    /**
     * Returns the number of rows matching the selection, or -1 when there are none or the query
     * fails, so callers test for a value above 0.
     */
    private static int checkStkCountInDB(Context context, Uri uri, String selection) {
        int stkCountDB = -1;
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, PROJECT, selection, (String[])null, (String)null);
            if (cursor != null) {
                LogUtils.d("LaunchComponentAliasVerifier", "checkStkCountInDB cursor count = " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    stkCountDB = cursor.getCount();
                }
            }
        } catch (Exception e) {
            LogUtils.e("LaunchComponentAliasVerifier", "checkStkCountInDB e  = " + e);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return stkCountDB;
    }

    /**
     * Returns true as soon as any item's component belongs to com.android.stk. Items with a null
     * intent or component are ignored, and an empty or null list gives false.
     */
    private static boolean isContainsStkInDB(List<FavoriteItem> favoriteItems) {
        if (favoriteItems != null && favoriteItems.size() > 0) {
            for(int i = 0; i < favoriteItems.size(); ++i) {
                FavoriteItem favoriteItem = favoriteItems.get(i);
                ComponentName cn = null;
                Intent intent = favoriteItem.mIntent;
                if (intent != null) {
                    cn = intent.getComponent();
                }

                if (cn != null && TextUtils.equals("com.android.stk", cn.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    static {
        // Runs once at class load. The weather selection is built only when the old weather
        // package name is non-empty, while the note selection and PROJECT are always set.
        String selection = Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
        if (!TextUtils.isEmpty(selection)) {
            // The package followed by "/%" matches every provider class of that package, limited
            // to type 5 rows whose appWidgetId is -150.
            SELECTION_OLD_WEATHER_WIDGET_ITEM = "itemType=5 AND appWidgetId= -150 AND appWidgetProvider LIKE '" + selection + "/%'";
        } else {
            SELECTION_OLD_WEATHER_WIDGET_ITEM = null;
        }

        SELECTION_OLD_NOTE_WIDGET_ITEM = "itemType=5 AND appWidgetProvider = '" + NoteWidgetOfflineHelper.getNoteProvider() + "'";
        PROJECT = new String[]{"_id", "intent", "user_id", "profileId", "restored", "screen", "cellX", "cellY", "container", "rank", "vCellX", "vCellY"};
    }

    /**
     * One app or deep shortcut row copied from a table by getAllFavoritesFromDb. mIntent is null
     * when the stored intent could not be parsed, and getNewComponents and replaceComponent
     * overwrite it in place when they retarget the item. mId is the row's _id, used in update and
     * delete selections.
     */
    public static final class FavoriteItem {
        public int mId;
        public int mScreen;
        public int mCellX;
        public int mCellY;
        /**
         * -1 stands for a null vCellX or vCellY column.
         */
        public int mVCellX = -1;
        public int mVCellY = -1;
        public int mContainer;
        public int mProfileId;
        public int mUserId;
        public int mRestored;
        public Intent mIntent;

        public FavoriteItem() {
        }

        @Override
        public String toString() {
            // Used in the file log lines written before an item is replaced or deleted, so every
            // copied column appears in them.
            return "Id: " + this.mId + ", mIntent: " + this.mIntent + ", mScreen: " + this.mScreen + ", mContainer: " + this.mContainer + ", mCellX: " + this.mCellX + ", mCellY: " + this.mCellY + ", mVCellX: " + this.mVCellX + ", mVCellY: " + this.mVCellY + ", mUserId: " + this.mUserId + ", mProfileId: " + this.mProfileId + ", mRestored: " + this.mRestored;
        }
    }
}
