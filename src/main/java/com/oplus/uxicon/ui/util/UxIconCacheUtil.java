/*
 * Keeps process-wide icon caches in two static CacheHelper instances, one of Drawable constant
 * states and one of bitmaps. Constant states use three '#'-joined key forms: path plus file length
 * for local icon files, package plus user id for original icons, and component name plus
 * sub-config for theme icons. Each put, get and remove method builds its key with the matching
 * helper. Putting a local file or bitmap first drops earlier entries for the same path or key, and
 * reset empties both caches.
 */
package com.oplus.uxicon.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;

/**
 * 图标缓存类辅助
 */
public class UxIconCacheUtil {
    private static final String INTERVAL = "#";
    private static CacheHelper<String, ConstantState> mCacheHelper = CacheHelper.createCacheHelper();
    private static CacheHelper<String, Bitmap> mBitmapCacheHelper = CacheHelper.createCacheHelper();

    /**
     * Including the length means a rewritten file of another size misses its old entry, for
     * example /a/b.png#1024 versus /a/b.png#2048.
     */
    private static String fileToCacheKey(File file) {
        return file.getAbsolutePath() + INTERVAL + file.length();
    }

    public static Bitmap getLocalBitmapCache(String key) {
        return mBitmapCacheHelper.getCache(key);
    }

    public static ConstantState getLocalIconCache(File localdrawableFile) {
        return mCacheHelper.getCache(fileToCacheKey(localdrawableFile));
    }

    public static ConstantState getOriginIconCache(String pkg, int userId) {
        return mCacheHelper.getCache(originCacheKey(pkg, userId));
    }

    /**
     * Each hit returns a fresh Drawable from the cached state; a miss returns null.
     */
    public static Drawable getThirdThemeIconCache(String componentName, String subConfig) {
        ConstantState state = mCacheHelper.getCache(thirdThemeCacheKey(componentName, subConfig));
        if (state == null) {
            return null;
        }
        return state.newDrawable();
    }

    private static String originCacheKey(String pkg, int userId) {
        return pkg + INTERVAL + userId;
    }

    public static void putLocalBitmapCache(String key, Bitmap bitmap) {
        removePreKeyCache(key);
        mBitmapCacheHelper.putCache(key, bitmap);
    }

    /**
     * Clearing every key that starts with the file's path first keeps entries for earlier lengths
     * of the same file from staying behind.
     */
    public static void putLocalIconCache(File file, ConstantState iconState) {
        removePreKeyCache(file);
        mCacheHelper.putCache(fileToCacheKey(file), iconState);
    }

    public static void putOriginIconCache(String pkg, int userId, ConstantState originState) {
        mCacheHelper.putCache(originCacheKey(pkg, userId), originState);
    }

    /**
     * A null icon is ignored, leaving any earlier entry for the key in place.
     */
    public static void putThirdThemeIconCache(String componentName, Drawable icon, String subConfig) {
        if (icon == null) {
            return;
        }
        mCacheHelper.putCache(thirdThemeCacheKey(componentName, subConfig), icon.getConstantState());
    }

    public static void removeLocalIconCache(File localdrawableFile) {
        removePreKeyCache(localdrawableFile);
    }

    public static void removeOriginIconCache(String pkg, int userId) {
        mCacheHelper.removeCache(originCacheKey(pkg, userId));
    }

    /**
     * The trailing '#' limits matches to keys whose first field is exactly this package, so
     * "com.a" clears "com.a#0" and "com.a#10" but not "com.ab#0".
     */
    public static void removeOriginIconCacheByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        for (String cacheKey : mCacheHelper.getAllCache().keySet()) {
            if (TextUtils.isEmpty(cacheKey)) {
                continue;
            }
            if (cacheKey.startsWith(packageName + INTERVAL)) {
                mCacheHelper.removeCache(cacheKey);
            }
        }
    }

    /**
     * Matches keys by path prefix and removes them through the key-set iterator of getAllCache().
     */
    private static void removePreKeyCache(File file) {
        if (file == null) {
            return;
        }
        Iterator<String> it = mCacheHelper.getAllCache().keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (!TextUtils.isEmpty(key) && key.startsWith(file.getAbsolutePath())) {
                it.remove();
            }
        }
    }

    public static void reset() {
        mCacheHelper.reset();
        mBitmapCacheHelper.reset();
    }

    private static String thirdThemeCacheKey(String componentName, String subConfig) {
        return componentName + INTERVAL + subConfig;
    }

    /**
     * Unlike the File overload, this touches only the bitmap cache and removes the exact key.
     */
    private static void removePreKeyCache(String key) {
        mBitmapCacheHelper.removeCache(key);
    }
}
