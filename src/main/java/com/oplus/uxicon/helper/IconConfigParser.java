/*
 * Converts between IconConfig and the packed long with shifts and masks. parserConfig pulls each
 * field out of its bit range, and mergeConfig masks each value to its width and puts it back, so
 * an oversized value cannot spill into a neighbouring field. The two are inverse except for the
 * size defaults that parserConfig fills in; bit 15 is used by neither. The last two methods hand
 * out the size in config dp and turn config dp into pixels.
 */
package com.oplus.uxicon.helper;

import android.content.res.Resources;

/**
 * Packs an {@link IconConfig} into the one long the system configuration carries, and back.
 * Bits 0-3 theme, 4-7 shape, 8 dark-mode icon, 9 art plus, 10-11 radius type, 12 local special,
 * 13 icon theme, 14 mono follows wallpaper; 16-31 radius, 32-47 icon size, 48-63 foreground size.
 * Sizes are config dp (dp * 100); a size left 0 reads as the default icon size.
 */
public class IconConfigParser {

    public static IconConfig parserConfig(Resources res, long config) {
        // Every negative value is treated as empty, not only -1.
        if (config < 0) {
            // -1 stands for "no config": every field takes its default.
            config = 0;
        }
        IconConfig iconConfig = new IconConfig();
        iconConfig.setTheme((int) (config & 0xF));
        iconConfig.setIconShape((int) ((config >> 4) & 0xF));
        iconConfig.setDarkModeIcon((int) ((config >> 8) & 0x1));
        iconConfig.setArtPlusOn((int) ((config >> 9) & 0x1));
        iconConfig.setRadiusType((int) ((config >> 10) & 0x3));
        iconConfig.setLocalSpecial(((config >> 12) & 0x1) != 0);
        iconConfig.setIconThemeEnable(((config >> 13) & 0x1) != 0);
        iconConfig.setMonoFollowWallpaper(((config >> 14) & 0x1) != 0);
        iconConfig.setIconRadius((int) ((config >> 16) & 0xFFFF));
        // Shift, then mask: an icon size of 5600 stored at bits 32-47 comes back as (config >> 32)
        // & 0xFFFF = 5600.
        int iconSize = (int) ((config >> 32) & 0xFFFF);
        int foregroundSize = (int) ((config >> 48) & 0xFFFF);
        int defaultSize = UXIconConfigUtils.getMDefaultIconSize().getValue();
        // A size of 0 means unset. The icon size falls back to the default, and a 0 foreground
        // size falls back to the resolved icon size, so config 0 gives the default for both.
        iconConfig.setIconSize(iconSize == 0 ? defaultSize : iconSize);
        iconConfig.setForegroundSize(foregroundSize == 0 ? iconConfig.getIconSize() : foregroundSize);
        return iconConfig;
    }

    /**
     * Masking first keeps a field in its range: a radius of 70000 keeps only its low 16 bits,
     * 4464.
     */
    public static long mergeConfig(IconConfig iconConfig) {
        long config = iconConfig.getTheme() & 0xF;
        config |= (long) (iconConfig.getIconShape() & 0xF) << 4;
        config |= (long) (iconConfig.getDarkModeIcon() & 0x1) << 8;
        config |= (long) (iconConfig.getArtPlusOn() & 0x1) << 9;
        config |= (long) (iconConfig.getRadiusType() & 0x3) << 10;
        config |= (iconConfig.isLocalSpecial() ? 1L : 0L) << 12;
        config |= (iconConfig.isIconThemeEnable() ? 1L : 0L) << 13;
        config |= (iconConfig.isMonoFollowWallpaper() ? 1L : 0L) << 14;
        config |= (long) (iconConfig.getIconRadius() & 0xFFFF) << 16;
        // The cast to long happens before the shift; an int shifted by 32 or 48 would have its
        // shift distance wrapped, and the value would land in the wrong bits.
        config |= (long) (iconConfig.getIconSize() & 0xFFFF) << 32;
        config |= (long) (iconConfig.getForegroundSize() & 0xFFFF) << 48;
        return config;
    }

    /** The configured icon size, in config dp. */
    public static float getCurrentIconSize(IconConfig iconConfig) {
        // The value stays in config dp; getPxFromIconConfigDp turns it into pixels.
        return iconConfig.getIconSize();
    }

    /** Config dp (dp * 100) to px at the given density. */
    public static int getPxFromIconConfigDp(float density, float configDp) {
        // Rounds half up by adding 0.5 before truncating: 5400 at density 2.75 gives 54 * 2.75 =
        // 148.5, plus 0.5 makes 149.
        return (int) (configDp / 100f * density + 0.5f);
    }
}
