/*
 * Loads the icon style tables from resources once per process and answers lookups on them, by
 * position or by value. The constructor runs init. init copies the common config values and the
 * common path and prefix arrays. It fills the special-style tables only when the special style
 * theme feature is present; otherwise the special config list stays empty and its path and prefix
 * arrays stay null. Most getters read these cached tables. The two name array getters instead load
 * from resources on each call.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.uxicon.helper.IconResLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 在该类中
 * 系统内全局风格、专属风格两部分隔离开使用common/special作为判断。
 */
public class UxIconConfigResolver {

    private static final String TAG = "UxIconConfigResolver";
    private static final String ART_OFF_PREFIX = "art_off";
    /**
     * Filled once in init from the config range resource. It stays empty when that resource
     * returns null.
     */
    private ArrayList<Integer> mCommonStyleConfigArray = new ArrayList<>();
    private ArrayList<Integer> mSpecialStyleConfigArray = new ArrayList<>();
    private String[] mCommonStylePathArray;
    /**
     * Stays null when the special style feature is absent, which is why the special getters check
     * for null first.
     */
    private String[] mSpecialStylePathArray;
    private String[] mCommonStylePrefixArray;
    private String[] mSpecialStylePrefixArray;

    /**
     * Only dereferenced inside init, which runs from the constructor, so the context only has to
     * be alive when the instance is first created.
     */
    private WeakReference<Context> mReference;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed
     * instance.
     */
    private volatile static UxIconConfigResolver sInstance;

    private UxIconConfigResolver(Context context) {
        mReference = new WeakReference<>(context);
        init();
    }

