package com.android.launcher.togglebar.item;

import android.view.View;

/**
 * A wallpaper entry item of the toggle bar.
 */
public class ToggleBarWallpaperEntryItem {
    // Static wallpaper
    public static final int TYPE_STATIC = 0;
    // Live wallpaper
    public static final int TYPE_LIVE = 1;
    // Art wallpaper
    public static final int TYPE_ART = 2;
    // Creation wallpaper
    public static final int TYPE_CREATION = 3;
    // The more entry of wallpaper
    public static final int TYPE_OTHER = 4;
    // The title of entry
    private String mEntryTitle;
    // The resource id of entry's thumbnail
    private int mThumbnailId;
    // The listener of when the entry is clicked
    private View.OnClickListener mOnClickListener;
    // The type of entry
    private int mType;
    // The wallpaper item under the entry
    private ToggleBarWallpaperItem mToggleBarWallpaperItem;

    /**
     * The TYPE_ constants run from 0 to 4; setType does not check that a value falls in that
     * range.
     */
    public String getEntryTitle() {
        return mEntryTitle;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public int getThumbnailId() {
        return mThumbnailId;
    }

    public ToggleBarWallpaperItem getToggleBarWallpaperItem() {
        return mToggleBarWallpaperItem;
    }

    public int getType() {
        return mType;
    }

    /**
     * Stores a resource id, which getThumbnailId returns; no drawable is kept here.
     */
    public void setEntryThumbnail(int entryThumbnail) {
        mThumbnailId = entryThumbnail;
    }

    public void setEntryTitle(String entryTitle) {
        mEntryTitle = entryTitle;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Returns this so the setter can be chained while the entry is being built.
     */
    public ToggleBarWallpaperEntryItem setToggleBarWallpaperItem(
            ToggleBarWallpaperItem toggleBarWallpaperItem) {
        mToggleBarWallpaperItem = toggleBarWallpaperItem;
        return this;
    }

    /**
     * Expected to be one of the TYPE_ constants, but any int is accepted as it stands.
     */
    public void setType(int type) {
        mType = type;
    }
}
