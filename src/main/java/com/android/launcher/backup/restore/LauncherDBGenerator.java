/*
 * Turns a backed-up launcher layout for one mode into rows inserted into the launcher database.
 * The entry point walks the model's layout map by key in ascending order. Key 0 holds screen
 * records, which go to the mode's screen table. Other keys pick an item kind, and each item in
 * that list becomes one ContentProviderOperation insert. Each per-kind list method collects its
 * inserts and submits them in one OplusLauncherDbUtils.applyBatch call, and that call's boolean is
 * the result for the key. Each per-item builder first lets BackupRestoreUtils rewrite ids and
 * positions in place, then copies the adjusted fields into ContentValues.
 */
package com.android.launcher.backup.restore;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.util.SparseArray;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.debug.OplusFileLog;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo;
import com.android.launcher.backup.mode.BackupRestoreContract.ScreenInfo;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.LauncherDBUtils;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.shortcuts.ShortcutKey;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * It's used to generate Launcher DB.
 */
public class LauncherDBGenerator {
    /**
     * Tag for every log line written in this class, and the source name passed with each message
     * recorded in BRShortStatistics when a restore step fails.
     */
    private static final String TAG = "BR-Launcher_LauncherDBGenerator";

    /**
     * generate the Launcher DB with the {@link BackupDataModel}.
     */
    public static boolean generateBackupDataModeToDB(Context context,
            BackupDataModel primaryBackupDataModel, int restoreDawnIndex, int totalRestoreApps) {
        // The mode decides which screen and item URIs are used. isTheModeTobeRestored becomes the
        // clear flag, and of the paths below only the deep shortcut list receives it.
        // restoreDawnIndex and totalRestoreApps are passed on unchanged, and only the widget path
        // uses them.
        LauncherMode mode = primaryBackupDataModel.getMode();
        SparseArray<ArrayList<?>> layoutMap = primaryBackupDataModel.getLayoutMap();
        boolean clearLauncherDatabase = primaryBackupDataModel.isTheModeTobeRestored();

        boolean result = generateModeLayoutMap(context, mode, layoutMap, clearLauncherDatabase,
                restoreDawnIndex, totalRestoreApps);

        // Holds only the outcome of the last non-empty layout list that was processed;
        // generateModeLayoutMap explains how earlier outcomes are replaced.
        return result;
    }

    /**
     * Sends one item list to its builder according to its layout-map key: 1 applications, 2 deep
     * shortcuts, 3 folders, 4 widgets, 5 cards, 6 URL shortcuts. A key outside these matches no
     * case, so res stays false and the caller logs that key as failed.
     */
    private static boolean generateListItemInfo(Context context, int tableNumber,
            ArrayList<BackupItemInfo> itemInfoList, Uri itemContentUri,
            boolean clearLauncherDatabase, LauncherMode mode, int restoreDawnIndex, int totalRestoreApps) {

        if (LogUtils.isLogOpen()) {
            LogUtils.d("Backup", TAG, "generateListItemInfo: Type: "
                    + BackupRestoreContract.Constants.getDesc(tableNumber));
        }
        boolean res = false;
        switch (tableNumber) {
            case 1:
                res = generateListApplicationInfo(context, tableNumber, itemInfoList,
                        itemContentUri);
                break;
            case 4:
                res = generateListWidgetInfo(context, tableNumber, itemInfoList, itemContentUri, mode, restoreDawnIndex, totalRestoreApps);
                break;
            case 3:
                res = generateListFolderInfo(context, tableNumber, itemInfoList, itemContentUri, mode);
                break;
            case 6:
                res = generateListUrlShortcutInfo(context, tableNumber, itemInfoList,
                        itemContentUri);
                break;
            case 5:
                // When cards are not supported, the card list is dropped and no row is written,
                // but true is returned so the caller records no failure for this key.
                if (!FeatureOption.isSupportCard()) {
                    res = true;
                    break;
                }
                res = generateListCardInfo(context, tableNumber, itemInfoList,
                        itemContentUri);
                break;
            case 2:
                res = generateListDeepShortcutInfo(context, tableNumber, itemInfoList,
                        itemContentUri, clearLauncherDatabase, mode);
                break;
        }
        return res;
    }

