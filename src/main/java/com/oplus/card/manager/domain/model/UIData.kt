package com.oplus.card.manager.domain.model

/** The UI data of one card: its layout data, with the view ids and theme it is drawn with. */
data class UIData(
    val data: ByteArray,
    val cardId: Int,
    val cardType: Int,
    val idMaps: HashMap<String, Int>?,
    val name: String,
    val version: Int,
    val themeId: Int,
    val value: String,
    val forceChangeCardUI: Boolean,
    val layoutName: String
)
