/*
 * Builds and queries the set of package names whose launcher icons must not offer uninstall. The
 * base config manager's load runs first, then loadAndParserRusConfigData appends the domestic
 * hide-uninstall-button list and the region, sell-mode and export extras. updateCustomConfigData
 * rebuilds the list from a parsed config by clearing it first. isInAppForbidDeleteList reads the
 * shared list and also consults CustomizeRestrictionManager, so a package can be blocked even when
 * it is absent from the list.
 */
package com.android.launcher.uninstall;

import android.content.Context;

import com.android.common.config.FeatureOption;
import com.android.common.config.VersionInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.custom.CustomizeRestrictionManager;
import com.android.launcher3.R;
import com.android.launcher3.model.data.ItemInfo;
import com.android.rusconfig.RusBaseXmlType1ConfigManager;
import com.oplus.basecommon.log.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 维护不允许在桌面上卸载的应用包名列表，数据来自RUS/本地配置及部分写死的特判
 */
public class ForbiddenUninstallAppManager extends RusBaseXmlType1ConfigManager {
    private final static String TAG = "ForbiddenUninstallAppManager";
    private static final String RUS_ROM_NAME = "apps_launcher_cannot_uninstall_pkgs";
    private static final String LOCAL_FILE_NAME = "default_app_forbidden_uninstall_list";

    /**
     * Only the item array with this name is read from a config; other arrays are ignored, and only
     * the first array with this name counts because the loop breaks after it.
     */
    private static final String STRING_ARRAY_NAME_LOCAL_FORBIDDEN_UNINSTALL_PKG = "local_forbidden_uninstall_pkg";
    private static final String STRING_TAG_ITEM = "item";

    private static volatile ForbiddenUninstallAppManager sInstance = null;
    /**
     * Copy-on-write, so contains() calls from other threads see either the old or the new contents
     * and never throw ConcurrentModificationException while the list is cleared or appended.
     */
    private final List<String> mForbiddenUninstallAppList = new CopyOnWriteArrayList<>();

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * constructed instance, and the lock lets only one thread create it when threads race on first
     * use.
     */
    public static ForbiddenUninstallAppManager getInstance() {
        if (sInstance == null) {
            synchronized (ForbiddenUninstallAppManager.class) {
                if (sInstance == null) {
                    sInstance = new ForbiddenUninstallAppManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getLocalFileConfigName() {
        return LOCAL_FILE_NAME;
    }

    @Override
    public String getRusRomConfigName() {
        return RUS_ROM_NAME;
    }

    @Override
    public void updateCustomConfigData(Context context, Integer version, RusXmlConfig updateConfig) {
        // Cleared before the null check, so a null config leaves the list empty rather than
        // keeping stale entries.
        mForbiddenUninstallAppList.clear();
        if(updateConfig == null) {
            return;
        }
        for (ItemArray itemArray : updateConfig.getItemArrays()) {
            if (itemArray.getName().equals(STRING_ARRAY_NAME_LOCAL_FORBIDDEN_UNINSTALL_PKG)) {
                for (Item item : itemArray.getList()) {
                    // Entries under any other tag are skipped; each "item" value is appended
                    // as-is, with no duplicate check.
                    if(item.getTag().equals(STRING_TAG_ITEM)) {
                        try {
                            mForbiddenUninstallAppList.add(item.getValue());
                        } catch (Exception e) {
                            LogUtils.d(TAG, "updateCustomConfigData component info e:" + e);
                        }
                    }
                }
                break;
            }
        }
        LogUtils.d(TAG, "updateCustomConfigData forbiddenUninstallAppList:" + mForbiddenUninstallAppList);
    }

    /**
     * Appends fixed arrays by build flavour: an Indonesia region list, a sell-mode list, and in
     * export builds the shortcut-hidden packages. addAll does not check for duplicates; lookups
     * use contains(), so a repeated name only takes extra space.
     */
    private void loadCustomForbiddenUninstallApps(Context context) {
        if (VersionInfo.isIndonesiaVersion()) {
            String[] indonesiaForbiddenUninstallApps = context.getResources().getStringArray(R.array.indonesia_region_cannot_uninstall_pkg);
            mForbiddenUninstallAppList.addAll(Arrays.asList(indonesiaForbiddenUninstallApps));
        }
        if (FeatureOption.isSellMode) {
            String[] hideSellModeShortcuts = context.getResources().getStringArray(R.array.hide_shortcuts_sell_mode_pkgs);
            mForbiddenUninstallAppList.addAll(Arrays.asList(hideSellModeShortcuts));
        }

        List<String> shortcutHiddenPackages = AppFeatureUtils.INSTANCE.getShortcutHiddenPackages();
        if (FeatureOption.isExp) {
            mForbiddenUninstallAppList.addAll(shortcutHiddenPackages);
        }
    }

    /**
     * 国内版本将隐藏卸载按钮的应用并入不可卸载列表
     */
    private void loadUninstallableAppConfig() {
        // Export builds skip this; otherwise each package from the hide-uninstall-button list is
        // added once, skipping names already present.
        if (!FeatureOption.isExp) {
            List<String> forbiddenUninstallApps = PackageUtils.getInstance().getHideUninstallButtonList();
            for (String forbiddenUninstallApp : forbiddenUninstallApps) {
                if (!mForbiddenUninstallAppList.contains(forbiddenUninstallApp)) {
                    mForbiddenUninstallAppList.add(forbiddenUninstallApp);
                }
            }
        }
    }

    public boolean isInAppForbidDeleteList(ItemInfo info) {
        // A null item or one without a target component is never reported as forbidden.
        if (info != null && info.getTargetComponent() != null) {
            String packageName = info.getTargetComponent().getPackageName();
            if (mForbiddenUninstallAppList.contains(packageName)) {
                return true;
            }
            if (CustomizeRestrictionManager.isCustomizeDisAllowUninstall(packageName)) {
                LogUtils.d(TAG, "company customize dis allow uninstall panckage = " + packageName);
                return true;
            }
            if (CustomizeRestrictionManager.isCustomizeAppUninstallByWhiteList(packageName)) {
                LogUtils.d(TAG, "company customize set app uninstall policy package = " + packageName);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean supportRus() {
        return true;
    }

    @Override
    public boolean loadAndParserRusConfigData(Context context) {
        // The extra sources are appended after the base load returns; if that load applies a
        // config through updateCustomConfigData, its clear() has already run, so these appends are
        // kept.
        boolean loadAndParserRusConfigData = super.loadAndParserRusConfigData(context);
        loadUninstallableAppConfig();
        loadCustomForbiddenUninstallApps(context);
        // The result reflects only the base load; the appended sources never change it.
        return loadAndParserRusConfigData;
    }

    @Override
    public void updateConfigData(Context context, String configData) {
        // In domestic builds with an empty hide-uninstall-button list the config update is dropped
        // entirely, so the list keeps whatever it held before.
        if (!FeatureOption.isExp) {
            //国内版本上隐藏卸载按钮列表为空时，不需要解析mForbiddenUninstallAppList
            if (PackageUtils.getInstance().getHideUninstallButtonList().size() == 0) {
                LogUtils.d(TAG, "13.1 domestic new project unnecessaryParseList parse mForbiddenUninstallAppList");
                return;
            }
        }
        super.updateConfigData(context, configData);
    }
}
