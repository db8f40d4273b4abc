/*
 * Turns touches on a navigation bar button into injected key events, and shifts the button
 * sideways for burn-in protection. init stores the controller and button type, maps the type to a
 * key code, and installs a GestureDetector plus a touch listener. onDown injects ACTION_DOWN and
 * onLongPress injects a second down marked as a long press. ACTION_UP or ACTION_CANCEL injects
 * ACTION_UP, flagged cancelled after a cancel or a long press. mLongPress is the state the
 * detector callbacks share with the touch listener, and HOME injections are skipped while a file
 * manager item is being dragged.
 */
package com.android.launcher3.taskbar.navbar

import android.content.Context
import android.hardware.input.InputManager
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.widget.ImageView
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher3.Launcher
import com.android.launcher3.dragndrop.FileManagerItemDragListener
import com.android.launcher3.taskbar.ScreenBurnInProtector
import com.android.launcher3.taskbar.TaskbarNavButtonController
import com.oplus.basecommon.log.LogUtils
import kotlin.math.abs

class NavBarImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs),
    ScreenBurnInProtector.OnBurnInPreventCallback {

    companion object {
        const val TAG = "NavBarImageView"
        const val INVALIDATE_CODE = -1
        const val FLAG_BLOCK_SHELL_MAIN = 0x00010000
        const val BUTTON_BACK = 1
        const val BUTTON_HOME = 2
        const val BUTTON_RECENTS = 4
    }

    /**
     * Button type, one of BUTTON_BACK, BUTTON_HOME or BUTTON_RECENTS, read on every touch to pick
     * the key code and flags.
     */
    var mType = 0
    var mNavButtonController: TaskbarNavButtonController? = null
    /**
     * Set by onLongPress and cleared on each down and each up or cancel, so only the up that ends
     * a long press carries FLAG_CANCELED.
     */
    var mLongPress = false


    /**
     * Moves at most 1 pixel from the current translationX per call, so the button creeps towards
     * the target instead of jumping. Example: with translationX 0, a move of 5 gives 1, while a
     * move of 0.6 is within 1 and is returned as is.
     */
    private fun calculateRealMove(move: Float): Float {
        val currentTranslation = translationX
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "calculateRealMove: currentMove=$currentTranslation, move=$move")
        }
        if (abs(move - currentTranslation) <= 1) {
            return move
        }
        return if (move < currentTranslation) {
            currentTranslation - 1
        } else {
            currentTranslation + 1
        }
    }

    /**
     * Check if the HOME button should be blocked when file manager dragging
     *
     * @return true if HOME button should be blocked
     */
    private fun shouldBlockHomeKey(): Boolean {
        // Only HOME is ever blocked. With no created launcher activity or no drag in progress, the
        // key passes.
        if (mType != BUTTON_HOME) return false
        val launcher =
            Launcher.ACTIVITY_TRACKER.createdActivity
        val dragController = launcher?.dragController
        if (dragController != null && dragController.isDragging) {
            val dragSource = dragController.getDragSource(false)
            if (dragSource is FileManagerItemDragListener) {
                LogUtils.i(TAG, "shouldBlockHomeKey: file manager dragging, block HOME button")
                return true
            }
        }
        return false
    }

    /**
     * Any other type, such as 3, yields INVALIDATE_CODE.
     */
    fun getKeyCode(type: Int): Int {
        var code = INVALIDATE_CODE
        when (type) {
            BUTTON_BACK -> code = KeyEvent.KEYCODE_BACK
            BUTTON_HOME -> code = KeyEvent.KEYCODE_HOME
            BUTTON_RECENTS -> code = KeyEvent.KEYCODE_APP_SWITCH
        }
        return code
    }

    fun init(navButtonController: TaskbarNavButtonController, type: Int) {
        mNavButtonController = navButtonController
        mType = type
        injectLongClickLogic(this, getKeyCode(type))
    }

    /**
     * Inject the key events of this button, including the long press.
     */
    fun injectLongClickLogic(button: View, needEvent: Int) {
        // With no key code, no detector or listener is installed, and the button keeps the default
        // View touch handling.
        if (needEvent == INVALIDATE_CODE) {
            return
        }
        val gestureDetector = GestureDetector(context, object : SimpleOnGestureListener() {

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                LogUtils.d(TAG, "injectLongClickLogic :onSingleTapConfirmed")
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                LogUtils.d(TAG, "injectLongClickLogic :onLongPress")
                mLongPress = true
                // This down has repeat count 1 and FLAG_LONG_PRESS, on top of the repeat-count-0
                // down already injected by onDown.
                val downEvent1 = KeyEvent.obtain(
                    e.downTime, e.eventTime, KeyEvent.ACTION_DOWN, needEvent,
                    1, 0, e.deviceId, 0,
                    KeyEvent.FLAG_LONG_PRESS or KeyEvent.FLAG_VIRTUAL_HARD_KEY or KeyEvent.FLAG_FROM_SYSTEM, 0,
                    e.displayId, null
                )
                InputManager.getInstance().injectInputEvent(downEvent1, 0)
            }

            override fun onDown(e: MotionEvent): Boolean {
                mLongPress = false
                // Skipping the down here pairs with the skipped up in the touch listener, so a
                // blocked HOME press injects no key at all.
                if (shouldBlockHomeKey()) {
                    return super.onDown(e)
                }
                val keyCode = getKeyCode(mType)
                val shellMainFlag =
                    if (keyCode == KeyEvent.KEYCODE_BACK) FLAG_BLOCK_SHELL_MAIN else 0
                val eventFlags = KeyEvent.FLAG_FROM_SYSTEM or KeyEvent.FLAG_VIRTUAL_HARD_KEY or shellMainFlag
                val downEvent = KeyEvent.obtain(
                    e.downTime, e.eventTime, KeyEvent.ACTION_DOWN, needEvent,
                    0, 0, e.deviceId, 0, eventFlags, 0,
                    e.displayId, null
                )
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "navbar button, inject down, $mType")
                }
                InputManager.getInstance().injectInputEvent(downEvent, 0)
                return super.onDown(e)
            }
        })
        button.setOnTouchListener { button2: View?, event: MotionEvent ->
            var touch = false
            // When navigation bar customization is disabled, the listener returns false without
            // feeding the detector, so no key is injected and the view's own onTouchEvent handles
            // the event.
            if (!CustomizeRestrictionManager.isCustomizeNavigationBarDisabled()) {
                // Fed first so that an ACTION_DOWN reaches onDown, which injects the key down,
                // before the up handling below.
                gestureDetector.onTouchEvent(event)
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    if (shouldBlockHomeKey()) {
                        button.onTouchEvent(event)
                        return@setOnTouchListener false
                    }
                    val cancelled = event.action == MotionEvent.ACTION_CANCEL
                    var flag = if (cancelled || mLongPress) {
                        KeyEvent.FLAG_CANCELED or KeyEvent.FLAG_VIRTUAL_HARD_KEY or KeyEvent.FLAG_FROM_SYSTEM
                    } else {
                        KeyEvent.FLAG_FROM_SYSTEM or KeyEvent.FLAG_VIRTUAL_HARD_KEY
                    }
                    if (getKeyCode(mType) == KeyEvent.KEYCODE_BACK) {
                        flag = flag or FLAG_BLOCK_SHELL_MAIN
                    }
                    mLongPress = false
                    val upEvent1 = KeyEvent.obtain(
                        event.downTime, event.eventTime, KeyEvent.ACTION_UP, needEvent,
                        0, 0, event.deviceId, 0, flag, 0, event.displayId, null
                    )
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "navbar button, inject up, ${event.action}, $mType")
                    }
                    InputManager.getInstance().injectInputEvent(upEvent1, 0)
                }
                // Normal View handling still runs for every event, keeping pressed state and click
                // detection.
                touch = button.onTouchEvent(event)
            }
            touch
        }
    }

    override fun onBurnInPreventTrigger(move: Float) {
        translationX = calculateRealMove(move)
    }

    override fun performClick(): Boolean {
        LogUtils.d("performClick", " test click--->")
        // Key events come from the touch listener. The controller is called here only when the
        // view has accessibility focus.
        if (isAccessibilityFocused) {
            LogUtils.d("performClick", " mNavClickListener?.onNavButtonClick()")
            mNavButtonController?.onButtonClick(mType)
        }
        if (mType == BUTTON_HOME || mType == BUTTON_BACK) {
            playSoundEffect(SoundEffectConstants.CLICK)
        }
        return super.performClick()
    }
}
