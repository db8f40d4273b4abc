package v0;

import android.graphics.Bitmap;

import java.security.MessageDigest;

import p0.c_2;

/** A bitmap transformation: maps a bitmap and names itself in the disk cache key. */
public abstract class f_2 {

    protected abstract Bitmap transform(c_2 pool, Bitmap toTransform, int outWidth, int outHeight);

    /** Adds this transformation's identity to the disk cache key. */
    public abstract void updateDiskCacheKey(MessageDigest messageDigest);
}
