/*
 * Base adapter for toggle bar lists. It remembers the RecyclerView it is attached to, scrolls the
 * selected item into view, and keeps item selection flags in sync. It also builds the exit
 * animation that has to run before a view is removed from its parent. The animated view is the
 * RecyclerView itself or, for page-style holders, its first child, and its animator can be played
 * together with an optional extra animator set through setIAdditionAnim. mRecyclerView is only
 * assigned in onAttachedToRecyclerView, so updateViewSelectState relies on attachment having
 * happened first.
 */
package com.android.launcher.togglebar.adapter

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.doOnEnd
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher.togglebar.ToggleBarHookTransitionController
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

abstract class AbstractToggleBarAdapter<T : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<T>() {

  companion object {
    private const val TAG = "AbstractToggleBarAdapter"
  }

  interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
  }

  interface IAdditionalAnim {
    fun getAdditionalAnim(show: Boolean): AnimatorSet?
  }

  /**
   * Set as soon as itemDestroyAnimation starts, even on paths where no animator ends up running.
   */
  var mHaveDoneDestroyAnim = false
  var mRecyclerView: RecyclerView? = null
  var mItemClickListener: OnItemClickListener? = null
  private var mAdditionalAnim: IAdditionalAnim? = null
  /**
   * Vertical offset in pixels passed to ToggleBarAnimHelper for the exit animation when the main
   * UI is not exiting.
   */
  private val mAnimTransY: Float = context.resources.getDimensionPixelSize(R.dimen.toggle_bar_item_translationY_for_in_out_animation).toFloat()

  fun getLauncher(): Launcher? {
    val createdActivity = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
    createdActivity?: LogUtils.e(TAG, "getLauncher: launcher is null")
    return createdActivity
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)
    mRecyclerView = recyclerView
    // Position 0 is already in view after attach, so only a later selection triggers a scroll.
    if (getSelectedPosition() > 0) {
      mRecyclerView?.scrollToPosition(getSelectedPosition())
    }
  }

  /**
   * @return the current selected position
   */
  open fun getSelectedPosition(): Int {
    return 0
  }

  open fun updateViewSelectState(clickPos: Int, lastSelectPos: Int, clickedHolder: RecyclerView.ViewHolder?) {
    clickedHolder?.itemView?.isSelected = true
    // Layout-position lookup yields null when the previously selected item is not laid out, for
    // example when it has scrolled off screen.
    val lastView: RecyclerView.ViewHolder? = mRecyclerView!!.findViewHolderForLayoutPosition(lastSelectPos)
    if (lastView != null) {
      lastView.itemView.isSelected = false
    } else {
      // A change notification makes the off-screen item rebind later and pick up its cleared
      // state.
      notifyItemChanged(lastSelectPos)
    }
  }

  fun itemDestroyAnimation(removeView: View?, completeRunnable: Runnable?, mainUiExit: Boolean): AnimatorSet? {
    mHaveDoneDestroyAnim = true
    val viewWithAnimation: View? = if (isPageViewHolder()) (mRecyclerView?.getChildAt(0)) else mRecyclerView
    // With nothing to animate, the view is removed at once and completeRunnable is not run.
    if (viewWithAnimation == null) {
      removeViewFromParent(removeView)
      return null
    }

    var doOnParentEnd: AnimatorSet? = null
    // On main UI exit, removal happens in the transition controller's end callback and
    // doOnParentEnd stays null, so completeRunnable is not run on this path.
    if (mainUiExit) {
      val launcher = getLauncher()
      if (launcher is com.android.launcher.Launcher) {
        val transitionController = ToggleBarHookTransitionController(launcher)
        val cancelResetViewAlpha = false
        val hookExit = false
        val isFromWorkspace = false
        transitionController.toggleBarBottomAnimation(viewWithAnimation, cancelResetViewAlpha,
                hookExit, isFromWorkspace) { removeViewFromParent(removeView) }
      }
    } else {
      val isShowAnim = false
      doOnParentEnd = ToggleBarAnimHelper.animItemForRecyclerView(viewWithAnimation!! as ViewGroup, isShowAnim, mAnimTransY)
    }

    // Only reached when the helper returned no animator, so cleanup runs immediately instead of at
    // animation end.
    if (!mainUiExit && doOnParentEnd == null) {
      // no anim
      completeRunnable?.run()
      removeViewFromParent(removeView)
    }
    doOnParentEnd?.doOnEnd {
      completeRunnable?.run()
      removeViewFromParent(removeView)
    }
    // The extra animator is requested for hiding. When both animators exist they are combined to
    // play together; otherwise whichever one exists is returned, or null.
    val toggleBarAnim = mAdditionalAnim?.getAdditionalAnim(false)
    if (toggleBarAnim != null) {
      return if (doOnParentEnd == null) {
        toggleBarAnim
      } else {
        AnimatorSet().apply {
          play(doOnParentEnd).with(toggleBarAnim)
        }
      }
    }
    return doOnParentEnd
  }

  abstract fun isPageViewHolder(): Boolean

  /**
   * Remove the [removedView] from its parent.
   */
  private fun removeViewFromParent(removedView: View?) {
    val parent = removedView?.parent
    LogUtils.d(TAG, "itemDestroyAnimation end, try remove view, removedView = ${removedView}, parent = ${parent}")
    // A view that is already detached has a null parent and is left as is.
    if (parent != null) {
      (parent as ViewGroup).removeView(removedView)
    }
  }

  fun setOnItemClickListener(listener: OnItemClickListener) {
    mItemClickListener = listener
  }

  fun setIAdditionAnim(additionalAnim: IAdditionalAnim) {
    mAdditionalAnim = additionalAnim
  }
}
