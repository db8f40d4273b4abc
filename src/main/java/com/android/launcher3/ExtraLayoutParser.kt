package com.android.launcher3

import android.appwidget.AppWidgetHost
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.util.SparseArray
import com.android.launcher.layout.CustomLayoutHelper
import com.android.launcher.layout.LayoutPrefsUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.OplusLauncherProvider.OplusDatabaseHelper
import com.oplus.basecommon.log.LogUtils
import java.util.function.Supplier
import org.xmlpull.v1.XmlPullParser

/**
 * Layout parser for an extra (custom) workspace layout, loaded on top of the default one.
 *
 * Besides the default parsing it supports:
 * 1, an item at a position that is already taken records the id of the existing row, so that row can be updated.
 * 2, the screen value SCREEN_TYPE_APPEND places the item after the max item of the previous screen, and screen
 * values from SCREEN_TYPE_ADD downwards place the item on a screen counted from the screen index.
 * 3, items with container -101 are never moved to other screens.
 */
class ExtraLayoutParser : DefaultLayoutParser {

    // maps a position key (screen, cellX, cellY, container) to the id of the existing row at that position.
    private val mUpdatedRow: SparseArray<Int> = SparseArray()

    // the first screen id used by the extra layout.
    private var mScreenIndex: Int = 0

    // the max item of the screen before mScreenIndex, items appended with SCREEN_TYPE_APPEND are placed after it.
    private var mMaxItem: ContentValues? = null


    /**
     * Grid size of the current device profile, read once in the constructor; a later grid change
     * is not picked up by this parser.
     */
    private var mColumnCount: Int = 0
    private var mRowCount: Int = 0
    /** how many items the screen could have  */
    private var mItemCountOneScreen: Int = 0

    /**
     * @param context the context
     * @param appWidgetHost the AppWidgetHost
     * @param callback the LayoutParserCallback
     * @param sourceRes the source resource
     * @param initialLayoutSupplier supplies the layout parser
     * @param screenIndex the start index of screen
     */
    constructor(context: Context, appWidgetHost: AppWidgetHost, callback: AutoInstallsLayout.LayoutParserCallback, sourceRes: Resources, initialLayoutSupplier: Supplier<XmlPullParser>, screenIndex: Int) : super(context, appWidgetHost, callback, sourceRes, initialLayoutSupplier) {
        // Stored first because the max item lookup below reads the screen before this index.
        mScreenIndex = screenIndex

        // the max item of the previous screen is the anchor for appended items.
        mMaxItem = OplusDatabaseHelper.getDefaultMaxItem((callback as LauncherProvider.DatabaseHelper).readableDatabase,mScreenIndex - 1)

        // mItemCountOneScreen is columns times rows, so a 4 x 6 grid gives 24 cells per screen.
        mColumnCount = LauncherAppState.getIDP(context).numColumns
        mRowCount = LauncherAppState.getIDP(context).numRows
        mItemCountOneScreen = mColumnCount * mRowCount
    }

    constructor(context: Context, appWidgetHost: AppWidgetHost, callback: AutoInstallsLayout.LayoutParserCallback, sourceRes: Resources, layoutId: Int, screenIndex: Int) : super(context, appWidgetHost, callback, sourceRes, layoutId) {
        mScreenIndex = screenIndex

        // the max item of the previous screen is the anchor for appended items.
        mMaxItem = OplusDatabaseHelper.getDefaultMaxItem((callback as LauncherProvider.DatabaseHelper).readableDatabase,mScreenIndex - 1)

        mColumnCount = LauncherAppState.getIDP(context).numColumns
        mRowCount = LauncherAppState.getIDP(context).numRows
        mItemCountOneScreen = mColumnCount * mRowCount
    }

    /**
     * Packs the position into one Int by adding shifted fields; the fields only stay apart while
     * cellY < 16, cellX < 16 and screen < 16, and larger values can make two positions share a
     * key.
     */
    private fun generateKeyBy(screen: Int, cellX: Int, cellY: Int, container: Int): Int {
        val key = (container shl CONTAINER_SHL_VAL) + (screen shl SCREEN_SHL_VALUE) + (cellX shl X_SHL_VALUE) + cellY
        LogUtils.d(TAG, "generateKeyBy: $screen, $cellX, $cellY, hash = $key")
        return key
    }

    private fun loadExtraWorkspaceFromOldCota(values: ContentValues, out: IntArray?): Boolean {
        if (LayoutPrefsUtils.getLoadedExtraLayoutPath(mContext, LauncherModeManager.getInstance().curLauncherMode) == CustomLayoutHelper.OLD_MY_CARRIER_EXTRA_LAYOUT_FILE) {
            LogUtils.d(TAG, "load extra_workspace form old cota package, the extra screen just use the new screen id.")
            values.put("screen", mScreenIndex)
            if (out != null) {
                out[1] = mScreenIndex
            }
            return true
        }
        return false
    }

