/*
 * Fades and scales the workspace, toggle bar, toggle toolbar and page indicator together as one
 * animation progress moves from 0 to 1. Constructing a WidgetTransitionContentTarget builds an
 * AlphaPro and a ScalePro, which read each view's current alpha and scale as start values and work
 * out the targets. An animator then drives the progress through SCALE_ALPHA_TARGET, and each set
 * pushes new alpha and scale values to all four views. The start values are read only once, in the
 * constructors, so the target must be built just before its animation starts. The static reset
 * puts the same views back to the values of the current launcher state.
 */
package com.android.launcher.togglebar.animation

import android.util.FloatProperty
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher.LerpHelper
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.togglebar.ToggleBarRootView
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher.togglebar.state.ToggleBarWidgetState
import com.android.launcher.togglebar.views.ToggleStateToolbar
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.anim.AlphaUpdateListener
import com.android.launcher3.stack.view.Stack
import com.oplus.basecommon.log.LogUtils

/**
 * When expandWidgetList is true the views fade toward 0 and shrink by SCALE_FACTOR; when false
 * they fade toward 1 at full scale.
 */
class WidgetTransitionContentTarget(launcher: Launcher, expandWidgetList: Boolean) {


    private lateinit var mAlphaPro: AlphaPro
    private lateinit var mScalePro: ScalePro

    init {
        mAlphaPro = AlphaPro(launcher, expandWidgetList)
        mScalePro = ScalePro(launcher, expandWidgetList)
    }

    /**
     * Holds the last progress passed to set, so get reports that value and does not read it back
     * from the views.
     */
    private var mAnimProgress = 0f

    fun get(): Float {
        return mAnimProgress
    }


    /**
     * The alpha and scale helpers are applied with the same progress, so fading and shrinking stay
     * in step.
     */
    fun set(progress: Float) {
        mAnimProgress = progress
        mAlphaPro.setAlpha(progress)
        mScalePro.setScale(progress)
    }


    companion object {
        private const val TAG = "WidgetTransitionContentTarget"
        /**
         * Multiplies every scale target while the widget list is expanding. For example, a state
         * workspace scale of 0.8 becomes 0.76.
         */
        const val SCALE_FACTOR = 0.95f

        @JvmStatic
        val SCALE_ALPHA_TARGET: FloatProperty<WidgetTransitionContentTarget> =
            object : FloatProperty<WidgetTransitionContentTarget>("scale_alpha") {
                override fun get(target: WidgetTransitionContentTarget): Float {
                    return target.get()
                }

                override fun setValue(target: WidgetTransitionContentTarget, value: Float) {
                    target.set(value)
                }
            }

        /**
         * Writes final alpha and scale values straight to the views, without animating, whatever
         * progress a WidgetTransitionContentTarget last set.
         */
        @JvmStatic
        fun reset(launcher: Launcher) {
            // While any stack is open, the views are left exactly as they are.
            if (Stack.isAnyStackOpen()) {
                if (LogUtils.isLoggableWarn()) LogUtils.w(
                    TAG, "reset, stack is open, return!"
                )
                return
            }
            val state = launcher.stateManager.state as LauncherState
            val workspace = launcher.workspace
            workspace.alpha = 1.0f
            // In OVERVIEW with ToggleBarMainState on top, the workspace uses the TOGGLE_BAR
            // state's scale. In every other case it uses the current state's scale.
            val scale =
                if (state == LauncherState.OVERVIEW && launcher.toggleBarManager.topState is ToggleBarMainState) {
                    LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(launcher).scale
                } else {
                    state.getWorkspaceScaleAndTranslation(launcher).scale
                }
            workspace.scaleX = scale
            workspace.scaleY = scale
            val toggleBarView: View = launcher.toggleBarManager.toggleBarView
            toggleBarView.alpha = 1.0f
            toggleBarView.scaleX = 1.0f
            toggleBarView.scaleY = 1.0f
            val toggleToolbar = launcher.toggleBarManager.toggleToolbar
            toggleToolbar.alpha = 1.0f
            AlphaUpdateListener.updateVisibility(toggleToolbar)
            toggleToolbar.scaleX = 1.0f
            toggleToolbar.scaleY = 1.0f
            val pageIndicator = workspace.pageIndicator
            // 0x80: page indicator flag among the state's visible elements
            pageIndicator.alpha =
                if (((launcher.stateManager.state as LauncherState).getVisibleElements(launcher) and 0x80) != 0) 1.0f else 0.0f
            // The page indicator takes the same scale as the workspace, so the two stay the same
            // size relative to each other.
            pageIndicator.scaleX = scale
            pageIndicator.scaleY = scale
        }
    }

    /**
     * Fades each view from the alpha it had at construction toward mToAlpha.
     */
    class AlphaPro(launcher: Launcher, expandWidgetList: Boolean) {
        private var mWorkspace: OplusWorkspace
        private var mToggleBarView: ToggleBarRootView
        private var mToggleToolbar: ToggleStateToolbar
        private lateinit var mPageIndicator: OplusPageIndicator
        private var mWorkspaceFromAlpha = 0f
        private var mToggleBarViewFromAlpha = 0f
        private var mToggleToolbarFromAlpha = 0f
        private var mIndicatorFromAlpha = 0f
        private var mToAlpha = 0f


        init {
            mWorkspace = launcher.workspace
            mToggleBarView = launcher.getToggleBarManager().toggleBarView
            mToggleToolbar = launcher.getToggleBarManager().toggleToolbar
            mPageIndicator = mWorkspace.pageIndicator
            mWorkspaceFromAlpha = mWorkspace.alpha
            mToggleBarViewFromAlpha = mToggleBarView.alpha
            mToggleToolbarFromAlpha = mToggleToolbar.alpha
            mIndicatorFromAlpha = mPageIndicator.alpha
            // Expanding fades the views out, and collapsing fades them back in.
            mToAlpha = if (expandWidgetList) 0f else 1.0f
        }

