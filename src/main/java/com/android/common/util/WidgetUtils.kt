/*
 * Provides launcher widget helpers that work on raw data. It estimates a widget's corner radius by
 * counting transparent pixels along the bitmap edges. It derives host padding, resize span bounds
 * and resize modes from provider info and the grid size. It sorts widget providers by package and
 * class name. It removes or replaces placed widgets. Most functions read the current launcher
 * through the activity tracker or CommonUtils and return a default (false, 0, an empty list or the
 * unchanged padding) when that is absent. Removal and replacement post the view work to the main
 * executor. enableResize calls checkMinResizeWidthHeightIsValid first, which may rewrite the
 * provider's minimum resize sizes in place.
 */
package com.android.common.util

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Debug
import android.view.View

import com.android.common.config.Constants
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.ModelWriter
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.android.launcher3.widget.PendingAddWidgetInfo
import com.android.launcher3.widget.WidgetAlignUtils
import com.android.launcher3.widget.WidgetFilter
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Stream

import kotlin.jvm.JvmStatic
import kotlin.math.abs

object WidgetUtils {

    private val DEBUG_ENABLE = LogUtils.isLoggableDebug()
    private const val TAG = "WidgetUtil"
    /**
     * Relative tolerance used by aiCalcWidgetRadius: two edge runs count as matching when they
     * differ by at most 5% of the reference run.
     */
    const val MARGIN_OF_ERROR = 0.05f
    private val scaleWhiteList: MutableList<String> = ArrayList()
    /**
     * shouldFilterSpeedDialWidget hides these four class names unless big simple mode is on.
     */
    const val SPEED_DIAL_WIDGET_CLASS =
        "com.android.contacts.speeddialwidget.SpeedDialWidgetProvider"
    const val SPEED_DIAL_WIDGET_CLASS_NEW =
        "com.android.contacts.speeddialwidget.SpeedDialWidget"
    const val SPEED_DIAL_WIDGET_TITLE_CLASS =
        "com.android.contacts.speeddialwidget.SpeedDialWidgetProviderTitle"
    const val SPEED_DIAL_WIDGET_TITLE_CLASS_NEW =
        "com.android.contacts.speeddialwidget.SpeedDialWidgetTitle"

    /**
     * isShouldFilterWidgetScale compares this against the class name only, so a provider in any
     * package with this class matches.
     */
    const val CUSTOM_WIDGET_SCALE =
        "com.szlanyou.quickcontrol.widget.QuickControlWidget"

    /**
     * updateCqsbWidgetInfo acts only when the provider matches both this package and the class
     * below exactly.
     */
    const val GSA_WIDGET_PKG = "com.google.android.googlequicksearchbox"
    const val GSA_WIDGET_CLASS =
        "com.google.android.googlequicksearchbox.SearchWidgetProvider"

    const val NOTE_WIDGET_PKG = "com.coloros.calendar"
    const val NOTE_WIDGET_CLASS =
        "com.coloros.calendar.launcher.widget.todo.TodoWidgetProvider"

