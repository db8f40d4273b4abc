/*
 * Turns shortcut icon resources, bitmaps, activity icons and drawables into square ARGB_8888
 * bitmaps of mIconBitmapSize and wraps them in BitmapInfo. Most paths end in drawToBitmap, which
 * stretches a drawable over the whole square, while createIconBitmap(Drawable, float, int) centres
 * it at a fraction of that size. Resource and activity icons are loaded at mFillResIconDpi. User
 * badging and the work flag are driven by an IconOptions builder. The factory holds only the
 * application context and its package manager, and close does nothing, so try-with-resources use
 * has no cleanup to do.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/** Creates the icon bitmaps of the launcher (scaled to the icon size, with badges). */
public class BaseIconFactory implements AutoCloseable {

    /**
     * Fraction of the icon's side that a badge covers; for example a 192 px icon gets an 85 px
     * badge once 85.248 is truncated.
     */
    public static final float ICON_BADGE_SCALE = 0.444f;

    protected final Context mContext;
    protected final int mFillResIconDpi;
    protected final int mIconBitmapSize;
    protected final PackageManager mPm;

    public BaseIconFactory(Context context, int fillResIconDpi, int iconBitmapSize) {
        // The application context is stored, so the factory keeps no reference to a caller's
        // activity context.
        mContext = context.getApplicationContext();
        mFillResIconDpi = fillResIconDpi;
        mIconBitmapSize = iconBitmapSize;
        mPm = mContext.getPackageManager();
    }

    /**
     * The cast truncates toward zero, so any icon size below 3 gives a badge size of 0 (2 × 0.444
     * = 0.888 becomes 0).
     */
    public static int getBadgeSizeForIconSize(int iconSize) {
        return (int) (ICON_BADGE_SCALE * iconSize);
    }

    /** The icon of a shortcut icon resource, or null when it cannot be loaded. */
    public BitmapInfo createIconBitmap(Intent.ShortcutIconResource iconRes) {
        try {
            // An unknown package makes this throw NameNotFoundException, which the catch below
            // turns into a null result.
            Resources resources = mPm.getResourcesForApplication(iconRes.packageName);
            if (resources != null) {
                // With null type and package, resourceName must be fully qualified as
                // package:type/name; an unknown name gives id 0, and loading id 0 throws, which
                // ends in the catch.
                final int id = resources.getIdentifier(iconRes.resourceName, null, null);
                // do not stamp old legacy shortcuts as the app may have already forgotten about it
                Drawable d = resources.getDrawableForDensity(id, mFillResIconDpi, null);
                // The resource drawable is stretched over the whole icon square with no margin,
                // because createScaledBitmap ignores the flags.
                return BitmapInfo.fromBitmap(createScaledBitmap(d, 0));
            }
        } catch (Exception e) {
            // Icon not found.
        }
        // Reached when the resources are null or any step above threw, for example a missing
        // package or drawable.
        return null;
    }

    /** The icon of a bitmap scaled to the icon size. */
    public BitmapInfo createIconBitmap(Bitmap icon) {
        if (icon == null) return null;
        // A bitmap of exactly the icon size is reused as is; any other size, for example 96x96
        // with an icon size of 192, is redrawn stretched to 192x192, which also distorts
        // non-square input.
        if (mIconBitmapSize != icon.getWidth() || mIconBitmapSize != icon.getHeight()) {
            icon = createScaledBitmap(new BitmapDrawable(mContext.getResources(), icon), 0);
        }
        return BitmapInfo.fromBitmap(icon);
    }

    /** The icon of an activity at the size, or null. */
    public BitmapInfo createAppIconBitmap(Context context, LauncherActivityInfo info, int size) {
        // The density is always mFillResIconDpi; only the drawn size follows the argument, falling
        // back to the icon size when size is 0 or negative.
        Drawable d = info.getIcon(mFillResIconDpi);
        if (d == null) return null;
        return BitmapInfo.fromBitmap(drawToBitmap(d, size > 0 ? size : mIconBitmapSize));
    }

