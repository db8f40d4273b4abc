/*
 * Error callback contract for smart-engine rendering, together with the render codes it reports.
 */
package garsatia.app.app_card.engine

interface ISmartEngineError {
    companion object {
        /**
         * 无错误，正常
         */
        const val RENDER_CODE_NO = 0

        /**
         * URI权限校验失败
         */
        const val RENDER_CODE_URI_SECURITY = 1
    }
    /**
     * SmartEngine错误回调
     */
    fun onCall(cardName: String, code: Int)
}
