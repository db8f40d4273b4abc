/*
 * Draws the launcher's first screen (one workspace page, or two on two-panel layouts) into a
 * full-screen ARGB bitmap. It then writes PNG data into two cache files: a normal image, and a
 * reserve image in which icon labels, folder titles, card text and some widgets are inverted. A
 * build enters through buildLauncherBitmap, createLauncherBitmap or the blocking
 * refreshLauncherBitmapForProviderCall, passes the guards in canMakeLauncherBitmapNow and
 * checkLauncherStateIsNormal, draws with makeLauncherBitmap, and ends in inverseLauncherBitmap.
 * Cell positions found while drawing are cached in mCellPosMap so the inversion pass can place
 * children on the same canvas, and the cache is cleared after each build. A separate probe renders
 * an off-screen TextView in white and in black to set mIsTextCanTransferColor, which gates the
 * inversion work.
 */
package com.android.launcher.wallpaper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ConfigurationWrapper
import com.android.common.util.ScreenUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.Hotseat
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.Utilities
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.iconrender.impl.NewUpdateDotRenderer
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.views.BaseDragLayer
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.IOUtils
import com.oplus.graphics.OplusPath

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Callers share the lazily created instance from getInstance; per-build state such as the config,
 * page metrics and position cache lives in its fields.
 */
class LauncherBitmapManager internal constructor() {

    /**
     * Set at the start of each buildLauncherBitmapInternal run, using a default Builder config
     * when the caller passes null, and read by inverseLauncherBitmap for the output file URIs.
     */
    private var mLauncherScreenBitmapConfig: LauncherScreenBitmapConfig? = null
    /**
     * True while a text color probe from calculateTextViewCanTransferColor is in flight. It is set
     * and checked on the UI thread and cleared on the background coroutine after the result is
     * stored, so a second request in that window is dropped.
     */
    var mIsPendingRefreshCanTransferTextColor: Boolean = false
    /**
     * Current page, page count and single page width are captured by initCommonState at the start
     * of each draw and used to map scrolled view positions back onto the first screen.
     */
    private var mCurrentPageIndex: Int = 0
    private var mPageTotalCount: Int = 0
    private var mTargetSinglePageWidth: Int = 0
    /**
     * Real display size in pixels from initCommonState. It sizes the root bitmap and gives the
     * shift applied when the assist screen is shown.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0

    /**
     * Result of the last text probe. Each inversion passes it to BitmapUtils.invertBitmap, and the
     * weather pass and dealWithCellLayout are skipped when it is false. It starts true, so a build
     * before the first probe finishes treats text as invertible.
     */
    var mIsTextCanTransferColor = true

    private val mInvertBitmapDefers: MutableList<Deferred<Unit>> = ArrayList()

    //cached cellPos
    val mCellPosMap = HashMap<Int, IntArray>()

    /**
     * Set to false once inverseLauncherBitmap finishes. While it is false and both cached images
     * exist, refreshLauncherBitmapForProviderCall does nothing, so setting it to true forces the
     * next provider call to rebuild.
     */
    var needRefreshLauncherBitmap: Boolean = true

    /**
     * True only while refreshLauncherBitmapForProviderCall is waiting on its build.
     */
    var mLauncherBitmapRefreshing: Boolean = false

    /**
     * Per-build options: content URIs for the two output files, the hotseat settings and the font
     * id the request was made for. build and create both copy the builder's current values.
     */
    class LauncherScreenBitmapConfig private constructor(builder: Builder) {
        var mNeedHotseatMoveDuetoNavigation: Boolean = builder.mNeedHotseatMoveDuetoNavigation
        var mHotseatAlpha: Int = builder.mHotseatAlpha
        var mNormalFileNameUri: Uri? = builder.mNormalFileNameUri
        var mBlackFileNameUri: Uri? = builder.mBlackFileNameUri
        /**
         * A non-negative font id that differs from the configuration's current flip font makes
         * buildLauncherBitmapInternal abandon the build; the default -1 turns this check off.
         */
        var mCurrentFlipFont: Int = builder.mCurrentFlipFont

        /**
         * Defaults are hotseat moves for navigation, alpha COMMON_HOTSEAT_ALPHA, no output URIs
         * and the font check off. A URI left null means that file is not written.
         */
        class Builder {
            var mNeedHotseatMoveDuetoNavigation: Boolean = true
            var mHotseatAlpha: Int = LauncherBitmapManager.COMMON_HOTSEAT_ALPHA
            var mNormalFileNameUri: Uri? = null
            var mBlackFileNameUri: Uri? = null
            var mCurrentFlipFont: Int = DEFAULT_CURRENT_FLIPFONT

            fun setNormalFileNameUri(normalFileNameUri: Uri?): Builder {
                mNormalFileNameUri = normalFileNameUri
                return this
            }

            fun setBlackFileNameUri(blackFileNameUri: Uri?): Builder {
                mBlackFileNameUri = blackFileNameUri
                return this
            }

            fun setHotseatAlpha(hotseatAlpha: Int): Builder {
                mHotseatAlpha = hotseatAlpha
                return this
            }

            fun setCurrentFlipFont(currentFlipFont: Int): Builder {
                mCurrentFlipFont = currentFlipFont
                return this
            }

            fun build(): LauncherScreenBitmapConfig {
                return LauncherScreenBitmapConfig(this)
            }
        }

        companion object {
            const val DEFAULT_CURRENT_FLIPFONT: Int = -1

            /**
             * Same result as Builder.build, exposed as a static method for Java callers.
             */
            @JvmStatic
            fun create(builder: Builder): LauncherScreenBitmapConfig {
                return LauncherScreenBitmapConfig(builder)
            }
        }
    }

    /**
     * 生成Launcher的首屏图片
     */
    suspend fun buildLauncherBitmap(
        context: Context,
        launcherScreenBitmapConfig: LauncherScreenBitmapConfig?
    ) = coroutineScope {

        // The launcher comes from the app-wide model, not from the context, so any context in the
        // process works.
        val launcher: Launcher? = getLauncher(context)
        if (launcher == null) {
            LogUtils.w(
                TAG,
                "buildLauncherBitmap , model.getCallback() is not launcher."
            )
            return@coroutineScope
        }
        // Starts a new probe on the UI thread without waiting for it; the inversion step later
        // reads whatever mIsTextCanTransferColor holds at that moment.
        calculateTextViewCanTransferColor(launcher)
        val workspace = launcher.workspace
        val scaleX = workspace.scaleX
        val scaleY = workspace.scaleY
        LogUtils.d(TAG, "buildLauncherBitmap scaleXY: $scaleX; $scaleY")
        // A scaled workspace would be drawn at that scale, so both scales are reset to 1 first.
        // View properties are changed on the main dispatcher, and the build continues only after
        // that switch returns.
        if (scaleX != 1f || scaleY != 1f) {
            // 先在主线程恢复Workspace的缩放，再生成图片
            withContext(Dispatchers.Main) {
                workspace.scaleX = 1f
                workspace.scaleY = 1f
            }
        }
        buildLauncherBitmapInternal(launcher, launcherScreenBitmapConfig)
    }

    /**
     * Runs the guard chain, then the draw and save steps. Each guard returns early without
     * touching any file.
     */
    private suspend fun buildLauncherBitmapInternal(
        launcher: Launcher,
        launcherScreenBitmapConfig: LauncherScreenBitmapConfig?
    ) = coroutineScope {
        LogUtils.d(TAG, "buildLauncherBitmap , start.")
        // A null config becomes the Builder defaults, which carry no URIs, so such a build draws
        // the bitmap but writes no image.
        mLauncherScreenBitmapConfig = launcherScreenBitmapConfig
            ?: LauncherScreenBitmapConfig.create(LauncherScreenBitmapConfig.Builder())
        val makeLauncherBitmapStartTime = System.currentTimeMillis()
        val newFlipFont = ConfigurationWrapper.getFlipFont(launcher.resources.configuration)
        val bitmapConfig = mLauncherScreenBitmapConfig
        // Example: a request made with font 3 while the configuration now reports 5 is dropped; a
        // request with -1 always proceeds.
        if (bitmapConfig != null && bitmapConfig.mCurrentFlipFont >= 0 && bitmapConfig.mCurrentFlipFont != newFlipFont) {
            LogUtils.d(
                TAG,
                "buildLauncherBitmap , the system font id is no equal the current font. mLauncherScreenBitmapConfig.mCurrentFlipFont = "
                        + bitmapConfig.mCurrentFlipFont
                        + " newFlipFont = " + newFlipFont
            )
            return@coroutineScope
        }
        // Size and environment checks run first. checkLauncherStateIsNormal may then request
        // NORMAL state and block this coroutine for GOSTATE_RUNNABLE_DELAYMILLIS.
        if (!canMakeLauncherBitmapNow(launcher)) {
            return@coroutineScope
        }

        if (!checkLauncherStateIsNormal(launcher)) {
            return@coroutineScope
        }

        // Drawing also fills mCellPosMap, which inverseLauncherBitmap consumes below.
        val bitmap = makeLauncherBitmap(launcher)
        // On large-display devices in multi-window mode the drawn bitmap is not saved.
        if (ScreenUtils.isLargeDisplayDevice() && launcher.isInMultiWindowMode) {
            LogUtils.d(
                TAG,
                "buildLauncherBitmap , saveBitmap return, because isMultiWindowMode!"
            )
            return@coroutineScope
        }

        if (bitmap == null) {
            LogUtils.e(TAG, "makeLauncherBitmap, launcher bitmap build failed.")
        } else {
            // Writes the configured output files and recycles the bitmap after both writes
            // complete.
            inverseLauncherBitmap(bitmap, launcher)
        }

        LogUtils.d(
            TAG,
            "makeLauncherBitmap, total time = "
                    + (System.currentTimeMillis() - makeLauncherBitmapStartTime)
                    + " : " + Thread.currentThread()
        )

    }

