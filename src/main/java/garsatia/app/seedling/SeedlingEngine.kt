/*
 * Drives one card's seedling instance through loading, data updates, visibility and release, and
 * reports the outcome to an OnSeedlingCardLoadCallback. obtainView either starts a load
 * (obtainDefaultView, then executeObtainDefaultViewInternal, then the manager's startSeedling,
 * deferring through SeedlingCardClient when no manager is registered yet) or, once a seedling
 * exists, pushes the stored card bytes into it. The seedlingCallback's onLoadFinished stores the
 * seedling and chooses between reporting success at once and a timed wait for card data. It then
 * flushes pending bytes and runs the tasks queued by runOnSeedlingLoadFinished. Volatile flags
 * shared by main and background threads track loading, completion, waiting and release, and
 * releaseView tears all of them down.
 */
package garsatia.app.seedling

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.View
import com.oplus.seedling.sdk.CardBlurHandler
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.oplus.seedling.sdk.recommendlist.ServiceInfo
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.utils.ThreadUtils
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.GsonUtil
import logging.PantanalLogger
import sdkutils.MainThreadChecker
import sdkutils.TraceUtil
import garsatia.app.Card
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.loadEvent
import garsatia.app.bean.toCreateType
import garsatia.decision.IServiceDecision
import java.util.concurrent.CopyOnWriteArrayList

/**
 * @description 卡片引擎类，负责卡片加载、缓存、更新等核心逻辑
 */
