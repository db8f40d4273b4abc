package com.oplus.uxicon.ui.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.oplus.theme.OplusConvertIcon;
import com.oplus.util.OplusTypeCastingHelper;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.helper.UXIconConfigUtils;
import com.oplus.uxicon.ui.R;

public class IconThemedUtil {
    private static final String TAG = "IconThemedUtil";
    /**
     * getThirdIconScale reads bits 32 to 47 of mThemeChangedFlags (shift 32, mask 0xFFFF) and
     * divides that value by 100.
     */
    private static final float THIRD_ICON_DIV = 100f;
    private static final float THIRD_ICON_SCALE_MIN = 0.3f;
    private static final int THIRD_ICON_BIT_OFFSET = 32;
    private static final int THIRD_ICON_BIT = 0xFFFF;

    private static final String ICON_THEME_SCHEME = "content";
    private static final String ICON_THEME_AUTHORITY = "com.android.launcher.grid_control";
    private static final String ICON_THEME_PATH = "icon_themed";
    private static final String ICON_THEME_ENABLE_KEY = "boolean_value";

    private static final String ICON_THEME_OVERLAY_SETTINGS_KEY = "theme_customization_overlay_packages";
    private static final String ICON_THEME_OVERLAY_SETTINGS_VALUE_JSON =
            "{\"_applied_timestamp\": %s," +
                    "\"android.theme.customization.color_index\": 1," +
                    "\"android.theme.customization.color_both\": 1," +
                    "\"android.theme.customization.theme_style\":\"TONAL_SPOT\"," +
                    "\"android.theme.customization.color_source\": \"home_wallpaper\"}";

    /**
     * The wallpaper-following setting is checked before night mode, and only when it is off does
     * UI_MODE_NIGHT_YES select the dark pair. Element 0 takes the background-named resource and
     * element 1 the foreground-named one.
     */
    public static int[] getColors(Context context, IconConfig iconConfig) {
        Resources res = context.getResources();
        int[] mIconColors = new int[2];
        if (iconConfig.isMonoFollowWallpaper()) {
            // wallpaper color
            mIconColors[0] = res.getColor(R.color.couiIconColorMasterBackground);
            mIconColors[1] = res.getColor(R.color.couiIconColorMasterForeground);
        } else if ((res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) {
            // dark mode
            mIconColors[0] = res.getColor(android.R.color.system_neutral1_800);
            mIconColors[1] = res.getColor(android.R.color.system_accent1_100);
        } else {
            // default
            mIconColors[0] = res.getColor(android.R.color.system_accent1_100);
            mIconColors[1] = res.getColor(android.R.color.system_neutral2_700);
        }
        return mIconColors;
    }

    /**
     * Returns 1 when res is null or the packed value is 0. Otherwise size = value / 100 × density,
     * and the scale is size divided by the maximum icon size in pixels; for example, value 4800 at
     * density 3 gives 144 px, which yields 0.8 against a 180 px maximum.
     */
    public static float getThirdIconScale(Resources res) {
        if (res == null) {
            return 1f;
        }
        int mMaxIconSizePx = UXIconConfigUtils.getMMaxIconSize().getWithPx();
        float thirdScale = 1f;
        Configuration configuration = res.getConfiguration();
        OplusBaseConfiguration oplusConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, configuration);
        long changeFlag = 0;
        if (oplusConfiguration != null && oplusConfiguration.getOplusExtraConfiguration() != null) {
            changeFlag = oplusConfiguration.getOplusExtraConfiguration().mThemeChangedFlags;
        }
        int thirdIcon = (int) ((changeFlag >> THIRD_ICON_BIT_OFFSET) & THIRD_ICON_BIT);
        if (thirdIcon != 0) {
            float size = thirdIcon / THIRD_ICON_DIV * res.getDisplayMetrics().density;
            float curIconSize = OplusConvertIcon.getThemeParamScale() / (mMaxIconSizePx * 1f);
            // The adjustment applies only when curIconSize is below 0.3 and the maximum icon size
            // is below 1; in every other case size stays as computed above.
            size = curIconSize < THIRD_ICON_SCALE_MIN && 1f > mMaxIconSizePx
                    ? (size + (int) ((curIconSize) * THIRD_ICON_SCALE_MIN))
                    : size;
            thirdScale = size / mMaxIconSizePx;
        }
        return thirdScale;
    }

