/*
 * Returns the text before the first "&", so "3&abc" gives "3"; with no "&" it returns empty.
 */
package com.oplus.channel.server.statistics

private const val CARDTYPE_SPLIT = "&"

fun String.getWidgetCodeCardType(): String {
    val cardTypeAndCode = this
    return if (cardTypeAndCode.contains(CARDTYPE_SPLIT)) {
        cardTypeAndCode.split(CARDTYPE_SPLIT)[0]
    } else {
        ""
    }
}
