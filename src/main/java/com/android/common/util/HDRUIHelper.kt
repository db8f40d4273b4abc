/*
 * Switches the launcher window between HDR and normal color modes, depending on whether clock
 * widgets ask for HDR. Every public method except the ratio getter returns early unless
 * isHDRSupport is true. widgetTagMap, guarded by hdrDataLock, records for each widget id whether
 * its first child view carries the HDR tag. parseWidgetTagAndUpDateHDR fills that map and, when
 * the window disagrees with the tag, queues updateLauncherColorModeAndHDRatio on the UI helper
 * executor. That method decides under the lock and then applies colorMode and desiredHdrHeadroom
 * on the main thread. The headroom value comes from a clamped secure setting, and setEdrSdrRatio
 * separately pushes it into a SurfaceControl transaction through a reflected platform helper.
 */
package com.android.common.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.os.Debug
import android.provider.Settings
import android.view.SurfaceControl
import android.view.ViewGroup
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import java.lang.reflect.Method
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

object HDRUIHelper {

    const val TAG = "HDRUIHelper"
    const val CLOCK_WIDGET_HDR_UI_RATIO_KEY = "clock_widget_hdr_ui_ratio"
    private const val KEY_WIDGET_TAG_ENABLE_HDR_UI = "enable_hdr_ui"
    /**
     * Provider of the last widget found to be an HDR clock; later scans match against it by
     * equality before calling WidgetUtils.isHDRClockWidget on each widget.
     */
    private var CACHED_HDR_CLOCK_PROVIDER_NAME: ComponentName? = null
    private const val MIN_HDR_UI_RATIO = 1.0f
    private const val MAX_HDR_UI_RATIO = 1.40f

    var isHDRSupport = false

    /**
     * Written under the lock on the UI helper thread but read on the main thread and in
     * setEdrSdrRatio without it, hence volatile.
     */
    @Volatile
    private var hdrUIRatio = MIN_HDR_UI_RATIO
    private val hdrDataLock = Any()
    /**
     * Maps widget id to tag presence; HDR is chosen only while at least one value is true.
     */
    private val widgetTagMap = HashMap<Int, Boolean>()
    private var hdrRatioContentObserver: ContentObserver? = null
    private const val RO_OPLUS_UI_HDR = "ro.oplus.ui.hdr"