    /**
     * 把测试用的TextView添加到DragLayer上，布局完成后计算文字是否可以变色
     */
    fun calculateTextViewCanTransferColor(launcher: Launcher?) {
        if (null == launcher) {
            return
        }
        // All view work runs on the UI thread. The pending flag makes a repeat call a no-op until
        // the running probe finishes.
        launcher.runOnUiThread {
            if (mIsPendingRefreshCanTransferTextColor) {
                LogUtils.d(TAG, "has pending calculateTextViewCanTransferColor task")
                return@runOnUiThread
            }
            mIsPendingRefreshCanTransferTextColor = true
            val dragLayer = launcher.dragLayer
            val textView = TextView(launcher)
            textView.text = COMMON_TEST_STRING
            val lp = BaseDragLayer.LayoutParams(
                CALUATE_TEXT_COLOR_WIDTH_HEIGHT,
                CALUATE_TEXT_COLOR_WIDTH_HEIGHT
            )
            // The 100 x 100 px probe is anchored at the bottom with a margin of twice the display
            // height, so it is laid out and can be drawn but sits off screen.
            lp.gravity = Gravity.BOTTOM
            lp.bottomMargin = launcher.resources.displayMetrics.heightPixels * 2
            dragLayer.addView(textView, lp)
            // The listener removes itself on the first layout pass, so the probe runs once.
            // Sampling happens on Dispatchers.Default because isTextCanTransferColor blocks on the
            // main dispatcher to recolor the view, which cannot be done from the UI thread itself.
            val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    dragLayer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    launcher.lifecycleScope.launch(Dispatchers.Default) {
                        mIsTextCanTransferColor = isTextCanTransferColor(launcher, textView)
                        withContext(Dispatchers.Main) {
                            // The probe view is removed only after both renders finish. The
                            // pending flag is cleared afterward on the background thread.
                            dragLayer.removeView(textView)
                        }
                        mIsPendingRefreshCanTransferTextColor = false
                    }
                }
            }
            dragLayer.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    /**
     * 制作Launcher全屏图
     */
    private suspend fun makeLauncherBitmap(launcher: Launcher): Bitmap? = coroutineScope {
        // Page and screen metrics are refreshed first because the bitmap size and every position
        // mapping below depend on them.
        initCommonState(launcher)
        // A single full-screen ARGB_8888 canvas receives every page; a 1080 x 2400 display needs
        // 1080 * 2400 * 4 = 10,368,000 bytes.
        val rootBitmap: Bitmap =
            Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(rootBitmap)
        // Any failed location check turns the whole result into null.
        if (!makeLauncherRootView(launcher, canvas)) {
            return@coroutineScope null
        }
        rootBitmap
    }


    private suspend fun makeLauncherRootView(launcher: Launcher, canvas: Canvas): Boolean = coroutineScope {

        var success = true
        val rootViewPos = IntArray(2)
        // The root view must sit at the window origin; otherwise window positions would not match
        // screen positions, so nothing is drawn.
        launcher.rootView?.getLocationInWindow(rootViewPos)
        if (rootViewPos[0] != 0 || rootViewPos[1] != 0) {
            LogUtils.d(TAG, "makeLauncherRootView, onBoard success != true , return!")
            success = false
            return@coroutineScope success
        }

        //paint cellLayout
        var startTime = System.currentTimeMillis()
        // Bitmap filtering is enabled for every draw through this shared paint.
        val mPageBackgroundPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        mPageBackgroundPaint.isFilterBitmap = true
        val previewCells = getPreviewCells(launcher)
        var onBoardSuccess = false
        // onBoardSuccess is reassigned for each non-null cell, so the check after the loop
        // reflects only the last cell drawn.
        for (cellLayoutTmp in previewCells) {
            if (cellLayoutTmp != null) {
                onBoardSuccess = drawViewToCanvas(canvas, cellLayoutTmp, mPageBackgroundPaint, launcher)
            }
        }
        if (!onBoardSuccess) {
            LogUtils.d(TAG, "cellLayout is not in onBoard what!")
            success = false
        }
        var endTime = System.currentTimeMillis()
        LogUtils.d(TAG, "makeLauncherCellLayoutBitmap, time=" + (endTime - startTime))

        //paint hotSeat
        startTime = System.currentTimeMillis()

        // The hotseat goes through the same location check. drawViewToCanvas paints only the cell
        // layout subclass, so for other view types this step only verifies placement.
        val hotSeat = launcher.hotseat
        onBoardSuccess = drawViewToCanvas(canvas, hotSeat, mPageBackgroundPaint, launcher)
        if (!onBoardSuccess) {
            LogUtils.d(TAG, "hotseat is not in onBoard what!")
            success = false
        }
        endTime = System.currentTimeMillis()
        LogUtils.d(TAG, "makeLauncherHotseatBitmap, time=" + (endTime - startTime))

        //paint widgets
        startTime = System.currentTimeMillis()
        // This is a second pass over the same cells. Each child tagged with an ItemInfo is
        // location-checked, and a child reported at (0, 0) marks the build failed.
        for (cellLayoutTmp in previewCells) {
            if (cellLayoutTmp != null) {
                val shortcutsAndWidgets = cellLayoutTmp.shortcutsAndWidgets
                val childNum = shortcutsAndWidgets.childCount
                for (i in 0 until childNum) {
                    val child = shortcutsAndWidgets.getChildAt(i)
                    child.tag as? ItemInfo ?: continue
                    onBoardSuccess = drawViewToCanvas(canvas, child, mPageBackgroundPaint, launcher)
                    if (!onBoardSuccess) {
                        LogUtils.d(TAG, "view is not in onBoard what!")
                        success = false
                    }
                }
            }
        }
        endTime = System.currentTimeMillis()
        LogUtils.d(TAG, "launcherWidgetBitmap, time=" + (endTime - startTime))
        success

    }

    /**
     * 绘制View
     */
    suspend fun drawViewToCanvas(canvas: Canvas, vc: View, paint: Paint?, launcher: Launcher): Boolean {
        // An exact (0, 0) position is treated as a view that is not placed on the first screen, so
        // a view truly at the window origin is also rejected.
        return coroutineScope {
            val pos = getLocationOfCellLayoutInFirstScreen(vc, launcher)
            if (pos[0] == 0 && pos[1] == 0) {
                LogUtils.i(TAG, "drawViewToCanvas view not in right location")
                return@coroutineScope false
            }
            if (vc is OplusCellLayout) {
                drawCellLayoutToCanvas(vc, canvas, pos, paint)
            }
            true
        }
    }

    /**
     * 绘制CellLayout，并缓存其位置
     */
    private suspend fun drawCellLayoutToCanvas(cellLayout: OplusCellLayout, canvas: Canvas, pos: IntArray, paint: Paint?) =
        coroutineScope {
            // The position is cached by screenId before drawing, so dealWithCellLayout can place
            // children later. The entry is stored even when the view cannot be rendered.
            mCellPosMap[cellLayout.screenId] = pos
            // The temporary snapshot is recycled as soon as it has been copied onto the canvas at
            // the mapped position.
            val cellBitmap = getSoftBitmapOfView(cellLayout) ?: return@coroutineScope
            canvas.drawBitmap(cellBitmap, pos[0].toFloat(), pos[1].toFloat(), paint)
            recycleBitmap(cellBitmap)
        }

