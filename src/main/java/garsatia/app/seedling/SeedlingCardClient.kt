/*
 * Sets up the Seedling SDK once per process and hands out one ISeedlingManager per entrance type.
 * init stores the entrance, context and configuration, prepares the default activity starter, and
 * calls initSeedlingSdkAsync. That method checks the seedlingStatusMonitor flags before calling
 * SeedlingSdk.init with initCallback. On success, the callback installs a launch interceptor on
 * the manager, caches the manager by entranceType, sets isSeedlingSdkInitSuccess and drains the
 * queued engine callbacks. On failure, it resets the monitor flags and reports failure to those
 * callbacks. getSeedingManagerByEntrance returns null until the success flag is set; release
 * clears the callbacks, the cache and the flags.
 */
package garsatia.app.seedling

import android.content.Context
import android.os.Looper
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.InitCallback
import com.oplus.seedling.sdk.entity.EngineType
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.garsatia.fundation.internal.utils.ThreadUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import m8.GarsatiaLogger
import o8.TraceUtil
import garsatia.app.ILaunchInterceptor
import garsatia.app.ILaunchInterceptorV2
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance

object SeedlingCardClient {
    private const val TAG = "SeedCardClient"
    /**
     * Holds callbacks queued by addEngineCallback until the SDK reports a result. The
     * copy-on-write list lets forEach iterate a snapshot while other threads add. Every result
     * path clears the list after notifying, so no callback is told twice.
     */
    private val engineCallbacks = CopyOnWriteArrayList<SeedlingEngine.InitSuccessCallback>()

    /**
     * Volatile because getSeedingManagerByEntrance may read it on any thread. onSuccess sets it
     * true only after the manager is cached, and onFailed sets it false.
     */
    @Volatile
    private var isSeedlingSdkInitSuccess = false

    /**
     * Used as the launch interceptor when the configuration has no ILaunchInterceptorV2 for the
     * entrance; init sets its interceptor and its V2 flag.
     */
    val entranceActivityStarter by lazy(LazyThreadSafetyMode.NONE) {
        EntranceActivityStarter()
    }

    /**
     * 记录 entrance 对应的 sdk manager缓存,key = entranceType,value = seedling manager.
     */
    private val seedlingManagerMap = ConcurrentHashMap<Int, ISeedlingManager>()

    /**
     * Its setup and hasInit flags gate init and initSeedlingSdkAsync; onFailed resets those two,
     * and release resets them along with hasUsOrContainerCard and hasRegisterListener.
     */
    val seedlingStatusMonitor by lazy(LazyThreadSafetyMode.NONE) {
        SeedlingStatusMonitor()
    }

    /**
     * Only the two-argument onPluginCheckUpdateResult is forwarded to this callback; release sets
     * it back to null.
     */
    var entranceInitCallback: InitCallback? = null
    private var context: Context? = null

    /**
     * 为 true 时，初始化成功回调不在主线程执行
     */
    var callbackInBackground: Boolean = false
    /**
     * Stored by init and read only when the SDK reports success, so the manager fetched then
     * belongs to the entrance of the last init that passed the setup guard.
     */
    private var configuration: Configuration? = null
    private var entrance: Entrance = Entrance.UNKNOWN

