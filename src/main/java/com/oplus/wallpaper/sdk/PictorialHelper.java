/*
 * Saves a bitmap as a favorite wallpaper and reads or writes integer switches kept in system
 * settings. setPictorialFavoriteWallpaper writes the bitmap to a timestamped .ppic file in the
 * favorites directory and records that path in the caller's map. It then hands a
 * "path:color:lastModified" line, built by generateFormatString, to a content provider through
 * ContentProviderClient.call. addFavoriteWallpaperToFile uses the same line format to rewrite a
 * shared list file, capped by a limit read from another package's resources. One shared instance
 * keeps the first Context it was given.
 */
package com.oplus.wallpaper.sdk;

import android.content.ContentProviderClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class PictorialHelper {
    private static final String TAG = "WS.PictorialHelper";
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * Setting names are kept in encoded form; getPictorialIntConfig matches keys against these
     * strings as they stand and uses them unchanged as the setting names. Each switch passes a
     * default of 1, equal to SWITCH_STATE_OPEN.
     */
    private static final String PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE = "b3Bwb19jdGFfdXBkYXRlX3BpY3RvcmlhbA==";
    private static final int PICTORIAL_CONFIG_KEY_AUTH_SWITCH_DEFAULT_STATE = 1;
    private static final String PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE = "b3Bwb19waWN0b3JpYWxfYXBwbHk=";
    private static final int PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE = 1;
    private static final String PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE = "b3Bwb19waWN0b3JpYWxfYXV0b19wbGF5";
    private static final int PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_DEFAULT_STATE = 1;

    private static final String PICTORIAL_PKG_NAME_BASE64_CODE = "Y29tLmNvbG9yb3MucGljdG9yaWFs";
    private static final String PICTORIAL_SWITCH_SHARED_PATH_BASE64_CODE =
            "L2RhdGEvZGF0YS9jb20uY29sb3Jvcy5waWN0b3JpYWwvZmlsZXMvc3dpdGNoLnNoYXJlZA==";

    private static final String PICTORIAL_FAVOURITE_STRING_BASE64_CODE =
            "Y29udGVudDovL2NvbS5jb2xvcm9zLnBpY3RvcmlhbC5kYXRhLnByb3ZpZGVyLlBpY3RvcmlhbEZhdm9yaXRl"
                    + "UHJvdmlkZXIvZmF2b3JpdGU=";
    private static final String PICTORIAL_FAVOURITE_KEY = "favoriteInfo";
    private static final String PICTORIAL_FAVORITE_WALLPAPER_MAX_RES_NAME =
            "favorite_photos_max_limit";

    private static final String PICTORIAL_FAVORITE_SHARED_PATH_BASE64_CODE =
            "L2RhdGEvZGF0YS9jb20uY29sb3Jvcy5waWN0b3JpYWwvZmlsZXMvZmF2b3JpdGUuc2hhcmVk";
    private static final String PICTORIAL_FILE_PATH_BASE_CEODE = "Q29sb3JPUw==";
    private static final String PICTORIAL_PPIC_FILE_EXTENSION = ".ppic";
    /**
     * Built once at class load from the external storage root, one decoded path segment, then
     * "Pictorial" and ".Favorite". New favorite files are written here, and the list-file regex
     * below expects paths under it.
     */
    private static final String PICTORIAL_FAVORITE_DIR =
            Environment.getExternalStorageDirectory() + File.separator + Utils.decodeBase64(
                    PICTORIAL_FILE_PATH_BASE_CEODE) + File.separator + "Pictorial" + File.separator
                    + ".Favorite";
    private static final String PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR = ":";
    private static final String PICTORIAL_FAVORITE_ATTR_COLOR = "color";
    private static final String PICTORIAL_FAVORITE_ATTR_PATH = "path";
    /**
     * Accepts lines shaped "<dir>/<name>.ppic:<optionally signed digits>:<digits>", the same shape
     * generateFormatString produces. For example "<dir>/42.ppic:-5:1234" matches, while a path
     * outside PICTORIAL_FAVORITE_DIR does not.
     */
    private static final String REGEX_FORMAT_FAVORITE_SHARED_INFO_RULE = PICTORIAL_FAVORITE_DIR
            + File.separator + ".+\\" + PICTORIAL_PPIC_FILE_EXTENSION
            + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + "[+-]?[0-9]*"
            + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + "[0-9]*";

    private static final int SWITCH_STATE_CLOSED = 0;
    private static final int SWITCH_STATE_OPEN = 1;

    /**
     * Holds the Context from the first getPictorialHelper call; contexts passed on later calls are
     * not used.
     */
    private Context mContext;

    private static PictorialHelper sHelper = null;

    private PictorialHelper(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static PictorialHelper getPictorialHelper(Context context) {
        if (sHelper == null) {
            sHelper = new PictorialHelper(context);
        }
        return sHelper;
    }

    /**
     * Unknown keys return 0 without reading settings. A known key returns its stored value, with 1
     * passed to Utils.getSystemIntSettings as the default.
     */
    public int getPictorialIntConfig(String key) {
        int result = 0;
        if (key.equals(PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE)) {
            result = Utils.getSystemIntSettings(mContext,
                    PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE,
                    PICTORIAL_CONFIG_KEY_AUTH_SWITCH_DEFAULT_STATE);
        } else if (key.equals(PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE)) {
            result = Utils.getSystemIntSettings(mContext,
                    PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE,
                    PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE);
        } else if (key.equals(PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE)) {
            result = Utils.getSystemIntSettings(mContext,
                    PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE,
                    PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_DEFAULT_STATE);
        }
        return result;
    }

    /**
     * The first key is matched in its encoded form and stored under that name, while the other two
     * are matched and stored after decoding. Callers must pass the matching form, because any key
     * that matches no branch is silently ignored.
     */
    public void putPictorialIntConfig(String key, int value) {
        if (key.equals(
                PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE)) {
            Utils.putSystemIntSettings(mContext,
                    PICTORIAL_CONFIG_KEY_AUTH_SWITCH_BASE64_CODE,
                    value);
        } else if (key.equals(
                Utils.decodeBase64(
                        PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE))) {
            Utils.putSystemIntSettings(mContext,
                    Utils.decodeBase64(
                            PICTORIAL_CONFIG_KEY_APPLY_SWITCH_BASE64_CODE),
                    value);
        } else if (key.equals(
                Utils.decodeBase64(
                        PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE))) {
            Utils.putSystemIntSettings(mContext,
                    Utils.decodeBase64(
                            PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_BASE64_CODE),
                    value);
        }
    }

    /**
     * Requires a non-null bitmap and a non-empty favoriteInfo, and returns after only a log line
     * otherwise. The caller's map is changed, since a "path" entry is added to it.
     */
    public void setPictorialFavoriteWallpaper(String name, Bitmap bmp,
            Map<String, String> favoriteInfo) {
        if (bmp == null) {
            Log.w(TAG, "setPictorialFavoriteWallpaper, bmp is null, just return");
            return;
        }
        if (favoriteInfo != null && !favoriteInfo.isEmpty()) {
            // Names the file from the current time in milliseconds, so a time of 1234 gives
            // "<dir>/1234.ppic".
            String favoriteFile =
                    PICTORIAL_FAVORITE_DIR + File.separator + System.currentTimeMillis()
                            + PICTORIAL_PPIC_FILE_EXTENSION;
            // The path must be in the map before generateFormatString runs, or that method returns
            // null and nothing reaches the provider.
            favoriteInfo.put(PICTORIAL_FAVORITE_ATTR_PATH, favoriteFile);
            File parentPath = new File(PICTORIAL_FAVORITE_DIR);
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }
            ContentProviderClient client = null;
            try {
                // The provider is contacted only after saveBitmap reports success, so it never
                // gets a path to a file that was not written.
                if (ImageProcess.saveBitmap(bmp, favoriteFile)) {
                    // The URI comes from a decoded constant. A null client, meaning no provider
                    // was found, skips the call without an error.
                    client = mContext.getContentResolver().acquireContentProviderClient(
                            Uri.parse(Utils.decodeBase64(PICTORIAL_FAVOURITE_STRING_BASE64_CODE)));
                    if (client != null) {
                        if (DEBUG) {
                            Log.d(TAG, "setPictorialFavoriteWallpaper, use addFavoriteWallpaperToCP");
                        }
                        addFavoriteWallpaperToCP(client, favoriteInfo);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "setPictorialFavoriteWallpaper Exception = " + e);
                if (DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                // Releases the provider client on every path once it has been acquired.
                if (client != null) {
                    client.close();
                }
            }
        } else {
            Log.w(TAG,
                    "setPictorialFavoriteWallpaper, favoriteInfo is null or "
                            + "has noting, so just return.");
        }
    }

    /**
     * Sends the formatted favorite line under the "favoriteInfo" bundle key to the provider method
     * "writeFavoriteWallpaper", and ignores the returned Bundle.
     */
    private void addFavoriteWallpaperToCP(ContentProviderClient client,
            Map<String, String> favoriteInfo) {
        if (favoriteInfo != null && !favoriteInfo.isEmpty()) {
            if (client == null) {
                Log.w(TAG,
                        "addFavoriteWallpaperToCP, client is null, so just return.");
                return;
            }
            String favoriteInfoStrings = generateFormatString(favoriteInfo);
            // generateFormatString returns null when the path or color is missing, and then
            // nothing is sent.
            if (TextUtils.isEmpty(favoriteInfoStrings)) {
                Log.w(TAG,
                        "addFavoriteWallpaperToCP, can't generate favoriteInfoStrings, "
                                + "so just return.");
                return;
            }
            Bundle extra = new Bundle();
            extra.putString(PICTORIAL_FAVOURITE_KEY, favoriteInfoStrings);
            try {
                client.call("writeFavoriteWallpaper", null, extra);
            } catch (RemoteException e) {
                // A remote failure is only logged, so the caller cannot tell whether the provider
                // stored the entry.
                Log.e(TAG, "addFavoriteWallpaperToCP, exception ex = " + e);
            }
        } else {
            Log.w(TAG,
                    "addFavoriteWallpaperToCP, favoriteInfo is null or has noting, so just return.");
        }

    }

    /**
     * Reads the shared list and keeps only well-formed lines whose file still exists, is non-empty
     * and has the recorded modification time. It then appends the new entry and overwrites the
     * whole file.
     */
    private void addFavoriteWallpaperToFile(Map<String, String> favoriteInfo) {
        FileOutputStream writerStream = null;
        BufferedReader reader = null;
        try {
            // The limit comes from an integer resource in the other package's Context, obtained
            // through getPictorialContext.
            int wallpapersLimit = Utils.getRemoteIntegerRes(
                    getPictorialContext(), PICTORIAL_FAVORITE_WALLPAPER_MAX_RES_NAME);
            File file = new File(Utils.decodeBase64(PICTORIAL_FAVORITE_SHARED_PATH_BASE64_CODE));
            ArrayList<String> favoriteWallpapers = new ArrayList<>();
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            while (line != null) {
                if (line.matches(REGEX_FORMAT_FAVORITE_SHARED_INFO_RULE)) {
                    String[] strings = line.split(PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR);
                    File check = new File(strings[0]);
                    // The third field is the file's lastModified value recorded when the entry was
                    // written.
                    long lastModified = Long.valueOf(strings[2]);
                    // A stale entry is dropped from the list, but its file is not deleted.
                    if (check.exists() && check.length() != 0
                            && check.lastModified() == lastModified) {
                        favoriteWallpapers.add(line + "\n");
                        // Keeps at most limit - 1 old entries so the new one fits. With a limit of
                        // 3, the third valid line raises the size to 3, so the oldest file is
                        // deleted and removed, leaving 2 old entries plus the new one.
                        if (favoriteWallpapers.size() > wallpapersLimit - 1) {
                            strings = favoriteWallpapers.get(0).split(
                                    PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR);
                            new File(strings[0]).delete();
                            favoriteWallpapers.remove(0);
                        }
                    }
                }
                line = reader.readLine();
            }
            String favoriteInfoStrings = generateFormatString(favoriteInfo);
            // If the new entry cannot be formatted, the shared file is not rewritten.
            if (!TextUtils.isEmpty(favoriteInfoStrings)) {
                favoriteWallpapers.add(favoriteInfoStrings + "\n");
                // Opens without append mode, so the file is truncated and replaced by the kept
                // entries plus the new one.
                writerStream = new FileOutputStream(file);
                for (String wallpaperForFavorite : favoriteWallpapers) {
                    writerStream.write(wallpaperForFavorite.getBytes());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "addFavoriteWallpaperToFile Exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (writerStream != null) {
                try {
                    writerStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "addFavoriteWallpaperToFile close writer Exception = " + e);
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "addFavoriteWallpaperToFile close reader Exception = " + e);
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds "path:color:lastModified" from the map, or returns null when either value is missing
     * or empty.
     */
    private String generateFormatString(Map<String, String> favoriteInfo) {
        String favoritePath = null;
        String favoriteColor = null;
        if (favoriteInfo.containsKey(PICTORIAL_FAVORITE_ATTR_PATH)) {
            favoritePath = favoriteInfo.get(PICTORIAL_FAVORITE_ATTR_PATH);
        }
        if (favoriteInfo.containsKey(PICTORIAL_FAVORITE_ATTR_COLOR)) {
            favoriteColor = favoriteInfo.get(PICTORIAL_FAVORITE_ATTR_COLOR);
        }
        if (TextUtils.isEmpty(favoritePath) || TextUtils.isEmpty(favoriteColor)) {
            Log.w(TAG, "generateFormatString, color or path can't be null");
            return null;
        } else {
            // With path "<dir>/42.ppic", color "-5" and a file last modified at 1234, the result
            // is "<dir>/42.ppic:-5:1234". A missing file gives 0 for the last field.
            return favoritePath + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + favoriteColor + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + new File(
                    favoritePath).lastModified();
        }
    }

    /**
     * Looks up the other package's Context by its decoded package name; addFavoriteWallpaperToFile
     * reads the favorites limit resource through it.
     */
    private Context getPictorialContext() {
        return Utils.getRemoteContext(mContext, Utils.decodeBase64(PICTORIAL_PKG_NAME_BASE64_CODE));
    }
}
