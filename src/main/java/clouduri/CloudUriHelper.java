/*
 * Two static forwards: createUri passes the module, kind, operation and fresh flag to
 * CloudSyncFiles.dataFileUri, and getMd5 returns UriDigest.md5Of for the given URI.
 */
package clouduri;

import android.content.Context;
import android.net.Uri;

import androidx.compose.ui.platform.CloudSyncFiles;
import androidx.compose.ui.platform.UriDigest;

/**
 * Files of the cloud sync data: where a module's data of one kind and operation goes, and the MD5
 * of what was written there.
 */
public class CloudUriHelper {
    public static Uri createUri(String module, String kind, String opType, boolean fresh) {
        return CloudSyncFiles.dataFileUri(module, kind, opType, fresh);
    }

    public static String getMd5(Context context, Uri uri) {
        return UriDigest.md5Of(context, uri);
    }
}