    /**
     * The icon drawn at {@code scale} in the middle of a bitmap of the icon size; an empty bitmap
     * for no icon. The generation mode is the subclasses' (this base draws every mode alike).
     */
    public Bitmap createIconBitmap(Drawable icon, float scale, int bitmapGenerationMode) {
        // The bitmap is always the full icon size and starts transparent, so a null icon gives an
        // empty square rather than null.
        Bitmap bitmap = Bitmap.createBitmap(mIconBitmapSize, mIconBitmapSize, Bitmap.Config.ARGB_8888);
        if (icon == null) {
            return bitmap;
        }
        // Example: icon size 192 and scale 0.9 give size 173 (172.8 rounded) and offset 9 ((192 -
        // 173) / 2 in integers), so the icon covers 9 to 182 on both axes.
        int size = Math.round(mIconBitmapSize * scale);
        int offset = (mIconBitmapSize - size) / 2;
        // The drawable's own bounds are saved and put back after drawing, so the caller's drawable
        // keeps the bounds it had.
        android.graphics.Rect oldBounds = icon.copyBounds();
        icon.setBounds(offset, offset, offset + size, offset + size);
        icon.draw(new android.graphics.Canvas(bitmap));
        icon.setBounds(oldBounds);
        return bitmap;
    }

    /** The drawable drawn into a bitmap of the icon size (the flags are unused). */
    public Bitmap createScaledBitmap(Drawable icon, int flags) {
        return drawToBitmap(icon, mIconBitmapSize);
    }

    /** The icon with the badge drawn in its bottom right corner. */
    public Bitmap makeAppIconAndBadgeTogether(Bitmap icon, Drawable badge) {
        // Drawing goes onto a mutable copy, so the caller's bitmap is left as it was; icon must
        // not be null, and the badge drawable keeps the corner bounds set here.
        Bitmap out = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (badge != null) {
            int badgeSize = getBadgeSizeForIconSize(out.getWidth());
            // For a 192 px icon the badge is 85 px and spans 107 to 192 on both axes.
            badge.setBounds(out.getWidth() - badgeSize, out.getHeight() - badgeSize,
                    out.getWidth(), out.getHeight());
            badge.draw(new Canvas(out));
        }
        return out;
    }

    protected static Bitmap drawToBitmap(Drawable d, int size) {
        // Clamped to at least 1 because Bitmap.createBitmap rejects a width or height of zero or
        // less.
        size = Math.max(1, size);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A null drawable yields a transparent square instead of failing.
        if (d != null) {
            d.setBounds(0, 0, size, size);
            d.draw(new Canvas(b));
        }
        return b;
    }

    @Override
    public void close() {
    }

    /**
     * The icon drawn at the icon size, with the badge of the options' user (a work profile
     * badge) when it has one.
     */
    public BitmapInfo createBadgedIconBitmap(Drawable icon, IconOptions options) {
        Drawable d = icon;
        // Badging needs the icon, the options and a user all to be present; otherwise the plain
        // icon is drawn.
        if (d != null && options != null && options.mUserHandle != null) {
            d = mContext.getPackageManager().getUserBadgedIcon(d, options.mUserHandle);
        }
        // Color stays 0 and no flags are set here; getBitmapFlagOp supplies the operation that
        // marks a work icon, applied through BitmapInfo.withFlags.
        return BitmapInfo.fromBitmap(drawToBitmap(d, mIconBitmapSize));
    }

    /**
     * The flags the options stand for: an icon of a user other than this one is a work icon.
     * (Archived apps have no flag of their own here; their badge comes from the caller.)
     */
    public com.android.launcher3.util.FlagOp getBitmapFlagOp(IconOptions options) {
        // Starting from NO_OP means null options or a null user leave the flags as they are.
        com.android.launcher3.util.FlagOp op = com.android.launcher3.util.FlagOp.NO_OP;
        if (options != null && options.mUserHandle != null) {
            // The work flag follows whether the options' user differs from the user this process
            // runs as.
            op = op.setFlag(BitmapInfo.FLAG_WORK,
                    !android.os.Process.myUserHandle().equals(options.mUserHandle));
        }
        return op;
    }

    /** Options of one icon creation. */
    public static class IconOptions {
        public UserHandle mUserHandle;
        public boolean mIsArchived;

        public IconOptions setUser(UserHandle user) {
            mUserHandle = user;
            return this;
        }

        public IconOptions setIsArchived(boolean isArchived) {
            mIsArchived = isArchived;
            return this;
        }

        /** Whether the icon is of an instant app, and the colour already taken from it. */
        public boolean mIsInstantApp;
        public int mExtractedColor;

        public IconOptions setInstantApp(boolean instantApp) {
            mIsInstantApp = instantApp;
            return this;
        }

        public IconOptions setExtractedColor(int color) {
            mExtractedColor = color;
            return this;
        }
    }
}
