/*
 * Converts recommendation-service records from the server content layer into the decision
 * package's ServiceInfo. It also supplies the entrance and card-size checks that the
 * IServiceListCenter base applies, with DecisionDao as the data source. A conversion first
 * resolves the sizes the entrance allows, then merges extras with trace contexts. It then parses
 * the card options and clamps the remind level, and finally builds per-size configs. Per-entrance
 * observer sets are dropped in unregisterAll before the base class unregisters.
 */
package garsatia.decision

import android.util.ArrayMap
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.utils.DataUtils
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo as RecommendServiceInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import garsatia.app.bean.Entrance
import garsatia.content.base.IServiceListCenter
import garsatia.decision.entity.DecisionObserverInfo
import r7.CardSdkLog
import u7.a_2

/**
 * Single shared instance; the DecisionDao handed to the base class is created once, when the
 * object initialises.
 */
internal object DecisionCenter: IServiceListCenter<RecommendServiceInfo>(DecisionDao()) {

    private const val TAG = "DecisionCenter"

    /**
     * Maps an entrance type to its observer records. The concurrent map and copy-on-write sets let
     * readers iterate while other threads change them, and unregisterAll drops one entrance's
     * whole set at once.
     */
    private val observerMap = ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserverInfo>>()

    @JvmStatic
    fun RecommendServiceInfo.toDecisionServiceInfo(
        entranceType: Int,
        parentCtx: UTraceContext? = null,
        errorCallback: ((Int, String) -> Unit)? = null
    ): ServiceInfo {
        // Sizes come from the entrance for this type, so the result may list fewer sizes than the
        // record supports. errorCallback goes only to that lookup, and the private overload does
        // the rest.
        return toDecisionServiceInfo(
            Entrance.findByType(entranceType).getSupportCardSizesFromService(this, errorCallback),
            entranceType,
            parentCtx
        )
    }

