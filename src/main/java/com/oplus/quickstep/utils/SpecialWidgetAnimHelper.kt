/*
 * Decides, for a tapped launcher widget and its click PendingIntent, whether the launch needs
 * extra options and whether the reverse animation is unsupported. Alarm-clock widgets are singled
 * out: their click action is mapped to the package expected to open, which is compared with the
 * intent's creator or with the app being swiped up. A reverse-animation blacklist is read once
 * from a string-array resource and cached with double-checked locking, falling back to an empty
 * set on errors. The blacklist and quick-search checks first require the GET_INTENT_SENDER_INTENT
 * permission.
 */
package com.oplus.quickstep.utils

import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle

import com.android.common.config.FeatureOption
import com.android.launcher3.R
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaUtil

object SpecialWidgetAnimHelper {
    private const val TAG = "SpecialWidgetAnimHelper"

    private const val PKG_NAME_WEATHER2 = "com.coloros.weather2"
    private const val PKG_NAME_WEATHER2_OP_EXP = "net.oneplus.weather"
    private const val PKG_NAME_CALENDAR = "com.coloros.calendar"
    private const val PKG_NAME_CALENDAR_OP_EXP = "com.google.android.calendar"
    private const val PKG_NAME_ALARM_CLOCK = "com.coloros.alarmclock"
    private const val PKG_NAME_ALARM_CLOCK_OP_EXP = "com.oneplus.deskclock"
    private const val PERMISSION_GET_INTENT_SENDER_INTENT = "android.permission.GET_INTENT_SENDER_INTENT"
    private const val INTENT_ACTION_WEATHER2 = "com.oppo.action.oppoWeather"
    private const val INTENT_ACTION_WEATHER2_OLD = "com.oplus.widget.smallweather.WEATHER_CLICK"
    private const val INTENT_ACTION_CALENDAR = "com.oplus.widget.smallweather.CALENDAR_CLICK"
    private const val INTENT_ACTION_ALARM_CLOCK = "com.oplus.alarmclock.AlarmClock"
    private const val INTENT_ACTION_GLOBAL_SEARCH = "android.search.action.GLOBAL_SEARCH"
    private const val INTENT_URL_SEARCH_HOME = "gs://search"

    /**
     * Returns options only when the widget belongs to either alarm-clock package, the click
     * resolves to a package other than the intent's creator, and the panorama window manager
     * reports the ear state; otherwise it returns null.
     */
    @JvmStatic
    fun getWidgetLaunchExtraBundle(widget: CustomLauncherAppWidgetHostView, pendingIntent: PendingIntent?): Bundle? {
        if (widget.widgetPackage != PKG_NAME_ALARM_CLOCK
                && widget.widgetPackage != PKG_NAME_ALARM_CLOCK_OP_EXP
        ) {
            return null
        }
        val targetPkg = getAlarmWidgetTargetPackage(pendingIntent)
        // A null PendingIntent gives a null target, and a missing or unrecognised action resolves
        // to the creator itself, so both stop here.
        if (targetPkg == null || targetPkg == pendingIntent?.creatorPackage) {
            return null
        }
        val ew = PanoramaUtil.getPanoramaWindowManager().isCurrentEarState()
        if (!ew) {
            return null
        }
        // E.g. a calendar-action click on a device where isOPExpDevice and the mixed-export flag
        // are both false puts com.coloros.calendar in pendingActivity and the creator package in
        // pendingActivityStarter.
        return Bundle().apply {
            putBoolean("use_resident_remote", true)
            putString("pendingActivity", targetPkg)
            putString("pendingActivityStarter", pendingIntent?.creatorPackage)
        }.also {
            LogUtils.d(TAG, "Add Extra Bundle $it for ${widget.widgetPackage}")
        }
    }

    /**
     * Fixed packages are chosen for the calendar, alarm and weather actions by device flags; no
     * action or any other action falls back to the creator package, which is null when the
     * PendingIntent is null.
     */
    private fun getAlarmWidgetTargetPackage(pendingIntent: PendingIntent?): String? {
        // Calendar clicks open Google Calendar on OnePlus export devices and on mixed export ROMs.
        @Suppress("KotlinConstantConditions")
        val isMixExpRom = FeatureOption.isExp && !FeatureOption.isRLMDevice && !FeatureOption.isOPDevice

        val targetPkg = when (pendingIntent?.intent?.action) {
            null -> pendingIntent?.creatorPackage
            INTENT_ACTION_CALENDAR -> {
                when {
                    // Only the calendar branch uses isMixExpRom; the alarm and weather branches
                    // switch on isOPExpDevice alone.
                    FeatureOption.isOPExpDevice || isMixExpRom -> PKG_NAME_CALENDAR_OP_EXP
                    else -> PKG_NAME_CALENDAR
                }
            }
            INTENT_ACTION_ALARM_CLOCK -> {
                when {
                    FeatureOption.isOPExpDevice -> PKG_NAME_ALARM_CLOCK_OP_EXP
                    else -> PKG_NAME_ALARM_CLOCK
                }
            }
            INTENT_ACTION_WEATHER2, INTENT_ACTION_WEATHER2_OLD -> {
                when {
                    FeatureOption.isOPExpDevice -> PKG_NAME_WEATHER2_OP_EXP
                    else -> PKG_NAME_WEATHER2
                }
            }
            else -> pendingIntent?.creatorPackage
        }
        return targetPkg
    }

