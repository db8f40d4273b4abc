/*
 * Wraps a launcher database cursor so each row can be turned into workspace model objects:
 * shortcuts, folders, shortcut containers, stacks, app widgets and cards. The constructor resolves
 * every column position once, and moveToNext caches the row's type, container, id, user and
 * restore flags in fields. The builder methods read those cached fields plus live column values,
 * and all of them share applyCommonProperties for id, container, screen, cell, span and rank.
 * Callers must advance with moveToNext before building anything, because the cached fields change
 * only there.
 */
package com.android.launcher.db;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Point;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.graphics.colorspace.ModuleDebugLog;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.util.ScreenUtils;
import com.android.launcher.CellLayoutHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.Utilities;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.WorkspaceItemProcessor;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.ShortcutContainerInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.card.manager.domain.CardManager;

import java.net.URISyntaxException;
import java.util.Map;

/**
 * Only moveToNext is overridden, so moving the cursor any other way leaves mId, mItemType,
 * mContainer, mUser and mRestoreFlag describing the previous row.
 */
public class LayoutDataLoaderCursor extends CursorWrapper {
    private static final String TAG = "LayoutDataLoaderCursor";
    public final LongSparseArray<UserHandle> allUsers = new LongSparseArray<>();
    private final int mAppWidgetProviderIndex;
    private int mContainer;
    public int mId;
    public int mItemType;
    public long mSerialNumber;
    public UserHandle mUser;
    public int mUserId;
    private int mAppWidgetIdIndex = -1;
    private final int mCardEditAttrIndex;
    private final int mCardIdentificationIndex;
    private final int mCardTypeIndex;
    private final int mCategoryIndex;
    private final Context mContext;
    private final int mIdIndex;
    private final int mIntentIndex;
    private final int mContainerIndex;
    private final int mScreenIndex;
    private final int mCellYIndex;
    private final int mVCellYIndex;
    private final int mSpanYIndex;
    private final int mIconResourceIndex;
    private final int mProfileIdIndex;
    private int mRestoreFlag;
    private final int mRestoredIndex;
    private final int mIconPackageIndex;
    private final int mServiceIdIndex;
    private final int mCellXIndex;
    private final int mVCellXIndex;
    private final int mSpanXIndex;
    private final int mUserIdIndex;
    private final int mItemTypeIndex;
    private final int mRankIndex;
    private final int mOptionsIndex;
    private final int mTitleIndex;

    /**
     * Each column is looked up with getColumnIndexOrThrow, so a query that omits any listed column
     * fails here with an IllegalArgumentException rather than later when a row is read.
     */
    public LayoutDataLoaderCursor(Cursor c, Context context) {
        super(c);
        mContext = context;
        mIdIndex = c.getColumnIndexOrThrow("_id");
        mTitleIndex = c.getColumnIndexOrThrow("title");
        mIntentIndex = c.getColumnIndexOrThrow("intent");
        mContainerIndex = c.getColumnIndexOrThrow("container");
        mScreenIndex = c.getColumnIndexOrThrow("screen");
        mCellXIndex = c.getColumnIndexOrThrow("cellX");
        mCellYIndex = c.getColumnIndexOrThrow("cellY");
        mVCellXIndex = c.getColumnIndexOrThrow("vCellX");
        mVCellYIndex = c.getColumnIndexOrThrow("vCellY");
        mSpanXIndex = c.getColumnIndexOrThrow("spanX");
        mSpanYIndex = c.getColumnIndexOrThrow("spanY");
        mItemTypeIndex = c.getColumnIndexOrThrow("itemType");
        mAppWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
        mIconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
        mIconResourceIndex = c.getColumnIndexOrThrow("iconResource");
        mAppWidgetProviderIndex = c.getColumnIndexOrThrow("appWidgetProvider");
        mRestoredIndex = c.getColumnIndexOrThrow("restored");
        mProfileIdIndex = c.getColumnIndexOrThrow("profileId");
        mUserIdIndex = c.getColumnIndexOrThrow("user_id");
        mRankIndex = c.getColumnIndexOrThrow("rank");
        mOptionsIndex = c.getColumnIndexOrThrow("options");
        mCardTypeIndex = c.getColumnIndexOrThrow("card_type");
        mServiceIdIndex = c.getColumnIndexOrThrow("service_id");
        mCategoryIndex = c.getColumnIndexOrThrow("card_category");
        mCardIdentificationIndex = c.getColumnIndexOrThrow("theme_card_identification");
        mCardEditAttrIndex = c.getColumnIndexOrThrow("editable_attributes");
    }

