/*
 * Exposes the set of card types currently shown.
 */
package com.oplus.card.config.domain

interface ICardTypeRepository {
    fun getShowingTypes(): Set<Int>
}
