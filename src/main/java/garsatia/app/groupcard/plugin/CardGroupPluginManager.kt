/*
 * Loads a group-card plugin from a dex file into its own class loader and drives the plugin
 * through reflection. init has CardGroupPluginFileUtils prepare the plugin files and routes the
 * returned code either to failure or to doInit. doInit requires a readable local config JSON,
 * builds the class loader and plugin context, then exchanges versions with the plugin's
 * CardGroupInitManager singleton and initializes it. The class loader, plugin context and init
 * manager are cached in fields, and the first call that needs them creates them; later calls such
 * as loadGroupCardWrapper, onTrimMemory and release reuse them. Host configuration changes are
 * copied into the plugin context's resources through a registered ComponentCallbacks, and init
 * outcomes reach the caller through the callback, CardGroupSdk.initStatus and a statistics event.
 */
package garsatia.app.groupcard.plugin

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import com.google.gson.Gson
import com.oplus.garsatia.plugin.InflaterFactory
import com.oplus.garsatia.plugin.PluginContext
import com.oplus.garsatia.plugin.PluginUpdateCallback
import com.oplus.seedling.sdk.statistics.StatisticsTrackUtil
import dalvik.system.DexClassLoader
import java.io.File
import java.io.FileReader
import logging.PantanalLogger
import osversion.OsVersionUtils
import garsatia.app.bean.Entrance
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardPluginInitCallback
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugin.bean.CardGroupConfigBean
import garsatia.app.groupcard.plugin.classloader.CardGroupClassLoader
import garsatia.app.groupcard.plugininterface.ICardGroupInitManager
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.plugininterface.IPluginGroupCard

/**
 * card group plugin manager
 */
//接口类，加载插件内容，进行插件初始化操作等
class CardGroupPluginManager private constructor() : PluginUpdateCallback {
    /**
     * Cached plugin-side init manager, filled by the first loadCardGroupInitManager call that gets
     * a usable object and never cleared, so later lookups skip reflection.
     */
    private var initManager: ICardGroupInitManager? = null

    /**
     * Plugin class loader, created by doInit or gainCardGroupPluginClassLoader and kept after
     * release, so a second init reuses it.
     */
    private var pluginDexClassLoader: DexClassLoader? = null
    /**
     * Set by init and read only to supply host_id for statistics; while it is null, host_id is
     * sent as -1.
     */
    private var entrance: Entrance? = null

    /**
     * Assigned only inside initCardGroupPluginClassLoader, and only when
     * CardGroupReflectUtils.hookResources returns a context; otherwise it stays null and the
     * configuration callback changes nothing.
     */
    var pluginContext: PluginContext? = null // 插件宿主的context，用来获取资源，插件的context应该会继承宿主，替换进去
        private set

    // 插件的版本号
    private var pluginVersionCode: Int? = null

    //初始化插件时候宿主传入的插件入口版本号
    private var entranceSdkVersionCode: Int? = null

    //插件的原始版本名
    private var pluginVersionName: String? = null

    //插件gitCommit  hash
    private var pluginGitCommitHash: String? = null

