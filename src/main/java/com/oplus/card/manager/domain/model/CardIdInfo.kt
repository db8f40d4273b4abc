/*
 * Pairs an integer type with an integer card id as a value.
 */
package com.oplus.card.manager.domain.model

data class CardIdInfo(
    val type: Int,
    val cardId: Int,
)