    /**
     * Estimates a corner radius in pixels from the transparent run that a rounded corner leaves
     * along the edges. Four runs are measured: the top row from the left toward the middle, the
     * left column downward, the top row from the right toward the middle, and the right column
     * downward. It returns 0 for a null bitmap, for a top row that is almost fully transparent up
     * to the middle, or when the left and top runs disagree by more than 2 pixels.
     */
    @JvmStatic
    fun aiCalcWidgetRadius(bitmap: Bitmap?): Int {
        if (bitmap == null) {
            return 0
        }
        val leftMargin =
            calcTransPixels(bitmap, 0, bitmap.width / 2, 0, 0)
        val topMargin =
            calcTransPixels(bitmap, 0, 0, 0, bitmap.height / 2)
        val rightMargin =
            calcTransPixels(bitmap, bitmap.width - 1, bitmap.width / 2, 0, 0)
        val rightBottomMargin = calcTransPixels(
            bitmap, bitmap.width - 1, bitmap.width - 1, 0,
            bitmap.height / 2
        )
        // A left run within 2 pixels of half the width means the top row is empty, not cornered,
        // so no radius is reported.
        if (abs(leftMargin - bitmap.width / 2) <= 2) {
            return 0
        }
        // A round corner gives nearly equal horizontal and vertical runs; the smaller of the two
        // becomes the candidate. Example: leftMargin 20 and topMargin 19 give hasRadiusMargin 19.
        if (leftMargin == topMargin || abs(leftMargin - topMargin) <= 2) {
            val hasRadiusMargin = if (leftMargin > topMargin) topMargin else leftMargin
            // This branch runs only when both right-side runs differ by more than 2 pixels from
            // their left-side counterparts, which means the corners may be asymmetric.
            if (abs(rightMargin - leftMargin) > 2
                && abs(rightBottomMargin - topMargin) > 2
            ) {
                // The asymmetric case is still accepted if either side is within 5%. Example:
                // leftMargin 20, rightMargin 30, topMargin 19, rightBottomMargin 40 gives
                // differences 10 > 1.0 and 21 > 0.95, so the result is 0.
                return if (abs(rightMargin - leftMargin) <= leftMargin * MARGIN_OF_ERROR
                    || abs(rightBottomMargin - topMargin) <= topMargin * MARGIN_OF_ERROR
                ) {
                    if (hasRadiusMargin > rightMargin) {
                        rightMargin
                    } else hasRadiusMargin
                } else {
                    0
                }
            }
            // Symmetric case: the result is the smaller of the candidate and the right run.
            // Example: a candidate of 19 with rightMargin 21 returns 19.
            if (hasRadiusMargin > rightMargin) {
                return rightMargin
            }
            return hasRadiusMargin
        }
        return 0
    }

    /**
     * Counts consecutive pixels whose ARGB value is 0 (fully transparent), stepping from the start
     * point toward the target and excluding the target. It stops at the first non-zero pixel. Only
     * a purely horizontal or purely vertical walk is scanned; if neither coordinate pair matches,
     * the result is 0. Example: a row starting at x=0 with pixels 0,0,0,red and target 50 gives 3.
     * Bitmap.getPixel throws for coordinates outside the bitmap, so the walk must stay within
     * bounds.
     */
    @JvmStatic
    fun calcTransPixels(
        bitmap: Bitmap?,
        startX: Int,
        targetX: Int,
        startY: Int,
        targetY: Int
    ): Int {
        if (bitmap == null) {
            return 0
        }
        var margin = 0
        var x = startX
        var y = startY
        // With equal X values the walk is vertical, and the direction follows the sign of targetY
        // - startY; an equal start and target returns 0.
        if (startX == targetX) {
            if (startY < targetY) {
                while (y < targetY) {
                    if (bitmap.getPixel(x, y) != 0) {
                        break
                    }
                    margin++
                    y++
                }
            } else {
                while (y > targetY) {
                    if (bitmap.getPixel(x, y) != 0) {
                        break
                    }
                    margin++
                    y--
                }
            }
        } else if (startY == targetY) {
            if (startX < targetX) {
                while (x < targetX) {
                    if (bitmap.getPixel(x, y) != 0) {
                        break
                    }
                    margin++
                    x++
                }
            } else {
                while (x > targetX) {
                    if (bitmap.getPixel(x, y) != 0) {
                        break
                    }
                    margin++
                    x--
                }
            }
        }
        return margin
    }

    /**
     * Writes into the caller's rect and returns that same instance. The horizontal padding is
     * mirrored, so left and right are always equal, while top and bottom come separately from the
     * area icon size config.
     */
    @JvmStatic
    fun calculatePaddingRect(
        launcher: com.android.launcher3.Launcher,
        cl: CellLayout,
        paddingRect: Rect
    ): Rect {
        val dp = launcher.deviceProfile
        paddingRect.left = dp.areaIcon().areaIconSizeConfig.mBgPaddingHorizontal
        paddingRect.top = dp.areaIcon().areaIconSizeConfig.mBgPaddingTop
        paddingRect.right = paddingRect.left
        paddingRect.bottom = dp.areaIcon().areaIconSizeConfig.mBgPaddingBottom
        return paddingRect
    }

