/*
 * Tracks, for each entrance type, the outside observers of scene-ability support and of
 * multi-instance support, and links each entrance to one listener held in the static SDK's
 * decision-center maps. The first registration for an entrance builds that listener, stores it
 * both here and in the decision center, and fires it once with the current support value. Later
 * registrations only re-query and notify every observer of that entrance. Removing the last
 * observer tears the entrance down, and the package receiver is unregistered once a
 * decision-center map is empty. Scene support combines the static SDK, a launcher flag and the
 * plugin's minimum OS, with the last two cached in volatile fields.
 */
package garsatia.app.groupcard.utils

import android.content.Context
import android.content.pm.PackageManager
import cache.EntranceSupportCache
import com.oplus.os.OplusBuild
import com.garsatia.server.content.broadcast.PackageReceiver
import com.garsatia.server.content.decision.DecisionCenter
import com.garsatia.server.content.decision.SceneDecisionCenter
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.MultiInstanceSupportUtil
import com.garsatia.server.content.utils.SceneSupportUtil
import log.PantanalLogger
import observer.MultiInstanceChangeListener
import observer.SceneChangeListener
import garsatia.app.bean.Entrance
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.scene.PantaSceneSupportObserver
import garsatia.app.groupcard.scene.SceneMultiInstanceSupportObserver
import serverlog.Logger2
import util.StringEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * GroupCardSdk中一些通用的工具方法
 * @Description: 通用工具类
 */
object GroupCardTools {
    /**
     * Log tag for this object's own messages; some calls below log under other tags.
     */
    const val TAG = "GroupCardTools"

    // 各入口类型下外部注册的场景能力观察者
    private val entranceToOuterSceneSupportObserver: ConcurrentHashMap<Int, MutableSet<PantaSceneSupportObserver>> by lazy {
        // Each value is a CopyOnWriteArraySet created by getOrPut, so the notify loops can iterate
        // while other threads register or remove observers.
        ConcurrentHashMap()
    }

    // 各入口类型下注册到静态SDK的场景能力观察者
    private val entranceToStaticSceneSupportObserver: ConcurrentHashMap<Int, SceneChangeListener> by lazy {
        // Holds at most one listener per entrance; having a key here is the sign that this
        // entrance was already handed to the static SDK.
        ConcurrentHashMap()
    }

    /**
     * Outside multi-instance observers per entrance type; each value is a CopyOnWriteArraySet,
     * just as in the scene map.
     */
    private val entranceToOuterMultiInstanceSupportObserver: ConcurrentHashMap<Int, MutableSet<SceneMultiInstanceSupportObserver>> by lazy {
        ConcurrentHashMap()
    }

    /**
     * One static-SDK multi-instance listener per entrance; having a key means the first
     * registration has already run for that entrance.
     */
    private val entranceToStaticMultiInstanceSupportObserver: ConcurrentHashMap<Int, MultiInstanceChangeListener> by lazy {
        ConcurrentHashMap()
    }

    /**
     * A null value means the launcher check has not yet produced a result, and the next call to
     * isLauncherSupportScene runs it.
     */
    @Volatile
    private var isLauncherSupportScene: Boolean? = null

    /**
     * A null value means the plugin has not been read yet; after the first read this holds true or
     * false and is not recomputed.
     */
    @Volatile
    private var isGCPCanRunSceneInCurOs: Boolean? = null
    /**
     * The listener passes the support value it receives unchanged to every outside observer of the
     * captured entrance.
     */
    private fun buildStaticMultiInstanceSupportObserver(entranceType: Int): MultiInstanceChangeListener =
        object : MultiInstanceChangeListener {
            override fun onChanged(isSupport: Boolean) {
                doNotifyToOuterMultiInstanceSupportObservers(entranceType, isSupport)
            }
        }

