/*
 * Keeps launcher animation feature switches in step with remote config and serves them to callers.
 * The lazily built singleton reads the config once in init and registers a listener that re-reads
 * it on every change, until onDestroy unregisters it. updateRusConfig parses the values of one
 * named config list into volatile fields through synchronized setters. It then rebuilds the two
 * 1px disable lists from item arrays and notifies IntegrationRemoteAnimManager. The public getters
 * read the fields without locking, and the integer switches hold -1 until a parsed value arrives.
 */
package com.oplus.quickstep.utils

import com.android.common.rus.LauncherCommonConfigManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.rusconfig.RusBaseConfigManager
import com.android.rusconfig.RusBaseXmlType1ConfigManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager

class AnimationFeatureHelper {

    /**
     * Each switch is volatile so a getter on any thread sees the latest value written by
     * updateRusConfig, which runs in init and again on whatever thread delivers
     * onRusConfigChanged.
     */
    @Volatile
    private var mAsyncEnable = -1

    @Volatile
    private var mRTUnlockEnable = -1

    @Volatile
    private var mMultiAppBlockEnable = -1

    @Volatile
    private var mIconBlurEnable = -1

    /**
     * The same list object is cleared and refilled in place on every refresh and handed out
     * directly by the getter, so callers hold a live view whose contents change; the refresh locks
     * on this object while rebuilding.
     */
    @Volatile
    private var m1pxPkgDisableList = ArrayList<String>()

    @Volatile
    private var m1pxCardDisableList = ArrayList<Int>()

    @Volatile
    private var m1pxEnable = -1

    /**
     * Defaults to 1.0 until config supplies a value, and stays 1.0 whenever adaptive animation is
     * on at the time of the write.
     */
    @Volatile
    private var mInterruptThreshold = 1.0f


    @Volatile
    private var mLimtSize = -1

    @Volatile
    private var mPreStartEnable = -1

    /**
     * Starts at 1 so getSwipeUpPendingEnable reports true before any config arrives; any other
     * parsed value, such as 0 or 2, turns it off.
     */
    @Volatile
    private var mSwipeUpPending = 1

    /**
     * Kept so onDestroy can unregister exactly the object that init registered.
     */
    private var mRusConfigChangedListener: RusBaseConfigManager.RusConfigChangedListener? = null

    companion object {
        private const val TAG = "AnimationFeatureHelper"
        private const val CONFIG_LIST_NAME_LAUNCHER_ANIM_FEATURE_CONFIG =
            "launcher_anim_prj_feature_config"
        private const val CONFIG_NAME_LAUNCHER_ANIM_FEATURE_ASYNC_ENABLE =
            "launcher_anim_prj_feature_async_enable"
        private const val CONFIG_NAME_LAUNCHER_ANIM_FEATURE_MULTI_APP_BLOCK_ENABLE =
            "launcher_anim_prj_feature_multi_app_block_enable"
        private const val CONFIG_NAME_LAUNCHER_ANIM_FEATURE_RT_UNLOCK_ENABLE =
            "launcher_anim_prj_feature_rt_unlock_enable"
        private const val CONFIG_NAME_LAUNCHER_ANIM_FEATURE_ICON_BLUR_ENABLE =
            "launcher_anim_prj_feature_icon_blur_enable"
        private const val CONFIG_LIST_NAME_1PX_PKG_DISABLE =
            "launcher_anim_prj_feature_1px_disable_pkg"
        private const val CONFIG_LIST_NAME_1PX_CARD_DISABLE =
            "launcher_anim_prj_feature_1px_disable_card"
        private const val CONFIG_TAG_1PX_PKG_DISABLE = "pkg"
        private const val CONFIG_TAG_1PX_CARD_LIST_DISABLE = "cardType"
        private const val CONFIG_NAME_LAUNCHER_ANIM_FEATURE_1PX_ENABLE =
            "launcher_anim_prj_feature_1px_enable"
        private const val CONFIG_ANIM_INTERRUPT_THRESHOLD =
            "launcher_anim_interrupt_threshold"

        private const val CONFIG_TRIGGER_PRE_BOOT_LIMIT_SIZE =
            "launcher_trigger_pre_boot_limit_size"

        private const val CONFIG_LAUNCHER_ANIM_PRE_START_ENABLE =
            "launcher_anim_pre_start_enable"

        private const val CONFIG_SWIPE_UP_PENDING_ENABLE =
            "launcher_anim_swipe_up_pending_enable"

        /**
         * The first call builds the instance, which reads config and registers the listener; the
         * lazy delegate's default mode is synchronized, so concurrent first calls construct it
         * once.
         */
        @JvmStatic
        fun getInstance(): AnimationFeatureHelper {
            return sInstance
        }

        private val sInstance: AnimationFeatureHelper by lazy {
            AnimationFeatureHelper()
        }
    }