    /**
     * Fills spanRect as (minSpanX, minSpanY, maxSpanX, maxSpanY) and reports whether either axis
     * can be resized. An axis is resizable when the provider's resize mode allows that direction,
     * its minimum is below the grid count, its maximum exceeds 1 and its minimum is below its
     * maximum. On a resizable axis the bounds are clamped to 1 and the grid count. Example: 6
     * rows, minSpanY 0 and maxSpanY 8 give top 1 and bottom 6. On any other axis both bounds are
     * pinned to the widget's current span.
     */
    @JvmStatic
    fun checkIfWidgetCanResize(view: View, spanRect: Rect): Boolean {
        if (view !is CustomLauncherAppWidgetHostView) {
            return false
        }
        val widgetHostView = view
        val ai = widgetHostView.appWidgetInfo
        val ti = if (ai is LauncherAppWidgetProviderInfo) ai else null
        if (ti == null) {
            return false
        }
        val minSpanX = ti.minSpanX
        val minSpanY = ti.minSpanY
        val maxSpanX = ti.maxSpanX
        val maxSpanY = ti.maxSpanY
        spanRect.left = minSpanX
        spanRect.top = minSpanY
        spanRect.right = maxSpanX
        spanRect.bottom = maxSpanY
        // If no launcher exists, the method returns false after spanRect already holds the raw
        // provider spans.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return false
        val idp = LauncherAppState.getIDP(launcher)
        var canResizeY = false
        if (ti.resizeMode and AppWidgetProviderInfo.RESIZE_VERTICAL != 0 && minSpanY < idp.numRows && maxSpanY > 1 && minSpanY < maxSpanY) {
            canResizeY = true
        }
        if (canResizeY) {
            if (minSpanY <= 0) {
                spanRect.top = 1
            }
            if (maxSpanY > idp.numRows) {
                spanRect.bottom = idp.numRows
            }
        } else {
            val itemInfo = widgetHostView.itemInfo
            // The item info is required on this path; a host view without one throws here.
            spanRect.top = itemInfo!!.spanY
            spanRect.bottom = spanRect.top
        }


        var canResizeX = false
        if (ti.resizeMode and AppWidgetProviderInfo.RESIZE_HORIZONTAL != 0 && minSpanX < idp.numColumns && maxSpanX > 1 && minSpanX < maxSpanX) {
            canResizeX = true
        }
        if (canResizeX) {
            if (minSpanX <= 0) {
                spanRect.left = 1
            }
            if (maxSpanX > idp.numColumns) {
                spanRect.right = idp.numColumns
            }
        } else {
            val itemInfo = widgetHostView.itemInfo
            spanRect.left = itemInfo!!.spanX
            spanRect.right = spanRect.left
        }
        return canResizeY || canResizeX
    }