    /**
     * @param localSizes 表示该服务在本次转换中支持的卡片尺寸，如果不传则代表该服务所有支持的卡片尺寸。
     * */
    @JvmStatic
    private fun RecommendServiceInfo.toDecisionServiceInfo(
        localSizes: List<Int> = supportCardSizes,
        entranceType: Int,
        parentCtx: UTraceContext? = null
    ): ServiceInfo {
        val logMsg = "toDecisionServiceInfo, serviceId:$serviceId"
        val utraceContext = utraceContext
        // Extras are copied first and the trace keys written after, so a same-named key from
        // extras is overwritten. uTraceIntentContext is always present, even with a null value,
        // while SecondTermTraceContext appears only when a parent context is given.
        val info = ArrayMap<String, Any?>().apply {
            extras?.let{
                putAll(it)
            }
            put("uTraceIntentContext", utraceContext)
            if (parentCtx != null) {
                CardSdkLog.v(TAG, "$logMsg,parentCtx:$parentCtx")
                put("SecondTermTraceContext", parentCtx)
            }
        }
        var options: NewSeedlingCardOptions? = null
        // A parse or processing failure is logged and swallowed, so the conversion still returns a
        // ServiceInfo. If parsing throws, options stays null, and without seedlingCardOptions no
        // pageId key is added.
        kotlin.runCatching {
            seedlingCardOptions?.let { json ->
                options = DataUtils.parseOptions(json, entranceType)
                val pageId = options?.pageId ?: ""
                info["pageId"] = pageId
                CardSdkLog.d(TAG, "$logMsg,pageId:$pageId,extras after put pageId")
                if (seedlingType == 1) {
                    val remindLevel = options?.remindLevel ?: 0
                    CardSdkLog.v(TAG, "$logMsg,remindLevel:$remindLevel,cloudRemindSwitch:$cloudRemindSwitch")
                    val isSupportStrongRemind = cloudRemindSwitch == 2
                    CardSdkLog.d(TAG, "$logMsg,remindLevel:$remindLevel,,cloudRemindSwitch:$cloudRemindSwitch" +
                            " ,isSupportStrongRemind = $isSupportStrongRemind")
                    // Only seedlingType 1 is clamped: a nonzero remind level survives only when
                    // cloudRemindSwitch is 2. Example: remindLevel 2 with switch 1 becomes 0,
                    // while with switch 2 it stays 2.
                    if (!isSupportStrongRemind && remindLevel != 0) {
                        CardSdkLog.v(TAG, "remindLevel after handle = 0")
                        options?.remindLevel = 0
                    }
                } else {
                    CardSdkLog.d(TAG, "$logMsg,seedlingType is not live")
                }
            }
        }.onFailure {
            CardSdkLog.e(TAG, "$logMsg,  seedlingCardOptions field error ${it.message}")
        }
        // Keeps the same size keys as sizeToCardConfig; this mapping runs outside runCatching, so
        // an exception from it reaches the caller.
        val sizeToDecisionCardConfig = sizeToCardConfig.mapValues {
            a_2.a(DecisionCardConfig::class.java, it.value)
        }
        CardSdkLog.v(TAG, "$logMsg, sizeToCardType=$sizeToCardType, isSupportMultiInstance=" +
                "$isSupportMultiInstance, sizeToCardConfig=$sizeToCardConfig, " +
                "originNeedToWaitCardData = $needToWaitCardData,sizeToDecisionCardConfig=${sizeToDecisionCardConfig}")
        // supportCardSizes takes localSizes rather than the record's full list, and both the raw
        // and the converted per-size configs are carried over.
        return ServiceInfo(
            serviceId = serviceId,
            serviceType = serviceType,
            supportCardSizes = localSizes,
            score = score,
            supportEntrance = supportEntrance,
            initData = initData,
            timeStamp = timeStamp,
            versionCode = versionCode,
            paramsSendToSeedling = isParamsSendToSeedling,
            cannotReduceRecommend = cannotReduceRecommend,
            forceRebuild = forceRebuild,
            serviceCategory = serviceCategory,
            channelType = channelType,
            intentCategory = intentCategory,
            isGuaranteedCard = isGuaranteedCard,
            seedlingType = seedlingType,
            subdomain = subdomain,
            extras = info,
            intentId = intentId,
            policy = policy,
            instanceId = instanceId,
            seedlingCardOptions = options,
            hostPackage = hostPackage,
            sizeToCardType = sizeToCardType,
            cloudRemindSwitch = cloudRemindSwitch,
            sizeToCardConfig = sizeToCardConfig,
            sizeToDecisionCardConfig = sizeToDecisionCardConfig,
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

    override fun getLogTag(): String {
        return TAG
    }

    override fun getServiceIds(list: List<RecommendServiceInfo>): List<String> {
        return list.map {
            it.serviceId
        }
    }

    override fun isContainValidSize(entity: RecommendServiceInfo, entrance: Entrance): Boolean {
        // A record is valid for an entrance only if the entrance yields at least one card size for
        // it.
        return entrance.getSupportCardSizesFromService(entity).isNotEmpty()
    }

    override fun isSupportEntrance(entity: RecommendServiceInfo, entranceType: Int): Boolean {
        // Types 1 and 2 are interchangeable, as are 16 and 64: for entranceType 2, a record
        // supporting only 1 still passes. Any other type needs an exact match.
        if (entranceType == 1 || entranceType == 2) {
            if (!(entity.isSupportEntrance(1) ||
                            entity.isSupportEntrance(2))) {
                return false
            }
        } else if (entranceType == 16 || entranceType == 64) {
            if (!(entity.isSupportEntrance(16) ||
                            entity.isSupportEntrance(64))) {
                return false
            }
        } else {
            return entity.isSupportEntrance(entranceType)
        }
        return true
    }

    override fun unregisterAll(entrance: Int, recomdType: Int) {
        // The local set is removed before the base class unregisters; the log reports 0 when the
        // entrance had no set.
        val observerSet = observerMap.remove(entrance)
        CardSdkLog.w(TAG, "unregister $entrance all, size:${observerSet?.size?:0}")
        super.unregisterAll(entrance, recomdType)
    }

}