    /**
     * Id and container come from the fields cached by moveToNext, while screen and rank are read
     * from the current row. The cursor itself is passed to setCellAndSpanAndAnother, and the index
     * getters below expose the cell, span and vCell column positions for code that is handed the
     * cursor this way.
     */
    private void applyCommonProperties(@NonNull ItemInfo itemInfo) {
        itemInfo.id = mId;
        itemInfo.container = mContainer;
        itemInfo.screenId = getInt(mScreenIndex);
        itemInfo.setCellAndSpanAndAnother(this);
        itemInfo.rank = getInt(mRankIndex);
    }

    /**
     * A null or empty title becomes "", so callers never receive null. Any other value is passed
     * through Utilities.trim.
     */
    private String getTitle() {
        String title = this.getString(mTitleIndex);
        return (TextUtils.isEmpty(title)) ? "" : Utilities.trim(title);
    }

    /**
     * Any exception from the user cache is logged and turned into null, so mUser can be null for a
     * row. Only queryCardInfo replaces a null user, using the process's own user.
     */
    public static UserHandle getUserHandle(@NonNull Context context, long serialNumber, int userId) {
        try {
            return UserCache.INSTANCE.get(context).getUserHandler(serialNumber, userId);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("getUserHandle e:", TAG, e);
            return null;
        }
    }

    /**
     * In compatibility mode the minimum spans come straight from the spanX and spanY columns.
     * Otherwise they copy the item's current span, which is only set once applyCommonProperties
     * has run, so the caller must apply common properties first. Minimum pixel size is the
     * portrait cell size times the minimum span. For example, a 200x250 cell with minimum spans of
     * 2 and 1 gives a minWidth of 400 and a minHeight of 250.
     */
    private void initDefaultLauncherAppWidgetInfo(LauncherAppWidgetInfo launcherAppWidgetInfo, boolean isOtaCompat) {
        if (isOtaCompat) {
            launcherAppWidgetInfo.minSpanX = getInt(mSpanXIndex);
            launcherAppWidgetInfo.minSpanY = getInt(mSpanYIndex);
        } else {
            launcherAppWidgetInfo.minSpanX = launcherAppWidgetInfo.getSpanX();
            launcherAppWidgetInfo.minSpanY = launcherAppWidgetInfo.getSpanY();
        }
        OplusInvariantDeviceProfile opp = LauncherAppState.getIDP(mContext);
        Point portraitCellSize;
        // The landscape cell size is queried but only the portrait size is used
        if (ScreenUtils.isLargeDisplayDevice()) {
            CellLayoutHelper.getLargeDeviceCellSize(mContext, opp.getLandscapeProfile());
        } else {
            opp.getLandscapeProfile().cellLayout().getCellSize();
        }
        if (ScreenUtils.isLargeDisplayDevice()) {
            portraitCellSize = CellLayoutHelper.getLargeDeviceCellSize(mContext, opp.getPortraitProfile());
        } else {
            portraitCellSize = opp.getPortraitProfile().cellLayout().getCellSize();
        }
        launcherAppWidgetInfo.minWidth = (int) ((float) portraitCellSize.x * launcherAppWidgetInfo.minSpanX);
        launcherAppWidgetInfo.minHeight = (int) ((float) portraitCellSize.y * launcherAppWidgetInfo.minSpanY);
    }

    /**
     * Returns null for a null or empty description and for any URI that Intent.parseUri rejects.
     * The parse failure is logged without its exception.
     */
    @Nullable
    public static Intent parseIntentDescription(String description) {
        Intent intent = null;
        try {
            if (!TextUtils.isEmpty(description)) {
                intent = Intent.parseUri(description, 0);
            }
            return intent;
        } catch (URISyntaxException e) {
            LogUtils.e(TAG, "Error parsing Intent");
            return null;
        }
    }

