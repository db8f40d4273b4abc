/*
 * Collects badge statistics for whitelisted launcher icons and hands them to
 * AppIconShortcutStatisticsManager. The whitelist is JSON in a Settings.Global entry, parsed into
 * globalSettingsListBean at construction and again whenever WhiteListObserver fires after
 * registerContentObserver. recordBadgeExposeList and recordBadgeExpose fill two per-package
 * exposure lists, and recorderCallWay fills a list of call-way counts. reportBadgeEvent then walks
 * the workspace, folds each package's exposures into one payload in exposeBeans, reports that
 * package's call-way bean, and finally submits exposeBeans on a background executor.
 */
package com.android.statistics

import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.launcher.Launcher
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.OplusAmEncryptionUtils
import com.android.statistics.data.AppBadgeCallWayBean
import com.android.statistics.data.BadgeStatisticsBean
import com.android.statistics.data.GlobalSettingsListBean
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.utils.SingletonHolder
import kotlin.jvm.JvmStatic
import java.util.concurrent.CopyOnWriteArrayList

class BadgeStatisticsRecorder  {
    /**
     * The companion is the singleton holder; its get() supplies the shared recorder that the
     * static entry points below forward to.
     */
    companion object INSTANCE : SingletonHolder<BadgeStatisticsRecorder>(::BadgeStatisticsRecorder) {
        private const val TAG = "BadgeStatisticsRecorder"
        private const val GLOBAL_STATISTICS_WHITELIST = "global_statistics_whitelist"
        /**
         * Fallback threshold when the whitelist JSON gives none; badge numbers below it are
         * counted value by value.
         */
        private const val DEFAULT_THRESHOLD = 20
        /**
         * Cap on accumulated counts per package, and also the lower edge of the 100+ bucket.
         */
        private const val MAX_NUM = 100
        private const val NUM_10 = 10
        /**
         * Values for the callWay argument of recorderCallWay; any value other than these two is
         * counted as local.
         */
        const val CALL_FROM_OPUSH = 1
        const val CALL_FROM_LOCAL = 2

        @JvmStatic
        fun reportBadgeEvent() {
            // Without a created Launcher activity nothing is scanned and exposeBeans is not
            // flushed, so queued payloads wait for a later call.
            val launcher = ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
            launcher.workspace?.let {
                val countWorkspace = it.childCount
                for (workspaceIndex in 0 until countWorkspace) {
                    val workspaceChild = it.getChildAt(workspaceIndex)
                    // Only OplusCellLayout pages are scanned; other workspace children are
                    // skipped.
                    if (workspaceChild is OplusCellLayout) {
                        workspaceChild.itemInfoList?.let { itemInfoList ->
                            for (itemInfo in itemInfoList) {
                                // Item type 0 is reported directly; item type 3 is cast to
                                // FolderInfo and each of its contents is reported instead.
                                if (itemInfo.itemType == 0) {
                                    reportCallWayAndCombinedExpose(launcher, itemInfo)
                                }
                                if (itemInfo.itemType == 3) {
                                    val folder: FolderInfo? = itemInfo as? FolderInfo
                                    folder?.apply {
                                        this.contents?.forEach { eachApp ->
                                            reportCallWayAndCombinedExpose(launcher, eachApp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            get().reportBadgeExposeEvents()
        }

        /**
         * Derives the badge policy for one item, merges its pending exposures into a payload, then
         * reports its call-way counts; packages outside the whitelist are dropped first.
         */
        private fun reportCallWayAndCombinedExpose(launcher: Launcher, itemInfo: ItemInfo) {
            val packageName: String = itemInfo.targetComponent?.packageName ?: ""
            if (!get().isInWhiteList(packageName)) {
                return
            }

            var appBadgePolicy: Int

            // A dot takes precedence over a number: policy 2 when a dot can show, 1 when only a
            // number can, otherwise 0, which includes having no badge info.
            val badgeInfo = launcher.getDotInfoForItem(itemInfo)
            if (badgeInfo != null && badgeInfo.canShowDot()) {
                appBadgePolicy = 2
            } else if (badgeInfo != null && badgeInfo.canShowBadgeNumber()) {
                appBadgePolicy = 1
            } else {
                appBadgePolicy = 0
            }

            get().combinedBadgeExposeEventsData(packageName, appBadgePolicy)
            get().reportBadgeCallWayEvents(packageName)
        }
    }
    /**
     * Parsed whitelist JSON; while null, isInWhiteList returns false and getThreshold returns
     * DEFAULT_THRESHOLD.
     */
    private var globalSettingsListBean : GlobalSettingsListBean? = null
    /**
     * Ready payloads, one per package per combine pass, pairing the package's cumulative bean with
     * its report map; a plain list drained by reportBadgeExposeEvents.
     */
    private val exposeBeans = ArrayList<Pair<BadgeStatisticsBean, Map<String, String>>>()
    /**
     * One entry per recorded exposure, each keeping the badge number seen at that moment; used to
     * build the badge-number histogram.
     */
    private val tempExposeBeans = CopyOnWriteArrayList<BadgeStatisticsBean>()
    /**
     * At most one bean per package, carrying the summed exposureCount; recordBadgeExpose replaces
     * it on each accepted call.
     */
    private val tempExposeBeansOne = CopyOnWriteArrayList<BadgeStatisticsBean>()
    /**
     * Call-way beans per package; getCallWayBean adds into the first matching bean, which
     * reportBadgeCallWayEvents later reports.
     */
    private val tempCallWayBeans = CopyOnWriteArrayList<AppBadgeCallWayBean>()
    private lateinit var mWhiteListObserver : WhiteListObserver
    init {
        // The whitelist is read once here so filtering works before any change arrives; the
        // observer only delivers later changes, and only after registerContentObserver.
        parseData(getSettingsWhiteList())
        mWhiteListObserver = (WhiteListObserver(
            Handler(
                LauncherApplication.getAppContext().mainLooper
            )
        ))
    }

    inner class WhiteListObserver(handler: Handler) : ContentObserver(handler) {
        /**
         * Re-reads and re-parses the whole setting on every change, on the main-looper handler
         * given at construction.
         */
        override fun onChange(selfChange: Boolean) {
            val settingWhiteList = getSettingsWhiteList()
            parseData(settingWhiteList)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "white list changed,new settingWhiteList = $settingWhiteList")
            }
        }
    }

    /**
     * On malformed JSON the exception is logged and the previous globalSettingsListBean is kept.
     */
    fun parseData(settingStr: String) {
        try {
            globalSettingsListBean =
                Gson().fromJson(settingStr, GlobalSettingsListBean::class.java)
        } catch (e: JsonSyntaxException) {
            LogUtils.d(TAG, "getSettingsWhiteList,parse data error !!! settingStr=$settingStr")
        }
    }

    fun isInWhiteList(packageName: String): Boolean  {
        // Exact match against the package list; false when there is no parsed bean or no list.
        return globalSettingsListBean?.packageNames?.contains(packageName) ?: false
    }

    /**
     * Adds the given amounts to the first matching bean in place and returns it; otherwise returns
     * a new bean that is not yet in the list.
     */
    private fun getCallWayBean(packageName: String, badgeNum: Int, callPushNum: Int, callSelfNum: Int): AppBadgeCallWayBean {
        for (bean in tempCallWayBeans) {
            if (bean.packageName == packageName) {
                bean.totalCount += badgeNum
                bean.oPushCount += callPushNum
                bean.localCount += callSelfNum
                return bean
            }
        }
        return AppBadgeCallWayBean(packageName, badgeNum, callPushNum, callSelfNum)
    }

    /**
     * Same pattern for exposures: only exposureCount grows in place, badgeStatus and badgeNum keep
     * their first values, and a new bean is returned unstored.
     */
    private fun getExposeBean(packageName: String, badgeStatus: Int, badgeNum: Int, exposeCount: Int): BadgeStatisticsBean {
        for (bean in tempExposeBeansOne) {
            if (bean.packageName == packageName) {
                bean.exposureCount += exposeCount
                return bean
            }
        }
        return BadgeStatisticsBean(packageName, badgeStatus, badgeNum, exposeCount)
    }

    private fun getSettingsWhiteList() : String {
        val settingWhiteList = Settings.Global.getString(
            LauncherApplication.getAppContext().contentResolver,
            GLOBAL_STATISTICS_WHITELIST
        )

        // A missing or empty setting comes back as an empty string, so parseData always gets a
        // non-null input.
        return if (!settingWhiteList.isNullOrEmpty()) {
            settingWhiteList
        } else {""}
    }

    /**
     * Reads the threshold from the whitelist JSON via toInt, falling back to 20 when the bean or
     * its threshold is null.
     */
    private fun getThreshold() : Int {
        if (globalSettingsListBean == null) {
            return DEFAULT_THRESHOLD
        }
        return globalSettingsListBean?.threshold?.toInt() ?: DEFAULT_THRESHOLD
    }

    private fun hasExposeBean(packageName: String) : Boolean {
        for (bean in tempExposeBeansOne) {
            if (bean.packageName == packageName) {
                return true
            }
        }
        return false
    }

    private fun hasCallWayBean(packageName: String) : Boolean {
        for (bean in tempCallWayBeans) {
            if (bean.packageName == packageName) {
                return true
            }
        }
        return false
    }

    fun recordBadgeExpose(packageName: String, badgeStatus: Int, badgeNum: Int, exposureCount: Int) {
		// Example: a stored bean at exposureCount 3 plus a call with exposureCount 1 yields the
		// same bean at 4.
		val recordBean = if (hasExposeBean(packageName)) {
			getExposeBean(packageName, badgeStatus, badgeNum, exposureCount)
		} else {
			BadgeStatisticsBean(packageName, badgeStatus, badgeNum, exposureCount)
		}

        // The check uses the accumulated total, so once a package passes 100, further calls record
        // nothing until combinedBadgeExposeEventsData clears its entries.
        if (recordBean.exposureCount > MAX_NUM) {//减少数据库负担 超过100次变不上报
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "recordBadgeExpose,${packageName} app expose more times, no need to record")
            }
            return
        }

		// Removing then re-adding keeps exactly one cumulative bean per package, while the
		// per-exposure copy added to tempExposeBeans keeps this call's own badge values.
		if (hasExposeBean(packageName)) {
			tempExposeBeansOne.removeIf { it.packageName == packageName }
		}
        tempExposeBeansOne.add(recordBean)
        tempExposeBeans.add(BadgeStatisticsBean(packageName, badgeStatus, badgeNum, exposureCount))
    }

    /**
     * Records one exposure for each whitelisted item of type 0, using the Launcher's dot info for
     * that item.
     */
    fun recordBadgeExposeList(itemInfos: ArrayList<WorkspaceItemInfo>) {
        val launcher = ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
        for (itemInfo in itemInfos) {
            val packageName = itemInfo.targetComponent?.packageName ?: ""
            if (itemInfo.itemType == 0 && get().isInWhiteList(packageName)) {
                val badgeInfo = launcher.getDotInfoForItem(itemInfo)
                var badgeStatus = 0
                // Example: an item that can show the number 7 records status 1 and badgeNum 7; one
                // showing a dot records status 2 and badgeNum 0, as does an item without a badge.
                val badgeNum = if (badgeInfo != null && badgeInfo.canShowDot()) {
                    badgeStatus = 2
                    0
                } else if (badgeInfo != null && badgeInfo.canShowBadgeNumber()) {
                    badgeStatus = 1
                    badgeInfo.numberCount
                } else {
                    0
                }
                recordBadgeExpose(packageName, badgeStatus, badgeNum, 1)
            }
        }
    }

    /**
     * Each call counts exactly one event, so badgeNumber is always 1; the first CALL_FROM_OPUSH
     * call for a package gives totals of 1, with 1 push and 0 local.
     */
    fun recorderCallWay(packageName: String, callWay : Int) {
        if (!get().isInWhiteList(packageName)) {
            return
        }

        var callPushNum = 0
        var callSelfNum = 0
        when (callWay) {
            CALL_FROM_OPUSH -> callPushNum += 1
            CALL_FROM_LOCAL -> callSelfNum += 1
            else ->  callSelfNum += 1
        }

        val badgeNumber = callPushNum + callSelfNum
        val recordBadgeBean = if (hasCallWayBean(packageName)) {
            getCallWayBean(packageName, badgeNumber, callPushNum, callSelfNum)
        } else {
            AppBadgeCallWayBean(packageName, badgeNumber, callPushNum, callSelfNum)
        }

        // Once the accumulated total passes 100, the call returns before adding the bean to the
        // list.
        if (recordBadgeBean.totalCount > MAX_NUM) {//减少数据库负担 超过100次变不上报
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "recorderCallWay,${packageName} app expose more times, no need to record")
            }
            return
        }

        tempCallWayBeans.add(recordBadgeBean)
    }

    /**
     * Starts delivery of whitelist changes to mWhiteListObserver; pair it with
     * unregisterContentObserver.
     */
    fun registerContentObserver() {
        LauncherApplication.getAppContext().contentResolver.asyncRegisterContentObserverPurely(Settings.Global.getUriFor(GLOBAL_STATISTICS_WHITELIST), true, mWhiteListObserver)
    }

    /**
     * Reports only the first matching bean, which is the one getCallWayBean accumulates into, then
     * drops every entry for the package so counting starts fresh.
     */
    fun reportBadgeCallWayEvents(packageName: String) {
        val sameAppEvent = ArrayList<AppBadgeCallWayBean>()
        for (e in tempCallWayBeans) {
            if (e.packageName == packageName) {
                sameAppEvent.add(e)
            }
        }
        if (sameAppEvent.isEmpty()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "reportBadgeCallWayEvents,${packageName} record list is null or empty, no need to record")
            }
            return
        }

        val combineCallWayEvents = sameAppEvent[0]

        AppIconShortcutStatisticsManager.getInstance().statsReportCallBadgeWay(combineCallWayEvents)
        tempCallWayBeans.removeIf { it.packageName == packageName }
    }

    /**
     * The queue is copied and cleared on the calling thread, so the executor task works on its own
     * list while new payloads can be queued.
     */
    fun reportBadgeExposeEvents() {
        if (exposeBeans.isEmpty()) {
            return
        }

        val listCopy = ArrayList<Pair<BadgeStatisticsBean, Map<String, String>>>()
        listCopy.addAll(exposeBeans)
        exposeBeans.clear()

        Executors.THREAD_POOL_EXECUTOR.submit(Runnable {
            AppIconShortcutStatisticsManager.getInstance().statAppBadgeExpose(ArrayList(listCopy))
        })
    }

    fun unregisterContentObserver() {
        LauncherApplication.getAppContext().contentResolver.asyncUnregisterObserverPurely(mWhiteListObserver)
    }

    /**
     * Turns a package's pending exposures into one payload, with counts per badge number below the
     * threshold, counts per ten-wide group from the threshold up, and a count above 100; it queues
     * the payload in exposeBeans and clears the package's temp entries.
     */
    fun combinedBadgeExposeEventsData(packageName: String, badgeStatus: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "combinedBadgeExposeEventsData," +
                        "tempExposeBeansOne= ${tempExposeBeansOne.size}" +
                        ",tempExposeBeans= ${tempExposeBeans.size}"
            )
        }

