/*
 * Decides whether a click on an alarm clock widget starts an app other than the one last being
 * swiped up. It first requires a permission and an alarm clock widget package. It then maps the
 * pending intent's action to a target package, using device feature flags. Finally it compares
 * that target with the swiping-up package held by the animation controller.
 */
package com.oplus.quickstep.utils

import android.app.PendingIntent
import android.content.pm.PackageManager

import com.android.common.config.FeatureOption
import com.android.common.util.TwoValueDebugLog
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView

import java.util.Objects

import kotlin.jvm.JvmStatic

object SpecialWidgetReverseAnimHelper {

    /**
     * Each package has an _OP_EXP variant, chosen when FeatureOption.isOPExpDevice is set;
     * calendar also uses it under isExpAndNotAlarmClockAndWeather.
     */
    private const val PKG_NAME_WEATHER2 = "com.coloros.weather2"
    private const val PKG_NAME_WEATHER2_OP_EXP = "net.oneplus.weather"
    private const val PKG_NAME_CALENDAR = "com.coloros.calendar"
    private const val PKG_NAME_CALENDAR_OP_EXP = "com.google.android.calendar"
    private const val PKG_NAME_ALARM_CLOCK = "com.coloros.alarmclock"
    private const val PKG_NAME_ALARM_CLOCK_OP_EXP = "com.oneplus.deskclock"

    /**
     * Both weather actions resolve to one weather package, and any unlisted action falls back to
     * creatorPackage.
     */
    private const val INTENT_ACTION_WEATHER2_OLD = "com.oplus.widget.smallweather.WEATHER_CLICK"
    private const val INTENT_ACTION_WEATHER2 = "com.oppo.action.oppoWeather"
    private const val INTENT_ACTION_CALENDAR = "com.oplus.widget.smallweather.CALENDAR_CLICK"
    private const val INTENT_ACTION_ALARM_CLOCK = "com.oplus.alarmclock.AlarmClock"

    private const val PERMISSION_GET_INTENT_SENDER_INTENT = "android.permission.GET_INTENT_SENDER_INTENT"

    private const val TAG = "SpecialWidgetReverseAnimHelper"

    /**
     * @return  Is alarm widget is startActivity which is not in same package with the app in front.
     */
    @JvmStatic
    fun isAlarmWidgetAndStartDifferentApp(
        widget: CustomLauncherAppWidgetHostView,
        pendingIntent: PendingIntent?,
    ): Boolean {
        // Without this permission the result is false before the widget or intent is examined.
        if (widget.context.checkSelfPermission(PERMISSION_GET_INTENT_SENDER_INTENT)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        // Only alarm clock widgets are handled
        if (
            PKG_NAME_ALARM_CLOCK != widget.widgetPackage
            && PKG_NAME_ALARM_CLOCK_OP_EXP != widget.widgetPackage
        ) {
            return false
        }

        // A null value here compares unequal to any non-null target, so it yields true.
        val lastSwipeUpActivityPkg = OplusAnimManager.getAnimController().swipingUpActivityPkg
        // True on export builds that are not RLM or OP devices; only the calendar branch reads it.
        val isExpAndNotAlarmClockAndWeather =
            FeatureOption.isExp &&
            !FeatureOption.isRLMDevice &&
            !FeatureOption.isOPDevice
        var targetPackage: String? = null
        // A missing intent or action skips the action table, so the creator package decides the
        // target.
        if (pendingIntent != null && pendingIntent.intent?.action != null) {
            targetPackage = when (pendingIntent.intent?.action) {
                INTENT_ACTION_WEATHER2_OLD,
                INTENT_ACTION_WEATHER2 -> {
                    if (FeatureOption.isOPExpDevice) {
                        PKG_NAME_WEATHER2_OP_EXP
                    } else {
                        PKG_NAME_WEATHER2
                    }
                }

                INTENT_ACTION_ALARM_CLOCK -> {
                    if (FeatureOption.isOPExpDevice) {
                        PKG_NAME_ALARM_CLOCK_OP_EXP
                    } else {
                        PKG_NAME_ALARM_CLOCK
                    }
                }

                INTENT_ACTION_CALENDAR -> {
                    if (FeatureOption.isOPExpDevice ||
                        isExpAndNotAlarmClockAndWeather
                    ) {
                        PKG_NAME_CALENDAR_OP_EXP
                    } else {
                        PKG_NAME_CALENDAR
                    }
                }

                else -> pendingIntent.creatorPackage
            }
        } else {
            // With a null pendingIntent the target stays null.
            targetPackage = pendingIntent?.creatorPackage
        }

        TwoValueDebugLog.log("isAlarmWidgetAndStartDifferentApp: lastSwipeUpActivityPkg=",
            lastSwipeUpActivityPkg, ", targetPackage=",
            targetPackage, TAG)
        // Objects.equals treats two nulls as equal, giving false; a swipe-up of the alarm clock
        // package with INTENT_ACTION_ALARM_CLOCK on a non-OP-export device also gives false.
        return !Objects.equals(
            lastSwipeUpActivityPkg, targetPackage
        )
    }
}
