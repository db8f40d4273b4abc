/*
 * Takes a drawable snapshot of a tapped launcher view on a background thread, and hides and
 * restores that view around an opening or closing animation. loadIcon records the view. When the
 * view carries an ItemInfo and is to be hidden, fetchIcon posts getIconResultForAsync to an urgent
 * executor. That method picks a drawable by view type, sets the support1px and hasStyleBounds
 * flags, and calls publishResult. getIcon either hands over a finished result at once or parks its
 * callback until publishResult delivers it. loadFinish, the parked callback and the result fields
 * are shared between the worker and callers under this instance's lock, while hiding and resetting
 * toggle iconHidden and run view work on the main thread.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Trace
import android.text.TextUtils
import android.util.Size
import android.view.View
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.IconUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.BubbleTextView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusStackedBubbleTextView
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.iconview.BaseIconView
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.dragndrop.LauncherBaseCardDrawable
import com.android.launcher3.dragndrop.LauncherCardDrawable
import com.android.launcher3.dragndrop.LauncherUSCardDrawable
import com.android.launcher3.dragndrop.LauncherWidgetDrawable
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.folder.big.stacked.StackedDrawable
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.icons.IconBadgeScaleAnimHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.viewcontainer.GridRecyclerView
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.views.OplusFloatingIconView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import com.oplus.icons.OplusFastBitmapDrawable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * recordId is used only in log lines, to tell instances apart.
 */
class IconViewManager(private val recordId: Int) {

    companion object {
        private const val TAG = "IconViewManager"

        /**
         * A one-slot scratch array passed to Utilities.getFullDrawable in the folder branch; it
         * lives in the companion, so every instance shares it.
         */
        private val sTmpObjArray = arrayOfNulls<Any>(1)

        /**
         * Multiplies the folder icon radius before it is passed to the edge-color fill, so a
         * radius of 20 becomes 30.
         */
        const val FILL_TRANSPARENT_RADIUS_SCALE = 1.5f

        /**
         * Maps a target package to the spans for which the edge-color fill is allowed. A null or
         * empty list allows every span. The single entry here allows only spanX 2 by spanY 1.
         */
        private val FILL_TRANSPARENT_WITH_EDGE_COLOR_WHITE_LIST = mapOf<String, List<Size>?>(
            "tv.danmaku.bili" to listOf(
                Size(2, 1)
            )
        )
    }

    /**
     * Set true by publishResult once a result exists, or directly by loadIcon when nothing needs
     * loading. Nothing here sets it back to false, so each instance serves one load.
     */
    private var loadFinish: AtomicBoolean = AtomicBoolean(false)

    /**
     * A callback parked by getIcon while loading is still running; publishResult reads it to
     * deliver the result.
     */
    @Volatile
    private var callback: IconViewCallback? = null

    /**
     * Written by the worker just before publishResult and read by getIcon under the lock; release
     * sets it back to null.
     */
    private var resultDrawable: Drawable? = null

    /**
     * Built from the clicked view by setLastClickedView; every hide, show and reset goes through
     * it.
     */
    private var iconView: BaseIconView? = null

    private var appPackageName: String? = null

    /**
     * Starts true and is only ever set to false, by a getIcon call that asked for off-main
     * delivery; publishResult uses it to choose the executor.
     */
    private val needCallbackOnMain: AtomicBoolean = AtomicBoolean(true)

    /**
     * Gate for hideOriginalIcon, set by loadIcon or setHideOriginal.
     */
    private var hideOriginal: Boolean = false

    /**
     * True from hideOriginalIcon until a reset; forceResetIconToVisible does nothing while it is
     * false.
     */
    private var iconHidden: Boolean = false

    /**
     * Result flag handed to the callback with the drawable; each branch of getIconResultForAsync
     * decides it.
     */
    private var support1px: Boolean = false

    /**
     * Second result flag handed to the callback; it stays true when no branch matches or when a
     * third-party theme is in use.
     */
    private var hasStyleBounds: Boolean = false

    /**
     * Starts the asynchronous load; getIcon must be used to receive the outcome.
     */
    private fun fetchIcon(launcher: Launcher, originalView: View?, info: ItemInfo) {
        // The card screenshot and the view's on-screen bounds are taken on the calling thread,
        // before the task is posted, so the worker uses these captured values.
        val cardDrawable = prepareSeedlingDrawable(originalView)
        val position = RectF()
        FloatingIconView.getLocationBoundsForView(launcher, originalView, false, position, Rect())
        // This resource request is paired with the release inside the posted task.
        LauncherBooster.getCpu().requestCpuResources(2018)
        // Front of queue puts this load ahead of messages already waiting on the urgent handler.
        OplusExecutors.URGENT_TRANSACTION_EXECUTOR.handler.postAtFrontOfQueue {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "IconViewFetcher#fetchIcon")
            LogUtils.i(TAG, "getFloatingIconView start async now")
            // runCatching keeps a thrown error inside the task, so the trace end and CPU release
            // below still run.
            runCatching {
                getIconResultForAsync(launcher, originalView, info, cardDrawable, position)
            }.onFailure {
                LogUtils.e(TAG, "fetchIcon failed: ${it.message}")
                // Even on failure the load is marked finished, so a waiting callback still fires,
                // with whatever result fields are set at that point (null and false if nothing was
                // stored yet).
                publishResult(launcher)
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            LauncherBooster.getCpu().releaseCpuResources(2018)
        }
    }

