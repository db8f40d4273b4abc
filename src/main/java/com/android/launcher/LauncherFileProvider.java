/*
 * Content provider that hands first-screen launcher images to other apps. call() refreshes the
 * images through LauncherBitmapManager, returns their content URIs in a Bundle and grants the
 * calling package read access to them. A later call can revoke that access again, and openFile
 * serves the image bytes for those URIs. The insert, update, delete and query paths do no work.
 */
package com.android.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import hashhelper.FloatHashCombiner;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.config.LogMessageBuilder;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher.wallpaper.LauncherBitmapManager;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.oplus.basecommon.log.LogUtils;
import debughelper.DebugLogHelper;

import java.io.File;
import java.io.FileNotFoundException;

public class LauncherFileProvider extends ContentProvider {
    public static final String AUTHORITIES_LAUNCHER_FILEPROVIDER = "com.android.launcher.file_provider";
    private static final String KEY_CURRENT_FLIP_FONT = "key_current_flip_font";
    private static final String KEY_IS_THEME_TEXTCOLOR_DEFAULT = "key_is_theme_textcolor_default";
    private static final String KEY_IS_WALLPAPERBRIGHT_TEXTCOLOR = "key_is_wallpaperbright_textcolor";
    private static final String KEY_LAUNCHERBITMAP_ENABLED = "key_enabled";
    private static final String KEY_LAUNCHER_BITMAP_BLACK_COLOR_IMAGE_URI = "key_launcher_bitmap_black_color_image_uri";
    private static final String KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI = "key_launcher_bitmap_normal_image_uri";
    private static final String KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI_FOR_THEMESTORE = "key_launcher_bitmap_normal_image_uri_for_themestore";
    private static final String KEY_LAUNCHER_BITMAP_WHITE_COLOR_IMAGE_URI = "key_launcher_bitmap_white_color_image_uri";
    private static final String KEY_PACKAGE_NAME = "key_package_name";
    private static final String KEY_REVOKE_PERMISSION_SUCCESS = "key_revoke_permission_success";
    private static final String KEY_REVOKE_PERMISSION_URLS = "key_revoke_permission_urls";
    private static final String KEY_SEPARATION = ",";
    private static final String LAUNCHER_PACKAGE_NAME = "com.android.launcher";
    private static final String METHOD_GET_LAUNCHER_BITMAP_INFO = "method_getLauncherBitmapInfo";
    private static final String METHOD_GET_LAUNCHER_BITMAP_INFO_FOR_THEMESTORE = "method_getLauncherBitmapInfoForThemeStore";
    private static final String METHOD_REVOKE_URI_PERMISSION = "method_revoke_uri_permission";
    private final static String METHOD_SET_LAUNCHER_NORMAL_STATE = "method_set_launcher_normal_state";
    private static final String TAG = "LauncherFileProvider";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only logs whether the call runs on the main thread; no cursor is built, so callers
        // always get null.
        Thread currentThread = Thread.currentThread();
        boolean isMain = currentThread == Looper.getMainLooper().getThread();
        LogUtils.d(TAG, "Thread: is main " + isMain + ", Thread: " + currentThread);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Opens the first screen images that call() hands out: image/NAME in the cache folder, where
     * LauncherBitmapManager writes them (launcher_file_paths.xml).
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File images = new File(getContext().getCacheDir(), "image");
        // getName() keeps only the text after the last separator, so a segment such as a/b.jpg
        // opens b.jpg inside the image folder. The requested mode is ignored and the file is
        // always opened read-only.
        return ParcelFileDescriptor.open(new File(images, new File(uri.getLastPathSegment()).getName()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Bundle call(String method, String origPackageName, Bundle args) {
        Context context = this.getContext();
        // Without a context the result reports the bitmap feature as disabled; "key_enabled" is
        // the same key as KEY_LAUNCHERBITMAP_ENABLED.
        if (context == null) {
            LogUtils.w(TAG, "call : context is null.");
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_enabled", false);
            return bundle;
        }
        DebugLogHelper.logConcat("call, method = ", method, TAG);
        // Revocation expects a comma-separated list in KEY_REVOKE_PERMISSION_URLS, e.g. "u1,u2"
        // revokes read access for u1 and then u2, and the result always reports success.
        if (args != null && METHOD_REVOKE_URI_PERMISSION.equals(method)) {
            String urlString = args.getString(KEY_REVOKE_PERMISSION_URLS, "");
            String[] urls = urlString.split(KEY_SEPARATION);
            for (int i = 0; i < urls.length; i++) {
                String url = urls[i];
                Uri imageUri = Uri.parse(url);
                LogUtils.d(TAG, "call, REVOKE_URI_PERMISSION imageUri = " + imageUri);
                context.revokeUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_REVOKE_PERMISSION_SUCCESS, true);
            return bundle;
        }
        // Stays null for an unknown method, and for METHOD_GET_LAUNCHER_BITMAP_INFO called with
        // null args, so such calls get a null result.
        Bundle bundle = null;

        // This branch does not return: the method name matches neither check below, so the empty
        // bundle falls through to the final log and is returned.
        if (METHOD_SET_LAUNCHER_NORMAL_STATE.equals(method)) {
            LauncherBitmapManager.getInstance().checkLauncherStateIsNormal(context);
            bundle = new Bundle();
        }
        if (args != null && METHOD_GET_LAUNCHER_BITMAP_INFO.equals(method)) {
            LauncherBitmapManager.LauncherScreenBitmapConfig.Builder builder = new LauncherBitmapManager.LauncherScreenBitmapConfig.Builder();
            // Index 0 holds the normal image and index 1 the reserve image; both names are
            // resolved under image/ in this provider's authority.
            Uri[] imageUrls = {
                    LauncherBitmapManager.getInstance().buildUriByFileName(context, AUTHORITIES_LAUNCHER_FILEPROVIDER,
                            "image/launcher_first_screen_normal_image.jpg"),
                    LauncherBitmapManager.getInstance().buildUriByFileName(context, AUTHORITIES_LAUNCHER_FILEPROVIDER,
                            "image/launcher_first_screen_reserve_image.jpg")};
            // Defaults to -1 when the caller passes no flip font value.
            int currentFlipFont = args.getInt(KEY_CURRENT_FLIP_FONT, -1);
            builder.setHotseatAlpha(160)
                    .setNormalFileNameUri(imageUrls[0])
                    .setBlackFileNameUri(imageUrls[1])
                    .setCurrentFlipFont(currentFlipFont);
            // The images are refreshed before any URI is returned, so the caller reads fresh files
            // through openFile.
            LauncherBitmapManager.getInstance().refreshLauncherBitmapForProviderCall(getContext(), LauncherBitmapManager.LauncherScreenBitmapConfig.create(builder));
            bundle = new Bundle();
            bundle.putBoolean(KEY_LAUNCHERBITMAP_ENABLED, true);
            bundle.putString(KEY_PACKAGE_NAME, LAUNCHER_PACKAGE_NAME);
            boolean isThemeTextColorDefault  = OplusUIEngine.isThemeTextColorDefault();
            boolean isWallpaperBright = WallpaperResolver.isWorkspaceWpBright();
            DumpSizeLogHelper.appendAndLog(LogMessageBuilder.build("call isThemeTextColorDefault", isThemeTextColorDefault, ", isWallpaperBright = ", isWallpaperBright, ", currentFlipFont = "), currentFlipFont, TAG);
            bundle.putBoolean(KEY_IS_THEME_TEXTCOLOR_DEFAULT, isThemeTextColorDefault);
            bundle.putBoolean(KEY_IS_WALLPAPERBRIGHT_TEXTCOLOR, isWallpaperBright);
            // The normal image is always exposed under the normal key. It is exposed again below
            // under a colour key, so it can be granted twice.
            if (imageUrls[0] != null) {
                bundle.putString(KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI, imageUrls[0].toString());
                context.grantUriPermission(getCallingPackage(), imageUrls[0], Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The colour keys swap with wallpaper brightness: with a dark wallpaper white maps to
            // the normal image and black to the reserve image, and with a bright wallpaper black
            // maps to normal and white to reserve.
            if (!isWallpaperBright) {
                if (imageUrls[0] != null) {
                    bundle.putString(KEY_LAUNCHER_BITMAP_WHITE_COLOR_IMAGE_URI, imageUrls[0].toString());
                    context.grantUriPermission(getCallingPackage(), imageUrls[0], Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (imageUrls[1] != null) {
                    bundle.putString(KEY_LAUNCHER_BITMAP_BLACK_COLOR_IMAGE_URI, imageUrls[1].toString());
                    context.grantUriPermission(getCallingPackage(), imageUrls[1], Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                if (imageUrls[0] != null) {
                    bundle.putString(KEY_LAUNCHER_BITMAP_BLACK_COLOR_IMAGE_URI, imageUrls[0].toString());
                    context.grantUriPermission(getCallingPackage(), imageUrls[0], Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (imageUrls[1] != null) {
                    bundle.putString(KEY_LAUNCHER_BITMAP_WHITE_COLOR_IMAGE_URI, imageUrls[1].toString());
                    context.grantUriPermission(getCallingPackage(), imageUrls[1], Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } else if (METHOD_GET_LAUNCHER_BITMAP_INFO_FOR_THEMESTORE.equals(method)) {
            // This variant reads no args, so it also works with null args. It builds only the
            // normal image, with its own file name and a different hotseat alpha, and returns it
            // under its own key.
            LauncherBitmapManager.LauncherScreenBitmapConfig.Builder builder = new LauncherBitmapManager.LauncherScreenBitmapConfig.Builder();
            Uri normalCleanUri = LauncherBitmapManager.getInstance().buildUriByFileName(context, AUTHORITIES_LAUNCHER_FILEPROVIDER,
                    "image/launcher_first_screen_normal_image_for_themestore.jpg");
            builder.setHotseatAlpha(255)
                    .setNormalFileNameUri(normalCleanUri);
            LauncherBitmapManager.getInstance().refreshLauncherBitmapForProviderCall(getContext(), LauncherBitmapManager.LauncherScreenBitmapConfig.create(builder));
            bundle = new Bundle();
            bundle.putBoolean(KEY_LAUNCHERBITMAP_ENABLED, true);
            bundle.putString(KEY_PACKAGE_NAME, LAUNCHER_PACKAGE_NAME);
            boolean isThemeTextColorDefault  = OplusUIEngine.isThemeTextColorDefault();
            boolean isWallpaperBright = WallpaperResolver.isWorkspaceWpBright();
            FloatHashCombiner.logFlags("call isThemeTextColorDefault", isThemeTextColorDefault, ", isWallpaperBright = ", isWallpaperBright, TAG);
            bundle.putBoolean(KEY_IS_THEME_TEXTCOLOR_DEFAULT, isThemeTextColorDefault);
            bundle.putBoolean(KEY_IS_WALLPAPERBRIGHT_TEXTCOLOR, isWallpaperBright);
            if (normalCleanUri != null) {
                bundle.putString(KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI_FOR_THEMESTORE, normalCleanUri.toString());
                context.grantUriPermission(getCallingPackage(), normalCleanUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // Every method except the revoke and null-context paths ends here, whether or not a bundle
        // was built.
        LogUtils.d(TAG, "call, getLauncherFirstbitmap finish");
        return bundle;
    }
}
