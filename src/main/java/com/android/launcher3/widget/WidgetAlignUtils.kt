/*
 * Decides whether home-screen widgets get span alignment and keeps the state behind that decision.
 * A user switch, a cached "not in simple mode" flag and a lazily read force flag combine into
 * isWidgetOptimizeEnabled, which is also true on 5x7 and 5x9 layouts. The isAlignSpan overloads
 * reduce host views, provider infos, item infos, pending infos and widget items to spans and a
 * component. They then require a non-null provider, an enabled or forced state, and the
 * resource-list and disable-manager checks. initOtaUpdate seeds the switch from preferences, and
 * onOptimizeWidget applies a new value, optionally re-inflating every custom widget host view.
 */
package com.android.launcher3.widget

import android.content.ComponentName
import android.graphics.Point
import android.os.SystemProperties
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AnimSpeedLogHelper
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.model.WidgetItem
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.widget.rus.WidgetOptimizeDisableManager
import com.android.launcher3.widget.util.WidgetSizes
import com.oplus.basecommon.log.LogUtils

object WidgetAlignUtils {
    const val TAG="WidgetAlignUtils"
    private const val SPAN_ONE =1
    private const val SPAN_TWO =2
    private const val SPAN_FOUR =4
    private const val SPAN_SIX =6
    /**
     * Cached result of isWidgetOptimizeAllowed, refreshed only in init and onOptimizeWidget.
     * isAlignSpan therefore sees a mode change only after one of those runs, while
     * shouldShowWidgetOptimizeOption asks the mode manager directly.
     */
    private var mIsWidgetOptimizeAllowed = true
    @JvmStatic
    fun isWidgetOptimizeAllowed(): Boolean{
        // simple模式下不允许小部件对齐优化
        return !LauncherModeManager.getInstance().isInSimpleMode
    }

    /**
     * User switch, written only by onOptimizeWidget; the force flag keeps it true whatever value
     * the caller passes.
     */
    private var mIsOptimizeWidgetSwitchOn=true
    private fun isWidgetOptimizeSwitchOnAndAllowed(): Boolean{
        return  mIsOptimizeWidgetSwitchOn && mIsWidgetOptimizeAllowed
    }


    /**
     * True on 5x7 or 5x9 layouts even with the switch off or in simple mode, so widgets there pass
     * the enabled test in isAlignSpan.
     */
    @JvmStatic
    val isWidgetOptimizeEnabled: Boolean
        get() {
            return isWidgetOptimizeSwitchOnAndAllowed() ||
                    UiConfig.isLayout5x7() ||
                    UiConfig.isLayout5x9()
        }

    /**
     * Read from the feature utility on first access and reused for the life of the process.
     */
    private val mIsForceWidgetOptimize by lazy{
        AppFeatureUtils.isForceWidgetOptimize
    }

    @JvmStatic
    fun getIsForceWidgetOptimize(): Boolean {
        return mIsForceWidgetOptimize
    }