    /**
     * Decides from size and environment only and never changes launcher state; a null launcher
     * returns false.
     */
    fun canMakeLauncherBitmapNow(launcher: Launcher?): Boolean {
        if (launcher == null) {
            LogUtils.w(TAG, "canMakeLauncherBitmapNow, launcher = null.")
            return false
        }
        WallpaperUpdateFuture.checkLauncherRefreshState()

        // Real metrics include system bar areas, so the comparison is against the full panel size.
        val displayMetrics = DisplayMetrics()
        val wm = launcher.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        // The root view must be taller than 95% of a screen height. Large-display devices use the
        // real height just queried; other devices use mScreenHeight as last stored by
        // initCommonState. Example: 2400 px gives 2280, so a 2400 px root view passes and a 2200
        // px one does not.
        val needLauncherScreenHeight = if (ScreenUtils.isLargeDisplayDevice()) {
            (screenHeight * MIN_WALLPAPER_SIZE_RATIO).toInt()
        } else {
            (mScreenHeight * MIN_WALLPAPER_SIZE_RATIO).toInt()
        }

        val rootViewHeight = launcher.rootView.height
        val rootViewWidth = launcher.rootView.width

        val needMakeLauncherBitmap: Boolean
        val isForbidMake = isForbidMakeLauncherBitmap(
            screenWidth,
            screenHeight,
            launcher,
            rootViewHeight,
            rootViewWidth
        )
        // When the build is forbidden, the conditions are recomputed here only to log which one
        // applied; they do not change the result.
        if (isForbidMake) {
            needMakeLauncherBitmap = false
            val x = launcher.workspace != null && !launcher.workspace.isCurrentPageVisibility
            val x2 = launcher.workspace != null && !hasPreviewCells(launcher)
            val x3 =
                ScreenUtils.isLargeDisplayDevice() && (screenHeight != rootViewHeight || screenWidth != rootViewWidth)
            val x4 = !ScreenUtils.hasLargeDisplayFeatures() && screenWidth > screenHeight
            val isInSuperPowerMode = SuperPowerModeManager
                .getInstance(launcher).isInSuperPowerMode
            LogUtils.d(
                TAG, "x = " + x +
                        ", x2 = " + x2 +
                        ", x3 = " + x3 +
                        ", x4 = " + x4 +
                        ", isInSuperPowerMode = " + isInSuperPowerMode +
                        ", getWorkspace() = launcher.workspace"
            )
        } else {
            needMakeLauncherBitmap = rootViewHeight > needLauncherScreenHeight
        }
        if (LogUtils.isLoggableDebug()) {
            val isMultiWindowMode =
                launcher.deviceProfile.config().isMultiWindowMode
            val isLandscape =
                launcher.deviceProfile.config().isLandscape
            LogUtils.d(
                TAG,
                "canMakeLauncherBitmapNow, " +
                        "isMultiWindowMode = " + isMultiWindowMode +
                        ", needMakeLauncherBimtap = " + needMakeLauncherBitmap +
                        ", launcher.getDeviceProfile().config().isLandscape = " + isLandscape +
                        ", rootViewWidth = " + rootViewWidth +
                        ", rootViewHeight = " + rootViewHeight +
                        ", mScreenHeight * 0.95 = " + needLauncherScreenHeight + " + mScreenHeight = " + mScreenHeight +
                        ", state = " + launcher.stateManager.state +
                        ", screenWidth = " + screenWidth +
                        ", screenHeight = " + screenHeight +
                        ", launcher.isWorkspaceLoading() = " + launcher.isWorkspaceLoading
            )
        }
        return needMakeLauncherBitmap
    }

    private fun isForbidMakeLauncherBitmap(
        screenWidth: Int, screenHeight: Int,
        launcher: Launcher,
        rootViewHeight: Int, rootViewWidth: Int
    ): Boolean {
        var isForbidMake = false
        val isWorkspaceScrolling = launcher.workspace.isPageInTransition
        LogUtils.d(TAG, "isWorkspaceScrolling： $isWorkspaceScrolling")

        // Any one of these forbids the build: a phone display wider than tall, workspace loading,
        // a landscape or multi-window profile, a hidden current page, no preview cells, a
        // large-display root view that does not match the real display, power-save mode, or a page
        // in transition.
        if (!ScreenUtils.hasLargeDisplayFeatures() && screenWidth > screenHeight
            || launcher.isWorkspaceLoading
            || launcher.deviceProfile.config().isLandscape
            || launcher.deviceProfile.config().isMultiWindowMode
            || launcher.workspace != null && !launcher.workspace.isCurrentPageVisibility
            || launcher.workspace != null && !hasPreviewCells(launcher)
            || ScreenUtils.isLargeDisplayDevice() && (screenHeight != rootViewHeight || screenWidth != rootViewWidth)
            || SuperPowerModeManager
                .getInstance(launcher).isInSuperPowerMode //超级省电模式下，禁止生成bitmap
            || isWorkspaceScrolling //Workspace处于拖动状态，也禁止生成bitmap
        ) {
            isForbidMake = true
        }
        return isForbidMake

    }

    /**
     * True when at least one of the one or two preview pages exists in the workspace.
     */
    private fun hasPreviewCells(launcher: Launcher): Boolean {
        val cellLayouts = getPreviewCells(launcher)
        for (cellLayoutTmp in cellLayouts) {
            if (cellLayoutTmp != null) {
                return true
            }
        }
        return false
    }

    /**
     * Slot i matches position i in getPreviewPages, so slot 1 stays null on a two-panel device
     * whose workspace holds a single page. Each child that is present is cast to CellLayout.
     */
    fun getPreviewCells(launcher: Launcher): Array<CellLayout?> {
        val pages = getPreviewPages(launcher)
        val cellLayouts: Array<CellLayout?> = arrayOfNulls(pages.size)
        var i = 0
        val cellPagesContainer = launcher.workspace
        val cellCount = cellPagesContainer.childCount
        for (page in pages) {
            if (cellCount > page) {
                cellLayouts[i] = cellPagesContainer.getChildAt(page) as CellLayout
            }
            i++
        }
        return cellLayouts
    }

    private fun getPreviewPages(launcher: Launcher): IntArray {
        val isTwoPanels = launcher.deviceProfile.config().isTwoPanels
        // Two-panel layouts preview pages 0 and 1 side by side; all other layouts preview page 0
        // only.
        return if (isTwoPanels) intArrayOf(0, 1) else intArrayOf(0)
    }


    /**
     * Records the workspace paging state and real display size at the start of each draw.
     */
    private fun initCommonState(launcher: Launcher) {
        mCurrentPageIndex = launcher.workspace.currentPage
        mPageTotalCount = launcher.workspace.pageCount
        // One page step is the workspace start padding plus one cell layout width. Example: 40 px
        // of padding and a 1000 px cell layout give 1040 px per page.
        mTargetSinglePageWidth =
            launcher.workspace.paddingStart + launcher.deviceProfile.mCellLayoutParam.getCellLayoutWidth()

        val realMetrics = DisplayMetrics()
        val wm = launcher.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(realMetrics)
        mScreenWidth = realMetrics.widthPixels
        mScreenHeight = realMetrics.heightPixels

        LogUtils.d(
            TAG,
            "initCommonState, mScreenWidth = " + mScreenWidth +
                    ", mScreenHeight = " + mScreenHeight +
                    ", mCurrentPageIndex = " + mCurrentPageIndex +
                    ", mTargetSinglePageWidth = " + mTargetSinglePageWidth
        )
    }

    /**
     * Cell layouts other than the hotseat are mapped directly. Other views are also shifted by one
     * screen width when the assist screen is shown: left in LTR, right in RTL. Example: on a 1080
     * px screen, an LTR icon reported at x 1200 maps to 120.
     */
    private fun getLocationOfCellLayoutInFirstScreen(v: View, launcher: Launcher): IntArray {
        val pos = IntArray(2)
        if (v is CellLayout && v !is Hotseat) {
            getLocationInWindowLocal(v, pos, launcher)
        } else {
            getLocationInWindowLocal(v, pos, launcher)
            val viewLauncher: Launcher = getLauncher(
                v.context
            ) ?: return pos
            if (isAssistScreenShown(viewLauncher)) {
                if (!Utilities.isRtl(v.context.resources)) {
                    pos[0] += -mScreenWidth
                } else {
                    pos[0] += mScreenWidth
                }
            }
        }
        return pos
    }


    /**
     * Only the launcher subclass from this package exposes assist-screen state; for any other
     * Launcher it counts as hidden.
     */
    private fun isAssistScreenShown(launcher: Launcher): Boolean {

        return if (launcher !is com.android.launcher.Launcher) {
            false
        } else {
            launcher.isAssistScreenShown()
        }
    }

