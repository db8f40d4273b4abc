/*
 * Builds the views and maintenance prompts shown in place of a card when it cannot be displayed
 * normally. The two fallback view methods take a card size and a click callback. The anomaly
 * methods take the abnormal config info. The maintenance prompt is either built for the caller to
 * show or shown directly.
 */
package garsatia.content

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import cardconfig.AbnormalCardConfigInfo

/**
 * 卡片UI管理
 */
interface CardUIManager {


    /**
     * 不支持端智能兜底视图
     * @param context context
     * @param clickCallback 点击后的操作
     */
    fun getDeviceNotSupportedFallbackView(
        context: Context,
        cardSize: Int,
        clickCallback: () -> Unit
    ): ViewGroup


    /**
     * 无网络兜底视图
     * @param context context
     * @param clickCallback 点击后的操作
     */
    fun getNoNetworkFallbackView(
        context: Context,
        cardSize: Int,
        clickCallback: () -> Unit
    ): ViewGroup

    /**
     * 卡片服务异常的兜底视图
     * @return ViewGroup 异常视图
     */
    fun getAnomalyView(
        context: Context,
        abnormalCardConfigInfo: AbnormalCardConfigInfo,
        removeBtnCallback: () -> Unit,
        logoViewCallback: ((ImageView) -> Unit)
    ): ViewGroup


    /**
     * 卡片服务异常的兜底视图
     * @return Dialog 提示Dialog
     */
    fun getAnomalyTipAlertDialog(
        context: Context,
        abnormalCardConfigInfo: AbnormalCardConfigInfo,
        btnCallback: () -> Unit
    ): Dialog

    /**
     * Unlike getAnomalyTipAlertDialog, this shows the prompt itself and returns nothing, so the
     * caller never holds the Dialog.
     */
    fun showAnomalyTipAlertDialog(
        context: Context,
        abnormalCardConfigInfo: AbnormalCardConfigInfo,
        btnCallback: () -> Unit
    )
}
