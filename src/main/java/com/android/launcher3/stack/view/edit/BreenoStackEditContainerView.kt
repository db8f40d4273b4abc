/*
 * Adds Breeno card behaviour to the stack edit container, where the state of the item view model
 * decides what a finished horizontal swipe does. State 1 opens a default card editing screen in
 * the UMS package and then restores the card. State 2 enters phase 1 and asks the group card for
 * an action menu, whose callback either runs the delete animation or restores the card. A delete
 * icon is drawn over the children whenever the shared draw parameter's animation fraction is above
 * zero, and either the spring property or setDeleteIconVisible can set that fraction. The swipe
 * and delete-view handlers act only after setItemViewModel has been called, and the close menu
 * needs setGroupCard.
 */
package com.android.launcher3.stack.view.edit

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.accessibility.AccessibilityEvent
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.airbnb.lottie.LottieAnimationView
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.SwitchStateRenderer
import com.android.launcher3.BaseActivity
import com.android.launcher3.DeviceProfile
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.android.statistics.StackGroupStatisticsManager
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.stack.ItemViewModel

/**
 * 负责Breeno 栈卡片的编辑/关闭交互.
 */
class BreenoStackEditContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : StackEditContainerView(
    context, attrs, defStyleAttr
) {

    companion object {
        private const val TAG = "BreenoStackEditContainerView"

        /**
         * Breeno组卡编辑的REQUEST_CODE
         */
        const val REQUEST_CODE_BREENO_GROUP_CARD_EDIT = 20251031

        /**
         * 确认关闭
         */
        const val SHOW_ACTION_MENU_CODE_CONFIRM = 1

        /**
         * 取消关闭
         */
        const val SHOW_ACTION_MENU_CODE_CANCEL = 0

        /**
         * UMS包名
         */
        const val PACKAGE_NAME_UMS = "com.oplus.garsatia.ums"

        private const val ACTION_EDIT_DEFAULT_CARD = "oplus.intent.action.EDIT_DEFAULT_CARD"

        /**
         * 删除图标的动画进度
         */
        private val DELETE_ICON_FRACTION =
            object : FloatPropertyCompat<BreenoStackEditContainerView>("delete_icon_fraction") {
                override fun getValue(view: BreenoStackEditContainerView): Float {
                    return view.mSwitchStateDrawParam.mAnimationFraction
                }

                // Writes the spring's value into the shared draw parameter and invalidates, so
                // dispatchDraw redraws the icon at the new progress; without invalidate the value
                // would change with no visible update.
                override fun setValue(view: BreenoStackEditContainerView, value: Float) {
                    view.mSwitchStateDrawParam.mAnimationFraction = value
                    view.invalidate()
                }
            }
    }

    /**
     * 获取当前ViewModel, 用于去区分是编辑的场景, 还是关闭的场景.
     */
    var mItemViewModel: ItemViewModel? = null
        /**
         * Public writes go through setItemViewModel.
         */
        private set

    private var mGroupCard: IGroupCard? = null

    /**
     * The RTL flag is read once here, when the field is initialised during construction.
     */
    private val mSwitchStateDrawParam = SwitchStateRenderer.WidgetStateSwitchDrawParam(mIsRtl)

    // 气泡样式及参数等信息
    private val mRenderer: SwitchStateRenderer?

    init {
        val launcher: BaseActivity? = CommonUtils.getLauncher()
        // The renderer is looked up once at construction; if no launcher or profile is available
        // it stays null and dispatchDraw never draws the icon.
        mRenderer = launcher?.deviceProfile?.icon()?.mSwitchStateRenderer
    }

    /**
     * Spring bound to DELETE_ICON_FRACTION on this view, so every animated value goes through
     * setValue above.
     */
    private var mDeleteIconAnim = COUISpringAnimation(this, DELETE_ICON_FRACTION).apply {
        k(0.00390625f)
    }.apply {
        ViewSpringAnimationHelper.setSpringType(
            this,
            StackEditAnimationHelper.StackSpringType.BREENO_DELETE_ICON_SCALE
        )
    }

    // 跳转到默认卡片编辑页面
    private fun startDefaultCardSetting(context: Launcher) {
        // The flag is set before the launch so it is already true while the editor starts; if the
        // launch throws, the error is logged and the flag is cleared again.
        runCatching {
            Stack.setIsStartActivityFromStack(true)
            val intent = Intent(ACTION_EDIT_DEFAULT_CARD).setPackage(PACKAGE_NAME_UMS)
            context.startActivityForResult(intent, REQUEST_CODE_BREENO_GROUP_CARD_EDIT)
        }.onFailure { e ->
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "Failed to start activity!", e)
            }
            Stack.setIsStartActivityFromStack(false)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the delete icon is painted on top of them.
        super.dispatchDraw(canvas)
        // 绘制删除图标
        val mParam = mSwitchStateDrawParam
        // A fraction of 0, for example after setDeleteIconVisible(false), skips the icon entirely.
        if (mParam.mAnimationFraction > 0) {
            mRenderer?.drawDeleteIcon(
                canvas, mParam, 100, false, true,
                false, false
            )
        }
    }

    override fun getItemFocusOrHoverRadius(): Float {
        val launcher: BaseActivity? = CommonUtils.getLauncher()
        launcher?.let { activity ->
            val deviceProfile: DeviceProfile? = activity.deviceProfile
            // Falls back to a zero radius when the profile, its cell layout or its config is
            // missing.
            if (deviceProfile == null || deviceProfile.cellLayout() == null || deviceProfile.config() == null) {
                return 0.0f
            }

            // The icon size is computed for the current grid's columns and rows, and the radius
            // below is derived from that size.
            val cellLayoutTmp = deviceProfile.cellLayout().getIconSizeTmp(
                deviceProfile?.config()
                    ?.numColumns ?: 0, deviceProfile?.config()?.numRows ?: 0
            )

            return IconUtils.getBigFolderOrCardRadius(
                LauncherApplication.getAppContext(),
                cellLayoutTmp.toFloat()
            )
        }

        // Reached only when there is no launcher.
        return 0.0f
    }

    /**
     * 相对于View的外框,及增加的padding实际的焦点框
     */
    override fun getItemFocusOrHoverRect(): RectF {
        val padding = resources.getDimensionPixelSize(
            R.dimen.carousel_bg_padding
        )
        // Insets the view's bounds by the padding on every side; a 200x100 view with padding 8
        // gives (8, 8, 192, 92).
        return RectF(
            padding.toFloat(),
            padding.toFloat(),
            (width - padding).toFloat(),
            (height - padding).toFloat()
        )
    }

    override fun getItemFocusRadiusWeight(info: ItemInfo?): Float {
        // Constant weight; the item info is not consulted.
        return 1.1f
    }

    override fun isSupportDelete(): Boolean {
        // Only states 1 and 2 allow the delete gesture; a null model or any other state returns
        // false.
        return mItemViewModel?.state == 1 ||
                mItemViewModel?.state == 2
    }

    override fun isSupportTwoPhasesToDelete(): Boolean {
        // State 1 takes a single phase because the swipe opens the editor directly; every other
        // case, including a null model, uses two phases.
        return !(mItemViewModel != null && mItemViewModel!!.state == 1)
    }

    override fun onCreateDeleteView(icon: LottieAnimationView) {
        val context: Context = this.context
        val isNightMode = StackUtils.Views.isNightMode(context)
        // With a null model nothing is set on the icon, not even a click listener.
        mItemViewModel?.let {
            val lightRawId = when (it.state) {
                1 -> R.raw.stack_edit_icon
                2 -> R.raw.stack_mute_icon
                else -> null
            }

            val nightRawId = when (it.state) {
                1 -> R.raw.stack_edit_icon_night
                2 -> R.raw.stack_mute_icon_night
                else -> null
            }

            // States other than 1 and 2 leave the icon's animation unchanged but still get the
            // delete description and click listener.
            if (isNightMode) {
                nightRawId?.let { id -> icon.setAnimation(id) }
            } else {
                lightRawId?.let { id -> icon.setAnimation(id) }
            }

            val contentDescription = when (it.state) {
                1 -> context.getString(R.string.app_edit)
                2 -> context.getString(R.string.confirm_close)
                else -> context?.getString(R.string.btn_delete)
            }

            icon.setContentDescription(contentDescription)

            // A tap on the icon takes the same path as a finished delete swipe.
            icon.setOnClickListener { onScrollingXFinishedToDelete() }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val carouselBgPadding: Int =
            resources.getDimensionPixelSize(R.dimen.carousel_bg_padding)
        val carouselBgContentPadding: Int =
            resources.getDimensionPixelSize(R.dimen.USCard_inner_margin)
        // The background covers the whole view.
        mSwitchStateDrawParam.widgetBackgroundBounds.set(
            0, 0,
            this.width, this.height
        )
        // Inner bounds offset the padding by the carousel padding horizontally and the inner
        // margin vertically; with width 300, paddingLeft and paddingRight 10 and carousel padding
        // 8, left is -2 and right is 282.
        mSwitchStateDrawParam.widgetBoundsWithoutPadding.set(
            -this.paddingLeft + carouselBgPadding,
            -this.paddingTop + carouselBgContentPadding,
            this.width - this.paddingRight - carouselBgPadding,
            this.height - this.paddingBottom - carouselBgContentPadding
        )
    }

    override fun onScrollingXFinishedToDelete(velocity: Float) {
        // A local copy is kept because the field is cleared later in the state 1 branch.
        val scrollingXState = mScrollXState
        scrollingXState?.isAtPhase1 = true

        mItemViewModel?.let {
            if (it.state == 1) {
                val launcher: Launcher? = CommonUtils.getLauncher()
                // After the editor is launched the card is restored, the layout reset and the
                // scroll state dropped, so no delete animation follows.
                launcher?.let { activity -> startDefaultCardSetting(activity) }
                onScrollingXFinishedToRecover()
                scrollingXState?.resetLayout?.invoke()
                mScrollXState = null
                // 录入指标统计
                StackGroupStatisticsManager.statsBreenoEditCard()
            } else if (it.state == 2) {
                // 第一阶段一键关闭
                StackGroupStatisticsManager.statsBreenoCloseCard()
                // Phase 1 is entered before the menu is shown, so the card stays in phase 1 while
                // the user decides.
                onScrollingXFinishedToPhase1()
                mGroupCard?.showActionMenu(it) { code ->
                    if (LogUtils.isLoggableDebug()) {
                        ConfigLogUtils.logDebug(
                            code,
                            "onScrollingXFinishedToDelete, showActionMenu, code: ",
                            TAG
                        )
                    }
                    // Only the confirm code deletes; cancel and any other code restore the card.
                    if (code == SHOW_ACTION_MENU_CODE_CONFIRM) {
                        // 第二阶段确认关闭, 先更新标记位,再执行关闭
                        mIsPlayingDeleteAnim = true
                        mScrollXState?.isAtPhase1 = true
                        setupScrollingToDeleteAnim(velocity)
                        mDeleteViewAnimSet?.let { set ->
                            mScrollXState?.onDelete?.invoke(this@BreenoStackEditContainerView, set)
                        }
                        mScrollXState = null
                    } else {
                        onScrollingXFinishedToRecover()
                        mScrollXState = null
                    }
                }
            }
        }
    }

    /**
     * 处于初始状态且方向为-1时, 弹出提示.
     */
    override fun onScrollingXFinishedToRecoverFromInitialState(direction: Float) {
        mItemViewModel?.let { viewModel ->
            if (direction != -1.0f) {
                // Only a direction of exactly -1 goes on; with state 0 the group card shows its
                // toast.
                return
            }

            if (viewModel.state == 0) {
                mGroupCard?.showToast()
            }
        }
    }

    /**
     * Hands 1 or 0 to the delete icon spring, whose values reach the draw parameter through
     * DELETE_ICON_FRACTION; setDeleteIconVisible sets the fraction instead.
     */
    fun playDeleteIconAnim(isShow: Boolean) {
        if (isShow) {
            mDeleteIconAnim.p(1f)
        } else {
            mDeleteIconAnim.p(0f)
        }
    }

    override fun reqAccessibilityFocus() {
        // The scene name becomes the spoken label, or null when no model is set.
        contentDescription = mItemViewModel?.sceneName
        isFocusableInTouchMode = true
        requestFocus()
        // The focused event is sent after requestFocus so accessibility services announce the
        // label set above.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    fun setDeleteIconVisible(isShow: Boolean) {
        mSwitchStateDrawParam.mAnimationFraction = if (isShow) 1.0f else 0.0f
        invalidate()
    }

    fun setItemViewModel(viewModel: ItemViewModel) {
        // isSupportDelete, onCreateDeleteView and both swipe handlers read this model.
        mItemViewModel = viewModel
    }

    fun setGroupCard(groupCard: IGroupCard) {
        mGroupCard = groupCard
    }
}