    /**
     * If loading has finished, the result is delivered right away. Otherwise the callback is
     * stored for publishResult. Both paths run under the same lock as publishResult, so a result
     * cannot be published between the check and the store.
     */
    fun getIcon(callback: IconViewCallback, callbackOnMain: Boolean = true) {
        synchronized(this) {
            LogUtils.d(TAG, "getIcon: loadFinish = $loadFinish")
            if (loadFinish.get()) {
                if (callbackOnMain) {
                    // Runs synchronously on the caller's thread while the lock is held.
                    callback.onDrawableLoaded(resultDrawable, support1px, hasStyleBounds)
                } else {
                    LauncherBooster.getCpu().requestCpuResources(2018)
                    OplusExecutors.URGENT_TRANSACTION_EXECUTOR.handler.postAtFrontOfQueue {
                        callback.onDrawableLoaded(resultDrawable, support1px, hasStyleBounds)
                        LauncherBooster.getCpu().releaseCpuResources(2018)
                    }
                }
            } else {
                if (!callbackOnMain) {
                    // The flag only goes from true to false, so once any caller asks for off-main
                    // delivery, the parked callback is delivered off main.
                    needCallbackOnMain.set(false)
                }
                // A later call before loading ends replaces the earlier parked callback, so only
                // the last one is invoked.
                this.callback = callback
            }
        }
    }