    /**
     * Runs on first use of the object and fills the cached allowed flag before any alignment
     * query.
     */
    init {
        mIsWidgetOptimizeAllowed = isWidgetOptimizeAllowed()
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logDebug("isWidgetOptimizeEnable: ", TAG, isWidgetOptimizeEnabled)
        }
    }

    @JvmStatic
    fun onOptimizeWidget(  isOptimizeWidget:Boolean,  flush:Boolean = true){
        // With the force flag set, passing false still leaves the switch on.
        mIsOptimizeWidgetSwitchOn = isOptimizeWidget || mIsForceWidgetOptimize
        mIsWidgetOptimizeAllowed = isWidgetOptimizeAllowed()
        if (LogUtils.isLoggableDebug()) {
            AnimSpeedLogHelper.appendAndLogDebug(LogMessageBuilder.newBuilder("isOptimizeWidgetSwitchOn: ", mIsOptimizeWidgetSwitchOn,
                ", isWidgetOptimizeAllowed: ", mIsWidgetOptimizeAllowed,
                ", isWidgetOptimizeEnabled: "), isWidgetOptimizeEnabled,
                ", flush: ", flush, TAG)
        }

        // initOtaUpdate passes false here, so only the flags change and no widget view is rebuilt.
        if (flush) {
            val  list = ArrayList<CustomLauncherAppWidgetHostView>()
            // collectHostViews also refreshes each view's size ranges from its item spans. Views
            // are gathered during the workspace walk and re-inflated only after it finishes.
            getLauncher()?.workspace?.mapOverItems({ info, view -> collectHostViews(list, info, view) }, true)

            for (customLauncherAppWidgetHostView in list) {
                customLauncherAppWidgetHostView.reInflate()
            }
            list.clear()
        }
    }


    @JvmStatic
    fun getLauncher(): Launcher? {
        // Null while no launcher activity has been created; the result is cast to this package's
        // Launcher type.
        return com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
    }

    /***********规则控制**********/
    @JvmStatic
    fun initOtaUpdate(isOtaUpdate:Boolean){
        // Cases: an OTA that is daily and the first one seen keeps true and clears the marker, so
        // later daily OTAs take the stored value. Any other OTA reads the stored value defaulting
        // to false. A non-OTA start reads it defaulting to true.
        val isDailyOta = SystemProperties.getBoolean("ro.oplus.dailyota", false)
        var setting = true
        if (isOtaUpdate) {
            val isFirstDailyOta =
                LauncherSharedPrefs.getBoolean(LauncherApplication.getAppContext(), "is_optimize_widget_first_daily_ota", true)
            if (isDailyOta && isFirstDailyOta) {
                LauncherSharedPrefs.putBoolean(LauncherApplication.getAppContext(), "is_optimize_widget_first_daily_ota", false)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "initOtaUpdate isDailyOta set setting to true")
                }
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "initOtaUpdate isCommonOta")
                }
                setting = LauncherSharedPrefs.getBoolean(LauncherApplication.getAppContext(), "is_optimize_widget", false)
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "initOtaUpdate new device")
            }
            setting =
                LauncherSharedPrefs.getBoolean(LauncherApplication.getAppContext(), "is_optimize_widget", true)
        }
        // The resolved value is written back so the next start reads it, then applied without
        // re-inflating views.
        LauncherSharedPrefs.putBoolean(LauncherApplication.getAppContext(), "is_optimize_widget", setting)
        onOptimizeWidget(setting, false)

        if (LogUtils.isLoggableInfo()) {
            DebugLogUtils.logInfo(
                "initOtaUpdate: check -> ",
                TAG, setting
            )
        }
    }


    private var mIsAllLayoutSupport = true

    @JvmStatic
    fun supportOptimizeWidgetLayout(): Boolean {
        return mIsAllLayoutSupport || mIsForceWidgetOptimize
    }

    /**
     * Hidden when the force flag is set, since onOptimizeWidget keeps the switch on then and a
     * user toggle would have no effect.
     */
    @JvmStatic
    fun shouldShowWidgetOptimizeOption(): Boolean {
        return supportOptimizeWidgetLayout() && isWidgetOptimizeAllowed() && !getIsForceWidgetOptimize()
    }

    /**
     * Both lists are loaded from resources on first need. They stay null while no launcher exists,
     * so a later call retries the load.
     */
    private var mNoNeedWidgetOptimizeComponentName: List<String>? = null
    private var mNeedWidgetOptimizeComponentName: List<String>? = null

    /**
     * The exclusion list wins first, and spanX is never checked. Example: a 4x1 widget whose class
     * is not in the need list gives false, and a 2x2 widget not excluded gives true. Classes are
     * matched by className only, so the package is ignored.
     */
    @JvmStatic
    fun isAvailableWidgetSpan(spanX:Int,  spanY:Int,  componentName:ComponentName?):Boolean {
        if (mNoNeedWidgetOptimizeComponentName == null) {
            mNoNeedWidgetOptimizeComponentName = getLauncher()?.resources
                ?.getStringArray(R.array.no_need_widget_optimize_componentName)?.toList()
        }
        val className = componentName?.className
        if (mNoNeedWidgetOptimizeComponentName != null && className != null) {
            if (mNoNeedWidgetOptimizeComponentName!!.contains(className)) {
                return false
            }
        }
        if (mNeedWidgetOptimizeComponentName == null) {
            mNeedWidgetOptimizeComponentName = getLauncher()?.resources
                ?.getStringArray(R.array.need_widget_optimize_componentName)?.toList()
        }
        if ((spanY == SPAN_ONE)) {
            // 高度为1时仅名单内的组件支持对齐
            return mNeedWidgetOptimizeComponentName != null
                    && className != null
                    && mNeedWidgetOptimizeComponentName!!.contains(className)
        }
        return true
    }

    /**
     * A host view prefers its item info and falls back to its provider info. A provider info of
     * another type becomes null under the safe cast and yields false, as does any unlisted item
     * type.
     */
    @JvmStatic
    fun isAlignSpan(item:Any?,  isForceAlignSpan:Boolean):Boolean {
        if (item is LauncherAppWidgetHostView) {
            if (item.getItemInfo() != null) {
                return isAlignSpan(item.getItemInfo(), isForceAlignSpan)
            } else if (item.appWidgetInfo != null) {
                return isAlignSpan(item.appWidgetInfo as? LauncherAppWidgetProviderInfo,
                    isForceAlignSpan)
            }
        } else if (item is LauncherAppWidgetProviderInfo) {
            return isAlignSpan(
                item.spanX, item.spanY,
                item.component, isForceAlignSpan
            )
        } else if (item is LauncherAppWidgetInfo) {
            return isAlignSpan(
                item.spanX, item.spanY,
                item.targetComponent, isForceAlignSpan
            )
        } else if (item is PendingAddWidgetInfo) {
            return isAlignSpan(
                item.spanX, item.spanY,
                item.targetComponent, isForceAlignSpan
            )
        } else if (item is WidgetItem) {
            return isAlignSpan(
                item.spanX, item.spanY,
                item.componentName, isForceAlignSpan
            )
        }
        return false
    }





    /**
     * Also needs the switch on and not simple mode. A widget aligned only because of a 5x7 or 5x9
     * layout, or a per-item force flag, still returns false.
     */
    @JvmStatic
    fun shouldShowWidgetName(item:LauncherAppWidgetHostView?):Boolean{
        if(item != null){
            if(item.getItemInfo() != null){
                return isAlignSpan(item.getItemInfo()) && isWidgetOptimizeSwitchOnAndAllowed()
            }else if(item.appWidgetInfo != null) {
                return isAlignSpan(item.appWidgetInfo as? LauncherAppWidgetProviderInfo) && isWidgetOptimizeSwitchOnAndAllowed()
            }
        }
        return false
    }

    /**
     * Only host views and LauncherAppWidgetInfo carry a per-item force flag; every other type is
     * checked with false.
     */
    @JvmStatic
    fun isAlignSpan(item:Any?):Boolean {
        val isForceAlignSpan = if (item is LauncherAppWidgetHostView) {
            item.getItemInfo()?.isForceAlignSpan ?: false
        } else if (item is LauncherAppWidgetInfo) {
            item.isForceAlignSpan
        } else {
            false
        }
        return isAlignSpan(item, isForceAlignSpan)
    }

    @JvmStatic
    fun isAlignSpan( spanX:Int, spanY:Int,  appWidgetInfo:LauncherAppWidgetInfo?,
        provider:ComponentName?):Boolean {
        return isAlignSpan(spanX, spanY, provider, appWidgetInfo?.isForceAlignSpan?:false)
    }

    /**
     * Example: switch off on a 4x4 layout, item forced, not simple mode, so the second branch
     * passes and the result rests on isAlignSpanAvailable. Without the force flag the same widget
     * gives false.
     */
    private fun isAlignSpan( spanX:Int,  spanY:Int,  provider:ComponentName?,
        isForceAlignSpan:Boolean):Boolean{
        return (provider != null && (isWidgetOptimizeEnabled ||
                (isForceAlignSpan  && mIsWidgetOptimizeAllowed))
                && isAlignSpanAvailable(spanX,spanY,provider))
    }

    /**********仅设置开是否对齐**********/
    private fun isAlignSpanAvailable(spanX:Int, spanY:Int,  provider:ComponentName):Boolean{
        // Combines the span and resource-list rule with the disable manager's per-provider
        // verdict.
        return (isAvailableWidgetSpan(spanX, spanY, provider)
                && WidgetOptimizeDisableManager.getInstance().isAvailableWidget(provider))
    }

    /***********是否支持对齐适配**********/
    @JvmStatic
    fun  isAlignSpanButSwitchOff( widgetHostView:LauncherAppWidgetHostView?):Boolean{
        // Passing force true reduces the state test to "allowed or enabled". It then requires the
        // switch off, so this picks out widgets that qualify while the user switch is off.
        return (widgetHostView != null && widgetHostView.getItemInfo() != null
                && isAlignSpan(widgetHostView.getItemInfo()?.spanX?:0,
            widgetHostView.getItemInfo()?.spanY?:0, widgetHostView.provider,
            true)
                && !mIsOptimizeWidgetSwitchOn)
    }

    @JvmStatic
    fun isAlignSpanAndSwitchOn( widgetHostView:LauncherAppWidgetHostView?):Boolean{
        // Force is false, so a per-item force flag is ignored and the state test is
        // isWidgetOptimizeEnabled.
        return (widgetHostView != null && widgetHostView.getItemInfo() != null
                && isAlignSpan(widgetHostView.getItemInfo()?.spanX?:0,
            widgetHostView.getItemInfo()?.spanY?:0, widgetHostView.provider,
            false))
    }

    @JvmStatic
    fun isSupportAlignSpan( widgetHostView:LauncherAppWidgetHostView?):Boolean{
        // Checks only the span rule, the resource lists and the disable manager, ignoring the
        // switch and the mode.
        return (widgetHostView != null && widgetHostView.getItemInfo() != null && widgetHostView.provider != null
                && isAlignSpanAvailable(widgetHostView.getItemInfo()?.spanX?:0,
            widgetHostView.getItemInfo()?.spanY?:0, widgetHostView.provider?:return false))
    }

    @JvmStatic
    fun is4x2Widget(  spanX:Int,  spanY:Int):Boolean{
        val idp = InvariantDeviceProfile.INSTANCE.get(LauncherApplication.getAppContext())
        // The width must equal the grid column count and the height 2. Example: on a 4-column grid
        // a 4x2 widget matches, but on a 5-column grid only a 5x2 matches.
        return spanX == idp.numColumns && spanY == mIsWidgetSpanEnabled.y
    }

    private val mIsWidgetSpanEnabled = Point(SPAN_TWO, SPAN_TWO)
    @JvmStatic
    fun is2x2Widget(spanX:Int,  spanY:Int):Boolean{
        return spanX == mIsWidgetSpanEnabled.x && spanY == mIsWidgetSpanEnabled.y
    }

    /**
     * Always returns false; in Launcher3's item-operator contract this means the walk does not
     * stop, so every item is visited.
     */
    private fun collectHostViews( hostViews: MutableList<in CustomLauncherAppWidgetHostView>,  lai: ItemInfo,  view: View):Boolean {
        if (view is CustomLauncherAppWidgetHostView) {
            hostViews.add(view)
            WidgetSizes.updateWidgetSizeRanges(
                view,
                getLauncher(),
                lai.spanX,
                lai.spanY
            )
        } else if (view is StackGroupView) {
            val stackCacheManager =
                view.stackCacheManager
            val itemViewsCache =
                stackCacheManager?.getItemViewsCache()
            if (itemViewsCache != null) {
                for (itemViewsCacheEntry in itemViewsCache) {
                    // Each cached view in a stack is sized from its own entry's spans, not from
                    // the stack's item info.
                    val info = itemViewsCacheEntry.key
                    val widgetView = itemViewsCacheEntry.value
                    if (widgetView is CustomLauncherAppWidgetHostView) {
                        hostViews.add(widgetView)
                        WidgetSizes.updateWidgetSizeRanges(
                            widgetView,
                            getLauncher(),
                            info.spanX,
                            info.spanY
                        )
                    }
                }
            }
        }
        return false
    }

    @JvmStatic
    val isForceWidgetOptimize: Boolean
        get() {
            return mIsForceWidgetOptimize
        }

    private var mNeedLargeCellTopComponentName: List<String>? = null
    @JvmStatic
    fun isNeedLargeCellComponent( componentName:ComponentName?):Boolean {
        // Loaded lazily like the alignment lists and matched by class name only.
        if (mNeedLargeCellTopComponentName == null) {
            mNeedLargeCellTopComponentName = getLauncher()?.resources
                ?.getStringArray(R.array.top_widget_need_special_optimize_componentName)?.toList()
        }
        val className = componentName?.className
        return mNeedLargeCellTopComponentName != null
                && className != null
                && mNeedLargeCellTopComponentName!!.contains(className)
    }

}
