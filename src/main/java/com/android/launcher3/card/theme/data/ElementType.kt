/*
 * Source-only annotation restricting element-type strings to the card value or the appwidget
 * value.
 */
package com.android.launcher3.card.theme.data

import androidx.annotation.StringDef

@StringDef(
    ElementType.CARD,
    ElementType.WIDGET
)
@Retention(AnnotationRetention.SOURCE)
annotation class ElementType {
    companion object {
        const val CARD = "card"
        const val WIDGET = "appwidget"
    }
}
