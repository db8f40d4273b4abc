/*
 * Supplies a fallback IGroupCard whose methods only write a warning through defaultLog and hand
 * back a neutral value such as null, false, an empty list or an UNKNOWN, NONE or NOT_DISPLAYED
 * state. Because the class is open, a subclass can override just the calls it supports, and every
 * other call stays harmless. A few members behave differently. getCustomConfig returns null
 * without logging. onSizeChange and getAnimatorParams defer to the interface's own default bodies.
 * The three-argument replyMessage may forward to the two-argument one. The class keeps no state,
 * so its methods can be called in any order.
 */
package garsatia.app.groupcard.plugininterface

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
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupCardManager
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.stack.ItemViewModel
import garsatia.foundation.utils.RequiresVersionSdk

/**
 * IGroupCard 的默认兼容实现，各方法仅打印版本不兼容的警告并返回默认值
 */
open class GroupCardCompatibleImpl : IGroupCard {
    /**
     * TAG labels every warning that defaultLog writes from this class.
     */
    companion object {
        private const val TAG = "GroupCardCompatibleImpl"
    }

    /**
     * Writes one warning-level entry that names the method which reached this fallback; it has no
     * other side effect, and callers rely on it only for diagnosis.
     */
    private fun defaultLog(methodName: String) {
        PantanalLogger.logger.w(
            TAG,
            "warning, default impl! maybe version is not compatible, methodName:$methodName"
        )
    }

