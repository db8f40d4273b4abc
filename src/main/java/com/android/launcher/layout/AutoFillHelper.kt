package com.android.launcher.layout

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import android.os.Debug
import android.text.TextUtils
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.db.DbTracker
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.utils.RotationLayoutUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.ota.AddCardManager
import com.android.launcher3.util.GridOccupancy
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.TraceHelper
import com.oplus.card.manager.domain.CardManager

/**
 * Helper class to auto fill the blanks of the workspace layout while it is parsed.
 */
class AutoFillHelper(val context: Context) : LayoutParserInjector {


    companion object {
        private const val TAG = "AutoFillHelper"
        const val SELECTION = "_id = ?"
    }

    private val grid by lazy {
        LauncherAppState.getInstanceNoCreate().run {
            // On some tablet layouts, x and y are swapped, so the grid is built as (rows, columns)
            // to match the stored cell coordinates.
            val isNeedExchangeXY = RotationLayoutUtils.isNeedExchangeLayoutXYForTablet
            if (isNeedExchangeXY) Point(invariantDeviceProfile.numRows, invariantDeviceProfile.numColumns)
            else Point(invariantDeviceProfile.numColumns, invariantDeviceProfile.numRows)
        }
    }

    private val mEnableAutoFill = !AppFeatureUtils.isDisableLayoutAutoFill()
    private val mOccupancy by lazy { GridOccupancy(grid.x, grid.y) }
    private val mMovableItems = ArrayList<Item>()
    private val mFolderInsideItems = ArrayList<Item>()
    private var mDb: SQLiteDatabase? = null
    private var traceToken: Any? = null


    private var lastParsedItem = Item()


    /**
     * The folder inside items should not be moved, because of their folder boundary.
     * Save folder inside items aside, and then clear them later.
     *
     * @param values the item values, checked for the "container" key
     */

    private fun addFolderInsideItems(values: ContentValues) {
        if (mEnableAutoFill && values.containsKey("container")) {
            val container = values.getAsInteger("container")
            // A positive container is the id of the owning folder; workspace (-100) and other
            // negative containers are skipped.
            if (container > 0) {
                val id = values.getAsInteger("_id")
                val item = Item(id, container)
                if (item.success) {
                    mFolderInsideItems.add(item)
                }
            }
        }
    }


    private fun clearAutoFillData() {
        mOccupancy.clear()
        mMovableItems.clear()
    }

    private fun deleteFromDbById(item: Item) {
        mDb?.let {
            DbTracker.delete(TAG, it, OplusLauncherDbUtils.getCurrentItemTable(), "_id=?",
                    arrayOf(item.id.toString()), "tryAutoFill : deleteFromDbById", Debug.getCallers(5))
        }
    }


    /**
     * Marks the whole page as occupied, then frees the cells of the items that will not stay.
     * Only folder inside items that are the single child of their folder are kept.
     */
    private fun filterVacantSeatOccupancy() {
        // The whole grid is first marked occupied, so only cells freed below (unavailable items,
        // shrunk folders) become targets for getNewPositionUseFill; cells of items that stay keep
        // counting as taken.
        mOccupancy.markCells(0, 0, grid.x, grid.y, true)
        LogUtils.d(TAG, "curPageAllRoomOccupied: x = ${grid.x}, y = ${grid.y}")
        // Folder inside items are reduced to those that are the only recorded child of their
        // container; folders with two or more recorded children are never shrunk by
        // toSmallFolderIfNeeded.
        val itemsByContainer = mFolderInsideItems.groupBy {
            it.container
        }
        mFolderInsideItems.clear()
        itemsByContainer.forEach {
            if (it.value.size == 1) {
                mFolderInsideItems.addAll(it.value)
            }
        }
        mMovableItems.forEach { item ->
            // Frees the cells of items that are not preinstalled.
            if (!isSuccessItem(item)) {
                LogUtils.d(TAG, "not preinstalled: item = $item")
                // Only cards that were created successfully but are unavailable on this device are
                // removed from the database; other unavailable items just release their cells.
                if (item.success && isCard(item)) {
                    deleteFromDbById(item)
                }
                // The freed rectangle uses the original position and span, so for example a 4x2
                // card at (0,1) frees cells x 0..3 on rows 1..2.
                mOccupancy.markCells(item.originalPosition.x, item.originalPosition.y, item.span.x, item.span.y, false)
            }
            toSmallFolderIfNeeded(item)
        }
    }

