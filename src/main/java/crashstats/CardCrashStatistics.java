/*
 * Writes one error log line holding the info map's toString plus the throwable's stack trace;
 * nothing else is recorded.
 */
package crashstats;

import android.util.Log;

import java.util.Map;

/** Reports a crash inside a card with the facts the caller gathered (time, app version). */
public class CardCrashStatistics {
    private static final String TAG = "CardCrashStatistics";

    public static void statsCardCrash(Throwable exception, Map<String, String> info) {
        Log.e(TAG, "card crash " + info, exception);
    }
}
