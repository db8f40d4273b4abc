package garsatia.app.instant

/**
 * 快应用卡片加载状态信息结果回调
 */
interface IInstantCardStatusCallback {
    /**
     *  @param list [InstantCardStatus]
     *  卡片加载状态信息结果回调
     */
    fun onGetStatusList(list: List<InstantCardStatus>?)
}
