/*
 * Builds the animators that run when a folder opens or closes in the lighter animation modes. The
 * folder panel and its icon move, scale and fade together, while the workspace, page indicator,
 * hotseat, bottom dock and wallpaper blur scale, fade or change blur behind them. Mode checks read
 * the platform animation level and fall back to an app feature flag when that level is not valid.
 * The same checks pick the trace tags and choose between the light launcher-content path and a
 * blurred-wallpaper path. Folder content animators are returned unstarted, but the light
 * launcher-content animator is wrapped in a render-node animator and started before it is
 * returned. Listeners set visibility, clipping, pivots, alpha and blur at start and end, and that
 * is where the views reach their final state.
 */
package com.android.launcher3.anim.light

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator

import com.android.common.config.AnimationConstant
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.RenderNodeHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.bottomsearch.bottomView
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.wallpaper.WallpaperUtil
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.anim.light.animparams.FolderAnimParamsFactory
import com.android.launcher3.anim.light.animparams.FolderAnimPropsHolder
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.big.BigFolderPreviewItemManager
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.view.OplusRenderNodeAnimator

object FolderAnimUtil {

    /**
     * Tag for the debug logs written by the launcher-content animator's listener.
     */
    private const val TAG = "FolderAnimUtil"

    /**
     * Open duration in ms for the light launcher-content animation, used when the mode is neither
     * closing nor super light.
     */
    private const val DURATION_LIGHT_FOLDER_OPEN = 150L

    /**
     * Close duration in ms for the light launcher-content animation. The disband fade also uses
     * half of it, 200 ms.
     */
    private const val DURATION_LIGHT_FOLDER_CLOSE = 400L

    /**
     * Easing for the workspace, page indicator, hotseat, bottom dock and blur animators while a
     * folder opens.
     */
    private val INTERPOLATOR_FOLDER_OPEN = PathInterpolator(0.1f, 0f, 0.1f, 1f)

    /**
     * A separate curve for the workspace fade on open. Its first control point is later (0.3
     * against 0.1), so the fade starts more gently than the scale.
     */
    private val INTERPOLATOR_FOLDER_WORKSPACE_ALPHA_OPEN = PathInterpolator(0.3f, 0f, 0.1f, 1f)

    /**
     * Easing for every launcher-content animator when a folder closes, and for the disband fade.
     */
    private val INTERPOLATOR_FOLDER_CLOSE = PathInterpolator(0.3f, 0f, 0f, 1f)

    /**
     * One shared instance is used by every folder content animator in this object.
     */
    private val COUI_MOVE_EASE_INTERPOLATOR = COUIMoveEaseInterpolator()

    var isInSpringAnim = false

    @JvmStatic
    var lastLightFolderPropsHolder = FolderAnimPropsHolder()

    var isLastStateEditMode = false
    var isLastStateIconFallMode = false

    // Animation level 4 is the super light level, 3 the light level.
    @JvmStatic
    fun getFolderOpenAnimTraceTag(): TracePrintUtil.Type {
        // Without a valid platform level, the feature flag alone picks the light or the full tag,
        // so the super-light tag is never chosen on that path. Any valid level other than 3 and 4
        // gives the full FOLDER_OPEN tag.
        return when {
            !PlatformLevelUtils.isAnimationLevelValid() -> {
                if (AppFeatureUtils.isLightFolderAnimation()) TracePrintUtil.Type.LIGHT_FOLDER_OPEN
                else TracePrintUtil.Type.FOLDER_OPEN
            }

            PlatformLevelUtils.isAnimationLevel(4) -> TracePrintUtil.Type.SUPER_LIGHT_FOLDER_OPEN
            PlatformLevelUtils.isAnimationLevel(3) -> TracePrintUtil.Type.LIGHT_FOLDER_OPEN
            else -> TracePrintUtil.Type.FOLDER_OPEN
        }
    }

    @JvmStatic
    fun getFolderCloseAnimTraceTag(): TracePrintUtil.Type {
        // Follows getFolderOpenAnimTraceTag branch for branch, so open and close traces taken
        // under the same level and flag carry matching light or full types.
        return when {
            !PlatformLevelUtils.isAnimationLevelValid() -> {
                if (AppFeatureUtils.isLightFolderAnimation()) TracePrintUtil.Type.LIGHT_FOLDER_CLOSE
                else TracePrintUtil.Type.FOLDER_CLOSE
            }

            PlatformLevelUtils.isAnimationLevel(4) -> TracePrintUtil.Type.SUPER_LIGHT_FOLDER_CLOSE
            PlatformLevelUtils.isAnimationLevel(3) -> TracePrintUtil.Type.LIGHT_FOLDER_CLOSE
            else -> TracePrintUtil.Type.FOLDER_CLOSE
        }
    }