    /**
     * Unlike the multi-instance listener, this one discards the value it is given. It reruns the
     * full isSupportSceneAbility check with the context captured at first registration, so
     * observers always get the combined result.
     */
    private fun buildStaticSceneSupportObserver(context: Context?, entranceType: Int): SceneChangeListener =
        object : SceneChangeListener {
            override fun onChanged(isSupport: Boolean) {
                querySupportSceneAndNotify(entranceType, context)
            }
        }

    /**
     * Reads the current set for the entrance; a missing key becomes an empty list, so nothing is
     * notified and only the count 0 is logged.
     */
    internal fun doNotifyToOuterMultiInstanceSupportObservers(entranceType: Int, isSupportMultiInstance: Boolean) {
        val entranceName = Entrance.findByType(entranceType)
        val observers = entranceToOuterMultiInstanceSupportObserver[entranceType] ?: listOf()
        PantanalLogger.i(
            TAG,
            "doNotifyToOuterMultiInstanceSupportObservers begin,entrance= $entranceName," +
                    "total observer count= ${observers.size},isSupportMultiInstance = $isSupportMultiInstance"
        )
        observers.forEach {
            it.onChanged(isSupportMultiInstance)
        }
    }

    /**
     * 通知所有对指定场景种类感兴趣的观察者
     */
    internal fun doNotifyToOuterSceneSupportObservers(entranceType: Int, supportScene: Boolean) {
        val entranceName = Entrance.findByType(entranceType)
        // Same fan-out as the multi-instance version: a missing entrance gives an empty list and
        // no callbacks.
        val observers = entranceToOuterSceneSupportObserver[entranceType] ?: listOf()
        PantanalLogger.i(
            TAG,
            "doNotifyToOuterObservers begin,entrance= $entranceName,total observer count= ${observers.size}," +
                    "isSupportSceneAbility = $supportScene"
        )
        observers.forEach {
            it.onChanged(supportScene)
        }
    }

    /**
     * 判断从本机插件包GCP当中，读取出的最小支持OS版本号，不大于当前OS版本，即支持在当前OS上运行（默认返回false）
     */
    internal fun isGCPCanRunSceneInCurOs(context: Context): Boolean? =
        if (isGCPCanRunSceneInCurOs == null) {
            // The plugin APK is read straight from the app's private files directory, with no
            // check that the file exists. A missing or unreadable file ends up as metadata value
            // 0.
            val pluginFilePath =
                context.filesDir.path + "/card_group_plugin/GarsatiaCardGroupSdk.apk"
            val metaDataLog =
                "getPluginMetaData,pluginFilePath=$pluginFilePath,metaName=gcpLauncherSceneSupportMinOS,defaultValue=0"
            // 读取插件包中声明的最小支持OS版本号，读取失败时为0
            val metaDataValue = runCatching {
                val metaData = context.packageManager
                    .getPackageArchiveInfo(pluginFilePath, PackageManager.GET_META_DATA)
                    ?.applicationInfo?.metaData
                val value = metaData?.getInt("gcpLauncherSceneSupportMinOS") ?: 0
                PantanalLogger.i("GarsatiaUtils", "$metaDataLog, metaDataValue=$value")
                value
            }.onFailure {
                PantanalLogger.e("GarsatiaUtils", "$metaDataLog, error: $it")
            }.getOrDefault(0)
            // Zero covers a missing key, a missing file and a failed read, and all of them give
            // false. Otherwise the plugin's minimum is compared with the running OS: a minimum of
            // 13 on SDK_VERSION 14 gives true, and on 12 gives false.
            isGCPCanRunSceneInCurOs = if (metaDataValue == 0) {
                false
            } else {
                val isUnderCurOS = runCatching {
                    val curOSVersion = OplusBuild.VERSION.SDK_VERSION
                    PantanalLogger.d(
                        "OSUtils",
                        "checkIsUnderCurOS,osVersion=$metaDataValue,curOSVersion=$curOSVersion"
                    )
                    // The comparison is inside runCatching because reading the OS version may
                    // throw; in that case the result is false.
                    metaDataValue <= curOSVersion
                }.onFailure {
                    PantanalLogger.e("OSUtils", "checkIsUnderCurOS error:$it")
                }.getOrDefault(false)
                PantanalLogger.d("OSUtils", "checkIsUnderCurOS = $isUnderCurOS")
                isUnderCurOS
            }
            // The result is stored even when it is false, so a failed read is never retried
            // because only null triggers a new read.
            isGCPCanRunSceneInCurOs
        } else {
            isGCPCanRunSceneInCurOs
        }