    /**
     * Null entries are skipped and every other widget becomes one insert, all applied in a single
     * batch. The same restore index and total count are passed to each widget in the list.
     */
    private static boolean generateListWidgetInfo(Context context, int tableNumber,
            ArrayList<BackupItemInfo> itemInfoList, Uri notifyUri, LauncherMode mode, int restoreDawnIndex, int totalRestoreApps) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (BackupItemInfo itemInfo : itemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            ContentProviderOperation operation = generateWidgetInfo(context, tableNumber, itemInfo,
                    notifyUri, mode, restoreDawnIndex, totalRestoreApps);
            ops.add(operation);
        }

        return OplusLauncherDbUtils.applyBatch(context, ops);
    }

    /**
     * generate the {@link ContentProviderOperation} for a widget item.
     */
    public static ContentProviderOperation generateWidgetInfo(Context context, int tableNumber,
            BackupItemInfo widgetInfo, Uri notifyUri, LauncherMode mode, int restoreDawnIndex, int totalRestoreApps) {
        // Ids are rewritten in place before any field is read. The widget adjustment below
        // therefore works on the item after this id change.
        BackupRestoreUtils.adjustBackupDataModelItemInfo(context, tableNumber, widgetInfo);

        final int defaultStatus = 1;
        // Widgets are placed by this widget adjustment, which also gets the mode and the restore
        // index and total. The icon kinds use adjustScreenIdForRestore instead.
        BackupRestoreUtils.adjustItemWidgetInfoForRestore(context, widgetInfo, mode, restoreDawnIndex, totalRestoreApps);

        final ContentValues values = new ContentValues();
        values.put("itemType", widgetInfo.getItemType());
        values.put("_id", widgetInfo.getId());
        values.put("appWidgetProvider", widgetInfo.getAppWidgetProvider());
        values.put("container", widgetInfo.getContainer());
        values.put("screen", widgetInfo.getScreenId());
        values.put("cellX", widgetInfo.getCellX());
        values.put("cellY", widgetInfo.getCellY());
        values.put("spanX", widgetInfo.getSpanX());
        values.put("spanY", widgetInfo.getSpanY());
        values.put("appWidgetId", widgetInfo.getAppWidgetId());
        // The backed-up status is OR-ed with 1 and 0x20, so both bits are always set in the stored
        // value. For example, a status of 0 is written as 0x21 (33) and a status of 4 as 0x25
        // (37).
        values.put("restored", widgetInfo.getStatus() | defaultStatus |
                0x20);

        // Building the operation does not touch the database. The insert only runs when the list
        // method applies the batch to the URI chosen by generateModeLayoutMap.
        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(notifyUri).withValues(values);

        OplusFileLog.d(TAG, "generateOneItemInfo -- itemType: widget, widgetInfo is " + widgetInfo);
        final ContentProviderOperation operation = builder.build();

        return operation;
    }

    /**
     * Like the other list methods, this skips null entries and applies the whole list in one
     * batch. The per-card builder needs no context.
     */
    private static boolean generateListCardInfo(Context context, int tableNumber,
            ArrayList<BackupItemInfo> itemInfoList, Uri notifyUri) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (BackupItemInfo itemInfo : itemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            ContentProviderOperation operation =
                    generateCardInfo(tableNumber, itemInfo, notifyUri);
            ops.add(operation);
        }

        return OplusLauncherDbUtils.applyBatch(context, ops);
    }

    /**
     * generate the {@link ContentProviderOperation} for a card item.
     */
    public static ContentProviderOperation generateCardInfo(int tableNumber,
            BackupItemInfo cardInfo, Uri notifyUri) {
        // adjust all id of the items.
        BackupRestoreUtils.adjustBackupDataModelItemInfo(null, tableNumber, cardInfo);
        // make the item positions correct.
        BackupRestoreUtils.adjustScreenIdForRestore(cardInfo);

        // Card rows carry card_type, service_id and card_category, plus a widget id and provider.
        // Unlike widget rows, they get no restored column.
        final ContentValues values = new ContentValues();
        values.put("itemType", cardInfo.getItemType());
        values.put("_id", cardInfo.getId());
        values.put("title", cardInfo.getTitle());
        values.put("container", cardInfo.getContainer());
        values.put("screen", cardInfo.getScreenId());
        values.put("cellX", cardInfo.getCellX());
        values.put("cellY", cardInfo.getCellY());
        values.put("spanX", cardInfo.getSpanX());
        values.put("spanY", cardInfo.getSpanY());
        values.put("card_type", cardInfo.getCardType());
        values.put("service_id", cardInfo.getServiceId());
        values.put("card_category", cardInfo.getCardCategory());
        values.put("appWidgetId", cardInfo.getAppWidgetId());
        values.put("appWidgetProvider", cardInfo.getAppWidgetProvider());

        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(notifyUri).withValues(values);

        OplusFileLog.d(TAG, "generateOneItemInfo -- itemType: card, cardInfo is " + cardInfo);
        final ContentProviderOperation operation = builder.build();

        return operation;
    }

    /**
     * The pinned-shortcut map and the ShortcutManager are looked up once, before the loop, and
     * every item in the list shares that same map and manager. The clear flag is received here but
     * not passed on to the per-item builder.
     */
    private static boolean generateListDeepShortcutInfo(Context context, int tableNumber,
            ArrayList<BackupItemInfo> itemInfoList, Uri notifyUri,
            boolean clearLauncherDatabase, LauncherMode mode) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        Map<ShortcutKey, ShortcutInfo> usefulPinnedShortcuts =
                ShortcutUtils.initAllUserPinnedShortcuts(TAG, context);
        // getSystemService may return null, and the per-item builder declares this parameter as
        // nullable.
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);

        for (BackupItemInfo itemInfo : itemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            ContentProviderOperation operation =
                    generateDeepShortcutInfo(context, tableNumber, itemInfo, notifyUri,
                            mode, usefulPinnedShortcuts, sm);
            ops.add(operation);
        }

        return OplusLauncherDbUtils.applyBatch(context, ops);
    }

    /**
     * generate the {@link ContentProviderOperation} for a deep shortcut item.
     */
    public static ContentProviderOperation generateDeepShortcutInfo(Context context,
            int tableNumber,
            BackupItemInfo deepShortcutInfo, Uri notifyUri, LauncherMode mode,
            Map<ShortcutKey, ShortcutInfo> usefulPinnedShortcuts, @Nullable ShortcutManager sm) {
        // adjust all id of the items.
        BackupRestoreUtils.adjustBackupDataModelItemInfo(context, tableNumber, deepShortcutInfo);
        // make the folder and the deep shortcuts icon positions correct.
        BackupRestoreUtils.adjustScreenIdForRestore(deepShortcutInfo);

        // Deep shortcut rows store the backed-up status in restored as it is, with no extra bits
        // added as in the widget path.
        final ContentValues values = new ContentValues();
        values.put("itemType", deepShortcutInfo.getItemType());
        values.put("_id", deepShortcutInfo.getId());
        values.put("title", deepShortcutInfo.getTitle());
        values.put("intent", deepShortcutInfo.getIntent());
        values.put("container", deepShortcutInfo.getContainer());
        values.put("screen", deepShortcutInfo.getScreenId());
        values.put("cellX", deepShortcutInfo.getCellX());
        values.put("cellY", deepShortcutInfo.getCellY());
        values.put("spanX", deepShortcutInfo.getSpanX());
        values.put("spanY", deepShortcutInfo.getSpanY());
        values.put("rank", deepShortcutInfo.getRank());
        values.put("profileId", deepShortcutInfo.getProfileId());
        values.put("user_id", deepShortcutInfo.getUserId());
        values.put("iconType", deepShortcutInfo.getIconType());
        values.put("restored", deepShortcutInfo.getStatus());

        // record the restored deep shortcut.
        ShortcutRestoreHelper.recordRestoreShortcuts(mode, deepShortcutInfo);

        // pin the deep shortcut.
        ShortcutRestoreHelper.rePinShortcutsForRestore(context, mode, deepShortcutInfo, usefulPinnedShortcuts, sm);

        // The recording and re-pinning above run while the operation is built, before the batch is
        // applied. They have already taken effect even if the later applyBatch call reports
        // failure.
        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(notifyUri).withValues(values);
        OplusFileLog.d(TAG, "generateOneItemInfo -- itemType: deepShortcut, deepShortcutInfo is " + deepShortcutInfo);
        final ContentProviderOperation operation = builder.build();

        return operation;
    }

    /**
     * Null entries are skipped; each URL shortcut becomes one insert, and all are applied
     * together.
     */
    private static boolean generateListUrlShortcutInfo(Context context, int tableNumber,
            ArrayList<BackupItemInfo> itemInfoList, Uri notifyUri) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (BackupItemInfo itemInfo : itemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            ContentProviderOperation operation =
                    generateUrlShortcutInfo(tableNumber, itemInfo, notifyUri);
            ops.add(operation);
        }

        return OplusLauncherDbUtils.applyBatch(context, ops);
    }

    /**
     * generate the {@link ContentProviderOperation} for a url shortcut item.
     */
    public static ContentProviderOperation generateUrlShortcutInfo(int tableNumber,
            BackupItemInfo urlShortcutInfo, Uri notifyUri) {
        // adjust all id of the items.
        BackupRestoreUtils.adjustBackupDataModelItemInfo(null, tableNumber, urlShortcutInfo);
        // make the folder and the url shortcuts icon positions correct.
        BackupRestoreUtils.adjustScreenIdForRestore(urlShortcutInfo);

        // The layout columns match the deep shortcut row, but no pinning or recording step runs
        // for URL shortcuts.
        final ContentValues values = new ContentValues();
        values.put("itemType", urlShortcutInfo.getItemType());
        values.put("_id", urlShortcutInfo.getId());
        values.put("title", urlShortcutInfo.getTitle());
        values.put("intent", urlShortcutInfo.getIntent());
        values.put("container", urlShortcutInfo.getContainer());
        values.put("screen", urlShortcutInfo.getScreenId());
        values.put("cellX", urlShortcutInfo.getCellX());
        values.put("cellY", urlShortcutInfo.getCellY());
        values.put("spanX", urlShortcutInfo.getSpanX());
        values.put("spanY", urlShortcutInfo.getSpanY());
        values.put("rank", urlShortcutInfo.getRank());
        values.put("profileId", urlShortcutInfo.getProfileId());
        values.put("user_id", urlShortcutInfo.getUserId());
        values.put("iconType", urlShortcutInfo.getIconType());
        // Only icon type 0 writes iconPackage and iconResource. For any other icon type both
        // columns are left out of the insert.
        if (urlShortcutInfo.getIconType() == 0) {
            LogUtils.d("Backup", TAG, "ADD restore iconPack-Source " + urlShortcutInfo.getIconPackage() + "-" + urlShortcutInfo
                    .getIconResource());
            values.put("iconPackage", urlShortcutInfo.getIconPackage());
            values.put("iconResource", urlShortcutInfo.getIconResource());
        }

        values.put("restored", urlShortcutInfo.getStatus());

        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(notifyUri).withValues(values);
        OplusFileLog.d(TAG, "generateOneItemInfo -- itemType: urlShortcut, urlShortcutInfo is " + urlShortcutInfo);
        final ContentProviderOperation operation = builder.build();

        return operation;
    }

    /**
     * Null entries are skipped; each folder becomes one insert, and all are applied in one batch
     * to the item URI.
     */
    private static boolean generateListFolderInfo(Context context, int tableNumber,
            ArrayList<BackupItemInfo> itemInfoList, Uri notifyUri, LauncherMode mode) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (BackupItemInfo itemInfo : itemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            ContentProviderOperation operation =
                    generateFolderInfo(tableNumber, itemInfo, notifyUri, mode);
            ops.add(operation);
        }

        return OplusLauncherDbUtils.applyBatch(context, ops);
    }

    /**
     * generate the {@link ContentProviderOperation} for a folder item.
     */
    public static ContentProviderOperation generateFolderInfo(int tableNumber,
            BackupItemInfo folderInfo, Uri notifyUri, LauncherMode mode) {
        // adjust all id of the items.
        BackupRestoreUtils.adjustBackupDataModelItemInfo(null, tableNumber, folderInfo);
        // make the folder and the dock icon positions correct.
        BackupRestoreUtils.adjustScreenIdForRestore(folderInfo);

        // Folder rows carry title and position only, with no intent, rank, profile or restored
        // column.
        final ContentValues values = new ContentValues();
        values.put("itemType", folderInfo.getItemType());
        values.put("_id", folderInfo.getId());
        values.put("title", folderInfo.getTitle());
        values.put("container", folderInfo.getContainer());
        values.put("screen", folderInfo.getScreenId());
        values.put("cellX", folderInfo.getCellX());
        values.put("cellY", folderInfo.getCellY());
        values.put("spanX", folderInfo.getSpanX());
        values.put("spanY", folderInfo.getSpanY());
        // recommendId is written only when the mode supports recommended apps; otherwise the
        // column is absent from the insert.
        boolean isSupportRecommendApp = FeatureOption.isSupportRecommendApp(mode);
        if (isSupportRecommendApp) {
            values.put("recommendId", folderInfo.getRecommendId());
        }

        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(notifyUri).withValues(values);

        OplusFileLog.d(TAG, "generateOneItemInfo -- itemType: folder, folderInfo is " + folderInfo + ", isSupportRecommendApp = " + isSupportRecommendApp);
        final ContentProviderOperation operation = builder.build();

        return operation;
    }

    /**
     * Null entries are skipped; each application becomes one insert, and all are applied together.
     */
    private static boolean generateListApplicationInfo(Context context, int tableNumber,
            ArrayList<BackupItemInfo> itemInfoList, Uri notifyUri) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (BackupItemInfo itemInfo : itemInfoList) {
            if (itemInfo == null) {
                continue;
            }
            ContentProviderOperation operation =
                    generateApplicationInfo(context, tableNumber, itemInfo, notifyUri);
            ops.add(operation);
        }

        return OplusLauncherDbUtils.applyBatch(context, ops);
    }

    /**
     * generate the {@link ContentProviderOperation} for an application item.
     */
    public static ContentProviderOperation generateApplicationInfo(Context context, int tableNumber,
            BackupItemInfo appInfo, Uri notifyUri) {
        // adjust all id of the items.
        BackupRestoreUtils.adjustBackupDataModelItemInfo(context, tableNumber, appInfo);
        // if the app icon is in the special pos, such as hotseat.
        BackupRestoreUtils.adjustItemApplicationInfoForRestore(context, appInfo);

        // Unlike the icon kinds, app positions are fixed by adjustItemApplicationInfoForRestore
        // rather than adjustScreenIdForRestore. The columns below are then copied from the
        // adjusted item.
        final ContentValues values = new ContentValues();
        values.put("itemType", appInfo.getItemType());
        values.put("_id", appInfo.getId());
        values.put("title", appInfo.getTitle());
        values.put("intent", appInfo.getIntent());
        values.put("container", appInfo.getContainer());
        values.put("screen", appInfo.getScreenId());
        values.put("cellX", appInfo.getCellX());
        values.put("cellY", appInfo.getCellY());
        values.put("spanX", appInfo.getSpanX());
        values.put("spanY", appInfo.getSpanY());
        values.put("rank", appInfo.getRank());
        values.put("profileId", appInfo.getProfileId());
        values.put("user_id", appInfo.getUserId());
        //RestoreStatus
        if (BackupRestoreUtils.filterNewInstallingAppWhenBackup(appInfo)) {   //restore new Installing apps
            // Only apps that filterNewInstallingAppWhenBackup selects get icon columns: the icon
            // type, the icon resource, and an icon blob. The blob is made by loading the image
            // from the icon resource path and flattening it with GraphicsUtils.
            FileLog.d(TAG, "ADD restore a new installing" + " package = " + appInfo.getPackageName()
                    + ", title = " + appInfo.getTitle() + ", screen = " + appInfo.getScreenId()
                    + ", cell:(" + appInfo.getCellX() + ", " + appInfo.getCellY() + ")"
                    + ", app: " + appInfo.getId() + "");

            values.put("iconType", appInfo.getIconType());
            values.put("iconResource", appInfo.getIconResource());
            values.put("restored", appInfo.getStatus());
            values.put("icon", GraphicsUtils.flattenBitmap(DownloadAppUtils.loadIconFromIconPath(context,
                    appInfo.getIconResource(), true)));
        }
        // Written for every app. Inside the branch above the same key was already put, and this
        // put replaces it with the identical status.
        values.put("restored", appInfo.getStatus());

        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(notifyUri).withValues(values);

        OplusFileLog.d(TAG, "generateOneItemInfo -- itemType: application, appInfo is " + appInfo);
        final ContentProviderOperation operation = builder.build();

        return operation;
    }

    /**
     * generate all the screens info.so in this time, the screen data can't be restored in wrong order.
     *
     * @param context                   the context.
     * @param primaryScreensArrayList   {@link ScreenInfo}s.
     */
    private static boolean generateListScreenInfo(Context context, ArrayList<ScreenInfo> primaryScreensArrayList, Uri notifyUri) {
        // Builds one insert for each screen that passes the checks below, and applies all of them
        // in a single batch to the screen URI.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        if (LogUtils.isLogOpen()) {
            LogUtils.d("Backup", TAG, "generateListScreenInfo: screenList count is " + primaryScreensArrayList.size());
        }

        // i is the position in the backup list. It matters only because id 0 is allowed at
        // position 0 alone.
        for (int i = 0; i < primaryScreensArrayList.size(); i++) {
            ScreenInfo screenInfo = primaryScreensArrayList.get(i);
            if (screenInfo == null) {
                OplusFileLog.e(TAG, "generateOneScreenInfo -- generate error screenInfo is null");
                continue;
            }
            // The id and the rank each come from a helper that is given the new value and the old
            // backed-up value. A negative result from either helper rejects the screen.
            final int screenId = BackupRestoreUtils
                    .getRestoredIdCompatOplus60(screenInfo.mNewId, screenInfo.mOldScreenId);
            final int screenRank = BackupRestoreUtils.getRestoredScreenRankCompatOplus60(screenInfo.mNewScreenRank, screenInfo.mOldScreenNum);
            // only the first screen may restore with screen id 0.
            if (screenId >= 0 && screenRank >= 0 &&
                    (i == 0 || screenId != 0)) {
                // Example: for computed ids [0, 3, 0] with non-negative ranks, entries 0 and 1 are
                // inserted and entry 2 is rejected, because only index 0 may use id 0. A rank of
                // -1 at any index is also rejected.
                ContentProviderOperation operation =
                        generateScreenInfo(screenInfo, screenId, screenRank, notifyUri);

                ops.add(operation);
                OplusFileLog.d(TAG, "generateOneScreenInfo -- screenInfo is " + screenInfo);
            } else {
                // A rejected screen is logged and recorded in BRShortStatistics but does not fail
                // the method. The batch still applies the accepted screens.
                String msg = "generateOneScreenInfo -- generate error screenInfo is " + screenInfo;
                LogUtils.e(TAG, msg);
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, msg);
            }
        }

        return OplusLauncherDbUtils.applyBatch(context, ops);
    }

    /**
     * Screen rows hold only the computed id and rank; the caller has already checked both are
     * non-negative.
     */
    private static ContentProviderOperation generateScreenInfo(ScreenInfo screenInfo,
            final int actualScreenId, final int actualScreenRank, Uri notifyUri) {
        final ContentValues values = new ContentValues();
        values.put("_id", actualScreenId);
        values.put("screenRank", actualScreenRank);

        final ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(notifyUri).withValues(values);

        OplusFileLog.d(TAG, "generateOneScreenInfo -- screenInfo is " + screenInfo);
        final ContentProviderOperation operation = builder.build();

        return operation;
    }

    /**
     * Inserts every list of one mode's layout map, screens first, and returns the outcome of the
     * last non-empty list.
     */
    private static boolean generateModeLayoutMap(Context context, LauncherMode mode,
                                                 SparseArray<ArrayList<?>> layoutMap, boolean clearLauncherDatabase,
                                                 int restoreDawnIndex, int totalRestoreApps) {
        boolean result = false;

        // Keys 0 through size()-1 are looked up by key value in ascending order, so the key 0
        // screens are inserted before any item list. A key missing from the map returns null and
        // is logged as empty.
        for (int mapKey = 0; mapKey < layoutMap.size(); mapKey++) {
            ArrayList<?> list = layoutMap.get(mapKey);
            if (list != null && list.size() > 0) {
                OplusFileLog.d(TAG, "generateModeLayoutMap: -- mapKey = " + mapKey
                        + ", listSize = " + list.size() + ", Mode: " + mode);
                // Screens are written to the mode's screen content URI, and items to the no-notify
                // URI from LauncherDBUtils.
                if (mapKey == 0) {
                    //generate the workspace screens.
                    final Uri screenContentUri =
                            LauncherModeManager.getScreenContentUri(context, mode);
                    result = generateListScreenInfo(context, (ArrayList<ScreenInfo>) list, screenContentUri);

                    // clearEmptyTableIfNeeded runs only after the screen batch succeeds, and its
                    // outcome replaces the screen result.
                    if (result) {
                        // Clear the empty screens or cells when it's first backup the current mode.
                        result = LauncherDBUtils.clearEmptyTableIfNeeded(context, mode);
                        LogUtils.d("Backup", TAG, "generateModeLayoutMap Screens: clearEmptyTableIfNeeded = " + result);
                    }
                } else {
                    //generate the workspace apps, widgets, contains the drawer apps and widgets.
                    final Uri itemContentUri =
                            LauncherDBUtils.getNoNotifyUri(context, mode);
                    // The raw list is cast according to its key: key 0 must hold ScreenInfo and
                    // other keys BackupItemInfo. A wrong element type would surface as a
                    // ClassCastException when the per-kind code reads the list.
                    result = generateListItemInfo(context, mapKey, (ArrayList<BackupItemInfo>) list,
                            itemContentUri, clearLauncherDatabase, mode, restoreDawnIndex, totalRestoreApps);
                }

                // A failure is logged and recorded but does not stop the loop, so later keys are
                // still processed.
                if (!result) {
                    String msg = "generateModeLayoutMap failed: -- mapKey = " + mapKey
                            + ", listSize = " + list.size() + ", Mode: " + mode;
                    LogUtils.d("Backup", TAG, msg);
                    BRShortStatistics.INSTANCE.recordRestoreLog(TAG, msg);
                }
            } else {
                LogUtils.d("Backup", TAG, "generateModeLayoutMap: -- mapKey = " + mapKey
                        + ", listSize = " + 0 + ", Mode: " + mode);
            }
        }

        // result is overwritten for each non-empty key, so it reflects only the last one
        // processed. Empty and missing keys leave it unchanged, and it stays false if every list
        // is empty.
        return result;
    }
}
