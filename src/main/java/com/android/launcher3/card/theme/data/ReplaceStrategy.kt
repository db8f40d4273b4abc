/*
 * Source-only annotation for replacement strategies, each written as the source element type, then
 * '#', then the target element type, using the card and appwidget strings from ElementType.
 */
package com.android.launcher3.card.theme.data

import androidx.annotation.StringDef

@StringDef(
    ReplaceStrategy.CARD_TO_CARD,
    ReplaceStrategy.CARD_TO_WIDGET,
    ReplaceStrategy.WIDGET_TO_CARD,
    ReplaceStrategy.WIDGET_TO_WIDET
)
@Retention(AnnotationRetention.SOURCE)
annotation class ReplaceStrategy {
    companion object {
        const val CARD_TO_CARD = "card#card"
        const val CARD_TO_WIDGET = "card#appwidget"
        const val WIDGET_TO_CARD = "appwidget#card"
        const val WIDGET_TO_WIDET = "appwidget#appwidget"
    }
}