        val countTotal = StringBuffer()
        val threshold = getThreshold()
        val recordBadgeEvent = ArrayList<BadgeStatisticsBean> ()

		for (e in tempExposeBeans) {
            if (e.packageName.equals(packageName)) {
                recordBadgeEvent.add(e)
            }
        }

        //取次数最多的一个进行上报,主要是exposeCount需要进行合并
		val regroupTempExposeBeansOne = ArrayList<BadgeStatisticsBean> ()
        for (e in tempExposeBeansOne) {
            if (e.packageName.equals(packageName)) {
                regroupTempExposeBeansOne.add(e)
            }
        }
        // Without a cumulative bean nothing is queued, and the package's entries in
        // tempExposeBeans stay in place.
        if (regroupTempExposeBeansOne.isEmpty()) {
            return
        }

        val record = regroupTempExposeBeansOne[0]

        // A LinkedHashSet keeps first-seen order and drops the identical strings produced when
        // several beans share a badge number or group.
        val recordedBadgeNumSet = LinkedHashSet<String>()
		// With the default threshold 20, divNum is (100 - 20) / 10 = 8, so groups start at 20, 30
		// and so on up to 100; a threshold above 100 makes it negative and skips grouping.
		val divNum = (MAX_NUM - threshold) / NUM_10

