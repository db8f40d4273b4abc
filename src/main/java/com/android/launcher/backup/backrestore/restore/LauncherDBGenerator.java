/*
 * Writes a backed-up launcher layout for one launcher mode into the launcher database. The layout
 * map is keyed by item type: key 0 holds screens, and keys 1 to 8 hold applications, deep
 * shortcuts, folders, widgets, cards, URL shortcuts, stacks and shortcut containers. Before any
 * insert, two preprocessing passes edit the map in place. The first moves stack widgets and cards
 * beyond the per-stack limit onto free cells of the last desktop screen, appending screens when
 * needed. Each key's list then becomes insert operations, applied as one batch per key. The public
 * per-item generators build a single insert, so callers can also use them on their own.
 */
package com.android.launcher.backup.backrestore.restore;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.config.FeatureOption;
import com.android.common.logcontroller.LogControllerWriter;
import com.android.common.util.IconUtils;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher.backup.mode.BackupDataModel;
import com.android.launcher.backup.mode.BackupRestoreContract;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.backup.util.BackupRestoreUtils;
import com.android.launcher.backup.util.LauncherDBUtils;
import com.android.launcher.backup.util.ShortcutUtils;
import com.android.launcher.download.DownloadAppUtils;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.utils.RotationDbUtils;
import com.android.launcher3.icons.GraphicsUtils;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.view.StackExternalAnimationHelper;
import com.android.launcher3.util.GridOccupancy;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Generate launcher data to launcher data base for backup and restore
 *
 */
public class LauncherDBGenerator {
    /**
     * Log tag shared by every log line and restore statistics record written from this class.
     */
    private static final String TAG = "BR-Launcher_LauncherDBGenerator";

    /**
     * Runs both preprocessing passes, then writes each non-empty list of the map. Screens go to
     * the mode's screen content URI and items go to the no-notify URI. Because success is
     * reassigned for every non-empty key, the returned value reports only the last list written.
     * Failures of earlier keys show up only in the logs and restore statistics.
     */
    private static boolean generateModeLayoutMap(Context context, LauncherMode mode,
            SparseArray<ArrayList<?>> layoutMap, int screenWidth, int screenHeight) {
        // Must run before the write loop: it can move stack items to the desktop and append
        // screens to the key 0 list. Those changes are only persisted if they happen before keys
        // 0, 4 and 5 are written. An exception here is logged and the restore goes on with the
        // unmodified layout.
        try {
            preprocessStackExcessCardsToLastScreen(layoutMap, screenWidth, screenHeight);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("generateModeLayoutMap: error, e: ", TAG, e);
        }
        // Second preprocessing pass, also before any insert. It is wrapped separately so that its
        // failure does not skip the writes.
        try {
            BackupRestoreUtils.preprocessOnePlusWidgetSpanYAndShiftOverlaps(layoutMap, mode, screenWidth, screenHeight);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("generateModeLayoutMap: preprocessOnePlusWidgetSpanYAndShiftOverlaps error, e: ", TAG, e);
        }
        // Starts false. If every list is empty or null, nothing is written and the method returns
        // false.
        boolean success = false;
        // Iterates mapKey from 0 to size() - 1 and looks each one up by key with SparseArray.get,
        // not by index position.
        for (int mapKey = 0; mapKey < layoutMap.size(); mapKey++) {
            ArrayList<?> list = layoutMap.get(mapKey);
            int listSize = (list == null) ? 0 : list.size();
            if ((list != null) && !list.isEmpty()) {
                LogUtils.toFile(TAG, "generateModeLayoutMap: -- mapKey = " + mapKey
                        + ", listSize = " + listSize + ", Mode: " + mode);
                // Key 0 holds ScreenInfo entries, not BackupItemInfo, so it takes the screen path
                // with its own URI. clearEmptyTableIfNeeded runs only when the screen batch
                // succeeded.
                if (mapKey == 0) {
                    success = generateListScreenInfo(context, (ArrayList<BackupRestoreContract.ScreenInfo>) list,
                            LauncherModeManager.getScreenContentUri(context, mode));
                    if (success) {
                        success = LauncherDBUtils.clearEmptyTableIfNeeded(context, mode);
                        LogControllerWriter.logBoolean("generateModeLayoutMap Screens: clearEmptyTableIfNeeded = ",
                                "Backup", TAG, success);
                    }
                } else {
                    // Filters the item list in place before generation, so filtered entries
                    // produce no insert operation.
                    BackupRestoreUtils.blackListFilter((ArrayList<BackupRestoreContract.BackupItemInfo>) list, mapKey);
                    success = generateListItemInfo(context, mapKey, (ArrayList<BackupRestoreContract.BackupItemInfo>) list,
                            LauncherDBUtils.getNoNotifyUri(context, mode), mode, screenWidth, screenHeight);
                }

                // A failed key is logged and recorded in the restore statistics, but the loop goes
                // on with the remaining keys.
                if (!success) {
                    String log = "generateModeLayoutMap failed: -- mapKey = " + mapKey + ", listSize = " + listSize
                            + ", Mode: " + mode;
                    LogUtils.d("Backup", TAG, log);
                    BRShortStatistics.INSTANCE.recordRestoreLog(TAG, log);
                }
            } else {
                LogUtils.d("Backup", TAG, "generateModeLayoutMap: -- mapKey = " + mapKey + ", listSize = 0" + ", Mode: " + mode);
            }
        }
        return success;
    }