    /**
     * Passed to SeedlingSdk.init and driven by the SDK; its success and failure paths are the only
     * places that drain engineCallbacks.
     */
    private val initCallback = object : InitCallback {
        override fun onSuccess() {
            val seedlingPluginInfo = listOf(GarsatiaLogger.seedlingSdkInfo, GarsatiaLogger.seedlingPluginInfo)
            GarsatiaLogger.w(
                TAG,
                "initCallback: onSuccess,seedling plugin info = $seedlingPluginInfo "
            )
            // The manager is fetched for the entrance stored by init; with Entrance.UNKNOWN or a
            // null result nothing is cached, isSeedlingSdkInitSuccess stays false and queued
            // engine callbacks are told of the failure.
            val seedlingManager: ISeedlingManager? = SeedlingSdk.gainSeedlingManager(entrance.entranceType)
            if (seedlingManager == null) {
                GarsatiaLogger.e(
                    TAG,
                    "initCallback: onSuccess,seedlingManager is null,entrance = $entrance"
                )
                engineCallbacks.forEach { it.onFailed() }
                engineCallbacks.clear()
                return
            }
            // An entrance-specific V2 interceptor takes priority over entranceActivityStarter.
            // enableV2Callback is false when no configuration was stored.
            val interceptorV2: ILaunchInterceptorV2? =
                configuration?.launchInterceptorMap?.get(entrance)
            val enableV2Callback = configuration?.enableV2Callback ?: false
            if (interceptorV2 != null) {
                GarsatiaLogger.i(TAG, "set interceptStartActivity from map.")
                seedlingManager.interceptStartActivity(
                    SeedlingLaunchInterceptorWrapper(
                        interceptorV2,
                        enableV2Callback
                    )
                )
            } else {
                GarsatiaLogger.i(TAG, "set interceptStartActivity  go default.")
                seedlingManager.interceptStartActivity(entranceActivityStarter)
            }
            // The class lock covers the cache write, the flag and the draining together.
            // needSwitchThread is true only if callbackInBackground is set and this runs on the
            // main looper. On a worker thread, the callbacks run inline even when the flag is set.
            synchronized(SeedlingCardClient::class.java) {
                TraceUtil.traceBegin("panta:sdk:SeedlingCardClient.initCallback.onSuccess")
                seedlingManagerMap[entrance.entranceType] = seedlingManager
                val needSwitchThread = callbackInBackground && Looper.getMainLooper() == Looper
                    .myLooper()
                GarsatiaLogger.w(
                    TAG,
                    "initCallback: onSuccess,save SeedlingManager = $seedlingManager to cache,"
                            + "cache = $seedlingManagerMap,engineCallback size = ${engineCallbacks.size},"
                            + "needSwitchThread = $needSwitchThread"
                )
                // The flag is set before the callbacks run, so a callback that calls
                // getSeedingManagerByEntrance gets the manager already cached above.
                isSeedlingSdkInitSuccess = true
                if (needSwitchThread) {
                    // The trace begun above is ended by dispatchSuccess on the IO thread instead
                    // of here.
                    ThreadUtils.runInIoThread { dispatchSuccess(seedlingManager) }
                } else {
                    engineCallbacks.forEach { it.onSuccess(seedlingManager) }
                    engineCallbacks.clear()
                    TraceUtil.traceEnd()
                }
            }
        }

        // Clearing hasInit and setup lets a later init call go through the whole sequence again;
        // the manager cache is left untouched.
        override fun onFailed(errorCode: Int, errorMsg: String) {
            GarsatiaLogger.e(TAG, "initCallback: onFailed,code = $errorCode,msg = $errorMsg")
            seedlingStatusMonitor.hasInit = false
            seedlingStatusMonitor.setup = false
            handleSDKInitFailed()
            engineCallbacks.forEach { it.onFailed() }
            engineCallbacks.clear()
            isSeedlingSdkInitSuccess = false
        }

        override fun onPluginCheckUpdateResult(status: Int, pluginType: Int) {
            GarsatiaLogger.i(
                TAG,
                "initCallback: onPluginCheckUpdateResult,status = $status,pluginType=$pluginType"
            )
            // Only the status and plugin type go to entranceInitCallback; the version and size
            // overload below is only logged.
            entranceInitCallback?.onPluginCheckUpdateResult(status, pluginType)
        }

        override fun onPluginCheckUpdateResult(
            status: Int,
            newVersion: Int,
            oldVersion: Int,
            downloadSize: Long
        ) {
            GarsatiaLogger.i(
                TAG, "initCallback: onPluginCheckUpdateResult,status = $status" +
                        ",newVersion=$newVersion,oldVersion=$oldVersion,downloadSize=$downloadSize"
            )
        }
    }

    /**
     * 因为可能切换了线程，可能为新线程的堆栈
     */
    private fun dispatchSuccess(seedlingManager: ISeedlingManager) {
        // Runs on an IO thread and closes the trace opened in onSuccess on the main thread, so
        // traceBegin and traceEnd land on different threads.
        GarsatiaLogger.d(
            TAG,
            "initCallback: onSuccess,start runInIoThread engine" +
                    "Callback size = ${engineCallbacks.size}"
        )
        engineCallbacks.forEach { it.onSuccess(seedlingManager) }
        engineCallbacks.clear()
        TraceUtil.traceEnd()
    }

    private fun handleSDKInitFailed() {
        // Logs only; failure handling is the flag reset and callback notification in onFailed.
        GarsatiaLogger.i(TAG, "handleSDKInitFailed,to do")
    }

    internal fun addEngineCallback(callback: SeedlingEngine.InitSuccessCallback) {
        // A callback added after a result has been dispatched is not invoked here until a later
        // SDK result drains the list again.
        engineCallbacks.add(callback)
    }

