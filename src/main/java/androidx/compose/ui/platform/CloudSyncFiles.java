/*
 * Checks that each content URI a bundle names hashes to its paired MD5 via UriDigest, and builds
 * per-module JSON file URIs under the app's files directory. The two methods share only key and
 * path conventions, not state.
 */
package androidx.compose.ui.platform;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * Cloud sync data files: the digest check of the files a bundle names, and the app's own files.
 */
public class CloudSyncFiles {
    private static final String URI_SUFFIX = "_uri";
    private static final String MD5_SUFFIX = "_md5";

    /**
     * True when every "..._uri" in the bundle has content whose MD5 equals its "..._md5".
     */
    public static boolean digestsMatch(Context context, Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (!key.endsWith(URI_SUFFIX)) {
                continue;
            }
            String uri = bundle.getString(key);
            // A "_uri" key with an empty value is skipped rather than failed, so a bundle with no
            // such keys passes.
            if (TextUtils.isEmpty(uri)) {
                continue;
            }
            // Pairs by stem: "photo_uri" is checked against "photo_md5".
            String md5 = bundle.getString(key.substring(0, key.length() - URI_SUFFIX.length()) + MD5_SUFFIX);
            // A missing digest or an unreadable URI fails, since md5Of's empty result never equals
            // a non-empty digest; case is ignored because md5Of returns lower case.
            if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(UriDigest.md5Of(context, Uri.parse(uri)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The file of a module's data of one kind (backup, recovery) and operation, under the app's
     * files; fresh drops what an earlier run left there. Null without a module name.
     */
    public static Uri dataFileUri(String module, String kind, String opType, boolean fresh) {
        if (TextUtils.isEmpty(module)) {
            return null;
        }
        // E.g. module "notes", kind "backup", opType "restore" gives
        // files/cloud/notes/backup_restore.json.
        File dir = new File(ActivityThread.currentApplication().getFilesDir(), "cloud" + File.separator + module);
        File file = new File(dir, kind + "_" + opType + ".json");
        if (fresh) {
            // The result of delete is ignored, so a missing file is not an error.
            file.delete();
        }
        // Only the folder is created; the returned file may not exist yet.
        dir.mkdirs();
        return Uri.fromFile(file);
    }
}