    /**
     * Public entry point: unpacks the mode and layout map from the model and passes along the grid
     * width and height, which the grid code treats as cell counts.
     */
    public static boolean generateBackupDataModeToDB(Context context, BackupDataModel backupDataModel,
                                                     int screenWidth, int screenHeight) {
        return generateModeLayoutMap(context, backupDataModel.getMode(), backupDataModel.getLayoutMap(),
                screenWidth, screenHeight);
    }

    /**
     * Builds one screen insert per valid ScreenInfo and applies them as a single batch. Id and
     * rank come from the compat helpers, which choose between the new and old backup fields.
     * Entries with a negative id or rank are dropped and recorded. For duplicate restored ids, the
     * first entry wins: with two entries mapping to id 3, the second is logged as dropped and the
     * first is kept.
     */
    private static boolean generateListScreenInfo(Context context,
            ArrayList<BackupRestoreContract.ScreenInfo> screenList, Uri screenUri) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "generateListScreenInfo: screenList: " + screenList);
        }
        // Tracks the restored screen ids already emitted, so a later entry with the same id cannot
        // insert a second row with the same _id.
        ArrayMap<Integer, BackupRestoreContract.ScreenInfo> existingScreens = new ArrayMap<>();
        for (int i = 0; i < screenList.size(); i++) {
            BackupRestoreContract.ScreenInfo screenInfo = screenList.get(i);
            ContentProviderOperation op;
            if (screenInfo != null) {
                // The restored id and rank are computed here rather than read directly from
                // mNewId, so the same values used for the duplicate check are also written to the
                // row.
                int id =
                        BackupRestoreUtils.getRestoredIdCompatOplus60(screenInfo.mNewId, screenInfo.mOldScreenId);
                int screenRank =
                        BackupRestoreUtils.getRestoredScreenRankCompatOplus60(screenInfo.mNewScreenRank, screenInfo.mOldScreenNum);
                // Checks both values because a negative result from either compat helper marks the
                // entry as unusable.
                if (!(id < 0 || screenRank < 0)) {
                    // On a duplicate, the incoming entry is the one logged and skipped. The entry
                    // already in the map is what "keep" refers to.
                    if (existingScreens.get(id) != null) {
                        String msg = "generateOneScreenInfo -- generate error drop screenInfo "
                                + screenInfo + " keep " + existingScreens.get(id);
                        LogUtils.toFile(TAG, msg);
                        BRShortStatistics.INSTANCE.recordRestoreLog(TAG, msg);
                        continue;
                    }
                    existingScreens.put(id, screenInfo);
                    op = generateScreenInfo(screenInfo, id, screenRank, screenUri);
                    opList.add(op);
                    LogUtils.toFile(TAG, "generateOneScreenInfo -- screenInfo is " + screenInfo);
                    continue;
                }
                // Reached only when id or rank is negative; the entry is recorded but produces no
                // row.
                String msg = "generateOneScreenInfo -- generate error screenInfo is "
                        + screenInfo;
                LogUtils.toFile(TAG, msg);
                BRShortStatistics.INSTANCE.recordRestoreLog(TAG, msg);
                continue;
            }
            // Null entries are only logged to file and are not recorded in the restore statistics.
            LogUtils.toFile(TAG, "generateOneScreenInfo -- generate error screenInfo is null");
        }

        // All screen rows go out in one applyBatch call, so the boolean reflects the batch as a
        // whole, not individual screens.
        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Dispatches a typed list to its generator by layout key. The key itself is passed along as
     * the version argument of each generator. Unknown keys fall to default and return false.
     */
    private static boolean generateListItemInfo(Context context, int type, ArrayList<BackupRestoreContract.BackupItemInfo> itemList,
                                               Uri uri, LauncherMode mode, int screenWidth, int screenHeight) {
        boolean success = false;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Backup", TAG, "generateListItemInfo: Type: " + BackupRestoreContract.Constants.getDesc(type));
        }
        // Key 1 is applications, 2 deep shortcuts, 3 folders, 4 widgets, 5 cards, 6 URL shortcuts,
        // 7 stacks, and 8 shortcut containers, which reuse the folder generator.
        switch (type) {
            case 1:
                success = generateListApplicationInfo(context, type, itemList, uri);
                break;
            case 2:
                success = generateListDeepShortcutInfo(context, type, itemList, uri, mode);
                break;
            case 3:
                success = generateListFolderInfo(context, type, itemList, uri, mode);
                break;
            case 4:
                success = generateListWidgetInfo(context, type, itemList, uri, mode, screenWidth, screenHeight);
                break;
            case 5:
                // When cards are not supported, the list is skipped and reported as success.
                // Otherwise the assignment inside the condition keeps the card batch result, so a
                // failed card batch leaves success false.
                if (!FeatureOption.isSupportCard() || (success = generateListCardInfo(context, type, itemList, uri, screenWidth, screenHeight, mode))) {
                    success = true;
                }
                break;
            case 6:
                success = generateListUrlShortcutInfo(context, type, itemList, uri);
                break;
            case 7:
                success = generateListStackInfo(context, type, itemList, uri);
                break;
            case 8:
                success = generateListShortcutContainerInfo(context, type, itemList, uri, mode);
                break;
            default:
                break;
        }
        return success;
    }

    /**
     * Builds the insert for one deep shortcut. It adjusts the item for the backup version and the
     * restored screen id before reading any field, so the row carries the adjusted values. It also
     * records the shortcut for the mode and re-pins it through the shared pinned-shortcut map. The
     * shortcut manager may be null, as the annotation allows.
     */
    public static ContentProviderOperation generateDeepShortcutInfo(Context context, int version, BackupRestoreContract.BackupItemInfo deepShortcutInfo, Uri deepShortcutUri, LauncherMode mode, Map<ShortcutKey, ShortcutInfo> pinnedShortcuts, @Nullable ShortcutManager shortcutManager) {
        BackupRestoreUtils.adjustBackupDataModelItemInfo(context, version, deepShortcutInfo);
        BackupRestoreUtils.adjustScreenIdForRestore(deepShortcutInfo);
        ContentValues values = new ContentValues();
        values.put("itemType", deepShortcutInfo.getItemType());
        values.put("_id", deepShortcutInfo.getId());
        values.put("title", deepShortcutInfo.getTitle());
        values.put("intent", deepShortcutInfo.getIntent());
        values.put("container", deepShortcutInfo.getContainer());
        values.put("screen", deepShortcutInfo.getScreenId());
        RotationDbUtils.valuesPutCellXYAndVertical(values, deepShortcutInfo);
        values.put("spanX", deepShortcutInfo.getSpanX());
        values.put("spanY", deepShortcutInfo.getSpanY());
        values.put("rank", deepShortcutInfo.getRank());
        values.put("profileId", deepShortcutInfo.getProfileId());
        values.put("user_id", deepShortcutInfo.getUserId());
        values.put("iconType", deepShortcutInfo.getIconType());
        values.put("restored", deepShortcutInfo.getStatus());
        values.put("options", deepShortcutInfo.getOptions());

        // Recording and re-pinning happen while the operation is built, before the batch is
        // applied. These side effects therefore occur even if the later batch fails.
        ShortcutRestoreHelper.recordRestoreShortcuts(mode, deepShortcutInfo);
        ShortcutRestoreHelper.rePinShortcutsForRestore(context, mode, deepShortcutInfo, pinnedShortcuts, shortcutManager);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(deepShortcutUri).withValues(values);
        LogUtils.toFile(TAG, "generateOneItemInfo -- itemType: deepShortcut, deepShortcutInfo is " + deepShortcutInfo);
        return builder.build();
    }

    /**
     * Queries pinned shortcuts for all users and fetches the ShortcutManager once per list, then
     * shares both across every item instead of repeating the lookup per shortcut.
     */
    private static boolean generateListDeepShortcutInfo(Context context, int version, ArrayList<BackupRestoreContract.BackupItemInfo> deepShortcutInfoList, Uri deepShortcutUri, LauncherMode mode) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        // The pinned map is built before the loop, so every shortcut in this restore is checked
        // against the same snapshot.
        Map<ShortcutKey, ShortcutInfo> pinnedShortcuts = ShortcutUtils.initAllUserPinnedShortcuts(TAG, context);
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        for (BackupRestoreContract.BackupItemInfo deepShortcutInfo : deepShortcutInfoList) {
            if (deepShortcutInfo != null) {
                opList.add(generateDeepShortcutInfo(context, version, deepShortcutInfo, deepShortcutUri, mode, pinnedShortcuts, shortcutManager));
            }
        }

        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Builds the insert for one application item after version and application-specific restore
     * adjustments. Items that filterNewInstallingAppWhenBackup selects also get icon type, icon
     * resource and a flattened icon bitmap. This lets the row show an icon while the package is
     * still being installed.
     */
    public static ContentProviderOperation generateApplicationInfo(Context context, int version, BackupRestoreContract.BackupItemInfo appInfo, Uri appUri) {
        BackupRestoreUtils.adjustBackupDataModelItemInfo(context, version, appInfo);
        BackupRestoreUtils.adjustItemApplicationInfoForRestore(context, appInfo);
        ContentValues values = new ContentValues();
        values.put("itemType", appInfo.getItemType());
        values.put("_id", appInfo.getId());
        values.put("title", appInfo.getTitle());
        values.put("intent", appInfo.getIntent());
        values.put("container", appInfo.getContainer());
        values.put("screen", appInfo.getScreenId());
        RotationDbUtils.valuesPutCellXYAndVertical(values, appInfo);
        values.put("spanX", appInfo.getSpanX());
        values.put("spanY", appInfo.getSpanY());
        values.put("rank", appInfo.getRank());
        values.put("profileId", appInfo.getProfileId());
        values.put("user_id", appInfo.getUserId());

        // Only apps selected by this filter get the extra icon columns. Other apps are written
        // without icon, iconType or iconResource.
        if (BackupRestoreUtils.filterNewInstallingAppWhenBackup(appInfo)) {
            String pkg = appInfo.getPackageName();
            String title = appInfo.getTitle();
            int screen = appInfo.getScreenId();
            int cellX = appInfo.getCellX();
            int cellY = appInfo.getCellY();
            int vCellX = appInfo.getVCellX();
            int vCellY = appInfo.getVCellY();
            long appId = appInfo.getId();
            FileLog.d(TAG, "ADD restore a new installing package = " + pkg
                    + ", title = " + title + ", screen = " + screen + ", cell:(" + cellX + ", " + cellY
                    + "), vCell:(" + vCellX + ", " + vCellY + "), app: " + appId);
            values.put("iconType", appInfo.getIconType());
            values.put("iconResource", appInfo.getIconResource());
            values.put("restored", appInfo.getStatus());
            Bitmap icon = null;
            // Items larger than 1x1 first try a morph icon sized to their span. Their component is
            // saved for the installing package. If no morph icon loads, they fall back to the icon
            // path, which is the same source used for 1x1 items.
            if (appInfo.getSpanX() > 1 || appInfo.getSpanY() > 1) {
                ComponentName app = new ComponentName(appInfo.getPackageName(), appInfo.getOriginClassName());
                DownloadAppsManager.saveRestoreInstallingComponentName(appInfo.getPackageName(), app);
                icon = IconUtils.loadRestoreInstallingMorphIcon(context, appInfo.getSpanX(), appInfo.getSpanY(), app);
                if (icon == null) {
                    icon = DownloadAppUtils.loadIconFromIconPath(context, appInfo.getIconResource(), true);
                }
            } else {
                icon = DownloadAppUtils.loadIconFromIconPath(context, appInfo.getIconResource(), true);
            }
            values.put("icon", GraphicsUtils.flattenBitmap(icon));
        }

        // Written for every application, including those that already set it above.
        // ContentValues.put replaces the earlier entry with the same status value.
        values.put("restored", appInfo.getStatus());
        values.put("options", appInfo.getOptions());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(appUri).withValues(values);
        LogUtils.toFile(TAG, "generateOneItemInfo -- itemType: application, appInfo is " + appInfo);
        return builder.build();
    }

    private static boolean generateListApplicationInfo(Context context, int version, ArrayList<BackupRestoreContract.BackupItemInfo> appInfoList, Uri appUri) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo appInfo : appInfoList) {
            if (appInfo != null) {
                opList.add(generateApplicationInfo(context, version, appInfo, appUri));
            }
        }

        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Builds the insert for one folder. It is also used for shortcut containers under key 8. It
     * runs the version adjustment without a Context and fixes the screen id before reading fields.
     */
    public static ContentProviderOperation generateFolderInfo(int version, BackupRestoreContract.BackupItemInfo folderInfo, Uri folderUri, LauncherMode mode) {
        BackupRestoreUtils.adjustBackupDataModelItemInfo((Context) null, version, folderInfo);
        BackupRestoreUtils.adjustScreenIdForRestore(folderInfo);
        ContentValues values = new ContentValues();
        values.put("itemType", folderInfo.getItemType());
        values.put("_id", folderInfo.getId());
        values.put("title", folderInfo.getTitle());
        values.put("container", folderInfo.getContainer());
        values.put("screen", folderInfo.getScreenId());
        RotationDbUtils.valuesPutCellXYAndVertical(values, folderInfo);
        values.put("spanX", folderInfo.getSpanX());
        values.put("spanY", folderInfo.getSpanY());
        values.put("options", folderInfo.getOptions());

        // The recommendId column is added only when the mode supports recommended apps. Otherwise
        // the column is left out of the insert entirely.
        boolean isSupportRecommendApp = FeatureOption.isSupportRecommendApp(mode);
        if (isSupportRecommendApp) {
            values.put("recommendId", folderInfo.getRecommendId());
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(folderUri).withValues(values);
        LogUtils.toFile(TAG, "generateOneItemInfo -- itemType: folder, folderInfo is " + folderInfo
                + ", isSupportRecommendApp = " + isSupportRecommendApp);
        return builder.build();
    }

    private static boolean generateListFolderInfo(Context context, int version, ArrayList<BackupRestoreContract.BackupItemInfo> folderInfoList, Uri folderUri, LauncherMode mode) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo folderInfo : folderInfoList) {
            if (folderInfo != null) {
                opList.add(generateFolderInfo(version, folderInfo, folderUri, mode));
            }
        }

        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Builds the insert for one widget. Spans are recalculated for the target grid except in
     * Simple mode, then widget-specific restore adjustments run. The span update comes first, so
     * the later adjustment sees the recalculated spans.
     */
    public static ContentProviderOperation generateWidgetInfo(Context context, int version, BackupRestoreContract.BackupItemInfo widgetInfo,
                                                              Uri widgetUri, LauncherMode mode, int screenWidth, int screenHeight) {
        BackupRestoreUtils.adjustBackupDataModelItemInfo(context, version, widgetInfo);
        // Simple mode keeps the backed-up span values; every other mode rescales them to
        // screenWidth and screenHeight.
        if (mode != LauncherMode.Simple) {
            OplusRestoreGridCompat.updateWidgetOrCardSpanForRestore(widgetInfo, screenWidth, screenHeight);
        }
        BackupRestoreUtils.adjustItemWidgetInfoForRestore(context, widgetInfo, mode, screenWidth, screenHeight);
        ContentValues values = new ContentValues();
        values.put("itemType", widgetInfo.getItemType());
        values.put("_id", widgetInfo.getId());
        values.put("appWidgetProvider", widgetInfo.getAppWidgetProvider());
        values.put("container", widgetInfo.getContainer());
        values.put("screen", widgetInfo.getScreenId());
        RotationDbUtils.valuesPutCellXYAndVertical(values, widgetInfo);
        values.put("spanX", widgetInfo.getSpanX());
        values.put("spanY", widgetInfo.getSpanY());
        values.put("rank", widgetInfo.getRank());
        values.put("appWidgetId", widgetInfo.getAppWidgetId());
        // ORs 0x21 into the backed-up status, so those bits are always set on restored widget
        // rows, whatever status was stored.
        values.put("restored", widgetInfo.getStatus() | 0x21);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(widgetUri).withValues(values);
        LogUtils.toFile(TAG, "generateOneItemInfo -- itemType: widget, widgetInfo is " + widgetInfo);
        return builder.build();
    }

    /**
     * Collects one widget insert per non-null entry and applies them in one batch; null entries
     * are skipped silently.
     */
    private static boolean generateListWidgetInfo(Context context, int version, ArrayList<BackupRestoreContract.BackupItemInfo> widgetInfoList,
                                                 Uri widgetUri, LauncherMode mode, int screenWidth, int screenHeight) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo widgetInfo : widgetInfoList) {
            if (widgetInfo != null) {
                opList.add(generateWidgetInfo(context, version, widgetInfo, widgetUri, mode, screenWidth, screenHeight));
            }
        }

        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Card counterpart of the widget list builder. It is only reached when the card feature is
     * supported, as the dispatcher checks.
     */
    private static boolean generateListCardInfo(Context context, int version, ArrayList<BackupRestoreContract.BackupItemInfo> cardInfoList, Uri cardUri, int screenWidth, int screenHeight, LauncherMode mode) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo cardInfo : cardInfoList) {
            if (cardInfo != null) {
                opList.add(generateCardInfo(version, cardInfo, cardUri, screenWidth, screenHeight, mode));
            }
        }

        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Builds the insert for one card. Spans are recalculated outside Simple mode, as for widgets,
     * and the screen id is adjusted. Card-specific columns are then written alongside the widget
     * id and provider, and no restored flags are set.
     */
    public static ContentProviderOperation generateCardInfo(int version, BackupRestoreContract.BackupItemInfo cardInfo, Uri cardUri, int screenWidth,
                                                            int screenHeight, LauncherMode mode) {
        // Runs without a Context, unlike the widget path, so any Context-dependent adjustment
        // inside the helper does not apply to cards.
        BackupRestoreUtils.adjustBackupDataModelItemInfo((Context) null, version, cardInfo);
        if (mode != LauncherMode.Simple) {
            OplusRestoreGridCompat.updateWidgetOrCardSpanForRestore(cardInfo, screenWidth, screenHeight);
        }
        BackupRestoreUtils.adjustScreenIdForRestore(cardInfo);
        ContentValues values = new ContentValues();
        values.put("itemType", cardInfo.getItemType());
        values.put("_id", cardInfo.getId());
        values.put("title", cardInfo.getTitle());
        values.put("container", cardInfo.getContainer());
        values.put("screen", cardInfo.getScreenId());
        RotationDbUtils.valuesPutCellXYAndVertical(values, cardInfo);
        values.put("spanX", cardInfo.getSpanX());
        values.put("spanY", cardInfo.getSpanY());
        values.put("rank", cardInfo.getRank());
        values.put("card_type", cardInfo.getCardType());
        values.put("service_id", cardInfo.getServiceId());
        values.put("editable_attributes", cardInfo.getEditableAttrs());
        values.put("theme_card_identification", cardInfo.getCardIdentification());
        values.put("card_category", cardInfo.getCardCategory());
        values.put("appWidgetId", cardInfo.getAppWidgetId());
        values.put("appWidgetProvider", cardInfo.getAppWidgetProvider());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(cardUri).withValues(values);
        LogUtils.toFile(TAG, "generateOneItemInfo -- itemType: card, cardInfo is " + cardInfo);
        return builder.build();
    }

    /**
     * Builds a screen row holding only _id and screenRank. Both values are computed by the caller,
     * which has already rejected negative ones and duplicate ids.
     */
    private static ContentProviderOperation generateScreenInfo(BackupRestoreContract.ScreenInfo screenInfo, int id, int screenRank, Uri screenUri) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("screenRank", screenRank);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(screenUri).withValues(values);
        LogUtils.toFile(TAG, "generateOneScreenInfo -- screenInfo is " + screenInfo);
        return builder.build();
    }

    /**
     * Builds the insert for one URL shortcut. The iconPackage and iconResource columns are written
     * only when the icon type is 0. For any other icon type, those two columns are left out of the
     * row.
     */
    public static ContentProviderOperation generateUrlShortcutInfo(int version, BackupRestoreContract.BackupItemInfo urlShortcutInfo, Uri urlShortcutUri) {
        BackupRestoreUtils.adjustBackupDataModelItemInfo((Context) null, version, urlShortcutInfo);
        BackupRestoreUtils.adjustScreenIdForRestore(urlShortcutInfo);
        ContentValues values = new ContentValues();
        values.put("itemType", urlShortcutInfo.getItemType());
        values.put("_id", urlShortcutInfo.getId());
        values.put("title", urlShortcutInfo.getTitle());
        values.put("intent", urlShortcutInfo.getIntent());
        values.put("container", urlShortcutInfo.getContainer());
        values.put("screen", urlShortcutInfo.getScreenId());
        RotationDbUtils.valuesPutCellXYAndVertical(values, urlShortcutInfo);
        values.put("spanX", urlShortcutInfo.getSpanX());
        values.put("spanY", urlShortcutInfo.getSpanY());
        values.put("rank", urlShortcutInfo.getRank());
        values.put("profileId", urlShortcutInfo.getProfileId());
        values.put("user_id", urlShortcutInfo.getUserId());
        values.put("iconType", urlShortcutInfo.getIconType());

        // Icon type 0 is the only case that logs and writes the package and resource pair; other
        // types write just iconType.
        if (urlShortcutInfo.getIconType() == 0) {
            LogUtils.d("Backup", TAG, "ADD restore iconPack-Source "
                    + urlShortcutInfo.getIconPackage() + "-" + urlShortcutInfo.getIconResource());
            values.put("iconPackage", urlShortcutInfo.getIconPackage());
            values.put("iconResource", urlShortcutInfo.getIconResource());
        }

        values.put("restored", urlShortcutInfo.getStatus());
        values.put("options", urlShortcutInfo.getOptions());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(urlShortcutUri).withValues(values);
        LogUtils.toFile(TAG, "generateOneItemInfo -- itemType: urlShortcut, urlShortcutInfo is " + urlShortcutInfo);
        return builder.build();
    }

    /**
     * Collects one URL-shortcut insert per non-null entry and applies them as one batch.
     */
    private static boolean generateListUrlShortcutInfo(Context context,
            int version,
            ArrayList<BackupRestoreContract.BackupItemInfo> urlShortcutInfoList,
            Uri urlShortcutUri) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo urlShortcutInfo : urlShortcutInfoList) {
            if (urlShortcutInfo != null) {
                opList.add(generateUrlShortcutInfo(version, urlShortcutInfo, urlShortcutUri));
            }
        }

        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Builds the insert for one stack container with position, span and options only. The stack's
     * widgets and cards are written as separate rows under their own keys.
     */
    public static ContentProviderOperation generateStackInfo(int version, BackupRestoreContract.BackupItemInfo stackInfo, Uri stackUri) {
        BackupRestoreUtils.adjustBackupDataModelItemInfo(null, version, stackInfo);
        BackupRestoreUtils.adjustScreenIdForRestore(stackInfo);
        ContentValues stackValues = new ContentValues();
        stackValues.put("itemType", stackInfo.getItemType());
        stackValues.put("_id", stackInfo.getId());
        stackValues.put("title", stackInfo.getTitle());
        stackValues.put("container", stackInfo.getContainer());
        stackValues.put("screen", stackInfo.getScreenId());
        RotationDbUtils.valuesPutCellXYAndVertical(stackValues, stackInfo);
        stackValues.put("spanX", stackInfo.getSpanX());
        stackValues.put("spanY", stackInfo.getSpanY());
        stackValues.put("options", stackInfo.getOptions());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(stackUri).withValues(stackValues);
        LogUtils.toFile(TAG, "generateOneItemInfo -- itemType: stack, stackInfo is " + stackInfo);
        return builder.build();
    }

    /**
     * Collects one stack insert per non-null entry and applies them as one batch.
     */
    private static boolean generateListStackInfo(Context context,
            int version,
            ArrayList<BackupRestoreContract.BackupItemInfo> stackInfoList,
            Uri stackUri) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo stackInfo : stackInfoList) {
            if (stackInfo != null) {
                opList.add(generateStackInfo(version, stackInfo, stackUri));
            }
        }
        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Shortcut containers share the folder generator, so their rows get the same columns as
     * folders, including recommendId when supported.
     */
    private static boolean generateListShortcutContainerInfo(Context context, int version, ArrayList<BackupRestoreContract.BackupItemInfo> shortcutContainerInfoList, Uri shortcutContainerUri, LauncherMode mode) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<>();
        for (BackupRestoreContract.BackupItemInfo shortcutContainerInfo : shortcutContainerInfoList) {
            if (shortcutContainerInfo != null) {
                opList.add(generateFolderInfo(version, shortcutContainerInfo, shortcutContainerUri, mode));
            }
        }
        return OplusLauncherDbUtils.applyBatch(context, opList);
    }

    /**
     * Moves the widgets and cards beyond the per-stack limit out of their stacks and onto the
     * desktop, mutating those items in place. Any screens this needs are appended to the key 0
     * list. It does nothing unless isBAnim is true and both stacks and screens are present.
     */
    private static void preprocessStackExcessCardsToLastScreen(SparseArray<ArrayList<?>> layoutMap,
                                                               int screenWidth,
                                                               int screenHeight) {
        // The whole pass is gated on this flag. With it off, stacks keep every item exactly as
        // backed up.
        if (!StackExternalAnimationHelper.isBAnim()) {
            return;
        }
        if (layoutMap == null) {
            return;
        }

        ArrayList<BackupRestoreContract.BackupItemInfo> stacks = null;
        ArrayList<BackupRestoreContract.BackupItemInfo> cards = null;
        ArrayList<BackupRestoreContract.BackupItemInfo> widgets = null;
        ArrayList<BackupRestoreContract.ScreenInfo> screens = null;
        try {
            stacks = (layoutMap.get(7) != null)
                    ? (ArrayList<BackupRestoreContract.BackupItemInfo>) layoutMap.get(7)
                    : null;
            cards = (FeatureOption.isSupportCard()
                    && (layoutMap.get(5) != null))
                    ? (ArrayList<BackupRestoreContract.BackupItemInfo>) layoutMap.get(5)
                    : null;
            widgets = (layoutMap.get(4) != null)
                    ? (ArrayList<BackupRestoreContract.BackupItemInfo>) layoutMap.get(4)
                    : null;
            if (layoutMap.get(0) != null) {
                screens = (ArrayList<BackupRestoreContract.ScreenInfo>) layoutMap.get(0);
            }
        } catch (Exception e) {
            ErrorAndDebugLog.logError("preprocessStackExcessCardsToLastScreen: error, e: ", TAG, e);
        }
        // Without stacks there is nothing to trim, and without screens there is no last screen to
        // compute placements on.
        if (stacks == null || stacks.isEmpty() || screens == null || screens.isEmpty()) {
            return;
        }

        // The per-stack item limit. Any stack holding more items than this loses the
        // highest-ranked ones to the desktop.
        int maxStackCount = StackInfo.getMaxStackCount();
        LogUtils.i(TAG, "maxStackCount:" + maxStackCount);

        // Collects stack ids so that an item's container can be matched to a stack with a set
        // lookup. Duplicate ids collapse into one entry.
        HashSet<Long> newStackIdsWithPositiveId = new HashSet<>();
        for (BackupRestoreContract.BackupItemInfo stack : stacks) {
            if (stack != null) {
                long newId = stack.getId();
                newStackIdsWithPositiveId.add(newId);
            }
        }

        // Maps each stack id to the widgets and cards it contains.
        ArrayMap<Long, List<BackupRestoreContract.BackupItemInfo>> mStackIdToItemInfos = new ArrayMap<>();
        // Cards are included only when the card feature is supported, because cards stays null
        // otherwise.
        buildStackIdToItems(cards, widgets, newStackIdsWithPositiveId, mStackIdToItemInfos);
        ArrayList<BackupRestoreContract.BackupItemInfo> excessItemInfoList = new ArrayList<>();
        // Collects only the overflow part of each stack. An empty result means every stack is
        // within the limit, and the layout is left untouched.
        buildExcessStackItems(mStackIdToItemInfos, maxStackCount, excessItemInfoList);
        if (excessItemInfoList.isEmpty()) {
            return;
        }

        // Placement writes new container, screen and cell values into the same objects held in the
        // layout map. The later widget and card inserts then write them as desktop items.
        computePosition(layoutMap, screenWidth, screenHeight, screens, excessItemInfoList);
    }

    /**
     * build map, key stack new id and value stack all widget&card items
     * @param cards cards
     * @param widgets widgets
     * @param newStackIdsWithPositiveId mapping stack newIds
     * @param mStackIdToItemInfos out map
     */
    private static void buildStackIdToItems(ArrayList<BackupRestoreContract.BackupItemInfo> cards, ArrayList<BackupRestoreContract.BackupItemInfo> widgets,
                                            HashSet<Long> newStackIdsWithPositiveId, Map<Long,
            List<BackupRestoreContract.BackupItemInfo>> mStackIdToItemInfos) {
        // Returns early on null set or map. Null item lists are skipped one by one, so passing
        // only widgets still works.
        if (null == newStackIdsWithPositiveId || null == mStackIdToItemInfos) {
            return;
        }
        if (cards != null) {
            addStackItemsToMap(cards, newStackIdsWithPositiveId, mStackIdToItemInfos);
        }
        if (widgets != null) {
            addStackItemsToMap(widgets, newStackIdsWithPositiveId, mStackIdToItemInfos);
        }
    }

    /**
     * Groups items whose container is one of the collected stack ids under that id, creating the
     * list on first use. Items in other containers or on the desktop are ignored. Null entries are
     * skipped.
     */
    private static void addStackItemsToMap(ArrayList<BackupRestoreContract.BackupItemInfo> items,
                                           HashSet<Long> newStackIdsWithPositiveId,
                                           Map<Long, List<BackupRestoreContract.BackupItemInfo>> mStackIdToItemInfos) {
        for (BackupRestoreContract.BackupItemInfo item : items) {
            if (item == null) {
                continue;
            }
            // The container value of an item inside a stack is the stack's id, which is why it is
            // compared against the stack id set.
            long newContainerId = item.getContainer();
            // -100 is the desktop container
            if (newContainerId != -100L
                    && newStackIdsWithPositiveId.contains(newContainerId)) {
                List<BackupRestoreContract.BackupItemInfo> stackItems =
                        mStackIdToItemInfos.get(newContainerId);
                if (stackItems == null) {
                    stackItems = new ArrayList<>();
                    mStackIdToItemInfos.put(newContainerId, stackItems);
                }
                stackItems.add(item);
            }
        }
    }

    /**
     * get excessItemInfoList
     * @param mStackIdToItemInfos mStackIdToItemInfos
     * @param maxStackCount maxStackCount
     * @param excessItemInfoList out excessItemInfoList
     */
    private static void buildExcessStackItems(Map<Long,
            List<BackupRestoreContract.BackupItemInfo>> mStackIdToItemInfos, int maxStackCount,
                                              ArrayList<BackupRestoreContract.BackupItemInfo> excessItemInfoList) {
        // Both arguments are required; the out list is appended to, not cleared, so earlier
        // contents are kept.
        if (null == mStackIdToItemInfos || null == excessItemInfoList) {
            return;
        }
        for (Map.Entry<Long, List<BackupRestoreContract.BackupItemInfo>> entry : mStackIdToItemInfos.entrySet()) {
            List<BackupRestoreContract.BackupItemInfo> items = entry.getValue();
            // A stack holding exactly maxStackCount items or fewer contributes nothing.
            if (items.size() <= maxStackCount) {
                continue;
            }
            // Sorts the grouped list, not the layout list, by ascending rank, so the lowest ranks
            // stay in the stack.
            Collections.sort(items, Comparator.comparingInt(BackupRestoreContract.BackupItemInfo::getRank));
            // Everything from index maxStackCount onward is excess. With a limit of 3 and five
            // items ranked 0 to 4, ranks 3 and 4 are moved.
            excessItemInfoList.addAll(items.subList(maxStackCount, items.size()));
        }
    }

    /**
     *
     * @param mLayoutMap mLayoutMap
     * @param screenWidth screenWidth
     * @param screenHeight screenHeight
     * @param screens lastScreenInfo add to screens
     * @param excessItemInfoList excessItemInfoList
     */
    private static void computePosition(SparseArray<ArrayList<?>> mLayoutMap, int screenWidth, int screenHeight, ArrayList<BackupRestoreContract.ScreenInfo> screens, ArrayList<BackupRestoreContract.BackupItemInfo> excessItemInfoList) {
        // Places each excess item on the desktop, starting on the screen with the highest restored
        // id. It finds vacant cells there and appends empty screens when the current one is full.
        // Each screen appended is added to screens, so it is written with the other screens.
        if (null == mLayoutMap || null == screens || null == excessItemInfoList) {
            return;
        }
        // get last screen info in screens.
        int lastNewId = -1;
        // Stays -1 if no non-null screen exists, which the check below turns into an early return.
        int lastOldLogicalScreenId = -1;
        for (BackupRestoreContract.ScreenInfo screenInfo : screens) {
            if (screenInfo == null) {
                continue;
            }
            // Uses the same compat id as the screen writer, so the "last" screen chosen here
            // matches the _id that screen will get in the database.
            int logicalScreenId = BackupRestoreUtils.getRestoredIdCompatOplus60(screenInfo.mNewId, screenInfo.mOldScreenId);
            if (logicalScreenId > lastOldLogicalScreenId) {
                lastOldLogicalScreenId = logicalScreenId;
                lastNewId = screenInfo.mNewId;
            }
        }
        // No usable screen means there is no starting point for placement, so nothing is moved.
        if (lastOldLogicalScreenId < 0) {
            LogUtils.i(TAG, "computePosition: lastScreenId < 0");
            return;
        }
        // Marks cells only for desktop items on that screen. Existing icons and widgets keep their
        // cells, and excess items fill the gaps.
        GridOccupancy occupancy = fillGridOccupancyForScreen(mLayoutMap, lastOldLogicalScreenId, -100, screenWidth, screenHeight);
        // Ordering by container then rank keeps items from the same stack together and in their
        // stack order when they are laid out.
        Collections.sort(excessItemInfoList, Comparator.comparingLong(BackupRestoreContract.BackupItemInfo::getContainer).thenComparingInt(BackupRestoreContract.BackupItemInfo::getRank));
        int[] out = new int[2];
        for (BackupRestoreContract.BackupItemInfo info : excessItemInfoList) {
            // Non-positive spans are treated as 1x1, so an item with span 0 still takes one cell
            // and is marked as occupied.
            int sx = info.getValidSpanX();
            int sy = info.getValidSpanY();

            if (sx <= 0) {
                sx = 1;
            }
            if (sy <= 0) {
                sy = 1;
            }
            // Searches the current screen's grid. The same occupancy carries over between items,
            // so each placement sees the cells taken by the ones before it.
            boolean placed = occupancy.findVacantCell(out, sx, sy);
            // Append new empty screens until the item fits, as long as it fits a screen at all.
            while (!placed
                    && screenWidth >= sx && screenHeight >= sy) {
                // Each new screen gets the next new id after the last one. Its logical id is then
                // derived from it with an old id of 0.
                lastNewId += 1;
                // The new screen's number is the list size before the add. With five screens, the
                // appended one gets 5.
                int newScreenId = screens.size();
                // Later items are placed on this new logical screen, because
                // lastOldLogicalScreenId is what gets written to each item.
                lastOldLogicalScreenId = BackupRestoreUtils.getRestoredIdCompatOplus60(lastNewId, 0);
                BackupRestoreContract.ScreenInfo lastScreenInfo =
                        new BackupRestoreContract.ScreenInfo(0, 0, newScreenId, lastNewId, newScreenId);
                screens.add(lastScreenInfo);
                // A newly appended screen has no items, so the grid is reset before the next
                // search. Without the size check in the loop condition, an item wider or taller
                // than the grid would keep appending screens forever.
                occupancy.clear();
                placed = occupancy.findVacantCell(out, sx, sy);
            }
            if (!placed) {
                // If we can't fill this item into last screen, skip it.
                LogUtils.toFile(TAG, "preprocessStackExcessCardsToLastScreen: no space for item " + info.getId());
                continue;
            }
            // Reparents the item onto the desktop container, so it is no longer a child of its
            // stack.
            info.setContainer(-100);
            info.setScreenId(lastOldLogicalScreenId);
            info.setCellX(out[0]);
            info.setCellY(out[1]);
            // Marks the item's cells right away, so the next excess item cannot be placed over it.
            occupancy.markCells(out[0], out[1], sx, sy, true);
        }
    }

    /**
     * Builds an occupancy grid of screenWidth by screenHeight cells for one screen and container.
     * It marks every item of every item-type list found there, and non-positive spans count as one
     * cell.
     */
    private static GridOccupancy fillGridOccupancyForScreen(
            SparseArray<ArrayList<?>> layoutMap,
            int logicalScreenId,
            int container,
            int screenWidth,
            int screenHeight) {
        // The width and height here are cell counts, the same values the placement loop compares
        // spans against.
        GridOccupancy occupancy = new GridOccupancy(screenWidth, screenHeight);
        // Mark all layouts into occupancy as much as possible.
        int[] prefixLayoutTypes = {1, 2, 3, 4, 6, 5, 7, 8};
        // Key 0 is not in the type list, and the instanceof check below also skips any non-item
        // entry.
        for (int type : prefixLayoutTypes) {
            ArrayList<?> list = layoutMap.get(type);
            if (list == null) {
                continue;
            }
            for (Object obj : list) {
                if (!(obj instanceof BackupRestoreContract.BackupItemInfo)) {
                    continue;
                }
                BackupRestoreContract.BackupItemInfo bii = (BackupRestoreContract.BackupItemInfo) obj;
                // Only items in the requested container and on the requested logical screen affect
                // this grid.
                if (bii.getContainer() != container) {
                    continue;
                }
                if (bii.getScreenId() != logicalScreenId) {
                    continue;
                }
                // Uses the raw span with a minimum of 1, matching the clamp applied to excess
                // items before they are placed.
                int sx = bii.getSpanX() > 0 ? bii.getSpanX() : 1;
                int sy = bii.getSpanY() > 0 ? bii.getSpanY() : 1;
                occupancy.markCells(bii.getCellX(), bii.getCellY(), sx, sy, true);
            }
        }
        return occupancy;
    }
}
