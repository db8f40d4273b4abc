/*
 * Stores per-theme icon settings (icon size, foreground size, corner radius, shape, label font
 * size, art switch, local-special flag) and a few global flags in one private SharedPreferences
 * file, behind a lazily created process-wide instance. Per-theme keys are the theme name plus a
 * suffix, so theme "default_theme" with "_radius" reads key "default_theme_radius". Fallback
 * values for keys not yet stored come from UXIconConfigUtils and are loaded once in the
 * constructor. The in-memory simple-mode flag decides which icon-size key getIconSize and
 * saveIconSize use. saveThemeNames and clearPreference reset the simple-mode sizes of the listed
 * themes.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.uxicon.helper.UXIconConfigUtils;
import com.oplus.uxicon.ui.R;

import java.util.ArrayList;

/**
 * 线程安全的单例模式
 * 用于管理应用的偏好设置（如字体大小、图标大小等）。
 */
public class UxPreferenceSingleton {

    // 声明一个静态的volatile变量sInstance，用于保存类的唯一实例，volatile保证了多线程下的可见性
    private static volatile UxPreferenceSingleton sInstance;
    // 偏好设置文件的实例，用于存储图标配置
    private SharedPreferences mPrefs;

    // 保存主题名称的列表
    private ArrayList<String> mThemeNames = new ArrayList<>();
    // 是否启用简单模式
    private boolean mIsSimpleMode = false;
    // 是否OH版本的导出
    private boolean mIsOHExport = false;

    // 简单模式下图标的默认大小
    private int mSimpleModeIconSize = 5600;
    // 默认图标大小
    private int mDefaultIconSize = 5000;
    // 默认前景图大小
    public int mDefaultFgSize = 5600;
    /**
     * Corner radius that getRadiusSize returns when a theme has none stored. initDefaultValues
     * replaces it with 75 or with the configured default corner.
     */
    public int mDefaultRadius = 25;
    /**
     * Set to true only when both checks in initDefaultValues pass. It also makes the art switch
     * default to on for default_theme.
     */
    public boolean mOnePlusExp = false;

    /**
     * Runs once per process through getInstance. The Context is used only here, to open the
     * preferences file and read a resource, and is not kept.
     */
    private UxPreferenceSingleton(Context context) {
        // 获取偏好设置文件的实例，用于存储图标配置
        mPrefs = context.getSharedPreferences("ICON_CONFIG_PREFERENCE", Context.MODE_PRIVATE);
        // 获取是否OH版本的导出
        mIsOHExport = context.getResources().getBoolean(R.bool.is_flavor_oh);
        // Replaces the literal field initializers with configured values, so every getter fallback
        // reflects UXIconConfigUtils rather than the numbers written on the fields.
        initDefaultValues(context);
    }

    /**
     * The context matters only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static UxPreferenceSingleton getInstance(Context context) {
        // 使用双重检查锁（Double-Checked Locking）确保线程安全并减少同步开销
        if (sInstance == null) {
            synchronized (UxPreferenceSingleton.class) {
                if (sInstance == null) {
                    sInstance = new UxPreferenceSingleton(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化默认值：用于初始化UX图标配置的默认值，包括前景大小、图标大小、圆角大小等。
     *
     * @param context 上下文
     */
    private void initDefaultValues(Context context) {
        // 初始化默认值
        mDefaultFgSize = UXIconConfigUtils.getMMaxIconSize().getValue();
        // Foreground size and simple-mode icon size both take the maximum icon size, while the
        // normal icon size takes the configured default.
        mDefaultIconSize = UXIconConfigUtils.getMDefaultIconSize().getValue();
        mSimpleModeIconSize = UXIconConfigUtils.getMMaxIconSize().getValue();

        // 两项检查都通过时使用固定圆角并标记为外销风格
        if(ExpFeatureCheck.isSupported() && ExpStyleCheck.isEnabled(context)) {
            mDefaultRadius = 75;
            mOnePlusExp = true;
        } else {
            mDefaultRadius = UXIconConfigUtils.getMDefaultCorner();
        }
    }

    /**
     * 清除首选项：将各主题在简单模式下的图标大小恢复为默认值。
     */
    public void clearPreference() {
        // 遍历 mThemeNames（主题名称列表），将每个主题的简单模式图标大小重置为默认值
        for (int i = 0; i < mThemeNames.size(); i++) {
            // Each theme gets its own edit and apply, so one write is queued per name. An empty
            // theme list writes nothing.
            mPrefs.edit().putInt(mThemeNames.get(i) + "_simple_mode_icon", mSimpleModeIconSize).apply();
        }
    }

    /**
     * An unset key reads as false.
     */
    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    /**
     * Returns "1,1" until a message has been saved.
     */
    public String getFontMessage() {
        return mPrefs.getString("icon_name_key", "1,1");
    }

    /**
     * An unset key returns 1.0.
     */
    public Float getFontScale() {
        return mPrefs.getFloat("icon_font_scale", 1);
    }

    public int getForegroundSize(String name) {
        return mPrefs.getInt(name + "_foreground", mDefaultFgSize);
    }

    public int getIconShape(String name) {
        return mPrefs.getInt(name + "_shape", 0);
    }

    /**
     * Branches on the in-memory mIsSimpleMode, which changes only through putIsSimpleMode, not on
     * the stored is_simple_mode_key. For theme "t" it reads "t_simple_mode_icon" with the max size
     * as fallback, or "t_icon" with the default size as fallback.
     */
    public int getIconSize(String name) {
        if (mIsSimpleMode) {
            return mPrefs.getInt(name + "_simple_mode_icon", mSimpleModeIconSize);
        } else {
            return mPrefs.getInt(name + "_icon", mDefaultIconSize);
        }
    }

