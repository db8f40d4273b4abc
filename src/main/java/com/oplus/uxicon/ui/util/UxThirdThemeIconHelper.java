/*
 * Resolves app icons for the current third-party theme: a themed icon looked up by package name, a
 * clipped version converted from the loaded icon, and icons from installed theme packages or
 * components. Theme ids are read from system settings and cut to at most eight characters. That
 * shortened id is the cache key in UxIconCacheUtil, and the clipped variant adds a suffix to the
 * package name so both kinds share the cache without clashing. Every public method is static and
 * synchronized on the class, so lookups, cache writes and reset never interleave.
 */
package com.oplus.uxicon.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.theme.OplusAppIconInfo;
import com.oplus.theme.OplusConvertIcon;
import com.oplus.theme.OplusThirdPartUtil;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.wrapper.os.UserHandle;

public class UxThirdThemeIconHelper {
    private static final String CLIPPED_CACHED = "clipped";
    private static final String CUSTOM_ICON_SELECT_KEY = "persist.sys.oppo.icon_uuid";
    private static final String CUSTOM_THEME_SELECT_KEY = "persist.sys.oppo.theme_uuid";
    private static final String TAG = "UxThirdThemeIconHelper";
    private static final int UUID_LENGTH = 8;

    /**
     * Returns null when the context or package is missing, when the package has no entry in the
     * parsed icon list, or when the drawable found is a BitmapDrawable without a bitmap.
     */
    public static synchronized Drawable getThirdThemeIcon(Context context, String packageName, IconConfig iconConfig) {
        Drawable d = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            // The icon list is parsed for the calling user before indexOfPackageName, whose result
            // of -1 below means the package has no themed icon.
            OplusAppIconInfo.parseIconXmlForUser(UserHandle.myUserId());
            int index = OplusAppIconInfo.indexOfPackageName(packageName);
            String currentThemeId = Settings.System.getString(context.getContentResolver(), "persist.sys.oppo.icon_uuid");
            if (TextUtils.isEmpty(currentThemeId)) {
                // Falls back to the theme key when no icon id is set; a value with at least four
                // ';'-separated parts yields its second part, e.g. "a;b;c;d" gives "b".
                currentThemeId = Settings.System.getString(context.getContentResolver(), "persist.sys.oppo.theme_uuid");
                if (!TextUtils.isEmpty(currentThemeId)) {
                    String[] arrs = currentThemeId.split(";");
                    if (arrs.length >= 4) {
                        currentThemeId = arrs[1];
                    }
                }
            }
            // An id containing an underscore keeps its second '_'-separated part, e.g.
            // "x_123456789abc" becomes "123456789abc".
            if (!TextUtils.isEmpty(currentThemeId) && currentThemeId.contains("_")) {
                String[] arrs2 = currentThemeId.split("_");
                if (arrs2.length >= 2) {
                    currentThemeId = arrs2[1];
                }
            }
            // Only ids longer than eight characters are truncated and mark the result as
            // cacheable: "123456789abc" becomes "12345678" with caching on, while a shorter or
            // empty id is still used for the lookup but never stored.
            boolean isLenthMore = false;
            if (!TextUtils.isEmpty(currentThemeId) && currentThemeId.length() > 8) {
                isLenthMore = true;
                currentThemeId = currentThemeId.substring(0, 8);
            }
            Log.d(TAG, "getThirdThemeIcon " + index + ", thirdThemeId " + currentThemeId);
            if (index > -1) {
                // A cache hit skips the resource lookup; on a miss the icon is fetched by its
                // mapped name from the "icons" resources of the calling user.
                d = UxIconCacheUtil.getThirdThemeIconCache(packageName, currentThemeId);
                if (d == null) {
                    String iconname = OplusAppIconInfo.getIconName(index);
                    d = OplusThirdPartUtil.getDrawableByNameForUser(context.getResources(), iconname, "icons", UserHandle.myUserId());
                    if (isLenthMore) {
                        UxIconCacheUtil.putThirdThemeIconCache(packageName, d, currentThemeId);
                    }
                }
                // Applied to cached and freshly loaded drawables alike.
                if ((d instanceof BitmapDrawable) && ((BitmapDrawable) d).getBitmap() == null) {
                    d = null;
                }
            }
            return d;
        }
        Log.e(TAG, "getThirdThemeIcon: context == null or package is null---" + (context == null));
        return null;
    }

    /**
     * Never returns null, because invalid arguments give an empty ColorDrawable. The theme id
     * comes only from the theme key, without the ';' or '_' splitting used above, and is cached
     * only when longer than eight characters.
     */
    public static synchronized Drawable getClippedThemedIcon(Context context, String packageName, IconConfig iconConfig) {
        Drawable drawable;
        if (context == null || TextUtils.isEmpty(packageName) || iconConfig == null) {
            Log.e(TAG, "getClippedThemedIcon: context == null or package is null or iconConfig == null---" + (context == null) + "  " + (iconConfig == null));
            drawable = new ColorDrawable();
        } else {
            String currentThemeId = Settings.System.getString(context.getContentResolver(), "persist.sys.oppo.theme_uuid");
            boolean isLenthMore = false;
            if (currentThemeId != null && !TextUtils.isEmpty(currentThemeId) && currentThemeId.length() > 8) {
                isLenthMore = true;
                currentThemeId = currentThemeId.substring(0, 8);
            }
            Drawable cached = UxIconCacheUtil.getThirdThemeIconCache(packageName + CLIPPED_CACHED, currentThemeId);
            if (cached != null) {
                drawable = cached;
            } else {
                // The converter and the icon list are initialised for the calling user before
                // ThirdPartyIconLoader's icon is converted into a clipped bitmap.
                OplusConvertIcon.initConvertIconForUser(context.getResources(), UserHandle.myUserId());
                OplusAppIconInfo.parseIconXmlForUser(UserHandle.myUserId());
                BitmapDrawable d = new BitmapDrawable(context.getResources(), OplusConvertIcon.convertIconBitmap(ThirdPartyIconLoader.loadIcon(context, packageName, iconConfig), context.getResources(), true));
                if (isLenthMore) {
                    UxIconCacheUtil.putThirdThemeIconCache(packageName + CLIPPED_CACHED, d, currentThemeId);
                }
                drawable = d;
            }
        }
        return drawable;
    }

    /**
     * Both overloads only check their arguments, logging and returning null on failure, and
     * otherwise delegate to ThirdPartyIconLoader.
     */
    public static synchronized Drawable getInstalledThirdThemeIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "getInstalledThirdThemeIcon: context == null or package is null---" + (context == null));
            return null;
        }
        return ThirdPartyIconLoader.loadInstalledIcon(context, packageName);
    }

    public static synchronized Drawable getInstalledThirdThemeIcon(Context context, ComponentName componentName) {
        if (componentName == null || context == null) {
            Log.e(TAG, "getInstalledThirdThemeIcon: context == null or cn is null---" + (componentName == null));
            return null;
        }
        return ThirdPartyIconLoader.loadInstalledComponentIcon(context, componentName);
    }

    /**
     * Clears the themed icon cache and the parsed icon list together, so icons cached under an
     * earlier theme are not served again.
     */
    public static synchronized void reset() {
        UxIconCacheUtil.reset();
        OplusAppIconInfo.reset();
    }
}
