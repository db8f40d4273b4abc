/*
 * Derives icon color palettes from a seed color, lets callers pick one of six material styles, and
 * stores the choice in system settings. initMonoFromWallpaperColor records the listener and page
 * hash, then starts a new thread. That thread runs updateColors, which picks the seed and fills
 * the light and dark maps for every style. It then runs parseMonoColors, which builds the shared
 * item list for the current night mode and passes the listener a copy. updateSeedColor writes the
 * seed string that getSeedColor and isBright read, and saveMonoColorIconConfigToSettings writes
 * the six-field string that getSingleColors, updateColors and monoColorIsChange parse.
 */
package com.oplus.uxicon.ui.util;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.materialsdk.uxcolor.UxWallpaperColors;
import com.oplus.materialsdk.uxcolor.color.MaterialStyle;
import com.oplus.materialsdk.uxcolor.color.data.ColorMasterData;
import com.oplus.uxicon.ui.listener.OnColorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 补充说明:
 * 调用 initMonoFromWallpaperColor 后，mSeedColor、mCurrentStyle、mLightColors、mDarkColors 开始初始化
 * mInit 记录是否已开始初始化
 * 取种子色失败时 mSeedColor 为 -1，可通过 mInit 和 mSeedColor 判断异型是否成功。
 */
public class MonoIconColorHelper {
    /**
     * Settings key whose value saveMonoColorIconConfigToSettings writes as six comma-separated
     * fields: style name, seed, light primary, light background, dark primary, dark background.
     */
    public static final String ICON_MATERIAL_AND_SEED_COLOR_KEY = "icon_material_style_and_seed_color";
    /**
     * Minimum field count before getSingleColors and monoColorIsChange read the stored string.
     */
    public static final int MONO_COLOR_STRINGS_SIZES = 6;
    /**
     * Passed as whichStyle to take the style from the settings string; any other value indexes
     * MATERIAL_STYLE, 0 being CONTENT through 5 being FRUIT_SALAD.
     */
    public static final int NOT_CURRENT_STYLE = -1;
    /**
     * Settings key holding either a bare seed integer or the seed&bright&hash form written by
     * updateSeedColor.
     */
    public static final String WALLPAPER_SEEDCOLOR_KEY = "wall_paper_seed_color";
    /**
     * A caller string with exactly this many fields ("style,seed") supplies the seed directly in
     * getSeedColor; it is also the minimum field count for reading the style in updateColors.
     */
    public static final int MONO_SETTING_LENGTH = 2;
    //颜色模式列表
    public static final List<MaterialStyle> MATERIAL_STYLE = new ArrayList<>(Arrays.asList(MaterialStyle.CONTENT,
            MaterialStyle.VIBRANT, MaterialStyle.NEUTRAL, MaterialStyle.EXPRESSIVE, MaterialStyle.MONOCHROME,
            MaterialStyle.FRUIT_SALAD));
    /**
     * Content URI of the wallpaper preview image that updateSeedColor samples for a seed color.
     */
    private static final Uri EVENT_DESK_SYSTEM_COLOR_PICKER_URI = Uri.parse(
            "content://com.oplus.wallpapers.fileProvider/theme_path/temp_for_uxdesign/desktop_wallpaper_preview_temp");
    private static final String TAG = "MonoIconColorHelper";
    // 分隔符：种子色&亮度模式&页面哈希
    public static final String WITH_WALLPAPER_BRIGHT = "&";
    /**
     * Static, so every helper instance shares and rebuilds the same list; parseMonoColors clears
     * it before refilling, and getMonoColors returns it without copying.
     */
    private static final ArrayList<ColorItem> mColorItem = new ArrayList<>();
    /**
     * Last result of getCurrentColorData as {background, primary}; it is cleared on each call so a
     * missing palette yields null rather than an older value.
     */
    private int[] mCurrentColorData;
    /**
     * Set by updateColors; -1 when the wallpaper service gives no colors, and 0 when the settings
     * value is missing or unparsable and the wallpaper lookup is skipped in edit mode.
     */
    private int mSeedColor;
    /**
     * Opaque page identifier passed back in every listener callback.
     */
    private String mActivityHash;
    // light color
    private HashMap<MaterialStyle, ColorMasterData> mLightColors = new HashMap<>();
    // dark color
    private HashMap<MaterialStyle, ColorMasterData> mDarkColors = new HashMap<>();
    /**
     * Style reported as current; chosen in updateColors or set directly, and null until one of
     * those runs.
     */
    private MaterialStyle mCurrentStyle;
    /**
     * When true, getSeedColor stops at the settings value and never asks WallpaperManager for
     * colors.
     */
    private boolean mFromWallPaperEdit = false;
    // 颜色是否改变
    private boolean mChangeColor = false;
    // 是否支持异型
    private boolean mSupportMono;
    /**
     * Receives onColorChange on the worker thread and onSeedColorFail from getSeedColor, which
     * calls it directly, so it must be set before updateColors runs.
     */
    private OnColorListener mOnColorListener;