    fun getSeedingManagerByEntrance(entrance: Entrance): ISeedlingManager? {
        if (isSeedlingSdkInitSuccess.not()) {
            GarsatiaLogger.w(
                TAG,
                "getSeedingManagerByEntrance return null" +
                        ",step1, not init or initing,entrance=$entrance"
            )
            return null
        }
        // 如果缓存中存在就直接使用，没有的话就再次获取
        if (seedlingManagerMap.containsKey(entrance.entranceType)) {
            val seedlingManager = seedlingManagerMap[entrance.entranceType]
            GarsatiaLogger.i(
                TAG,
                "getSeedingManagerByEntrance$entrance in cache,just return,"
                        + "seedlingManager = $seedlingManager"
            )
            return seedlingManager
        }
        val seedlingManager = SeedlingSdk.gainSeedlingManager(entrance.entranceType)
        if (seedlingManager == null) {
            GarsatiaLogger.w(
                TAG,
                "getSeedingManagerByEntrance,SeedlingSdk.gainSeedlingManager return null," +
                        "step2, not init or initializing,entrance=$entrance"
            )
            return null
        }
        val interceptorV2: ILaunchInterceptorV2? =
            configuration?.launchInterceptorMap?.get(entrance)
        val enableV2Callback = configuration?.enableV2Callback ?: false
        // A missing interceptor is only logged. Unlike onSuccess, this path still installs the
        // wrapper, with a null interceptor, rather than entranceActivityStarter.
        if (interceptorV2 == null) {
            GarsatiaLogger.w(
                TAG, "getSeedingManagerByEntrance," +
                        "launch interceptor of $entrance is null,not set interceptor," +
                        "interceptorMap =${configuration?.launchInterceptorMap}"
            )
        }
        seedlingManager.interceptStartActivity(
            SeedlingLaunchInterceptorWrapper(
                interceptorV2,
                enableV2Callback
            )
        )
        seedlingManagerMap[entrance.entranceType] = seedlingManager
        GarsatiaLogger.w(
            TAG, "getSeedingManagerByEntrance，save seedlingManager:[$seedlingManager] of " +
                    "$entrance to cache,seedlingManagerMap = $seedlingManagerMap"
        )
        return seedlingManager
    }

    fun init(
        app: Context,
        entrance: Entrance,
        launchInterceptor: ILaunchInterceptor?,
        engineType: SeedingEngineType?,
        configuration: Configuration
    ) {
        GarsatiaLogger.v(
            TAG,
            "begin init,entrance = $entrance,engineType = $engineType",
            true
        )
        // While setup is true, a second init returns before touching the entrance or
        // configuration; only onFailed or release sets it back to false.
        if (seedlingStatusMonitor.setup) {
            GarsatiaLogger.w(TAG, "init,seedlingStatusMonitor.setup == true,return .")
            return
        }
        TraceUtil.traceBegin("panta:sdk:SeedlingCardClient.init")
        seedlingStatusMonitor.setup = true
        GarsatiaLogger.w(
            TAG,
            "begin init ,mark seedlingStatusMonitor.setup = true,next step is" +
                    " initSeedlingSdkAsync"
        )
        this.entrance = entrance
        // Falls back to the given context when applicationContext is null.
        this.context = app.applicationContext ?: app

        this.configuration = configuration

        // The default starter is configured before the SDK starts, so it is ready if onSuccess
        // installs it.
        entranceActivityStarter.launchInterceptor = launchInterceptor
        entranceActivityStarter.enableV2Callback = configuration.enableV2Callback

        // A null engineType stays null after convert and is only logged by initSeedlingSdkAsync.
        initSeedlingSdkAsync(engineType?.convert(), configuration)
        TraceUtil.traceEnd()
    }

    private fun initSeedlingSdkAsync(
        engineType: EngineType?,
        configuration: Configuration
    ) {
        GarsatiaLogger.v(
            TAG,
            "begin initSeedlingSdkAsync,engine Type = $engineType"
        )
        // This flag is marked before the hasInit check, so it is set even when the SDK was already
        // started.
        seedlingStatusMonitor.hasUsOrContainerCard = true
        if (seedlingStatusMonitor.hasInit) {
            GarsatiaLogger.w(
                TAG,
                "initSeedlingSdkAsync,engine Type = $engineType,already inited."
            )
            return
        }
        if (context == null) {
            GarsatiaLogger.e(TAG, "initSeedlingSdkAsync failed,because context is null.")
            return
        }
        // begin init
        seedlingStatusMonitor.hasInit = true
        val config = buildSeedlingInitConfig(configuration)
        GarsatiaLogger.i(
            TAG,
            "begin initSeedlingSdkAsync,mark seedlingStatusMonitor.hasInit = true,"
                    + "seedlingConfig = $config "
        )
        SeedlingSdk.init(context!!, config, initCallback)
    }

    fun quit() {
        // Forwards to the SDK only; the flags, the cache and the queued callbacks stay as they
        // are.
        SeedlingSdk.quit()
    }

    fun release() {
        GarsatiaLogger.i(TAG, "begin seedling engine release.")
        this.engineCallbacks.clear()
        // The cached managers are dropped before SeedlingSdk.release, so later lookups must fetch
        // managers from the SDK again.
        this.seedlingManagerMap.clear()
        SeedlingSdk.release()
        this.seedlingStatusMonitor.setup = false
        this.seedlingStatusMonitor.hasUsOrContainerCard = false
        this.seedlingStatusMonitor.hasInit = false
        seedlingStatusMonitor.hasRegisterListener = false
        this.entranceInitCallback = null
    }
}
