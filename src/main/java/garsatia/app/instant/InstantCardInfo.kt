/*
 * Carries placeholder views or layout resource ids for the loading and error states, plus
 * free-form extras.
 */
package garsatia.app.instant

import android.view.View

/**
 *  快应用卡片状态相关内容类
 */
class InstantCardInfo {
    /**
     *  快应用加载 loading 页面的 View
     */
    var loadingPlaceHolder: View? = null

    /**
     *  快应用加载 loading 页面的布局路径
     */
    var loadingPlaceHolderStyle: Int? = null
        /**
         * Only setLoadingPlaceHolder writes this value, so it stays null until that method is
         * called.
         */
        private set

    /**
     * 快应用加载失败页面的View
     */
    var errorPlaceHolder: View? = null

    /**
     *  快应用加载失败页面的布局路径
     */
    var errorPlaceHolderStyle: Int? = null
        /**
         * Only setErrorPlaceHolder writes this value, so it also stays null until called.
         */
        private set

    /**
     *  扩展属性，Map 内容暂不固定
     */
    var extras: Map<String, Any>? = null

    fun setLoadingPlaceHolder(loadingPageStyle: Int) {
        loadingPlaceHolderStyle = loadingPageStyle
    }

    fun setErrorPlaceHolder(errorPageStyle: Int) {
        errorPlaceHolderStyle = errorPageStyle
    }

    /**
     * The labels differ from the property names, for example loadingPageView for
     * loadingPlaceHolder, so a log search must use these labels.
     */
    override fun toString(): String {
        return "InstantCardInfo(" +
                "loadingPageView=$loadingPlaceHolder, " +
                "loadingPageStyle=$loadingPlaceHolderStyle, " +
                "errorPageView=$errorPlaceHolder, " +
                "errorPageStyle=$errorPlaceHolderStyle, " +
                "extras=$extras)"
    }
}