    private MaterialStyle mOldStyle;
    /**
     * Result of the last monoColorIsChange call; set back to true at the start of each call.
     */
    private boolean mIsMonoColorChange = true;
    //是否完成异型流程,不管是否成功
    private boolean mIsFinish = false;
    // 是否已开始初始化
    private boolean mInit = false;

    /**
     * Support starts on; getSeedColor turns it off when no wallpaper colors can be read and back
     * on when they can.
     */
    public MonoIconColorHelper() {
        mSupportMono = true;
    }

    public static Bitmap getBitmapFromHelper(MonoIconColorHelper helper,Context context) {
        return helper.getBitmapFromUri(context);
    }

    /**
     * Any failure reading the preview image returns null instead of throwing, and callers treat
     * null as "no sample".
     */
    private Bitmap getBitmapFromUri(Context context) {
        Bitmap bmp;
        try {
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), EVENT_DESK_SYSTEM_COLOR_PICKER_URI);
        } catch (Exception e) {
            return null;
        }
        return bmp;

    }

    /**
     * Returns {background, foreground} for the current night mode, or null when the key is absent
     * or has fewer than six fields. For "S,1,10,11,20,21" the pairs are {10,11,20,21}, so dark
     * mode returns {21,20} and light mode returns {11,10}.
     */
    public static int[] getSingleColors(Context c) {
        String colorData = Settings.System.getString(c.getContentResolver(), ICON_MATERIAL_AND_SEED_COLOR_KEY);
        int[] pairs = null;
        if (colorData != null) {
            String[] split = colorData.split(",");
            if (split.length >= MONO_COLOR_STRINGS_SIZES) {
                pairs = new int[]{Integer.parseInt(split[2]), Integer.parseInt(split[3]), Integer.parseInt(split[4]),
                        Integer.parseInt(split[5])};
            }
        }
        if (pairs != null) {
            if (isDarkMode(c)) {
                return new int[]{pairs[3], pairs[2]};// background , foreground
            } else {
                return new int[]{pairs[1], pairs[0]};// background , foreground
            }
        }
        return null;
    }

    public static boolean isDarkMode(Context context) {
        // Masks out everything but the night bits of uiMode, so an undefined night mode counts as
        // light.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Reads only the maps, so it must follow updateColors; with empty maps each item carries null
     * color data. Items follow MATERIAL_STYLE order, and only the one equal to mCurrentStyle is
     * marked selected. A null context leaves the list empty and skips the listener.
     */
    private void parseMonoColors(Context context) {
        mColorItem.clear();
        if (context != null) {
            MATERIAL_STYLE.forEach(materialStyle -> {
                if (!isDarkMode(context)) {// light
                    if (materialStyle == mCurrentStyle) {
                        mColorItem.add(new ColorItem(mLightColors.get(materialStyle), true, materialStyle));
                    } else {
                        mColorItem.add(new ColorItem(mLightColors.get(materialStyle), false, materialStyle));
                    }
                } else {
                    if (materialStyle == mCurrentStyle) {
                        mColorItem.add(new ColorItem(mDarkColors.get(materialStyle), true, materialStyle));
                    } else {
                        mColorItem.add(new ColorItem(mDarkColors.get(materialStyle), false, materialStyle));
                    }
                }
            });
            if (mOnColorListener != null) {
                // The listener gets a snapshot, so a later rebuild of the shared static list
                // doesn't change what it holds.
                ArrayList<MonoIconColorHelper.ColorItem> list = new ArrayList<>(mColorItem);
                mOnColorListener.onColorChange(list, mActivityHash);
            }
        }
        Log.d(TAG, "color change " + hashCode());
    }

    public Bitmap getBitmap(Context context) {
        return getBitmapFromUri(context);
    }

    /**
     * Picks the night or day palette of the current style; the result is null when no style is set
     * or that palette is missing.
     */
    public int[] getCurrentColorData(Context c) {
        if (mCurrentColorData != null) {
            mCurrentColorData = null;
        }
        if (mCurrentStyle != null) {
            ColorMasterData colorMasterNight = mDarkColors.get(mCurrentStyle);
            ColorMasterData colorMasterLight = mLightColors.get(mCurrentStyle);
            try {
                if (isDarkMode(c)) {// dark
                    if (colorMasterNight != null) {
                        mCurrentColorData = new int[]{colorMasterNight.getIconColorBackground(),
                                colorMasterNight.getIconColorPrimary()};
                    }
                } else if (colorMasterLight != null) {// light
                    mCurrentColorData = new int[]{colorMasterLight.getIconColorBackground(),
                            colorMasterLight.getIconColorPrimary()};
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException" + e.getMessage());
            }
        }
        return mCurrentColorData;
    }

    public MaterialStyle getCurrentStyle() {
        return mCurrentStyle;
    }

    public Boolean getFromWallPaperEdit() {
        return mFromWallPaperEdit;
    }

    public ColorMasterData getLightColor(MaterialStyle materialStyle) {
        return mLightColors.get(materialStyle);
    }

    public ArrayList<ColorItem> getMonoColors() {
        return mColorItem;
    }

    public ColorMasterData getNightColor(MaterialStyle materialStyle) {
        return mDarkColors.get(materialStyle);
    }

    public int getSeedColor() {
        return mSeedColor;
    }

    /**
     * Marks init before starting, then runs updateColors and parseMonoColors in that order on a
     * new thread. Results therefore arrive through the listener on that thread, not on return; get
     * and whichStyle follow updateColors' rules.
     */
    public void initMonoFromWallpaperColor(Context context, boolean fromWallPaperEdit, String get,
            OnColorListener onColorListener, String activityHash, int whichStyle) {
        Log.d(TAG, "MonoFromWallpaperColor " + hashCode());
        mInit = true;
        mActivityHash = activityHash;
        mOnColorListener = onColorListener;
        mFromWallPaperEdit = fromWallPaperEdit;
        new Thread(() -> {
            updateColors(context, get, whichStyle);
            parseMonoColors(context);
        }).start();
    }

    /**
     * Reads the second &-separated field of the seed setting, which updateSeedColor writes as 1
     * for light and 0 otherwise; a value without & gives false.
     */
    public boolean isBright(Context context) {
        String seedColorAndBright = Settings.System.getString(context.getContentResolver(), WALLPAPER_SEEDCOLOR_KEY);
        Log.d(TAG, "seedColorAndBright = " +seedColorAndBright );
        if (seedColorAndBright != null && seedColorAndBright.contains(WITH_WALLPAPER_BRIGHT)) {
            String[] seedColorAndWallpaperType = seedColorAndBright.split(WITH_WALLPAPER_BRIGHT);
            if (seedColorAndWallpaperType.length >= 1) {
                return Integer.parseInt(seedColorAndWallpaperType[1]) == 1;
            }
        }
        return false;
    }

    // 是否改变颜色
    public boolean isChangeColor() {
        return this.mChangeColor;
    }

    /**
     * True when either map is empty, as after updateColors returns early because support is off.
     */
    public boolean isColosEmpty() {
        return mLightColors.isEmpty() || mDarkColors.isEmpty();
    }

    public boolean isInit() {
        return mInit;
    }

    public boolean isIsFinish() {
        return mIsFinish;
    }

    public boolean isSupportMono() {
        return mSupportMono;
    }

    /**
     * Writes nothing when no style is set or either palette for it is missing, so the stored value
     * stays as it was.
     */
    public void saveMonoColorIconConfigToSettings(Context context) {
        Log.d(TAG, "saveMonoColorIconConfigToSettings" +mSeedColor+ "mCurrentStyle = " + mCurrentStyle);
        ColorMasterData light = mCurrentStyle != null ? mLightColors.get(mCurrentStyle) : null;
        ColorMasterData dark = mCurrentStyle != null ? mDarkColors.get(mCurrentStyle) : null;
        if (mCurrentStyle != null && light != null && dark != null) {
            String setting = mCurrentStyle.toString() + "," + mSeedColor + "," + light.getIconColorPrimary() + ","
                    + light.getIconColorBackground() + "," + dark.getIconColorPrimary() + ","
                    + dark.getIconColorBackground();
            Settings.System.putString(context.getContentResolver(), MonoIconColorHelper.ICON_MATERIAL_AND_SEED_COLOR_KEY,
                    setting);
        }
    }

    public void setChangeColor(boolean changeColor) {
        mChangeColor = changeColor;
    }

    public void setCurrentStyle(MaterialStyle currentStyle) {
        mCurrentStyle = currentStyle;
    }

    public void setInit(boolean init) {
        mInit = init;
    }

    public void setIsFinish(boolean isFinish) {
        this.mIsFinish = isFinish;
    }

    public void setSupportMono(boolean supportMono) {
        this.mSupportMono = supportMono;
    }

    /**
     * mSeedColor在方法中获取
     */
    public void updateColors(Context context, String get, int whichStyle) {
        Log.d(TAG, "updateColors " + hashCode());
        // Both maps are cleared first, so a failed seed lookup leaves isColosEmpty true.
        mLightColors.clear();
        mDarkColors.clear();
        // Uses the get argument as passed, so only a two-field "style,seed" string supplies the
        // seed; the settings fallback below only affects the style. getSeedColor may also switch
        // support off, which makes the next check return.
        mSeedColor = getSeedColor(context, get);
        if (!mSupportMono) { // 不支持异型
            return;
        }
        // 参数为空时从设置中读取
        if (TextUtils.isEmpty(get)) {
            get = Settings.System.getString(context.getContentResolver(),
                    ICON_MATERIAL_AND_SEED_COLOR_KEY);
        }
        // Style priority is an explicit index, then the first field of the string, then CONTENT
        // when no string exists at all; a string with a single field leaves the previous style in
        // place.
        if (whichStyle != NOT_CURRENT_STYLE) {
            setCurrentStyle(MATERIAL_STYLE.get(whichStyle));
        } else if (get != null) {
            String[] split = get.split(",");
            if (split.length >= MONO_SETTING_LENGTH) {
                Log.d(TAG, "split[1] = " + split[1] + "mSeedColor = " + mSeedColor);
                setCurrentStyle(MaterialStyle.valueOf(split[0]));
            }
        } else {
            setCurrentStyle(MaterialStyle.CONTENT);
        }

        // Fills both palettes for every style, not only the current one, so parseMonoColors and
        // getCurrentColorData can serve any style from the maps.
        MATERIAL_STYLE.forEach(materialStyle -> {
            mLightColors.put(materialStyle, UxWallpaperColors.getMaterialColor(context, mSeedColor, false,
                    materialStyle));
            mDarkColors.put(materialStyle, UxWallpaperColors.getMaterialColor(context, mSeedColor, true, materialStyle));
        });
    }

    /**
     * Reads the preview image on a new thread and stores its primary color as
     * "primary&bright&hash", bright being 1 when isLight is true, for example "100&1&42". Nothing
     * is written when the activity is null or the image can't be read.
     */
    public void updateSeedColor(Activity hostActivity, boolean isLight) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (hostActivity != null) {
                    Bitmap bitmap = getBitmapFromHelper(MonoIconColorHelper.this, hostActivity);
                    if (bitmap != null) {
                        WallpaperColors colors = WallpaperColors.fromBitmap(bitmap);
                        int primary = colors.getPrimaryColor().toArgb();
                        Log.d(TAG, "updateSeedColor:" + primary + "isLight = " + isLight);
                        // This literal key matches WALLPAPER_SEEDCOLOR_KEY, which getSeedColor and
                        // isBright read.
                        Settings.System.putString(hostActivity.getContentResolver(), "wall_paper_seed_color",
                                primary + WITH_WALLPAPER_BRIGHT + (isLight ? 1 : 0) + WITH_WALLPAPER_BRIGHT + hostActivity.hashCode());
                    }
                }
            }
        }).start();
    }

    /**
     * Lookup order: first the second field of a two-field caller string. Next comes the seed
     * setting, either a bare integer or the first &-field, with 0 on a parse failure. In
     * wallpaper-edit mode that value is returned as it is. Otherwise the live wallpaper's primary
     * color replaces it, and -1 is returned with support switched off when no colors are
     * available.
     */
    private int getSeedColor(Context context, String json) {
        int seedColor = 0;
        Log.d(TAG, "mFromWallPaperEdit = " + mFromWallPaperEdit + " themeSeedColorSettings = " + json);
        if (!TextUtils.isEmpty(json)) {
            String[] split = json.split(",");
            // For example, "VIBRANT,123" returns 123 at once, while a six-field stored string
            // doesn't match and falls through.
            if (split.length == MONO_SETTING_LENGTH && !TextUtils.isEmpty(split[1])) {
                return Integer.parseInt(split[1]);
            }
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            String settings = Settings.System.getString(context.getContentResolver(),
                    WALLPAPER_SEEDCOLOR_KEY);
            Log.d(TAG, "settings = " + settings);
            if (settings != null) {
                if (!settings.contains(WITH_WALLPAPER_BRIGHT)) {
                    seedColor = Integer.parseInt(settings);
                } else {
                    String[] seedColorAndWallpaperType = settings.split(WITH_WALLPAPER_BRIGHT);
                    if (seedColorAndWallpaperType.length > 0) {
                        seedColor = Integer.parseInt(seedColorAndWallpaperType[0]);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "e" + e.getMessage());
            seedColor = 0;
        }
        if (mFromWallPaperEdit) {
            // Support is off here only after an earlier failed lookup or setSupportMono(false),
            // and the failure is reported even though a seed is still returned.
            if (!mSupportMono) {
                Log.d(TAG, "mOnColorListener.onSeedColorFail()");
                mOnColorListener.onSeedColorFail(mActivityHash);
            }
            return seedColor;
        }
        int displayId =
                UxScreenUtil.isFoldScreen(context.getResources()) ? 17
                        : WallpaperManager.FLAG_SYSTEM;
        if (wallpaperManager == null) {
            Log.d(TAG, "wallpaperManager is null ");
            mSupportMono = false;
            mOnColorListener.onSeedColorFail(mActivityHash);
            return -1;
        }
        WallpaperColors wallpaperColors = wallpaperManager.getWallpaperColors(displayId);
        if (wallpaperColors == null && UxScreenUtil.isFoldScreen(context.getResources())) {
            // 折叠屏取不到时改用 33 再取一次
            wallpaperColors = wallpaperManager.getWallpaperColors(33);
        }

        if (wallpaperColors == null) {// 壁纸服务取不到
            Log.d(TAG, "wallpaperColors is null ");
            mSupportMono = false;
            mOnColorListener.onSeedColorFail(mActivityHash);
            return -1;
        } else {
            // A successful read turns support back on after an earlier failure.
            mSupportMono = true;
            int color = wallpaperColors.getPrimaryColor().toArgb();
            seedColor = color;
        }

        return seedColor;
    }

    /**
     * Returns false only when the stored string has at least six fields and both its style name
     * and its seed field equal the current ones; an absent or short string counts as changed. A
     * current style must be set, since its name is compared.
     */
    public boolean monoColorIsChange(Context context) {
        mIsMonoColorChange = true;
        String json = Settings.System.getString(context.getContentResolver(), ICON_MATERIAL_AND_SEED_COLOR_KEY);
        if (json != null) {
            String[] split = json.split(",");
            if (split.length >= MONO_COLOR_STRINGS_SIZES) {
                Log.d(TAG, "isIsMonoColorChange :" + mCurrentStyle.toString() + "=" + split[0] + "seed" + mSeedColor
                        + " vs " + split[MONO_SETTING_LENGTH - 1]/*seed*/);
                //主题颜色&种子色都没有变化
                if (mCurrentStyle.toString().equals(split[0])
                        && String.valueOf(mSeedColor).equals(split[MONO_SETTING_LENGTH - 1])) {
                    mIsMonoColorChange = false;
                }
            }
        }
        return mIsMonoColorChange;
    }

    /**
     * Entry of the list built by parseMonoColors, holding the light or dark palette that matched
     * the night mode at build time; colorData is null when the maps were empty.
     */
    public static final class ColorItem {
        /**
         * mSelect 是否被选中
         * mStyle 颜色模式
         */
        public ColorMasterData colorData;
        public boolean mSelect;
        public MaterialStyle mStyle;

        public ColorItem(ColorMasterData colorData, boolean select, MaterialStyle style) {
            this.colorData = colorData;
            this.mSelect = select;
            this.mStyle = style;
        }
    }

}
