/*
 * Holds the chosen cards by slot index together with guarantee candidates and status flags.
 * replaceWithRank swaps a slot's card for a guarantee card of the same size that is not already
 * shown and has a seed config, consuming that card and setting needDoGuarantee.
 */
package com.android.launcher3.card.seed

import android.text.TextUtils

import com.android.launcher3.util.IntSparseArrayMap
import com.oplus.card.manager.domain.CardManager

import java.util.ArrayList

import garsatia.decision.ServiceInfo

data class SeedContentResult(var servicesInfo: IntSparseArrayMap<SelectedServiceInfo>) {
    var guaranteeCards: MutableList<ServiceInfo> = ArrayList()
    var guaranteeRefreshed: Boolean = false
    var needDoGuarantee: Boolean = false
    var needRetryForLoadInterrupt: Boolean = false

    /**
     * Takes the first eligible guarantee card and removes it from guaranteeCards so it is used
     * once. Returns null when no card qualifies.
     */
    private fun getAGuaranteeCardWithSize(size: Int): SelectedServiceInfo? {
        var iterator = guaranteeCards.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            if (servicesInfo.any {
                    TextUtils.equals(it.serviceInfo.serviceId, element.serviceId)
                }) continue
            if (element.isSupportSize(size)) {
                var config = CardManager.getInstance().getSeedCardConfigInfo(element, size)
                if(config == null) continue
                iterator.remove()
                return SelectedServiceInfo(size, element)
            }
        }
        return null
    }

    /**
     * Does nothing when the slot is empty or no replacement exists, so needDoGuarantee is set only
     * on an actual swap.
     */
    fun replaceWithRank(index: Int) {
        servicesInfo[index]?.let { selectedInfo ->
            getAGuaranteeCardWithSize(selectedInfo.selectedSize)?.let {
                servicesInfo[index] = it
                needDoGuarantee = true
            }
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ServicesInfo: ")
        servicesInfo.forEach {
            sb.append(it)
        }
        sb.append(" .")
        sb.append("guaranteeCards size = ${guaranteeCards.size}")
        return sb.toString()
    }
}
