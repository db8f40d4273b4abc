/*
 * Picks the device's default wallpaper image and reads wallpaper resource metadata.
 * getDefaultWallpaper goes to getBuiltInDrawable, which checks for a COTA, then a custom, then an
 * operator image file for the system wallpaper. If none exists, it loads the thumbnail of a
 * default live-wallpaper component, and otherwise falls back to WallpaperManager's built-in
 * drawable. The base directories are looked up once, by reflection on Environment, when the class
 * loads. The component's package and class names come from Utils on newer systems, or else from a
 * phone-color XML map; the names parsed from that map are cached in a static map shared by all
 * calls.
 */
package com.oplus.wallpaper.sdk;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Xml;

import androidx.activity.BuilderFinisher;
import androidx.fragment.app.LineAndLogHelper;
import androidx.room.BooleanInfoLogAndAppender;

import com.android.common.util.ExceptionLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Callers reach the class through getInstance, so one instance and its stored application context
 * serve every caller in the process.
 */
public class WallpaperGetter {
    private static final String BASE_PRODUCT_DEFAULT_DIR = "/decouping_wallpaper/default/";
    private static final String BASE_WALLPAPER_DEFAULT_DIR = "/decouping_wallpaper/";
    private static final String CUSTOM_LOCK_WALLPAPER_NAME = "default_wallpaper_lock";
    private static final String CUSTOM_WALLPAPER_NAME = "default_wallpaper";
    private static final String DEFAULT_LOCK_WALLPAPER_NAME = "default_wallpaper_lock";
    private static final String DEFAULT_LOCK_WALLPAPER_NAME_BELOW_OS_11_2 =
            "b3Bwb19kZWZhdWx0X3dhbGxwYXBlcl9sb2Nr";
    private static final String DEFAULT_WALLPAPER_NAME = "default_wallpaper";
    private static final String DEFAULT_WALLPAPER_NAME_BELOW_OS_11_2 =
            "b3Bwb19kZWZhdWx0X3dhbGxwYXBlcg==";
    private static final String METHOD_GET_COTA_DIR_R = "getOplusCotaDirectory";
    private static final String METHOD_GET_CUSTOM_DIR_R = "getOplusCustomDirectory";
    private static final String METHOD_GET_PRODUCT_DIR_R = "getOplusProductDirectory";
    private static final String METHOD_GET_VERSION_DIR_R = "getOplusVersionDirectory";
    private static final String OPERATOR = "operator";
    private static final String PHONE_COLOR_MAPS_DYNAMIC_FILE_NAME =
            "phone_color_dynamic_default_theme_maps";
    private static final String PHONE_COLOR_MAPS_FILE_SUFFIX = ".xml";
    private static final String PROP_HW_PHONE_COLOR = "ro.hw.phone.color";
    private static final String TAG = "WS.WallpaperGetter";
    private static final String TAG_DEFAULT_WALLPAPER_COMPONENT = "DefaultWallpaperComponent";
    private static final String TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2 =
            "b3Bwb19kZWZhdWx0X2R5bmFtaWNfd2FsbHBhcGVyX2NsYXNzX25hbWU=";
    private static final String TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2 =
            "b3Bwb19kZWZhdWx0X2R5bmFtaWNfd2FsbHBhcGVyX3BhY2thZ2VfbmFtZQ==";
    private static final String TAG_PHONE_COLOR = "PhoneColor";
    private static final String WALLPAPER_CUSTOM_FILE_DIR = "/media/wallpaper/default";
    private static final String WALLPAPER_SUFFIX = ".png";
    private static final String XML_ENCODING = "UTF-8";
    /**
     * These three paths are resolved once, during class initialization, through
     * invokeEnvironmentGetMethod; each is null when the reflective lookup fails or does not return
     * a File.
     */
    private static final String PRODUCT_DIR = absolutePathOf(getProductDirectory());
    private static final String CUSTOM_DIR = absolutePathOf(getCustomDirectory());
    private static final String COTA_DIR = absolutePathOf(getCotaDirectory());
    /**
     * Lazily created singleton; see getInstance.
     */
    private static WallpaperGetter sWallpaperGetter = null;
    /**
     * Keyed by the two BELOW_OS_11_2 tag constants; it holds the package and class names parsed
     * from the phone-color map, so the XML is read again only while either entry is missing or
     * empty.
     */
    private static Map<String, String> sDefaultFileNameCache = new ArrayMap();
    /**
     * Used only by getWallpaperFiles and getWallpaperVersion; getDefaultWallpaper works with the
     * context its caller passes in.
     */
    private Context mContext = null;

