// Stands in for the seedling card SDK's UI data of a card.
package com.oplus.seedling.sdk.seedling

data class SeedlingUIData(
    val icon: String? = null,
    val title: String? = null,
    val des: String? = null,
    val isMilestone: Boolean = false,
    val importance: Int = -1,
    val shouldShow: Boolean = true,
) {
    var data: ByteArray? = null
}
