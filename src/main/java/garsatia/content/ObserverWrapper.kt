/*
 * Receives the full replacement list each time a watched service list changes.
 */
package garsatia.content

/**
 * 监听服务列表数据变化的监听器缓存类接口
 */
internal interface ObserverWrapper<T> {
    fun onListChanged(list: List<T>)
}
