package clouduri;

import android.content.Context;
import android.net.Uri;

import androidx.compose.ui.platform.o0_2;
import androidx.compose.ui.platform.x0_2;

/**
 * Files of the cloud sync data: where a module's data of one kind and operation goes, and the MD5
 * of what was written there.
 */
public class CloudUriHelper {
    public static Uri createUri(String module, String kind, String opType, boolean fresh) {
        return o0_2.e(module, kind, opType, fresh);
    }

    public static String getMd5(Context context, Uri uri) {
        return x0_2.a(context, uri);
    }
}
