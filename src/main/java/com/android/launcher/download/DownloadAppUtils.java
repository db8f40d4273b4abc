/*
 * Helpers for launcher placeholders of apps that the app store or game center is downloading. They
 * translate download state codes between numbering schemes and pick a title string for a state.
 * They load a placeholder icon from a file path or content URI, falling back to a shared default
 * icon that is cached in static fields and recognized by identity. They read an APK archive for
 * its icon, its package name, or whether its manifest declares a launcher entry. They also clear
 * download entries on a worker thread and push the resulting package changes into the launcher
 * model.
 */
package com.android.launcher.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.PackageCompatUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.BitmapUtils;
import com.oplus.basecommon.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadAppUtils {

    private static final String TAG = "DownloadAppUtils";

    /**
     * Equals Integer.MIN_VALUE, so it can never collide with any of the non-negative state codes
     * below; appStoreState2InterestState returns it for every code it does not recognize.
     */
    static final int APP_STORE_STATE_ILLEGAL = 0x80000000;

    /** app store state: prepare */
    private static final int APP_STORE_STATE_PREPARE = 1;
    /** app store state: started */
    private static final int APP_STORE_STATE_STARTED = 0;
    /** app store state: paused */
    private static final int APP_STORE_STATE_PAUSED = 2;
    /** app store state: installing package */
    private static final int APP_STORE_STATE_INSTALLING = 4;
    /** app store state: failed */
    private static final int APP_STORE_STATE_FAILED = 8;
    /*
     * app store state: reserved
     */
    private static final int APP_STORE_STATE_RESERVED = 12;
    /*
     * The app state is update
     */
    private static final int APP_STORE_STATE_UPDATE = 16;
    /*
     * Running update operation failed
     */
    private static final int APP_STORE_STATE_UPDATE_FAILED = 17;
    /** app store incremental update state: uninitialized */
    static final int APP_STORE_STATE_INC_UNINITIALIZED = 9000;
    /** app store incremental update state: prepare */
    static final int APP_STORE_STATE_INC_PREPARE = 11000;
    /** app store incremental update state: started */
    static final int APP_STORE_STATE_INC_STARTED = 11001;
    /** app store incremental update state: paused */
    static final int APP_STORE_STATE_INC_PAUSED = 11002;
    /** app store incremental update state: finished */
    static final int APP_STORE_STATE_INC_FINISHED = 11003;
    /** app store incremental update state: fully loaded */
    static final int APP_STORE_STATE_INC_FULLY_LOADED = 11004;
    /** app store incremental update state: failure */
    static final int APP_STORE_STATE_INC_FAILED = 11005;
    static final int APP_STORE_STATE_INC_OFFSET = 10000;


    /**
     * Manifest tag names plus the Android resource namespace, used by parseIntent to read the
     * android:name attribute of action and category tags.
     */
    private static final String TAG_ACTION = "action";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_INTENT_FILTER = "intent-filter";
    private static final String NAME = "name";
    private static final String ANDROID_RESOURCES = "http://schemas.android.com/apk/res/android";

    /**
     * Filled lazily by loadDefaultDownloadAppIcon and then reused; isDefaultDownloadIcon compares
     * against this exact instance, so any copy or converted bitmap no longer counts as the
     * default.
     */
    private static Bitmap sDefaultDownloadAppIconBitmap = null;
    private static Drawable sDefaultDownloadAppIcon = null;

    public static void recycleStaticResources() {
    }

    /**
     * Reference comparison only. Before the default has been loaded the field is null, so a null
     * icon also returns true.
     */
    public static boolean isDefaultDownloadIcon(Bitmap icon) {
        return icon == sDefaultDownloadAppIconBitmap;
    }

    /**
     * Maps an external state to an app store code: 0 gives STARTED (0), 1 gives PREPARE (1), 2 or
     * 5 give PAUSED (2). Any other input returns -1, which is not APP_STORE_STATE_ILLEGAL.
     */
    public static int state2AppStoreState(int state) {
        if (state == 0) {
            return APP_STORE_STATE_STARTED;
        } else if (state == 1) {
            return APP_STORE_STATE_PREPARE;
        } else if (state == 5 || state == 2) {
            return APP_STORE_STATE_PAUSED;
        } else {
            return -1;
        }
    }

    /**
     * Converts an app store code into the state numbering that getDownloadAppTitle switches on.
     * For example, INSTALLING (4) becomes 100, which selects title[3]. FAILED (8) becomes 2, so it
     * shares the paused title. Incremental codes collapse onto plain states: prepare gives 1,
     * started, finished and fully loaded give 0, and paused and failed give 2. INC_UNINITIALIZED
     * (9000) is not listed and yields ILLEGAL.
     */
    public static int appStoreState2InterestState(int appStoreState) {
        if (appStoreState == APP_STORE_STATE_STARTED) {
            return 0;
        } else if (appStoreState == APP_STORE_STATE_PREPARE) {
            return 1;
        } else if (appStoreState == APP_STORE_STATE_PAUSED) {
            return 2;
        } else if (appStoreState == APP_STORE_STATE_INSTALLING) {
            return 100;
        } else if (appStoreState == APP_STORE_STATE_FAILED) {
            return 2;
        } else if (appStoreState == APP_STORE_STATE_RESERVED) {
            return 5;
        } else if (appStoreState == APP_STORE_STATE_UPDATE) {
            return 8;
        } else if (appStoreState == APP_STORE_STATE_UPDATE_FAILED) {
            return 16;
        } else if (appStoreState == 1000
                || appStoreState == 1001) {
            // The values 1000 and 1001 pass through unchanged.
            return appStoreState;
        } else if (appStoreState == APP_STORE_STATE_INC_PREPARE) {
            return 1;
        } else if (appStoreState == APP_STORE_STATE_INC_STARTED) {
            return 0;
        } else if (appStoreState == APP_STORE_STATE_INC_FINISHED) {
            return 0;
        } else if (appStoreState == APP_STORE_STATE_INC_FULLY_LOADED) {
            return 0;
        } else if (appStoreState == APP_STORE_STATE_INC_PAUSED) {
            return 2;
        } else if (appStoreState == APP_STORE_STATE_INC_FAILED) {
            return 2;
        } else {
            return APP_STORE_STATE_ILLEGAL;
        }
    }

    /**
     * Loads and then discards the themed icon of the first download entry only. The lasting effect
     * is through loadIconFromIconPath: when that entry's path is empty or fails to load, the
     * static default icon cache is filled here.
     */
    public static void initDownloadState(Context context) {
        if (context != null) {
            ArrayList<OplusPackageInstallInfo> downloadApps =
                    DownloadAppsManager.getInstance(context).getDownloadApps();
            if (downloadApps != null && !downloadApps.isEmpty()) {
                OplusPackageInstallInfo oplusPackageInstallInfo = downloadApps.get(0);
                if (oplusPackageInstallInfo != null) {
                    LogUtils.d(TAG, "init download state");
                    DownloadAppUtils.loadIconFromIconPath(context, oplusPackageInstallInfo.mIconPath, true);
                }
            }
        }
    }

    /**
     * Only the market or game center package may trigger clearing; a null caller matches neither
     * and nothing runs. The work is queued on the shared thread pool, so this returns before the
     * model is updated.
     */
    public static void clearAllDownloadIcons(Context context, String packageCalling) {
        if (PackageCompatUtils.getMarketPackage().equals(packageCalling) ||
                PackageCompatUtils.getGameCenterPackage().equals(packageCalling)) {
            Executors.THREAD_POOL_EXECUTOR.execute(() -> doClearAllDownloadIcons(context, packageCalling));
        }
    }

    /**
     * Returns null if the path is null, the file is missing, the archive cannot be parsed, no icon
     * drawable comes back, or any exception is thrown while loading or drawing.
     */
    public static Bitmap getApkIcon(Context context, String apkPath) {
        PackageInfo packageInfo;
        if ((apkPath == null) || !new File(apkPath).exists()) {
            LogUtils.w("InstallApp", TAG, "getApkIcon. The file is not exist !");
            return null;
        }

        PackageManager pm = context.getPackageManager();
        packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // point both source paths at the archive so loadIcon reads its resources
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                Drawable drawable = appInfo.loadIcon(pm);
                LogUtils.d("InstallApp",TAG, "getApkIcon drawable = " + drawable);
                if (drawable != null) {
                    // 绘制到BitmapUtils参数指定大小的bitmap上
                    BitmapUtils bitmapUtils = BitmapUtils.INSTANCE;
                    // Draws into a square whose side is the configured maximum icon size,
                    // truncated from float to int.
                    return bitmapUtils.drawable2Bitmap(drawable,
                            (int) LauncherIconConfig.getInstance().getMaxIconSize(),
                            (int) LauncherIconConfig.getInstance().getMaxIconSize(), true);
                }
            } catch (Exception e) {
                LogUtils.e("InstallApp", TAG, e.toString(), e);
            }
        }
        return null;
    }

    /**
     * Reads only the archive header, without installing. Returns null for a null path, a missing
     * file, or an archive the package manager cannot parse.
     */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo packageInfo;
        if ((apkPath == null) || !new File(apkPath).exists()) {
            LogUtils.w("InstallApp", TAG, "getApkPackageName. The file is not exist !");
            return null;
        }

        PackageManager pm = context.getPackageManager();
        packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            return packageInfo.packageName;
        }
        return null;
    }

    /**
     * Check the network state
     *
     * @param context
     *            Context to get the system service
     *
     * @return <b>True</b> indicates some network is available, otherwise
     *         indicates no network conected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true at the first network that is both connected-or-connecting and available. A
        // missing service, a null array or any exception all yield false.
        try {
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect == null) {
                LogUtils.d("InstallApp",TAG, "isNetworkAvailable couldn't get connectivity manager");
                return false;
            } else {
                NetworkInfo[] info = connect.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].isConnectedOrConnecting() && info[i].isAvailable()) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.w("InstallApp",TAG, "isNetworkAvailable e = " + e);
        }
        return false;
    }

    /**
     * The state uses the numbering produced by appStoreState2InterestState, and the string array
     * must hold at least seven entries. States 4 and 100 share title[3]. Unknown states, including
     * the update values 8 and 16 and ILLEGAL, return an empty string, while a null context returns
     * null.
     */
    public static String getDownloadAppTitle(Context context, int state) {
        String[] title = null;
        if (context != null) {
            title = context.getResources().getStringArray(R.array.download_app_title);
        }
        if (title != null) {
            switch (state) {
                case 1:
                    return title[0];
                case 0:
                    return title[1];
                case 2:
                    return title[2];
                case 4:
                case 100:
                    return title[3];
                case 5:
                    return title[4];
                case 32:
                    return title[5];
                case 64:
                    return title[6];
                default:
                    LogUtils.d("InstallApp", TAG, "getDownloadAppTitle -- illegal state = " + state);
                    return "";
            }
        } else {
            LogUtils.d("DownloadAppUtils", "getDownloadAppTitle, title == null, return");
        }
        return null;
    }

    /**
     * Opens the archive's binary AndroidManifest.xml through a standalone AssetManager and returns
     * true at the first intent-filter that parseIntent accepts. A missing file, a failed asset
     * path, any parse exception, or a manifest with no such filter all return false. Both the
     * manager and the parser are closed in finally on every path.
     */
    public static boolean isPackageLaunchOnScreen(String apkPath) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, "isPackageLaunchOnScreen -- begin, apkPath = " + apkPath);
        }
        if ((apkPath == null) || !new File(apkPath).exists()) {
            LogUtils.e("InstallApp", TAG, "isPackageLauncherOnScreen. The file is not exist !",
                    new FileNotFoundException(apkPath + " not found!"));
            return false;
        }

        AssetManager assetManager = null;
        XmlResourceParser xmlRes = null;

        try {
            assetManager = new AssetManager();
            int cookie = assetManager.addAssetPath(apkPath);
            // A cookie of 0 means the archive could not be added, so there is nothing to open.
            if (cookie == 0) {
                LogUtils.d("InstallApp", TAG, "isPackageLauncherOnScreen. Failed adding asset path: " + apkPath);
                return false;
            }
            // The configuration is all zeros except the SDK level; this lets the manifest be read
            // without a device-specific configuration.
            assetManager.setConfiguration(0, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, Build.VERSION.RESOURCES_SDK_INT);
            xmlRes = assetManager.openXmlResourceParser(cookie, "AndroidManifest.xml");

            // The depth is taken before the first next(), so the loop condition only ends at the
            // end of the document. An end tag can never be at or above the starting depth before
            // that point.
            final int outerDepth = xmlRes.getDepth();
            int type;
            while (((type = xmlRes.next()) != XmlPullParser.END_DOCUMENT)
                    && ((type != XmlPullParser.END_TAG) || (xmlRes.getDepth() > outerDepth))) {
                // Only start tags reach getName. A START_DOCUMENT event gives a null name and
                // matches nothing.
                if ((type == XmlPullParser.END_TAG) || (type == XmlPullParser.TEXT)) {
                    continue;
                }

                final String tagName = xmlRes.getName();
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("InstallApp",TAG, "isPackageLaunchOnScreen -- tagName = " + tagName);
                }
                if (TAG_INTENT_FILTER.equals(tagName)) {
                    // parseIntent consumes the filter's children. When it returns false the parser
                    // is past the filter's end tag, and this loop continues with the next element.
                    if (parseIntent(xmlRes)) {
                        LogUtils.d("InstallApp",TAG, "isPackageLaunchOnScreen -- the apk has icon in launcher");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("InstallApp", TAG, "isPackageLauncherOnScreen. e " + e, e);
        } finally {
            if (assetManager != null) assetManager.close();
            if (xmlRes != null) xmlRes.close();
        }

        LogUtils.d("InstallApp",TAG, "isPackageLauncherOnScreen -- the APK will not dispaly in launcher!");
        return false;
    }

    /**
     * An empty path returns the cached default. A missing or undecodable file returns null even
     * though the log mentions the default; that fallback is applied by loadIconFromIconPath.
     * opt.outWidth and outHeight are filled by the decode and are only logged.
     */
    private static Bitmap loadIconFromFile(Context context, final String iconPath) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", TAG, "loadIconFromFile -- iconFilePath = " + iconPath);
        }
        if (TextUtils.isEmpty(iconPath)) {
            return loadDefaultDownloadAppIcon(context);
        }

        File iconFile = new File(iconPath);
        if (!iconFile.exists()) {
            LogUtils.e("InstallApp", TAG, "loadIconFromFile -- iconFilePath is not exist! Get default icon.",
                    new FileNotFoundException(iconFile.getAbsolutePath() + " not found!"));
            return null;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath, opt);
        if (bitmap == null) {
            LogUtils.e("InstallApp", TAG, "loadIconFromFile -- decode bitmap is null! " +
                    "Get default icon.", new NullPointerException("bitmap is null"));
            return null;
        }

        LogUtils.d("InstallApp", TAG, "loadIconFromFile -- decode bitmap width = " +
                opt.outWidth + ", height = " + opt.outHeight);
        return bitmap;
    }

    /**
     * A null context returns null and an empty URI returns the default icon. Taking persistable
     * read permission throws SecurityException when no persistable grant was offered for the URI;
     * that, an open failure, or a decode failure is caught and returns null. The error log in that
     * case only prints when info logging is enabled.
     */
    private static Bitmap loadIconFromUri(Context context, final String uri) {
        Bitmap bitmap = null;
        if (context == null) {
            LogUtils.e("InstallApp", TAG, "loadIconFromUri context is null",
                    new NullPointerException("context is null"));
            return null;
        }
        if (TextUtils.isEmpty(uri)) {
            LogUtils.i("InstallApp", TAG, "loadIconFromIconPath contentUri is null");
            return loadDefaultDownloadAppIcon(context);
        }
        InputStream closeable = null;
        LogUtils.d("InstallApp", TAG, "loadIconFromUri uri = " + uri);
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uriIcon = Uri.parse(uri);
            // The permission is taken before openInputStream, so a failure here skips opening the
            // stream entirely and leaves closeable null for the finally block.
            resolver.takePersistableUriPermission(uriIcon,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            closeable = resolver.openInputStream(uriIcon);
            bitmap = BitmapFactory.decodeStream(
                    closeable);
        } catch (Exception e) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.e("InstallApp", TAG, "loadIconFromUri failed to "
                        + "load bitmap e = " + e, e);
            }
        } finally {
            IOUtils.closeSilently(closeable);
        }
        return bitmap;
    }

    public static Bitmap loadIconFromIconPath(Context context, final String iconPath
            , boolean useThemeStyle) {
        Bitmap bitmap = null;
        if (context == null) {
            if(LogUtils.isLoggableDebug()) {
                LogUtils.e("InstallApp", TAG, "loadIconFromIconPath context is null", new NullPointerException("context is null"));
            }
            return bitmap;
        }
        // An empty path returns the default directly and skips theme conversion.
        if (TextUtils.isEmpty(iconPath)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("InstallApp", TAG, "loadIconFromIconPath iconPath is null");
            }
            bitmap = loadDefaultDownloadAppIcon(context);
        } else {
            LogUtils.d("InstallApp", TAG, "loadIconFromIconPath iconPath = " + iconPath);
            if (iconPath.startsWith("content://")) {
                bitmap = loadIconFromUri(context, iconPath);
            } else {
                bitmap = loadIconFromFile(context, iconPath);
            }

            if (bitmap == null) {
                if(LogUtils.isLoggableDebug()) {
                    LogUtils.i("InstallApp", TAG, "loadIconFromIconPath iconPath:[" + iconPath + "] load failed");
                }
                bitmap = loadDefaultDownloadAppIcon(context);
            }
            // The default is never converted, so the returned object stays the cached instance and
            // isDefaultDownloadIcon still recognizes it.
            if ((useThemeStyle) && !isDefaultDownloadIcon(bitmap)) {
                try {
                    FeatureOption featureOption = FeatureOption.INSTANCE;
                    BitmapUtils bitmapUtils = BitmapUtils.INSTANCE;
                    bitmap = bitmapUtils.convertToThemeStyle(context, bitmap, featureOption.isSupportIconStyle(), OplusUIEngine.isDefaultTheme());
                } catch (Exception e) {
                    LogUtils.e("InstallApp", TAG, "loadIconFromIconPath e = " + e, e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Both caches are filled once and never refreshed. The drawable must be a BitmapDrawable, or
     * the cast throws ClassCastException. The context must be non-null on the first call.
     */
    private static Bitmap loadDefaultDownloadAppIcon(Context context) {
        if (sDefaultDownloadAppIcon == null) {
            sDefaultDownloadAppIcon = context.getDrawable(R.drawable.default_download_app_icon);
        }
        if (sDefaultDownloadAppIconBitmap == null) {
            sDefaultDownloadAppIconBitmap = ((BitmapDrawable) sDefaultDownloadAppIcon).getBitmap();
        }
        return sDefaultDownloadAppIconBitmap;
    }

    /**
     * The manager fills three output lists as it drops entries belonging to the caller. Each
     * non-empty list then triggers a matching model call for the current user. If LauncherAppState
     * does not exist yet, the manager's data is already changed but the model is not notified.
     */
    private static void doClearAllDownloadIcons(Context context, String packageCalling) {
        ArrayList<String> updateList = new ArrayList<String>();
        ArrayList<String> removedList = new ArrayList<String>();
        ArrayList<String> uninstallList = new ArrayList<String>();

        DownloadAppsManager dm = DownloadAppsManager.getInstance(context);
        dm.onAppStoreOrGameCenterDataCleared(packageCalling, updateList, removedList, uninstallList);
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app == null) {
            LogUtils.i("InstallApp", TAG, "clearAllDownloadIcon app = null;");
            return;
        }
        if (updateList.size() > 0) {
            if (FeatureOption.isSupportMultiApp) {
                // With multi-app support, changed packages are first reported for each clone user
                // that has them, then reported for the current user below.
                handleNestedBranchDepth(updateList, app);
            }
            app.getModel().onPackageChanged(Process.myUserHandle(), updateList.toArray(new String[0]));
        }
        if (removedList.size() > 0) {
            app.getModel().onPackagesRemoved(Process.myUserHandle(), removedList.toArray(new String[0]));
        }
        if (uninstallList.size() > 0) {
            app.getModel().onUninstallApps(Process.myUserHandle(), uninstallList.toArray(new String[0]));
        }
    }

    /**
     * For each user id with added multi-apps, collects the entries of updateList that are cloned
     * for that user and sends one onPackageChanged with that user's handle. For example,
     * updateList [a, b] with only b cloned for user 10 sends onPackageChanged(handle of 10, [b]).
     * The list is created only when a match exists, so users with no matches send nothing.
     */
    private static void handleNestedBranchDepth(List<String> updateList, LauncherAppState app) {
        for (Iterator<Integer> it = MultiAppManager.getInstance().getAddedMultiAppMap().keySet().iterator(); it.hasNext(); ) {
            int userId = it.next();
            ArrayList<String> tempUpdateList = null;
            for (Iterator<String> iterator = updateList.iterator(); iterator.hasNext(); ) {
                String packageName = iterator.next();
                if (MultiAppManager.getInstance().isMultiAppAdded(packageName, userId)) {
                    if (tempUpdateList == null) {
                        tempUpdateList = new ArrayList<String>();
                    }
                    tempUpdateList.add(packageName);
                }
            }
            if (tempUpdateList != null && tempUpdateList.size() > 0) {
                app.getModel().onPackageChanged(
                        MultiAppManager.getInstance().getUserHandleById(userId),
                        tempUpdateList.toArray(new String[0]));
            }
        }
    }

    /**
     * Must be called with the parser on an intent-filter start tag. It records the action only if
     * it is MAIN and the category only if it is LAUNCHER, and it returns true as soon as both have
     * been seen, leaving the parser inside the filter. A filter with MAIN plus DEFAULT, or VIEW
     * plus LAUNCHER, returns false.
     */
    private static boolean parseIntent(XmlResourceParser parser) throws IOException,
            XmlPullParserException {
        int depth = parser.getDepth();
        Intent intent = new Intent();
        while (true) {
            int type = parser.next();
            // An end tag at or above the filter's own depth is the filter's closing tag, so this
            // filter is exhausted.
            if ((type == XmlPullParser.END_DOCUMENT) ||
                    ((type == XmlPullParser.END_TAG) && (parser.getDepth() <= depth))) {
                return false;
            }
            if ((type == XmlPullParser.END_TAG) || (type == XmlPullParser.TEXT)) {
                continue;
            }
            String tagName = parser.getName();
            if (TAG_ACTION.equals(tagName)) {
                String action = parser.getAttributeValue(ANDROID_RESOURCES, NAME);
                if (android.content.Intent.ACTION_MAIN.equals(action)) {
                    intent.setAction(action);
                }
            } else if (TAG_CATEGORY.equals(tagName)) {
                String category = parser.getAttributeValue(ANDROID_RESOURCES, NAME);
                if (Intent.CATEGORY_LAUNCHER.equals(category)) {
                    intent.addCategory(category);
                }
            }
            if (Intent.ACTION_MAIN.equals(intent.getAction())
                    && (intent.hasCategory(Intent.CATEGORY_LAUNCHER))) {
                LogUtils.d("InstallApp",TAG, "parseIntent -- find an intent with "
                        + "ACTION_MAIN and CATEGORY_LAUNCHER");
                return true;
            }
        }
    }
}
