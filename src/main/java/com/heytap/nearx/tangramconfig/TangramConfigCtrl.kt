/*
 * Runs a per-product remote configuration controller. Builder.build checks the product id and
 * reuses a cached instance for the same build key while it is still reachable. Otherwise it
 * constructs a controller, registers its pluggable components and starts initialisation off the
 * main thread. Initialisation validates local and hardcoded configs through DataSourceManager,
 * then its callback decides whether to request an update now, through the kit channel, or not at
 * all. Every update request goes through innerForceUpdate, which either calls
 * DataSourceManager.checkUpdate at once or posts a delayed message to a private HandlerThread,
 * where DispatchCallBack sends the request later. lastCheckUpdateTime, isTaskRunning and
 * isInitialized are shared by these paths and throttle repeated checks.
 */
package com.heytap.nearx.tangramconfig

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.api.AreaCode
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.api.DefaultStatisticHandler
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.ExceptionHandler
import com.heytap.nearx.tangramconfig.api.ICloudConfig
import com.heytap.nearx.tangramconfig.api.ICloudConfigCtrl
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.api.IIdProvider
import com.heytap.nearx.tangramconfig.api.StatisticHandler
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.QueryBuilder
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.business.ErrorHelper
import com.heytap.nearx.tangramconfig.business.IFileCallBack
import com.heytap.nearx.tangramconfig.business.IFileService
import com.heytap.nearx.tangramconfig.business.IJSonFileService
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.datasource.DiscreteTimeManager
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.device.BuildKey
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.impl.EntitiesAdapterImpl
import com.heytap.nearx.tangramconfig.impl.EntityConverterImpl
import com.heytap.nearx.tangramconfig.impl.EntityDBProvider
import com.heytap.nearx.tangramconfig.impl.EntityFileProvider
import com.heytap.nearx.tangramconfig.impl.EntityPluginFileProvider
import com.heytap.nearx.tangramconfig.impl.FixedAreaCodeHost
import com.heytap.nearx.tangramconfig.impl.InnerConfigUpdateListener
import com.heytap.nearx.tangramconfig.kit.DataCallback
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import com.heytap.nearx.tangramconfig.proxy.ProxyManager
import com.heytap.nearx.tangramconfig.receiver.NetStateChangeReceiver
import com.heytap.nearx.tangramconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.tangramconfig.retry.IRetryPolicy
import com.heytap.nearx.tangramconfig.stat.TrackExceptionState
import com.heytap.nearx.tangramconfig.statistic.Statistics
import com.heytap.nearx.tangramconfig.strategy.KitHelper
import com.heytap.nearx.tangramconfig.util.AppInfoUtil
import com.heytap.nearx.tangramconfig.util.LogUtils
import com.heytap.nearx.tangramconfig.util.ProcessProperties
import com.heytap.nearx.tangramconfig.util.SPUtils
import com.heytap.nearx.tangramconfig.util.ScreenUtil
import com.heytap.nearx.tangramconfig.util.SystemProperty
import com.heytap.nearx.tangramconfig.util.getStorageContext
import com.heytap.nearx.tangramconfig.util.isMainThread

import logging.Logger

import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import org.json.JSONException

/**
 * tangram云控动态配置
 */
