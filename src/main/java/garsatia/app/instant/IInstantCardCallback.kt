package garsatia.app.instant

/**
 * 跟卡片容器视图相关的回调
 */
interface IInstantCardCallback {
    /**
     *  卡片容器渲染过程消息回调方法
     *  @param code 消息码
     *  @param  data 卡片path
     */
    fun onMessage(code: Int, data: String)
}
