/*
 * Holds the rendering settings for one fancy icon. These cover span, scale type, themed flag, icon
 * size and type, download timeout, clip outline provider, and optional corner radius and smooth
 * weight. Instances come only from the nested Builder, whose methods write into one format through
 * private static setters and whose build returns that same object. Icon type, size, backup bitmap,
 * smooth weight and radius remain settable after building, and the Runtime object carries public
 * mutable drawing state. Static helpers turn either a bounds rectangle or a format's spans into
 * one of the SPAN_ constants.
 */
package com.oplus.fancyicon.morphicon;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * used for define rendering format of fancy icon.
 */
public final class FancyIconFormat {
    public static final int SPAN_ERROR = -1;
    public static final int SPAN_1X2 = 0;
    public static final int SPAN_2X1 = 1;
    public static final int SPAN_2X2 = 2;
    /**
     * Width-to-height ratios at which findMatchedSpanMode switches between the wide, tall and
     * square span modes.
     */
    private static final float BOUNDS_THRESHOLD_2X1 = 1.5f;
    private static final float BOUNDS_THRESHOLD_1X2 = 0.666667f;
    /**
     * Starting value of mIconDownloadTimeout when the builder doesn't set one.
     */
    private static final long DEFAULT_ICON_DOWNLOAD_TIMEOUT = 5000;
    public static final int SCALE_TYPE_FILL_SHORT_EDGE = 0;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    @IntDef(value = {SCALE_TYPE_FILL_SHORT_EDGE, SCALE_TYPE_CENTER_INSIDE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {
    }

    /**
     * Values stored in mIconType; MORPH_ICON is the default.
     */
    public static int MORPH_ICON = 0;

    public static int SHORTCUT_ICON = 1;
    /* span is used for defining drawing region */
    private int mSpanX = 1;
    private int mSpanY = 1;
    /**
     * Zero until set through the builder or the public setters.
     */
    private int mIconWidth = 0;
    private int mIconHeight = 0;
    private boolean mIsThemedMonoIcon = false;
    /**
     * Defaults to filling the short edge; the IntDef annotation limits it to the two SCALE_TYPE_
     * constants only through source checks, not at run time.
     */
    private @ScaleType
    int mScaleType = SCALE_TYPE_FILL_SHORT_EDGE;
    private boolean mForegroundCenterInside = false;
    private long mIconDownloadTimeout = DEFAULT_ICON_DOWNLOAD_TIMEOUT;
    private boolean mRequestUpdateFromRemote = false;
    /**
     * Null means the value was never set; the setters box a float into these fields.
     */
    private Float mSmoothWeight = null;
    private Float mRoundRectRadius = null;
    private IMorphIconClipOutlineProvider mIconClipOutlineProvider;
    /**
     * Created with the format and never replaced, so every caller of getRuntime shares one
     * instance.
     */
    private final Runtime mRuntime = new Runtime();
    private int mIconType = MORPH_ICON;
    /**
     * Optional foreground bitmap, set through the builder or the setter; toString leaves it out.
     */
    private Bitmap backupFgBitmap = null;

    private FancyIconFormat() {
    }

    public int getSpanX() {
        return mSpanX;
    }

    public int getSpanY() {
        return mSpanY;
    }

    public boolean getIsThemedMonoIcon() {
        return mIsThemedMonoIcon;
    }

    public @ScaleType
    int getScaleType() {
        return mScaleType;
    }

    public long getIconDownloadTimeout() {
        return mIconDownloadTimeout;
    }

    public boolean getRequestUpdateFromRemote() {
        return mRequestUpdateFromRemote;
    }

    public Float getSmoothWeight() {
        return mSmoothWeight;
    }

    public Float getRoundRectRadius() {
        return mRoundRectRadius;
    }

    public IMorphIconClipOutlineProvider getIconClipOutlineProvider() {
        return mIconClipOutlineProvider;
    }

    public Runtime getRuntime() {
        return mRuntime;
    }

    public int getIconType() {
        return mIconType;
    }

    public void setIconType(int iconType) {
        this.mIconType = iconType;
    }

    public int getIconWidth() {
        return mIconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.mIconWidth = iconWidth;
    }

    public int getIconHeight() {
        return mIconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.mIconHeight = iconHeight;
    }

    public Bitmap getBackupFgBitmap() {
        return backupFgBitmap;
    }

    public void setBackupFgBitmap(Bitmap backupFgBitmap) {
        this.backupFgBitmap = backupFgBitmap;
    }

    public void setSmoothWeight(float smoothWeight) {
        mSmoothWeight = smoothWeight;
    }

    public void setRoundRectRadius(float roundRectRadius) {
        mRoundRectRadius = roundRectRadius;
    }

    /**
     * Picks a mode from the bounds' aspect ratio. 200x100 gives 2.0 and SPAN_2X1, 100x200 gives
     * 0.5 and SPAN_1X2, and 100x100 gives 1.0 and SPAN_2X2. A zero width or height returns
     * SPAN_ERROR before the division can happen.
     */
    public static int findMatchedSpanMode(Rect bounds) {
        int boundsW = bounds.width(), boundsH = bounds.height();
        if (0 == boundsW || 0 == boundsH) {
            return SPAN_ERROR;
        }
        float ratio = (float) boundsW / boundsH;
        if (ratio >= BOUNDS_THRESHOLD_2X1) {
            return SPAN_2X1;
        } else if (ratio <= BOUNDS_THRESHOLD_1X2) {
            return SPAN_1X2;
        } else {
            return SPAN_2X2;
        }
    }

    /**
     * Maps the format's spans back to a mode; any pair other than 1x2, 2x1 or 2x2, including the
     * default 1x1, gives SPAN_ERROR.
     */
    public static int getSpanMode(FancyIconFormat param) {
        if (param.getSpanX() == 1 && param.getSpanY() == 2) {
            return SPAN_1X2;
        } else if (param.getSpanX() == 2 && param.getSpanY() == 1) {
            return SPAN_2X1;
        } else if (param.getSpanX() == 2 && param.getSpanY() == 2) {
            return SPAN_2X2;
        }
        return SPAN_ERROR;
    }

    /**
     * Lists the scalar settings only; the clip provider, runtime state and backup bitmap are left
     * out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FancyIconFormat(");
        builder.append("spanX=").append(mSpanX);
        builder.append(", spanY=").append(mSpanY);
        builder.append(", isThemedIcon=").append(mIsThemedMonoIcon);
        builder.append(", scaleType=").append(mScaleType);
        builder.append(", foregroundCenterInside:").append(mForegroundCenterInside);
        builder.append(", iconDownloadTimeout:").append(mIconDownloadTimeout);
        builder.append(", requestUpdateFromRemote:").append(mRequestUpdateFromRemote);
        builder.append(", roundRectRadius:").append(mRoundRectRadius);
        builder.append(", smoothWeight:").append(mSmoothWeight);
        builder.append(", iconType:").append(mIconType);
        builder.append(", iconWidth:").append(mIconWidth);
        builder.append(", iconHeight:").append(mIconHeight);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Each Builder owns one format, and build returns that same instance every time, so builder
     * calls made after build also change formats already handed out.
     */
    public static final class Builder {
        private final FancyIconFormat mFancyIconFormat = new FancyIconFormat();

        public Builder() {

        }

        public Builder spanX(int spanX) {
            setSpanX(mFancyIconFormat, spanX);
            return this;
        }

        public Builder spanY(int spanY) {
            setSpanY(mFancyIconFormat, spanY);
            return this;
        }

        public Builder isThemedMonoIcon(boolean isThemedMonoIcon) {
            setIsThemedMonoIcon(mFancyIconFormat, isThemedMonoIcon);
            return this;
        }

        public Builder scaleType(@ScaleType int scaleType) {
            setScaleType(mFancyIconFormat, scaleType);
            return this;
        }

        public Builder foregroundCenterInside(boolean foregroundCenterInside) {
            setForegroundCenterInside(mFancyIconFormat, foregroundCenterInside);
            return this;
        }

        public Builder iconDownloadTimeout(long iconDownloadTimeout) {
            setIconDownloadTimeout(mFancyIconFormat, iconDownloadTimeout);
            return this;
        }

        public Builder requestUpdateFromRemote(boolean requestUpdateFromRemote) {
            setRequestUpdateFromRemote(mFancyIconFormat, requestUpdateFromRemote);
            return this;
        }

        public Builder clipOutlineProvider(IMorphIconClipOutlineProvider clipOutlineProvider) {
            setIconClipOutlineProvider(mFancyIconFormat, clipOutlineProvider);
            return this;
        }


        /**
         * Unlike the other builder methods these carry a set prefix and go through the setters
         * ending in 2, which write the same fields as the public instance setters.
         */
        public Builder setIconType(int iconType) {
            FancyIconFormat.setIconType2(mFancyIconFormat, iconType);
            return this;
        }

        public Builder setIconWidth(int iconWidth) {
            FancyIconFormat.setIconWidth2(mFancyIconFormat, iconWidth);
            return this;
        }

        public Builder setIconHeight(int iconHeight) {
            FancyIconFormat.setIconHeight2(mFancyIconFormat, iconHeight);
            return this;
        }

        public Builder setBackupFgBitmap(Bitmap backupFgBitmap) {
            FancyIconFormat.setBackupFgBitmap2(mFancyIconFormat, backupFgBitmap);
            return this;
        }

        public FancyIconFormat build() {
            return mFancyIconFormat;
        }
    }

    /**
     * Fields with public access and no synchronization; a new format starts with a null rect and
     * path and mIsDownloading false.
     */
    public static class Runtime {
        public Rect mDrawingRect;
        public Path mMaskPath;
        /**
         * used to judge whether it is currently downloading images
         */
        public boolean mIsDownloading = false;
    }

    /**
     * These private static setters let the Builder write fields that have no public setter on the
     * format.
     */
    private static void setSpanX(FancyIconFormat target, int spanX) {
        target.mSpanX = spanX;
    }

    private static void setSpanY(FancyIconFormat target, int spanY) {
        target.mSpanY = spanY;
    }

    private static void setIsThemedMonoIcon(FancyIconFormat target, boolean isThemedMonoIcon) {
        target.mIsThemedMonoIcon = isThemedMonoIcon;
    }

    private static void setScaleType(FancyIconFormat target, @ScaleType int scaleType) {
        target.mScaleType = scaleType;
    }

    private static void setForegroundCenterInside(FancyIconFormat target, boolean foregroundCenterInside) {
        target.mForegroundCenterInside = foregroundCenterInside;
    }

    private static void setIconDownloadTimeout(FancyIconFormat target, long iconDownloadTimeout) {
        target.mIconDownloadTimeout = iconDownloadTimeout;
    }

    private static void setRequestUpdateFromRemote(FancyIconFormat target, boolean requestUpdateFromRemote) {
        target.mRequestUpdateFromRemote = requestUpdateFromRemote;
    }

    private static void setIconClipOutlineProvider(FancyIconFormat target, IMorphIconClipOutlineProvider clipOutlineProvider) {
        target.mIconClipOutlineProvider = clipOutlineProvider;
    }

    private static void setIconType2(FancyIconFormat target, int iconType) {
        target.mIconType = iconType;
    }

    private static void setIconWidth2(FancyIconFormat target, int iconWidth) {
        target.mIconWidth = iconWidth;
    }

    private static void setIconHeight2(FancyIconFormat target, int iconHeight) {
        target.mIconHeight = iconHeight;
    }

    private static void setBackupFgBitmap2(FancyIconFormat target, Bitmap backupFgBitmap) {
        target.backupFgBitmap = backupFgBitmap;
    }

}