    /**
     * Rewrites the provider info in place, with only a debug log besides. This happens only when
     * the resize mode is not RESIZE_NONE, minResizeHeight is 0 and minResizeWidth equals
     * minHeight. In that case both minimum resize sizes are set to the plain minimum sizes.
     * enableResize treats a zero minimum resize size as that axis not being resizable, so this
     * call changes its result.
     */
    @JvmStatic
    fun checkMinResizeWidthHeightIsValid(providerInfo: AppWidgetProviderInfo) {
        if (providerInfo.resizeMode == AppWidgetProviderInfo.RESIZE_NONE
            || providerInfo.minResizeHeight != 0 || providerInfo.minResizeWidth != providerInfo.minHeight
        ) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Widget",
                TAG,
                "provider:${providerInfo.provider}, resizeMode:${providerInfo.resizeMode}, minWidth:${providerInfo.minWidth}, minHeight:${providerInfo.minHeight}, minResizeWidth:${providerInfo.minResizeWidth}, minResizeHeight:${providerInfo.minResizeHeight}"
            )
        }
        providerInfo.minResizeWidth = providerInfo.minWidth
        providerInfo.minResizeHeight = providerInfo.minHeight
    }

    /**
     * Returns a new list of the data model's widget ids, or an empty list if the launcher, its
     * model or the background data model is absent.
     */
    @JvmStatic
    val allAppWidgetIdsSafely: List<Int>
        get() {
            val launcher = CommonUtils.getLauncher()
            val lm = launcher?.model
            val bgDataModel = lm?.mBgDataModel
            return (if (null != launcher && null != lm && null != bgDataModel) {
                bgDataModel.allAppWidgetIdsSafely.toList()
            } else null) ?: emptyList()
        }

    /**
     * Returns an empty string both for a null item and when the customizer has no title for it.
     */
    @JvmStatic
    fun getAppEditWidgetTitle(itemInfo: ItemInfo?, context: Context): String {
        return if (itemInfo != null) {
            AppCustomizerManager.getInstance().getCardOrWidgetTitle(itemInfo, context) ?: ""
        } else {
            ""
        }
    }

    /**
     * Keeps only widgets whose span matches both values exactly; for example, asking for 2x2 skips
     * a 2x3 widget.
     */
    @JvmStatic
    fun getWidgetListBySize(dataModel: BgDataModel, spanX: Int, spanY: Int): List<LauncherAppWidgetInfo> {
        return dataModel.appWidgets.stream()
            .filter { it: LauncherAppWidgetInfo -> it.spanX == spanX && it.spanY == spanY }.toList()
    }

    /**
     * Starts from the default host padding and returns the first matching rule. Missing profile or
     * config, multi-window mode, a missing workspace or no pages keep the default. A bottom search
     * widget or a 1x1 span gets zero padding. Left-right-aligned providers get the area icon
     * horizontal padding with the default top and bottom. Full-width spans, single-row spans and
     * alignCard == false keep the default. A 2x2 span or an aligned span gets the area icon
     * padding on all four sides.
     */
    @JvmStatic
    fun getWidgetPadding(
        launcher: com.android.launcher3.Launcher,
        launcherAppWidgetInfo: LauncherAppWidgetInfo?,
        provider: ComponentName?,
        spanX: Int,
        spanY: Int,
        alignCard: Boolean
    ): Rect {
        val hostView = Rect()
        CustomLauncherAppWidgetHostView.getDefaultPaddingForWidget(launcher, null, hostView)
        if (launcher.deviceProfile == null || launcher.deviceProfile.config() == null) {
            LogUtils.i(TAG, "deviceProfile or config is null")
            return hostView
        }
        // 如果窗口多窗，则widget不要重组合
        if (launcher.deviceProfile.config().isMultiWindowMode) {
            return hostView
        }
        // This runs before the workspace checks, so a bottom search widget gets zero padding even
        // when no workspace exists.
        if (BottomSearchManager.isBottomSearchWidget(provider)) {
            return Rect(0, 0, 0, 0)
        }

        if (launcher.workspace == null) {
            LogUtils.i(TAG, "launcher.workspace is null")
            return hostView
        }

        val wp = launcher.workspace
        if (wp.pageCount == 0) {
            LogUtils.i(TAG, "wp.pageCount == 0")
            return hostView
        }

        // The first page serves as the reference grid for the column count; the cast throws if
        // that page is not a CellLayout.
        val cl = wp.getPageAt(0) as CellLayout
        // A 1x1 span gets zero padding even for a provider that would otherwise take the
        // left-right-aligned path.
        if (spanX == 1 && spanY == 1) {
            return Rect(0, 0, 0, 0)
        }

        if (isLeftRightAlign(provider)) {
            return calculatePaddingRect(launcher, cl, Rect()).let { Rect(it.left, hostView.top, it.right, hostView.bottom) }
        }
        if (spanX == cl.countX) {
            return hostView
        }
        if (spanY == 1) {
            return hostView
        }
        if (!alignCard) {
            return hostView
        }
        if ((spanX == 2 && spanY == 2)
            || WidgetAlignUtils.isAlignSpan(spanX, spanY, launcherAppWidgetInfo, provider)
        ) {
            // Overwrites hostView in place, so the return below gives back the area icon padding.
            calculatePaddingRect(launcher, cl, hostView)
        } else {
            return hostView
        }
        return hostView
    }

    /**
     * Returns the caller's rect unchanged when no launcher activity exists or either span is 0.
     * Otherwise it returns a new rect from getWidgetPadding and leaves widgetPadding untouched.
     */
    @JvmStatic
    fun initActuallyPadding(
        widgetPadding: Rect,
        spanX: Int,
        spanY: Int,
        launcherAppWidgetInfo: LauncherAppWidgetInfo?,
        provider: ComponentName,
        alignCard: Boolean
    ): Rect {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
        if (launcher == null) {
            LogUtils.i(TAG, "launcher is null, $provider")
            return widgetPadding
        }
        if (spanX == 0 || spanY == 0) {
            return widgetPadding
        }
        return getWidgetPadding(
            launcher,
            launcherAppWidgetInfo,
            provider,
            spanX,
            spanY,
            alignCard
        )
    }

    /**
     * True only inside the weather package, and then for any class accepted by the wider weather
     * check further down or for the interim lunar class.
     */
    @JvmStatic
    fun isHDRClockWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        return if (Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME == componentName.packageName) {
            isOplusWeatherWidget(componentName) ||
                    Constants.Packages.OPLUS_WEATHER_WIDGET_INTERIMLUNAR_CLASS_NAME == componentName.className
        } else {
            false
        }
    }

    /**
     * Looks up the flattened "package/class" string in the whitelist; a null provider gives false.
     */
    @JvmStatic
    fun isLeftRightAlign(provider: ComponentName?): Boolean {
        return provider?.let {
            WidgetFilter.leftRightAlignWhiteList.contains(provider.flattenToString())
        }?: false
    }

    /**
     * Matches the weather package together with exactly one class, the new weather widget class.
     */
    @JvmStatic
    fun isNewWeatherWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        return if (Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME == componentName.packageName) {
            Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME == componentName.className
        } else {
            false
        }
    }

    /**
     * Same pattern as the check above, but for the base weather widget class.
     */
    @JvmStatic
    fun isOPWeatherWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        return if (Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME == componentName.packageName) {
            Constants.Packages.OPLUS_WEATHER_WIDGET_CLASS_NAME == componentName.className
        } else {
            false
        }
    }

    /**
     * True when the package is the weather package and the class is any one of seven listed
     * weather classes.
     */
    @JvmStatic
    fun isOplusWeatherWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        return if (Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME == componentName.packageName) {
            Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME == componentName.className ||
                    Constants.Packages.VERTICAL_WEATHER_WIDGET_CLASS_NAME == componentName.className ||
                    Constants.Packages.OPLUSWEATHER_WEATHER_WIDGET_CLASS_NAME == componentName.className ||
                    Constants.Packages.OPLUS_WEATHER_WIDGET_CLASS_NAME == componentName.className ||
                    Constants.Packages.SINAGLE_WIGGET_CLASS_NAME == componentName.className ||
                    Constants.Packages.MULTI_WIGGET_CLASS_NAME == componentName.className ||
                    Constants.Packages.OXYGEN_WIGGET_CLASS_NAME == componentName.className
        } else {
            false
        }
    }

    @JvmStatic
    fun isShouldFilterWidgetScale(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        return if (CUSTOM_WIDGET_SCALE == componentName.className) {
            true
        } else {
            false
        }
    }

    /**
     * Only the class name is tested against the list, so a provider in any package with a listed
     * class matches.
     */
    @JvmStatic
    fun isWidgetDisable1px(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        if (IconSurfaceManager.DISABLE_1PX_WIDGET_CLASS_LIST.contains(componentName.className)) {
            return true
        }
        return false
    }

    /**
     * Removes the placed widget with the given id. It returns false for a null context, an id of 0
     * or below, a missing launcher, app state or model, or an id the model does not hold as a
     * widget; in every other case it returns true. If a matching view is on the workspace, its
     * removal and the stripping of empty screens are posted to the main executor. If no such view
     * is found, the item is deleted from the database instead.
     */
    @JvmStatic
    fun removeAppwidget(
        context: Context?,
        mWorkspace: OplusWorkspace,
        appWidgetId: Int,
        reason: String?,
    ): Boolean {
        if (context == null) {
            return false
        }
        if (appWidgetId <= 0) {
            return false
        }
        val launcher = Launcher.getLauncher(context)
            ?: return false
        val lai = LauncherAppState.getInstanceNoCreate() ?: return false

        val lm = lai.model ?: return false

        val isRemoveAppWidgetSucc = AtomicBoolean(false)
        val tmpInfo = lm.findWidgetInfoInWorkHandler(appWidgetId)
        val launcherAppWidgetInfo = if (tmpInfo is LauncherAppWidgetInfo) tmpInfo else null
        launcherAppWidgetInfo ?: return false
        // The posted task holds only a weak reference, so a launcher collected before the task
        // runs skips removeItem.
        val weakLauncher = WeakReference(launcher)
        mWorkspace.mapOverItems(fun(itemInfo: ItemInfo?, view: View?): Boolean {
            if (itemInfo !is LauncherAppWidgetInfo || appWidgetId != itemInfo.appWidgetId) {
                return false
            }
            FileLog.d(TAG, "bindWidgetRemove remove widget$appWidgetId")
            run {
                Executors.MAIN_EXECUTOR.submit {
                    val l = weakLauncher.get()
                    l?.removeItem(
                        view,
                        itemInfo,
                        true,
                        true,
                        false,
                        reason,
                        Debug.getCallers(5)
                    )
                    mWorkspace.stripEmptyScreens()
                    isRemoveAppWidgetSucc.set(true)
                }
                // Setting the flag here, before the posted task runs, makes sure the database
                // fallback below is skipped whenever a matching view was found, however late the
                // main-thread removal happens.
                isRemoveAppWidgetSucc.set(true)
                return true
            }
        })

        // This path handles a widget known to the model but not placed as a view on the workspace;
        // it deletes only the database row.
        if (!isRemoveAppWidgetSucc.get()) {
            val l = weakLauncher.get()
            var modelWriter: ModelWriter? = null
            l?.run {
                modelWriter = this.modelWriter
            }
            modelWriter?.deleteItemFromDatabase(launcherAppWidgetInfo, reason)
        }
        return true
    }

    /**
     * Returns true for any of the four speed-dial classes, or for a null name, whenever big simple
     * mode is off. In big simple mode only a null name is filtered.
     */
    @JvmStatic
    fun shouldFilterSpeedDialWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return true
        }
        if (!LauncherModeManager.getInstance().isInBigSimpleMode()) {
            val className = componentName.className
            val filterStatus = SPEED_DIAL_WIDGET_CLASS == className || SPEED_DIAL_WIDGET_CLASS_NEW == className || SPEED_DIAL_WIDGET_TITLE_CLASS == className || SPEED_DIAL_WIDGET_TITLE_CLASS_NEW == className
            if (filterStatus) {
                return true
            }
        }
        return false
    }

    /**
     * Reads the receiver's meta-data and returns the boolean stored under the key mapped to its
     * package, defaulting to false. Any exception, such as an unknown component or a receiver with
     * no meta-data, is logged and also gives false.
     */
    @JvmStatic
    fun supportEntireInvert(context: Context, componentName: ComponentName): Boolean {
        runCatching {
            componentName.apply {
                val cpm = ComponentName(this.packageName, this.className)
                val pm = context.packageManager
                val activityInfo = pm.getReceiverInfo(cpm, PackageManager.GET_META_DATA)
                val key = Constants.SUPPORT_ENTIRE_INVERT_MAP[this.packageName]
                activityInfo.metaData.apply {
                    return this.getBoolean(key, false).also {
                        LogUtils.i(
                            TAG,
                            "componentName:$componentName key:$key supportEntireInvert:$it"
                        )
                    }
                }
            }
        }.onFailure {
            LogUtils.printStackTrace("get support_entire_invert e = ", TAG, it)
        }
        return false
    }

    /**
     * unInitializedWidgets holds flattened component strings. The result is false when the
     * widget's provider component equals any entry, and also when the host has no provider info or
     * component. Otherwise, including for an empty list, it is true. Entries that fail to
     * unflatten give null and never match.
     */
    fun isWidgetInitialized(
        context: Context,
        unInitializedWidgets: ArrayList<String>,
        widgetId: Int
    ): Boolean {
        val appWidgetManager = WidgetManagerHelper(context)
        val launcherAppWidgetInfo: LauncherAppWidgetProviderInfo? = appWidgetManager.getLauncherAppWidgetInfo(widgetId)
        if (launcherAppWidgetInfo != null && launcherAppWidgetInfo.component != null) {
            val hostCpm: ComponentName =
                launcherAppWidgetInfo.component
            val hostPcName: String = hostCpm.packageName
            val hostClsName: String = hostCpm.className
            val size = unInitializedWidgets.size
            var isInitialized = true
            for (i in 0 until size) {
                val dbCpm: ComponentName? = ComponentName.unflattenFromString(unInitializedWidgets[i])
                if (LogUtils.isLoggableDebug()) {
                    val dbPcName: String? = dbCpm?.packageName
                    val dbClsName: String? = dbCpm?.className
                    LogUtils.d(
                        "Widget",
                        TAG,
                        "isWidgetInitialized: "+
                               ("host pcName = $hostPcName" + "," + "launcherAppWidgetInfo.getComponentClass = $hostClsName" + "," +
                                 "db pcName  = $dbPcName" + "," +
                                "db providerClassName = $dbClsName")
                    );
                }
                // Both package and class must match; a provider whose package matches but whose
                // class differs still counts as initialized.
                if (hostPcName == dbCpm?.packageName && hostClsName == dbCpm?.className) {
                    isInitialized = false
                    break
                }
            }
            return isInitialized
        }
        LogUtils.d(
            "Widget",
            TAG,
            "isWidgetInitialized: get launcherAppWidgetInfo from host is empty or it does not have component"
        )
        return false
    }

    /**
     * Wraps the item in a one-element stream and tests it with the work matcher; a null item is
     * handed to the matcher as is.
     */
    fun isWorkProfileItem(appInfo: ItemInfo?): Boolean {
        return Stream.of(appInfo).anyMatch(MultiAppManager.getInstance().workMatcher)
    }

    /**
     * Acts only on the exact search widget provider named by GSA_WIDGET_PKG and GSA_WIDGET_CLASS.
     * It reads an integer layout id from the receiver meta-data and writes it into the provider's
     * initialLayout in place. A value of -1 means the key is absent and leaves the provider
     * unchanged, and so does a missing meta-data bundle or a failed lookup.
     */
    fun updateCqsbWidgetInfo(context: Context?, providerInfo: AppWidgetProviderInfo?) {
        if (context == null || providerInfo == null) {
            LogUtils.i("Widget", TAG, "addCqsbWidgetOptions. providerInfo = $providerInfo , context = $context")
            return
        }
        val componentName = providerInfo.provider
        if (componentName == null || GSA_WIDGET_PKG != componentName.packageName || GSA_WIDGET_CLASS != componentName.className) {
            return
        }
        runCatching {
            val info = context.packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA)
            info.metaData?.apply {
                val resId = this.getInt("com.google.android.gsa.searchwidget.alt_initial_layout_cqsb", -1)
                LogUtils.i("Widget", TAG, "resId = " + resId)
                if (resId == -1) {
                    return@apply
                }
                providerInfo.initialLayout = resId
            }
        }.onFailure {
            LogUtils.printStackTrace("updateCqsbWidgetInfo. e = ", TAG, it)
        }
    }

    /**
     * 根据Provider取直接替换Workspace上的Widget
     */
    @JvmStatic
    fun replaceWidgetsByProvider(oldProvider: ComponentName, newProvider: ComponentName) {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
        val workspace = launcher.workspace ?: return
        val popupDataProvider = launcher.popupDataProvider
        val pageKeyToPkgItemMap = popupDataProvider?.allWidgets
        // Picks the first picker entry whose package equals the new provider's package, then
        // within it the first widget whose class matches. The result is null when either step
        // finds nothing.
        val widgetItem = pageKeyToPkgItemMap?.firstOrNull { entry ->
            return@firstOrNull entry.mPkgItem.packageName == newProvider.packageName
        }?.mWidgets?.firstOrNull { item ->
            return@firstOrNull item?.widgetInfo?.component?.className == newProvider.className
        }
        LogUtils.i("WidgetUtil", "replaceWidgetsByProvider, widgetItem is null = ${widgetItem == null}")
        // Every workspace page is scanned, and pages that are not CellLayouts are skipped.
        for (pageIndex in 0 until workspace.pageCount) {
            val cl = workspace.getPageAt(pageIndex) as? CellLayout
            cl?.findAppWidgets(oldProvider)?.forEach { view ->
                val itemInfo = view.tag as? LauncherAppWidgetInfo ?: return@forEach
                val reason = "replaceWidgetsByProvider, remove widget id ${itemInfo.appWidgetId}"
                // 移除已经存在的widget，并添加新建的widget
                Executors.MAIN_EXECUTOR.submit {
                    // The removal callback re-adds a widget at the same container, screen, cell
                    // and span, so the replacement takes the old widget's place.
                    launcher.removeItem(view, itemInfo, true, true, false, reason, null) {
                        val providerInfo = itemInfo.providerInfo
                            ?: WidgetManagerHelper(launcher).getLauncherAppWidgetInfo(itemInfo.appWidgetId)
                        // This mutates the removed item's provider info in place, so it now names
                        // the new provider.
                        providerInfo?.provider = newProvider
                        // The picker entry is preferred. If neither it nor any provider info is
                        // available, nothing is re-added and the old widget is simply removed.
                        val info = if (widgetItem != null) widgetItem.widgetInfo else providerInfo ?: return@removeItem
                        launcher.addPendingItem(
                            PendingAddWidgetInfo(info, launcher, itemInfo.container),
                            itemInfo.container,
                            itemInfo.screenId,
                            intArrayOf(itemInfo.cellX, itemInfo.cellY),
                            itemInfo.spanX,
                            itemInfo.spanY
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the resize mode allowed for a dragged view. Big items get RESIZE_NONE. Views that
     * are not widget host views with widget info get RESIZE_BOTH. For a widget, the provider info
     * is loaded once and cached on the item, the minimum resize sizes are normalized, and each
     * axis stays resizable only if its minimum resize size is non-zero. Example: RESIZE_BOTH with
     * minResizeWidth 0 and minResizeHeight 40 gives RESIZE_VERTICAL.
     */
    @JvmStatic
    fun enableResize(dragView: View?): Int {
        var info = dragView?.tag as? ItemInfo?
        if (info?.let { with(CardReorderInject) { it.isBigItems() } } == true) {
            return AppWidgetProviderInfo.RESIZE_NONE
        }
        if (dragView !is CustomLauncherAppWidgetHostView || info !is LauncherAppWidgetInfo) {
            return AppWidgetProviderInfo.RESIZE_BOTH
        }
        val widgetHostView = dragView
        // The provider info is fetched by widget id only when it is missing, and the result is
        // stored on the item for later calls.
        if (info.providerInfo == null) {
            val widgetManagerHelper = WidgetManagerHelper(widgetHostView.context)
            info.providerInfo = widgetManagerHelper.getLauncherAppWidgetInfo(info.appWidgetId)
        }
        if (info.providerInfo == null) {
            return AppWidgetProviderInfo.RESIZE_NONE
        }
        // This must run before the sizes below are read, because it can turn a zero
        // minResizeHeight into minHeight.
        checkMinResizeWidthHeightIsValid(info.providerInfo)
        val resizeMode = info.providerInfo.resizeMode
        val minResizeWidth = info.providerInfo.minResizeWidth
        val resizeWidth = minResizeWidth != 0
        val minResizeHeight = info.providerInfo.minResizeHeight
        val resizeHeight = minResizeHeight != 0
        LogUtils.d(
            "Widget",
            TAG,
            "resizeMode=$resizeMode minResizeWidth=$minResizeWidth minResizeHeight=$minResizeHeight"
        )
        when (resizeMode) {
            // A vertical mode with a non-zero minResizeHeight does not return inside the when; it
            // continues to the final RESIZE_VERTICAL return.
            AppWidgetProviderInfo.RESIZE_VERTICAL -> {
                if (!resizeHeight) {
                    return AppWidgetProviderInfo.RESIZE_NONE
                }
            }
            AppWidgetProviderInfo.RESIZE_HORIZONTAL -> {
                if (resizeWidth) {
                    return AppWidgetProviderInfo.RESIZE_HORIZONTAL
                }
                return AppWidgetProviderInfo.RESIZE_NONE
            }
            AppWidgetProviderInfo.RESIZE_BOTH -> {
                if (resizeWidth && resizeHeight) {
                    return AppWidgetProviderInfo.RESIZE_BOTH
                }
                if (resizeWidth) {
                    return AppWidgetProviderInfo.RESIZE_HORIZONTAL
                }
                if (resizeHeight) {
                    return AppWidgetProviderInfo.RESIZE_VERTICAL
                }
                return AppWidgetProviderInfo.RESIZE_NONE
            }
            else -> return AppWidgetProviderInfo.RESIZE_NONE
        }
        // Reached only from the RESIZE_VERTICAL branch when height resizing is allowed; every
        // other branch returns earlier.
        return AppWidgetProviderInfo.RESIZE_VERTICAL
    }

    /**
     * 判断是否为opmarket的小部件
     */
    @JvmStatic
    fun isOPMarketWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        val packageName = componentName.packageName
        return packageName.startsWith("com.market.heydemo")
    }

    /**
     * True when the package starts with one of three prefixes or equals one listed package. It is
     * also true when the class equals the weather class constant, whatever the package.
     */
    @JvmStatic
    fun isOplusSelfWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return false
        }
        val packageName = componentName.packageName
        return (packageName.startsWith("com.coloros") || packageName.startsWith("com.heytap")
                || packageName.startsWith("com.nearme") || componentName.packageName == "com.oneplus.note"
                || componentName.className == Constants.Packages.OXYGEN_WEATHER_WIDGET_CLASS_NAME
                )
    }
}
