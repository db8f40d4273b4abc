package com.android.quickstep.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Trace
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.MotionEvent
import android.view.Surface
import android.widget.ImageButton

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils

import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.common.util.ThemeUtils
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.SmoothRoundedManager
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.garberex.appcompat.darkmode.COUIDarkModeHelper
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusCanvas
import com.oplus.graphics.OplusCanvasAdapter
import com.oplus.graphics.OplusPath
import com.oplus.graphics.OplusPathAdapter
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.quickstartup.OplusLightningSourceLoader
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.RoundCornerLoader

import java.lang.ref.WeakReference

import kotlin.math.ceil
import kotlin.math.min

open class OplusTaskThumbnailViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TaskThumbnailView(context, attrs, defStyleAttr), IGainFocusOrHoverPainter {
    private var mFocusHoverAnimManager: FocusHoverAnimManager? = null

    var mDarkColorObserver: OplusCOUIDarkColorObserver? = null
    private var taskBackgroundColor: Int = Color.BLACK

    var isContentProtection: Boolean = false
    var isPrivacy: Boolean = false

    private val mIconPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val mOrnamentPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = resources.getColor(R.color.quick_startup_background)
        }
    }

    private val mTextPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            typeface = Typeface.create(Typeface.DEFAULT, FONT_WEIGHT, false)
            textSize = resources.getDimensionPixelSize(R.dimen.quick_app_task_thumbnail_view_textsize)
                .toFloat()
        }
    }

    private val mPrivacyTextPaint: TextPaint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize = resources.getDimensionPixelSize(R.dimen.color_encypt_text_size).toFloat()
            color = resources.getColor(R.color.privacy_text_color)
        }
    }

    private val mPrivacyIconPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            isAntiAlias = true
            isDither = true
        }
    }
    private val mContentProtectBackgroundPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesCompat.getColor(resources, R.color.privacy_thumbnail_background_color, null)
            isAntiAlias = true
            isDither = true
        }
    }
    private val mContentProtectTextPaint: TextPaint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize = resources.getDimensionPixelSize(R.dimen.oplus_content_protect_text_size).toFloat()
            color = ResourcesCompat.getColor(resources, R.color.privacy_text_color, null)
        }
    }

    private val mStartupBackgroundPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    internal val mPrivacyIcon: Bitmap by lazy(LazyThreadSafetyMode.NONE) {
        drawableToBitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.privacy_icon,
                null
            )
        )!!
    }

    private val mContentProtectIcon: Bitmap by lazy(LazyThreadSafetyMode.NONE) {
        drawableToBitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_content_protect,
                null
            )
        )!!
    }

    private val mIconRect = Rect()
    private val textRect = Rect()

    private val backgroundPath = Path()
    private val oplusBackgroundPath = OplusPath(backgroundPath)
    private val oplusBackgroundPathAdapter = OplusPathAdapter(backgroundPath, 0x01)
    private val ornamentPath = Path()

    private val tmpRect = RectF()
    private val mCanvasRect = RectF()

    private val mRadius = FloatArray(8)

    private val mEncyptTextSize: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.color_encypt_icon_text_top_margin)
    }
    private val mEncyptTextMargin: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.color_encypt_icon_margin)
    }
    private val mContentProtectTextSize: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.oplus_content_protect_icon_text_top_margin)
    }
    private val mContentProtectTextMargin: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.oplus_content_protect_icon_margin)
    }
    private val mContentProtectIconMargin: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.oplus_content_protect_icon_margin)
    }

    private val mTabletSelectedCornerRadius: Float by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimension(R.dimen.card_selected_corner_radius)
    }

    private val mSelectedBackgroundPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint()
    }

    private var currentRotation = 0
    private var currentFrame = CLEAR
    private var privacyIconPaintAlpha = MAX_ALPHA
    private var contentProtectTextPaintAlpha = MAX_ALPHA
    private var backgroundPaintAlpha = MAX_ALPHA
    private var paintAlpha = MAX_ALPHA
    private var contentProtectTextRect = Rect()

    private var drawPath = Path()
    private var oplusDrawPath = OplusPath(drawPath)
    private var oplusPathAdapter = OplusPathAdapter(drawPath, 0x01)
    private var drawPathDelete = Path()
    private var drawRect = RectF()
    private var drawRectRight = RectF()
    private var drawRectLeft = RectF()
    private var viewRadiusArray = FloatArray(8)
    private var viewRadiusTop = FloatArray(8)
    private var viewRadiusBottom = FloatArray(8)
    private var tabletSelectedBgRadiusArray = FloatArray(8) { mTabletSelectedCornerRadius }

    private var needAnimate = false
    private var mIconBitmap: Bitmap? = null
    private var mShowLightningIcon = false
    private var isSelected = false
    private var isFocus = false
    fun setOnlyDrawDimming(value: Boolean) {
        onlyDrawDimming = value
    }

    @set:JvmName("setOnlyDrawDimmingValue")
    var onlyDrawDimming = false

    private var lightningAnimator: ValueAnimator? = null
    private var contentProtectionAnim: ValueAnimator? = null
    private var selectedAnimator: ValueAnimator? = null
    private var mLastFontScale = 1.0f
    var canvasBackgroundColor = Color.BLACK
    private var bgHeight = 0
    private var margin = 0
    private var title: String
    private var ornamentShortSide = 0f
    private var ornamentLongSide = 0f
    private var ornamentHeight = 0f
    private var distance = 0
    private var windowCornerRadius = 0
    private var splitScreenWindowCornerRadius = 0

    private var mDrawFocusFlag = false
    private var mDrawHoverFlag = false
    fun setWaitNextDraw(value: Boolean) {
        waitNextDraw = value
    }

    @set:JvmName("setWaitNextDrawValue")
    var waitNextDraw = false

    // calculate corner radius
    private var normalTaskFullscreenRadius = 0f
    private var splitTaskFullscreenRadius = 0f
    private var normalTaskViewCornerRadius = 0f
    private var splitTaskViewCornerRadius = 0f

    init {
        mPaint.setAntiAlias(true)
        mPaint.setFilterBitmap(true)

        mStartupBackgroundPaint.setStyle(Paint.Style.FILL)
        mStartupBackgroundPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))
        mStartupBackgroundPaint.setColor(resources.getColor(R.color.quick_startup_background))
        mSelectedBackgroundPaint.color = if (WallpaperResolver.isWorkspaceWpBright()) {
            resources.getColor(R.color.tablet_card_selected_background_bright_wallpaper)
        } else {
            resources.getColor(R.color.tablet_card_selected_background_dark_wallpaper)
        }

        bgHeight =
            resources.getDimensionPixelSize(R.dimen.quick_startup_background_height)
        margin = resources.getDimensionPixelSize(R.dimen.quick_startup_icon_margin)
        title = resources.getString(R.string.oplus_lightning_start_title)

        ornamentShortSide =
            resources.getDimension(R.dimen.quick_startup_ornament_short_side)
        ornamentLongSide =
            resources.getDimension(R.dimen.quick_startup_ornament_long_side)
        ornamentHeight =
            resources.getDimension(R.dimen.quick_startup_ornament_height)
        mTextPaint.getTextBounds(title, 0, title.length, textRect)

        mTextPaint.fontMetricsInt.apply {
            distance = (bottom - top) / 2 - bottom
        }
        taskBackgroundColor = COUIDarkModeHelper.c().b()

        run {
            val contentProtectText = mContext.getString(R.string.oplus_privacy_app_preview_closed)
            mContentProtectTextPaint.getTextBounds(
                contentProtectText,
                0,
                contentProtectText.length,
                contentProtectTextRect
            )
        }

        windowCornerRadius = RoundCornerLoader.get(mActivity).getScreenRoundCornerRadiusPx()
        splitScreenWindowCornerRadius = RoundCornerLoader.get(context)
            .getSplitScreenWindowRoundCornerRadiusPx()
        mPreviewPositionHelper.mExt.setIsUseInThumbnailView(true)
        mLastFontScale = resources.getConfiguration().fontScale
        canvasBackgroundColor = resources.getColor(R.color.canvas_activity_background)

        if (AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()) {
            if (!AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
                mFocusHoverAnimManager = FocusHoverAnimManager(this)
                mFocusHoverAnimManager!!.setMaxFrameStrokeWidth(
                    resources.getDimensionPixelSize(
                        R.dimen.focus_stroke_width_recent_task
                    ).toFloat()
                )
            }
        }
    }

    private var fullscreenProgress = 0f
    private var isFullScreenProgressChanged = false
    private var forceRecalculateFullscreenRadius = false
    var mCurrentCornerRadius = 0f
        private set

    override fun onDraw(canvas: Canvas) {
        val waitNextDraw = this.waitNextDraw
        if (waitNextDraw) {
            LogUtils.d(TAG, "onDraw(), waiting draw")
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#onDraw#wait")
        }
        calculateTaskFullscreenRadius()

        val insets = mFullscreenParams.mCurrentDrawnInsets
        val cornerRadius = calculateCornerRadius()
        mCurrentCornerRadius = cornerRadius
        canvas.save()
        val scale = mFullscreenParams.mScale
        canvas.scale(scale, scale)
        canvas.translate(insets.left, insets.top)
        val roundedCornerTaskHeightScale: Float
        // A NaN clip ratio means no break animation is running; otherwise the drawn height grows
        // by that fraction of the measured height, e.g. 400 px with ratio 0.25 gives 500 plus the
        // bottom inset.
        if (mVerticalClipRatioForBreakAnim.isNaN()) {
            roundedCornerTaskHeightScale = (measuredHeight + insets.bottom)
        } else {
            roundedCornerTaskHeightScale =
                (measuredHeight + measuredHeight * mVerticalClipRatioForBreakAnim + insets.bottom)
        }

        drawOnCanvas(
            canvas,
            -insets.left,
            -insets.top,
            measuredWidth + insets.right,
            roundedCornerTaskHeightScale,
            cornerRadius
        )

        canvas.restore()
        if (waitNextDraw) {
            this.waitNextDraw = false
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    private fun calculateTaskFullscreenRadius() {
        // The fullscreen radii are computed once and then cached; bind() sets the force flag so a
        // newly bound task recomputes them against its own measured size.
        if (!forceRecalculateFullscreenRadius && normalTaskFullscreenRadius > 0) {
            return
        }
        forceRecalculateFullscreenRadius = false
        val measuredWidth = measuredWidth
        val measuredHeight = measuredHeight

        val deviceProfile = mActivity.deviceProfile
        val fullScreenWidth = deviceProfile.config().getWidthPx()
        val fullScreenHeight = deviceProfile.config().getHeightPx()
        // Ratio of the screen's short side to the view's short side, e.g. a 1080 px wide screen
        // over a 360 px wide thumbnail gives 3, so a 90 px screen corner draws as 30 px.
        val widthScale: Float =
            (if (fullScreenWidth > fullScreenHeight) fullScreenHeight else fullScreenWidth).toFloat() / (if (measuredWidth > measuredHeight) measuredHeight else measuredWidth)

        // Load the screen corner radius again if it is still unset.
        if (windowCornerRadius == 0) {
            windowCornerRadius = RoundCornerLoader.get(mActivity)
                .getScreenRoundCornerRadiusPx()
        }
        // Dividing by the scale maps the on-screen window corner into thumbnail space; widthScale
        // is Infinity or NaN if the view is not measured yet.
        normalTaskFullscreenRadius = (windowCornerRadius / widthScale)
        splitTaskFullscreenRadius = (splitScreenWindowCornerRadius / widthScale)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "calculateTaskFullscreenRadius: normalTaskFullscreenRadius = " +
                        normalTaskFullscreenRadius +
                        ", splitTaskFullscreenRadius = " +
                        splitTaskFullscreenRadius
            )
        }
    }

    private fun calculateCornerRadius(): Float {


        // The previous values are kept so the radius array is rebuilt only when a radius actually
        // changes.
        val lastValueForNormalTaskViewCornerRadius = normalTaskViewCornerRadius
        val lastValueForSplitTaskViewCornerRadius = splitTaskViewCornerRadius
        val currentDrawnCornerRadius = if (mFullscreenParams != null) {
            mFullscreenParams.mCurrentDrawnCornerRadius
        } else {
            SmoothRoundedManager.getTaskViewRadius()
        }

        val recentsView = getTaskView()?.getRecentsView()
        var oplusRecentsView: OplusRecentsViewImpl<*, *>? = null
        if (recentsView is OplusRecentsViewImpl) {
            oplusRecentsView = recentsView
        }
        var curRadius: Float
        if (OplusGridRecentsConfig.isEnable()) {
            curRadius = SmoothRoundedManager.getTaskViewRadius()
            //是否是overview触摸态的圆角
            if (getTaskView().isNextTask() && getTaskView().mNonGridScale > 1.0f && oplusRecentsView != null && oplusRecentsView.isGustureActive() && (oplusRecentsView == null || !oplusRecentsView.isDragStateOrAnimatingToOverview())) {
                // A NaN, infinite or zero persistent scale would make the division below produce
                // an invalid radius, so the default radius is used instead.
                if (getTaskView().getPersistentScale()
                        .isNaN() || getTaskView().getPersistentScale().isInfinite() || getTaskView()
                        .getPersistentScale() == 0.0f
                ) {
                    curRadius = SmoothRoundedManager.getTaskViewRadius()
                } else {
                    curRadius = curRadius / getTaskView().getPersistentScale()
                }
            }

            if (RecentsViewAnimUtil.mtaskScaleProgerssStart){
                curRadius = this.mFullscreenParams.mCurrentDrawnCornerRadius
            }
        } else {
            curRadius = currentDrawnCornerRadius
        }


        // The fullscreen target radius depends on the corner style: smooth corner V2 enlarges it
        // by 1.25, a launch without drag uses it as is, otherwise the platform ratio applies.
        val fullScreenTaskRadius = if (SmoothRoundedManager.useSmoothCornerV2()) {
            normalTaskFullscreenRadius * 1.25f
        } else if (OplusTaskViewImpl.sIsTaskViewLaunchWithoutDrag) {
            normalTaskFullscreenRadius
        } else {
            normalTaskFullscreenRadius * SmoothRoundedManager.getFullWindowRadiusRatio()
        }
        var cornerRadius = adjustVisualCornerRadius(curRadius)
        normalTaskViewCornerRadius = calculateCornerRadiusByProgress(fullScreenTaskRadius, cornerRadius, false)
        splitTaskViewCornerRadius = if (mTask != null && mTask.isSplitScreenTask) {
            calculateCornerRadiusByProgress(splitTaskFullscreenRadius, cornerRadius, true)
        } else {
            normalTaskViewCornerRadius
        }
        if (lastValueForSplitTaskViewCornerRadius != splitTaskViewCornerRadius ||
            lastValueForNormalTaskViewCornerRadius != normalTaskViewCornerRadius
        ) {
            resetCornerRadiusArray()
        }
        // Logging happens once per progress change, only at key progress values and only for the
        // running task; the flag stays set until that log is written.
        if (OplusTaskUtils.isKeyValue(fullscreenProgress) && isFullScreenProgressChanged) {
            val taskId = mTask?.key?.id
            val topTaskId = oplusRecentsView?.getRunningTaskId()

            if (taskId == topTaskId && LogUtils.isLoggableInfo()) {
                isFullScreenProgressChanged = false
                LogUtils.i(
                    TAG, "normalTaskViewCornerRadius: $normalTaskViewCornerRadius" +
                            ", weight: ${mFullscreenParams.mCurrentTaskViewWeight}" +
                            ", fullscreenProgress: $fullscreenProgress" +
                            ", fullScreenTaskRadius: $fullScreenTaskRadius" +
                            ", cornerRadius: $cornerRadius" +
                            ", mTask: ${if (mTask != null) print(mTask) else null}"
                )
            }
        }
        return cornerRadius
    }

    private fun adjustVisualCornerRadius(cornerRadius: Float): Float {
        if (mKeepVisualCornerRadius && OplusGridRecentsConfig.isEnable()) {
            return cornerRadius / mVisualCornerRadiusMultiplier
        }
        return cornerRadius
    }

    private fun calculateCornerRadiusByProgress(
        basicRadius: Float, currentRadius: Float, isCalculateSplitRadius: Boolean
    ): Float {
        // For the split radius the starting point is the normal radius just computed, so a split
        // task matches the normal one until the fullscreen blend applies.
        var cornerRadius = if (isCalculateSplitRadius) {
            normalTaskViewCornerRadius
        } else {
            currentRadius
        }
        // Above 80% fullscreen progress the radius blends toward the fullscreen radius, e.g.
        // progress 0.9 gives (1 - 0.9) / 0.2 = 0.5, halfway between basicRadius and currentRadius;
        // a target of zero or a current radius not above it keeps the current radius.
        if (basicRadius != 0f && fullscreenProgress > 0.8f && currentRadius > basicRadius) {
            cornerRadius = Utilities.mapRange(
                (1 - fullscreenProgress) / (1 - 0.8f), basicRadius, currentRadius
            )
        }
        return cornerRadius
    }

    /**
     * Frames cycle from MIN_FRAME to MAX_FRAME and wrap; CLEAR and DEFAULT_FRAME are negative, so
     * from DEFAULT_FRAME the next frame is 0.
     */
    private fun calculateNextFrame(): Int {
        val nextFrame = currentFrame + 1
        return if (nextFrame > MAX_FRAME) MIN_FRAME else nextFrame
    }

    fun onRotationChanged(rotation: Int) {
        if (currentRotation != rotation) {
            LogUtils.d("", TAG, "onRotationChanged: rotation=$rotation")
        }
        currentRotation = rotation
        invalidate()
    }

    fun updateBackgroundAlpha(alpha: Float) {
        this.mBackgroundPaint.alpha = (alpha * 255).toInt()
        invalidate()
    }

    fun cancelLightningAnimation() {
        if (LogUtils.isLoggableDebug()) {
            val task = mTask
            val animator = lightningAnimator
            LogUtils.d(
                "",
                TAG,
                "cancelLightningAnimation: this=$this, task=$task, lightningAnimator=$animator"
            )
        }
        val oldAnimator = lightningAnimator
        if (oldAnimator != null && oldAnimator.isStarted) {
            oldAnimator.cancel()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.apply {
            val currentFontScale = fontScale
            // Text sizes are reloaded only when the font scale really changed; any other
            // configuration change returns early.
            currentFontScale.takeIf { it == mLastFontScale }?.let { return }
            mLastFontScale = currentFontScale
            mContentProtectTextPaint.textSize =
                resources.getDimensionPixelSize(R.dimen.oplus_content_protect_text_size)
                    .toFloat()
            mPrivacyTextPaint.textSize =
                resources.getDimensionPixelSize(R.dimen.color_encypt_text_size).toFloat()
        }
    }


    /**
     * In stack layout the lightning band is narrowed by the gradient inset along its long side and
     * by half a pixel on every edge, replacing the rect drawBackground set.
     */
    private fun setStackRectForLightningBackground() {
        if (!CommonSettingsValueProxy.isStackLayout()) return
        tmpRect.setEmpty()
        when (currentRotation) {
            Surface.ROTATION_90 -> {
                tmpRect.set(
                    mCanvasRect.left + 0.5f,
                    mCanvasRect.top + 0.5f + LIGHTNING_BACKGROUND_GRADIENT_HORIZONTAL_INSET,
                    mCanvasRect.left + bgHeight - 0.5f,
                    mCanvasRect.bottom - 0.5f - LIGHTNING_BACKGROUND_GRADIENT_HORIZONTAL_INSET
                )
            }
            Surface.ROTATION_270 -> {
                tmpRect.set(
                    mCanvasRect.right - bgHeight + 0.5f,
                    mCanvasRect.top + 0.5f + LIGHTNING_BACKGROUND_GRADIENT_HORIZONTAL_INSET,
                    mCanvasRect.right - 0.5f,
                    mCanvasRect.bottom - 0.5f - LIGHTNING_BACKGROUND_GRADIENT_HORIZONTAL_INSET
                )
            }
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                tmpRect.set(
                    mCanvasRect.left + 0.5f + LIGHTNING_BACKGROUND_GRADIENT_HORIZONTAL_INSET,
                    mCanvasRect.bottom - bgHeight + 0.5f,
                    mCanvasRect.right - 0.5f - LIGHTNING_BACKGROUND_GRADIENT_HORIZONTAL_INSET,
                    mCanvasRect.bottom - 0.5f
                )
            }
        }
    }

    private fun drawBackground(canvas: Canvas) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", TAG, "drawBackground: rotation = $currentRotation")
        }
        // Corners are refreshed from the radius of the last onDraw so the band follows the card's
        // current rounding.
        updateLightningCorner(mCurrentCornerRadius)

        tmpRect.setEmpty()
        backgroundPath.reset()

        // The band sits on the left edge at 90, the right edge at 270 and the bottom edge at 0 and
        // 180; any other rotation leaves tmpRect empty and nothing is drawn.
        when (currentRotation) {
            Surface.ROTATION_90 -> {
                tmpRect.set(
                    mCanvasRect.left,
                    mCanvasRect.top,
                    mCanvasRect.left + bgHeight,
                    mCanvasRect.bottom
                )
            }
            Surface.ROTATION_270 -> {
                tmpRect.set(
                    mCanvasRect.right - bgHeight,
                    mCanvasRect.top,
                    mCanvasRect.right,
                    mCanvasRect.bottom
                )
            }
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                tmpRect.set(
                    mCanvasRect.left,
                    mCanvasRect.bottom - bgHeight,
                    mCanvasRect.right,
                    mCanvasRect.bottom
                )
            }
        }

        setStackRectForLightningBackground()

        if (SmoothRoundedManager.useSmoothCornerV2()) {
            oplusBackgroundPathAdapter.addSmoothRoundRect(
                tmpRect,
                mRadius,
                Path.Direction.CCW,
                SmoothRoundedManager.getDefaultG2Weight()
            )
        } else {
            oplusBackgroundPath.addSmoothRoundRect(
                tmpRect,
                mRadius,
                Path.Direction.CCW,
                mFullscreenParams.mCurrentTaskViewWeight
            )
        }

        updateLightningBackgroundPaintShader()
        canvas.drawPath(backgroundPath, mStartupBackgroundPaint)
    }

    /**
     * Radii are pairs in top-left, top-right, bottom-right, bottom-left order; only the edge the
     * band touches keeps its rounding. ROTATION_180 is not handled, so mRadius keeps whatever
     * values it held before.
     */
    private fun updateLightningCorner(radius: Float) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", TAG, "updateLightningCorner: $radius")
        }
        when (currentRotation) {
            Surface.ROTATION_90 -> {
                for (i in mRadius.indices) {
                    if (i >= 2 && i <= 5) {
                        mRadius[i] = 0f
                    } else {
                        mRadius[i] = radius
                    }
                }
            }
            Surface.ROTATION_270 -> {
                for (i in mRadius.indices) {
                    if (i >= 2 && i <= 5) {
                        mRadius[i] = radius
                    } else {
                        mRadius[i] = 0f
                    }
                }
            }
            Surface.ROTATION_0 -> {
                for (i in mRadius.indices) {
                    if (i < 4) {
                        mRadius[i] = 0f
                    } else {
                        mRadius[i] = radius
                    }
                }
            }
        }
    }

    fun setFullscreenProgress(fullscreenProgress: Float) {
        isFullScreenProgressChanged = this.fullscreenProgress != fullscreenProgress
        this.fullscreenProgress = fullscreenProgress
    }

    private fun updateLightningBackgroundPaintShader() {
        val color = resources.getColor(R.color.quick_startup_background)
        // The band peaks at MAX_BACKGROUND_ALPHA scaled by lightningAlpha, e.g. lightningAlpha 0.5
        // gives 115, and fades to zero at both ends.
        val alpha = (lightningAlpha * MAX_BACKGROUND_ALPHA).toInt().coerceIn(0, MAX_ALPHA)
        val alpha1 = 0
        val center: Int = ColorUtils.setAlphaComponent(color, alpha1)
        val centerShade = ColorUtils.setAlphaComponent(color, alpha)
        val colors = intArrayOf(center, centerShade, centerShade, center)

        // Full opacity holds over the middle 30% of the band, from 0.35 to 0.65, with linear fades
        // on either side.
        val positions =
            floatArrayOf(0f, 0.35f, 0.65f, 1f)

        val shader: LinearGradient
        val gradientPaint = mStartupBackgroundPaint
        when (currentRotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                shader = LinearGradient(
                    tmpRect.centerX(),
                    tmpRect.top,
                    tmpRect.centerX(),
                    tmpRect.bottom,
                    colors,
                    positions,
                    Shader.TileMode.CLAMP
                )
                // Paint alpha is reset to full because the gradient colours already carry the
                // fade; a lower paint alpha would apply it twice.
                gradientPaint.shader = shader
                gradientPaint.alpha = 255
            }
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                shader = LinearGradient(
                    tmpRect.left,
                    tmpRect.centerY(),
                    tmpRect.right,
                    tmpRect.centerY(),
                    colors,
                    positions,
                    Shader.TileMode.CLAMP
                )
                gradientPaint.shader = shader
                gradientPaint.alpha = 255
            }
            else -> {
                gradientPaint.shader = null
                gradientPaint.alpha = 255
            }
        }
    }

    /**
     * The ornament is a trapezoid whose long side lies on the band's inner edge and whose short
     * side points into the band by ornamentHeight.
     */
    private fun drawOrnament(canvas: Canvas) {
        ornamentPath.reset()
        when (currentRotation) {
            Surface.ROTATION_90 -> {
                ornamentPath.moveTo(
                    mCanvasRect.left + bgHeight,
                    mCanvasRect.centerY() - ornamentLongSide / 2
                )
                ornamentPath.lineTo(
                    mCanvasRect.left + bgHeight,
                    mCanvasRect.centerY() + ornamentLongSide / 2
                )
                ornamentPath.lineTo(
                    mCanvasRect.left + bgHeight - ornamentHeight,
                    mCanvasRect.centerY() + ornamentShortSide / 2
                )
                ornamentPath.lineTo(
                    mCanvasRect.left + bgHeight - ornamentHeight,
                    mCanvasRect.centerY() - ornamentShortSide / 2
                )
                ornamentPath.close()
                canvas.drawPath(ornamentPath, mOrnamentPaint)
            }
            Surface.ROTATION_270 -> {
                ornamentPath.moveTo(
                    mCanvasRect.right - bgHeight,
                    mCanvasRect.centerY() + ornamentLongSide / 2
                )
                ornamentPath.lineTo(
                    mCanvasRect.right - bgHeight,
                    mCanvasRect.centerY() - ornamentLongSide / 2
                )
                ornamentPath.lineTo(
                    mCanvasRect.right - bgHeight + ornamentHeight,
                    mCanvasRect.centerY() - ornamentShortSide / 2
                )
                ornamentPath.lineTo(
                    mCanvasRect.right - bgHeight + ornamentHeight,
                    mCanvasRect.centerY() + ornamentShortSide / 2
                )
                ornamentPath.close()
                canvas.drawPath(ornamentPath, mOrnamentPaint)
            }
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                ornamentPath.moveTo(
                    mCanvasRect.centerX() - ornamentLongSide / 2,
                    mCanvasRect.bottom - bgHeight
                )
                ornamentPath.lineTo(
                    mCanvasRect.centerX() + ornamentLongSide / 2,
                    mCanvasRect.bottom - bgHeight
                )
                ornamentPath.lineTo(
                    mCanvasRect.centerX() + ornamentShortSide / 2,
                    mCanvasRect.bottom - bgHeight + ornamentHeight
                )
                ornamentPath.lineTo(
                    mCanvasRect.centerX() - ornamentShortSide / 2,
                    mCanvasRect.bottom - bgHeight + ornamentHeight
                )
                ornamentPath.close()
                canvas.drawPath(ornamentPath, mOrnamentPaint)
            }
            else -> {
                canvas.drawPath(ornamentPath, mOrnamentPaint)
            }
        }
    }

    private fun drawIconAndText(canvas: Canvas) {
        val isRtl = isLayoutRtl
        val iconWidth = mIconRect.width()
        val iconAndTextWidth = iconWidth + textRect.width() + margin
        when (currentRotation) {
            Surface.ROTATION_90 -> {
                canvas.save()
                // The canvas is rotated about the card centre so icon and text read along the
                // band, then shifted so their row lands in the band.
                canvas.rotate(90f, mCanvasRect.centerX(), mCanvasRect.centerY())
                canvas.translate(
                    0f,
                    (mCanvasRect.width() - bgHeight) / 2
                )
                drawBitmapAndText(
                    canvas,
                    isRtl,
                    ((mCanvasRect.width() - iconAndTextWidth) / 2).toFloat(),
                    mCanvasRect.centerY() + distance,
                    mCanvasRect.centerY() - mIconRect.height() / 2
                )
                canvas.restore()
            }
            Surface.ROTATION_270 -> {
                canvas.save()
                canvas.rotate(270f, mCanvasRect.centerX(), mCanvasRect.centerY())
                canvas.translate(
                    0f,
                    (mCanvasRect.width() - bgHeight) / 2
                )
                drawBitmapAndText(
                    canvas,
                    isRtl,
                    ((mCanvasRect.width() - iconAndTextWidth) / 2).toFloat(),
                    mCanvasRect.centerY() + distance,
                    mCanvasRect.centerY() - mIconRect.height() / 2
                )
                canvas.restore()
            }
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                drawBitmapAndText(
                    canvas,
                    isRtl,
                    ((mCanvasRect.width() - iconAndTextWidth) / 2).toFloat(),
                    mCanvasRect.bottom - bgHeight / 2 + distance,
                    mCanvasRect.bottom - ((bgHeight - mIconRect.height()) / 2) - mIconRect.height()
                )
            }
        }
    }

    private fun drawBitmapAndText(
        canvas: Canvas,
        isRtl: Boolean,
        left: Float,
        baseline: Float,
        top: Float
    ) {
        // In RTL the text starts from the left offset and the icon ends at the mirrored offset on
        // the right, swapping their order.
        if (isRtl) {
            canvas.drawText(title, mCanvasRect.left + left, baseline, mTextPaint)
            if (mIconBitmap != null) {
                canvas.drawBitmap(
                    mIconBitmap!!,
                    mCanvasRect.right - left - mIconRect.width(),
                    top,
                    mIconPaint
                )
            }
        } else {
            if (mIconBitmap != null) {
                canvas.drawBitmap(mIconBitmap!!, mCanvasRect.left + left, top, mIconPaint)
            }
            canvas.drawText(
                title,
                mCanvasRect.right - left - textRect.width(),
                baseline,
                mTextPaint
            )
        }
    }

    private var mPendingDrawOnCanvasDebugLog = false
    override fun drawOnCanvas(
        canvas: Canvas,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        cornerRadius: Float
    ) {
        // Privacy drawing takes over completely: no thumbnail, background or lightning band is
        // drawn.
        if (isPrivacy) {
            drawFocusFrame(canvas, context, null, true)
            drawPrivacy(canvas, x, y, width, height, cornerRadius)
        } else {
            // While the protection animation runs, the protection cover is drawn and the thumbnail
            // is drawn over it, its alpha faded by the animation; without animation the cover
            // alone is drawn.
            if (isContentProtection || needAnimate) {
                if (isContentProtection) {
                    drawFocusFrame(canvas, context, null, true)
                }
                drawContentProtect(canvas, x, y, width, height, cornerRadius)
                if (!needAnimate) return
            }
            // Dimming-only mode draws just the dim overlay and skips the snapshot.
            if (onlyDrawDimming) {
                canvas.drawRoundRect(
                    x, y, width, height,
                    cornerRadius, cornerRadius,
                    mDimmingPaintAfterClearing
                )
                return
            }
            // The canvas rect is rounded up so band and ornament positions use whole-pixel edges.
            mCanvasRect[x, y, ceil(width.toDouble()).toFloat()] = ceil(height.toDouble()).toFloat()
            val drawBackgroundOnly = drawBackgroundOnly()
            // Opaque fullscreen snapshots skip the background unless their top activity is listed.
            if (drawBackgroundOnly
                || mPreviewPositionHelper.getWrapper().getClippedInsets().bottom >= 0f
                || mThumbnailData!!.isTranslucent
                || mThumbnailData!!.windowingMode != 1
                || mThumbnailData!!.flexibleWindowMode > 0
                || mTask?.topComponent?.className
                    ?.let { requireDrawingThumbnailBackgroundList.contains(it) } == true
            ) {
                // The one-pixel inset keeps the background inside the snapshot's edge; wide,
                // non-fullscreen thumbnails use the full width instead.
                hasDrawBackground = true
                var x1 = x + 1
                var x2 = width - 1
                if (mThumbnailData != null
                    && mThumbnailData.thumbnail != null
                    && OplusTaskUtils.isThumbnailNotFullScreen(mThumbnailData)
                    && width > height
                ) {
                    x1 = x
                    x2 = width
                }
                resetDrawPath(x1, y + 1, x2, height - 1)
                if (AppFeatureUtils.isCAnimationLevelEnabled()
                    && mThumbnailData?.thumbnail != null
                ) {
                    // At this animation level an opaque snapshot gets its background only in the
                    // rim mode, flexible mode 2 or when the bottom clipped inset is not negative;
                    // translucent ones always get it.
                    if (!mThumbnailData!!.isTranslucent) {
                        if (mThumbnailData?.flexibleWindowMode == 2 ||
                            mThumbnailData?.windowingMode == RIM_WINDOW_MODE ||
                            mPreviewPositionHelper.getWrapper().getClippedInsets().bottom >= 0f
                        ) {
                            canvas.drawPath(drawPath, mBackgroundPaint)
                        }
                    } else {
                        canvas.drawPath(drawPath, mBackgroundPaint)
                    }
                } else {
                    canvas.drawPath(drawPath, mBackgroundPaint)
                }
                // Without a task, shader or thumbnail data only the background, focus frame and
                // lightning band are drawn.
                if (drawBackgroundOnly) {
                    drawFocusFrame(canvas, context, null, true)
                    drawSomethings(canvas)
                    return
                }
            } else {
                hasDrawBackground = false
            }

            if (isNeedSaveCanvas()) {
                canvas.save()
            }

            drawFocusFrame(canvas, context, null, true)
            // This first path shapes the irregular clip; it is then rebuilt without the irregular
            // cut for the snapshot itself.
            resetDrawPath(x, y, width, height, cornerRadius, mThumbnailData)
            mPreviewPositionHelper.mExt
                .getIrregularPreviewHelper()
                .clipIrregularCanvas(canvas, x, y, width, height, mThumbnailData)

            resetDrawPath(x, y, width, height)

            if (useBitmapShader()) {
                // Scaled smooth round-rect drawing is used only when the snapshot need not fit the
                // view and the helper reports it needs rounding.
                if (!mFitSnapshotSize &&
                    OplusTaskUtils.isThumbnailNeedRoundRect(
                        mThumbnailData, width, height, mPendingDrawOnCanvasDebugLog
                    )
                ) {
                    if (mPendingDrawOnCanvasDebugLog && LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "",
                            TAG,
                            "drawThumbWithScale for float window; mTask = ${mTask?.packageName}"
                        )
                    }
                    mThumbnailData?.thumbnail
                        ?.let { drawThumbWithScale(canvas, it, cornerRadius) }
                } else {
                    canvas.drawPath(drawPath, mPaint)
                }
            } else {
                // Without a bitmap shader the thumbnail is clipped to the path and drawn with the
                // preview matrix.
                drawWithoutShaper(canvas)
            }
            if (isNeedSaveCanvas()) {
                canvas.restore()
            }
            drawSomethings(canvas)

            if (mPendingDrawOnCanvasDebugLog) mPendingDrawOnCanvasDebugLog = false
        }
    }

    private fun drawWithoutShaper(canvas: Canvas) {
        canvas.clipPath(drawPath)
        mThumbnailData?.let {
            canvas.drawBitmap(it.thumbnail, mPreviewPositionHelper.getMatrix(), mPaint)
        }
    }

    private fun drawThumbWithScale(
        canvas: Canvas,
        bmp: Bitmap,
        cornerRadius: Float
    ) {
        // Zero sizes are rejected because they appear as divisors in the aspect-ratio scale below.
        if (bmp.getWidth() != 0 && bmp.getHeight() != 0 && getWidth() != 0 && getHeight() != 0) {
            var drawRectF: RectF? = null
            // heightScale is the bitmap height fitted to the view width, e.g. a 1000x2000 bitmap
            // in a 500 px wide view gives 1000; widthScale is the width fitted to the view height.
            val heightScale = getWidth().toFloat() * bmp.getHeight() / bmp.getWidth()
            val widthScale = getHeight().toFloat() * bmp.getWidth() / bmp.getHeight()

            var top = (getHeight() - heightScale).toDouble() / 2.0
            var left = (getWidth() - widthScale).toDouble() / 2.0
            var bottom = (getHeight() + heightScale) / 2
            var right = (getWidth() + widthScale) / 2

            // Outside the grid the fitted height is centred vertically inside a one-pixel side
            // inset; in the grid the fitted width is centred horizontally.
            if (!OplusGridRecentsConfig.isEnable()) {
                drawRectF =
                    RectF(
                        1f, top.toFloat(), (getWidth() - 1).toFloat(),
                        bottom
                    )
            } else {
                drawRectF =
                    RectF(
                        left.toFloat(), 1f, right, (getHeight() - 1).toFloat()
                    )
            }
            if (SmoothRoundedManager.useSmoothCornerV2()) {
                OplusCanvasAdapter(canvas, 0x01).drawSmoothRoundRect(
                    drawRectF, cornerRadius, cornerRadius, mPaint,
                    SmoothRoundedManager.getDefaultG2Weight()
                )
            } else {
                OplusCanvas(canvas).drawSmoothRoundRect(
                    drawRectF, cornerRadius, cornerRadius, mPaint,
                    mFullscreenParams.mCurrentTaskViewWeight
                )
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "Invalid size: bitmap(${bmp.width}x${bmp.height}), view(${getWidth()}x${getHeight()})"
                )
            }
        }
    }

    private fun drawPrivacy(
        canvas: Canvas,
        x: Float, y: Float, width: Float, height: Float, cornerRadius: Float
    ) {
        // The icon is centred and lifted so the icon, margin and text block sits centred, then
        // moved up by the icon margin.
        val iconLeft = (width - mPrivacyIcon.width) / 2
        val iconTop = ((height - mPrivacyIcon.height - mEncyptTextSize
                - mEncyptTextMargin) / 2
                - mContentProtectIconMargin)

        resetDrawPath(x, y, width, height)
        canvas.drawPath(drawPath, mPrivacyIconPaint)

        // When the visual corner radius is kept, the icon and text are scaled down by the same
        // multiplier around the centre so they keep their on-screen size; a non-positive
        // multiplier is skipped to avoid dividing by it.
        val useScale = mKeepVisualCornerRadius && mVisualCornerRadiusMultiplier != 1f && mVisualCornerRadiusMultiplier > 0f
        val scale = if (useScale) 1f / mVisualCornerRadiusMultiplier else 1f
        if (useScale) {
            canvas.save()
            canvas.scale(scale, scale, width / 2f, height / 2f)
        }
        canvas.drawBitmap(
            mPrivacyIcon, iconLeft.toFloat(),
            iconTop.toFloat(), mPrivacyIconPaint
        )
        canvas.save()
        canvas.translate(
            width / 2,
            (iconTop + mPrivacyIcon.height + mEncyptTextMargin
                    + mPrivacyIconPaint.fontSpacing)
        )
        val maxWidth = resources.getDimensionPixelSize(R.dimen.color_encypt_max_width_text_size)
        // The text is wrapped to the smaller of the card width and the maximum width; a
        // non-positive card width falls back to the maximum.
        val availableMaxWidth = Integer.min(width.toInt(), maxWidth)
        val textLayout =
            StaticLayout.Builder
                .obtain(
                    mContext.getString(R.string.oplus_app_encypted), 0,
                    mContext.getString(R.string.oplus_app_encypted).length,
                    mPrivacyTextPaint, if (availableMaxWidth > 0) availableMaxWidth else maxWidth
                )
                .setAlignment(
                    if (Utilities.isRtl(Resources.getSystem())) {
                        Layout.Alignment.ALIGN_OPPOSITE
                    } else {
                        Layout.Alignment.ALIGN_NORMAL
                    }
                )
                .build()
        textLayout.draw(canvas)
        canvas.restore()
        if (useScale) {
            canvas.restore()
        }
    }

    private fun drawContentProtect(
        canvas: Canvas,
        x: Float, y: Float, width: Float, height: Float, cornerRadius: Float
    ) {
        val iconLeft = (width - mContentProtectIcon.width) / 2.0f
        val iconTop = (height - mContentProtectIcon.height - mContentProtectTextSize
                - mContentProtectTextMargin - mContentProtectBackgroundPaint.fontSpacing) / 2f -
                mContentProtectIconMargin

        resetDrawPath(x, y, width, height)
        canvas.drawPath(drawPath, mContentProtectBackgroundPaint)
        val useScale = mKeepVisualCornerRadius && mVisualCornerRadiusMultiplier != 1f
                && mVisualCornerRadiusMultiplier > 0f
        val scale = if (useScale) 1f / mVisualCornerRadiusMultiplier else 1f
        if (useScale) {
            canvas.save()
            canvas.scale(scale, scale, width / 2f, height / 2f)
        }
        canvas.drawBitmap(
            mContentProtectIcon,
            iconLeft, iconTop, mPrivacyIconPaint
        )
        canvas.save()
        canvas.translate(
            width / 2,
            (iconTop + mContentProtectIcon.height + mContentProtectTextMargin
                    + mContentProtectBackgroundPaint.fontSpacing)
        )
        val maxWidth = resources.getDimensionPixelSize(R.dimen.oplus_content_protect_text_max_width)
        val availableWidth = min(width.toInt(), maxWidth)
        val textLayout =
            StaticLayout.Builder
                .obtain(
                    mContext.getString(R.string.oplus_privacy_app_preview_closed), 0,
                    mContext.getString(R.string.oplus_privacy_app_preview_closed).length,
                    mContentProtectTextPaint,
                    if (availableWidth > 0) availableWidth else maxWidth
                )
                .setAlignment(
                    if (Utilities.isRtl(Resources.getSystem())) {
                        Layout.Alignment.ALIGN_OPPOSITE
                    } else {
                        Layout.Alignment.ALIGN_NORMAL
                    }
                )
                .build()
        textLayout.draw(canvas)
        canvas.restore()
        if (useScale) {
            canvas.restore()
        }
    }

    private fun isNeedSaveCanvas(): Boolean {
        // The canvas is saved only when the lightning band is shown over a rim-mode snapshot, so
        // the irregular clip does not cut the band drawn afterwards.
        val isNeedForGridMode = mThumbnailData != null && mThumbnailData.windowingMode == RIM_WINDOW_MODE
        return mShowLightningIcon and isNeedForGridMode
    }

    private fun drawSomethings(canvas: Canvas) {
        if (mShowLightningIcon && mIconBitmap != null) {
            Trace.traceBegin(
                Trace.TRACE_TAG_VIEW,
                "$TAG#drawSomethings($currentFrame)"
            )
            drawBackground(canvas)
            drawOrnament(canvas)
            drawIconAndText(canvas)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    override fun bind(task: Task?) {
        forceRecalculateFullscreenRadius = true
        getTaskOverlay().reset()
        mTask = task

        checkAndUpdatePrivacy(task)

        // In dark mode every card uses the shared dark background; otherwise the task colour is
        // forced opaque by OR-ing in black, and a missing task gets white.
        val viewColor: Int = if (COUIDarkModeUtil.a(mContext)) this.taskBackgroundColor else {
            if (task == null) Color.WHITE
            else Color.BLACK or task.colorBackground
        }
        // Embedded tasks draw their background in the canvas background colour instead of the task
        // colour.
        val backgroundViewColor: Int = if (task != null && task.hasEmbedded) this.canvasBackgroundColor else viewColor
        mPaint.setColor(viewColor)
        mBackgroundPaint.setColor(backgroundViewColor)
        mPendingDrawOnCanvasDebugLog = true
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "", TAG,
                "bind(), pkg=${task?.key?.packageName}#${task?.key?.id}, colorBg=${task?.colorBackground}" +
                        ", qs=${task?.isSupportQuickStartup}, protect=${task?.isContentProtect}" +
                        ", privacy=${isPrivacy}, color=${viewColor} backgroundViewColor=${backgroundViewColor}"
            )
        }
        canShowLightningIcon(task != null && task.isSupportQuickStartup)
    }

    private fun canShowLightningIcon(canShow: Boolean) {
        // Showing the icon sets the default frame and redraws; hiding clears the frame first,
        // while the show flag is still set.
        if (canShow) {
            mShowLightningIcon = true
            updateFrame(DEFAULT_FRAME)
            invalidate()
        } else {
            updateFrame(CLEAR)
            mShowLightningIcon = false
        }
    }

    private fun checkAndUpdatePrivacy(task: Task?) {
        if (task != null) {
            isPrivacy = OplusPrivacyManager.getInstance().isPrivacy(task)
            onContentProtectStateChanged(task.isContentProtect)
        }
    }

    val lightningAlpha: Float
        get() = mIconPaint.alpha / 255.0f

    fun setLightningAlpha(alpha: Float) {
        mIconPaint.alpha = (MAX_ALPHA * alpha).toInt()
        // The band's paint alpha is capped at MAX_BACKGROUND_ALPHA, e.g. 1.0 gives 230, while
        // icon, ornament and text reach 255.
        mStartupBackgroundPaint.alpha = (alpha * MAX_BACKGROUND_ALPHA).toInt()
        mOrnamentPaint.alpha = (MAX_ALPHA * alpha).toInt()
        mTextPaint.alpha = (MAX_ALPHA * alpha).toInt()
    }

    fun updateFrame(frame: Int) {
        // Setting the current frame again is a no-op, so the bitmap is not reloaded.
        if (frame == currentFrame) return
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", TAG, "updateFrame: frame=$frame")
        }
        // Values above MAX_FRAME wrap to MIN_FRAME; CLEAR drops the icon and DEFAULT_FRAME uses
        // the static bitmap.
        currentFrame = if (frame > MAX_FRAME) MIN_FRAME else frame
        mIconBitmap = when (currentFrame) {
            CLEAR -> null
            DEFAULT_FRAME -> OplusLightningSourceLoader.get(context).defaultBitmap
            else -> OplusLightningSourceLoader.get(context).getFrameBitmap(currentFrame)
        }
        mIconBitmap?.let {
            mIconRect[0, 0, it.width] = it.height
        }
    }

    fun showLightningAnimation() {
        if (!mShowLightningIcon) return
        val task = mTask

        LogUtils.d("", TAG, "showLightningAnimation: this=$this, task=$task")
        // Any running animation is cancelled first, so only one animator ever advances frames.
        cancelLightningAnimation()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        lightningAnimator = animator
        if (animator != null) {
            // The animator only provides ticks: each update advances one frame and it repeats
            // until cancelled.
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.addUpdateListener {
                val nextFrame = calculateNextFrame()
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#updateFrame($nextFrame)")
                updateFrame(nextFrame)
                invalidate()
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    updateFrame(DEFAULT_FRAME)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // At the end the icon falls back to the default frame if still shown,
                    // otherwise it is cleared.
                    updateFrame(if (mShowLightningIcon) DEFAULT_FRAME else CLEAR)
                    invalidate()
                    lightningAnimator = null
                }
            })
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "showLightningAnimation lightningAnimator=$lightningAnimator")
            }

            animator.start()
        }
    }

    fun updateContentProtectStateImmediate(isContentProtect: Boolean) {
        // Applies the new state without animation and redraws at once; an unchanged state does
        // nothing.
        if (isContentProtection == isContentProtect) return
        onContentProtectStateChanged(isContentProtect, false)
        invalidate()
    }

    fun onContentProtectStateChanged(
        isContentProtect: Boolean,
        animate: Boolean = false
    ) {
        if (isContentProtection == isContentProtect) return
        LogUtils.d(
            "",
            TAG, "onContentProtectStateChanged: isContentProtection=$isContentProtection" +
                    ", isContentProtect=$isContentProtect, animate=$animate"
        )
        mContentProtectTextPaint.textSize =
            resources.getDimensionPixelSize(R.dimen.oplus_content_protect_text_size)
                .toFloat()
        isContentProtection = isContentProtect
        // needAnimate keeps both cover and thumbnail drawn until the animation end clears it.
        needAnimate = animate
        (getTaskView() as? OplusTaskViewImpl)?.updateTaskMenuBtnSrc()
        if (animate) {
            executeContentProtectStateChangeAnimation(!isContentProtect)
        }
    }

    private fun executeContentProtectStateChangeAnimation(reverse: Boolean) {
        LogUtils.d("", TAG, "executeContentProtectStateChangeAnimation: reverse = $reverse")
        // Current alphas are captured as the targets to fade between and to restore when the
        // animation ends.
        privacyIconPaintAlpha = mPrivacyIconPaint.alpha
        contentProtectTextPaintAlpha = mContentProtectTextPaint.alpha
        backgroundPaintAlpha = mBackgroundPaint.alpha
        paintAlpha = mPaint.alpha
        cancelContentProtectAnimation()
        contentProtectionAnim = ValueAnimator.ofFloat(0f, 1f)
        val animator = contentProtectionAnim
        if (animator != null) {
            animator.addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                updatePaintAlpha(progress, reverse)
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    needAnimate = false
                    resetPaintAlpha()
                    contentProtectionAnim = null
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animator.setDuration(PROTECTED_ANIM_DURATION)
            animator.start()
        }
    }

    private fun cancelContentProtectAnimation() {
        LogUtils.d("", TAG, "cancelContentProtectAnimation()")
        if (contentProtectionAnim != null && contentProtectionAnim!!.isRunning) {
            contentProtectionAnim!!.cancel()
        }
    }

    private fun updatePaintAlpha(progress: Float, reverse: Boolean) {
        // Entering protection fades the cover paints in and the thumbnail, background and
        // lightning out; reverse does the opposite.
        if (!reverse) {
            mPrivacyIconPaint.alpha =
                Utilities.mapRange(progress, 0f, privacyIconPaintAlpha.toFloat())
                    .toInt()
            mContentProtectTextPaint.alpha =
                Utilities.mapRange(
                    progress,
                    0f, contentProtectTextPaintAlpha.toFloat()
                ).toInt()
            mBackgroundPaint.alpha =
                Utilities.mapRange(progress, backgroundPaintAlpha.toFloat(), 0f).toInt()
            mPaint.alpha = Utilities.mapRange(progress, paintAlpha.toFloat(), 0f).toInt()
            setLightningAlpha(1f - progress)
        } else {
            mPrivacyIconPaint.alpha =
                Utilities.mapRange(progress, privacyIconPaintAlpha.toFloat(), 0f)
                    .toInt()
            mContentProtectTextPaint.alpha =
                Utilities.mapRange(
                    progress,
                    contentProtectTextPaintAlpha.toFloat(), 0f
                ).toInt()
            mBackgroundPaint.alpha =
                Utilities.mapRange(progress, 0f, backgroundPaintAlpha.toFloat()).toInt()
            mPaint.alpha = Utilities.mapRange(progress, 0f, paintAlpha.toFloat()).toInt()
            setLightningAlpha(progress)
        }
        invalidate()
    }

    private fun resetPaintAlpha() {
        LogUtils.d("", TAG, "resetPaintAlpha()")
        mPrivacyIconPaint.setAlpha(privacyIconPaintAlpha)
        mContentProtectTextPaint.setAlpha(contentProtectTextPaintAlpha)
        mBackgroundPaint.setAlpha(backgroundPaintAlpha)
        mPaint.setAlpha(paintAlpha)
        setLightningAlpha(1.0f)
        invalidate()
    }

    override fun shouldUseSmoothCornerV2(): Boolean {
        return SmoothRoundedManager.useSmoothCornerV2()
    }

    override fun getItemFocusRadiusWeight(info: ItemInfo?): Float {
        return if (SmoothRoundedManager.useSmoothCornerV2()) {
            SmoothRoundedManager.getDefaultG2Weight()
        } else {
            mFullscreenParams.mCurrentTaskViewWeight
        }
    }

    override fun getHoverScale(): Float {
        return 1.03f
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        if (AppFeatureUtils.isTablet() &&
            !AccessibilityManagerCompat.isAccessibilityEnabled(mContext)
        ) {
            if (mFocusHoverAnimManager != null) {
                mFocusHoverAnimManager!!.handleHoverEvent(event)
            }
        }
        return super.dispatchHoverEvent(event)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager!!.startFocusFrameAnim(!gainFocus)
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun getFocusFrameAnimManager(): FocusHoverAnimManager? {
        return mFocusHoverAnimManager
    }

    override fun setDrawFocusFlag(drawFocusFlag: Boolean) {
        mDrawFocusFlag = drawFocusFlag
    }

    override fun hasFocusFlag(): Boolean {
        return mDrawFocusFlag
    }

    override fun setDrawHoverFlag(drawHoverFlag: Boolean) {
        mDrawHoverFlag = drawHoverFlag
    }

    override fun hasHoverFlag(): Boolean {
        return mDrawHoverFlag
    }

    override fun getItemFrameColor(context: Context): Int {
        return if (WallpaperResolver.sIsWorkspaceBA && !ThemeUtils.isDarkMode(
                context
            )
        ) context.getColor(R.color.focus_frame_color_bright_wallpaper) else context.getColor(
            R.color.focus_frame_color_dark_wallpaper
        )
    }

    override fun getItemFocusOrHoverRect(): RectF {
        return drawRect
    }

    override fun getItemFocusOrHoverRadius(): Float {
        return mCurrentCornerRadius
    }

    override fun drawShadow(canvas: Canvas, launcher: Context?) {}

    fun isThumbnailTranslucent(): Boolean {
        return mThumbnailData?.isTranslucent ?: false
    }

    override fun isNightModeTaskSnapshot(): Boolean {
        return if (isContentProtection) {
            // For protected content the night state follows the configuration instead of the
            // snapshot.
            this@OplusTaskThumbnailViewImpl.getResources().configuration != null && this@OplusTaskThumbnailViewImpl.getResources().configuration.isNightModeActive
        } else if (mThumbnailData?.thumbnail == null) {
            getBackgroundBrightness() == 0.0f
        } else {
            super.isNightModeTaskSnapshot()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is registered only once, even when the view is attached again.
        if (mDarkColorObserver == null) {
            mDarkColorObserver = OplusCOUIDarkColorObserver(WeakReference(this))
        }

        val helper = COUIDarkModeHelper.c()
        mDarkColorObserver?.let {
            val observers = helper.b
            if (!observers.contains(it)) {
                observers.add(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        LogUtils.d("", TAG, "onDetachedFromWindow")
        super.onDetachedFromWindow()
        reset()

        if (mDarkColorObserver != null) {
            COUIDarkModeHelper.c().b.remove(mDarkColorObserver)
            mDarkColorObserver = null
        }
    }

    var hasDrawBackground = false

    private fun reset() {
        mIconBitmap = null
        mIconRect.setEmpty()
        ornamentPath.reset()

        updateFrame(CLEAR)
        cancelLightningAnimation()

        onlyDrawDimming = false
        isSelected = false
    }

    override fun setThumbnail(
        task: Task?,
        thumbnailData: ThumbnailData?,
        refreshNow: Boolean,
        shouldPrinted: Boolean
    ) {
        thumbnailData?.apply {
            isInGrounp = getTaskView() is OplusGroupedTaskView
        }
        thumbnailData?.apply {
            isInCanvas = task?.hasEmbedded ?: false
        }

        if (LogUtils.isLoggableDebug() || shouldPrinted || mThumbnailData != null) {
            LogUtils.d(
                "", TAG, "setThumbnail(), data: ${if(thumbnailData != null)print(thumbnailData) else null}"
                        + ", mData null ? ${mThumbnailData == null}"
                        + ", refreshNow=$refreshNow, task: ${if(task != null) print(task) else null}"
                        + ", mTask=${if(mTask != null) print(mTask) else null}"
                        + ", isInCanvas=${thumbnailData?.isInCanvas}"
                        + ", RecentsViewAnimUtil.isEnterStateAnimRunning=${RecentsViewAnimUtil.isEnterStateAnimRunning}"
            )
        }
        // A null thumbnail arriving during the enter animation is ignored so the current snapshot
        // stays visible.
        if (mThumbnailData != null && thumbnailData == null && RecentsViewAnimUtil.isEnterStateAnimRunning) {
            return
        }
        mPendingDrawOnCanvasDebugLog = true
        super.setThumbnail(task, thumbnailData, refreshNow, false)
        (getTaskView() as? OplusTaskViewImpl)?.updateTaskMenuBtnSrc()
    }

    private fun print(thumbnailData: ThumbnailData): String {
        return "[${thumbnailData.snapshotId}, ${thumbnailData.appearance}" +
                ", ${thumbnailData.uiMode}" +
                ", (${thumbnailData.thumbnail}-${thumbnailData.thumbnail?.width}" +
                "-${thumbnailData.thumbnail?.height})" +
                ", ${thumbnailData.scale}, ${thumbnailData.rotation}" +
                "-${thumbnailData.orientation}, ${thumbnailData.insets?.toShortString()}" +
                ", ${thumbnailData.windowingMode}-${thumbnailData.isTranslucent}" +
                "-${thumbnailData.isInGrounp}], ${thumbnailData.flexibleWindowMode}" +
                "-${thumbnailData.isInCanvas}]"
    }

    private fun print(task: Task): String {
        return "id=${task.id}, wm=${task.key?.windowingMode}"
    }

    override fun updateThumbnailPaintFilter() {
        val colorFilter = this.getColorFilter(mDimAlpha)
        this.mBackgroundPaint.setColorFilter(colorFilter)
        this.mContentProtectBackgroundPaint.setColorFilter(colorFilter)
        this.mPrivacyIconPaint.setColorFilter(colorFilter)
        // The dimming overlay alpha tracks the dim amount, e.g. 0.4 gives 102.
        val alpha = (255.0f * this.mDimAlpha).toInt()
        this.mDimmingPaintAfterClearing.setAlpha(alpha)
        // With a shader the dim is a colour filter; without one the solid paint colour is blended
        // from opaque black toward the dim colour.
        if (this.mBitmapShader != null) {
            this.mPaint.setColorFilter(colorFilter)
        } else {
            this.mPaint.setColorFilter(null as ColorFilter?)
            val truncatedAlpha = this.mDimAlpha * this.mDimAlphaMultiplier
            this.mPaint.setColor(ColorUtils.blendARGB(-16777216, this.mDimColor, truncatedAlpha))
        }

        this.mPaint.setAlpha(255)
        this.invalidate()
    }

    override fun useBitmapShader(): Boolean {
        return !LauncherAnimConfig.isAdaptiveAnimation()
    }

    override fun toString(): String {
        return super.toString() +
                " hasDrawBackground=$hasDrawBackground, +" +
                ("{thumbnail.hasAlphaChannel=${getThumbnail()?.hasAlpha()}, ThumbnailData="
                        + "${mThumbnailData?.run { print(this) }}}+{dimAlpha=$dimAlpha, "
                        + "mPaint.shader=${mPaint?.shader}, mPaint.alpha=${mPaint?.alpha}, "
                        + "mPaint.color=${mPaint?.color}, mPaint.colorFilter=${mPaint?.colorFilter}}"
                        + "+{transXY=[${translationX}, ${translationY}], "
                        + "${taskView?.printSnapshotTransX()}, ${taskView?.printSnapshotTransY()}}")
    }

    fun resetDrawPath(x: Float, y: Float, width: Float, height: Float) {
        drawPath.reset()
        drawRect.setEmpty()
        drawRect[x, y, width] = height

        if (SmoothRoundedManager.useSmoothCornerV2()) {
            oplusPathAdapter.addSmoothRoundRect(
                drawRect,
                viewRadiusArray,
                Path.Direction.CCW,
                SmoothRoundedManager.getDefaultG2Weight()
            )
        } else {
            oplusDrawPath.addSmoothRoundRect(
                drawRect, viewRadiusArray, Path.Direction.CCW,
                mFullscreenParams.mCurrentTaskViewWeight
            )
        }
    }

    private fun resetDrawPath(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        cornerRadius: Float,
        thumbnailData: ThumbnailData?
    ) {
        // Rim and flexible mode 1 snapshots outside the grid get a path with one-pixel strips cut
        // from both sides below the top translation.
        if (thumbnailData != null && thumbnailData.windowingMode == RIM_WINDOW_MODE
            || thumbnailData != null && thumbnailData.flexibleWindowMode == 1
        ) {
            if (OplusGridRecentsConfig.isEnable()) {
                resetDrawPath(x, y, width, height)
                return
            }
            drawPath.reset()
            drawRect.setEmpty()
            drawRectRight.setEmpty()
            drawRectLeft.setEmpty()
            drawPathDelete.reset()
            val topTranslate = mPreviewPositionHelper.mExt.getIrregularPreviewHelper().mTopTranslate
            drawRect.set(x, y, width, height)
            // Cut one-pixel strips off both sides below the top translation.
            drawRectRight.set(
                x,
                y + topTranslate,
                x + PIXEL_OFFSET_ADAPT_TO_BACKGROUND,
                height - topTranslate
            )
            drawRectLeft.set(
                width - PIXEL_OFFSET_ADAPT_TO_BACKGROUND,
                y + topTranslate,
                width,
                height - topTranslate
            )
            drawPathDelete.addRect(drawRectRight, Path.Direction.CCW)
            drawPathDelete.addRect(drawRectLeft, Path.Direction.CCW)
            if (SmoothRoundedManager.useSmoothCornerV2()) {
                oplusPathAdapter.addSmoothRoundRect(
                    drawRect,
                    viewRadiusArray,
                    Path.Direction.CCW,
                    SmoothRoundedManager.getDefaultG2Weight()
                )
            } else {
                oplusDrawPath.addSmoothRoundRect(
                    drawRect, viewRadiusArray, Path.Direction.CCW,
                    mFullscreenParams.mCurrentTaskViewWeight
                )
            }
            drawPath.op(drawPathDelete, Path.Op.DIFFERENCE)
        } else {
            // Other snapshots use a path inset by two pixels on each side.
            resetDrawPath(
                x + PIXEL_CENTER_OFFSET_BACKGROUND,
                y + PIXEL_CENTER_OFFSET_BACKGROUND,
                width - PIXEL_CENTER_OFFSET_BACKGROUND,
                height - PIXEL_CENTER_OFFSET_BACKGROUND
            )
        }
    }

    private fun resetCornerRadiusArray() {
        // On an expanded fold the split radius goes to the left or right corners; otherwise it
        // goes to the top or bottom pair.
        val isLargeEnough = ScreenUtils.isFoldScreenExpanded()
        if (mTask != null && mTask.isSecondaryTask) {
            for (i in viewRadiusArray.indices) {
                if (isLargeEnough) {
                    if (i in 2..5) {
                        viewRadiusArray[i] = splitTaskViewCornerRadius
                    } else {
                        viewRadiusArray[i] = normalTaskViewCornerRadius
                    }
                } else {
                    if (i < 4) {
                        viewRadiusArray[i] = splitTaskViewCornerRadius
                    } else {
                        viewRadiusArray[i] = normalTaskViewCornerRadius
                    }
                }
            }
        } else {
            for (i in viewRadiusArray.indices) {
                if (isLargeEnough) {
                    if (i in 2..5) {
                        viewRadiusArray[i] = normalTaskViewCornerRadius
                    } else {
                        viewRadiusArray[i] = splitTaskViewCornerRadius
                    }
                } else {
                    if (i < 4) {
                        viewRadiusArray[i] = normalTaskViewCornerRadius
                    } else {
                        viewRadiusArray[i] = splitTaskViewCornerRadius
                    }
                }
                if (i < 4) {
                    viewRadiusTop[i] = normalTaskViewCornerRadius
                } else {
                    viewRadiusBottom[i] = normalTaskFullscreenRadius
                }
            }
        }
    }

    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        } else {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            // Opaque drawables use RGB_565 to halve memory; any transparency needs ARGB_8888.
            val config =
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            val bitmap = Bitmap.createBitmap(width, height, config)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
            return bitmap
        }
    }

    fun drawBackgroundOnly(): Boolean {
        return mTask == null || mBitmapShader == null || mThumbnailData == null
    }

    companion object {
        private const val TAG = "OplusTaskThumbnailView"
        private const val PIXEL_CENTER_OFFSET_BACKGROUND = 2.0f
        private const val PIXEL_OFFSET_ADAPT_TO_BACKGROUND = 1.0f
        private const val CLEAR: Int = -2
        private const val DEFAULT_FRAME: Int = -1
        private const val MAX_ALPHA: Int = 255
        private const val LIGHTNING_BACKGROUND_CENTER_VISIBLE_RATIO: Float = 0.3f
        private const val LIGHTNING_BACKGROUND_GRADIENT_HORIZONTAL_INSET: Float = 10.0f

        private const val MIN_FRAME: Int = 0
        private const val MAX_FRAME = 99
        private const val FONT_WEIGHT = 500
        private const val PIXEL_CENTER_OFFSET = 0.5f
        private const val SELECTED_BG_ANIM_DURATION = 500L
        const val PROTECTED_ANIM_DURATION = 250L

        private const val CORNER_RADIUS_CHANGED_THRESHOLD = 0.8f

        @JvmField
        val LIGHTNING_ALPHA: FloatProperty<TaskThumbnailView> =
            object : FloatProperty<TaskThumbnailView>("alpha") {
                override fun get(view: TaskThumbnailView): Float {
                    return (view as? OplusTaskThumbnailViewImpl)?.lightningAlpha ?: 0f
                }

                override fun setValue(view: TaskThumbnailView, alpha: Float) {
                    (view as? OplusTaskThumbnailViewImpl)?.setLightningAlpha(alpha)
                }
            }

        private val requireDrawingThumbnailBackgroundList: Array<String?> by lazy {
            arrayOf<String?>(
                ComponentName(
                    "com.android.soundrecorder",
                    "com.android.soundrecorder.SoundRecorder"
                ).flattenToShortString(),
                ComponentName(
                    "com.oplus.calculator",
                    "com.oplus.calculator.Calculator"
                ).flattenToShortString(),
                ComponentName(
                    "com.coloros.focusmode",
                    "com.coloros.focusmode.FocusSettingsActivity"
                ).flattenToShortString(),
                ComponentName(
                    "com.oplus.wirelesssettings",
                    "com.oplus.wirelesssettings.WirelessFunctionSettingsActivity"
                ).flattenToShortString()
            )
        }

        private const val MAX_BACKGROUND_ALPHA = 230
        private const val RIM_WINDOW_MODE = 100
        private const val ALPHA_MAX_RANGE_BRIGHT_WALLPAPER = 77f
        private const val ALPHA_MAX_RANGE_DARK_WALLPAPER = 102f
    }

    private fun updateStackMenuBtnPivot(mStackMenuBtn: ImageButton) {
        // The pivot is moved to this view's centre in button coordinates so the button scales
        // together with the thumbnail; unmeasured views are skipped.
        if (mStackMenuBtn.getWidth() != 0 && this.getWidth() != 0) {
            val pivotX = this.getWidth() / 2f
            val locStackBtn = IntArray(2)
            mStackMenuBtn.getLocationInWindow(locStackBtn)
            val locMyView = IntArray(2)
            this.getLocationInWindow(locMyView)
            val offset = (locStackBtn[0] - locMyView[0]).toFloat()
            mStackMenuBtn.setPivotX(pivotX - offset)
            mStackMenuBtn.setPivotY(this.getHeight() / 2f)
        }
    }

    override fun setScaleX(scaleX: Float) {
        val btn = getTaskView()?.mStackMenuBtn
        if (btn != null && hasHoverFlag()) {
            updateStackMenuBtnPivot(btn)
        }
        super.setScaleX(scaleX)
    }

    override fun setScaleY(scaleY: Float) {
        val btn = getTaskView()?.mStackMenuBtn
        if (btn != null && hasHoverFlag()) {
            updateStackMenuBtnPivot(btn)
        }
        super.setScaleY(scaleY)
    }

    // Holds the view weakly so a registered observer does not keep it alive.
    class OplusCOUIDarkColorObserver(private val taskView: WeakReference<OplusTaskThumbnailViewImpl>) :
        COUIDarkModeHelper.COUIDarkColorObserver() {
        /**
         * Once the view is collected, the observer removes itself from the helper's list.
         */
        override fun onBackgroundChange() {
            taskView.get()?.let {
                it.taskBackgroundColor = COUIDarkModeHelper.c().b()
                LogUtils.d("", TAG, "onBackgroundChange: color=${it.taskBackgroundColor}")
            } ?: COUIDarkModeHelper.c().b.remove(this)
        }
    }
}
