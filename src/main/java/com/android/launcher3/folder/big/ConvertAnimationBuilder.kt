/*
 * Builds one AnimatorSet that morphs a folder icon between its small and big forms, drawing the
 * transition on the big icon's view. The constructor registers this builder on the big icon and
 * captures both icons' folder info, cell layout params and the device spacing config.
 * buildConvertAnimator then mirrors the cell coordinates for RTL, refreshes the target's preview
 * drawing params and combines the background, preview-layout, stacked-drawable and folder-name
 * animators. All of these share one fraction running 0→1 toward big or 1→0 toward small, and each
 * writes interpolated values into shared state: bgParams, the big icon's layout rule and
 * background drawable, and the folder name's translation.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.common.util.IconUtils
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.folder.OplusClippedFolderIconLayoutRule
import com.android.launcher3.folder.OplusFolderIcon
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.big.stacked.StackedDrawable
import com.android.launcher3.model.data.FolderInfo
import kotlin.math.roundToInt

/**
 * 大文件夹图标与小文件夹图标互相转换动画的构造器。
 */
@Suppress("LocalVariableName", "PropertyName", "VariableName", "LongLogTag", "LongParameterList")
class ConvertAnimationBuilder(
    private val big: BigFolderIcon,
    private val small: OplusFolderIcon,
    toBig: Boolean,
    originalCellX: Int,
    originalCellY: Int
) {

    /**
     * The single set that buildConvertAnimator fills with the sub-animators and returns.
     */
    val animSet = AnimatorSet()
    val bigFolderInfo: FolderInfo
    val smallFolderInfo: FolderInfo

    val bigLayoutParams: CellLayout.LayoutParams
    val smallLayoutParams: CellLayout.LayoutParams

    private val toBig: Boolean
    /**
     * Mutable because buildConvertAnimator shifts it for RTL layouts before the sub-animators read
     * it.
     */
    private var originalCellX: Int  // 动画起始位置的横坐标
    private val originalCellY: Int  // 动画起始位置的纵坐标
    /**
     * Also shifted for RTL in buildConvertAnimator, so it must be read only after that adjustment.
     */
    var toCellX: Int // 动画结束位置的横坐标
    val toCellY: Int

    val spaceConfig: SizeSpacingConfig
    /**
     * Grid column count, used only to clamp the shifted RTL start column.
     */
    val numCol: Int

    /**
     * Set to true by the set's start listener and back to false by its end listener.
     */
    var isConvertAnimating: Boolean = false
    var completeAction: AnimationComplete? = null

    /**
     * Exposed as a plain field to Java; it stays null until buildBackgroundAnim runs and is then
     * rewritten on every background frame.
     */
    @JvmField
    var bgParams: ConvertBgParams? = null

    init {
        this.toBig = toBig
        // Links the big icon to this builder; the end listener in buildConvertAnimator clears the
        // link again.
        big.convertAnimBuilder = this
        bigFolderInfo = big.info
        smallFolderInfo = small.info
        this.originalCellX = originalCellX
        this.originalCellY = originalCellY

        bigLayoutParams = big.layoutParams as CellLayout.LayoutParams
        smallLayoutParams = small.layoutParams as CellLayout.LayoutParams
        // The destination is whichever icon the conversion produces: the big icon's cell when
        // growing, otherwise the small icon's cell.
        toCellX = if (toBig) bigLayoutParams.cellX else smallLayoutParams.cellX
        toCellY = if (toBig) bigLayoutParams.cellY else smallLayoutParams.cellY

        val launcher = BaseActivity.fromContext<BaseDraggingActivity>(big.context)
        spaceConfig = launcher.deviceProfile.mWidgetSizeConfig
        numCol = spaceConfig.odp.inv.numColumns
    }

    /**
     * Fraction 1 always means big geometry and 0 small geometry; only the animator's direction
     * changes, so one mapping serves both conversions.
     */
    private fun buildBackgroundAnim(): Animator {
        val bgAnim: ValueAnimator =
            when {
                toBig -> {
                    ValueAnimator
                        .ofFloat(0f, 1f)
                }
                else -> {
                    ValueAnimator
                        .ofFloat(1f, 0f)
                }
            }
        val bgDrawable = big.folderBackground as BigFolderBackground
        val smallBgDrawable = small.folderBackground as OplusPreviewBackground

        val launcher = BaseActivity.fromContext<BaseDraggingActivity>(big.context)
        val iconSize = (launcher.deviceProfile as com.android.launcher3.OplusDeviceProfile).mIconVisiableSizePx.toFloat()
        val smallRadius = IconUtils
            .getSmallFolderRadius(big.context, iconSize)
        val bigRadius = IconUtils
            .getBigFolderOrCardRadius(big.context, iconSize)

        val fromScaleX = smallBgDrawable.getScaleSize(true)
        val fromScaleY = smallBgDrawable.getScaleSize(false)

        val toScaleX = bgDrawable.mPreviewSizeX
        val toScaleY = bgDrawable.mPreviewSizeY

        // 起始位置与目标位置之间的平移距离
        val fromTransX = (originalCellX - toCellX).toFloat() *
                spaceConfig.mCellWidth
        // The gap in cells times the cell size gives pixels, e.g. originalCellY 3, toCellY 1 and
        // mCellHeight 200 give fromTransY = 400.
        val fromTransY = (originalCellY - toCellY).toFloat() *
                spaceConfig.mCellHeight

        // Adds the cell distance to the small drawable's offset, so at the small end the
        // background sits where the small icon was drawn, measured from the big view's origin.
        val fromOffsetX =
            smallBgDrawable.offsetX + fromTransX

        val fromOffsetY =
            smallBgDrawable.offsetY + fromTransY

        // At the big end the background is inset by the config's horizontal and top padding.
        val toOffsetX = spaceConfig.mBgPaddingHorizontal
        val toOffsetY = spaceConfig.mBgPaddingTop

        val fromPreviewOffsetX = smallBgDrawable.basePreviewOffsetX
        val fromPreviewOffsetY = smallBgDrawable.basePreviewOffsetY
        val toPreviewOffsetX = bgDrawable.basePreviewOffsetX
        val toPreviewOffsetY = bgDrawable.basePreviewOffsetY

        // Seeded with small-end values and zero translation; the update listener overwrites every
        // field on each frame.
        bgParams =
            ConvertBgParams(
                smallRadius,
                fromScaleX,
                fromScaleY,
                fromOffsetX,
                fromOffsetY,
                0f,
                0f
            )

        bgAnim.addUpdateListener {
            val fraction = it.animatedValue as Float
            bgParams?.updateBg(
                mapRange(fraction, smallRadius, bigRadius),
                mapRange(fraction, fromScaleX, toScaleX),
                mapRange(fraction, fromScaleY, toScaleY),
                mapRange(fraction, fromOffsetX, toOffsetX.toFloat()),
                mapRange(fraction, fromOffsetY, toOffsetY.toFloat())
            )
            // The translation is updated only when the two icons occupy different cells; otherwise
            // it keeps the zero set in the constructor call.
            if (fromTransX != 0f || fromTransY != 0f) {
                bgParams?.updateTrans(
                    mapRange(fraction, fromTransX, 0f),
                    mapRange(fraction, fromTransY, 0f)
                )
            }
            // The preview offset is written directly into the big background drawable rather than
            // into bgParams.
            bgDrawable.basePreviewOffsetX = mapRange(fraction, fromPreviewOffsetX, toPreviewOffsetX)
            bgDrawable.basePreviewOffsetY = mapRange(fraction, fromPreviewOffsetY, toPreviewOffsetY)
        }
        bgAnim.addListener(
            object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {}

                // On end, in either direction, the big background's corner radius is fixed to
                // bigRadius if it is a GradientDrawable.
                override fun onAnimationEnd(animation: Animator) {
                    val currentBg = bgDrawable.bgDrawable
                    val drawable: GradientDrawable? = if (currentBg is GradientDrawable) currentBg else null
                    drawable?.cornerRadius = bigRadius
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        )
        return bgAnim
    }

    /**
     * Moves the big icon's label from the small label's position to its own resting place at
     * translation 0.
     */
    private fun buildFolderNameAnim(): Animator {
        val folderNameAnim =
            when {
                toBig -> {
                    ValueAnimator.ofFloat(0f, 1f)
                }
                else -> {
                    ValueAnimator.ofFloat(1f, 0f)
                }
            }
        // Centers the labels against each other, e.g. a big width of 400 and a small width of 200
        // give an offset of -100.
        val folderNameOffsetX = -(big.measuredWidth - small.measuredWidth) / 2f
        // Lifts the label by one cell height plus the difference between the two labels' measured
        // heights.
        val folderNameOffsetY = -spaceConfig.cellHeight -
                (small.folderName.measuredHeight - big.folderName.measuredHeight).toFloat()

        // When the cells differ, the pixel distance between the cells is added so the label starts
        // over the original cell.
        val initTranX = when (originalCellX != toCellX) {
            true -> {
                folderNameOffsetX + ((originalCellX - toCellX) * spaceConfig.mCellWidth)
            }
            else -> {
                folderNameOffsetX
            }
        }

        val initTranY = when (originalCellY != toCellY) {
            true -> {
                folderNameOffsetY + ((originalCellY - toCellY) * spaceConfig.mCellHeight)
            }
            else -> {
                folderNameOffsetY
            }
        }
        folderNameAnim.addUpdateListener {
            val fraction = it.animatedValue as Float
            big.folderName.translationX = mapRange(fraction, initTranX, 0f)
            big.folderName.translationY = mapRange(fraction, initTranY, 0f)
        }
        return folderNameAnim
    }

    /**
     * Interpolates the big layout rule's preview fields from the small rule's values. The small
     * rule has one padding and one gap for both axes, so the same start value feeds both X and Y.
     */
    private fun buildPageAnim(): Animator {
        val smallIconLayoutRule = small.mPreviewLayoutRule as OplusClippedFolderIconLayoutRule
        val bigIconLayoutRule = big.mPreviewLayoutRule as BigFolderIconLayoutRule
        val fromPadding = smallIconLayoutRule.mPreviewPadding
        val toPaddingX = bigIconLayoutRule.mPreviewPaddingX
        val toPaddingY = bigIconLayoutRule.mPreviewPaddingY
        // Only half of the small rule's gap is used as the start gap.
        val fromGap = smallIconLayoutRule.mPreviewSubIconGap / 2f
        val toGapX = bigIconLayoutRule.mPreviewSubIconGapX
        val toGapY = bigIconLayoutRule.mPreviewSubIconGapY
        // The start offset is the style bound offset minus that half gap, the same on both axes.
        val fromOffsetX = smallIconLayoutRule.mStyleBoundOffset - fromGap
        val fromOffsetY = smallIconLayoutRule.mStyleBoundOffset - fromGap
        val toOffsetX = bigIconLayoutRule.animOffsetX
        val toOffsetY = bigIconLayoutRule.animOffsetY
        val fromScale = smallIconLayoutRule.mBaselineIconScale
        val toScale = bigIconLayoutRule.mBaselineIconScale
        val fromSize = smallIconLayoutRule.mBaselineIconSize
        val toSize = bigIconLayoutRule.mBaselineIconSize
        val pageAnim =
            when {
                toBig -> {
                    ValueAnimator.ofFloat(0f, 1f)
                }
                else -> {
                    ValueAnimator.ofFloat(1f, 0f)
                }
            }
        pageAnim
            .addUpdateListener {
                val fraction = it.animatedValue as Float
                bigIconLayoutRule.mPreviewPaddingX = mapRange(fraction, fromPadding, toPaddingX)
                bigIconLayoutRule.mPreviewPaddingY = mapRange(fraction, fromPadding, toPaddingY)
                bigIconLayoutRule.mBaselineIconSize = mapRange(fraction, fromSize, toSize)
                bigIconLayoutRule.mBaselineIconScale = mapRange(fraction, fromScale, toScale)
                bigIconLayoutRule.mPreviewSubIconGapX = mapRange(fraction, fromGap, toGapX)
                bigIconLayoutRule.mPreviewSubIconGapY = mapRange(fraction, fromGap, toGapY)
                bigIconLayoutRule.animOffsetX = mapRange(fraction, fromOffsetX, toOffsetX)
                bigIconLayoutRule.animOffsetY = mapRange(fraction, fromOffsetY, toOffsetY)
            }
        pageAnim.addListener(
            object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {}

                // The big icon's preview params are refreshed and its item dots played only at the
                // end of a conversion to big.
                override fun onAnimationEnd(animation: Animator) {
                    if (this@ConvertAnimationBuilder.toBig) {
                        this@ConvertAnimationBuilder.big.updatePreviewItemPara()
                        this@ConvertAnimationBuilder.big.playItemDotAnimation()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        )
        return pageAnim
    }

    /**
     * Returns null unless both preview lists hold exactly MAX_PREVIEW_AND_STACKED entries, and the
     * caller then simply leaves this animator out.
     */
    private fun buildStackedDrawableAnim(): Animator? {
        val fromPreviewParams =
            small.previewItemManager.firstPageDrawingParams
        val toPreviewParams =
            big.previewItemManager.currentPreviewParams
        if (fromPreviewParams.size == SizeSpacingConfig
                .MAX_PREVIEW_AND_STACKED &&
            toPreviewParams.size == SizeSpacingConfig
                .MAX_PREVIEW_AND_STACKED
        ) {
            val fromPreviewItemDrawable =
                fromPreviewParams[SizeSpacingConfig.MAX_PREVIEW_AND_STACKED - 1].drawable
            val toPreviewItemDrawable =
                toPreviewParams[SizeSpacingConfig.MAX_PREVIEW_AND_STACKED - 1].drawable
            // The last big preview slot draws the small icon's last item through mConvertDrawable
            // while the transition runs.
            if (toPreviewItemDrawable is StackedDrawable && fromPreviewItemDrawable != null) {
                toPreviewItemDrawable.mConvertDrawable = fromPreviewItemDrawable
            }
            val stackAnim =
                when {
                    toBig -> {
                        ValueAnimator.ofFloat(0f, 1f)
                    }
                    else -> {
                        ValueAnimator.ofFloat(1f, 0f)
                    }
                }
            stackAnim
                .addUpdateListener {
                    // Fades the last big preview item with the fraction, and toInt truncates, e.g.
                    // a fraction of 0.5 gives 127.5 and so alpha 127.
                    toPreviewItemDrawable.alpha = mapRange(it.animatedValue as Float, 0f, 255f).toInt()
                }
            stackAnim.addListener(
                object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Releases the borrowed small drawable once the fade ends.
                        if (toPreviewItemDrawable is StackedDrawable) {
                            toPreviewItemDrawable.mConvertDrawable = null
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                }
            )
            return stackAnim
        } else {
            return null
        }
    }

    /**
     * Integer interpolation rounded to nearest, e.g. a fraction of 0.5 from 10 to 15 gives 12.5,
     * which rounds to 13.
     */
    private fun mapRange(fraction: Float, start: Int, end: Int) = (fraction * (end - start) + start).roundToInt()

    /**
     * Linear interpolation that yields start at fraction 0 and end at fraction 1.
     */
    private fun mapRange(fraction: Float, start: Float, end: Float) = (end - start) * fraction + start

    /**
     * Must run before the sub-animators are built, since they read the RTL-adjusted originalCellX
     * and toCellX.
     */
    fun buildConvertAnimator(): Animator {
        if (spaceConfig.mIsRTL) {
            if (toBig) {
                val startCellX = originalCellX
                // In RTL the start column moves right by the span minus one. With numCol 4, a span
                // of 2 and originalCellX 3, it becomes 4, is clamped to 3, and toCellX becomes
                // min(toCellX + 1, 3).
                originalCellX += bigLayoutParams.cellHSpan - 1
                if (originalCellX >= numCol) {
                    originalCellX = numCol - 1
                    toCellX = Math.min(
                        toCellX + bigLayoutParams.cellHSpan - 1,
                        startCellX
                    )
                }
            } else {
                // When shrinking in RTL, the destination column moves left by the span minus one
                // instead.
                toCellX -= bigLayoutParams.cellHSpan - 1
            }
        }
        // The indicator stays hidden for the conversion; nothing shown here restores it.
        big.indicator?.visibility = View.INVISIBLE
        if (!FolderManager.folderNameSwitchOff()) {
            big.folderName.alpha = 1f
        }
        // The target icon's preview params are recomputed first, because buildStackedDrawableAnim
        // reads those lists.
        if (toBig) {
            big.previewItemManager.recomputePreviewDrawingParams()
        } else {
            small.previewItemManager.recomputePreviewDrawingParams()
        }
        // Every playTogether call adds to the same set, so all sub-animators start at the same
        // time.
        animSet.playTogether(
            buildBackgroundAnim(),
            buildPageAnim()
        )
        buildStackedDrawableAnim()?.let { animSet.playTogether(it) }
        animSet.playTogether(buildFolderNameAnim())

        // The set's duration and interpolator are applied to each child, so the 0..1 ranges share
        // one timing curve.
        animSet.duration = DURATION
        animSet.interpolator = AnimationConstant.PATH_INTERPOLATOR_1
        animSet.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isConvertAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        )
        animSet.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Clears the flag, runs the completion callback once and detaches this builder
                // from the big icon.
                override fun onAnimationEnd(animation: Animator) {
                    isConvertAnimating = false
                    completeAction?.complete()
                    big.convertAnimBuilder = null
                    // After shrinking, the small icon's dot scales in from 0 if it has one.
                    if (!this@ConvertAnimationBuilder.toBig && small.hasDot()) {
                        small.animateDotScale(0f, 1f)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
        )
        // When shrinking, the big view is invalidated once before the set is returned.
        if (!toBig) {
            big.invalidate()
        }
        return animSet
    }

    fun getBgParams(): ConvertBgParams? {
        return bgParams
    }

    fun setBgParams(bgParams: ConvertBgParams?) {
        this.bgParams = bgParams
    }

    /**
     * Callback run from the set's end listener through completeAction.
     */
    interface AnimationComplete {

        fun complete()
    }

    companion object {

        private const val TAG = "ConvertAB"

        private const val MIN_ALPHA = 0L

        private const val MAX_ALPHA = 255L

        /**
         * Length in milliseconds applied to the whole conversion set.
         */
        private const val DURATION = 400L
    }
}
