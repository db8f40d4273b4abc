// The colour science the material SDK's scheme generator uses (HCT colours, dynamic schemes and
// their roles, the scheme variants): the material components library serves it, under
// com.google.android.material.color.utilities, with the same call forms; handed on here.
package com.oplus.materialsdk.uxcolor.color.utilities

/**
 * Colours in hue, chroma and tone; Hct.fromInt turns an ARGB int, such as a seed colour, into one.
 */
typealias Hct = com.google.android.material.color.utilities.Hct
/**
 * The common base of the Scheme classes below, from which colour roles are resolved.
 */
typealias DynamicScheme = com.google.android.material.color.utilities.DynamicScheme
/**
 * Colour roles, such as primary, that each give an ARGB value for a given DynamicScheme.
 */
typealias MaterialDynamicColors = com.google.android.material.color.utilities.MaterialDynamicColors
/**
 * SchemeContent through SchemeVibrant each build a DynamicScheme from a source Hct, a dark flag
 * and a contrast level, one class for each MaterialStyle constant of the same name.
 */
typealias SchemeContent = com.google.android.material.color.utilities.SchemeContent
typealias SchemeExpressive = com.google.android.material.color.utilities.SchemeExpressive
typealias SchemeFidelity = com.google.android.material.color.utilities.SchemeFidelity
typealias SchemeFruitSalad = com.google.android.material.color.utilities.SchemeFruitSalad
typealias SchemeMonochrome = com.google.android.material.color.utilities.SchemeMonochrome
typealias SchemeNeutral = com.google.android.material.color.utilities.SchemeNeutral
typealias SchemeRainbow = com.google.android.material.color.utilities.SchemeRainbow
typealias SchemeTonalSpot = com.google.android.material.color.utilities.SchemeTonalSpot
typealias SchemeVibrant = com.google.android.material.color.utilities.SchemeVibrant
