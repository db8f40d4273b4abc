package com.android.quickstep.views

import android.content.res.Configuration
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.widget.Toast
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.statistics.ButtonGesturesStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.views.StackPagedViewEx

open class OplusTaskViewImpl : TaskView, View.OnTouchListener, OplusBasePagedOrientationHandler.PageCallbacks {
    private var mShadowAlpha = 0f
    private var isThumbnailViewInAlignment = false
    private var parentScale = 0f

    fun showLightningAnimation() {
        (mSnapshotView as? OplusTaskThumbnailViewImpl)?.showLightningAnimation()
    }

    fun showQuickStartupExitToastIfNeed() {
        LogUtils.d(
            "", "OplusTaskView", "showQuickStartupExitToastIfNeed(), task=${
                mTask
            }, isSupportQuickStartup=${
                mTask?.isSupportQuickStartup
            }"
        )

        val task = mTask
        // The toast is also shown when there is no task at all.
        if (task == null || task.isSupportQuickStartup) {
            Toast.makeText(
                mContext,
                R.string.oplus_close_lightning_start,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun showTaskMenu(iconView: IconView?): Boolean {
        val rv = recentsView
        if (rv != null) {
            // If a recents view exists but is not the Oplus implementation, the menu is refused.
            // With no recents view at all, the menu is still shown.
            val impl = rv as? OplusRecentsViewImpl ?: return false
            if (impl.runningPendingAnimation() != null) {
                return false
            }
        }
        ButtonGesturesStatisticsManager.getInstance().statEventClickTaskMenuView()
        return showTaskMenuWithContainer(iconView)
    }

    override fun showTaskMenuWithContainer(iconView: IconView?): Boolean {
        // The primary icon maps to container 0 and any other icon maps to the second task's
        // container 1.
        val idx = if (iconView === mIconView) {
            0
        } else {
            1
        }
        val taskContainer = mTaskIdAttributeContainer[idx]
        return OplusTaskMenuViewImpl.showForTask(taskContainer!!)
    }

    override fun toString(): String {
        return "${super.toString()} OplusTaskView(${dumpProperties()})"
    }

    override fun updateCurrentFullscreenParams(previewPositionHelper: TaskThumbnailView.PreviewPositionHelper) {
        if (recentsView == null) return
        // Stack layout uses parentScale. The value 0 means it was never set, so the base
        // computation is used instead.
        if (CommonSettingsValueProxy.isStackLayout() && parentScale != 0.0f) {
            mCurrentFullscreenParams.setProgress(
                mFullscreenProgress,
                parentScale,
                scaleX,
                width,
                mActivity.deviceProfile,
                previewPositionHelper
            )
        } else {
            super.updateCurrentFullscreenParams(previewPositionHelper)
        }
    }

    internal fun updateCurveInterpolation(curveInterpolation: Float) {
        mHeader.menuBtn.alpha = getCurveAlphaForCurveInterpolation(curveInterpolation, 0.0f)
    }

    override fun updateSnapshotRadius() {
        super.updateSnapshotRadius()
        (mSnapshotView as? OplusTaskThumbnailViewImpl)?.setFullscreenProgress(
            mFullscreenProgress
        )
    }

    fun updateTaskMenuBtnSrc() {
        // The menu icon is tinted only when a grid or stack recents config is enabled.
        var curveRecentsEnable = OplusGridRecentsConfig.isEnable()
        if (!curveRecentsEnable) {
            curveRecentsEnable =
                OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable) as Boolean
        }
        if (!curveRecentsEnable) {
            return
        }
        val thumbnail: TaskThumbnailView = getThumbnail() ?: return
        var isNightMode = false // 夜间模式
        val resources = resources ?: return
        val configuration: Configuration? = resources.configuration
        if (configuration != null) {
            isNightMode = configuration.isNightModeActive
        }
        if ((thumbnail as? OplusTaskThumbnailViewImpl)?.isPrivacy == true) {
            // 隐私模式
            if (isNightMode) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "Privacy, isNightMode = $isNightMode"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "Privacy, isNightMode = $isNightMode"
                )
            }
        } else if ((thumbnail as? OplusTaskThumbnailViewImpl)?.isContentProtection == true) {
            if (isNightMode) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "ContentProtection, isNightMode = $isNightMode"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "ContentProtection, isNightMode = $isNightMode"
                )
            }
        } else if (!OplusGridRecentsConfig.isEnable() && thumbnail.mThumbnailData?.windowingMode == 100) {
            // 缩放模式
            val isLightBackground = thumbnail.backgroundBrightness > 0.76f
            if (!isLightBackground) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "zoom mode, isLightBackground = $isLightBackground"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "zoom mode, isLightBackground = $isLightBackground"
                )
            }
        } else if (thumbnail.mThumbnailData?.thumbnail == null) {
            // thumbnail 为空时，通过背景亮度确定 icon。
            val isLightBackground = thumbnail.backgroundBrightness > 0.76f
            if (isLightBackground) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_dark_icon,
                    "null thumbnail, isLightBackground = $isLightBackground"
                )
            } else {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_light_icon,
                    "null thumbnail, isLightBackground = $isLightBackground"
                )
            }
        } else {
            val contentInsets =
                thumbnail.mThumbnailData?.appearance
            val stableInsets =
                thumbnail.mThumbnailData?.insets

            // A zero appearance together with empty or absent insets means there is no status bar
            // info, so the neutral default icon is used.
            if (contentInsets == 0 && (stableInsets == null || stableInsets.isEmpty)) {
                setTaskMenuBtnSrc(
                    R.drawable.oplus_task_stack_pop_menu_default_icon,
                    "null contentInsets"
                )
            } else {
                if ((thumbnail.mThumbnailData?.isTranslucent == true)) {
                    //icon灰色：透明窗口
                    setTaskMenuBtnSrc(
                        R.drawable.oplus_task_stack_pop_menu_default_icon,
                        "translucent window"
                    )
                    return
                }

                if (thumbnail.mThumbnailData?.snapshotStatusBartMode == 1) {
                    //icon灰色：使用应用自身的主题
                    setTaskMenuBtnSrc(
                        R.drawable.oplus_task_stack_pop_menu_default_icon,
                        "snapshot app theme"
                    )
                } else {
                    //其他情况:拿状态栏字体颜色来处理
                    val isLightStatusBar =
                        contentInsets == null ||
                            (contentInsets and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0
                    if (isLightStatusBar) {
                        setTaskMenuBtnSrc(
                            R.drawable.oplus_task_stack_pop_menu_dark_icon,
                            "isLightStatusBar = $isLightStatusBar"
                        )
                    } else {
                        setTaskMenuBtnSrc(
                            R.drawable.oplus_task_stack_pop_menu_light_icon,
                            "isLightStatusBar = $isLightStatusBar"
                        )
                    }
                }
            }
        }
    }

    override fun updateTaskSize() {
        val rv: RecentsView<*, *>? = recentsView
        if (rv == null) {
            return
        }
        var taskWidth = ViewGroup.LayoutParams.MATCH_PARENT
        var taskHeight = ViewGroup.LayoutParams.MATCH_PARENT
        val lp = layoutParams

        val deviceProfile = mActivity.deviceProfile

        val scale: Float
        val translationY: Float
        if (deviceProfile.config().isTablet || OplusGridRecentsConfig.isEnable()) {
            val taskThumbnailTopMargin =
                deviceProfile.overview().getOverviewTaskThumbnailTopMarginPx()
            val size = rv.lastComputedTaskSize
            var taskWidthForScale = size.width()
            var taskHeightForScale = size.height()
            if (!isFocusedTask()) {
                val gridSize = rv.lastComputedGridTaskSize
                taskWidthForScale = gridSize.width()
                taskHeightForScale = gridSize.height()
            }

            // The top margin is added so that the view height covers the thumbnail and the header
            // above it.
            taskHeightForScale += taskThumbnailTopMargin

            val pairValue = adjustWidthByRealBounds(
                mTask?.id,
                taskWidthForScale, taskHeightForScale
            )
            taskWidth = pairValue.first
            taskHeight = pairValue.second

            // This centres the thumbnail vertically: half of the extra height beyond the focused
            // task size, excluding the margin.
            translationY = ((taskHeight - taskThumbnailTopMargin) - size.height()) / 2f
            // Scale maps the grid or focused size back to the focused task width, so the ratio is
            // 1 for the focused task itself.
            scale = size.width() / taskWidthForScale.toFloat()
        } else {
            scale = 1F
            translationY = 0F
        }

        // During a tile/stack transition only the corner radius is updated, so that scale is left
        // to the animation.
        if (CommonSettingsValueProxy.isStackLayout() &&
            (TaskStackLayoutAlgorithm.mIsTransToStackLayout || rv.interruptSpringCtrl.isTileOrStackTransitionAnimRunning)
        ) {
            // stack模式获取圆角
            updateSnapshotRadius()
        } else {
            setNonGridScale(scale)
        }

        // Grid mode keeps the box untranslated. Other modes apply the computed vertical centring.
        setBoxTranslationY(if (OplusGridRecentsConfig.isEnable()) 0f else translationY)
        if (OplusGridRecentsConfig.isEnable()) {
            updateCurveInterpolation(0.0f)
        }
        // Layout params are reassigned only on change, which avoids a needless relayout on every
        // call.
        if (lp.width != taskWidth || lp.height != taskHeight) {
            lp.width = taskWidth
            lp.height = taskHeight
            layoutParams = lp
        }
    }

    /**
     * 对taskView的size和alpha做动态调整。
     * @param dynamicAttr true:动态中的调用， false: 静止
     */
    fun updateTaskViewSizeAndAlpha(dynamicAttr: Boolean) {

        if (!CommonSettingsValueProxy.isStackLayout()) {
            return
        }
        val rv = recentsView
        if (rv == null) {
            LogUtils.e("OplusTaskView", "recentsView is null ,not response updateTaskViewSizeAndAlpha")
            return
        }
        val alpha: Float = mStackCachedAlpha
        // 只有一张卡片 不用缩放
        if (rv.taskViewCount == 1) {
            rv.updateScaleDimAlpha(
                this,
                1.0f,
                0.0f,
                alpha,
                1.0f,
                1.0f
            )
            return
        }


        if (isThumbnailViewInAlignment) {
            return
        }

        // Skipped while a tile/stack transition runs, so that the animation alone drives size and
        // alpha.
        if (rv.interruptSpringCtrl.isTileOrStackTransitionAnimRunning) return

        val launcherStateManager: StateManager<LauncherState>? =
            (mActivity as? Launcher)?.getStateManager()
        val launcherState: LauncherState? = launcherStateManager?.state
        // When static and outside the overview UI, the stack effect is skipped. A null state does
        // not skip it.
        if (!dynamicAttr && launcherState != null && !launcherState.overviewUi) {
            //非最近任务界面
            return
        }

        // Without interrupt-spring support, the effect runs only in OVERVIEW or while a dynamic
        // pull-down offset is non-zero.
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            if (
                launcherState == LauncherState.OVERVIEW ||
                (dynamicAttr && getPrimaryPullDownTranslationProperty()[this] as Float != 0f)
            ) {
                updateTaskViewSizeAndAlphaInDynamic()
            }
        } else {
            // 适配中断动画场景
            updateTaskViewSizeAndAlphaInDynamic()
        }
    }

    /**
     * 动态静止卡片群动态视觉效果调整
     */
    fun updateTaskViewSizeAndAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float = { mXBenchmarkTransProperty[this].toFloat() },
        getBenchmarkTransYMethod: () -> Float = { mYBenchmarkTransProperty[this].toFloat() }
    ) {
        val recentView: StackPagedViewEx =
            getRecentsView() ?: run {
                LogUtils.e("OplusTaskView", "updateTaskViewSizeAndAlphaInDynamic fail, recentView is null")
                return
            }
        val isRtl = Utilities.isRtl(resources)
        val rotation = recentView.mOrientationHandler.rotation
        val anOtherTypeRotation = rotation == Surface.ROTATION_270
        // This is true when exactly one of RTL or ROTATION_270 holds, because each one alone flips
        // the scroll axis and both together cancel out.
        val isDirectlyInUpDirection = (isRtl && anOtherTypeRotation.not()) || (anOtherTypeRotation && isRtl.not())
        val directFactor: Int = if (isDirectlyInUpDirection) -1 else 1
        // This is the same expression as isDirectlyInUpDirection. It is handed on as the isRtl
        // flag that selects which sign each threshold is tested on.
        val isRtlReuse = (isRtl && anOtherTypeRotation.not()) || (anOtherTypeRotation && isRtl.not())
        var shadowAlpha = 0.0f
        if (recentView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            shadowAlpha = updateTaskViewSizeAndAlphaX(isRtlReuse, directFactor, getBenchmarkTransXMethod)
        } else {
            shadowAlpha = updateTaskViewSizeAndAlphaY(isRtlReuse, directFactor, getBenchmarkTransYMethod)
        }
        // The shadow is redrawn only when its alpha changed and no header animation is running.
        if (shadowAlpha != mShadowAlpha && !RecentsViewAnimUtil.isTvHeaderAnimRunning) {
            addSnapshotShadow(shadowAlpha)
        }
    }

    /**
     * 按水平方向的基准位移调整卡片的缩放、遮罩和透明度，返回快照阴影的透明度。
     */
    fun updateTaskViewSizeAndAlphaX(
        isRtl: Boolean,
        scrollFactor: Int,
        getBenchmarkTransXMethod: () -> Float
    ): Float {
        var shadowAlpha = 0.0f
        val rv: View = getRecentsView() ?: return 0.0f
        val alpha: Float = mStackCachedAlpha
        val benchmarkTransX = getBenchmarkTransXMethod()
        // Bands are tested from the farthest offset inward, so each later branch only sees offsets
        // nearer zero than the one before it. For a 1000px card the left-to-right bounds are -350,
        // -308.43, -244.36 and 0.
        if (!isRtl && benchmarkTransX <= measuredWidth * -1 * 0.35f ||
            isRtl && benchmarkTransX >= measuredWidth * 0.35f
        ) {
            updateScaleDimAlphaIfNeed(0.884736f, 0.2f, if (taskViewIndex > 2) 0.0f else alpha, 0.0f, 0.0f)
        } else if (!isRtl && benchmarkTransX <= measuredWidth * -1 * 0.30843f ||
            isRtl && benchmarkTransX >= measuredWidth * 0.30843f
        ) {
            // scrollFactor is -1 when the layout mirrors, which turns benchmarkTransX into a
            // positive offset. Then measuredWidth * 0.35 + scrolled grows from 0 at the outer edge
            // of the band.
            val scrolled = scrollFactor * benchmarkTransX
            // The band spans 0.35 - 0.30843 = 0.04157 widths, and it is divided by 0.04152. For a
            // 1000px card at -330px this gives progress = 20 / 41.52 ≈ 0.48 and scale ≈ 0.9065.
            val progress = (measuredWidth * 0.35f + scrolled) / (measuredWidth * 0.04152f)
            // Scale runs from 0.884736 up to about 0.93, which meets the starting scale of the
            // next band.
            val scale = progress * 0.045264f + 0.884736f
            // Progress at or below 0.03 gives an alpha of 0, so cards past index 2 stay hidden at
            // the far edge instead of flickering in.
            val cardAlpha = if (progress > 0.03f) progress else 0.0f
            updateScaleDimAlphaIfNeed(scale, 0.2f, if (taskViewIndex > 2) cardAlpha else alpha, 0.0f, 0.0f)
        } else if (!isRtl && benchmarkTransX <= measuredWidth * -0.24436f ||
            isRtl && benchmarkTransX >= measuredWidth * 0.24436f
        ) {
            val scrolled = scrollFactor * benchmarkTransX
            // Divides by the band width 0.30843 - 0.24436 = 0.06407, so progress goes from 0 to 1.
            // Scale then runs 0.93 to 0.96 and dim runs 0.2 to 0.1.
            val progress = (measuredWidth * 0.30843f + scrolled) / (measuredWidth * 0.06407f)
            updateScaleDimAlphaIfNeed(
                progress * 0.029999971f + 0.93f,
                0.2f - progress * 0.1f,
                if (taskViewIndex >= 2) 1.0f else alpha,
                0.0f,
                0.0f
            )
        } else if (!isRtl && benchmarkTransX <= 0.0f || isRtl && benchmarkTransX >= 0.0f) {
            val scrolled = scrollFactor * benchmarkTransX
            // Progress goes from 0 at -0.24436 widths to 1 at offset 0. Scale then reaches 1.0,
            // dim reaches 0 and the title alpha becomes fully visible.
            val progress = (measuredWidth * 0.24436f + scrolled) / (measuredWidth * 0.24436f)
            val scale: Double = progress * 0.04f + 0.96
            val dimAlpha: Double = 0.1 - progress * 0.1f
            updateScaleDimAlphaIfNeed(
                scale.toFloat(),
                dimAlpha.toFloat(),
                if (taskViewIndex >= 2) 1.0f else alpha,
                progress,
                progress
            )
        } else if (!isRtl && benchmarkTransX > 0.0f || isRtl && benchmarkTransX < 0.0f) {
            val base = 1.0
            val scrolled = (scrollFactor * benchmarkTransX).toDouble()
            // Progress reaches 1 once the card has moved paddingLeft * 185 / 75 pixels. For
            // paddingLeft 75 that is 185px.
            val progress = scrolled / (rv.paddingLeft * 185.0 / 75.0)
            // 进度最大为 1
            val cappedProgress = if (1.0 > progress) progress else 1.0
            val scale = cappedProgress * 0.02f + base
            val titleAlpha = (base - cappedProgress).toFloat()
            updateScaleDimAlphaIfNeed(
                scale.toFloat(),
                0.0f,
                if (taskViewIndex >= 2) 1.0f else alpha,
                titleAlpha,
                titleAlpha
            )
            // Only the band past zero returns a shadow alpha. Every other band returns 0, which
            // clears the snapshot shadow.
            shadowAlpha = cappedProgress.toFloat()
        }
        return shadowAlpha
    }

}
