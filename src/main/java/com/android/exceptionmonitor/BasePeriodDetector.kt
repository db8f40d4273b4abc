/*
 * Adds limits on periodic detection to BaseDetector, read from a remote config list named by the
 * subclass. There are two limits: an interval time and a maximum number of runs. The constructor
 * reads the config at once and registers for config changes. It also registers the monitor as a
 * listener, which is told whenever a reload changes either limit. Periodic runs are allowed only
 * while the interval is positive and the run count is below the maximum, or the maximum is -1.
 * clear() removes the registrations and zeroes the limits and count, so a cleared detector refuses
 * periodic runs.
 */
package com.android.exceptionmonitor

import com.android.common.debug.DebugLog2
import com.android.common.rus.LauncherCommonConfigManager
import com.android.rusconfig.RusBaseConfigManager
import com.android.rusconfig.RusBaseXmlType1ConfigManager
import com.oplus.basecommon.log.LogUtils

abstract class BasePeriodDetector(
    detectMessageType: Int, private var launcherExceptionMonitor: LauncherExceptionMonitor?
) : BaseDetector(detectMessageType) {

    @Volatile
    private var mPeriodCount: Int = 0

    @Volatile
    private var mPeriodIntervalTime: Long = 0

    @Volatile
    private var mPeriodMaxCount: Int = 0

    /**
     * Kept free of duplicates by registerPeriodStateChangedListener. Only clear() and unregister
     * shrink it.
     */
    private val mPeriodStateChangedListeners: MutableList<PeriodStateChangedListener> = ArrayList()

    private var mRusConfigChangedListener: RusBaseConfigManager.RusConfigChangedListener? = null

    private fun registerPeriodStateChangedListener(listener: PeriodStateChangedListener) {
        if (!mPeriodStateChangedListeners.contains(listener)) {
            mPeriodStateChangedListeners.add(listener)
        }
    }

    @Synchronized
    private fun setPeriodIntervalTime(periodIntervalTime: Long) {
        mPeriodIntervalTime = periodIntervalTime
    }

    @Synchronized
    private fun setPeriodMaxCount(periodMaxCount: Int) {
        mPeriodMaxCount = periodMaxCount
    }

    private fun unregisterPeriodStateChangedListener(listener: PeriodStateChangedListener) {
        mPeriodStateChangedListeners.remove(listener)
    }

    private fun updateRusConfig() {
        var changed = false
        val rusXmlConfig: RusBaseXmlType1ConfigManager.RusXmlConfig =
            LauncherCommonConfigManager.getInstance().getChangedRusConfig() as RusBaseXmlType1ConfigManager.RusXmlConfig
        for (configList: RusBaseXmlType1ConfigManager.ConfigList in rusXmlConfig.configLists) {
            // Only the first list with the subclass's name is read; the break stops the search
            // after it.
            if (configList.name == getConfigListNameDetect()) {
                for (config: RusBaseXmlType1ConfigManager.Config in configList.list) {
                    if (config.name == getConfigNameIntervalTime()) {
                        try {
                            val oldPeriodIntervalTime: Long = detectPeriodIntervalTime()
                            // Text that is not a number throws here and is logged below, so the
                            // previous interval stays in place.
                            val newPeriodIntervalTime = config.value.toLong()
                            // changed accumulates across both entries. For example, an old
                            // interval of 0 and a new one of 5000 set it to true.
                            changed = changed or (oldPeriodIntervalTime != newPeriodIntervalTime)
                            setPeriodIntervalTime(newPeriodIntervalTime)
                            LogUtils.d(
                                TAG,
                                "updateRusConfig newPeriodIntervalTime:$newPeriodIntervalTime, oldPeriodIntervalTime:$oldPeriodIntervalTime"
                            )
                        } catch (th: Throwable) {
                            DebugLog2.error("updateRusConfig periodIntervalTime e:", TAG, th)
                        }
                    } else if (config.name == getConfigNameMaxCount()) {
                        try {
                            val oldPeriodMaxCount: Int = detectPeriodMaxCount()
                            val newPeriodMaxCount = config.value.toInt()
                            changed = changed or (oldPeriodMaxCount != newPeriodMaxCount)
                            setPeriodMaxCount(newPeriodMaxCount)
                            LogUtils.d(
                                TAG,
                                "updateRusConfig newPeriodMaxCount:$newPeriodMaxCount, oldPeriodMaxCount:$oldPeriodMaxCount"
                            )
                        } catch (th: Throwable) {
                            DebugLog2.error("updateRusConfig periodMaxCount e:", TAG, th)
                        }
                    }
                }
                break
            }
        }
        // Listeners hear once per reload, after both limits have been stored.
        if (changed) {
            for (listener in mPeriodStateChangedListeners) {
                listener.onPeriodStateChanged()
            }
        }
    }

    override fun clear() {
        super.clear()
        mRusConfigChangedListener?.let {
            LauncherCommonConfigManager.getInstance().unregisterRusConfigChangedListener(
                it
            )
        }
        mRusConfigChangedListener = null
        if (launcherExceptionMonitor != null) {
            unregisterPeriodStateChangedListener(launcherExceptionMonitor!!)
        }
        launcherExceptionMonitor = null
        mPeriodStateChangedListeners.clear()
        // With the interval at 0, isDetectPeriodValid returns false for every periodic run after
        // clear.
        setPeriodIntervalTime(0)
        setPeriodMaxCount(0)
        resetPeriodCount()
    }

    @Synchronized
    override fun detectPeriodCount(): Int {
        return mPeriodCount
    }

    override fun detectPeriodIntervalTime(): Long {
        return mPeriodIntervalTime
    }

    override fun detectPeriodMaxCount(): Int {
        return mPeriodMaxCount
    }

    override fun enabled(entranceState: Int): Boolean {
        // Only bit 0 matters: an entrance state of 3 enables the detector, and 2 does not.
        return (entranceState and 1) != 0
    }

    /**
     * Subclasses override these three names to choose the config list and the entries that hold
     * their limits. They are called from the constructor, before any subclass fields are
     * initialized.
     */
    open fun getConfigListNameDetect() = ""

    open fun getConfigNameIntervalTime() = ""

    open fun getConfigNameMaxCount() = ""

    @Synchronized
    override fun increasePeriodCount() {
        mPeriodCount++
    }

    override fun isDetectPeriodValid(isDetectPeriod: Boolean): Boolean {
        val result: Boolean
        if (!isDetectPeriod) {
            return true
        }
        // For example, with an interval of 1000 and a max of 3, counts 0, 1 and 2 pass and 3 fails
        // until resetPeriodCount. With an interval of 0 or less, periodic runs never pass.
        if (detectPeriodIntervalTime() > 0) {
            // A max count of -1 means the period detection is not limited
            result =
                detectPeriodMaxCount() == -1 || detectPeriodCount() < detectPeriodMaxCount()
        } else {
            result = false
        }
        return result
    }

    @Synchronized
    override fun resetPeriodCount() {
        mPeriodCount = 0
    }

    interface PeriodStateChangedListener {
        fun onPeriodStateChanged()
    }

    /**
     * This block is declared after the fields, so the listener list already exists when the
     * monitor is registered into it.
     */
    init {
        updateRusConfig()
        val listener =
            object : RusBaseConfigManager.RusConfigChangedListener {
                override fun onRusConfigChanged() {
                    updateRusConfig()
                }
            }
        mRusConfigChangedListener = listener
        LauncherCommonConfigManager.getInstance().registerRusConfigChangedListener(listener)
        launcherExceptionMonitor?.let { registerPeriodStateChangedListener(it) }
    }
}