    /**
     * 设置卡片的数据
     */
    override fun bindGroupCardInfo(context: Context, groupCardInfo: GroupCardInfo, bundle: Bundle?) {
        defaultLog("bindGroupCardInfo")
    }

    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        defaultLog("load with bundle")
    }

    /**
     * 子卡点击事件处理方法
     */
    override fun setChildCardJumpAction(view: View) {
        defaultLog("setChildCardJumpAction")
    }

    /**
     * 设置分组卡片间距
     * @param gap 卡片间距
     */
    override fun setGap(gap: Int) {
        defaultLog("gap")
    }

    /**
     * 设置分组卡片边距
     * @param margin 卡片边距
     */
    override fun setMargin(margin: Int) {
        defaultLog("setMargin")
    }

    /**
     * Returns null, so a caller gets no inner card object from the fallback.
     */
    override fun getInnerCard(): Any? {
        defaultLog("getInnerCard")
        return null
    }

    /**
     * 获取该分组卡片的标题名称
     * @return 标题名称
     */
    override fun getTitle(): String {
        defaultLog("getTitle")
        return ""
    }

    /**
     * 获取分组卡片的图标
     * @return 分组卡片的图标
     */
    override fun getIcon(): View? {
        defaultLog("getIcon")
        return null
    }

    /**
     * Only the length of the JSON string is logged, so its content never reaches the log.
     */
    override fun onHostChange(jsonString: String) {
        defaultLog("onHostChange,jsonString = ${jsonString.length}")
    }

    /**
     * 获取pantanal子卡
     * @return 子卡原始数据和子卡View
     */
    override fun getChildCardDataInfo(containScreenShot: Boolean): List<GroupChildCardDataInfo> {
        // containScreenShot is ignored, and the empty list means a caller looping over child cards
        // does nothing.
        defaultLog("getChildCardDataInfo")
        return emptyList()
    }

    /**
     * 子卡传递给主分组的数据
     */
    override fun setChildCardDataInfo(data: List<GroupChildCardDataInfo>) {
        defaultLog("setChildCardDataInfo")
    }

    override fun setUIDataInterceptor(cb: UIDataInterceptor) {
        defaultLog("setUIDataInterceptor")
    }

    override fun getUIData(): GarsatiaUIData? {
        defaultLog("getUIData")
        return null
    }

    /**
     * UNKNOWN tells callers that the fallback has no real card category.
     */
    override fun getCardType(): CardCategory {
        defaultLog("getCardType")
        return CardCategory.UNKNOWN
    }

    override fun getDisplayState(): GroupCardDisplayState {
        defaultLog("getDisplayState")
        return GroupCardDisplayState.NOT_DISPLAYED
    }

    override fun getPopupItems(): Popup? {
        defaultLog("getPopupItems")
        return null
    }

    /**
     * Returning false reports that the menu action was not handled.
     */
    override fun performMenuItemClickAction(action: String, extraMap: Map<String, Any>?): Boolean {
        defaultLog("performLongItemClickAction")
        return false
    }

    override fun getView(): View? {
        defaultLog("getView")
        return null
    }

    /**
     * Unlike most members, it returns null without writing a warning, so config lookups leave no
     * log trace.
     */
    override fun getCustomConfig(key: String): Any? {
        return null
    }

    /**
     * 获取数据
     */
    override fun load(callback: OnLoadCallback) {
        defaultLog("load")
    }

    /**
     * 生命周期状态发生变更，强制更新生命周期
     * @param lifecycle 生命周期
     */
    override fun onForceUpdate(lifecycle: ICardLifecycle.LifeCycleValue) {
        defaultLog("onForceUpdate")
    }

    /**
     * 创建组件时的回调
     */
    override fun onCreate() {
        defaultLog("onCreate")
    }

    /**
     * 订阅卡片时的回调
     */
    override fun onSubscribe() {
        defaultLog("onSubscribe")
    }

    /**
     * 卡片被显示时的回调
     */
    override fun onShow() {
        defaultLog("onShow")
    }

    /**
     * 卡片被隐藏时的回调
     */
    override fun onHide() {
        defaultLog("onHide")
    }

    /**
     * 取消订阅时的回调
     */
    override fun onUnsubscribe() {
        defaultLog("onUnsubscribe")
    }

    /**
     * 卡片销毁时的回调
     */
    override fun onDestroy() {
        defaultLog("onDestroy")
    }

    /**
     * 刷新后的回调
     */
    override fun refresh(): Boolean {
        // Returning false signals that no refresh took place.
        defaultLog("refresh")
        return false
    }

    override fun release() {
        defaultLog("release")
    }

    /**
     * 释放卡片实例的回调
     */
    override fun releaseView() {
        defaultLog("releaseView")
    }

    /**
     * The log records the method name and the number of params but no param values, and the null
     * result means nothing was invoked.
     */
    override fun invokeMethod(methodName: String, params: Map<String, Any>?): Any? {
        defaultLog("invokeMethod,methodName:$methodName,params:${params?.size}")
        return null
    }

    /**
     * 播放动画
     */
    override fun playAnimation(animAction: AnimAction) {
        defaultLog("playAnimation")
    }

    override fun setDrawPicForDrag(isDrawPicForDrag: Boolean) {
        defaultLog("setDrawPicForDrag")
    }

    /**
     * The declared return type is nullable, but the fallback always returns the non-null
     * STATE_NONE.
     */
    override fun getLoadingState(): GroupCardLoadingState? {
        defaultLog("getLoadingState")
        return GroupCardLoadingState.STATE_NONE
    }

    override fun setCurrentLocation(page: Int) {
        defaultLog("setCurrentLocation")
    }


    override fun startGroupCardExposure() {
        defaultLog("startGroupCardExposure")
    }


    override fun exitLongPressMode() {
        defaultLog("exitLongPressMode")
    }

    override fun dispatchTouchEventFromHost(event: MotionEvent) {
        defaultLog("dispatchTouchEventFromHost")
    }

    override fun onDragStart() {
        defaultLog("onDragStart")
    }

    /**
     * Returns false whatever needReplaceChannel holds.
     */
    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        defaultLog("onDragEnd")
        return false
    }

    override fun onPopupStateChange(isPopup: Boolean) {
        defaultLog("onPopupStateChange")
    }

    override fun onRenderFailed() {
        defaultLog("onRenderFailed")
    }

    override fun onScrollState(state: Int) {
        defaultLog("onScrollState")
    }

    /**
     * No warning is logged here; the call goes to the default body declared in IGroupCard, and the
     * method keeps the RequiresVersionSdk annotation with its version value.
     */
    @RequiresVersionSdk(version = 1002032)
    override fun onSizeChange(width: Int, height: Int) {
        super.onSizeChange(width, height)
    }

    override fun setRefreshable(refreshable: Boolean) {
        defaultLog("setRefreshable")
    }

    override fun sendMessage(code: Int, msg: String) {
        defaultLog("sendMessage")
    }

    override fun replyMessage(code: Int, msg: String) {
        defaultLog("replyMessage")
    }

    /**
     * Logs the code, the message length and the size of the extra map. It then asks the
     * GroupCardManager singleton whether the newer reply form is supported. Only when it is not
     * does the call fall back to the two-argument replyMessage, which drops extraMap. A subclass
     * that overrides that overload receives the reply there.
     */
    override fun replyMessage(code: Int, msg: String, extraMap: Map<String, Any>?) {
        defaultLog("replyMessage,code:$code,msg:${msg.length},extraMap:${extraMap?.size}")
        if (!GroupCardManager.getInstance().checkIsSupportReplyMessageNew()) {
            replyMessage(code, msg)
        }
    }


    /**
     * 设置反色prop
     */
    override fun setIsBright(isBright: Boolean) {
        defaultLog("setIsBright")
    }


    /**
     * Unknown is the lifecycle state reported when no real card is present.
     */
    override fun getLifeCycleState(): ICardLifecycle.LifeCycleValue {
        defaultLog("getLifeCycleState")
        return ICardLifecycle.LifeCycleValue.Unknown
    }

    /**
     * Defers to the interface's default map without logging, so animator queries leave no warning.
     */
    override fun getAnimatorParams(): MutableMap<String, Any?> {
        return super.getAnimatorParams()
    }




}