    /**
     * Reads the shared configuration from ConfigHolder rather than from the context, which
     * supplies only the resources used for parsing. Returns true only when the parsed theme is 3
     * and bit 0x10 of mThemeChangedFlags is clear. Without the extended configuration, the parser
     * receives -1 and the theme counts as default.
     */
    public static boolean isIconThemedEnable(Context context) {
        if (context == null) {
            Log.e(TAG, "isIconThemedEnable:context is null.");
            return false;
        }
        Resources res = context.getResources();
        if (res == null) {
            Log.e(TAG, "isIconThemedEnable:resources is null.");
            return false;
        }
        Configuration configuration = ConfigHolder.getConfiguration();
        boolean isDefaultTheme = true;
        long uxIconConfig = -1L;
        OplusBaseConfiguration oplusConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, configuration);
        if (oplusConfiguration != null && oplusConfiguration.getOplusExtraConfiguration() != null) {
            isDefaultTheme = (oplusConfiguration.getOplusExtraConfiguration()
                    .mThemeChangedFlags & 0x10L) == 0;
            uxIconConfig = oplusConfiguration.getOplusExtraConfiguration().mUxIconConfig;
        }
        IconConfig iconConfig = IconConfigParser.parserConfig(res, uxIconConfig);
        if (iconConfig == null) {
            Log.e(TAG, "isIconThemedEnable:IconConfig is null!");
            return false;
        }
        Log.d(TAG, "isIconThemedEnable: theme:" + iconConfig.getTheme() +
                " is default theme:" + isDefaultTheme);
        return iconConfig.getTheme() == 3 &&
                isDefaultTheme;
    }

    /**
     * Writes the overlay-packages secure setting as JSON with the current time in milliseconds as
     * _applied_timestamp, so each call stores a new value. The method returns whatever
     * Settings.Secure.putString returns, and the caller needs permission to write secure settings.
     */
    public static boolean updateIconThemedColor(ContentResolver resolver) {
        long appliedTimestamp = System.currentTimeMillis();
        return Settings.Secure.putString(resolver, ICON_THEME_OVERLAY_SETTINGS_KEY,
                String.format(ICON_THEME_OVERLAY_SETTINGS_VALUE_JSON, appliedTimestamp + ""));
    }

    public static boolean updateIconThemedEnable(ContentResolver resolver, boolean enable) {
        final Uri uri = Uri.parse(ICON_THEME_SCHEME + "://" + ICON_THEME_AUTHORITY
                + "/" + ICON_THEME_PATH);
        // An unstable client means that if the provider process dies, the caller sees a
        // RemoteException instead of being killed along with it.
        final ContentProviderClient providerClient = resolver.acquireUnstableContentProviderClient(uri);
        if (providerClient != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(ICON_THEME_ENABLE_KEY, enable);
                // Success means the provider reported at least one updated row. A RemoteException
                // is logged and falls through to false, and the client is closed on every path
                // through the try.
                int updated = providerClient.update(uri, values, null, null);
                boolean result = updated > 0;
                Log.d(TAG, "updateIconThemedEnable update result: " + result);
                return result;
            } catch (RemoteException e) {
                Log.e(TAG, "updateIconThemedEnable RemoteException: " + e.getMessage());
            } finally {
                providerClient.close();
            }
        } else {
            Log.e(TAG, "updateIconThemedEnable providerClient is null");
        }
        return false;
    }

    /**
     * Uses the same provider as updateIconThemedEnable, reads boolean_value from the first row and
     * treats only 1 as enabled. A missing client or cursor, an empty cursor, a missing column or a
     * RemoteException all yield false, and nested finally blocks close both the cursor and the
     * client.
     */
    public static boolean isIconThemedEnable(ContentResolver resolver) {
        final Uri uri = Uri.parse(ICON_THEME_SCHEME + "://" + ICON_THEME_AUTHORITY
                + "/" + ICON_THEME_PATH);
        final ContentProviderClient providerClient = resolver.acquireUnstableContentProviderClient(uri);
        if (providerClient != null) {
            try {
                Cursor cursor = providerClient.query(uri, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        final int index = cursor.getColumnIndex(ICON_THEME_ENABLE_KEY);
                        if (index >= 0) {
                            final int enable = cursor.getInt(index);
                            final boolean result = enable == 1;
                            Log.d(TAG, "isIconThemedEnable enable : " + result);
                            return result;
                        }
                        Log.e(TAG, "isIconThemedEnable cursor index = -1");
                    } else {
                        Log.e(TAG, "isIconThemedEnable cursor is null");
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "isIconThemedEnable RemoteException: " + e.getMessage());
            } finally {
                providerClient.close();
            }
        } else {
            Log.e(TAG, "isIconThemedEnable providerClient is null");
        }
        return false;
    }
}
