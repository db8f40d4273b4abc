/*
 * Pairs each blur material variant with a mix color and a blend color, both parsed once from ARGB
 * hex strings when the enum is first loaded.
 */
package com.android.launcher3.uioverrides.states.blurdrawable

import android.graphics.Color

enum class BlurMaterialColor(val mixColor: Int, val blendColor: Int) {
    LIGHT_NORMAL(Color.parseColor("#FF37393E"), Color.parseColor("#3D2E3033")),
    LIGHT_BRIGHT(Color.parseColor("#00000000"), Color.parseColor("#1A000000")),
    DARK_NORMAL(Color.parseColor("#A3737373"), Color.parseColor("#33999999")),
    DARK_BRIGHT(Color.parseColor("#A3737373"), Color.parseColor("#33999999"))
}