    private WallpaperGetter(Context context) {
        // Keeps the application context, which outlives any single activity, because the instance
        // is held in a static field.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Scans the phone-color map XML for the PhoneColor element whose first attribute equals
     * phoneColorName, and collects the package and class names from the tags that follow it.
     * Returns null for an empty color or a missing file; otherwise it returns a two-slot array
     * whose slots may still be null, so callers must check both.
     */
    private String[] findPhoneColorDefaultDynamicWallpaper(String phoneColorName) {
        if (TextUtils.isEmpty(phoneColorName)) {
            Log.d(TAG, "findPhoneColorDefaultDynamicWallpaper: The phoneColorName is empty!");
            return null;
        }
        // Slot 0 holds the package name and slot 1 the class name, matching how
        // getComponentDrawable is called.
        String[] componentNames = new String[2];
        InputStream inputStream = null;
        try {
            // The map is found under getDefaultWallpaperPath(), which is either the version or the
            // product directory, followed by the default subdirectory and the file name plus
            // ".xml".
            File file = new File(
                    getDefaultWallpaperPath().getAbsolutePath() + BASE_PRODUCT_DEFAULT_DIR
                            + PHONE_COLOR_MAPS_DYNAMIC_FILE_NAME + PHONE_COLOR_MAPS_FILE_SUFFIX);
            if (!file.exists()) {
                Log.e(TAG,
                        "findPhoneColorDefaultDynamicWallpaper: The phone color map file is not exists!");
                return null;
            }
            LogUtils.debugI(TAG,
                    "findPhoneColorDefaultDynamicWallpaper: phoneColorMapFile = " + file);
            inputStream = new FileInputStream(file);
            // The flag stays set after a matching PhoneColor start tag until the next PhoneColor
            // start tag, so every component tag between the two belongs to that color.
            boolean colorMatched = false;
            XmlPullParser newPullParser = Xml.newPullParser();
            newPullParser.setInput(inputStream, XML_ENCODING);
            int eventType = newPullParser.getEventType();
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    String name = newPullParser.getName();
                    if (TAG_PHONE_COLOR.equals(name)) {
                        // A PhoneColor element for a different color clears both slots, so names
                        // captured under an earlier color cannot be mixed with later ones. For
                        // example, "red" then "blue" while looking for "blue" keeps only what
                        // follows the "blue" element.
                        colorMatched = new String(newPullParser.getAttributeValue(0)).equals(phoneColorName);
                        if (!colorMatched) {
                            componentNames[0] = null;
                            componentNames[1] = null;
                        }
                    }
                    if (colorMatched) {
                        // nextText() consumes the element's text and moves the parser to its end
                        // tag, so the following next() call continues after this element.
                        if (TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2.equals(
                                name)) {
                            componentNames[0] = newPullParser.nextText();
                        } else if (TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2.equals(
                                name)) {
                            componentNames[1] = newPullParser.nextText();
                        }
                    }
                }
                // Stops as soon as both names are non-empty, so later PhoneColor elements cannot
                // overwrite a complete match.
                if (!TextUtils.isEmpty(componentNames[0])
                        && !TextUtils.isEmpty(componentNames[1])) {
                    break;
                }
                eventType = newPullParser.next();
            }
        } catch (Exception e) {
            // A parse or I/O error ends the scan; whatever was collected up to that point is still
            // returned below.
            Log.e(TAG, "findPhoneColorDefaultDynamicWallpaper: e = " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    ExceptionLogUtils.logError(
                            "findPhoneColorDefaultDynamicWallpaper: Closing inputStream. e = ", TAG, e2);
                }
            }
        }
        Log.i(TAG, "findPhoneColorDefaultDynamicWallpaper: defaultTheme = " + componentNames[1]);
        return componentNames;
    }

    /**
     * Returns the default system wallpaper in this order: a COTA file, a custom file, an operator
     * file (each found makes it return WallpaperManager's built-in drawable), then the default
     * live-wallpaper thumbnail, and finally the built-in drawable. Any exception yields null.
     */
    private Drawable getBuiltInDrawable(Context context) {
        try {
            // Type 1 selects the system image in all three file lookups, because only 2 selects
            // the lock image.
            String cotaFileName = getCotaFileName(context, 1);
            if (cotaFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: cota wallpaper " + cotaFileName + " exists, ignore DyWallpaper");
                return WallpaperManager.getInstance(context).getBuiltInDrawable();
            }
            String customFileName = getCustomFileName(context, 1);
            if (customFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: custom wallpaper " + customFileName + " exists, ignore DyWallpaper");
                return WallpaperManager.getInstance(context).getBuiltInDrawable();
            }
            String operatorFileName = getOperatorFileName(context, 1);
            if (operatorFileName != null) {
                Log.d(TAG, "getDefaultDyWallpaperComponentName: operator wallpaper " + operatorFileName + " exists, ignore DyWallpaper");
                return WallpaperManager.getInstance(context).getBuiltInDrawable();
            }
            // Reached only when none of the three image files exists; a null result here falls
            // through to the built-in drawable.
            Drawable defaultDyWallpaperByComponentName = getDefaultDyWallpaperByComponentName(context);
            if (defaultDyWallpaperByComponentName != null) {
                return defaultDyWallpaperByComponentName;
            }
            return WallpaperManager.getInstance(context).getBuiltInDrawable();
        } catch (Exception e) {
            ExceptionLogUtils.logError("getDefaultDyWallpaperByComponentName: error ", TAG, e);
            return null;
        }
    }

    /**
     * Lists the WallpaperService implementations in targetPackageName and returns the thumbnail of
     * the first one whose package and service name both equal the targets. Returns null when
     * nothing matches. loadThumbnail itself returns null when the wallpaper declares no thumbnail.
     */
    private Drawable getComponentDrawable(Context context, String targetPackageName, String targetClassName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.service.wallpaper.WallpaperService");
        intent.setPackage(targetPackageName);
        // GET_META_DATA is requested because WallpaperInfo reads the service's wallpaper metadata
        // when it is constructed.
        List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
        // A null query result is treated as an empty list.
        int size = queryIntentServices != null ? queryIntentServices.size() : 0;
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = queryIntentServices.get(i);
            WallpaperInfo wallpaperInfo = null;
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            try {
                // A service whose wallpaper metadata cannot be parsed leaves wallpaperInfo null,
                // is logged, and is skipped rather than ending the search.
                wallpaperInfo = new WallpaperInfo(context, resolveInfo);
            } catch (XmlPullParserException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("findLiveWallpapers Skipping wallpaper ");
                sb.append(serviceInfo);
                Log.w(TAG, sb.toString(), e);
            } catch (IOException e2) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("findLiveWallpapers Skipping wallpaper ");
                sb2.append(serviceInfo);
                Log.w(TAG, sb2.toString(), e2);
            }
            if (wallpaperInfo != null) {
                String packageName = wallpaperInfo.getPackageName();
                String serviceName = wallpaperInfo.getServiceName();
                StringBuilder sb3 = new StringBuilder();
                sb3.append("getComponentDrawable: infoPackageName = ");
                sb3.append(packageName);
                sb3.append(" , infoClassName = ");
                sb3.append(serviceName);
                LogUtils.debugI(TAG, sb3.toString());
                // Both names must match exactly; a matching package with a different service class
                // is passed over.
                if (targetPackageName.equals(packageName) && targetClassName.equals(serviceName)) {
                    return wallpaperInfo.loadThumbnail(packageManager);
                }
            }
        }
        return null;
    }

    private static File getCotaDirectory() {
        // Resolved through the Environment method named by METHOD_GET_COTA_DIR_R; null if that
        // call fails.
        return invokeEnvironmentGetMethod(METHOD_GET_COTA_DIR_R);
    }

    /**
     * @param wandType  2: lock, any other value: system
     *
     * @return  wallpaper's  absolutePath, or null if it does not exist
     */
    private static String getCotaFileName(Context context, int wandType) {
        StringBuilder sb = new StringBuilder();
        // The directory is built from COTA_DIR and WALLPAPER_CUSTOM_FILE_DIR using
        // BuilderFinisher.finishWith; the context argument is not read.
        String wallpaperDir = BuilderFinisher.finishWith(COTA_DIR, WALLPAPER_CUSTOM_FILE_DIR, sb);
        File file = new File(wallpaperDir);
        // Only 2 picks the lock image; 1, 0 or any other value picks the system image.
        if (wandType == 2) {
            File lockFile = new File(file, "default_wallpaper_lock.png");
            if (lockFile.exists()) {
                Log.d(TAG, "getCotaFileName cotaWallpaperLock exist");
                return lockFile.getAbsolutePath();
            }
            Log.d(TAG, "getCotaFileName cotaWallpaperLock not exist");
        } else {
            File systemFile = new File(file, "default_wallpaper.png");
            if (systemFile.exists()) {
                Log.d(TAG, "getCotaFileName cotaWallpaperSystem exist");
                return systemFile.getAbsolutePath();
            }
            Log.d(TAG, "getCotaFileName cotaWallpaperSystem not exist ");
        }
        return null;
    }

    private static File getCustomDirectory() {
        // Resolved through the Environment method named by METHOD_GET_CUSTOM_DIR_R; null if that
        // call fails.
        return invokeEnvironmentGetMethod(METHOD_GET_CUSTOM_DIR_R);
    }

    /**
     * @param wandType 2: lock, any other value: system
     *
     * @return wallpaper's  absolutePath, or null if it does not exist
     */
    private static String getCustomFileName(Context context, int wandType) {
        StringBuilder sb = new StringBuilder();
        // Same layout as getCotaFileName, but rooted at CUSTOM_DIR.
        String wallpaperDir = BuilderFinisher.finishWith(CUSTOM_DIR, WALLPAPER_CUSTOM_FILE_DIR, sb);
        File file = new File(wallpaperDir);
        if (wandType == 2) {
            File lockFile = new File(file, "default_wallpaper_lock.png");
            if (lockFile.exists()) {
                Log.d(TAG, "getCustomFileName customWallpaperLock exist");
                return lockFile.getAbsolutePath();
            }
            Log.d(TAG, "getCustomFileName customWallpaperLock not exist");
        } else {
            File systemFile = new File(file, CUSTOM_WALLPAPER_NAME + WALLPAPER_SUFFIX);
            if (systemFile.exists()) {
                Log.d(TAG, "getCustomFileName customWallpaperSystem exist");
                return systemFile.getAbsolutePath();
            }
            Log.d(TAG, "getCustomFileName customWallpaperSystem not exist ");
        }
        return null;
    }

    /**
     * Works out the default live wallpaper's package and class names and loads that component's
     * thumbnail. Returns null when the context is null, either name is missing or empty, or the
     * lookup throws.
     */
    private Drawable getDefaultDyWallpaperByComponentName(Context context) {
        String[] validComponentNames = null;
        Drawable drawable = null;
        if (context == null) {
            LogUtils.debugE(TAG, "getDefaultDyWallpaperByComponentName: context is null ");
            return null;
        }
        String[] componentNames = new String[2];
        // When Utils.isAboveOS113() is true, the names come straight from
        // Utils.getDefaultWallpaperComponent, and the phone-color map and cache are not used.
        if (Utils.isAboveOS113()) {
            ComponentName defaultWallpaperComponent = Utils.getDefaultWallpaperComponent(context);
            if (defaultWallpaperComponent != null) {
                componentNames[0] = defaultWallpaperComponent.getPackageName();
                componentNames[1] = defaultWallpaperComponent.getClassName();
            }
        } else {
            // Otherwise the cached names from an earlier parse are tried first.
            componentNames[0] = sDefaultFileNameCache.get(TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2);
            componentNames[1] = sDefaultFileNameCache.get(TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2);
            if (TextUtils.isEmpty(componentNames[0]) || TextUtils.isEmpty(componentNames[1])) {
                // A cache miss on either name parses the XML again; that call fills the cache only
                // on success, and it may return null.
                componentNames = getDynamicColorComponentName(context);
            }
        }
        // Both names must be non-empty, so an array with one filled slot is rejected here.
        if (!(componentNames == null || TextUtils.isEmpty(componentNames[0]) || TextUtils.isEmpty(componentNames[1]))) {
            validComponentNames = componentNames;
        }
        if (validComponentNames != null) {
            try {
                drawable = getComponentDrawable(context, validComponentNames[0], validComponentNames[1]);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("getDefaultDyWallpaperByComponentName: Exception e =  ");
                sb.append(e);
                LogUtils.debugE(TAG, sb.toString());
            }
        }
        return drawable;
    }

    /**
     * Returns the version directory when it contains the decouping_wallpaper subdirectory, and the
     * product directory otherwise; the phone-color map path is built on top of this result.
     */
    private File getDefaultWallpaperPath() {
        File versionDirectory = getVersionDirectory();
        File file = new File(versionDirectory.getAbsolutePath() + BASE_WALLPAPER_DEFAULT_DIR);
        if (!file.exists()) {
            return getProductDirectory();
        }
        return versionDirectory;
    }

    /**
     * Reads the ro.hw.phone.color property, looks up the matching dynamic wallpaper in the XML
     * map, and caches the names. Returns null for an empty property or an incomplete match.
     */
    private String[] getDynamicColorComponentName(Context context) {
        String hwPhoneColor = Utils.getSystemPropties(PROP_HW_PHONE_COLOR);
        if (TextUtils.isEmpty(hwPhoneColor)) {
            LogUtils.debugI(TAG, "getColorFileName hwPhoneColor is empty");
            return null;
        }
        String[] componentNames = findPhoneColorDefaultDynamicWallpaper(hwPhoneColor);
        if (componentNames == null || TextUtils.isEmpty(
                componentNames[0]) || TextUtils.isEmpty(
                componentNames[1])) {
            LogUtils.debugI(TAG, "DynamicWallpaper not exist");
            return null;
        }
        String packageName = componentNames[0];
        String className = componentNames[1];
        // Only a complete pair is cached, so a later getDefaultDyWallpaperByComponentName call can
        // skip the XML.
        setDefaultFileNameCache(TAG_DYNAMIC_WALLPAPER_PACKAGE_NAME_BELOW_OS_11_2, packageName);
        setDefaultFileNameCache(TAG_DYNAMIC_WALLPAPER_CLASS_NAME_BELOW_OS_11_2, className);
        return componentNames;
    }

    public static WallpaperGetter getInstance(Context context) {
        // The instance is created on the first call; later calls return it and ignore their
        // context argument.
        if (sWallpaperGetter == null) {
            sWallpaperGetter = new WallpaperGetter(context);
        }
        return sWallpaperGetter;
    }

    /**
     * @param wandType 2: lock, any other value: system
     * the operator's wallpaper is selected according to the wallpaper type and whether the file exists
     *
     * @return wallpaper's path, or null if it does not exist
     */
    private static String getOperatorFileName(Context context, int wandType) {
        // Builds the operator image path from the ro.vendor.oplus.operator property and returns it
        // only if the file exists. Returns null when the property is empty or the file is absent.
        String wallpaperName;
        String fileName = "";
        String operatorFileName = null;
        String operator = SystemProperties.get("ro.vendor.oplus.operator");
        if (!TextUtils.isEmpty(operator)) {
            // The value is trimmed and lowercased before it goes into the path, so " ABC " becomes
            // "abc" in the file name.
            String trimmedOperator = operator.trim();
            String operatorName = trimmedOperator.toLowerCase();
            if (wandType == 2) {
                // The base name depends on the OS check: the plain lock name when
                // Utils.isAboveOS113() is true, and the BELOW_OS_11_2 constant otherwise.
                if (Utils.isAboveOS113()) {
                    wallpaperName = "default_wallpaper_lock";
                } else {
                    wallpaperName = DEFAULT_LOCK_WALLPAPER_NAME_BELOW_OS_11_2;
                }
                StringBuilder sb = new StringBuilder();
                // The path is assembled from PRODUCT_DIR, BASE_PRODUCT_DEFAULT_DIR, the chosen
                // name and the "_operator_" marker, then finished with the operator name and the
                // ".png" suffix.
                BooleanInfoLogAndAppender.appendFour(sb, PRODUCT_DIR, BASE_PRODUCT_DEFAULT_DIR, wallpaperName, "_operator_");
                fileName = BuilderFinisher.finishWith(operatorName, WALLPAPER_SUFFIX, sb);
            } else {
                // The system branch makes the same OS-dependent choice, using the system wallpaper
                // names.
                if (Utils.isAboveOS113()) {
                    wallpaperName = "default_wallpaper";
                } else {
                    wallpaperName = DEFAULT_WALLPAPER_NAME_BELOW_OS_11_2;
                }
                StringBuilder sb2 = new StringBuilder();
                BooleanInfoLogAndAppender.appendFour(sb2, PRODUCT_DIR, BASE_PRODUCT_DEFAULT_DIR, wallpaperName, "_operator_");
                fileName = BuilderFinisher.finishWith(operatorName, WALLPAPER_SUFFIX, sb2);
            }
            File file = new File(fileName);
            StringBuilder sb3 = new StringBuilder();
            sb3.append("getOperatorFileName operator fileName = ");
            sb3.append(fileName);
            Log.d(TAG, sb3.toString());
            if (!file.exists()) {
                Log.d(TAG, "getOperatorFileName operator not exist ");
            } else {
                operatorFileName = fileName;
            }
        } else {
            LineAndLogHelper.logDebug("getOperatorFileName valid operator  ", operator, TAG);
        }
        return operatorFileName;
    }

    private static File getProductDirectory() {
        return invokeEnvironmentGetMethod(METHOD_GET_PRODUCT_DIR_R);
    }

    private static File getVersionDirectory() {
        return invokeEnvironmentGetMethod(METHOD_GET_VERSION_DIR_R);
    }

    /**
     * Calls the public static no-argument Environment method with the given name and returns its
     * result when it is a File. Returns null when the method is absent, the call throws, or the
     * result is of another type.
     */
    private static File invokeEnvironmentGetMethod(String methodName) {
        try {
            // getMethod finds only public methods, including inherited ones, so a non-public
            // method of that name ends in the catch block.
            Method method = Environment.class.getMethod(methodName);
            method.setAccessible(true);
            // The receiver is null because the method is static.
            Object result = method.invoke(null);
            if (result instanceof File) {
                return (File) result;
            }
        } catch (Exception e) {
            ExceptionLogUtils.logError("invokeEnvironmentGetMethod: e = ", TAG, e);
        }
        return null;
    }

    private static String absolutePathOf(File file) {
        // Keeps a failed directory lookup as a null path instead of throwing during class
        // initialization.
        return file != null ? file.getAbsolutePath() : null;
    }

    private static boolean isAboveR() {
        return true;
    }

    /**
     * Writes go through this synchronized method on the singleton; the cache map itself is a
     * static field.
     */
    private synchronized void setDefaultFileNameCache(String key, String value) {
        sDefaultFileNameCache.put(key, value);
    }

    /**
     * The given context, not the stored one, drives every lookup; a null context is logged and
     * yields null.
     */
    public Drawable getDefaultWallpaper(Context context) {
        if (context != null) {
            return getBuiltInDrawable(context);
        }
        Log.e(TAG, "getDefaultWallpaper: context is null ");
        return null;
    }

    public List<String> getWallpaperFiles() {
        try {
            // The two zero arguments are passed to WallpaperFileUtils.getWallpaperResource as they
            // stand; the returned map is shared with getWallpaperVersion's lookup.
            HashMap<String, List<String>> wallpaperResource = WallpaperFileUtils.getWallpaperResource(this.mContext, 0, 0);
            if (wallpaperResource == null) {
                LogUtils.debugW(TAG, "getWallpaperFiles. wallpaperResource null");
                return null;
            }
            // Returns the list stored under "key_wallpaper_file_path", which is null when that key
            // is absent; any exception also yields null.
            List<String> wallpaperFiles = wallpaperResource.get("key_wallpaper_file_path");
            StringBuilder sb = new StringBuilder();
            sb.append("getWallpaperFiles. wallpaperFiles = ");
            sb.append(wallpaperFiles);
            LogUtils.debugI(TAG, sb.toString());
            return wallpaperFiles;
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("getWallpaperFiles: e = ");
            sb2.append(e);
            LogUtils.debugE(TAG, sb2.toString());
            return null;
        }
    }

    /**
     * Reads the first "version_code" entry of the wallpaper resource map as an int, with -1
     * meaning unknown.
     */
    public int getWallpaperVersion() {
        int wallpaperVersion = -1;
        try {
            HashMap<String, List<String>> wallpaperResource = WallpaperFileUtils.getWallpaperResource(this.mContext, 0, 0);
            if (wallpaperResource == null) {
                LogUtils.debugW(TAG, "getWallpaperVersion. wallpaperResource null");
                return -1;
            }
            List<String> versionCodes = wallpaperResource.get("version_code");
            // A missing or empty list leaves the version at -1.
            if (!(versionCodes == null || versionCodes.isEmpty())) {
                // For example, ["3", "4"] gives 3. A value such as "v3" makes parseInt throw, and
                // the catch block returns -1.
                wallpaperVersion = Integer.parseInt(versionCodes.get(0));
            }
            StringBuilder sb = new StringBuilder();
            sb.append("getWallpaperVersion. wallpaperVersion = ");
            sb.append(wallpaperVersion);
            LogUtils.debugI(TAG, sb.toString());
            return wallpaperVersion;
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("getWallpaperVersion: e = ");
            sb2.append(e);
            LogUtils.debugE(TAG, sb2.toString());
            return -1;
        }
    }
}
