/*
 * Creates group cards by choosing between a plugin manager, an SDK-supplied wrapper and a local
 * default card, based on the plugin version that CardGroupSdk reports. init must run first. It
 * stores the three proxies and, when the SDK is initialised, reads the version and version name.
 * For versions of at least 15000000 it also obtains and initialises the plugin manager.
 * createGroupCard and destroy re-check that same version, which is held in companion fields shared
 * by every instance next to the getInstance singleton. The default card sends a no-service
 * callback shortly after it is returned.
 */
package garsatia.app.groupcard

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import logger.PantanalLogger
import garsatia.app.groupcard.defaultImpl.DefaultGroupCardWrapper
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.plugininterface.IPluginGroupCard

/**
 * 组合卡的功能通过插件承载
 */
class GroupCardManager {

    /**
     * Set true only when init takes the plugin branch; it stays false on the wrapper path or with
     * an uninitialised SDK, and nothing resets it.
     */
    private var initStatus = false

    /**
     * A null version counts as unsupported, so an unknown version routes callers to the wrapper
     * path.
     */
    private fun checkIsGroupCardPluginSupportScene(
        groupCardPluginVersion: Int?,
    ): Boolean {
        return groupCardPluginVersion != null && groupCardPluginVersion >= NEW_GROUP_CARD_VERSION_ABOVE_SMART_SPACE
    }

    //groupCardPluginVersion[插件版本]大于等于GROUP_CARD_VERSION_ABOVE_INIT_WITH_EXTRA，走新的init接口
    private fun checkIsGroupCardPluginSupportExtra(
        groupCardPluginVersion: Int?,
    ): Boolean {
        return groupCardPluginVersion != null && groupCardPluginVersion >= GROUP_CARD_VERSION_ABOVE_INIT_WITH_EXTRA
    }

    /**
     * Schedules runNoServiceCallback 20 ms (DELAY_TIME) later on the current thread's looper, or
     * the main looper if the thread has none. On a looper thread this defers the callback until
     * after the card has been returned to the caller.
     */
    private fun getDefaultGroupCard(context: Context, groupCardInfo: GroupCardInfo): IGroupCard {
        val defaultGroupCardWrapper = DefaultGroupCardWrapper(context, groupCardInfo.groupCardConfig)
        Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({ runNoServiceCallback(groupCardInfo) }, DELAY_TIME)
        PantanalLogger.d(TAG,"getDefaultGroupCard, return")
        return defaultGroupCardWrapper
    }

    /**
     * These three lateinit proxies are assigned by init and read only by the wrapper branch of
     * createGroupCard.
     */
    private lateinit var cardCreator: ICardCreator

    private lateinit var decisionProxy: IServiceDecisionProxy

    private lateinit var contentManagerProxy: IContentManagerProxy

    /**
     * Takes the number before the first dot of the version name as the major, then compares the
     * numeric version against a per-major minimum. For example, name "15.2" with version 15000100
     * fails the 15000180 minimum and returns false, while "16.0" needs at least 16000020. A null,
     * empty or non-numeric name, or a major below 15, gives false.
     */
    fun checkIsSupportReplyMessageNew(): Boolean {
        val groupCardPluginVersionName = groupCardPluginVersionName
        var osVersionInt = 0
        if (groupCardPluginVersionName != null) {
            if (groupCardPluginVersionName.isNotEmpty()) {
                val osVersionSplit = groupCardPluginVersionName.split(".")
                if (osVersionSplit.isNotEmpty()) {
                    // A non-numeric first segment is only logged and leaves osVersionInt at 0,
                    // which falls through to false.
                    runCatching {
                        osVersionInt = osVersionSplit[0].toInt()
                    }.getOrElse { exception: Throwable ->
                        PantanalLogger.d(TAG, "checkIsSupportReplyMessageNew, error:${exception.message}")
                    }
                }
            }
        }
        PantanalLogger.d(
            TAG,
            "checkIsSupportReplyMessageNew, groupCardPluginVersionName:$groupCardPluginVersionName,groupCardPluginVersion:$groupCardPluginVersion,osVersion:$osVersionInt"
        )
        // Majors above 16 also use the 16 threshold because the checks are >=, and a null numeric
        // version counts as 0.
        if (osVersionInt >= OS_16_PREFIX) {
            return (groupCardPluginVersion ?: 0) >= OS_16_VERSION
        } else if (osVersionInt >= OS_15_PREFIX) {
            return (groupCardPluginVersion ?: 0) >= OS_15_VERSION
        }
        return false
    }

