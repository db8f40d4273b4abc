package com.garberex.appcompat.roundRect;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class COUIRoundRectUtil {

    /**
     * Shared by every caller; each get call resets and returns this same Path, so use or copy it
     * before the next call.
     */
    public final Path path = new Path();

    private COUIRoundRectUtil() {
    }

    public static COUIRoundRectUtil getInstance() {
        return SInstanceHolder.INSTANCE;
    }

    /** Obfuscated form of getInstance used by some callers. */
    public static COUIRoundRectUtil a() {
        return getInstance();
    }

    /** Obfuscated form of path used by some callers: the same shared Path. */
    public final Path a = path;

    /** Obfuscated form of getRectPath used by callers. */
    public final Path b(Rect rect, float corner) {
        return getRectPath(rect, corner);
    }

    public static final class SInstanceHolder {
        public static final COUIRoundRectUtil INSTANCE = new COUIRoundRectUtil();

        private SInstanceHolder() {
        }
    }

    public final Path getRectPath(Rect rect, float corner) {
        COUIShapePath.buildRoundRect(new RectF(rect), corner, path);
        return path;
    }

    public final Path getRoundRectPath(RectF rectF, float corner) {
        COUIShapePath.buildRoundRect(rectF, corner, path);
        return path;
    }
}