    /**
     * Adjusts the position of an item before it is inserted.
     * The resulting screen id is stored at out[1].
     */
    fun adjustContentValuesBeforeInsert(values: ContentValues, out: IntArray?) {
        // A layout loaded from the old carrier extra file puts every item on the new screen and
        // skips all other placement rules.
        if (loadExtraWorkspaceFromOldCota(values, out)) {
            return
        }
        val cellX = values.getAsInteger("cellX") as Int
        val cellY = values.getAsInteger("cellY") as Int
        val screen = values.getAsInteger("screen") as Int
        // Read up front, so an absent max item fails here for every item that gets past the old
        // carrier check, not only appended ones.
        val maxScreen = mMaxItem?.getAsInteger("screen") as Int
        val container = values.getAsInteger("container") as Int

        LogUtils.d(TAG, "origin values = $values, mMaxItem = $mMaxItem, maxRowCount = $mRowCount, maxColumnCount = $mColumnCount")


        // items with container -101 keep their screen.
        if ((screen <= SCREEN_TYPE_ADD) && (container != -101)) {
            // With SCREEN_TYPE_ADD = -2 and mScreenIndex = 5, screen -2 maps to 5, -3 to 6 and -4
            // to 7.
            val appendScreenIndex = Math.abs(screen) + SCREEN_TYPE_ADD + mScreenIndex
            values.put("screen", appendScreenIndex)
            out?.set(1, appendScreenIndex)// pass the new screen index out of data parse.
        } else if (screen == SCREEN_TYPE_APPEND && (container != -101)) {
            // if screen is SCREEN_TYPE_APPEND, place the item right after the max item.

            val maxItemCellX = mMaxItem?.getAsInteger("cellX") as Int
            val maxItemCellY = mMaxItem?.getAsInteger("cellY") as Int
            val maxItemSpanX = mMaxItem?.getAsInteger("spanX") as Int
            val maxItemSpanY = mMaxItem?.getAsInteger("spanY") as Int

            /**
             * case 1: fill in this row.
             *
             * case 2: this row space is not enough for new item.
             *
             * case 3: this row is full.
             */

            // current item first coordinate.
            val startX = maxItemCellX + maxItemSpanX
            // The item's cellX is a 1-based offset after the max item: a max item at cellX 1 with
            // spanX 2 gives startX 3, and cellX 1 lands at x 3.
            if (startX + cellX <= mColumnCount) {
                val x = startX + cellX - 1
                values.put("cellX", x)
                values.put("cellY", maxItemCellY)
                values.put("screen", maxScreen)
                out?.set(1, maxScreen) // pass the new screen index out of data parse.
            } else if (startX + cellX > mColumnCount) {
                // Wraps past the row end: with 4 columns, startX 3 and cellX 3, the index 5 gives
                // cellX 1 on the row below the max item's bottom row.
                var newCellX = (startX - 1 + cellX) % mColumnCount
                var newCellY = maxItemCellY + maxItemSpanY - 1 + (startX - 1 + cellX) / mColumnCount
                var newScreenIndex = maxScreen
                // the new screen later
                if (newCellY >= mRowCount) {
                    // Moves to a following screen once the row passes the last one; the offset of
                    // cellX / mItemCountOneScreen only grows for offsets of a full screen or more.
                    val appendScreenIndex = maxScreen + 1 + cellX / mItemCountOneScreen
                    newScreenIndex = appendScreenIndex
                    newCellY %= mRowCount
                }
                values.put("cellX", newCellX)
                values.put("cellY", newCellY)
                values.put("screen", newScreenIndex)
                out?.set(1, newScreenIndex) // pass the new screen index out of data parse.
            }
            LogUtils.d(TAG, "Adding extra item for value = $values")
        } else { // otherwise remember an existing row at the same position so it can be updated.

            // The lookup returns -1 when nothing is at that position; otherwise the existing row
            // id is remembered under the position key.
            val rowId = OplusDatabaseHelper.checkItemExists(mDb, screen, cellX, cellY, container)
            if (rowId != -1) {
                mUpdatedRow.set(generateKeyBy(screen, cellX, cellY, container), rowId)
            } else {
                LogUtils.d(TAG, "this is a new item which will fill in the empty field or replace the existing one.")
            }

        }
    }

    /**
     * Returns the row id recorded by adjustContentValuesBeforeInsert for this position, or -1 when
     * none was recorded or the item is inside a folder.
     */
    fun getUpdateRowId(screen: Int, cellX: Int, cellY: Int, container: Int): Int {
        LogUtils.d(TAG, "getUpdateRowId: $screen, $cellX, $cellY, $container")

        // A positive container is a folder id, and folder items are never recorded for update.
        if (container > 0) {
            // items inside folders are never updated.
            return -1
        }

        // look up the row recorded for this position.
        val needUpdateRowIdNo = mUpdatedRow.get(generateKeyBy(screen, cellX, cellY, container))
        LogUtils.d(TAG, "need update row id = $needUpdateRowIdNo")
        return needUpdateRowIdNo ?: -1
    }

    fun getNewScreenId(): Int {
        return mScreenIndex
    }

    /**
     * Gives the next free rank in an existing folder, one past its current max rank.
     */
    fun getNewRankForExistingFolder(folderId: Int): Int {
        return OplusDatabaseHelper.getExistingFolderMaxRank(mDb, folderId) + 1
    }

    companion object {
        private const val TAG = "ExtraLayoutParser"

        /**
         * Public because other classes compare screen values against it; values at or below
         * SCREEN_TYPE_ADD mean a screen counted from mScreenIndex.
         */
        const val SCREEN_TYPE_APPEND: Int = -1
        private const val SCREEN_TYPE_ADD = -2

        /** shift of cellX in the position key, cellY takes the lowest bits. */
        private const val X_SHL_VALUE = 4

        /** shift of the screen in the position key. */
        private const val SCREEN_SHL_VALUE = 8

        /** shift of the container in the position key. */
        private const val CONTAINER_SHL_VAL = 12

    }
}
