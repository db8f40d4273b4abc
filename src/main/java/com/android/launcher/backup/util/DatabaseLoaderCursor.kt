/*
 * Wraps a launcher database cursor so that each advance builds a fresh row object. That object is
 * either a screen record (id and rank) or a workspace item record holding position, span, icon,
 * widget, card and user fields. The constructor resolves column indexes once, honouring an
 * optional projection: a column outside it gets index -1, and reads from it return the row
 * object's default. moveToNext is the only place values are read, so callers advance through it
 * and then take mDDatabaseItemInfo or mDDatabaseScreenInfo. The target mode's layout supplies the
 * column count used to flag items spanning the full grid width.
 */
package com.android.launcher.backup.util

import android.content.Context
import android.database.Cursor
import android.database.CursorWrapper
import android.os.UserHandle

import com.android.common.config.FeatureOption
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher3.pm.UserCache
import com.oplus.basecommon.log.LogUtils

import java.util.Arrays

/**
 * mLoadScreen fixes for the whole instance which row shape is produced; mProjection, when
 * non-null, limits which column names are looked up.
 */
class DatabaseLoaderCursor(
    cursor: Cursor?,
    private val mContext: Context,
    private val mLoadScreen: Boolean,
    private val mProjection: Array<String>?,
    targetMode: LauncherMode
) : CursorWrapper(cursor) {

    companion object {
        /**
         * These lists hold the same names the init block looks up, so passing one as mProjection
         * keeps every lookup for that mode enabled.
         */
        val SCREEN_PROJECTION: Array<String> = arrayOf("_id", "screenRank")
        val ITEM_PROJECTION: Array<String> = arrayOf(
            "_id", "title", "intent", "container", "screen", "cellX", "cellY",
            "vCellX", "vCellY", "spanX", "spanY", "itemType", "appWidgetId",
            "iconPackage", "iconResource", "icon", "appWidgetProvider", "restored",
            "profileId", "rank", "options", "appWidgetSource", "user_id",
            "iconType", "card_type", "card_host_id", "service_id", "card_category",
            "recommendId", "editable_attributes", "theme_card_identification"
        )
    }

    /**
     * Stays null until the first successful move in item mode, is replaced on each later one, and
     * keeps the last row once the cursor runs out.
     */
    var mDDatabaseItemInfo: DatabaseItemInfo? = null
    /**
     * Screen-mode counterpart of mDDatabaseItemInfo, with the same lifecycle.
     */
    var mDDatabaseScreenInfo: DatabaseScreenInfo? = null

    /**
     * Every index starts at -1 and stays there when its column is not looked up (other mode,
     * excluded by the projection, or null cursor); the read helpers treat -1 as "use the default".
     */
    private var mScreenIdIndex = -1
    private var mScreenRankIndex = -1
    private var mIdIndex = -1
    private var mTitleIndex = -1
    private var mIntentIndex = -1
    private var mContainerIndex = -1
    private var mScreenIndex = -1
    private var mCellXIndex = -1
    private var mCellYIndex = -1
    private var mVCellXIndex = -1
    private var mVCellYIndex = -1
    private var mSpanXIndex = -1
    private var mSpanYIndex = -1
    private var mItemTypeIndex = -1
    private var mAppWidgetIdIndex = -1
    private var mIconPackageIndex = -1
    private var mIconResourceIndex = -1
    private var mIconIndex = -1
    private var mAppWidgetProviderIndex = -1
    private var mRestoredIndex = -1
    private var mProfileIdIndex = -1
    private var mRankIndex = -1
    private var mOptionsIndex = -1
    private var mAppWidgetSourceIndex = -1
    private var mUserIdIndex = -1
    private var mIconTypeIndex = -1
    private var mCardTypeIndex = -1
    private var mCardHostIdIndex = -1
    private var mServiceIdIndex = -1
    private var mCardCategoryIndex = -1
    private var mRecommendIdIndex = -1
    private var mCardIdentificationIndex = -1
    private var mCardEditAttrIndex = -1
    /**
     * Grid column count of the target mode, compared with each item's spanX.
     */
    private var mNumColumns = 0

    init {
        // Only one group of indexes is resolved per instance, matching the row shape moveToNext
        // builds.
        if (mLoadScreen) {
            mScreenIdIndex = getColumnIndexIfPossible(cursor, "_id")
            mScreenRankIndex = getColumnIndexIfPossible(cursor, "screenRank")
        } else {
            mIdIndex = getColumnIndexIfPossible(cursor, "_id")
            mTitleIndex = getColumnIndexIfPossible(cursor, "title")
            mIntentIndex = getColumnIndexIfPossible(cursor, "intent")
            mContainerIndex = getColumnIndexIfPossible(cursor, "container")
            mScreenIndex = getColumnIndexIfPossible(cursor, "screen")
            mCellXIndex = getColumnIndexIfPossible(cursor, "cellX")
            mCellYIndex = getColumnIndexIfPossible(cursor, "cellY")
            mVCellXIndex = getColumnIndexIfPossible(cursor, "vCellX")
            mVCellYIndex = getColumnIndexIfPossible(cursor, "vCellY")
            mSpanXIndex = getColumnIndexIfPossible(cursor, "spanX")
            mSpanYIndex = getColumnIndexIfPossible(cursor, "spanY")
            mItemTypeIndex = getColumnIndexIfPossible(cursor, "itemType")
            mAppWidgetIdIndex = getColumnIndexIfPossible(cursor, "appWidgetId")
            mIconPackageIndex = getColumnIndexIfPossible(cursor, "iconPackage")
            mIconResourceIndex = getColumnIndexIfPossible(cursor, "iconResource")
            mIconIndex = getColumnIndexIfPossible(cursor, "icon")
            mAppWidgetProviderIndex = getColumnIndexIfPossible(cursor, "appWidgetProvider")
            mRestoredIndex = getColumnIndexIfPossible(cursor, "restored")
            mProfileIdIndex = getColumnIndexIfPossible(cursor, "profileId")
            mRankIndex = getColumnIndexIfPossible(cursor, "rank")
            mOptionsIndex = getColumnIndexIfPossible(cursor, "options")
            mAppWidgetSourceIndex = getColumnIndexIfPossible(cursor, "appWidgetSource")
            mUserIdIndex = getColumnIndexIfPossible(cursor, "user_id")
            mIconTypeIndex = getColumnIndexIfPossible(cursor, "iconType")
            mCardTypeIndex = getColumnIndexIfPossible(cursor, "card_type")
            mCardIdentificationIndex = getColumnIndexIfPossible(cursor, "theme_card_identification")
            mCardEditAttrIndex = getColumnIndexIfPossible(cursor, "editable_attributes")
            mCardHostIdIndex = getColumnIndexIfPossible(cursor, "card_host_id")
            mServiceIdIndex = getColumnIndexIfPossible(cursor, "service_id")
            mCardCategoryIndex = getColumnIndexIfPossible(cursor, "card_category")
            // recommendId is looked up only when the mode supports recommended apps, and only this
            // lookup is guarded. getColumnIndexOrThrow throws when the column is absent, so the
            // index is logged and left at -1. Any other requested column missing from the cursor
            // makes the constructor throw.
            if (FeatureOption.isSupportRecommendApp(targetMode)) {
                try {
                    mRecommendIdIndex = getColumnIndexIfPossible(cursor, "recommendId")
                } catch (e: Exception) {
                    LogUtils.d(
                        "AddCardManager",
                        "$targetMode getColumnIndexIfPossible mRecommendIdIndex e:", e
                    )
                }
            }
        }

        // The layout setting is built for the target mode rather than the current one. Element 0
        // is stored as the column count; for a setting of [4, 6], mNumColumns becomes 4.
        val layoutCellXY = AbsLauncherMode.Builder(mContext)
            .mode(targetMode).build().getCurrentModeLayoutSetting()
        LogUtils.d(
            "AddCardManager",
            "$targetMode getModeLayout layoutCellXY: ${Arrays.toString(layoutCellXY)}"
        )
        mNumColumns = layoutCellXY[0]
    }

    /**
     * Returns the blob at the index, or the caller's default when the column was never resolved.
     */
    private fun getBlobIfPossible(dbCursorIndex: Int, valueDefault: ByteArray?): ByteArray? {
        return if (dbCursorIndex != -1) getBlob(dbCursorIndex) else valueDefault
    }

    /**
     * Returns -1 without touching the cursor when a projection exists and lacks the name, or when
     * the cursor is null. A null projection means every name is looked up. mProjection is a
     * constructor property, so it is already set when init calls this.
     */
    private fun getColumnIndexIfPossible(cursor: Cursor?, favorites: String): Int {
        if (mProjection != null && !mProjection.contains(favorites)) {
            return -1
        }
        return cursor?.getColumnIndexOrThrow(favorites) ?: -1
    }

    /**
     * Same pattern as getBlobIfPossible: the cursor is read only for a resolved index, so
     * unresolved columns keep the row object's default.
     */
    private fun getIntIfPossible(dbCursorIndex: Int, valueDefault: Int): Int {
        return if (dbCursorIndex != -1) getInt(dbCursorIndex) else valueDefault
    }

    /**
     * String variant of the same pattern; a resolved column holding NULL can still yield null.
     */
    private fun getStringIfPossible(dbCursorIndex: Int, valueDefault: String?): String? {
        return if (dbCursorIndex != -1) getString(dbCursorIndex) else valueDefault
    }

    /**
     * Maps a stored profile serial number and user id to a UserHandle through the shared
     * UserCache.
     */
    private fun getUserHandle(serialNumber: Long, userId: Int): UserHandle {
        return UserCache.INSTANCE.get(mContext).getUserHandler(serialNumber, userId)
    }

    /**
     * A handle is built only when both the profileId and user_id columns were resolved; with
     * either one missing, the serial or user id would just be a default, so the default handle is
     * kept instead.
     */
    private fun getUserHandlerIfPossible(
        profileIdCursorIndex: Int,
        userIdCursorIndex: Int,
        serialNumber: Long,
        userId: Int,
        valueDefault: UserHandle?
    ): UserHandle? {
        return if (profileIdCursorIndex != -1 && userIdCursorIndex != -1) {
            getUserHandle(serialNumber, userId)
        } else {
            valueDefault
        }
    }

    override fun moveToNext(): Boolean {
        // The base cursor moves first; row objects are built only when it landed on a row, so a
        // false return leaves the previous row object in place.
        val isMove = super.moveToNext()
        if (isMove) {
            if (mLoadScreen) {
                // A new object per row means a reference kept from the previous row is not
                // overwritten.
                mDDatabaseScreenInfo = DatabaseScreenInfo()
                val info = mDDatabaseScreenInfo!!
                info.mId = getIntIfPossible(mScreenIdIndex, info.mId)
                info.mScreenRank = getIntIfPossible(mScreenRankIndex, info.mScreenRank)
            } else {
                // As in screen mode, each row gets its own DatabaseItemInfo, so earlier rows
                // handed to callers stay intact.
                mDDatabaseItemInfo = DatabaseItemInfo()
                val info = mDDatabaseItemInfo!!
                info.mId = getIntIfPossible(mIdIndex, info.mId)
                info.mTitle = getStringIfPossible(mTitleIndex, info.mTitle)
                info.mIntent = getStringIfPossible(mIntentIndex, info.mIntent)
                info.mContainer = getIntIfPossible(mContainerIndex, info.mContainer)
                info.mScreen = getIntIfPossible(mScreenIndex, info.mScreen)
                info.mCellX = getIntIfPossible(mCellXIndex, info.mCellX)
                info.mCellY = getIntIfPossible(mCellYIndex, info.mCellY)
                // SQL NULL is mapped to -1 explicitly, so a missing virtual cell stays distinct
                // from a stored 0; the same holds for vCellY below.
                info.mVCellX = if (mVCellXIndex != -1 && isNull(mVCellXIndex)) -1 else getIntIfPossible(mVCellXIndex, info.mVCellX)
                info.mVCellY = if (mVCellYIndex != -1 && isNull(mVCellYIndex)) -1 else getIntIfPossible(mVCellYIndex, info.mVCellY)
                info.mSpanX = getIntIfPossible(mSpanXIndex, info.mSpanX)
                info.mSpanY = getIntIfPossible(mSpanYIndex, info.mSpanY)
                info.mItemType = getIntIfPossible(mItemTypeIndex, info.mItemType)
                info.mAppWidgetId = getIntIfPossible(mAppWidgetIdIndex, info.mAppWidgetId)
                info.mIconPackage = getStringIfPossible(mIconPackageIndex, info.mIconPackage)
                info.mIconResource = getStringIfPossible(mIconResourceIndex, info.mIconResource)
                info.mIcon = getBlobIfPossible(mIconIndex, info.mIcon)
                info.mAppWidgetProvider = getStringIfPossible(mAppWidgetProviderIndex, info.mAppWidgetProvider)
                info.mRestoreFlag = getIntIfPossible(mRestoredIndex, info.mRestoreFlag)
                // profileId is read as Int and widened to Long; the Long default is narrowed to
                // pass through the Int helper. Default 0L becomes 0 and then 0L again.
                info.mSerialNumber = getIntIfPossible(mProfileIdIndex, info.mSerialNumber.toInt()).toLong()
                info.mRank = getIntIfPossible(mRankIndex, info.mRank)
                info.mOptions = getIntIfPossible(mOptionsIndex, info.mOptions)
                info.mAppWidgetSource = getIntIfPossible(mAppWidgetSourceIndex, info.mAppWidgetSource)
                info.mUserId = getIntIfPossible(mUserIdIndex, info.mUserId)
                info.mIconType = getIntIfPossible(mIconTypeIndex, info.mIconType)
                info.mCardType = getIntIfPossible(mCardTypeIndex, info.mCardType)
                info.mCardEditAttr = getIntIfPossible(mCardEditAttrIndex, info.mCardEditAttr)
                info.mCardIdentification = getIntIfPossible(mCardIdentificationIndex, info.mCardIdentification)
                info.mCardHostId = getIntIfPossible(mCardHostIdIndex, info.mCardHostId)
                info.mServiceId = getStringIfPossible(mServiceIdIndex, info.mServiceId)
                info.mCardCategory = getIntIfPossible(mCardCategoryIndex, info.mCardCategory)
                info.mRecommendId = getIntIfPossible(mRecommendIdIndex, info.mRecommendId)
                // This must run after mSerialNumber and mUserId are filled, because it reads both
                // from the row object.
                info.mUser = getUserHandlerIfPossible(
                    mProfileIdIndex,
                    mUserIdIndex,
                    info.mSerialNumber,
                    info.mUserId,
                    info.mUser
                )
                // With mNumColumns 4, a spanX of 4 sets the flag and a spanX of 3 leaves it false.
                // The flag is never reset because the object is new for each row.
                if (mNumColumns == info.mSpanX) {
                    info.mIsSpanXFullScreen = true
                }
            }
        }
        return isMove
    }

    /**
     * Plain holder for one item row. The initial values below are what a row keeps for any
     * unresolved column, for example -1 for mVCellX, mVCellY and mCardCategory.
     */
    class DatabaseItemInfo {
        var mId: Int = 0
        var mTitle: String? = null
        var mIntent: String? = null
        var mContainer: Int = 0
        var mScreen: Int = 0
        var mCellX: Int = 0
        var mCellY: Int = 0
        var mVCellX: Int = -1
        var mVCellY: Int = -1
        var mSpanX: Int = 0
        var mSpanY: Int = 0
        var mItemType: Int = 0
        var mAppWidgetId: Int = 0
        var mIconPackage: String? = null
        var mIconResource: String? = null
        var mAppWidgetProvider: String? = null
        var mRank: Int = 0
        var mOptions: Int = 0
        var mAppWidgetSource: Int = 0
        var mUserId: Int = 0
        var mIconType: Int = 0
        var mCardType: Int = 0
        var mCardHostId: Int = 0
        var mSerialNumber: Long = 0
        var mRestoreFlag: Int = 0
        var mUser: UserHandle? = null
        var mIcon: ByteArray? = null
        var mServiceId: String? = ""
        var mCardCategory: Int = -1
        var mRecommendId: Int = 0
        var mIsSpanXFullScreen: Boolean = false
        var mCardEditAttr: Int = 0
        var mCardIdentification: Int = 0

        /**
         * Formats every field on one tab-prefixed line for logging.
         */
        override fun toString(): String {
            return "\t[DbItem Info: _id: $mId, title: $mTitle, intent: $mIntent, " +
                    "container: $mContainer, screen: $mScreen, cellX: $mCellX, " +
                    "cellY: $mCellY, vCellX: $mVCellX, vCellY: $mVCellY, " +
                    "spanX: $mSpanX, spanY: $mSpanY, itemType: $mItemType, " +
                    "appWidgetId: $mAppWidgetId, iconPackage: $mIconPackage, " +
                    "iconResource: $mIconResource, appWidgetProvider: $mAppWidgetProvider, " +
                    "restored: $mRestoreFlag, profileId: $mSerialNumber" +
                    "rank: $mRank, options: $mOptions, appWidgetSource: $mAppWidgetSource, " +
                    "user_id: $mUserId, iconType: $mIconType, card_type: $mCardType, " +
                    "card_host_id: $mCardHostId, service_id: $mServiceId, " +
                    "card_category: $mCardCategory, recommendId: $mRecommendId, " +
                    "user: $mUser, isSpanXFullScreen: $mIsSpanXFullScreen" +
                    "editable_attributes: $mCardEditAttr" +
                    "theme_card_identification$mCardIdentification]"
        }
    }

    /**
     * Holder for one screen row; mId and mScreenRank stay 0 when their columns are not resolved.
     */
    class DatabaseScreenInfo {
        var mId: Int = 0
        var mScreenRank: Int = 0

        override fun toString(): String {
            return "\t[DbScreen Info: _id: $mId, screenRank: $mScreenRank]"
        }
    }
}
