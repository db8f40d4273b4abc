/*
 * Holds a mutable RGBA color whose set, fromHsv and mul methods write in place, clamp every
 * channel to [0, 1] and return the same instance so calls can be chained.
 */
package com.oplus.glcomponent.gl.data

class Color {
    var r = 0f
    var g = 0f
    var b = 0f
    var a = 0f

    constructor(r: Float, g: Float, b: Float, a: Float) {
        this.r = r
        this.g = g
        this.b = b
        this.a = a
    }

    constructor()


    /**
     * Each channel is forced into [0, 1] in place, for example r = 1.3 becomes 1 and a = -0.2
     * becomes 0.
     */
    fun clamp(): Color {
        if (r < 0f) r = 0f
        else if (r > 1f) r = 1f
        if (g < 0f) g = 0f
        else if (g > 1f) g = 1f
        if (b < 0f) b = 0f
        else if (b > 1f) b = 1f
        if (a < 0f) a = 0f
        else if (a > 1f) a = 1f
        return this
    }

    /**
     * Alpha is left unchanged; only r, g and b are rewritten from the hue, saturation and value.
     */
    fun fromHsv(h: Float, s: Float, v: Float): Color {
        // h is assumed to be in the range [0,360) while s and v are in the range [0.0, 1.0]
        val sector = (h / 60f + 6) % 6
        val hi = sector.toInt()
        val f = sector - hi
        val p = v * (1f - s)
        val q = v * (1f - s * f)
        val t = v * (1f - s * (1 - f))

        // Worked case h = 90, s = 1, v = 1: sector 1.5, hi 1, f 0.5, p 0, q 0.5, t 0.5, so branch
        // 1 gives r 0.5, g 1, b 0.
        when (hi) {
            0 -> {
                r = v
                g = t
                b = p
            }
            1 -> {
                r = q
                g = v
                b = p
            }
            2 -> {
                r = p
                g = v
                b = t
            }
            3 -> {
                r = p
                g = q
                b = v
            }
            4 -> {
                r = t
                g = p
                b = v
            }
            else -> {
                r = v
                g = p
                b = q
            }
        }
        return clamp()
    }

    /**
     * Alpha is scaled too, so mul(0.5) on (1, 1, 1, 1) gives (0.5, 0.5, 0.5, 0.5).
     */
    fun mul(value: Float): Color {
        r *= value
        g *= value
        b *= value
        a *= value
        return clamp()
    }

    fun set(r: Float, g: Float, b: Float, a: Float): Color {
        this.r = r
        this.g = g
        this.b = b
        this.a = a
        return clamp()
    }
}
