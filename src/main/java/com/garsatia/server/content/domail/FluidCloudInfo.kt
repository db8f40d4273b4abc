package com.garsatia.server.content.domail

/** A service's fluid cloud (floating card) settings as the card service keeps them. */
data class FluidCloudInfo(
    val serviceId: String,
    val supportEntry: Int,
    val serviceType: Int,
    val icon: String?,
    val name: String?,
    val closeEntry: Int,
    val serviceSwitch: Int
)
