package garsatia.app.groupcard

import android.content.Context

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import logging.PantanalLogger

import com.garsatia.fundation.internal.thread.DispatchersUtil

import java.util.concurrent.atomic.AtomicReference

import garsatia.app.bean.Entrance
import garsatia.app.groupcard.plugin.CardGroupPluginManager.Companion.sInstance
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.plugininterface.IPluginGroupCard

/**
 * for initialize card sdk
 */
public object CardGroupSdk {
  private const val TAG = "CardGroupSdk"

  /**
   * thread name
   */
  private const val INIT_THREAD_NAME = "gcp_plugin_init"

  private val interfaceDispatcher: CoroutineDispatcher by lazy {
    DispatchersUtil.createThreadPool { runnable -> Thread(runnable, INIT_THREAD_NAME) }.asCoroutineDispatcher()
  }

  // entrance that support init groupCard plugin
  private val supportGroupCardEntrance = listOf(1, 2)

  @Volatile
  public lateinit var appContext: Context

  /**
   * initialize status
   */
  public var initStatus: AtomicReference<InitStatus> =
    AtomicReference(InitStatus.NOT_INITIALIZED)

  /**
   * The switch for PluginHostContext configuration change event forward to all groupCard plugin
   */
  public var enableConfigurationChangeCallback: Boolean = true
    set(value) {
      // Toggling registers or unregisters on the plugin manager right away, even before init.
      // Setting the same value twice registers or unregisters twice.
      if (value) {
        sInstance.registerPluginContextConfigChange()
      } else {
        sInstance.unregisterPluginContextConfigChange()
      }
      field = value
    }

  /**
   * initialize the plugin manager
   *
   * @param appContext the host context
   * @param entrance which host entrance start this sdk init
   * @param groupCardPluginInitCallback callback for the init result
   */
  public fun init(
    appContext: Context,
    entrance: Entrance,
    groupCardPluginInitCallback: GroupCardPluginInitCallback
  ) {
    PantanalLogger.i(TAG, "init,entrance:${entrance}")
    // The status is read twice and set separately, not with compareAndSet, so two threads calling
    // init() at the same moment can both pass these checks and both launch doInit.
    if (initStatus.get() == InitStatus.INITIALIZING) {
      PantanalLogger.w(TAG, "init, initializing,not need to init again,just return!")
      return
    } else if (initStatus.get() == InitStatus.INITIALIZED) {
      PantanalLogger.i(TAG, "init,already initialed")
      // A repeated init after success reports success again right away, on the caller's thread,
      // without touching the plugin manager.
      groupCardPluginInitCallback.onSuccess()
      return
    }

    // Only entrance types 1 and 2 may start the plugin. Any other type fails with code 1004 and
    // leaves the status unchanged, so a later call from a supported entrance can still init.
    if (entrance.entranceType !in supportGroupCardEntrance) {
      val errorInfo = "entrance[$entrance] should not to init groupCard plugin"
      PantanalLogger.e(TAG, "init,$errorInfo")
      groupCardPluginInitCallback.onFailed(1004, errorInfo)
      return
    }

    // pre set the status to initializing to avoid launch twice if called init() again
    // in the interval from launch to doInit.
    initStatus.set(InitStatus.INITIALIZING)
    // Init runs on the dedicated "gcp_plugin_init" pool rather than the caller's thread, so init()
    // returns at once and the outcome arrives only through the callback. The scope is never kept
    // or cancelled.
    val scope = CoroutineScope(interfaceDispatcher)
    scope.launch {
      doInit(appContext, entrance, groupCardPluginInitCallback)
    }
  }

  /**
   * release the plugin manager
   */
  public fun release() {
    PantanalLogger.i(TAG, "release")
    // Only a fully initialized SDK is released. A release during INITIALIZING is ignored, so the
    // plugin stays loaded once that init finishes.
    if (initStatus.get() == InitStatus.INITIALIZED) {
      // set the status first so that a repeated release call is ignored.
      initStatus.set(InitStatus.NOT_INITIALIZED)
      val scope = CoroutineScope(interfaceDispatcher)
      // The status is already NOT_INITIALIZED while doRelease is still pending on the pool, so a
      // new init() can be queued before the old release has run.
      scope.launch {
        doRelease()
      }
    } else {
      PantanalLogger.i(TAG, "release fail, because has already release, just ignore")
    }
  }

