/*
 * Both checks forward unchanged to util.DomesticMarketSupportRunnable: isLegalCloudService asks
 * about the context alone, and isLegalCaller about the given caller uid.
 */
package p6;

import android.content.Context;

/**
 * Push data is taken only where the cloud app is installed, and only from the cloud app.
 */
public class DomesticMarketSupportRunnable {
    public static boolean isLegalCloudService(Context context) {
        return util.DomesticMarketSupportRunnable.isSupported(context);
    }

    public static boolean isLegalCaller(Context context, int uid) {
        return util.DomesticMarketSupportRunnable.isCloudServiceCall(context, uid);
    }
}
