/*
 * Takes item changes from the UI. It first sets the new fields on the ItemInfo object and tells
 * every other bound callbacks on the UI executor, then queues the database write on the model
 * executor so that writes run one after another off the UI thread. Deletes go through
 * enqueueDeleteRunnable, which can hold them while an undo is possible. commitDelete queues the
 * held deletes in order, while abortDelete drops them and forces a reload. ModelVerifier lets
 * callers rebind other views when a write was not followed by a new bind.
 */
package com.android.launcher3.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.stack.mode.IGroupInfo;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;
import com.android.launcher3.widget.LauncherAppWidgetHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Writes the changes of the items (add, move, resize, update, delete) to the launcher database
 * on the model thread, and keeps the model data in step.
 */
public class ModelWriter {

    private static final String TAG = "ModelWriter";

    protected final Context mContext;
    protected final LauncherModel mModel;
    protected final BgDataModel mBgDataModel;
    protected final LooperExecutor mUiExecutor;
    protected final boolean mHasVerticalHotseat;
    protected final boolean mIsPrimary;
    protected final BgDataModel.Callbacks mOwner;
    protected final ScreenRotationHelper mRotationHelper;

    // Deletes held while an undo may still revert them.
    protected final List<Runnable> mDeleteRunnables = new ArrayList<>();
    /**
     * True between prepareToUndoDelete and commitDelete or abortDelete; while it is true, deletes
     * are held in mDeleteRunnables.
     */
    protected boolean mPreparingToUndo;

    public ModelWriter(Context context, LauncherModel model, BgDataModel dataModel,
            boolean hasVerticalHotseat, boolean isPrimary, BgDataModel.Callbacks owner) {
        mContext = context;
        mModel = model;
        mBgDataModel = dataModel;
        mHasVerticalHotseat = hasVerticalHotseat;
        mIsPrimary = isPrimary;
        mOwner = owner;
        // UI callbacks always run on the main executor.
        mUiExecutor = Executors.MAIN_EXECUTOR;
        mRotationHelper = ScreenRotationHelper.getInstance();
    }