    /**
     * Builds and screenshots a card drawable up front, only for seedling cards on large devices
     * that are not AS cards. Group child cards get the US card drawable, and other cards are cast
     * to LauncherCardView. Every other view yields null.
     */
    private fun prepareSeedlingDrawable(view: View?): Drawable? {
        if (LauncherCardUtil.isSeedlingCardInLargeDevice(view!!) && !GroupCardUtil.isLauncherASCard(view)) {
            val drawable: LauncherBaseCardDrawable = if (GroupCardUtil.isGroupChildCard(view)) {
                LauncherUSCardDrawable(view)
            } else {
                LauncherCardDrawable(view as LauncherCardView, true)
            }
            drawable.createScreenshot()
            return drawable
        }
        return null
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    private fun getIconResultForAsync(
        l: Launcher,
        originalView: View?,
        info: ItemInfo,
        cardDrawable: Drawable?,
        position: RectF
    ) {
        // Starts from the low-res placeholder. If no branch of the when matches, that placeholder
        // is published with support1px false and hasStyleBounds true.
        var resultDrawable: Drawable? = BitmapInfo.LOW_RES_INFO.newIcon(l)
        var support1px = false
        var hasStyleBounds = true
        val isDefaultPath = LauncherIconConfig.getInstance().theme == 2
        val isLocalSpecial = if (null != LauncherIconConfig.getInstance()
                .getIconConfig()
        ) LauncherIconConfig.getInstance().getIconConfig().isLocalSpecial else false
        val isIconRadiusRectangle = IconUtils.isDefaultThemeRadiusRectangle()
        val hasEdited = if (info is ItemInfoWithIcon) info.mIsIconEdited else false
        // Requires the default theme, a theme value of 2, no user edit and no local special
        // config. This flag gates the radius-based support1px checks below.
        val isDefaultIconStyle = LauncherIconConfig.getInstance()
            .isDefaultTheme && isDefaultPath && !hasEdited && !isLocalSpecial
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "getIconResultForAsync isIconRadiusRectangle $isIconRadiusRectangle" +
                        ",isDefaultIconStyle:$isDefaultIconStyle" +
                        ",isDefaultPath:$isDefaultPath" +
                        ",hasEdited:$hasEdited" +
                        ",isLocalSpecial:$isLocalSpecial"
            )
        }
        when {
            originalView is LauncherCardView -> {
                resultDrawable = when {
                    // Seedling cards reuse the screenshot taken before posting when one exists;
                    // otherwise a new card drawable is screenshotted here.
                    LauncherCardUtil.isSeedlingCard(originalView) -> cardDrawable ?:
                            LauncherCardDrawable(originalView, true).also { it.createScreenshot() }
                    else -> LauncherCardDrawable(originalView, true).also { it.createScreenshot() }
                }
                support1px = true
            }
            // AS cards are excluded here, so they fall through to the AS branches near the end.
            GroupCardUtil.isGroupChildCard(originalView) && !GroupCardUtil.isLauncherASCard(originalView) -> {
                resultDrawable = cardDrawable ?:
                        LauncherUSCardDrawable(originalView!!).also { it.createScreenshot() }
                support1px = true
            }
            originalView is LauncherAppWidgetHostView -> {
                resultDrawable = LauncherWidgetDrawable(originalView, true)
            }
            // Bubble text views are excluded here, so a morphing bubble icon is handled by the
            // BubbleTextView branch further down.
            originalView !is BubbleTextView && originalView is IMorphIconView && originalView.isMorphForm() -> {
                var badgeflag = true
                // The lambda prepares the view for capture: it sets badge visibility from the
                // toggle-bar and page-preview states, resets the press animation and shows all
                // children. The badge state seen beforehand is stored in badgeflag.
                val bmp = BitmapUtils.convertViewToBitmapInMainExecutor(originalView) {
                    if (originalView is GridRecyclerView) {
                        val isToggleBar = l != null && l.isInState(LauncherState.TOGGLE_BAR)
                        val isPocketMode = l != null && l.isInState(LauncherState.PAGE_PREVIEW)
                        val isOpenSize = isToggleBar || isPocketMode
                        badgeflag = originalView.attachedShortcutContainer?.getBadgeVisibility() == true
                        originalView.attachedShortcutContainer?.setBadgeVisibility(isOpenSize, false)
                        val controller = originalView.attachedShortcutContainer?.getApplicationChild()?.mOPlusBtvExtV2
                        controller?.resetPressAnimatorStateForTouch(false)
                    }
                    (originalView as? GridRecyclerView)?.showAllChildren()
                }
                // The lambda runs only when the view has a size, which is also when bmp is made.
                if (originalView is GridRecyclerView && bmp != null) {
                    // The badge state saved inside the lambda is restored on the main thread after
                    // the capture.
                    val restoreFlag = badgeflag
                    Executors.MAIN_EXECUTOR.handler.post {
                        originalView.attachedShortcutContainer?.setBadgeVisibility(restoreFlag, false)
                    }
                }
                // Edge-color fill applies only when the feature is enabled, a bitmap was made and
                // the package and span pass supportFillTransparentWithEdgeColor. Otherwise the
                // plain bitmap is wrapped, even if it is null.
                resultDrawable = if (AppFeatureUtils.enableFillTransparentWithEdgeColorForPxExtend() && bmp != null
                    && supportFillTransparentWithEdgeColor(originalView)
                ) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                        "getIconResultForAsync#FillTransparentWithEdgeColor")
                    // Radius is computed from the UX icon size and the item's span, then scaled by
                    // FILL_TRANSPARENT_RADIUS_SCALE for the fill.
                    val folderIconRadius = IconUtils.getFolderIconRadius(
                        originalView.context, LauncherIconConfig.getInstance().calculateIconSizeByUxDesign().toFloat(),
                        info.getSpanX(), info.getSpanY(), false)
                    BitmapUtils.FillTransparentPiexlsBitmapDrawable(
                        l.resources, BitmapUtils.convertBitmapToMutable(bmp),
                        folderIconRadius * FILL_TRANSPARENT_RADIUS_SCALE)
                        .also {
                            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                        }
                } else {
                    BitmapDrawable(l.resources, bmp)
                }
                support1px = true
                hasStyleBounds = false
            }
            // Reached only by grid views that are not in morph form, because morph forms matched
            // above; a 1x1 workspace item uses its own icon.
            originalView is GridRecyclerView && info is WorkspaceItemInfo && info.getSpanX() == 1 && info.getSpanY() == 1 -> {
                resultDrawable = info.newIcon(originalView.context)
                support1px = true
                hasStyleBounds = false
            }
            IndicatorEntry.isBreenoIndicator(originalView) -> {
                support1px = true
                hasStyleBounds = false
                val indicator = originalView as OplusPageIndicator
                // The indicator's two drawables become an adaptive icon: the first argument is the
                // background and the second the foreground.
                resultDrawable = AdaptiveIconDrawable(
                    indicator.getBreenoDrawable(false, false),
                    indicator.getBreenoDrawable(true, true)
                )
                (originalView as? GridRecyclerView)?.attachedShortcutContainer?.setBadgeVisibility(false, false)
            }
            originalView is BigFolderItemIcon -> {
                val bigFolderIcon = originalView as BigFolderItemIcon
                resultDrawable = originalView.drawable
                // constantState gives a new drawable instance, so the color filter and badge alpha
                // changes below are made on it. Fancy drawables have no shared state and are
                // rendered to a bitmap instead, and anything else is mutated.
                resultDrawable = when {
                    resultDrawable == null -> null
                    resultDrawable.constantState != null -> resultDrawable.constantState!!.newDrawable()
                    resultDrawable is IconFancyDrawable -> getFancyIconBitmapDrawable(l, info)
                    else -> resultDrawable.mutate()
                }

                // Enabled icons lose their color filter and badge so the snapshot shows the bare
                // icon; disabled ones keep their filter.
                if (resultDrawable is FastBitmapDrawable && !info.isDisabled) {
                    (resultDrawable as FastBitmapDrawable).colorFilter = null
                    IconBadgeScaleAnimHelper
                        .updateBadgeAlpha(resultDrawable as FastBitmapDrawable, 0f)
                }
                when {
                    isDefaultIconStyle && isIconRadiusRectangle -> {
                        when (resultDrawable) {
                            is FastBitmapDrawable -> {
                                // HARDWARE bitmaps do not expose their pixels to the CPU, so a
                                // software ARGB_8888 copy is made before the radius is measured.
                                if ((resultDrawable as FastBitmapDrawable).mBitmap.config == Bitmap.Config.HARDWARE) {
                                    (resultDrawable as FastBitmapDrawable).mBitmap =
                                        (resultDrawable as FastBitmapDrawable).mBitmap.copy(Bitmap.Config.ARGB_8888,
                                            false)
                                }
                                val drawable = BitmapDrawable(
                                    l.resources,
                                    (resultDrawable as FastBitmapDrawable).mBitmap
                                )
                                resultDrawable = drawable
                                val aiCalRadius =
                                    WidgetUtils.aiCalcWidgetRadius(drawable.bitmap)
                                val bigFolderItemIconSize = bigFolderIcon.bigFolderItemIconSize
                                val radius = LauncherIconConfig.getInstance()
                                    .getIconRadius(bigFolderItemIconSize!!.toFloat(), false)
                                // support1px needs the measured corner radius to match the
                                // configured one: within 16 on high-resolution displays, else
                                // strictly under 10. For example, measured 30 against configured
                                // 24 differs by 6 and passes on both; a difference of 12 passes
                                // only on high resolution.
                                support1px =
                                    if (DisplayDensityUtils.isHighResolutionDisplay()) abs(aiCalRadius - radius) <= 16.0f else abs(
                                        aiCalRadius - radius) < 10.0f
                                LogUtils.d(TAG,
                                    "bigFolderItem icon radius is $radius ,aiCalRadius : $aiCalRadius")
                            }
                            is BitmapDrawable -> {
                                support1px = true
                                hasStyleBounds = false
                            }
                            else -> {
                                support1px = false
                                hasStyleBounds = false
                            }
                        }
                    }
                    else -> {
                        when (resultDrawable) {
                            is FastBitmapDrawable -> {
                                if ((resultDrawable as FastBitmapDrawable).mBitmap.config == Bitmap.Config.HARDWARE) {
                                    (resultDrawable as FastBitmapDrawable).mBitmap =
                                        (resultDrawable as FastBitmapDrawable).mBitmap.copy(Bitmap.Config.ARGB_8888,
                                            false)
                                }
                            }
                            is BitmapDrawable -> {
                                LogUtils.d(TAG,
                                    "BigFolderItemIcon Third Theme icon in fancyicon ")
                            }
                            else -> LogUtils.d(TAG,
                                "BigFolderItemIcon Third Theme icon in default ")
                        }
                        // Outside the default rectangular style, big folder items never get the
                        // 1px mode and keep the style bounds.
                        support1px = false
                        hasStyleBounds = true
                    }
                }
            }
            originalView is BubbleTextView -> {
                val iconDrawable = originalView
                resultDrawable = iconDrawable.icon
                // A stacked icon with preview items is replaced by the drawable of its first
                // current stacked item.
                if (originalView is OplusStackedBubbleTextView && resultDrawable is StackedDrawable && !(resultDrawable as StackedDrawable
                        ).mPreviewItemsPram.currentStackedParams.isEmpty()
                ) {
                    resultDrawable = (resultDrawable as StackedDrawable).mPreviewItemsPram.currentStackedParams[0].drawable
                }
                val isMorphIcon = iconDrawable.isMorphForm()
                // Bounds are read before the copy below, because a new drawable instance does not
                // carry the original bounds; they are needed later for morph redraws and the zoom
                // ratio.
                val drawableBounds = resultDrawable!!.bounds
                resultDrawable = when {
                    resultDrawable == null -> null
                    resultDrawable.constantState != null -> resultDrawable.constantState!!.newDrawable()
                    resultDrawable is IconFancyDrawable -> getFancyIconBitmapDrawable(l, info)
                    else -> resultDrawable.mutate()
                }
                if (resultDrawable is FastBitmapDrawable && !info.isDisabled) {
                    (resultDrawable as FastBitmapDrawable).colorFilter = null
                    IconBadgeScaleAnimHelper
                        .updateBadgeAlpha(resultDrawable as FastBitmapDrawable,
                            0f)
                }
                if (isDefaultIconStyle) {
                    if (resultDrawable is FastBitmapDrawable) {
                        val tag = iconDrawable.tag
                        if ((resultDrawable as FastBitmapDrawable).mBitmap.config == Bitmap.Config.HARDWARE) {
                            (resultDrawable as FastBitmapDrawable).mBitmap =
                                (resultDrawable as FastBitmapDrawable).mBitmap.copy(Bitmap.Config.ARGB_8888,
                                    false)
                        }
                        // A morphing icon is redrawn to a bitmap at its current on-screen bounds,
                        // so the snapshot matches the morphed size instead of the source bitmap
                        // size.
                        if (isMorphIcon && !drawableBounds.isEmpty) {
                            (resultDrawable as FastBitmapDrawable).mBitmap = BitmapUtils.drawable2Bitmap(
                                resultDrawable as FastBitmapDrawable,
                                drawableBounds.width(),
                                drawableBounds.height(),
                                false)
                        }
                        // Expected corner radius for this icon size and span; both the fill path
                        // and the measured-radius check compare against it.
                        val radius = IconUtils.getFolderIconRadius(iconDrawable.context,
                            iconDrawable.iconSize.toFloat(),
                            info.getSpanX(),
                            info.getSpanY(),
                            false)
                        var aiCalRadius = 0
                        var supportFillTransparent = false
                        val drawable = if (AppFeatureUtils.enableFillTransparentWithEdgeColorForPxExtend() && supportFillTransparentWithEdgeColor(
                                originalView)) {
                            Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                                "getIconResultForAsync#FillTransparentWithEdgeColor(${info.getTargetComponent()})")
                            BitmapUtils.FillTransparentPiexlsBitmapDrawable(l.resources,
                                (resultDrawable as FastBitmapDrawable).mBitmap,
                                radius * FILL_TRANSPARENT_RADIUS_SCALE)
                                .also {
                                    Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                                    supportFillTransparent = true
                                }
                        } else {
                            val drawable = BitmapDrawable(l.resources,
                                (resultDrawable as FastBitmapDrawable).mBitmap)
                            if (!isMorphIcon) {
                                val bitmapWidth = drawable.bitmap?.width
                                val bitmapHeight = drawable.bitmap?.height
                                // The radius is measured on the source bitmap and then scaled to
                                // the drawn size. For example, bounds 144 wide on a 192-wide
                                // bitmap give a ratio of 0.75, so a measured 40 becomes 30;
                                // against a radius of 26 the gap is 4, within 10, so the check
                                // passes.
                                if (bitmapHeight != null && bitmapWidth != null && bitmapWidth > 0 && bitmapHeight > 0) {
                                    var zoomRatio = 1f
                                    drawableBounds.run {
                                        if (this.width() > 0) {
                                            zoomRatio =
                                                this.width().toFloat() / bitmapWidth.toFloat()
                                        }
                                    }
                                    aiCalRadius =
                                        (WidgetUtils.aiCalcWidgetRadius(drawable.bitmap) * zoomRatio).toInt()
                                    supportFillTransparent = abs(
                                        aiCalRadius - radius) <= 10.0f
                                }
                            } else {
                                // Morph icons were already redrawn at their bounds, so they skip
                                // the radius measurement and count as passing.
                                supportFillTransparent = true
                            }
                            drawable
                        }
                        resultDrawable = drawable
                        // The first matching exclusion decides; only icons passing all of them get the 1px anim.
                        support1px = when {
                            !supportFillTransparent -> false
                            tag is ItemInfo && (tag.itemType == 1 || tag.itemType == 6)
                                    && OplusFloatingIconView.SPECIAL_APP_LIST.contains(tag.getTargetPackage()) -> {
                                LogUtils.d(TAG,
                                    "special shortcut dont support 1px")
                                false
                            }
                            tag is WorkspaceItemInfo && tag.options == 225 -> {
                                LogUtils.d(TAG,
                                    "Cluster shortcut dont support 1px. $tag")
                                false
                            }
                            FeatureOption.isExp && tag is ItemInfo && (tag.itemType == 0 || tag.itemType == 1)
                                    && OplusFloatingIconView.SPECIAL_APP_CLASS_LIST.contains(
                                tag.getTargetComponent()?.getClassName()) -> {
                                LogUtils.d(TAG,
                                    "special class app dont support 1px")
                                false
                            }
                            tag is ItemInfo && tag.itemType == 202
                                    && tag is WorkspaceItemInfo && tag.mIsPocketStudioVersion -> {
                                LogUtils.d(TAG,
                                    "special class app dont support 1px")
                                false
                            }
                            tag is WorkspaceItemInfo && tag.isShortcutFromFileManager -> {
                                LogUtils.d(TAG,
                                    "fileManager shortcut dont support 1px")
                                false
                            }
                            else -> {
                                LogUtils.d(TAG,
                                    "bubbleText icon radius is $radius, aiCalRadius : $aiCalRadius")
                                true
                            }
                        }
                        // Every default-style FastBitmapDrawable result drops style bounds,
                        // whatever support1px came out as.
                        hasStyleBounds = false
                    } else if (resultDrawable is BitmapDrawable) {
                        // A BitmapDrawable in the default style gets the 1px mode only when the
                        // theme's icon radius is rectangular.
                        if (isIconRadiusRectangle) {
                            support1px = true
                            hasStyleBounds = false
                        } else {
                            support1px = false
                            hasStyleBounds = false
                        }
                    } else {
                        support1px = false
                        hasStyleBounds = false
                    }
                } else {
                    // Third-party themes still get the HARDWARE copy and the morph redraw, but
                    // never the 1px mode.
                    when (resultDrawable) {
                        is FastBitmapDrawable -> {
                            if ((resultDrawable as FastBitmapDrawable).mBitmap.config == Bitmap.Config.HARDWARE) {
                                (resultDrawable as FastBitmapDrawable).mBitmap =
                                    (resultDrawable as FastBitmapDrawable).mBitmap.copy(Bitmap.Config.ARGB_8888,
                                        false)
                            }
                            if (isMorphIcon && !drawableBounds.isEmpty) {
                                (resultDrawable as FastBitmapDrawable).mBitmap = BitmapUtils.drawable2Bitmap(
                                    resultDrawable as FastBitmapDrawable,
                                    drawableBounds.width(),
                                    drawableBounds.height(),
                                    false)
                            }
                        }
                        is BitmapDrawable -> {
                            LogUtils.d(TAG,
                                "BubbleTextView Third Theme icon in fancyicon")
                        }
                        else -> {
                            LogUtils.d(TAG,
                                "BubbleTextView Third Theme icon in default")
                        }
                    }
                    support1px = false
                    hasStyleBounds = true
                }
            }
            originalView is FlexibleFolderIcon -> {
                // The position rect measured before posting supplies both sizes for the fallback
                // drawable when the folder has no drawable of its own.
                val folderIconSize = position.width().toInt()
                val folderIconSpace = position.height().toInt()
                resultDrawable = originalView.folderIconDrawable ?: Utilities.getFullDrawable(
                    l, info, folderIconSize, folderIconSpace, false, sTmpObjArray)
                if (isDefaultIconStyle) {
                    support1px = true
                    hasStyleBounds = false
                } else {
                    support1px = false
                    hasStyleBounds = false
                }
            }
            GroupCardUtil.isAS1x2QueryCard(originalView) -> {
                resultDrawable = cardDrawable ?:
                        LauncherUSCardDrawable(originalView!!).also { it.createScreenshot() }
                support1px = true
            }
            GroupCardUtil.isLauncherASCard(originalView) -> {
                // Snapshots the card view itself as a drawable; the 1px mode depends only on the
                // default rectangular style.
                resultDrawable = IconUtils.viewToDrawable(originalView)
                if (isDefaultIconStyle && isIconRadiusRectangle) {
                    support1px = true
                    hasStyleBounds = false
                } else {
                    support1px = false
                    hasStyleBounds = true
                }
            }
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "icon load successfully  support1px\uff1a$support1px")
        }
        // The badge animation marker is reset to -1 before the result is made visible.
        IconBadgeScaleAnimHelper.animatingBadge = -1
        // The fields are written before publishResult takes the lock, so getIcon, which reads them
        // under that lock, sees these values once loadFinish is true.
        this.resultDrawable = resultDrawable
        this.support1px = support1px
        this.hasStyleBounds = hasStyleBounds
        publishResult(l)
    }

    /** Marks loading finished and hands the current result to a callback waiting in getIcon. */
    private fun publishResult(l: Launcher) {
        synchronized(this) {
            loadFinish.set(true)
            if (callback != null) {
                // The executor follows needCallbackOnMain: the launcher's main executor by
                // default, or the urgent executor if getIcon asked otherwise.
                val executor: Executor = if (needCallbackOnMain.get()) {
                    l.mainExecutor
                } else {
                    OplusExecutors.URGENT_TRANSACTION_EXECUTOR
                }
                executor.execute {
                    LogUtils.i(TAG, "icon finish callback invoke")
                    // The callback is read again when the task runs, so it is the last one stored
                    // by then.
                    callback?.onDrawableLoaded(resultDrawable, support1px, hasStyleBounds)
                }
            }
        }
    }

    /**
     * Renders a fancy icon into a plain bitmap drawable at the item's span size. Items without an
     * icon get the low-res placeholder instead.
     */
    private fun getFancyIconBitmapDrawable(launcher: Launcher, info: ItemInfo): Drawable {
        if (info !is ItemInfoWithIcon) {
            return OplusFastBitmapDrawable(BitmapInfo.LOW_RES_ICON)
        }
        val fancyDrawable = IconUtils.getFancyDrawableForFIV(info.getSpanX(),
            info.getSpanY(),
            launcher,
            LauncherAppState.getInstance(launcher).iconCache,
            launcher.deviceProfile,
            info)
        val bitmap = BitmapUtils.drawable2Bitmap(fancyDrawable)
        val bitmapDrawable = BitmapDrawable(launcher.resources, bitmap)
        LogUtils.d(TAG,
            "id: $recordId, Get icon drawable for fancy drawable, width = ${bitmapDrawable.intrinsicWidth}, height = ${bitmapDrawable.intrinsicHeight}, drawable bounds = ${bitmapDrawable.bounds}")
        if (fancyDrawable is IconFancyDrawable) {
            // The fancy drawable's state is updated after it has been rendered.
            IconUtils.updateFancyIconState(3,
                fancyDrawable)
        }
        return bitmapDrawable
    }

    /**
     * Restores the icon only if it is still marked hidden, hopping to the main thread when called
     * from elsewhere. Nothing happens when there is no icon view.
     */
    fun forceResetIconToVisible() {
        iconView?.getIconView()?.let {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Executors.MAIN_EXECUTOR.handler.post { forceResetIconToVisibleImpl(it) }
            } else {
                forceResetIconToVisibleImpl(it)
            }
        }
    }

    private fun forceResetIconToVisibleImpl(lastClickedView: View) {
        LogUtils.d(TAG, "id: $recordId, forceResetIconToVisible")
        if (!iconHidden) {
            LogUtils.d(TAG, "id: $recordId, no need to reset as iconhidden is false")
        } else {
            iconHidden = false
            // The reset needs the currently created activity as the launcher subclass; if there is
            // none, iconHidden is still cleared but resetIcon is skipped.
            val l = Launcher.ACTIVITY_TRACKER.createdActivity as? com.android.launcher.Launcher
            l?.let {
                iconView?.resetIcon(it)
            }
        }
    }

    /**
     * Returns without hiding when animations are scaled to zero, when hiding was not requested, or
     * when there is no view. Otherwise it records iconHidden before asking the icon view to hide.
     */
    fun hideOriginalIcon(launcher: Launcher, isOpening: Boolean) {
        if (AppLaunchAnimSpeedHandler.sDurationScale == 0f) {
            LogUtils.i(TAG, "hideOriginalIcon no need to hide as anim duration is 0")
            return
        }
        if (!hideOriginal) {
            LogUtils.d(TAG, "hideOriginalIcon, mHideOriginal is false, return")
            return
        }
        if (iconView?.getIconView() == null) {
            LogUtils.d(TAG, "hideOriginalIcon, mOriginalIcon == null, return")
            return
        }
        if (isOpening) {
            // The badge scale animation is switched off when opening and armed when closing, so
            // badges can animate back in when the icon reappears.
            IconBadgeScaleAnimHelper.updateNeedAnimState(false)
        } else {
            IconBadgeScaleAnimHelper.updateNeedAnimState(true)
        }
        iconHidden = true
        iconView?.hideIcon(isOpening, launcher)
    }

    fun isHideOriginal(): Boolean {
        return hideOriginal
    }

    fun isIconHidden(): Boolean {
        return iconHidden
    }

    /**
     * Loading happens only for a non-null view with an ItemInfo tag when hiding is requested. In
     * every other case the load is marked finished with no drawable, so getIcon delivers null.
     */
    fun loadIcon(launcher: Launcher, originalView: View?, hideOriginal: Boolean) {
        val shouldLoadIcon = originalView != null && originalView.tag is ItemInfo && hideOriginal
        // The icon view is rebuilt even when nothing is loaded, so hide and reset still have a
        // target.
        setLastClickedView(originalView)
        this.hideOriginal = hideOriginal
        if (shouldLoadIcon) {
            val info = originalView?.tag as ItemInfo
            appPackageName = info.getTargetPackage()
            LogUtils.i(TAG, "getFloatingIconView, app package = $appPackageName, id: $recordId, loadFinish: $loadFinish")
            fetchIcon(launcher, originalView, info)
        } else {
            this.loadFinish.set(true)
            LogUtils.d(TAG, "shouldLoadIcon is false, no need to invoke, id: $recordId")
        }
    }

    /**
     * Work on the view always happens on the main thread: the call is posted there when made from
     * another thread, and run directly otherwise.
     */
    fun resetIconToVisible(
        launcher: Launcher,
        isOpening: Boolean,
        needSetVisible: Boolean,
        needSkipBadgeAnim: Boolean = false,
        isNeedSkipTitleAlpha: Boolean = false
    ) {
        iconView?.getIconView()?.let {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Executors.MAIN_EXECUTOR.handler.post {
                    resetIconToVisibleImp(launcher,
                        it,
                        isOpening,
                        needSetVisible,
                        needSkipBadgeAnim,
                        isNeedSkipTitleAlpha)
                }
            } else {
                resetIconToVisibleImp(launcher,
                    it,
                    isOpening,
                    needSetVisible,
                    needSkipBadgeAnim,
                    isNeedSkipTitleAlpha)
            }
        }
    }

    private fun resetIconToVisibleImp(launcher: Launcher, clickedView: View, isOpening: Boolean,
                                      needSetVisible: Boolean, needSkipBadgeAnim: Boolean = false,
                                      isNeedSkipTitleAlpha: Boolean) {
        LogUtils.d(TAG, "id: $recordId, resetIconToVisibleImp")
        iconHidden = false
        if (needSetVisible) {
            if (GroupCardUtil.isGroupChildCard(clickedView)) {
                LogUtils.i(TAG, "reset group child card visibility")
            }
            // The title fade is started before the view is made visible, because the check reads
            // the visibility the view had before this reset. It runs only when closing and when
            // not skipped.
            if (clickedView is CloseAppFadeInAnimUpdater.TitleFadeInTarget && !isNeedSkipTitleAlpha && !isOpening) {
                if (!clickedView.isVisible
                    || StackUtils.Views.isStackItem(clickedView)
                ) {
                    CloseAppFadeInAnimUpdater.startTitleAlpha(clickedView)
                }
            }
            clickedView.visibility = View.VISIBLE
            // AS and group child cards also need FloatingIconView to show them again after the
            // view becomes visible.
            if (GroupCardUtil.isLauncherASCard(clickedView) || GroupCardUtil.isGroupChildCard(clickedView)) {
                FloatingIconView.showGroupChildCard(launcher, clickedView, true)
            }
        } else {
            LogUtils.i(TAG, "resetIconToVisibleImp: clickedView can't be visible because is dragged.")
        }
        // showIcon is called only for these view kinds, stack items and group child cards; other
        // views just get their visibility restored.
        if (iconView?.getIconView() is OplusBubbleTextView ||
            iconView?.getIconView() is LauncherCardView ||
            iconView?.getIconView() is FolderIcon ||
            iconView?.getIconView() is CustomLauncherAppWidgetHostView ||
            iconView?.getIconView() is GridRecyclerView ||
            iconView?.getIconView() is OplusPageIndicator ||
            StackUtils.Views.isStackItem(clickedView) || GroupCardUtil.isGroupChildCard(clickedView)
        ) {
            iconView?.showIcon(isOpening, launcher, isNeedSkipTitleAlpha)
        }
        // Skipping shows badges at once without animating; otherwise, after a close, the badge
        // animation is started, on the shortcut container for grid views or through the badge
        // helper for other views.
        if (needSkipBadgeAnim) {
            if (clickedView is GridRecyclerView) {
                clickedView.attachedShortcutContainer?.setBadgeVisibility(true, false)
            } else {
                IconBadgeScaleAnimHelper.skipBadgeScaleAnim(false)
            }
        } else if (!isOpening) {
            if (clickedView is GridRecyclerView) {
                clickedView.attachedShortcutContainer?.setBadgeVisibility(true, true, true)
            } else {
                IconBadgeScaleAnimHelper.preStartBadgeAnim(clickedView)
            }
        }
    }

    /**
     * Drops the stored drawable and releases the icon view. loadFinish is left set, so a later
     * getIcon delivers a null drawable.
     */
    fun release() {
        resultDrawable = null
        iconView?.release()
    }

    fun setHideOriginal(hideOriginal: Boolean) {
        this.hideOriginal = hideOriginal
    }

    fun setLastClickedView(originalView: View?) {
        iconView = BaseIconView.createIconView(originalView)
    }

    /**
     * True only for morph-capable views whose ItemInfo has a non-empty package listed in the allow
     * map. The span must also match a listed size, unless that package's list is null or empty.
     * With the current entry, a 2x1 item passes and a 1x1 item does not.
     */
    fun supportFillTransparentWithEdgeColor(view: View?): Boolean {
        if (view !is IMorphIconView || view.tag !is ItemInfo) return false
        val info = view.tag as ItemInfo
        if (TextUtils.isEmpty(info.getTargetPackage())
            || !FILL_TRANSPARENT_WITH_EDGE_COLOR_WHITE_LIST.containsKey(info.getTargetPackage())
        ) {
            return false
        }
        val targetSize = FILL_TRANSPARENT_WITH_EDGE_COLOR_WHITE_LIST.get(info.getTargetPackage())
        if (targetSize.isNullOrEmpty() || targetSize.firstOrNull { s -> s.width == info.getSpanX() && s.height == info.getSpanY() } != null) {
            return true
        }
        return false
    }

}
