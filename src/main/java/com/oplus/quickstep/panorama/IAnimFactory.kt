package com.oplus.quickstep.panorama

import android.content.Context
import android.view.MotionEvent
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.systemui.shared.panoramic.AnimationFlag

/**
 * Animation factory interface for creating flexible window animations.
 *
 */
interface IAnimFactory {

  /**
   * @return a animatorSet
   */
  fun getWindowAnimatorSet(): FlexibleWindowAnimatorSet? {
    // Default for factories with no running animator set.
    return null
  }

  /**
   * Creates a [FlexibleWindowAnimatorSet] for preparation animation based on provided arguments.
   */
  fun prepareAnim(
    app: Array<RemoteAnimationTargetCompat>?,
    animScene: AnimationFlag,
    applier: SurfaceTransactionApplier?,
    yVelocity: Float = 0f
  ): Pair<FlexibleWindowAnimatorSet, FlexibleWindowAnimatorSet.OnAnimationEndListener>?

  /**
   * Creates a [FlexibleWindowAnimatorSet] for FlexibleWindow reverse-to-open animations
   */
  fun reverseToOpen(
    flexibleWindowAnim: FlexibleWindowAnimatorSet?,
    panoramaReverseToOpenAnimParams: PanoramaReverseToOpenAnimParams? = null
  ): FlexibleWindowAnimatorSet? = null

  /**
   * Change the ear state to normal state.
   *
   * @param event the motionEvent
   * @param context a context
   */
  fun restoreEarToNormalIfNeed(event: MotionEvent, context: Context) {
  }

  /**
   * For post processing after recents ends
   */
  fun onRecentAnimFinished() {
  }

  /**
   * Returning false means this factory did not consume the request and the caller keeps its own
   * handling.
   */
  fun handleToSplitScreenWindowAnim(): Boolean {
    return false
  }

  fun handleBackPress(): Boolean {
    return false
  }

  /**
   * -1 is the default when no target state is known.
   */
  fun getAnimTargetState(): Int = -1

  fun handleTouchEvent(event: MotionEvent): Boolean = false

  companion object {
    /**
     * Shared do-nothing factory; prepareAnim returns null, so callers must treat null as no
     * animation.
     */
    val NO_OP =
      object : IAnimFactory {
        override fun prepareAnim(
          app: Array<RemoteAnimationTargetCompat>?,
          animScene: AnimationFlag,
          applier: SurfaceTransactionApplier?,
          yVelocity: Float
        ): Pair<FlexibleWindowAnimatorSet, FlexibleWindowAnimatorSet.OnAnimationEndListener>? = null
      }
  }
}