    /**
     * Judge whether the item is a card. In some cases,[Item.tagName] is
     * "card", but its card type is not available on device.
     *
     * @return true if [Item.tagName] is "card" and its cardType is not negative
     */
    private fun isCard(item: Item): Boolean {
        return TextUtils.equals(item.tagName, "card") && (item.cardType >= 0)
    }

    private fun isStartingNewScreen(container: Int, screen: Int): Boolean {
        // lastParsedItem starts as a default Item, so the first parsed item's container decides
        // whether a fill runs before it.
        return lastParsedItem.container != container || lastParsedItem.screenId != screen
    }

    private fun isSuccessItem(item: Item): Boolean {
        var isCardAvailable: Boolean = true
        if (isCard(item)) {
            if (AppFeatureUtils.isLightOSDisableCard()) {
                isCardAvailable = false
            } else {
                // The card availability list is consulted only when it is fully loaded and cards
                // are supported; otherwise every card follows the support flag alone.
                isCardAvailable = if (CardManager.getInstance().isCardConfigListInitFull() && FeatureOption.sIsSupportCard) {
                    CardManager.getInstance().isCardAvailable(item.cardType)
                } else {
                    FeatureOption.sIsSupportCard
                }
                // card type of the US card
                if (isCardAvailable &&
                        item.cardType == 222220070) {
                    isCardAvailable = if (AppFeatureUtils.isSeedlingContainerCardDisabled()) {
                        false
                    } else {
                        true
                    }
                    if (!isCardAvailable) {
                        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "isSuccessItem: US_CARD should not be show.")
                    }
                }
            }
        }
        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "isSuccessItem: isCardAvailable = $isCardAvailable.")
        return item.success && isCardAvailable
    }


    private fun rearrangeMovableItems(isOriginalSorting: Boolean) {
        // The cast relies on sortedWith returning a mutable list; the list is copied back into
        // mMovableItems so that later passes see the sorted order.
        val newList = mMovableItems.sortedWith(
                compareBy({ (if (isOriginalSorting) it.originalPosition else it.verifiedPosition).y },
                        { (if (isOriginalSorting) it.originalPosition else it.verifiedPosition).x })) as MutableList<Item>
        mMovableItems.clear()
        mMovableItems.addAll(newList)
    }

    /**
     * Checks and changes big folder items in [mMovableItems].
     *
     * If a big folder matches one of [mFolderInsideItems], it is resized to 1x1 and its cells
     * in the occupancy are updated.
     *
     * @param bigFolderItem maybe a folder
     * @return true if bigFolderItem is changed, false otherwise
     */
    private fun toSmallFolderIfNeeded(bigFolderItem: Item): Boolean {
        // Only folders larger than 1x1 in both directions are candidates.
        if (TextUtils.equals(bigFolderItem.tagName, "folder")
                && bigFolderItem.span.x > 1 && bigFolderItem.span.y > 1) {
            val folderHasChildren = mFolderInsideItems.any { insideItem ->
                insideItem.success && bigFolderItem.id == insideItem.container
            }
            if (folderHasChildren) {
                // only change the span/size of folder item
                // do not change its position
                mOccupancy.markCells(bigFolderItem.originalPosition.x, bigFolderItem.originalPosition.y,
                        bigFolderItem.span.x, bigFolderItem.span.y, false)
                // The folder stays at its original cell and only its span becomes 1x1; the rest of
                // its old rectangle is left free for filling.
                bigFolderItem.span.set(Point(1, 1))
                mOccupancy.markCells(bigFolderItem.originalPosition.x, bigFolderItem.originalPosition.y,
                        bigFolderItem.span.x, bigFolderItem.span.y, true)
            }
            return folderHasChildren
        }
        return false
    }

    /**
     * Checks and tries to auto fill the blanks.
     */
    private fun tryAutoFill() {
        if (!mEnableAutoFill) return
        filterVacantSeatOccupancy()
        val originalSize = mMovableItems.size
        // This repeats the availability check from filterVacantSeatOccupancy, so the same items
        // whose cells were freed are dropped from the list to be moved.
        mMovableItems.removeAll { !isSuccessItem(it) }
        if (mMovableItems.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "tryAutoFill : mMovableItems is empty.no need for auto fill")
            }
        } else if (mMovableItems.size == originalSize && mFolderInsideItems.size < 1) {
            // no need to auto-fill or rearrange
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "preload ok size ${mMovableItems.size}")
            }
            clearAutoFillData()
        } else {
            val traceToken = TraceHelper.beginSection("auto-fill")
            val updateOps = ArrayList<ContentProviderOperation>()
            val launcherMode = LauncherModeManager.getInstance().curLauncherMode
            val itemContentUri = LauncherModeManager.getItemContentUri(context, launcherMode)
            // Items are placed in reading order (row, then column) of their original cells, so
            // earlier items take the first free cells and the relative order on the page is kept.
            rearrangeMovableItems(true)
            mMovableItems.forEach { item ->
                val newPos = Item.getNewPositionUseFill(mOccupancy, item)
                if (item.verifiedPosition != newPos) {
                    item.verifiedPosition.set(newPos)
                }
                LogUtils.d(TAG, "tryAutoFill. old location = ${item.originalPosition} => new location = ${item.verifiedPosition}")
            }

            // The update batch is built in the order of the new cells, row first.
            rearrangeMovableItems(false)
            mMovableItems.forEach { item ->
                val selectionArgs = arrayOf(item.id.toString())
                val values = ContentValues()
                values.put("cellX", item.verifiedPosition.x)
                values.put("cellY", item.verifiedPosition.y)
                // Folders also write their span, so size changes made by toSmallFolderIfNeeded are
                // part of this update.
                if (TextUtils.equals(item.tagName, "folder")) {
                    values.put("spanX", item.span.x)
                    values.put("spanY", item.span.y)
                }
                val op = ContentProviderOperation.newUpdate(itemContentUri)
                        .withSelection(SELECTION, selectionArgs)
                        .withValues(values)
                        .build()
                updateOps.add(op)
            }
            if (updateOps.isNotEmpty()) {
                DbTracker.i(TAG, DbTracker.getDbUpdateReason(
                        "tryAutoFill update $launcherMode items:all newCellXY", Debug.getCallers(10)))
                LogUtils.d(TAG, "previous screen auto fill")
                OplusLauncherDbUtils.applyBatch(context, updateOps)
            }
            // Clearing resets the occupancy and the movable list so the next screen starts empty;
            // mFolderInsideItems is kept until onPostLayoutParse.
            clearAutoFillData()
            TraceHelper.endSection(traceToken)
        }
    }

    private fun updateAutoFillData(item: Item) {
        mMovableItems.add(item)
    }

    override fun onPreAddFolder(values: ContentValues) {
        /* do nothing */
    }

    override fun onPreAddShortcut(values: ContentValues, db: SQLiteDatabase) {
        mDb = db
        addFolderInsideItems(values)
    }

    override fun onPreLayoutParse() {
        traceToken = TraceHelper.beginSection("layout-parse")
    }

    override fun onPostLayoutParse() {
        tryAutoFill()
        // Folder inside items collected across all screens are kept until the whole layout has
        // been parsed, then dropped.
        mFolderInsideItems.clear()
        TraceHelper.endSection(traceToken)
    }

    override fun onPostAddElement(values: ContentValues, original: Point, id: Int, disableAutoFill: Boolean, tagName: String) {
        val container = values.getAsInteger("container")
        val screen = values.getAsInteger("screen")
        val span = if (values.containsKey("spanX") && values.containsKey("spanY")) {
            Point(values.getAsInteger("spanX"), values.getAsInteger("spanY"))
        } else {
            Point(1, 1)
        }
        val cardType = if (values.containsKey("card_type")) {
            values.getAsInteger("card_type")
        } else {
            -1
        }
        val item = Item(id, container, screen, tagName, original, span = span, disableAutoFill = disableAutoFill, cardType = cardType)
        if (item.success && "card" == tagName) {
            AddCardManager.markAddWeatherStepCardDone(context)
        }

        // checks and tries to fill the previous screen when container is Workspace (-100) and
        // starting new screen now.
        if (mEnableAutoFill && lastParsedItem.container == -100 && isStartingNewScreen(container, screen)) {
            LogUtils.d(TAG, "new screen $container, $screen")
            tryAutoFill()
        }
        // Only workspace items (container -100) are tracked for filling; folder and other
        // container items never become lastParsedItem.
        if (container != -100) {
            return
        }
        LogUtils.d(TAG, "onPostAddElement verified $item")
        lastParsedItem = item
        if (mEnableAutoFill) {
            updateAutoFillData(item)
        }
    }
}