    // 组件的回调，用来监听系统config的改变，并在此处更新插件context的config
    private val hostConfigurationChangedCallback = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            PantanalLogger.d(TAG, "hostConfigurationChangedCallback onConfigurationChanged")
            this@CardGroupPluginManager.showConfigMsg(
                "before updateNewConfig",
                pluginContext,
                CardGroupSdk.appContext,
                newConfig
            )
            // Applies the new configuration to the plugin resources, using the host's current
            // display metrics, so plugin resources follow density and ui mode changes; the ?.
            // skips the update while pluginContext is null.
            CardGroupSdk.run { pluginContext?.resources?.updateConfiguration(newConfig, appContext.resources.displayMetrics) }
            // Only the plugin configuration is logged here, because the other arguments default to
            // null.
            this@CardGroupPluginManager.showConfigMsg("after updateConfiguration", pluginContext)
        }

        override fun onLowMemory() {
            PantanalLogger.d(TAG, "hostConfigurationChangedCallback onLowMemory")
        }
    }

    companion object {
        private const val TAG = "CardGroupPluginManager"
        const val SIZE_GROUP_CARD = "222220070" //叠加卡片的cardSize为大卡

        // 插件拷贝错误
        const val ERROR_TYPE_COPY_PLUGIN = 1

        // 插件加载错误，比如获取dexClassloader等过程出现错误
        const val ERROR_TYPE_LOAD_PLUGIN = 2

        // 插件校验错误
        const val ERROR_TYPE_VERIFY_ERROR = 3

        // 异常错误
        const val ERROR_TYPE_THROW_EXCE_ERROR = 4
        /**
         * Created on first access under a lock; the private constructor makes this the only way to
         * obtain a manager.
         */
        val sInstance: CardGroupPluginManager by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) { CardGroupPluginManager() }
    }

    /**
     * 初始化插件操作，需要完成插件初始化，插件后拷贝工作，并回调初始化结果。该方法只需要调用一次，并且在回调结果后才可以进行拖卡
     * @param groupCardPluginInitCallback 初始化等级回调接口，需要实现 @see GroupCardPluginInitCallback中的onSuccess和onFailed方法。 如果插件初始化成功，需要调用onSuccess。如果失败，调用onFailed，errorCode和errorMsg对应出错的原因
     */
    fun init(entrance: Entrance, groupCardPluginInitCallback: GroupCardPluginInitCallback) {
        PantanalLogger.d(TAG, "init,Start init plugin ")
        this.entrance = entrance
        // Registered before the file check, so the callback is active even when init fails;
        // release removes it.
        registerPluginContextConfigChange()
        // initPluginFiles returns a status code. 1010 and 1011 both go on to doInit, and 1000,
        // 1001 and 1002 fail with that same value as errorCode. Any other value fails with 1005.
        // Every failure branch sets initStatus to NOT_INITIALIZED before it calls onFailed.
        when (val code = CardGroupPluginFileUtils.initPluginFiles()) {
            1010 -> {
                doInit(groupCardPluginInitCallback)
            }
            1011 -> {
                doInit(groupCardPluginInitCallback)
            }
            1000 -> { // 如果宿主是负一屏，且操作系统版本低于OS14.1，仍然继续初始化
                if (entrance.entranceType == 1
                    && !OsVersionUtils.isOsVersionAtLeast141()) {
                    PantanalLogger.i(TAG,
                        "init,plugin copy error,host is assistantScreen and os version is below 14.1")
                    doInit(groupCardPluginInitCallback)
                    // The return ends init here; without it the failure path below would also run
                    // after doInit.
                    return
                }
                PantanalLogger.e(TAG, "init,plugin copy error")
                CardGroupSdk.initStatus.set(CardGroupSdk.InitStatus.NOT_INITIALIZED)
                groupCardPluginInitCallback.onFailed(1000, "plugin copy error")
                // The statistics state differs from the callback code. 1000 sends
                // ERROR_TYPE_COPY_PLUGIN (1), 1001 sends ERROR_TYPE_VERIFY_ERROR (3) and 1002
                // sends ERROR_TYPE_THROW_EXCE_ERROR (4). The else branch sends no statistic.
                reportGroupCardStateStatistics(entrance, ERROR_TYPE_COPY_PLUGIN)
            }
            1001 -> {
                PantanalLogger.e(TAG, "init,plugin verify error")
                CardGroupSdk.initStatus.set(CardGroupSdk.InitStatus.NOT_INITIALIZED)
                groupCardPluginInitCallback.onFailed(1001, "plugin verify error")
                reportGroupCardStateStatistics(entrance, ERROR_TYPE_VERIFY_ERROR)
            }
            1002 -> {
                PantanalLogger.e(TAG, "init,throw exception during init plugin files")
                CardGroupSdk.initStatus.set(CardGroupSdk.InitStatus.NOT_INITIALIZED)
                groupCardPluginInitCallback.onFailed(1002, "throw exception during init plugin files")
                reportGroupCardStateStatistics(entrance, ERROR_TYPE_THROW_EXCE_ERROR)
            }
            else -> {
                // An unknown code is passed back only inside the message; for example, code 7
                // gives errorCode 1005 and a message beginning "init error, because 7".
                val msg = "init error, because $code is not exist, maybe the code is not correct"
                PantanalLogger.e(TAG, msg)
                CardGroupSdk.initStatus.set(CardGroupSdk.InitStatus.NOT_INITIALIZED)
                groupCardPluginInitCallback.onFailed(1005, msg)
            }
        }
    }

    /**
     * The parsed bean is only checked for null. A missing file, a read error or JSON that Gson
     * maps to null all end in onFailed(1000), and in that case the plugin is not loaded.
     */
    private fun doInit(groupCardPluginInitCallback: GroupCardPluginInitCallback) {
        PantanalLogger.d(TAG, "doInit begin")
        val localConfigPath = Constants.PluginFilePath.getPathLocalConfigCardGroup(CardGroupSdk.appContext)
        PantanalLogger.i("PluginFileUtils", "Start load local config for $localConfigPath.")
        // 读取本地的插件配置文件
        val configFile = File(localConfigPath)
        var localConfig: CardGroupConfigBean? = null
        if (!configFile.exists()) {
            PantanalLogger.w("PluginFileUtils", "File is not exist.")
        } else {
            try {
                localConfig = FileReader(configFile).use { reader ->
                    Gson().fromJson(reader, CardGroupConfigBean::class.java)
                }
            } catch (e: Exception) {
                PantanalLogger.e("PluginFileUtils", "Exception while read config : ${e.message}.")
            }
        }
        if (localConfig == null) { // 本地配置不存在或读取失败
            PantanalLogger.e(TAG,
                "doInit, localConfig is null, " + "consider this is the first time to copy plugin and failed")
            CardGroupSdk.initStatus.set(CardGroupSdk.InitStatus.NOT_INITIALIZED)
            groupCardPluginInitCallback.onFailed(1000,
                "doInit, localConfig is null, consider this is the first time to copy plugin and failed")
            return
        }
        // Skipped on a repeated init, so the loader and plugin context from the first build stay
        // in use.
        if (pluginDexClassLoader == null) {
            pluginDexClassLoader = initCardGroupPluginClassLoader()
        }
        doInitSdk(groupCardPluginInitCallback)
    }

    /**
     * 初始化sdk，获取版本信息等
     */
    private fun doInitSdk(groupCardPluginInitCallback: GroupCardPluginInitCallback) {
        PantanalLogger.d(TAG, "doInitSdk,begin.")
        // Recorded before any plugin call, as the logger's sdkVersionCode converted with toInt; it
        // is null when that value is null.
        entranceSdkVersionCode = PantanalLogger.sdkVersionCode?.toInt()
        try {
            // 获取插件sdk信息，版本信息
            invokeExchangeVersion()
            // invokeExchangeVersion catches its own errors. A failure in invokeInitSdk is
            // passed on, so it ends in this catch with NOT_INITIALIZED and onFailed.
            invokeInitSdk()
            // INITIALIZED is set only after invokeInitSdk returns. An exception thrown from
            // onSuccess itself would also land in the catch below and trigger onFailed.
            CardGroupSdk.initStatus.set(CardGroupSdk.InitStatus.INITIALIZED)
            groupCardPluginInitCallback.onSuccess()
        } catch (e: Throwable) {
            CardGroupSdk.initStatus.set(CardGroupSdk.InitStatus.NOT_INITIALIZED)
            groupCardPluginInitCallback.onFailed(1002, "doInitSdk error")
            PantanalLogger.e(TAG, "doInitSdk error:$e")
        }
    }

    /**
     * PluginClassLoader单例实现
     */
    private fun gainCardGroupPluginClassLoader(): DexClassLoader {
        // Every reflective lookup in this class goes through here, so whichever of them runs first
        // creates the loader and the plugin context.
        if (pluginDexClassLoader != null) {
            PantanalLogger.d(TAG, "cardGroup plugin class loader has inited.")
            return pluginDexClassLoader!!
        }
        val pluginClassLoader = initCardGroupPluginClassLoader()
        pluginDexClassLoader = pluginClassLoader
        return pluginClassLoader
    }

    /**
     * 初始化插件类加载器，并为插件context替换classLoader和LayoutInflater的Factory2
     */
    private fun initCardGroupPluginClassLoader(): DexClassLoader {
        PantanalLogger.d(TAG, "initCardGroupPluginClassLoader")
        val context = CardGroupSdk.appContext
        val cardGroupPluginDexPath = Constants.PluginFilePath.getPathPluginCardGroup(context)
        val optimizedDirectory = CardGroupSdk.appContext.getFilesDir().absolutePath
        val parent = CardGroupSdk.appContext.getClassLoader()
        // Takes the plugin dex path, the app files directory as optimized directory, no native
        // library path, and the host class loader as parent.
        val cardGroupPluginClassLoader = CardGroupClassLoader(
            cardGroupPluginDexPath,
            optimizedDirectory,
            null, parent)
        val pluginContext1: Context? = CardGroupReflectUtils.hookResources(context)
        if (pluginContext1 != null) {
            PantanalLogger.d(TAG, "initCardGroupPluginClassLoader,override classLoader")
            val theme = pluginContext1.theme
            // The wrapper's getClassLoader returns the plugin loader, so class lookups made
            // through this context see plugin classes.
            val pluginContext2: PluginContext = object : PluginContext(pluginContext1,
                theme,
                context) {
                override fun getClassLoader(): ClassLoader {
                    return cardGroupPluginClassLoader
                }
            }
            val inflater = LayoutInflater.from(pluginContext2)
            // mFactory2 is written by reflection because LayoutInflater.setFactory2 refuses a
            // second factory. Writing the field replaces any existing factory with an
            // InflaterFactory that wraps it together with the plugin loader.
            val mFactory2Field = LayoutInflater::class.java.getDeclaredField("mFactory2")
            mFactory2Field.isAccessible = true
            val mFactory2 = inflater.factory2
            val inflaterFactory = InflaterFactory(mFactory2, cardGroupPluginClassLoader)
            mFactory2Field[inflater] = inflaterFactory
            // The context is stored only after its inflater factory has been installed.
            pluginContext = pluginContext2
        }
        // The loader is returned even when no plugin context could be created.
        return cardGroupPluginClassLoader
    }

    /**
     * 与插件交换版本信息，并保存插件的版本
     */
    private fun invokeExchangeVersion() {
        PantanalLogger.d(TAG, "invokeExchangeVersion")
        try {
            val manager = loadCardGroupInitManager()
            // Sends the host's version name and code. The reply is read as [name, code, optional
            // commit hash]; for example, ["2.1", "201", "abc"] stores name 2.1, code 201 and hash
            // abc, while a two-element list leaves the hash unchanged.
            val exchangeVersion = manager?.exchangeVersion("1.3.160-16ef4dc",
                "10030160")
            if (exchangeVersion != null) {
                val versionName = exchangeVersion[0]
                val versionCode = exchangeVersion[1]
                PantanalLogger.d(TAG,
                    "invokeExchangeVersion,cardGroup plugin version name = $versionName,VersionCode = $versionCode")
                // 保存插件信息
                pluginVersionName = versionName
                // A code that is not a number throws here after pluginVersionName has already been
                // stored. A list shorter than two elements throws at index 1, before anything is
                // stored.
                pluginVersionCode = versionCode?.toInt()
                if (exchangeVersion.size > 2) {
                    pluginGitCommitHash = exchangeVersion[2]
                } else {
                    PantanalLogger.d(TAG, "invokeExchangeVersion,return list size < 3!")
                }
            }
        } catch (e: Throwable) {
            // Errors are only logged, so doInitSdk goes on to invokeInitSdk even when the version
            // fields are still null.
            PantanalLogger.e(TAG, "invokeExchangeVersion error:$e")
        }
    }

    /**
     * 执行插件sdk的初始化工作
     */
    private fun invokeInitSdk() {
        PantanalLogger.d(TAG, "invokeInitSdk")
        try {
            val manager = loadCardGroupInitManager()
            manager?.let {
                it.initSdk(CardGroupSdk.appContext)
            } ?: run {
                PantanalLogger.w(TAG, "invokeInitSdk invoke failed via manager is null.")
                // A null manager is turned into an exception, so doInitSdk reports failure instead
                // of success.
                throw IllegalStateException("invokeInitSdk invoke failed via manager is null.")
            }
        } catch (e: Throwable) {
            PantanalLogger.e(TAG, "invokeInitSdk error:$e")
            throw e
        }
    }

    /**
     * onTrimMemory调用时的处理接口，转发给插件处理
     * @param level 低内存时的表示标志，用来标识内存情况，和系统标志一致
     */
    private fun invokeOnTrimMemory(level: Int) {
        PantanalLogger.d(TAG, "invokeOnTrimMemory")
        // Errors inside are only logged. Because the manager lookup builds the class loader on
        // demand, a call made before init loads the plugin.
        try {
            val manager = loadCardGroupInitManager()
            manager?.let {
                it.onTrimMemory(level)
            } ?: PantanalLogger.w(TAG, "onTrimMemory invoke failed via manager is null.")
        } catch (e: Throwable) {
            PantanalLogger.e(TAG, "invokeOnTrimMemory error:$e")
        }
    }

    /**
     * 通知插件sdk进行资源的回收工作
     */
    private fun invokeReleaseSdk() {
        PantanalLogger.d(TAG, "invokeReleaseSdk")
        // As with trim memory, errors are only logged, and this loads the plugin if nothing has
        // been loaded yet.
        try {
            val manager = loadCardGroupInitManager()
            manager?.let {
                it.releaseSdk()
            } ?: PantanalLogger.w(TAG, "invokeReleaseSdk invoke failed via manager is null.")
        } catch (e: Throwable) {
            PantanalLogger.e(TAG, "invokeReleaseSdk error:$e")
        }
    }

    /**
     * 通过反射实例化一个插件的ICardGroupInitManager的实例对象，转型为ICardGroupInitManager
     */
    private fun loadCardGroupInitManager(): ICardGroupInitManager? {
        // Reads the static INSTANCE field that a Kotlin object declaration exposes. The as? cast
        // yields null when the object is not an ICardGroupInitManager. A null result is not
        // cached, so the next call retries; only thrown errors are reported as
        // ERROR_TYPE_LOAD_PLUGIN.
        PantanalLogger.d(TAG, "loadCardGroupInitManager")
        // manager不为空，表示已经完成了初始化，不需要再load一次
        if (initManager != null) {
            PantanalLogger.d(TAG, "loadCardGroupInitManager,initManager has init,just return")
            return initManager
        }
        try {
            val cls = gainCardGroupPluginClassLoader().loadClass("garsatia.appplugin.groupcard.CardGroupInitManager")
            // 获取 'INSTANCE' 字段
            val instanceField = cls.getDeclaredField("INSTANCE")
            val instanceObj = instanceField[null] // 参数传null，因为这是Kotlin的object声明的单例对象

            // 获取 object 实例
            initManager = instanceObj as? ICardGroupInitManager
            PantanalLogger.d(TAG, "initManager:$initManager")
        } catch (e: Throwable) {
            PantanalLogger.e(TAG, "Exception happen for loadCardGroupInitManager:$e")
            reportGroupCardStateStatistics(entrance, ERROR_TYPE_LOAD_PLUGIN)
        }
        if (initManager == null) {
            PantanalLogger.w(TAG, "initManager is null.")
        }
        return initManager
    }

    /**
     * 释放资源，在调用init之后需要调用
     */
    fun release() {
        // Notifies the plugin before it removes the configuration callback. The cached loader,
        // plugin context and manager are kept.
        PantanalLogger.d(TAG, "release begin")
        invokeReleaseSdk()
        unregisterPluginContextConfigChange()
    }

    /**
     * 构造卡片的工厂接口，通过传入的插件的ICardCreator接口来创建卡片
     */
    fun loadGroupCardWrapper(
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
    ): IGroupCard? { // 这块是插件和host的接口，实现由两方做好
        // Unlike the init manager, a new wrapper is created on each call through the public
        // three-argument constructor. A thrown error is reported as ERROR_TYPE_LOAD_PLUGIN, and
        // the method returns null.
        PantanalLogger.d(TAG, "loadGroupCardWrapper")
        var groupCardWrapper: IGroupCard? = null
        try {
            val cls = gainCardGroupPluginClassLoader().loadClass("garsatia.appplugin.groupcard.GroupCardWrapper")
            PantanalLogger.i(TAG, "loadGroupCardWrapper,clazz:$cls")

            // 构造函数
            val constructor = cls.getConstructor(
                ICardCreator::class.java,
                IServiceDecisionProxy::class.java,
                IContentManagerProxy::class.java
            )

            PantanalLogger.i(TAG, "loadGroupCardWrapper,constructor:$constructor")
            val instance = constructor.newInstance(
                cardCreator,
                decisionProxy,
                contentManagerProxy
            )
            // When the instance is not an IGroupCard, the cast gives null without sending a
            // statistic.
            groupCardWrapper = instance as? IGroupCard
            PantanalLogger.i(TAG, "loadGroupCardWrapper,cardGroupWrapper:$groupCardWrapper")
        } catch (e: Throwable) {
            PantanalLogger.e(TAG, "Exception happen for loadGroupCardWrapper:$e")
            reportGroupCardStateStatistics(entrance, ERROR_TYPE_LOAD_PLUGIN)
        }
        if (groupCardWrapper == null) {
            PantanalLogger.w(TAG, "loadGroupCardWrapper is null.")
        }
        return groupCardWrapper
    }

    /**
     * 加载插件的PluginGroupCardManager单例
     */
    fun loadPluginGroupCardManager(): IPluginGroupCard? { // 这块是插件和host的接口，实现由两方做好
        // Reads the object's INSTANCE on every call without caching it; failures are logged but,
        // unlike the other lookups, are not sent to statistics.
        PantanalLogger.d(TAG, "loadPluginGroupCardManager")
        var groupCardManager: IPluginGroupCard? = null
        try {
            val cls = gainCardGroupPluginClassLoader().loadClass("garsatia.appplugin.groupcard.PluginGroupCardManager")
            // 获取 INSTANCE 字段
            val instanceField = cls.getDeclaredField("INSTANCE")

            // 获取字段的值（单例实例）
            val instance = instanceField[null] // 如果字段是静态的，则传 null

            // 将实例转换为 IPluginGroupCard 类型
            groupCardManager = instance as? IPluginGroupCard
            PantanalLogger.d(TAG, "pluginGroupCardManager:$groupCardManager")
        } catch (e: Throwable) {
            PantanalLogger.e(TAG, "Exception happen for loadPluginGroupCardManager:$e")
        }
        if (groupCardManager == null) {
            PantanalLogger.w(TAG, "loadPluginGroupCardManager is null.")
        }
        return groupCardManager
    }

    /**
     * onTrimMemory接口，当系统低内存时回调
     * @param level 记录内存状态的标识，和系统接口标识一致
     */
    fun onTrimMemory(level: Int) {
        invokeOnTrimMemory(level)
    }

    /**
     * 注册config改变监听
     */
    internal fun registerPluginContextConfigChange() {
        // Unregistering first keeps one registration even when init runs more than once.
        CardGroupSdk.appContext.unregisterComponentCallbacks(hostConfigurationChangedCallback)
        CardGroupSdk.appContext.registerComponentCallbacks(hostConfigurationChangedCallback)
    }

    /**
     * 注销config改变监听
     */
    internal fun unregisterPluginContextConfigChange() {
        CardGroupSdk.appContext.unregisterComponentCallbacks(hostConfigurationChangedCallback)
    }

    //region stat
    private fun reportGroupCardStateStatistics(entrance: Entrance?, state: Int) {
        // For example, entranceType 1 with state ERROR_TYPE_VERIFY_ERROR gives host_id "1",
        // card_type SIZE_GROUP_CARD and state "3".
        val hostId = entrance?.entranceType ?: -1
        val event = mapOf(
            "host_id" to hostId.toString(),
            "card_type" to SIZE_GROUP_CARD,
            "state" to state.toString()
        )
        // This local shadows the pluginContext property. The upload uses the context from
        // CardGroupReflectUtils and falls back to the app context when that is null.
        val pluginContext = CardGroupReflectUtils.getPluginContext()
        StatisticsTrackUtil.uploadTechTrack(pluginContext ?: CardGroupSdk.appContext,
            "group_card_state",
            event)
    }
    //endregion
    /**
     * 获取插件版本号
     */
    fun getPluginGroupCardVersion(): Int? {
        // Null until invokeExchangeVersion has parsed a numeric code from the plugin.
        PantanalLogger.d(TAG, "getPluginGroupCardVersion : pluginVersionCode = $pluginVersionCode")
        return pluginVersionCode
    }

    /**
     * 获取插件版本显示名字
     */
    fun getPluginGroupCardVersionName(): String? {
        PantanalLogger.d(TAG, "getPluginGroupCardVersionName : pluginVersionName = $pluginVersionName")
        return pluginVersionName
    }

    /**
     * Logs only the contexts and configuration that are passed, in the order plugin, host, new;
     * omitted arguments default to null and are skipped.
     */
    private fun showConfigMsg(
        preMsg: String,
        pluginContext: PluginContext? = null,
        hostContext: Context? = null,
        newConfig: Configuration? = null,
    ) {
        PantanalLogger.d(TAG, "$preMsg showConfigMsg: ")
        val hostConfig = hostContext?.resources?.configuration
        val pluginConfig = pluginContext?.resources?.configuration
        this.showSingleConfigMsg("[pluginConfig]", pluginConfig)
        this.showSingleConfigMsg("[hostContext]", hostConfig)
        this.showSingleConfigMsg("[newConfig]", newConfig)
    }

    private fun showSingleConfigMsg(preMsg: String, config: Configuration?) {
        // A null configuration writes nothing; otherwise density, ui mode and the full
        // configuration go on one log line.
        if (config == null) {
            return
        }
        val densityDpi = config.densityDpi
        val uiMode = config.uiMode
        val sb = StringBuilder()
        sb.append("showSingleConfigMsg, ")
            .append(preMsg)
            .append(" densityDpi = ").append(densityDpi)
            .append(", uiMode = ").append(uiMode)
            .append(", whole config = ").append(config)
        PantanalLogger.d(TAG, sb.toString())
    }

    /**
     * Plugin update notifications are only logged; the cached loader and manager are not replaced
     * here.
     */
    override fun onPluginUpdated() {
        PantanalLogger.d(TAG, "onPluginUpdated")
    }
}
