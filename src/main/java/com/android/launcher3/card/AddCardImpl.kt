/*
 * Declares card-adding hooks whose default bodies do nothing: getAddCardList returns null, both
 * Boolean checks return false, and the two actions are empty, so an implementer may override any
 * subset of them.
 */
package com.android.launcher3.card

import android.content.Context
import android.util.Pair
import com.android.launcher3.OplusLauncherModel
import com.android.launcher3.model.data.ItemInfo

interface AddCardImpl {
    suspend fun getAddCardList(): List<Pair<ItemInfo, Any>>? = null

    fun shouldAddCardForRlmDomestic(context: Context, launcherMode: OplusLauncherModel): Boolean = false

    fun addRCardForNewDevice(context: Context, launcherMode: OplusLauncherModel) {}

    fun isBreenoOrSuggestCardAdded(context: Context, launcherMode: OplusLauncherModel): Boolean = false

    fun markAddBreenoSuggestCardDone(context: Context) {}
}
