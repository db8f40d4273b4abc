package com.android.launcher.togglebar.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the title crosses a Parcel; thumbnail, view id, selection and resource ids are lost when an
 * item is parceled and recreated.
 */
public class ToggleBarItem implements Parcelable {
    private Drawable mThumbnail;
    private CharSequence mTitle;
    // records the view ID of the current item
    private int mViewId;
    // Whether the current viewId is the selected state
    private boolean mIsSelected;
    // Title resource id. If it is set, getTitle(Context) will return the string of this resource.
    private int mTitleResId = -1;
    /**
     * -1 means no thumbnail resource has been set; this class never reads the value itself.
     */
    private int mThumbnailResId = -1;

    public ToggleBarItem() {
    }

    public ToggleBarItem(Drawable thumbnail, CharSequence label) {
        mThumbnail = thumbnail;
        mTitle = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Drawable getThumbnail() {
        return mThumbnail;
    }

    public int getThumbnailResId() {
        return mThumbnailResId;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * Get the title, resolved from the title resource id when it is set.
     *
     * @see #getTitle()
     * @see #setTitleResId(int)
     */
    public CharSequence getTitle(Context context) {
        // A missing context or an unset resource id (-1) falls back to the plain title instead of
        // failing.
        if (mTitleResId != -1 && context != null) {
            return context.getString(mTitleResId);
        }
        return getTitle();
    }

    public int getViewId() {
        return mViewId;
    }

    public boolean getViewSelected() {
        return mIsSelected;
    }

    public void setThumbnail(Drawable thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setThumbnailResId(int thumbnailResId) {
        mThumbnailResId = thumbnailResId;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Set the resource id of the title.
     *
     * @see #getTitle(Context)
     */
    public void setTitleResId(int titleId) {
        mTitleResId = titleId;
    }

    public void setViewId(int viewId) {
        mViewId = viewId;
    }

    public void setViewSelected(boolean selected) {
        mIsSelected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads back exactly one CharSequence.
        dest.writeCharSequence(mTitle);
    }

    /**
     * Writes the private title field directly so the Creator can fill a fresh item without going
     * through setters.
     */
    public static void assignTitle(ToggleBarItem item, CharSequence title) {
        item.mTitle = title;
    }

    public static final Creator<ToggleBarItem> CREATOR
            = new Creator<ToggleBarItem>() {
        @Override
        public ToggleBarItem createFromParcel(Parcel source) {
            final ToggleBarItem info = new ToggleBarItem();
            // Reads the single value written by writeToParcel; the recreated item keeps every
            // other field at its default.
            assignTitle(info, source.readCharSequence());
            return info;
        }

        @Override
        public ToggleBarItem[] newArray(int size) {
            return new ToggleBarItem[size];
        }
    };
}