  private fun doInit(
    appContext: Context,
    entrance: Entrance,
    groupCardPluginInitCallback: GroupCardPluginInitCallback
  ) {
    PantanalLogger.d(TAG, "doInit")
    // The context must be saved before the plugin manager init, because the plugin side may read
    // appContext while it starts.
    handleSaveContext(appContext)

    sInstance.init(entrance, groupCardPluginInitCallback)
  }

  private fun doRelease() {
    PantanalLogger.d(TAG, "doRelease")
    sInstance.release()
  }

  private fun handleSaveContext(appContext: Context) {
    var logInfo = "handleSaveContext,initAppContext, pkgName:${appContext.packageName}"
    // The application context is preferred, so an Activity passed in is not held by this object
    // for the life of the process. The passed context is used only when applicationContext is
    // null.
    appContext.applicationContext?.let {
      logInfo += ", use applicationContext"
      this.appContext = it
    } ?: run {
      logInfo += ", use appContext"
      this.appContext = appContext
    }
    PantanalLogger.i(TAG, logInfo)
  }

  /**
   * returns the group card wrapper of groupcard plugin
   *
   * @param cardCreator the card creator
   * @param decisionProxy the service decision proxy
   * @param contentManagerProxy the contentManager proxy
   */
  public fun gainGroupCardWrapper(
    cardCreator: ICardCreator,
    decisionProxy: IServiceDecisionProxy,
    contentManagerProxy: IContentManagerProxy
  ): IGroupCard? {
    PantanalLogger.i(TAG, "gainGroupCardWrapper")
    // Before init has finished, each accessor below returns null instead of reaching the plugin
    // manager, so callers must handle null until isInitSuccess() is true.
    if (initStatus.get() == InitStatus.INITIALIZED) {
      return sInstance.loadGroupCardWrapper(
        cardCreator,
        decisionProxy,
        contentManagerProxy
      )
    } else {
      PantanalLogger.i(TAG, "gainGroupCardWrapper invoke failed, since it is not init")
      return null
    }
  }

  /**
   * returns the plugin group card manager instance of groupcard plugin
   */
  public fun gainPluginGroupCardManager(): IPluginGroupCard? {
    PantanalLogger.i(TAG, "gainPluginGroupCardManager")
    if (initStatus.get() == InitStatus.INITIALIZED) {
      return sInstance.loadPluginGroupCardManager()
    } else {
      PantanalLogger.i(TAG, "gainPluginGroupCardManager invoke failed, since it is not init")
      return null
    }
  }

  /**
   * returns the plugin group card version of groupcard plugin
   */
  public fun getPluginGroupCardVision(): Int? {
    if (initStatus.get() == InitStatus.INITIALIZED) {
      return sInstance.getPluginGroupCardVersion()
    } else {
      PantanalLogger.i(TAG, "gainPluginGroupCard invoke failed, since it is not init")
      return null
    }
  }

  /**
   * returns the plugin group card version name of groupcard plugin
   */
  public fun getPluginGroupCardVisionName(): String? {
    if (initStatus.get() == InitStatus.INITIALIZED) {
      return sInstance.getPluginGroupCardVersionName()
    } else {
      PantanalLogger.i(TAG, "getPluginGroupCardVisionName invoke failed, since it is not init")
      return null
    }
  }

  public fun isInitSuccess(): Boolean {
    return initStatus.get() == InitStatus.INITIALIZED
  }

  /**
   * initialize state
   */
  public enum class InitStatus {
    // unInit
    NOT_INITIALIZED,

    // initializing
    INITIALIZING,

    // initialized
    INITIALIZED
  }

  /**
   * dispatch host's trim memory event to groupCard plugin
   *
   * @param level the trim memory level
   */
  public fun onTrimMemory(level: Int) {
    // Trim memory events that arrive before init finishes are dropped, not queued.
    if (initStatus.get() == InitStatus.INITIALIZED) {
      PantanalLogger.i(TAG, "onTrimMemory. level = $level")
      sInstance.onTrimMemory(level)
    } else {
      PantanalLogger.i(TAG, "onTrimMemory invoke failed, since it is not init")
    }
  }
}
