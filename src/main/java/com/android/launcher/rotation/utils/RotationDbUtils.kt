/*
 * Writes an item's grid position into a ContentValues or ContentWriter under cellX and cellY.
 * vCellX and vCellY are added only when ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()
 * returns true. The overloads differ only in where the numbers come from: an ItemInfo's current
 * and another cells, its orientation-aware getters, explicit integers, or a backup record. When
 * layout switching is unsupported, no vertical key is ever written.
 */
package com.android.launcher.rotation.utils

import android.content.ContentValues

import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.ContentWriter

object RotationDbUtils {

    @JvmStatic
    fun valuesPutCellXYAndAnother(values: ContentValues, itemInfo: ItemInfo) {
        values.put("cellX", itemInfo.cellX)
        values.put("cellY", itemInfo.cellY)
        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            values.put("vCellX", itemInfo.anotherCellX)
            values.put("vCellY", itemInfo.anotherCellY)
        }
    }

    /**
     * Both pairs come from the item's orientation-aware getters. The horizontal getters receive
     * the negation of isHorizontalScreen, and the vertical getters receive it unchanged.
     */
    @JvmStatic
    fun valuesPutCellXYAndVertical(
        values: ContentValues,
        itemInfo: ItemInfo,
        isHorizontalScreen: Boolean
    ) {
        values.put(
            "cellX",
            itemInfo.getHorCellX(!isHorizontalScreen)
        )
        values.put(
            "cellY",
            itemInfo.getHorCellY(!isHorizontalScreen)
        )

        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            values.put(
                "vCellX",
                itemInfo.getVerCellX(isHorizontalScreen)
            )
            values.put(
                "vCellY",
                itemInfo.getVerCellY(isHorizontalScreen)
            )
        }
    }

    /**
     * Writes nothing at all when layout switching is unsupported.
     */
    @JvmStatic
    fun valuesPutVerticalCellXY(
        values: ContentValues, vCellX: Int, vCellY: Int
    ) {
        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            values.put(
                "vCellX", vCellX
            )
            values.put(
                "vCellY", vCellY
            )
        }
    }

    /**
     * Same key mapping as valuesPutCellXYAndAnother, but written through a ContentWriter.
     */
    @JvmStatic
    fun writerPutCellXYAndAnother(writer: ContentWriter, itemInfo: ItemInfo) {
        writer.put("cellX", itemInfo.cellX)
        writer.put("cellY", itemInfo.cellY)
        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            writer.put("vCellX", itemInfo.anotherCellX)
            writer.put("vCellY", itemInfo.anotherCellY)
        }
    }

    @JvmStatic
    fun valuesPutCellXYAndVertical(
        values: ContentValues, hCellX: Int, hCellY: Int, vCellX: Int, vCellY: Int
    ) {
        values.put(
            "cellX", hCellX
        )
        values.put(
            "cellY", hCellY
        )

        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            values.put(
                "vCellX", vCellX
            )
            values.put(
                "vCellY", vCellY
            )
        }
    }

    /**
     * For backup records, a negative vCellX or vCellY counts as absent and its key is left out.
     * Each vertical key is checked on its own, so vCellX 3 with vCellY -1 writes only vCellX.
     */
    @JvmStatic
    fun valuesPutCellXYAndVertical(
        values: ContentValues, itemInfo: BackupRestoreContract.BackupItemInfo
    ) {
        values.put(
            "cellX", itemInfo.cellX
        )
        values.put(
            "cellY", itemInfo.cellY
        )

        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            if (itemInfo.vCellX >= 0) {
                values.put(
                    "vCellX", itemInfo.vCellX
                )
            }
            if (itemInfo.vCellY >= 0) {
                values.put(
                    "vCellY", itemInfo.vCellY
                )
            }
        }
    }
}