    /**
     * The callback runs on the main executor's handler and only defers to the superclass;
     * hdrUIRatio is reread only by updateLauncherColorModeAndHDRatio(-1, ...).
     */
    private fun createHDRRatioContentObserver(): ContentObserver {
        return object : ContentObserver(Executors.MAIN_EXECUTOR.handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
            }
        }
    }

    /**
     * Reads the secure setting, defaulting to 1.0 when it is absent, and clamps it between
     * MIN_HDR_UI_RATIO and a bound just under MAX_HDR_UI_RATIO; for example, a stored 0.5 becomes
     * 1.0 and a stored 3.0 is cut down to the upper bound.
     */
    @JvmStatic
    fun getClockWidgetHDRUISettingRatio(): Float {
        return max(
            MIN_HDR_UI_RATIO.toDouble(),
            min(
                (MAX_HDR_UI_RATIO - 0.000000001f).toDouble(),
                Settings.Secure.getFloat(
                    LauncherApplication.getAppContext().contentResolver,
                    CLOCK_WIDGET_HDR_UI_RATIO_KEY,
                    MIN_HDR_UI_RATIO,
                ).toDouble(),
            ),
        )
            .toFloat()
    }

    /**
     * Uses the in-memory model's widgets when that list is non-empty, otherwise queries the
     * launcher database. The first pass matches the cached provider, and the second pass tests
     * each provider and caches the first HDR clock found. A null activity or an empty list gives
     * false.
     */
    private fun hasHDRClockWidgets(): Boolean {
        val createdActivity = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (createdActivity != null) {
            val appWidgetsList =
                ((createdActivity.model?.mBgDataModel?.appWidgets?.takeIf { it.isNotEmpty() }
                    ?: OplusAppWidgetUtils.queryLauncherDbAppWidgets(createdActivity as com.android.launcher.Launcher)))
            if (!appWidgetsList.isNullOrEmpty()) {
                val cachedHDRClockProviderName = CACHED_HDR_CLOCK_PROVIDER_NAME
                if (cachedHDRClockProviderName != null) {
                    for (launcherAppWidgetInfo in appWidgetsList) {
                        if (launcherAppWidgetInfo != null &&
                            cachedHDRClockProviderName == launcherAppWidgetInfo.providerName
                        ) {
                            LogUtils.i(
                                TAG,
                                "hasHDRClockWidgets CACHED_HDR_CLOCK_PROVIDER_NAME match: $cachedHDRClockProviderName",
                            )
                            return true
                        }
                    }
                }
                for (launcherAppWidgetInfo in appWidgetsList) {
                    // The if body is empty; the real work is inside also, which may return true
                    // from the method, while null entries or null provider names are simply
                    // skipped.
                    if (!(launcherAppWidgetInfo == null ||
                            launcherAppWidgetInfo.providerName?.also {
                                if (WidgetUtils.isHDRClockWidget(it)) {
                                    CACHED_HDR_CLOCK_PROVIDER_NAME = it
                                    LogUtils.i(
                                        TAG,
                                        "hasHDRClockWidgets CACHED_HDR_CLOCK_PROVIDER_NAME save: $it",
                                    )
                                    return true
                                }
                            } == null)
                    ) {
                        // do nothing
                    }
                }
                LogUtils.i(TAG, "hasClockWidgets false appWidgetsList.size: ${appWidgetsList.size}")
            }
        } else {
            LogUtils.i(TAG, "hasClockWidgets: Activity is null.")
        }
        return false
    }

    /**
     * Takes the lock so the clear cannot interleave with a decision in
     * updateLauncherColorModeAndHDRatio.
     */
    fun clearAppWidgetIdsTag() {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "clearAppWidgetIdsTag isDHRSupport: $isHDRSupport")
            return
        }
        synchronized(hdrDataLock) {
            LogUtils.i(TAG, "clearAppWidgetIdsTag caller:" + Debug.getCallers(3))
            widgetTagMap.clear()
        }
    }

    /**
     * The value -1 makes the queued update reread the ratio setting and scan for HDR clock
     * widgets; returning true only means the work was queued.
     */
    fun init(): Boolean {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "init isDHRSupport $isHDRSupport")
            return false
        }
        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            LogUtils.i(TAG, "init UI_HELPER_EXECUTOR")
            updateLauncherColorModeAndHDRatio(-1, false)
        }
        return true
    }

    /**
     * Only the first child's tag is read, and only for HDR clock providers. If the window already
     * matches the tag, the tag is just recorded; otherwise a full update is queued.
     */
    fun parseWidgetTagAndUpDateHDR(viewGroup: ViewGroup, componentName: ComponentName?, widgetId: Int) {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "parseWidgetTagAndUpDateHDR isDHRSupport: $isHDRSupport")
            return
        }
        val childCount = viewGroup.childCount
        if (childCount == 0) {
            LogUtils.i(TAG, "parseWidgetTagAndUpDateHDR: No child view in viewGroup.")
            return
        }
        if (!WidgetUtils.isHDRClockWidget(componentName)) {
            LogUtils.i(TAG, "parseWidgetTagAndUpDateHDR: Not is HDRClockWidget.$componentName")
            return
        }
        val tagValue = viewGroup.getChildAt(0).tag
        val hasClockTag = tagValue == KEY_WIDGET_TAG_ENABLE_HDR_UI
        val activity = (Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?)
        val window =(activity?.window)
        if (window == null) {
            LogUtils.i(TAG, "parseWidgetTagAndUpDateHDR  activity window ==null")
            return
        }
        val desiredHdrHeadroom = window.desiredHdrHeadroom
        // True when the window already agrees with the tag: tagged with headroom above 1, or
        // untagged with headroom exactly 1. For example, a tagged widget while the headroom is 1.0
        // gives false and triggers an update.
        val desiredHdrHeadroomEnable = if (hasClockTag) desiredHdrHeadroom > 1.0f else desiredHdrHeadroom == 1.0f
        if (desiredHdrHeadroomEnable) {
            // 窗口状态已与标签一致，只记录标签
            OplusExecutors.BACKGROUND_EXECUTOR.execute { putAppWidgetIdTag(widgetId, hasClockTag) }
            LogUtils.i(TAG, "parseWidgetTagAndUpDateHDR not need update HDR desiredHdrHeadroom: $desiredHdrHeadroom enableHDRRatio: $hasClockTag")
        } else {
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                LogUtils.i(TAG, "parseWidgetTagAndUpDateHDR onLayout")
                updateLauncherColorModeAndHDRatio(widgetId, hasClockTag)
            }
        }
    }

    fun putAppWidgetIdTag(appWidgetId: Int, hasTag: Boolean) {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "putAppWidgetIdTag isDHRSupport: $isHDRSupport")
            return
        }
        // A repeated id overwrites its previous value.
        synchronized(hdrDataLock) { widgetTagMap.put(appWidgetId, hasTag) }
    }

    fun registerHDRUIRatioObserver() {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "registerHDRUIRatioObserver isDHRSupport: $isHDRSupport")
            return
        }
        // The observer is registered asynchronously for the ratio setting's URI alone, without
        // descendant URIs.
        hdrRatioContentObserver = HDRUIHelper.createHDRRatioContentObserver()
        val uriFor = Settings.Secure.getUriFor(CLOCK_WIDGET_HDR_UI_RATIO_KEY)
        LauncherApplication.getAppContext().contentResolver.asyncRegisterContentObserverPurely(
            uriFor,
            false,
            hdrRatioContentObserver,
        )
    }

    fun removeAppWidgetIdTag(appWidgetId: Int) {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "removeAppWidgetIdTag isDHRSupport: $isHDRSupport")
            return
        }
        synchronized(hdrDataLock) {
            LogUtils.i(TAG, "removeAppWidgetIdTag Id: $appWidgetId")
            widgetTagMap.remove(appWidgetId)
        }
    }

    /**
     * 设置 EDR SDR Ratio
     */
    @SuppressLint("PrivateApi", "BlockedPrivateApi")
    private var setEdrRatioMethod: Method? = null

    /**
     * Uses the cached hdrUIRatio when openHDR is true, else 1.0. The class is looked up on every
     * call, but the method is resolved once and reused. In Kotlin, Float::class.java and
     * Boolean::class.java are the primitive types, which matches a static method called with a
     * null receiver. runCatching turns every failure, including a missing class, into a log line.
     */
    fun setEdrSdrRatio(
        sc: SurfaceControl?,
        t: SurfaceControl.Transaction?,
        openHDR: Boolean
    ) {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "setEdrSdrRatio isDHRSupport: $isHDRSupport")
            return
        }
        // 前置校验：参数非空
        if (sc == null || t == null) {
            LogUtils.i(TAG, "setEdrSdrRatio params is null")
            return
        }
        val hdrRatio = if (openHDR) hdrUIRatio else 1.0f
        runCatching {
            val clazz = Class.forName("com.oplus.view.OplusEdrUtils")
            if (setEdrRatioMethod == null) {
                // 缓存反射方法
                setEdrRatioMethod = clazz.getMethod(
                    "setEdrSdrRatio",
                    SurfaceControl::class.java,
                    SurfaceControl.Transaction::class.java,
                    Float::class.java,
                    Boolean::class.java,
                )
            }
            // 方法为null时不调用
            setEdrRatioMethod?.invoke(null, sc, t, hdrRatio, true)
        }.onSuccess {
            LogUtils.i(TAG, "setEdrSdrRatio success: sc=$sc, t=$t, ratio=$hdrRatio")
        }.onFailure {
            LogUtils.i(TAG, "setEdrSdrRatio fail: $it")
        }
    }

    fun unregisterHDRUIRatioObserver() {
        if (!isHDRSupport) {
            LogUtils.i(TAG, "unregisterHDRUIRatioObserver isDHRSupport: $isHDRSupport")
            return
        }
        // The field is cleared after the unregister is queued, so a later
        // registerHDRUIRatioObserver creates a new observer.
        LauncherApplication.getAppContext().contentResolver.asyncUnregisterObserverPurely(hdrRatioContentObserver)
        hdrRatioContentObserver = null
    }

    /**
     * widgetId -1 means "reread the ratio"; any other id records that widget's tag. HDR is needed
     * when the ratio is above 1.0, some tag is true, and either a specific widget triggered the
     * call or an HDR clock widget exists. For example, ratio 1.2, map {5=true} and a call for id 5
     * give COLOR_MODE_HDR with headroom 1.2; ratio 1.0 gives the normal mode. hasHDRClockWidgets
     * runs while the lock is held.
     */
    private fun updateLauncherColorModeAndHDRatio(widgetId: Int, hasClockTag: Boolean) {
        // Carries the decision made under the lock into the main-thread lambda.
        val isNeedToSetHDR = Ref.BooleanRef()
        synchronized(hdrDataLock) {
            if (widgetId != -1) {
                widgetTagMap[widgetId] = hasClockTag
                LogUtils.i(TAG, "updateLauncherColorModeAndHDRatio widgetId: $widgetId hasClockTag: $hasClockTag")
            } else {
                hdrUIRatio = getClockWidgetHDRUISettingRatio()
                LogUtils.i(TAG, "updateLauncherColorModeAndHDRatio hdrUIRatio $hdrUIRatio")
            }
            isNeedToSetHDR.element = hdrUIRatio > MIN_HDR_UI_RATIO &&
                widgetTagMap.containsValue(true) && ((widgetId != -1) || hasHDRClockWidgets())
        }
        // Window properties are changed on the main thread, and the activity is fetched again
        // there because it may have gone away since the decision was made.
        Executors.MAIN_EXECUTOR.execute {
            val createdActivity = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            if (createdActivity?.window == null) {
                LogUtils.i(TAG, "updateLauncherColorModeAndHDRatio MAIN_EXECUTOR activity window ==null")
                return@execute
            }
            val currentColorMode: Int
            val currentHdrHeadroom: Float
            if (isNeedToSetHDR.element) {
                currentColorMode = ActivityInfo.COLOR_MODE_HDR
                currentHdrHeadroom = hdrUIRatio
            } else {
                // Uses wide color gamut only when both the feature option and the screen
                // configuration support it.
                currentColorMode =
                    (if (FeatureOption.isSupportWcgFeature() &&
                        createdActivity.resources.configuration.isScreenWideColorGamut
                    ) ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT else ActivityInfo.COLOR_MODE_DEFAULT)
                currentHdrHeadroom = MIN_HDR_UI_RATIO
            }
            val window = createdActivity.window
            val windowColorMode = window.colorMode
            val windowHdrHeadroom = window.desiredHdrHeadroom
            // compareTo gives exact float equality, and the window is written only when mode or
            // headroom actually differ.
            if (windowColorMode != currentColorMode || windowHdrHeadroom.compareTo(currentHdrHeadroom) != 0) {
                window.colorMode = currentColorMode
                window.desiredHdrHeadroom = currentHdrHeadroom
            }
            LogUtils.i(
                TAG,
                StringBuilder().apply {
                    append("updateLauncherColorModeAndHDRatio :  isDHRSupport ")
                    append(this@HDRUIHelper.isHDRSupport)
                    append(" isNeedToSetHDR: ")
                    append(isNeedToSetHDR.element)
                    append(" clockWidgetHDRUIRatio: $hdrUIRatio")
                    append(" widgetTagMap: $widgetTagMap")
                    // These two entries show the window's values from before any change; the
                    // target entries that follow show what was applied.
                    append(" currentColorMode: $windowColorMode")
                    append(" currentHdrHeadroom: $windowHdrHeadroom")
                    append(" targetColorMode:$currentColorMode")
                    append(" targetHdrHeadroom:$currentHdrHeadroom")
                }.toString(),
            )
        }
    }
}
