/*
 * Filters a static list of recommended services down to the ones an entrance can show, and
 * converts recommended services into the decision ServiceInfo model. filterStaticServiceList wraps
 * filterStaticServiceListByEntrance with logging and tracking. filterStaticServiceListByEntrance
 * keeps a service only when isSupportEntrance and isContainValidSize both pass. isContainValidSize
 * and the entrance-based toDecisionServiceInfo both rely on filterSupportSizesByEntrance, so a
 * change to its per-entrance size table changes filtering and conversion together. The object
 * holds no mutable state, and the other helpers only build ids, summaries or shortened copies for
 * logs.
 */
package garsatia.decision

import android.util.ArrayMap
import cardoptions.SeedlingCardOptionsParser
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.utils.Constants
import com.garsatia.fundation.internal.json.JsonUtils
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.server.content.recommendlist.ServiceInfo as RecommendServiceInfo
import logger.PantanalLogger
import org.json.JSONArray
import org.json.JSONObject
import garsatia.app.bean.Entrance
import java.util.concurrent.CopyOnWriteArrayList

object DecisionHelper {

    private const val TAG = "DecisionUtils"

    /**
     * Key under which filterStaticServiceListByEntrance writes the ids that failed the entrance
     * check, as the string form of a JSON array.
     */
    private const val KEY_FILTER_ENTRANCE = "inValidEntrance"

    /**
     * Key for the ids left with no usable card size for the entrance, stored the same way.
     */
    private const val KEY_FILTER_SIZE = "inValidSize"

    /**
     * Filters recommendList for the entrance, logs each kept service, and sends one
     * result-processed tracking event. The event carries the card-size descriptions of the kept
     * services and the ids that were removed. When notValidJSONObject is given, it is filled with
     * the failure reasons as a side effect. The returned list keeps the input order.
     */
    @JvmStatic
    fun filterStaticServiceList(
        entranceType: Int,
        recommendList: CopyOnWriteArrayList<RecommendServiceInfo>,
        observerCount: Int?,
        notValidJSONObject: JSONObject? = null
    ): List<RecommendServiceInfo> {
        val entrance = Entrance.findByType(entranceType)
        val serviceIdsBeforeFilter = getServiceIds(recommendList)
        val newList = filterStaticServiceListByEntrance(recommendList, entranceType, notValidJSONObject)
        val serviceIdsAfterFilter = getServiceIds(newList)
        // Removed ids come from a set difference: before [a, b, c, a] and after [a, c] give {b}.
        // Duplicates collapse, and only ids absent from the result count as filtered.
        val tempServiceId = serviceIdsBeforeFilter.subtract(serviceIdsAfterFilter.toSet())
        // Despite its name, this collects only the card-size descriptions of the kept services,
        // which become the tracking event's message.
        val sensitiveMessage = StringBuilder()
        newList.forEachIndexed { index, serviceInfo ->
            sensitiveMessage.append(getCardSizeListDesc(serviceInfo))
            val infoMsg = infoMsg(serviceInfo)
            PantanalLogger.v(
                TAG,
                "filterStaticServiceList entrance:$entrance, receive from static sdk after filter, index:$index, Info:$infoMsg"
            )
        }
        // A null observerCount only skips this summary log; the tracking event below is still
        // sent.
        observerCount?.let {
            PantanalLogger.i(
                TAG,
                "filterStaticServiceList observers count = $observerCount, entrance:$entrance, " +
                    "after filter finally to entrance list size = ${newList.size}, serviceIds:$serviceIdsAfterFilter, " +
                    "serviceIdsBeforeFilter size:${serviceIdsBeforeFilter.size}, serviceIds:${serviceIdsBeforeFilter}, filtered serviceIds:$tempServiceId"
            )
        }

        // Sent on every call, even when nothing was filtered, in which case the id list is empty.
        TrackEventManager.getInstance()
            .getTracker(entranceType)
            .sendResultProcessedEvent(
                1,
                sensitiveMessage.toString(),
                tempServiceId.toList()
            )
        return newList
    }

    /**
     * Maps services to their ids in list order and keeps duplicates; an empty list gives an empty
     * list.
     */
    fun getServiceIds(list: List<RecommendServiceInfo>): List<String> {
        val serviceIds = ArrayList<String>(list.size)
        list.forEach { serviceInfo ->
            serviceIds.add(serviceInfo.serviceId)
        }
        return serviceIds
    }

