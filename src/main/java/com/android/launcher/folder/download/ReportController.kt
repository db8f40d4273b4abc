/*
 * Reports launcher folder events to an app-market service over a bound IApiEngine interface:
 * folder open and hide, in-folder element clicks, and exposures and clicks of recommended apps.
 * One shared instance binds the service through the created Launcher activity when it is needed.
 * Most report methods post to the UI helper executor, which starts binding if no service proxy is
 * held and the feature flag is on, then either sends the request at once over a live binder or
 * queues it. Queued requests run on a thread pool after onServiceConnected, and unbinding drops
 * any that are left. Exposed apps, the folder id, the switch states and the last click's biz type
 * and request id are state kept between calls.
 */
package com.android.launcher.folder.download

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import com.android.common.config.FeatureOption
import com.android.common.util.PackageCompatUtils
import com.android.launcher.Launcher
import com.android.launcher.folder.recommend.SwitchManageHelper
import com.android.launcher.folder.recommend.bean.AppStatBean
import com.android.launcher.folder.recommend.market.ApiConstant
import com.android.launcher.folder.recommend.market.CallMarketImpl
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.folder.OplusFolderPagedView
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.market.aidl.IApiEngine
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReportController: MarketServiceManager.IMarketServiceClient {
    companion object {
        /**
         * Combined with the market package in startReportService to pick the service to bind.
         */
        private const val MARKET_RECOMMEND_SERVICE_ACTION = "com.oplus.market.action.EXTERNAL_API_SERVICE"
        const val TAG = "ReportController"

        const val REPORT_POST_DELAY = 1000L

        /**
         * Holds the controller's monitor while it checks and clears the connection state. A null
         * proxy or a dead binder skips unbinding and leaves the rest of the state as it is.
         */
        private fun runUnbindService(controller: ReportController, context: Context) {
            synchronized(controller) {
                val tmpService = controller.mReportService
                val binderAlive = tmpService?.asBinder()
                if (tmpService == null || binderAlive == null || !binderAlive.isBinderAlive) {
                    LogUtils.d(TAG, "mReportService is null, unnecessary to unbind.")
                    return
                }
                try {
                    try {
                        context.unbindService(controller.mReportConnection)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "unBindService: unbind unsuccessful because: $e")
                    }
                } finally {
                    // The finally block runs even if unbindService throws, so the proxy is cleared
                    // either way, isBinding turns false, and the next report starts a new bind.
                    controller.mReportService = null
                    controller.mContext = null
                    // Reports still waiting for a connection are discarded, not sent later.
                    controller.mWaitToReportTaskList.clear()
                    MarketServiceManager.getInstance().removeServiceClient(sInstance)
                }
            }
        }

        /**
         * The connection callbacks and unbinding register this instance with MarketServiceManager
         * and remove it again.
         */
        val sInstance: ReportController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ReportController()
        }
    }

    private val mCallMarket = CallMarketImpl()
    /**
     * Null until onServiceConnected. It is reset to null on disconnect, binding death, unbind or
     * any failed request, and the next report then binds again.
     */
    private var mReportService: IApiEngine? = null
    /**
     * Recommended items already reported as exposed. isExposedApp reads them by package until
     * clearExposedApps is called.
     */
    private var mExposedApps: MutableSet<WorkspaceItemInfo> = mutableSetOf()
    /**
     * Set by reportAppClicked together with mClickReqId. notifyLauncherFolderHide sends the pair
     * and resets it; 0 and "" mean there is no pending click.
     */
    private var mBizType = 0
    private var mClickReqId = ""
    /**
     * Set by reportFolderExposed and sent with every later element-click event.
     */
    private var mFolderId = -1
    /**
     * Switch states kept as 1 for open and 0 for closed.
     */
    private var mContentSwitchState = 0
    private var mFooterSwitchState = 0
    /**
     * Holds the Launcher weakly. It is null after an unbind, so unbindService does nothing until
     * startReportService runs again.
     */
    private var mContext: WeakReference<Context>? = null
    /**
     * Reports made before the service connects. A copy-on-write list, because tasks are added on
     * the helper executor and run on a pool thread.
     */
    private val mWaitToReportTaskList = CopyOnWriteArrayList<Runnable>()

    /**
     * Posts the unbind to the UI helper executor, the same executor that issues reports, so it
     * runs after reports already posted there.
     */
    override fun unbindService() {
        mContext?.get()?.let {
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                runUnbindService(this, it)
            }
        }
    }

    private val mReportConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Binding is asynchronous, so the proxy only becomes available here.
            mReportService = IApiEngine.Stub.asInterface(service)
            MarketServiceManager.getInstance().addServiceClient(sInstance)
            // Pending reports run off the main thread. Each task reads mReportService when it
            // runs, so it uses this new proxy.
            Executors.THREAD_POOL_EXECUTOR.execute {
                runWaitingTasks(this@ReportController)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mReportService = null
            MarketServiceManager.getInstance().removeServiceClient(sInstance)
        }

        override fun onBindingDied(name: ComponentName?) {
            mReportService = null
            MarketServiceManager.getInstance().removeServiceClient(sInstance)
        }

        // Runs the queued tasks in insertion order, then empties the queue.
        private fun runWaitingTasks(connection: ReportController) {
            for (task in connection.mWaitToReportTaskList) {
                task.run()
            }
            connection.mWaitToReportTaskList.clear()
        }
    }

    /**
     * Maps the item's recommend id to a biz type. An unknown id returns before mBizType is
     * assigned, so the previous click pair stays pending for folder hide.
     */
    fun reportAppClicked(page: Int, itemInfo: WorkspaceItemInfo) {
        val recommendId = itemInfo.mMarketRecommendAppInfo.mRecommendId
        mBizType = ApiConstant.BizType.INVERTED_TAIL_MAP_FOLDER[recommendId] ?: run {
            LogUtils.d(TAG, "reportAppClicked: Unknown recommend id = $recommendId")
            return@reportAppClicked
        }
        mClickReqId = itemInfo.mMarketRecommendAppInfo.mReqId
        // The item's rank is sent as its position.
        val appStatBean = AppStatBean(itemInfo.mMarketRecommendAppInfo.mPkgName, itemInfo.rank)
        notifyTailClickAppStatUri(page, mBizType, mClickReqId, appStatBean)
    }

    /**
     * Records the folder id and the switch states, then counts the recommended items in
     * contentList. For example, five items of which two are recommended give contentCount 2, and
     * an empty list gives 0.
     */
    fun reportFolderExposed(
        bizType: Int, folderId: Int, isContentSwitchOpen: Boolean, isFooterSwitchOpen: Boolean,
        contentList: CopyOnWriteArrayList<WorkspaceItemInfo>, footerCount: Int
    ) {
        mFolderId = folderId
        mContentSwitchState = if (isContentSwitchOpen) 1 else 0
        mFooterSwitchState = if (isFooterSwitchOpen) 1 else 0
        val contentAppsSize = if (contentList.isEmpty()) {
            0
        } else {
            val tmpList = mutableListOf<WorkspaceItemInfo>()
            for (itemInfo in contentList) {
                if (FolderRecommendUtils.isRecommendItemInfo(itemInfo)) {
                    tmpList.add(itemInfo)
                }
            }
            if (tmpList.isEmpty()) {
                0
            } else {
                tmpList.size
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "reportFolderExposed: bizType = $bizType, folderId = $folderId, " +
                        "contentSwitchState = $mContentSwitchState, footerSwitchState = $mFooterSwitchState, " +
                        "contentCount = $contentAppsSize, footerCount = $footerCount"
            )
        }
        notifyLauncherFolderOpen(
            bizType, folderId, mContentSwitchState, mFooterSwitchState,
            contentAppsSize, footerCount
        )
    }

    /**
     * Keeps only recommended items, records them as exposed, and sends them as one batch with each
     * item's rank as its position. An input with no recommended items returns before anything is
     * recorded.
     */
    fun reportAppsExposed(currentPage: Int, itemInfoList: List<WorkspaceItemInfo>) {
        val recommendInfos = mutableListOf<WorkspaceItemInfo>()
        for (itemInfo in itemInfoList) {
            if (FolderRecommendUtils.isRecommendItemInfo(itemInfo)) {
                recommendInfos.add(itemInfo)
            }
        }
        if (LogUtils.isLoggableDebug()) {
            for (it in recommendInfos) {
                LogUtils.d(TAG, "reportAppsExposed: it = ${it.mMarketRecommendAppInfo.mAppName}")
            }
        }
        if (recommendInfos.isEmpty()) {
            LogUtils.d(TAG, "reportAppsExposed: recommendInfos == null")
            return
        }
        // Items are added to the exposed set before the biz type is checked, so they count as
        // exposed even when the recommend id is unknown.
        mExposedApps.addAll(recommendInfos)
        val appsList = mutableListOf<AppStatBean>()
        for (i in recommendInfos.indices) {
            val bean = AppStatBean()
            bean.pos = recommendInfos[i].rank
            bean.pkg = recommendInfos[i].mMarketRecommendAppInfo.mPkgName
            appsList.add(bean)
        }
        // The first item's recommend id and request id are used for the whole batch.
        val recommendId = recommendInfos[0].mMarketRecommendAppInfo.mRecommendId
        val bizType = ApiConstant.BizType.INVERTED_TAIL_MAP_FOLDER[recommendId] ?: run {
            LogUtils.d(TAG, "reportAppsExposed: Unknown recommend id = $recommendId")
            return@reportAppsExposed
        }
        LogUtils.d(TAG, "reportAppsExposed: currentPage = $currentPage, bizType = $bizType")
        notifyTailMultiAppsExposure(currentPage, bizType, recommendInfos[0].mMarketRecommendAppInfo.mReqId, appsList)
    }

    /**
     * Slices the folder's contents for the current page. For example, page 1 with 9 items per page
     * and 12 items gives indices 9 until 12, three items. The upper bound is clamped to the list
     * size.
     */
    fun findCurrentPageItems(folder: OplusFolder): ArrayList<WorkspaceItemInfo> {
        val page = folder.content.mCurrentPage
        val items = folder.mInfo.contents
        val resultList = ArrayList<WorkspaceItemInfo>()
        val contentPaged = folder.content as OplusFolderPagedView
        val maxItemsPerPage = contentPaged.organizer.maxItemsPerPage
        val firstIndex = page * maxItemsPerPage
        val lastIndex = (page * maxItemsPerPage + maxItemsPerPage).coerceAtMost(items.size)
        for (i in firstIndex until lastIndex) {
            resultList.add(items[i])
        }
        return resultList
    }

    /**
     * Matches against each exposed item's targetPackage. A null package or an empty set gives
     * false.
     */
    fun isExposedApp(packageName: String?): Boolean {
        if (mExposedApps.isEmpty() || packageName == null) {
            return false
        }
        for (info in mExposedApps) {
            if (packageName == info.targetPackage) {
                return true
            }
        }
        return false
    }

    fun clearExposedApps() {
        mExposedApps.clear()
    }

    /**
     * Does nothing when no Launcher activity has been created. The proxy arrives later through
     * mReportConnection, which is why reports queue instead of waiting for it here.
     */
    fun startReportService() {
        val launcher: Launcher? = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher != null) {
            this.mContext = WeakReference(launcher)
            val marketPackage = PackageCompatUtils.getMarketPackage()
            // No market package means there is no service to bind, so the app-store pre-enable
            // switch is turned off.
            if (TextUtils.isEmpty(marketPackage)) {
                SwitchManageHelper.getInstance(launcher).setAppStorePreEnable(false)
                return
            }
            val intent = Intent()
            intent.setPackage(marketPackage)
            intent.action = MARKET_RECOMMEND_SERVICE_ACTION

            try {
                // BIND_AUTO_CREATE starts the service if it is not running. A SecurityException is
                // logged, and the proxy stays null.
                launcher.bindService(
                    intent, mReportConnection,
                    Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY
                )
            } catch (e: SecurityException) {
                LogUtils.e(TAG, "startReportService: e = $e")
            }
        }
    }

    fun notifyLauncherFolderOpen(
        bizType: Int, folderId: Int, contentSwitchState: Int, footerSwitchState: Int,
        contentCount: Int, footerCount: Int
    ) {
        // 上报文件夹打开事件
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            // With the feature off and no proxy held, no bind starts and the report just waits in
            // the queue.
            if (FeatureOption.sIsSupportFolderContentRecommend && mReportService == null) {
                startReportService()
            }
            notifyTask {
                try {
                    mReportService?.request(
                        mCallMarket.getNotifyFolderOpenUri(
                            bizType, folderId,
                            contentSwitchState, footerSwitchState,
                            contentCount, footerCount
                        ), null
                    )
                } catch (e: Exception) {
                    // Clearing the proxy makes the next report start a new bind. This request is
                    // not retried.
                    mReportService = null
                    LogUtils.e(TAG, "notifyLauncherFolderOpen: $e")
                }
            }
        }
    }

    /**
     * Sends the report only over a live binder. Otherwise it queues the report for
     * onServiceConnected, even when a proxy is held whose binder has died.
     */
    private fun notifyTask(reportTask: Runnable) {
        if (mReportService == null || mReportService?.asBinder()?.isBinderAlive != true) {
            mWaitToReportTaskList.add(reportTask)
        } else {
            reportTask.run()
        }
    }

    /**
     * Same posting, binding and queueing pattern as notifyLauncherFolderOpen, for a single
     * recommended-app click.
     */
    fun notifyTailClickAppStatUri(
        pageId: Int, bizType: Int,
        reqId: String, appStatBean: AppStatBean?
    ) {
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            if (FeatureOption.sIsSupportFolderContentRecommend && mReportService == null) {
                startReportService()
            }
            notifyTask {
                try {
                    mReportService?.request(
                        mCallMarket.getTailClickAppStatUri(
                            pageId,
                            bizType, reqId, appStatBean
                        ), null
                    )
                } catch (e: Exception) {
                    mReportService = null
                    LogUtils.e(TAG, "notifyTailClickAppStatUri: $e")
                }
            }
        }
    }

    /**
     * Same pattern, sending exposure statistics for several apps under one request id.
     */
    fun notifyTailMultiAppsExposure(
        pageId: Int,
        bizType: Int,
        reqId: String,
        appStatBeans: List<AppStatBean>
    ) {
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            if (FeatureOption.sIsSupportFolderContentRecommend && mReportService == null) {
                startReportService()
            }
            notifyTask {
                try {
                    mReportService?.request(
                        mCallMarket.getReCommendAppExposureArg(
                            pageId, bizType, reqId,
                            appStatBeans
                        ), null
                    )
                } catch (e: Exception) {
                    mReportService = null
                    LogUtils.e(TAG, "notifyTailMultiAppsExposure: $e")
                }
            }
        }
    }

    /**
     * True whenever a proxy is held, even if its binder has died.
     */
    override fun isBinding(): Boolean {
        return mReportService != null
    }

    /**
     * folderInnerBtn 2 and 3 also update the stored content and footer switch states. The request
     * sends the passed states, which default to -1, together with the folder id stored by
     * reportFolderExposed.
     */
    fun notifyFolderElementClicked(
        recommendId: Int, folderInnerBtn: Int, contentSwitchState: Int = -1,
        footerSwitchState: Int = -1
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "reportFolderElementClicked: recommendId = $recommendId, " +
                        "folderInnerBtn = $folderInnerBtn, contentSwitchState = " +
                        "$contentSwitchState, footerSwitchState = $footerSwitchState"
            )
        }
        // 上报文件夹内元素点击事件
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            if (FeatureOption.sIsSupportFolderContentRecommend && mReportService == null) {
                startReportService()
            }
            notifyTask {
                try {
                    // The stored states change when the task runs, so for a queued report they
                    // change only once the service connects.
                    if (folderInnerBtn == 2) {
                        mContentSwitchState = contentSwitchState
                    }
                    if (folderInnerBtn == 3) {
                        mFooterSwitchState = footerSwitchState
                    }
                    mReportService?.request(
                        mCallMarket.getFolderElementClickEvent(
                            recommendId, mFolderId,
                            folderInnerBtn, contentSwitchState, footerSwitchState
                        ), null
                    )
                } catch (e: Exception) {
                    mReportService = null
                    LogUtils.e(TAG, "notifyTailMultiAppsExposure: $e")
                }
            }
        }
    }

    /**
     * Unlike the other reports this one is never queued: with the feature off or no proxy held,
     * the hide event is dropped.
     */
    fun notifyLauncherFolderHide() {
        if (!FeatureOption.sIsSupportFolderContentRecommend || mReportService == null) {
            LogUtils.w(TAG, "notifyLauncherFolderHide: service is not connection!!!")
            return
        }
        //上报文件夹隐藏事件
        CoroutineScope(Dispatchers.Default).launch {
            if (mReportService != null && mReportService?.asBinder()?.isBinderAlive == true) {
                try {
                    LogUtils.d(
                        TAG, "notifyLauncherFolderHide: mBizType = $mBizType, " +
                                "mClickReqId = $mClickReqId"
                    )
                    // A hide is sent only after a recorded click. The pair is reset once the
                    // request returns, so each click produces at most one hide report. If the
                    // request throws, the pair stays set and the proxy is cleared.
                    if (mBizType != 0 && mClickReqId != "") {
                        mReportService?.request(
                            mCallMarket.getNotifyFolderHideUri(mBizType, mClickReqId),
                            null
                        )
                        mBizType = 0
                        mClickReqId = ""
                    }
                } catch (e: Exception) {
                    mReportService = null
                    LogUtils.e(TAG, "notifyLauncherFolderHide: $e")
                }
            }
        }
    }
}
