package garsatia.decision

/** A service's floating-window entry as the card service keeps it, with its two switches. */
data class FluidCloudInfo(
    val serviceId: String,
    val supportEntry: Int,
    val serviceType: Int,
    val icon: String?,
    val name: String?,
    val closeEntry: Int,
    val serviceSwitch: Int
)