    /**
     * 判断桌面是否支持场景能力（缓存判断）
     */
    internal fun isLauncherSupportScene(context: Context): Boolean? =
        if (isLauncherSupportScene == null) {
            // Whatever the launcher-package check returns is cached. Only a null result leaves the
            // field empty so that the next call asks again.
            isLauncherSupportScene =
                StringEncoder.isSupportByPackage(
                    context,
                    "com.android.launcher",
                    "com.android.launcher.support.isSupportGroupCardSceneAbility"
                )
            isLauncherSupportScene
        } else {
            isLauncherSupportScene
        }

    /**
     * 工具类：提供GCP对外api的实现
     * @param    context  上下文
     * @param    entranceType    启动来源
     * @return   返回是否支持多实例
     */
    @JvmStatic
    fun isSupportMultiInstance(context: Context, entranceType: Int = Entrance.LAUNCHER.entranceType): Boolean {
        // The static SDK is initialised on each call before it is queried, and this call does not
        // depend on CardGroupSdk being initialised.
        StaticSdk.instance.init()
        val supportWhenStaticInitAsync = false
        // Here false is passed for supportWhenStaticInitAsync, while the first-registration path
        // passes true.
        val isMultiInstanceSupport = MultiInstanceSupportUtil.isSupport(context, supportWhenStaticInitAsync)
        Logger2.e("StaticSdk", "isSupportMultiInstance:$isMultiInstanceSupport")
        return isMultiInstanceSupport

    }

    /**
     * 工具类：提供GCP对外api的实现
     * @param    context  上下文
     * @param    entranceType    启动来源
     * @return   返回是否支持场景能力
     */
    @JvmStatic
    fun isSupportSceneAbility(context: Context?, entranceType: Int): Boolean {
        // Any entrance other than the launcher gets false at once, before the static SDK is
        // initialised and without writing the support cache.
        if (entranceType != Entrance.LAUNCHER.entranceType) {
            PantanalLogger.i(TAG, "isSupportSceneAbility,entranceType is not launcher,return false")
            return false
        }

        StaticSdk.instance.init()

        // 是否支持场景
        val supportWhenStaticInitAsync = false
        // The static SDK is asked before the init and context checks. So its query runs, and is
        // logged, even on calls that then return false.
        val isStaticSdkSupportScene = SceneSupportUtil.isSupport(context, supportWhenStaticInitAsync)
        Logger2.e("StaticSdk", "isSupportScene:$isStaticSdkSupportScene")
        // An uninitialised CardGroupSdk or a null context returns false without updating
        // EntranceSupportCache.
        if (!CardGroupSdk.isInitSuccess() || context == null) {
            PantanalLogger.w(TAG, "isSupportSceneAbility,CardGroupSdk isInitSuccess = false")
            return false
        }
        // 桌面是否支持场景
        val isLauncherSupportScene = isLauncherSupportScene(context)
        // GCP插件是否支持在当前OS上运行场景
        val isGCPCanRunSceneInCurOs = isGCPCanRunSceneInCurOs(context)
        // All three checks must hold, and an uncached null counts as false. For example, static
        // true, launcher true and GCP null give false, and a static false skips the other two.
        val isSupport = if (isStaticSdkSupportScene) (isLauncherSupportScene == true && isGCPCanRunSceneInCurOs == true) else false
        PantanalLogger.i(
            TAG,
            "isSupportSceneAbility, isStaticSdkSupportScene= $isStaticSdkSupportScene," +
                    "isLauncherSupportScene= $isLauncherSupportScene,isGCPCanRunSceneInCurOs= $isGCPCanRunSceneInCurOs"
        )
        // The cache is written only when all guards pass, so it records the last full evaluation
        // for the launcher entrance.
        EntranceSupportCache.sceneSupportCache[entranceType] = isSupport
        return isSupport
    }