    private fun getLocationInWindowLocal(
        windowView: View,
        pos: IntArray,
        launcher: Launcher
    ) {
        // The window location is the starting point. For the cell layout subclass, x is then
        // replaced by its computed preview slot.
        windowView.getLocationInWindow(pos)

        val isCellLayout = windowView is OplusCellLayout
        if (isCellLayout) {
            pos[0] = getPreviewCellLocationX((windowView as CellLayout), launcher)
        }

        // In LTR, a negative x is shifted right by currentPage page widths. Example: current page
        // 2, page width 1040 and x -1960 give 120.
        if (!Utilities.isRtl(windowView.getResources())) {
            if (pos[0] < 0) {
                pos[0] = pos[0] + mCurrentPageIndex * mTargetSinglePageWidth
            }
        } else {
            // In RTL, views other than cell layouts and the page indicator are shifted left by
            // pageCount widths when that stays non-negative, and by (pageCount - 1) widths
            // otherwise. Example: 3 pages of 1040 px and x 2200 give tmp -920, so x becomes 2200 -
            // 2080 = 120.
            if (!isCellLayout && windowView !is OplusPageIndicator) {
                // rtl模式下，相对首屏的负值是正值大小，需要做减法
                val tmp = pos[0] - mPageTotalCount * mTargetSinglePageWidth
                val posWidth =
                    if (tmp < 0) pos[0] - (mPageTotalCount - 1) * mTargetSinglePageWidth else tmp
                pos[0] = posWidth
            }
        }
        // Debug builds log each item's mapped position and report a negative x as an error, so
        // misplaced items can be spotted.
        if (LogUtils.isLoggableDebug() && windowView.tag is ItemInfo) {
            LogUtils.i(
                TAG,
                "getLocationInWindowLocal, x: " + pos[0] + ", y: " + pos[1] + " ItemInfo: " + (windowView.tag as ItemInfo).dumpProperties()
            )
            if (pos[0] < 0) {
                LogUtils.e(
                    TAG,
                    "getLocationInWindowLocal, ItemInfo: " + (windowView.tag as ItemInfo).dumpProperties() + ", " +
                            "it's position maybe incorrect"
                )
            }
        }
    }

    /**
     * Computes a preview cell's x from deviceProfile paddings and widths rather than from the
     * current scroll offset.
     */
    private fun getPreviewCellLocationX(
        cellLayout: CellLayout,
        launcher: Launcher
    ): Int {
        val cellPagesContainer = launcher.workspace
        val deviceProfile = launcher.deviceProfile
        var index = cellPagesContainer.indexOfChild(cellLayout)
        // pageCount is how many cell layouts fit across the screen, and it is used to mirror the
        // index in RTL. Example: a 2000 px screen and 900 px cells give 2, so index 0 becomes 1.
        val pageCount = mScreenWidth / deviceProfile.cellLayout().getCellLayoutWidth()

        if (Utilities.isRtl(cellPagesContainer.resources)) {
            index = pageCount - 1 - index
        }

        // Example: workspace left padding 40, cell left padding 20, cell width 900 and border
        // space 16 give x 60 for index 0 and 976 for index 1.
        val x =
            (deviceProfile.workspace().getPaddingLeft() + deviceProfile.cellLayout().getPaddingLeft() +
                    index * (deviceProfile.cellLayout().getCellLayoutWidth() + deviceProfile.cellLayout().cellLayoutBorderSpacePx.x))
        return x
    }

    /**
     * Widgets that support full inversion are inverted as one rectangle; all others are walked
     * child by child.
     */
    private fun revertWidgetView(
        v: View,
        screenBitmap: Bitmap,
        launcher: Launcher,
        rect: Rect,
        widgetInfo: LauncherAppWidgetProviderInfo
    ) {
        val cn = widgetInfo.component
        if (WidgetUtils.supportEntireInvert(launcher, cn)) {
            BitmapUtils.invertBitmap(screenBitmap, rect, true, mIsTextCanTransferColor)
        } else {
            revertWidgetGroupView(v, screenBitmap, launcher, rect)
        }
    }

    /**
     * Recurses through nested groups, adding each child's left and top to the parent offset. The
     * Rect carries width and height in its right and bottom slots, the form used for every
     * invertBitmap call in this class.
     */
    private fun revertWidgetGroupView(v: View, screenBitmap: Bitmap, launcher: Launcher, rect: Rect) {
        if (v is ViewGroup && v.childCount != 0) {
            val count = v.childCount
            for (i in 0 until count) {
                val child = v.getChildAt(i)
                if (child != null) {
                    val childRect = Rect(
                        rect.left + child.left, rect.top + child.top, child.width, child.height
                    )
                    if (child is ViewGroup) {
                        revertWidgetGroupView(child, screenBitmap, launcher, childRect)
                    } else if (child is TextView) {
                        // The text band is centered vertically by taking half of the view height
                        // minus the text size. Example: height 60 and text size 40 give a margin
                        // of 10, so top moves down 10 and the height slot becomes 50.
                        val textSize = child.getTextSize()
                        val margin = ((childRect.bottom - textSize) / 2).toInt()
                        childRect.top += margin

                        val text = child.getText()
                        // Numeric text such as "23" or "-3.5" uses the font ascent as its height
                        // slot instead. Text such as "1." or "12°" does not count as numeric.
                        if (isNumeric(text)) {
                            childRect.bottom = -child.paint.fontMetrics.ascent.toInt()
                        } else {
                            childRect.bottom -= margin
                        }
                        LogUtils.d(TAG, "revertWidgetGroupView for textView's rect: $childRect")
                        BitmapUtils.invertBitmap(
                            screenBitmap,
                            childRect,
                            true,
                            mIsTextCanTransferColor
                        )
                    } else if (child is ImageView) {
                        // Image children are inverted over their whole bounds.
                        BitmapUtils.invertBitmap(
                            screenBitmap,
                            childRect,
                            true,
                            mIsTextCanTransferColor
                        )
                    }
                }
            }
        }
    }

    /**
     * Matches an optional minus sign, one or more digits, and an optional fraction with at least
     * one digit after the point. The pattern is compiled on every call.
     */
    private fun isNumeric(str: CharSequence): Boolean {
        val pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?")
        val isNum = pattern.matcher(str)
        return (isNum.matches())
    }

    /**
     * 将制作的Launcher首屏全屏图片进行反相，并保存到最终的指定文件中
     */
    private suspend fun inverseLauncherBitmap(screenBitmap: Bitmap, launcher: Launcher) =
        coroutineScope {
            // Collects the two file writes, which run in parallel on Dispatchers.IO and are
            // awaited before either bitmap is recycled.
            val defers: MutableList<Deferred<Unit>> = ArrayList()

            // 处理天气Widget的反相
            if (mIsTextCanTransferColor) {
                // The weather pass edits screenBitmap before the second bitmap is taken from it,
                // so both output images include that pass.
                dealOPWeatherWidget(launcher, screenBitmap)
            }
            // largeScreenBitmap is taken from screenBitmap at this point. dealWithCellLayout draws
            // its inversions into it and the reserve image is written from it, while the normal
            // image is written from screenBitmap.
            val largeScreenBitmap = Bitmap.createBitmap(screenBitmap)
            if (mLauncherScreenBitmapConfig?.mNormalFileNameUri != null) {
                val file: File? = mLauncherScreenBitmapConfig?.mNormalFileNameUri?.path?.let {
                    getImagePath(launcher, it)
                }
                // A URI without a path ends the whole step here, before the reserve image is
                // handled.
                file ?: return@coroutineScope
                // Each output has its own temp file, so the two parallel writes never share a
                // path.
                val tmpFile: File = getImagePath(launcher, TMP_METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL)
                defers.add(
                    async(Dispatchers.IO) {
                        saveBitmap(file, tmpFile, screenBitmap, launcher)
                    }
                )
            }
            // This can run while the normal image is still being compressed on the IO dispatcher.
            dealWithCellLayout(launcher, largeScreenBitmap)

            if (mLauncherScreenBitmapConfig?.mBlackFileNameUri != null) {
                val file: File? = mLauncherScreenBitmapConfig?.mBlackFileNameUri?.path?.let {
                    getImagePath(launcher, it)
                }
                file ?: return@coroutineScope
                if (mInvertBitmapDefers.isNotEmpty()) {
                    mInvertBitmapDefers.clear()
                }
                val tmpFile = getImagePath(launcher, TMP_METHOD_GET_LAUNCHER_IMAGE_URI_RESERVE)
                defers.add(
                    async(Dispatchers.IO) {
                        saveBitmap(file, tmpFile, largeScreenBitmap, launcher)
                    }
                )
            }
            // Marks the cached images as current and empties the position cache, which the next
            // draw rebuilds.
            needRefreshLauncherBitmap = false
            mCellPosMap.clear()

            // Both bitmaps stay alive until every write has finished, and are recycled afterward.
            defers.awaitAll()
            recycleBitmap(screenBitmap)
            recycleBitmap(largeScreenBitmap)

        }

