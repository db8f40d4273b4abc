/*
 * Sets out what the plugin's group card does for the host. The host binds the info, sets layout
 * values, passes on touches and animations, and reads back the title, icon, children and states.
 * About half the methods have empty or fixed default bodies, so a group card needs to write only
 * the rest. Callers must expect those defaults, such as null, false or an empty map, from cards
 * that do not override them.
 */
package garsatia.app.groupcard.plugininterface

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import garsatia.app.Card
import garsatia.app.ICardLifecycle
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.popup.Popup

/** A group card: a card that shows a stack or carousel of child cards, made by the plugin. */
interface IGroupCard : Card {
    fun bindGroupCardInfo(context: Context, groupCardInfo: GroupCardInfo, bundle: Bundle?)
    fun setChildCardJumpAction(view: View)
    fun setGap(gap: Int)
    fun setMargin(margin: Int)
    fun getTitle(): String
    fun getIcon(): View?
    fun getChildCardDataInfo(containScreenShot: Boolean): List<GroupChildCardDataInfo>?
    fun setChildCardDataInfo(data: List<GroupChildCardDataInfo>)
    fun getDisplayState(): GroupCardDisplayState
    fun getPopupItems(): Popup?
    fun refresh(): Boolean
    /**
     * Returns null by default; unlike the callback's invokeMethod, it takes keys that are non-null
     * strings.
     */
    fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? = null
    fun playAnimation(animAction: AnimAction)
    fun setDrawPicForDrag(isDrawPicForDrag: Boolean)
    /**
     * May return null, so callers need a fallback for a card that has no state.
     */
    fun getLoadingState(): GroupCardLoadingState?
    fun setCurrentLocation(page: Int)
    fun startGroupCardExposure()
    fun dispatchTouchEventFromHost(event: MotionEvent)
    fun onPopupStateChange(isPopup: Boolean)
    /**
     * Overrides Card's handler with an empty body, so a group card ignores a failed render unless
     * it overrides this again.
     */
    override fun onRenderFailed() {}
    fun onScrollState(state: Int) {}
    /** Empty unless the group card lays out again for a new size. */
    fun onSizeChange(width: Int, height: Int) {}
    fun setRefreshable(refreshable: Boolean)
    /**
     * sendMessage and both replyMessage forms do nothing by default; the replies have the same
     * shapes as the callback's two onMessage forms.
     */
    fun sendMessage(code: Int, msg: String) {}
    fun replyMessage(code: Int, msg: String) {}
    fun replyMessage(code: Int, msg: String, extraMap: Map<String, Any>?) {}
    /** Empty unless the group card draws differently with or without the host's blur and alpha. */
    fun notifyHostBlurAbilityChanged(isBlurSupplied: Boolean, isAlphaSupplied: Boolean) {}
    fun setIsBright(isBright: Boolean)
    fun getLifeCycleState(): ICardLifecycle.LifeCycleValue

    /** Empty unless the group card shows its items as a carousel. */
    fun initCarouselViews(
        items: List<garsatia.app.groupcard.stack.ItemViewModel>?,
        startIndex: Int,
        swipable: Boolean,
        autoPlay: Boolean
    ) {}

    fun clearCarouselViews() {}

    /** Empty unless the group card opens a stack of its own. */
    fun openStack(stackName: String?) {}

    fun onItemChangeAnimationEnd() {}

    /** Whether the group card offers the named optional feature (such as "stackOpen"); none by default. */
    fun isSupportFeature(feature: String): Boolean = false

    /** Empty unless the group card has animator parameters to hand the host. */
    fun getAnimatorParams(): MutableMap<String, Any?> = mutableMapOf()

    /** The group card's "more" menu entries (such as "menuName"), or null when it has none. */
    fun getMorePopup(): MutableMap<String, String>? = null

    /** Empty unless the group card shows a toast of its own (its default message when null). */
    fun showToast(message: String? = null) {}

    /**
     * Empty unless the group card shows an action menu for the item; [action] gets the code of
     * the chosen entry.
     */
    fun showActionMenu(item: garsatia.app.groupcard.stack.ItemViewModel?, action: ((Int) -> Unit)?) {}
}
