/*
 * Static helpers for a wallpaper SDK: stream and file copying, Base64 decoding, reflective calls
 * into hidden platform and vendor APIs, lookups in another package's resources and system
 * settings, and fitting a wallpaper bitmap to the display. Most methods catch their own failures
 * and return a fallback such as null, -1, 0, an empty string or the input bitmap instead of
 * throwing. decodeBase64 supplies the class name for getSystemPropties' fallback path,
 * getOSVersionCode feeds isAboveOS113, and a context from getRemoteContext is the kind
 * getRemoteDimensionRes and getRemoteIntegerRes expect.
 */
package com.oplus.wallpaper.sdk;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.recyclerview.widget.TwoValueLineStarter;
import androidx.recyclerview.widget.IntDebugLog;

import logging.StatusBarBitmapLogRunnable;

import com.android.common.util.ExceptionLogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

class Utils {
    protected static final int ANDROID_N = 24;
    protected static final int ANDROID_O = 27;
    protected static final int ANDROID_R = 30;
    private static final String CLASS_BUILD = "Y29tLmNvbG9yLm9zLkNvbG9yQnVpbGQ=";
    /**
     * Stored Base64-encoded and decoded at runtime by decodeBase64 only when the first lookup in
     * getSystemPropties throws.
     */
    private static final String CLASS_SYSTEM_PROPERTIES_NATIVE = "Y29tLmhleXRhcC5jb21wYXQub3MuU3lzdGVtUHJvcGVydGllc05hdGl2ZQ==";
    /**
     * Gates verbose logs and stack-trace printing throughout the class.
     */
    protected static final boolean DEBUG = LogUtils.DEBUG;
    protected static final String HEAD_TAG = "WS.";
    private static final String METHOD_GET_OS_VERSION = "Z2V0Q29sb3JPU1ZFUlNJT04=";
    protected static final int ValbeRen_11_3 = 22;
    private static final String TAG = "WS.Utils";

    public Utils() {
    }

    /**
     * Copies in 32 KB chunks until read returns 0 or -1. Neither stream is closed here, so the
     * caller owns both. An empty source only logs a warning and writes nothing.
     */
    public static void copyFile(InputStream source, FileOutputStream target) throws IOException {
        byte[] bytes = new byte[32768];
        int read = source.read(bytes);
        if (DEBUG) {
            IntDebugLog.log(read, "copyFile start amt = ", TAG);
        }
        if (read <= 0) {
            Log.w(TAG, "copyFile not process because no files");
        }
        while (read > 0) {
            target.write(bytes, 0, read);
            read = source.read(bytes);
        }
        if (DEBUG) {
            Log.d(TAG, "copyFile amt end");
        }
    }