    /**
     *
     * @param context Context
     * @param groupCardInfo GroupCardInfo
     * @param extra Bundle?
     * @return IGroupCard?
     */
    fun createGroupCard(
        context: Context,
        groupCardInfo: GroupCardInfo,
        extra: Bundle? = null
    ): IGroupCard? {
        PantanalLogger.i(
            TAG,
            "createGroupCard, ${groupCardInfo.cardViewInfo}"
        )
        // Every branch either gets a real card or ends in getDefaultGroupCard, so the returned
        // value is never null despite the nullable type.
        var groupCard: IGroupCard? = null
        // With the SDK uninitialised, no version is consulted and the default card is returned.
        if (CardGroupSdk.isInitSuccess()) {
            // A null or pre-15000000 version selects the wrapper branch, which reads the lateinit
            // proxies, so calling this before init throws UninitializedPropertyAccessException.
            if (checkIsGroupCardPluginSupportScene(groupCardPluginVersion)) {
                //版本大于等于15，走组合卡plugin老流程
                if (pluginGroupCardManager != null) {
                    PantanalLogger.i(
                        TAG,
                        "createGroupCard, GroupCardSdk init success,pluginGroupCardManager!=null"
                    )
                    // A null result from the plugin also falls back to the default card.
                    groupCard = pluginGroupCardManager?.createGroupCard(context,groupCardInfo, extra) ?: getDefaultGroupCard(context, groupCardInfo)
                } else {
                    groupCard = getDefaultGroupCard(context, groupCardInfo)
                }
            } else {
                // 版本小于15走智能域组合卡新流程，返回业务包装器
                val groupCardWrapper = CardGroupSdk.gainGroupCardWrapper(// groupCardPluginVersion为null，或者小于15，获取组合卡管理类
                    cardCreator, decisionProxy, contentManagerProxy,
                )
                if (groupCardWrapper != null) {
                    PantanalLogger.d(
                        TAG,
                        "createGroupCard, GroupCardSdk init success,groupCardWrapper!=null"
                    )
                    // The card info and extra bundle are bound before the wrapper itself is
                    // returned as the card.
                    groupCardWrapper.bindGroupCardInfo(context, groupCardInfo, extra)
                    groupCard = groupCardWrapper
                } else {
                    groupCard = getDefaultGroupCard(context, groupCardInfo)
                }
            }
        } else {
            groupCard = getDefaultGroupCard(context, groupCardInfo)
        }
        return groupCard
    }

    fun destroy(context: Context) {
        // Only the plugin path is released here; for a null or older version nothing is torn down
        // and the call is only logged.
        if (checkIsGroupCardPluginSupportScene(groupCardPluginVersion)) {
            //版本大于等于15，走组合卡plugin老流程
            pluginGroupCardManager?.destroy(context)
            PantanalLogger.d(TAG, "destroy, pluginGroupCardManager destroy success")
        } else {
            //版本小于15，走新流程
            PantanalLogger.d(TAG, "destroy, pluginGroupCardManager destroy failed,version is old")
        }
    }

