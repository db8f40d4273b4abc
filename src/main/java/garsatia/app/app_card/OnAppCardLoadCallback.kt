/*
 * Callback contract for app card loading that forwards error, preview, first-frame, success and
 * inner-card-created events to OnLoadCallback's default implementations, so an implementer
 * overrides only the events it needs.
 */
package garsatia.app.app_card

import android.view.View

import garsatia.app.OnLoadCallback

/**
 * 应用卡片加载的进度回调
 */
interface OnAppCardLoadCallback: OnLoadCallback {

    /**
     * 卡片加载失败的回调
     */
    override fun onError(code: Int, message: String) {
        super.onError(code, message)
    }

    /**
     * 预览阶段的监听回调
     */
    override fun onPreview(view: View) {
        super.onPreview(view)
    }

    /**
     * 首帧到达的回调
     */
    override fun onFirstFrame(view: View?) {
        // The view may be null here, unlike in onPreview and onSuccess.
        super.onFirstFrame(view)
    }

    /**
     * 完全加载卡片的回调
     */
    override fun onSuccess(view: View) {
        super.onSuccess(view)
    }

    /**
     * InnerCard回调
     */
    override fun onCardViewCreated(
        innerCard: Any,
        view: View,
        launchInfo: Map<String, Any>?
    ) {
        super.onCardViewCreated(innerCard, view, launchInfo)
    }
}