    public boolean getIsArtSwitchOn(String name) {
        // The default is true for monochrome_theme, true for default_theme only when mOnePlusExp
        // is set, and false for every other name. A null name throws here.
        boolean mDefaultValue = name.equals("monochrome_theme") || (name.equals("default_theme") && mOnePlusExp);
        return mPrefs.getBoolean(name + "_art", mDefaultValue);
    }

    public Boolean getIsShowAppNameLayout() {
        // Returns null rather than false when the key was never written, so callers can tell
        // "unset" apart from "hidden".
        if (mPrefs.contains("is_show_app_name_layout")) {
            return mPrefs.getBoolean("is_show_app_name_layout", false);
        }
        return null;
    }

    /**
     * Same null-for-unset rule as getIsShowAppNameLayout.
     */
    public Boolean getIsShowIconShapeLayout() {
        if (mPrefs.contains("is_show_icon_shape_layout")) {
            return mPrefs.getBoolean("is_show_icon_shape_layout", false);
        }
        return null;
    }

    /**
     * Reads only the stored flag and does not update mIsSimpleMode. Until putIsSimpleMode is
     * called, it can differ from the mode that getIconSize uses.
     */
    public boolean getIsSimpleMode() {
        return mPrefs.getBoolean("is_simple_mode_key", false);
    }

    public int getRadiusSize(String name) {
        return mPrefs.getInt(name + "_radius", mDefaultRadius);
    }

    public int getTextSize(String name) {
        return mPrefs.getInt(name + "_font", 1);
    }

    /**
     * Stored as an int: only 1 counts as on. A missing key reads as 0, which means off.
     */
    public boolean isDarkIconSwitch() {
        return mPrefs.getInt("_DarkIconSwitch", 0) == 1;
    }

    public boolean isIconThemeEnable(String themeName) {
        return mPrefs.getInt("_themeIconEnable", 0) == 1;
    }

    public boolean isLocalSpecial(String name) {
        return mPrefs.getInt(name + "_localSpecial", 0) == 1;
    }

    /**
     * A missing key reads as 1, so following the wallpaper is the default.
     */
    public boolean isMonoFollowWallpaper() {
        return mPrefs.getInt("_MonoFollowWallpaper", 1) == 1;
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * 保存布局状态
     *
     * @param isShow boolean
     */
    public void putIsShowAppNameLayout(boolean isShow) {
        mPrefs.edit().putBoolean("is_show_app_name_layout", isShow).apply();
    }

    /**
     * 保存简单模式
     *
     * @param isSimpleState boolean
     */
    public void putIsSimpleMode(boolean isSimpleState) {
        mPrefs.edit().putBoolean("is_simple_mode_key", isSimpleState).apply();
        // Keeps the field in step with the stored flag, because the icon-size and font-message
        // methods branch on this field.
        mIsSimpleMode = isSimpleState;
    }

    /**
     * 保存深色图标状态
     *
     * @param isDarkIcon boolean
     */
    public void saveDarkIconSwitch(boolean isDarkIcon) {
        mPrefs.edit().putInt("_DarkIconSwitch", isDarkIcon ? 1 : 0).apply();
    }

    public void saveFontMessage(String message) {
        // Skipped while in simple mode, so the stored message stays the one last saved in normal
        // mode.
        if (!mIsSimpleMode) mPrefs.edit().putString("icon_name_key", message).apply();
    }

    public void saveFontScale(Float scale) {
        mPrefs.edit().putFloat("icon_font_scale", scale).apply();
    }

    public void saveForegroundSize(String name, int size) {
        mPrefs.edit().putInt(name + "_foreground", size).apply();
    }

    public void saveIconShape(String name, int type) {
        mPrefs.edit().putInt(name + "_shape", type).apply();
    }

    /**
     * Uses the same key choice as getIconSize, so a size saved in simple mode is not seen in
     * normal mode, and the reverse.
     */
    public void saveIconSize(String name, int size) {
        if (mIsSimpleMode) {
            mPrefs.edit().putInt(name + "_simple_mode_icon", size).apply();
        } else {
            mPrefs.edit().putInt(name + "_icon", size).apply();
        }
    }

    public void saveIconThemeEnable(String themeName, boolean isEnable) {
        mPrefs.edit().putInt("_themeIconEnable", isEnable ? 1 : 0).apply();
    }

    public void saveIsArtSwitchOn(String name, Boolean isOn) {
        mPrefs.edit().putBoolean(name + "_art", isOn).apply();
    }

    /**
     * 保存图标形状布局是否可见
     *
     * @param isShow boolean
     */
    public void saveIsShowIconShapeLayout(boolean isShow) {
        mPrefs.edit().putBoolean("is_show_icon_shape_layout", isShow).apply();
    }

    public void saveLocalSpecial(String name, boolean isLocalSpecial) {
        mPrefs.edit().putInt(name + "_localSpecial", isLocalSpecial ? 1 : 0).apply();
    }

    public void saveMonoFollowWallpaper(boolean isFollow) {
        mPrefs.edit().putInt("_MonoFollowWallpaper", isFollow ? 1 : 0).apply();
    }

    public void saveRadiusSize(String name, int size) {
        mPrefs.edit().putInt(name + "_radius", size).apply();
    }

    public void saveTextSize(String name, int size) {
        mPrefs.edit().putInt(name + "_font", size).apply();
    }

    public void saveThemeNames(ArrayList<String> themeNames) {
        // Keeps the caller's list object itself. Later clearPreference calls iterate whatever that
        // list holds at that time.
        mThemeNames = themeNames;
        // 如果当前模式不是简单模式，则重置各主题的简单模式图标大小
        if (!mIsSimpleMode) {
            clearPreference();
        }
    }
}
