/*
 * Controls the compact look of a suggestion card hosted in a TitleCardView: a rounded background
 * view drawn behind the other children, and the title's text alpha. Both are shown or hidden
 * according to CardDisplayState and to the kind of child currently shown. Adding a child through
 * onAddChildView sets a SuggestShowViewType. A change of type either reapplies the static style of
 * the current display state, or hides the background and shows the title at once. The convert
 * methods animate background alpha and title alpha with two lazily built springs, whose end
 * listeners read the state at that moment and settle both to its final values. onMeasure
 * recomputes mCompactMarginRect and applies it to the background and to the loading, error and
 * permission children, and release undoes those layout changes, removes the background and drops
 * the springs.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.graphics.Rect
import android.os.Debug
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.dynamicanimation.animation.FloatValueHolder
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.SpringForceFactory
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.TitleCardView
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.model.CardViewType

/**
 * Owns only the lazily created background and the two springs; everything else is read through
 * titleCardView on each access, so cardTitle, launcher and the state manager may be null at any
 * call.
 */
class SuggestNoPaddingViewWrapper(private val titleCardView: TitleCardView) : ISuggestNoPaddingView {

    companion object {
        const val TAG = "LauncherCardView-Suggest"
        private const val ANIM_BOUNCE = 0f
        private const val ANIM_RESPONSE = 0.2f
        private const val ANIM_VELOCITY = 0f
    }

    /**
     * Margins shared by the background and the loading, error and permission children.
     * calculatePaddingRect fills it in place during onMeasure, and until then it stays all zeros.
     */
    private val mCompactMarginRect = Rect()

    private val cardTitle: BubbleTextView?
        get() = titleCardView.title

    /**
     * Starts as NoneView and is written only by setSuggestShowViewType, so that every real change
     * reaches onShowViewTypeChanged.
     */
    private var _showViewType: SuggestShowViewType = SuggestShowViewType.NoneView
    val suggestShowViewType: SuggestShowViewType
        get() = _showViewType

    /**
     * Created lazily by initCompactBgView and inserted at index 0 of titleCardView so it draws
     * beneath the other children; releaseAnim clears this reference.
     */
    private var mCompactBgView: View? = null

    // 背景view的动画
    private var mCompactBgAnim: COUISpringAnimation? = null

    /**
     * Built lazily by initCompactTitleAnim and set back to null by releaseAnim.
     */
    private var mCompactTitleAnim: COUISpringAnimation? = null

    /**
     * Reads the text alpha through BubbleTextView.TEXT_ALPHA_PROPERTY, giving 0f when there is no
     * title; animateCompactTitle checks it before seeding a hide.
     */
    private val titleAlpha: Float
        get() = cardTitle?.let {
            BubbleTextView.TEXT_ALPHA_PROPERTY.get(it)
        } ?: 0f

    internal val launcher: Launcher?
        get() = titleCardView.getLauncher()

    private val suggestCardStateManager: CardStateManager?
        get() = titleCardView.appSuggestCardStateManager

    /**
     * Runs when the title spring ends and uses the state at that moment, not the target that was
     * requested. For example, a show that finishes after the state became SPREAD leaves the title
     * at alpha 0. A null or other state only logs, and the alpha stays wherever the spring left
     * it.
     */
    private fun handleTitleAnimEnd(state: CardDisplayState?) {
        when (state) {
            CardDisplayState.COMPACT -> {
                showCompactTitle()
            }
            CardDisplayState.COMPACT_NO_TITLE, CardDisplayState.SPREAD -> {
                hideCompactTitle()
            }
            else -> {
                LogUtils.w(TAG, "${logCardInfo()} Title Unknown state: $state")
            }
        }
    }

