/*
 * Draws the drag-feedback area as a rounded rectangle whose paint alpha is animated between 0 and
 * 64. calculateLocation derives the area's top, width and height from the workspace scale; onDraw
 * shifts the canvas so only that strip shows at the leading edge. show and hide run fade
 * animators. The fade-out can remove the view from its parent, and in disallow mode the fade-in
 * raises a toast. isTouchIn tests whether a drag point falls inside the area.
 */
package com.android.launcher3.card.feedback

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import com.android.common.util.ToastUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.overlay.OverlayUtils
import com.oplus.basecommon.log.LogUtils

/**
 * Single view that draws the drag feedback area beside the workspace.
 */
@SuppressLint("ViewConstructor")
class AssistantDragFeedbackView(
	private val mLauncher: Launcher, private val mIsRtl: Boolean, private val mItemInfo: ItemInfo,
	private val mAllowDrag: Boolean
) : View(mLauncher, null, -1) {
	companion object {
		private const val TAG = "DisallowDragFeedbackView"

		private const val MAX_PAINT_ALPHA = 64
		private const val DURATION = 300L
	}

	var drawTop // relative to dragLayer
			= 0
	var drawHeight = 0f
	var drawWidth = 0f
	var drawOffset = 0f

	private var mStatusBarHeight = 0
	/**
	 * Read once at construction, so later launcher state changes do not update the geometry.
	 */
	private val mWorkspaceScale = (mLauncher.stateManager.state as LauncherState)
		.getWorkspaceScaleAndTranslation(mLauncher).scale
	/**
	 * Rewritten by every hide call and read when the removal message runs, so a later hide(false)
	 * cancels a pending removal.
	 */
	internal var mNeedRemoveViewWhenEnd = false

	// rounded corner radius of the feedback area
	private val mRadius = resources.getDimensionPixelOffset(R.dimen.drag_celllayout_bg_radius)
	/**
	 * Alpha starts at 0, so throughout this class alpha 0 means hidden; the paint is first created
	 * while the animators are built during construction.
	 */
	private val mPaint by lazy(LazyThreadSafetyMode.NONE) {
		Paint(Paint.ANTI_ALIAS_FLAG).apply {
			color = resources.getColor(
				if (mAllowDrag) R.color.celllayout_drag_bg_color_normal else R.color.card_drag_edge_feedback_color,
				null
			)
			style = Paint.Style.FILL
			alpha = 0
		}
	}
	private val mToastListener = object : AnimatorListenerAdapter() {
		override fun onAnimationStart(animation: Animator) {
			// Picks the message by item type and by which assistant screen is selected; any
			// unlisted type gets the app-card strings.
			val resId = when (mItemInfo.itemType) {
				105 -> if (OverlayUtils.selectedShelfAssistantScreen()) R.string.stack_disallow_drag_to_shelf
				else R.string.stack_disallow_drag_to_glance

				99 -> if (OverlayUtils.selectedShelfAssistantScreen()) R.string.card_plugin_disallow_drag_to_shelf
				else R.string.card_plugin_disallow_drag_to_glance

				5 -> if (OverlayUtils.selectedShelfAssistantScreen()) R.string.card_plugin_disallow_drag_to_shelf
				else R.string.card_plugin_disallow_drag_to_glance
				100 -> if (OverlayUtils.selectedShelfAssistantScreen()) R.string.theme_card_disallow_drag_to_shelf
				else R.string.theme_card_disallow_drag_to_glance

				else -> if (OverlayUtils.selectedShelfAssistantScreen()) R.string.card_app_disallow_drag_to_shelf
				else R.string.card_app_disallow_drag_to_glance

			}
			// Attached only in disallow mode, so the toast appears when the fade-in starts.
			ToastUtils.toastSingle(context, resId)
		}
	}
	/**
	 * remove view when anim animation is done
	 */
	private val mRemoveViewListener: AnimatorListenerAdapter =
		object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				// Defers removal out of the animation callback into a main-looper message; marking
				// it asynchronous lets it pass synchronization barriers.
				val evnHandler: Handler = object : Handler(Looper.getMainLooper()) {
					override fun handleMessage(msg: Message) {
						if (mNeedRemoveViewWhenEnd) {
							(parent as? ViewGroup)?.removeView(this@AssistantDragFeedbackView)
						}
					}
				}
				val message = Message.obtain()
				message.target = evnHandler
				message.isAsynchronous = true
				evnHandler.sendMessage(message)
			}
		}

	/**
	 * Built during construction, so the listener fields above must already be set when these
	 * initializers run.
	 */
	private val mShowAnimtor = buildAnimator(true)
	private val mHideAnimtor = buildAnimator(false)

	private fun buildAnimator(isAppearing: Boolean): ObjectAnimator {
		// Fade-in goes from 0 to 64 and fade-out from 64 to 0, always starting from these fixed
		// values.
		val animator = ObjectAnimator.ofInt(
			mPaint, LauncherAnimUtils.PAINT_ALPHA,
			*intArrayOf(if (isAppearing) 0 else MAX_PAINT_ALPHA, if (isAppearing) MAX_PAINT_ALPHA else 0)
		)
		animator.duration = DURATION
		// Redraws on every frame so the new paint alpha shows.
		animator.addUpdateListener { invalidate() }
		if (!isAppearing) {
			animator.addListener(mRemoveViewListener)
		} else if (!mAllowDrag) {
			animator.addListener(mToastListener)
		}
		return animator
	}

	fun calculateLocation(dragLayer: OplusDragLayer, workspace: OplusWorkspace) {
		mStatusBarHeight = workspace.insets.top

		val mPage = workspace.getPageAt(0)

		// rounded to the nearest int
		drawTop = Math.rint((workspace.paddingTop + (1 - mWorkspaceScale) * (workspace.pivotY - workspace.paddingTop - workspace.insets.top)).toDouble()).toInt()
		drawOffset = Math.rint((CellLayout.getDragTipScale(mLauncher) * (dragLayer.width - workspace.pageSpacing + 1)).toDouble()).toFloat()
		// Example: scale 0.8 and width 1080 give 108 minus drawOffset, half of the horizontal
		// space the scaled workspace frees.
		drawWidth = (1 - mWorkspaceScale) * dragLayer.width / 2 - drawOffset
		drawHeight = mWorkspaceScale * mPage.height

		if (LogUtils.isLoggableDebug()) {
			LogUtils.d(
				TAG, "calculateLocation() >> workspace: pivotY=" + workspace.pivotY
						+ ", paddingTop=" + workspace.paddingTop + ", insets=" + workspace.insets + ", dragScrollZone=" + workspace.dragScrollZone
						+ " >> page: width=" + mPage.width + ", height=" + mPage.height
						+ ", drawTop=" + drawTop + " >> drawWidth=" + drawWidth + ", drawHeight=" + drawHeight + ", offset=" + drawOffset
			)
		}
	}

	fun hide(removeView: Boolean) {
		mNeedRemoveViewWhenEnd = removeView

		// While the fade-out runs, only the removal flag is updated.
		if (mHideAnimtor.isRunning) return

		// An already invisible view has nothing to fade, so it is removed right away.
		if (mNeedRemoveViewWhenEnd && mPaint.alpha == 0) {
			(parent as? ViewGroup)?.removeView(this@AssistantDragFeedbackView)
			return
		}

		if (mPaint.alpha == 0) return
		mHideAnimtor.start()
	}

	fun isTouchIn(dragLayer: OplusDragLayer, workspace: OplusWorkspace, touchXy: FloatArray): Boolean {
		// Converts touchXy in place from workspace coordinates to drag-layer coordinates, which
		// overwrites the caller's array.
		dragLayer.getDescendantCoordRelativeToSelf(workspace, touchXy, true)
		// Only the bottom edge is checked; any point above the area's bottom passes.
		if (touchXy[1] - mStatusBarHeight <= drawTop + drawHeight) {
			// The hit zone is the strip plus the workspace's drag scroll zone, measured from the
			// left edge, or from the right edge in RTL.
			val rightLimit = drawWidth + workspace.dragScrollZone
			return if (!mIsRtl) {
				touchXy[0] <= rightLimit
			} else {
				touchXy[0] >= dragLayer.width - rightLimit
			}
		}
		return false
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		canvas.save()
		// Example: width 1080 and drawWidth 100 in LTR translate by -980, so only x 0 to 100 of
		// the rectangle is visible.
		canvas.translate((if (mIsRtl) 1f else -1f) * (width - drawWidth), drawTop.toFloat())
		canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), mRadius.toFloat(), mRadius.toFloat(), mPaint)

		canvas.restore()
	}

	fun show() {
		// Skipped while fading in, or whenever the paint alpha is above 0.
		if (mShowAnimtor.isRunning || mPaint.alpha != 0) return
		mShowAnimtor.start()
	}
}
