/*
 * Describes one recommended service as a data class whose fields are all read-only except
 * serviceInstanceId, which holders can clear in place. Every field has a default, so a caller
 * names only the fields it knows, and the class also gets a no-argument constructor. Because
 * serviceInstanceId takes part in equals and hashCode, changing it while the object is a key in a
 * hash map or a member of a hash set makes it unfindable there.
 */
package com.garsatia.server.content.recommendlist

import android.util.ArrayMap
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions

/** One service of the card service's recommend list, as a recommended card carries it. */
data class ServiceInfo(
    val serviceId: String = "",
    val serviceType: Int = 0,
    val supportCardSizes: List<Int> = emptyList(),
    val score: Float = 0f,
    val supportEntrance: Int = 0,
    val initData: String? = null,
    val timeStamp: Long = 0L,
    val versionCode: Long = 0L,
    val isParamsSendToSeedling: Boolean = false,
    val cannotReduceRecommend: Boolean = false,
    val forceRebuild: Boolean = false,
    val serviceCategory: Int = 0,
    val channelType: Int = 0,
    val intentCategory: Int = 0,
    val isGuaranteedCard: Boolean = false,
    /** 1 for a live card, whose data may ask for a strong remind. */
    val seedlingType: Int = 0,
    val subdomain: String? = null,
    val hostPackage: String? = null,
    val extras: ArrayMap<String, Any?>? = null,
    val instanceId: String? = null,
    val newSeedlingCardOptions: NewSeedlingCardOptions? = null,
    val intentId: Long = 0L,
    val policy: String? = null,
    val sizeToCardType: Map<Int, Int>? = null,
    val cloudRemindSwitch: Boolean = false,
    /** Whether a loaded card waits for its first data before it reports success. */
    val needToWaitCardData: Boolean = false,
    val isSupportStrongRemind: Boolean? = null,
    /** The decision's card config per card size, which the client prefers to the content's. */
    val sizeToDecisionCardConfig: Map<Int, garsatia.decision.DecisionCardConfig?>? = null,
    /** The instance of a service shown several times; cleared where an entrance shows one. */
    var serviceInstanceId: String = "",
    val supportMultiInstance: Boolean = false,
    val useTemplate: Int = 0,
    val brandCode: String? = null,
    val updateTime: Long = 0L,
    /** The scene the scene decision put the service in, and how that scene is shown. */
    val sceneId: String? = null,
    val isSceneFocus: Boolean = false,
    val cardSleeveType: Int = 0,
    val sceneCreateTime: Long = 0L,
    val sceneUpdateTime: Long = 0L,
    val sceneWeight: Float = 0f,
    val sceneStatus: Int = 0,
    val sceneScore: Float = 0f,
    val sceneShouldFocus: Boolean = false,
    val focusTime: Long = 0L,
    val expectSceneCnt: Int = 0,
    val combinationStrategy: Int = 0,
    val homeFlag: Int = 0,
    val sceneLevel: Int = 0,
    val forceGuaranteed: Boolean = false,
) {
    // Both checks only read constructor values. isSupportEntrance tests bits: with supportEntrance
    // 5 (bits 1 and 4), type 4 gives 4, which is true, and type 2 gives 0, which is false. A type
    // with several bits is true when any one of them is shared.
    fun isSupportMultiInstance(): Boolean = supportMultiInstance

    /** Whether the entrance type's bit is among the entrances the service supports. */
    fun isSupportEntrance(entranceType: Int): Boolean = supportEntrance and entranceType != 0
}
