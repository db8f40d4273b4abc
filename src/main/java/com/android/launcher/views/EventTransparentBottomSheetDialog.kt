/*
 * Bottom-sheet dialog that can let touches outside its sheet reach whatever lies beneath it, and
 * can swap its content view with a spring-driven cross-fade. On start it looks up the outside,
 * container and sheet views, then registers an insets listener that limits the window's touchable
 * region to the sheet's on-screen bounds; stop and detach unregister it. switchContent hands off
 * to performSwitchContent, which keeps the outgoing child drawn through a view transition while
 * one spring animation drives updateView on both views. dismiss and detach snap or reset that
 * switch state, and the mIsDismissing flag blocks new switches once dismissal starts.
 */
package com.android.launcher.views

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import com.android.common.util.DialogLogUtil
import com.android.launcher3.R
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.PanelAnimUtil
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.wrapper.view.ViewTreeObserver
import logging.DebugLogHelper

class EventTransparentBottomSheetDialog : COUIBottomSheetDialog {

    /**
     * Property initializers, including mAnimationListener and mTempRect, run before either
     * constructor body, so initListeners can already use them here.
     */
    constructor(context: Context, styleId: Int) : super(context, styleId) {
        initListeners()
    }

    constructor(context: Context) : super(context) {
        initListeners()
    }

    companion object {
        private const val TAG = "EventTransparentBottomSheetDialog"

        /**
         * The spring runs from 0 to this value, and each frame value is divided by it to give a
         * 0..1 progress; a frame value of 2500 gives 0.25.
         */
        private const val CONTENT_CHANGE_FACTOR = 10000f
    }

    /**
     * Read only by onStart and setupEventTransparency, so a change after the dialog has started
     * takes effect at the next onStart; turning it off does not remove a listener that is already
     * registered.
     */
    @Volatile
    var isEventTransparent: Boolean = true
    /**
     * Looked up from R.id.panel_content by findViews; switching treats its child at index 0 as the
     * current content.
     */
    var mContainerView: ViewGroup? = null
    /**
     * Its global visible rect becomes the window's touchable region while event transparency is
     * set up.
     */
    var mDesignBottomSheetFrameLayout: View? = null
    private var mTouchRegionObserver: ViewTreeObserver? = null
    private var mTouchRegionComputeListener: ViewTreeObserver.OnComputeInternalInsetsListener? = null
    /**
     * Stops setupEventTransparency from adding the listener twice; cleanupEventTransparency clears
     * it so the next onStart registers again.
     */
    private var isTouchRegionObserverInitialized: Boolean = false

    /**
     * 切换内容时使用的弹簧动画
     */
    private var mSpringAnimation: COUISpringAnimation? = null

    /**
     * 被替换的旧View
     */
    private var mRemoveView: View? = null

    /**
     * 添加的新View
     */
    private var mAddView: View? = null

    /**
     * 是否正在切换内容
     */
    @Volatile
    private var mIsSwitching = false

    /**
     * 记录动画当前值
     */
    private var mCurrentAnimValue = 0f

    /**
     * 当前正在发生 ViewTransition 的 View 集合
     */
    private var mTransitioningViews: MutableList<View>? = null


    /**
     * 是否 dismiss 进行中
     */
    @Volatile
    private var mIsDismissing = false

    /**
     * 缓存 outside view，用于获取 ViewTreeObserver 设置事件透明
     */
    private var mOutSideView: View? = null

    /**
     * 复用的 Rect，避免触控事件高频计算时频繁创建临时对象。
     */
    private val mTempRect = Rect()

    override fun setContentView(view: View) {
        // A view that faded out in an earlier switch keeps alpha 0, so its alpha is reset before
        // it is shown again; it is also detached from any old parent, because a View can have only
        // one parent.
        view.alpha = 1.0f
        (view.parent as? ViewGroup)?.removeView(view)
        super.setContentView(view)
        // Dragging is turned off and the drag handle hidden every time content is set.
        setDraggable(false)
        hideDragView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views may not exist yet at this point; findViews tries again in onStart while the
        // outside view is still null.
        findViews()
    }


    override fun onStart() {
        super.onStart()
        findViews()
        // Calling this on every start does no harm: setupEventTransparency returns early once it
        // is initialized, and onStop clears that flag.
        if (isEventTransparent) {
            setupEventTransparency()
        }
    }

    override fun onStop() {
        super.onStop()
        cleanupEventTransparency()
    }

