package garsatia.app

import garsatia.app.bean.GarsatiaUIData

/**
 * UI数据拦截器
 */
fun interface UIDataInterceptor {
    /**
     * 接收到UI数据时回调
     */
    fun onReceiveUIData(garsatiaUiData: GarsatiaUIData): Boolean
}
