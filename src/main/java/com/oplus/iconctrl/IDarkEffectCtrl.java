/*
 * Contract for applying a dark mode with a color filter, and removing it.
 */
package com.oplus.iconctrl;

import android.graphics.ColorFilter;

public interface IDarkEffectCtrl {
    void clearDarkEffect();

    void setDarkEffect(int darkMode, ColorFilter colorFilter);
}