internal class SeedlingEngine(
    private val cardInfo: CardViewInfo,
    private val loadCallback: OnSeedlingCardLoadCallback,
    private val card: Card,
    private val cardBlurHandlerWrapper: CardBlurHandler?,
    private val cardUniqueKey: String,
    private val serviceDecision: IServiceDecision?
) {
    /**
     * Keys written into the action params map by fillActionData and fillActionDataInner;
     * UNIT_SECONDS converts the seconds in waitCardDataTimeOut into the milliseconds that
     * Handler.postDelayed expects.
     */
    companion object {
        private const val TAG = "SeedCardEngine"
        const val CARD_ENTRANCE = "seedling_entrance"
        const val CREATE_CARD_CREATE_TYPE = "card_create_type"
        const val CREATE_CARD_SIZE = "card_size"
        const val CREATE_SERVICE_ID = "service_id"
        const val CREATE_BUSINESS_DATA = "business_data"
        const val ACTION_KEY_PAGE_ID = "page_id"
        const val ACTION_VERSION_CODE = "upk_version_code"

        const val SPLIT = "&"

        const val SERVICE_ID_WEATHER = 536871060
        const val SERVICE_ID_CALENDAR = 536875979

        const val UNIT_SECONDS = 1000L
    }

    /**
     * Set when the load-success report is deferred until card data arrives, so delayNotifyTask is
     * not posted twice; cleared either by the timer firing or by checkAndNotifySuccess.
     */
    @Volatile
    private var isWaitingCardData: Boolean = false

    /**
     * Supplies the value written under ACTION_KEY_PAGE_ID; after a load it reads currentPageId
     * from whichever seedling is current, so once the seedling is released it yields null and the
     * param becomes an empty string.
     */
    internal var pageIdGetter: (() -> String?)? = null

    /**
     * Preferred source for getUpkVersionCode; overwritten from the seedling on each successful
     * load.
     */
    internal var upkVersion: String? = ""

    /**
     * The loaded seedling; most public calls below become no-ops while it is null.
     */
    @Volatile
    internal var iSeedling: ISeedling? = null

    /**
     * Built once in init from serviceId and the unique card key; used in logs and handed to
     * CardLaunchInterceptorWrapper.
     */
    private var cardName: String = ""


    // seedling 是否已经在loading中，防止重复调用obtainDefaultView()
    @Volatile
    private var seedlingDefaultViewLoading: Boolean = false

    //seedling 是否加载成功，会在OnLoadFinished()中首次回调成功时设置为true
    @Volatile
    private var seedlingLoadFinished: Boolean = false

    /**
     * Once releaseView sets this, nothing in this class clears it, so any onLoadFinished that
     * arrives later destroys the new seedling instead of keeping it.
     */
    @Volatile
    private var isReleased: Boolean = false

    // 是否走到过onVisible,onVisible时置为true,INlvisible时置为false
    @Volatile
    private var onVisible : Boolean = false

    // obtainDefaultView()回调成功时，存储待执行的Task，成功后依次执行。
    private val pendingTasks = CopyOnWriteArrayList<() -> Unit>()

    /**
     * Bound to the main looper, so the delayed notify runs on the main thread whatever thread
     * posted it.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Fires after waitCardDataTimeOut seconds when no card data came in; reports partial success
     * with code 2008 and the loaded view, and bails out if releaseView already cleared iSeedling.
     */
    private val delayNotifyTask: Runnable by lazy { Runnable {
        if (iSeedling == null) {
            PantanalLogger.w(TAG, "${buildLogPreMsg()},delayNotifyTask,iSeedling is null,maybe alread released.")
            return@Runnable
        }
        PantanalLogger.w(TAG, "${buildLogPreMsg()},delayNotifyTask,notify onPartSuccess,view = ${iSeedling?.view}")
        loadCallback.onPartSuccess(iSeedling!!.view, 2008)
        isWaitingCardData = false
    } }
    /**
     * Card bytes waiting to be pushed into the seedling; obtainView stores only non-empty arrays,
     * and seedlingUpdateData nulls this after the push so the same bytes are not sent twice.
     */
    @Volatile
    private var uiDataBytes : ByteArray? = null

    init {
        cardName = createCardName()
    }

    /**
     * Receives the load result from startSeedling; both onFailed variants funnel into
     * handleLoadFailed, so queued tasks are dropped on any failure.
     */
    private val seedlingCallback = object : SeedlingCallback {

        // This variant carries no code, so 2048 is passed in its place.
        override fun onFailed(errorMsg: String) {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},startSeedling,onFailed: errorMsg = $errorMsg")
            handleLoadFailed(2048, errorMsg)
        }

        override fun onFailed(errorCode: Int, errorMsg: String) {
            val size = pendingTasks.size
            PantanalLogger.e(TAG, "${buildLogPreMsg()},startSeedling,onFailed,listener size = $size,errorCode = $errorCode ,msg= $errorMsg")
            handleLoadFailed(errorCode, errorMsg)
        }

        // Forwarded straight to the load callback without touching any of the load flags.
        override fun onFirstFrame(seedling: ISeedling, view: View?) {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},onFirstFrame,seedling = $seedling,view = $view")
            loadCallback.onFirstFrame(view)
        }

        override fun onLoadFinished(seedling: ISeedling) {
            val size = pendingTasks.size
            val isRelease = isReleased
            PantanalLogger.i(TAG, "${buildLogPreMsg()},startSeedling,onLoadFinished,listener size = $size,isRelease = $isRelease" +
                        ",seedling = $seedling.seedling.getCodeContext() ${seedling.codeContext}")
            // A release that happened while loading leaves isReleased set; the freshly created
            // seedling is destroyed and no success or failure is reported.
            if (isReleased) {
                handleReleaseCard(seedling)
                return
            }
            cardInfo.loadEvent.addStepRecord(400, 60, false)
            // The order matters: the seedling is saved before the interceptor, notify and update
            // steps read iSeedling; the success decision sees uiDataBytes before doUpdateCardData
            // consumes them; pending tasks run last, after seedlingLoadFinished is true.
            saveSeedlingData(seedling)
            setCardLaunchInterceptor()
            handleNotifyResultImmediatelyOrDelay()
            doUpdateCardData()
            executePendingTasks()
        }
    }

    /**
     * Installs the interceptor on the current seedling so that card-triggered activity starts pass
     * through CardLaunchInterceptorWrapper; with no interceptor configured, nothing is installed.
     */
    private fun setCardLaunchInterceptor() {
        val cardLaunchInterceptor = cardInfo.cardLaunchInterceptor
        PantanalLogger.v(TAG, "${buildLogPreMsg()},setCardLaunchInterceptor cardLaunchInterceptor=$cardLaunchInterceptor,iSeedling=$iSeedling")
        if (cardLaunchInterceptor == null) {
                PantanalLogger.w(TAG, "${buildLogPreMsg()},obtainDefaultView, cardLaunchInterceptor is null, not set interceptor")
        } else {
            // 卡片跳转前回调拦截
            iSeedling?.interceptStartActivity(CardLaunchInterceptorWrapper(cardLaunchInterceptor,card,cardName))
        }
    }

    /**
     * True only when serviceInfo exists and its needToWaitCardData is true; a null serviceInfo
     * counts as no wait.
     */
    private fun checkCurCardNeedWaitCardData() : Boolean {
        val result = cardInfo.serviceInfo?.needToWaitCardData == true
        PantanalLogger.i(TAG, "${buildLogPreMsg()},checkCurCardNeedWaitCardData,result = $result,serviceInfo = ${cardInfo.serviceInfo}")
        return result
    }

    /**
     * pageIdGetter closes over the field, not over the seedling parameter, so it follows later
     * changes to iSeedling, including setISeedling and release.
     */
    private fun saveSeedlingData(seedling: ISeedling) {
        iSeedling = seedling
        seedlingDefaultViewLoading = false
        seedlingLoadFinished = true
        pageIdGetter = { iSeedling?.currentPageId }
        upkVersion = iSeedling?.upkVersion
    }

    /**
     * Used only once the engine has been released: the seedling just delivered is destroyed here,
     * and the event is added to the load trace when a tracking context exists.
     */
    private fun handleReleaseCard(seedling: ISeedling) {
        val errorMsg = "${buildLogPreMsg()},handleReleaseCard,$cardName" + ",startSeedling,onLoadFinished but Card isReleased,no more notify."
        PantanalLogger.i(TAG, errorMsg)
        // 已经进入过releaseView,就需要释放掉onLoadFinished中多创建的seedling。
        seedling.destroy()
        TrackEventManager.getInstance().context?.let {
            cardInfo.loadEvent.addInfoToTrace(it, errorMsg)
        }
    }

    /**
     * Resets both load flags so a later obtainView can start over, and discards queued tasks
     * because no loaded seedling will be there to run them.
     */
    private fun handleLoadFailed(errorCode: Int, errorMsg: String) {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},handleLoadFailed,errorCode = $errorCode,msg= $errorMsg")
        seedlingDefaultViewLoading = false
        seedlingLoadFinished = false
        loadCallback.onError(errorCode, errorMsg)
        clearPendingTasks()
    }

    /**
     * Either reports success now or arms the timer; if an earlier onLoadFinished already armed it,
     * nothing is posted again. Example: a waitCardDataTimeOut of 3 posts delayNotifyTask with a
     * 3000 ms delay.
     */
    private fun handleNotifyResultImmediatelyOrDelay() {
        if (shouldNotifySuccessImmediately()) {
            PantanalLogger.v(TAG, "${buildLogPreMsg()},handleNotifyResultImmediatelyOrDelay,startSeedling,onLoadFinished,notify onSuccess,view = ${iSeedling?.view}.")
            iSeedling?.let {
                loadCallback.onSuccess(it.view)
            }
        } else {
            // 查看定时任务是否已经post，如果已经post，就不需要再次添加
            if (isWaitingCardData) {
                PantanalLogger.w(TAG, "${buildLogPreMsg()},handleNotifyResultImmediatelyOrDelay,isWaitingCardData = true,already posted delay task,do nothing.")
            } else {
                // delay notify，等待卡片数据回来后，再notify。
                PantanalLogger.i(TAG, "${buildLogPreMsg()},handleNotifyResultImmediatelyOrDelay,startSeedling,onLoadFinished,post delay notify task,delay = ${cardInfo.waitCardDataTimeOut} seconds.")
                isWaitingCardData = true
                handler.postDelayed(delayNotifyTask, cardInfo.waitCardDataTimeOut * UNIT_SECONDS)
            }
        }
    }

    private fun buildLogPreMsg(): String {
        return cardUniqueKey
    }

    /**
     * Needs a seedling and non-empty bytes; the != false test rejects both null bytes (isEmpty
     * yields null) and empty bytes (isEmpty yields true). From a non-main thread the push is
     * handed to the main thread.
     */
    private fun doUpdateCardData() {
        if (iSeedling == null) {
            PantanalLogger.w(TAG, "${buildLogPreMsg()},doUpdateCardData failed, iSeedling is null.")
            return
        }
        if (uiDataBytes?.isEmpty() != false) {
            PantanalLogger.w(TAG, "${buildLogPreMsg()},doUpdateCardData failed,uiData is empty.")
            return
        }
        if (!MainThreadChecker.isMainTread()) {
            ThreadUtils.runOnMainThread {
                seedlingUpdateData()
            }
        } else {
            seedlingUpdateData()
        }
    }

    /**
     * Checks the bytes again because this may run later, after the hop to the main thread; it then
     * clears them whether or not they were sent.
     */
    private fun seedlingUpdateData() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},doUpdateCardData success,startSeedling,onLoadFinished,dataSize = ${uiDataBytes?.size}, $iSeedling seedling.updateData()")
        if (uiDataBytes?.isNotEmpty() == true) {
            iSeedling?.updateData(uiDataBytes!!)
        }
        uiDataBytes = null
    }

    /**
     * Called when card data shows up after the load; it acts only while a wait is armed, cancels
     * the timer so onPartSuccess cannot follow, and reports full success. When iSeedling is null,
     * the lambda after ?: is invoked and only logs.
     */
    private fun checkAndNotifySuccess() {
        if (!isWaitingCardData) {
            PantanalLogger.v(TAG, "${buildLogPreMsg()}, checkShouldNotifySuccess, isWaitingCardData is false,do nothing.")
            return
        }
        PantanalLogger.v(TAG, "${buildLogPreMsg()}, checkShouldNotifySuccess, card data come,do notify load success.")
        isWaitingCardData = false
        handler.removeCallbacks(delayNotifyTask)
        iSeedling?.let { loadCallback.onSuccess(it.view) } ?: {
            PantanalLogger.i(TAG, "${buildLogPreMsg()}, checkShouldNotifySuccess, iSeedling is null,do nothing,isReleased=$isReleased")
        }()
    }

    /**
     * Locks the same list as executePendingTasks and runOnSeedlingLoadFinished, so a clear cannot
     * interleave with a run-then-clear pass or an add.
     */
    private fun clearPendingTasks() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},clearPendingTasks begin,pendingTasks size = ${pendingTasks.size}")
        synchronized(pendingTasks) {
            pendingTasks.clear()
        }
    }

    /**
     * Returns true only when no seedling exists and a new load may start; otherwise it pushes the
     * pending bytes into the existing seedling and returns false, so that seedling is updated
     * rather than started again.
     */
    private fun checkSeedLingManagerStartSeedLing() : Boolean {
        // 如果已经有ISeedling，直接使用iSeedling.update数据。
        if (iSeedling == null) {
            return true
        }
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()}, checkSeedLingManagerCanStartLoadCard,iSeedling != null,start to doUpdateCardData"
        )
        doUpdateCardData()
        return false
    }

    /**
     * Runs queued tasks in insertion order while holding the lock, then empties the list; called
     * from onLoadFinished.
     */
    private fun executePendingTasks() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},executePendingTasks begin,pendingTasks size = ${pendingTasks.size}")
        synchronized(pendingTasks) {
            pendingTasks.forEach {
                it.invoke()
            }
            pendingTasks.clear()
        }
    }

    /**
     * 执行获取seedlingHostView的底层逻辑
     * 注意：此方法可能在子线程被调用，不要直接访问UI相关操作
     */
    private fun executeObtainDefaultViewInternal(context: Context) {

        // Assigned inside the lock on SeedlingCardClient's class, so the null check and the
        // callback registration below happen under one lock.
        val seedlingManager: ISeedlingManager?

        synchronized(SeedlingCardClient::class.java) {
            // 从映射关系中获取真正提供该卡片的manager
            seedlingManager = SeedlingCardClient.getSeedingManagerByEntrance(cardInfo.entrance)
            if (seedlingManager == null) {
                PantanalLogger.i(TAG, "${buildLogPreMsg()}, obtainDefaultView: seedlingManager is null,maybe initializing,add pending callback and startSeedling later.")
                // UPK路径在后台线程查询时使用后台线程回调
                SeedlingCardClient.callbackInBackground = cardInfo.enableQueryUpkPathForEngine
                // On success it looks the manager up by entrance again, prefers that one and falls
                // back to the manager it was handed; a mismatch between the two is only logged.
                SeedlingCardClient.addEngineCallback(object : InitSuccessCallback {
                    override fun onSuccess(seedlingManagerFromCallback: ISeedlingManager) {
                        val targetSeedlingManager = SeedlingCardClient.getSeedingManagerByEntrance(cardInfo.entrance)
                        PantanalLogger.i(TAG, "${buildLogPreMsg()}," + "InitSuccessCallback onSuccess,execute pending task,begin to startSeedling,cardName = $cardName" +
                                    ",iSeedlingManager = $seedlingManagerFromCallback" + "targetSeedlingManager = $targetSeedlingManager", true)

                        val seedlingIntent = buildSeedCardIntent()
                        cardInfo.loadEvent.addStepRecord(400, 50, false)

                        if (targetSeedlingManager != seedlingManagerFromCallback) {
                            PantanalLogger.w(TAG,
                                "${buildLogPreMsg()},InitSuccessCallback onSuccess,execute pending task,begin to startSeedling,seedlingManger not match")
                        }
                        TraceUtil.beginSection("panta:sdk:SeedlingEngine.startSeedling")
                        // Gives up the start when a seedling has been stored in the meantime; the
                        // stored bytes go to that seedling instead.
                        if (checkSeedLingManagerStartSeedLing()) {
                            if (targetSeedlingManager != null) {
                                PantanalLogger.i(TAG, "${buildLogPreMsg()}," +
                                            "InitSuccessCallback onSuccess,execute pending task,use seedlingManager from map to startSeedling")
                                targetSeedlingManager.startSeedling(context, seedlingIntent, seedlingCallback)
                            } else {
                                PantanalLogger.i(TAG, "${buildLogPreMsg()}," +
                                            "InitSuccessCallback onSuccess,execute pending task,use seedlingManager from callback to startSeedling")
                                seedlingManagerFromCallback.startSeedling(context, seedlingIntent, seedlingCallback)
                            }
                        }
                        // Pairs with beginSection above; no return sits between them, so the
                        // section is closed on every path through onSuccess.
                        TraceUtil.endSection()
                    }

                    // Clears only the loading flag, so a later obtainDefaultView can try again;
                    // queued tasks stay in the list.
                    override fun onFailed() {
                        seedlingDefaultViewLoading = false
                        PantanalLogger.w(TAG, "${buildLogPreMsg()},InitSuccessCallback onFailed,resetseedlingDefaultViewLoading to false. ")
                    }
                })
                // No load starts on this path; seedlingDefaultViewLoading stays true until the
                // callback above runs or fails, which turns repeated obtainDefaultView calls away.
                return
            }
        }
        val seedlingIntent = buildSeedCardIntent()
        PantanalLogger.i(TAG, "${buildLogPreMsg()}, obtainDefaultView,begin to startSeedling,seedlingIntent = $seedlingIntent", true)

        cardInfo.loadEvent.addStepRecord(400, 50, false)
        if (checkSeedLingManagerStartSeedLing()) {
            seedlingManager?.startSeedling(context, seedlingIntent, seedlingCallback)
        }
    }

    /**
     * 获取SeedlingHostView,并且加载卡片内容，最终调用SeedlingCallback中获取创建结果。
     * 可能在主线程或子线程调用，内部仅在必要时切换线程
     */
    private fun obtainDefaultView(context: Context) {
        // The flag is set before any thread hop. It is cleared only by a finished load, a failure,
        // a failed manager init or releaseView, so repeated calls while a load is in flight return
        // here.
        if (seedlingDefaultViewLoading) {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},obtainDefaultView already called,startSeedling ing...no need startSeedling again,no need to call again.")
            return
        }

        cardInfo.loadEvent.addStepRecord(400, 30, false)
        seedlingDefaultViewLoading = true
        
        // 明确判断是否需要切换到后台线程，避免不必要的线程切换
        val needSwitchThread = cardInfo.enableQueryUpkPathForEngine && Looper.getMainLooper() == Looper.myLooper()
        
        PantanalLogger.i(TAG, "${buildLogPreMsg()},begin to obtainDefaultView,needSwitchThread = $needSwitchThread,threadName=${Thread.currentThread().name}, enableQueryUpkPathForEngine=${cardInfo.enableQueryUpkPathForEngine}")
        
        // A main-thread call with the UPK lookup enabled moves to a background thread, because
        // buildSeedCardIntent then calls StaticSdk.getUpkInfo; from a background thread, or with
        // the lookup off, the work runs in place.
        if (needSwitchThread) {
            // 主线程调用且需要fillUpkEntityInfo，切换到后台线程执行
            PantanalLogger.i(TAG, "${buildLogPreMsg()},obtainDefaultView on main thread and need fillUpkEntityInfo, switch to background thread")
            ThreadUtils.runOnBackgroundThread {
                executeObtainDefaultViewInternal(context)
            }
        } else {
            // 子线程调用或不需要fillUpkEntityInfo，直接执行
            executeObtainDefaultViewInternal(context)
        }
    }

    /**
     * 设置卡片创建需要的参数
     *
     * @param params 卡片创建需要的参数
     */
    fun fillActionData(params: MutableMap<String, String>?, containInitData: Boolean = false) {
        // Mutates the map in place and ignores a null map; the page id falls back to an empty
        // string, and initData goes under business_data only when containInitData is true,
        // matching fillActionDataInner with isNotifySizeChanged false.
        params?.apply {
            put(CREATE_SERVICE_ID, cardInfo.serviceId)
            put(CREATE_CARD_CREATE_TYPE, cardInfo.isRecommend.toCreateType().toString())
            put(CREATE_CARD_SIZE, cardInfo.sizeCode.toString())
            put(CARD_ENTRANCE, cardInfo.entrance.entranceType.toString())
            put(ACTION_KEY_PAGE_ID, pageIdGetter?.invoke() ?: "")
            put(ACTION_VERSION_CODE, getUpkVersionCode())
            if (containInitData) {
                put(CREATE_BUSINESS_DATA, cardInfo.initData)
            }
        }
    }

    /**
     * Falls back from the engine's upkVersion to a non-zero serviceInfo.versionCode, then to an
     * empty string. Example: upkVersion "" and versionCode 12 give "12"; a null serviceInfo gives
     * "".
     */
    private fun getUpkVersionCode() = if (!upkVersion.isNullOrEmpty()) {
        upkVersion.toString()
    } else if (cardInfo.serviceInfo != null &&  cardInfo.serviceInfo?.versionCode != 0L) {
        cardInfo.serviceInfo?.versionCode.toString()
    } else {
        PantanalLogger.w(TAG, "getUpkVersionCode " +
                "fail engine upkVersion: $upkVersion , cardInfo.serviceInfo : ${cardInfo.serviceInfo}")
        ""
    }

    /**
     * 设置卡片创建需要的参数
     *
     * @param params 卡片创建需要的参数
     */
    fun fillActionDataBySizeChanged(
        params: MutableMap<String, String>?, oldAndNewSize: String) {
            // Passes containInitData and isNotifySizeChanged as true, so business_data carries
            // oldAndNewSize rather than initData.
            fillActionDataInner(params, true, true, oldAndNewSize)
    }

    /**
     * 填充卡片操作需要的参数
     * @param params 需要填充的参数
     * @param containInitData 是否包含初始化数据，默认为false
     * @param isNotifySizeChanged 是否是尺寸变化通知，默认为false
     * @param oldAndNewSize 旧尺寸和新尺寸的字符串表示，默认为空字符串
     */
    private fun fillActionDataInner(
        params: MutableMap<String, String>?,
        containInitData: Boolean = false,
        isNotifySizeChanged: Boolean = false,
        oldAndNewSize: String = ""
    ) {
        // Existing values for these keys are overwritten; when containInitData is false,
        // business_data is left as it was.
        params?.apply {
            put(CREATE_SERVICE_ID, cardInfo.serviceId)
            put(CREATE_CARD_CREATE_TYPE, cardInfo.isRecommend.toCreateType().toString())
            put(CREATE_CARD_SIZE, cardInfo.sizeCode.toString())
            put(CARD_ENTRANCE, cardInfo.entrance.entranceType.toString())
            put(ACTION_KEY_PAGE_ID, pageIdGetter?.invoke() ?: "")
            put(ACTION_VERSION_CODE, getUpkVersionCode())
            if (containInitData) {
                if (isNotifySizeChanged) {
                    put(CREATE_BUSINESS_DATA, oldAndNewSize)
                } else {
                    put(CREATE_BUSINESS_DATA, cardInfo.initData)
                }
            }
        }
    }

    private fun createCardName(): String {
        return "${cardInfo.serviceId}_${cardInfo.generateUniqueCardKey()}"
    }

    /**
     * Copies the card's serviceInfo field by field into the ServiceInfo type the intent takes;
     * returns null when the card has none, and a null subdomain becomes an empty string.
     */
    private fun parseToSeedServiceInfo(cardInfo: CardViewInfo): ServiceInfo? {
        val si = cardInfo.serviceInfo ?: return null
        return ServiceInfo(
            si.serviceId,
            si.serviceType,
            si.supportCardSizes,
            si.score,
            si.supportEntrance,
            si.initData,
            si.timeStamp,
            si.versionCode,
            si.isParamsSendToSeedling,
            si.cannotReduceRecommend,
            si.forceRebuild,
            si.serviceCategory,
            si.channelType,
            si.intentCategory,
            si.isGuaranteedCard,
            si.seedlingType,
            si.subdomain ?: "",
            hostPackage = si.hostPackage,
            extras = si.extras,
            instanceId = si.instanceId,
            newSeedlingCardOptions = si.newSeedlingCardOptions,
            intentId = si.intentId,
            policy = si.policy,
            sizeToCardType = si.sizeToCardType,
            cloudRemindSwitch = si.cloudRemindSwitch,
        )
    }

    /**
     * Takes the card's own extraData first, then serviceInfo.extras, then the extras of the first
     * cached recommendation with the same serviceId; returns null when none match, and
     * buildSeedCardIntent replaces that with an empty ArrayMap.
     */
    private fun getExtraData(): ArrayMap<String, Any?>? {
        //在请求中心就把数据放在了icard的extraData中
        if (cardInfo.extraData != null) {
            return cardInfo.extraData
        }
        //如果那边没有放serviceInfo中拿
        if (cardInfo.serviceInfo?.extras != null) {
            return cardInfo.serviceInfo?.extras
        }
        return serviceDecision?.cacheRecommendList?.find { it.serviceId == cardInfo.serviceId }?.extras
    }

    /**
     * After construction, fillCardUiData and then fillUpkEntityInfo each read
     * seedlingIntent.extraData, add an entry and write it back, so the systemInitData entry set by
     * the first is still there after the second.
     */
    private fun buildSeedCardIntent(): SeedlingIntent {
        val seedlingIntent = SeedlingIntent(
            cardInfo.serviceId,
            getCardSize(),
            cardInfo.sizeList,
            cardInfo.initData,
            cardInfo.allowUIBackground,
            cardInfo.timestamp,
            !cardInfo.isRecommend,
            getExtraData() ?: ArrayMap(),
            cardInfo.isAbnormal,
            cardInfo.isEntranceTriggerCardClick,
            cardInfo.extraDataToEngine,
            cardInfo.extraDataToEngineList,
            parseToSeedServiceInfo(cardInfo),
            cardBlurHandlerWrapper,
            cardUniqueKey
        )

        fillCardUiData(seedlingIntent)

        cardInfo.loadEvent.addStepRecord(400, 40, false)
        PantanalLogger.i(TAG, "${buildLogPreMsg()},buildSeedCardIntent,thread= ${Thread.currentThread().name}, intent = $seedlingIntent")
        fillUpkEntityInfo(seedlingIntent)
        PantanalLogger.d(TAG, "${buildLogPreMsg()}, buildSeedCardIntent upkEntityJson = ${seedlingIntent.extraData?.get("upkEntityJson")}")
        return seedlingIntent
    }

    private fun buildFullCardUiData(): String {
        // cardUiData is spliced in without quoting or escaping, so it must already be JSON text;
        // for example cardUiData {"t":1} yields {"initData":{"t":1}}.
        return "{\"initData\":${cardInfo.cardUiData}}"
    }


    /**
     * Leaves a non-empty string already stored under systemInitData untouched; otherwise, when
     * cardUiData has content, it stores the wrapped form under that key, creating extraData when
     * it is null.
     */
    private fun fillCardUiData(seedlingIntent: SeedlingIntent) {
        val systemInitData = if (!cardInfo.cardUiData.isNullOrEmpty()) {
            seedlingIntent.extraData?.get("systemInitData")
        } else {
            null
        } as? String
        if (!systemInitData.isNullOrEmpty()) {
            PantanalLogger.i(TAG, "extraData already has value = ${systemInitData},do nothing!")
            return
        }
        if (cardInfo.cardUiData.isNullOrEmpty()) {
            PantanalLogger.i(TAG,"fillCardUiData do nothing!")
            return
        }
        val dataLength = cardInfo.cardUiData?.length ?: 0
        val extraData = seedlingIntent.extraData ?: ArrayMap()
        extraData.put("systemInitData", buildFullCardUiData())
        seedlingIntent.extraData = extraData
        PantanalLogger.i(TAG, "fillCardUiData done,extraData = $extraData,dataLength=$dataLength")
    }


    /**
     * Runs only with enableQueryUpkPathForEngine; it serializes the UPK info for the intent's
     * serviceId and the service's versionCode to JSON under upkEntityJson. This is the step that
     * obtainDefaultView moves off the main thread.
     */
    private fun fillUpkEntityInfo(seedlingIntent: SeedlingIntent) {
        if (!cardInfo.enableQueryUpkPathForEngine) {
            PantanalLogger.i(TAG, "fillUpkEntityInfo, not enableQueryUpkPathForEngine")
            return
        }

        // 使用StaticSdk获取UPK信息
        val upkEntity = StaticSdk.getUpkInfo(
            seedlingIntent.serviceId, 
            cardInfo.serviceInfo?.versionCode, 
            null
        )

        val json = GsonUtil.toJson(upkEntity)
        val extraData = seedlingIntent.extraData ?: ArrayMap()
        extraData["upkEntityJson"] = json
        seedlingIntent.extraData = extraData
        PantanalLogger.i(TAG, "fillUpkEntityInfo,UPK INFO = $upkEntity")
    }

    /**
     * A size of 0 is treated as unset and falls back to the first entry of sizeList, or 0 when
     * that list is empty. Example: size 0 with sizeList [4, 2] gives 4.
     */
    private fun getCardSize() : Int  {
        val resultSize = if (cardInfo.size == 0) {
            cardInfo.sizeList.firstOrNull() ?: 0
        } else {
            cardInfo.size
        }
        PantanalLogger.v(TAG, "${buildLogPreMsg()},getCardSize resultSize:$resultSize, originSize:${cardInfo.size}, sizeList:${cardInfo.sizeList}")
        return resultSize
    }


    // 获取seedling执行操作接口
    fun runOnSeedlingLoadFinished(task: () -> Unit) {
        // 如果Seedling处于加载中或者没有加载成功，添加到pendingTasks中，等待加载完成后执行。
        if (seedlingDefaultViewLoading || !seedlingLoadFinished) {
            PantanalLogger.d(TAG, "${buildLogPreMsg()},runOnSeedlingLoadFinished need add pendingTasks cardName: $cardName" +
                ", seedlingDefaultViewLoading: $seedlingDefaultViewLoading, seedlingLoadFinished: $seedlingLoadFinished")
            // Queued tasks run in executePendingTasks after the next successful load; a failure or
            // releaseView drops them instead.
            synchronized(pendingTasks) {
                pendingTasks.add(task)
            }
        } else {
            // Once the load has finished and no new load is running, the task runs at once on the
            // caller's thread.
            task.invoke()
        }

    }

    /**
     * Lets outside code report that card data arrived by another path, which ends an armed wait
     * the same way obtainView does.
     */
    fun notifyCardDataWasIntercepted() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},notifyCardDataWasIntercepted,isWaitingCardData=$isWaitingCardData")
        checkAndNotifySuccess()
    }

    // 根据卡片数据、等待超时时间和服务配置判定是否立即通知加载成功
    private fun shouldNotifySuccessImmediately(): Boolean {
        // The checks run in order: pending bytes, then a timeout of 0 or less, then the service's
        // needToWaitCardData; the first one that matches reports success at once. Example: no
        // bytes, a timeout of 5 and needToWaitCardData true give false, so a 5-second timer is
        // armed.
        if (uiDataBytes?.isNotEmpty() == true) {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},shouldNotifySuccessImmediately return true,data size = ${uiDataBytes?.size}")
            return true
        }
        if (cardInfo.waitCardDataTimeOut <= 0) {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},shouldNotifySuccessImmediately return true,waitCardDataTimeOut = ${cardInfo.waitCardDataTimeOut}")
            return true
        }
        if (!checkCurCardNeedWaitCardData()) {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},shouldNotifySuccessImmediately return true,service no need wait card data.serviceId = ${cardInfo.serviceId}," )
            return true
        }
        PantanalLogger.i(TAG, "${buildLogPreMsg()},shouldNotifySuccessImmediately go default,return false,need to wait card data,then notify success." )
        return false
    }

    /**
     * Only non-empty data replaces the stored bytes. With no seedling it starts a load, and the
     * bytes are pushed from onLoadFinished; with a seedling it pushes them now and ends any armed
     * wait.
     */
    fun obtainView(data: ByteArray?, context: Context) {
        PantanalLogger.i(
            TAG, "${buildLogPreMsg()}, begin to obtainView or updateData," +
                    " dataSize = ${data?.size}, seedlingIsLoading: $seedlingDefaultViewLoading," +
                    ", isWaitingCardData: $isWaitingCardData" + ",,iSeedling = $iSeedling", true
        )
        if (data?.isNotEmpty() == true) {
            this.uiDataBytes = data
        }
        if (iSeedling == null) {
            PantanalLogger.w(TAG, "${buildLogPreMsg()}, obtainView,seedling is null,obtainDefaultView")
            obtainDefaultView(context)
        } else {
            // Tests uiDataBytes rather than data, so bytes stored by an earlier call still count
            // here.
            if (uiDataBytes?.isNotEmpty() != true) {
                PantanalLogger.w(TAG, "${buildLogPreMsg()}, obtainView,seedling is not null,but data is null,do nothing.")
                return
            }
            cardInfo.loadEvent.setLoadType(3)
            doUpdateCardData()
            checkAndNotifySuccess()
            PantanalLogger.v(TAG, "${buildLogPreMsg()}, obtainView already loaded,do update data done,data size = ${data?.size}")
        }
    }

    /**
     * isReleased is set before the seedling is destroyed, so an onLoadFinished still in flight
     * destroys its own seedling; the timer is cancelled and the flags and tasks are cleared so
     * nothing more is reported.
     */
    fun releaseView() {
        cardInfo.loadEvent.addStepRecord(1100, 21, false)
        PantanalLogger.i(TAG, "${buildLogPreMsg()},releaseView: seedling = $iSeedling  $cardName")
        isReleased = true
        iSeedling?.destroy()
        iSeedling = null
        seedlingLoadFinished = false
        seedlingDefaultViewLoading = false
        handler.removeCallbacks(delayNotifyTask)
        clearPendingTasks()
    }

    fun onVisible() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},$cardName, onVisible = $onVisible" +
                " , iSeedling = $iSeedling" + " seedlingLoadFinished:$seedlingLoadFinished" +
                " seedlingDefaultViewLoading:${seedlingDefaultViewLoading}"
        )
        cardInfo.loadEvent.addStateRecord(600, 20)
        // The onVisible flag keeps onShow and onHide paired: repeated calls send onShow once until
        // onInVisible runs. Calls made before a seedling exists are dropped, not replayed.
        if (iSeedling != null && !onVisible) {
            onVisible = true
            iSeedling?.onShow()
        }
    }

    fun onInVisible() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},$cardName, onInVisible = ${!onVisible}")
        cardInfo.loadEvent.addStateRecord(700, 20)
        if (iSeedling != null && onVisible) {
            onVisible = false
            iSeedling?.onHide()
        }
    }

    /**
     * These pass-throughs return null or do nothing while no seedling is loaded.
     */
    fun getViewProperty(view: View, key: String): Any? {
        return iSeedling?.getViewProperty(view, key)
    }

    fun setViewStatusListener(view: View, listener: IViewStatusListener?) {
        iSeedling?.setViewStatusListener(view, listener)
    }

    fun setDynamicConfiguration(view: View, configurations: Bundle) {
        iSeedling?.setDynamicConfiguration(view, configurations)
    }

    fun getViewScreenShot(): Bitmap? {
        return iSeedling?.viewScreenshot
    }

    fun setPageIdGetter(pageIdGetter: (() -> String?)?) {
        this.pageIdGetter = pageIdGetter
    }

    fun setUpkVersion(upkVersion: String?) {
        this.upkVersion = upkVersion
    }


    fun getPageIdGetter(): (() -> String?)? {
        return pageIdGetter
    }

    /**
     * Replaces the reference only; the load flags, pageIdGetter and upkVersion are left as they
     * are.
     */
    fun setISeedling(iSeedling: ISeedling?) {
        this.iSeedling = iSeedling
    }

    fun getISeedling(): ISeedling? {
        return this.iSeedling
    }

    fun getUpkVersion(): String? {
        return upkVersion
    }


    /**
     * Registered with SeedlingCardClient when no manager exists yet for the entrance; onSuccess
     * starts the load, and onFailed lets a later obtainView try again.
     */
    interface InitSuccessCallback {
        fun onSuccess(iSeedlingManager: ISeedlingManager)
        fun onFailed()
    }
}
