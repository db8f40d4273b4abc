package com.oplus.quickstep.views

import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.android.common.config.ErrorLogger2
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Utilities
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import kotlin.math.abs
import kotlin.math.min

abstract class StackPagedViewEx : ViewGroup, IRecentsViewDelegate {
    private var isWindowAnimationRunning = false
    private var mIsQuickSearchBoxPkg = false

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransY = 0.0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage = -1
    private var mStackLayoutNextPage = -1

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl: Boolean = false

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage: Int = 0
    private var justScrollAfterFirstQuickSwitch: Boolean = false
    private var transAtSwitchToTaskView = 0.0f
    private var lastTransBeforeQuickSwitch = 0.0f
    private var switchToTaskView = false


    fun computeRealTransY(
      child: View,
      index: Int,
      pageLayoutOffsets: Array<StackChildLayoutParams>
  ): Double {
      if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
          return computeRealTransInternal(child, index, pageLayoutOffsets, false) as Double
      }
      val direction = if (this.mIsRtl) 1 else -1
      // Translation that moves the page from its paged position into the stacked layout
      val computeOldStackLayoutTranslationY = when (index) {
          0 -> {
              0.0f
          }
          1 -> {
              direction.toFloat() * (0.198572f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
          2 -> {
              direction.toFloat() * (0.336819f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
          3 -> {
              direction.toFloat() * (0.414775f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
          else -> {
              direction.toFloat() * (0.43247f * child.measuredHeight - (child.measuredHeight + this.pageSpacing) * index)
          }
      }
      var quickSwitchIntercepted = if (oplusSwipeUpHandler?.isInterceptByQuickSwitchInButtonNavMode() ?: false) 1 else 0
      val transY = this.mTransY.toDouble()
      if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout && quickSwitchIntercepted == 0 || childCount == 1) {
          (child as? TaskView)?.setStackLayoutTranslationY(computeOldStackLayoutTranslationY)
          return transY
      }
      if (quickSwitchIntercepted != 0) {
          return computeQuickSwitchTrans(child, computeOldStackLayoutTranslationY).toDouble()
      }
      this.justScrollAfterFirstQuickSwitch = false
      TaskStackLayoutAlgorithm.setFirstFinalScrollAfterQuickSwitch(0.0f)
      if (child is TaskView) {
          child.setStackTranslationBeforeQuickSwitch(Float.MIN_VALUE)
      }
      if (child is TaskView) {
          child.setRealTranslationBeforeQuickSwitch(Float.MIN_VALUE)
      }
      if (this is RecentsView<*> && isWindowAnimationRunning) {
          if (this.mNextPage != -1) {
              val recentsView = this as RecentsView<*>
              val task = recentsView.getRunningTaskView()?.getTask()
              val packageName = task?.packageName
              // The next page is the page after the running task only when auto focus is
              // supported, a running task with a package exists, there is more than one page, the
              // running task is first or absent, and the current page is not past the first;
              // otherwise mNextPage is used as is.
              setMStackLayoutNextPage(if (!AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() || packageName == null || this.pageCount <= 1 || (recentsView.runningTaskIndex != 0 && recentsView.runningTaskIndex != -1) || this.currentPage > 0) {
                  mNextPage
              } else {
                  (if (recentsView.runningTaskIndex >= 0) recentsView.runningTaskIndex else this.currentPage) + 1
              })
          }
          // When the stack targets page 1 but the current page is past page 1 or negative, the
          // interpolation below has no valid range, so the page is pinned to its layout offset and
          // the state is logged.
          if (mStackLayoutNextPage == 1 && (this.currentPage > 1 || this.currentPage < 0)) {
              LogUtils.w(
                  "StackPagedViewEx",
                  "computeRealTransY: mTransY=" + this.mTransY + ", mStackLayoutNextPage=" + mStackLayoutNextPage + ", runningTaskIndex=" + (this as RecentsView<*>).runningTaskIndex + ", pageCount=" + this.pageCount + ", currentPage=" + this.currentPage
              )
              return if (child is TaskView) (child.layoutOffsetY - pageLayoutOffsets[index].mLayoutOffsetY).toDouble() else 0.0
          }
          // First frame of the animation: remember the start translation and the start scales
          if (TaskStackLayoutAlgorithm.mIsFirst[1]) {
              TaskStackLayoutAlgorithm.mFromMin[1] = this.mTransY
              TaskStackLayoutAlgorithm.mIsFirst[1] = false
              mIsQuickSearchBoxPkg = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg((this as RecentsView<*>).getTaskViewAt(0)?.task)
              TaskStackLayoutAlgorithm.mScaleFromMin[0] = child.scaleY
              val size = TaskStackLayoutAlgorithm.mScaleFromMin.size
              // Scales are read from the next page onward, so mScaleFromMin[i] is the start scale
              // of the page i places after the next page; slots with no child keep their old
              // value.
              for (i in 0 until size) {
                  TaskStackLayoutAlgorithm.mScaleFromMin[i] = (getChildAt(mStackLayoutNextPage + i)?.scaleY
                      ?: continue)
              }
          }
          // If the quick search box task that was first at the start of the animation is no longer
          // first, the stack mapping no longer fits and pages stay at their layout offsets.
          if (mIsQuickSearchBoxPkg && !OplusSpecialListHelper.getInstance()
                  .isQuickSearchBoxPkg((this as RecentsView<*>).getTaskViewAt(0)?.task)
          ) {
              return ((child as TaskView).layoutOffsetY - pageLayoutOffsets[index].mLayoutOffsetY).toDouble()
          }
          // Zero means this child is the next page; negative values are pages after it, positive
          // values pages before it.
          val relativeIndex = mStackLayoutNextPage - index
          val windowMatrix =
              (this as RecentsView<*>).windowMatrix[0] * (this.measuredHeight.toFloat())
          val thumbnail = (child as TaskView).getThumbnail()
          // Start scale for the running task when it is switched to: the window height from the
          // window matrix over the thumbnail height, corrected for this view's own scale.
          val scaleX = (windowMatrix / thumbnail.getHeight()) / this.scaleX
          // Target translation for the animation: the next page moved by whole page heights
          // against the layout direction. For example, a 1000 px page, next page 2 and LTR
          // (direction -1) give -2000.
          val measuredHeight =
              ((child.measuredHeight * mStackLayoutNextPage * direction).toFloat()) * 1.0f
          // Comparing after multiplying both sides by direction makes one test work in both RTL
          // and LTR. When the start translation is already at or past the target and a navigation
          // bar is present, a separate path is used.
          if (TaskStackLayoutAlgorithm.mFromMin[1] * direction.toFloat() >= measuredHeight * direction.toFloat() && DisplayController.hasNavigationBar()) {
              return getTransValOfSpecialMenuTap(child, direction, index, pageLayoutOffsets).toDouble()
          }
          // Scale, dim and alpha depend on the page's position relative to the next page
          when {
              // Every branch maps mTransY from its start value to the target translation. A
              // running task that is switched to starts from its window scale, and other pages
              // start from the scale captured on the first frame. The end scales shrink by a
              // factor of 0.96 for each step past the next page (0.96, 0.9216, 0.8847…), and a
              // later page gets more dim and less alpha.
              relativeIndex == 1 -> {
                  if (switchToTaskView && index == (this as RecentsView<*>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          Utilities.mapToRange(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              1.02f,
                              DE_CELERATE_INTERPOLATOR
                          ),
                          0.0f,
                          1.0f,
                          0.0f,
                          1.0f
                      )
                  } else {
                      updateScaleDimAlpha(child, 1.02f, 0.0f, 1.0f, 1.0f, 0.0f)
                  }
              }
              relativeIndex == 0 -> {
                  if (switchToTaskView && index == (this as RecentsView<*>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          Utilities.mapToRange(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              1.0f,
                              DE_CELERATE_INTERPOLATOR
                          ),
                          0.0f,
                          1.0f,
                          0.0f,
                          1.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[0],
                              1.0f
                          ),
                          0.0f,
                          1.0f,
                          1.0f,
                          1.0f
                      )
                  }
              }
              relativeIndex == -1 -> {
                  if (switchToTaskView && index == (this as RecentsView<*>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          Utilities.mapToRange(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.96f,
                              DE_CELERATE_INTERPOLATOR
                          ),
                          0.1f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[1],
                              0.96f
                          ),
                          0.1f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  }
              }
              relativeIndex == -2 -> {
                  if (switchToTaskView && index == (this as RecentsView<*>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.9216f
                          ),
                          0.2f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[2],
                              0.9216f
                          ),
                          0.2f,
                          1.0f,
                          0.0f,
                          0.0f
                      )
                  }
              }
              relativeIndex == -3 -> {
                  if (switchToTaskView && index == (this as RecentsView<*>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.88473594f
                          ),
                          0.2f,
                          0.2f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              TaskStackLayoutAlgorithm.mFromMin[1],
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              TaskStackLayoutAlgorithm.mScaleFromMin[3],
                              0.88473594f
                          ),
                          0.2f,
                          0.2f,
                          0.0f,
                          0.0f
                      )
                  }
              }
              relativeIndex <= -4 -> {
                  if (switchToTaskView && index == (this as RecentsView<*>).runningTaskIndex) {
                      updateScaleDimAlpha(
                          child,
                          ErrorLogger2.computeScaledValue(
                              this.mTransY,
                              this.transAtSwitchToTaskView,
                              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                              scaleX,
                              0.84934646f
                          ),
                          0.2f,
                          0.0f,
                          0.0f,
                          0.0f
                      )
                  } else {
                      updateScaleDimAlpha(child, 0.84934646f, 0.2f, 0.0f, 0.0f, 0.0f)
                  }
              }
          }
          // The real translation eases from the captured start value to the value from
          // getRealTransY as mTransY moves from mFromMin[1] to the target translation, using the
          // same decelerate curve as the scales.
          val realTransY = Utilities.mapToRange(
              this.mTransY,
              TaskStackLayoutAlgorithm.mFromMin[1],
              (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
              TaskStackLayoutAlgorithm.mFromMin[1],
              getRealTransY(this.mTransY, direction, child, index, pageLayoutOffsets).toFloat(),
              DE_CELERATE_INTERPOLATOR
          ).toDouble()
          // The stack layout offset is eased to zero only while a page change is pending;
          // otherwise it keeps the value set earlier.
          if (mCurrentPage != mNextPage) {
              val stackLayoutTranslationY = Utilities.mapToRange(
                  this.mTransY,
                  TaskStackLayoutAlgorithm.mFromMin[1],
                  (child.measuredHeight * mStackLayoutNextPage * direction).toFloat() * 1.0f,
                  computeOldStackLayoutTranslationY,
                  0.0f,
                  DE_CELERATE_INTERPOLATOR
              )
              child.setStackLayoutTranslationY(stackLayoutTranslationY)
          }
          // These values are stored so that a quick switch that interrupts this animation can go
          // on from the current positions instead of jumping.
          lastTransBeforeQuickSwitch = this.mTransY
          child.setStackTranslationBeforeQuickSwitch(child.getStackLayoutTranslationY())
          child.setRealTranslationBeforeQuickSwitch((this.mTransY - realTransY).toFloat())
          return realTransY
      }
      // Outside the stacked transition the stack layout offset is reset, and the next transition
      // captures its start values again.
      resetStackLayoutTranslationY()
      TaskStackLayoutAlgorithm.mIsFirst[1] = true
      // This is an overscroll in the layout direction, past the first page: mTransY is negative in
      // RTL and positive in LTR.
      if ((mIsRtl && mTransY < 0.0f) || (!mIsRtl && mTransY > 0.0f)) {
          // The first four pages follow the drag at slower and slower rates (1, 1/1.5, 1/2.5, 1/3)
          // and each is capped at a fraction of the page height, so they close up into a stack.
          // Later pages do not move. For example, with a 1000 px page and mTransY = 300, page 1
          // moves min(200, 233.9) = 200.
          val offset: Double = when (index) {
              0 -> -direction.toDouble() * min(abs(mTransY), 0.43247f * child.measuredHeight)
              1 -> -direction.toDouble() * min(abs(mTransY / 1.5f), 0.233898f * child.measuredHeight)
              2 -> -direction.toDouble() * min(abs(mTransY / 2.5f), 0.095651f * child.measuredHeight)
              3 -> -direction.toDouble() * min(abs(mTransY / 3.0f), 0.01769498f * child.measuredHeight)
              else -> 0.0
          }
          val drawScale = offset + pageLayoutOffsets[index].mLayoutOffsetY
          // Fade out pages that are pushed past the top of the stack
          if (abs(drawScale) > child.measuredHeight * 0.414775f) {
              // For the first page only the header fades and the page body stays visible; the
              // other pages fade as a whole.
              if (index == 0) {
                  val headerAlpha = ((child.measuredHeight * 0.43247f - abs(drawScale.toFloat())) /
                          (child.measuredHeight * 0.01769498f))
                  (child as TaskView).mHeader.alpha = (if (headerAlpha > 0.03f) headerAlpha else 0.0f)
              } else {
                  val stableAlpha = ((child.measuredHeight * 0.43247f - abs(drawScale.toFloat())) /
                          (child.measuredHeight * 0.01769498f))
                  (child as TaskView).setStableAlpha(if (stableAlpha > 0.03f) stableAlpha else 0.0f)
              }
          } else {
              (child as TaskView).setStableAlpha(1.0f)
              if (child is OplusTaskViewImpl) {
                  val taskHeaderViewAnimation = (child as OplusTaskViewImpl).headerAnimation
                  // The header is not forced to full alpha while its own show animation is
                  // running, so that animation is not cut short.
                  if (taskHeaderViewAnimation == null || !taskHeaderViewAnimation.isShownStarted()) {
                      child.mHeader.alpha = 1.0f
                  }
              } else {
                  child.mHeader.alpha = 1.0f
              }
          }
          return offset
      }
      return getRealTransY(this.mTransY, direction, child, index, pageLayoutOffsets)
  }

    companion object {
        private val DE_CELERATE_INTERPOLATOR = DecelerateInterpolator(0.7f)
    }
}
