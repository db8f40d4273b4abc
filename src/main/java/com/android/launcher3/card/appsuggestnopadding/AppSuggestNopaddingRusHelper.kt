/*
 * Keeps an on/off switch for no-padding suggestion cards, read from
 * AppSuggestNoPaddingRusConfigManager, and replaces workspace cards whose padding mode no longer
 * matches it. A config-change listener rereads the switch and flags each mismatched card for
 * recreation. A date-change listener schedules a replacement pass on the utils executor, and a
 * screen listener records when the screen went off. The pass replaces cards only after the screen
 * has been off at least five minutes, and it rebuilds each flagged card on the main thread at its
 * old cell. onCreate starts all of this, and onDestroy removes its listeners and cancels a waiting
 * pass.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.app.Activity
import android.os.SystemClock
import com.android.common.LauncherApplication
import com.android.common.config.BooleanLogUtils
import com.android.common.config.ConfigLogUtils
import com.android.common.debug.DebugLog2
import com.android.common.silenttask.SilentTaskRegister
import com.android.common.util.LogLongHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.PendingAddCardInfo
import com.android.launcher3.util.ScreenOnTracker
import com.android.rusconfig.RusBaseConfigManager
import com.android.rusconfig.RusBaseXmlType1ConfigManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.card.manager.domain.CardManager
import java.security.SecureRandom
import java.util.Calendar

object AppSuggestNopaddingRusHelper {
    /**
     * Holds 7,200,000, which postDelayed reads as milliseconds (two hours); it bounds the random
     * part of the replacement delay.
     */
    private const val TWO_HOURS_IN_SECONDS = 2L * 60L * 60L * 1000L
    /**
     * Holds 10,800,000 ms (three hours), the shortest delay before a scheduled replacement pass.
     */
    private const val THREE_HOURS_IN_SECONDS = 3L * 60L * 60L * 1000L
    /**
     * Inclusive bounds, compared with Calendar.HOUR (the 12-hour field, 0 to 11), of the hours in
     * which a pass is posted at once instead of delayed.
     */
    private const val NO_PADDING_CARD_REPLACE_START_TIME = 3
    private const val NO_PADDING_CARD_REPLACE_END_TIME = 5
    private const val TAG = "AppSuggestNopaddingRusHelper"

    /**
     * 300,000 ms (five minutes): the screen must have been off at least this long, by uptime,
     * before any card is replaced.
     */
    private const val SCREEN_OFF_INTERVAL: Long = 5L * 60L * 1000L
    /**
     * Starts true, so no pass replaces cards until a screen-off event has been seen.
     */
    private var mScreenIsOn: Boolean = true
    /**
     * The uptimeMillis value at the latest screen-off; it only matters while mScreenIsOn is false.
     */
    private var mScreenOffTime: Long = 0L

    private const val CONFIG_LIST_NAME_LAUNCHER_APP_SUGGEST_NO_PADDING_CONFIG =
        "launcher_app_suggest_no_padding_config"
    private const val CONFIG_NAME_LAUNCHER_APP_SUGGEST_NO_PADDING_ENABLE =
        "launcher_app_suggest_no_padding_enable"

    /**
     * One shared instance, so unScheduleCardConvertWork can find and remove the posted callback by
     * identity.
     */
    private val mReplaceCardRunnable = Runnable {
        replaceNopaddingCards()
    }

    /**
     * Starts at -1, which isAppSuggestNoPaddingEnabled treats as on. It is volatile so that reads
     * on other threads see the latest value set.
     */
    @Volatile
    private var mAppSuggestNoPaddingEnable = -1

    private var mScreenOnListener: ScreenOnTracker.ScreenOnListener? = null
    private var mDateChangeListener: SilentTaskRegister.DateChangeListener? = null
    private var mRusConfigChangedListener: RusBaseConfigManager.RusConfigChangedListener? = null

    @JvmStatic
    fun onCreate(activity: Activity) {
        LogUtils.d(TAG, "AppSuggestNopaddingRusHelper onCreate")
        // Reads the current config once up front, so the switch and card flags are set before any
        // change event arrives.
        updateRusConfig()

        mRusConfigChangedListener = RusBaseConfigManager.RusConfigChangedListener {
            updateRusConfig()
        }

        // A date change is the only event here that schedules a replacement pass.
        mDateChangeListener = SilentTaskRegister.DateChangeListener {
            scheduleCardReplaceWork()
        }

        mScreenOnListener = ScreenOnTracker.ScreenOnListener { screenOn ->
            updateScreenState(screenOn)
        }

        mRusConfigChangedListener?.let {
            AppSuggestNoPaddingRusConfigManager.getInstance().registerRusConfigChangedListener(it)
        }
        mDateChangeListener?.let {
            SilentTaskRegister.getInstance().addListener(it)
        }
        mScreenOnListener?.let {
            ScreenOnTracker.INSTANCE.get(activity).addListener(it)
        }
    }

    @JvmStatic
    fun onDestroy() {
        LogUtils.d(TAG, "AppSuggestNopaddingRusHelper onDestroy")
        mRusConfigChangedListener?.let {
            AppSuggestNoPaddingRusConfigManager.getInstance().unregisterRusConfigChangedListener(it)
        }
        mRusConfigChangedListener = null

        mDateChangeListener?.let {
            SilentTaskRegister.getInstance().removeListener(it)
        }
        mDateChangeListener = null

        mScreenOnListener?.let {
            ScreenOnTracker.INSTANCE.get(LauncherApplication.getAppContext()).removeListener(it)
        }
        mScreenOnListener = null

        // Also drops any pass still waiting on the utils handler, so a delayed pass does not fire
        // after teardown.
        unScheduleCardConvertWork()
    }

    /**
     * 设置卡片无padding替换开关
     * @param enable 取值为-1 或者1的时候开关才会开启
     */
    @Synchronized
    private fun setAppSuggestNoPaddingEnable(enable: Int) {
        mAppSuggestNoPaddingEnable = enable
    }

    @JvmStatic
    fun isAppSuggestNoPaddingEnabled(): Boolean {
        // Example: a config value of 0 or 2 turns the feature off, while the initial -1 keeps it
        // on until the config says otherwise.
        return mAppSuggestNoPaddingEnable == -1 || mAppSuggestNoPaddingEnable == 1
    }

    private fun updateRusConfig() {
        // The cast throws ClassCastException if the manager returns another config type, and it
        // sits outside the try below.
        val baseXmlConfig = AppSuggestNoPaddingRusConfigManager.getInstance().getChangedRusConfig()
                as RusBaseXmlType1ConfigManager.RusXmlConfig
        // Walks a copy of the lists. In the first list with the matching name, every entry named
        // ..._ENABLE is applied in turn, so a later duplicate entry wins.
        for (configList in baseXmlConfig.configLists.toMutableList()) {
            if (CONFIG_LIST_NAME_LAUNCHER_APP_SUGGEST_NO_PADDING_CONFIG != configList.name) continue
            for (baseConfig in configList.list) {
                if (CONFIG_NAME_LAUNCHER_APP_SUGGEST_NO_PADDING_ENABLE != baseConfig.name) continue
                try {
                    // toInt throws NumberFormatException for non-numeric text, and the catch then
                    // leaves the earlier switch value and card flags unchanged.
                    setAppSuggestNoPaddingEnable(baseConfig.value.toInt())
                    // Runs after the switch is stored, so the card comparison uses the new value.
                    updateNeedReCreateFlag()
                    LogUtils.d(TAG, "updateRusConfig mAppSuggestNoPaddingEnable:$mAppSuggestNoPaddingEnable")
                } catch (th: Throwable) {
                    DebugLog2.logError("updateRusConfig mAppSuggestNoPaddingEnable error: ", TAG, th)
                }
            }
            // Only the first matching config list is applied
            break
        }
    }

    /**
     * Compares each workspace card's isSupportNoPadding with the current switch and sets
     * mIsNeedReCreate on any mismatch. The flag is never cleared here, so a card stays marked
     * until it is replaced. With no Launcher or workspace, it only logs.
     */
    private fun updateNeedReCreateFlag() {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as? Launcher
        launcher?.workspace?.let {
            val workspace = it
            for (i in 0 until workspace.childCount) {
                val cellLayout = workspace.getChildAt(i) as? CellLayout
                if (cellLayout != null) {
                    val areaWidgets = cellLayout.getAreaWidgets(2)
                    if (areaWidgets != null) {
                        for (cardView in areaWidgets.filterIsInstance<LauncherCardView>()) {
                            // Example: if the switch is set to 0 while a card has
                            // isSupportNoPadding true, that card is flagged.
                            if (cardView.getItemInfo().isSupportNoPadding != isAppSuggestNoPaddingEnabled()) {
                                LogUtils.d(
                                    TAG,
                                    cardView.logCardInfo() + "updateNeedReCreateFlag mIsNeedReCreate: true"
                                )
                                cardView.getItemInfo().mIsNeedReCreate = true
                            }
                        }
                    }
                }
            }
        } ?: run {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateNeedReCreateFlag launcher or workspace is null")
            }
        }
    }

    private fun scheduleCardReplaceWork() {
        // Cancels first, so at most one pass is waiting at a time.
        unScheduleCardConvertWork()
        // Example: at 14:30 HOUR is 2, outside 3..5, so the pass is delayed; at 16:10 HOUR is 4,
        // so it is posted now.
        val hour = Calendar.getInstance().get(Calendar.HOUR)
        ConfigLogUtils.logInt(hour, "scheduleCardConvertWork hour:", TAG)
        if (hour !in NO_PADDING_CARD_REPLACE_START_TIME..NO_PADDING_CARD_REPLACE_END_TIME) {
            // nextLong(bound) yields 0 to 7,199,999, so the delay falls in [3 h, 5 h). For
            // example, a draw of 1,800,000 gives 12,600,000 ms, or 3.5 hours.
            val random = SecureRandom().nextLong(TWO_HOURS_IN_SECONDS) + THREE_HOURS_IN_SECONDS
            LogLongHelper.logLong(random, "scheduleCardConvertWork THREE_HOURS_IN_SECONDS:", TAG)
            OplusExecutors.UTILS_EXECUTOR.handler.postDelayed(mReplaceCardRunnable, random)
        } else {
            // Posted instead of run inline, so the pass runs on the utils thread in both branches.
            OplusExecutors.UTILS_EXECUTOR.post(mReplaceCardRunnable)
        }
    }

    private fun unScheduleCardConvertWork() {
        if (OplusExecutors.UTILS_EXECUTOR.handler.hasCallbacks(mReplaceCardRunnable)) {
            OplusExecutors.UTILS_EXECUTOR.handler.removeCallbacks(mReplaceCardRunnable)
        }
    }

    private fun replaceNopaddingCards() {
        // Skips the whole pass, with no retry, while the screen is on or has been off for under
        // five minutes. Only the next date change schedules another attempt.
        if (!overScreenOffInterval(SCREEN_OFF_INTERVAL)) {
            LogUtils.i(TAG, "replaceNopaddingCards not overScreenOffInterval")
            return
        }

        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        launcher?.workspace?.let { it ->
            val workspace = it
            for (i in 0 until workspace.childCount) {
                val cellLayout = workspace.getChildAt(i) as? CellLayout
                if (cellLayout != null) {
                    val areaWidgets = cellLayout.getAreaWidgets(2)
                    if (areaWidgets != null) {
                        for (cardView in areaWidgets.filterIsInstance<LauncherCardView>()) {
                            // Only cards flagged by updateNeedReCreateFlag are rebuilt.
                            if (!cardView.itemInfo.mIsNeedReCreate) {
                                continue
                            }
                            LogUtils.d(
                                TAG,
                                cardView.logCardInfo() + "replaceNopaddingCards"
                            )
                            // The scan runs on the utils thread, and each rebuild is posted to the
                            // main thread because it removes and adds workspace items.
                            Executors.MAIN_EXECUTOR.handler.post {
                                replaceNoPaddingCard(launcher, cardView)
                            }
                        }
                    }
                }
            }
        } ?: run {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateNeedReCreateFlag launcher or workspace is null")
            }
        }
    }

    /**
     * Rebuilds one card in place: it removes the old view and item, then queues a fresh card,
     * built from the card type's config, on the same screen and cell with the config's spans. Both
     * early returns come before the removal, so a missing item info or config leaves the old card
     * in place.
     */
    fun replaceNoPaddingCard(launcher: Launcher, launcherCardView: LauncherCardView) {
        val cardViewInfo = launcherCardView.itemInfo ?: return
        val cardConfigInfo = CardManager.getInstance().getCardConfigInfo(cardViewInfo.mCardType) ?: return
        launcher.removeItem(launcherCardView, cardViewInfo, true)
        // Recomputes the spans before spanX and spanY are read below.
        cardConfigInfo.initSpans()
        val coordinate = intArrayOf(cardViewInfo.cellX, cardViewInfo.cellY)
        val addCardInfo = LauncherCardInfo.newFromCardConfigInfo(cardConfigInfo)
        launcher.addPendingItem(
            PendingAddCardInfo(cardConfigInfo, -105),
            -100,
            cardViewInfo.screenId,
            coordinate,
            cardConfigInfo.spanX,
            cardConfigInfo.spanY,
            addCardInfo
        )
    }

    private fun updateScreenState(screenOn: Boolean) {
        BooleanLogUtils.logBoolean("onScreenOnChanged isOn:", TAG, screenOn)
        // Only an off event updates mScreenOffTime. An on event just sets the flag, and the flag
        // alone blocks a pass.
        mScreenIsOn = screenOn
        if (!screenOn) {
            mScreenOffTime = SystemClock.uptimeMillis()
        }
    }

    private fun overScreenOffInterval(interval: Long): Boolean {
        // uptimeMillis stops during deep sleep, so the interval counts awake time only. Example:
        // off at 1,000,000, a check at 1,299,999 gives false and one at 1,300,000 gives true.
        return !mScreenIsOn && SystemClock.uptimeMillis() - mScreenOffTime >= interval
    }
}