    /**
     *  对静态服务进行校验, 判断该类型入口支不支持该静态服务，以及是否有可用的卡片尺寸
     *
     *  @param originalList 原始静态习惯服务列表
     *  @param entranceType  入口类型
     *
     *  @return 最新静态服务列表
     */
    @JvmStatic
    fun filterStaticServiceListByEntrance(
        originalList: List<RecommendServiceInfo>,
        entranceType: Int,
        notValidJSONObject: JSONObject? = null
    ): List<RecommendServiceInfo> {
        // The id lists are created only when the caller passed a JSON object to fill, so the
        // common call allocates nothing here.
        val inValidEntranceServiceIds = if (notValidJSONObject != null) arrayListOf<String>() else null
        val inValidSizeServiceIds = if (notValidJSONObject != null) arrayListOf<String>() else null
        val entrance = Entrance.findByType(entranceType)
        // Both checks run for every service so that both reasons can be recorded. For example, A
        // failing the entrance check, B failing the size check and C failing both give
        // inValidEntrance ["A","C"] and inValidSize ["B","C"].
        val newList = originalList.filter { service ->
            val isSupported = isSupportEntrance(service, entranceType)
            val isContainValidSize = isContainValidSize(service, Entrance.findByType(entranceType))
            val isValidEntrance = isSupported && isContainValidSize
            if (!isValidEntrance) {
                val info = infoMsg(service)
                PantanalLogger.i(
                    TAG,
                    "getFilterList, entrance:$entrance isSupported:$isSupported, isContainValidSize:$isContainValidSize info:$info"
                )
                if (notValidJSONObject != null) {
                    if (!isSupported) {
                        inValidEntranceServiceIds?.add(service.serviceId)
                    }
                    if (!isContainValidSize) {
                        inValidSizeServiceIds?.add(service.serviceId)
                    }
                }
            }
            isValidEntrance
        }
        // A key is written only when its list is non-empty, so a missing key means no service
        // failed that check. The value is the array's string form, not a nested JSONArray, and put
        // replaces any earlier value under the same key.
        if (notValidJSONObject != null) {
            if (!inValidEntranceServiceIds.isNullOrEmpty()) {
                notValidJSONObject.put(KEY_FILTER_ENTRANCE, JSONArray(inValidEntranceServiceIds).toString())
            }
            if (!inValidSizeServiceIds.isNullOrEmpty()) {
                notValidJSONObject.put(KEY_FILTER_SIZE, JSONArray(inValidSizeServiceIds).toString())
            }
        }
        return newList
    }

    /**
     * 获取静态支持的卡片尺寸
     *
     * @param staticServiceInfo 静态服务
     * @return 该服务静态可能支持的卡片尺寸
     */
    @JvmStatic
    private fun filterSupportSizesByEntrance(
        entrance: Entrance,
        staticServiceInfo: RecommendServiceInfo,
        errorCallback: ((Int, String) -> Unit)? = null
    ): List<Int> {
        val entranceType = entrance.entranceType
        // 按入口类型过滤卡片尺寸
        val supportSizes = when (entranceType) {
            // Each branch keeps the service's sizes that the entrance type accepts, in their
            // original order. For example, type 16 with sizes [7, 8, 9] keeps [8, 9], and type 8
            // with [2, 7] keeps [7].
            4, 256, 512 -> {
                staticServiceInfo.supportCardSizes.filter { it == 8 }
            }
            8 -> {
                staticServiceInfo.supportCardSizes.filter { it == 7 || it == 9 || it == 8 }
            }
            16, 64 -> {
                staticServiceInfo.supportCardSizes.filter { it == 8 || it == 9 }
            }
            128, 2048 -> {
                // Types 128 and 2048 accept any size that is a key of the SDK's SIZE_TO_LITE map.
                // Likewise the standard group below uses SIZE_TO_STANDARD and 1073741824 uses
                // ALL_VALID_SIZE_MAP, so those size sets are defined by the SDK and not here.
                staticServiceInfo.supportCardSizes.filter { Constants.Size.SIZE_TO_LITE.containsKey(it) }
            }
            4096 -> {
                // Type 4096 delegates entirely to getSupportCardSizesForCarLauncher, which may
                // return the service's sizes unfiltered.
                getSupportCardSizesForCarLauncher(staticServiceInfo)
            }
            32768 -> {
                staticServiceInfo.supportCardSizes.filter {
                    it == 1
                || it == 2
                }
            }
            1, 2, 8192, 16384, 65536, 131072, 262144 -> {
                staticServiceInfo.supportCardSizes.filter { Constants.Size.SIZE_TO_STANDARD.containsKey(it) }
            }
            1073741824 -> {
                staticServiceInfo.supportCardSizes.filter { Constants.Size.ALL_VALID_SIZE_MAP.containsKey(it) }
            }
            else -> {
                // An unlisted type reports 9220142 and yields an empty list. That empty list then
                // also triggers the 9220143 report below, so the callback is called twice.
                PantanalLogger.w("Entrance", "getSupportCardSizesFromService error, entrance:$entrance is invalid")
                errorCallback?.invoke(9220142, "entrance:$entrance is invalid")
                emptyList()
            }
        }

        // Reports an empty result through the optional callback. With a null callback, as passed
        // by isContainValidSize, only the warning is logged.
        if (supportSizes.isEmpty()) {
            errorCallback?.invoke(9220143, "entrance:$entrance supportSizes is empty")
            PantanalLogger.w("Entrance", "getSupportCardSizesFromService error, entrance:$entrance, supportSizes is empty")
        }
        PantanalLogger.i(
            "Entrance",
            "getSupportCardSizesFromService entrance:$entrance, static origin supportCardSizes:${staticServiceInfo.supportCardSizes}," +
                " after filter, supportCardSizes:$supportSizes"
        )
        return supportSizes
    }

