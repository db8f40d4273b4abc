// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// the phone maker's telephony manager, answered here from the platform's TelephonyManager.
package android.telephony;

import android.content.Context;

public class OplusOSTelephonyManager {
    private final TelephonyManager mTelephonyManager;

    private OplusOSTelephonyManager(Context context) {
        mTelephonyManager = context.getSystemService(TelephonyManager.class);
    }

    public static OplusOSTelephonyManager getDefault(Context context) {
        return new OplusOSTelephonyManager(context);
    }

    /** Whether the device has one SIM slot only. */
    public boolean isOplusSingleSimCard() {
        return mTelephonyManager != null && mTelephonyManager.getActiveModemCount() == 1;
    }
}