    /**
     * Both compact states end fully visible; SPREAD ends at alpha 0 and GONE, so a hidden
     * background takes no layout space.
     */
    private fun handleBgAnimEnd(state: CardDisplayState?) {
        when (state) {
            CardDisplayState.COMPACT, CardDisplayState.COMPACT_NO_TITLE -> {
                showCompactBg()
            }
            CardDisplayState.SPREAD -> {
                hideCompactBg()
            }
            else -> {
                LogUtils.w(TAG, "${logCardInfo()} Bg Unknown state: $state")
            }
        }
    }

    /**
     * Copies mCompactMarginRect into a FrameLayout child's margins (left to marginStart, right to
     * marginEnd) and clears gravity, writing params back only when something differs. Example:
     * rect (12, 8, 12, 20) on params with zero margins and CENTER gravity sets all four margins
     * and returns true; an immediate second call returns false. A child without FrameLayout params
     * gets false and is not touched.
     */
    private fun adjustChildViewParams(childView: View): Boolean {
        (childView.layoutParams as? FrameLayout.LayoutParams)?.let {
            var changed = false
            val gravity = Gravity.NO_GRAVITY
            if (it.gravity != gravity) {
                it.gravity = gravity
                changed = true
            }
            if (it.topMargin != mCompactMarginRect.top ||
                it.bottomMargin != mCompactMarginRect.bottom ||
                it.marginStart != mCompactMarginRect.left ||
                it.marginEnd != mCompactMarginRect.right
            ) {
                it.topMargin = mCompactMarginRect.top
                it.bottomMargin = mCompactMarginRect.bottom
                it.marginStart = mCompactMarginRect.left
                it.marginEnd = mCompactMarginRect.right
                changed = true
            }
            if (changed) {
                childView.layoutParams = it
                LogUtils.i(TAG, "${logCardInfo()} adjustChildViewParams view=$childView")
                return true
            }
        }
        return false
    }

    /**
     * 调整CompactStyle的背景布局参数
     */
    private fun adjustCompactBgLayoutParams(width: Int, height: Int) {
        LogUtils.i(TAG, "${logCardInfo()} adjustCompactBgLayoutParams mCompactBgView=$mCompactBgView")
        // Needs the launcher and the workspace's current page as a CellLayout; if either is
        // missing, the rect keeps its previous values.
        launcher ?: return
        val cellLayout = launcher?.workspace?.let {
            it.getPageAt(it.currentPage) as? CellLayout
        } ?: return

        // The rect is filled from the measured width only, since height is not passed on; the
        // background is adjusted only if it already exists.
        titleCardView.calculatePaddingRect(launcher!!, cellLayout, width, mCompactMarginRect)
        mCompactBgView?.let {
            if (adjustChildViewParams(it)) {
                LogUtils.i(TAG, "${logCardInfo()} adjustLayoutParams width=$width, rect=${mCompactMarginRect}")
            }
        }
    }

    /**
     * 调整card加载view
     */
    private fun adjustDefaultCardViewLayoutParams() {
        titleCardView.defaultCard?.let {
            adjustChildViewParams(it)
        }
    }

    /**
     * 执行动画，显示或隐藏背景
     */
    private fun animateCompactBg(show: Boolean) {
        LogUtils.i(TAG, "${logCardInfo()} ${if (show) "show" else "hide"}CompactBgAnim running=${mCompactBgAnim?.j}, alpha=${mCompactBgView?.alpha}，visible=${mCompactBgView?.visibility}")
        // Creating the view and the spring first ensures both exist before their fields are set
        // below.
        initCompactBgView()
        initCompactBgAnim()
        if (show) {
            // A show on a background that is not VISIBLE sets the spring's d to 0f and e to true,
            // and puts the view at alpha 0 before making it VISIBLE. A background that is already
            // visible keeps its current alpha.
            if (mCompactBgView?.visibility != View.VISIBLE) {
                mCompactBgAnim?.apply {
                    d = 0f
                    e = true
                }
                mCompactBgView?.alpha = 0f
                mCompactBgView?.visibility = View.VISIBLE
            }
        } else {
            // A hide sets d to 1f and e to true and forces VISIBLE only while j is false; when j
            // is true these are left unchanged.
            mCompactBgAnim?.apply {
                if (!j) {
                    d = 1f
                    e = true
                    mCompactBgView?.visibility = View.VISIBLE
                }
            }
        }
        // Both branches end by calling p with 1f to show or 0f to hide; handleBgAnimEnd later
        // settles the final alpha and visibility.
        mCompactBgAnim?.p(if (show) 1f else 0f)
    }