    /**
     * 将指定View转换为Bitmap
     */
    fun getSoftBitmapOfView(view: View): Bitmap? {
        // Folder icons that show their name inside the background are rendered with the name at
        // full alpha and then set back to BIG_FOLDER_NAME_INSIDE_ALPHA. These alpha changes block
        // on the main dispatcher, so for such folders this method must be called off the main
        // thread.
        val updateDivider = view is FlexibleFolderIcon && SizeSpacingConfig.shouldShowFolderNameInBackground(
            view.context
        )
        if (updateDivider) {
            runBlocking(Dispatchers.Main) {
                (view as FlexibleFolderIcon).folderName.alpha = ALPHA_1
            }
        }
        var viewBitmap: Bitmap? = null
        // For widgets with a blurred background, only the first child is rendered, and the result
        // is clipped to the widget's blur radius so its corners are transparent.
        val targetView =
            if (isHaveBlurForWidgetView(view)) (view as CustomLauncherAppWidgetHostView).getChildAt(
                0
            ) else view
        val bitmapTmp = BitmapUtils.viewToBitmap(targetView, 1f)
        if (bitmapTmp != null) {
            // The snapshot is copied into a mutable ARGB_8888 bitmap that the sampling and
            // inversion code can read, and the snapshot itself is recycled below.
            viewBitmap = bitmapTmp.copy(Bitmap.Config.ARGB_8888, true)
            if (isHaveBlurForWidgetView(view)) {
                viewBitmap = getCroppedBitmap(
                    viewBitmap,
                    (view as CustomLauncherAppWidgetHostView).getBlurBgRadius()
                )
            }
        }
        recycleBitmap(bitmapTmp)
        if (updateDivider) {
            runBlocking(Dispatchers.Main) {
                (view as FlexibleFolderIcon).folderName.alpha = BIG_FOLDER_NAME_INSIDE_ALPHA
            }
        }
        return viewBitmap
    }

    /**
     * 将Bitmap裁剪为圆角
     */
    private fun getCroppedBitmap(bmp: Bitmap?, radius: Float): Bitmap? {
        if (bmp == null) {
            return null
        }
        // Paints an opaque rounded shape as a mask, then draws the source with SRC_IN, which keeps
        // only source pixels inside the mask. Pixels outside the corners stay fully transparent.
        val output = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val src = Rect(0, 0, bmp.width, bmp.height)
        val srcF = RectF(src)
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)

