package garsatia.decision

/**
 * 数据变化监听
 */
interface DecisionObserver {
    /**
     * 数据更新时，调用此方法。
     * @param newList 更新之后的数据集合
     */
    fun onListChanged(newList: List<ServiceInfo>)

}
