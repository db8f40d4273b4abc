package garsatia.app.groupcard

import android.content.Context
import android.os.Bundle
import garsatia.app.Card
import garsatia.app.bean.CardViewInfo

/**
 * 创建card的接口，可由使用方实现，用来自定义如何创建card.
 *
 */
public interface ICardCreator {
    /**
     * 通过card构建参数等实现创建card
     *
     * @param contextFromPlugin 插件信息
     * @param cardInfo card信息
     * @param params 构建参数
     */
    public fun createCard(contextFromPlugin: Context, cardInfo: CardViewInfo, params: Bundle?): Card?

    /**
     * 是否停止创建子卡片.
     *
     * @param enableInterrupt true停止，false不停止
     */
    public fun notifyInterruptLoadingCard(enableInterrupt: Boolean)
}