    /**
     *
     * @param context Context
     * @param cardCreator ICardCreator  获取获取卡片信息的工具类
     * @param decisionProxy IServiceDecisionProxy   获取业务的工具类
     * @param contentManagerProxy IContentManagerProxy    获取内容的工具类
     * @param extraMap Map<String, Any>?
     */
    fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
        extraMap: Map<String, Any>?
    ) {
        // The proxies are stored before the SDK check, so they are available to the wrapper branch
        // even when the plugin path is not taken.
        this.cardCreator = cardCreator
        this.decisionProxy = decisionProxy
        this.contentManagerProxy = contentManagerProxy
        if (CardGroupSdk.isInitSuccess()) {
            // Version and name go into companion fields, shared by all instances and read later by
            // createGroupCard, destroy and checkIsSupportReplyMessageNew.
            val gainPluginGroupCardVision = CardGroupSdk.getPluginGroupCardVision()
            groupCardPluginVersion = gainPluginGroupCardVision
            groupCardPluginVersionName = CardGroupSdk.getPluginGroupCardVisionName()
            if (checkIsGroupCardPluginSupportScene(groupCardPluginVersion)) {
                //groupCardPluginVersion[插件版本]大于等于15,组合卡plugin老流程，走插件
                pluginGroupCardManager = CardGroupSdk.gainPluginGroupCardManager()
                // Plugins from 16000004 also receive extraMap; older plugins get the four-argument
                // init and extraMap is not passed.
                if (checkIsGroupCardPluginSupportExtra(groupCardPluginVersion)) {
                    //groupCardPluginVersion[插件版本]大于等于GROUP_CARD_VERSION_ABOVE_INIT_WITH_EXTRA，走新的init接口
                    pluginGroupCardManager?.init(context, cardCreator, decisionProxy, contentManagerProxy, extraMap)
                } else {
                    //低于GROUP_CARD_VERSION_ABOVE_INIT_WITH_EXTRA，走原来的老的init接口
                    pluginGroupCardManager?.init(context, cardCreator, decisionProxy, contentManagerProxy)
                }
                // Set after the plugin branch whether or not a manager was obtained, since both
                // init calls are null-safe.
                initStatus = true
                PantanalLogger.i(
                    TAG,
                    "init, pluginGroupCardManager init success,extraMap.size=${extraMap?.size}"
                )
            } else {
                //groupCardPluginVersion[插件版本]小于NEW_GROUP_CARD_VERSION_ABOVE_SMART_SPACE，走原来的老流程，走业务包装类
                PantanalLogger.i(TAG, "init, pluginGroupCardManager init failed,version is old")
            }
        } else {
            PantanalLogger.i(
                TAG,
                "init, pluginGroupCardManager,CardGroupSdk init status is not success,do nothing!"
            )
        }
    }

    val initState: Boolean
        get() = initStatus

    companion object {

        private const val TAG = "GroupCardManager"

        private const val OS_16_VERSION = 16000020
        private const val OS_15_VERSION = 15000180
        private const val NEW_GROUP_CARD_VERSION_ABOVE_SMART_SPACE = 15000000
        private const val GROUP_CARD_VERSION_ABOVE_INIT_WITH_EXTRA = 16000004

        /**
         * These are companion fields, so a GroupCardManager constructed directly rather than
         * through getInstance shares and overwrites them.
         */
        private var groupCardPluginVersion: Int? = null
        private var pluginGroupCardManager: IPluginGroupCard? = null

        private var groupCardPluginVersionName: String? = null

        private const val OS_16_PREFIX = 16
        private const val OS_15_PREFIX = 15

        private const val DELAY_TIME = 20L

        @Volatile
        private var instance: GroupCardManager? = null

         /**
          * The volatile read skips locking once an instance exists, and the second check inside
          * synchronized stops two threads that both saw null from creating separate instances.
          */
         fun getInstance(): GroupCardManager {
            return instance ?: synchronized(this) {
              instance ?: let {
                val newInstance = GroupCardManager()
                instance = newInstance
                newInstance
              }
            }
        }

        /**
         * Sends the no-service display state first, then reports loading finished with false,
         * through the callback carried in the card info.
         */
        private fun runNoServiceCallback(groupCardInfo: GroupCardInfo) {
            PantanalLogger.d(TAG,"getDefaultGroupCard, groupCardCallback execute")
            groupCardInfo.groupCardCallback.onDisplayStateChanged(GroupCardDisplayState.SHOW_NO_SERVICE_VIEW)
            groupCardInfo.groupCardCallback.onLoadFinished(false)
        }


    }
}
