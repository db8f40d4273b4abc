/*
 * Adds device-specific behavior to the launcher icon cache: an IconCache host is bound through
 * createExtWith or attach, and most methods then read its context, dark-icon state and cacheLocked
 * lookup. Activity and PromiseAppInfo lookups push the host's current dark-icon flag into a
 * caching logic right before calling cacheLocked, so the entry is built for the active mode. Fancy
 * icons come from an engine controller created for each surface (workspace, recents, taskbar,
 * taskbar folder, morph, FLV). Each is gated by the default-theme allow check and tagged with a
 * description naming that surface. It also resolves configured per-component icons from partition
 * entries and decides when a cached title may replace an item's title.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.IconUtils;
import com.android.launcher.layout.OplusAutoInstallParser;
import com.android.launcher.model.data.PromiseAppInfo;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.icons.cache.BaseIconCache;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.pm.AppArchiveManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.ext.core.IExtCreator;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.fancyicon.morphicon.FancyIconFormat;
import com.oplus.iconctrl.IAppsIconsEngineCtrl;

import java.util.List;
import java.util.function.Supplier;

/**
 * Acts as both the extension and its own creator: createExtWith binds the host and returns this
 * same instance rather than a new one.
 */
public class IconCacheExtImplV2 implements IIconCacheExt, IExtCreator<IIconCacheExt> {
    public static final String TAG = "IconCacheExtImplV2";

    private static final int INITIAL_FANCY_ICON_CACHE_CAPACITY = 100;

    /**
     * Null until attach or createExtWith runs, and the icon and fancy-icon methods dereference it,
     * so one of those must be called first.
     */
    private IconCache mHost;
    /**
     * Side length in pixels for createBitmap; it stays 0 until saveIconSize sets it.
     */
    public int mIconBitmapSize;

    private final BaseCachingLogic<PromiseAppInfo> mPromiseAppInfoCachingLogic;
    /**
     * Guards mPromiseAppInfoCachingLogic. Its dark-icon flag is set and then read by cacheLocked,
     * so both steps run under this lock to make the lookup see the flag just set.
     */
    private final Object mLockForLogic = new Object();

    public IconCacheExtImplV2() {
        super();
        synchronized (mLockForLogic) {
            mPromiseAppInfoCachingLogic = new OplusPromiseAppCachingLogic(false);
        }

        LogUtils.d(TAG, "oplus interface constrated end ");
    }

    @Override
    public boolean applyCacheEntryNeedUpdateTitle(ItemInfoWithIcon info) {
        if (isPhoneManagerDeepShortcut(info)) {
            return false;
        }

        // Application items pointing at the market recommendation placeholder keep their title
        if (info.itemType == 0 &&
            info.getTargetComponent() != null &&
            info.getTargetComponent().getClassName() != null &&
            info.getTargetComponent().getClassName().equals("MarketRecommendAppClassName")) {
                return false;
        }

        return true;
    }

    @Override
    public void attach(IconCache host) {
        mHost = host;

        synchronized (mLockForLogic) {
            mPromiseAppInfoCachingLogic.setDarkIconActive(mHost.isDarkIconActive());
        }
    }

    @Override
    public synchronized Bitmap getIcon(LauncherActivityInfo info, boolean useLowResIcon) {
        // Refreshes the host logic's dark-icon flag just before the lookup, so a newly built entry
        // matches the current mode.
        mHost.mLauncherActivityInfoCachingLogic.setDarkIconActive(mHost.isDarkIconActive());
        // The supplier simply hands back the given info for cacheLocked to build from. The
        // archived-badge flag is false when the component name is null, which avoids calling
        // getPackageName on null.
        BaseIconCache.CacheEntry entry = mHost.cacheLocked(
                info.getComponentName(), info.getUser(),
                () -> passThrough(info),
                mHost.mLauncherActivityInfoCachingLogic,
                false, useLowResIcon,
                info.getComponentName() == null ? false :
                AppArchiveManager.isShowAppArchivedBadge(
                    info.getComponentName().getPackageName(), info.getUser()));

        // Only the bitmap is returned; the entry's title is discarded.
        return entry.getBitmap().icon;
    }