    private fun queryMultiInstanceSupportAndNotify(entranceType: Int, context: Context) {
        PantanalLogger.i(
            TAG,
            "queryMultiInstanceSupportAndNotify begin,"
        )
        // Notifies every observer registered for the entrance, not just the caller that triggered
        // the query.
        doNotifyToOuterMultiInstanceSupportObservers(
            entranceType,
            isSupportMultiInstance(context, entranceType)
        )
    }

    /**
     * 查询是否支持场景能力，并通知该入口类型下的外部观察者
     */
    private fun querySupportSceneAndNotify(entranceType: Int, context: Context?) {
        PantanalLogger.i(
            TAG,
            "querySupportSceneAndNotify,"
        )
        // Reached from the static listener and from repeat registrations; in both cases it
        // re-evaluates support and fans the result out.
        doNotifyToOuterSceneSupportObservers(entranceType, isSupportSceneAbility(context, entranceType))
    }


    /**
     * 注册某种entranceType 是否支持多实例的观察器
     *   @param entranceType       启动来源
     *   @param context            上下文
     *   @param multiInstanceSupportObserver    多实例支持结果的观察者
     */
    @JvmStatic
    fun registerMultiInstanceSupportObserver(
        entranceType: Int, context: Context, multiInstanceSupportObserver: SceneMultiInstanceSupportObserver
    ) {
        PantanalLogger.i(
            TAG,
            "registerMultiInstanceSupportObserver begin,entrance = ${Entrance.findByType(entranceType)}"
        )
        // The set ignores an observer that is already present, so registering the same observer
        // twice does not double its callbacks.
        entranceToOuterMultiInstanceSupportObserver.getOrPut(entranceType) {
            CopyOnWriteArraySet()
        }.add(multiInstanceSupportObserver)

        // Only the first registration for an entrance creates and hands over a static listener;
        // later ones take the else branch and just re-query.
        if (!entranceToStaticMultiInstanceSupportObserver.containsKey(entranceType)) {
            val multiInstanceChangeListener = buildStaticMultiInstanceSupportObserver(entranceType)
            entranceToStaticMultiInstanceSupportObserver[entranceType] = multiInstanceChangeListener

            StaticSdk.instance.init()
            if (context == null) {
                Logger2.w(
                    "DecisionCenter",
                    "[registerMultiInstanceSupportObserver] entranceType:$entranceType," +
                            " but context is null!"
                )
            } else {
                Logger2.e(
                    "DecisionCenter",
                    "[registerMultiInstanceSupportObserver]  entranceType:$entranceType"
                )
                // Putting the listener into the DecisionCenter map lets static-side changes reach
                // this entrance. The immediate onChanged call then pushes the current value,
                // computed with true, to all outside observers.
                DecisionCenter.multiInstanceSupportObserverMap.value[entranceType] = multiInstanceChangeListener
                multiInstanceChangeListener.onChanged(MultiInstanceSupportUtil.isSupport(context, true))
            }

            PantanalLogger.i(
                TAG,
                "registerMultiInstanceSupportObserver,do register to static sdk done," +
                        "entrance=${Entrance.findByType(entranceType)}",
            )
        } else {
            PantanalLogger.i(
                TAG,
                "registerMultiInstanceSupportObserver done," +
                        "entrance = ${Entrance.findByType(entranceType)},total observer size = ${entranceToOuterMultiInstanceSupportObserver[entranceType]?.size}",
            )
            // A repeat registration re-runs isSupportMultiInstance, with false, and notifies the
            // whole set, including observers that were already told.
            queryMultiInstanceSupportAndNotify(entranceType, context)
        }
    }

