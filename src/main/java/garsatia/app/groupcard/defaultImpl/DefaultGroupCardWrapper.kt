/*
 * DefaultGroupCardWrapper is a minimal IGroupCard that builds a DefaultGroupCardView once, at
 * construction, configures it from the GroupCardConfig, and hands that same view to the host
 * through getView. Only setMargin and playAnimation reach the view; setGap, setIsBright and
 * onHostChange just log. Most getters return fixed values such as NOT_DISPLAYED, STATE_NONE,
 * Unknown, false or null, and many callbacks are empty bodies or defer to the interface's default
 * implementations through super. The only state it holds is the reference to that view.
 */
package garsatia.app.groupcard.defaultImpl

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import logging.PantanalLogger

import garsatia.app.ICardLifecycle
import garsatia.app.OnLoadCallback
import garsatia.app.UIDataInterceptor
import garsatia.app.bean.CardCategory
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.groupcard.GroupCardConfig
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.stack.ItemViewModel
import garsatia.foundation.utils.RequiresVersionSdk

/**
 * context and groupCardConfig are plain constructor parameters, used only in init and not kept as
 * properties.
 */
class DefaultGroupCardWrapper(
    context: Context,
    groupCardConfig: GroupCardConfig,
) : IGroupCard {

    /**
     * It is nullable even though init always assigns it, so every use goes through ?. and would be
     * a silent no-op if it were null; nothing here ever clears it.
     */
    private var defaultGroupCardView: DefaultGroupCardView? = null

    init {
        PantanalLogger.i(TAG, "init,groupCardConfig:$groupCardConfig")
        // The view is created before initView runs, and initView applies the config before any
        // getView call can expose it to the host.
        defaultGroupCardView = DefaultGroupCardView(context)
        defaultGroupCardView?.initView(groupCardConfig)
    }

    override fun getCardType(): CardCategory {
        return CardCategory.GROUP_CARD
    }

    override fun getDisplayState(): GroupCardDisplayState {
        // This is a constant, not tracked state: it stays NOT_DISPLAYED even after the view has
        // been handed out and shown.
        return GroupCardDisplayState.NOT_DISPLAYED
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getIcon(): View? {
        return null
    }

    override fun getPopupItems(): Popup? {
        return null
    }

    override fun getUIData(): GarsatiaUIData? {
        return null
    }

    override fun getView(): View? {
        PantanalLogger.i(TAG, "getView")
        // Every call returns the same instance created in init, not a new view.
        return defaultGroupCardView
    }

    /**
     * The body is empty, so the view reference survives releaseView, and later getView calls still
     * return it.
     */
    override fun releaseView() {
    }

    /**
     * Returns null whether or not containScreenShot is set.
     */
    override fun getChildCardDataInfo(containScreenShot: Boolean): List<GroupChildCardDataInfo>? {
        return null
    }

    override fun setChildCardDataInfo(data: List<GroupChildCardDataInfo>) {
    }

    override fun bindGroupCardInfo(context: Context, groupCardInfo: GroupCardInfo, bundle: Bundle?) {
    }

    override fun setRefreshable(refreshable: Boolean) {
    }

    override fun load(callback: OnLoadCallback) {
    }

    override fun load(bundle: Bundle, callback: OnLoadCallback) {
    }

    override fun refresh(): Boolean {
        // Nothing is reloaded, and the call always reports false.
        return false
    }

    override fun release() {
    }

    override fun setGap(gap: Int) {
        // The gap is only logged and never applied to the view, unlike the margin in setMargin.
        PantanalLogger.i(TAG, "setGap,gap:$gap")
    }

    override fun setMargin(margin: Int) {
        PantanalLogger.i(TAG, "setMargin,margin:$margin")
        // The margin is passed straight to the view, so the wrapper keeps no copy of it.
        defaultGroupCardView?.setMargin(margin)
    }

    override fun getLoadingState(): GroupCardLoadingState {
        return GroupCardLoadingState.STATE_NONE
    }

    override fun getLifeCycleState(): ICardLifecycle.LifeCycleValue {
        return ICardLifecycle.LifeCycleValue.Unknown
    }

    override fun setIsBright(isBright: Boolean) {
        PantanalLogger.i(TAG, "setIsBright,isBright:$isBright")
    }

    override fun playAnimation(animAction: AnimAction) {
        PantanalLogger.i(TAG, "playAnimation,animAction:$animAction")
        // The view decides how to animate; the wrapper only logs the action and forwards it.
        defaultGroupCardView?.playAnimation(animAction)
    }

    override fun onScrollState(state: Int) {
        // Calls through super use the IGroupCard default implementations, so behaviour here is
        // whatever those defaults do.
        super.onScrollState(state)
    }

    override fun exitLongPressMode() {
    }

    override fun dispatchTouchEventFromHost(event: MotionEvent) {
    }

    override fun setCurrentLocation(page: Int) {
    }

    override fun startGroupCardExposure() {
    }

    override fun onHostChange(jsonString: String) {
        // Only the length of the JSON string is logged, not its content.
        PantanalLogger.i(TAG, "onHostChange,jsonString = ${jsonString.length}")
    }

    override fun initCarouselViews(
        items: List<ItemViewModel>?,
        startIndex: Int,
        swipable: Boolean,
        autoPlay: Boolean,
    ) {
        super.initCarouselViews(items, startIndex, swipable, autoPlay)
    }

    override fun clearCarouselViews() {
        super.clearCarouselViews()
    }

    override fun setChildCardJumpAction(view: View) {
    }

    override fun setDrawPicForDrag(isDrawPicForDrag: Boolean) {
    }

    override fun setUIDataInterceptor(interceptor: UIDataInterceptor) {
        super.setUIDataInterceptor(interceptor)
    }

    override fun getInnerCard(): Any? {
        return super.getInnerCard()
    }

    /**
     * The RequiresVersionSdk marker is attached to the override, while the body itself only defers
     * to the interface default.
     */
    @RequiresVersionSdk(version = 1002054)
    override fun setAllowCardRefreshable(allowRefreshable: Boolean) {
        super.setAllowCardRefreshable(allowRefreshable)
    }

    override fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? {
        return super.invokeMethod(methodName, params)
    }

    override fun getCustomConfig(key: String): Any? {
        // Returns null for every key, so no custom config is exposed.
        return null
    }

    override fun getMorePopup(): MutableMap<String, String>? {
        return super.getMorePopup()
    }

    override fun performMenuItemClickAction(
            action: String,
            extraMap: Map<String, Any>?
    ): Boolean {
        // Returns false for every action and extraMap, and no action is performed.
        return false
    }

    override fun showToast(message: String?) {
        super.showToast(message)
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onShow() {
    }

    override fun onHide() {
    }

    override fun onSubscribe() {
    }

    override fun onUnsubscribe() {

    }

    override fun onDragStart() {
    }

    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        // Returns false regardless of needReplaceChannel.
        return false
    }

    override fun onPopupStateChange(isPopup: Boolean) {
    }

    override fun onForceUpdate(value: ICardLifecycle.LifeCycleValue) {
        super.onForceUpdate(value)
    }

    override fun getAnimatorParams(): MutableMap<String, Any?> {
        return super.getAnimatorParams()
    }

    override fun showActionMenu(item: ItemViewModel?, action: ((Int) -> Unit)?) {
        super.showActionMenu(item, action)
    }

    override fun openStack(stackName: String?) {
        super.openStack(stackName)
    }

    override fun onRenderFailed() {
        super.onRenderFailed()
    }

    override fun onItemChangeAnimationEnd() {
        super.onItemChangeAnimationEnd()
    }

    @RequiresVersionSdk(version = 1002032)
    override fun onSizeChange(widthDp: Int, heightDp: Int) {
        super.onSizeChange(widthDp, heightDp)
    }

    @RequiresVersionSdk(version = 1002024)
    override fun notifyHostBlurAbilityChanged(isBlurSupplied: Boolean, isAlphaSupplied: Boolean) {
        super.notifyHostBlurAbilityChanged(isBlurSupplied, isAlphaSupplied)
    }

    @RequiresVersionSdk(version = 1002048)
    override fun replyMessage(messageType: Int, content: String) {
        super.replyMessage(messageType, content)
    }

    @RequiresVersionSdk(version = 1002048)
    override fun sendMessage(messageType: Int, content: String) {
        super.sendMessage(messageType, content)
    }

    /**
     * The three-argument overload carries no version marker, unlike the two-argument replyMessage,
     * and it likewise defers to the interface default.
     */
    override fun replyMessage(messageType: Int, content: String, map: Map<String, Any>?) {
        super.replyMessage(messageType, content, map)
    }

    companion object {
        /**
         * TAG is the log tag for every PantanalLogger call in this class.
         */
        private const val TAG = "DefaultGroupCardWrapper"
    }

}
