/*
 * Drives the hover effect on folder icons. On hover enter it records the folder's unscaled preview
 * layout and background metrics in mHoverConvertParams, then a spring changes the icon's hover
 * scale. Each scale value rebuilds the layout rule and background from those recorded values, so
 * repeated updates never build on an already scaled layout. On extended-grid folders, pointer
 * moves also enlarge the preview item under the pointer and shrink the one left behind, with the
 * enlarged index kept on the icon. resetAllFlagImmediatelyImp restores the recorded values and
 * only then clears mHoverConvertParams.
 */
package com.android.launcher3.anim.spirit

import android.graphics.Rect
import android.os.Debug
import android.view.MotionEvent
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.FloatValueHolder
import com.android.common.util.IconUtils
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher3.Utilities
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.OplusClippedFolderIconLayoutRule
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.PreviewBackground
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.big.ConvertParams
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.stack.utils.CommonUtils
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

@Suppress("SameParameterValue")
class FolderSpiritAnimatorImpl(view: View) : FocusHoverAnimManager(view) {

    companion object {
        private const val TAG = "FolderSpiritAnimatorImpl"
        /**
         * Stored as the icon's last down index to mean that no preview item is enlarged;
         * createBigFolderIconAnimation treats any negative index as outside every item.
         */
        const val HOVER_FOLDER_NOT_CLICKED = -1

        /**
         * Adapter that lets a spring read and write the icon's hoverFolderScale;
         * getFolderSpringAnimation animates the icon through it when not in the docker.
         */
        val FOLDER_HOVER_SCALE: FloatPropertyCompat<FlexibleFolderIcon> = object :
            FloatPropertyCompat<FlexibleFolderIcon>("folderHoverScale") {
            override fun getValue(icon: FlexibleFolderIcon): Float {
                return icon.hoverFolderScale
            }
            override fun setValue(icon: FlexibleFolderIcon, value: Float) {
                icon.hoverFolderScale = value
            }
        }

        /**
         * Adapter over the scale of one preview item's drawing params; both item springs write
         * params.scale through it.
         */
        val PARAMS_SCALE: FloatPropertyCompat<PreviewItemDrawingParams> =
            object : FloatPropertyCompat<PreviewItemDrawingParams>("folderHoverScale") {
                override fun getValue(params: PreviewItemDrawingParams): Float {
                    return params.scale
                }

                override fun setValue(params: PreviewItemDrawingParams, value: Float) {
                    params.scale = value
                }
            }
    }

    /**
     * Spring that enlarges the item under the pointer; handleDownParam replaces it on each new
     * item, and cancelHoverParamsAnim may drop it.
     */
    private var paramsScaleInAnimator: COUISpringAnimation? = null
    /**
     * Spring that returns the previously enlarged item to its baseScale; handleLastParam replaces
     * it each time.
     */
    private var paramsScaleOutAnimator: COUISpringAnimation? = null
    /**
     * Layout direction set through initRtl from initHoverParams and passed to layoutRule.init in
     * both the hover rebuild and the reset rebuild.
     */
    private var sIsRtl: Boolean = false

    /**
     * Refuses the hover effect while a folder convert animation runs or the folder icon is
     * scrolling; otherwise the base class decides. A host that is not a FlexibleFolderIcon casts
     * to null and skips the scroll check.
     */
    override fun isSpiritAnimEnable(): Boolean {
        if (FolderManager.isFolderConvertAnimating()) {
            LogUtils.i(TAG, "folder is converting, ignore hover event")
            return false
        }
        val folderIcon = hostView as? FlexibleFolderIcon
        if (folderIcon?.isScrolling == true) {
            LogUtils.i(TAG, "folder is scrolling, ignore hover event")
            return false
        }
        return super.isSpiritAnimEnable()
    }

    fun getFolderSpringAnimation(
        view: FlexibleFolderIcon,
        xProperty: FloatPropertyCompat<FlexibleFolderIcon>,
        scale: Float
    ): COUISpringAnimation {
        val springAnimation = COUISpringAnimation(view, xProperty, scale)
        val spring = androidx.recyclerview.widget.SpringForces.withBounceAndResponse(0.0f, 0.3f)
        spring.i = scale
        springAnimation.A = spring
        springAnimation.k(0.001f)
        val value = xProperty.getValue(view)
        springAnimation.m(value)
        return springAnimation
    }

