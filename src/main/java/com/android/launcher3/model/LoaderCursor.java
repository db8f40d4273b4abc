/*
 * Wraps a database cursor over launcher item rows so that each moveToNext fills public fields (id,
 * container, item type, user, restore flag) for the current row. The loader then builds items from
 * those fields through parseIntent, getAppShortcutInfo or loadSimpleWorkspaceItem, and through
 * applyCommonProperties. Column indices are looked up once in the constructor; a missing column
 * gives -1, and every reader falls back to a default instead of failing. Rows found invalid are
 * collected by markDeleted, and rows whose restore flag is cleared are collected by markRestored.
 * Nothing is written until commitDeleted and commitRestoredItems are called, and placement
 * checking is a hook that accepts everything unless a subclass overrides it.
 */
package com.android.launcher3.model;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LongSparseArray;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.util.IntArray;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * A cursor over the favorites table that reads the common columns of each row and keeps the
 * rows to delete.
 */
public class LoaderCursor extends CursorWrapper {

    private static final String TAG = "LoaderCursor";

    public final Uri mContentUri;
    protected final Context mContext;
    protected final PackageManager mPM;
    protected final IconCache mIconCache;
    protected final InvariantDeviceProfile mIDP;
    protected final UserManagerState mUserManagerState;

    /**
     * Ids of rows recorded by markDeleted. They stay in the database until commitDeleted deletes
     * each one by its own content uri.
     */
    protected final IntArray itemsToRemove = new IntArray();
    /**
     * Ids collected by markRestored, whose restored column commitRestoredItems sets back to 0.
     */
    protected final IntArray restoredRows = new IntArray();

    /** The cells taken so far on each screen (and in the hotseat), as the items are checked. */
    protected final com.android.launcher3.util.IntSparseArrayMap<
            com.android.launcher3.util.GridOccupancy> occupied =
            new com.android.launcher3.util.IntSparseArrayMap<>();

    /** The users of the device by serial number. */
    public final LongSparseArray<UserHandle> allUsers;

    /** The activity that the last getAppShortcutInfo resolved (null when none). */
    public LauncherActivityInfo launcherActivityInfo;

    /**
     * Column indices are found once in the constructor and are -1 when the cursor lacks that
     * column; every reader checks for that before reading.
     */
    protected final int iconPackageIndex;
    protected final int iconResourceIndex;
    protected final int iconIndex;
    protected final int titleIndex;
    protected final int idIndex;
    protected final int containerIndex;
    protected final int itemTypeIndex;
    protected final int screenIndex;
    protected final int cellXIndex;
    protected final int cellYIndex;
    protected final int profileIdIndex;
    protected final int restoredIndex;
    protected final int intentIndex;
    protected final int mSpanXIndex;
    protected final int mSpanYIndex;
    protected final int mVCellXIndex;
    protected final int mVCellYIndex;

    // Properties loaded per iteration
    public long serialNumber;
    public UserHandle user;
    public int id;
    public int container;
    public int itemType;
    public int restoreFlag;

    /**
     * allUsers is the same map object as the user manager state's, so lookups through either one
     * see the same users.
     */
    public LoaderCursor(Cursor cursor, Uri contentUri, LauncherAppState app,
            UserManagerState userManagerState) {
        super(cursor);
        mContentUri = contentUri;
        mContext = app.getContext();
        mIconCache = app.getIconCache();
        mIDP = app.getInvariantDeviceProfile();
        mPM = mContext.getPackageManager();
        mUserManagerState = userManagerState;
        allUsers = userManagerState.allUsers;

        // Init column indices
        iconIndex = getColumnIndex("icon");
        iconPackageIndex = getColumnIndex("iconPackage");
        iconResourceIndex = getColumnIndex("iconResource");
        titleIndex = getColumnIndex("title");
        idIndex = getColumnIndex("_id");
        containerIndex = getColumnIndex("container");
        itemTypeIndex = getColumnIndex("itemType");
        screenIndex = getColumnIndex("screen");
        cellXIndex = getColumnIndex("cellX");
        cellYIndex = getColumnIndex("cellY");
        profileIdIndex = getColumnIndex("profileId");
        restoredIndex = getColumnIndex("restored");
        intentIndex = getColumnIndex("intent");
        mSpanXIndex = getColumnIndex("spanX");
        mSpanYIndex = getColumnIndex("spanY");
        mVCellXIndex = getColumnIndex("vCellX");
        mVCellYIndex = getColumnIndex("vCellY");
    }