    /**
     * 执行动画，显示或隐藏背景和标题
     */
    private fun animateCompactInfo(showBg: Boolean, showTitle: Boolean) {
        // When isShowErrorLayout reports true, nothing is animated, leaving the fixed look set by
        // onShowErrorView.
        if (isShowErrorLayout()) {
            return
        }
        animateCompactBg(showBg)
        animateCompactTitle(showTitle)
    }

    /**
     * 执行动画，显示或隐藏标题
     */
    private fun animateCompactTitle(show: Boolean) {
        val hideAppName = cardTitle?.let {
            !it.shouldTextBeVisible()
        } ?: false
        LogUtils.i(
            TAG,
            "${logCardInfo()} ${if (show) "show" else "hide"}CompactTitleAnim "
                + "running=${mCompactTitleAnim?.j}, alpha=${cardTitle?.alpha},hideAppName=$hideAppName"
        )
        // When the title text should not be visible, no spring is created or run and the alpha is
        // left as it is.
        if (hideAppName) return
        initCompactTitleAnim()
        mCompactTitleAnim?.apply {
            // Fields are seeded only while j is false. A hide seeds d with 1f only when the title
            // alpha is exactly 1f, so a title at 0.4 gets no seed.
            if (!j) {
                if (show) {
                    d = 0f
                    e = true
                } else {
                    if (titleAlpha == 1f) {
                        // 终点为透明，从1开始动效才有意义
                        d = 1f
                        e = true
                    }
                }
            }
        }
        // The final title alpha is then set by handleTitleAnimEnd through setTitleAlpha, which
        // applies the state rules.
        mCompactTitleAnim?.p(if (show) 1f else 0f)
    }

    /**
     * 给CompactBg设置裁切
     */
    private fun clipCompactBgView(bgView: View) {
        // Without a launcher or icon profile, the view stays unclipped. The corner radius comes
        // from the current icon size in pixels.
        val dp = launcher?.deviceProfile?.icon() ?: return
        val iconSize = dp.iconSizePx
        // 用大文件夹的radius
        val bgRadius = IconUtils.getBigFolderOrCardRadius(titleCardView.context, iconSize)
        LauncherCardUtil.clipCardView(bgView, bgRadius.toFloat(), false, true)
        LogUtils.i(TAG, "${logCardInfo()} clipCompactBgView: iconSize=$iconSize, radius=$bgRadius")
    }


