/*
 * Chooses which browser the dock bar shows and recognizes the built-in browser activity.
 * initDockBarBrowserType returns one of the DOCKBAR_BROWSER_TYPE_* codes. It gives none in simple
 * mode and otherwise starts from the first installed own-brand browser in a fixed package order.
 * For export builds, region and build rules then pick between that browser, Chrome, Yandex or
 * Opera. Non-export builds return the own-brand result directly, even when it is none.
 */
package com.android.launcher.operators;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.config.VersionInfo;
import com.android.common.config.ConfigLogUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.mode.LauncherModeManager;
import com.oplus.basecommon.log.LogUtils;

public class DockBrowserUtils {
    private static final String TAG = "DockBrowserUtils";

    //Browser related for dockbar ground
    public static final String OPLUS_BROWSER_PACKAGE_NAME = "com.nearme.browser";
    /**
     * Comes from a brand lookup and may be empty, which is why both users check it with
     * TextUtils.isEmpty before matching it.
     */
    public static final String OPLUS_BROWSER_PACKAGE_NAME_NEW = BrandComponentUtils.getString(BrandComponentUtils.DOCKBROWSERUTILS_OPLUS_BROWSER_PACKAGE_NAME_NEW);
    public static final String OPLUS_BROWSER_PACKAGE_NAME_NEW_HEYTAP = "com.heytap.browser";
    public static final String OPLUS_BROWSER_PACKAGE_NAME_OLD = "com.android.browser";
    public static final String OPLUS_BROWSER_CLASS_NAME = "com.android.browser.BrowserActivity";

    public static final String CHROME_PACKAGE_NAME = "com.android.chrome";
    public static final String CHROME_CLASS_NAME = "com.google.android.apps.chrome.Main";
    public static final String OPERA_PACKAGE_NAME = "com.opera.browser";
    public static final String OPERA_CLASS_NAME = "com.opera.Opera";

    // Russian yandex external browser, only for russian version
    public static final String RU_YANDEX_BROWSER_PACKAGE_NAME = "com.yandex.browser";
    public static final String RU_YANDEX_BROWSER_CLASS_NAME = "com.yandex.browser.YandexBrowserActivity";

    /**
     * -1 means no browser. Own-brand browsers are 0 to 3, so the "> -1" checks below mean an
     * own-brand browser was found.
     */
    public static final int DOCKBAR_BROWSER_TYPE_NONE = -1;
    public static final int DOCKBAR_BROWSER_TYPE_OPLUS_OLD = 0;
    public static final int DOCKBAR_BROWSER_TYPE_OPLUS_NEW = 1;
    public static final int DOCKBAR_BROWSER_TYPE_OPLUS_NEW_HEYTAP = 2;
    public static final int DOCKBAR_BROWSER_TYPE_OPLUS_OPLUS = 3;
    public static final int DOCKBAR_BROWSER_TYPE_OPERA = 4;
    public static final int DOCKBAR_BROWSER_TYPE_CHROME = 5;
    public static final int DOCKBAR_BROWSER_TYPE_YANDEX = 6;


    /**
     * Simple mode shows no browser in the dock bar at all.
     */
    private static boolean isNoBrowserInDockBar() {
        return LauncherModeManager.getInstance().isInSimpleMode();
    }

    /**
     * Packages are checked in a fixed order and the first installed one wins. For example, with
     * both the old package and the heytap package installed, the result is 0.
     */
    private static int getOplusBrowserType(Context context) {
        if (PackageUtils.isPackageInstalled(context, OPLUS_BROWSER_PACKAGE_NAME_OLD)) {
            return DOCKBAR_BROWSER_TYPE_OPLUS_OLD;
        } else if (!TextUtils.isEmpty(OPLUS_BROWSER_PACKAGE_NAME_NEW)
                && PackageUtils.isPackageInstalled(context, OPLUS_BROWSER_PACKAGE_NAME_NEW)) {
            return DOCKBAR_BROWSER_TYPE_OPLUS_NEW;
        } else if (PackageUtils.isPackageInstalled(context, OPLUS_BROWSER_PACKAGE_NAME_NEW_HEYTAP)) {
            return DOCKBAR_BROWSER_TYPE_OPLUS_NEW_HEYTAP;
        } else if (PackageUtils.isPackageInstalled(context, OPLUS_BROWSER_PACKAGE_NAME)) {
            return DOCKBAR_BROWSER_TYPE_OPLUS_OPLUS;
        }
        return DOCKBAR_BROWSER_TYPE_NONE;
    }

