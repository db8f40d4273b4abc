/*
 * A plain View whose only added behaviour is logging attach and detach, with the instance included
 * in the attach log so the events can be matched.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.content.Context
import android.view.View

import com.oplus.basecommon.log.LogUtils

/**
 * 紧凑模式的背景视图
 */
class SuggestCompactBgView(context: Context) : View(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.i("LauncherCardView-Suggest", "onAttachedToWindow this=$this")
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.i("LauncherCardView-Suggest", "onDetachedFromWindow")
    }
}
