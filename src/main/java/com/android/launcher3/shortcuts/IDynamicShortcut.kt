/*
 * Declares shortcut hooks whose parameters are launcher items, platform shortcut infos and pin
 * requests. Each hook has a default body, so an implementing class overrides only the hooks it
 * needs. By default every boolean query answers false except isCanAddedNoCornerShortcutItem, which
 * answers true. Status reads give 0, and the initialization, status write and broadcast methods do
 * nothing.
 */
package com.android.launcher3.shortcuts

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.IntArray

interface IDynamicShortcut {
    companion object {
        const val SHORTCUT_CAN_ADDED = 0
        const val SHORTCUT_CAN_NOT_ADDED = 1
        /**
         * This is kept as an opaque string, and nothing in this interface reads it.
         */
        const val HOT_GAMES_CLASSNAME_SING = "B0A9BBFC05EEE5E7D0A2C97C030586E15BB3301152078F54473BB82DF6D8C818"
        const val HOT_GAMES_PACKAGENAME = "com.oplus.game.empowerment.folder"
    }

    fun initHeytapMarketShortcut() {
    }

    fun isSupportHeytapMarketShortcut() : Boolean {
        return false
    }

    fun readHeytapMarketShortcutStatus(key: String) : Int {
        // The default status 0 equals SHORTCUT_CAN_ADDED.
        return 0
    }

    fun isSameComponentName(newItemInfo: ItemInfo, originalItem: ItemInfo) : Boolean {
        return false
    }

    fun isHeytapMarketShortcutItem(itemInfo: ItemInfo) : Boolean {
        return false
    }

    fun isHeytapMarketShortcutItem(itemInfo: ItemInfo, dataModel: BgDataModel) : Boolean {
        return false
    }

    /**
     * The default keeps nothing, so a later read still returns 0 whatever status was written.
     */
    fun writeHeytapMarketShortcutStatus(keyName: String, status: Int) {
    }

    fun isHeytapMarketShortcutType(info: ShortcutInfo) : Boolean {
        return false
    }

    fun isForceAddShortcut(info: ShortcutInfo): Boolean{
        return false
    }

    fun isHeytapMarketPopupShortcutItem(itemInfo: ItemInfo, originShortcutCount: Int): Boolean {
        return false
    }

    fun sendUpdateShortcutBroadcast() {
    }

    fun isCanAddedNoCornerShortcutItem(request: LauncherApps.PinItemRequest): Boolean {
        // This is the only default that accepts, so pin requests pass this check unless an
        // implementer overrides it.
        return true
    }

    fun findSpaceForHeytapMarketItem(
        app: LauncherAppState,
        dataModel: BgDataModel,
        workspaceScreens: IntArray,
        addedWorkspaceScreensFinal: IntArray,
        itemInfo: ItemInfo,
        preferFindScreenIndex: Int
    ): kotlin.IntArray {
        // The default ignores every argument and returns the same three-element array, 1, 0, 0.
        return intArrayOf(1, 0, 0)
    }

    fun hasHotGameShortCutPermission(context: Context, request: LauncherApps.PinItemRequest): Boolean {
        return false
    }
}
