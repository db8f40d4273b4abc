/*
 * Bundles a final icon bitmap and color with mutable flags, user, badge and monochrome layer.
 * withFlags and withBadgeInfo build copies that carry every field over and change only one,
 * leaving the source, which may be the shared LOW_RES_INFO, untouched. isNullOrLowRes tells a real
 * icon from the shared 1x1 placeholder by reference, and newIcon wraps the info in a
 * FastBitmapDrawable.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.UserHandle;

import com.android.launcher3.util.FlagOp;

/**
 * An icon bitmap with its extracted color.
 */
public class BitmapInfo {

    /**
     * A 1x1 ALPHA_8 bitmap that marks low-resolution icons; it is recognised by identity, so only
     * this very object counts.
     */
    public static final Bitmap LOW_RES_ICON = Bitmap.createBitmap(1, 1, Config.ALPHA_8);
    public static final BitmapInfo LOW_RES_INFO = fromBitmap(LOW_RES_ICON);

    /**
     * Bit flags combined in flags; for example a work icon of an instant app has flags 3 (1 | 2).
     */
    public static final int FLAG_WORK = 1 << 0;
    public static final int FLAG_INSTANT = 1 << 1;
    /** The icon of a cloned (multi-app user) app. */
    public static final int FLAG_CLONE = 1 << 2;

    /** Whether cloned apps show the newer clone badge. */
    public static final boolean FLAG_NEW_CLONE_BADGE_STYLE = true;

    public final Bitmap icon;
    public final int color;

    /**
     * Unlike icon and color this is public and mutable, so flags set on a shared instance would be
     * seen by every holder of it.
     */
    public int flags;
    private UserHandle mUserHandle;
    /** The monochrome layer drawn for themed icons; null when the icon has none. */
    public Bitmap mono;

    public BitmapInfo(Bitmap icon, int color) {
        this.icon = icon;
        this.color = color;
    }

    /**
     * Ideally icon should not be null, except in cases when generating hardware bitmap failed
     */
    public final boolean isNullOrLowRes() {
        // The comparison is by reference: another 1x1 bitmap with the same content is not treated
        // as low-res.
        return icon == null || icon == LOW_RES_ICON;
    }

    public static BitmapInfo fromBitmap(Bitmap bitmap) {
        return of(bitmap, 0);
    }

    public static BitmapInfo of(Bitmap bitmap, int color) {
        return new BitmapInfo(bitmap, color);
    }

    /** A copy of this info whose flags are the result of the operation on these flags. */
    public BitmapInfo withFlags(FlagOp op) {
        // The copy shares the same icon, badge and mono objects instead of duplicating them; only
        // its flags differ from this info.
        BitmapInfo result = new BitmapInfo(icon, color);
        result.flags = op.apply(flags);
        result.mUserHandle = mUserHandle;
        result.badgeInfo = badgeInfo;
        result.mono = mono;
        return result;
    }

    /** The badge drawn over the icon (a work or clone badge; null when none). */
    public BitmapInfo badgeInfo;

    /** A copy of this info with the badge. */
    public BitmapInfo withBadgeInfo(BitmapInfo badge) {
        // Same sharing as withFlags, but here the flags are carried over and only the badge is
        // replaced.
        BitmapInfo result = new BitmapInfo(icon, color);
        result.flags = flags;
        result.mUserHandle = mUserHandle;
        result.badgeInfo = badge;
        result.mono = mono;
        return result;
    }

    public Bitmap getMono() {
        return mono;
    }

    public void setUserHandle(UserHandle userHandle) {
        mUserHandle = userHandle;
    }

    public UserHandle getUserHandle() {
        return mUserHandle;
    }

    /** A new drawable of this icon. */
    public FastBitmapDrawable newIcon(Context context) {
        return newIcon(context, 0);
    }

    /** A new drawable of this icon; the creation flags are not used by the plain drawable. */
    public FastBitmapDrawable newIcon(Context context, int creationFlags) {
        return new FastBitmapDrawable(this);
    }

    /** A drawable that can draw itself into a bitmap that is stored (without live effects). */
    public interface Extender {
        void drawForPersistence(android.graphics.Canvas canvas);
    }
}
