/*
 * Forwards every group card callback to a replaceable inner IGroupCardCallback, so the holder can
 * keep one stable callback object while the real receiver is swapped or cleared through
 * innerCallback. Each override passes its arguments through unchanged. When innerCallback is null
 * the call does nothing: methods that return a view or object yield null, and the two Boolean
 * methods report false. Only onLoadFinished adds behaviour of its own, logging the current inner
 * receiver before forwarding.
 */
package com.android.launcher3.card.groupcard

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import com.oplus.basecommon.log.LogUtils
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupChildCardState
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.stack.ItemViewModel

/**
 * innerCallback is a mutable var, so it may be reassigned between calls; each method reads it at
 * call time, and a null value turns that call into a no-op.
 */
class GroupCardCallback(var innerCallback: IGroupCardCallback?) : IGroupCardCallback {

    override fun onTargetViewChanged(
        view: View,
        radius: FloatArray,
        ev: MotionEvent,
    ) {
        innerCallback?.onTargetViewChanged(view, radius, ev)
    }

    override fun updateTargetView(view: View, ev: MotionEvent) {
        innerCallback?.updateTargetView(view, ev)
    }

    override fun updateItemFinalScale(finalScale: Float) {
        innerCallback?.updateItemFinalScale(finalScale)
    }

    override fun onMessage(code: Int, data: String) {
        innerCallback?.onMessage(code, data)
    }

    override fun onExpandStack(
        itemList: MutableList<ItemViewModel>,
        focusIndex: Int,
        openStackType: String,
        direction: Int,
        initialVelocity: Float,
    ) {
        innerCallback?.onExpandStack(itemList, focusIndex, openStackType, direction, initialVelocity)
    }

    override fun onCloseStack() {
        innerCallback?.onCloseStack()
    }

    override fun onTitleChanged(title: String) {
        innerCallback?.onTitleChanged(title)
    }

    /**
     * Returns null both when the inner callback yields no view and when there is no inner
     * callback, so a caller cannot tell these two cases apart.
     */
    override fun onIconChanged(): View? {
        return innerCallback?.onIconChanged()
    }

    override fun invokeMethod(methodName: String, params: Map<String?, Any?>?): Any? {
        return innerCallback?.invokeMethod(methodName, params)
    }

    override fun onRequestBlur(
        targetView: View,
        needBlur: Boolean,
        extras: Map<String, Any>,
    ): Boolean {
        // With no inner callback the blur request is reported as not handled (false).
        return innerCallback?.onRequestBlur(targetView, needBlur, extras) ?: false
    }

    override fun onChildStateChanged(
        cardIdentity: CardIdentity,
        state: GroupChildCardState,
    ) {
        innerCallback?.onChildStateChanged(cardIdentity, state)
    }

    override fun doPullDownAnimation(finalScale: Float, progress: Float) {
        innerCallback?.doPullDownAnimation(finalScale, progress)
    }

    override fun onLoadFinished(success: Boolean) {
        // A finished load with a null receiver is otherwise dropped silently, so logging the
        // receiver here makes that case visible.
        LogUtils.i(TAG, "onLoadFinished:innerCallback:${innerCallback}")
        innerCallback?.onLoadFinished(success)
    }

    override fun onStartActivity(view: View, radius: FloatArray, intentList: List<Intent>) {
        innerCallback?.onStartActivity(view, radius, intentList)
    }

    override fun onStackUpdate(itemList: MutableList<ItemViewModel>) {
        innerCallback?.onStackUpdate(itemList)
    }

    override fun onLoadStart() {
        innerCallback?.onLoadStart()
    }

    override fun onDisplayStateChanged(state: GroupCardDisplayState) {
        innerCallback?.onDisplayStateChanged(state)
    }

    override fun onMessage(code: Int, data: String, extraMap: Map<String, Any>?) {
        innerCallback?.onMessage(code, data, extraMap)
    }

    override fun onGroupCardViewInAnimation(isInAnimation: Boolean) {
        innerCallback?.onGroupCardViewInAnimation(isInAnimation)
    }

    override fun onGroupCardModeChanged(isSupportSceneAbility: Boolean) {
        innerCallback?.onGroupCardModeChanged(isSupportSceneAbility)
    }

    override fun onLongClick(popupItems: Popup?): Boolean {
        // A null inner callback reports the long click as not consumed (false).
        return innerCallback?.onLongClick(popupItems) ?: false
    }

    companion object {
        private const val TAG = "GroupCardCallback"
    }
}