    /**
     * 注册某种entranceType 是否支持场景能力的观察器
     * @param entranceType       启动来源
     * @param context            上下文
     * @param abilityObserver    场景能力支持结果的观察者
     */
    @JvmStatic
    fun registerSceneSupportObserver(
        entranceType: Int, context: Context?, abilityObserver: PantaSceneSupportObserver
    ) {
        PantanalLogger.i(
            TAG,
            "registerSceneSupportObserver begin,entrance = ${Entrance.findByType(entranceType)}"
        )
        entranceToOuterSceneSupportObserver.getOrPut(entranceType) {
            CopyOnWriteArraySet()
        }.add(abilityObserver)

        // The key is stored even when context is null. In that case the listener is never put into
        // SceneDecisionCenter, and later registrations still take the re-query branch.
        if (!entranceToStaticSceneSupportObserver.containsKey(entranceType)) {
            val sceneChangeListener = buildStaticSceneSupportObserver(context, entranceType)
            entranceToStaticSceneSupportObserver[entranceType] = sceneChangeListener

            StaticSdk.instance.init()
            if (context == null) {
                Logger2.w(
                    "SceneDecisionCenter",
                    "registerSceneSupportObserver entranceType:$entranceType, but context is null!"
                )
            } else {
                Logger2.e(
                    "SceneDecisionCenter",
                    "registerSceneSupportObserver entranceType:$entranceType"
                )
                // Once it sits in SceneDecisionCenter's map, changes on the static side call
                // onChanged, which triggers querySupportSceneAndNotify.
                SceneDecisionCenter.sceneSupportObserverMap.value[entranceType] = sceneChangeListener
                // The value computed here is passed in but ignored by the scene listener, which
                // runs its own full check before notifying.
                sceneChangeListener.onChanged(SceneSupportUtil.isSupport(context, true))
            }

            PantanalLogger.i(
                TAG,
                "registerSceneSupportObserver,do register to static sdk done," +
                        "entrance=${Entrance.findByType(entranceType)}",
            )
        } else {
            PantanalLogger.i(
                TAG,
                "registerSceneSupportObserver done," +
                        "entrance = ${Entrance.findByType(entranceType)},total observer size = ${entranceToOuterSceneSupportObserver[entranceType]?.size}",
            )
            // The observer added just now receives the fresh result, and so does every earlier
            // observer of this entrance.
            querySupportSceneAndNotify(entranceType, context)
        }
    }

    /**
     * 不再对指定入口类型的多实例能力进行观察
     * @param entranceType  入口类型
     */
    @JvmStatic
    fun unRegisterAllSceneMultiInstanceSupportObserver(entranceType: Int = Entrance.LAUNCHER.entranceType) {
        val observers = entranceToOuterMultiInstanceSupportObserver[entranceType]
        PantanalLogger.i(
            TAG,
            "unRegisterAllSceneMultiInstanceSupportObserver begin,entrance = ${Entrance.findByType(entranceType)}," +
                    "observer count = ${observers?.size}"
        )

        // The set is cleared before its key is removed, so any code still holding the set sees it
        // empty.
        observers?.clear()
        entranceToStaticMultiInstanceSupportObserver.remove(entranceType)
        entranceToOuterMultiInstanceSupportObserver.remove(entranceType)
        StaticSdk.instance.init()
        Logger2.e("DecisionCenter", "[unRegisterMultiInstanceSupportObserver] entranceType:$entranceType")

        // The entrance is removed from DecisionCenter's map. If no entrance is left there, the
        // shared package receiver is unregistered, whether or not scene listeners remain in
        // SceneDecisionCenter.
        DecisionCenter.multiInstanceSupportObserverMap.value.apply {
            remove(entranceType)
            if (isEmpty()) {
                // 无观察者时注销广播
                PackageReceiver.registrar.unregister()
            }
        }

    }