    override fun onDetachedFromWindow() {
        // Switch animation state is reset before the base class detaches, and the listener set in
        // initListeners is released.
        cleanupHeightAdaptiveResources()
        cleanupEventTransparency()
        setAnimationListener(null)
        super.onDetachedFromWindow()
    }

    override fun show() {
        super.show()
        // Reopening the dialog allows switchContent again.
        mIsDismissing = false
        if (LogUtils.isLoggableDebug()) {
            DebugLogHelper.log(
                " show bottom dialog, caller = ", Debug.getCallers(5), TAG
            )
        }

        // 把弹窗底部的遮罩颜色置为透明
        setOutsideMaskColor(0)
        // Outside taps do not cancel the dialog; when event transparency is active, touches
        // outside the sheet go to the windows below instead.
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss(isPerformAnim: Boolean) {
        // Set first, so any switchContent that arrives during the dismiss animation is skipped.
        mIsDismissing = true

        // 切换进行中：完成动画到最终状态
        if (mIsSwitching && mSpringAnimation != null && mSpringAnimation!!.f()) {
            // Snapping here leaves the incoming view fully visible, not mid-fade, while the panel
            // animates out.
            completeSwitchAnimationToFinalState()
        }

        // 清理切换动画资源
        cleanupHeightAdaptiveResources()
        // Cleanup has already set the spring animation to null, so a switch after the next show
        // builds a new one.
        super.dismiss(isPerformAnim)
        if (LogUtils.isLoggableDebug()) {
            DialogLogUtil.logDismiss(
                " dismiss bottom dialog, anim = ", ", caller = ",
                isPerformAnim, Debug.getCallers(5), TAG
            )
        }
    }

    private fun initListeners() {
        // Runs each time the window computes its insets. The window accepts touches only inside
        // the given region, so points outside the sheet's rect reach what lies beneath. If the
        // sheet view is null, mTempRect keeps its last value, which is empty before the first
        // computation.
        mTouchRegionComputeListener = ViewTreeObserver.OnComputeInternalInsetsListener { info ->
            info.setTouchableInsets(ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION)
            mDesignBottomSheetFrameLayout?.getGlobalVisibleRect(mTempRect)
            info.touchableRegion.set(mTempRect)
        }

        setAnimationListener(mAnimationListener)
    }

    private fun findViews() {
        // Lookups run only while the outside view is unknown, so cached references are reused
        // after a success; a lookup that leaves mOutSideView null, or throws, is tried again on
        // the next call.
        if (mOutSideView == null) {
            try {
                mOutSideView = this.findViewById(R.id.panel_outside)
                mContainerView = findViewById(R.id.panel_content)
                mDesignBottomSheetFrameLayout =
                    findViewById(com.support.appcompat.R.id.design_bottom_sheet)
            } catch (_: java.lang.Exception) {
            }
        }
    }

    /**
     * 无缝切换 Dialog 内容
     * 上一个 View 淡出缩小，新 View 淡入放大
     *
     * @param newContentView 要切换到的新内容 View
     */
    fun switchContent(newContentView: View) {
        // Switching is refused from the start of dismiss until the next show.
        if (mIsDismissing) {
            LogUtils.w(TAG, "switchContent: dismiss in progress, skip this switch")
            return
        }

        // 检查新内容是否已经是当前内容
        val currentContent =
            mContainerView?.takeIf { it.childCount > 0 }?.getChildAt(0)
        // Compares references with the container's first child; an empty container gives null,
        // which never equals the non-null argument.
        if (currentContent == newContentView) {
            LogUtils.w(TAG, "switchContent: content is the same, skip this switch")
            return
        }

        val behavior = this.behavior as? COUIBottomSheetBehavior<*>
        if (behavior == null) {
            LogUtils.w(TAG, "switchContent: behavior is null")
        }
        // The panel is set to expanded even when the switch later fails because the container is
        // missing.
        behavior?.setPanelState(BottomSheetBehavior.STATE_EXPANDED)
        // 立即执行切换（快速连续调用时直接覆盖）
        performSwitchContent(newContentView)
    }

    /**
     * 内部方法：执行 switch content 操作，
     *
     *
     * 直接完成以下操作：
     * - 开启高度变化动画（不限制最大高度）
     * - 如果存在上一个子 View 就移除并播放消失动画
     * - 把新 View 添加到 Dialog 中并播放出现动画
     * - 完成
     *
     * @param newContentView 新的内容视图
     */
    private fun performSwitchContent(newContentView: View?) {
        val container = mContainerView
        if (container == null) {
            LogUtils.e(TAG, "Switch content failed,  container is null! ")
            return
        }

        // 标记切换开始
        mIsSwitching = true

        // 快速连续调用时直接取消上一个动画（直接覆盖）
        mSpringAnimation?.c()

        // 创建 SpringAnimation
        if (mSpringAnimation == null) {
            // Created once and reused across switches until cleanupHeightAdaptiveResources drops
            // it; the callbacks read mAddView and mRemoveView on each frame, so they follow
            // whichever switch started last.
            mSpringAnimation = COUIBottomSheetDialog.createContentChangeSpringAnimation().apply {
                b { _, value, _ ->
                    mCurrentAnimValue = value
                    // Converts the spring's frame value to progress, for example 5000 to 0.5.
                    updateView(mAddView, mRemoveView, value / CONTENT_CHANGE_FACTOR)
                }
                a { _, _, _, _ ->
                    // 结束 mRemoveView 附加的挂起动画
                    mRemoveView?.let { endMenuViewTransition(it) }
                    // Marks the switch as finished; mRemoveView stays set until the next switch or
                    // cleanup.
                    mIsSwitching = false
                }
            }
        }
        setHeightChangeAnim(true)
        setIsShowInMaxHeight(false)
        // 移除当前 Content View
        val removeChild = container.let { if (it.childCount > 0) it.getChildAt(0) else null }
        mRemoveView = removeChild
        removeChild?.let {
            // Started before removeView so that the parent keeps drawing the outgoing view while
            // it fades out, until endMenuViewTransition ends the transition.
            startMenuViewTransition(it)
            container.removeView(it)
        }


        // 把新视图添加到容器中
        mAddView = newContentView
        newContentView?.let {
            // 如果当前正在进行 Transition（重入）则跳过重设初始状态，让 ViewTransition 平滑继续。
            if (mTransitioningViews?.contains(it) != true) {
                newContentView.alpha = 0f
                newContentView.scaleX = 0.9f
                newContentView.scaleY = 0.9f
            }
            // Removes the view from the transition list, so from here on it is handled as a fresh
            // incoming view.
            endMenuViewTransition(newContentView)
            (it.parent as? ViewGroup)?.removeView(it)
            // The container now holds only the new view, at index 0, which the next switch reads
            // as the current content.
            container.addView(it)
        }
        // 弹簧动画从 0 运行到 CONTENT_CHANGE_FACTOR
        mSpringAnimation?.m(0f)
        mSpringAnimation?.p(CONTENT_CHANGE_FACTOR)
        container.requestLayout()
        if (LogUtils.isLoggableDebug()) {
            DebugLogHelper.log(
                " Switch dialog content, caller = ", Debug.getCallers(5), TAG
            )
        }
    }


    /**
     * 清理事件透明相关的资源
     */
    private fun cleanupEventTransparency() {
        // Removal errors are swallowed; the flag is cleared either way, so the next setup
        // registers again.
        if (mTouchRegionObserver != null && mTouchRegionComputeListener != null) {
            try {
                mTouchRegionObserver?.removeOnComputeInternalInsetsListener(mTouchRegionComputeListener)
            } catch (_: Exception) {
            }
            mTouchRegionObserver = null
        }
        isTouchRegionObserverInitialized = false
    }

    /**
     * 清理动画资源
     * 清理动画状态
     */
    private fun cleanupHeightAdaptiveResources() {
        // The animation reference is set to null so that the next switch creates a new spring with
        // fresh callbacks.
        mSpringAnimation?.c()
        mSpringAnimation = null

        // 清理正在进行的 ViewTransition 集合
        mTransitioningViews?.clear()

        // Clears the add and remove view references, so end callbacks or snapping after this touch
        // no view.
        resetHeightAdaptiveDialogState()
        mIsSwitching = false
    }

    /**
     * 完成切换动画到最终状态（用于销毁时保护状态）
     */
    private fun completeSwitchAnimationToFinalState() {
        // 取消动画
        mSpringAnimation?.c()

        // 将视图重置到最终状态
        mAddView?.apply {
            // These are the values updateView gives at full progress when both curve functions
            // return 1.
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
        }
        mRemoveView?.apply {
            alpha = 0f
            scaleX = 0.9f
            scaleY = 0.9f
            // 结束消失的视图的过渡
            endMenuViewTransition(this)
        }

        // 更新内部状态
        mCurrentAnimValue = CONTENT_CHANGE_FACTOR
        // Clearing the flag here stops the check in dismiss from snapping a second time.
        mIsSwitching = false

        // 记录日志
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "completeSwitchAnimationToFinalState: switch in progress, complete animation to final state"
            )
        }
    }

    /**
     * 启动 平滑切换动画 过程
     *
     */
    private fun startMenuViewTransition(view: View) {
        // The list is created on first use; a view already in it is not passed to
        // startViewTransition again, so each start is matched by at most one end.
        if (mTransitioningViews == null) mTransitioningViews = mutableListOf()
        val views = mTransitioningViews!!
        if (!views.contains(view)) {
            views.add(view)
            val parent = view.parent as? ViewGroup
            parent?.startViewTransition(view)
        }
    }

    /**
     * 结束 平滑切换动画 过程
     */
    private fun endMenuViewTransition(view: View) {
        // Does nothing until a transition list exists; after that it removes the view and ends the
        // transition on its current parent, if it has one.
        val views = mTransitioningViews ?: return
        views.remove(view)
        val parent = view.parent as? ViewGroup
        parent?.endViewTransition(view)
    }


    /**
     * 重置对话框内容视图状态
     */
    private fun resetHeightAdaptiveDialogState() {
        mAddView = null
        mRemoveView = null
        mCurrentAnimValue = 0f
    }

    /**
     * 更新切换过程中新视图和旧视图的属性
     *
     * @param addView    淡入的新视图（可为 null）
     * @param removeView 淡出的旧视图（可为 null）
     */
    private fun updateView(addView: View?, removeView: View?, progress: Float) {
        addView?.apply {
            // The new view moves from alpha 0 and scale 0.9 toward 1 along PanelAnimUtil's curve;
            // if addContentFun returns 0.5, its alpha is 0.5 and its scale is 0.95.
            val addContentFunc = PanelAnimUtil.addContentFun(progress)
            alpha = addContentFunc
            scaleX = 0.9f + (1.0f - 0.9f) * addContentFunc
            scaleY = scaleX
        }
        removeView?.apply {
            val removeContentFunc = PanelAnimUtil.removeContentFun(progress)
            alpha = 1.0f - removeContentFunc
            // If removeContentFun returns 0.5, the old view gets alpha 0.5 and scale 0.95, the
            // reverse of the incoming view.
            scaleX = 1.0f - (1.0f - 0.9f) * removeContentFunc
            scaleY = scaleX
        }
    }

    /**
     * 设置事件透明
     */
    private fun setupEventTransparency() {
        // 通过 outside view 的 ViewTreeObserver 注册触摸区域计算
        if (!isEventTransparent || isTouchRegionObserverInitialized) return
        findViews()
        val observer = mOutSideView?.viewTreeObserver ?: return
        // Using a dead observer throws, so registration is skipped here and tried again at the
        // next onStart.
        if (!observer.isAlive) return
        try {
            // Any failure leaves the flag false and the observer null, so a later call tries
            // again.
            mTouchRegionObserver = ViewTreeObserver(observer)
            mTouchRegionObserver?.addOnComputeInternalInsetsListener(mTouchRegionComputeListener)
            isTouchRegionObserverInitialized = true
        } catch (_: Exception) {
            isTouchRegionObserverInitialized = false
            mTouchRegionObserver = null
        }
    }

    /**
     * Wraps each show or dismiss animation in a begin/end trace pair of its own type; a trace
     * closes only if both its start and its end callbacks fire.
     */
    private val mAnimationListener: COUIBottomSheetDialog.OnAnimationListener =
        object : COUIBottomSheetDialog.OnAnimationListener {
            override fun onDismissAnimationEnd() {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.BOTTOM_SHEET_DIALOG_DISMISS)
                super.onDismissAnimationEnd()
            }

            override fun onDismissAnimationStart() {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.BOTTOM_SHEET_DIALOG_DISMISS)
                super.onDismissAnimationStart()
            }

            override fun onShowAnimationEnd() {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.BOTTOM_SHEET_DIALOG_SHOW)
                super.onShowAnimationEnd()
            }

            override fun onShowAnimationStart() {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.BOTTOM_SHEET_DIALOG_SHOW)
                super.onShowAnimationStart()
            }
        }
}
