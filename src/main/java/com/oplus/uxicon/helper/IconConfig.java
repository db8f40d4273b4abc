/*
 * Holds one icon configuration as mutable fields with getters and setters. IconConfigParser fills
 * it from a packed long and packs it back, so each field must fit its bit range there: 4 bits for
 * theme and shape, 2 for radius type, 1 for each flag, and 16 for radius and both sizes. copy
 * gives an independent duplicate, which matters because nothing here guards shared instances.
 */
package com.oplus.uxicon.helper;

/**
 * Icon theme configuration of the device: which theme the icons are drawn in.
 */
public class IconConfig {
    /**
     * Only the low 4 bits survive packing, so a theme of 16 reads back as 0.
     */
    private int mTheme;

    public int getTheme() {
        return mTheme;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    /** Whether the art-plus icon style is on (1) or off (0). */
    private int mArtPlusOn;

    public int getArtPlusOn() {
        return mArtPlusOn;
    }

    public void setArtPlusOn(int artPlusOn) {
        mArtPlusOn = artPlusOn;
    }

    /** The theme's icons come from the device's own (local) special set. */
    private boolean mLocalSpecial;
    /** Mono icons take their colour from the wallpaper. */
    private boolean mMonoFollowWallpaper;
    /** A themed (mono) icon style is on. */
    private boolean mIconThemeEnable;

    public boolean isLocalSpecial() {
        return mLocalSpecial;
    }

    public void setLocalSpecial(boolean localSpecial) {
        mLocalSpecial = localSpecial;
    }

    public boolean isMonoFollowWallpaper() {
        return mMonoFollowWallpaper;
    }

    public void setMonoFollowWallpaper(boolean monoFollowWallpaper) {
        mMonoFollowWallpaper = monoFollowWallpaper;
    }

    public boolean isIconThemeEnable() {
        return mIconThemeEnable;
    }

    public void setIconThemeEnable(boolean iconThemeEnable) {
        mIconThemeEnable = iconThemeEnable;
    }

    /** The icon shape (0 for the pack's own shape). */
    private int mIconShape;

    /** The corner radius of the icon shape. */
    private int mIconRadius;

    public int getIconShape() {
        return mIconShape;
    }

    public void setIconShape(int iconShape) {
        mIconShape = iconShape;
    }

    /**
     * Packed into 16 bits, so only 0 to 65535 round-trips unchanged.
     */
    public int getIconRadius() {
        return mIconRadius;
    }

    public void setIconRadius(int iconRadius) {
        mIconRadius = iconRadius;
    }

    /** The icon size and the foreground size, in config dp (dp * 100: 5600 is 56dp). */
    private int mIconSize;
    private int mForegroundSize;
    /** 1 when icons take their dark variant in dark mode. */
    private int mDarkModeIcon;
    /** The corner style of the shape (0 rectangle, 1 and 2 the rounder kinds). */
    private int mRadiusType;

    /**
     * After parsing this is never 0: an unset size becomes the default icon size.
     */
    public int getIconSize() {
        return mIconSize;
    }

    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
    }

    public int getForegroundSize() {
        return mForegroundSize;
    }

    public void setForegroundSize(int foregroundSize) {
        mForegroundSize = foregroundSize;
    }

    public int getDarkModeIcon() {
        return mDarkModeIcon;
    }

    public void setDarkModeIcon(int darkModeIcon) {
        mDarkModeIcon = darkModeIcon;
    }

    /**
     * Only exactly 1 counts. A value of 2 reads false here and also packs to 0, because packing
     * keeps only the low bit.
     */
    public boolean isDarkModeIcon() {
        return mDarkModeIcon == 1;
    }

    public int getRadiusType() {
        return mRadiusType;
    }

    public void setRadiusType(int radiusType) {
        mRadiusType = radiusType;
    }

    /**
     * Copies every field one by one, so a field added to the class must be added here too, or
     * copies lose it.
     */
    public IconConfig copy() {
        IconConfig config = new IconConfig();
        config.mTheme = mTheme;
        config.mLocalSpecial = mLocalSpecial;
        config.mMonoFollowWallpaper = mMonoFollowWallpaper;
        config.mIconThemeEnable = mIconThemeEnable;
        config.mIconShape = mIconShape;
        config.mIconRadius = mIconRadius;
        config.mIconSize = mIconSize;
        config.mForegroundSize = mForegroundSize;
        config.mDarkModeIcon = mDarkModeIcon;
        config.mArtPlusOn = mArtPlusOn;
        config.mRadiusType = mRadiusType;
        return config;
    }
}
