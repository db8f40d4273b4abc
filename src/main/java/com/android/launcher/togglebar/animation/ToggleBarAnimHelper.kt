/*
 * Builds and starts the launcher's toggle-bar transition animations. Bezier curves, spring
 * interpolators, durations and spring responses are held as constants, and the methods combine
 * them into AnimatorSets or COUISpringAnimations for the workspace, hotseat and page indicator
 * pivots, widget panel content and per-item list children. Workspace scale, two-panel page
 * translationX and bottom-search translationY each follow three keyframes: an intermediate value
 * at KEY_FRAME_DIVIDE, then the settled value at the end. Both spring helpers build a new
 * animation when given a view, otherwise reuse the one passed in, and start it before returning
 * it. mWidgetContentTarget is shared state that holds a target only while a widget content
 * animator is live.
 */
package com.android.launcher.togglebar.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.appcompat.widget.ErrorLogAndLayoutHelper
import androidx.fragment.app.ValueDebugLogs
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogger
import com.android.common.util.ScreenUtils
import com.android.launcher.ValueLogger
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.anim.ScaleTarget
import com.android.launcher3.anim.TranslationTarget
import com.android.launcher3.folder.Folder
import com.android.launcher3.stack.view.Stack
import com.oplus.animation.COUISpringInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import logging.DebugLogger

object ToggleBarAnimHelper {

