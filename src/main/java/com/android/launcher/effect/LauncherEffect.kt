/*
 * Maps each offered effect's class name to its title string and turns that table into toggle bar
 * items, marking the effect currently held in settings.
 */
package com.android.launcher.effect

import com.android.launcher.Launcher
import com.android.launcher.togglebar.item.ToggleBarEffectItem
import com.android.launcher3.R

/** The page switch effects the launcher offers, as items of the toggle bar's effect list. */
object LauncherEffect {

    /**
     * The list's order becomes the order of the items and defines the index parserEffects returns.
     * The first entry is the fallback selection.
     */
    private val EFFECTS = listOf(
        EffectSetting.NORMAL_EFFECT_CLASS_NAME to R.string.effect_normal,
        EffectSetting.CYLINDER_EFFECT_CLASS_NAME to R.string.effect_cylinder
    )

    /**
     * Fills the items with the effects (the current one selected) and returns the current
     * effect's index (0 when the current effect is none of them).
     */
    @JvmStatic
    fun parserEffects(launcher: Launcher, items: ArrayList<ToggleBarEffectItem?>): Int {
        // The passed list is refilled from scratch, so anything it held before is dropped.
        items.clear()
        val current = EffectSetting.getWpEffectClassName(launcher, true)
        var selected = 0
        // Example: a current class name equal to the cylinder entry gives index 1. An unknown name
        // leaves the index at 0, so the normal effect is marked.
        EFFECTS.forEachIndexed { index, (className, titleRes) ->
            if (className == current) {
                selected = index
            }
            items.add(ToggleBarEffectItem().apply {
                this.className = className
                setTitleResId(titleRes)
            })
        }
        // The list was just filled with non-null items, so selected always points at an existing
        // item.
        items[selected]?.isSelected = true
        return selected
    }
}
