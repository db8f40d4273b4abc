/*
 * A horizontal list for the toggle bar that drops all touch input while its layout animation runs.
 * After the animation it scrolls to the adapter's selected item and accepts touch again. A single
 * tap on the list backs out of the toggle state, except when the top state is an effect or layout
 * state or when the list is still scrolling. The flag mDispatchTouch is shared between the
 * animation listener and dispatchTouchEvent.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation

import androidx.recyclerview.widget.COUIRecyclerView

import com.android.launcher.Launcher
import com.android.launcher.togglebar.adapter.AbstractToggleBarAdapter
import com.android.launcher.togglebar.state.ToggleBarEffectState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

open class ToggleBarRecyclerView : COUIRecyclerView {

    private var mDispatchTouch = true
    private var mAnimTransY = 0f
    private val gestureDetector: GestureDetector

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN){
            LogUtils.i(TAG,"ev = $ev ,mDispatchTouch $mDispatchTouch")
        }
        // Returning false stops the whole gesture from reaching any child while the flag is
        // cleared.
        if (!mDispatchTouch) {
            LogUtils.i(TAG, "Can not dispatch touch event")
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mAnimTransY = context.resources.getDimensionPixelSize(R.dimen.toggle_bar_item_translationY_for_in_out_animation).toFloat()
        // The list always uses the horizontal toggle-bar layout manager, set here at construction.
        layoutManager = ToggleBarLinearLayoutManager(context)
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // The launcher may not have been created yet, so a null result skips the back
                // action.
                val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
                if (launcher != null) {
                    val isResultState = launcher.toggleBarManager?.getTopState() is ToggleBarEffectState
                    val isLayoutState = launcher.toggleBarManager?.getTopState() is ToggleBarLayoutState
                    if (!isResultState
                        && !isLayoutState
                        && !isRecyclerViewScrolling()) {
                        launcher.backFromToggleState()
                    }
                }
                return super.onSingleTapUp(e)
            }
        })
        // The detector sees each touch event through this listener before any of the list's own
        // touch handling.
        setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    /**
     * Sets only the animation listener; the layout animation itself must be set and started
     * elsewhere.
     */
    fun initLayoutAnimation(bottomButton: View?, mainUi: Boolean) {
        LogUtils.d(TAG, "Layout animation start mDispatchTouch $mDispatchTouch")
        setLayoutAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                mDispatchTouch = false
                LogUtils.d(TAG, "Layout animation start mDispatchTouch $mDispatchTouch")
            }

            override fun onAnimationEnd(animation: Animation) {
                // Touch is re-enabled only inside this branch, so with any other adapter
                // mDispatchTouch stays false after the animation.
                if (adapter is AbstractToggleBarAdapter<*>) {
                    val selectedPostion = (adapter as AbstractToggleBarAdapter<*>).getSelectedPosition()
                    LogUtils.d(TAG, "selectedPostion = $selectedPostion")
                    // A value of -1 from getSelectedPosition means there is no selection, so no
                    // scroll happens.
                    if (selectedPostion != -1) {
                        smoothScrollToPosition(selectedPostion)
                    }
                    mDispatchTouch = true
                }
                LogUtils.d(TAG, "Layout animation end mDispatchTouch $mDispatchTouch")
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    fun isRecyclerViewScrolling(): Boolean {
        // Any state other than idle, whether dragging or settling, counts as scrolling.
        return scrollState != SCROLL_STATE_IDLE
    }

    companion object {
        private const val TAG = "ToggleBarRecyclerView"
    }
}
