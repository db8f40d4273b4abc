/*
 * Named scheme variants; each matches a Scheme class of the same name in the colour utilities.
 */
package com.oplus.materialsdk.uxcolor.color;

/** The scheme variants a seed colour is turned into. */
public enum MaterialStyle {
    CONTENT,
    EXPRESSIVE,
    FIDELITY,
    FRUIT_SALAD,
    MONOCHROME,
    NEUTRAL,
    RAINBOW,
    TONAL_SPOT,
    VIBRANT
}