    /**
     * Null or empty input returns null without decoding. Malformed input is caught and also
     * returns null. Flag 0 is Base64.DEFAULT, and the bytes become a String in the platform
     * default charset.
     */
    public static String decodeBase64(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, 0));
        } catch (Exception e) {
            LogUtils.debugE(TAG, "decodeBase64 e" + e);
            return null;
        }
    }

    public static ComponentName getDefaultWallpaperComponent(Context context) {
        ComponentName componentName;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            // Hidden static API, reached through reflection
            Class<?> cls = wallpaperManager.getClass();
            // The target method is static, so the receiver passed to invoke is ignored. Any
            // reflection failure, including the method being absent, yields null.
            componentName = (ComponentName) wallpaperManager.getClass().getDeclaredMethod("getDefaultWallpaperComponent", Context.class).invoke(cls, context);
        } catch (Exception e) {
            LogUtils.debugE(TAG, "getDefaultWallpaperComponent failed. error = " + e.getMessage());
            componentName = null;
        }
        return componentName;
    }

    /**
     * Every failure, such as the class being absent on the device, yields 0, which makes
     * isAboveOS113 return false.
     */
    public static int getOSVersionCode() {
        int versionCode;
        try {
            Class<?> cls = Class.forName("com.oplus.os.OplusBuild");
            versionCode = ((Integer) cls.getDeclaredMethod("getOplusOSVERSION", new Class[0]).invoke(cls, new Object[0])).intValue();
        } catch (Exception e) {
            LogUtils.debugE(TAG, "getOSVersionCode failed. error = " + e.getMessage());
            versionCode = 0;
        }
        return versionCode;
    }

    public static Context getRemoteContext(Context context, String packageName) {
        Context remoteContext;
        try {
            // Including code lets callers load classes from the other package. Only
            // NameNotFoundException is caught, so other exceptions reach the caller.
            remoteContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getRemoteContext NameNotFoundException = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
            remoteContext = null;
        }
        return remoteContext;
    }

    /**
     * Looks the name up as a "dimen" in the context's own package. Returns -1 for a null context
     * or an unknown name. getDimension returns pixels as a float that the cast truncates, so 12.7
     * becomes 12.
     */
    public static int getRemoteDimensionRes(Context context, String resName) {
        if (context == null) {
            return -1;
        }
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(resName, "dimen", context.getPackageName());
        if (DEBUG) {
            Log.d(TAG, "getRemoteDimensionRes, resName = " + resName + ", resID = " + identifier);
        }
        if (identifier == 0) {
            return -1;
        }
        return (int) resources.getDimension(identifier);
    }

    /**
     * Same lookup as getRemoteDimensionRes, but for an "integer" resource, with -1 for a null
     * context or an unknown name.
     */
    public static int getRemoteIntegerRes(Context context, String resName) {
        if (context == null) {
            return -1;
        }
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(resName, "integer", context.getPackageName());
        if (DEBUG) {
            Log.d(TAG, "getRemoteIntegerRes, resName = " + resName + ", resID = " + identifier);
        }
        if (identifier == 0) {
            return -1;
        }
        return resources.getInteger(identifier);
    }

    /**
     * The default is returned only when the setting does not exist. Other exceptions propagate.
     */
    public static int getSystemIntSettings(Context context, String name, int defaultValue) {
        try {
            return Settings.System.getInt(context.getContentResolver(), name);
        } catch (Settings.SettingNotFoundException unused) {
            return defaultValue;
        }
    }

    /**
     * Returns "" when both lookups throw. The fallback class is tried only if the first reflective
     * lookup or call throws.
     */
    public static String getSystemPropties(String key) {
        String value = "";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method declaredMethod = cls.getDeclaredMethod("get", String.class);
            if (declaredMethod != null) {
                value = (String) declaredMethod.invoke(cls, key);
            }
        } catch (Exception e) {
            // Fall back to the vendor's native properties class
            try {
                Class<?> cls2 = Class.forName(decodeBase64(CLASS_SYSTEM_PROPERTIES_NATIVE));
                Method declaredMethod2 = cls2.getDeclaredMethod("get", String.class);
                if (declaredMethod2 != null) {
                    value = (String) declaredMethod2.invoke(cls2, key);
                }
            } catch (Exception e2) {
                Log.e(TAG, "getSystemPropties SystemPropertiesNative e" + e);
                e.printStackTrace();
            }
        }
        return value;
    }

    public static boolean isAboveOS113() {
        // 22 is the same value as ValbeRen_11_3.
        return getOSVersionCode() >= 22;
    }

    /**
     * The boolean that putInt returns is dropped, so callers cannot tell whether the write
     * succeeded.
     */
    public static void putSystemIntSettings(Context context, String name, int value) {
        Settings.System.putInt(context.getContentResolver(), name, value);
    }

    /**
     * Returns null for a missing or zero-length file. The buffer is sized to the file length cast
     * to int, and the bytes are decoded with the platform default charset. If reading throws,
     * whatever was already appended is returned, which may be an empty string.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        int length = (int) file.length();
        StringBuffer stringBuffer = new StringBuffer();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[length];
            while (fileInputStream.read(bytes) != -1) {
                stringBuffer.append(new String(bytes));
            }
        } catch (Exception e) {
            Log.e(TAG, "readFile catch exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {
                    ExceptionLogHelper.log("readFile finally colse catch exception = ", TAG, e2);
                    if (DEBUG) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Creates or overwrites the file with the UTF-8 bytes of content. Failures are only logged, so
     * the caller gets no signal.
     */
    public static void writeFile(String path, String content) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path);
            fileOutputStream.write(content.getBytes("utf-8"));
        } catch (Exception e) {
            Log.e(TAG, "writeFile catch Exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e2) {
                    ExceptionLogHelper.log("writeFile finally catch Exception = ", TAG, e2);
                    if (DEBUG) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fits a wallpaper to the display. which must be 1 or 2, otherwise the bitmap comes back
     * unchanged. The target height is the longer display side, or the wallpaper manager's desired
     * height when that is positive. The target width is the shorter side, doubled in the case
     * below. A bitmap already at the target size is returned as is. Otherwise it is drawn centered
     * into a new ARGB_8888 bitmap, scaled up when it is too small and cropped where it overflows.
     */
    public static Bitmap generateCroppedBmp(Context context, Bitmap bitmap, int which) {
        int desiredMinimumHeight;
        if (bitmap == null) {
            Log.d(TAG, "generateCroppedBmp return bmp = null");
            return null;
        }
        if (which != 1 && which != 2) {
            StatusBarBitmapLogRunnable.log(which, "generateCroppedBmp,which wallpaper is not available. which = ", TAG);
            return bitmap;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // Changes the caller's bitmap in place, not a copy.
        bitmap.setDensity(displayMetrics.noncompatDensityDpi);
        // Real metrics include system bars, so a 1080x2400 display gives max 2400 and min 1080 in
        // either orientation.
        int max = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        int desiredMinimumWidth = 0;
        if (wallpaperManager != null) {
            desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            desiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
        } else {
            desiredMinimumHeight = 0;
        }
        // Only the desired height changes the target. The desired width is read solely for the
        // debug log.
        if (desiredMinimumHeight > 0) {
            if (DEBUG) {
                Log.i(TAG, "generateCroppedBmp desiredMinimumWidth = " + desiredMinimumWidth + " ,desiredMinimumHeight = " + desiredMinimumHeight);
            }
            max = desiredMinimumHeight;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float heightScale = 1.0f;
        if (height < max) {
            // The division is done in float, so the scale keeps its fraction. For example, max
            // 2400 and height 1000 give heightScale = 2.4, and max 2400 and height 1200 give heightScale = 2.0.
            heightScale = (float) max / height;
        }
        // Home wallpaper gets double width when the scaled bitmap is wider than the screen
        if (which != 2 && !(heightScale * width <= min)) {
            // Example on a 1080x2400 display: a 1080x1000 bitmap gets heightScale 2.4 and a scaled
            // width of 2592, which exceeds 1080, so which 1 targets width 2160. With which 2 the
            // width stays 1080.
            min *= 2;
        }
        // A zero target dimension, or a bitmap already matching the target, skips the redraw and
        // returns the input.
        if (min > 0 && max > 0 && (bitmap.getWidth() != min || bitmap.getHeight() != max)) {
            Log.d(TAG, TwoValueLineStarter.startLine(min, max, "generateCroppedBmp desiredWidth = ", " desiredHeight = ", " bmWidth = ")
                    .append(width).append(" bmHeight = ").append(height).toString());
            try {
                Bitmap createBitmap = Bitmap.createBitmap(min, max, Bitmap.Config.ARGB_8888);
                createBitmap.setDensity(displayMetrics.noncompatDensityDpi);
                Canvas canvas = new Canvas(createBitmap);
                Rect rect = new Rect();
                rect.right = bitmap.getWidth();
                rect.bottom = bitmap.getHeight();
                int widthDiff = min - rect.right;
                int heightDiff = max - rect.bottom;
                // Scaling only ever enlarges. The larger ratio makes both sides cover the target.
                // For a 2160x2400 target and a 1080x1000 bitmap the ratios are 2.0 and 2.4, so the
                // rect becomes 2592x2400 with widthDiff -432.
                if (widthDiff > 0 || heightDiff > 0) {
                    float scale = Math.max((float) min / rect.right, (float) max / rect.bottom);
                    rect.right = (int) (rect.right * scale);
                    rect.bottom = (int) (rect.bottom * scale);
                    widthDiff = min - rect.right;
                    heightDiff = max - rect.bottom;
                }
                // Halving the differences centers the image. Negative values shift it left or up,
                // as with -216 in the example above, so the overflow is cropped evenly from both
                // sides. A bitmap larger in both dimensions is center-cropped without scaling.
                rect.offset(widthDiff / 2, heightDiff / 2);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                // SRC replaces destination pixels outright, and filtering smooths the scaled
                // result.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawBitmap(bitmap, (Rect) null, rect, paint);
                // Detaches the canvas so it no longer references the new bitmap.
                canvas.setBitmap((Bitmap) null);
                return createBitmap;
            } catch (Exception e) {
                Log.w(TAG, "generateCroppedBmp Can't generate default bitmap", e);
                return bitmap;
            }
        }
        return bitmap;
    }
}