    @Override
    public boolean moveToNext() {
        // The common fields are refreshed only when a row exists; after the last row they keep the
        // previous row's values.
        boolean result = super.moveToNext();
        if (result) {
            // Load common properties.
            itemType = getIntOr(itemTypeIndex, 0);
            container = getIntOr(containerIndex, LauncherSettings.Favorites.CONTAINER_DESKTOP);
            id = getIntOr(idIndex, ItemInfo.NO_ID);
            // user is null when allUsers has no entry for this serial number, and
            // getAppShortcutInfo then returns null.
            serialNumber = profileIdIndex < 0 ? 0 : getLong(profileIdIndex);
            user = mUserManagerState.allUsers.get(serialNumber);
            restoreFlag = getIntOr(restoredIndex, 0);
        }
        return result;
    }

    /**
     * Returns the fallback both for a missing column (index -1) and for a SQL NULL, so
     * getIntOr(-1, 5) gives 5 without touching the cursor.
     */
    private int getIntOr(int index, int fallback) {
        return index < 0 || isNull(index) ? fallback : getInt(index);
    }

    /** The intent of the row, or null when it cannot be read. */
    public Intent parseIntent() {
        // A missing column, a null value or an empty string all give null without any parse
        // attempt. A malformed uri is logged and also gives null, so callers must handle null.
        String intentDescription = intentIndex < 0 ? null : getString(intentIndex);
        try {
            return TextUtils.isEmpty(intentDescription)
                    ? null : Intent.parseUri(intentDescription, 0);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Error parsing Intent");
            return null;
        }
    }

    /** The title of the row, "" when empty. */
    public String getTitle() {
        // A missing or empty title gives "" and never null; any other title is trimmed, so "  Mail
        // " becomes "Mail".
        String title = titleIndex < 0 ? null : getString(titleIndex);
        return TextUtils.isEmpty(title) ? "" : title.trim();
    }

    public boolean hasRestoreFlag(int flagMask) {
        // True when any bit of flagMask is set in the row's restored value. For example,
        // restoreFlag 5 with mask 4 gives true, and with mask 2 gives false.
        return (restoreFlag & flagMask) != 0;
    }

    /** Loads the icon stored in the row into the item; false when the row has none. */
    protected boolean loadIcon(WorkspaceItemInfo info) {
        // Returns false when the item is null, the column is missing or null, the blob is empty,
        // or the bytes do not decode as an image. Only a decoded bitmap replaces info.bitmap.
        byte[] data = iconIndex < 0 || isNull(iconIndex) ? null : getBlob(iconIndex);
        if (info == null || data == null || data.length == 0) {
            return false;
        }
        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (icon == null) {
            return false;
        }
        info.bitmap = BitmapInfo.fromBitmap(icon);
        return true;
    }

    /** A writer that updates the current row. */
    public ContentWriter updater() {
        // The commit targets the row whose _id equals the current id, which is captured as a
        // string now. The writer must therefore be built while the cursor is still on that row.
        return new ContentWriter(mContext, new ContentWriter.CommitParams(
                "_id= ?", new String[] {Integer.toString(id)}));
    }

