/*
 * Keeps two static flags for the news feed and recomputes them on demand. refresh checks the
 * browser package once, or again when asked, then sets enabled from support, the secure setting
 * and the launcher mode. setNewsEnableState writes the setting and then refreshes. The flags are
 * volatile, so other threads see the latest value written.
 */
package browser;

import android.content.Context;
import android.provider.Settings;

import com.android.common.LauncherApplication;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.MinorsStateManager;
import com.android.launcher.mode.LauncherModeManager;

/**
 * Flags of the browser news feed on the home screen. Support follows the brand browser being
 * installed and enabled; the user's switch is kept in the secure setting that the statistics read
 * (1, the default, means on).
 */
public class BrowserFeatureFlags {
    private static final String KEY_BROWSER_NEWS = "disable_browser_news";
    private static final int STATE_ENABLE = 1;

    /** The brand browser is installed and enabled (as of the last refresh). */
    public static volatile boolean isSupportBrowser;
    /** The news feed is supported, switched on, not in minors mode, and the launcher is in standard mode. */
    public static volatile boolean enabled;
    /**
     * False until the first package check, so the first call to refresh or isBrowserNewsSupported
     * pays for the package lookup.
     */
    private static volatile boolean sSupportChecked;

    public static void refresh(Context context) {
        refresh(context, false);
    }

    /** Recomputes {@link #enabled}; {@code recheckSupport} also looks at the browser package again. */
    public static void refresh(Context context, boolean recheckSupport) {
        // With no context nothing is recomputed, and both flags keep their last values.
        if (context == null) {
            return;
        }
        if (recheckSupport || !sSupportChecked) {
            isSupportBrowser = isBrowserInstalled(context);
            sSupportChecked = true;
        }
        // The && stops early: when news is unsupported, the setting and the mode are never read.
        // Example: installed browser, setting 1 and minors mode on give enabled false.
        enabled = isBrowserNewsSupported(context) && isBrowserNewsEnabled(context)
                && LauncherModeManager.getInstance().isStandardMode();
    }

    public static boolean isBrowserNewsSupported(Context context) {
        // The same lazy first check as in refresh; later calls reuse isSupportBrowser until a
        // refresh with recheckSupport true.
        if (!sSupportChecked) {
            isSupportBrowser = isBrowserInstalled(context);
            sSupportChecked = true;
        }
        return isSupportBrowser && !MinorsStateManager.Companion.getINSTANCE().isMinorsModeEnable();
    }

    public static boolean isBrowserNewsEnabled(Context context) {
        // A missing setting reads as 1, so news counts as on until something writes another value;
        // any value other than 1, not just 0, means off.
        return Settings.Secure.getInt(context.getContentResolver(), KEY_BROWSER_NEWS, STATE_ENABLE)
                == STATE_ENABLE;
    }

    /** The user's choice in the launcher settings: 1 on, 0 off. */
    public static void setNewsSwitch(int open) {
        setNewsEnableState(open);
    }

    public static void setNewsEnableState(int state) {
        Context context = LauncherApplication.getAppContext();
        // Without an application context, both the write and the refresh are skipped.
        if (context == null) {
            return;
        }
        Settings.Secure.putInt(context.getContentResolver(), KEY_BROWSER_NEWS, state);
        // Refreshing right after the write makes enabled follow the new switch at once.
        refresh(context);
    }

    private static boolean isBrowserInstalled(Context context) {
        String browserPackage = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_HEYTAP_BROWSER);
        // Both checks must pass: a browser that is installed but disabled counts as unsupported.
        return PackageUtils.isPackageInstalled(context, browserPackage)
                && PackageUtils.isApplicationEnabled(
                        PackageUtils.getApplicationEnabledSetting(context, browserPackage));
    }
}
