/*
 * Builds a launcher layout backup for one launcher mode. It reads that mode's screen and item
 * tables through a ContentResolver and sorts the rows into lists keyed by category. onStartBackup
 * has to run first, because it opens the two cursors that createBackupData later consumes; each
 * cursor is closed after one pass, so every backup needs a fresh onStartBackup. createBackupData
 * reads screens before items, because the screen pass fills the map from screen id to offset
 * screen id that the item pass relies on, and items inside folders get theirs afterwards from
 * their folder. The resulting model also carries the mode's grid size, the device-wide layout
 * preferences and the drawer settings.
 */
package com.android.launcher.backup;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.android.common.debug.LogUtils;
import com.android.common.util.BooleanLogUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.debug.ErrorLogUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.download.OplusPackageInstallInfo;
import com.android.launcher.mode.AbsLauncherMode;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherIconFallenFragment;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.util.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LayoutBackupHelper {
    private static final String TAG = "LayoutBackupHelper";
    /**
     * Added to a screen id to form the value stored as the old screen id; for example, screen id 3
     * becomes 1003.
     */
    public static final int OPLUS_60_START_SCREEN_ID = 1000;
    /**
     * Old screen id given to every item whose container is -101, instead of a lookup through the
     * screen map.
     */
    public static final int HOTSEAT_SCREEN_ID = 999;
    /**
     * Column order must match SCREEN_ID_INDEX and SCREEN_RANK_INDEX below.
     */
    private static final String[] SCREEN_PROJECTION = new String[]{
            "_id", "screenRank"};
    private static final int SCREEN_ID_INDEX = 0;
    private static final int SCREEN_RANK_INDEX = 1;
    /**
     * Positions here must match the index constants below; position 20 exists only in this
     * projection.
     */
    private static final String[] ITEM_PROJECTION = new String[]{
            "_id",            // 0
            "itemType",       // 1
            "title",          // 2
            "intent",         // 3
            "container",      // 4
            "screen",         // 5
            "cellX",          // 6
            "cellY",          // 7
            "rank",           // 8
            "profileId",      // 9
            "iconType",       // 10
            "iconPackage",    // 11
            "iconResource",   // 12
            "spanX",          // 13,
            "spanY",          // 14,
            "appWidgetId",    // 15,
            "appWidgetProvider",  // 16,
            "restored",       // 17
            "user_id",      // 18
            "card_type",                    // 19
            "recommendId"                    // 20

    };
    /**
     * Same as ITEM_PROJECTION without the last column and used for the Simple mode query, so index
     * 20 must never be read from a cursor built with it.
     */
    private static final String[] ITEM_PROJECTION_SIMPLE = new String[]{
            "_id",            // 0
            "itemType",       // 1
            "title",          // 2
            "intent",         // 3
            "container",      // 4
            "screen",         // 5
            "cellX",          // 6
            "cellY",          // 7
            "rank",           // 8
            "profileId",      // 9
            "iconType",       // 10
            "iconPackage",    // 11
            "iconResource",   // 12
            "spanX",          // 13,
            "spanY",          // 14,
            "appWidgetId",   // 15,
            "appWidgetProvider",   // 16,
            "restored",       // 17
            "user_id",      // 18
            "card_type"                     // 19

    };
    private static final int ID_INDEX = 0;
    private static final int ITEM_TYPE_INDEX = 1;
    private static final int TITLE_INDEX = 2;
    private static final int INTENT_INDEX = 3;
    private static final int CONTAINER_INDEX = 4;
    private static final int SCREEN_INDEX = 5;
    private static final int CELLX_INDEX = 6;
    private static final int CELLY_INDEX = 7;
    private static final int RANK_INDEX = 8;
    private static final int PROFILE_ID_INDEX = 9;
    private static final int ICON_TYPE_INDEX = 10;
    private static final int ICON_PACKAGE_INDEX = 11;
    private static final int ICON_RESOURCE_INDEX = 12;
    private static final int SPANX_INDEX = 13;
    private static final int SPANY_INDEX = 14;
    private static final int APPWIDGET_ID_INDEX = 15;
    private static final int APPWIDGET_PROVIDER_INDEX = 16;
    private static final int RESTORED_INDEX = 17;
    private static final int USER_ID_INDEX = 18;
    private static final int CARD_TYPE_INDEX = 19;
    /**
     * Valid only for cursors built from ITEM_PROJECTION; the folder case reads it only outside
     * Simple mode.
     */
    private static final int FOLDER_RECOMMEND_ID = 20;
    private final LauncherMode mMode;

    /**
     * Opened by onStartBackup and closed by generateBackupScreensData; it stays null if
     * onStartBackup has not run.
     */
    private Cursor mScreenCursor = null;

    /**
     * Opened by onStartBackup and closed by generateBackupItemsData after a single pass.
     */
    private Cursor mItemCursor = null;

    /**
     * Backup lists by key: 0 screens, 1 applications, 2 type 1 items, 3 folders, 4 app widgets, 5
     * cards, 6 type 6 items. It is handed to the model only when both passes succeed.
     */
    private SparseArray<ArrayList<?>> mLayoutDataMap = new SparseArray<>();

    /**
     * The context is not kept; only the mode decides which tables are queried and which projection
     * is used.
     */
    public LayoutBackupHelper(Context context, LauncherMode mode) {
        mMode = mode;
    }

    // Raises cell counts below the minimum and keeps the original values in the second array.
    public static void  checkCellCountCompatibility(int[] stillLayoutSetting, int[] oldLayoutSetting) {
        // Each axis is checked on its own, with a minimum of 4 at index 0 and 6 at index 1. [3, 5]
        // becomes [4, 6] and [3, 5] is saved in the second array, while [5, 7] is left as is and
        // the second array is not written.
        if (stillLayoutSetting[0] < 4) {
            oldLayoutSetting[0] = stillLayoutSetting[0];
            stillLayoutSetting[0] = 4;
        }
        if (stillLayoutSetting[1] < 6) {
            oldLayoutSetting[1] = stillLayoutSetting[1];
            stillLayoutSetting[1] = 6;
        }
    }

    /**
     * One debug line per item with its ids, screens, container and cell; an empty list gives only
     * the label and the brackets.
     */
    private static String dumpBackupItemList(ArrayList<BackupRestoreContract.BackupItemInfo> appList, String what) {
        StringBuilder builder = new StringBuilder(what).append("[").append("\n");
        for (BackupRestoreContract.BackupItemInfo b : appList) {
            builder.append("id:").append(b.getId());
            builder.append(", title:").append(b.getTitle());
            builder.append(", screen:").append(b.getScreenId());
            builder.append(", oldScreen:").append(b.getOldScreenId());
            builder.append(", container:").append(b.getContainer());
            builder.append(", cellX:").append(b.getCellX());
            builder.append(", cellY:").append(b.getCellY());
            builder.append("\n");
        }
        return builder.append("]").toString();
    }

    /**
     * Reads every item row once, drops rows that fail the checks below, and fills one list per
     * type stored under keys 1 to 6. screenIdMap must already hold the output of the screen pass.
     * Returns false if the cursor is null or any read throws; the lists are stored only after the
     * loop, so a failure stores none of them.
     */
    private boolean generateBackupItemsData(Context context, Map<Integer, Integer> screenIdMap) {
        boolean generateDataSuccess = false;
        try {
            if (mItemCursor != null) {
                LogUtils.d(TAG, "generateBackupItemsData, items count = " + mItemCursor.getCount() + ", mode = " + mMode);
                // One list per key of mLayoutDataMap; rows are appended as read, so each list
                // keeps the cursor's itemType order.
                ArrayList<BackupRestoreContract.BackupItemInfo> applicationsDBList = new ArrayList<BackupRestoreContract.BackupItemInfo>();
                ArrayList<BackupRestoreContract.BackupItemInfo> deepShortcutsDBList = new ArrayList<BackupRestoreContract.BackupItemInfo>();
                ArrayList<BackupRestoreContract.BackupItemInfo> itemsInFolderDBList = new ArrayList<BackupRestoreContract.BackupItemInfo>();
                ArrayList<BackupRestoreContract.BackupItemInfo> foldersDBList = new ArrayList<BackupRestoreContract.BackupItemInfo>();
                ArrayList<BackupRestoreContract.BackupItemInfo> widgetsDBList = new ArrayList<BackupRestoreContract.BackupItemInfo>();
                ArrayList<BackupRestoreContract.BackupItemInfo> cardDBList = new ArrayList<BackupRestoreContract.BackupItemInfo>();
                boolean isSimpleMode = mMode == LauncherMode.Simple;
                DownloadAppsManager downloadAppsManager = DownloadAppsManager.getInstance(context);
                while (mItemCursor.moveToNext()) {
                    long id = mItemCursor.getLong(ID_INDEX);
                    int itemType = mItemCursor.getInt(ITEM_TYPE_INDEX);
                    String title = mItemCursor.getString(TITLE_INDEX);
                    String intentStr = mItemCursor.getString(INTENT_INDEX);
                    int container = mItemCursor.getInt(CONTAINER_INDEX);
                    int screen = mItemCursor.getInt(SCREEN_INDEX);
                    int cellX = mItemCursor.getInt(CELLX_INDEX);
                    int cellY = mItemCursor.getInt(CELLY_INDEX);
                    int rank = mItemCursor.getInt(RANK_INDEX);
                    int profileId = mItemCursor.getInt(PROFILE_ID_INDEX);
                    int userId = mItemCursor.getInt(USER_ID_INDEX);
                    // Status bits drive both the download checks and the auto-install skip further
                    // down.
                    int status = mItemCursor.getInt(RESTORED_INDEX);
                    String pkgName = null;
                    String className = null;
                    // The bitmask test and the download checks apply only to item type 0, and a
                    // row that fails them is dropped before any info object is built.
                    if (
                        // is restored old data
                            ((0x40000002 & status) != 0)
                                    // and item is an application
                                    && itemType == 0) {
                        Intent intent = parseIntent(intentStr);
                        if (intent != null) {
                            ComponentName component = intent.getComponent();
                            // The package comes from the component when there is one, otherwise
                            // from the intent's own package; the class is known only with a
                            // component.
                            String pkg = component != null ? component.getPackageName() : intent.getPackage();
                            String cls = component != null ? component.getClassName() : null;
                            if (pkg != null) {
                                // Don't backup the shortcut that points to downloadAppClassName
                                if ("downloadAppClassName".equals(cls)) {
                                    LogUtils.d(TAG, "Don't backup downloadAppClassName: " + id + ", intent: " + intent);
                                    continue;
                                }
                                // Looked up by package only; the row is dropped when that package
                                // has download info in a new-installing state.
                                OplusPackageInstallInfo downloadInfo = downloadAppsManager.getDownloadInfoByPkgName(pkg);
                                // Don't backup the app that is in DOWNLOAD or INSTALLING state
                                if (downloadInfo != null && downloadInfo.mState.isNewInstallingType()) {
                                    LogUtils.d(TAG, "Don't backup downloading app: " + id + ", intent: " + intent);
                                    continue;
                                }
                            }
                        }
                    }

                    // Parsed again here for every item type; an empty, unparsable or
                    // component-less intent leaves package and class null.
                    ComponentName cmp = parseComponent(intentStr);
                    if (cmp != null) {
                        pkgName = cmp.getPackageName();
                        className = cmp.getClassName();
                    }
                    BackupRestoreContract.BackupItemInfo itemDBInfo = new BackupRestoreContract.BackupItemInfo();
                    itemDBInfo.setId(id);
                    itemDBInfo.setCellX(cellX);
                    itemDBInfo.setCellY(cellY);
                    itemDBInfo.setStatus(status);
                    itemDBInfo.setUserId(userId);
                    itemDBInfo.setProfileId(profileId);
                    // The old screen id depends on the container: -101 always gets 999, and -100
                    // is looked up in the screen map, so screen 3 gives 1003 and a row whose
                    // screen is missing is dropped. Other values of zero or less are logged but
                    // kept without an old screen id. Positive containers get theirs in the folder
                    // pass after the loop.
                    if (container == -101) {
                        itemDBInfo.setOldScreenId(HOTSEAT_SCREEN_ID);
                    } else if (container == -100) {
                        Integer oldScreenId = screenIdMap.get(screen);
                        if (oldScreenId != null) {
                            itemDBInfo.setOldScreenId(oldScreenId);
                        } else {
                            LogUtils.w(TAG, "oldScreenId==null");
                            continue;
                        }
                    } else if (container <= 0) {
                        LogUtils.w(TAG, "wrong container! info = " + itemDBInfo);
                    }
                    itemDBInfo.setScreenId(screen);
                    itemDBInfo.setContainer(container);
                    itemDBInfo.setTitle(title);
                    LogUtils.d(TAG, "backup itemDBInfo:" + itemDBInfo);

                    // Each type goes to its own list, and any type not listed falls to default and
                    // is skipped.
                    switch (itemType) {
                        case 0: // application
                            // Items reported as new installing are not added, and the others are
                            // dropped as well when bit 2 of the status is set.
                            if (!itemDBInfo.isNewInstallingApp()) {
                                if ((itemDBInfo.getStatus() & 2) != 0) {
                                    LogUtils.d(TAG, "do not backup auto-install icons");
                                    continue;
                                }
                                itemDBInfo.setPackageName(pkgName);
                                itemDBInfo.setClassName(className);
                                itemDBInfo.setRank(rank);
                                itemDBInfo.setIntent(intentStr);
                                applicationsDBList.add(itemDBInfo);
                            }
                            break;
                        // Types 1 and 6 share their fields; icon package and resource are read
                        // only when the icon type is 0, and then the type picks the list.
                        case 1:
                        case 6:
                            itemDBInfo.setIntent(intentStr);
                            itemDBInfo.setPackageName(pkgName);
                            itemDBInfo.setRank(rank);
                            int iconType = mItemCursor.getInt(ICON_TYPE_INDEX);
                            itemDBInfo.setIconType(iconType);
                            if (iconType == 0) {
                                String iconPackage = mItemCursor.getString(ICON_PACKAGE_INDEX);
                                String iconResource = mItemCursor.getString(ICON_RESOURCE_INDEX);
                                itemDBInfo.setIconPackage(iconPackage);
                                itemDBInfo.setIconResource(iconResource);
                            }
                            if (itemType == 1) {
                                deepShortcutsDBList.add(itemDBInfo);
                            } else {
                                itemsInFolderDBList.add(itemDBInfo);
                            }
                            break;
                        case 3: // folder
                            // The recommend column is absent from the Simple projection, so it is
                            // read only in the other modes.
                            if (!isSimpleMode) {
                                int recommendId = mItemCursor.getInt(FOLDER_RECOMMEND_ID);
                                itemDBInfo.setRecommendId(recommendId);
                            }

                            // Folder spans are saved only when big folders are supported;
                            // otherwise the info keeps its default spans.
                            if (FolderManager.supportBigFolder()) {
                                int spanX = mItemCursor.getInt(SPANX_INDEX);
                                int spanY = mItemCursor.getInt(SPANY_INDEX);
                                itemDBInfo.setSpanX(spanX);
                                itemDBInfo.setSpanY(spanY);
                            }
                            foldersDBList.add(itemDBInfo);
                            break;
                        // The intent field holds the provider's package name, not an intent
                        // string, and the title is blanked; a provider string that cannot be
                        // unflattened leaves package and class null.
                        case 5: { // app widget
                            int spanX = mItemCursor.getInt(SPANX_INDEX);
                            int spanY = mItemCursor.getInt(SPANY_INDEX);
                            int appWidgetId = mItemCursor.getInt(APPWIDGET_ID_INDEX);
                            String appWidgetProvider = mItemCursor.getString(APPWIDGET_PROVIDER_INDEX);
                            ComponentName cn = ComponentName.unflattenFromString(appWidgetProvider);
                            final String appWidgetPkgName = cn != null ? cn.getPackageName() : null;
                            final String appWidgetClassName = cn != null ? cn.getClassName() : null;
                            itemDBInfo.setIntent(appWidgetPkgName);
                            itemDBInfo.setPackageName(appWidgetPkgName);
                            itemDBInfo.setClassName(appWidgetClassName);
                            itemDBInfo.setAppWidgetProvider(appWidgetProvider);
                            itemDBInfo.setTitle("");
                            itemDBInfo.setSpanX(spanX);
                            itemDBInfo.setSpanY(spanY);
                            itemDBInfo.setAppWidgetId(appWidgetId);
                            widgetsDBList.add(itemDBInfo);
                            break;
                        }
                        // Same provider handling as for widgets, plus the card type; the row's
                        // title is kept.
                        case 100: { // card
                            int spanX = mItemCursor.getInt(SPANX_INDEX);
                            int spanY = mItemCursor.getInt(SPANY_INDEX);
                            int cardType = mItemCursor.getInt(CARD_TYPE_INDEX);
                            int appWidgetId = mItemCursor.getInt(APPWIDGET_ID_INDEX);
                            String appWidgetProvider = mItemCursor.getString(APPWIDGET_PROVIDER_INDEX);
                            ComponentName cn = ComponentName.unflattenFromString(appWidgetProvider);
                            final String appWidgetPkgName = cn != null ? cn.getPackageName() : null;
                            final String appWidgetClassName = cn != null ? cn.getClassName() : null;
                            itemDBInfo.setSpanX(spanX);
                            itemDBInfo.setSpanY(spanY);
                            itemDBInfo.setCardType(cardType);
                            itemDBInfo.setAppWidgetId(appWidgetId);
                            itemDBInfo.setIntent(appWidgetPkgName);
                            itemDBInfo.setPackageName(appWidgetPkgName);
                            itemDBInfo.setClassName(appWidgetClassName);
                            itemDBInfo.setAppWidgetProvider(appWidgetProvider);
                            cardDBList.add(itemDBInfo);
                            break;
                        }
                        default:
                            continue;
                    }
                }
                // Runs after every row is sorted, because a folder's screen must be known before
                // its children can get an old screen id.
                resetItemScreenIdInTheFolderForOplus60(foldersDBList, applicationsDBList, deepShortcutsDBList, itemsInFolderDBList, screenIdMap);
                // Key 0 is filled by the screen pass; these keys complete the layout map.
                mLayoutDataMap.put(1, applicationsDBList);
                mLayoutDataMap.put(2, deepShortcutsDBList);
                mLayoutDataMap.put(3, foldersDBList);
                mLayoutDataMap.put(4, widgetsDBList);
                mLayoutDataMap.put(6, itemsInFolderDBList);
                mLayoutDataMap.put(5, cardDBList);
                LogUtils.d(TAG, "generateBackupItemsData -- applicationsDBList.size = " + applicationsDBList.size()
                        + ", deepShortcutsDBList.size = " + deepShortcutsDBList.size()
                        + ", foldersDBList.size = " + foldersDBList.size()
                        + ", widgetsDBList.size = " + widgetsDBList.size()
                        + ", cardDBList.size = " + cardDBList.size());
                // Reached only when the cursor was present and nothing threw while reading it.
                generateDataSuccess = true;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "generateBackupItemsData -- error, e: " + e);
            e.printStackTrace();
        } finally {
            // Closed whatever the outcome, so the item rows can be read only once per
            // onStartBackup.
            IOUtils.closeSilently(mItemCursor);
        }
        return generateDataSuccess;
    }

    /**
     * Reads every screen row in rank order, records each id and its old id in the map the item
     * pass uses, and stores a ScreenInfo list under key 0. Returns false if the cursor is null or
     * reading throws.
     */
    private boolean generateBackupScreensData(Map<Integer, Integer> screenMap) {
        boolean generateDataSuccess = false;
        try {
            if (mScreenCursor == null) {
                return generateDataSuccess;
            }
            ArrayList<BackupRestoreContract.ScreenInfo> arrayList = new ArrayList<BackupRestoreContract.ScreenInfo>();
            LogUtils.d(TAG, "generateBackupScreensData, screen count = " + mScreenCursor.getCount() + ", mode = " + mMode);
            while (mScreenCursor.moveToNext()) {
                int id = mScreenCursor.getInt(SCREEN_ID_INDEX);
                int rank = mScreenCursor.getInt(SCREEN_RANK_INDEX);
                int oldScreenId = convertToOldScreenId(id);
                screenMap.put(id, oldScreenId);
                // For screen id 3 with rank 0, this adds ScreenInfo(4, 1003, 0, 3, 0).
                arrayList.add(new BackupRestoreContract.ScreenInfo(id + 1, oldScreenId, rank, id, rank));
            }
            // 可能为空，最少为空数组
            mLayoutDataMap.put(0, arrayList);
            generateDataSuccess = true;
        } catch (Exception e) {
            LogUtils.w(TAG, "generateBackupScreensData -- error, e: " + e);
        } finally {
            if (mScreenCursor != null) {
                IOUtils.closeSilently(mScreenCursor);
            }
        }
        return generateDataSuccess;
    }

    /**
     * A plain offset with no bounds check: id 0 gives 1000, and an id near Integer.MAX_VALUE would
     * wrap to a negative value.
     */
    public static int convertToOldScreenId(int id) {
        return id + OPLUS_60_START_SCREEN_ID;
    }

    /**
     * Reads the device-wide grid and layout flags from the launcher preferences, falling back to
     * UiConfig's default grid when the keys are missing. The mode reported is the one currently
     * active, which need not be the mode being backed up.
     */
    public static BackupRestoreContract.DeviceLayoutParameter getDeviceLayoutParameters(Context context) {
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        int[] defaultLayoutSetting = UiConfig.getDefaultLayout();
        int layoutCellCountX = prefs.getInt("layout_cellcount_x", defaultLayoutSetting[0]);
        int layoutCellCountY = prefs.getInt("layout_cellcount_y", defaultLayoutSetting[1]);
        boolean isCompact = prefs.getBoolean("layout_is_compact", false);
        boolean iconSwitch = prefs.getBoolean("sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
        LauncherMode currentType = LauncherModeManager.getInstance().getCurLauncherMode();
        LogUtils.d(TAG, "getDeviceLayoutParameters -- cellX = " + layoutCellCountX + " cellY = " + layoutCellCountY + " isCompactLayout = " + isCompact + " curType=" + currentType);
        return new BackupRestoreContract.DeviceLayoutParameter(layoutCellCountX, layoutCellCountY, isCompact, iconSwitch, currentType);
    }

    /**
     * Captures the two drawer-mode flags from the launcher settings for the backup model.
     */
    private static BackupRestoreContract.DrawerModeSetting getDrawerModeSettingData(Context context) {
        boolean showIndicateApp = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(context);
        boolean addAppWorkspace = LauncherSettingsUtils.isAddAppToWorkSpaceForDrawerMode(context);
        return new BackupRestoreContract.DrawerModeSetting(showIndicateApp, addAppWorkspace);
    }

    /**
     * Builds a mode object for the given mode only to read that mode's own grid; entries 0 and 1
     * become the X and Y counts.
     */
    private static BackupRestoreContract.LayoutParameter getModeParameters(Context context, LauncherMode mode) {
        AbsLauncherMode instance = new AbsLauncherMode.Builder(context).mode(mode).build();
        int[] modeLayoutSetting = instance.getCurrentModeLayoutSetting();
        LogUtils.d(TAG, "getModeParameters -- sCellCountX = " + modeLayoutSetting[0] + " sCellCountY = " + modeLayoutSetting[1] + " mMode = " + mode);
        return new BackupRestoreContract.LayoutParameter(modeLayoutSetting[0], modeLayoutSetting[1]);
    }

    /**
     * Screens must succeed before items are read, and the layout map is attached only when both
     * passes succeed. Mode, grid and settings are set either way, so a failed read still returns a
     * model, just without layout lists.
     */
    public BackupDataModel createBackupData(Context context) {
        BackupDataModel data = new BackupDataModel();
        Map<Integer, Integer> screenIdMap = new HashMap<>();
        if (generateBackupScreensData(screenIdMap) && generateBackupItemsData(context, screenIdMap)) {
            data.setLayoutMap(mLayoutDataMap);
        }
        data.setMode(mMode);
        data.setLayoutParameter(getModeParameters(context, mMode));
        data.setDeviceLayoutParameter(getDeviceLayoutParameters(context));
        data.setDrawerModeSetting(getDrawerModeSettingData(context));
        return data;
    }

    /**
     * Returns null for empty or unparsable input and for an intent that has no explicit component.
     */
    public static ComponentName parseComponent(String intentStr) {
        Intent intent;
        ComponentName cmp = null;
        if (!TextUtils.isEmpty(intentStr) && (intent = parseIntent(intentStr)) != null) {
            cmp = intent.getComponent();
        }
        return cmp;
    }

    /**
     * Returns null for null or empty input and for any string Intent.parseUri rejects; the error
     * is logged with the input rather than thrown.
     */
    public static Intent parseIntent(String intentStr) {
        Intent intent = null;
        try {
            if (!TextUtils.isEmpty(intentStr)) {
                intent = Intent.parseUri(intentStr, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing Intent, des = " + intentStr);
        }
        return intent;
    }

    /**
     * Only opens the cursors; the rows are read later by createBackupData. Screens are sorted by
     * screenRank so the screen list follows rank order, and items are sorted by itemType. Returns
     * true when nothing in the block threw; a query can still yield a null cursor, which the
     * generate methods treat as failure.
     */
    public boolean onStartBackup(Context context) {
        boolean startBackupSuccess = false;
        LogUtils.d(TAG, "onStartBackup");
        try {
            Uri screenUri = LauncherModeManager.getScreenContentUri(context, mMode);
            Uri itemUri = LauncherModeManager.getItemContentUri(context, mMode);
            ContentResolver resolver = context.getContentResolver();
            mScreenCursor = resolver.query(screenUri, SCREEN_PROJECTION,
                    null, null, "screenRank");
            // Simple mode is different.
            if (mMode == LauncherMode.Simple) {
                // Simple mode uses the projection without recommendId, matching the folder case
                // that skips that column.
                mItemCursor = resolver.query(itemUri, ITEM_PROJECTION_SIMPLE,
                        null, null, "itemType");
            } else {
                mItemCursor = resolver.query(itemUri, ITEM_PROJECTION,
                        null, null, "itemType");
            }
            LogUtils.d(TAG, "onStartBackup, itemUri:" + itemUri + ", screenUri:" + screenUri);
            startBackupSuccess = true;
        } catch (Exception e) {
            ErrorLogUtils.logError("onStartBackup, query database error, e: ", e, TAG);
        }
        BooleanLogUtils.logBoolean("onStartBackup, startBackupSuccess: ", startBackupSuccess, TAG);
        return startBackupSuccess;
    }

    /**
     * Gives each item in a folder the old screen id of its folder's screen, through two lookups:
     * folder id to screen, then screen to old id. For example, folder 42 on screen 3 gives an item
     * with container 42 the old id 1003. Only folders with container -100 are mapped, so children
     * of other folders are logged and keep their old screen id. Widgets and cards are not touched,
     * and an empty folder list returns at once.
     */
    public static void resetItemScreenIdInTheFolderForOplus60(ArrayList<BackupRestoreContract.BackupItemInfo> foldersDBList, ArrayList<BackupRestoreContract.BackupItemInfo> applicationsDBList, ArrayList<BackupRestoreContract.BackupItemInfo> deepShortcutsDBList, ArrayList<BackupRestoreContract.BackupItemInfo> itemsInFolderDBList, Map<Integer, Integer> screenIdMap) {
        if (foldersDBList.isEmpty()) {
            return;
        }
        LongSparseArray<Integer> folderIdScreenIdMap = new LongSparseArray<>();
        for (BackupRestoreContract.BackupItemInfo info : foldersDBList) {
            if (info.getContainer() == -100) {
                folderIdScreenIdMap.put(info.getId(), info.getScreenId());
            }
        }
        // A combined list of the same info objects, so setting an old screen id here also updates
        // the lists stored in the layout map.
        ArrayList<BackupRestoreContract.BackupItemInfo> appList = new ArrayList<>();
        appList.addAll(applicationsDBList);
        appList.addAll(deepShortcutsDBList);
        appList.addAll(itemsInFolderDBList);
        for (BackupRestoreContract.BackupItemInfo itemInfo : appList) {
            long container = itemInfo.getContainer();
            if (container <= 0) {
                // not inside a folder
                continue;
            }
            Integer screenId = folderIdScreenIdMap.get(container);
            if (screenId == null) {
                // the folder is not on the desktop
                LogUtils.w(TAG, "can not get screen id for folder container! " + container + ", itemInfo = " + itemInfo);
                continue;
            }
            // A screen missing from the map is logged, and the item keeps whatever old screen id
            // it had.
            Integer oldScreenId = screenIdMap.get(screenId);
            if (oldScreenId != null) {
                itemInfo.setOldScreenId(oldScreenId);
            } else {
                LogUtils.w(TAG, "resetInFolderItemScreenIdForOplus60, can not find old screen id!, screen = " + screenId + ", itemInfo = " + itemInfo);
            }
        }
    }
}
