package com.oplus.seedling.sdk

import android.view.View

/**
 * A false return tells the card container to retry the blur request.
 */
interface CardBlurHandler {
    /**
     * 卡片容器请求更新 blur
     *
     * @param targetView 所属宿主的View.
     * @param needBlur 是否开启.
     * @param extras 额外信息.
     *
     * @return true 如果处理成功，false 处理失败，卡片容器需要重试
     */
    fun onRequestBlur(
        targetView: View, needBlur: Boolean,
        extras: Map<String, Any?>
    ): Boolean

}