    public static int initDockBarBrowserType(Context context) {
        if (isNoBrowserInDockBar()) {
            return DOCKBAR_BROWSER_TYPE_NONE;
        }

        final int dockbarBrowserType = getOplusBrowserType(context);
        // Non-export builds never fall back to Chrome or Opera, so they can return -1 here.
        if (!FeatureOption.isExp) {
            LogUtils.d(TAG, "initDockBarBrowserType, not exp");
            return dockbarBrowserType;
        }

        // Every path in this branch returns, so the later isGoogleRsa3 branch is never reached.
        if (VersionInfo.isGoogleRsa3()) {
            LogUtils.d(TAG, "initDockBarBrowserType, is google rsa 3, dockbarBrowserType:" + dockbarBrowserType
                    + ", isGooglePremierTier1:" + FeatureOption.INSTANCE.isRsa3PremierTier()
                    + ", region:" + VersionInfo.getRegionMark());
            // google Premier Tier 1 直接使用chrome
            if (FeatureOption.INSTANCE.isRsa3PremierTier()) {
                return DOCKBAR_BROWSER_TYPE_CHROME;
            }
            // 印尼、泰国、越南
            if (VersionInfo.isIdThaVnm() && dockbarBrowserType > -1) {
                return dockbarBrowserType;
            }
            // 菲律宾
            if (VersionInfo.isPhilippinesVersion() && dockbarBrowserType > -1) {
                return dockbarBrowserType;
            }
            // 马来
            if (VersionInfo.isMalaysiaVersion() && dockbarBrowserType > -1) {
                return dockbarBrowserType;
            }
            // 俄罗斯检测到 yandex 浏览器时使用 yandex 浏览器
            if (VersionInfo.isRussianVersion()
                    && PackageUtils.isPackageInstalled(context, RU_YANDEX_BROWSER_PACKAGE_NAME)) {
                return DOCKBAR_BROWSER_TYPE_YANDEX;
            }

            if (dockbarBrowserType > -1) {
                return dockbarBrowserType;
            } else {
                // An RSA3 build with no own-brand browser falls back to Chrome.
                return DOCKBAR_BROWSER_TYPE_CHROME;
            }
        } else if (VersionInfo.isGoogleRsa()) {
            LogUtils.d(TAG, "initDockBarBrowserType, is google rsa");
            if (dockbarBrowserType == -1) {
                return DOCKBAR_BROWSER_TYPE_CHROME;
            } else {
                return dockbarBrowserType;
            }
        } else if ((VersionInfo.isIndonesiaVersion()
            || VersionInfo.isIndiaVersion()
            || VersionInfo.isVietnamVersion()
            || VersionInfo.isThailandVersion())
            && dockbarBrowserType > -1) {
            LogUtils.d(TAG, "initDockBarBrowserType, isIndonesiaVersion or isIndiaVersion");
            return dockbarBrowserType;
        } else if (VersionInfo.isChromeHotseatVersion(context)
                && PackageUtils.isPackageInstalled(context, CHROME_PACKAGE_NAME)) {
            LogUtils.d(TAG, "initDockBarBrowserType, isChromeHotseatVersion");
            return DOCKBAR_BROWSER_TYPE_CHROME;
        } else if (VersionInfo.isRussianVersion()) {
            if (PackageUtils.isPackageInstalled(context, RU_YANDEX_BROWSER_PACKAGE_NAME)) {
                LogUtils.d(TAG, "initDockBarBrowserType, isRussianVersion yandex");
                return DOCKBAR_BROWSER_TYPE_YANDEX;
            } else {
                LogUtils.d(TAG, "initDockBarBrowserType, isRussianVersion none");
                return DOCKBAR_BROWSER_TYPE_NONE;
            }
        } else if (VersionInfo.isGoogleRsa3()) {
            // 不会走到这里来
        } else {
            // Any other region keeps an own-brand browser if one was found, and otherwise drops to
            // the fallback below.
            if (dockbarBrowserType > -1) {
                ConfigLogUtils.logIntMessage(dockbarBrowserType, "initDockBarBrowserType, dockbarBrowserType:",TAG);
                return dockbarBrowserType;
            }
        }

        // Reached only when no branch returned. For example, an India build with no own-brand
        // browser and no Chrome hotseat gets Opera if it is installed, and Chrome otherwise.
        boolean hasOpera = PackageUtils.isPackageInstalled(context, OPERA_PACKAGE_NAME);
        LogUtils.d(TAG, "initDockBarBrowserType, get default type for browser. hasOpera:"
                + hasOpera + "dockbarBrowserType:" + dockbarBrowserType);
        return hasOpera ? DOCKBAR_BROWSER_TYPE_OPERA : DOCKBAR_BROWSER_TYPE_CHROME;
    }

    /**
     * True only for the BrowserActivity class inside one of the four own-brand packages. For
     * example, ("com.heytap.browser", "com.android.browser.BrowserActivity") gives true, while the
     * Chrome package and class give false.
     */
    public static boolean isOwnBrowser(String packageName, String className) {
        if ((OPLUS_BROWSER_PACKAGE_NAME_OLD.equals(packageName))
                || (!TextUtils.isEmpty(OPLUS_BROWSER_PACKAGE_NAME_NEW) && OPLUS_BROWSER_PACKAGE_NAME_NEW.equals(packageName))
                || (OPLUS_BROWSER_PACKAGE_NAME_NEW_HEYTAP.equals(packageName))
                || (OPLUS_BROWSER_PACKAGE_NAME.equals(packageName))) {
            if (OPLUS_BROWSER_CLASS_NAME.equals(className)) {
                return true;
            }
        }
        return false;
    }
}