    /**
     * Types 1 and 2 are each accepted for the other, as are 16 and 64: a service declaring only
     * entrance 2 passes for type 1. Every other type must be declared exactly.
     */
    @JvmStatic
    private fun isSupportEntrance(entity: RecommendServiceInfo, entranceType: Int): Boolean {
        // 入口1与2、16与64互相兼容
        val isValidEntrance =
            when (entranceType) {
                1, 2 ->
                    entity.isSupportEntrance(1) || entity.isSupportEntrance(2)
                16, 64 ->
                    entity.isSupportEntrance(16) || entity.isSupportEntrance(64)
                else ->
                    entity.isSupportEntrance(entranceType)
            }
        return isValidEntrance
    }

    /**
     * 判断该EntranceType下是否有可用的卡片尺寸。
     *
     * @param entity 原始的推荐服务，滤掉里面没用的卡片尺寸
     * @return 判断结果
     */
    @JvmStatic
    fun isContainValidSize(entity: RecommendServiceInfo, entrance: Entrance): Boolean {
        // Uses the same size table as conversion but passes no callback, so a failing check here
        // reports no error codes. A service passes when at least one size survives.
        val supportSizes = filterSupportSizesByEntrance(entrance, entity, null)
        return supportSizes.isNotEmpty()
    }

    /**
     * 获取静态服务列表的敏感信息（initData与extras）
     *
     * @param newList 静态服务列表
     * @return 最新静态服务的敏感信息
     */
    @JvmStatic
    fun getSensitiveMessageOfServiceList(newList: List<RecommendServiceInfo>): String {
        // Builds one string holding all initData values, then all extras, each keyed by service
        // id. LinkedHashMap keeps first-seen order, and a repeated id keeps only the values of its
        // last service. An empty list gives an empty string because neither section is appended.
        val message = StringBuilder()
        val initDataMap = LinkedHashMap<String, String?>()
        newList.forEach { serviceInfo ->
            initDataMap[serviceInfo.serviceId] = serviceInfo.initData
        }
        if (initDataMap.isNotEmpty()) {
            message.append("initDataMap:$initDataMap")
        }
        val extrasMap = LinkedHashMap<String, ArrayMap<String, Any?>?>()
        newList.forEach { serviceInfo ->
            extrasMap[serviceInfo.serviceId] = serviceInfo.extras
        }
        if (extrasMap.isNotEmpty()) {
            message.append("extrasMap:$extrasMap")
        }
        return message.toString()
    }

