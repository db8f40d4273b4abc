/*
 * The host must implement every method, since none has a default body. The group card calls these
 * as its loading, stack, display state, children and touches change. onMessage comes in two forms,
 * and the extras of the second may be null.
 */
package garsatia.app.groupcard

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.stack.ItemViewModel

/** What a group card tells its host: loading, display state, stack and child changes, touches. */
interface IGroupCardCallback {
    fun onTargetViewChanged(view: View, radius: FloatArray, ev: MotionEvent)
    fun updateTargetView(view: View, ev: MotionEvent)
    fun updateItemFinalScale(finalScale: Float)
    fun onMessage(code: Int, data: String)
    fun onMessage(code: Int, data: String, extraMap: Map<String, Any>?)
    /**
     * focusIndex points into itemList, and items of the same type arrive again through
     * onStackUpdate.
     */
    fun onExpandStack(
        itemList: MutableList<ItemViewModel>,
        focusIndex: Int,
        openStackType: String,
        direction: Int,
        initialVelocity: Float,
    )
    fun onCloseStack()
    fun onTitleChanged(title: String)
    fun onIconChanged(): View?
    fun invokeMethod(methodName: String, params: Map<String?, Any?>?): Any?
    fun onRequestBlur(targetView: View, needBlur: Boolean, extras: Map<String, Any>): Boolean
    /**
     * The child is named by a CardIdentity value, not by the JSON text that GroupChildCardDataInfo
     * holds.
     */
    fun onChildStateChanged(cardIdentity: CardIdentity, state: GroupChildCardState)
    fun doPullDownAnimation(finalScale: Float, progress: Float)
    fun onLoadStart()
    fun onLoadFinished(success: Boolean)
    fun onStartActivity(view: View, radius: FloatArray, intentList: List<Intent>)
    fun onStackUpdate(itemList: MutableList<ItemViewModel>)
    fun onDisplayStateChanged(state: GroupCardDisplayState)
    fun onGroupCardViewInAnimation(isInAnimation: Boolean)
    fun onGroupCardModeChanged(isSupportSceneAbility: Boolean)
    fun onLongClick(popupItems: Popup?): Boolean
}