        /**
         * Each alpha is start + (target − start) × progress. For example, a start of 1, a target
         * of 0 and progress 0.25 gives 0.75.
         */
        fun setAlpha(progress: Float) {
            mWorkspace.alpha =
                (mToAlpha - mWorkspaceFromAlpha) * progress + mWorkspaceFromAlpha
            mToggleBarView.alpha =
                (mToAlpha - mToggleBarViewFromAlpha) * progress + mToggleBarViewFromAlpha
            mToggleToolbar.alpha =
                (mToAlpha - mToggleToolbarFromAlpha) * progress + mToggleToolbarFromAlpha
            // Called right after the toolbar's alpha changes, so that its visibility follows the
            // new value.
            AlphaUpdateListener.updateVisibility(mToggleToolbar)
            mPageIndicator.alpha =
                (mToAlpha - mIndicatorFromAlpha) * progress + mIndicatorFromAlpha
        }


    }

   /**
    * Scales each view from the scaleX it had at construction toward a target that mScaleFactor has
    * already been applied to. Only scaleX is read for the start value, and scaleY is then set to
    * the same value.
    */
   class ScalePro(launcher: Launcher, expandWidgetList: Boolean) {
        private lateinit var mLauncherState: LauncherState
        private lateinit var mWorkspace: OplusWorkspace
        private lateinit var mToggleBarView: ToggleBarRootView
        private lateinit var mToggleToolbar: ToggleStateToolbar
        private lateinit var mPageIndicator: OplusPageIndicator
        private var mWorkspaceFromScale = 0f
        private var mWorkspaceToScale = 0f
        private var mToggleBarViewFromScale = 0f
        private var mToggleBarViewToScale = 0f
        private var mToggleToolbarFromScale = 0f
        private var mToggleToolbarToScale = 0f
        private var mPageIndicatorFromScale = 0f
        private var mPageIndicatorToScale = 0f
        private var mScaleFactor = 0f

        init {
            mScaleFactor = if (expandWidgetList) SCALE_FACTOR else 1.0f
            mLauncherState = launcher.stateManager.state as LauncherState
            mWorkspace = launcher.workspace
            mToggleBarView = launcher.getToggleBarManager().toggleBarView
            mToggleToolbar = launcher.getToggleBarManager().toggleToolbar
            mPageIndicator = mWorkspace.pageIndicator
            mWorkspaceFromScale = mWorkspace.scaleX
            // In OVERVIEW with ToggleBarWidgetState on top, the target comes from the TOGGLE_BAR
            // state. Otherwise it comes from the state captured above.
            mWorkspaceToScale =
                if (launcher.stateManager.state == LauncherState.OVERVIEW && launcher.toggleBarManager.topState is ToggleBarWidgetState) {
                    LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(launcher).scale * mScaleFactor
                } else {
                    mLauncherState.getWorkspaceScaleAndTranslation(launcher).scale * mScaleFactor
                }
            mToggleBarViewFromScale = mToggleBarView.scaleX
            mToggleBarViewToScale = 1.0f * mScaleFactor
            mToggleToolbarFromScale = mToggleToolbar.scaleX
            mToggleToolbarToScale = 1.0f * mScaleFactor
            mPageIndicatorFromScale = mPageIndicator.scaleX
            // The page indicator ends at the workspace's target, so the two shrink together.
            mPageIndicatorToScale = mWorkspaceToScale

            // The pivots are set before any scaling happens, so every frame scales around the same
            // points.
            ToggleBarAnimHelper.setPivotToScaleWithWorkspace(mToggleToolbar, mWorkspace)
            // The integer width is halved before it is converted to a float. For example, a width
            // of 1081 gives a pivot of 540.
            mToggleBarView.pivotX = (mToggleBarView.measuredWidth / 2).toFloat()
            // A negative pivot sits above the view's top edge, so the toggle bar is scaled toward
            // a point above itself. For example, an available height of 2400 gives a pivot of
            // −1200.
            mToggleBarView.pivotY =
                (-launcher.deviceProfile.config().availableHeightPx / 2).toFloat()
        }


        /**
         * Each view's scale comes from LerpHelper.lerp, given the captured target, the captured
         * start, the progress and the start again. X and Y get the same value, so the views scale
         * evenly.
         */
        fun setScale(progress: Float) {
            val workspaceScale = LerpHelper.lerp(
                mWorkspaceToScale, mWorkspaceFromScale, progress, mWorkspaceFromScale
            )
            mWorkspace.scaleX = workspaceScale
            mWorkspace.scaleY = workspaceScale
            val toggleBarViewScale =
                LerpHelper.lerp(mToggleBarViewToScale, mToggleBarViewFromScale, progress, mToggleBarViewFromScale)
            mToggleBarView.scaleX = toggleBarViewScale
            mToggleBarView.scaleY = toggleBarViewScale
            val toggleToolbarScale =
                LerpHelper.lerp(mToggleToolbarToScale, mToggleToolbarFromScale, progress, mToggleToolbarFromScale)
            mToggleToolbar.scaleX = toggleToolbarScale
            mToggleToolbar.scaleY = toggleToolbarScale
            val pageIndicatorScale =
                LerpHelper.lerp(mPageIndicatorToScale, mPageIndicatorFromScale, progress, mPageIndicatorFromScale)
            mPageIndicator.scaleX = pageIndicatorScale
            mPageIndicator.scaleY = pageIndicatorScale
        }

    }



}
