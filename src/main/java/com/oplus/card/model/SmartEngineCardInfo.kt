/*
 * Launcher item that carries a smart engine card's source, type, id and custom size on top of
 * ItemInfo's position, plus an optional config and the View to show. equals and obtain cover the
 * same fields, so an obtained copy compares equal to its source, while cardConfigInfo and
 * engineView are left out of both.
 */
package com.oplus.card.model

import android.view.View
import com.android.launcher3.model.data.ItemInfo
import com.oplus.card.config.domain.model.CardConfigInfo

/**
 * <p>智能引擎卡片数据对象</p>
 */
open class SmartEngineCardInfo : ItemInfo {

    companion object {
        /**
         * 固定返回0
         */
        @Suppress("UNUSED_PARAMETER")
        fun getSpanSize(size: Int): Int {
            return 0
        }
    }

    constructor()
    /**
     * Sets only the three identifiers; width, height and the rest stay at their defaults of 0 or
     * null.
     */
    constructor(source: Int, type: Int, cardId: Int) {
        this.source = source
        this.type = type
        this.cardId = cardId
    }

    /**
     * 卡片数据来源
     */
    var source: Int = 0

    /**
     * 卡片type
     */
    var type: Int = 0

    /**
     * 卡片id
     */
    var cardId: Int = 0

    /**
     *  自定义卡片的宽度
     */
    var width: Int = 0

    /**
     * 自定义卡片的高度
     */
    var height: Int = 0

    var cardConfigInfo: CardConfigInfo? = null

    /**
     * @return 用于展示的sdk 卡片View
     */
    var engineView: View? = null

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // 添加 info = null 判空操作
        if (other !is SmartEngineCardInfo) {
            return false
        }
        // Uses the non-short-circuit and, so every field is compared even after a mismatch;
        // cardConfigInfo and engineView do not take part.
        return ((id == other.id)) and (title == other.title)
                .and(container == other.container)
                .and(screenId == other.screenId)
                .and(cellX == other.cellX)
                .and(cellY == other.cellY)
                .and(spanX == other.spanX)
                .and(spanY == other.spanY)
                .and(source == other.source)
                .and(type == other.type)
                .and(cardId == other.cardId)
                .and(width == other.width)
                .and(height == other.height)
    }

    /**
     * The copy starts with null cardConfigInfo and engineView, so callers that need them must set
     * them again.
     */
    override fun obtain(): SmartEngineCardInfo {
        val info = SmartEngineCardInfo()
        info.id = this.id
        info.title = this.title
        info.container = this.container
        info.screenId = this.screenId
        info.setCellAndSpanAndAnother(this)
        info.source = this.source
        info.type = this.type
        info.cardId = this.cardId
        info.width = this.width
        info.height = this.height
        return info
    }
}