        //连续性圆角处理
        val path = Path()
        // A smooth round-rect path and a plain round rect with the same radius are both painted
        // into the mask.
        OplusPath(path).addSmoothRoundRect(
            0f, 0f, bmp.width.toFloat(), bmp.height.toFloat(),
            radius, radius, 1.1f, Path.Direction.CCW
        )
        canvas.drawPath(path, paint)
        canvas.drawRoundRect(srcF, radius, radius, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bmp, src, src, paint)
        return output
    }

    private fun isHaveBlurForWidgetView(view: View): Boolean {
        return view is CustomLauncherAppWidgetHostView && view.isNeedBlurBgAndAlignWidget
    }

    /**
     * 单独处理天气部件获取Bitmap受模糊影响
     */
    private fun dealOPWeatherWidget(launcher: Launcher, screenBitmap: Bitmap) {
        // Weather widgets on the preview pages are inverted in screenBitmap only when their own
        // colors differ enough from the configured launcher text color. The left edge comes from
        // the first-screen mapping and the top from the on-screen location.
        val previewCells = getPreviewCells(launcher)
        for (cellLayout in previewCells) {
            if (cellLayout != null) {
                val pos = getLocationOfCellLayoutInFirstScreen(cellLayout, launcher)
                val cellLayoutLeft = pos[0]
                val temp = IntArray(2)
                cellLayout.getLocationOnScreen(temp)
                val cellLayoutTop = temp[1]
                val container = cellLayout.shortcutsAndWidgets
                val childCount = container.childCount
                for (i in 0 until childCount) {
                    val child = container.getChildAt(i)
                    if (child is LauncherAppWidgetHostView) {
                        val childView = child
                        val widgetInfo = child.appWidgetInfo
                        if (widgetInfo is LauncherAppWidgetProviderInfo) {
                            val comp = widgetInfo.component
                            if (WidgetUtils.isOplusWeatherWidget(comp) && needReviseWeatherWidgetColor(
                                    launcher,
                                    childView
                                )
                            ) {
                                revertWidgetView(
                                    child,
                                    screenBitmap,
                                    launcher,
                                    getViewBoundsInCanvas(child, cellLayoutLeft, cellLayoutTop),
                                    widgetInfo
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 天气部件的文字颜色与系统设置的文字颜色差异较大时才需要反相
     */
    private fun needReviseWeatherWidgetColor(context: Context, view: LauncherAppWidgetHostView): Boolean {
        // The secure setting holds a slash-separated value whose first part is read as a packed
        // color int; a missing or empty setting means no inversion.
        val textAppearance = Settings.Secure.getString(context.contentResolver, "launcher_text_appearance")
        if (TextUtils.isEmpty(textAppearance)) {
            return false
        }
        val textColor = textAppearance.split("/")[0].toInt()
        val bitmap: Bitmap = getSoftBitmapOfView(view) ?: return false
        bitmap.setHasAlpha(true)
        // Every fifth pixel in both directions is sampled, and only non-transparent samples count.
        // Example: 40 opaque samples with 30 differing from the setting color give 30 * 100 / 40 =
        // 75, which is above 70, so the widget is inverted.
        var count = 0
        var diffCount = 0
        var i = 0
        while (i < bitmap.width) {
            var j = 0
            while (j < bitmap.height) {
                val pixel = bitmap.getPixel(i, j)
                if (Color.alpha(pixel) != 0) {
                    count++
                    if (Color.red(textColor) != Color.red(pixel) || Color.green(textColor) != Color.green(pixel)
                        || Color.blue(textColor) != Color.blue(pixel)
                    ) {
                        diffCount++
                    }
                }
                j += INTERVAL_PIXEL_COUNT
            }
            i += INTERVAL_PIXEL_COUNT
        }
        // The snapshot is used only for sampling, so it is recycled here.
        bitmap.recycle()
        return count != 0 && diffCount * 100 / count > MAX_VIEW_CAN_TRANSFER_RATIO
    }

    private fun dealWithCellLayout(launcher: Launcher, screenBitmap: Bitmap) {
        if (!mIsTextCanTransferColor) {
            LogUtils.d(TAG, "font color is not white or black, no inversion logic")
            return
        }
        val previewCells = getPreviewCells(launcher)
        for (cellLayout in previewCells) {
            cellLayout ?: continue
            // Positions come from drawCellLayoutToCanvas during the draw pass. A missing entry
            // ends the whole pass, leaving any later preview cell untouched.
            val pos = mCellPosMap[cellLayout.screenId]
            if (pos == null) {
                LogUtils.i(TAG, "pos == null!!!")
                return
            }
            val cellLayoutLeft = pos[0]
            val cellLayoutTop = pos[1]
            val container = cellLayout.shortcutsAndWidgets
            val isRtl = Utilities.isRtl(cellLayout.context.resources)
            val childCount = container.childCount
            for (i in 0 until childCount) {
                val child = container.getChildAt(i)
                // Weather widgets go through revertWidgetView, and other widgets with a blurred
                // background are inverted over their full bounds. Plain widgets are left as drawn.
                if (child is LauncherAppWidgetHostView) {
                    var needProcess = false
                    val widgetInfo = child.appWidgetInfo
                    if (widgetInfo is LauncherAppWidgetProviderInfo) {
                        val comp = widgetInfo.component
                        needProcess = WidgetUtils.isOplusWeatherWidget(comp)
                    }
                    if (needProcess) {
                        revertWidgetView(
                            child,
                            screenBitmap,
                            launcher,
                            getViewBoundsInCanvas(
                                child,
                                cellLayoutLeft,
                                cellLayoutTop
                            ),
                            widgetInfo as LauncherAppWidgetProviderInfo
                        )
                    } else if (child is CustomLauncherAppWidgetHostView && child.isNeedBlurBgAndAlignWidget) {
                        //除了天气部件，其他模糊部件也需要反相处理
                        val rect =
                            getViewBoundsInCanvas(child, cellLayoutLeft, cellLayoutTop)
                        BitmapUtils.invertBitmap(
                            screenBitmap,
                            rect,
                            true,
                            mIsTextCanTransferColor
                        )
                    }
                } else if (child is BubbleTextView) {
                    // Icons invert only the label band below the icon.
                    val pair = getBubbleTextViewReserveRect(
                        child,
                        cellLayoutLeft,
                        cellLayoutTop
                    )
                    //定位角标的位置，用于反相处理的时候去除角标
                    var dotMarginRect = Rect()
                    // When the item shows the new-update dot before its title, the label band is
                    // narrowed so the dot keeps its colors.
                    if (child.getTag() is ItemInfoWithIcon) {
                        val info = child.getTag() as ItemInfoWithIcon
                        if (info.mIsNewUpdated) {
                            dotMarginRect = child.mOPlusBtvExtV2.getTitlePrefixDrawableBounds(
                                NewUpdateDotRenderer::class.java
                            )
                        }
                    }
                    if (dotMarginRect.bottom > dotMarginRect.top) {
                        // A missing text layout ends the whole pass, not only this icon.
                        if (child.layout == null) {
                            LogUtils.i(TAG, "dealWithCellLayout.The Item.layout is null")
                            return
                        }
                        val firstTextPostion = getTextViewSelection(child, 0)
                        LogUtils.d(
                            TAG,
                            "dealWithCelllayout, firstTextPostion = $firstTextPostion"
                        )

                        // For RTL text in an RTL layout, only the right edge moves in. Otherwise
                        // both edges move in by the first glyph offset plus the dot width plus 12
                        // px. Example: left 100, first glyph at 10 and a 20 px dot make left 142
                        // and shrink the right slot by 42.
                        if (isRtl && WallpaperUtil.isRTLString(child.getText())) {
                            pair.right =
                                firstTextPostion.right - dotMarginRect.width() - 12
                        } else {
                            pair.left =
                                pair.left + firstTextPostion.left + dotMarginRect.width() + 12
                            pair.right = pair.right - firstTextPostion.left - dotMarginRect.width() - 12
                        }
                    }
                    BitmapUtils.invertBitmap(screenBitmap, pair, false, mIsTextCanTransferColor)
                } else if (child is IGroupView) {
                    // Groups invert their title band. When the title sits above the icon bottom,
                    // 153 is passed as the last invertBitmap argument instead of -1.
                    val pairReserve = getGroupReserveRect(
                        child, launcher,
                        cellLayoutLeft, cellLayoutTop
                    )
                    val hasTransparentView: Boolean = pairReserve.second
                    BitmapUtils.invertBitmap(
                        screenBitmap, pairReserve.first, false,
                        mIsTextCanTransferColor, if (hasTransparentView) 153 else -1
                    )
                } else if (child is LauncherCardView) {
                    // Cards invert only their direct TextView children.
                    val pairReserve = getViewBoundsInCanvas(
                        child, cellLayoutLeft, cellLayoutTop
                    )
                    revertLauncherCardView(
                        child,
                        screenBitmap,
                        pairReserve
                    )
                }
            }
        }
    }

    private fun revertLauncherCardView(cardView: LauncherCardView?, screenBitmap: Bitmap, rect: Rect) {
        if (cardView != null && cardView.childCount != 0) {
            val count = cardView.childCount
            for (i in 0 until count) {
                val child = cardView.getChildAt(i)
                if (child is TextView) {
                    val smartView = cardView.smartView
                    // On a tablet in landscape (orientation 2 is Configuration's landscape value),
                    // text views that overlap the card's smart view are skipped.
                    if (smartView != null && AppFeatureUtils.isTablet() && cardView.resources.configuration.orientation == 2) {
                        val smartTextRect = Rect(
                            smartView.left, smartView.top,
                            smartView.right, smartView.bottom
                        )
                        val cardTextRect = Rect(
                            child.getLeft(), child.getTop(),
                            child.getRight(), child.getBottom()
                        )
                        if (Rect.intersects(smartTextRect, cardTextRect)) {
                            LogUtils.d(
                                TAG, cardView.logCardInfo() +
                                        " revertLauncherCardView return, cause smartView textView is intersects"
                            )
                            continue
                        }
                    }
                    // Builds child bounds in canvas space in the same left, top, width, height
                    // form, with the top moved down by the text view's top padding.
                    val childRect = Rect(
                        rect.left + child.left, rect.top + child.top,
                        child.getWidth(), child.getHeight()
                    )
                    childRect.top += child.getPaddingTop()
                    LogUtils.d(
                        TAG,
                        "revertLauncherCardView for cardName textView's rect: $childRect"
                    )
                    BitmapUtils.invertBitmap(screenBitmap, childRect, true, mIsTextCanTransferColor)
                }
            }
        }
    }

    /**
     * Returns the bounds of the character at index within its line: top and bottom from the line,
     * left and right from the primary and secondary horizontal positions. The TextView must
     * already have a layout, which dealWithCellLayout checks before calling.
     */
    fun getTextViewSelection(tv: TextView, index: Int): Rect {
        val layout = tv.layout
        val line = layout.getLineForOffset(index)
        val lineRect = Rect()
        layout.getLineBounds(line, lineRect)
        val bottom = lineRect.bottom
        val top = lineRect.top
        val left = layout.getPrimaryHorizontal(index).toInt()
        val right = layout.getSecondaryHorizontal(index).toInt()
        return Rect(left, top, right, bottom)
    }

    private fun getBubbleTextViewReserveRect(
        bubbleTextView: BubbleTextView,
        cellLayoutLeft: Int,
        cellLayoutTop: Int
    ): Rect {
        val width = bubbleTextView.width
        val height = bubbleTextView.height
        val tmpRect = Rect()
        bubbleTextView.getIconBounds(tmpRect)
        // The bottom of the icon bounds plus the drawable padding marks where the label starts.
        // Example: view height 200, icon bottom 120 and padding 10 give a band starting 130 px
        // below the view top with a height slot of 70.
        val iconSize = tmpRect.bottom
        // realSize only appears in the debug log.
        val realSize = bubbleTextView.getIconSize() + bubbleTextView.paddingTop
        val iconToTextPadding = bubbleTextView.compoundDrawablePadding
        val pos = getViewBoundsInCanvas(bubbleTextView, cellLayoutLeft, cellLayoutTop)
        val rect = Rect(
            pos.left, pos.top + iconSize + iconToTextPadding, width,
            height - iconSize - iconToTextPadding
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "getBubbleTextViewReserveRect, iconsize =" + iconSize +
                        ", pos = " + pos +
                        ", width = " + width +
                        " , height = " + height +
                        " , rect = " + rect +
                        " , realsize = " + realSize +
                        " , iconToTextPadding = " + iconToTextPadding
            )
        }
        return rect
    }

    private fun getGroupReserveRect(
        view: IGroupView, launcher: Launcher,
        cellLayoutLeft: Int, cellLayoutTop: Int
    ): Pair<Rect, Boolean> {
        if (view is View) {
            val width = view.width
            val height = view.height
            val tmpRect = Rect()
            view.getGroupViewBounds(tmpRect)
            val iconSize = tmpRect.bottom
            val pos = getViewBoundsInCanvas(view, cellLayoutLeft, cellLayoutTop)
            val nameViewBounds = view.title
            val nameViewHeight = nameViewBounds.getHeight()
            val nameViewY = nameViewBounds.y.toInt()
            // A title whose y lies above the icon bottom overlaps the icon, and the caller passes
            // this on to invertBitmap.
            val hasTransparentView: Boolean = nameViewY < iconSize
            // The band starts at the title's y plus its top padding and spans the title height.
            val rect = Rect(
                pos.left,
                pos.top + nameViewY + nameViewBounds.paddingTop,
                width,
                nameViewHeight
            )
            LogUtils.d(
                TAG,
                "getGroupReserveRect iconsize = " + iconSize +
                        ", pos = " + pos +
                        "folder name y:" + nameViewY + " width = " + width +
                        ", height = " + height + ", rect = " + rect
            )
            return Pair<Rect, Boolean>(rect, hasTransparentView)
        }
        // Groups that are not Views give an empty rect and no overlap.
        return Pair<Rect, Boolean>(Rect(), false)
    }

    /**
     * Offsets the view's left and top within its cell layout by the cell's canvas position; the
     * right and bottom slots hold width and height. Example: a cell at (60, 300) and a 180 x 220
     * view at (200, 40) give Rect(260, 340, 180, 220).
     */
    fun getViewBoundsInCanvas(v: View, cellLayoutLeft: Int, cellLayoutTop: Int): Rect {
        val childLeft = cellLayoutLeft + v.left
        val childTop = cellLayoutTop + v.top
        val childWidth = v.width
        val childHeight = v.height
        return Rect(childLeft, childTop, childWidth, childHeight)
    }

    /**
     * Every image lives under the app cache directory. fileName may include subfolders, which are
     * created on demand.
     */
    private fun getImagePath(context: Context, fileName: String): File {
        // 获取应用cache的路径
        val dir = context.cacheDir
        val f = File(dir, fileName)
        // 父文件夹不存在，尝试创建父文件夹
        if (!f.parentFile.exists()) {
            val mkdirSuccess: Boolean = f.parentFile.mkdirs()
            LogUtils.d(TAG, "getImagePath, mkdirSuccess = $mkdirSuccess")
        }
        return f
    }

    fun recycleBitmap(viewBitmap: Bitmap?) {
        viewBitmap?.recycle()
    }

    /**
     * 先写入临时文件，再重命名为目标文件
     */
    fun saveBitmap(bitmapFile: File?, tmpFile: File?, bitmap: Bitmap?, launcher: Launcher?) {
        // A null target or bitmap, a temp file that is null or cannot be cleared, or a launcher
        // outside NORMAL state ends the call before anything is written.
        if (bitmapFile == null || bitmap == null) {
            LogUtils.i(TAG, "saveBitmap, bitmapFile: $bitmapFile, bitmap = $bitmap")
            return
        }
        if (tmpFile == null || (tmpFile.exists() && !tmpFile.delete())) {
            LogUtils.w(TAG, "tmpFile,is null or delete file failed: " + tmpFile?.absolutePath)
            return
        }
        // A launcher that left NORMAL state during the build cancels the save; a null launcher
        // skips this check.
        if (launcher != null && !launcher.isInState(LauncherState.NORMAL)) {
            LogUtils.w(TAG, "saveBitmap state = " + launcher.stateManager.state)
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "saveBitmap,start,file: " + bitmapFile.absolutePath)
        }
        var stream: FileOutputStream? = null
        try {
            stream = FileOutputStream(tmpFile)
            // PNG is lossless and ignores the quality value. flush runs only when compression
            // reports success.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, MAX_BITMAP_QUALITY, stream)) {
                stream.flush()
            }
        } catch (e: FileNotFoundException) {
            LogUtils.e(TAG, "saveBitmap exception: " + e.message)
        } catch (e: IOException) {
            LogUtils.e(TAG, "saveBitmap exception: " + e.message)
        } finally {
            IOUtils.closeSilently(stream)
        }
        if (bitmapFile.exists() && !bitmapFile.delete()) {
            LogUtils.w(TAG, "saveBitmap, delete file failed: " + bitmapFile.absolutePath)
        }
        tmpFile.renameTo(bitmapFile)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "saveBitmap,end,file: " + bitmapFile.absolutePath)
        }
    }

    private fun isImageFileExist(context: Context, fileName: String): Boolean {
        val dir = context.cacheDir
        val file = File(dir, fileName)
        return file.exists()
    }

    /**
     * Builds a content URI for a cache image through the FileProvider registered under the given
     * authority; getImagePath creates the parent folder first.
     */
    fun buildUriByFileName(context: Context, authorities: String, fileName: String): Uri {
        return FileProvider.getUriForFile(context, authorities, getImagePath(context, fileName))
    }

    /**
     * Returns null when no launcher is attached to the model.
     */
    fun getLauncher(context: Context): Launcher? {
        val model: LauncherModel = LauncherAppState.getInstance(context).model
        return model.launcher
    }

    /**
     * Blocks the calling thread. If the launcher is not in NORMAL, it requests the switch and
     * waits GOSTATE_RUNNABLE_DELAYMILLIS before checking once more, with no retry. A missing
     * launcher counts as success.
     */
    fun checkLauncherStateIsNormal(context: Context): Boolean = runBlocking {
        val launcher: Launcher? = getLauncher(context)
        val startTime = System.currentTimeMillis()
        if (launcher != null && launcher.stateManager.state != LauncherState.NORMAL) {
            LogUtils.d(TAG, "checkLauncherStateIsNormal : start。currentThread：" + Thread.currentThread())
            gotoLauncherNormal(launcher)
        }
        // States that runLauncherNormal leaves alone, such as OVERVIEW or ALL_APPS, still fail
        // this check.
        val success = launcher == null || launcher.stateManager.state === LauncherState.NORMAL
        LogUtils.d(
            TAG, "checkLauncherStateIsNormal : sleep. end = " + (System.currentTimeMillis() - startTime) + ", success = " + success
        )
        success
    }

    private suspend fun gotoLauncherNormal(context: Context) = coroutineScope {
        val launcher = getLauncher(context) ?: return@coroutineScope
        // The switch is posted to the UI thread, and the fixed delay below is the only wait for
        // it.
        runLauncherNormal(launcher)
        // 等待切换状态完成
        delay(GOSTATE_RUNNABLE_DELAYMILLIS)
    }

    fun runLauncherNormal(launcher: Launcher, callBack: () -> Unit = {}) {
        launcher.runOnUiThread {
            LogUtils.d(TAG, "gotoLauncherNormal, goToState : " + Thread.currentThread())
            // NORMAL and these other listed states run the callback at once with no state change.
            // Any other state is moved to NORMAL without animation, and the callback runs from the
            // animation end listener.
            if (launcher.stateManager.state === LauncherState.NORMAL
                || launcher.stateManager.state === LauncherState.BACKGROUND_APP
                || launcher.stateManager.state === LauncherState.OVERVIEW
                || launcher.stateManager.state === LauncherState.QUICK_SWITCH
                || launcher.stateManager.state === LauncherState.ALL_APPS
            ) {
                callBack()
            } else {
                launcher.stateManager.goToState(LauncherState.NORMAL, false,
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            callBack()
                        }
                    })
            }
        }
    }

    fun createLauncherBitmap(launcher: Launcher?) {
        if (launcher == null) {
            return
        }
        // Runs on Dispatchers.Default after a 3 s delay, and only when the normal image is missing
        // and the launcher is in NORMAL. The launcher's lifecycle scope cancels the job if the
        // activity is destroyed first.
        launcher.lifecycleScope.launch(Dispatchers.Default) {
            delay(CREATE_LAUNCHER_DELAYMILLIS)
            if (!isImageFileExist(
                    launcher,
                    METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL
                ) && launcher.stateManager.state === LauncherState.NORMAL
            ) {
                // Both outputs get FileProvider URIs under the app's authority, along with the
                // common hotseat alpha; the font check stays off.
                val builder =
                    LauncherScreenBitmapConfig.Builder()
                // hotseat
                builder.setHotseatAlpha(COMMON_HOTSEAT_ALPHA) // normal bitmap name
                    .setNormalFileNameUri(buildUriByFileName(
                        launcher.applicationContext,
                        FILE_PROVIDER_AUTHORITY, METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL))
                    // reserve bitmap name
                    .setBlackFileNameUri(buildUriByFileName(
                        launcher.applicationContext,
                        FILE_PROVIDER_AUTHORITY,
                        METHOD_GET_LAUNCHER_IMAGE_URI_RESERVE))
                val config = LauncherScreenBitmapConfig.create(builder)
                buildLauncherBitmap(launcher.applicationContext, config)
                LogUtils.d(TAG, "createLauncherBitmap, need create launcher bitmap.")
            } else {
                LogUtils.d(TAG, "createLauncherBitmap, state = " + launcher.stateManager.state)
            }
        }

    }

    /**
     * Synchronous entry point for provider callers: it blocks the calling thread for up to 3 s
     * while a build runs on a private scope.
     */
    fun refreshLauncherBitmapForProviderCall(
        context: Context?,
        launcherScreenBitmapConfig: LauncherScreenBitmapConfig?
    ) {
        LogUtils.d(TAG, "refreshLauncherBitmapForProviderCall start")
        if (context == null) {
            return
        }
        val createdActivity: Launcher? = Launcher.ACTIVITY_TRACKER.createdActivity
        if (createdActivity != null) {
            LogUtils.d(
                TAG,
                "refreshLauncherBitmapForProviderCall current state = " + createdActivity.stateManager.state
            )
        }
        // Skipped when the images are not marked stale and both cache files exist.
        if (!needRefreshLauncherBitmap && isImageFileExist(context, METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL)
            && isImageFileExist(context, METHOD_GET_LAUNCHER_IMAGE_URI_RESERVE)
        ) {
            LogUtils.d(TAG, "no need refresh launcher bitmap")
            return
        }
        val attachedInstance = GroupCardView.attachedInstance
        // The attached group card is switched to its draw-for-drag mode before rendering.
        if (attachedInstance != null && !attachedInstance.mIsDrawPicForDrag) {
            GroupCardView.attachedInstance?.setDrawPicForDrag(true)
        }
        LogUtils.i(
            TAG,
            "refreshLauncherBitmapForProviderCall GroupCardView mIsDrawPicForDrag "
                    + GroupCardView.attachedInstance?.mIsDrawPicForDrag
        )
        if (createdActivity != null) {
            // A stack group scrolling on the first preview page cancels the refresh.
            val layout = getPreviewCells(createdActivity).firstOrNull()
            val areaWidgets = layout?.getAreaWidgets(16)
            if (areaWidgets != null && areaWidgets.any { it is StackGroupView && it.isScrolling() }) {
                LogUtils.w(TAG, "stackGroup isScrolling, do not refresh !")
                return
            }
        }
        mLauncherBitmapRefreshing = true
        // A fresh SupervisorJob scope keeps this build separate from the caller. The future
        // completes in finally, so the wait is released on success, failure or cancellation.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val future = CompletableFuture<Void>()
        scope.launch {
            try {
                buildLauncherBitmap(context, launcherScreenBitmapConfig)
            } finally {
                future.complete(null)
            }
        }
        // After 3000 ms, get throws TimeoutException, which is only logged; CancellationException
        // is rethrown. In both the normal and the timeout case the scope is then cancelled, which
        // stops a build still running.
        runCatching {
            future.get(3000L, TimeUnit.MILLISECONDS)
        }.onFailure {
            if (it is CancellationException) {
                throw it
            }
            LogUtils.e(TAG, "refreshLauncherBitmapForProviderCall error: " + it.message)
        }
        scope.cancel()
        mLauncherBitmapRefreshing = false
        LogUtils.d(TAG, "refreshLauncherBitmapForProviderCall end")
    }

    fun isViewCanTransfer(view: View?): Boolean {
        if (view == null) {
            LogUtils.w(TAG, "isViewCanTransfer, view = null.")
            return false
        }
        // The view is rendered off screen, and its non-transparent pixels are sampled on a 5 px
        // grid.
        val bitmap: Bitmap = getSoftBitmapOfView(view)
                ?: run {
                    LogUtils.d(TAG, "isViewCanTransfer, copy, bitmap = null.")
                    return false
                }

        //首先得到壁纸的亮度
        val isZeroByWpSwitch = WallpaperResolver.isWorkspaceWpBright()
        val t1 = System.currentTimeMillis()
        var count = 0
        var blackCount = 0
        val width = bitmap.width
        val height = bitmap.height
        var i = 0
        // Sampling stops once more than MAX_GET_BITMAP_COUNT opaque samples are seen. The inner
        // break leaves count at 101, and the outer condition then ends the scan.
        while (i < width && count <= MAX_GET_BITMAP_COUNT) {
            var j = 0
            while (j < height) {
                val pixel = bitmap.getPixel(i, j)
                if (Color.alpha(pixel) == 0) {
                    j += INTERVAL_PIXEL_COUNT
                    continue
                }
                count++
                if (count > MAX_GET_BITMAP_COUNT) {
                    break
                }
                val g = Color.green(pixel)
                val r = Color.red(pixel)
                val b = Color.blue(pixel)
                // When the wallpaper is not bright the target is pure white (255), otherwise pure
                // black; only exact matches count.
                val targetColor = if (!isZeroByWpSwitch) MAX_ALPHA else 0
                if (r == targetColor && g == targetColor && b == targetColor) {
                    blackCount++
                }
                j += INTERVAL_PIXEL_COUNT
            }
            i += INTERVAL_PIXEL_COUNT
        }
        if (count == 0) {
            LogUtils.i(TAG, "count = " + count + " , use total time = " + (t1 - System.currentTimeMillis()))
            return false
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "isViewCanTransfer count = " + count + " , blackCount = " + blackCount +
                        " , ratio = " + blackCount * 100 / count + ", use total time = " + (t1 - System.currentTimeMillis())
            )
        }
        // True when more than 70% of counted samples match. Example: 80 samples with 60 matches
        // give 75, which is true; 100 samples with 70 matches give 70, which is false.
        return blackCount * 100 / count > MAX_VIEW_CAN_TRANSFER_RATIO
    }

    fun isTextCanTransferColor(context: Context, textView: TextView?): Boolean {
        if (textView == null) {
            LogUtils.i(TAG, "isTextCanTransferColor, textView = null.")
            return false
        }

        // The view is rendered twice, once with white text and once with black, and each color is
        // set by blocking on the main dispatcher, so this method must run off the main thread.
        runBlocking(Dispatchers.Main) {
            textView.setTextColor(Color.WHITE)
        }
        val textViewBmp: Bitmap? = getSoftBitmapOfView(textView)
        runBlocking(Dispatchers.Main) {
            textView.setTextColor(Color.BLACK)
        }
        val copyBitmap: Bitmap? = getSoftBitmapOfView(textView)
        if (textViewBmp == null || copyBitmap == null) {
            return false
        }
        var count = 0
        var transCount = 0
        var i = 0
        while (i < textViewBmp.width && count <= MAX_GET_BITMAP_COUNT) {
            var j = 0
            while (j < textViewBmp.height) {
                val textPixel: Int = textViewBmp.getPixel(i, j)
                val textAlpha: Int = Color.alpha(textPixel)
                val bgPixel: Int = copyBitmap.getPixel(i, j)
                val bgAlpha: Int = Color.alpha(bgPixel)
                if ((textAlpha == 0) || (bgAlpha == 0)) { // 透明度为0就像素点不参与统计
                    j += INTERVAL_PIXEL_COUNT
                    continue
                }
                count += 1
                if (count > MAX_GET_BITMAP_COUNT) {
                    break
                }
                // A sample counts when the black rendering is exactly black or the white rendering
                // is exactly white; antialiased or tinted pixels do not count.
                val isBlackText: Boolean = (Color.red(bgPixel) == 0) && Color.green(bgPixel) == 0
                        && Color.blue(bgPixel) == 0
                val isWhiteText: Boolean = (Color.red(textPixel) == 255) && Color.green(textPixel) == 255
                        && Color.blue(textPixel) == 255
                if (isBlackText || isWhiteText) {
                    transCount += 1
                }
                j += INTERVAL_PIXEL_COUNT
            }
            i += INTERVAL_PIXEL_COUNT
        }
        if (count == 0) {
            LogUtils.i(TAG, "count = $count")
            return false
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "count = " + count + ", blackCount = " + transCount + ", ratio = " + (transCount * 100) / count
            )
        }
        // Example: 100 opaque samples with 72 exact ones give 72, which is above 70, so text is
        // treated as invertible.
        return (transCount * 100) / count > MAX_VIEW_CAN_TRANSFER_RATIO
    }

    companion object {
        /**
         * Created on first access. Kotlin's default lazy is synchronized, so every thread gets the
         * same instance.
         */
        private val sInstance: LauncherBitmapManager by lazy {
            LauncherBitmapManager()
        }

        @JvmStatic
        fun getInstance(): LauncherBitmapManager {
            return sInstance
        }

        private const val TAG = "LauncherBitmapManager"

        private const val FILE_PROVIDER_AUTHORITY = "com.android.launcher.file_provider"

        private const val MORE_PX_FOR_GREEN = 12

        const val MAX_ALPHA = 255
        /**
         * The root view must be taller than this fraction of the screen height; see
         * canMakeLauncherBitmapNow.
         */
        private const val MIN_WALLPAPER_SIZE_RATIO = 0.95

        /**
         * Default hotseat alpha in a new Builder.
         */
        const val COMMON_HOTSEAT_ALPHA = 160

        /**
         * Cache-relative paths of the reserve and normal images. createLauncherBitmap and the
         * provider call check these files for existence.
         */
        const val METHOD_GET_LAUNCHER_IMAGE_URI_RESERVE =
            "image/launcher_first_screen_reserve_image.jpg"
        const val METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL =
            "image/launcher_first_screen_normal_image.jpg"
        const val METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL_FOR_THEMESTORE =
            "image/launcher_first_screen_normal_image_for_themestore.jpg"

        /**
         * Temp files that each save writes before renaming over its target.
         */
        const val TMP_METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL = "image/tmp_normal_image.jpg"
        const val TMP_METHOD_GET_LAUNCHER_IMAGE_URI_RESERVE = "image/tmp_reserve_image.jpg"

        /**
         * Sampling stride in pixels in both directions, so about one pixel in 25 is read.
         */
        private const val INTERVAL_PIXEL_COUNT = 5
        private const val MAX_BITMAP_QUALITY = 100
        /**
         * Percent threshold that a sampled share must strictly exceed.
         */
        private const val MAX_VIEW_CAN_TRANSFER_RATIO = 70
        /**
         * Cap on opaque samples per bitmap in the view and text checks.
         */
        private const val MAX_GET_BITMAP_COUNT = 100
        private const val BRIGHT_PERCENT_NUM_100 = 100

        /**
         * Side length in pixels of the probe TextView.
         */
        private const val CALUATE_TEXT_COLOR_WIDTH_HEIGHT = 100

        //就写上中英文测试一下，权衡一下行数和字体大小就行
        const val COMMON_TEST_STRING = "Launcher星期一123"
        /**
         * Delay before createLauncherBitmap checks whether the normal image exists.
         */
        private const val CREATE_LAUNCHER_DELAYMILLIS = 3000L
        /**
         * Fixed wait after requesting NORMAL state in gotoLauncherNormal.
         */
        private const val GOSTATE_RUNNABLE_DELAYMILLIS = 250L
        /**
         * Folder name alpha restored after a folder snapshot.
         */
        private const val BIG_FOLDER_NAME_INSIDE_ALPHA = 0.6f
        private const val ALPHA_1 = 1f
    }
}