    /**
     * 将列表中每个RecommendServiceInfo的initData替换为其长度，
     * extras中的每个值替换为其字符串长度，其余字段保持不变。
     */
    @JvmStatic
    fun getSimplifyServiceList(newList: List<RecommendServiceInfo>): List<RecommendServiceInfo> {
        // The result has the same size and order as the input. Each element is a copy, and the
        // input list itself is not modified.
        val simplifyList = ArrayList<RecommendServiceInfo>(newList.size)
        newList.forEach { serviceInfo ->
            val initDataLength = (serviceInfo.initData?.length ?: 0).toString()
            val extras = serviceInfo.extras
            val simplifyServiceInfo =
                if (extras != null) {
                    val simplifyExtras = ArrayMap<String, Any?>()
                    extras.forEach { extra ->
                        simplifyExtras[extra.key] = (extra.value ?: 0).toString().length
                    }
                    serviceInfo.copy(initData = initDataLength, extras = simplifyExtras)
                } else {
                    serviceInfo.copy(initData = initDataLength)
                }
            simplifyList.add(simplifyServiceInfo)
        }
        return simplifyList
    }

    /**
     * 车机中控适配：serviceType不为100时直接返回原始卡片尺寸；
     * useTemplate为1时只保留尺寸2，为2时只保留尺寸9，其余取值返回空列表。
     *
     * @param serviceInfo 原始静态服务
     * @return 过滤后的卡片尺寸
     */
    @JvmStatic
    fun getSupportCardSizesForCarLauncher(serviceInfo: RecommendServiceInfo): List<Int> {
        PantanalLogger.i(
            TAG,
            "getSupportCardSizesForCarLauncher, serviceId:${serviceInfo.serviceId}, " +
                "useTemplate:${serviceInfo.useTemplate}, static origin supportCardSizes:${serviceInfo.supportCardSizes}"
        )
        var supportSizes: List<Int> = emptyList()
        // Only serviceType 100 is filtered by template. Any other type returns the service's own
        // supportCardSizes unchanged and skips the logs below.
        if (serviceInfo.serviceType != 100) {
            supportSizes = serviceInfo.supportCardSizes
            return supportSizes
        }

        // useTemplate 1 keeps only size 2 and useTemplate 2 keeps only size 9, so sizes [2, 9]
        // give [2] or [9]. Any other template yields an empty list, which makes the service fail
        // the size check for type 4096.
        when (serviceInfo.useTemplate) {
            1 -> {
                supportSizes = serviceInfo.supportCardSizes.filter { it == 2 }
            }
            2 -> {
                supportSizes = serviceInfo.supportCardSizes.filter { it == 9 }
            }
            else -> {
                PantanalLogger.w(
                    "Entrance",
                    "getSupportCardSizesForCarLauncher error, useTemplate:${serviceInfo.useTemplate}"
                )
                supportSizes = emptyList()
            }
        }

        if (supportSizes.isEmpty()) {
            PantanalLogger.w(
                "Entrance",
                "getSupportCardSizesForCarLauncher error, useTemplate:${serviceInfo.useTemplate}"
            )
        }
        PantanalLogger.i(
            "Entrance",
            "getSupportCardSizesForCarLauncher, after filter, supportCardSizes:$supportSizes"
        )
        return supportSizes
    }

    /**
     * Narrows the sizes with filterSupportSizesByEntrance, passing errorCallback so it receives
     * 9220142 or 9220143 on failure. Conversion still proceeds with the possibly empty size list.
     * The final call resolves to the overload that takes a size list.
     */
    @JvmStatic
    fun RecommendServiceInfo.toDecisionServiceInfo(
        entranceType: Int,
        errorCallback: ((Int, String) -> Unit)? = null
    ): ServiceInfo {
        val entrance = Entrance.findByType(entranceType)
        val validSizes = filterSupportSizesByEntrance(entrance, this, errorCallback)
        return toDecisionServiceInfo(validSizes, entranceType)
    }