    /**
     * Creates mSpringScale only once; later hover enters reuse it and its listener. In the docker
     * the base class scale spring is used and the preview is never rebuilt. Elsewhere the folder
     * spring's listener stores each value in mHoveringScale and rebuilds the preview at that
     * scale.
     */
    override fun initHoverScaleAnimParams() {
        val folderIcon = hoverView as FlexibleFolderIcon
        if (mSpringScale != null) return
        if (isInDocker()) {
            mSpringScale = getScaleSpringAnimation(hoverView, getFloatPropertyScale(), 1.0f)
        } else {
            val scaleSpringAnimation = getFolderSpringAnimation(
                folderIcon,
                FOLDER_HOVER_SCALE,
                1.0f
            )
            // The listener skips values while mHoverConvertParams is null. That happens before
            // initHoverParams has run in initWhenHoverEnter, or after a full reset, and in both
            // cases there are no base values to scale from.
            scaleSpringAnimation.b { _, value, _ ->
                if (folderIcon.mHoverConvertParams == null) {
                    LogUtils.i(TAG, "initHoverScaleAnimParams, icon.getHoverConvertParams is null")
                    return@b
                }
                mHoveringScale = value
                recomputeBuildPreviewPage(folderIcon, value)
            }
            mSpringScale = scaleSpringAnimation
        }
    }

    /**
     * Records the unscaled metrics in a ConvertParams. Extended-grid folders keep separate X and Y
     * padding and gap. Other folders use their single padding and gap for both axes, and
     * resetLayoutRule later restores those from the X fields.
     */
    override fun initHoverParams(view: View) {
        initRtl(Utilities.isRtl(CommonUtils.getLauncher()?.resources))
        val folderIcon = view as FlexibleFolderIcon
        val layoutRule = folderIcon.layoutRule
        val background = folderIcon.previewBackground
        val launcher = CommonUtils.getLauncher()
        // The corner radius falls back to 0 when no launcher or device profile is available.
        val radius = launcher?.getDeviceProfile()?.let {
            IconUtils.getIconOrFolderRadius(folderIcon.context, it.icon().iconSizePx.toFloat(), view)
        } ?: 0f
        val convertParams = ConvertParams(
            if (folderIcon.hasExtendedGrids()) layoutRule.mPreviewPaddingX else layoutRule.mPreviewPadding,
            if (folderIcon.hasExtendedGrids()) layoutRule.mPreviewPaddingY else layoutRule.mPreviewPadding,
            if (folderIcon.hasExtendedGrids()) layoutRule.mPreviewSubIconGapX else layoutRule.mPreviewSubIconGap,
            if (folderIcon.hasExtendedGrids()) layoutRule.mPreviewSubIconGapY else layoutRule.mPreviewSubIconGap,
            layoutRule.mAnimOffsetX,
            layoutRule.mAnimOffsetY,
            layoutRule.mBaselineIconScale,
            layoutRule.mBaselineIconSize,
            radius,
            background.mPreviewSizeX.toFloat(),
            background.mPreviewSizeY.toFloat(),
            background.mLeftPadding.toFloat(),
            background.mTopPadding.toFloat(),
            background.basePreviewOffsetX.toFloat(),
            background.basePreviewOffsetY.toFloat(),
            1f,
            1f,
            1f,
            1f
        )
        folderIcon.mHoverConvertParams = convertParams
    }

    /**
     * Clears only the icon's hover flags and its enlarged index after the base reset. Layout and
     * background are restored by resetAllFlagImmediatelyImp, not here.
     */
    override fun resetWhenHoverExit() {
        super.resetWhenHoverExit()
        val folderIcon = (hoverView as? FlexibleFolderIcon) ?: run {
            LogUtils.i(TAG, "resetWhenHoverExit, folderIcon is null")
            return
        }
        folderIcon.setHoverClick(false)
        folderIcon.setIconHovering(false)
        folderIcon.setHoverLastFolderDownIndex(HOVER_FOLDER_NOT_CLICKED)
        folderIcon.invalidate()
    }