    /**
     * Compares the resolved click target with the package the animation controller records as
     * being swiped up; two nulls count as equal and give false.
     */
    @JvmStatic
    fun isAlarmWidgetAndStartDifferentApp(widget: CustomLauncherAppWidgetHostView, pendingIntent: PendingIntent?): Boolean {
        // 仅处理闹钟插件（包名为com.coloros.alarmclock或com.oneplus.deskclock）
        if (widget.widgetPackage != PKG_NAME_ALARM_CLOCK && widget.widgetPackage != PKG_NAME_ALARM_CLOCK_OP_EXP) {
            return false
        }
        val lastSwipeUpActivityPkg = OplusAnimManager.getAnimController().swipingUpActivityPkg
        val targetPackage = getAlarmWidgetTargetPackage(pendingIntent)
        LogUtils.i(
            TAG,
            "isAlarmWidgetAndStartDifferentApp: lastSwipeUpActivityPkg=$lastSwipeUpActivityPkg, targetPackage=$targetPackage"
        )
        return lastSwipeUpActivityPkg != targetPackage
    }

    /**
     * Null until the first blacklist lookup; the only writes store a non-null set, so after that
     * first load the resource is never read again.
     */
    @Volatile
    private var reverseAnimBlacklistCache: Set<String>? = null

    /**
     * Caching the empty set means a failed load is not retried on every tap.
     */
    private fun getCachedEmptySet(): Set<String> {
        return emptySet<String>().also { reverseAnimBlacklistCache = it }
    }

    /**
     * True means the reverse animation is not supported: the permission is missing, any of four
     * related packages is blacklisted, or an alarm widget starts a different app from the one
     * being swiped up.
     */
    @JvmStatic
    fun isNotSupportReverseAnim(widget: CustomLauncherAppWidgetHostView, pendingIntent: PendingIntent?): Boolean {
        if (widget.context.checkSelfPermission(
                        PERMISSION_GET_INTENT_SENDER_INTENT) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.w(TAG, "isNotSupportReverseAnim: PERMISSION_GET_INTENT_SENDER_INTENT Permission Denied, disable reverse animation for safety")
            return true
        }
        val blacklist = getBlacklistSet(widget.context)

        val widgetPackage = widget.widgetPackage
        val intentPkg = pendingIntent?.intent?.`package`
        val creatorPkg = pendingIntent?.creatorPackage
        val componentPkg = pendingIntent?.intent?.component?.packageName
        // One match among the widget, explicit intent, creator or component package is enough.
        val inBlackList = widgetPackage in blacklist
                    || intentPkg in blacklist
                    || creatorPkg in blacklist
                    || componentPkg in blacklist
        if (inBlackList) {
            LogUtils.i(
                    TAG,
                    "Package in blacklist, not support reverse animation. widgetPkg=$widgetPackage, intentPkg=$intentPkg, creatorPkg=$creatorPkg, componentPkg=$componentPkg"
            )
            return true
        }
        return isAlarmWidgetAndStartDifferentApp(widget, pendingIntent)
    }

    /**
     * True only when the widget's provider is the search app's component and the click carries the
     * global-search action or has data ending in the search-home URL; a missing permission gives
     * false here, the opposite of isNotSupportReverseAnim.
     */
    @JvmStatic
    fun isQuickSearchWidgetJumpToGlobalSearch(widget: CustomLauncherAppWidgetHostView, pendingIntent: PendingIntent?): Boolean {
        val isQuickSearchWidget = widget.appWidgetInfo != null && widget.appWidgetInfo.provider != null && widget.appWidgetInfo.provider == IndicatorEntry.getSearchAppComponentName()
        val permissionGranted = widget.context.checkSelfPermission(PERMISSION_GET_INTENT_SENDER_INTENT) == PackageManager.PERMISSION_GRANTED
        if (!permissionGranted) {
            LogUtils.w(TAG, "isQuickSearchWidgetJumpToQuickSearch: PERMISSION_GET_INTENT_SENDER_INTENT Permission Denied!")
            return false
        }
        val isJumpToGlobalSearchBox = pendingIntent?.intent?.action == INTENT_ACTION_GLOBAL_SEARCH
                || pendingIntent?.intent?.data?.toString()?.endsWith(INTENT_URL_SEARCH_HOME) == true
        LogUtils.d(TAG, "isQuickSearchWidgetJumpToGlobalSearch: isQuickSearchWidget=$isQuickSearchWidget, isJumpToGlobalSearchBox=$isJumpToGlobalSearchBox")
        return isQuickSearchWidget && isJumpToGlobalSearchBox
    }

    /**
     * The unlocked volatile read serves every call after the first load, and the second read
     * inside synchronized stops two first callers from both loading the resource.
     */
    private fun getBlacklistSet(context: Context): Set<String> {
        val cache = reverseAnimBlacklistCache
        if (cache != null) {
            return cache
        }
        return synchronized(this) {
            val cache2 = reverseAnimBlacklistCache
            if (cache2 != null) {
                cache2
            } else {
                try {
                    // Converting to a hash set makes each of the four membership tests
                    // constant-time and collapses duplicate entries.
                    context.resources.getStringArray(R.array.widget_reverse_anim_blacklist)
                        .toHashSet()
                        .also {
                            LogUtils.i(TAG, "Load reverse anim blacklist from config, size=${it.size}, list=$it")
                            reverseAnimBlacklistCache = it
                        }
                } catch (e: Resources.NotFoundException) {
                    LogUtils.e(TAG, "Widget reverse anim blacklist resource not found, use empty set", e)
                    getCachedEmptySet()
                } catch (e: IllegalStateException) {
                    LogUtils.e(TAG, "Failed to access resources, context may be invalid, use empty set", e)
                    getCachedEmptySet()
                } catch (e: RuntimeException) {
                    LogUtils.e(TAG, "Unexpected error when loading blacklist from config, use empty set", e)
                    getCachedEmptySet()
                }
            }
        }
    }
}