class TangramConfigCtrl private constructor(
    val context: Context,
    val apiEnv: Env,
    val logger: Logger,
    statisticRatio: Int,
    private val providerFactory: EntityProvider.Factory<*>,
    private val entityConverterFactory: EntityConverter.Factory,
    private val adapterFactories: MutableList<EntityAdapter.Factory>,
    private val localConfigs: MutableList<IHardcodeSources>,
    private val defaultConfigs: List<Class<*>>,
    val productId: String,
    configRootDir: String,
    matchConditions: MatchConditions,
    private val matchConditiones: MatchConditions,
    val fireUntilFetched: Boolean = false,
    val networkChangeUpdateSwitch: Boolean = false,
    processName: String,
    var isGatewayUpdate: Boolean = false,
    var enableRandomTimeRequest: Boolean = false,
    provider: IIdProvider,
    val defaultIntervalParams: String,
    defaultConfigcodes: List<String>
) : ICloudConfigCtrl, ICloudConfig {

    /**
     * Holds a single factory. nextEntityConverter walks this list in order, so any in/out type
     * pair this factory cannot handle ends in an IllegalArgumentException rather than a fallback.
     */
    private val converterFactories =
        listOf<EntityConverter.ConverterFactory>(EntityConverterImpl.coreEntityFactory)

    /**
     * A mutable reference to the conditions object passed to the constructor. updateRegionCode
     * changes a field on that object, so the change is seen by DirConfig and DataSourceManager,
     * which receive the same object below.
     */
    private var matchConditions: MatchConditions = matchConditions

    /**
     * Built with this controller. It creates the service proxies and parameter handlers, keeps the
     * per-service config info, and owns the file service that newEntityProvider registers
     * providers with.
     */
    private val proxyManager: ProxyManager = ProxyManager(this)

    /**
     * Backs regComponent and getComponent. Builder.build registers the statistic handler, optional
     * exception handler, HTTP client, area host, retry policy, network callback and update
     * listener before init, so cloudInit can look each of them up.
     */
    private val runtimeComponents: NearXServiceManager = NearXServiceManager()


    /**
     * One EntityProvider per config code. newEntityProvider overwrites the entry,
     * onConfigItemChecked recreates it when the cached provider's class does not match the type
     * the server reported, and destroy clears the map.
     */
    private val configsCache: ConcurrentHashMap<String, EntityProvider<*>> = ConcurrentHashMap()
    /**
     * Config type recorded by create() for each config code. getConfigsCodeType reads it, and
     * newEntityProvider lets it override the type stored in the config trace.
     */
    private val configsCodeTypeCache: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Kotlin initialises properties from top to bottom, so dirConfig must be declared before
     * dataSourceManager, kitHelper and errorHelper, which all receive it when they are
     * constructed.
     */
    internal val dirConfig =
        DirConfig(
            this.context,
            this.apiEnv,
            productId,
            configRootDir,
            this.matchConditions,
            this.logger,
            networkChangeUpdateSwitch,
            processName,
            this.matchConditiones
        )
    /**
     * Central data layer: local config validation, network checkUpdate calls and the state
     * listener used by trace() all go through this object.
     */
    val dataSourceManager: DataSourceManager =
        DataSourceManager.create(
            this,
            productId,
            statisticRatio,
            dirConfig,
            this.matchConditions,
            defaultConfigcodes
        )
    /**
     * Set inside the validateLocalConfigs callback: at once when fireUntilFetched is false,
     * otherwise on the later online or offline branches. Until then, preloadIfConfigUnExists does
     * nothing and newEntityProvider skips preloading.
     */
    private val isInitialized: AtomicBoolean = AtomicBoolean(false)
    /**
     * Guards the lazy creation of discreteDelayThread and mDelayHandler in innerForceUpdate, so
     * concurrent callers do not start two delay threads.
     */
    private val lock: Any = Object()
    /**
     * Handler on the delay thread's looper with a DispatchCallBack. It is null until the first
     * delayed request, and is reset to null when the thread cannot be used or destroy quits it.
     */
    private var mDelayHandler: Handler? = null
    private var mNetStateChangeReceiver: NetStateChangeReceiver? = null
    private var discreteDelayThread: HandlerThread? = null
    /**
     * Storage keys handed to discreteTimeManager. They carry the product id as a prefix, e.g.
     * product "p1" gives "p1-intervalParameter", so controllers for different products use
     * different keys.
     */
    private val intervalParamsKey: String = "$productId-intervalParameter"
    private val lastCheckUpdateTimeKey: String = "$productId-lastCheckUpdateTime"

    val idProvider: IIdProvider = provider


    // 道时离散机制
    internal val discreteTimeManager: DiscreteTimeManager = DiscreteTimeManager(this)
    /**
     * Set to true when innerForceUpdate schedules a delayed request. It is reset to false when a
     * check fails in DispatchCallBack or during init. While it is true and the last successful
     * check is under MIN_UPDATE_INTERVAL old, no new delayed request is scheduled.
     */
    internal var isTaskRunning = AtomicBoolean(false)


    /**
     * Codes added through mergeConfigs. Both lists are copy-on-write, so innerForceUpdate can copy
     * them while create or mergeConfigs add entries from other threads.
     */
    private val aggConfigcodes: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Every non-empty config code passed to create(), without duplicates. innerForceUpdate uses it
     * to find codes that have never been fetched.
     */
    private val extConfigcodes: MutableList<String> = CopyOnWriteArrayList()
    val kitHelper: KitHelper = KitHelper(this, dirConfig)
    /**
     * Time in milliseconds of the last successful check, or of the last kit notify. All interval
     * checks compare against it. It starts at 0, so the first check always passes every interval
     * test.
     */
    private var lastCheckUpdateTime = 0L
    /**
     * When true, checkUpdate skips its interval gate and innerForceUpdate skips the discrete
     * delay.
     */
    private var disableInterval = false
    val errorHelper = ErrorHelper(this, dirConfig)
    val innerConfigUpdateListener = InnerConfigUpdateListener(this)

    /**
     * Ensures cloudInit never runs on the main thread: from the main thread the work is posted to
     * the Scheduler IO executor, from any other thread it runs inline on the caller.
     * dirConfig.needCompatibles always runs before cloudInit.
     */
    private fun init() {
        if (isMainThread()) {
            Scheduler.executeIO {
                dirConfig.needCompatibles()
                LogUtils.d("CloudConfigCtrl", " running Main Thread")
                cloudInit()
            }
        } else {
            dirConfig.needCompatibles()
            LogUtils.d("CloudConfigCtrl", "running IO Thread")
            cloudInit()
        }
    }

    /**
     * Steps run in a fixed order: preferences storage for the process, discrete timing parameters,
     * kit helper, area host attach, exception collector, retry policy, the optional network
     * receiver and the update listener. Local config validation comes last, and its callback
     * decides the first update request.
     */
    private fun cloudInit() {
        Log.d(
            "NearX.CloudConfig",
            "cloudInit sdk version : unspecified app name : ${matchConditions.package_name}"
        )
        // Initialised with the process name from the match conditions, before discreteTimeManager
        // and the other components below are set up.
        SPUtils.init(context, matchConditions.processName)
        this.discreteTimeManager.initProductTimeParams(
            enableRandomTimeRequest,
            intervalParamsKey,
            lastCheckUpdateTimeKey,
            defaultIntervalParams
        )

        //KitHelper init
        kitHelper.init()
        //AreaHost
        getComponent(AreaHost::class.java)?.onAttach(this)

        //expcetion collect
        TrackExceptionState.registerExceptionCollector(
            context,
            "unspecified"
        )

        // The retry policy receives this controller and the match conditions flattened to a map.
        getComponent(IRetryPolicy::class.java)?.attach(
            this@TangramConfigCtrl,
            context,
            matchConditions.toMap()
        )

        // The switch that destroy checks before unregistering also registers the receiver.
        if (networkChangeUpdateSwitch) {
            // The receiver is created and registered only when networkChangeUpdateSwitch is true.
            // destroy checks the same flag before unregistering, so the two stay paired.
            mNetStateChangeReceiver = NetStateChangeReceiver(this, dirConfig)
            context.registerReceiver(mNetStateChangeReceiver, android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        }

        //update callback
        (getComponent(IConfigUpdateListener::class.java))?.let {
            // The listener from the Builder, or its DEFAULT, is forwarded through
            // innerConfigUpdateListener. That object also receives progress and status reports
            // from this class.
            this.innerConfigUpdateListener.addConfigUpdateListener(it)
        }
        // Only the config code, the first element of each pair from innerConfigInfo, is kept for
        // validation.
        val configcodes = defaultConfigs.map { innerConfigInfo(it).first }
        // Decision table inside the callback. Online, gateway mode and a local product version
        // other than 0: no request unless kit mode is usable. Online with local version 0:
        // immediate dataCheckUpdate. Online with a local version and no gateway mode:
        // innerForceUpdate, which may be delayed. Offline: a kit check if possible, else
        // callOnCheckFailed.
        dataSourceManager.validateLocalConfigs(context, localConfigs, configcodes) { _, stateListener ->
            if (!fireUntilFetched) {
                isInitialized.set(true)
            }

            // The state listener runs after isInitialized may have been set and before any update
            // request starts.
            stateListener()
            if (isNetworkAvailable()) {
                if (isGatewayUpdate && dirConfig.productVersion() != 0) {
                    logger.debug("InitCheckUpdate", "本地存在配置并且已有网关，初始化不进行请求更新", null)
                    if (kitHelper.canUseKitMode()) {
                        dataCheckUpdate(false)
                    }
                } else {
                    logger.debug("InitCheckUpdate", "初始化进行请求更新", null)
                    if (dirConfig.productVersion() == 0) {
                        logger.debug("InitCheckUpdate", "本地无缓存，初始化进行请求更新", null)
                        dataCheckUpdate(false)
                    } else {
                        // Returns false when nothing was sent or scheduled. Resetting
                        // isTaskRunning then stops a stale flag from blocking later delayed
                        // requests, and callOnCheckFailed reports the failure.
                        val isSuccess = innerForceUpdate(false)
                        // Marks the instance initialised after this first update attempt even when
                        // fireUntilFetched is set, whatever the result.
                        isInitialized.compareAndSet(false, true)
                        if (!isSuccess) {
                            isTaskRunning.set(false)
                        }
                        print("on ConfigInstance initialized , net checkUpdating ${if (isSuccess) "success" else "failed"}, and fireUntilFetched[$fireUntilFetched]\n")
                        if (!isSuccess) dataSourceManager.callOnCheckFailed()
                    }
                }
            } else {
                // Offline start also marks the instance initialised, so data access works from
                // local configs alone.
                isInitialized.compareAndSet(false, true)
                if (kitHelper.canUseKitMode()) {
                    dataCheckUpdate(false)
                } else {
                    dataSourceManager.callOnCheckFailed()
                }
            }

        }
    }

    /**
     * Requests an update for an empty key list. lastCheckUpdateTime moves only when checkUpdate
     * reports true, so a failed attempt does not start the throttle window.
     */
    private fun dataCheckUpdate(isSyncWait: Boolean): Boolean {
        return dataSourceManager.checkUpdate(context, CopyOnWriteArrayList()).also {
            if (it) {
                lastCheckUpdateTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Same as above for an explicit key list. innerForceUpdate calls it on its immediate paths,
     * and DispatchCallBack calls it after the delay.
     */
    private fun dataCheckUpdate(keyList: List<String>): Boolean {
        return dataSourceManager.checkUpdate(context, keyList).also {
            if (it) {
                lastCheckUpdateTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Shorthands that send messages to the instance logger at debug level (print) or warn level
     * (error), with a default tag.
     */
    private fun print(any: Any, tag: String = "CloudConfig") {
        logger.debug(tag, any.toString(), null)
    }

    private fun error(any: Any, tag: String = "CloudConfig") {
        logger.warn(tag, any.toString(), null)
    }

    private fun error(message: String) {
        logger.warn("CloudConfig", message, null)
    }

    override fun conditions() = dataSourceManager.matchConditionsMap()

    /**
     * 设置匹配维度
     * @param dimen 匹配纬度
     */
    @Synchronized
    override fun notifyConditionDimenChanged(dimen: Int) {
        // Changes the match dimension, then runs a normal checkUpdate, so the interval gates still
        // apply to the request.
        dataSourceManager.changeConditions(dimen)
        checkUpdate()
    }

    @Throws(JSONException::class)
    @Synchronized
    override fun notifyProductUpdated(newVersion: Int) {
        print(
            "notify Update :" +
                    "productId $productId, new version $newVersion"
        )
        // && binds tighter than ||, so this reads (network available AND gateway interval passed)
        // OR kit mode. Example: with the default 90000 ms gateway interval, a notice 60 s after
        // the last check, online and without kit mode, is ignored.
        if (isNetworkAvailable() && isMinGatewayRequestInterval() || kitHelper.canUseKitMode()) {
            // Only a version newer than the locally stored product version triggers work. Equal or
            // older versions are dropped silently.
            if (newVersion > dirConfig.productVersion()) {
                if (kitHelper.canUseKitMode()) {
                    // In kit mode the timestamp is set before the kit call, so the throttle window
                    // starts even if the kit returns nothing.
                    lastCheckUpdateTime = System.currentTimeMillis()
                    kitHelper.notifyProductUpdated(newVersion, object : DataCallback<String> {
                        override fun callback(result: String?) {
                            // A forced update follows only when the kit callback returns a
                            // non-empty result.
                            if (result?.isNotEmpty() == true) {
                                print("notify Update 有新的数据 : $result")
                                innerForceUpdate(false)
                            }
                        }

                    })
                } else {
                    innerForceUpdate(false)
                }
            }
        } else {
            return
        }
    }

    fun configStateListener() = dataSourceManager.stateListener

    fun from(configCode: String): QueryBuilder {
        logger.debug("from", "from方法中配置项config_code : $configCode", null)
        // Returns a query builder for one config code, bound to this controller.
        return QueryBuilder.from(this, configCode)
    }

    /**
     * Returns true when a request succeeded at once or a delayed request was scheduled. It returns
     * false when nothing was sent. The default keyList is a fresh empty list.
     */
    fun innerForceUpdate(isSync: Boolean, keyList: MutableList<String> = CopyOnWriteArrayList()): Boolean {
        var check = true
        try {
            // The key list used for the never-fetched test is built as agg + ext + keyList.
            // Example: agg [a], ext [b], keyList [] gives [a, b]. The request below still sends
            // only keyList.
            var localKeyList: List<String> = keyList
            if (extConfigcodes.isNotEmpty()) {
                localKeyList = extConfigcodes.toMutableList() + keyList
            }
            if (aggConfigcodes.isNotEmpty()) {
                localKeyList = aggConfigcodes.toMutableList() + localKeyList
            }
            if (localKeyList.isNotEmpty()) {
                // configMaxVersion returns the Int.MIN_VALUE default when a code has no local
                // version. One such code clears check, which forces an immediate request. Empty
                // codes are skipped.
                val hasUnfetched = localKeyList.any { configCode ->
                    if (TextUtils.isEmpty(configCode))
                        false
                    else dirConfig.configMaxVersion(configCode, Int.MIN_VALUE) == Int.MIN_VALUE
                }
                if (hasUnfetched) {
                    logger.debug("CloudConfig", "说明存在未拉取过的配置,不需要离散", null)
                    check = false
                }
            }
        } catch (ex: Throwable) {

        }

        // 无论离散通道如何，不离散都直接请求
        // 不离散
        if (isSync || disableInterval || kitHelper.canUseKitMode() || !check) {
            // Immediate path: a sync call, the interval disabled, kit mode, or at least one
            // never-fetched config. The listener is told the check starts immediately.
            innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
            return dataCheckUpdate(keyList)
        }


        // 开关关闭
        if (!discreteTimeManager.enableRandomTimeRequest()) {
            // With the random-time switch off, requests are always sent at once.
            innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
            return dataCheckUpdate(keyList)
        }
        // 离散
        if (discreteTimeManager.isAllowRequestWithLimit()) {
            // Entered only when discreteTimeManager allows a limited request. Otherwise control
            // falls through to updateProgress(100) and false.
            try {
                // Thread and handler are created under the lock. The handler is created only once
                // the thread is started, alive and has a looper.
                synchronized(lock) {
                    if (mDelayHandler == null) {
                        // not assign thread
                        if (discreteDelayThread == null) {
                            // 初始化一个HandlerThread线程
                            discreteDelayThread = HandlerThread(productId + "_dd_" + System.currentTimeMillis())
                            logger.debug("Delay", "state : ${discreteDelayThread?.state}", null)
                            // HandlerThread.start begins the thread. Its looper is checked right
                            // after, before the handler is attached.
                            discreteDelayThread?.start()
                        }
                        logger.debug("Delay", "state : ${discreteDelayThread?.state}", null)
                        logger.debug("Delay", "live : ${discreteDelayThread?.isAlive}", null)
                        logger.debug("Delay", "looper : ${discreteDelayThread?.looper}", null)
                        // A thread that is missing, not alive or without a looper cannot take
                        // delayed messages. The request is sent at once and the thread state is
                        // reset, so the next call tries to create it again.
                        if (discreteDelayThread == null || discreteDelayThread?.isAlive != true || discreteDelayThread?.looper == null) {
                            logger.debug("Delay", "创建离散线程不成功", null)
                            // 创建线程失败
                            innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
                            return dataCheckUpdate(keyList).also {
                                discreteDelayThread?.quitSafely()
                                discreteDelayThread = null
                                mDelayHandler = null
                            }
                        } else {
                            // 创建成功
                            mDelayHandler = Handler(discreteDelayThread!!.looper, DispatchCallBack(this))
                        }
                    }
                }
                // 不能处理离散，直接请求
                if (mDelayHandler == null) {
                    // No handler is ready, so the request is sent at once and the thread is quit.
                    logger.debug("Delay", "没有准备好离散，直接发送请求", null)
                    innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
                    return dataCheckUpdate(keyList).also {
                        discreteDelayThread?.quitSafely()
                        discreteDelayThread = null
                    }
                }
            } catch (t: Throwable) {
                // Errors while setting up the thread are logged and execution continues to the
                // scheduling step below.
                logger.error("Delay", "离散线程异常", t)
            }
            // 可以离散请求
            if (!mDelayHandler!!.hasMessages(CLOUD_HANDLER_WHAT_TAG)) {
                // Scheduling needs no pending message and either no task running or more than
                // 120000 ms since the last success. Example: a task running and the last success
                // 30 s ago means refused. The same case 3 minutes later schedules a new message.
                val currentTime = System.currentTimeMillis()
                val isOutInterval = currentTime - lastCheckUpdateTime > MIN_UPDATE_INTERVAL
                if (isTaskRunning.compareAndSet(false, true) || isOutInterval) {
                    var msg: Message? = null
                    msg = mDelayHandler?.obtainMessage()
                    msg?.also {
                        it.what = CLOUD_HANDLER_WHAT_TAG
                        // The message carries the caller's keyList, not the merged list.
                        // DispatchCallBack casts it back to List<String>.
                        it.obj = keyList
                        // The delay length comes from discreteTimeManager. DispatchCallBack clears
                        // those times when the message is handled.
                        val discreteTime = discreteTimeManager.getDiscreteTime()
                        mDelayHandler?.sendMessageDelayed(it, discreteTime)
                    }


                    innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartDiscretely)
                    // true here means the request was scheduled, not that it finished.
                    return true
                } else {
                    logger.debug("Delay", "当前有任务尚未完成，请稍后重试。", null)
                }
            } else {
                logger.debug("Delay", "正在延迟期间，请稍后重试。", null)
            }
        }
        // When nothing is sent, progress 100 is still reported, so listeners see the check end.
        updateProgress(100)
        return false

    }

    /**
     * Called with the server-reported type of a config: 1 database, 2 file, 3 plugin, per the
     * branch comments. The provider is force-recreated only when the cached one is not of the
     * matching class. Other types are only logged.
     */
    override fun onConfigItemChecked(configType: Int, configId: String, version: Int) {
        print(
            "onConfigChecked: NetWork configType:" + configType + ", configId:" + configId + ", version:" + version,
            "ConfigState"
        )

        when (configType) {
            1 ->
                //configtype dbConfig
                if (configsCache.get(configId) !is EntityDBProvider)
                    newEntityProvider(configId, 1, true)


            2 ->
                //configtype FileConfig
                if (configsCache.get(configId) !is EntityFileProvider)
                    newEntityProvider(configId, 2, true)


            3 ->
                //configtype PluginConfig
                if (configsCache.get(configId) !is EntityPluginFileProvider)
                    newEntityProvider(configId, 3, true)

            else ->
                print("NewWork excation configType：" + configType + ",configId:" + configId + ",version:" + version, "ConfigCheck")

        }

    }

    /**
     * Does nothing before initialisation. It passes to DataSourceManager whether a fetch is
     * possible, either by network or through the kit.
     */
    internal fun preloadIfConfigUnExists(configId: String) {
        if (!isInitialized.get()) {
            return
        }
        dataSourceManager.preloadIfConfigUnExists(
            context,
            configId,
            isNetworkAvailable() || kitHelper.canUseKitMode()
        )
    }

    /**
     * Delegates to ProxyManager, which builds the handler for parameter p of a proxied method from
     * its annotation.
     */
    internal fun <H> parseParamsHandler(
        method: Method,
        p: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H> =
        proxyManager.parseParamsHandler(method, p, type, annotations, annotation)

    /**
     * Searches the converter factories from the start; the cast to In/Out is unchecked.
     */
    fun <In, Out> entityConverter(
        inType: Type,
        outType: Type
    ): EntityConverter<In, Out> = nextEntityConverter(null, inType, outType)

    /**
     * Uses the configured entityConverterFactory, which is separate from the converterFactories
     * list searched by entityConverter.
     */
    internal fun <T> newEntityConverter(
        type: Type,
        annotations: Array<Annotation>
    ): EntityConverter<CoreEntity, T> =
        entityConverterFactory.entityConverter(type, annotations, this)

    /**
     * Searches the adapter factories from the start and throws if none accepts the return type.
     */
    fun entityAdapter(
        returnType: Type,
        annotations: Array<Annotation>
    ): EntityAdapter<*, *> = nextEntityAdapter(null, returnType, annotations)

    private fun <In, Out> nextEntityConverter(
        skipPast: EntityConverter.ConverterFactory?,
        inType: Type,
        outType: Type?
    ): EntityConverter<In, Out> {
        // indexOfFirst returns -1 when skipPast is null or absent, so the search starts at 0. With
        // a factory present, it starts right after that factory.
        var start = converterFactories.indexOfFirst { it == skipPast } + 1
        val count = converterFactories.size
        for (i in start until count) {
            converterFactories[i].createConverter(this, inType, outType)?.let {
                return it as EntityConverter<In, Out>
            }
        }

        // On failure the exception message lists skipped and tried factory class names, one per
        // line.
        val builder = StringBuilder("Could not locate converter from ").append(inType)
            .append(" to ").append(outType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until count) {
            builder.append("\n   * ").append(converterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    private fun nextEntityAdapter(
        skipPast: EntityAdapter.Factory?,
        returnType: Type?,
        annotations: Array<Annotation>?
    ): EntityAdapter<*, *> {
        // Null return types or annotations are rejected before any factory is asked.
        if (returnType == null) throw IllegalArgumentException("returnType == null")
        if (annotations == null) throw IllegalArgumentException("annotations == null")

        // Same skip rule as for converters. The first factory that returns a non-null adapter
        // wins, so order in adapterFactories is priority.
        var start = adapterFactories.indexOfFirst { it == skipPast } + 1
        val count = adapterFactories.size
        for (i in start until count) {
            val adapter = adapterFactories[i].get(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
        }

        val builder = StringBuilder("Could not locate call adapter for ").append(returnType)
            .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until count) {
            builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Duplicates are ignored. An index at or past the end appends, and a negative index is clamped
     * to 0. Example: with 2 factories, index 5 appends and index -3 inserts at the front.
     */
    fun appendEntityAdapter(index: Int, entityAdapterFactory: EntityAdapter.Factory) {
        if (adapterFactories.contains(entityAdapterFactory)) {
            return
        }
        if (index >= adapterFactories.size) adapterFactories.add(entityAdapterFactory)
        else adapterFactories.add(maxOf(0, index), entityAdapterFactory)
    }

    /**
     * Adds to the same list handed to validateLocalConfigs, and returns this for chaining.
     */
    fun appendHardcodeSource(iSource: IHardcodeSources): TangramConfigCtrl {
        this.localConfigs.add(iSource)
        return this
    }


    /**
     * Becomes a no-op returning Unit when no ExceptionHandler was registered.
     */
    override fun onUnexpectedException(msg: String, originEx: Throwable) =
        getComponent(ExceptionHandler::class.java)?.onUnexpectedException(msg, originEx) ?: Unit


    @Synchronized
    override fun destroy() {
        // Pending delayed checks are removed first, then the delay thread is quit if it is still
        // alive.
        if (mDelayHandler != null) {

            mDelayHandler?.removeMessages(CLOUD_HANDLER_WHAT_TAG)

            discreteDelayThread?.takeIf { it.isAlive }?.also {
                it.quit()
                discreteDelayThread = null
                mDelayHandler = null
            }
        }

        // Clears cached providers and proxy state, then shuts down the data layer.
        configsCache.clear()
        proxyManager.clear()
        dataSourceManager.destroy()

        // Unregisters the receiver only under the same switch that registered it in cloudInit, and
        // drops the reference.
        if (networkChangeUpdateSwitch) {
            mNetStateChangeReceiver?.also {
                context.unregisterReceiver(it)
                mNetStateChangeReceiver = null
            }
        }
    }


    fun <T> create(service: Class<T>, configId: String, configType: Int = 0): T {
        // A non-empty code is remembered in extConfigcodes, so innerForceUpdate's never-fetched
        // test covers it, and its service and type are registered with ProxyManager. An empty code
        // is only logged, yet a proxy is still returned.
        if (configId.isNotEmpty()) {
            logger.debug("Create", "create方法中配置项config_code : $configId", null)
            if (!extConfigcodes.contains(configId)) {
                extConfigcodes.add(configId)
            }


            proxyManager.registerConfigInfo(service, configId, configType)
        } else {
            logger.error(
                "Create",
                "create方法中配置项config_code 参数没有设置，请检查设置..."
            )
        }

        if (!configsCodeTypeCache.contains(configId)) {
            configsCodeTypeCache.put(configId, configType)
        }
        return proxyManager.newProxy(service, configId, configType)
    }

    /**
     * Returns the type recorded by create(), or 0 when the code was never created.
     */
    fun getConfigsCodeType(configCode: String): Int {
        return if (configsCodeTypeCache.containsKey(configCode)) {
            configsCodeTypeCache[configCode]!!
        } else {
            0
        }
    }

    /**
     * Builds a proxy using the config info ProxyManager holds for the service class.
     */
    override fun <T> create(service: Class<T>) = proxyManager.newProxy(service)

    /**
     * Header pair of CLOUD_CONFIG_VER and "productId:version". Example: product "p1" at version 7
     * gives ("TAP-APP-CONF-VER", "p1:7").
     */
    fun productGatewayHeader() =
        "$productId:${dirConfig.productVersion()}".let { Pair(CLOUD_CONFIG_VER, it) }

    override fun checkUpdate(): Boolean {
        return checkUpdate(false)
    }

    /**
     * Reports progress 1, then proceeds when any of these holds: reachable (network or kit) and
     * outside the interval, interval disabled, or more than 15 s since the last check with some
     * config missing locally. Example: online, not sync, 60 s after the last check, all configs
     * present means skipped with progress 100.
     */
    internal fun checkUpdate(isSync: Boolean): Boolean {
        updateProgress(1)

        if ((isNetworkAvailable() || kitHelper.canUseKitMode()) && isMinCheckUpdateInterval(isSync)
            || disableInterval || (isConfigNotExistMinInterval() && dataSourceManager.configIsNotAllExist())
        ) {
            return innerForceUpdate(isSync)
        } else {
            updateProgress(100)
            return false
        }


    }

    /**
     * Component registry keyed by interface class. Later registrations go to the same registry
     * that getComponent reads.
     */
    override fun <T> regComponent(clazz: Class<T>, impl: T) = runtimeComponents.registerService(clazz, impl)

    override fun <T> getComponent(clazz: Class<T>) = runtimeComponents.getService(clazz)

    /**
     * Reads and writes the region on the shared conditions object.
     */
    fun regionCode() = matchConditions.regionCode

    fun updateRegionCode(countryCode: String) {
        matchConditions.regionCode = countryCode
    }

    /**
     * Pairs the product id with the product version stored in dirConfig.
     */
    override fun productVersion() = productId to dirConfig.productVersion()

    override fun recordCustomEvent(
        context: Context,
        category: String,
        event: String,
        map: Map<String, String>
    ) {
        // Forwards to the registered StatisticHandler with a fixed numeric code, and does nothing
        // when none is registered.
        getComponent(StatisticHandler::class.java)?.recordCustomEvent(
            context,
            20246,
            category,
            event,
            map
        )
    }

    /**
     * false when no provider is cached for the class's config code yet.
     */
    fun isModuleInitialized(clazz: Class<*>) =
        configsCache[innerConfigInfo(clazz).first]?.hasInit() ?: false

    internal fun isInitialized() = isInitialized.get()

    /**
     * Key is "productId_code". Example: product "p1", code "abc" gives "p1_abc" paired with that
     * code's stored version.
     */
    override fun configCodeVersion(configCode: String): Pair<String, Int> =
        "${productId}_$configCode".let { Pair(it, dirConfig.configVersion(configCode)) }

    fun getExtConfigs(): List<String> = extConfigcodes.toList()

    fun getDataMgr() = dataSourceManager

    /**
     * Toggles the interval bypass used by checkUpdate and innerForceUpdate.
     */
    fun disableIntervalTime(disable: Boolean) {
        disableInterval = disable
    }

    /**
     * Delegates a kit sync for the given codes to DataSourceManager; an empty list is the default.
     */
    fun syncKitConfigs(keyList: List<String> = CopyOnWriteArrayList()): Boolean =
        dataSourceManager.syncKitConfigs(context, keyList)

    /**
     * An empty list does nothing. The whole list is appended when at least one entry is new, and
     * then the full aggregate list is passed to DataSourceManager. With syncUpdate,
     * innerForceUpdate runs as a sync call, so the request is sent at once.
     */
    fun mergeConfigs(configs: List<String>, syncUpdate: Boolean = false) {
        if (configs.isEmpty()) {
            return
        }
        print("mergeConfigs list : $configs")
        if (!aggConfigcodes.containsAll(configs)) {
            aggConfigcodes.addAll(configs)
            dataSourceManager.mergeConfigList(aggConfigcodes)
        }
        if (syncUpdate) {
            innerForceUpdate(syncUpdate)
        }
    }

    /**
     * false when no INetworkCallback is registered or it reports no network.
     */
    fun isNetworkAvailable(): Boolean =
        getComponent(INetworkCallback::class.java)?.isNetworkAvailable() == true

    override fun debuggable() = apiEnv.isDebug()

    /**
     * Gets the config trace from the state listener and fills in its type when it is 0. It
     * preloads if initialised and the trace asks for it, then lets the type recorded by create()
     * win. Finally the factory builds the provider, which is observed, watched by the file service
     * and cached under moduleId.
     */
    internal fun newEntityProvider(
        moduleId: String,
        configType: Int,
        isforceCreate: Boolean = false,
    ): EntityProvider<*> {
        if (!isforceCreate) {
            configsCache.containsKey(moduleId)
        }
        val configTrace = trace(moduleId)
        if (configTrace.configType == 0) {
            configTrace.configType = configType
        }
        if (isInitialized.get() && configTrace.needPreload()) {
            preloadIfConfigUnExists(moduleId)
        }
        if (configsCodeTypeCache.containsKey(moduleId)) {
            configTrace.configType = configsCodeTypeCache[moduleId]!!
        }
        logger.debug("CloudConfig", "configTrace.configType : ${configTrace.configType}", null)
        logger.debug("CloudConfig", "configTrace.configTrace : $configTrace", null)
        val provider = providerFactory.newEntityProvider(this.context, configTrace)
        configTrace.registerObserver(TraceObserver(configTrace, provider))
        proxyManager.fileService.watch(provider)
        configsCache[moduleId] = provider
        return provider
    }

    /**
     * 对外接口
     * @param annotationParser 注解解析器
     */
    fun registerAnnotationParser(annotationParser: AnnotationParser) =
        proxyManager.registerAnnotationParser(annotationParser)

    /**
     * @param configParser 模块信息解析器
     * @param clazz 模块信息解析model
     */
    fun registerModuleParser(
        configParser: ConfigParser? = null,
        vararg clazz: Class<*>
    ) {
        registerConfigParser(configParser, *clazz)
    }


    /**
     * @param configParser 模块信息解析器
     * @param clazz 模块信息解析model
     */
    fun registerConfigParser(
        configParser: ConfigParser? = null,
        vararg clazz: Class<*>
    ) {
        // A null or DEFAULT parser is ignored, so Builder can pass its default without effect.
        if (null == configParser || configParser == ConfigParser.DEFAULT) {
            return
        }
        proxyManager.registerConfigParser(configParser, apiEnv, logger, *clazz)
    }

    /**
     * Trace object for a config code, kept by DataSourceManager's state listener.
     */
    fun trace(configId: String) =
        dataSourceManager.stateListener.trace(configId)

    /**
     * Sends progress with a fixed "noneedupdate" version info. checkUpdate sends 1 when it starts
     * and 100 when it ends without a request.
     */
    fun updateProgress(progress: Int) {
        innerConfigUpdateListener?.onConfigUpdateProgress(
            CheckupdateInfo(progress),
            ConfigVersionInfo("noneedupdate", -1, 0, 0, 0)
        )
    }


    /**
     * 直接使用合并后得configcode
     *
     */
    private fun <E> innerGetData(
        configCodes: String?,
        clsName: Class<*>,
        callback: AbsJSonCallBack<E>,
        isSub: Boolean = false,
        isZip: Boolean = false
    ) {
        // A blank code is only logged. The callback is not called at all in that case.
        if (configCodes.isNullOrBlank()) {
            logger.error(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }

        // The flag starts true and is handed to InnerGetDataCallback with the callback and class.
        val checkError = Ref.BooleanRef()
        checkError.element = true

        // Creates a file-type (2) proxy for the JSON service and subscribes. Stream errors are
        // logged and reported as onError(-1, throwable).
        val disposable: Disposable = create(IJSonFileService::class.java, configCodes, 2).jSonFile.subscribe(
            InnerGetDataCallback(callback, isZip, this, checkError, configCodes, clsName),
            { throwable: Throwable ->
                logger.error(
                    "CloudConfig",
                    "CloudConfig JSon 获取数据 " + throwable.localizedMessage + " " + throwable.message + throwable.stackTrace
                )
                callback?.onError(-1, throwable)
            })
        // Without isSub the subscription is disposed right after subscribing. subcribeData passes
        // true and keeps it.
        if (!isSub) {
            disposable.dispose()
        }
    }

    fun <E> getData(
        configCodes: String,
        clsName: Class<*>,
        callback: AbsJSonCallBack<E>
    ) {
        // One-shot read: isSub stays false and isZip is true.
        innerGetData(configCodes, clsName, callback, isZip = true)
    }

    fun <E> subcribeData(
        configCodes: String,
        clsName: Class<*>,
        callback: AbsJSonCallBack<E>
    ) {
        // Subscribed read: the subscription is kept, isZip is true.
        innerGetData(configCodes, clsName, callback, true, isZip = true)
    }

    /**
     * 直接使用合并后得configcode
     *
     */
    private fun <E> innerDataList(
        configCodes: String?,
        clazz: Class<E>,
        callback: AbsJSonCallBack<E>,
        isSub: Boolean = false,
        isZip: Boolean = true
    ) {
        // Same flow as innerGetData, but results go to InnerDataListCallback with the element
        // class. isZip defaults to true here.
        if (configCodes.isNullOrBlank()) {
            logger.error(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }

        val checkError = Ref.BooleanRef()
        checkError.element = true
        val disposable = create(IJSonFileService::class.java, configCodes, 2).jSonFile
            .subscribe(InnerDataListCallback(callback, isZip, this, checkError, configCodes, clazz),
                { throwable: Throwable ->
                    logger.error(
                        "CloudConfig",
                        "CloudConfig JSon 获取数据 " + throwable.localizedMessage + " " + throwable.message + throwable.stackTrace
                    )
                    callback?.onError(-1, throwable)
                })
        // Disposed at once unless a subscription was requested.
        if (!isSub) {
            disposable.dispose()
        }
    }

    fun <E> getDataList(
        configCodes: String,
        clazz: Class<E>,
        callback: AbsJSonCallBack<E>
    ) {
        // One-shot list read.
        innerDataList(configCodes, clazz, callback, isZip = true)
    }

    fun <E> subscribeDataList(
        configCodes: String,
        clazz: Class<E>,
        callback: AbsJSonCallBack<E>
    ) {
        // Subscribed list read; the subscription is kept.
        innerDataList(configCodes, clazz, callback, isSub = true, isZip = true)
    }

    /**
     * A blank code is only logged. Otherwise errorHelper maps the code plus the file, or null on
     * error, to the result given to onFile, and the subscription is disposed at once.
     */
    fun getFile(configCodes: String, callback: IFileCallBack) {
        if (configCodes.isBlank()) {
            logger.error(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }

        create(IFileService::class.java, configCodes, 2).file.subscribe({ file: File ->
            val result = errorHelper.errorCode(configCodes, file)
            callback?.onFile(result)
        }, { throwable: Throwable ->
            val result =
                errorHelper.errorCode(configCodes, null)
            callback?.onFile(result)
        }).dispose()
    }

    fun subscribeFile(configCodes: String, callback: IFileCallBack) {
        if (configCodes.isBlank()) {
            logger.error(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }

        // Same as getFile, but the subscription is kept, so later file emissions also reach the
        // callback.
        create(IFileService::class.java, configCodes, 2).file.subscribe({ file: File ->
            val result = errorHelper.errorCode(configCodes, file)
            callback?.onFile(result)
        }, { throwable: Throwable ->
            val result =
                errorHelper.errorCode(configCodes, null)
            callback?.onFile(result)
        })
    }


    /**
     * Used when a cached instance is reused. New default classes are registered by code, then an
     * update is forced unless gateway mode is on and a product version is already stored.
     */
    private fun appendDefaultConfigs(clazz: Array<out Class<*>>?) {
        if (clazz != null && clazz.isNotEmpty()) {
            //建议用一个异步回调来判断，这个配置初始化是否完成，而不是隐藏在内部

            dataSourceManager.onConfigBuild(clazz.map { innerConfigInfo(it).first })
            if (isGatewayUpdate && dirConfig.productVersion() != 0) {
                logger.debug("appendDefaultConfigs", "使用内存已有tangram，初始化不进行请求更新", null)
            } else {
                innerForceUpdate(false)
            }
        }
    }

    /**
     * The threshold is MIN_UPDATE_INTERVAL / 8 = 120000 / 8 = 15000 ms. Example: 20 s since the
     * last check gives true and a debug log, 10 s gives false and a warning.
     */
    private fun isConfigNotExistMinInterval() =
        (System.currentTimeMillis() - lastCheckUpdateTime > MIN_UPDATE_INTERVAL.toLong() / 8)
            .apply {
                if (this) print(
                    "over ${MIN_UPDATE_INTERVAL / 1000 / 8} seconds, if some configs not exist in local ,will checkupdate .",
                    "Update($productId)"
                )
                else error(
                    "you has already requested in last ${MIN_UPDATE_INTERVAL / 1000 / 8} seconds from CheckUpdate",
                    "Update($productId)"
                )
            }

    /**
     * true when more than 120000 ms passed since the last successful check, or when the call is
     * sync. A false result logs a warning.
     */
    private fun isMinCheckUpdateInterval(isSync: Boolean) =
        (System.currentTimeMillis() - lastCheckUpdateTime > MIN_UPDATE_INTERVAL || isSync)
            .apply {
                if (!this) error(
                    "you has already requested in last ${MIN_UPDATE_INTERVAL / 1000} seconds from CheckUpdate",
                    "Update($productId)"
                )
            }

    /**
     * Uses the gateway interval, 90000 ms by default and changeable by Builder.setIntervalTime. A
     * false result logs a warning.
     */
    private fun isMinGatewayRequestInterval() =
        (System.currentTimeMillis() - lastCheckUpdateTime > MIN_REQUEST_INTERVAL_GATEWAY)
            .apply {
                if (!this) error(
                    "you has already requested in last ${MIN_REQUEST_INTERVAL_GATEWAY / 1000} seconds [Gateway version checker] form Gateway",
                    "Update($productId)"
                )
            }

    /**
     * The first element of the pair is the config code used as the cache and trace key.
     */
    fun innerConfigInfo(service: Class<*>): Pair<String, Int> = proxyManager.configInfo(service)


    /**
     * Runs on the delay thread. It handles only CLOUD_HANDLER_WHAT_TAG messages, but returns true
     * for every message, so none reach another handler.
     */
    class DispatchCallBack(private val configCtrl: TangramConfigCtrl) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == CLOUD_HANDLER_WHAT_TAG) {
                //清空时间
                configCtrl.discreteTimeManager.clearDiscreteTimes()
                // Discrete times are cleared before the request. On failure isTaskRunning is
                // reset, and on success it stays set, so the next delayed request waits for the
                // 120000 ms window.
                if (!configCtrl.dataCheckUpdate(msg.obj as List<String>)) {
                    configCtrl.isTaskRunning.set(false)
                }
            }
            return true
        }
    }

    /**
     * Collects settings. build either returns the cached controller for the same build key or
     * creates, configures and starts a new one.
     */
    class Builder {
        private var apiEnv: Env = Env.RELEASE


        /**
         * Error level by default. apiEnv with a debug env raises it to verbose, a later logLevel
         * call overrides that, and AppInfoUtil.getLogEnable in build forces verbose.
         */
        private var logLevel: LogLevel = LogLevel.LEVEL_ERROR

        /**
         * Becomes the controller's networkChangeUpdateSwitch and is set by setNetWorkChangeUpdate.
         */
        private var switch_ = false

        private var fireUntilFetched = false


        /**
         * Used only when no areaHost is set and the env is not debug.
         */
        private var areaCode: AreaCode = AreaCode.CN

        private var areaHost: AreaHost? = null

        private var productId: String = ""

        private var configDir = ""

        /**
         * configCode
         * 内置本地配置列表,注意这里包括了基础配置,也包括了应该传入地configCode列表
         */
        private var assetConfigs: Array<out String>? = null
        /**
         * Hardcoded sources from hardcodeConfigs. build adds one AssetConfigSource per asset
         * config code to this same list.
         */
        private var localConfigs: MutableList<IHardcodeSources> = CopyOnWriteArrayList()

        /**
         * configCode
         * 默认配置数,对于本地存在的,可以进行优化
         */
        private var defaultModule: Array<out Class<*>>? = null
        private var statisticRatio = 100

        private var configParser: ConfigParser = ConfigParser.DEFAULT

        private var dataProviderFactory: EntityProvider.Factory<*> = EntityProvider.DEFALUT
        private var entityConverterFactory: EntityConverter.Factory = EntityConverterImpl.DEFAULT

        /**
         * Starts with EntitiesAdapterImpl.FACTORY. The list itself is handed to the controller, so
         * appendEntityAdapter on the controller changes this same list.
         */
        private var entityAdaptFactories: MutableList<EntityAdapter.Factory> =
            CopyOnWriteArrayList<EntityAdapter.Factory>().apply { this.add(EntitiesAdapterImpl.FACTORY) }

        private var statisticHandler: StatisticHandler? = null
        private var exceptionHandler: ExceptionHandler? = null
        private var apkBuildInfo: ApkBuildInfo = ApkBuildInfo()
        private var httpClient: ICloudHttpClient = ICloudHttpClient.DEFAULT
        private var networkCallback: INetworkCallback = INetworkCallback.DEFAULT
        private var mIRetryPolicy: IRetryPolicy? = null
        private var configUpdateListener: IConfigUpdateListener = IConfigUpdateListener.DEFAULT
        private var isGatewayUpdate: Boolean = false
        private var enableRandomTimeRequest: Boolean = false
        private var mProcessName: String = ""
        private var version: Int = 0
        private var mAppName: String = ""
        private var idProvider: IIdProvider = IIdProvider.DEFAULT

        // 日志hooker
        private var logHooker: Logger.LogHook? = null

        //离散的基本时间和参数
        private var versionName: String = ""
        private var defaultIntervalParams: String = ""

        //默认的配置
        private var defaultConfigCodes: List<String> = CopyOnWriteArrayList()


        /**
         * Compares this builder's settings with the cached instance and only logs warnings on
         * mismatch. None of these settings are applied. Only a non-default configParser and the
         * default config classes take effect on the reused instance.
         */
        private fun mergeInstance(ccfit: TangramConfigCtrl) {
            if (apiEnv.ordinal != ccfit.apiEnv.ordinal) {
                ccfit.error("you have set different apiEnv with same cloudInstance[$productId], " +
                        "current env is ${ccfit.apiEnv}")
            }
            if (httpClient != (ccfit.getComponent(ICloudHttpClient::class.java))) {
                ccfit.error("you have reset httpClient with cloudInstance[$productId]")
            }

            exceptionHandler?.also {
                if (it != (ccfit.getComponent(ExceptionHandler::class.java))) {
                    ccfit.error("you have reset ExceptionHandler with cloudInstance[$productId]")
                }
            }

            statisticHandler?.also {
                if (it != (ccfit.getComponent(StatisticHandler::class.java))) {
                    ccfit.error("you have reset StatisticHandler with cloudInstance[$productId]")
                }
            }
            mIRetryPolicy?.also {
                if (it != (ccfit.getComponent(IRetryPolicy::class.java))) {
                    ccfit.error("you have reset IRetryPolicy with cloudInstance[$productId]")
                }
            }

            networkCallback?.also {
                if (it != (ccfit.getComponent(INetworkCallback::class.java))) {
                    ccfit.error("you have reset INetworkCallback with cloudInstance[$productId]")
                }
            }

            if (dataProviderFactory != (ccfit.providerFactory)) {
                ccfit.error("you have set different dataProviderFactory with same cloudInstance[$productId]..")
            }
            if (entityConverterFactory != (ccfit.entityConverterFactory)) {
                ccfit.error("you have set different entityConverterFactory with same cloudInstance[$productId]..")
            }
            // Kotlin != on lists compares element by element, so the same factories in the same
            // order do not warn.
            if (entityAdaptFactories != (ccfit.adapterFactories)) {
                ccfit.error("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
            }
            if (configParser != ConfigParser.DEFAULT) {
                defaultModule?.also {
                    if (it.isNotEmpty()) {
                        ccfit.registerConfigParser(configParser, *it)
                    }
                }
            }
            // Applies the builder's default config classes to the reused instance, which may start
            // an update request.
            ccfit.appendDefaultConfigs(defaultModule)
            ccfit.logger.info("CloudConfig", "use cached cloudConfig Instance...", null)
        }

        fun addAdapterFactory(factory: EntityAdapter.Factory) =
            apply { this.entityAdaptFactories.add(factory) }

        /**
         * A debug env also raises the log level to verbose. Calling logLevel afterwards overrides
         * it.
         */
        fun apiEnv(env: Env) = apply {
            this.apiEnv = env
            if (env.isDebug()) {
                logLevel(LogLevel.LEVEL_VERBOSE)
            }
        }

        fun areaCode(areaCode: AreaCode) = apply { this.areaCode = areaCode }


        fun areaHost(areaHost: AreaHost) = apply { this.areaHost = areaHost }

        fun configDir(dir: String) = apply { this.configDir = dir }

        /**
         * Sets a fixed host. build fills areaHost only when it is null, so this takes precedence
         * over areaCode.
         */
        fun configUpdateUrl(url: String) = apply { this.areaHost = FixedAreaCodeHost(url) }

        fun convertFactory(factory: EntityConverter.Factory) =
            apply { this.entityConverterFactory = factory }

        /**
         * 设置产品的configCode/key
         * configCode/key
         */
        fun defaultConfigs(vararg clazz: Class<out Any>) =
            apply { this.defaultModule = clazz }

        fun enableRandomTimeRequest(enable: Boolean) =
            apply { this.enableRandomTimeRequest = enable }

        fun entityProviderFactory(factory: EntityProvider.Factory<*>) =
            apply { this.dataProviderFactory = factory }

        fun exceptionHandler(exceptionHandler: ExceptionHandler) =
            apply { this.exceptionHandler = exceptionHandler }

        /**
         * Sets the Scheduler IO executor as soon as this builder method is called, not during
         * build.
         */
        fun executorService(executorService: ExecutorService) =
            apply { Scheduler.ioExecutor(executorService) }

        fun fireUntilFetched() = apply { this.fireUntilFetched = true }


        /**
         * Appends; repeated calls add more sources.
         */
        fun hardcodeConfigs(vararg localConfigs: IHardcodeSources) =
            apply { this.localConfigs.addAll(localConfigs) }

        /**
         * Each call replaces the previous array. build turns every code into an AssetConfigSource
         * using the storage context.
         */
        fun localAssetConfigs(vararg localConfigs: String) =
            apply { this.assetConfigs = localConfigs }

        /**
         * 日志hooker
         */
        fun logHook(hooker: Logger.LogHook) = this

        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        /**
         * 设置网络回调
         */
        fun networkCallback(networkCallback: INetworkCallback) =
            apply { this.networkCallback = networkCallback };

        fun productId(productId: String) = apply { this.productId = productId }

        /**
         * 应用名称
         */
        fun setAppName(appName: String) = apply { this.mAppName = appName }

        fun setBuildInfo(params: ApkBuildInfo) = apply { this.apkBuildInfo = params }

        /**
         * 设置默认的configCode
         */
        fun setDefaultConfigs(cfgCodes: List<String>) =
            apply { this.defaultConfigCodes = cfgCodes }

        fun setDefaultIntervalParams(params: String) =
            apply { this.defaultIntervalParams = params }

        /**
         * 设置网关更新
         */
        fun setGatewayUpdate() = apply { this.isGatewayUpdate = true }

        /**
         * 单位秒
         */
        fun setIntervalTime(second: Int) =
            apply {
                // Writes the companion value, so the interval applies to every controller.
                // Example: 30 gives 30000 ms.
                MIN_REQUEST_INTERVAL_GATEWAY = second * 1000
                LogUtils.d(
                    "CloudConfigCtrl",
                    "MIN_REQUEST_INTERVAL_GATEWAY is ${MIN_REQUEST_INTERVAL_GATEWAY / 1000} seconds"
                )
            };

        /**
         * 设置网络状态监测回调
         */
        fun setNetWorkChangeUpdate() = apply {
            this.switch_ = true

        }

        /**
         * 进程名称
         */
        fun setProcessName(processName: String) = apply { this.mProcessName = processName }

        // 设置IDProvider

        fun setProvider(idProvider: IIdProvider) = apply { this.idProvider = idProvider }

        /**
         * build registers DefaultRetryPolicy when none is set.
         */
        fun setRetryPolicy(retryPolicy: IRetryPolicy) = apply { this.mIRetryPolicy = retryPolicy }

        /**
         * 版本号
         */
        fun setVersion(version: Int) = apply { this.version = version }

        /**
         * 版本名称
         */
        fun setVersionName(verName: String) = apply { this.versionName = verName }



        @JvmOverloads
        fun statisticHandler(
            statisticHandler: StatisticHandler,
            sampleRatio: Int = 100
        ) = this

        fun updateCallback(updateCallback: IConfigUpdateListener) =
            apply { this.configUpdateListener = updateCallback };

        /**
         * @param configParser 模块信息解析器
         * @param clazz 模块信息解析model
         */
        fun defaultConfigs(
            configParser: ConfigParser? = null,
            vararg clazz: Class<out Any>
        ) = apply {
            // A null parser keeps the previously set parser, but the class list is always
            // replaced.
            this.defaultModule = clazz
            configParser?.apply {
                this@Builder.configParser = this
            }
        }

        @Synchronized
        fun build(context: Context): TangramConfigCtrl {
            // A blank product id is rejected before anything is created or cached.
            if (productId.isBlank()) throw IllegalArgumentException("ensure you have set correct product id before use configs!")

            val storageContext = context.getStorageContext() ?: context
            // The cache key is derived from the build info and product id. The weak reference may
            // already be cleared, in which case a new instance is built.
            val ccfKey = apkBuildInfo.buildKey(productId)
            ccMap[ccfKey]?.get()?.let { cc ->
                mergeInstance(cc)
                return cc
            }

            // Default host: the env's test URL for debug envs, otherwise the host for the chosen
            // area code.
            if (areaHost == null) {
                areaHost =
                    if (apiEnv.isDebug()) FixedAreaCodeHost(apiEnv.testUpdateUrl()) else areaCode.areaHost()
            }

            //本地资源文件设置
            assetConfigs?.let {
                // Asset codes become local config sources at build time, so they are in the list
                // before init validates it.
                localConfigs.addAll(it.map { AssetConfigSource(storageContext, it) })
            }



            if (AppInfoUtil.getLogEnable()) {
                logLevel = LogLevel.LEVEL_VERBOSE
            }

            // Each instance gets its own logger tagged with the product id. LogUtils is then
            // pointed at it.
            val logger = Logger(
                logLevel,
                "NearX.CloudConfig($productId)"
            )
            LogUtils.attach(logger)
            // getStorageContext is applied again to the storage context, falling back to it when
            // that returns null.
            val newContext: Context = storageContext.getStorageContext() ?: storageContext

            // 创建CloudConfig
            val objCloudConfigInstance = TangramConfigCtrl(
                newContext,
                apiEnv,
                logger,
                statisticRatio,
                dataProviderFactory,
                entityConverterFactory,
                entityAdaptFactories,
                localConfigs,
                defaultModule?.toList() ?: CopyOnWriteArrayList() /*添加基础数据，也就是configCode*/,
                productId = productId,
                configRootDir = configDir,
                matchConditions = buildCustomParams(apkBuildInfo, storageContext),
                matchConditiones = buildCustomParames(apkBuildInfo, storageContext),
                fireUntilFetched = fireUntilFetched,
                networkChangeUpdateSwitch = switch_,
                processName = mProcessName,
                isGatewayUpdate = isGatewayUpdate,
                enableRandomTimeRequest = enableRandomTimeRequest,
                provider = idProvider,
                defaultIntervalParams = defaultIntervalParams,
                defaultConfigcodes = defaultConfigCodes
            )

            // 私有内部组件
            //telemetry统计基础实现
            objCloudConfigInstance.regComponent(
                StatisticHandler::class.java,
                statisticHandler ?: DefaultStatisticHandler(storageContext, logger)
            )
            // Registered only if set. Without it, onUnexpectedException does nothing.
            exceptionHandler?.let {
                objCloudConfigInstance.regComponent(ExceptionHandler::class.java, it)
            }
            //http
            objCloudConfigInstance.regComponent(ICloudHttpClient::class.java, httpClient)
            // areaHost is non-null here because it was filled in above when missing.
            objCloudConfigInstance.regComponent(AreaHost::class.java, areaHost!!)
            //requestRetry
            objCloudConfigInstance.regComponent(
                IRetryPolicy::class.java,
                mIRetryPolicy ?: DefaultRetryPolicy()
            )
            //网络
            objCloudConfigInstance.regComponent(INetworkCallback::class.java, networkCallback)

            objCloudConfigInstance.regComponent(IConfigUpdateListener::class.java, configUpdateListener)
            // Registers the parser for the default classes. registerConfigParser ignores the
            // DEFAULT parser.
            defaultModule?.let {
                if (it.isNotEmpty()) {
                    objCloudConfigInstance.registerConfigParser(configParser, *it)
                }
            }

            // Statistics is initialised before init starts the controller's own setup.
            Statistics.init(storageContext)

            //CloudInit
            objCloudConfigInstance.init()

            // Cached after init has been called. From the main thread, init may still be running
            // on the IO executor when the instance is returned.
            ccMap[ccfKey] = WeakReference(objCloudConfigInstance)
            return objCloudConfigInstance
        }

        /**
         * 构建自定义的产品维度，受系统影响，不敏感
         */
        private fun buildCustomParames(
            buildInfo: ApkBuildInfo,
            context: Context
        ): MatchConditions {
            // Same inputs as buildCustomParams, but package_name takes the device app name. The
            // result goes to the controller's matchConditiones argument.
            val deviceInfo = DeviceInfo(context)
            var versionCode = deviceInfo.versionCode
            // A builder version above 0 overrides the installed version code.
            if (version > 0) {
                versionCode = version
            }
            // An empty versionName is filled from the device and stored back in the builder field,
            // so a later call sees it already set.
            if (versionName.isEmpty()) {
                versionName = deviceInfo.versionName
            }
            val resolution = ScreenUtil.getExResolution(context)
            // The builder's process name wins; otherwise the running process name is used, or ""
            // when it is unknown.
            val processName =
                if (mProcessName.isNotEmpty()) mProcessName else (ProcessProperties.getProcessName(
                    context
                )?.let { it } ?: "")

            val appName = deviceInfo.appName
            val romVersion = deviceInfo.romVersion
            // Region is trimmed and uppercased, e.g. " cn " becomes "CN".
            val region = buildInfo.getRegion().trim().uppercase()
            val channel = buildInfo.channelId
            val brand = if (buildInfo.brand.isEmpty()) Build.BRAND else buildInfo.brand
            val brandCode = buildInfo.buildNo
            // guid keeps the last four decimal digits, e.g. 123456789 gives 6789.
            val guid = buildInfo.adg % 10000
            val customParams = buildInfo.customParams.toMutableMap()

            return MatchConditions(
                processName,
                region,
                package_name = appName,
                current_version_code = versionCode,
                project_id = brandCode,
                channel = channel,
                phone_type = brand,
                rom_type = romVersion,
                guid = guid,
                customParams = customParams,
                versionName = versionName,
                resolutionWidth = resolution.resolutionWidth,
                dpi = resolution.resolutionHeight
            )

        }

        /**
         * 构建自定义的产品维度，受系统影响，不敏感
         */
        private fun buildCustomParams(
            buildInfo: ApkBuildInfo,
            context: Context
        ): MatchConditions {
            // Used for matchConditions. package_name comes from setAppName when it is non-empty,
            // otherwise from the device package name.
            val deviceInfo = DeviceInfo(context)
            var versionCode = deviceInfo.versionCode
            if (version > 0) {
                versionCode = version
            }
            if (versionName.isEmpty()) {
                versionName = deviceInfo.versionName
            }
            val resolution = ScreenUtil.getExResolution(context)

            val processName =
                if (mProcessName.isNotEmpty()) mProcessName else (ProcessProperties.getProcessName(
                    context
                )?.let { it } ?: "")
            // Unlike buildCustomParames, this uses mAppName first and falls back to the package
            // name, not the app name.
            val packageName = if (mAppName.isNotEmpty()) mAppName else (deviceInfo.packageName)

            val romVersion = deviceInfo.romVersion
            val region = buildInfo.getRegion().trim().uppercase()
            val channel = buildInfo.channelId
            val brand = if (buildInfo.brand.isEmpty()) Build.BRAND else buildInfo.brand
            val brandCode = buildInfo.buildNo
            val guid = buildInfo.adg % 10000
            val customParams = buildInfo.customParams.toMutableMap()

            return MatchConditions(
                processName,
                region,
                package_name = packageName,
                current_version_code = versionCode,
                project_id = brandCode,
                channel = channel,
                phone_type = brand,
                rom_type = romVersion,
                guid = guid,
                customParams = customParams,
                versionName = versionName,
                resolutionWidth = resolution.resolutionWidth,
                dpi = resolution.resolutionHeight
            )

        }
    }

    /**
     * The file service owned by ProxyManager, the same one providers are watched by.
     */
    override fun fileService() = proxyManager.fileService

    /**
     * The current match conditions as a map, including any region code changed through
     * updateRegionCode.
     */
    fun getStatisticMap(): Map<String, String> {
        return matchConditions.toMap()
    }

    /**
     * Returns the first system property if it is non-empty, otherwise the second one, and "" when
     * that is null.
     */
    fun getOSVersion(): String {
        return SystemProperty.get("ro.build.version.oplusrom").takeIf { !it.isNullOrEmpty() }
            ?: SystemProperty.get("ro.build.version.opporom") ?: ""
    }

    companion object {
        /**
         * Shared by every Builder. It is created lazily and holds instances weakly, so a
         * controller no longer referenced elsewhere can be collected and rebuilt.
         */
        internal val ccMap by lazy { ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>>() }
        /**
         * Header name used by productGatewayHeader.
         */
        const val CLOUD_CONFIG_VER = "TAP-APP-CONF-VER"
        /**
         * 2 minutes in milliseconds (120000). It gates checkUpdate and delayed scheduling, and one
         * eighth of it (15000 ms) gates checks for missing configs.
         */
        const val MIN_UPDATE_INTERVAL = 1000 * 60 * 2
        /**
         * 90000 ms by default, mutable through Builder.setIntervalTime for all instances.
         */
        var MIN_REQUEST_INTERVAL_GATEWAY = 1000 * 60 * 1 + 1000 * 30
        /**
         * The message what value posted by innerForceUpdate and handled by DispatchCallBack.
         */
        const val CLOUD_HANDLER_WHAT_TAG = 1
        const val CONFIGID_NOT_EXIST_INTERVAL = 1000 * 15
    }

}
