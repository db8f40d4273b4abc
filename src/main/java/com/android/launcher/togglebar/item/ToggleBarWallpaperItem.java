package com.android.launcher.togglebar.item;

import android.app.WallpaperInfo;

/**
 * The class of wallpaper item in toggle bar.
 */
public class ToggleBarWallpaperItem extends ToggleBarItem {
    // The wallpaper's path
    private String mWallpaperPath;
    // The wallpaper's resource name
    private String mWallpaperResName;
    // The wallpaperInfo of the live wallpaper
    private WallpaperInfo mWallpaperInfo;
    // Records whether this item is a live wallpaper
    private boolean mIsLiveWallpapers;
    // Indicates whether it is an item of more
    private boolean mIsMoreWallpapers;

    /**
     * Set independently of the wallpaper info; nothing here keeps the flag and the info
     * consistent.
     */
    public boolean getIsLiveWallpapers() {
        return mIsLiveWallpapers;
    }

    public boolean getIsMoreWallpapers() {
        return mIsMoreWallpapers;
    }

    /**
     * May be null, for example when only a path or resource name has been set.
     */
    public WallpaperInfo getWallpaperInfo() {
        return mWallpaperInfo;
    }

    public String getWallpaperPath() {
        return mWallpaperPath;
    }

    public String getWallpaperResName() {
        return mWallpaperResName;
    }

    public void setIsLiveWallpapers(boolean isLiveWallpapers) {
        mIsLiveWallpapers = isLiveWallpapers;
    }

    public void setIsMoreWallpapers(boolean isMoreWallpapers) {
        mIsMoreWallpapers = isMoreWallpapers;
    }

    /**
     * Returns this so calls can be chained; the other setters return void.
     */
    public ToggleBarWallpaperItem setWallpaperInfo(WallpaperInfo wallpaperInfo) {
        mWallpaperInfo = wallpaperInfo;
        return this;
    }

    public void setWallpaperPath(String wallpaperPath) {
        mWallpaperPath = wallpaperPath;
    }

    public void setWallpaperResName(String wallpaperResName) {
        mWallpaperResName = wallpaperResName;
    }
}
