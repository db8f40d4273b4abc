/*
 * Launcher version of the stack edit container that decides whether a card may be deleted, builds
 * its delete button and records how a card was removed. Deletion is refused when
 * CustomWidgetHelper marks the card held in the view's tag as non-removable. The delete button
 * click reports click-type statistics, statsRemoveCard reports slide-over types, and each picks a
 * toggle variant when the toggle bar state is active.
 */
package com.android.launcher3.stack.view.edit

import android.content.Context
import android.util.AttributeSet
import android.view.accessibility.AccessibilityEvent
import com.airbnb.lottie.LottieAnimationView
import com.android.launcher.operators.CustomWidgetHelper
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.statistics.StackGroupStatisticsManager

class LauncherStackEditContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : StackEditContainerView(context, attrs, defStyle) {

    override fun isSupportDelete(): Boolean {
        return !isDisableRemoveByPolicy()
    }

    override fun onCreateDeleteView(view: LottieAnimationView) {
        // The night-mode check runs only when the delete view is created, so the animation asset
        // is not swapped later from here.
        view.setAnimation(
            if (StackUtils.Views.isNightMode(context)) R.raw.stack_delete_icon_night
            else R.raw.stack_delete_icon
        )
        view.contentDescription = context?.getString(R.string.btn_delete)
        // isSupportDelete is checked on every click, so the policy is read at click time. A
        // refused click neither deletes nor records statistics.
        view.setOnClickListener {
            if (isSupportDelete()) {
                onScrollingXFinishedToDelete()
                StackGroupStatisticsManager.statsRemoveCard(
                    if (StackUtils.ToggleBar.isToggleBarState()) {
                        StackGroupStatisticsManager.RemoveCardWayType.CLICK_DEL_BUTTON_IN_TOGGLE.description
                    } else {
                        StackGroupStatisticsManager.RemoveCardWayType.CLICK_DEL_BUTTON.description
                    }
                )
            }
        }
    }

    private fun isDisableRemoveByPolicy(): Boolean {
        val customWidgetHelper = CustomWidgetHelper.getInstance()
        val specialCard = customWidgetHelper.getSpecialCard()
        val specialWidgets = customWidgetHelper.getSpecialWidgets()
        // With no special cards or widgets there is nothing to match, so deletion stays allowed
        // without looking at the tag.
        if (specialCard.isEmpty() && specialWidgets.isEmpty()) return false
        // A tag that is null or not an ItemInfo also allows deletion.
        val cardItemInfo = tag as? ItemInfo ?: return false
        val launcher = CommonUtils.getLauncher()
        return customWidgetHelper.isDisableRemoveCard(cardItemInfo) || customWidgetHelper
            .isDisableRemoveWidget(cardItemInfo, launcher, specialWidgets)
    }

    override fun onScrollingXFinishedToDelete(velocity: Float) {
        // The flags are set before the delete animation is set up and before onDelete runs, so the
        // callback sees the state already marked.
        mIsPlayingDeleteAnim = true
        mScrollXState?.isAtPhase1 = true
        setupScrollingToDeleteAnim(velocity)
        // onDelete only runs when setup produced an animation set. mScrollXState is cleared
        // afterwards, so a second call skips both safe-call steps.
        mDeleteViewAnimSet?.let {
            mScrollXState?.onDelete?.invoke(this, it)
        }
        mScrollXState = null
    }

    override fun reqAccessibilityFocus() {
        val cardItemInfo = tag as? ItemInfo
        contentDescription = cardItemInfo?.title
        // In touch mode, requestFocus on a view that is not focusable in touch mode does not take
        // focus, so this flag has to be set first.
        isFocusableInTouchMode = true
        requestFocus()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    override fun statsRemoveCard() {
        // Mirrors the click branch in onCreateDeleteView, but with the slide-over way types.
        StackGroupStatisticsManager.statsRemoveCard(
            if (StackUtils.ToggleBar.isToggleBarState()) {
                StackGroupStatisticsManager.RemoveCardWayType.SLIDE_OVER_AREA_DEL_IN_TOGGLE.description
            } else {
                StackGroupStatisticsManager.RemoveCardWayType.SLIDE_OVER_AREA_DEL.description
            }
        )
    }
}
