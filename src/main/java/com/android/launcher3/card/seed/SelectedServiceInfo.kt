package com.android.launcher3.card.seed

import garsatia.decision.ServiceInfo

/**
 * selected service info.
 */
data class SelectedServiceInfo(val selectedSize: Int,
                               val serviceInfo: ServiceInfo)
