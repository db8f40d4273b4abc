// Stands in for the seedling card SDK's start request.
package com.oplus.seedling.sdk.seedling

data class SeedlingIntent(val id: String, val size: List<Int>, val initData: String = "") {
    /** Whether the card is built again even when one for the same id exists. */
    var forceRebuild: Boolean = false
        private set
    /** When the request was made, for matching it with a cached card; 0 when unknown. */
    var timeStamp: Long = 0L
        private set

    constructor(id: String?, size: Int, initData: String?, forceRebuild: Boolean, timeStamp: Long) :
        this(id ?: "", listOf(size), initData ?: "") {
        this.forceRebuild = forceRebuild
        this.timeStamp = timeStamp
    }

    val serviceId: String get() = id
    /** What the host hands the card besides its data (init data, upk info); null when nothing. */
    var extraData: android.util.ArrayMap<String, Any?>? = null
    var allowUIBackground = false
        private set
    var isAbnormal = false
        private set
    var isEntranceTriggerCardClick = false
        private set
    var extraDataToEngine: String? = null
        private set
    var extraDataToEngineList: List<String>? = null
        private set
    var serviceInfo: com.oplus.seedling.sdk.recommendlist.ServiceInfo? = null
        private set
    var cardBlurHandler: com.oplus.seedling.sdk.CardBlurHandler? = null
        private set
    var cardUniqueKey: String = ""
        private set

    constructor(
        serviceId: String, size: Int, sizeList: List<Int>, initData: String?, allowUIBackground: Boolean,
        timeStamp: Long, forceRebuild: Boolean, extraData: android.util.ArrayMap<String, Any?>?, isAbnormal: Boolean,
        isEntranceTriggerCardClick: Boolean, extraDataToEngine: String?, extraDataToEngineList: List<String>?,
        serviceInfo: com.oplus.seedling.sdk.recommendlist.ServiceInfo?, cardBlurHandler: com.oplus.seedling.sdk.CardBlurHandler?,
        cardUniqueKey: String,
    ) : this(serviceId, listOf(size) + (sizeList - size), initData ?: "") {
        this.forceRebuild = forceRebuild
        this.timeStamp = timeStamp
        this.extraData = extraData
        this.allowUIBackground = allowUIBackground
        this.isAbnormal = isAbnormal
        this.isEntranceTriggerCardClick = isEntranceTriggerCardClick
        this.extraDataToEngine = extraDataToEngine
        this.extraDataToEngineList = extraDataToEngineList
        this.serviceInfo = serviceInfo
        this.cardBlurHandler = cardBlurHandler
        this.cardUniqueKey = cardUniqueKey
    }
}
