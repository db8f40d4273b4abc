package garsatia.app.instant.internal

import garsatia.app.instant.ICardDesignSize

/** The size an instant card renders at; -1 where the card takes its own default. */
internal data class CardDesignSize(
    override val containerWidth: Int,
    override val containerHeight: Int,
    override val designSize: Int,
    override val designWidth: Int = -1
) : ICardDesignSize