    public boolean isOnWorkspaceOrHotseat() {
        return container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                || container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    /** On the workspace, the hotseat, or inside a group item (a positive container id). */
    public boolean isOnWorkspaceOrHotseatOrGroup() {
        // Any container id above 0 counts as a group here, while the desktop and hotseat use their
        // own constants.
        return isOnWorkspaceOrHotseat() || container > 0;
    }

    /**
     * The app shortcut of the row from the activity its intent resolves to; null when the
     * activity is missing, unless allowMissingTarget.
     */
    public WorkspaceItemInfo getAppShortcutInfo(Intent intent, boolean allowMissingTarget,
            boolean useLowResIcon) {
        // A null user or an intent without a component ends the lookup before the system service
        // is asked.
        if (user == null) {
            Log.d(TAG, "Null user found in getShortcutInfo");
            return null;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            Log.d(TAG, "Missing component found in getShortcutInfo");
            return null;
        }
        // The stored intent is replaced by a fresh MAIN/LAUNCHER intent for the same component, so
        // extras or other data of the stored intent are not kept in the item.
        Intent newIntent = new Intent(Intent.ACTION_MAIN, null);
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        newIntent.setComponent(componentName);
        LauncherApps launcherApps = mContext.getSystemService(LauncherApps.class);
        // launcherActivityInfo is a field, so after return it holds this result for the caller,
        // including null when the activity is missing.
        launcherActivityInfo = launcherApps == null ? null
                : launcherApps.resolveActivity(newIntent, user);
        // With allowMissingTarget the item is still built: a null activity goes to the icon cache,
        // and the title falls back to the row's title below.
        if (launcherActivityInfo == null && !allowMissingTarget) {
            Log.d(TAG, "Missing activity found in getShortcutInfo: " + componentName);
            return null;
        }
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        info.user = user;
        info.intent = newIntent;
        mIconCache.getTitleAndIcon(info, launcherActivityInfo, useLowResIcon);
        // A row restored with its own icon gets the stored blob in place of the cache's icon, but
        // only when that blob decodes.
        if (hasRestoreFlag(WorkspaceItemInfo.FLAG_RESTORED_ICON)) {
            loadIcon(info);
        }
        if (launcherActivityInfo != null) {
            info.contentDescription = mPM.getUserBadgedLabel(
                    launcherActivityInfo.getLabel(), user);
        }
        // The title comes first from the icon cache, then from the row. contentDescription falls
        // back to the title when no activity gave a badged label.
        if (TextUtils.isEmpty(info.title)) {
            info.title = getTitle();
        }
        if (info.contentDescription == null) {
            info.contentDescription = info.title;
        }
        return info;
    }

    /** A shortcut of the row with the title and icon the row stores. */
    public WorkspaceItemInfo loadSimpleWorkspaceItem() {
        WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.user = user;
        info.itemType = itemType;
        info.title = getTitle();
        // The stored icon wins. Only when it is missing or cannot be decoded does the icon cache
        // fill the title and icon, and an empty cache title is replaced by the row's title again.
        if (!loadIcon(info)) {
            mIconCache.getTitleAndIcon(info, false);
            if (TextUtils.isEmpty(info.title)) {
                info.title = getTitle();
            }
        }
        // The description always passes through getUserBadgedLabel, so items of another profile
        // get the badged wording.
        info.contentDescription = mPM.getUserBadgedLabel(info.title, user);
        return info;
    }

    /** Adds the item to the model when it fits where it is, else marks its row deleted. */
    public void checkAndAddItem(ItemInfo info, BgDataModel dataModel) {
        checkAndAddItemResult(info, dataModel);
    }

    /** As checkAndAddItem; returns whether the item was added. */
    public boolean checkAndAddItemResult(ItemInfo info, BgDataModel dataModel) {
        // The screens loaded from the database, not only those already holding items.
        if (checkItemPlacement(info, dataModel.mBgDataModelHelper.workspaceScreens)) {
            // Added with false as the last argument, whereas ModelWriter.addItemToDatabase passes
            // true.
            dataModel.addItem(mContext, info, false);
            return true;
        }
        // A rejected item only has its row id recorded; the row leaves the database later, through
        // commitDeleted.
        markDeleted("Item position overlap");
        return false;
    }

    /** Clears the restored flag of the rows that were marked restored. */
    public void commitRestoredItems() {
        if (restoredRows.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("restored", 0);
            // One resolver update per row, each by that row's own content uri.
            for (int i = 0; i < restoredRows.size(); i++) {
                mContext.getContentResolver().update(
                        LauncherSettings.Favorites.getContentUri(restoredRows.get(i)),
                        values, null, null);
            }
        }
    }

    /** Marks the row to be deleted from the database. */
    public void markDeleted(String reason) {
        Log.d(TAG, reason);
        // Uses the current row's id, so it must be called while the cursor is on the row being
        // rejected.
        itemsToRemove.add(id);
    }

    /** Deletes the marked rows; returns whether any was deleted. */
    public boolean commitDeleted() {
        if (itemsToRemove.size() > 0) {
            // One delete per marked row. The method returns true whenever the list was non-empty,
            // even if a delete removed nothing.
            for (int i = 0; i < itemsToRemove.size(); i++) {
                mContext.getContentResolver().delete(
                        LauncherSettings.Favorites.getContentUri(itemsToRemove.get(i)),
                        null, null);
            }
            return true;
        }
        return false;
    }

    /** Marks the row restored. */
    public void markRestored() {
        // Only rows with a non-zero restore flag are recorded. The flag is then zeroed, so later
        // hasRestoreFlag checks on this row report false and a second call records nothing.
        if (restoreFlag != 0) {
            restoredRows.add(id);
            restoreFlag = 0;
        }
    }

    /** Whether the item fits where it is; the base accepts any placement. */
    public boolean checkItemPlacement(ItemInfo item, IntArray workspaceScreens) {
        // This base version never rejects, so checkAndAddItemResult always adds; subclasses can
        // override it to reject items.
        return true;
    }

    /** Reads the position columns of the row into the item. */
    public void applyCommonProperties(ItemInfo info) {
        info.id = id;
        info.container = container;
        // screenId is -1 when the screen column is missing or null, and the cells default to 0.
        // The span and vCell columns are not read here.
        info.screenId = getIntOr(screenIndex, -1);
        info.cellX = getIntOr(cellXIndex, 0);
        info.cellY = getIntOr(cellYIndex, 0);
    }
}
