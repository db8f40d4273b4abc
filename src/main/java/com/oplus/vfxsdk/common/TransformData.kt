/*
 * Holds layout, scale and rotation arrays plus optional spacing and alignment settings.
 */
package com.oplus.vfxsdk.common

/**
 * Of these fields, only layout_expr has no default even though it may be null.
 */
data class TransformData(
    val layout: Array<Float>,
    val layout_expr: Array<String>?,
    val scale: Array<Float>,
    val rotate: Array<Float>,
    val margin: Array<Float>? = null,
    val padding: Array<Float>? = null,
    val positionType: String? = null,
    val valign: String? = null,
    val halign: String? = null,
)