    /**
     * Returns whether the platform animation level equals level. When the level is not valid, the
     * feature flag result replaces it whichever level was asked for.
     */
    @JvmStatic
    private fun getFolderAnimLevel(level: Int): Boolean {
        var result = PlatformLevelUtils.isAnimationLevel(level)
        if (!PlatformLevelUtils.isAnimationLevelValid()) {
            result = AppFeatureUtils.isLightFolderAnimation()
        }
        return result
    }

    /**
     * Builds, without starting, the light open or close animator for a folder and its icon. Pivots
     * come from the props holder, and values and durations come from the non-super-light parameter
     * set. Six ObjectAnimators run together. The icon has no translation animators of its own; its
     * translation is driven from the folder's translation animators.
     */
    @JvmStatic
    fun getLightFolderContentAnimation(
        isOpening: Boolean, folder: Folder, folderIcon: FolderIcon,
        folderAnimPropsHolder: FolderAnimPropsHolder,
        isBigFolder: Boolean
    ): Animator {
        // Scaling of the folder and of the icon is centred on these pivots, so they are set before
        // any animator runs. The end listener resets both.
        folder.pivotX = folderAnimPropsHolder.folderRelativeCenter.first.toFloat()
        folder.pivotY = folderAnimPropsHolder.folderRelativeCenter.second.toFloat()

        folderIcon.pivotX = folderAnimPropsHolder.folderIconRelativeCenter.first.toFloat()
        folderIcon.pivotY = folderAnimPropsHolder.folderIconRelativeCenter.second.toFloat()

        // Opening starts with the icon fully shown. Closing starts it hidden and shifted by the
        // negative offset, which is where the update listeners also place it while the folder's
        // translation is zero.
        if (isOpening) {
            folderIcon.alpha = 1f
        } else {
            folderIcon.translationX = (folderAnimPropsHolder.translationX * -1).toFloat()
            folderIcon.translationY = (folderAnimPropsHolder.translationY * -1).toFloat()
            folderIcon.alpha = 0f
        }

        val animatorSet = AnimatorSet()

        // false selects the non-super-light parameter set. The same params object supplies both
        // the value holders and every duration below.
        val folderAnimParams = FolderAnimParamsFactory.getFolderAnimParams(false, isBigFolder, isOpening)

        val lightFolderAlphaProp = folderAnimParams.getLightFolderAlphaProp(isOpening)

        val lightFolderIconAlphaProp = folderAnimParams.getLightFolderIconAlphaProp(isOpening)

        val lightFolderIconScaleProp = folderAnimParams.getLightFolderIconScaleProp(isOpening)

        val lightFolderScaleProp = folderAnimParams.getLightFolderScaleProp(isOpening)

        val lightFolderTranslationXProp = folderAnimParams.getLightFolderTranslationXProp(isOpening, folderAnimPropsHolder.translationX)

        val lightFolderTranslationYProp = folderAnimParams.getLightFolderTranslationYProp(isOpening, folderAnimPropsHolder.translationY)

        if (isOpening) {
            val folderAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderAlphaProp)
            folderAlphaAnimator.duration = folderAnimParams.getFolderContentOpenAlphaDuration()
            folderAlphaAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR

            val folderScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderScaleProp)
            folderScaleAnimator.duration = folderAnimParams.getFolderContentOpenScaleDuration()
            folderScaleAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR

