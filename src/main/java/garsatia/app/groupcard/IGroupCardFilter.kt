package garsatia.app.groupcard

import garsatia.app.bean.CardConfigInfo

/**
 * 过滤获取到的card列表数据.
 */
public interface IGroupCardFilter {
    /**
     * 过滤获取到的card列表数据.
     *
     * @return 过滤后的card列表
     */
    public fun getFilterServices(): List<CardConfigInfo>
}