    /**
     * Config is read before the listener is registered so the fields already hold parsed values
     * when the constructor returns.
     */
    init {
        updateRusConfig()
        val listener = object : RusBaseConfigManager.RusConfigChangedListener {
            override fun onRusConfigChanged() {
                updateRusConfig()
            }
        }
        mRusConfigChangedListener = listener
        LauncherCommonConfigManager.getInstance()
            .registerRusConfigChangedListener(listener)
    }

    fun get1pxDisablePkgList(): List<String> {
        return m1pxPkgDisableList
    }

    fun get1pxDisableCardList(): List<Int> {
        return m1pxCardDisableList
    }

    fun get1pxEnable(): Int {
        return m1pxEnable
    }

    fun getAsyncEnable(): Int {
        return mAsyncEnable
    }

    fun getIconBlurEnable(): Int {
        return mIconBlurEnable
    }

    fun getInterruptThreshold(): Float {
        return mInterruptThreshold
    }

    fun getMultiAppBlockEnable(): Int {
        return mMultiAppBlockEnable
    }

    /**
     * Derived on each call from the adaptive animation setting rather than from remote config:
     * true only when adaptive animation is off.
     */
    fun getRadiusAnimationEnable(): Boolean {
        return !LauncherAnimConfig.isAdaptiveAnimation()
    }

    /** [getRadiusAnimationEnable] for callers that read it as a property. */
    val radiusAnimationEnable: Boolean
        /**
         * The property's default JVM getter would be getRadiusAnimationEnable(), which clashes
         * with the function above, so it is given a different JVM name.
         */
        @JvmName("radiusAnimationEnableValue") get() = getRadiusAnimationEnable()

    fun getRTUnlockEnable(): Int {
        return mRTUnlockEnable
    }

    /**
     * Writes lock on the helper instance, so two refreshes cannot interleave writes to one field;
     * reads rely on the volatile fields instead.
     */
    @Synchronized
    private fun set1pxEnable(value: Int) {
        m1pxEnable = value
    }

    @Synchronized
    private fun setAsyncEnable(value: Int) {
        mAsyncEnable = value
    }

    @Synchronized
    private fun setIconBlurEnable(value: Int) {
        mIconBlurEnable = value
    }

