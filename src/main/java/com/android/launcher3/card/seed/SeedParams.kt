/*
 * Holds the parameters for creating a seed card and offers three constructors that derive them
 * from a card config, a selected service, or an existing launcher card. The config and
 * launcher-card constructors set createType to 1 and leave reduceDisable true. The
 * selected-service constructor sets createType to 2 and copies initData, the selection and the
 * recommendation flag. A null service ID becomes an empty string.
 */
package com.android.launcher3.card.seed

import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.oplus.card.config.domain.model.CardConfigInfo

data class SeedParams(
    val serviceId: String,
    var createType: Int = 1,
    val cardSize: Int,
    var category: Int, val initData: String? = "", var pageIdGetter: (() -> String)?, var upkVersion: String? = "", var reduceDisable: Boolean = true, var selectedServiceInfo: SelectedServiceInfo? = null
) {

    /**
     * Mutates this instance and returns it for chaining, without copying it. Because createType is
     * a constructor property, this also changes the result of equals and hashCode.
     */
    fun updateCreateType(createType: Int): SeedParams {
        this.createType = createType
        return this
    }

    constructor(configInfo: CardConfigInfo) : this(
        serviceId = configInfo.serviceId ?: "",
        createType = 1,
        cardSize = configInfo.size,
        category = configInfo.category,
        pageIdGetter = null
    )

    constructor(selectedInfo: SelectedServiceInfo) : this(
        serviceId = selectedInfo.serviceInfo.serviceId,
        createType = 2,
        cardSize = selectedInfo.selectedSize,
        category = selectedInfo.serviceInfo.serviceType,
        initData = selectedInfo.serviceInfo.initData,
        pageIdGetter = null,
        selectedServiceInfo = selectedInfo,
        reduceDisable = selectedInfo.serviceInfo.cannotReduceRecommend
    )

    constructor(launcherCardInfo: LauncherCardInfo) : this(
        serviceId = launcherCardInfo.mServiceId ?: "",
        createType = 1,
        cardSize = LauncherCardUtil.getSizeBySpan(launcherCardInfo.spanX, launcherCardInfo.spanY),
        category = launcherCardInfo.mCategory,
        pageIdGetter = null
    )
}