    /** Sets the position of the item, without writing it. */
    public void updateItemInfoProps(ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        // Sets fields only; callers write the database themselves.
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        // We store hotseat items in canonical form which is this orientation invariant position
        // in the hotseat
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            // Hotseat items keep their hotseat slot in screenId, and the screenId argument is
            // ignored. With a vertical hotseat the slot counts from the bottom: with 5 shown
            // icons, cellY 0 gives screenId 4 and cellY 4 gives 0. Otherwise the slot is cellX.
            item.screenId = mHasVerticalHotseat
                    ? com.android.launcher3.LauncherAppState.getIDP(mContext).numShownHotseatIcons
                            - cellY - 1 : cellX;
        } else {
            item.screenId = screenId;
        }
    }

    /** Adds the item to the database, or moves it when it is already there. */
    public void addOrMoveItemInDatabase(ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        // NO_ID means the item has no row yet, so it is inserted; any other id is a row to update.
        if (item.id == ItemInfo.NO_ID) {
            // From all apps
            addItemToDatabase(item, container, screenId, cellX, cellY);
        } else {
            // From somewhere else
            moveItemInDatabase(item, container, screenId, cellX, cellY);
        }
    }

    /** Moves the item in the DB to a new (container, screen, cellX, cellY). */
    public void moveItemInDatabase(final ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        // The object changes at once and other views are told before the write is queued, so the
        // UI does not wait for the database.
        updateItemInfoProps(item, container, screenId, cellX, cellY);
        notifyItemModified(item);
        // Only the position columns and rank are written. rank comes from the item as it is, not
        // from the arguments.
        enqueue(new UpdateItemRunnable(item, () -> new ContentWriter(mContext)
                .put(LauncherSettings.Favorites.CONTAINER, item.container)
                .put(LauncherSettings.Favorites.CELLX, item.cellX)
                .put(LauncherSettings.Favorites.CELLY, item.cellY)
                .put(LauncherSettings.Favorites.RANK, item.rank)
                .put(LauncherSettings.Favorites.SCREEN, item.screenId)));
    }

    /** Moves the items to the container and screen, keeping their cells. */
    public void moveItemsInDatabase(final ArrayList<ItemInfo> items, int container, int screen) {
        for (ItemInfo item : items) {
            // Each item keeps its own cells and gets its own update.
            moveItemInDatabase(item, container, screen, item.cellX, item.cellY);
        }
    }

    /** Moves and resizes the item in the DB. */
    public void modifyItemInDatabase(final ItemInfo item, int container, int screenId,
            int cellX, int cellY, int spanX, int spanY) {
        updateItemInfoProps(item, container, screenId, cellX, cellY);
        item.spanX = spanX;
        item.spanY = spanY;
        notifyItemModified(item);
        enqueue(new UpdateItemRunnable(item, () -> new ContentWriter(mContext)
                .put(LauncherSettings.Favorites.CONTAINER, item.container)
                .put(LauncherSettings.Favorites.CELLX, item.cellX)
                .put(LauncherSettings.Favorites.CELLY, item.cellY)
                .put(LauncherSettings.Favorites.RANK, item.rank)
                .put(LauncherSettings.Favorites.SPANX, item.spanX)
                .put(LauncherSettings.Favorites.SPANY, item.spanY)
                .put(LauncherSettings.Favorites.SCREEN, item.screenId)));
    }

    /** Writes all the fields of the item. */
    public void updateItemInDatabase(ItemInfo item) {
        updateItemInDatabase(item, true);
    }

    public void updateItemInDatabase(ItemInfo item, boolean notify) {
        // With notify false only the database changes; other callbacks are not told.
        if (notify) {
            notifyItemModified(item);
        }
        enqueue(new UpdateItemRunnable(item, () -> {
            ContentWriter writer = new ContentWriter(mContext);
            // onAddToDatabase writes all the fields that the item's type stores.
            item.onAddToDatabase(writer);
            return writer;
        }));
    }

    protected void notifyItemModified(ItemInfo item) {
        // The change is bound as a one-item list in the item's container.
        notifyOtherCallbacks(c -> c.bindItemsModified(item.container,
                java.util.Collections.singletonList(item)));
    }

    /** Runs the task on the UI thread for every callbacks but the owner of this writer. */
    protected void notifyOtherCallbacks(com.android.launcher3.LauncherModel.CallbackTask task) {
        if (mOwner == null) {
            // A writer of the model itself: the change is bound already.
            return;
        }
        // The owner made the change itself and is skipped; each other callbacks gets its own task
        // on the UI executor.
        for (BgDataModel.Callbacks cb : mModel.getCallbacks()) {
            if (cb != mOwner) {
                mUiExecutor.execute(() -> task.execute(cb));
            }
        }
    }

    /** Whether the database may change now (the action is logged by subclasses that refuse). */
    public boolean isAllowChangeDB(String action, ItemInfo item) {
        // The base version always allows, and both overloads end here.
        return true;
    }

    public boolean isAllowChangeDB(String action) {
        return isAllowChangeDB(action, null);
    }

    /**
     * Copies the item's new place into the other orientation's layout, on the executor, once the
     * change is written.
     */
    protected void convertToHorizontalScreenItemInfoDelayed(java.util.concurrent.Executor executor, ItemInfo item,
            boolean isNeedSaveInHorizontal, String caller) {
        // Runs on the executor the caller gives, so its order against the write depends on that
        // executor. On the model executor, it runs after any writes queued before it.
        executor.execute(() -> mRotationHelper.convertToHorizontalScreenItemInfoIfNeeded(mContext,
                java.util.Collections.singletonList(item), isNeedSaveInHorizontal, caller));
    }

    /** Tells the taskbar's model callbacks that these items are deleted, so it drops their icons. */
    public void notifyTaskbarDelete(Collection<? extends ItemInfo> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (BgDataModel.Callbacks cb : mModel.getCallbacks()) {
            if (cb instanceof com.android.launcher3.taskbar.OplusTaskbarModelCallbacks) {
                // Only the taskbar callbacks are told. items::contains matches a removed entry by
                // equals against the given collection.
                cb.bindWorkspaceComponentsRemoved(items::contains);
            }
        }
    }

    /**
     * Adds the item to the DB if it was not created previously, or moves it to a new
     * (container, screenId, cellX, cellY).
     */
    public void addItemToDatabase(final ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        updateItemInfoProps(item, container, screenId, cellX, cellY);
        // The new id is asked from the launcher provider synchronously on the calling thread, so
        // item.id is set before the insert runs on the model executor.
        if (item.id == ItemInfo.NO_ID) {
            // A new item: the provider gives its id (items of a new stack name it beforehand)
            item.id = LauncherSettings.Settings.call(mContext.getContentResolver(),
                    LauncherSettings.Settings.METHOD_NEW_ITEM_ID)
                    .getInt(LauncherSettings.Settings.EXTRA_VALUE);
        }
        // The writer is filled now, on the calling thread, and only turned into ContentValues when
        // the queued task runs.
        final ContentWriter writer = new ContentWriter(mContext);
        item.onAddToDatabase(writer);
        // The row gets the id chosen above.
        writer.put(LauncherSettings.Favorites._ID, item.id);
        writer.put(LauncherSettings.Favorites.TITLE, item.title);
        enqueue(() -> {
            ContentValues values = writer.getValues(mContext);
            mContext.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
            // The model list changes after the insert, under the model lock, on the model
            // executor.
            synchronized (mBgDataModel) {
                mBgDataModel.addItem(mContext, item, true);
            }
        });
    }

    /** Removes the item from the DB. */
    public void deleteItemFromDatabase(ItemInfo item) {
        deleteItemFromDatabase(item, null);
    }

    public void deleteItemFromDatabase(ItemInfo item, String reason) {
        // A single item goes through the same collection path, so it is held the same way while an
        // undo is prepared.
        deleteItemsFromDatabase(Arrays.asList(item), reason);
    }

    /** Removes all the items (and the contents of folders among them) from the DB. */
    public void deleteItemsFromDatabase(final Collection<? extends ItemInfo> items,
            String reason) {
        // Each item is deleted by its own content uri and removed from the model only when the
        // runnable runs, which may be much later if an undo is prepared.
        enqueueDeleteRunnable(() -> {
            for (ItemInfo item : items) {
                final Uri uri = LauncherSettings.Favorites.getContentUri(item.id);
                mContext.getContentResolver().delete(uri, null, null);
                mBgDataModel.removeItem(mContext, item);
            }
        });
    }

    /** Removes every item of the model that the matcher accepts from the DB. */
    public void deleteItemsFromDatabase(java.util.function.Predicate<ItemInfo> matcher,
            String reason) {
        // Matching items are gathered under the model lock; the delete itself goes through the
        // collection overload.
        ArrayList<ItemInfo> items = new ArrayList<>();
        synchronized (mBgDataModel) {
            for (ItemInfo item : mBgDataModel.itemsIdMap) {
                if (matcher.test(item)) {
                    items.add(item);
                }
            }
        }
        deleteItemsFromDatabase(items, reason);
    }

    /** Removes the group and its contents from the DB. */
    public void deleteGroupAndContentsFromDatabase(IGroupInfo groupInfo) {
        // The contents are copied into a new list, so adding the group leaves the group's own list
        // unchanged. The group row is included only when the group is also an ItemInfo.
        ArrayList<ItemInfo> items = new ArrayList<>(groupInfo.getContents());
        if (groupInfo instanceof ItemInfo) {
            items.add((ItemInfo) groupInfo);
        }
        deleteItemsFromDatabase(items, "delete group");
    }

    /** Frees the widget id of {@code info} in the host (once no undo can bring it back). */
    public void deleteAppWidgetId(final LauncherAppWidgetInfo info, LauncherAppWidgetHost host) {
        // Custom widgets and widgets without an allocated id have no host id to free. The free is
        // held like any other delete while an undo is prepared.
        if (host != null && !info.isCustomWidget() && info.isWidgetIdAllocated()) {
            enqueueDeleteRunnable(() -> host.deleteAppWidgetId(info.appWidgetId));
        }
    }

    /** Deletes the widget info and frees its widget id in the host. */
    public void deleteWidgetInfo(final LauncherAppWidgetInfo info, LauncherAppWidgetHost host,
            String reason) {
        if (host != null && !info.isCustomWidget() && info.isWidgetIdAllocated()) {
            // Deleting an app widget ID is a void call but writes to disk before returning
            // to the caller...
            enqueueDeleteRunnable(() -> host.deleteAppWidgetId(info.appWidgetId));
        }
        // The row delete goes through the same held path, so an undo keeps both the row and the
        // widget id.
        deleteItemFromDatabase(info, reason);
    }

    /** Holds the deletes from now on until {@link #commitDelete} or {@link #abortDelete}. */
    public void prepareToUndoDelete() {
        // A second prepare while already preparing keeps the held deletes instead of clearing
        // them.
        if (!mPreparingToUndo) {
            mDeleteRunnables.clear();
            mPreparingToUndo = true;
        }
    }

    /** Runs the delete now, or holds it while an undo may still revert it. */
    public void enqueueDeleteRunnable(Runnable r) {
        if (mPreparingToUndo) {
            mDeleteRunnables.add(r);
        } else {
            enqueue(r);
        }
    }

    public void commitDelete() {
        // Held deletes are queued in the order they were held.
        mPreparingToUndo = false;
        for (Runnable runnable : mDeleteRunnables) {
            enqueue(runnable);
        }
        mDeleteRunnables.clear();
    }

    /** Drops the held deletes and reloads the model so that the views come back. */
    public void abortDelete() {
        mPreparingToUndo = false;
        mDeleteRunnables.clear();
        // Nothing held was written, so a reload brings the items back from the database.
        mModel.forceReload();
    }

    /**
     * The user declined uninstalling apps still downloading: their held deletes are dropped and
     * the model reloads so that their icons come back.
     */
    public void rollbackDeleteDownloadingAppTransaction() {
        abortDelete();
    }

    /**
     * Taken before a write: afterwards, when other views than the owner's show the model and it
     * was not bound again since, they are bound again so that they show the write too.
     */
    public class ModelVerifier {
        /**
         * The bind id when the verifier was made; any later bind raises lastBindId.
         */
        final int startId;

        public ModelVerifier() {
            startId = mBgDataModel.lastBindId;
        }

        public void verifyModel(String reason) {
            // Nothing to do before the model is loaded, or when at most one callbacks is
            // registered.
            if (!mModel.isModelLoaded() || mModel.getCallbacks().length <= 1) {
                return;
            }
            // The check runs on the UI executor after the tasks already queued there. A rebind
            // happens only if no bind raised lastBindId since construction; for example, startId 7
            // with lastBindId still 7 rebinds.
            mUiExecutor.execute(() -> {
                if (mBgDataModel.lastBindId == startId) {
                    mModel.rebindCallbacks();
                }
            });
        }

        public void verifierUpdateOrDeleteAction() {
            verifyModel("update or delete");
        }
    }

    private void enqueue(Runnable r) {
        // All writes share the one model executor, so they run in the order they were queued.
        Executors.MODEL_EXECUTOR.execute(r);
    }
}