    /**
     * Returns null when the stored provider string is empty or cannot be unflattened. In
     * compatibility mode a widget is always built from the stored component, without consulting
     * newWidgetProviders. Otherwise the provider is looked up by component and row user. A row
     * whose item type is not 99, whose restore flag 2 is clear and whose provider is not valid is
     * dropped with a null result. A valid provider supplies the size limits; without one, sizes
     * are derived from the cell layout.
     */
    @Nullable
    public LauncherAppWidgetInfo getAppWidgetInfo(Map<ComponentKey, AppWidgetProviderInfo> newWidgetProviders, boolean isOtaCompat) {
        boolean restoreComplete = mItemType == 99;
        int appWidgetId = getInt(mAppWidgetIdIndex);
        String savedProvider = getString(mAppWidgetProviderIndex);
        if (TextUtils.isEmpty(savedProvider)) {
            LogUtils.i("Widget", TAG, "getAppWidgetInfo savedProvider is empty! "
                    + "appWidgetId = " + appWidgetId + " id = " + mId);

            return null;
        }
        ComponentName widgetProvider = ComponentName.unflattenFromString(savedProvider);
        if (widgetProvider == null) {
            LogUtils.i("Widget", TAG, "unflatten component name error! "
                    + "appWidgetId = " + appWidgetId + " appWidgetProviderInfo = " + savedProvider);

            return null;
        }
        LogUtils.d(TAG, "loaderCursor ," + "appWidgetId: " + appWidgetId + ", " + "spanX:" + getInt(mSpanXIndex) + ", " + "spanY" + getInt(mSpanYIndex));
        boolean isRestored = hasRestoreFlag(2);
        // The key pairs the stored component with mUser from moveToNext, so the same provider
        // installed for another profile does not match.
        AppWidgetProviderInfo appWidgetProviderInfo = newWidgetProviders.get(new ComponentKey(widgetProvider, mUser));
        boolean isProviderReady = WorkspaceItemProcessor.isValidProvider(appWidgetProviderInfo);
        LauncherAppWidgetInfo launcherAppWidgetInfo;
        if (isOtaCompat) {
            launcherAppWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, widgetProvider);
            initDefaultLauncherAppWidgetInfo(launcherAppWidgetInfo, true);
            applyCommonProperties(launcherAppWidgetInfo);
            launcherAppWidgetInfo.restoreStatus = mRestoreFlag;
            launcherAppWidgetInfo.user = mUser;
            FileLog.d(TAG, "getAppWidgetInfo isOtaCompat! appWidgetInfo = " + launcherAppWidgetInfo);

            return launcherAppWidgetInfo;
        }
        if (!restoreComplete && !isRestored && !isProviderReady) {
            FileLog.d(TAG, "Deleting widget that isn't installed anymore: " + appWidgetProviderInfo);
            return null;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getAppWidgetInfo isProviderReady " + isProviderReady + "! appWidgetProviderInfo = " + appWidgetProviderInfo);
        }
        if (isProviderReady) {
            launcherAppWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, appWidgetProviderInfo.provider);
            LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, appWidgetProviderInfo);
            ComponentName savedComponentName = appWidgetProviderInfo.provider;
            ComponentName widgetComponentName = launcherAppWidgetProviderInfo.getComponent();
            // The provider's own component is compared with the component reported by the wrapped
            // provider info, and the row is dropped on a mismatch.
            if (!savedComponentName.equals(widgetComponentName)) {
                LogUtils.i("Widget", TAG, "getAppWidgetInfo,saved appWidgetProviderInfo can not match"
                        + " widget id! appWidgetId = " + appWidgetId + " savedProvider = " + savedProvider + ", widgetProvider = " + widgetComponentName);

                return null;
            }
            applyCommonProperties(launcherAppWidgetInfo);
            // The provider's minimum span is capped by the span stored for the row. For example, a
            // provider minimum of 2 with a stored span of 1 yields 1, so the widget's minimum
            // never exceeds its current size.
            launcherAppWidgetInfo.minSpanX = Math.min(launcherAppWidgetProviderInfo.minSpanX, launcherAppWidgetInfo.getSpanX());
            launcherAppWidgetInfo.minSpanY = Math.min(launcherAppWidgetProviderInfo.minSpanY, launcherAppWidgetInfo.getSpanY());
            launcherAppWidgetInfo.minWidth = launcherAppWidgetProviderInfo.minWidth;
            launcherAppWidgetInfo.minHeight = launcherAppWidgetProviderInfo.minHeight;
            launcherAppWidgetInfo.providerInfo = launcherAppWidgetProviderInfo;
        } else {
            launcherAppWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, widgetProvider);
            // Common properties are applied before the defaults because the non-compatibility path
            // of initDefaultLauncherAppWidgetInfo copies the span that this call sets.
            applyCommonProperties(launcherAppWidgetInfo);
            initDefaultLauncherAppWidgetInfo(launcherAppWidgetInfo, false);
        }
        launcherAppWidgetInfo.restoreStatus = mRestoreFlag;
        launcherAppWidgetInfo.user = mUser;
        return launcherAppWidgetInfo;
    }

    public int getCellXIndex() {
        return mCellXIndex;
    }

    public int getCellYIndex() {
        return mCellYIndex;
    }

    public int getSpanXIndex() {
        return mSpanXIndex;
    }

    public int getSpanYIndex() {
        return mSpanYIndex;
    }

    public int getVCellXIndex() {
        return mVCellXIndex;
    }

    public int getVCellYIndex() {
        return mVCellYIndex;
    }

    /**
     * Tests one or more bits of the row's restored column. For example, a stored value of 6 with
     * flag 2 gives 6 & 2 = 2, so the result is true, while a stored value of 4 gives 0 and the
     * result is false.
     */
    public boolean hasRestoreFlag(int flag) {
        return (mRestoreFlag & flag) != 0;
    }

    /**
     * The per-row fields are refreshed only when the move succeeds. After the last row they keep
     * the final row's values.
     */
    @Override
    public boolean moveToNext() {
        boolean itemExists = super.moveToNext();
        if (itemExists) {
            mItemType = getInt(mItemTypeIndex);
            mContainer = getInt(mContainerIndex);
            mId = getInt(mIdIndex);
            // The profile serial number is read as an int and widened into the long field before
            // being used with the user id to resolve the UserHandle.
            mSerialNumber = getInt(mProfileIdIndex);
            mUserId = getInt(mUserIdIndex);
            mUser = getUserHandle(mContext, mSerialNumber, mUserId);
            mRestoreFlag = getInt(mRestoredIndex);
        }
        return itemExists;
    }

    @Nullable
    public Intent parseIntent() {
        return parseIntentDescription(this.getString(mIntentIndex));
    }

    /**
     * Common properties are first taken from this cursor. Rank, container, screen, id and title
     * are then read again from the cursor passed in. The minimum span equals the stored span, and
     * the card id shares the appWidgetId column. The theme and editable flags are true only when
     * their column holds exactly 1.
     */
    public LauncherCardInfo queryCardInfo(@NonNull LayoutDataLoaderCursor loaderCursor) {
        LauncherCardInfo cardInfo = new LauncherCardInfo();
        applyCommonProperties(cardInfo);
        cardInfo.rank = loaderCursor.getInt(loaderCursor.mRankIndex);
        cardInfo.container = loaderCursor.getInt(loaderCursor.mContainerIndex);
        cardInfo.user = loaderCursor.mUser;
        cardInfo.screenId = loaderCursor.getInt(loaderCursor.mScreenIndex);
        cardInfo.id = loaderCursor.getInt(loaderCursor.mIdIndex);
        cardInfo.title = loaderCursor.getString(loaderCursor.mTitleIndex);
        cardInfo.minSpanX = cardInfo.getSpanX();
        cardInfo.minSpanY = cardInfo.getSpanY();
        cardInfo.mCardType = loaderCursor.getInt(loaderCursor.mCardTypeIndex);
        cardInfo.mServiceId = loaderCursor.getString(loaderCursor.mServiceIdIndex);
        cardInfo.mCategory = loaderCursor.getInt(loaderCursor.mCategoryIndex);
        cardInfo.mCardId = loaderCursor.getInt(loaderCursor.mAppWidgetIdIndex);
        cardInfo.isThemeCard = 1 == loaderCursor.getInt(loaderCursor.mCardIdentificationIndex);
        cardInfo.isEditable = 1 == loaderCursor.getInt(loaderCursor.mCardEditAttrIndex);
        // The provider is read through this instance's column index. An empty string leaves
        // mProviderName unset.
        String provider = loaderCursor.getString(mAppWidgetProviderIndex);
        if (!TextUtils.isEmpty(provider)) {
            cardInfo.mProviderName = ComponentName.unflattenFromString(provider);
        }
        // The minimum pixel size is set only while a launcher app state and launcher context
        // exist. Otherwise minWidth and minHeight keep whatever LauncherCardInfo starts with.
        LauncherAppState mLauncherAppState = LauncherAppState.getInstanceNoCreate();
        if (mLauncherAppState != null) {
            Context launcher = mLauncherAppState.getModel().getLauncher();
            if (launcher != null) {
                Point minInfo = CardManager.getInstance().getCardMinWidthAndHeightInfo(cardInfo.mCardType, mContext);
                // The card manager's size is used only when both dimensions are non-zero. A zero
                // in either dimension falls back to resetMinWidthAndMinHeightIfNeeded with the
                // launcher's application context.
                if (minInfo.x != 0 && minInfo.y != 0) {
                    cardInfo.minWidth = minInfo.x;
                    cardInfo.minHeight = minInfo.y;
                } else {
                    cardInfo.resetMinWidthAndMinHeightIfNeeded(launcher.getApplicationContext());
                }
            }
        }
        ModuleDebugLog.log(new StringBuilder("queryCardInfo cardInfo.width:").append(cardInfo.minWidth).append(",minHeight:"),
                cardInfo.minHeight, "Card", TAG);
        if (cardInfo.user == null) {
            cardInfo.user = Process.myUserHandle();
        }
        return cardInfo;
    }

    /**
     * Null vCellX or vCellY columns print as -1, so rows without those positions can be told apart
     * from a stored 0. Id, container, item type, restore flag, user and user_id come from the
     * cached fields rather than from the row.
     */
    @Override
    public String toString() {
        return "\t[App Info: _id: " + mId + ", title: " + getTitle()
                + ", intent: " + getString(mIntentIndex)
                + ", container: " + mContainer + ", screen: " + getInt(mScreenIndex)
                + ", cellX: " + getInt(mCellXIndex) + ", cellY: " + getInt(mCellYIndex)
                + ", vCellX: " + (isNull(mVCellXIndex) ? -1 : getInt(mVCellXIndex))
                + ", vCellY: " + (isNull(mVCellYIndex) ? -1 : getInt(mVCellYIndex))
                + ", spanX: " + getInt(mSpanXIndex) + ", spanY: " + getInt(mSpanYIndex)
                + ", itemType: " + mItemType + ", appWidgetId: " + getInt(mAppWidgetIdIndex)
                + ", iconPackage: " + getString(mIconPackageIndex)
                + ", iconResource: " + getString(mIconResourceIndex)
                + ", appWidgetProvider: " + getString(mAppWidgetProviderIndex)
                + ", restored: " + mRestoreFlag
                + ", user: " + mUser + "rank: " + getInt(mRankIndex) +
                ", options: " + this.getInt(mOptionsIndex) + ", user_id: " + mUserId
                + ", ]";
    }

    /**
     * A null folder is logged and ignored. Otherwise the folder takes its title, a fixed 1x1
     * minimum span and its options from the row, followed by the common properties.
     */
    public void updateFolderInfo(FolderInfo folderInfo) {
        if (folderInfo == null) {
            LogUtils.w(TAG, "updateFolderInfo, folder is null!");
            return;
        }
        folderInfo.title = getTitle();
        folderInfo.minSpanX = 1;
        folderInfo.minSpanY = 1;
        folderInfo.options = getInt(mOptionsIndex);
        applyCommonProperties(folderInfo);
    }

    /**
     * The same null handling and fields as updateFolderInfo: title, a 1x1 minimum span, options,
     * then common properties.
     */
    public void updateShortcutContainerInfo(ShortcutContainerInfo info) {
        if (info == null) {
            LogUtils.w(TAG, "updateShortcutContainerInfo, containerInfo is null!");
            return;
        }
        info.title = getTitle();
        info.minSpanX = 1;
        info.minSpanY = 1;
        info.options = getInt(mOptionsIndex);
        applyCommonProperties(info);
    }

    /**
     * The icon resource is created when either the package or the resource name is non-empty, so
     * one of its two names can be empty or null. The restore flag becomes the shortcut's status.
     * The intent may be null when the stored description is missing or malformed.
     */
    public WorkspaceItemInfo getShortCutInfo(int itemType) {
        WorkspaceItemInfo itemInfo = new WorkspaceItemInfo();
        itemInfo.title = getTitle();
        itemInfo.itemType = itemType;
        itemInfo.user = mUser;
        itemInfo.intent = parseIntent();
        String packageName = getString(mIconPackageIndex);
        String resourceName = getString(mIconResourceIndex);
        if (!TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(resourceName)) {
            itemInfo.iconResource = new Intent.ShortcutIconResource();
            itemInfo.iconResource.packageName = packageName;
            itemInfo.iconResource.resourceName = resourceName;
        }
        itemInfo.status = mRestoreFlag;
        itemInfo.rank = getInt(mRankIndex);
        applyCommonProperties(itemInfo);
        return itemInfo;
    }

    /**
     * Options are set before the current position is recalculated from filterPosition. The minimum
     * span is copied only after applyCommonProperties, because that call is what loads the row's
     * span into the stack.
     */
    public void updateStackInfo(StackInfo stackInfo) {
        if (stackInfo == null) {
            LogUtils.w(TAG, "updateStackInfo, stack is null!");
            return;
        }
        stackInfo.title = getTitle();
        stackInfo.setOptions(getInt(mOptionsIndex));
        stackInfo.setCurrentPosition(stackInfo.filterPosition());
        applyCommonProperties(stackInfo);
        stackInfo.minSpanX = stackInfo.getSpanX();
        stackInfo.minSpanY = stackInfo.getSpanY();
    }
}
