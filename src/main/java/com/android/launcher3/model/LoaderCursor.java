package com.android.launcher3.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

    private final IntArray mItemsToRemove = new IntArray();
    private final IntArray mRestoredRows = new IntArray();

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

    public LoaderCursor(Cursor cursor, Uri contentUri, LauncherAppState app,
            UserManagerState userManagerState) {
        super(cursor);
        mContentUri = contentUri;
        mContext = app.getContext();
        mIconCache = app.getIconCache();
        mIDP = app.getInvariantDeviceProfile();
        mPM = mContext.getPackageManager();
        mUserManagerState = userManagerState;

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
        boolean result = super.moveToNext();
        if (result) {
            // Load common properties.
            itemType = getIntOr(itemTypeIndex, 0);
            container = getIntOr(containerIndex, LauncherSettings.Favorites.CONTAINER_DESKTOP);
            id = getIntOr(idIndex, ItemInfo.NO_ID);
            serialNumber = profileIdIndex < 0 ? 0 : getLong(profileIdIndex);
            user = mUserManagerState.allUsers.get(serialNumber);
            restoreFlag = getIntOr(restoredIndex, 0);
        }
        return result;
    }

    private int getIntOr(int index, int fallback) {
        return index < 0 || isNull(index) ? fallback : getInt(index);
    }

    /** The intent of the row, or null when it cannot be read. */
    public Intent parseIntent() {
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
        String title = titleIndex < 0 ? null : getString(titleIndex);
        return TextUtils.isEmpty(title) ? "" : title.trim();
    }

    public boolean hasRestoreFlag(int flagMask) {
        return (restoreFlag & flagMask) != 0;
    }

    /** Loads the icon of the item from the cache; false when it has none. */
    protected boolean loadIcon(WorkspaceItemInfo info) {
        return info != null && info.bitmap != null;
    }

    /** Marks the row to be deleted from the database. */
    public void markDeleted(String reason) {
        Log.d(TAG, reason);
        mItemsToRemove.add(id);
    }

    /** Deletes the marked rows; returns whether any was deleted. */
    public boolean commitDeleted() {
        if (mItemsToRemove.size() > 0) {
            for (int i = 0; i < mItemsToRemove.size(); i++) {
                mContext.getContentResolver().delete(
                        LauncherSettings.Favorites.getContentUri(mItemsToRemove.get(i)),
                        null, null);
            }
            return true;
        }
        return false;
    }

    /** Marks the row restored. */
    public void markRestored() {
        if (restoreFlag != 0) {
            mRestoredRows.add(id);
            restoreFlag = 0;
        }
    }

    /** Whether the item fits where it is; the base accepts any placement. */
    public boolean checkItemPlacement(ItemInfo item, IntArray workspaceScreens) {
        return true;
    }

    /** Reads the position columns of the row into the item. */
    public void applyCommonProperties(ItemInfo info) {
        info.id = id;
        info.container = container;
        info.screenId = getIntOr(screenIndex, -1);
        info.cellX = getIntOr(cellXIndex, 0);
        info.cellY = getIntOr(cellYIndex, 0);
    }
}
