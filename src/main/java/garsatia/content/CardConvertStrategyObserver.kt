/*
 * Callback that receives the whole updated list of card convert strategies.
 */
package garsatia.content

import garsatia.app.bean.CardConvertStrategy

interface CardConvertStrategyObserver {
    fun onCardConvertStrategyChanged(newList: List<CardConvertStrategy>)
}