    /**
     * The first caller's context is the one kept. Contexts passed on later calls are ignored once
     * the instance exists.
     */
    public static UxIconConfigResolver getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UxIconConfigResolver.class) {
                if (sInstance == null) {
                    sInstance = new UxIconConfigResolver(context);
                }
            }
        }
        return sInstance;
    }

    private void init() {
        int[] configs;
        configs = IconResLoader.getCommonStyleConfigRangeArray(mReference.get().getResources());
        if (configs != null) {
            for (int i = 0; i < configs.length; i++) {
                mCommonStyleConfigArray.add(configs[i]);
            }
        }
        // The uxicon_exp feature flag chooses which variant of the common path array is loaded,
        // passed on as the boolean argument.
        final boolean isOvertSdk = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.uxicon_exp");
        mCommonStylePathArray = isOvertSdk ? IconResLoader.getCommonStylePathArray(mReference.get().getResources(), true)
                : IconResLoader.getCommonStylePathArray(mReference.get().getResources(), false);

        mCommonStylePrefixArray = IconResLoader.getCommonStylePrefixArray(mReference.get().getResources());
        if (IconResLoader.hasSpecialStyleThemeFeature(mReference.get())) {
            configs = IconResLoader.getSpecialStyleConfigRangeArray(mReference.get().getResources());
            if (configs != null) {
                for (int i = 0; i < configs.length; i++) {
                    mSpecialStyleConfigArray.add(configs[i]);
                }
            }
            mSpecialStylePathArray = IconResLoader.getSpecialStylePathArray(mReference.get().getResources());
            mSpecialStylePrefixArray = IconResLoader.getSpecialStylePrefixArray(mReference.get().getResources());
        }
    }

    public ArrayList<Integer> getSpecialStyleConfigArray() {
        return mSpecialStyleConfigArray;
    }

    /**
     * Three outcomes: null when init left the array unset, the entry when the position is in
     * range, and an empty string for an out-of-range position.
     */
    public String getSpecialPathInPosition(int position) {
        if (mSpecialStylePathArray == null) {
            return null;
        }
        if (position >= 0 && position < mSpecialStylePathArray.length) {
            return mSpecialStylePathArray[position];
        }
        return "";
    }

    public ArrayList<Integer> getCommonStyleConfigArray() {
        return mCommonStyleConfigArray;
    }

    /**
     * Unlike the special variant, there is no null check here, and an out-of-range position gives
     * null rather than an empty string.
     */
    public String getCommonPathInPosition(int position) {
        if (position >= 0 && position < mCommonStylePathArray.length) {
            return mCommonStylePathArray[position];
        }
        return null;
    }

    public int getCommonStyleCount() {
        return mCommonStyleConfigArray.size();
    }

    /**
     * -1 marks an out-of-range position, for example position 6 when only six values were loaded.
     */
    public int getCommonConfigInPosition(int position) {
        if (position >= 0 && position < mCommonStyleConfigArray.size()) {
            return mCommonStyleConfigArray.get(position);
        }
        return -1;
    }

    public int getSpecialConfigInPosition(int position) {
        if (mSpecialStyleConfigArray == null) {
            return -1;
        }
        if (position >= 0 && position < mSpecialStyleConfigArray.size()) {
            return mSpecialStyleConfigArray.get(position);
        }
        return -1;
    }

    /**
     * indexOf boxes config and returns the first matching position, or -1 when the value is
     * absent.
     */
    public int getItemIndexInCommonStyleConfigArray(int config) {
        return mCommonStyleConfigArray.indexOf(config);
    }

    public int getItemIndexInSpecialStyleConfigArray(int config) {
        if (mSpecialStyleConfigArray != null) {
            return mSpecialStyleConfigArray.indexOf(config);
        }
        return -1;
    }


    public String getSpecialStylePrefixInPosition(int position) {
        if (mSpecialStylePrefixArray == null) {
            return "";
        }
        if (position >= 0 && position < mSpecialStylePrefixArray.length) {
            return mSpecialStylePrefixArray[position];
        }
        return "";
    }

    /**
     * Reads one slot ahead. Position 0 returns entry 1, so with a four-entry array positions 0 to
     * 2 are valid and map to entries 1 to 3. Entry 0 is reachable only through getRectFgPrefix.
     */
    public String getCommonStylePrefixInPosition(int position) {
        if (position >= 0 && position < mCommonStylePrefixArray.length - 1) {
            return mCommonStylePrefixArray[position + 1];
        }
        return "";
    }


    public String getArtClosePrefix() {
        return ART_OFF_PREFIX;
    }

    /**
     * The fixed getters from here through getCustomThemeConfig read positions 0 to 5 of the common
     * list. ArrayList.get throws IndexOutOfBoundsException if the resource supplied fewer values.
     */
    public int getRectangleThemeConfig() {
        return mCommonStyleConfigArray.get(0);
    }

    public int getRectangleThemeConfigPos() {
        return 0;
    }


    public int getMaterialThemeConfig() {
        return mCommonStyleConfigArray.get(1);
    }

    public int getMaterialThemeConfigPos() {
        return 1;
    }

    public int getPebbleThemeConfig() {
        return mCommonStyleConfigArray.get(2);
    }

    public int getPebbleThemeConfigPos() {
        return 2;
    }

    public int getDaylightThemeConfig() {
        return mCommonStyleConfigArray.get(3);
    }

    public int getDaylightThemeConfigPos() {
        return 3;
    }

    public int getNightShadowThemeConfig() {
        return mCommonStyleConfigArray.get(4);
    }

    public int getNightShadowThemeConfigPos() {
        return 4;
    }

    public int getCustomThemeConfig() {
        return mCommonStyleConfigArray.get(5);
    }

    public int getCustomThemeConfigPos() {
        return 5;
    }

    public String getRectFgPrefix() {
        return mCommonStylePrefixArray[0];
    }

    public String getRectBgPrefix() {
        return mCommonStylePrefixArray[1];
    }


    /**
     * Compares config as a position against the list size, not against the stored config values.
     */
    public boolean isCommonThemeStyle(int config) {
        if (config >= 0 && config < mCommonStyleConfigArray.size()) {
            return true;
        }
        return false;
    }

    /**
     * Not cached: each call reads the names from the given context's resources.
     */
    public String[] getCommonStyleNameArray(Context context) {
        return IconResLoader.getCommonStyleNameArray(context.getResources());
    }

    public String[] getSpecialStyleNameArray(Context context) {
        return IconResLoader.getSpecialStyleNameArray(context.getResources());
    }
}
