/*
 * Hosts the floating icon views of a launcher icon animation and tracks the animation's source.
 * begin shows the container and records the source view, its CellLayout screen id, the hotseat and
 * open flags, and the workspace scrollX. finish hides and clears it once every begin is matched,
 * while reset clears it at once. In between, doTranslationIfNeeded follows workspace scrolling,
 * alphaChanged follows the source screen's alpha, and hideFloatingIconView hides a running
 * animation and restores the source icon. While the bracket space animation runs, setVisibility
 * drops VISIBLE, so begin cannot show the container then.
 */
package com.android.launcher3.views

import android.content.Context
import android.os.Debug
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.android.common.config.AnimLogPrinter
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.Launcher
import com.android.launcher3.BaseActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.viewcontainer.GridRecyclerView
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.atomic.AtomicInteger

class FloatingIconViewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The cast throws unless the context resolves to a Launcher, so this view can only be built
     * inside one.
     */
    private val mLauncher: Launcher = BaseActivity.fromContext(context) as Launcher
    private var isBracketSpaceRunning = false
    /**
     * Workspace scrollX taken at begin; it is the baseline for calculateScrollX.
     */
    private var mWorkspaceBeginScrollX = 0
    /**
     * True from construction until begin, and true again after the last finish or after reset.
     */
    private var mFinished = true
    private var mIsOpenAnim = false
    var mOriginalView: View? = null
    private var mHotseatIcon = false

    /**
     * doTranslationIfNeeded translates only while this is not above 0.
     */
    private var mCurrentWindowAlpha = 1.0f
    /**
     * Screen id of the CellLayout two levels above the source view; alphaChanged acts only for a
     * matching id.
     */
    private var mParentScreenId = INVALID_SCREEN_ID

    // Counts nested states: begin +1, finish -1
    private var stateCounter = AtomicInteger(0)

    fun begin(isHotseat: Boolean, originalView: View?, isOpenAnim: Boolean) {
        LogUtils.i(TAG, "Begin.")
        mIsOpenAnim = isOpenAnim
        stateCounter.incrementAndGet()
        mFinished = false
        visibility = VISIBLE
        alpha = 1.0f
        mWorkspaceBeginScrollX = mLauncher.workspace.scrollX
        mHotseatIcon = isHotseat
        mOriginalView = originalView
        // A source view not nested in a CellLayout gets -1, so alphaChanged then reacts only to a
        // screen id of -1.
        mParentScreenId =
            if (originalView?.parent?.parent is CellLayout) (originalView?.parent?.parent as CellLayout).screenId else INVALID_SCREEN_ID
    }

    /**
     * Changes the animation direction for a reused animation without touching the counter, the
     * visibility or the recorded source.
     */
    fun updateForBlockReuse(isOpenAnim: Boolean) {
        mIsOpenAnim = isOpenAnim
    }

    fun updateForFivReuse(originalView: View?) {
        mOriginalView = originalView
    }

    /**
     * For example, after two begins the first finish leaves the counter at 1 and the container
     * stays shown, and the second finish hides it. An extra finish at 0 drops the counter to -1,
     * and set(0) brings it back.
     */
    fun finish() {
        DisplayDensityLogger.logValue(stateCounter.get(), "finish stateCounter.get() = ", TAG)
        if (stateCounter.decrementAndGet() > 0) {
            LogUtils.d(TAG, "finish cannot set invisible as multiple begins called")
            return
        }
        stateCounter.set(0)
        mFinished = true
        mWorkspaceBeginScrollX = 0
        visibility = GONE
        alpha = 0f
        translationX = 0f
        mOriginalView = null
        mParentScreenId = INVALID_SCREEN_ID
    }

    /**
     * Unlike finish, this ignores outstanding begins and clears everything at once.
     */
    fun reset() {
        LogUtils.i(TAG, "reset.")
        stateCounter.set(0)
        mFinished = true
        mWorkspaceBeginScrollX = 0
        visibility = GONE
        alpha = 0f
        translationX = 0f
        mOriginalView = null
        mParentScreenId = INVALID_SCREEN_ID
    }

    fun setBracketSpaceRunning(running: Boolean) {
        isBracketSpaceRunning = running
    }

    /**
     * While the bracket space animation runs, requests to become VISIBLE are ignored.
     */
    override fun setVisibility(visibility: Int) {
        // GONE and INVISIBLE still go through. A VISIBLE that is dropped here is not applied again
        // when setBracketSpaceRunning(false) is called.
        if (isBracketSpaceRunning && visibility == VISIBLE) {
            return
        }
        super.setVisibility(visibility)
    }

    private fun calculateScrollX(): Int {
        // For example, if begin saw scrollX 1080 and the workspace is now at 0, this gives 1080
        // and the container moves right by 1080 px.
        return mWorkspaceBeginScrollX - mLauncher.workspace.scrollX
    }

    val isFinished: Boolean
        get() = mFinished

    private fun isTouchPointInView(ev: MotionEvent?): Boolean {
        return ev != null && isTransformedTouchPointInView(ev.x, ev.y, this, null)
    }

    /**
     * pass a touchevent to floatingiconviewcontainer
     */
    fun dispatchTouchEventIfPossible(ev: MotionEvent?): Boolean {
        // Gives false without dispatching when the point is outside, so the caller can send the
        // event elsewhere.
        return if (ev != null && isTouchPointInView(ev)) {
            dispatchTouchEvent(ev)
        } else {
            false
        }
    }

    fun setWindowAlpha(windowAlpha: Float) {
        mCurrentWindowAlpha = windowAlpha
    }

    fun doTranslationIfNeeded() {
        // Applies only to a running close animation of a non-hotseat icon while the window alpha
        // is 0 or less.
        if (!mFinished && !mIsOpenAnim && !mHotseatIcon && !(mCurrentWindowAlpha > 0f)) {
            translationX = calculateScrollX().toFloat()
        }
    }

    fun alphaChanged(alpha: Float, alphaScreenId: Int) {
        // The container takes the alpha of its source screen only, and only during a running,
        // non-hotseat close animation.
        if (!mFinished && !mIsOpenAnim && !mHotseatIcon && mParentScreenId == alphaScreenId) {
            this.alpha = alpha
        }
    }

    /**
     * 隐藏仍在动画中的 fi view，并恢复其下原始图标的状态
     */
    fun hideFloatingIconView() {

        // Does not change mFinished or the counter, so finish or reset is still needed afterwards.
        // Alpha goes to 0 before the source icon is shown again.
        if (!isFinished && alpha > 0f) {//fi view 未结束且可见时，将其隐藏
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.print(
                    "now is floatingiconview animating, set floatingiconviewcontainer alpha and originalview visiable. getCallers: ",
                    Debug.getCallers(CALL_DEPATH),
                    TAG)
            }
            alpha = 0f
            // 解除fi view 下的原始view的隐藏
            (mOriginalView as? OplusBubbleTextView)?.setIconVisibleForFIView(true)
            //重置icon绘制信息、同时释放其绑定状态
            IconSurfaceManager.INSTANCE.get().forceReleaseAllIconSurface(mLauncher, mOriginalView, true, true)
            //重置一些复用关键状态
            (mOriginalView as? OplusBubbleTextView)?.resetRecentReverseOpts()
            //重置某些morphlayer 复用关键参数
            (mOriginalView as? IMorphIconView)?.let {
                (it as? GridRecyclerView)?.resetRecentReverseOpts()
            }
        }
    }

    companion object {
        private const val TAG = "FloatingIconViewContainer"

        /**
         * 调用的透明度恢复的来源
         */
        //工作区触发的透明度恢复逻辑
        const val WORKSPACE_TRANSITION = 1

        //点击文件夹打开时触发的透明度恢复逻辑
        const val CLICK_TO_OPEN_FOLDER = 2

        //来自默认的allapps页进入allapps动画,相关入口统一标注这个类型
        const val TO_ALL_APPS = 3

        //来自默认的assistant页动画,相关入口统一标注这个类型
        const val TO_ASSISTANT_SCREEN = 4

        //来自默认的launcher页点击应用启动时起的动画,相关入口统一标注这个类型
        const val CLICK_TO_OPEN_APP = 5

        //来自默认的launcher页下拉特定区域进入globalsearch时的动画,相关入口统一标注这个类型
        const val PULL_DOWN_TO_GLOBAL_SEARCH = 6

        //来自默认的launcher页下拉进入下拉面板时的动画,，相关入口统一标注这个类型
        const val PULL_DOWN_TO_CONTROL_CENTER = 7

        //来自默认的进入新闻流的动画,相关入口统一标注这个类型
        const val TO_BROWSER_NEWS = 8
        private const val INVALID_SCREEN_ID = -1

        /**
         * Call stack depth for the caller log in hideFloatingIconView.
         */
        const val CALL_DEPATH = 5
    }
}
