package garsatia.app.instant

/**
 * 由各卡片容器视图来实现
 * 与点击Url、点击组件（Command名称）相关
 */
interface IInstantCardStatisticCallback {

    /**
     *  打点事件中
     * pkg、path 当前卡片的包名+页面路径
     * params 公共事件参数
     * eventType 当前事件类型
     */
    fun onStatisticsEvent(pkg: String?, path: String?, params: Map<String?, String?>?, eventType: String?)

    /**
     * url  当前点击的url
     * component  当前点击的组件
     * text 当前点击卡片事件的参数
     */
    fun onClickEvent(url: String?, component: String?, text: String?)
}
