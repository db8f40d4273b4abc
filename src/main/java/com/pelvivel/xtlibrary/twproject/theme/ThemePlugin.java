/*
 * Wraps a theme APK so the host app can read its resources. A plugin is built either from an APK
 * file, with a new AssetManager pointed at that file and Resources that share the host's display
 * metrics and configuration, or locally from the host's own APK and resources. Both paths parse
 * the archive's PackageInfo, which backs the package name, path and ApplicationInfo getters. Theme
 * name and ID are plain fields that callers set after construction.
 */
package com.pelvivel.xtlibrary.twproject.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;

public class ThemePlugin {

    public static final String TAG = "ThemePlugin";
    private ThemeManager mThemeManager;
    private Context mHostContext;
    private Context mPluginContext;
    private final String mLocation;
    private Resources mResources;
    private PackageInfo mPackageInfo;
    private String themeName;
    private String themeId;

    /**
     * Returns null instead of throwing when the APK cannot be loaded, so callers must check the
     * result.
     */
    public static ThemePlugin create(ThemeManager pluginManager, Context host, File apk) {
        try {
            return new ThemePlugin(pluginManager, host, apk);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No APK file is involved: the host's context serves as the plugin context and its own
     * resources are reused.
     */
    public static ThemePlugin createLocal(ThemeManager themeManager) {
        return new ThemePlugin(themeManager, themeManager.getHostContext());
    }

    private ThemePlugin(ThemeManager themeManager, Context hostContext) {
        this.mThemeManager = themeManager;
        this.mHostContext = hostContext;
        this.mLocation = hostContext.getApplicationInfo().publicSourceDir;
        this.mPluginContext = hostContext;
        this.mResources = hostContext.getResources();
        PackageManager pm = hostContext.getPackageManager();
        // The archive is parsed with signature info first; if that yields null, it is parsed again
        // asking for activities instead.
        mPackageInfo = pm.getPackageArchiveInfo(hostContext.getApplicationInfo().publicSourceDir,
                PackageManager.GET_SIGNATURES);
        if (mPackageInfo == null) {
            mPackageInfo = pm.getPackageArchiveInfo(hostContext.getApplicationInfo().publicSourceDir,
                    PackageManager.GET_ACTIVITIES);
        }
    }

    private ThemePlugin(ThemeManager pluginManager, Context host, File apk) throws Exception {
        this.mThemeManager = pluginManager;
        this.mHostContext = host;
        this.mLocation = apk.getAbsolutePath();
        // mResources and mPackageInfo are still null at this point, when PluginContext receives
        // this plugin.
        this.mPluginContext = new PluginContext(this);
        this.mResources = createResources(host, apk);
        mPackageInfo = host.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (mPackageInfo == null) {
            mPackageInfo = host.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
        }
    }

    private static AssetManager createAssetManager(Context context, File apk) throws Exception {
        // Built through reflection: a new instance, then the hidden addAssetPath call with the APK
        // path so the file's resources become readable; any failure propagates up to create.
        AssetManager assetManager = AssetManager.class.newInstance();
        ReflectUtil.invoke(AssetManager.class, assetManager, "addAssetPath", apk.getAbsolutePath());
        return assetManager;
    }

    private static Resources createResources(Context context, File apk) throws Exception {
        Resources hostResources = context.getResources();
        AssetManager assetManager = createAssetManager(context, apk);
        // Reusing the host's display metrics and configuration makes plugin resources resolve
        // qualifiers such as density and locale the same way the host's do.
        return new Resources(assetManager, hostResources.getDisplayMetrics(),
                hostResources.getConfiguration());
    }

    public String getLocation() {
        return mLocation;
    }

    public String getPackageName() {
        return mPackageInfo.packageName;
    }

    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    public Resources getResources() {
        return mResources;
    }

    public Context getHostContext() {
        return mHostContext;
    }

    public Context getPluginContext() {
        return mPluginContext;
    }

    public String getPackageResourcePath() {
        final int myUid = android.os.Process.myUid();
        ApplicationInfo mAppInfo = mPackageInfo.applicationInfo;
        String resoursePath;
        // The full sourceDir is used only when the archive's uid equals this process's uid;
        // otherwise the publicly readable publicSourceDir is returned.
        if (mAppInfo.uid == myUid) {
            resoursePath = mAppInfo.sourceDir;
        } else {
            resoursePath = mAppInfo.publicSourceDir;
        }
        return resoursePath;
    }

    public String getCodePath() {
        // Unlike getPackageResourcePath, this returns sourceDir whatever the uid.
        return mPackageInfo.applicationInfo.sourceDir;
    }

    public ApplicationInfo getApplicationInfo() {
        return mPackageInfo.applicationInfo;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public String getThemeName() {
        // Not derived from the APK; stays null until a caller sets it.
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