		//遍历所有数据 将badgeNum相同的数据进行包装
        for (bean in recordBadgeEvent) {
            // Example with threshold 20 and badge numbers 3, 3, 25, 27, 120: the set collects 3/2,
            // 20/2 and $100+/1, giving the string [3/2, 20/2, $100+/1].
            val badgeNumSingle = bean.badgeNum
            if (badgeNumSingle < threshold) { //1、阈值以下的每一个badgeNum数值做上报
                val badgeListSame = ArrayList<BadgeStatisticsBean> ()
                for (event in recordBadgeEvent) {
                    if (badgeNumSingle == event.badgeNum) {
                        badgeListSame.add(event)
                    }
                }
                recordedBadgeNumSet.add(badgeNumSingle.toString() + "/" + badgeListSame.size)
                continue
            }

            if (badgeNumSingle >= MAX_NUM) { //2、"100+"
                val badgeListSame = ArrayList<BadgeStatisticsBean> ()
                for (event in recordBadgeEvent) {
                    if (event.badgeNum > MAX_NUM) {//大于100
                        badgeListSame.add(event)
                    }
                }
                if (badgeListSame.size > 0) {
                    // The backslash escapes the dollar sign, so the label starts with a literal
                    // $100+ followed by the count.
                    recordedBadgeNumSet.add("\$" + MAX_NUM.toString() + "+" + "/" + badgeListSame.size)
                }
                continue
            }

			//3、阈值到100　每10格一组上报
			if (divNum >= 0) {
				for (j in 0..divNum) {
					val groupNumBegin = threshold + NUM_10 * j
					val badgeListSame = ArrayList<BadgeStatisticsBean> ()
					for (event in recordBadgeEvent) {
						// Each group covers ten values, from groupNumBegin up to but not including
						// the next group's start.
						if (event.badgeNum in groupNumBegin until (threshold + NUM_10 * (j + 1))) {
							badgeListSame.add(event)
						}
					}
					if (badgeListSame.size > 0) {
						recordedBadgeNumSet.add(groupNumBegin.toString() + "/" + badgeListSame.size)
					}
				}
			}
        }

        // exposure_total_count is the number of per-exposure entries, not the cumulative
        // exposureCount carried by record; the package name is sent through getPackageNameHash.
        val dataMap =
            mapOf(
                "badge_status" to badgeStatus.toString(),
                "package_name" to OplusAmEncryptionUtils.getPackageNameHash(packageName),
                "exposure_total_count" to recordBadgeEvent.size.toString(),
                "badge_num_divide_by_times" to countTotal.append(recordedBadgeNumSet.toString())
                    .toString()
            )
        exposeBeans.add(Pair(record, dataMap))

        // Both lists are cleared for the package so the next pass counts only new exposures.
        tempExposeBeans.removeIf { it.packageName == packageName }
        tempExposeBeansOne.removeIf { it.packageName == packageName }
    }


}
