/*
 * Supplies the launcher's icon cache with labels, protection status and icons for installed
 * activities. A label is picked by checking, in order, for a multi-app alias, then an STK name,
 * then falling back to the trimmed activity label. getLabel routes through the static
 * getActivityLabel, so code without an instance gets the same rule. loadIcon renders one bitmap at
 * the largest configured icon size and falls back to the low-res placeholder when rendering yields
 * nothing.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;

import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.StkUtils;
import com.android.common.util.CallerLogger;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.oplus.basecommon.log.LogUtils;

import logging.DebugLogHelper;

public class OplusLauncherActivityCachingLogic extends LauncherActivityCachingLogic {

    private static final String TAG = "OplusLauncherActivityCachingLogic";

    private static final boolean IS_ADAPTIVE_ICON_SUPPORTED = false;

    public OplusLauncherActivityCachingLogic(boolean useAdaptiveIcons) {
        super(useAdaptiveIcons);
    }

    /**
     * Delegates with the adaptive-icon flag set to false, taken from IS_ADAPTIVE_ICON_SUPPORTED.
     */
    @Deprecated
    public OplusLauncherActivityCachingLogic() {
        this(IS_ADAPTIVE_ICON_SUPPORTED);
    }

    /**
     * Returns null for a null activity; a null label on the STK path is passed on as an empty
     * string rather than null.
     */
    public static CharSequence getActivityLabel(final LauncherActivityInfo object) {
        if (object == null) {
            LogUtils.d(TAG, "getActivityLabel, object == null, return null");
            return null;
        }
        // The alias path needs all three conditions: the feature is on, this process runs as the
        // system user, and the activity belongs to the multi-app user. The alias is then looked up
        // by package name and that user's numeric id.
        if (FeatureOption.isSupportMultiApp
                && android.os.Process.myUserHandle().isSystem()
                && MultiAppManager.getInstance().isMultiAppUserEquals(object.getUser())) {
            String userAlias = MultiAppManager.getInstance().getMultiAppAlias(
                    object.getComponentName().getPackageName(), object.getUser().getIdentifier());
            if (LogUtils.isLoggableDebug()) {
                DebugLogHelper.logDebug("getTitle: ", userAlias, TAG);
            }
            return userAlias;
        } else {
            CharSequence label = object.getLabel();
            if (FeatureOption.sIsSupportChangeStklableNew) {
                if (StkUtils.isStkApp(object.getComponentName().getPackageName())) {
                    // STK naming needs the application context of the running app state; when that
                    // state has not been created, the method falls through to the plain trimmed
                    // label.
                    LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                    LogUtils.d(TAG, "appState: " + appState);
                    if (appState != null) {
                        return StkUtils.getStkName(
                                appState.getContext().getApplicationContext(), object,
                                label != null ? label.toString() : "");
                    }
                }
            }
            return Utilities.trim(label);
        }
    }

    @Override
    public CharSequence getLabel(final LauncherActivityInfo object) {
        return getActivityLabel(object);
    }

    @Override
    public boolean isPackageProtected(final Context context,
            final LauncherActivityInfo object) {
        // Protection is decided per package, so every activity of a protected package gets the
        // same answer.
        return DeepProtectedAppsManager.getInstance(context)
                .isPackageProtected(object.getApplicationInfo().packageName);
    }

    @Override
    public BitmapInfo loadIcon(Context context, LauncherActivityInfo object) {
        BitmapInfo ap;
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(context);
        LauncherIcons li = LauncherIcons.obtain(context);
        int userFlags = BitmapInfo.FLAG_WORK;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "load icon in size : " + LauncherIconConfig.getInstance().getMaxIconSize() + ", for "
                    + object.getComponentName().getPackageName());
        }
        // The maximum icon size is cast to int, so a fractional size truncates, e.g. 191.7 becomes
        // 191.
        ap = li.createAppIconBitmap(context, object,
                (int) LauncherIconConfig.getInstance().getMaxIconSize());

        if (ap == null) {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("No icon found for: ");
            CallerLogger.appendAndLog(object.getApplicationInfo().packageName, TAG, sb);
            // With this placeholder, callers get a non-null BitmapInfo even when no icon could be
            // built.
            ap = BitmapInfo.LOW_RES_INFO;
        }
        // The LauncherIcons taken from obtain is recycled after both the success and the fallback
        // paths.
        li.recycle();
        // The placeholder may carry no bitmap, so the prepare step is guarded.
        if (ap.icon != null) {
            ap.icon.prepareToDraw();
        }
        return ap;
    }
}