    /**
     * Compares the item under the pointer (negative when none) with the last enlarged index and
     * moves the enlargement. With last 2 and down 5, item 2 springs back if it is above baseScale,
     * then item 5 grows toward 1.1 × baseScale. With down -1 and last 2, only item 2 shrinks.
     * Nothing happens while mSpringScale's j flag is true.
     */
    override fun createBigFolderIconAnimation() {
        if (mSpringScale?.j == true) return
        val hoverView = this.hoverView as FlexibleFolderIcon
        val downIndex = hoverView.inIconsRectArea(eventX, eventY)
        val currentList = hoverView.previewItemManager.currentPageParams

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createBigFolderIconAnimation:downIndex =$downIndex")
        }
        val lastDownIndex = hoverView.hoverLastFolderDownIndex
        if ((downIndex < 0 && lastDownIndex < 0) || downIndex == lastDownIndex) {
            /* Do nothing.
             * 1. down and lastDown both out of range;
             * 2. down and lastDown is same and in range.
             */
            return
        }
        if (!hoverView.hoverClick) {
            hoverView.setHoverClick(true)
        }

        if (lastDownIndex >= 0) {
            // The stored index is used directly on the current page's params, so it must still be
            // in range for that list.
            val lastParams = currentList[lastDownIndex]
            // If the old item is not above its base scale, no shrink runs and the stored index
            // stays until handleDownParam overwrites it.
            if (lastParams.scale > lastParams.baseScale) {
                handleLastParam(hoverView, currentList, lastDownIndex)
            }
        }
        if (downIndex < 0) {
            return
        }
        handleDownParam(hoverView, currentList, downIndex)
    }

    /**
     * For each item spring, the reference is dropped only after its j check passes and r is
     * called; otherwise it is kept.
     */
    fun cancelHoverParamsAnim() {
        paramsScaleInAnimator?.takeIf { it.j }?.let {
            it.r()
            paramsScaleInAnimator = null
        }
        paramsScaleOutAnimator?.takeIf { it.j }?.let {
            it.r()
            paramsScaleOutAnimator = null
        }
    }

    /**
     * Full restore, in order: stop the item springs, run the base reset, reset the icon scale to
     * 1, and restore the layout and background from mHoverConvertParams. The field is cleared last
     * because resetItemRecomputeBuildParams reads it. If nothing was recorded the method returns
     * early, so a second call does nothing.
     */
    override fun resetAllFlagImmediatelyImp(needRecover: Boolean) {
        val folderIcon = hoverView as? FlexibleFolderIcon
        if (folderIcon == null) {
            LogUtils.i(TAG, "resetAllFlagImmediatelyImp return, folderIcon is null")
            return
        }
        // Logs up to 10 calling frames to show which path triggered the reset.
        val callers = Debug.getCallers(10)
        LogUtils.i(TAG, "resetAllFlagImmediatelyImp, folder:$folderIcon  caller = $callers")
        if (folderIcon.mHoverConvertParams == null) {
            LogUtils.i(TAG, "resetAllFlagImmediatelyImp return, mHoverConvertParams is null")
            return
        }
        cancelHoverParamsAnim()
        super.resetAllFlagImmediatelyImp(needRecover)
        // Only non-extended-grid folders get the name translation effect from initWhenHoverEnter,
        // so only they need the name moved back.
        if (!folderIcon.hasExtendedGrids()) {
            if (folderIcon.folderName?.translationX != 0F || folderIcon.folderName?.translationY != 0F) {
                folderIcon.folderName?.translationX = 0F
                folderIcon.folderName?.translationY = 0F
            }
        }
        // The scale is set directly, not animated, because this reset is immediate.
        folderIcon.setHoverFolderScale(1f)
        // In the docker the base spring scaled the view itself and no preview rebuild ran, so
        // there is no layout to restore.
        if (!isInDocker()) {
            resetItemRecomputeBuildParams(folderIcon)
        }
        folderIcon.mHoverConvertParams = null
        HoverUtils.onFolderHoverFullyReset(this)
        folderIcon.setHoverClick(false)
        folderIcon.setIconHovering(false)
        folderIcon.setHoverLastFolderDownIndex(HOVER_FOLDER_NOT_CLICKED)
        folderIcon.invalidate()
    }

    /**
     * Runs for each pointer event once hovering. While the resize frame is hidden, extended-grid
     * folders update the enlarged item and every folder updates the follow translation. A
     * non-folder host does nothing.
     */
    override fun upgradeOperation(ev: MotionEvent) {
        val folderIcon = hostView as? FlexibleFolderIcon
        if (folderIcon != null) {
            if (folderIcon.hasExtendedGrids() && !folderIcon.mIsResizeFrameShow) {
                createBigFolderIconAnimation()
            }
            if (!folderIcon.mIsResizeFrameShow) {
                upgradeTranslation(ev)
            }
        }
    }

    /**
     * Order matters: the scale spring is created before the metrics are recorded, and its listener
     * tolerates the gap. The metrics are recorded only when none are held, so a re-enter before a
     * reset keeps the original unscaled values instead of capturing an already scaled layout.
     */
    override fun initWhenHoverEnter() {
        updateHoverBounds()
        val view = hostView
        val folderIcon = view as? FlexibleFolderIcon
        folderIcon?.setIconHovering(true)
        initHoverScaleAnimParams()
        setPointStatus(1)
        if (isRecoveryStatus) {
            isRecoveryStatus = false
        }
        folderIcon?.takeUnless { it.hasExtendedGrids() }?.let {
            initSpiritTransAnimParams()
        }
        folderIcon?.takeIf { it.mHoverConvertParams == null }?.let {
            initHoverParams(view)
        }
        HoverUtils.onFolderHoverActivated(this)
        LogUtils.i(TAG, "initWhenHoverEnter")
    }

    /**
     * Hover bounds follow the preview background view's edges when it exists, and fall back to the
     * whole host size.
     */
    override fun getHoverBounds(): Rect {
        if (hostView is FlexibleFolderIcon &&
            (hostView as FlexibleFolderIcon).previewBackground.bgView != null
        ) {
            val bgView = (hostView as FlexibleFolderIcon).previewBackground.bgView
            if (bgView != null) {
                return Rect(bgView.left, bgView.top, bgView.right, bgView.bottom)
            }
        }
        return Rect(0, 0, hostView.width, hostView.height)
    }

    /**
     * Every X value moves the host by value and the folder name by the opposite amount, then
     * redraws. For example, 6 shifts the icon +6 and the name -6.
     */
    override fun getFloatValueHolderX(): FloatValueHolder {
        return object : FloatValueHolder(0f) {
            override fun setValue(value: Float) {
                super.setValue(value)
                mX = value
                hostView.translationX = value
                if (hostView is FlexibleFolderIcon) {
                    (hostView as FlexibleFolderIcon).folderName?.translationX = -value
                }
                hostView.invalidate()
            }
        }
    }

    /**
     * Same as the X holder, applied to the vertical translation.
     */
    override fun getFloatValueHolderY(): FloatValueHolder {
        return object : FloatValueHolder(0f) {
            override fun setValue(value: Float) {
                super.setValue(value)
                mY = value
                hostView.translationY = value
                if (hostView is FlexibleFolderIcon) {
                    (hostView as FlexibleFolderIcon).folderName?.translationY = -value
                }
                hostView.invalidate()
            }
        }
    }

    /**
     * Stores the new index first, then starts a fresh in-spring toward 1.1 × baseScale.
     */
    private fun handleDownParam(
        folderIcon: FlexibleFolderIcon,
        currentList: List<PreviewItemDrawingParams>,
        downIndex: Int
    ) {
        val params = currentList[downIndex]
        folderIcon.setHoverLastFolderDownIndex(downIndex)
        LogUtils.d("createBigFolderIconAnimation:In start, downIndex = $downIndex")
        // An earlier in-spring is handled before the field is overwritten, since afterwards
        // nothing holds it.
        paramsScaleInAnimator?.takeIf { it.j }?.let {
            it.u()
        }

        paramsScaleInAnimator = this.getParamsSpringAnimation(
            params,
            PARAMS_SCALE,
            params.baseScale * 1.1f
        )
        paramsScaleInAnimator?.b() { _, value, _ ->
            val scaleOffset = value - params.baseScale
            // The item is shifted by half its size growth so it grows around its center. With
            // intrinsicIconSize 100, baseScale 1.0 and value 1.1, the offset is 0.1, so transX and
            // transY move 5 px left and up from their base.
            val itemTransX = folderIcon.previewItemManager.intrinsicIconSize * scaleOffset / 2
            params.transX = params.baseTransX - itemTransX
            val itemTransY = folderIcon.previewItemManager.intrinsicIconSize * scaleOffset / 2
            params.transY = params.baseTransY - itemTransY
            folderIcon.invalidate()
        }
        paramsScaleInAnimator?.v()
    }

    /**
     * Springs the old item back to baseScale using the same centering shift. With size 100, base
     * 1.0 and value 1.05, the item sits 2.5 px up and left of its base.
     */
    private fun handleLastParam(
        folderIcon: FlexibleFolderIcon,
        currentList: List<PreviewItemDrawingParams>,
        lastIndex: Int
    ) {
        // The in-spring may still be writing this same item's scale, so it is handled before the
        // out-spring starts on the same params.
        paramsScaleInAnimator?.takeIf { it.j }?.let {
            it.c()
            LogUtils.d(
                TAG,
                "createBigFolderIconAnimation: paramsScaleInAnimator cancel, lastIndex = $lastIndex"
            )
        }

        LogUtils.d("createBigFolderIconAnimation:In start, lastIndex = $lastIndex")
        // The index is cleared at once, not when the spring ends, so a following handleDownParam
        // can set the new one.
        folderIcon.setHoverLastFolderDownIndex(HOVER_FOLDER_NOT_CLICKED)
        val params = currentList[lastIndex]
        paramsScaleOutAnimator =
            getParamsSpringAnimation(params, PARAMS_SCALE, params.baseScale)
        paramsScaleOutAnimator?.b { _, value, _ ->
            val itemTransXValue = value - params.baseScale
            val itemTransX = folderIcon.previewItemManager.intrinsicIconSize * itemTransXValue / 2
            params.transX = params.baseTransX - itemTransX
            val itemTransYValue = value - params.baseScale
            val itemTransY = folderIcon.previewItemManager.intrinsicIconSize * itemTransYValue / 2
            params.transY = params.baseTransY - itemTransY
            folderIcon.invalidate()
        }
        paramsScaleOutAnimator?.a { _, _, _, _ ->
            LogUtils.d("createBigFolderIconAnimation: In end, lastDownIndex = $lastIndex")
        }
        paramsScaleOutAnimator?.v()
    }

    fun initRtl(isRtl: Boolean) {
        sIsRtl = isRtl
    }

    /**
     * Sets every layout metric to its recorded value × scaleRate. The animation offset also adds
     * half of the preview's size change to keep the grid centered. With animOffsetX 10,
     * previewSizeX 200 and rate 1.1, this gives 11 + 200 × (-0.1) / 2 = 1.
     */
    @Suppress("Deprecation")
    fun recomputeBiuldLayout(
        folderIcon: FlexibleFolderIcon,
        layoutRule: OplusClippedFolderIconLayoutRule,
        cp: ConvertParams,
        scaleRate: Float
    ) {
        val oldAnimOffsetX =
            cp.animOffsetX * scaleRate + cp.previewSizeX * (1 - scaleRate) / 2
        val oldAnimOffsetY =
            cp.animOffsetY * scaleRate + cp.previewSizeY * (1 - scaleRate) / 2
        layoutRule.mBaselineIconSize = cp.baselineIconSize * scaleRate
        layoutRule.mBaselineIconScale = cp.baselineIconScale * scaleRate
        layoutRule.mPreviewPaddingX = cp.previewPaddingX * scaleRate
        layoutRule.mPreviewPaddingY = cp.previewPaddingY * scaleRate
        layoutRule.mPreviewSubIconGapX = cp.previewSubIconGapX * scaleRate
        layoutRule.mPreviewSubIconGapY = cp.previewSubIconGapY * scaleRate
        layoutRule.mAnimOffsetX = oldAnimOffsetX
        layoutRule.mAnimOffsetY = oldAnimOffsetY
        layoutRule.mForbiddenHighLightGridRule =
            folderIcon.folderInfo.isCurrentDisplayHighLightGrid &&
                folderIcon.previewItemManager.mPreviewPage > 0
        // Non-extended folders use the single padding and gap, taken from the X values.
        if (!folderIcon.hasExtendedGrids()) {
            layoutRule.mPreviewPadding = cp.previewPaddingX * scaleRate
            layoutRule.mPreviewSubIconGap = cp.previewSubIconGapX * scaleRate
        }
    }

    /**
     * The background offset is the recorded offset plus half the size change, rounded; size and
     * radius scale by the rate. With previewSizeX 200, previewOffsetX 20 and rate 1.1, the offset
     * becomes 10 and the width 220.
     */
    fun recomputeBuildBackground(
        folderIcon: FlexibleFolderIcon,
        cp: ConvertParams,
        scaleRate: Float
    ) {
        val background: PreviewBackground = folderIcon.getPreviewBackground()
        background.basePreviewOffsetX = Math.round(
            cp.previewSizeX * (1 - scaleRate) / 2 + cp.previewOffsetX
        )
        background.basePreviewOffsetY = Math.round(
            cp.previewSizeY * (1 - scaleRate) / 2 + cp.previewOffsetY
        )
        val endRadius: Float = cp.radius * scaleRate
        val endWidth = Math.round(cp.previewSizeX * scaleRate)
        val endHeight = Math.round(cp.previewSizeY * scaleRate)
        val endOffsetX =
            Math.round(cp.previewSizeX * (1 - scaleRate) / 2 + cp.previewOffsetX)
                .toFloat()
        val endOffsetY =
            Math.round(cp.previewSizeY * (1 - scaleRate) / 2 + cp.previewOffsetY)
                .toFloat()
        folderIcon.bgParams = ConvertBgParams(
            endRadius,
            endWidth,
            endHeight,
            endOffsetX,
            endOffsetY,
            0f,
            0f
        )
    }

    /**
     * Rebuilds the preview for one scale value. The target size is the view size × rate, and
     * extended-grid backgrounds are set up again at that size. layoutRule.init runs first, so for
     * the fields recomputeBiuldLayout sets, its values are the ones left in the rule. The
     * background is then rescaled and the icon redrawn.
     */
    fun recomputeBuildPreviewPage(folderIcon: FlexibleFolderIcon, scaleRate: Float) {
        val layoutRule: OplusClippedFolderIconLayoutRule = folderIcon.getLayoutRule()
        val background: OplusPreviewBackground = folderIcon.getPreviewBackground()
        val initLayoutRule: OplusClippedFolderIconLayoutRule = folderIcon.getLayoutRule()
        // With no recorded values there is nothing to scale from, so the method returns before
        // changing anything.
        val cp = folderIcon.mHoverConvertParams ?: return
        val targetWidth: Float = folderIcon.width * scaleRate
        val targetHeight: Float = folderIcon.height * scaleRate
        if (folderIcon.hasExtendedGrids()) {
            background.setup(
                folderIcon.context,
                folderIcon.mActivity,
                folderIcon,
                Math.round(targetWidth),
                Math.round(targetHeight),
                folderIcon.paddingLeft,
                folderIcon.paddingTop
            )
        }

        // The position is read before recomputeBuildBackground updates basePreviewOffset in this
        // call, so it holds the value from the previous step.
        val previewSize = intArrayOf(Math.round(targetWidth), Math.round(targetHeight))
        val previewPosition = intArrayOf(
            background.basePreviewOffsetX,
            background.basePreviewOffsetY
        )
        initLayoutRule.init(
            folderIcon.context,
            previewSize,
            previewPosition,
            targetWidth.coerceAtMost(targetHeight),
            sIsRtl
        )
        folderIcon.setIconHovering(true)
        folderIcon.setHoverClick(false)
        // While the icon is scaling, click state and the enlarged index are cleared so item
        // enlargement starts again from none.
        if (folderIcon.hoverLastFolderDownIndex != HOVER_FOLDER_NOT_CLICKED) {
            folderIcon.setHoverLastFolderDownIndex(HOVER_FOLDER_NOT_CLICKED)
        }
        recomputeBiuldLayout(folderIcon, layoutRule, cp, scaleRate)
        recomputeBuildBackground(folderIcon, cp, scaleRate)
        folderIcon.invalidate()
    }

    /**
     * Puts the background back to the recorded offsets, size and radius, and makes its view
     * visible. It also rebuilds the current page's item params, so it must run after the layout
     * rule has been restored.
     */
    fun resetBackground(folderIcon: FlexibleFolderIcon, background: OplusPreviewBackground, cp: ConvertParams) {
        background.basePreviewOffsetX = Math.round(cp.previewOffsetX)
        background.basePreviewOffsetY = Math.round(cp.previewOffsetY)
        folderIcon.previewItemManager.buildParamsForPage(
            folderIcon.previewItemManager.mPreviewPage,
            folderIcon.previewItemManager.currentPageParams,
            false
        )
        folderIcon.previewBackground.mBgView.visibility = View.VISIBLE
        val convertBgParams = ConvertBgParams(
            cp.radius,
            Math.round(cp.previewSizeX),
            Math.round(cp.previewSizeY),
            Math.round(cp.previewOffsetX).toFloat(),
            Math.round(cp.previewOffsetY).toFloat(),
            0f,
            0f,
        )
        folderIcon.bgParams = convertBgParams
        folderIcon.previewBackground.updateBgBounds()
    }

    /**
     * Copies the recorded unscaled values back into the rule and clears the highlight-grid flag
     * that recomputeBiuldLayout may have set.
     */
    fun resetLayoutRule(folderIcon: FlexibleFolderIcon, initLayoutRule: OplusClippedFolderIconLayoutRule, cp: ConvertParams) {
        initLayoutRule.mPreviewPaddingX = cp.previewPaddingX
        initLayoutRule.mPreviewPaddingY = cp.previewPaddingY
        initLayoutRule.mBaselineIconSize = cp.baselineIconSize
        initLayoutRule.mBaselineIconScale = cp.baselineIconScale
        initLayoutRule.mPreviewSubIconGapX = cp.previewSubIconGapX
        initLayoutRule.mPreviewSubIconGapY = cp.previewSubIconGapY
        initLayoutRule.mBasePreviewOffsetX = cp.previewOffsetX.toInt()
        initLayoutRule.mBasePreviewOffsetY = cp.previewOffsetY.toInt()
        initLayoutRule.mAnimOffsetX = cp.animOffsetX
        initLayoutRule.mAnimOffsetY = cp.animOffsetY
        if (!folderIcon.hasExtendedGrids()) {
            initLayoutRule.mPreviewPadding = cp.previewPaddingX
            initLayoutRule.mPreviewSubIconGap = cp.previewSubIconGapX
        }
        initLayoutRule.mForbiddenHighLightGridRule = false
    }

    /**
     * Undoes hover scaling: extended-grid backgrounds are set up again at the view's real size,
     * the rule is re-initialised at the recorded preview size, and then the recorded values are
     * copied back. The background is restored last because its item rebuild reads the restored
     * rule. With no recorded values it returns after logging.
     */
    fun resetItemRecomputeBuildParams(folderIcon: FlexibleFolderIcon) {
        val cp = folderIcon.mHoverConvertParams
        LogUtils.i(TAG, "FlexibleFolderIcon, ConvertParams=$cp")
        if (cp == null) {
            return
        }
        val background: OplusPreviewBackground = folderIcon.getPreviewBackground()
        val layoutRule: OplusClippedFolderIconLayoutRule = folderIcon.getLayoutRule()
        if (folderIcon.hasExtendedGrids()) {
            background.setup(
                folderIcon.context, folderIcon.mActivity, folderIcon,
                folderIcon.width, folderIcon.height,
                Math.round(cp.previewPaddingX), Math.round(cp.previewPaddingY)
            )
        }
        val previewSize = intArrayOf(Math.round(cp.previewX), Math.round(cp.previewY))
        val previewPosition = intArrayOf(background.basePreviewOffsetX, background.basePreviewOffsetY)
        // RTL follows the same setting as the hover rebuild, which passes sIsRtl.
        layoutRule.init(
            folderIcon.context, previewSize,
            previewPosition, Math.min(cp.previewX, cp.previewY), sIsRtl
        )
        val indicator: View? = folderIcon.indicator
        // The indicator is made visible again as part of the restore.
        indicator?.setVisibility(View.VISIBLE)
        resetLayoutRule(folderIcon, layoutRule, cp)
        resetBackground(folderIcon, background, cp)
        folderIcon.invalidate()
    }
}
