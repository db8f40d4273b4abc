/*
 * Two kinds of card view, with no behaviour attached to either.
 */
package com.oplus.card.manager.domain.model

enum class CardViewType{
    //icon，widget
    Normal,
    //原子卡
    Abnormal
}