    /**
     * Builds the unaliased decision ServiceInfo, distinct from RecommendServiceInfo, by copying
     * most fields by name. Its sizes are localSizes, which defaults to all of supportCardSizes.
     */
    @JvmStatic
    fun RecommendServiceInfo.toDecisionServiceInfo(
        localSizes: List<Int> = supportCardSizes,
        entranceType: Int
    ): ServiceInfo {
        var startTime = System.currentTimeMillis()
        val log = "toDecisionServiceInfo, serviceId:$serviceId"
        val utraceContext = utraceContext
        // Creates a new map holding the service's extras plus uTraceIntentContext, which
        // overwrites any extras entry of that name. The service's own extras map is not changed.
        val extras = ArrayMap<String, Any?>().apply {
            this@toDecisionServiceInfo.extras?.let { this.putAll(it) }
            this["uTraceIntentContext"] = utraceContext
        }
        var seedlingCardOptions: NewSeedlingCardOptions? = null
        // Any Throwable from parsing or adjusting the options is caught and logged, so it does not
        // stop conversion. If the failure happens after parsing, the parsed options are already
        // kept and pageId may already be in extras.
        try {
            this@toDecisionServiceInfo.seedlingCardOptions?.let {
                val options = SeedlingCardOptionsParser.parse(entranceType, it)
                seedlingCardOptions = options
                // A null pageId is stored as an empty string, so extras contains pageId whenever
                // the options parse.
                val pageId = options.pageId ?: ""
                extras["pageId"] = pageId
                PantanalLogger.d(TAG, "$log,pageId:$pageId,extras after put pageId")

                if (seedlingType == 1) {
                    val remindLevel = options.remindLevel
                    PantanalLogger.v(
                        TAG,
                        "$log,remindLevel:$remindLevel,cloudRemindSwitch:$cloudRemindSwitch"
                    )
                    val isSupportStrongRemind =
                        cloudRemindSwitch == 2
                    PantanalLogger.d(
                        TAG,
                        "$log,remindLevel:$remindLevel,,cloudRemindSwitch:$cloudRemindSwitch ,isSupportStrongRemind = $isSupportStrongRemind"
                    )
                    // For seedlingType 1, only a cloudRemindSwitch of 2 keeps a non-zero
                    // remindLevel. For example, switch 1 with level 2 lowers the level to 0 on the
                    // same options object that is returned.
                    if (!isSupportStrongRemind && remindLevel != 0) {
                        PantanalLogger.v(TAG, "remindLevel after handle = 0")
                        options.remindLevel = 0
                    }
                } else {
                    PantanalLogger.d(TAG, "$log,seedlingType is not live")
                }
            }
        } catch (e: Throwable) {
            PantanalLogger.e(TAG, "$log,  seedlingCardOptions field error ${e.message}")
        }

        val sizeToCardConfig = this@toDecisionServiceInfo.sizeToCardConfig
        val sizeToConfig = LinkedHashMap<Int, DecisionCardConfig?>()
        // Each size's config JSON is parsed into DecisionCardConfig in the source map's iteration
        // order. This parsing sits outside the try, and both the raw sizeToCardConfig and the
        // parsed sizeToConfig are passed on.
        sizeToCardConfig.forEach { (size, configJson) ->
            val cardConfig = JsonUtils.fromJson(configJson, DecisionCardConfig::class.java)
            sizeToConfig[size] = cardConfig
        }
        PantanalLogger.d(TAG,"$log, const time = ${System.currentTimeMillis() - startTime},sizeToCardConfig size=${sizeToCardConfig.size}")
        return ServiceInfo(
                serviceId = serviceId,
                serviceType = serviceType,
                supportCardSizes = localSizes,
                score = score,
                supportEntrance = this@toDecisionServiceInfo.supportEntrance,
                initData = initData,
                timeStamp = timeStamp,
                versionCode = versionCode,
                isParamsSendToSeedling = isParamsSendToSeedling,
                cannotReduceRecommend = cannotReduceRecommend,
                isForceRebuild = forceRebuild,
                seedlingCardType = serviceCategory,
                channelType = channelType,
                intentCategory = intentCategory,
                isGuaranteedCard = isGuaranteedCard,
                seedlingType = seedlingType,
                subdomain = subdomain,
                extras = extras,
                intentId = intentId,
                policy = policy,
                instanceId = instanceId,
                seedlingCardOptions = seedlingCardOptions,
                hostPackage = hostPackage,
                sizeToCardType = sizeToCardType,
                cloudRemindSwitch = cloudRemindSwitch,
                sizeToCardConfig = sizeToCardConfig,
                sizeToConfig = sizeToConfig,
                groupPriority = groupPriority,
                isSupportMultiInstance = isSupportMultiInstance,
                serviceInstanceId = serviceInstanceId,
            needToWaitCardData = needToWaitCardData,
            sceneId = sceneId,
            serviceLevel = serviceLevel,
            isSceneFocus = isSceneFocus,
            intentPosition = intentPosition,
            updateTime = updateTime,
            switchType = switchType,
            brandCode = brandCode
            )
    }

}
