/*
 * Extends the base ModelWriter so that launcher item inserts, moves, updates and deletes against
 * the favorites content provider are also traced, gated and followed by side effects. Most
 * mutators first log a reason through DbTracker, often with a ten-frame caller trace. They then
 * delegate to the superclass or queue a ContentWriter-based UpdateItemRunnable on the model
 * executor. Afterwards they tell OplusFavoritesProviderNotify about the item's target package and
 * queue a ModelVerifier pass. Deletes written here run through enqueueDeleteRunnable, which holds
 * them in mDeleteRunnables while mPreparingToUndo is set. Position changes also clear rotation
 * caches and schedule horizontal-screen conversions through mRotationHelper.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.IconUtils;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.PackageCompatUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.OplusFavoritesProvider;
import com.android.launcher.OplusFavoritesProviderNotify;
import com.android.launcher.db.DbTracker;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.rotation.utils.RotationDbUtils;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.appedit.AppEditModelLoader;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.dragndrop.AddItemActivity;
import com.android.launcher3.dragndrop.OplusSnapTargetShortCutHelper;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.mode.IGroupInfo;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.statistics.FolderStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.IOUtils;
import com.oplus.card.manager.domain.CardManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The only fields declared here are static constants. The instance state it reads (mBgDataModel,
 * mContext, mRotationHelper, mUiExecutor, mHasVerticalHotseat, mPreparingToUndo, mDeleteRunnables)
 * comes from ModelWriter, so the constructor only forwards its arguments.
 */
public class OplusModelWriter extends ModelWriter {

    private static final String TAG = "ModelWriter";

    /**
     * These four constants serve only notifyInstantPlatformWhenItemDelete. The URI reaches the
     * provider, the authority and method name form the call, and the bundle key carries the
     * deep-shortcut id.
     */
    private static final String INSTANT_PLATFORM_AUTHORITY = "com.nearme.instant.setting";

    private static final String INSTANT_PLATFORM_METHOD_NOTIFY_SHORTCUT_DELETE = "notifyShortcutDelete";

    private static final String INSTANT_PLATFORM_METHOD_KEY_QUICK_APP_PACKAGE = "quickAppPkg";

    private static final Uri INSTANT_PLATFORM_PROVIDER_URI = Uri.parse("content://com.nearme.instant.setting");

    public OplusModelWriter(Context context, LauncherModel launcherModel, BgDataModel dataModel, boolean hasVerticalHotseat, boolean isPrimary, BgDataModel.Callbacks oldMainCallbacks) {
        super(context, launcherModel, dataModel, hasVerticalHotseat, isPrimary, oldMainCallbacks);
    }

    /**
     * Builds one insert operation per item on the model executor and applies them as a single
     * batch; a null or empty list queues nothing. If the batch fails, every item in the list is
     * removed from mBgDataModel. If it succeeds and at least one item had type 1, both favorites
     * URIs are notified once, not per item.
     */
    public void addItems(final Context context, final List<ItemInfo> items, final boolean allowMissingTarget) {
        if (items != null && !items.isEmpty()) {
            OplusExecutors.getMODEL_EXECUTOR().execute(() -> {
                boolean outNotifyChange = false;
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (ItemInfo info : items) {
                    // Only items of type 1 raise the flag that triggers the content-change
                    // notification after a successful batch.
                    if (info.itemType == 1) {
                        outNotifyChange = true;
                    }
                    // Remember the target screen of a shortcut created from the popup
                    if (AddItemActivity.isCreateShortcutForPopup()) {
                        int itemType = info.itemType;
                        // The screen is recorded for item types 1 and 5, or for any item the
                        // CanAddIconToLauncherManager accepts. This is done per qualifying item in
                        // list order.
                        if (itemType == 1 || itemType == 5
                                || CanAddIconToLauncherManager.getInstance()
                                    .isSystemCanAddIconApp(info)) {
                            OplusSnapTargetShortCutHelper.setJumpScreenOfIndexId(info.screenId);
                            LogUtils.d(TAG, "Add a shortcut to the browser to obtain the ID "
                                    + "of the corresponding screen.");
                        }
                    }

                    LogUtils.d(TAG, "addItems -- item: " + info);

                    // The package notification is sent per item, before the batch is applied.
                    OplusFavoritesProviderNotify.Companion.getInstance().notifyChange(
                            context, info.getTargetPackage());

                    // 注意: 这里添加的图标可能已经存在于数据库中，不要再重复添加
                    if (IconUtils.isUserAddedIcon(context, info.getTargetPackage())) {
                        // The skipped item produces no operation and is only logged to file. It
                        // still counts toward the type-1 notification flag set above.
                        if (!IconUtils.isApplicationExistInDatabase(context, info.getTargetPackage())) {
                            operations.add(buildItemInsertOperation(context, info, allowMissingTarget));
                        } else {
                            LogUtils.toFile(TAG, "addItems -- hasApplicationExistInDatabase, item: "
                                    + info.getTargetPackage(), true);
                        }
                    } else {
                        operations.add(buildItemInsertOperation(context, info, allowMissingTarget));
                    }
                }

                // The result is one boolean for the whole batch, so partial failure takes the same
                // rollback branch as total failure.
                boolean allSucceed = OplusLauncherDbUtils.applyBatch(context, operations);

                if (!allSucceed) {
                    // delete the items from mBgDataModel, if the items failed to be inserted to DB
                    synchronized (mBgDataModel) {
                        for (ItemInfo item : items) {
                            mBgDataModel.removeItem(context, item);
                        }
                    }
                } else if (outNotifyChange) {
                    LogUtils.i(TAG, "addItems  notify");
                    // Both the standard favorites URI and the OplusFavoritesProvider authority are
                    // notified, so observers of either one see the new rows.
                    mContext.getContentResolver().notifyChange(LauncherSettings.Favorites.getContentUri(), null);
                    mContext.getContentResolver().notifyChange(OplusFavoritesProvider.AUTHORITY_URI, null);
                }
            });
        }
    }