    private const val TAG = "ToggleBarAnimHelper"
    @JvmField
    val INTERPOLATOR_RECYCLERVIEW_ITEM_TRANS_Y:PathInterpolator = PathInterpolator(0.00f, 0.00f, 0.33f, 1.00f)  //recycleview 中item  translationY入场退场曲线
    /**
     * createItemAnim sets this on its whole AnimatorSet, so it drives list items' translationY as
     * well as alpha.
     */
    private val INTERPOLATOR_RECYCLERVIEW_ITEM_ALPHA = PathInterpolator(0.17f, 0.00f, 0.33f, 1.00f)  //recycleview item alpha 渐变 入场退场曲线
    @JvmField
    val INTERPOLATOR_APPEAR_TOOLBAR_ALPHA = PathInterpolator(0.00f, 0.00f, 0.33f, 1.00f)
    val INTERPOLATOR_DISAPPEAR_TOOLBAR_ALPHA = PathInterpolator(0.30f, 0.00f, 1.00f, 1.00f)
    /**
     * Used on both keyframe segments of every three-keyframe animation here (workspace scale,
     * two-panel translationX, bottom-search translationY).
     */
    val INTERPOLATOR_WORKSPACE_SCALE = PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f)
    @JvmField
    val INTERPOLATOR_GAUSSIAN_VIEW = PathInterpolator(0.42f, 0.00f, 0.58f, 1.00f)   //模糊背景入场退场曲线
    @JvmField
    val INTERPOLATOR_TOGGLE_BAR_ITEM = PathInterpolator(0.17f, 0.18f, 0.10f, 1.00f)
    @JvmField
    val INTERPOLATOR_WIDGET_SHEET_TRANSLATION =
            PathInterpolator(0.17f, 0.17f, 0.1f, 1f)
    @JvmField
    val INTERPOLATOR_WIDGET_SHEET_CLOSE_TRANSLATION =
            PathInterpolator(0.33f, 0f, 0.83f, 0.83f)
    /**
     * The negative second control value lets the curve dip below 0 early, so the animated value
     * first moves slightly away from its target before easing in.
     */
    @JvmField
    val INTERPOLATOR_WORKSPACE_FOR_WIDGET_PANEL =
            PathInterpolator(0.17f, -0.24f, 0.10f, 1.00f)
    @JvmField
    val INTERPOLATOR_MAIN_UI = PathInterpolator(0.3f, 0.0f, 1.0f, 1.0f)
    @JvmField
    val INTERPOLATOR_HOTSEAT = PathInterpolator(0.33f, 0f, 0.83f, 0.87f)
    /**
     * Shared by animScaleToNormalWithBottomSearchBox and both animators in
     * createItemAnimForMainUIExit.
     */
    @JvmField
    val INTERPOLATOR_TOGGLE_BAR = PathInterpolator(0.3f, 0f, 0.1f, 1f)

    val INTERPOLATOR_SELECTED_STROKE = PathInterpolator(0.33f, 0f, 0.67f, 1f)

    @JvmField
    val INTERPOLATOR_NORMAL = PathInterpolator(0.33f, 0f, 0.67f, 1f)

    /** The hotseat and main page items leaving the toggle bar. */
    @JvmField
    val INTERPOLATOR_MAIN_UI_ITEM_EXIT = INTERPOLATOR_NORMAL

    const val THRESHOLD_ANIM_GO_TOGGLE_BAR = 0.5f //跟手进入反馈条的回弹阈值
    /**
     * Fraction of the duration at which the middle keyframe sits. With a 1000 ms duration the
     * intermediate value is reached at 576 ms and the last 424 ms settle on the target.
     */
    private const val KEY_FRAME_DIVIDE = 0.576f   //动画关键帧分割点
    const val MOVE_DISTANCE_SCALE = 0.8f
    const val FAST_ENTER_TOGGLE_BAR_HOTSEAT_ALPHA = 0.15f //page 滑动无飞手势弹进反馈条过程中hotseat alpha

    const val FOLLOW_HAND_ENTER_TOGGLE_BAR_HOTSEAT_ALPHA = 0.2f //page 滑动跟手滑动进入ToggleBar过程中hotseat alpha
    const val FOLLOW_HAND_EXIT_TOGGLE_BAR_HOTSEAT_ALPHA= 0.35f

    const val SCALE_MIN_WORKSPACE_SINGLE_PANEL = 0.85f
    const val SCALE_MIN_WORKSPACE_SINGLE_PANEL_TABLET_PORTRAIT = 0.83f
    const val LONG_PRESS_ENTER_TOGGLE_BAR_HOTSEAT_ALPHA = 0.2f //长按主屏0.2f
    const val LONG_PRESS_EXIT_TOGGLE_BAR_HOTSEAT_ALPHA = 0.35f
    const val ENTER_TOGGLE_BAR_FUNCTION_TRANSLATION_Y = 0.35f
    const val EXIT_TOGGLE_BAR_FUNCTION_TRANSLATION_Y = 0.2f
    const val ENTER_TOGGLE_BAR_FUNCTION_ALPHA = 0.6f
    const val EXIT_TOGGLE_BAR_FUNCTION_ALPHA = 0.2f

    const val DURATION_WORKSPACE_SCALE_GO_TOGGLEBAR = 550L
    const val BOUNCE = 0f
    const val DURATION_CARD_STORE_PANEL_TOOLBAR_HIDE = 333L
    //未显示阻尼回弹alpha responese
    const val ALPHA_RESPONSE_GONE =0.15f
    //显示阻尼回弹alpha responese
    const val ALPHA_RESPONSE_VISIABLE = 0.3f
    const val TOGGLE_BAR_SCALE_DIFF = 0.01f
    const val DURATION_SELECTED_STROKE_SHOW = 280L
    const val DURATION_SELECTED_STROKE_HIDE = 150L
    const val DURATION_APPEAR_TOOLBAR_ALPHA = 417L
    const val DURATION_DISAPPEAR_TOOLBAR_ALPHA = 200L
    const val DURATION_GAUSSIAN_VIEW = 317L
    /**
     * getAlphaSpringAnimation uses this for entering and VANISH_ALPHA_RESPONSE for exiting when
     * normalToggleBarSwitch is false; the ENTER/EXIT_TOGGLE_BAR_FUNCTION_ALPHA pair covers the
     * true case.
     */
    const val APPEAR_ALPHA_RESPONSE = 0.35f
    const val DURATION_FACTOR = 0.7f

    const val DURATION_CARD_STORE_PANEL_TOOLBAR_SHOW = 567L
    const val DURATION_SHORTCUT_CONTAINER_SCALE_FOR_EXIT_TOGGLE_BAR = 420L
    private const val DURATION_LAUNCHER_CONTENT_HIDE = 250L

    // recyclerview item delays
    const val DELAY_DURATION_ITEM = 17L
    const val DURATION_MAIN_UI_SHOW_HIDE = 140L
    const val DURATION_WORKSPACE_SCALE = 317L
    const val DELAY_LEVEL_TWO_TO_LEVEL_ONE = 350L
    const val DELAY_DURATION_TOGGLE_BAR_BTN = 100L
    const val DURATION_RECYCLERVIEW_ITEM = 367L
    const val DURATION_HOTSEAT_ALPHA = 350L
    const val DURATION_HOTSEAT_ALPHA_QUICK_TOGGLE = 250L
    const val DURATION_WIDGET_PANEL_CONTENT_ALPHA = 500L
    const val DURATION_WIDGET_PANEL_CONTENT_OPEN_ALPHA = 650L
    /**
     * animTwoPanel pushes each page this share past its target at the middle keyframe: a target
     * translationX of 200 passes through 250.
     */
    private const val EXTRA_FACTOR_PAGE_TRANSLATION = 0.25f
    const val DURATION_MAIN_UI_EXIT_FOR_TWO_PANELS = 150L
    /**
     * createItemAnimForMainUIExit subtracts 17 ms per item index from this and delays by the same
     * amount, so every translation ends at 350 ms: index 3 waits 51 ms and runs 299 ms.
     */
    private const val DURATION_RECYCLERVIEW_ITEM_MAIN_UI_EXIT_TRANSY = 350L
    const val DURATION_RECYCLERVIEW_ITEM_MAIN_UI_EXIT_ALPHA = 280L
    /**
     * getTranslationYSpringAnimation uses the same two numbers as literals: 320 when
     * normalToggleBarSwitch is true, 100 otherwise.
     */
    const val BOTTOM_TRANSLATION_Y = 100f
    const val BOTTOM_TRANSLATION_Y_TOGGLE_BAR = 320f

    const val TRANSLATIONY_RESPONSE = 0.3f
    const val VANISH_ALPHA_RESPONSE = 0.15f
    /**
     * The five hotseat alpha spring curves differ only in their first argument.
     */
    val INTERPOLATOR_FOLLOW_HAND_ENTER_TOGGLE_HOTSEAT_ALPHA = COUISpringInterpolator(100.0, 1.0, 0.0, 0f, 15000f)
    val INTERPOLATOR_FOLLOW_HAND_EXIT_TOGGLE_HOTSEAT_ALPHA = COUISpringInterpolator(70.0, 1.0, 0.0, 0f, 15000f)
    val INTERPOLATOR_QUICK_ENTER_TOGGLE_HOTSEAT_ALPHA = COUISpringInterpolator(400.0, 1.0, 0.0, 0f, 15000f)
    val INTERPOLATOR_FIXED_ENTER_TOGGLE_HOTSEAT_ALPHA = COUISpringInterpolator(100.0, 1.0, 0.0, 0f, 15000f)
    val INTERPOLATOR_FIXED_EXIT_TOGGLE_HOTSEAT_ALPHA = COUISpringInterpolator(80.0, 1.0, 0.0, 0f, 15000f)

    /**
     * Assigned by contentAnimForWidgetTransition and set back to null when that animator ends or
     * is cancelled; the fallback branch of that method leaves it untouched.
     */
    var mWidgetContentTarget : WidgetTransitionContentTarget? = null

    /**
     * 底部搜索框场景下平滑过渡到正常工作区状态动画
     */
    @JvmStatic
    fun animScaleToNormalWithBottomSearchBox(launcher: Launcher, scaleTarget: ScaleTarget): AnimatorSet {
        val setAnim = AnimatorSet()
        val workSpace = launcher.workspace
        // Only an end value is given, so the animator reads ScaleTarget's scale when it starts and
        // returns it to 1 from there.
        val scale = ObjectAnimator.ofFloat(scaleTarget, ScaleTarget.SCALE_TARGET, 1f).apply {
            interpolator = INTERPOLATOR_TOGGLE_BAR
        }
        // With a bottom search box, the workspace and page indicator translationY also animate
        // back to 0 on the same curve and play with the scale; otherwise the scale plays alone.
        if (BottomSearchManager.hasOplusBottomSearchBoxView(
                launcher.applicationContext
            )
        ) {
            workSpace.setPivotToScaleWithSelf(workSpace.getPageIndicator())
            workSpace.setPivotToScaleWithSelf(launcher.workspace.pageIndicator)
            val translationYWorkspace =
                ObjectAnimator.ofFloat(
                    TranslationTarget(launcher.workspace),
                    TranslationTarget.TranslationY_TARGET, 0f
                )
            val translationYIndicator = ObjectAnimator.ofFloat(
                TranslationTarget(launcher.workspace.pageIndicator),
                TranslationTarget.TranslationY_TARGET, 0f
            ).apply {
                interpolator = INTERPOLATOR_TOGGLE_BAR
            }
            translationYWorkspace.setInterpolator(INTERPOLATOR_TOGGLE_BAR)
            setAnim.playTogether(scale, translationYWorkspace, translationYIndicator)
        } else {
            setAnim.playTogether(scale)
        }
        return setAnim
    }

    /**
     * Returns null only when both target and alphaSpringAnimation are null. The final alpha is 1
     * on enter and 0 on exit.
     */
    fun getAlphaSpringAnimation(
        target: View?,
        isEnter: Boolean,
        normalToggleBarSwitch: Boolean = false,
        alphaSpringAnimation: COUISpringAnimation?
    ): COUISpringAnimation? {
        if (target == null && alphaSpringAnimation == null) return null
        // The start comes from the view's current alpha when the passed animation's j is true or
        // normalToggleBarSwitch is set, otherwise it is fixed at 0 on enter and 1 on exit. A null
        // target also falls back to that fixed value. Example: exiting with normalToggleBarSwitch
        // and view alpha 0.4 gives start 0.4, final 0.
        val startAlpha = if (alphaSpringAnimation?.j == true || normalToggleBarSwitch) {
            target?.alpha ?: if (isEnter) 0f else 1f
        } else {
            if (isEnter) 0f else 1f
        }
        val finalAlpha = if (isEnter) 1f else 0f

        // Four possible values: 0.6 on enter and 0.2 on exit with normalToggleBarSwitch, else 0.35
        // and 0.15.
        val alphaResponse =
            if (normalToggleBarSwitch) {
                if (isEnter) { ENTER_TOGGLE_BAR_FUNCTION_ALPHA } else { EXIT_TOGGLE_BAR_FUNCTION_ALPHA }
            } else {
                if (isEnter) {APPEAR_ALPHA_RESPONSE} else {VANISH_ALPHA_RESPONSE}
            }

        alphaSpringAnimation?.c()
        DebugLogger.appendAndLog(
            StringBuilder("getAlphaSpringAnimation View =").append(target).append(" ;startAlpha =")
                .append(startAlpha).append(" ;finalAlpha ="), finalAlpha, TAG
        )
        // Without a target view the passed-in animation is restarted
        val alphaAnimation = if (target != null) {
            COUISpringAnimation(target, COUIDynamicAnimation.z).also {
                val force = COUISpringForce(finalAlpha).apply {
                    d(alphaResponse)
                    a(0f)
                }
                it.A = force
                it.k(1F / 256F)
            }
        } else {
            alphaSpringAnimation
        }
        // When there is nothing to animate (for example entering with the switch set and the view
        // already at alpha 1), the view is set straight to that value.
        if(startAlpha == finalAlpha && target != null){
            target.alpha = startAlpha
        }

        // The new or reused animation gets startAlpha in d and e set to true, and v() is called on
        // it, before it is returned.
        alphaAnimation?.d = startAlpha
        alphaAnimation?.e=true

        alphaAnimation?.v()
        return alphaAnimation
    }

    /**
     * 获取translationYspring动画
     */
    fun getTranslationYSpringAnimation(
        target: View?,
        isEnter: Boolean,
        normalToggleBarSwitch: Boolean,
        translationYSpringAnimation: COUISpringAnimation?,
        listener: COUIDynamicAnimation.OnAnimationEndListener? = null,
        endTranslationY: Float = 0f
    ): COUISpringAnimation? {
        // Returns null when there is neither a view to animate nor an animation to reuse.
        if (target == null && translationYSpringAnimation == null) return null
        val startTranslationY = if (normalToggleBarSwitch) {
            320f
        } else {
            100f
        }
        // The current view translationY is used as the start when the passed animation's f() is
        // true or normalToggleBarSwitch is set. Otherwise the start is the offset on enter and 0
        // on exit.
        val translationY = if (translationYSpringAnimation?.f() == true || normalToggleBarSwitch) {
            target?.translationY ?: if (isEnter) startTranslationY else 0f
        } else {
            if (isEnter) startTranslationY else 0f
        }

        // Exit springs toward the offset, and enter springs toward endTranslationY. Example: an
        // exit without the switch ends at 100; an enter with endTranslationY 40 ends at 40.
        val targetTranslationY = if (!isEnter) {startTranslationY} else endTranslationY

        // When the passed animation's f() is true, c() is called on it and nothing is built or
        // started. Callers must therefore expect null even when they pass a view.
        if (translationYSpringAnimation != null && translationYSpringAnimation.f()) {
            translationYSpringAnimation.c()
            return null
        }

        // Values: 0.35 on enter and 0.2 on exit with normalToggleBarSwitch, else 0.3 in both
        // directions. The value goes to the spring force through d().
        val stiffness = if (normalToggleBarSwitch) {
            if (isEnter) { ENTER_TOGGLE_BAR_FUNCTION_TRANSLATION_Y } else { EXIT_TOGGLE_BAR_FUNCTION_TRANSLATION_Y }
        } else {
            TRANSLATIONY_RESPONSE
        }

        // Without a target view the passed-in animation is restarted
        val translationYAnimation = if (target != null) {
            COUISpringAnimation(target, COUIDynamicAnimation.t).also {
                val force = COUISpringForce(targetTranslationY).apply {
                    d(stiffness)
                    a(0f)
                }
                it.t(force)
            }
        } else {
            translationYSpringAnimation
        }

        // Both a new and a reused animation receive the computed start through m() before the
        // listener is attached and v() is called.
        translationYAnimation?.m(translationY)


        // Only when debug logging is on, the message is logged with ten caller frames.
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.logWithCallers(
                Debug.getCallers(10),
                TAG,
                StringBuilder("[PagePreviewRootDebug] getTranslationYSpringAnimation view = ")
                    .append(target).append(" start = ").append(translationY)
                    .append(" end = ").append(targetTranslationY)
                    .append(" isEnter = ").append(isEnter).append(" normalToggleBarSwitch = ")
                    .append(normalToggleBarSwitch)
                    .append("  animation = ").append(translationYAnimation).append(" caller = ")
            )
        }

        if (listener != null) {
            translationYAnimation?.a(listener)
        }

        translationYAnimation?.v()
        return translationYAnimation
    }

    /**
     * Only on a layout that is not an expanded foldable, not a tablet and not lightweight OS, with
     * no Stack open, it returns an animator driving WidgetTransitionContentTarget's scale/alpha
     * property from 0 to 1. Every other case gets a plain ValueAnimator of 0 to 1 with no target
     * or listeners.
     */
    @JvmStatic
    fun contentAnimForWidgetTransition(launcher: Launcher, expandWidgetList: Boolean) :ValueAnimator{
        if(!ScreenUtils.isFoldScreenExpanded()&& !AppFeatureUtils.isTablet() &&
                !AppFeatureUtils.isLightWeightOS()&& !Stack.isAnyStackOpen()){
            ScreenUtils.isFoldScreenExpanded()
            // A new target is made on each call and stored in the shared field. The cast throws
            // ClassCastException if launcher is not a com.android.launcher.Launcher.
            mWidgetContentTarget = WidgetTransitionContentTarget(launcher as com.android.launcher.Launcher, expandWidgetList)
            return ObjectAnimator.ofFloat(mWidgetContentTarget,WidgetTransitionContentTarget.SCALE_ALPHA_TARGET,0f,1f).apply {
                // Expanding the widget list runs 250 ms on the sheet curve, and collapsing runs
                // 300 ms on the close curve.
                duration = if(expandWidgetList){250L} else{
                    300L
                }
                interpolator =  if(expandWidgetList){
                    INTERPOLATOR_WIDGET_SHEET_TRANSLATION} else{
                    INTERPOLATOR_WIDGET_SHEET_CLOSE_TRANSLATION
                }

                // On cancel, WidgetTransitionContentTarget.reset is called with the launcher
                // before the field is cleared. Animator also reports end after a cancel, so the
                // second listener clears the field again, which is harmless.
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                        WidgetTransitionContentTarget.Companion.reset(launcher as com.android.launcher.Launcher)
                        mWidgetContentTarget = null
                    }
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        mWidgetContentTarget = null
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
            }

        }else{
            return ValueAnimator.ofInt(0,1)
        }
    }
    /**
     * updatePivot must run first because the hotseat's pivot is derived from the workspace pivot
     * it sets.
     */
    @JvmStatic
    fun setPivotForToggleBarState(launcher: Launcher) {
        val workspace = launcher.workspace
        val hotseat = launcher.hotseat
        workspace.updatePivot()
        setPivotToScaleWithWorkspace(hotseat, workspace)
    }

    /**
     * Moves the workspace pivot into the sibling's own coordinates so both scale about one point.
     * left and top are parent-relative, so this requires both views to share a parent. Example:
     * workspace pivotY 800 and top 100, with sibling top 1500 and translationY 20, gives sibling
     * pivotY 800 + 100 - 1500 - 20 = -620.
     */
    @JvmStatic
    fun setPivotToScaleWithWorkspace(sibling: View, workspace: OplusWorkspace) {
        sibling.pivotY =
                workspace.pivotY + workspace.top - sibling.top - sibling.translationY
        sibling.pivotX =
                workspace.pivotX + workspace.left - sibling.left - sibling.translationX
    }

    /**
     * Builds the entering workspace scale, which goes from the current scaleX through targetScale
     * - 0.01 at KEY_FRAME_DIVIDE to targetScale. Example: from 1.0 toward 0.85 it reaches 0.84 at
     * 0.576 of the duration and settles back to 0.85.
     */
    @JvmStatic
    fun workspaceStateTransitionForToggleBar(
        launcher: com.android.launcher.Launcher,
        scaleTarget: ScaleTarget
    ): AnimatorSet {
        val setAnim = AnimatorSet()
        val propertyValuesHolders = arrayOfNulls<PropertyValuesHolder>(1)
        val workSpace = launcher.workspace
        val keyframes = arrayOfNulls<Keyframe>(3)

        val currentScale = workSpace.getScaleX()
        ValueDebugLogs.logFloat("workspaceStateTransitionForToggleBar, current workspace scale = ",workSpace.getScaleX(),TAG)
        val targetScale = LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(launcher).scale

        // Define keyframes: normal -> transient for scale (currentScale)
        keyframes[0] = Keyframe.ofFloat(0f, currentScale)
        // A keyframe's interpolator governs the interval that ends at that keyframe, so each of
        // the two segments eases on its own.
        keyframes[1] = Keyframe.ofFloat(KEY_FRAME_DIVIDE, targetScale- 0.01f).apply {
            interpolator = INTERPOLATOR_WORKSPACE_SCALE
        }
        // Define keyframes: transient -> pop state for scale (currentScale)
        keyframes[2] = Keyframe.ofFloat(1f, targetScale).apply {
            interpolator = INTERPOLATOR_WORKSPACE_SCALE
        }
        propertyValuesHolders[0] = PropertyValuesHolder.ofKeyframe(ScaleTarget.SCALE_TARGET,
            *keyframes)

        val scaleValueAnim = ObjectAnimator.ofPropertyValuesHolder(scaleTarget,
            *propertyValuesHolders)

        // The scale is left out when the workspace is already scaling or its spring is continuing.
        // The set may then hold only two-panel translations, or nothing, but it still carries the
        // listener.
        if(!launcher.getToggleBarManager().getWorkSpaceScaling() && !launcher.getToggleBarManager().getWorkSpaceSpringContinue()){
            setAnim.play(scaleValueAnim)
        }

        if (ErrorLogAndLayoutHelper.isTwoPanels(launcher)) {
            animTwoPanel(launcher, workSpace, setAnim)
        }

        // Brackets the animation with an async trace section for ENTER_SWITCH_STATE.
        setAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ENTER_SWITCH_STATE)
            }
            override fun onAnimationEnd(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ENTER_SWITCH_STATE)
            }

            // On cancel, only the page indicator among scaleTarget's views is snapped to
            // targetScale. The other views keep the scale the cancel left them at.
            override fun onAnimationCancel(animation: Animator) {
                ValueLogger.logValue("scale anim cancel, scaleTarget current scale =",scaleTarget.scale,TAG)
                for (scaleView in scaleTarget.mViews) {
                    if (scaleView == launcher.workspace.pageIndicator) {
                        scaleView.scaleX = targetScale
                        scaleView.scaleY = targetScale
                        break
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        return setAnim
    }

    /**
     * Adds one translationX animation per workspace child toward the toggle-bar page translation
     * for that index. When a folder is open, OplusCellLayout children are set directly with no
     * animation, and this is logged once, at index 0.
     */
    fun animTwoPanel(
        launcher: com.android.launcher.Launcher,
        workspace: OplusWorkspace,
        animatorSet: AnimatorSet
    ) {
        val workspacePageTranslationProvider = LauncherState.TOGGLE_BAR.getWorkspacePageTranslationProvider(launcher)
        val count = workspace.getChildCount()
        for (i in 0 until count) {
            val child = workspace.getChildAt(i)
            val translationX = workspacePageTranslationProvider.getPageTranslation(i)
            if (Folder.isFolderOpened(launcher) && child is OplusCellLayout) {
                if (LogUtils.isLoggableDebug() && i == 0) {
                    LogUtils.d(TAG, "cellLayout set translationX ignore anim")
                }
                child.translationX = translationX
            } else {
                val propertyValuesHolders = arrayOfNulls<PropertyValuesHolder>(1)
                val keyframes = arrayOfNulls<Keyframe>(3)
                // Define keyframes: normal -> transient for translationX
                keyframes[0] = Keyframe.ofFloat(0f, child.translationX)
                // The middle keyframe overshoots by EXTRA_FACTOR_PAGE_TRANSLATION: a target of
                // -300 passes through -375 before settling.
                keyframes[1] = Keyframe.ofFloat(
                    KEY_FRAME_DIVIDE,
                    translationX + translationX * EXTRA_FACTOR_PAGE_TRANSLATION
                ).apply {
                    interpolator = INTERPOLATOR_WORKSPACE_SCALE
                }

                // Define keyframes: transient -> pop state for translationX
                keyframes[2] = Keyframe.ofFloat(1f, translationX)
                    .apply { interpolator = INTERPOLATOR_WORKSPACE_SCALE }
                propertyValuesHolders[0] =
                    PropertyValuesHolder.ofKeyframe(LauncherAnimUtils.VIEW_TRANSLATE_X, *keyframes)
                val valueAnim = ObjectAnimator.ofPropertyValuesHolder(child, *propertyValuesHolders)
                // Each play() adds an independent node, so all pages start together when the set
                // starts.
                animatorSet.play(valueAnim)
            }
        }
    }

    /**
     * 主界面退出时 item 的 alpha 与 translationY 动画，子 view 逆序排列
     */
    fun animItemForMainUiExit(childParent: ViewGroup, transY: Float): AnimatorSet? {
        // Children are taken last to first, so the last child gets index 0 and no stagger.
        // createItemAnimForMainUIExit staggers by that index. An empty parent returns null.
        LogUtils.d(TAG, "animItemForMainUiExit, transY:$transY")
        val count = childParent.childCount
        if (count == 0) {
            return null
        }
        val animatorSet = AnimatorSet()
        for (i in 0 until count) {
            val child = childParent.getChildAt(count - 1 - i)
            val itemAnimatorSet = createItemAnimForMainUIExit(child, transY, i)
            animatorSet.play(itemAnimatorSet)
        }
        return animatorSet
    }

    fun animItemForRecyclerView(childParent: ViewGroup,show: Boolean, transY: Float): AnimatorSet? {
        // Show takes children first to last and hide takes them last to first. The i-th animation
        // starts i * 17 ms after the set starts, so with 4 items the last one starts at 51 ms. An
        // empty parent returns null.
        LogUtils.d(TAG, "animItemForRecyclerView, show = $show")
        val count = childParent.childCount
        if (count == 0) {
            return null
        }
        val animatorSet = AnimatorSet()
        for (i in 0 until count) {
            val child = childParent.getChildAt(if (show) i else  count - 1 - i)
            val anim = createItemAnim(child,show,transY)
            animatorSet.play(anim).after(i * DELAY_DURATION_ITEM)
        }
        return animatorSet
    }

    /**
     * Moves the workspace translationY to the bottom-search offset by KEY_FRAME_DIVIDE, then ends
     * at that offset times the toggle-bar workspace scale. Example: an offset of -200 with scale
     * 0.85 ends at -170.
     */
    fun animWithBottomSearchBoxView(
        launcher: com.android.launcher.Launcher,
        workspace: OplusWorkspace,
        animatorSet: AnimatorSet,
        anim: Animator
    ) {
        LogUtils.d(TAG, "workspaceStateTransitionForToggleBar, ========")
        val translationYTarget = TranslationTarget(launcher.workspace)
        val propertyValuesHolders = arrayOfNulls<PropertyValuesHolder>(1)
        val keyframesTranslation = arrayOfNulls<Keyframe>(3)
        val currentTransY = workspace.translationY
        val targetTransY: Float = BottomSearchManager.getWorkspaceTransY(launcher)
        // Define keyframes: normal -> transient for translationY
        keyframesTranslation[0] = Keyframe.ofFloat(0f, currentTransY)
        keyframesTranslation[1] = Keyframe.ofFloat(KEY_FRAME_DIVIDE, targetTransY).apply {
            interpolator = INTERPOLATOR_WORKSPACE_SCALE
        }
        // Define keyframes: transient -> pop state for translationY
        keyframesTranslation[2] = Keyframe.ofFloat(1f,targetTransY * LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(launcher).scale)
        .apply {
            interpolator = INTERPOLATOR_WORKSPACE_SCALE
        }
        propertyValuesHolders[0] = PropertyValuesHolder.ofKeyframe(
            TranslationTarget.TranslationY_TARGET, *keyframesTranslation
        )
        val translationYAnim = ObjectAnimator.ofPropertyValuesHolder(
            translationYTarget, *propertyValuesHolders
        )

        val pageIndicator = launcher.workspace.getPageIndicator()
        val extraPivotY = pageIndicator.extraIndicatorPivotY

        // On every frame the indicator pivotY is recomputed as in setPivotToScaleWithWorkspace,
        // plus extraIndicatorPivotY, so it follows the indicator's current translationY.
        translationYAnim.addUpdateListener { valueAnimator : ValueAnimator ->
            pageIndicator.setPivotY(
                workspace.getPivotY() + workspace.top -
                        pageIndicator.top - pageIndicator.translationY + extraPivotY
            )
        }

        // anim joins only when the workspace is neither scaling nor springing; the translation is
        // always added.
        if(!launcher.getToggleBarManager().getWorkSpaceScaling() && !launcher.getToggleBarManager().getWorkSpaceSpringContinue()){
            animatorSet.playTogether(anim, translationYAnim)
        }else{
            animatorSet.playTogether(translationYAnim)
        }

    }

    /**
     * Show animates alpha 0 to 1 and translationY transY to 0; hide animates alpha 1 to 0 and
     * translationY 0 to transY, both over 367 ms.
     */
    fun createItemAnim(view: View?,show: Boolean, transY: Float): AnimatorSet {

        val finalAlpha = if (show) 1f else 0f
        val alphaStart = if (show) 0f else 1f
        val startTranslationY = if (show) transY else 0f
        val endTranslationY = if (show) 0f else transY

        // Start values are written right away, so an item waiting out its stagger delay in
        // animItemForRecyclerView is already hidden or offset.
        view?.alpha = alphaStart
        view?.translationY = startTranslationY

        val itemAlphaAnim: ObjectAnimator = ObjectAnimator.ofFloat(
            view,
            LauncherAnimUtils.VIEW_ALPHA,
            alphaStart , finalAlpha
        )

        val itemTranspAnim: ObjectAnimator = ObjectAnimator.ofFloat(
            view,
            LauncherAnimUtils.VIEW_TRANSLATE_Y,
            startTranslationY,endTranslationY
        )

        // The set's duration and interpolator are applied to both children. onAnimationEnd also
        // runs after a cancel, so the final values are written either way.
        val animatorSet = AnimatorSet().apply {
            playTogether(itemAlphaAnim, itemTranspAnim)
            duration = DURATION_RECYCLERVIEW_ITEM
            interpolator = INTERPOLATOR_RECYCLERVIEW_ITEM_ALPHA
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    view?.alpha = finalAlpha
                    view?.translationY = endTranslationY
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        return animatorSet
    }

    /**
     * Alpha fades 1 to 0 over 280 ms from the start. translationY runs 0 to transY after a delay
     * of 17 * index ms and lasts 350 - 17 * index ms.
     */
    fun createItemAnimForMainUIExit(view: View?, transY: Float, index: Int): AnimatorSet {
        view?.alpha = 1f
        view?.translationY = 0f
        val itemAlphaAnim: ObjectAnimator =
            ObjectAnimator.ofFloat(view, LauncherAnimUtils.VIEW_ALPHA, 1f, 0f).apply {
                duration = DURATION_RECYCLERVIEW_ITEM_MAIN_UI_EXIT_ALPHA
                interpolator = INTERPOLATOR_TOGGLE_BAR
            }
        //trans Y
        val startTransY = 0f
        val endTransY = transY
        val itemTranspAnim: ObjectAnimator = ObjectAnimator.ofFloat(
            view,
            LauncherAnimUtils.VIEW_TRANSLATE_Y,
            startTransY, endTransY
        ).apply {
            LogUtils.d(TAG, "createItemAnimForMainUIExit, startTransY:$startTransY,endTransY:$endTransY" + "view:" + view)
            interpolator = INTERPOLATOR_TOGGLE_BAR
            duration =
                    DURATION_RECYCLERVIEW_ITEM_MAIN_UI_EXIT_TRANSY - DELAY_DURATION_ITEM * index
            startDelay = DELAY_DURATION_ITEM * index
        }
        // No duration or interpolator is set on the set, so each child keeps its own. The end
        // listener, which also runs after a cancel, leaves the item at alpha 0 and translationY
        // transY.
        val animatorSet = AnimatorSet().apply {
            playTogether(itemAlphaAnim, itemTranspAnim)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    view?.alpha = 0f
                    view?.translationY = transY
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        return animatorSet
    }


}