    /**
     * 不再对指定入口类型的场景功能进行观察
     * @param entranceType  入口类型
     */
    @JvmStatic
    fun unRegisterAllSceneSupportObserver(entranceType: Int = Entrance.LAUNCHER.entranceType) {
        val observers = entranceToOuterSceneSupportObserver[entranceType]
        PantanalLogger.i(
            TAG,
            "unRegisterAllSceneSupportObserver begin,entrance = ${Entrance.findByType(entranceType)},observer count = ${observers?.size}"
        )
        observers?.clear()
        // Removing the local static listener lets the next registration for this entrance go
        // through first-registration setup again.
        entranceToStaticSceneSupportObserver.remove(entranceType)
        entranceToOuterSceneSupportObserver.remove(entranceType)

        StaticSdk.instance.init()
        Logger2.e("SceneDecisionCenter", "unRegisterSceneSupportObserver entranceType:$entranceType")

        // This mirrors the multi-instance teardown: the package receiver is unregistered whenever
        // SceneDecisionCenter's map ends up empty, even if multi-instance listeners are still
        // registered.
        SceneDecisionCenter.sceneSupportObserverMap.value.apply {
            remove(entranceType)
            if (isEmpty()) {
                // 无观察者时注销广播
                PackageReceiver.registrar.unregister()
            }
        }
    }

    /**
     * 移除指定入口类型下的某个多实例能力观察者
     * @param entranceType  入口类型
     * @param observer 当前需要针对入口类型去除的多实例能力观察者
     */
    @JvmStatic
    fun unRegisterSceneMultiInstanceSupportObserver(
        entranceType: Int = Entrance.LAUNCHER.entranceType, observer: SceneMultiInstanceSupportObserver
    ) {
        val observers = entranceToOuterMultiInstanceSupportObserver[entranceType]
        PantanalLogger.i(
            TAG,
            "unRegisterSceneMultiInstanceSupportObserver begin,entrance = ${Entrance.findByType(entranceType)}," +
                    "observer count = ${observers?.size},observer = $observer"
        )
        observers?.remove(observer)
        // A missing set, or one left empty after removal, leads to full teardown of the entrance,
        // including the static SDK side. Otherwise the static listener stays in place for the
        // observers that remain.
        if (observers.isNullOrEmpty()) {
            // 当前入口类型下不存在观察者了
            unRegisterAllSceneMultiInstanceSupportObserver(entranceType)
        } else {
            PantanalLogger.i(
                TAG,
                "unRegisterSceneMultiInstanceSupportObserver end,remain observer count= ${observers.size}," +
                        "not call to staticSdk."
            )
        }
    }

    /**
     * 移除指定入口类型下的某个场景功能观察者
     * @param entranceType  入口类型
     * @param observer 当前需要针对入口类型去除的场景观察者
     */
    @JvmStatic
    fun unRegisterSceneSupportObserver(
        entranceType: Int = Entrance.LAUNCHER.entranceType,
        observer: PantaSceneSupportObserver
    ) {
        val observers = entranceToOuterSceneSupportObserver[entranceType]
        PantanalLogger.i(
            TAG,
            "unRegisterSceneSupportObserver begin,entrance = ${Entrance.findByType(entranceType)},observer count = ${observers?.size},observer = $observer"
        )
        observers?.remove(observer)
        // The rule matches the multi-instance path: removing the last scene observer, or removing
        // from an entrance that was never registered, calls unRegisterAllSceneSupportObserver.
        if (observers.isNullOrEmpty()) {
            // 当前入口类型下不存在场景观察者了
            unRegisterAllSceneSupportObserver(entranceType)
        } else {
            PantanalLogger.i(
                TAG,
                "unRegisterSceneSupportObserver end,remain observer count= ${observers.size},not call to staticSdk."
            )
        }
    }

}