            val folderTransXAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderTranslationXProp)
            folderTransXAnimator.duration = folderAnimParams.getFolderContentOpenTransDuration()
            folderTransXAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR
            // The icon follows the folder: its translation is the folder's animated translation
            // minus the holder offset. With translationX 120, a folder value of 120 puts the icon
            // at 0 and a value of 0 puts it at -120, so both move as one with a fixed gap.
            folderTransXAnimator.addUpdateListener { animation ->
                val oriIconAnimValue = animation.animatedValue as Float
                val targetX = oriIconAnimValue + folderAnimPropsHolder.translationX * -1
                folderIcon.translationX = targetX
            }

            val folderTransYAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderTranslationYProp)
            folderTransYAnimator.duration = folderAnimParams.getFolderContentOpenTransDuration()
            folderTransYAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR
            folderTransYAnimator.addUpdateListener { animation ->
                val oriIconAnimValue = animation.animatedValue as Float
                val targetY = oriIconAnimValue + folderAnimPropsHolder.translationY * -1
                folderIcon.translationY = targetY
            }

            val folderIconScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(folderIcon, lightFolderIconScaleProp)
            folderIconScaleAnimator.duration = folderAnimParams.getFolderIconOpenScaleDuration()
            folderIconScaleAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR

            val folderIconAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(folderIcon, lightFolderIconAlphaProp)
            folderIconAlphaAnimator.duration = folderAnimParams.getFolderIconOpenAlphaDuration()
            folderIconAlphaAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR

            // All six start at once. Their different durations from the params object decide which
            // finishes first, and the set ends with the longest.
            animatorSet.playTogether(
                folderAlphaAnimator,
                folderScaleAnimator,
                folderTransXAnimator,
                folderTransYAnimator,
                folderIconScaleAnimator,
                folderIconAlphaAnimator
            )
        } else {
            val folderScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderScaleProp)
            folderScaleAnimator.duration = folderAnimParams.getFolderContentCloseScaleDuration()
            folderScaleAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR

            val folderTransXAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderTranslationXProp)
            // Both translation animators use the close scale duration, which keeps the folder's
            // travel in step with its scale.
            folderTransXAnimator.duration = folderAnimParams.getFolderContentCloseScaleDuration()
            folderTransXAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR

            folderTransXAnimator.addUpdateListener { animation ->
                val oriIconAnimValue = animation.animatedValue as Float
                val targetX = oriIconAnimValue + folderAnimPropsHolder.translationX * -1
                folderIcon.translationX = targetX
            }

            val folderTransYAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderTranslationYProp)
            folderTransYAnimator.duration = folderAnimParams.getFolderContentCloseScaleDuration()
            folderTransYAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR

            folderTransYAnimator.addUpdateListener { animation ->
                val oriIconAnimValue = animation.animatedValue as Float
                val targetY = oriIconAnimValue + folderAnimPropsHolder.translationY * -1
                folderIcon.translationY = targetY
            }
            val folderAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderAlphaProp)
            folderAlphaAnimator.duration = folderAnimParams.getFolderContentCloseAlphaDuration()
            folderAlphaAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR
            val folderIconScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(folderIcon, lightFolderIconScaleProp)
            folderIconScaleAnimator.duration = folderAnimParams.getFolderIconCloseScaleDuration()
            folderIconScaleAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR
            val folderIconAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(folderIcon, lightFolderIconAlphaProp)
            folderIconAlphaAnimator.duration = folderAnimParams.getFolderIconCloseAlphaDuration()
            folderIconAlphaAnimator.interpolator = COUI_MOVE_EASE_INTERPOLATOR
            // The icon's alpha change starts only after this delay. The other five animators start
            // immediately.
            folderIconAlphaAnimator.startDelay = folderAnimParams.getFolderIconCloseAlphaDelay()
            animatorSet.playTogether(
                folderScaleAnimator,
                folderTransXAnimator,
                folderTransYAnimator,
                folderAlphaAnimator,
                folderIconScaleAnimator,
                folderIconAlphaAnimator
            )
        }
        // Closing a big folder that shows a page other than the first rebuilds the preview drawing
        // params for that page. doClosingAnim is set only for the duration of that build call.
        // Page 0 is left as it is.
        if (folderIcon.isBigFolderIcon && !isOpening) {
            val previewItemManager = folderIcon.previewItemManager
            if (previewItemManager is BigFolderPreviewItemManager) {
                val currentPage = folder.content.currentPage
                if (currentPage != 0) {
                    val previewVerifier = folderIcon.previewVerifier
                    previewVerifier.doClosingAnim = true
                    val currentParams: MutableList<PreviewItemDrawingParams> = previewItemManager.currentPageParams
                    previewItemManager.buildParamsForPage(currentPage, currentParams, false)
                    previewVerifier.doClosingAnim = false
                }
            }
        }
        // At start, this listener shows the folder and turns off clipping on the content root so
        // scaled or moved children are not cut off. It also leaves only the current page visible,
        // so the other pages are hidden during the motion.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                folder.visibility = View.VISIBLE
                val childCount = folder.content.childCount

                (folder as? OplusFolder)?.let {
                    it.mFolderContentRoot.clipToPadding = false
                    it.mFolderContentRoot.clipChildren = false
                }

                for (i in 0 until childCount) {
                    val cellLayout = folder.content.getChildAt(i)
                    if (cellLayout != null) {
                        if (cellLayout == folder.content.currentCellLayout) {
                            cellLayout.visibility = View.VISIBLE
                        } else {
                            cellLayout.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        })

        // A second listener handles the end; the start work is in the one above. Android also
        // calls onAnimationEnd after a cancel, so this cleanup runs in both cases. All pages
        // become visible again, clipping comes back only after opening on a wide tablet, and the
        // icon transforms and folder pivot return to defaults.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                val childCount = folder.content.childCount
                for (i in 0 until childCount) {
                    val cellLayout = folder.content.getChildAt(i)
                    if (cellLayout != null) {
                        cellLayout.visibility = View.VISIBLE
                    }
                }
                (folder as? OplusFolder)?.let {
                    if (ScreenUtils.isTabletInWideSize() && isOpening) {
                        it.mFolderContentRoot.clipToPadding = true
                        it.mFolderContentRoot.clipChildren = true
                    }
                }
                resetFolderIcon(folderIcon)
                folder.resetPivot()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        return animatorSet
    }

    /**
     * Puts the icon back to identity: full alpha, unit scale, no translation and the default
     * pivot.
     */
    @JvmStatic
    private fun resetFolderIcon(icon: FolderIcon) {
        icon.alpha = 1f
        icon.scaleX = 1f
        icon.scaleY = 1f
        icon.translationX = 0f
        icon.translationY = 0f
        icon.resetPivot()
    }

    /**
     * Returns the animator for everything behind the folder. The light path returns the already
     * started wrapper animator plus the inner AnimatorSet it drives. Otherwise the second element
     * is null and the first comes from WallpaperUtil's blurred-wallpaper animation.
     */
    @JvmStatic
    fun getLauncherContentAnim(launcher: Launcher, folderClose: Boolean): Pair<Animator, AnimatorSet?> {
        val metaState = launcher.activityFlags
        // Tests one bit of the activity flags. The taskbar icon-alignment animation is finished
        // first only when that bit is clear and a taskbar is present.
        val isStartingApp = metaState and 0x40000000 != 0
        if (TaskbarStateUtils.isTaskbarPresent() && !isStartingApp) {
            TaskbarUtils.getTaskbarLauncherStateController()?.finishIconAlignmentAnimation()
        }

        val pair: Pair<Animator, AnimatorSet?>
        if (isLightOrSuperLightFolderAnim()) {
            pair = getLightLauncherContentAnim(launcher, folderClose, isSuperLightFolderAnim())
        } else {
            val animator = WallpaperUtil.getLauncherContentAnimWithGaussian(launcher, launcher.dragLayer, folderClose)
            pair = Pair(animator, null)
        }
        return pair
    }

    /**
     * Closing gives 400 ms and opening 150 ms in the light mode. Super light uses 360 ms in both
     * directions.
     */
    @JvmStatic
    fun getAnimDuration(folderClose: Boolean, isSuperLight: Boolean): Long {
        return when {
            folderClose && isSuperLight -> 360L
            folderClose -> DURATION_LIGHT_FOLDER_CLOSE
            isSuperLight -> 360L
            else -> DURATION_LIGHT_FOLDER_OPEN
        }
    }

    /**
     * Builds an unstarted scale animator for the bottom search view, running between the two
     * values hotseatScaleRangeForFolderAnim returns for this direction. It returns null when no
     * bottom view animation exists or that animation creates none.
     */
    @JvmStatic
    fun setBottomDockViewPositionToNormalState(
        launcher: Launcher, folderClose: Boolean, animDuration: Long, animInterpolator: TimeInterpolator
    ): Animator? {
        val workspacePositionRange = AnimationConstant.hotseatScaleRangeForFolderAnim(launcher, folderClose)
        val animInfo = AnimInfo(workspacePositionRange[0], workspacePositionRange[1]).setRenderAnim(true)
        val bottomSearchAnim = BottomSearchManager.getBottomViewAnimation()
        val bottomDockScaleAnim = bottomSearchAnim?.createScaleAnim(animInfo)
        bottomDockScaleAnim?.duration = animDuration
        bottomDockScaleAnim?.interpolator = animInterpolator
        return bottomDockScaleAnim
    }

    /**
     * Uses the same hotseat range as the bottom dock helper, so hotseat and dock scale in step.
     * The result is unstarted and may be null if createScaleAnim yields none.
     */
    @JvmStatic
    fun setHotSeatPositionToNormalState(
        launcher: Launcher, folderClose: Boolean, animDuration: Long, animInterpolator: TimeInterpolator
    ): Animator? {
        val hotseat = launcher.hotseat
        val workspacePositionRange = AnimationConstant.hotseatScaleRangeForFolderAnim(launcher, folderClose)
        val animInfo = AnimInfo(workspacePositionRange[0], workspacePositionRange[1]).setRenderAnim(true)
        val hotseatOpenAnim = hotseat.animationImpl.createScaleAnim(animInfo)
        hotseatOpenAnim?.duration = animDuration
        hotseatOpenAnim?.interpolator = animInterpolator
        return hotseatOpenAnim
    }

    /**
     * Sets scale pivots before the scale animators run. In the normal layout, the hotseat and
     * bottom view pivot sits at their horizontal centre and half the available height above their
     * top edge: with availableHeightPx 2400, pivotY is -1200. In a vertical bar layout, pivotX is
     * offset by half the available height instead, positive in seascape and negative otherwise,
     * and pivotY is the view's own vertical centre.
     */
    @JvmStatic
    private fun setPivot(hotSeat: OplusHotseat, workspace: OplusWorkspace, deviceProfile: DeviceProfile) {
        // The workspace pivotX is moved to its measured centre only on large displays. On other
        // displays it keeps whatever pivot it already has.
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            workspace.pivotX = (workspace.measuredWidth / 2.0).toFloat()
        }

        if (deviceProfile.config().isVerticalBarLayout) {
            if (deviceProfile.config().isSeascape) {
                hotSeat.pivotX = (deviceProfile.config().availableHeightPx / 2.0).toFloat()
                // The bottom view's pivotX here depends on feature support, while its pivotY below
                // depends on whether the search box view exists.
                if (BottomSearchManager.oplusFeatureSupport(workspace.context)) {
                    BottomSearchManager.bottomView?.pivotX = (deviceProfile.config().availableHeightPx / 2.0).toFloat()
                }
            } else {
                hotSeat.pivotX = (-deviceProfile.config().availableHeightPx / 2.0).toFloat()
                if (BottomSearchManager.oplusFeatureSupport(workspace.context)) {
                    BottomSearchManager.bottomView?.pivotX = (-deviceProfile.config().availableHeightPx / 2.0).toFloat()
                }
            }
            hotSeat.pivotY = (hotSeat.measuredHeight / 2.0).toFloat()
            if (BottomSearchManager.hasOplusBottomSearchBoxView(workspace.context)) {
                BottomSearchManager.bottomView?.let {
                    it.pivotY = (it.measuredHeight / 2.0).toFloat()
                }
            }
        } else {
            hotSeat.pivotX = (hotSeat.measuredWidth / 2.0).toFloat()
            hotSeat.pivotY = (-deviceProfile.config().availableHeightPx / 2.0).toFloat()
            if (BottomSearchManager.hasOplusBottomSearchBoxView(workspace.context)) {
                BottomSearchManager.bottomView?.let {
                    it.pivotX = (it.measuredWidth / 2.0).toFloat()
                    it.pivotY = (-deviceProfile.config().availableHeightPx / 2.0).toFloat()
                }
            }
        }
    }

    /**
     * Builds and starts the light launcher-content animation. Every part is added with play()
     * alone, so all parts start together and share one duration and interpolator, except the
     * workspace fade on open. A null part is skipped by AnimatorSet.play. The set is wrapped by
     * createRenderValueAnimator on the workspace; the wrapper carries the listener and is started
     * here.
     */
    @JvmStatic
    private fun getLightLauncherContentAnim(
        launcher: Launcher,
        folderClose: Boolean,
        isSuperLight: Boolean
    ): Pair<Animator, AnimatorSet> {
        val hotSeat = launcher.hotseat
        val workspace = launcher.workspace
        val pageIndicator = launcher.workspace.pageIndicator

        val targetWorkspaceAlpha: Float
        val finalHotSeatAlpha: Float
        val workspaceScaleRange: FloatArray
        val workspaceScaleAnim: Animator?
        val pageIndicatorScaleAnim: Animator?
        val hotseatOpenAnim: Animator?
        val animatorSet: AnimatorSet
        val animInfo: AnimInfo
        val duration: Long
        val interpolator: PathInterpolator
        val bottomDockScaleAnim: Animator?

        animatorSet = AnimatorSet()
        duration = getAnimDuration(folderClose, isSuperLight)
        interpolator = if (folderClose) INTERPOLATOR_FOLDER_CLOSE else INTERPOLATOR_FOLDER_OPEN

        // Holds the start and end scale for this direction. Index 1 is also applied directly at
        // end, so the workspace lands on it even if the animation was cut short.
        workspaceScaleRange = AnimationConstant.workspaceScaleRangeForFolderAnim(launcher, folderClose)

        val dp = launcher.deviceProfile

        // Pivots must be in place before the scale animators are built and run.
        setPivot(hotSeat, workspace, dp)

        // The same AnimInfo drives both workspace and page indicator scale, so the two share one
        // range.
        animInfo = AnimInfo(workspaceScaleRange[0], workspaceScaleRange[1]).setRenderAnim(true)
        workspaceScaleAnim = workspace.animationImpl.createScaleAnim(animInfo)

        workspaceScaleAnim?.interpolator = interpolator

        workspaceScaleAnim?.duration = duration

        animatorSet.play(workspaceScaleAnim)

        pageIndicatorScaleAnim = pageIndicator.animationImpl.createScaleAnim(animInfo)

        pageIndicatorScaleAnim?.interpolator = interpolator

        pageIndicatorScaleAnim?.duration = duration

        animatorSet.play(pageIndicatorScaleAnim)

        hotseatOpenAnim = setHotSeatPositionToNormalState(launcher, folderClose, duration, interpolator)
        hotseatOpenAnim?.interpolator = interpolator
        hotseatOpenAnim?.duration = duration
        animatorSet.play(hotseatOpenAnim)
        if (BottomSearchManager.hasOplusBottomSearchBoxView(launcher)) {
            bottomDockScaleAnim = setBottomDockViewPositionToNormalState(launcher, folderClose, duration, interpolator)
            bottomDockScaleAnim?.interpolator = interpolator
            bottomDockScaleAnim?.duration = duration
            animatorSet.play(bottomDockScaleAnim)
        }
        // The target is 1 when closing and 0 when opening. Each fade starts from the view's
        // current alpha, so a direction change mid-fade continues from where the view is.
        targetWorkspaceAlpha = if (folderClose) 1.0F else 0.0f
        val alphaAnimInfo = AnimInfo(workspace.alpha, targetWorkspaceAlpha).setRenderAnim(true)
        val workspaceAlphaAnim = workspace.animationImpl.createAlphaAnim(alphaAnimInfo)

        workspaceAlphaAnim?.interpolator = if (!folderClose) INTERPOLATOR_FOLDER_WORKSPACE_ALPHA_OPEN else interpolator

        workspaceAlphaAnim?.duration = duration

        animatorSet.play(workspaceAlphaAnim)

        // In page preview state, the page indicator's alpha is not animated.
        if (launcher.stateManager.state != LauncherState.PAGE_PREVIEW) {
            val pageIndicatorAlphaInfo = AnimInfo(pageIndicator.alpha, targetWorkspaceAlpha).setRenderAnim(true)

            val pageIndicatorAlphaAnim = pageIndicator.animationImpl.createAlphaAnim(pageIndicatorAlphaInfo)

            pageIndicatorAlphaAnim?.interpolator = interpolator

            pageIndicatorAlphaAnim?.duration = duration

            animatorSet.play(pageIndicatorAlphaAnim)
        }

        // In toggle bar state the hotseat stays at 0 in both directions. It is only animated when
        // its current alpha differs from that target.
        finalHotSeatAlpha = if (ToggleBarUtils.isToggleBarState(launcher.stateManager.state)) {
            0f
        } else {
            targetWorkspaceAlpha
        }

        if (hotSeat.alpha != finalHotSeatAlpha) {
            val hotSeatAlphaInfo = AnimInfo(hotSeat.alpha, finalHotSeatAlpha).setRenderAnim(true)

            val hotSeatAlphaAnim = hotSeat.animationImpl.createAlphaAnim(hotSeatAlphaInfo)

            hotSeatAlphaAnim?.interpolator = interpolator

            hotSeatAlphaAnim?.duration = duration

            animatorSet.play(hotSeatAlphaAnim)
        }

        if (BottomSearchManager.hasOplusBottomSearchBoxView(launcher)) {
            val finalBottomDockAlpha = if (ToggleBarUtils.isToggleBarState(launcher.stateManager.state)) 0f else targetWorkspaceAlpha

            var bottomDockAlphaAnim: Animator? = null

            // The comparison uses a nullable alpha, so a missing bottom view passes it, and the
            // let block then does nothing.
            if (BottomSearchManager.bottomView?.alpha != finalBottomDockAlpha) {
                BottomSearchManager.bottomView?.let {
                    val bottomDockAlphaInfo = AnimInfo(it.alpha, finalBottomDockAlpha).setRenderAnim(true)
                    bottomDockAlphaAnim = BottomSearchManager.getBottomViewAnimation()?.createAlphaAnim(bottomDockAlphaInfo)

                    bottomDockAlphaAnim?.interpolator = interpolator

                    bottomDockAlphaAnim?.duration = duration

                    animatorSet.play(bottomDockAlphaAnim)
                }
            }
        }

        val launcherDepthController = launcher.depthController
        // The blur target is 0 when closing and 1 when opening.
        val closeVFinal = if (folderClose) 0f else 1f

        val supportTBar = launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.PAGE_PREVIEW)

        // Toggle bar, page preview and spring-loaded states leave the wallpaper blur untouched,
        // both here and in the listener below.
        val ignoreWallpaperSet = (supportTBar) || launcher.isInState(LauncherState.SPRING_LOADED)

        if (!ignoreWallpaperSet) {
            val wallpaperBlurAnimInfo = AnimInfo(launcherDepthController.currentBlur, closeVFinal)
            val wallpaperBlurAnim = launcherDepthController.depthAnimImpl.createWallpaperBlurAnim(wallpaperBlurAnimInfo)
            // toggle bar 下 wallpaper 不模糊
            if (wallpaperBlurAnim != null) {
                wallpaperBlurAnim.duration = duration
                wallpaperBlurAnim.interpolator = interpolator
                animatorSet.play(wallpaperBlurAnim)
            }
        }

        // The wrapper animator created on the workspace runs the set. Callers receive both, but
        // only the wrapper has the listener and is started.
        val result = Pair(OplusRenderNodeAnimator.createRenderValueAnimator(animatorSet, workspace), animatorSet)

        result.first.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                RenderNodeHelper.recordRenderNodeAnimator(result.first)
                // At start, the workspace alpha jumps straight to its target. The blur jumps to 1
                // - target + 0.01: 0.01 when opening and 1.01 when closing.
                workspace.alpha = targetWorkspaceAlpha
                if (!ignoreWallpaperSet) {
                    launcherDepthController.setBlurWithoutAnim(1.0f - closeVFinal + 0.01f)
                }
                pageIndicator.indicatorEntry.cancelReplaceAnimation()
                pageIndicator.forceStopHaloEffect()

                if (folderClose) {
                    hotSeat.setAnimVisibility(View.VISIBLE)
                    workspace.visibility = View.VISIBLE
                    pageIndicator.setAnimVisibility(View.VISIBLE)
                    launcher.appTransitionManager.endAppTransition(SpringAnimConstants.ReasonEndTransition.CLOSE_FOLDER, false, null)
                }
                // The workspace uses a hardware layer only while this animation runs; the end
                // handler removes it.
                launcher.workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            // Logs the cancel, runs the end handling directly, then detaches itself so this
            // listener gets no later callbacks from this animator.
            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(
                    TAG, "Anim Cancel when folderClose: $folderClose, set alpha to $targetWorkspaceAlpha, set scale to ${workspaceScaleRange[1]}"
                )
                onAnimationEnd(animation)
                animation
                    .removeListener(this)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            // Forces the final values so the views land correctly even after a cancel: blur to its
            // target, workspace scale to the end of its range, and alpha to its target.
            override fun onAnimationEnd(animation: Animator) {
                RenderNodeHelper.removeRenderNodeAnimator(result.first)
                if (!ignoreWallpaperSet) {
                    launcherDepthController.setBlurWithoutAnim(closeVFinal)
                }
                workspace.scaleX = workspaceScaleRange[1]
                workspace.scaleY = workspaceScaleRange[1]
                workspace.alpha = targetWorkspaceAlpha

                // A close that ends while the launcher is in transition in toggle bar state keeps
                // the hotseat at 0. Otherwise the hotseat, and the bottom view when supported,
                // snap to the final alpha if they are not already there.
                if (folderClose && launcher.stateManager.isInTransition && launcher.isInState(LauncherState.TOGGLE_BAR)) {
                    hotSeat.alpha = 0.0f
                } else if (hotSeat.alpha != finalHotSeatAlpha) {
                    hotSeat.alpha = finalHotSeatAlpha
                    if (BottomSearchManager.oplusFeatureSupport(launcher.applicationContext)) {
                        BottomSearchManager.bottomView?.alpha = finalHotSeatAlpha
                    }
                }

                // After an open, everything behind the folder is hidden. Hotseat, bottom view,
                // workspace and page indicator become INVISIBLE, and all but the workspace also
                // get alpha 0.
                if (!folderClose) {
                    hotSeat.alpha = 0.0f
                    hotSeat.visibility = View.INVISIBLE
                    if (BottomSearchManager.oplusFeatureSupport(launcher.applicationContext)) {
                        BottomSearchManager.bottomView?.alpha = 0.0f
                        BottomSearchManager.bottomView?.visibility = View.INVISIBLE
                    }

                    workspace.visibility = View.INVISIBLE

                    pageIndicator.alpha = 0.0f
                    pageIndicator.visibility = View.INVISIBLE

                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "Anim end: force set hotseat and pageIndicator alpha to 0")
                    }
                } else if (launcher.isInState(LauncherState.PAGE_PREVIEW) && pageIndicator.visibility == View.VISIBLE) {
                    // After a close in page preview state, a page indicator left visible is hidden
                    // again.
                    pageIndicator.visibility = View.INVISIBLE
                }
                launcher.workspace.setLayerType(View.LAYER_TYPE_NONE, null)
            }
        })
        // Started before being returned, so the caller receives an animator that is already
        // running.
        result.first.start()
        return result
    }

    /**
     * The super-light variant animates only the folder, with no icon motion and no pivot setup.
     * Its params come from the super-light set: first argument true, never a big folder.
     */
    @JvmStatic
    fun getSuperLightFolderContentAnimation(isOpening: Boolean, folder: Folder): Animator {
        val animatorSet = AnimatorSet()

        val folderAnimParams = FolderAnimParamsFactory.getFolderAnimParams(true, false, isOpening)

        val lightFolderAlphaProp = folderAnimParams.getLightFolderAlphaProp(isOpening)

        val lightFolderScaleProp = folderAnimParams.getLightFolderScaleProp(isOpening)

        if (isOpening) {
            // On open, one animator drives both scale and alpha for 360 ms.
            val folderAlphaScaleAnim = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderScaleProp, lightFolderAlphaProp)
            folderAlphaScaleAnim.duration = 360L
            folderAlphaScaleAnim.interpolator = COUI_MOVE_EASE_INTERPOLATOR
            animatorSet.play(folderAlphaScaleAnim)
        } else {
            // On close, alpha runs for 300 ms and scale for 360 ms, so the fade finishes 60 ms
            // before the scale. The interpolator set on the AnimatorSet applies to both children.
            val folderScaleAnim = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderScaleProp)
            folderScaleAnim.duration = 360L
            val folderAlphaAnim = ObjectAnimator.ofPropertyValuesHolder(folder, lightFolderAlphaProp)
            folderAlphaAnim.duration = 300L

            animatorSet.playTogether(folderScaleAnim, folderAlphaAnim)
            animatorSet.interpolator = COUI_MOVE_EASE_INTERPOLATOR
        }

        // Only makes the folder visible at start; nothing is reset at end.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                folder.visibility = View.VISIBLE
            }
        })
        return animatorSet
    }


    /**
     * Without a valid level, the feature flag decides. With a valid level, 3 or 4 counts as light,
     * so this is also true at the super-light level.
     */
    @JvmStatic
    fun isLightFolderAnim(): Boolean {
        return if (!PlatformLevelUtils.isAnimationLevelValid()) {
            AppFeatureUtils.isLightFolderAnimation()
        } else {
            getFolderAnimLevel(3) || getFolderAnimLevel(4)
        }
    }

    @JvmStatic
    fun isSuperLightFolderAnim(): Boolean {
        return false
    }

    @JvmStatic
    fun isLightOrSuperLightFolderAnim(): Boolean {
        return isSuperLightFolderAnim() || isLightFolderAnim()
    }

    /**
     * Fades the folder's alpha from its current value to 0 over 200 ms, half the close duration.
     * It makes the folder visible at start so the fade is seen even if the folder was hidden.
     */
    @JvmStatic
    fun getCloseFolderDisbandAnimation(folder: Folder): ValueAnimator {
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            folder,
            PropertyValuesHolder.ofFloat(View.ALPHA, 0f)
        )
        animator.duration = DURATION_LIGHT_FOLDER_CLOSE / 2
        animator.interpolator = INTERPOLATOR_FOLDER_CLOSE
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                folder.visibility = View.VISIBLE
            }
        })
        return animator
    }
}