    /**
     * Variant that records the supplied caller string in the delete trace instead of capturing a
     * stack. A group that is not an ItemInfo returns before any trace or delete.
     */
    public void deleteGroupAndContentsFromDatabase(IGroupInfo groupInfo, String reason, String caller) {
        if (!(groupInfo instanceof ItemInfo)) {
            return;
        }
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(
                Collections.singletonList(((ItemInfo) groupInfo)), reason, caller));
        super.deleteGroupAndContentsFromDatabase(groupInfo);
    }

    @Override
    public void deleteItemsFromDatabase(Collection<? extends ItemInfo> items, String reason) {
        // Captures the ten nearest caller frames for the trace, then takes the private path that
        // performs the actual queued delete.
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(items, reason, Debug.getCallers(10)));
        deleteItemsFromDatabase(items);
    }

    /**
     * Returns silently when isAllowChangeDB refuses, so the runnable is dropped rather than
     * deferred. While an undo is pending, the runnable is held in mDeleteRunnables. Otherwise it
     * runs on the model executor, with a verification task queued right behind it on the same
     * executor.
     */
    @Override
    public void enqueueDeleteRunnable(Runnable r) {
        if (!isAllowChangeDB("enqueueDeleteRunnable")) {
            return;
        }
        if (mPreparingToUndo) {
            mDeleteRunnables.add(r);
        } else {
            OplusExecutors.getMODEL_EXECUTOR().execute(r);
            OplusExecutors.getMODEL_EXECUTOR().execute(() -> new ModelVerifier().verifierUpdateOrDeleteAction());
        }
    }

    /**
     * Also refused in restricted modes. After the superclass commit, a verification pass is queued
     * on the model executor.
     */
    @Override
    public void commitDelete() {
        if (!isAllowChangeDB("commitDelete")) {
            return;
        }
        super.commitDelete();

        OplusExecutors.getMODEL_EXECUTOR().execute(() -> new ModelVerifier().verifierUpdateOrDeleteAction());
    }

    /**
     * Does the real work for both reason-taking overloads. Taskbar notification and rotation-cache
     * clearing happen at once on the caller's thread. The provider deletes, model removal and card
     * cleanup run later inside the runnable given to enqueueDeleteRunnable, so they can be held
     * during an undo.
     */
    private void deleteItemsFromDatabase(Collection<? extends ItemInfo> items) {
        // Created once on the caller's thread and reused for every item inside the runnable.
        ModelVerifier verifier = new ModelVerifier();

        notifyTaskbarDelete(items);

        // The caller trace is captured here rather than inside the runnable, because on the
        // executor the stack would show only executor frames.
        final String callers = Debug.getCallers(10);

        mRotationHelper.clearItemInfoCacheIfNeeded(items, callers);

        enqueueDeleteRunnable(() -> {
            boolean notifyChange = false;
            for (ItemInfo item : items) {
                final Uri uri = LauncherSettings.Favorites.getContentUri(item.id);
                // Deletes by row id. The count is the number of rows removed, and is 0 when the
                // row was already gone.
                int count = mContext.getContentResolver().delete(uri, null, null);
                // A zero count is logged as a warning only for items of type 100.
                if (item.itemType == 100 && count <= 0) {
                    LogUtils.w(TAG, "deleteItemsFromDatabase error count:" + count + " uri:" + uri + " item:" + item);
                }
                // The flag becomes true only when a type-1 row was actually removed. Example:
                // items of types 1 and 4 with counts 0 and 1 leave it false, so no notification is
                // sent.
                notifyChange |= count > 0 && item.itemType == 1;
                // mDeleted is set and the item is removed from the model regardless of the count.
                item.mDeleted = true;
                OplusFavoritesProviderNotify.Companion.getInstance().notifyChange(
                        mContext, item.getTargetPackage());
                mBgDataModel.removeItem(mContext, item);
                // Cards are also removed from CardManager, keyed by card type, card id and host
                // id.
                if (item instanceof LauncherCardInfo) {
                    final LauncherCardInfo launcherCardInfo = (LauncherCardInfo) item;
                    CardManager.getInstance().deleteCardId(
                            launcherCardInfo.mCardType, launcherCardInfo.mCardId, launcherCardInfo.mHostId);
                }
                // Verification runs after each item rather than once at the end of the loop.
                verifier.verifyModel(callers);
                // Only WorkspaceItemInfo items that target the instant platform package and carry
                // a deep-shortcut id lead to a provider call; all other items return early.
                notifyInstantPlatformWhenItemDelete(mContext, item);
            }

            // Only the OplusFavoritesProvider authority is notified here, whereas addItems also
            // notifies the standard favorites URI.
            if (notifyChange) {
                LogUtils.i(TAG, "deleteItemsFromDatabase  notifyChange");
                mContext.getContentResolver().notifyChange(OplusFavoritesProvider.AUTHORITY_URI, null);
            }

            // Runs once after all items, passing false for the flag that
            // moveItemInDBAndNotifySingleItem and deleteGroupFromDatabase set to true.
            mRotationHelper.convertToHorizontalScreenItemInfoIfNeeded(mContext, items, false, callers);
        });
    }

    /**
     * Matches only mBgDataModel.workspaceItems. The matches are collected into a list first, so
     * removeItem never changes the collection while the stream walks it. Deletes run synchronously
     * on the calling thread and bypass enqueueDeleteRunnable, so they are not held while an undo
     * is pending.
     */
    public void deleteItemsFromDatabaseImmediately(Predicate<ItemInfo> matcher, String reason) {
        List<ItemInfo> items = mBgDataModel.workspaceItems.stream().filter(matcher).collect(Collectors.toList());
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(items, reason, Debug.getCallers(10)));
        notifyTaskbarDelete(items);
        for (ItemInfo item : items) {
            final Uri uri = LauncherSettings.Favorites.getContentUri(item.id);
            mContext.getContentResolver().delete(uri, null, null);
            item.mDeleted = true;
            mBgDataModel.removeItem(mContext, item);
        }
    }

    @Override
    public void updateItemInDatabase(ItemInfo item) {
        updateItemInDatabase(item, true);
    }

    /**
     * The update trace, and its ten-frame stack capture, happen only at info log level. The
     * superclass write, package notification and queued verification happen either way.
     */
    @Override
    public void updateItemInDatabase(ItemInfo item, boolean notify) {
        if (LogUtils.isLoggableInfo()) {
            DbTracker.i(TAG, DbTracker.getDbUpdateReason(Collections.singletonList(item), null, Debug.getCallers(10)));
        }

        super.updateItemInDatabase(item, notify);

        OplusFavoritesProviderNotify.Companion.getInstance().notifyChange(
                mContext, item.getTargetPackage());

        OplusExecutors.getMODEL_EXECUTOR().execute(() -> new ModelVerifier().verifierUpdateOrDeleteAction());
    }

    /**
     * When the check refuses, neither the superclass insert nor the package notification happens.
     */
    @Override
    public void addItemToDatabase(ItemInfo item, int container, int screen, int cellX, int cellY) {
        if (!isAllowChangeDB("addItemToDatabase")) {
            return;
        }
        super.addItemToDatabase(item, container, screen, cellX, cellY);
        OplusFavoritesProviderNotify.Companion.getInstance().notifyChange(
                mContext, item.getTargetPackage());
    }

    /**
     * Adds only a trace; all position handling is left to the superclass.
     */
    @Override
    public void moveItemsInDatabase(ArrayList<ItemInfo> items, final int container, final int screenId) {
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(items, null, Debug.getCallers(10)));
        super.moveItemsInDatabase(items, container, screenId);
    }

    /**
     * Serializes the item through onAddToDatabase, then puts _ID and TITLE explicitly so the
     * inserted row carries the id already held in memory. When allowMissingTarget is set, the
     * getValues overload that takes the target package is used; otherwise the plain values are
     * used. Unlike the public overload, the item must not be null.
     */
    private static ContentProviderOperation buildItemInsertOperation(Context context,ItemInfo item,boolean allowMissingTarget) {
        ContentProviderOperation.Builder b;
        ContentWriter writer = new ContentWriter(context);
        item.onAddToDatabase(writer);
        writer.put(LauncherSettings.Favorites._ID, item.id);
        writer.put(LauncherSettings.Favorites.TITLE, item.title);
        b = ContentProviderOperation.newInsert(LauncherSettings.Favorites.CONTENT_URI);
        b.withValues(allowMissingTarget ? writer.getValues(context,item.getTargetPackage()):writer.getValues());
        return b.build();
    }

    /**
     * Same as the private builder but inserts into any given uri and accepts a null item. With a
     * null item the writer stays empty, and with allowMissingTarget the package passed to
     * getValues is null.
     */
    public static ContentProviderOperation buildItemInsertOperation(Context context, ItemInfo item,
            boolean allowMissingTarget, Uri uri) {
        ContentProviderOperation.Builder b;
        ContentWriter writer = new ContentWriter(context);
        if (item != null) {
            item.onAddToDatabase(writer);
            writer.put(LauncherSettings.Favorites._ID, item.id);
            writer.put(LauncherSettings.Favorites.TITLE, item.title);
        }
        b = ContentProviderOperation.newInsert(uri);
        b.withValues(allowMissingTarget
                ? writer.getValues(context, item != null ? item.getTargetPackage() : null)
                : writer.getValues());
        return b.build();
    }

    /**
     * Adds a trace before and a package notification after the superclass move. Unlike
     * modifyItemInDatabase, it queues no verification pass.
     */
    @Override
    public void moveItemInDatabase(ItemInfo item, int container, int screen, int cellX, int cellY) {
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(Collections.singletonList(item), null, Debug.getCallers(10)));
        super.moveItemInDatabase(item, container, screen, cellX, cellY);

        OplusFavoritesProviderNotify.Companion.getInstance().notifyChange(
                mContext, item.getTargetPackage());
    }

    /**
     * Trace first, then the superclass update including spans, then a package notification, then a
     * queued verification pass.
     */
    @Override
    public void modifyItemInDatabase(ItemInfo item, int container, int screen, int cellX, int cellY, int spanX, int spanY) {
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(Collections.singletonList(item), null, Debug.getCallers(10)));
        super.modifyItemInDatabase(item, container, screen, cellX, cellY, spanX, spanY);

        OplusFavoritesProviderNotify.Companion.getInstance().notifyChange(
                mContext, item.getTargetPackage());

        OplusExecutors.getMODEL_EXECUTOR().execute(() -> new ModelVerifier().verifierUpdateOrDeleteAction());
    }

    /**
     * Updates the in-memory position first and rebinds just this item in the other callbacks. It
     * then writes container, rank, screen and cell coordinates through enqueueDeleteRunnable, so
     * the write is held like a delete while an undo is pending.
     */
    public void moveItemInDBAndNotifySingleItem(final ItemInfo item, final int container,
                                                final int screen, final int cellX, final int cellY, String caller) {
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(Collections.singletonList(item), null, caller));
        updateItemInfoProps(item, container, screen, cellX, cellY);
        // Other callbacks get the item rebound immediately, before the database write has run.
        notifyOtherCallbacks(callbacks -> callbacks.bindItems(Collections.singletonList(item), false));
        // The writer lambda reads the item's fields when it runs, so any later change to item
        // before execution is what gets stored.
        enqueueDeleteRunnable(new UpdateItemRunnable(item, () -> {
            final ContentWriter writer = new ContentWriter(mContext);
            writer.put(LauncherSettings.Favorites.CONTAINER, item.container);
            writer.put(LauncherSettings.Favorites.RANK, item.rank);
            writer.put(LauncherSettings.Favorites.SCREEN, item.screenId);
            RotationDbUtils.writerPutCellXYAndAnother(writer, item);
            return writer;
        }, caller));

        mRotationHelper.clearItemInfoCacheIfNeeded(item, caller);
        // Schedules the horizontal-screen conversion on the UI executor, passing true.
        convertToHorizontalScreenItemInfoDelayed(mUiExecutor, item, true, caller);
    }

    /**
     * For non-hotseat containers the screen argument is stored as given. For the hotseat, the cell
     * coordinates decide screenId and the screen argument is ignored.
     */
    @Override
    public void updateItemInfoProps(ItemInfo item, int container, int screen, int cellX, int cellY) {
        item.container = container;
        item.setCellXY(cellX, cellY);

        // We store hotseat items in canonical form which is this orientation dependent.
        // On devices with the vertical hotseat, the layout is rotated 90 degrees, so we require
        // a different rank that is dependent on spanY rather than spanX. Since we don't support
        // vertical hotseat layouts for tablets, this should be sufficient
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            if (mHasVerticalHotseat) {
                // The vertical hotseat counts from the bottom: with 5 shown icons, cellY 0 gives
                // screenId 4 and cellY 4 gives 0.
                item.screenId = LauncherAppState.getIDP(mContext).numShownHotseatIcons - cellY - 1;
            } else {
                if (Utilities.isRtl(mContext.getResources())) {
                    // Right-to-left layouts mirror cellX: with 5 real-time shown icons, cellX 1
                    // gives screenId 3.
                    item.screenId = LauncherAppState.getIDP(mContext).numRealTimeShownHotseatIcons - cellX - 1;
                    // When the taskbar is supported and subscribed and the expand-screen dock is
                    // supported, the mirrored value is replaced by HotseatItemUtils' mapping from
                    // cellX.
                    if (FeatureOption.getSIsSupportTaskBar()
                            && !AppFeatureUtils.INSTANCE.isTaskbarSubscribeDisable()
                            && ScreenUtils.isSupportDockerExpandScreen()) {
                        // item排布在docker时需要转换一下
                        item.screenId = HotseatItemUtils.rectifyScreenIdFormCellXForExpandScreen(cellX);
                    }
                } else {
                    // Left-to-right layouts store cellX unchanged, e.g. cellX 2 gives screenId 2.
                    item.screenId = cellX;
                }
            }
        } else {
            item.screenId = screen;
        }
    }

    /**
     * A null list or model returns after a warning, and null entries are skipped. An id already in
     * itemsIdMap is updated in place and then written. An unknown id goes to
     * addOrMoveItemInDatabase with the item's own container and position.
     */
    public void modifyItemInDatabaseForWrapContainer(ArrayList<ItemInfo> items) {
        if (items == null || mBgDataModel == null) {
            LogUtils.w(TAG, "modify items or mBgDataModel is null");
            return;
        }
        for (ItemInfo item : items) {
            if (item == null) continue;
            if (mBgDataModel.itemsIdMap.containsKey(item.id)) {
                // The stored instance is what gets changed and written; the argument only supplies
                // values.
                ItemInfo itemInfo = mBgDataModel.itemsIdMap.get(item.id);
                itemInfo.copyFromForItemChangeInWrapMultiSizeViewContainer(item);
                dealItemInDatabaseForCardOrWidget(itemInfo);
            } else {
                addOrMoveItemInDatabase(item, item.container, item.screenId, item.getCellX(), item.getCellY());
            }
        }
    }

    /**
     * Writes only the columns that onItemChangeInWrapMultiSizeViewContainer puts. The write goes
     * straight onto the model executor, without the undo hold of enqueueDeleteRunnable.
     */
    private void dealItemInDatabaseForCardOrWidget(ItemInfo itemInfo) {
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(Collections.singletonList(itemInfo), null, Debug.getCallers(10)));

        notifyItemModified(itemInfo);

        // A separate stack capture is kept for the runnable and the rotation calls; the trace
        // above took its own.
        final String callers = Debug.getCallers(10);
        OplusExecutors.getMODEL_EXECUTOR().execute(new UpdateItemRunnable(itemInfo, () -> {
            final ContentWriter writer = new ContentWriter(mContext);
            itemInfo.onItemChangeInWrapMultiSizeViewContainer(writer);
            return writer;
        }, callers));

        mRotationHelper.clearItemInfoCacheIfNeeded(itemInfo, callers);
        convertToHorizontalScreenItemInfoDelayed(
                OplusExecutors.getMODEL_EXECUTOR(), itemInfo, false, callers);

        OplusFavoritesProviderNotify.Companion.getInstance().notifyChange(
                mContext, itemInfo.getTargetPackage());

        OplusExecutors.getMODEL_EXECUTOR().execute(() -> new ModelVerifier().verifierUpdateOrDeleteAction());
    }

    /**
     * Calls the superclass directly, so the three-argument override below does not add a second
     * trace.
     */
    public void deleteWidgetInfo(LauncherAppWidgetInfo widgetInfo, LauncherAppWidgetHost appWidgetHost, String reason, String caller) {
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(Collections.singletonList(widgetInfo), reason, caller));
        super.deleteWidgetInfo(widgetInfo, appWidgetHost, reason);
    }

    /**
     * Traces with captured callers before the superclass delete.
     */
    @Override
    public void deleteWidgetInfo(LauncherAppWidgetInfo widgetInfo, LauncherAppWidgetHost appWidgetHost, String reason) {
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(Collections.singletonList(widgetInfo), reason, Debug.getCallers(10)));
        super.deleteWidgetInfo(widgetInfo, appWidgetHost, reason);
    }

    /**
     * Like the two-argument override, but records the supplied caller instead of capturing one.
     */
    public void deleteItemsFromDatabase(Collection<? extends ItemInfo> items, String reason, String caller) {
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(items, reason, caller));
        deleteItemsFromDatabase(items);
    }

    /**
     * A group that is not an ItemInfo is skipped without tracing or deleting.
     */
    @Override
    public void deleteGroupAndContentsFromDatabase(IGroupInfo groupInfo) {
        if (!(groupInfo instanceof ItemInfo)) {
            return;
        }
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(Collections.singletonList((ItemInfo) groupInfo), null, Debug.getCallers(10)));
        super.deleteGroupAndContentsFromDatabase(groupInfo);
    }

    /**
     * Deletes the group's children and the group row in one runnable that is held during an undo
     * like other deletes. Children are removed from the provider here, but only the group itself
     * is removed from mBgDataModel.
     */
    public void deleteGroupFromDatabase(IGroupInfo groupInfo, String reason) {
        if (!(groupInfo instanceof ItemInfo)) {
            return;
        }
        ItemInfo itemInfo = (ItemInfo)groupInfo;
        // The reason argument fills the caller slot of the trace, and the reason slot is null.
        DbTracker.i(TAG, DbTracker.getDbDeleteReason(Collections.singletonList(itemInfo),
                null, reason));

        ModelVerifier verifier = new ModelVerifier();

        notifyTaskbarDelete(Collections.singletonList(itemInfo));

        enqueueDeleteRunnable(() -> {
            ContentResolver cr = mContext.getContentResolver();
            // Children go first by matching their container column to the group's id. For example,
            // a group with id 42 removes every row with container=42, then its own row.
            cr.delete(LauncherSettings.Favorites.CONTENT_URI,
                    LauncherSettings.Favorites.CONTAINER + "=" + itemInfo.id, null);
            cr.delete(LauncherSettings.Favorites.getContentUri(itemInfo.id), null, null);
            mBgDataModel.removeItem(mContext, itemInfo);
            // The reason argument also serves as the caller label for verification.
            verifier.verifyModel(reason);
            LogUtils.d(TAG, "deleteGroupFromDatabase -- info: " + groupInfo);
            // Only FolderInfo groups are counted in folder statistics.
            if (groupInfo instanceof FolderInfo) {
                FolderStatisticsManager.getInstance().statRemoveFolder((FolderInfo) groupInfo);
            }
        });

        // The rotation calls run right away, outside the runnable, so they are not held during an
        // undo.
        mRotationHelper.clearItemInfoCacheIfNeeded(itemInfo, reason);
        convertToHorizontalScreenItemInfoDelayed(mUiExecutor, itemInfo, true, reason);
    }

    /**
     * Updates the title, intent, status and icon of the item in the database.
     */
    public void updateNonPositionAttrInDatabase(WorkspaceItemInfo item, String reason) {
        // The writer is built inside the runnable, so the values saved are the ones the item holds
        // when the model executor reaches it.
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(Collections.singletonList(item), reason, Debug.getCallers(10)));
        final String callers = Debug.getCallers(10);
        OplusExecutors.getMODEL_EXECUTOR()
                .execute(new UpdateItemRunnable(
                        item, () -> buildNonPositionAttrWriter(this, item), callers));
        OplusExecutors.getMODEL_EXECUTOR().execute(() -> new ModelVerifier().verifierUpdateOrDeleteAction());
    }

    /**
     * Title, intent and status go into the TITLE, INTENT and RESTORED columns. The icon is written
     * only when the item does not use a low-res icon. Icon package and resource are written only
     * when iconResource is set; otherwise those columns keep their stored values.
     */
    private static ContentWriter buildNonPositionAttrWriter(
        final OplusModelWriter writer, final WorkspaceItemInfo item) {
        ContentWriter contentWriter = new ContentWriter(writer.mContext)
            .put(LauncherSettings.Favorites.TITLE, item.title)
            .put(LauncherSettings.Favorites.INTENT, item.getIntent())
            .put(LauncherSettings.Favorites.RESTORED, item.status);

        if (!item.usingLowResIcon()) {
            contentWriter.putIcon(item.bitmap, item.user);
        }

        if (item.iconResource != null) {
            contentWriter.put(LauncherSettings.Favorites.ICON_PACKAGE, item.iconResource.packageName)
                .put(LauncherSettings.Favorites.ICON_RESOURCE, item.iconResource.resourceName);
        }
        return contentWriter;
    }

    /**
     * Asks the launcher settings provider, from the model executor, to run its
     * remove_ghost_widgets method.
     */
    public void removeGhostWidgets() {
        OplusExecutors.getMODEL_EXECUTOR().execute(
            () -> LauncherSettings.Settings.call(mContext.getContentResolver(), "remove_ghost_widgets"));
    }

    /**
     * Writes the full widget serialization from onAddToDatabase. The verification pass is queued
     * at the back of the model executor, so other pending tasks can run between the write and the
     * check.
     */
    public void updateWidgetItemInDatabaseFaster(LauncherAppWidgetInfo widgetInfo) {
        DbTracker.i(TAG, DbTracker.getDbUpdateReason(Collections.singletonList(widgetInfo),
                null, Debug.getCallers(10)));

        LogUtils.d(TAG, "updateWidgetItemInDatabaseFaster,appWidgetId"+widgetInfo.appWidgetId);
        final String callers = Debug.getCallers(10);
        // Posted at the front of the queue so it runs ahead of other pending model tasks
        OplusExecutors.getMODEL_EXECUTOR().getHandler().postAtFrontOfQueue(new UpdateItemRunnable(widgetInfo, () ->
        {
            final ContentWriter writer = new ContentWriter(mContext);
            widgetInfo.onAddToDatabase(writer);
            return writer;
        }, callers));
        mRotationHelper.clearItemInfoCacheIfNeeded(widgetInfo, callers);
        convertToHorizontalScreenItemInfoDelayed(OplusExecutors.getMODEL_EXECUTOR(),
                widgetInfo, false, callers);

        OplusExecutors.getMODEL_EXECUTOR().execute(() -> new ModelVerifier().verifierUpdateOrDeleteAction());
    }

    /**
     * Saves the container's application item with some option bits cleared, then deletes the
     * container row and each of its shortcut items under the same reason. A null application item
     * skips only the update. A null shortcut list stops after the container delete.
     */
    public void updateItemInSCAndDeleteSC(ShortcutContainerInfo shortcutContainerInfo) {
        //update application info
        WorkspaceItemInfo workspaceItemInfo = shortcutContainerInfo.getApplicationItem();

        if (workspaceItemInfo != null) {
            // Reset the application item's option flags before saving it
            workspaceItemInfo.options &= ~0xe1;
            updateItemInDatabase(workspaceItemInfo);
        }

        //delete shortcutAndWidgetContainer info
        deleteItemFromDatabase(shortcutContainerInfo, "add ShortCutContainer to folder");

        final List<WorkspaceItemInfo> shortCutItems = shortcutContainerInfo.getShortCutItems();
        if (shortCutItems == null) {
            LogUtils.i(TAG, "shortcutContainer has no shoutcut");
            return ;
        }
        shortCutItems.forEach((item) -> deleteItemFromDatabase(item, "add ShortCutContainer to folder"));
    }

    /**
     * Logs the failed item check with the given stack attached to a fresh Throwable, and always
     * returns true.
     */
    public boolean injectCheckItemInfoLocked(final StackTraceElement[] stackTrace, final String message) {
        Throwable throwable = new Throwable();
        throwable.setStackTrace(stackTrace);
        LogUtils.e(TAG, "checkItemInfoLocked Failed: " + message, throwable);
        return true;
    }

    /**
     * Refuses every change in children mode or super-power mode. It also refuses a card whose
     * spanX exceeds the grid's column count, e.g. a 6-wide card on a 4-column grid. Everything
     * else is allowed, including a null item.
     */
    @Override
    public boolean isAllowChangeDB(String action, ItemInfo item) {
        if (ChildrenModeManager.getInstance(mContext).isInChildrenMode() ||
                SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()) {
            LogUtils.w(TAG, action + ": In children or superPower mode, don't handle database operation.");
            return false;
        }
        if (item instanceof LauncherCardInfo) {
            int configWidth = InvariantDeviceProfile.INSTANCE.get(mContext).getNumColumns();
            if (item.getSpanX() > configWidth) {
                LogUtils.i(TAG, "last card do not update current card db so return");
                return false;
            }
        }
        return true;
    }

    /**
     * For a stack, clears the saved titles of each card or widget in its contents and returns.
     * Otherwise it handles a single card or widget, and any other kind does nothing. Iterating the
     * CopyOnWriteArrayList walks a snapshot, so concurrent changes to the stack do not disturb the
     * loop.
     */
    public void deleteRenamedCardOrWidgetFromAppEdit(ItemInfo info, Context context) {
        if (info instanceof StackInfo) {
            CopyOnWriteArrayList<ItemInfo> mContents = ((StackInfo)info).getMContents();
            if (mContents != null && !mContents.isEmpty()) {
                for (ItemInfo item : mContents) {
                    if (item instanceof LauncherCardInfo) {
                        deleteRenamedCardFromAppEdit((LauncherCardInfo)item, context);
                    } else if (item instanceof LauncherAppWidgetInfo) {
                        deleteRenamedWidgetFromAppEdit((LauncherAppWidgetInfo)item, context);
                    }
                }
            }
            return;
        }
        if (info instanceof LauncherCardInfo) {
            deleteRenamedCardFromAppEdit((LauncherCardInfo)info, context);
            return;
        }

        if (info instanceof LauncherAppWidgetInfo) {
            deleteRenamedWidgetFromAppEdit((LauncherAppWidgetInfo)info, context);
            return;
        }
    }

    /**
     * Gets the card's key from AppCustomizerManager, traces it, and deletes the saved title under
     * that key. The widget variant below differs only in the key lookup.
     */
    private void deleteRenamedCardFromAppEdit(LauncherCardInfo info, Context context) {
        final String componentName = AppCustomizerManager.getInstance().getCardKey(info);
        final String reason = DbTracker.getDbDeleteReason("deleteRenamedCardFromAppEdit componentName " + componentName, Debug.getCallers(10));
        DbTracker.i("ModelWriter", reason);
        AppEditModelLoader.getInstance().deleteTitle(context, componentName);
    }

    private void deleteRenamedWidgetFromAppEdit(LauncherAppWidgetInfo info, Context context) {
        final String componentName = AppCustomizerManager.getInstance().getWidgetKey(info);
        final String reason = DbTracker.getDbDeleteReason("deleteRenamedWidgetFromAppEdit componentName " + componentName, Debug.getCallers(10));
        DbTracker.i("ModelWriter", reason);
        AppEditModelLoader.getInstance().deleteTitle(context, componentName);
    }

    /**
     * Returns early in three cases: the item is not a WorkspaceItemInfo, its target package is not
     * the instant platform package, or it has no deep-shortcut id. A null component gives a null
     * package, which fails the equality test.
     */
    public void notifyInstantPlatformWhenItemDelete(final Context context, final ItemInfo item) {
        if (!(item instanceof WorkspaceItemInfo)) return;
        ComponentName componentName = item.getTargetComponent();
        String packageName = componentName != null ?
                item.getTargetComponent().getPackageName() : null;
        if (!PackageCompatUtils.getInstantPlatformPackage().equals(packageName)) return;
        String shortcutId = ((WorkspaceItemInfo) item).getDeepShortcutId();
        if (TextUtils.isEmpty(shortcutId)) return;
        ContentProviderClient client = null;
        try {
            // An unstable client is used, so a death of the provider's process shows up as an
            // exception caught below instead of affecting this process.
            client = context != null ?
                    context.getContentResolver().acquireUnstableContentProviderClient(INSTANT_PLATFORM_PROVIDER_URI) : null;
            if (client != null) {
                Bundle extras = new Bundle();
                extras.putString(INSTANT_PLATFORM_METHOD_KEY_QUICK_APP_PACKAGE, shortcutId);
                LogUtils.d(TAG, "delete instant shortcut : shortcutId = " + shortcutId);
                // The call passes the authority, the method name, no string argument, and the
                // shortcut id in extras.
                client.call(INSTANT_PLATFORM_AUTHORITY, INSTANT_PLATFORM_METHOD_NOTIFY_SHORTCUT_DELETE, null, extras);
            } else {
                LogUtils.w(TAG, "get provider client fail!");
            }

        } catch (Exception e) {
            LogUtils.w(TAG, "notifyInstantPlatformWhenItemDelete, exception = " + e);
            e.printStackTrace();
        } finally {
            // Once a client was acquired, it is closed on every path, including after a failed
            // call.
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Logs the hotseat rows of the favorites table when debug logging is enabled.
     *
     * @param context
     */
    public void loadHotseatData(Context context) {
        // Nothing is queried unless debug logging is enabled.
        if (!LogUtils.isLoggableDebug()) {
            return;
        }
        OplusExecutors.getMODEL_EXECUTOR().execute(() -> {
            Cursor cursor = null;
            try {
                // Rows are selected by container value. Each row's id, cell coordinates, screen
                // and title are read as strings for the log line.
                cursor = context.getContentResolver()
                        .query(LauncherSettings.Favorites.CONTENT_URI, null, "container=-101", null, null);
                if (cursor != null) {
                    // On an empty cursor, moveToFirst fails and isAfterLast is already true, so
                    // the loop body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        LogUtils.d(TAG, "loadHotseatData:  _ID: " + cursor.getString(cursor.getColumnIndex("_id"))
                                + " CELLX: " + cursor.getString(cursor.getColumnIndex("cellX"))
                                + " CELLY: " + cursor.getString(cursor.getColumnIndex("cellY"))
                                + " SCREEN: " + cursor.getString(cursor.getColumnIndex("screen"))
                                + " TITLE: " + cursor.getString(cursor.getColumnIndex("title")));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed quietly on every path, including when the query threw or returned null.
                IOUtils.closeSilently(cursor);
            }
        });
    }
}