    /**
     * Identity function, used above as the supplier for cacheLocked.
     */
    public static LauncherActivityInfo passThrough(LauncherActivityInfo info) {
        return info;
    }

    @Override
    public Bitmap getSpecificIcon(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }

        List<String> entryList = AppFeatureUtils.INSTANCE.getSpecificIconList();
        // Despite its name, this holds the flattened component string, e.g.
        // "com.example/com.example.Main", which is matched against the first field of each entry.
        String packageName = componentName.flattenToString();

        if (entryList.size() > 0) {
            for (String entry : entryList) {
                // An entry "com.example/com.example.Main:a:b" splits into three fields: the
                // component, then "a" and "b", which are passed to the partition lookup along with
                // the screen density.
                String[] entryVec = entry.split(":");
                // Entries with any other field count are skipped. The first matching entry whose
                // lookup yields a bitmap wins, and a null lookup keeps scanning later entries.
                if (entryVec.length == 3 && entryVec[0].equals(packageName)) {
                    Bitmap b = OplusAutoInstallParser.Companion.getDrawableFromSpecificPartition(
                            entryVec[1],
                            entryVec[2],
                            mHost.mContext.getResources().getConfiguration().densityDpi);
                    if (b != null) {
                        LogUtils.i(TAG, "Using icon from " +
                            entryVec[1] + "/" + entryVec[2] + " for " + entryVec[0]);
                        boolean isSupportIconStyle = FeatureOption.INSTANCE
                            .isSupportIconStyle();
                        // Restyles the partition bitmap using the icon-style feature flag and
                        // whether the default theme is active.
                        b = BitmapUtils.convertToThemeStyle(mHost.mContext, b,
                            isSupportIconStyle, OplusUIEngine.isDefaultTheme());
                        return b;
                    }
                }
            }
        }
        // Reached when the list is empty, nothing matches, or every matching lookup returned null.
        return null;
    }

    @Override
    public synchronized void getTitleAndIconForPromiseAppInfo(ItemInfoWithIcon info,
            Supplier<PromiseAppInfo> appInfoProvider, boolean useLowResIcon, boolean usePackageTitle) {
        BaseIconCache.CacheEntry entry;
        // Locks this object, through the method, and mLockForLogic, so the flag set on the promise
        // logic is the one cacheLocked reads.
        synchronized (mLockForLogic) {
            mPromiseAppInfoCachingLogic.setDarkIconActive(mHost.isDarkIconActive());
            entry = mHost.cacheLocked(
                    info.getTargetComponent(), info.user,
                    appInfoProvider, mPromiseAppInfoCachingLogic,
                    usePackageTitle, useLowResIcon,
                    AppArchiveManager.isShowAppArchivedBadge(info.getTargetPackage(), info.user));
        }
        // Copies the entry onto info outside the inner lock but still under this object's monitor.
        mHost.applyCacheEntry(entry, info);
    }

    @Override
    public Drawable loadFancyIcon(String packageName, int width, int height) {
        IAppsIconsEngineCtrl ctrl = OplusUIEngine.createAppsIconsCtrl(mHost.mContext.getApplicationContext());
        boolean isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme();

        // Under the default theme, only packages allowed by isFancyIconWhenDefaultTheme get a
        // fancy icon; other themes skip the check. A null package is not logged but still returns
        // null here.
        if (isDefaultTheme && !OplusUIEngine.isFancyIconWhenDefaultTheme(packageName)) {
            if (packageName != null) {
                LogUtils.i(TAG, "loadFancyIcon Default Theme and package is unsupported fancy icon : " + packageName);
            }
            return null;
        }

        Drawable icon = null;
        if (ctrl != null) {
            // An engine exception is logged to file and leaves icon null.
            try {
                icon = ctrl.getIcon(packageName, width, height);
            } catch (Exception e) {
                LogUtils.toFile(TAG, "loadFancyIcon 1X1 error!!, packageName:" + packageName, true);
            }
        }

        // instanceof is false for null, so a missing icon is returned untouched.
        if (icon instanceof IconFancyDrawable) {
            ((IconFancyDrawable) icon).setDescribe("Created By Workspace-1x1.");
        }

        return icon;
    }

    @Override
    public Drawable loadFancyIconForRecent(String packageName, int width, int height) {
        IAppsIconsEngineCtrl ctrl = OplusUIEngine.createAppsIconsCtrlForRecent(mHost.mContext.getApplicationContext());
        boolean isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme();
        if (isDefaultTheme && !OplusUIEngine.isFancyIconWhenDefaultTheme(packageName)) {
            if (packageName != null) {
                LogUtils.i(TAG, "loadFancyIconForRecent Default Theme and package is unsupported fancy icon " + packageName);
            }
            return null;
        }

        Drawable icon = null;
        if (ctrl != null) {
            // Unlike loadFancyIcon, exceptions from getIcon here propagate to the caller.
            icon = ctrl.getIcon(packageName, width, height);
        }

        if (icon instanceof IconFancyDrawable) {
            ((IconFancyDrawable) icon).setDescribe("Created By Recent.");
        }
        LogUtils.d(TAG, "loadFancyIconForRecent packageName = " + packageName + " drawable = " + icon);

        return icon;
    }

    @Override
    public Drawable loadFancyIconForTaskBar(String packageName, int width, int height) {
        IAppsIconsEngineCtrl ctrl = OplusUIEngine.createAppsIconsCtrlForTaskBar(mHost.mContext.getApplicationContext());
        boolean isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme();
        if (isDefaultTheme && !OplusUIEngine.isFancyIconWhenDefaultTheme(packageName)) {
            if (packageName != null) {
                LogUtils.i(TAG, "loadFancyIconForTaskBar :Default Theme and package is unsupported fancy icon " + packageName);
            }
            return null;
        }

        Drawable icon = null;
        if (ctrl != null) {
            icon = ctrl.getIcon(packageName, width, height);
        }

        if (icon instanceof IconFancyDrawable) {
            ((IconFancyDrawable) icon).setDescribe("Created By TaskBar.");
        }
        LogUtils.d(TAG, "loadFancyIconForTaskBar packageName = " + packageName + " drawable = " + icon);

        return icon;
    }

    @Override
    public Drawable loadFancyIconForTaskBarFolderIcon(String packageName, int width, int height) {
        IAppsIconsEngineCtrl ctrl = OplusUIEngine.createAppsIconsCtrlForTaskBarFolderIcon(
                mHost.mContext.getApplicationContext());
        boolean isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme();
        if (isDefaultTheme && !OplusUIEngine.isFancyIconWhenDefaultTheme(packageName)) {
            if (packageName != null) {
                LogUtils.i(TAG, "loadFancyIconForTaskBarFolderIcon Default Theme and package is unsupported fancy icon " + packageName);
            }
            return null;
        }

        Drawable icon = null;
        if (ctrl != null) {
            icon = ctrl.getIcon(packageName, width, height);
        }

        if (icon instanceof IconFancyDrawable) {
            ((IconFancyDrawable) icon).setDescribe("Created By TaskBarFolderIcon.");
        }
        LogUtils.d(TAG, "loadFancyIconForTaskBarFolderIcon packageName = " + packageName + " drawable = " + icon);

        return icon;
    }

    @Override
    public Drawable loadFancyIconMorph(Context context, ComponentName activity,
            int width, int height, FancyIconFormat format) {
        IAppsIconsEngineCtrl ctrl = OplusUIEngine.createAppsIconsCtrlMorph(mHost.mContext.getApplicationContext());
        // The controller is checked before the theme gate, so a null controller returns null
        // without logging.
        if (ctrl == null) {
            return null;
        }

        boolean isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme();
        // activity must be non-null, since its package name is read here and in every log line
        // below.
        if (isDefaultTheme && !OplusUIEngine.isFancyIconWhenDefaultTheme(activity.getPackageName())) {
            LogUtils.i(TAG, "loadFancyIconMorph default Theme and package is unsupported fancy icon " + activity.getPackageName());
            return null;
        }

        Drawable icon = null;
        // 1: 1x2, 2: 2x1, 3: 2x2
        switch (IconUtils.switchInfo2IconSpe(format.getSpanX(), format.getSpanY())) {
            case 1:
                try {
                    icon = ctrl.getMorphIcon(context, activity, width, height, format);
                } catch (Exception e) {
                    LogUtils.toFile(TAG, "loadFancyIconMorph1X2 error!!, packageName:" + activity.getPackageName(), true);
                }
                break;
            case 2:
                try {
                    icon = ctrl.getMorphIcon(context, activity, width, height, format);
                } catch (Exception e) {
                    LogUtils.toFile(TAG, "loadFancyIconMorph2X1 error!!, packageName:" + activity.getPackageName(), true);
                }
                break;
            case 3:
                try {
                    icon = ctrl.getMorphIcon(context, activity, width, height, format);
                } catch (Exception e) {
                    LogUtils.toFile(TAG, "loadFancyIconMorph2X2 error!!, packageName:" + activity.getPackageName(), true);
                }
                break;
            default:
                LogUtils.e(TAG, "loadFancyIconMorph error!!");
                break;
        }

        if (icon instanceof IconFancyDrawable) {
            ((IconFancyDrawable) icon).setDescribe("Created By Workspace-Morph.");
        }

        return icon;
    }

    @Override
    public Drawable loadFancyIconMorphForFLV(Context context, ComponentName info, int width,
                                             int height, FancyIconFormat format) {
        IAppsIconsEngineCtrl ctrl = OplusUIEngine.createAppsIconsCtrlFLV(
                mHost.mContext.getApplicationContext());
        // Unlike loadFancyIconMorph, the theme gate runs before the controller null check.
        boolean isDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme();
        if (isDefaultTheme && !OplusUIEngine.isFancyIconWhenDefaultTheme(info.getPackageName())) {
            LogUtils.i(TAG, "loadFancyIconMorphForFLV :Default Theme and package is unsupported fancy icon " + info.getPackageName());
            return null;
        }

        Drawable icon = null;
        if (ctrl != null) {
            // Icon type 100 takes the plain getIcon path by package name; any other type requests
            // a morph icon for the component.
            if (format.getIconType() == 100) {
                icon = ctrl.getIcon(info.getPackageName(), width, height);
            } else {
                icon = ctrl.getMorphIcon(context, info, width, height, format);
            }
        }

        if (icon instanceof IconFancyDrawable) {
            ((IconFancyDrawable)icon).setDescribe("Created By FLV.");
        }

        return icon;
    }

    @Override
    public void saveIconSize(int mIconBitmapSize) {
        // The parameter shadows the field, hence the explicit this.
        this.mIconBitmapSize = mIconBitmapSize;
    }

    /**
     * Draws the drawable into a new square ARGB_8888 bitmap of side mIconBitmapSize, resetting the
     * drawable's bounds to fill it. If saveIconSize has not run, the size is 0 and
     * Bitmap.createBitmap throws IllegalArgumentException.
     */
    private Bitmap createBitmap(Drawable drawable) {
        Bitmap bm = Bitmap.createBitmap(mIconBitmapSize, mIconBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        canvas.setHwFeaturesInSwModeEnabled(true);
        drawable.setBounds(0, 0, mIconBitmapSize, mIconBitmapSize);
        drawable.draw(canvas);

        return bm;
    }

    private static final String PACKAGE_PHONEMANAGER_OPLUS = "com.oplus.phonemanager";

    /**
     * True only when itemType is 1 and the target package equals one of the two phone-manager
     * package names. A null component or an empty package gives false.
     */
    private static boolean isPhoneManagerDeepShortcut(ItemInfoWithIcon info) {
        int itemType = info.itemType;
        if (itemType != 1) {
            return false;
        }

        ComponentName cn = info.getTargetComponent();
        if (cn == null) {
            return false;
        }

        String packageName = cn.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if ("com.coloros.phonemanager".equals(packageName) ||
            PACKAGE_PHONEMANAGER_OPLUS.equals(packageName)) {
            return true;
        }

        return false;
    }

    private static final boolean SAVE_BITMAP_TO_LOCAL = false;

    @Override
    public void saveDeepShortcutIconToSdcardWhenDebug(ItemInfoWithIcon info) {
    }

    @Override
    public IIconCacheExt createExtWith(Object host) {
        // Throws ClassCastException if host is not an IconCache. Unlike attach, this does not push
        // the dark-icon flag into the promise logic.
        mHost = (IconCache)host;

        return this;
    }
}