    /**
     * 创建spring动画
     */
    private fun createSpringAnimation(
        onValueUpdate: (value: Float) -> Unit,
        onAnimEnd: (state: CardDisplayState?) -> Unit
    ): COUISpringAnimation {
        val spring = SpringForceFactory.create(1f, ANIM_BOUNCE, ANIM_RESPONSE)
        // The FloatValueHolder subclass turns each value the spring writes into a callback, so the
        // spring can drive plain view properties.
        return object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                onValueUpdate(value)
            }
        }.let {
            COUISpringAnimation(it).apply {
                c = 0f
                setSpring(spring)
                k(1f / 256f)
                // Reads the state when the spring ends rather than when it started, so the end
                // handler follows the latest state.
                addEndListener { _, _, _, _ ->
                    onAnimEnd(suggestCardStateManager?.getState())
                }
            }
        }
    }

    /**
     * 隐藏背景
     */
    private fun hideCompactBg() {
        // Creating the view here means even a hide adds the background to the card if it was
        // missing.
        initCompactBgView()
        mCompactBgView?.apply {
            alpha = 0f
            visibility = View.GONE
        }
    }

    /**
     * 隐藏标题
     */
    private fun hideCompactTitle() {
        setTitleAlpha(0f)
    }

    /**
     * 初始化CompactBg动画
     */
    private fun initCompactBgAnim() {
        // Built once and reused until releaseAnim clears it; each value update goes straight to
        // the background alpha.
        if (mCompactBgAnim != null) return
        mCompactBgAnim = createSpringAnimation(
            onValueUpdate = {
                mCompactBgView?.alpha = it
            },
            onAnimEnd = { state ->
                LogUtils.i(TAG, "${logCardInfo()} Bg CompactAnim End state=$state")
                handleBgAnimEnd(state)
            }
        )
    }

    /**
     * 初始化CompactTitle动画
     */
    private fun initCompactTitleAnim() {
        // Each update sets the text alpha directly, bypassing the state filter in setTitleAlpha;
        // only the end handler goes through that filter.
        if (mCompactTitleAnim != null) return
        mCompactTitleAnim = createSpringAnimation(
            onValueUpdate = {
                cardTitle?.setTextAlpha(it)
            },
            onAnimEnd = { state ->
                LogUtils.i(TAG, "${logCardInfo()} Title CompactAnim End state=$state")
                handleTitleAnimEnd(state)
            }
        )
    }

    // 当现实为错误布局或者错误异常
    private fun isShowErrorLayout(): Boolean {
        // Depends on enum declaration order: any type declared at or after EngineAbnormalView
        // counts as an error layout, so reordering SuggestShowViewType changes this result.
        val ret = suggestShowViewType.ordinal >= SuggestShowViewType.EngineAbnormalView.ordinal
        LogUtils.i(TAG, "${logCardInfo()} isShowErrorLayout = suggestShowViewType=${suggestShowViewType}")
        return ret
    }

    internal fun logCardInfo(): String {
        // Log prefix; empty when the card gives no info.
        return titleCardView.logCardInfo() ?: ""
    }

    /**
     * Applies the static style of the current state with no animation; a null or unlisted state
     * changes nothing.
     */
    private fun onShowEngineNormalView() {
        val state = titleCardView.appSuggestCardStateManager?.getState()
        LogUtils.i(TAG, "${logCardInfo()} onShowEngineNormalView cardDisplayState=$state")
        when (state) {
            CardDisplayState.SPREAD -> {
                initSpreadStyle()
            }
            CardDisplayState.COMPACT -> {
                initCompactStyle()
            }
            CardDisplayState.COMPACT_NO_TITLE -> {
                initCompactNoTitleStyle()
            }
            else -> {}
        }
    }

    /**
     * 异常、错误、无权限或加载中时，隐藏背景，直接显示标题
     */
    private fun onShowErrorView() {
        // Hides the background and shows the title regardless of display state; the title stays
        // hidden only when its text should not be visible.
        hideCompactBg()
        showCompactTitleDirect()
    }

    /**
     * 当新来一个viewtype时，根据viewtype控制背景和标题的显示
     */
    private fun onShowViewTypeChanged() {
        // Reached only on a real change of type. NoneView and any other type fall into the empty
        // branch, so returning to NoneView leaves the current alphas in place.
        when (suggestShowViewType) {
            SuggestShowViewType.EngineNormalView -> {
                onShowEngineNormalView()
            }
            SuggestShowViewType.EngineAbnormalView, SuggestShowViewType.ErrorView,
            SuggestShowViewType.NoPermissionView, SuggestShowViewType.LoadingView -> {
                onShowErrorView()
            }
            else -> {}
        }
    }

    /**
     * 释放相关的动画
     */
    internal fun releaseAnim() {
        LogUtils.i(TAG, "${logCardInfo()} releaseAnim")
        // Calls c on both springs before dropping them. Nulling mCompactBgView makes the next
        // initCompactBgView build a new view, while removeCompactBg is the step that takes the old
        // one out of titleCardView.
        mCompactBgAnim?.c()
        mCompactTitleAnim?.c()
        mCompactBgAnim = null
        mCompactTitleAnim = null
        mCompactBgView = null
    }

    /**
     * 移除Suggest背景
     */
    private fun removeCompactBg() {
        LogUtils.i(TAG, "${logCardInfo()} removeCompactBg")
        // Has to run before releaseAnim, which nulls the reference this method uses.
        mCompactBgView?.let {
            titleCardView.removeView(it)
        }
    }

    /**
     * 重置child的layoutParams
     */
    private fun resetChildLayoutParams(childView: View) {
        (childView.layoutParams as? FrameLayout.LayoutParams)?.let {
            // Inverse of adjustChildViewParams: restores CENTER gravity and zero margins, and
            // writes params back only when a value differs.
            var changed = false
            if (it.gravity != Gravity.CENTER) {
                it.gravity = Gravity.CENTER
                changed = true
            }
            if (it.topMargin != 0 ||
                it.bottomMargin != 0 ||
                it.marginStart != 0 ||
                it.marginEnd != 0
            ) {
                it.topMargin = 0
                it.bottomMargin = 0
                it.marginStart = 0
                it.marginEnd = 0
                changed = true
            }
            if (changed) {
                childView.layoutParams = it
                LogUtils.i(TAG, "${logCardInfo()} resetChildLayoutParams view=$childView")
            }
        }
    }

    /**
     * 重置各个子控件都初始值
     */
    private fun resetLayoutParams() {
        // 重置加载动画的位置
        titleCardView.defaultCard?.let {
            // Only children still attached and parented are reset; detached ones keep their
            // adjusted margins.
            if (it.isAttachedToWindow && it.parent != null) {
                resetChildLayoutParams(it)
            }
        }

        // 重置errorView的位置
        titleCardView.errorStatLayoutView?.let {
            if (it.isAttachedToWindow && it.parent != null) {
                resetChildLayoutParams(it)
            }
        }

        // 重置权限view的位置
        titleCardView.permissionView?.let {
            if (it.isAttachedToWindow && it.parent != null) {
                resetChildLayoutParams(it)
            }
        }
    }

    /**
     * 设置标题透明值
     * @param value 标题透明值
     */
    private fun setTitleAlpha(value: Float) {
        // In an error layout the value is applied as is. Otherwise any value of 0 or less is
        // applied, but a positive value passes only in COMPACT or with no state. For example, 1f
        // in SPREAD is logged and dropped, while 0f in SPREAD is applied.
        if (isShowErrorLayout()) {
            // 发生错误时，不考虑状态变化
            cardTitle?.setTextAlpha(value)
        } else {
            val state = suggestCardStateManager?.getState()
            if (value <= 0 || state == CardDisplayState.COMPACT || state == null) {
                // 在小于等于0，等于COMPACT，以及状态为空的情况下
                cardTitle?.setTextAlpha(value)
                if (value == 1f) {
                    LogUtils.d(TAG, "${logCardInfo()} setTitleAlpha alpha=1," +
                        "caller=${Debug.getCallers(15)}")
                }
            } else {
                LogUtils.i(TAG, "setTitleAlpha state not support, state=$state")
            }
        }
    }

    /**
     * 显示指定背景
     */
    private fun showCompactBg() {
        initCompactBgView()
        mCompactBgView?.apply {
            alpha = 1f
            visibility = View.VISIBLE
        }
    }

    /**
     * 显示标题
     */
    private fun showCompactTitle() {
        // Never raises a title whose text should stay hidden; setTitleAlpha still filters by
        // state.
        if (cardTitle?.shouldTextBeVisible() == false) {
            LogUtils.i(TAG, "${logCardInfo()} showCompactTitle hideAppName true")
            return
        }
        LogUtils.d(TAG, "${logCardInfo()} showCompactTitle,caller=${Debug.getCallers(15)}")
        setTitleAlpha(1f)
    }

    /**
     * 直接显示标题，不考虑状态
     */
    private fun showCompactTitleDirect() {
        // Same guard, but sets the alpha directly and skips the state filter; onShowErrorView
        // relies on this.
        if (cardTitle?.shouldTextBeVisible() == false) {
            LogUtils.i(TAG, "${logCardInfo()} showCompactTitleDirect hideAppName true")
            return
        }
        LogUtils.d(TAG, "${logCardInfo()} showCompactTitleDirect,caller=${Debug.getCallers(15)}")
        cardTitle?.setTextAlpha(1f)
    }

    /**
     * Maps COMPACT_NO_TITLE to background on and title off.
     */
    override fun convertToCompactNoTitle() {
        animateCompactInfo(true, false)
    }

    /**
     * COMPACT turns both on.
     */
    override fun convertToCompactStyle() {
        animateCompactInfo(true, true)
    }

    /**
     * SPREAD turns both off; the end listeners then set the background to GONE and the title alpha
     * to 0.
     */
    override fun convertToSpreadStyle() {
        animateCompactInfo(false, false)
    }

    /**
     * 直接获取mCompactMarginRect，但调用该方法的前提是，必须保证mCompactMarginRect有值,虽然是个成员变量，但只有用到时才会有值
     */
    fun getCompactBgMarginRect(): Rect {
        // Returns the field itself, so callers see later onMeasure updates, and any change a
        // caller makes alters the margins used next.
        return mCompactMarginRect
    }

    /**
     * 初始化CompactBg背景view
     */
    fun initCompactBgView() {
        // Returns early once a background exists, so callers may invoke it freely.
        if (mCompactBgView != null) return
        val context = titleCardView.context
        val bgView = SuggestCompactBgView(context)

        LogUtils.i(TAG, "${logCardInfo()} initCompactBgView")
        // A newly constructed view is normally not attached yet, so the blur background is then
        // created by a listener on first attach, which removes itself after one run.
        if (bgView.isAttachedToWindow) {
            launcher?.cardBlurManager?.createDefaultBackground(bgView, true)
        } else {
            bgView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    bgView.removeOnAttachStateChangeListener(this)
                    launcher?.cardBlurManager?.createDefaultBackground(bgView, true)
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }

        if (!bgView.isAttachedToWindow) {
            LogUtils.i(TAG, "${logCardInfo()} doOnDetach")
            launcher?.cardBlurManager?.removeBlurView(bgView)
            releaseAnim()
        } else {
            bgView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                }

                override fun onViewDetachedFromWindow(v: View) {
                    bgView.removeOnAttachStateChangeListener(this)
                    LogUtils.i(TAG, "${logCardInfo()} doOnDetach")
                    launcher?.cardBlurManager?.removeBlurView(bgView)
                    releaseAnim()
                }
            })
        }
        // Clipping, insertion at index 0 with MATCH_PARENT params, and the margin adjustment
        // follow the listener setup, so the view sits under all other children, inset by the
        // current mCompactMarginRect.
        clipCompactBgView(bgView)
        titleCardView.addView(bgView, 0, FrameLayout.LayoutParams(-1, -1))
        mCompactBgView = bgView
        adjustChildViewParams(bgView)
    }

    /**
     * 现实CompactNoTitle状态对应都样式，需求是显示背景，不显示标题
     */
    override fun initCompactNoTitleStyle() {
        LogUtils.i(TAG, "${logCardInfo()} initCompactNoTitleStyle")
        showCompactBg()
        hideCompactTitle()
    }

    /**
     * 显示Compact状态对应都样式，需求是显示背景，显示标题
     */
    override fun initCompactStyle() {
        // The title reaches 1f only if the state check in setTitleAlpha passes.
        LogUtils.i(TAG, "${logCardInfo()} initCompactStyle")
        showCompactBg()
        showCompactTitle()
    }

    /**
     * 现实Spread状态对应都样式，需求是不显示背景，不显示标题
     */
    override fun initSpreadStyle() {
        LogUtils.i(TAG, "${logCardInfo()} initSpreadStyle")
        hideCompactBg()
        hideCompactTitle()
    }

    /**
     * 处理内部指定的view
     */
    fun onAddChildView(childView: View) {
        // Each check compares against a known child of titleCardView and sets margins before the
        // type. If several matched in one call, the last matching branch would decide the type.
        if (childView == titleCardView.errorStatLayoutView) {
            adjustErrorLayoutParams()
            setSuggestShowViewType(SuggestShowViewType.ErrorView)
        }

        if (childView == titleCardView.permissionView) {
            adjustNoPermissionParams()
            setSuggestShowViewType(SuggestShowViewType.NoPermissionView)
        }

        if (childView == titleCardView.defaultCard) {
            adjustDefaultCardViewLayoutParams()
            setSuggestShowViewType(SuggestShowViewType.LoadingView)
        }

        if (childView == titleCardView.card?.getView()) {
            LogUtils.i(TAG, "${logCardInfo()} onAddChildView Engine Layout,cardViewType=${titleCardView.getCardViewType()}")
            // A Normal card view maps to EngineNormalView, and any other CardViewType maps to
            // EngineAbnormalView.
            setSuggestShowViewType(if (titleCardView.getCardViewType() == CardViewType.Normal) SuggestShowViewType.EngineNormalView else SuggestShowViewType.EngineAbnormalView)
        }
        LogUtils.i(TAG, "${logCardInfo()} onAddChildView childView = $childView,children=${titleCardView.children.toList()}")
    }

    /**
     * 处理自身和内部初始化view的测量
     */
    fun onMeasure(measuredWidth: Int, measuredHeight: Int) {
        // Runs on every measure so margins follow the current page and width. Each adjust call
        // writes params only when values differ, so repeated measures do not keep requesting
        // layout.
        adjustCompactBgLayoutParams(measuredWidth, measuredHeight)
        adjustDefaultCardViewLayoutParams()
        adjustErrorLayoutParams()
        adjustNoPermissionParams()
    }

    /**
     * 释放相关的资源
     */
    fun release() {
        // Order matters: params are reset and the background removed while references are still
        // held. Then the springs and view reference are dropped, and finally the type returns to
        // NoneView, which triggers no style change.
        resetLayoutParams()
        removeCompactBg()
        releaseAnim()
        setSuggestShowViewType(SuggestShowViewType.NoneView)
    }

    fun resetCardLoadingBg() {
        // Only logs the current loading view; nothing is modified.
        val bg = titleCardView.defaultCard
        LogUtils.i(TAG, "${logCardInfo()} resetCardLoadingBg bg = $bg")
    }

    /**
     * 给card加载view设置背景
     */
    fun setCardLoadingBg() {
        LogUtils.i(TAG, "${logCardInfo()} setCardLoadingBg")
        // The blur is created either at once when attached or through a listener on attach; each
        // detach listener removes itself and the blur view.
        titleCardView.defaultCard?.let {
            if (it.isAttachedToWindow) {
                LogUtils.i(TAG, "${logCardInfo()} setCardLoadingBg attach")
                launcher?.cardBlurManager?.createDefaultBackground(it, true)
            } else {
                // The blur made on the first attach is removed on the detach after it.
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        LogUtils.i(TAG, "${logCardInfo()} setCardLoadingBg attach")
                        launcher?.cardBlurManager?.createDefaultBackground(v, true)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        it.removeOnAttachStateChangeListener(this)
                        LogUtils.i(TAG, "${logCardInfo()} setCardLoadingBg detach")
                        launcher?.cardBlurManager?.removeBlurView(v)
                    }
                })
            }
            if (!it.isAttachedToWindow) {
                LogUtils.i(TAG, "${logCardInfo()} setCardLoadingBg detach")
                launcher?.cardBlurManager?.removeBlurView(it)
            } else {
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        it.removeOnAttachStateChangeListener(this)
                        LogUtils.i(TAG, "${logCardInfo()} setCardLoadingBg detach")
                        launcher?.cardBlurManager?.removeBlurView(v)
                    }
                })
            }
        }
        // Margins are applied whether or not the loading view is attached.
        adjustDefaultCardViewLayoutParams()
    }

    /**
     * 设置标题都透明值
     * @see setTitleAlpha
     */
    fun setCardTitleAlpha(alpha: Float) {
        setTitleAlpha(alpha)
    }

    /**
     * 根据cardviewType设置为EngineNormalView或EngineAbnormalView
     */
    fun setCardViewType(cardviewType: CardViewType) {
        LogUtils.i(TAG, "${logCardInfo()} setCardViewType suggestShowViewType=$suggestShowViewType,cardviewType=$cardviewType")
        // Acts only while the current type's ordinal is 2 or less in declaration order; types
        // declared later keep their value. The mapping matches the one in onAddChildView.
        if (suggestShowViewType.ordinal <= 2) {
            setSuggestShowViewType(if (cardviewType == CardViewType.Normal) SuggestShowViewType.EngineNormalView else SuggestShowViewType.EngineAbnormalView)
        }
    }

    /**
     * 设置ShowViewType具体都值，以及切换后的一些动作
     * @see SuggestShowViewType
     */
    fun setSuggestShowViewType(value: SuggestShowViewType) {
        LogUtils.d(TAG, "${logCardInfo()} setShowViewType viewType=$value, oldValue=$_showViewType, caller=${Debug.getCallers(20)}")
        // A duplicate value is stored but triggers nothing, so setting LoadingView twice runs
        // onShowViewTypeChanged once. The value is stored before the handler runs because the
        // handler reads suggestShowViewType.
        var change = false
        if (_showViewType != value) {
            change = true
        }
        _showViewType = value
        if (change) {
            onShowViewTypeChanged()
        }
    }

    /**
     * 根据卡片状态设置标题的可见性
     */
    fun setTextVisibility(visible: Boolean) {
        // A hide takes effect at once when the text should never be visible, and with no state a
        // request is applied as is. Otherwise showing is allowed only in COMPACT or an error
        // layout, and hiding only in SPREAD or COMPACT_NO_TITLE; for example, a hide in COMPACT is
        // ignored.
        val state = suggestCardStateManager?.getState()
        LogUtils.i(TAG, "${logCardInfo()} setTextVisibility v=$visible,state=$state")
        if (!visible) {
            if (cardTitle?.shouldTextBeVisible() == false) {
                LogUtils.i(TAG, "${logCardInfo()} setTextVisibility hideAppName=true")
                cardTitle?.setTextVisibility(false)
                return
            }
        }
        if (state == null) {
            LogUtils.i(TAG, "${logCardInfo()} setTextVisibility v=$visible,state is null")
            cardTitle?.setTextVisibility(visible)
            return
        }
        if (visible && (state == CardDisplayState.COMPACT || isShowErrorLayout())) {
            cardTitle?.setTextVisibility(true)
        } else if (!visible && (state == CardDisplayState.SPREAD || state == CardDisplayState.COMPACT_NO_TITLE)) {
            cardTitle?.setTextVisibility(false)
        }
    }

    /**
     * 调整权限view的布局参数
     */
    fun adjustNoPermissionParams() {
        // Called from onMeasure and onAddChildView; when no permission view exists, nothing
        // happens.
        titleCardView.permissionView?.let {
            adjustChildViewParams(it)
        }
    }

    /**
     * 如果有错误,调整整体都位置
     */
    fun adjustErrorLayoutParams() {
        // Same margin rule as the other children; when there is no error view, nothing happens.
        titleCardView.errorStatLayoutView?.let {
            adjustChildViewParams(it)
        }
    }
}