    /**
     * The adaptive check happens only at write time: with config value 0.6 and adaptive animation
     * on, 0.6 is stored and immediately replaced by 1.0, and a later change to adaptive mode has
     * no effect until the next refresh.
     */
    @Synchronized
    private fun setInterruptThreshold(value: Float) {
        mInterruptThreshold = value
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            // With adaptive animation the threshold is always forced to 1.0
            mInterruptThreshold = 1.0f
        }
    }

    @Synchronized
    private fun setMultiAppBlockEnable(value: Int) {
        mMultiAppBlockEnable = value
    }

    @Synchronized
    private fun setRTUnlockEnable(value: Int) {
        mRTUnlockEnable = value
    }

    /**
     * Reads the latest changed config and updates only the values it contains; a switch whose item
     * is absent keeps its previous value, so a refresh never resets a field to its default.
     */
    private fun updateRusConfig() {
        val xmlConfig = LauncherCommonConfigManager.getInstance().getChangedRusConfig()
                as RusBaseXmlType1ConfigManager.RusXmlConfig
        val lists = xmlConfig.configLists
        for (list in lists) {
            // Lists with other names are skipped, and the break after the inner loop means only
            // the first list with this name is processed.
            if (!list.name.equals(CONFIG_LIST_NAME_LAUNCHER_ANIM_FEATURE_CONFIG)) {
                continue
            }
            val items = list.list
            for (item in items) {
                // Unrecognised item names fall through and are ignored; each branch has its own
                // try, so a bad value such as "abc" for the async switch raises
                // NumberFormatException, is logged, and leaves only that field unchanged.
                when (item.name) {
                    CONFIG_NAME_LAUNCHER_ANIM_FEATURE_ASYNC_ENABLE -> {
                        try {
                            setAsyncEnable(item.value.toInt())
                            LogUtils.d(TAG, "updateRusConfig asyncEnable:" + getAsyncEnable())
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig asyncEnable e:$throwable"
                            )
                        }
                    }

                    CONFIG_NAME_LAUNCHER_ANIM_FEATURE_MULTI_APP_BLOCK_ENABLE -> {
                        try {
                            setMultiAppBlockEnable(item.value.toInt())
                            LogUtils.d(
                                TAG,
                                "updateRusConfig multiAppBlockEnable:" + getMultiAppBlockEnable()
                            )
                            // Runs only after the new value has been stored and parsed
                            // successfully, so dependent state is recomputed from the updated
                            // switch; a failed parse skips it.
                            AppFeatureUtils.updateMultiAppBlockable()
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig multiAppBlockEnable e:$throwable"
                            )
                        }
                    }

                    CONFIG_NAME_LAUNCHER_ANIM_FEATURE_RT_UNLOCK_ENABLE -> {
                        try {
                            setRTUnlockEnable(item.value.toInt())
                            LogUtils.d(TAG, "updateRusConfig rtUnlockEnable:" + getRTUnlockEnable())
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig rtUnlockEnable e:$throwable"
                            )
                        }
                    }

                    CONFIG_NAME_LAUNCHER_ANIM_FEATURE_ICON_BLUR_ENABLE -> {
                        try {
                            setIconBlurEnable(item.value.toInt())
                            LogUtils.d(
                                TAG,
                                "updateRusConfig iconBlurEnable:" + getIconBlurEnable()
                            )
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig iconBlueEnable e:$throwable"
                            )
                        }
                    }

                    CONFIG_NAME_LAUNCHER_ANIM_FEATURE_1PX_ENABLE -> {
                        try {
                            set1pxEnable(item.value.toInt())
                            LogUtils.d(TAG, "updateRusConfig 1pxEnable:" + get1pxEnable())
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig 1px e:$throwable"
                            )
                        }
                    }

                    CONFIG_ANIM_INTERRUPT_THRESHOLD -> {
                        try {
                            // Parsed as a float, so values such as "0.75" are accepted, and the
                            // stored result may differ from the config value when adaptive
                            // animation forces 1.0.
                            setInterruptThreshold(item.value.toFloat())
                            LogUtils.d(
                                TAG,
                                "updateRusConfig interruptThreshold:" + getInterruptThreshold()
                            )
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig interruptThreshold e:$throwable"
                            )
                        }
                    }

                    CONFIG_TRIGGER_PRE_BOOT_LIMIT_SIZE -> {
                        try {
                            setTriggerPreBootLimitSize(item.value.toInt())
                            // The debug log is built only when debug logging is enabled, avoiding
                            // the string concatenation otherwise.
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(
                                    TAG,
                                    "updateRusConfig mLimtSize:" + getTriggerPreBootLimitSize()
                                )
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig mLimtSize e:$throwable"
                            )
                        }
                    }

                    CONFIG_LAUNCHER_ANIM_PRE_START_ENABLE -> {
                        try {
                            setPreStartEnable(item.value.toInt())
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(
                                    TAG,
                                    "updateRusConfig pre_start:" + getPreStartEnable()
                                )
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig pre_start e:$throwable"
                            )
                        }
                    }

                    CONFIG_SWIPE_UP_PENDING_ENABLE -> {
                        try {
                            setSwipeUpPendingEnable(item.value.toInt())
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(
                                    TAG,
                                    "updateRusConfig swipe_up_pending:" + getSwipeUpPendingEnable()
                                )
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG, "updateRusConfig swipe_up_pending e:$throwable"
                            )
                        }
                    }
                }
            }
            // Stops the scan once the matching list has been handled, so later lists with the same
            // name are ignored.
            break
        }
        // The config is fetched a second time for the item arrays that carry the 1px disable
        // lists.
        val itemXmlConfig = LauncherCommonConfigManager.getInstance().getChangedRusConfig()
                as RusBaseXmlType1ConfigManager.RusXmlConfig
        val itemArrays = itemXmlConfig.itemArrays
        for (itemArray in itemArrays) {
            if (itemArray.name.equals(CONFIG_LIST_NAME_1PX_PKG_DISABLE)) {
                // Locks the list while clearing and refilling it; an array with no matching items
                // leaves the list empty, so nothing is disabled.
                synchronized(m1pxPkgDisableList) {
                    this.m1pxPkgDisableList.clear()
                    val items = itemArray.list
                    for (item in items) {
                        try {
                            // Only entries tagged "pkg" with a non-empty value are kept; other
                            // tags in the same array are ignored.
                            if (item.tag == CONFIG_TAG_1PX_PKG_DISABLE && item.value.isNotEmpty()) {
                                this.m1pxPkgDisableList.add(item.value)
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG,
                                "updateRusConfig parse CONFIG_LIST_NAME_1PX_PKG_DISABLE " +
                                "e:$throwable"
                            )
                        }
                    }
                    // Called inside the lock after the rebuild, even when the list ended up empty,
                    // so the listener always sees the finished list.
                    IntegrationRemoteAnimManager.INSTANCE.get().onLauncherConfigChanged(true)
                }
            } else if (itemArray.name.equals(CONFIG_LIST_NAME_1PX_CARD_DISABLE)) {
                synchronized(m1pxCardDisableList) {
                    m1pxCardDisableList.clear()
                    val items = itemArray.list
                    for (item in items) {
                        try {
                            if (item.tag == CONFIG_TAG_1PX_CARD_LIST_DISABLE &&
                                item.value.isNotEmpty()) {
                                // A card value that is not an integer, such as "12a", throws
                                // inside this item's try and skips only that entry, leaving the
                                // rest of the list intact.
                                m1pxCardDisableList.add(item.value.toInt())
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG,
                                "updateRusConfig parse CONFIG_LIST_NAME_1PX_CARD_DISABLE " +
                                "e:$throwable"
                            )
                        }
                    }
                    // As with the package list, the change notification fires after every rebuild
                    // of the card list, empty or not.
                    IntegrationRemoteAnimManager.INSTANCE.get().onLauncherConfigChanged(true)
                }
            }
        }
    }

    /**
     * Returns -1 until a limit size has been parsed from config.
     */
    fun getTriggerPreBootLimitSize(): Int {
        return mLimtSize
    }

    fun getPreStartEnable(): Int {
        return mPreStartEnable
    }

    @Synchronized
    private fun setTriggerPreBootLimitSize(value: Int) {
        mLimtSize = value
    }

    @Synchronized
    private fun setPreStartEnable(value: Int) {
        mPreStartEnable = value
    }

    /**
     * Only the exact value 1 counts as enabled.
     */
    fun getSwipeUpPendingEnable(): Boolean {
        return mSwipeUpPending == 1
    }

    @Synchronized
    private fun setSwipeUpPendingEnable(value: Int) {
        mSwipeUpPending = value
    }

    /**
     * After this no refresh runs, but getInstance still returns the same instance with its last
     * values; a second call finds the field null and does nothing.
     */
    fun onDestroy() {
        mRusConfigChangedListener?.let {
            LauncherCommonConfigManager.getInstance().unregisterRusConfigChangedListener(it)
        }
        mRusConfigChangedListener = null
    }
}
